import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

// a bomb laid by a walker, and the blast it becomes
final class Blast {
    Sprite sprite;   // the bomb itself
    int stage = 0;   // how many times the fuse animation has run out
    boolean exploded = false;
    Sprite[] parts;  // centre, then right, down, left, up for each tile of range
    Vector partList = new Vector();
    int timer = 0;   // counts up once exploded; the blast goes at 4
    boolean removed = false;

    Blast(BombCanvas owner) {
    }

    void tickTimer() {
        if (timer > 0) {
            timer++;
        }
    }
}
