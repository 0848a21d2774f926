/*
 * Shows a full-screen menu that draws five entries of a string list at a time and highlights the
 * selection in red. Unless the prefix starts with "MM", the entries sit inside a gradient frame
 * carrying moving markers. The constructor starts a Timer that runs a MenuRefreshTask every 100
 * ms, and exitToScreen cancels it before switching the Display back to the given screen. Key
 * presses go through the KeyMapper singleton to move the selection, send an SMS or leave. An SMS
 * joins the prefix and the selected entry of altItems and is sent by running the shared SmsSender2
 * on a new thread.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SmsMenuCanvas extends Canvas {
    private boolean showMenu = true;
    /**
     * Absolute index into items; moveUp and moveDown keep it within firstVisible to firstVisible +
     * 4.
     */
    private int selectedIndex = 0;
    /**
     * 0 makes paint show altItems; any other value shows primaryItems.
     */
    private int itemSet = 1;
    private String[] items;
    private String[] primaryItems;
    private String[] altItems;
    /**
     * Sets layout spacing only; entries are drawn with itemFont.
     */
    private Font baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private String prefix;
    private String phoneNumber;
    private MainMenu returnScreen;
    private BomMidlet midlet;
    private SmsSender2 smsSender;
    private Timer timer;
    private TimerTask refreshTask;
    // 1: the bar is drawn as vertical lines across its width; 0: as horizontal lines down its height
    private static int vertical = 1;

    public SmsMenuCanvas(String prefix, String phoneNumber, String[] primaryItems, String[] altItems, MainMenu returnScreen, BomMidlet midlet) {
        this.smsSender = new SmsSender2();
        this.firstVisible = 0;
        this.prefix = prefix;
        this.phoneNumber = phoneNumber;
        this.primaryItems = primaryItems;
        this.altItems = altItems;
        this.returnScreen = returnScreen;
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.timer = new Timer();
        this.refreshTask = new MenuRefreshTask(this);
        // Starts at once with no delay and repeats every 100 ms until exitToScreen cancels the
        // timer.
        this.timer.schedule(this.refreshTask, 0L, 100L);
    }

    protected final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.showMenu) {
            int centerX = this.getWidth() / 2;
            // Centres five baseFont rows vertically, e.g. height 200 and font height 16 give (200
            // - 80) / 2 = 60.
            int top = (this.getHeight() - this.baseFont.getHeight() * 5) / 2;
            // Reset on every paint because the side bars below leave the shared static flag at 0,
            // and drawBar reads it to pick its orientation.
            vertical = 1;
            int red = color(0, 255, 0, 0);
            int white = color(0, 255, 255, 255);
            int yellow = color(0, 255, 255, 0);
            System.out.println(this.prefix);
            // prefix must be non-null here, or startsWith throws.
            if (!this.prefix.startsWith("MM")) {
                // top and bottom edges of the frame, with sliding markers
                drawBar(g, red, white, this.getWidth() / 8, (this.getHeight() - 7 * this.baseFont.getHeight()) / 2, this.getWidth() * 3 / 8 + 1, 2, 0);
                // Each edge is two halves meeting at the centre, e.g. width 240 gives a left half
                // from x 30 spanning 91 pixels and a right half from x 120. The top and bottom
                // edges sit 7 font heights apart.
                drawBar(g, white, red, (this.getWidth() << 2) / 8, (this.getHeight() - 7 * this.baseFont.getHeight()) / 2, this.getWidth() * 3 / 8 + 1, 2, 0);
                drawBar(g, red, white, this.getWidth() / 8, (this.getHeight() + 7 * this.baseFont.getHeight()) / 2, this.getWidth() * 3 / 8 + 1, 2, 0);
                drawBar(g, white, red, (this.getWidth() << 2) / 8, (this.getHeight() + 7 * this.baseFont.getHeight()) / 2, this.getWidth() * 3 / 8 + 2, 2, 0);
                // The top marker moves right by width/16 per slideOffset unit; the bottom one
                // mirrors it from the right edge, e.g. width 240 and slideOffset 2 put them at x
                // 60 and x 172.
                drawBar(g, yellow, white, this.getWidth() / 8 + this.slideOffset * this.getWidth() / 16, (this.getHeight() - 7 * this.baseFont.getHeight()) / 2, 8, 2, 0);
                drawBar(g, yellow, white, this.getWidth() * 7 / 8 - this.slideOffset * this.getWidth() / 16 - 8, (this.getHeight() + 7 * this.baseFont.getHeight()) / 2, 8, 2, 0);
                vertical = 0;
                // left and right edges of the frame, with sliding markers
                drawBar(g, red, white, this.getWidth() / 8, (this.getHeight() - 7 * this.baseFont.getHeight()) / 2, 2, 7 * this.baseFont.getHeight() / 2 + 1, 0);
                // Each side edge is drawn as an upper half from the frame top and a lower half
                // from mid-height, each 7 * fontHeight / 2 + 1 tall.
                drawBar(g, white, red, this.getWidth() / 8, this.getHeight() / 2, 2, 7 * this.baseFont.getHeight() / 2 + 1, 0);
                drawBar(g, red, white, this.getWidth() * 7 / 8, (this.getHeight() - 7 * this.baseFont.getHeight()) / 2, 2, 7 * this.baseFont.getHeight() / 2 + 1, 0);
                drawBar(g, white, red, this.getWidth() * 7 / 8, this.getHeight() / 2, 2, 7 * this.baseFont.getHeight() / 2 + 1, 0);
                drawBar(g, white, red, this.getWidth() * 7 / 8, this.getHeight() / 2, 2, 7 * this.baseFont.getHeight() / 2 + 1, 0);
                // Side markers are 6 pixels tall and travel in opposite directions. With height
                // 200, font height 16 and cursorRow 0, the left marker starts at y 150, ending at
                // the frame bottom, and the right one at y 44, the frame top.
                drawBar(g, yellow, white, this.getWidth() / 8, (this.getHeight() - 12 + (7 - this.cursorRow) * this.baseFont.getHeight()) / 2, 2, 6, 0);
                drawBar(g, yellow, white, this.getWidth() * 7 / 8, (this.getHeight() + (this.cursorRow - 7) * this.baseFont.getHeight()) / 2, 2, 6, 0);
            }

            // items stays null until the first paint, and moveUp and moveDown read its length.
            if (this.itemSet == 0)
                this.items = this.altItems;
            else
                this.items = this.primaryItems;
            g.setFont(this.itemFont);
            // Always draws five rows, so the shown array needs at least five entries past
            // firstVisible or indexing throws.
            for (int index = this.firstVisible; index < this.firstVisible + 5; ++index) {
                if (this.selectedIndex == index)
                    g.setColor(255, 0, 0);
                else
                    g.setColor(255, 255, 255);
                // Row pitch is fontHeight * 57 / 56 in integer maths, e.g. 16 stays 16 and 56
                // becomes 57. Each string is centred on centerX.
                g.drawString(this.items[index], centerX - this.itemFont.stringWidth(this.items[index]) / 2, top + (index - this.firstVisible) * (this.baseFont.getHeight() * 57 / 56), 0);
            }

        } else {
            g.setColor(255, 255, 255);
            g.drawString("Game here", this.getWidth() / 29, this.getHeight() / 2, 0);
        }
    }

    // Fills the bar with a gradient running from fromColor to toColor.
    private static void drawBar(Graphics g, int fromColor, int toColor, int x, int y, int width, int height, int anchor) {
        // The vertical flag picks which dimension the gradient runs along.
        int length = 0 == vertical ? height : width;

        for (int step = 0; step < length; ++step) {
            // Weight falls from length to 0, e.g. length 5 gives 5, 3, 2, 1, 0. Length 1 would
            // divide by zero, so every bar must be at least 2 long.
            int weight = length * (length - 1 - step) / (length - 1);
            // Blends each 8-bit channel separately as (from * weight + to * (length - weight)) /
            // length.
            g.setColor(((fromColor >> 16 & 255) * weight + (toColor >> 16 & 255) * (length - weight)) / length << 16
                    | ((fromColor >> 8 & 255) * weight + (toColor >> 8 & 255) * (length - weight)) / length << 8
                    | ((fromColor & 255) * weight + (toColor & 255) * (length - weight)) / length);
            if (0 == vertical)
                g.drawLine(x, y + step, x + width - 1, y + step);
            else
                g.drawLine(x + step, y, x + step, y + height - 1);
        }
    }

    // Packs an RGB value; the red channel is always at full intensity.
    private static int color(int alpha, int red, int green, int blue) {
        return 0 | 255 << 16 | green << 8 | blue;
    }

    /**
     * Only four groups of mapped codes react and all others are ignored. This method never calls
     * repaint itself.
     */
    protected final void keyPressed(int keyCode) {
        System.out.println(keyCode);
        int action = KeyMapper.getInstance().mapKey(keyCode);
        System.out.println(action);
        System.out.println(-201);
        switch(action) {
        case -202:
        case -201:
            // Returns at once, because the timer is cancelled and the display has switched away.
            this.exitToScreen();
            return;
        case -203:
        case 205:
        case 225:
            this.sendSms();
            break;
        case 202:
        case 221:
            this.moveUp();
            break;
        case 208:
        case 222:
            this.moveDown();
            break;
        default:
            return;
        }

    }

    /**
     * From index 0 it wraps to the last entry and shows the final five, e.g. 8 items give
     * selectedIndex 7 and firstVisible 3.
     */
    private void moveUp() {
        if (this.selectedIndex > 0) {
            // Scrolls the window up only when the selection is already on its top row.
            if (this.firstVisible == this.selectedIndex) {
                --this.firstVisible;
            }

            --this.selectedIndex;
        } else {
            this.selectedIndex = this.items.length - 1;
            this.firstVisible = this.items.length - 5;
        }

    }

    /**
     * Scrolls when the selection sits on the window's fifth row; past the last entry it wraps both
     * indices to 0.
     */
    private void moveDown() {
        if (this.selectedIndex < this.items.length - 1) {
            if (this.selectedIndex == this.firstVisible + 4) {
                ++this.firstVisible;
            }

            ++this.selectedIndex;
        } else {
            this.selectedIndex = 0;
            this.firstVisible = 0;
        }

    }

    /**
     * Always reads altItems, whatever itemSet shows, so selectedIndex must be valid there too. The
     * one SmsSender2 object gets new address and text just before each thread starts.
     */
    private void sendSms() {
        if (this.showMenu) {
            this.smsSender.address = this.phoneNumber;
            this.smsSender.text = this.prefix + " " + this.altItems[this.selectedIndex];
            System.out.println("fullSMS: " + this.smsSender.text);
            (new Thread(this.smsSender)).start();
        }

    }

    /**
     * Stops the refresh task first so it no longer runs against this canvas once the return screen
     * is current.
     */
    private void exitToScreen() {
        this.timer.cancel();
        Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
    }

    /**
     * Only read in this class; each unit shifts the top and bottom markers by width/16.
     */
    int slideOffset = 0;
    /**
     * Only read in this class; each unit moves the side markers by half a font height.
     */
    int cursorRow = 0;
    /**
     * Index of the top visible row, set to 0 in the constructor.
     */
    private int firstVisible;
}
