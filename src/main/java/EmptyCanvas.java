/*
 * Canvas that paints nothing; its constructor ignores the key mapper it receives.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class EmptyCanvas extends Canvas {

    EmptyCanvas(KeyMapper keyHandler) {

    }

    protected final void paint(Graphics graphics) {
    }
}
