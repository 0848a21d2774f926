/*
 * Runs the menu tests in name order on the single MIDlet that a_ starts, and each test relies on
 * the screen and settings the last one left behind. The menu has eleven items, numbered 0 to 10,
 * and Phone.choose only ever presses DOWN, so it can reach any item by wrapping around. The tests
 * that change language or sound switch them back before they end, so the tests after them see the
 * same settings. z_ ends the MIDlet and so must run last.
 */
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// The menu jobs, run in order on one MIDlet: start, navigation, language, sound,
// the SMS download lists, help, exit.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void a_startFadesTheLogoShowsBoomThenTheMenu() throws Exception {
        // Only this test starts the MIDlet directly; the others find it already running.
        Phone.start();
        FadeState fade = (FadeState) Phone.waitFor(FadeState.class, 10);
        int top = 0;
        boolean boom = false;
        // While the fade screen is current, its state is sampled every 10 ms, keeping the highest
        // level seen and whether level 0 was ever reached with introDirection negative.
        while (Phone.current() == fade) {
            top = Math.max(top, fade.level);
            boom |= fade.level == 0 && fade.introDirection < 0;
            Thread.sleep(10);
        }
        assertEquals("the logo fades up to 10", 10, top);
        assertTrue("\" BOOM \" shows once the second fade turns", boom);
        assertEquals(0, fade.introLevel);
        Phone.menu();
    }

    @Test
    public void b_upAndDownWrapAndScrollTheFiveLineWindow() throws Exception {
        MainMenu menu = Phone.menu();
        assertEquals(0, Phone.getInt(menu, "selectedIndex"));
        Phone.press(Phone.UP);
        // UP from the first item wraps to item 10, and the five-line window then shows items 6 to
        // 10.
        assertEquals(10, Phone.getInt(menu, "selectedIndex"));
        assertEquals(6, Phone.getInt(menu, "scrollOffset"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt(menu, "selectedIndex"));
        assertEquals(0, Phone.getInt(menu, "scrollOffset"));
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        // Five DOWN presses from item 0 reach item 5, which moves the window down by one to show
        // items 1 to 5.
        assertEquals(5, Phone.getInt(menu, "selectedIndex"));
        assertEquals(1, Phone.getInt(menu, "scrollOffset"));
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.UP);
        }
        // Five UP presses from item 5 return to item 0 and scroll the window back to the top.
        assertEquals(0, Phone.getInt(menu, "scrollOffset"));
    }

    @Test
    public void c_languageSwitchesTheMenuAndTheHighScoreAndHelpScreens() throws Exception {
        MainMenu menu = Phone.menu();
        BomMidlet midlet = (BomMidlet) Phone.get(menu, "midlet");
        // Item 6 switches the language, and the first item's label changes at once in the menu's
        // current items.
        Phone.choose(6);
        assertTrue(midlet.menuLanguage);
        assertEquals("Continue", ((String[]) Phone.get(menu, "currentItems"))[0]);

        Phone.choose(9);
        RecordCanvas records = (RecordCanvas) Phone.waitFor(RecordCanvas.class, 5);
        assertEquals("1st Position", ((String[]) Phone.get(records, "labels"))[0]);
        Phone.command(records, "backCommand");
        // Going back must return the same menu object, not a new one.
        assertSame(menu, Phone.waitFor(MainMenu.class, 10));

        Phone.choose(8);
        GameView help = (GameView) Phone.waitFor(GameView.class, 5);
        assertEquals("PLAYER", ((String[]) Phone.get(help, "labels"))[0]);
        Phone.command(help, "backCommand");
        Phone.waitFor(MainMenu.class, 10);

        Phone.choose(6);
        assertFalse(midlet.menuLanguage);
        // A second switch sets menuLanguage back to false and restores the first label, so the
        // next test starts in the same language as this one.
        assertEquals("Ti\u1EBFp T\u1EE5c", ((String[]) Phone.get(menu, "currentItems"))[0]);
    }

    @Test
    public void d_soundFlipsTheSettingAndItsLabelInBothLanguagesAndAPauseKeepsIt() throws Exception {
        MainMenu menu = Phone.menu();
        BomMidlet midlet = (BomMidlet) Phone.get(menu, "midlet");
        // The array is read once and then checked after each switch, so the menu must change this
        // same array in place.
        String[] items = (String[]) Phone.get(menu, "vietnameseItems");
        Phone.choose(7);
        assertFalse(midlet.sound);
        assertEquals("\u00C2m Thanh T\u1EAFt", items[7]);
        assertEquals("T\u1EA3i Theme", items[3]);
        Phone.choose(7);
        assertTrue(midlet.sound);
        assertEquals("\u00C2m Thanh B\u1EADt", items[7]);

        Phone.choose(7);
        // Switching language while the sound is off shows the off label in the English items too.
        Phone.choose(6);
        assertEquals("the other language shows the same setting", "Sound Off", ((String[]) Phone.get(menu, "englishItems"))[7]);
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp(); // a call comes in
        access.startApp();
        assertSame("resuming keeps the screen", menu, Phone.current());
        assertFalse("and the settings", midlet.sound);
        assertTrue(midlet.menuLanguage);
        // Turns the sound back on and switches the language back, which the following tests depend
        // on.
        Phone.choose(7);
        assertTrue(midlet.sound);
        Phone.choose(6);
    }

    @Test
    public void e_downloadListsSendTheChosenCodeAndGoBack() throws Exception {
        // Every message the emulated SMS connection sends is collected in this shared vector,
        // which the test reads from.
        Vector sent = org.microemu.cldc.sms.Connection.sent;
        // Each list in turn is closed with its own soft key, starting with list 2 and ending with
        // list 5.
        int[] backKeys = {Phone.SOFT_LEFT, Phone.SOFT_RIGHT, Phone.SOFT_LEFT, Phone.SOFT_RIGHT};
        for (int item = 2; item <= 5; item++) {
            MainMenu menu = Phone.menu();
            Phone.choose(item);
            SmsMenuCanvas list = (SmsMenuCanvas) Phone.waitFor(SmsMenuCanvas.class, 5);
            // The list's items stay null until its titles have loaded, so keys pressed earlier
            // could be lost.
            Phone.until(2, "the titles", () -> Phone.get(list, "items") != null);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.SELECT);
            // One DOWN press selects the second entry, so the expected message ends with
            // altItems[1].
            final String expected = "6762 GDG 25 " + ((String[]) Phone.get(list, "altItems"))[1];
            Phone.until(5, expected, () -> sent.contains(expected));
            Phone.press(backKeys[item - 2]);
            assertSame(menu, Phone.waitFor(MainMenu.class, 5));
        }
    }

    @Test
    public void f_helpAnimatesAndBackReturnsToAWorkingMenu() throws Exception {
        Phone.choose(8);
        GameView help = (GameView) Phone.waitFor(GameView.class, 5);
        javax.microedition.lcdui.game.Sprite walker = ((javax.microedition.lcdui.game.Sprite[]) Phone.get(help, "topSprites"))[8];
        int x = walker.getX();
        Phone.until(3, "the walker to move", () -> walker.getX() != x);
        // The level field reaching 2 marks the point where the help animation has gone through its
        // blast.
        Phone.until(10, "the blast to show and the arrow item to come back with two tiles", () -> Phone.getInt(help, "level") == 2);
        Phone.command(help, "backCommand");
        MainMenu menu = (MainMenu) Phone.waitFor(MainMenu.class, 10);
        int selected = Phone.getInt(menu, "selectedIndex");
        // One DOWN press must still move the selection, which proves the menu is taking keys again
        // after help.
        Phone.press(Phone.DOWN);
        assertEquals(selected + 1, Phone.getInt(menu, "selectedIndex"));
    }

    @Test
    public void z_exitEndsTheMidlet() throws Exception {
        MainMenu menu = Phone.menu();
        BomMidlet midlet = (BomMidlet) Phone.get(menu, "midlet");
        Phone.choose(10);
        // Exit counts as done once the MIDlet's display is null and the bridge no longer reports
        // this MIDlet as current.
        Phone.until(5, "the MIDlet to end", () -> midlet.display == null && MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
