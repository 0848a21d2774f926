/*
 * Keeps the saved game and the high-score table as two records in one RMS record store: six ints
 * for the game, and a name, stage and time for each of three places. Every read or write opens the
 * store, which creates both records with default values when the store is empty, and then closes
 * it again, so no handle stays open between calls. load fills the public game fields. readScores
 * and place keep the table in memory matched to the stored one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// the saved game and the table of the 3 best scores, kept in a record store
final class LevelData {
    /**
     * Ids 1 and 2 hold because open adds the game record first and the table second to an empty
     * store, and RMS numbers records from 1.
     */
    private static final int GAME = 1;  // record of the saved game
    private static final int TABLE = 2; // record of the high scores

    private String storeName;

    // the saved game, as MainMenu hands it back to the shop
    int battle;
    int money;
    int seconds;
    int lives;
    int needles;
    int shields;

    // the high scores, best first
    private String[] names = {"", "", ""};
    int[] stages = new int[3];
    int[] times = new int[3];

    LevelData(String storeName) {
        this.storeName = storeName;
    }

    // opens the store; a new one gets New Game's values and an empty table
    private RecordStore open() throws RecordStoreException, IOException {
        // Passing true creates the store on first use, and the two-record setup below runs only
        // for that empty store.
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        if (store.getNumRecords() == 0) {
            byte[] game = gameRecord(0, 500, 0, 3, 1, 1);
            store.addRecord(game, 0, game.length);
            byte[] table = tableRecord();
            store.addRecord(table, 0, table.length);
        }
        return store;
    }

    private void write(int id, byte[] data) throws RecordStoreException, IOException {
        RecordStore store = open();
        store.setRecord(id, data, 0, data.length);
        store.closeRecordStore();
    }

    private DataInputStream read(int id) throws RecordStoreException, IOException {
        RecordStore store = open();
        byte[] data = store.getRecord(id);
        store.closeRecordStore();
        // getRecord hands back a copy of the bytes, so the stream can still be read after the
        // store is closed.
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    void init() throws RecordStoreException, IOException {
        open().closeRecordStore();
    }

    void load() throws RecordStoreException, IOException {
        DataInputStream in = read(GAME);
        // The fields are read in the order gameRecord writes them; changing only one side shifts
        // every later value.
        battle = in.readInt();
        money = in.readInt();
        seconds = in.readInt();
        lives = in.readInt();
        needles = in.readInt();
        shields = in.readInt();
    }

    // stores the game: the battle played last, money, seconds, lives and needles and shields
    void save(int battle, int money, int seconds, int lives, int needles, int shields) throws RecordStoreException, IOException {
        write(GAME, gameRecord(battle, money, seconds, lives, needles, shields));
    }

    private static byte[] gameRecord(int battle, int money, int seconds, int lives, int needles, int shields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(battle);
        out.writeInt(money);
        out.writeInt(seconds);
        out.writeInt(lives);
        out.writeInt(needles);
        out.writeInt(shields);
        return bytes.toByteArray();
    }

    private byte[] tableRecord() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each entry is written as a modified-UTF name, then its stage, then its time, and
        // readScores reads the same three back in that order.
        for (int i = 0; i < 3; i++) {
            out.writeUTF(names[i]);
            out.writeInt(stages[i]);
            out.writeInt(times[i]);
        }
        return bytes.toByteArray();
    }

    // reads the high-score table
    void readScores() {
        try {
            DataInputStream in = read(TABLE);
            for (int i = 0; i < 3; i++) {
                names[i] = in.readUTF();
                stages[i] = in.readInt();
                times[i] = in.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // writes the empty table
    void clearScores() throws RecordStoreException, IOException {
        for (int i = 0; i < 3; i++) {
            names[i] = "";
            stages[i] = 0;
            times[i] = 0;
        }
        write(TABLE, tableRecord());
    }

    // a further stage ranks first, then a shorter time
    private boolean beats(int entry, int stage, int time) {
        // Example: an entry at stage 4 in 90 s loses to stage 5, or to stage 4 in 80 s. It does
        // not lose to stage 4 in 90 s, so on a tie the older entry stays.
        return stage > stages[entry] || (stage == stages[entry] && time < times[entry]);
    }

    boolean canPlace(int stage, int time) {
        // Beating only the last entry is enough to get onto the table.
        return beats(2, stage, time);
    }

    void place(int stage, int time, String name) throws RecordStoreException, IOException {
        // This is an insertion step: starting from the last slot, each entry the new score beats
        // moves down one place. Example: with stages {5,3,2} and a new stage 4, entry 1 moves to
        // slot 2, entry 0 is not beaten, and the new score lands in slot 1, giving {5,4,3}. Slot 2
        // is overwritten even when it is not beaten, so call canPlace first.
        int i = 2;
        for (; i > 0 && beats(i - 1, stage, time); i--) {
            names[i] = names[i - 1];
            stages[i] = stages[i - 1];
            times[i] = times[i - 1];
        }
        names[i] = name;
        stages[i] = stage;
        times[i] = time;
        write(TABLE, tableRecord());
    }

    String[] getPlayerNames() {
        return names;
    }
}
