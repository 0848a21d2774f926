/*
 * Plays whole battles on the default layout through the Player's own tick methods, and checks
 * walking, bombs and blasts, catches, lives, the shield, the needle and the way chasers face. Each
 * test builds a fresh BomGameCanvas and reaches its private grid and walker lists through
 * Phone.get. Most tests then empty the play area with clear. Time moves on through ticks, which
 * presses the keys on the first tick only. Positions are checked in pixels, as tile × 18.
 */
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

// The battle's rules on a board built as the shop builds it (default device: 18 px tiles),
// ticked in the order BomGameCanvas.run ticks the player.
public class BattleTest {

    static BomGameCanvas battle(int level, int bombs, int range) throws Exception {
        BomMidlet midlet = Phone.midlet();
        // Makes a new canvas for each test with the given battle number, bomb count and blast
        // range; the other arguments are the same every time.
        return new BomGameCanvas(midlet, level, 500, 0, 3, 1, 1, bombs, range, false, false, 2);
    }

    static void tick(Player player, int keys) {
        player.tickTimers();
        // checkCollisions only sets frameTimer; this step turns the catch into dying, which
        // updateAnimation needs before it counts down a life.
        if (player.frameTimer > 0 && !player.dying) {
            player.dying = true;
        }
        player.updateBombs();
        player.updateAnimation();
        // Only an idle player reads keys, as in the game loop.
        if (player.idle) {
            player.handleKeys(keys);
        }
        player.updatePosition();
        player.checkCollisions(player);
    }

    static void ticks(Player player, int keys, int count) {
        for (int i = 0; i < count; i++) {
            // Keys go in on the first tick only, so one call starts one step, and the remaining
            // ticks let that step finish.
            tick(player, i == 0 ? keys : 0);
        }
    }

    static void clear(byte[][] grid) {
        // Rows and columns 3 to 10 are the play area, and the walls around it are left in place.
        for (int row = 3; row < 11; row++) {
            for (int column = 3; column < 11; column++) {
                grid[row][column] = 0;
            }
        }
    }

    @Test
    public void arrowsWalkATileAtATimeBlockedByWallsAndBlocksUnderBushes() throws Exception {
        BomGameCanvas battle = battle(1, 1, 1);
        Player player = (Player) Phone.get(battle, "player");
        byte[][] grid = (byte[][]) Phone.get(battle, "blockGrid");
        clear(grid);
        // He starts on cell (3, 3), so a block at column 5 lets him take one step right and then
        // stops him at column 4.
        grid[3][5] = 7;
        ticks(player, BomGameCanvas.RIGHT_PRESSED, 10);
        assertEquals(4 * 18, player.playerSprite.getX());
        ticks(player, BomGameCanvas.RIGHT_PRESSED, 10);
        assertEquals("a block stops him", 4 * 18, player.playerSprite.getX());
        ticks(player, BomGameCanvas.UP_PRESSED, 10);
        assertEquals("the wall stops him", 3 * 18, player.playerSprite.getY());
        grid[4][4] = 17;
        ticks(player, BomGameCanvas.DOWN_PRESSED, 10);
        assertEquals(4 * 18, player.playerSprite.getY());
        ticks(player, 0, 2);
        assertFalse("under the bush", player.playerSprite.isVisible());
        ticks(player, BomGameCanvas.DOWN_PRESSED, 10);
        ticks(player, 0, 2);
        assertTrue(player.playerSprite.isVisible());
        // Showing the shadow is enough for face to treat him as mounted.
        player.shadowSprite.setVisible(true); // mounted
        grid[5][5] = 18;
        ticks(player, BomGameCanvas.RIGHT_PRESSED, 10);
        ticks(player, BomGameCanvas.RIGHT_PRESSED, 10);
        ticks(player, 0, 2);
        assertTrue("out from under the bush", player.shadowSprite.isVisible());
        assertArrayEquals("facing the way he walks", player.assets.rightFlippedSprite, sequence(player.playerSprite));
        // Near the far corner the camera is clamped, so cameraX is the board width minus the
        // screen width.
        player.playerSprite.setPosition(10 * 18, 10 * 18);
        ticks(player, 0, 1);
        assertTrue("the view follows him", player.cameraX > 0 && player.cameraY > 0);
        assertEquals(14 * 18 - player.getWidth(), player.cameraX);
    }

