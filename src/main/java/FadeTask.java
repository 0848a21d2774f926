/*
 * Timer task that pulses shared FadeState colors: each run steps a level up toward 10, then back
 * down to 0, recolors, and repaints. The main level has priority, and the intro level only moves
 * once the main level is 0. Both the foreground (red only) and text (grey) colors come from the
 * same level value.
 */
import java.util.TimerTask;

final class FadeTask extends TimerTask {

    private final FadeState state;

    FadeTask(FadeState state) {
        this.state = state;
    }

    /**
     * Does nothing while state.active is false, including the repaint.
     */
    public final void run() {
        if (state.active) {
            if (state.level > 0) {
                // Rising phase, which stops at 10; a direction of 0 leaves the level frozen, since
                // neither branch matches.
                if (state.level < 10 && state.direction > 0) {
                    // The color is set from the level before it increments, so values run from 30
                    // at level 0 up to 255 at level 9, e.g. level 4 gives 130.
                    state.fgColor = new int[]{state.level * 25 + 30, 0, 0};
                    state.textColor = new int[]{state.level * 25 + 30, state.level * 25 + 30, state.level * 25 + 30};
                    state.level++;
                    // Reaching 10 flips the direction, so the next run takes the falling branch.
                    if (state.level == 10) {
                        state.direction = -1;
                    }
                }
                else if (state.level > 0 && state.direction < 0) {
                    // Decrements before recoloring, so the last falling step shows 30 at level 0,
                    // after which this branch stops matching.
                    state.level--;
                    state.fgColor = new int[]{state.level * 25 + 30, 0, 0};
                    state.textColor = new int[]{state.level * 25 + 30, state.level * 25 + 30, state.level * 25 + 30};
                }
            }
            else if (state.introLevel > 0) {
                // Same rise-and-fall cycle as above, on the intro counters.
                if (state.introLevel < 10 && state.introDirection > 0) {
                    state.fgColor = new int[]{state.introLevel * 25 + 30, 0, 0};
                    state.textColor = new int[]{state.introLevel * 25 + 30, state.introLevel * 25 + 30, state.introLevel * 25 + 30};
                    state.introLevel++;
                    if (state.introLevel == 10) {
                        state.introDirection = -1;
                    }
                }
                else if (state.introLevel > 0 && state.introDirection < 0) {
                    state.introLevel--;
                    state.fgColor = new int[]{state.introLevel * 25 + 30, 0, 0};
                    state.textColor = new int[]{state.introLevel * 25 + 30, state.introLevel * 25 + 30, state.introLevel * 25 + 30};
                }
            }
            // Repaints the full area of the state object on every active run, even when no level
            // changed.
            state.repaint(0, 0, state.getWidth(), state.getHeight());
        }
    }
}
