import javax.microedition.lcdui.Canvas;

// maps the phone's key codes to the menu actions the screens switch on
final class KeyMapper {
    private static KeyMapper instance;

    // only used to ask the device for the game action of a key
    private final Canvas canvas;

    private KeyMapper() {
        canvas = new EmptyCanvas(this);
    }

    static KeyMapper getInstance() {
        if (instance == null) {
            instance = new KeyMapper();
        }
        return instance;
    }

    // digits -> 200+digit, left/right soft keys -> -201/-202,
    // UP, DOWN, LEFT, RIGHT, FIRE -> 221..225, anything else -> 0
    int mapKey(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 200 + keyCode - Canvas.KEY_NUM0;
        }
        if (keyCode == -6) {
            return -201;
        }
        if (keyCode == -7) {
            return -202;
        }
        switch (canvas.getGameAction(keyCode)) {
        case Canvas.UP:
            return 221;
        case Canvas.DOWN:
            return 222;
        case Canvas.LEFT:
            return 223;
        case Canvas.RIGHT:
            return 224;
        case Canvas.FIRE:
            return 225;
        }
        return 0;
    }
}
