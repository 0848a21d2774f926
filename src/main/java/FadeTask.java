import java.util.TimerTask;

final class FadeTask extends TimerTask {

    private final FadeState state;

    FadeTask(FadeState state) {
        this.state = state;
    }

    public final void run() {
        if (state.active) {
            if (state.level > 0) {
                if (state.level < 10 && state.direction > 0) {
                    state.colorA = new int[]{state.level * 25 + 30, 0, 0};
                    state.colorB = new int[]{state.level * 25 + 30, state.level * 25 + 30, state.level * 25 + 30};
                    state.level++;
                    if (state.level == 10) {
                        state.direction = -1;
                    }
                }
                else if (state.level > 0 && state.direction < 0) {
                    state.level--;
                    state.colorA = new int[]{state.level * 25 + 30, 0, 0};
                    state.colorB = new int[]{state.level * 25 + 30, state.level * 25 + 30, state.level * 25 + 30};
                }
            }
            else if (state.levelB > 0) {
                if (state.levelB < 10 && state.directionB > 0) {
                    state.colorA = new int[]{state.levelB * 25 + 30, 0, 0};
                    state.colorB = new int[]{state.levelB * 25 + 30, state.levelB * 25 + 30, state.levelB * 25 + 30};
                    state.levelB++;
                    if (state.levelB == 10) {
                        state.directionB = -1;
                    }
                }
                else if (state.levelB > 0 && state.directionB < 0) {
                    state.levelB--;
                    state.colorA = new int[]{state.levelB * 25 + 30, 0, 0};
                    state.colorB = new int[]{state.levelB * 25 + 30, state.levelB * 25 + 30, state.levelB * 25 + 30};
                }
            }
            state.repaint(0, 0, state.getWidth(), state.getHeight());
        }
    }
}