    @Test
    public void aBombBreaksBlocksInRangeStopsAtTheFirstAndCatchesThePlayer() throws Exception {
        BomGameCanvas battle = battle(1, 1, 2);
        Player player = (Player) Phone.get(battle, "player");
        byte[][] grid = (byte[][]) Phone.get(battle, "blockGrid");
        clear(grid);
        // Range 2 from (3, 3): to the right, the block at column 4 breaks and stops the blast
        // before column 5. Downward, row 4 is empty, row 5 at distance 2 breaks, and row 6 at
        // distance 3 is out of reach.
        grid[3][4] = 7;
        grid[3][5] = 8;
        grid[5][3] = 9;
        grid[6][3] = 10;
        // Three idle ticks first lift pauseTicks above 2, so select lays the bomb.
        ticks(player, 0, 3);
        ticks(player, BomGameCanvas.FIRE_PRESSED, 1);
        assertEquals(1, player.bombs.size());
        assertEquals("no second bomb", 0, player.bombsLeft);
        int fuse = 0;
        while (!((Blast) player.bombs.elementAt(0)).exploded) {
            ticks(player, 0, 1);
            fuse++;
        }
        assertTrue("the fuse burns 3 times 10 frames", fuse >= 27);
        assertEquals(0, grid[3][4]);
        assertEquals("the first block stops the blast", 8, grid[3][5]);
        assertEquals(0, grid[5][3]);
        assertEquals("range 2", 10, grid[6][3]);
        assertTrue("the blast catches him", player.frameTimer > 0);
        ticks(player, 0, 10);
        assertTrue(player.bombs.isEmpty());
        assertEquals(1, player.bombsLeft);
        int lives = player.lives;
        // He is moved away first, to show that the restart uses the start cell and not the place
        // he was caught.
        player.playerSprite.setPosition(5 * 18, 5 * 18);
        ticks(player, 0, 40);
        assertEquals(lives - 1, player.lives);
        assertEquals(0, player.frameTimer);
        assertEquals("he starts again at his tile", 3 * 18, player.playerSprite.getX());
        assertEquals(3 * 18, player.playerSprite.getY());
    }

    @Test
    public void blastsCatchChasersAndMonstersAndMonstersComeBack() throws Exception {
        BomGameCanvas battle = battle(2, 1, 1); // a chaser and a monster
        Player player = (Player) Phone.get(battle, "player");
        byte[][] grid = (byte[][]) Phone.get(battle, "blockGrid");
        clear(grid);
        MazeChaser chaser = (MazeChaser) ((Vector) Phone.get(battle, "groundEnemies")).elementAt(0);
        Monster monster = (Monster) ((Vector) Phone.get(battle, "flyingEnemies")).elementAt(0);
        // The chaser is one cell below and the monster one cell to the right, both inside range 1.
        chaser.playerSprite.setPosition(3 * 18, 4 * 18);
        monster.playerSprite.setPosition(4 * 18, 3 * 18);
        monster.idle = false;
        player.shields = 1;
        // The shield goes up before the bomb, and its 150 ticks outlast the 40 ticks here.
        player.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM3);
        assertTrue("the shield", player.shieldSprite.isVisible());
        assertEquals(0, player.shields);
        ticks(player, 0, 3);
        ticks(player, BomGameCanvas.FIRE_PRESSED, 40);
        assertTrue(chaser.frameTimer > 0);
        assertTrue(monster.frameTimer > 0);
        assertEquals("the shield keeps the blast off", 0, player.frameTimer);
        for (int i = 0; i < 20; i++) {
            monster.update(player);
        }
        assertFalse("the monster hides", monster.playerSprite.isVisible());
        for (int i = 0; i < 60; i++) {
            monster.update(player);
        }
        assertEquals("the monster is back", 0, monster.frameTimer);
        assertTrue(monster.playerSprite.isVisible());
    }

    static int[] sequence(javax.microedition.lcdui.game.Sprite sprite) {
        return (int[]) Phone.get(sprite, "sequence");
    }

    @Test
    public void chasersFaceTheWayTheyWalk() throws Exception {
        BomGameCanvas battle = battle(1, 1, 1);
        Player player = (Player) Phone.get(battle, "player");
        clear((byte[][]) Phone.get(battle, "blockGrid"));
        MazeChaser chaser = (MazeChaser) ((Vector) Phone.get(battle, "groundEnemies")).elementAt(0);
        // Without bombs the chaser only walks, so any nonzero step counter must show the sequence
        // for that way.
        chaser.hasBombs = false;
        chaser.playerSprite.setPosition(7 * 18, 7 * 18);
        SpriteBank bank = chaser.assets;
        int[][] faces = {bank.rightFrames, bank.downFrames, bank.leftFrames, bank.upFrames};
        int walked = 0;
        for (int i = 0; i < 300; i++) {
            chaser.update(player);
            int[] steps = {chaser.rightSteps, chaser.downSteps, chaser.leftSteps, chaser.upSteps};
            for (int way = 0; way < 4; way++) {
                if (steps[way] > 0) {
                    // Sets one bit for each way seen, so the final check proves that at least one
                    // step was taken.
                    walked |= 1 << way;
                    assertArrayEquals("way " + way, faces[way], sequence(chaser.playerSprite));
                }
            }
        }
        assertTrue("he walked", walked != 0);
    }

    @Test
    public void theNeedleFreesHimOnlyWhileTheBlastHoldsHim() throws Exception {
        BomGameCanvas battle = battle(1, 1, 1);
        Player player = (Player) Phone.get(battle, "player");
        player.needles = 2;
        player.frameTimer = 5;
        player.dying = true;
        player.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM1);
        assertEquals(0, player.frameTimer);
        assertEquals(1, player.needles);
        // Past 20 ticks the needle is refused and kept.
        player.frameTimer = 21; // caught by a monster
        player.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM1);
        assertEquals(21, player.frameTimer);
        assertEquals(1, player.needles);
    }
}
