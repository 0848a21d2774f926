import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// Drives the real BomMidlet in MicroEmulator, headless, in the test's own JVM:
// keys and commands go through DisplayAccess as the phone window sends them.
final class Phone {
    /**
     * Negative key codes for the navigation keys, the select key and the two soft keys, as the
     * display receives them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Static, so the MIDlet starts once per JVM and all test classes share its state.
     */
    private static boolean started;

    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            // --usesystemclassloader loads the MIDlet with the test's class loader, so the casts
            // to BomMidlet and the screen classes apply to what the emulator runs.
            Headless.main(new String[] {"--usesystemclassloader", "BomMidlet"});
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void press(int key) throws Exception {
        // the same display for both: a key that ends the MIDlet leaves none to ask for
        DisplayAccess display = display();
        display.keyPressed(key);
        display.keyReleased(key);
        // Gives the MIDlet's threads time to act before the next key or check.
        Thread.sleep(60);
    }

    static void command(Object screen, String field) {
        display().commandAction((Command) get(screen, field), (Displayable) screen);
    }

    // waits until the check holds; fails after the given seconds
    static void until(double seconds, String what, Check check) throws Exception {
        // Seconds may be fractional: 2.5 gives 2500 ms.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (true) {
            try {
                // A fresh check always comes before a failure, so even a zero timeout checks once.
                if (check.holds()) {
                    return;
                }
            } catch (NullPointerException e) {
                // the screen is still being built
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Object waitFor(final Class type, double seconds) throws Exception {
        until(seconds, type.getName(), () -> type.isInstance(current()));
        return current();
    }

    // the main menu, starting the MIDlet first when needed
    static MainMenu menu() throws Exception {
        start();
        // 20 seconds leaves room for the intro on the first start.
        return (MainMenu) waitFor(MainMenu.class, 20);
    }

    // the running MIDlet, once its intro is over
    static BomMidlet midlet() throws Exception {
        start();
        // Any screen other than the intro counts.
        until(20, "the intro to end", () -> current() != null && !(current() instanceof FadeState));
        return (BomMidlet) MIDletBridge.getCurrentMIDlet();
    }

    // moves the menu's cursor down to an item and selects it
    static void choose(int item) throws Exception {
        MainMenu menu = menu();
        // This only moves down and relies on the menu wrapping. An item outside 0 to 10 never
        // matches, so the loop never ends.
        while (((Integer) get(menu, "selectedIndex")).intValue() != item) {
            press(DOWN);
        }
        press(SELECT);
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Object target, String name) {
        return ((Integer) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        // Walks up from the runtime class, so private fields of superclasses are found. A subclass
        // field wins a name clash.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Throwing AssertionError makes a wrong field name show as a test failure.
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }
}
