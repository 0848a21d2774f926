/*
 * Runs the start of a game in name order on one MIDlet, and each test picks up from the screen the
 * last one left current. a_ opens Continue on an empty store. b_ through d_ buy in one New Game
 * shop and move on to battle one, e_ saves from the pause menu, and f_ saves from the shop and
 * reopens the game from a fresh menu. The shop's cells sit in rows of three: 0 to 2 on top, 3 to 5
 * below them, and further cells under those. Prices and cash totals follow one another from test
 * to test.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// New Game, the shop, its SMS cells, NEXT BATTLE, BACK MENU and Continue, in order on one MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    /**
     * Item 1 of the main menu is New Game.
     */
    static BattleCanvas newGame() throws Exception {
        Phone.choose(1);
        return (BattleCanvas) Phone.waitFor(BattleCanvas.class, 10);
    }

    static void buy(final BattleCanvas shop) throws Exception {
        Phone.press(Phone.SELECT);
        Thread.sleep(700); // the shop takes a purchase every fifth frame
    }

    @Test
    public void a_continueOnANewStoreOpensTheShopAsNewGameDoes() throws Exception {
        // Item 0, Continue, with nothing saved opens the same shop that New Game opens: 500 money,
        // one needle, one shield, three lives, battle 0 and no time.
        Phone.choose(0);
        BattleCanvas shop = (BattleCanvas) Phone.waitFor(BattleCanvas.class, 10);
        assertEquals(500, shop.money);
        assertEquals(1, Phone.getInt(shop, "needles"));
        assertEquals(1, Phone.getInt(shop, "shields"));
        assertEquals(3, Phone.getInt(shop, "lives"));
        assertEquals(0, Phone.getInt(shop, "battleNumber"));
        assertEquals(0, Phone.getInt(shop, "elapsedSeconds"));
        // In the shop's command menu, one DOWN press and then SELECT choose BACK MENU.
        Phone.command(shop, "menuCommand");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(MainMenu.class, 10);
    }

    @Test
    public void b_cursorStopsAtTheEdgesAndSelectBuysWhatTheMoneyPays() throws Exception {
        BattleCanvas shop = newGame();
        Sprite[] cells = shop.cells;
        // LEFT and UP from the first cell leave the cursor where it is, on cells[0].
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        assertEquals(cells[0].getX(), Phone.getInt(shop, "cursorX"));
        assertEquals(cells[0].getY(), Phone.getInt(shop, "cursorY"));
        buy(shop); // 1000 is more than the 500 held
        assertEquals(500, shop.money);
        assertEquals(1, Phone.getInt(shop, "needles"));

        // Four RIGHT presses stop at cells[2], the end of the top row.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(cells[2].getX(), Phone.getInt(shop, "cursorX"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN); // cell 3: two bombs, 100
        buy(shop);
        assertEquals(400, shop.money);
        // A bought cell is hidden, so a second SELECT on it costs nothing.
        assertFalse(cells[3].isVisible());
        buy(shop); // bought once only
        assertEquals(400, shop.money);
        Phone.press(Phone.RIGHT); // cell 4: the mount, 500, too dear now
        buy(shop);
        assertEquals(400, shop.money);
        Phone.press(Phone.RIGHT); // cell 5: haste, 300
        buy(shop);
        // Haste takes 300 of the 400 held, leaving 100.
        assertEquals(100, shop.money);
        assertTrue(((Boolean) Phone.get(shop, "haste")).booleanValue());
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        // Further DOWN presses stop on the bottom row, at the height of cells[6].
        assertEquals(cells[6].getY(), Phone.getInt(shop, "cursorY"));
    }

    @Test
    public void c_smsCellsSendAndAddMoneyOnlyWhenTheStandInAccepts() throws Exception {
        BattleCanvas shop = (BattleCanvas) Phone.current();
        Vector sent = org.microemu.cldc.sms.Connection.sent;
        int money = shop.money;
        Phone.press(Phone.LEFT); // from cell 5 at the bottom row: the two SMS cells
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        buy(shop);
        // The message is sent even while the connection refuses it, and the sleep then gives any
        // refused credit time to show.
        Phone.until(3, "the SMS", () -> sent.contains("6762 GDG 25"));
        Thread.sleep(300);
        assertEquals(money, shop.money);

        // The connection accepts only inside the try, and finally turns acceptance off again for
        // the tests that follow.
        org.microemu.cldc.sms.Connection.setAccepting(true);
        try {
            buy(shop);
            Phone.until(3, "+20000", () -> shop.money == money + 20000);
            Phone.press(Phone.RIGHT);
            buy(shop);
            // The two SMS cells add 20000 and then 10000, so money grows by 30000 in total.
            Phone.until(3, "+10000", () -> shop.money == money + 30000);
        } finally {
            org.microemu.cldc.sms.Connection.setAccepting(false);
        }
    }

    @Test
    public void d_nextBattleStartsBattleOneWithTheUpgradesAndHud() throws Exception {
        BattleCanvas shop = (BattleCanvas) Phone.current();
        Phone.press(Phone.LEFT); // cell 6: range, 200
        Phone.press(Phone.LEFT);
        buy(shop);
        Phone.press(Phone.UP); // cell 4: the mount, 500
        Phone.press(Phone.RIGHT);
        buy(shop);
        int money = shop.money;
        // 100 left after b_, plus 30000 from the SMS cells, less 200 for range and 500 for the
        // mount, gives 29400.
        assertEquals(30100 - 700, money);
        Phone.command(shop, "menuCommand");
        // SELECT with no DOWN before it takes the first command, NEXT BATTLE, which goes from
        // battleNumber 0 to level 1.
        Phone.press(Phone.SELECT);
        BomGameCanvas battle = (BomGameCanvas) Phone.waitFor(BomGameCanvas.class, 15);
        assertEquals(1, Phone.getInt(battle, "level"));
        Player player = (Player) Phone.get(battle, "player");
        assertEquals(money, player.money);
        assertEquals(3, player.lives);
        assertEquals(1, player.needles);
        assertEquals(1, player.shields);
        // The two-bomb cell and the range cell bought in b_ and here raise bombsLeft and
        // blastRange from 1 to 2.
        assertEquals(2, player.bombsLeft);
        assertEquals(2, player.blastRange);
        assertTrue(player.haste);
        assertTrue("the mount", player.shadowSprite.isVisible());
        Phone.until(3, "the battle to run", () -> player.pauseTicks > 5);
    }

    @Test
    public void e_backMenuInThePauseSavesWithAHundredLessAndContinueBringsItBack() throws Exception {
        BomGameCanvas battle = (BomGameCanvas) Phone.current();
        Player player = (Player) Phone.get(battle, "player");
        Phone.command(battle, "menuCommand");
        Phone.press(Phone.DOWN);
        // The values are read after the pause menu has opened and before BACK MENU is chosen, so
        // they are the ones that get saved.
        int money = player.money, lives = player.lives, needles = player.needles, shields = player.shields;
        Phone.press(Phone.SELECT);
        Phone.waitFor(MainMenu.class, 10);
        Phone.choose(0);
        BattleCanvas shop = (BattleCanvas) Phone.waitFor(BattleCanvas.class, 10);
        // Leaving a battle through BACK MENU saves the money less 100, while lives, needles and
        // shields stay as they were.
        assertEquals(money - 100, shop.money);
        assertEquals(lives, Phone.getInt(shop, "lives"));
        assertEquals(needles, Phone.getInt(shop, "needles"));
        assertEquals(shields, Phone.getInt(shop, "shields"));
        assertEquals("the same battle", 0, Phone.getInt(shop, "battleNumber"));
    }

    @Test
    public void f_backMenuInTheShopSavesTheGameThatContinueReopens() throws Exception {
        BattleCanvas shop = (BattleCanvas) Phone.current();
        // These fields are set just before saving, so Continue can only show them if they went
        // through the record store.
        Phone.set(shop, "elapsedSeconds", Integer.valueOf(3725));
        Phone.set(shop, "battleNumber", Integer.valueOf(6));
        Phone.command(shop, "menuCommand");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        MainMenu menu = (MainMenu) Phone.waitFor(MainMenu.class, 10);
        int money = shop.money;

        // a new menu, as after leaving and restarting the program: the record store keeps the game
        BomMidlet midlet = (BomMidlet) Phone.get(menu, "midlet");
        // A new MainMenu is put on screen, so Continue cannot use anything kept in the old menu
        // object.
        midlet.display.setCurrent(new MainMenu(midlet));
        Phone.choose(0);
        BattleCanvas again = (BattleCanvas) Phone.waitFor(BattleCanvas.class, 10);
        assertEquals(money, again.money);
        assertEquals(3725, Phone.getInt(again, "elapsedSeconds"));
        assertEquals(6, Phone.getInt(again, "battleNumber"));
        assertEquals(Phone.getInt(shop, "needles"), Phone.getInt(again, "needles"));
        assertEquals(Phone.getInt(shop, "shields"), Phone.getInt(again, "shields"));
        assertEquals(Phone.getInt(shop, "lives"), Phone.getInt(again, "lives"));
    }
}
