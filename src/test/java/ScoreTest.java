/*
 * Tests the high-score table held in the record store named "BOOM", reading it back each time
 * through a new LevelData object so that the check goes through storage. The table keeps three
 * entries, ranked by stage from highest to lowest, with a shorter time breaking a tie. b_ reaches
 * the table the way a player does: it loses a battle, enters a name on the reels, then opens and
 * resets the High Score screen.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// The high-score table: its ranking, the name entry after a lost game, the High Score screen.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {

    @Test
    public void a_aFurtherStageRanksFirstThenAShorterTimeAndOnlyTheBestThreeStay() throws Exception {
        // The MIDlet has to be running before any LevelData is opened.
        Phone.midlet();
        LevelData table = new LevelData("BOOM");
        table.readScores();
        table.clearScores();
        table.place(2, 300, "AAAAA");
        table.place(2, 200, "BBBBB");
        table.place(5, 900, "CCCCC");
        LevelData read = new LevelData("BOOM");
        read.readScores();
        // Stage 5 comes first, and between the two stage-2 entries the 200 time ranks above the
        // 300 time.
        assertArrayEquals(new String[] {"CCCCC", "BBBBB", "AAAAA"}, read.getPlayerNames());
        assertArrayEquals(new int[] {5, 2, 2}, read.stages);
        assertArrayEquals(new int[] {900, 200, 300}, read.times);
        // An entry equal to the third place does not get in; it must rank strictly above it.
        assertFalse("the same as the third", read.canPlace(2, 300));
        assertFalse("below the third", read.canPlace(1, 10));
        assertTrue(read.canPlace(2, 250));
        // A stage-2 time of 250 beats the third entry's 300, so DDDDD takes third place and AAAAA
        // is dropped.
        read.place(2, 250, "DDDDD");
        read.readScores();
        assertArrayEquals(new String[] {"CCCCC", "BBBBB", "DDDDD"}, read.getPlayerNames());
    }

    @Test
    public void b_aLostGameAsksForANameThenHighScoreShowsItAndResetEmptiesIt() throws Exception {
        BomMidlet midlet = Phone.midlet();
        new LevelData("BOOM").clearScores();
        // Starts level 4 with 3725 already on the clock, which the saved time must be at least.
        BomGameCanvas battle = new BomGameCanvas(midlet, 4, 700, 3725, 1, 1, 1, 1, 1, false, false, 2);
        Player player = (Player) Phone.get(battle, "player");
        midlet.display.setCurrent(battle);
        battle.gameThread = new Thread(battle);
        battle.gameThread.start();
        Phone.until(3, "the battle to run", () -> player.pauseTicks > 3);
        Phone.set(battle, "spawnTimer", Integer.valueOf(20));
        player.frameTimer = 21; // caught by a monster, with his last life
        SlotCanvas entry = (SlotCanvas) Phone.waitFor(SlotCanvas.class, 20);
        Reel[] reels = (Reel[]) Phone.get(entry, "reels");
        // UP moves the first reel from 0 to 1, then two DOWN presses give 0 and then 25, so the
        // letters wrap.
        Phone.press(Phone.UP);
        assertEquals(1, reels[0].index);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals("the letters wrap", 25, reels[0].index);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        assertEquals(1, reels[1].index);
        // Two LEFT presses from reel 1 reach reel 0 and then wrap to reel 4, which UP sets to 1.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        assertEquals("the cursor wraps", 1, reels[4].index);
        Phone.press(Phone.SELECT);
        MainMenu menu = (MainMenu) Phone.waitFor(MainMenu.class, 10);

        LevelData saved = new LevelData("BOOM");
        saved.readScores();
        // The reels read 25, 1, 0, 0, 1, which spell ZBAAB.
        assertEquals("ZBAAB", saved.getPlayerNames()[0]);
        assertEquals(4, saved.stages[0]);
        assertTrue(saved.times[0] >= 3725);

        Phone.choose(9);
        RecordCanvas records = (RecordCanvas) Phone.waitFor(RecordCanvas.class, 5);
        assertEquals("ZBAAB", ((String[]) Phone.get(records, "playerNames"))[0]);
        // Reset clears the screen's own arrays at once, leaving an empty name and stage 0.
        Phone.command(records, "resetCommand");
        assertEquals("", ((String[]) Phone.get(records, "playerNames"))[0]);
        assertEquals(0, ((int[]) Phone.get(records, "stages"))[0]);
        Phone.command(records, "backCommand");
        assertSame(menu, Phone.waitFor(MainMenu.class, 10));
    }
}
