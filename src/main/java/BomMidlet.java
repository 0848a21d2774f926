/*
 * Entry point: the first start gets the Display, turns sound on, clears the language flag and
 * shows a FadeState built with this MIDlet; on destroy both references are dropped and garbage
 * collection is requested before the platform is told.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BomMidlet extends MIDlet {

	private FadeState menuScreen;

	public Display display;

	public boolean sound;

	public boolean menuLanguage;

	public static final String scoreRMSName = "BOOM";

	public void startApp() {
		// resumed after a pause: keep the screen and the settings
		if (display != null)
			return;

		display = Display.getDisplay(this);
		sound = true;

		menuLanguage = false;

		menuScreen = new FadeState(this);
		display.setCurrent(menuScreen);
	}

	public void pauseApp() {
		Runtime.getRuntime().gc();
	}

	public void destroyApp(boolean unconditional) {
		if (menuScreen != null)
			menuScreen = null;
		if (display != null)
			display = null;
		Runtime.getRuntime().gc();
		notifyDestroyed();
	}
}
