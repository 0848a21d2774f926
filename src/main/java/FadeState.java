/*
 * Runs a splash screen on a full-screen canvas: while level is positive, paint draws a
 * sun-and-rays logo with a four-part wordmark, then an intro heading, and finally hands the
 * display to MainMenu. The constructor starts a Timer that runs FadeTask every 150 ms. paint reads
 * the shared colour arrays and the package-visible level, introDirection and introLevel fields.
 * Once introLevel reaches zero during the intro, paint stops the timer, drops its resources and
 * switches screens.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FadeState extends Canvas
{
    /**
     * Each colour is an RGB triple indexed 0..2 and passed straight to Graphics.setColor.
     */
    private int[] bgColor;
    int[] fgColor;
    int[] textColor;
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
    int introDirection = 1;

    int introLevel = 1;

    private BomMidlet midlet;
    
    public boolean active = true;

    public FadeState(BomMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        bgColor = new int[]{0,0,0};
        fgColor = new int[]{0,0,0};
        textColor = new int[]{0,0,0};
        timer = new Timer();
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // Measured once, with the large font for all four pieces; paint uses it to centre the
        // wordmark on x + 20.
        logoWidth = largeFont.stringWidth(logoFirst + logoSecond + logoThird + logoFourth);
        repaintTask = new FadeTask(this);
        // The first run is immediate, then one every 150 ms, until the intro teardown in paint
        // cancels the timer.
        timer.schedule(repaintTask, 0L, 150L);
        Runtime.getRuntime().gc();
    }
    protected final void paint(Graphics g) {
        if (level > 0) {
            // x + 20 is the horizontal screen centre, so the logo art sits in a box about 40
            // pixels wide around it.
            int x = (getWidth() / 2) - 20;
            int y = (getHeight() / 2) - 30;
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(fgColor[0], fgColor[1], fgColor[2]);
            // Seven 16-degree wedges of 30x30 circles fan over the disc as rays, their start
            // angles stepping by about 30 degrees.
            g.fillArc(x - 28, y + 6, 30, 30, -8, 16);
            g.fillArc(x + 35, y + 6, 30, 30, -188, 16);
            g.fillArc(x - 26, y - 10, 30, 30, -38, 16);
            g.fillArc(x + 33, y - 10, 30, 30, -155, 16);
            g.fillArc(x - 16, y - 24, 30, 30, -68, 16);
            g.fillArc(x + 21, y - 24, 30, 30, -128, 16);
            g.fillArc(x + 3, y - 30, 30, 30, -98, 16);
            // A background disc, then a foreground disc 3 pixels inside it, leaves a gap between
            // the sun and its rays.
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            g.fillArc(x, y, 34, 34, 0, 360);
            g.setColor(fgColor[0], fgColor[1], fgColor[2]);
            g.fillArc(x + 3, y + 3, 29, 29, 0, 360);
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            // Blanking everything below y + 24 cuts the disc into a half-sun and clears room for
            // the text.
            g.fillRect(0, y + 24, getWidth(), getHeight());
            g.setColor(textColor[0], textColor[1], textColor[2]);
            g.setFont(largeFont);
            // Each piece starts at x + (40 - logoWidth)/2 plus the widths of the earlier pieces;
            // with logoWidth 80 and a 14-pixel first letter, the first two start at x - 20 and x -
            // 6.
            g.drawString(logoFirst, x + (40 - logoWidth) / 2, y + 26, 0);
            g.setFont(smallFont);
            // Small pieces drop by 5/6 of the font height difference; heights 24 and 18 give a
            // 5-pixel drop.
            g.drawString(logoSecond, x + (40 - logoWidth + 2 * largeFont.stringWidth(logoFirst)) / 2, y + 26 + ((largeFont.getHeight() - smallFont.getHeight()) * 5 / 6), 0);
            g.setFont(largeFont);
            g.drawString(logoThird, x + (40 - logoWidth + 2 * largeFont.stringWidth(logoFirst) + 2 * smallFont.stringWidth(logoSecond)) / 2, y + 26, 0);
            g.setFont(smallFont);
            g.drawString(logoFourth, x + (40 - logoWidth + 2 * largeFont.stringWidth(logoFirst + logoThird) + 2 * smallFont.stringWidth(logoSecond)) / 2, y + 26 + ((largeFont.getHeight() - smallFont.getHeight()) * 5 / 6), 0);
            g.drawString("www.studio.example", x + (34 - smallFont.stringWidth("www.studio.example")) / 2, y + 26 + largeFont.getHeight(), 0);
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            // Three 1-pixel background lines, at a third, half and two thirds of the large font
            // height, stripe through the wordmark.
            g.fillRect(0, y + 26 + largeFont.getHeight() / 3, getWidth(), 1);
            g.fillRect(0, y + 26 + largeFont.getHeight() / 2, getWidth(), 1);
            g.fillRect(0, y + 26 + largeFont.getHeight() * 2 / 3, getWidth(), 1);
        } else if (active) {
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(largeFont);
            g.setColor(textColor[0], textColor[1], textColor[2]);
            g.drawString("Giới thiệu", (getWidth() - largeFont.stringWidth("Giới thiệu")) / 2, getHeight() / 3, 0);
            if (introDirection < 0) {
                // At introLevel 0 the heading is wiped so only the final word remains.
                if (introLevel == 0) {
                    g.setColor(bgColor[0], bgColor[1], bgColor[2]);
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
                g.setFont(largeFont);
                // Inverting only red against fgColor makes the word's colour differ from the
                // foreground colour.
                g.setColor(255 - fgColor[0], fgColor[1], fgColor[2]);
                g.drawString(" BOOM ", (getWidth() - largeFont.stringWidth(" BOOM ")) / 2, getHeight() / 2, 0);
                if (introLevel == 0) {
                    // Cleared first so that later paints skip this branch after the fields below
                    // are nulled.
                    active = false;
                    try {
                        timer.cancel();
                        timer = null;
                        repaintTask.cancel();
                        repaintTask = null;
                        smallFont = null;
                        largeFont = null;
                        logoFirst = null;
                        logoSecond = null;
                        logoThird = null;
                        logoFourth = null;
                        bgColor = null;
                        fgColor = null;
                        textColor = null;
                        Runtime.getRuntime().gc();
                        // Waits one second on the painting thread before MainMenu replaces this
                        // canvas.
                        Thread.sleep(1000L);
                        midlet.display.setCurrent(new MainMenu(midlet));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Requested after every paint, including the ones that draw nothing.
        Runtime.getRuntime().gc();
    }
}
