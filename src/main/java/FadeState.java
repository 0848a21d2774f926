import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FadeState extends Canvas
{
    private int[] bgColor;
    int[] colorA;
    int[] colorB;
    private Timer timer;
    private TimerTask repaintTask;
    private Font smallFont;
    private Font largeFont;
    private String logoFirst = "G";
    private String logoSecond = "AME";
    private String logoThird = "S";
    private String logoFourth = "OFT";
    private int logoWidth;
    int level = 1;

    int direction = 1;
    int directionB = 1;

    int levelB = 1;

    private BomMidlet midlet;
    
    public boolean active = true;

    public FadeState(BomMidlet ptr) {
        setFullScreenMode(true);
        midlet = ptr;
        bgColor = new int[]{0,0,0};
        colorA = new int[]{0,0,0};
        colorB = new int[]{0,0,0};
        timer = new Timer();
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        logoWidth = largeFont.stringWidth(logoFirst + logoSecond + logoThird + logoFourth);
        repaintTask = new FadeTask(this);
        timer.schedule(repaintTask, 0L, 150L);
        Runtime.getRuntime().gc();
    }
    protected final void paint(Graphics g) {
        if (level > 0) {
            int x = (getWidth() / 2) - 20;
            int y = (getHeight() / 2) - 30;
            int[] bgColor = this.bgColor;
            int[] fgColor = this.colorA;
            int[] textColor = this.colorB;
            int[] fg = fgColor;
            int[] bg = bgColor;
            int y2 = y;
            int x2 = x;
            FadeState self = this;
            g.setColor(bg[0], bg[1], bg[2]);
            g.fillRect(0, 0, self.getWidth(), self.getHeight());
            g.setColor(fg[0], fg[1], fg[2]);
            g.fillArc(x2 - 28, y2 + 6, 30, 30, -8, 16);
            g.fillArc(x2 + 35, y2 + 6, 30, 30, -188, 16);
            g.fillArc(x2 - 26, y2 - 10, 30, 30, -38, 16);
            g.fillArc(x2 + 33, y2 - 10, 30, 30, -155, 16);
            g.fillArc(x2 - 16, y2 - 24, 30, 30, -68, 16);
            g.fillArc(x2 + 21, y2 - 24, 30, 30, -128, 16);
            g.fillArc(x2 + 3, y2 - 30, 30, 30, -98, 16);
            g.setColor(bg[0], bg[1], bg[2]);
            g.fillArc(x2, y2, 34, 34, 0, 360);
            g.setColor(fg[0], fg[1], fg[2]);
            g.fillArc(x2 + 3, y2 + 3, 29, 29, 0, 360);
            g.setColor(bg[0], bg[1], bg[2]);
            g.fillRect(0, y2 + 24, self.getWidth(), self.getHeight());
            g.setColor(textColor[0], textColor[1], textColor[2]);
            g.setFont(self.largeFont);
            g.drawString("G", x2 + (40 - self.logoWidth) / 2, y2 + 26, 0);
            g.setFont(self.smallFont);
            g.drawString("AME", x2 + (40 - self.logoWidth + 2 * self.largeFont.stringWidth(self.logoFirst)) / 2, y2 + 26 + ((self.largeFont.getHeight() - self.smallFont.getHeight()) * 5 / 6), 0);
            g.setFont(self.largeFont);
            g.drawString("S", x2 + (40 - self.logoWidth + 2 * self.largeFont.stringWidth(self.logoFirst) + 2 * self.smallFont.stringWidth(self.logoSecond)) / 2, y2 + 26, 0);
            g.setFont(self.smallFont);
            g.drawString("OFT", x2 + (40 - self.logoWidth + 2 * self.largeFont.stringWidth(self.logoFirst + self.logoThird) + 2 * self.smallFont.stringWidth(self.logoSecond)) / 2, y2 + 26 + ((self.largeFont.getHeight() - self.smallFont.getHeight()) * 5 / 6), 0);
            g.drawString("www.studio.example", x2 + (34 - self.smallFont.stringWidth("www.studio.example")) / 2, y2 + 26 + self.largeFont.getHeight(), 0);
            g.setColor(bg[0], bg[1], bg[2]);
            g.fillRect(0, y2 + 26 + self.largeFont.getHeight() / 3, self.getWidth(), 1);
            g.fillRect(0, y2 + 26 + self.largeFont.getHeight() / 2, self.getWidth(), 1);
            g.fillRect(0, y2 + 26 + self.largeFont.getHeight() * 2 / 3, self.getWidth(), 1);
        } else if (active) {
            Graphics g1 = g;
            FadeState self = this;
            g1.setColor(self.bgColor[0], self.bgColor[1], self.bgColor[2]);
            g1.fillRect(0, 0, self.getWidth(), self.getHeight());
            g1.setFont(self.largeFont);
            g1.setColor(self.colorB[0], self.colorB[1], self.colorB[2]);
            g1.drawString("Giới thiệu", (self.getWidth() - self.largeFont.stringWidth("Giới thiệu")) / 2, self.getHeight() / 3, 0);
            if (directionB < 0) {
                Graphics g2 = g;
                FadeState self1 = this;
                if (levelB == 0) {
                    g2.setColor(self1.bgColor[0], self1.bgColor[1], self1.bgColor[2]);
                    g2.fillRect(0, 0, self1.getWidth(), self1.getHeight());
                }
                g2.setFont(self1.largeFont);
                g2.setColor(255 - self1.colorA[0], self1.colorA[1], self1.colorA[2]);
                g2.drawString(" BOOM ", (self1.getWidth() - self1.largeFont.stringWidth(" BOOM ")) / 2, self1.getHeight() / 2, 0);
                if (levelB == 0) {
                    active = false;
                    try {
                        FadeState self2 = this;
                        timer.cancel();
                        self2.timer = null;
                        self2.repaintTask.cancel();
                        self2.repaintTask = null;
                        self2.smallFont = null;
                        self2.largeFont = null;
                        self2.logoFirst = null;
                        self2.logoSecond = null;
                        self2.logoThird = null;
                        self2.logoFourth = null;
                        self2.bgColor = null;
                        self2.colorA = null;
                        self2.colorB = null;
                        Runtime.getRuntime().gc();
                        Thread.sleep(1000L);
                        self2.midlet.display.setCurrent(new MainMenu(self2.midlet));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Runtime.getRuntime().gc();
    }
}
