/*
 * Runs a real battle on its own thread and checks, through the battle's private fields, what
 * walking, the pause menu, items, catching, winning and falling into debt do. start builds a
 * BomGameCanvas straight from a level, bypassing the shop, and only returns once the player's
 * pauseTicks show the loop is running. still and take then change that running state from the test
 * thread: still freezes the enemies, and take zeroes the block over an item and drops a walker on
 * it. Most checks poll with Phone.until; fixed sleeps appear only where a test proves that
 * something did not happen.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import static org.junit.Assert.*;

// The running battle, as NEXT BATTLE starts it: walking, the pause, items, win and money loss.
public class FlowTest {

    /**
     * Mode 2, the last argument, gives 18-pixel tiles, so the player starts at 3 * 18 = 54 and one
     * step right reaches 72.
     */
    static BomGameCanvas start(int level) throws Exception {
        BomMidlet midlet = Phone.midlet();
        BomGameCanvas battle = new BomGameCanvas(midlet, level, 500, 0, 3, 1, 1, 1, 1, false, false, 2);
        midlet.display.setCurrent(battle);
        // The battle is built here rather than by the shop, so the test must start its game thread
        // itself; the thread goes into gameThread before it runs.
        battle.gameThread = new Thread(battle);
        battle.gameThread.start();
        final Player player = (Player) Phone.get(battle, "player");
        // pauseTicks past 3 means the loop has already counted several frames, so keys and field
        // changes made after this reach a running battle.
        Phone.until(3, "the battle to run", () -> player.pauseTicks > 3);
        return battle;
    }

    // keeps the chasers where they are, with no bombs, and the monsters out of the way
    static void still(BomGameCanvas battle) {
        Vector chasers = (Vector) Phone.get(battle, "groundEnemies");
        for (int i = 0; i < chasers.size(); i++) {
            MazeChaser chaser = (MazeChaser) chasers.elementAt(i);
            // With hasBombs false, a chaser moved onto an item cannot blow it or the walker up
            // while the test waits for the pickup.
            chaser.hasBombs = false;
            chaser.idle = false;
        }
        Vector monsters = (Vector) Phone.get(battle, "flyingEnemies");
        for (int i = 0; i < monsters.size(); i++) {
            ((Monster) monsters.elementAt(i)).playerSprite.setVisible(false);
        }
        monsters.removeAllElements();
    }

    // puts the walker on the first item of the kind, uncovered, and waits for it to be taken
    static void take(BomGameCanvas battle, String kind, BombCanvas walker) throws Exception {
        // kind is the battle's field name for one item list, such as "bombItems" or "coins"; the
        // first element is the one used.
        final Vector items = (Vector) Phone.get(battle, kind);
        final Object item = items.elementAt(0);
        Sprite sprite = (Sprite) Phone.get(item, "sprite");
        int tileSize = Phone.getInt(item, "tileSize");
        ((byte[][]) Phone.get(battle, "blockGrid"))[sprite.getY() / tileSize][sprite.getX() / tileSize] = 0;
        walker.playerSprite.setPosition(sprite.getX(), sprite.getY());
        // The item leaving its vector is the sign that the battle handled the pickup; a timeout
        // fails the test with the kind's name.
        Phone.until(3, kind + " to be taken", () -> !items.contains(item));
    }

    @Test
    public void arrowsWalkAndThePauseResumesWithoutLayingABomb() throws Exception {
        BomGameCanvas battle = start(1);
        Player player = (Player) Phone.get(battle, "player");
        Phone.press(Phone.RIGHT);
        // A single RIGHT press moves one whole tile, from 54 to 72, and idle shows the step has
        // ended.
        Phone.until(2, "a step right", () -> player.playerSprite.getX() == 4 * 18 && player.idle);
        Phone.command(battle, "menuCommand");
        // This SELECT closes the pause menu, so the following sleep and check prove that the same
        // key press did not also lay a bomb.
        Phone.press(Phone.SELECT);
        assertFalse(((Boolean) Phone.get(battle, "showingPauseMenu")).booleanValue());
        Thread.sleep(500);
        assertEquals("the select that closed the menu lays no bomb", 0, player.bombs.size());
        Phone.press(Phone.SELECT);
        Phone.until(2, "a bomb", () -> player.bombs.size() == 1);
        // Key 3 raises the shield and uses it up, so shields reaches 0 while the shield sprite
        // shows.
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM3);
        assertTrue("the shield", player.shieldSprite.isVisible());
        assertEquals(0, player.shields);
    }

    @Test
    public void itemsPayOrCostByWhoTakesThem() throws Exception {
        BomGameCanvas battle = start(16);
        still(battle);
        Player player = (Player) Phone.get(battle, "player");
        MazeChaser chaser = (MazeChaser) ((Vector) Phone.get(battle, "groundEnemies")).elementAt(0);

        // The player begins with one bomb and a range of one, so each pickup adds exactly one.
        take(battle, "bombItems", player);
        assertEquals("a bomb more", 2, player.bombsLeft);
        take(battle, "rangeItems", player);
        assertEquals("range", 2, player.blastRange);
        int range = chaser.blastRange;
        take(battle, "rangeItems", chaser);
        assertEquals(range + 1, chaser.blastRange);
        take(battle, "hasteItems", chaser);
        assertTrue("haste", chaser.haste);
        take(battle, "mountItems", player);
        assertTrue("the mount", player.shadowSprite.isVisible());
        int lives = player.lives;
        // A life item picked up by a chaser costs the player a life instead of giving one.
        take(battle, "lifeItems", chaser);
        assertEquals("a chaser's life item costs him a life", lives - 1, player.lives);
        int money = player.money;
        take(battle, "moles", player);
        assertEquals(money + 2000, player.money);

        Vector coins = (Vector) Phone.get(battle, "coins");
        // A coin is built by hand and added to the list, so the test knows which coin gets taken
        // and can read whether it is fixed.
        RandomTile coin = new RandomTile(new SpriteBank(), (byte[][]) Phone.get(battle, "blockGrid"),
                (byte[][]) Phone.get(battle, "occupancyGrid"), (javax.microedition.lcdui.game.LayerManager) Phone.get(battle, "layerManager"),
                2, coins, 3, 10);
        money = player.money;
        coins.addElement(coin);
        take(battle, "coins", chaser);
        // A chaser taking a coin costs the player 200 if the coin is fixed and 100 otherwise: with
        // 1000 held, that leaves 800 or 900.
        assertEquals(money - (coin.fixed ? 200 : 100), player.money);
    }

    @Test
    public void chasersLayBombsNextToThePlayerAndWalkAndMonstersCatchOnTouch() throws Exception {
        BomGameCanvas battle = start(1);
        Player player = (Player) Phone.get(battle, "player");
        MazeChaser chaser = (MazeChaser) ((Vector) Phone.get(battle, "groundEnemies")).elementAt(0);
        // A chaser placed on the player's tile must lay a bomb there and then walk away from the
        // start tile at 3 * 18.
        chaser.playerSprite.setPosition(player.playerSprite.getX(), player.playerSprite.getY());
        Phone.until(2, "the chaser's bomb", () -> chaser.bombs.size() > 0);
        Phone.until(3, "the chaser to walk off", () -> chaser.playerSprite.getX() != 3 * 18 || chaser.playerSprite.getY() != 3 * 18);

        battle = start(2);
        Player caught = (Player) Phone.get(battle, "player");
        Monster monster = (Monster) ((Vector) Phone.get(battle, "flyingEnemies")).elementAt(0);
        int x = monster.playerSprite.getX(), y = monster.playerSprite.getY();
        // Waiting for the monster to move first shows it walks on its own, before it is placed
        // onto the player.
        Phone.until(5, "the monster to walk", () -> monster.playerSprite.getX() != x || monster.playerSprite.getY() != y);
        monster.playerSprite.setPosition(caught.playerSprite.getX(), caught.playerSprite.getY());
        // The catch must show within a second as dying, with frameTimer still inside 21 to 24.
        Phone.until(1, "the monster to catch him", () -> caught.frameTimer >= 21 && caught.frameTimer < 25 && caught.dying);
    }

    @Test
    public void caughtChasersGoAndWinningOpensTheNextBattlesShopWithWhatWasCarried() throws Exception {
        BomGameCanvas battle = start(5);
        Player player = (Player) Phone.get(battle, "player");
        player.money = 1234;
        Vector chasers = (Vector) Phone.get(battle, "groundEnemies");
        for (int i = 0; i < chasers.size(); i++) {
            ((MazeChaser) chasers.elementAt(i)).frameTimer = 1;
        }
        Phone.until(5, "the caught chasers to go", () -> chasers.isEmpty());
        BattleCanvas shop = (BattleCanvas) Phone.waitFor(BattleCanvas.class, 20);
        // The shop's battleNumber counts from 0 toward the next level, so winning level 5 leaves 5
        // and NEXT BATTLE would start level 6.
        assertEquals(5, Phone.getInt(shop, "battleNumber"));
        assertEquals(1234, shop.money);
        assertEquals(player.lives, Phone.getInt(shop, "lives"));
        assertEquals(player.needles, Phone.getInt(shop, "needles"));
        assertEquals(player.shields, Phone.getInt(shop, "shields"));
    }

    @Test
    public void moneyBelowZeroReturnsToTheShopOfTheSameBattle() throws Exception {
        BomGameCanvas battle = start(7);
        Player player = (Player) Phone.get(battle, "player");
        player.money = -50;
        BattleCanvas shop = (BattleCanvas) Phone.waitFor(BattleCanvas.class, 20);
        // Falling below zero at level 7 leaves battleNumber 6, which leads back to level 7; the
        // negative money is carried into the shop as it is.
        assertEquals("\"Battle 7\" again", 6, Phone.getInt(shop, "battleNumber"));
        assertEquals(-50, shop.money);
    }
}
