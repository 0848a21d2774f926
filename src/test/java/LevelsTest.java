/*
 * Builds all thirty levels in both layout modes without running them and checks the board each one
 * lays out, then runs the help, shop and name entry screens in each mode and polls that their
 * sprites keep moving. The boards are 14 by 14 cells. Rows and columns 3 to 10 form the play area,
 * and every cell outside it must hold a wall. Inside the play area at least ten blocks must use
 * one of the player's spawnTileIds. The cell under each walker must be empty. The second test
 * switches the shared menu's layoutMode before building each screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import static org.junit.Assert.*;

// The 30 boards at both tile sizes, and the shop and name entry screens kept running.
public class LevelsTest {

    /**
     * Maps each walker's pixel position to a grid cell by dividing by tileSize, so a sprite at 54,
     * 54 with 18-pixel tiles checks grid[3][3].
     */
    static void assertEmptyStart(byte[][] grid, Vector walkers, int tileSize) {
        for (int i = 0; i < walkers.size(); i++) {
            Sprite sprite = ((BombCanvas) walkers.elementAt(i)).playerSprite;
            assertEquals(0, grid[sprite.getY() / tileSize][sprite.getX() / tileSize]);
        }
    }

    /**
     * The test builds sixty boards and fails if they take more than a minute in total.
     */
    @Test(timeout = 60000)
    public void everyLevelBuildsWithWallsEmptyStartsAndItemBlocks() throws Exception {
        BomMidlet midlet = Phone.midlet();
        for (int mode = 1; mode <= 2; mode++) {
            for (int level = 1; level <= 30; level++) {
                BomGameCanvas battle = new BomGameCanvas(midlet, level, 500, 0, 3, 1, 1, 1, 1, false, false, mode);
                Player player = (Player) Phone.get(battle, "player");
                byte[][] grid = (byte[][]) Phone.get(battle, "blockGrid");
                byte[][] floor = (byte[][]) Phone.get(battle, "floorGrid");
                // Mode 1 lays out 24-pixel tiles and mode 2 lays out 18-pixel tiles.
                int tileSize = mode == 1 ? 24 : 18;
                assertEquals(tileSize, player.tileSize);
                assertEquals(3 * tileSize, player.playerSprite.getX());
                assertEquals(3 * tileSize, player.playerSprite.getY());
                int itemBlocks = 0;
                for (int row = 0; row < 14; row++) {
                    for (int column = 0; column < 14; column++) {
                        // The play area is the 8 by 8 block of cells with both indices from 3 to
                        // 10; any other cell is border.
                        boolean play = row >= 3 && row <= 10 && column >= 3 && column <= 10;
                        assertTrue("wall at " + row + "," + column, play || grid[row][column] != 0);
                        // Each cell must have a nonzero floor tile that differs from the block
                        // tile in the same cell.
                        assertTrue(floor[row][column] != 0 && floor[row][column] != grid[row][column]);
                        // This loop counts the play-area blocks that match a spawn tile id, the
                        // blocks that can hide an item; border cells are skipped.
                        for (int k = 0; play && k < player.spawnTileIds.length; k++) {
                            if (grid[row][column] == player.spawnTileIds[k]) {
                                itemBlocks++;
                            }
                        }
                    }
                }
                assertTrue("level " + level + " hides items under " + itemBlocks, itemBlocks >= 10);
                // The player's start cell, 3 by 3, must be empty on every level.
                assertEquals(0, grid[3][3]);
                assertEmptyStart(grid, (Vector) Phone.get(battle, "groundEnemies"), tileSize);
                assertEmptyStart(grid, (Vector) Phone.get(battle, "flyingEnemies"), tileSize);
            }
        }
    }

    @Test
    public void theHelpShopAndNameEntryKeepRunningWithLargeAndSmallTiles() throws Exception {
        MainMenu menu = Phone.menu();
        BomMidlet midlet = Phone.midlet();
        for (int mode = 1; mode <= 2; mode++) {
            // The help screen reads its layout from the menu it is given, so the mode is set on
            // the menu before the screen is built.
            menu.layoutMode = mode;
            GameView help = new GameView(menu);
            help.startGame();
            midlet.display.setCurrent(help);
            Phone.until(10, "the help's blast to come and go", () -> Phone.getInt(help, "level") == 2);

            BattleCanvas shop = new BattleCanvas(midlet, 1, 1, 3, 500, 0, 0, mode);
            shop.startGame();
            midlet.display.setCurrent(shop);
            Sprite walker = (Sprite) Phone.get(shop, "walker");
            int x = walker.getX();
            Phone.until(5, "the walker to go right", () -> walker.getX() > x);
            // The walker has to turn, and then must move left from the point where it turned, so a
            // walker stuck at the edge fails.
            Phone.until(10, "the walker to turn back", () -> !((Boolean) Phone.get(shop, "movingRight")).booleanValue());
            int turned = walker.getX();
            Phone.until(5, "the walker to go left", () -> walker.getX() < turned);

            SlotCanvas entry = new SlotCanvas(midlet, 1, 1, 0, 500, 100, 3, mode);
            entry.startGame();
            midlet.display.setCurrent(entry);
            Sprite figure = ((Sprite[]) Phone.get(entry, "sprites"))[0];
            int y = figure.getY();
            // Position and frame are checked separately, so a figure that moves without changing
            // its frame still fails.
            Phone.until(5, "the figures to move", () -> figure.getY() != y);
            int frame = figure.getFrame();
            Phone.until(5, "the figures to animate", () -> figure.getFrame() != frame);
        }
    }
}
