import java.util.TimerTask;

final class MenuRefreshTask extends TimerTask {
	private final SmsMenuCanvas menu;

	MenuRefreshTask(SmsMenuCanvas menu) {
		this.menu = menu;
	}

	// advances the animation counters and repaints, only while the menu is visible
	public final void run() {
		if (this.menu.isShown()) {

			// Both counters cycle 0 to 10 and then wrap to 0; nothing changes while hidden.
			if (this.menu.slideOffset < 10) {
				menu.slideOffset++;
			} else {
				menu.slideOffset = 0;
			}

			if (this.menu.cursorRow < 10) {
				menu.cursorRow++;
			} else {
				menu.cursorRow = 0;
			}

			this.menu.repaint(0, 0, this.menu.getWidth(), this.menu.getHeight());
		}

	}
}
