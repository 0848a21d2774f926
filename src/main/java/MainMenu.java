/*
 * MainMenu is a full-screen canvas that shows an 11-entry menu, five rows at a time, inside an
 * animated gradient frame, and a Timer task repaints it every 100 ms. Key codes go through
 * KeyMapper to actions that move selectedIndex and scrollOffset or activate the selected entry,
 * and paint reads those fields on the next repaint. An activated entry starts a BattleCanvas,
 * opens an SmsMenuCanvas list, toggles language or sound on the midlet, or shows the help or
 * records screen. Starting a battle or exiting first calls releaseResources, which clears running
 * so that paint only blanks the screen and keys are ignored.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends Canvas {

	/**
	 * Created in the constructor; releaseResources cancels both and sets them to null.
	 */
	private Timer timer;
	private TimerTask refreshTask;

	// true while the menu is active
	private boolean running = true;

	// the index of the item currently selected by the user
	private int selectedIndex = 0;

	// 0 = English, 1 = Vietnamese (used to select the menu language)
	private int language = 1;

	// the index of the first item displayed on the screen
	private int scrollOffset = 0;

	// properties for animating the title screen
	int pulseFrame = 0;
	/**
	 * Read only by paint here: pulseFrame slides the horizontal markers by width/16 per step
	 * (width 240, pulseFrame 3 puts the top marker at 30 + 45 = 75) and blinkFrame moves the
	 * vertical markers by half a font height per step.
	 */
	int blinkFrame = 0;

	// the items to be displayed in the menu
	private String[] currentItems;

	// vietnamese menu items
	private String[] vietnameseItems = { "Ti\u1EBFp T\u1EE5c", "Tr\u00F2 ch\u01A1i m\u1EDBi", "T\u1EA3i Game kh\u00E1c", "T\u1EA3i Theme", "T\u1EA3i nh\u1EA1c chu\u00F4ng",
			"Hot girl", "English", "\u00C2m Thanh B\u1EADt", "H\u01B0\u1EDBng d\u1EABn", "\u0110i\u1EC3m cao", "Tho\u00E1t" };

	// english menu items
	private String[] englishItems = { "Continue", "New Game", "Other Game", "Theme Download", "Ringtone", "Hot girl", "Ti\u1EBFng Vi\u1EC7t",
			"Sound On", "Help", "Hight Score", "Exit" };

	/**
	 * Entry i of each title array sits beside entry i of its code array; games have 49 of each,
	 * and each pair is handed to SmsMenuCanvas as a unit.
	 */
	private String[] gameTitles = {"1. Audition", "2. Pikachu", "3. Kim C\u01B0\u01A1ng", "4. Contra", "5. Fifa", "6. Mario", "7. Pacman", "8. D\u00F2 m\u00ecn",
            "9. C\u1EDD vua", "10. C\u1EDD t\u01B0\u1EDBng", "12. Harry", "13. X\u1EBFp h\u00ECnh",
            "14. X\u1EBFp b\u00E0i", "15. Sudoku", "16. \u0110\u00E0o v\u00E0ng", "17. Line 98", "18. Kh\u00F4ng chi\u1EBFn", "19. G\u1EA5u tr\u00FAc",
            "20. N\u00F4ng tr\u1EA1i", "21. Tr\u1ED3ng hoa", "22. Nu\u00F4i th\u00FA", "23. Gi\u1EA3i c\u1EE9u", "24. Ninja",
            "25. T\u1EA9u tho\u00E1t", "26. Doremon", "27. Gunbound", "28. Hugo", "29. Boom", "30. RobinHood", "31. Khi con",
            "32. Alibaba", "33. C\u01B0\u1EDBp bi\u1EC3n", "34. X\u00E2y th\u00E0nh", "35. Tank", "36. B\u1EAFn tr\u00E1i c\u00E2y",
            "37. Titanic", "38. C\u1EDD v\u00E2y", "39. C\u00E1 ng\u1EF1a", "40. Ph\u00F2ng th\u1EE7", "41. C\u01B0a bom", "42. X\u1EBFp thu\u1ED1c",
            "43. Boxing", "44. Bi s\u1EAFt", "45. UFO", "46. H\u1EE9ng tr\u1EE9ng", "47. Seven Seas", "48. Tom And Jerry", "49. S\u1EAFc m\u00E0u",
            "50. Pacman"};

	// download codes for the games
	private String[] gameCodes = { "Audition", "Pikachu", "KimCuong", "Contra", "Fifa", "Mario", "Pacman", "Domin", "Covua", "Cotuong",
		"Harry", "Xephinh", "Xepbai", "Sudoku", "Daovang", "Line9", "Khongchien", "Gautruc", "Nongtrai", "Tronghoa",
		"Nuoithu", "Giaicuu", "Ninja", "Tauthoat", "Doremon", "Gunbound", "Hugo", "Boom", "Robinhood", "Khicon", "Alibaba",
		"Cuopbien", "Xaythanh", "Tank", "bantraicay", "Titanic", "Covay", "Cangua", "phongthu", "cuabom", "Xepthuoc", "Boxing",
		"Bisat", "UFO", "SaveEgg", "7Seas", "TomJerry", "Sacmau", "Pacman" };

	// titles for theme downloads
	private String[] themeTitles = { "1. Cute", "2. Love", "e. Sexy", "4. Sport", "5. Film", "6. Thi\u00EAn Nhi\u00EAn", "7. T\u1EBFt Ng\u00E0y l\u1EC5",
			"8. Ng\u01B0\u1EDDi \u0111\u1EB9p", "9. Phim ho\u1EA1t h\u00ECnh", "10. V\u0169 kh\u00ED", "11. Bigbang",
			"12. YouAreHandSome", "13. BOF", "14. Logo", "15. Kinh d\u1ECB", "16. Game", "17. C\u1ECF 4 l\u00E1",
			"18. MU", "19. Chelsea", "20. Barca", "21. Baby", "22. Bikini", "23. Super Junior", "24. Doremon", "25. Pink" };

	// download codes for the themes
	private String[] themeCodes = { "Cute", "Love", "Sexy", "Sport", "Film", "Nature", "TET", "Woman", "Cartoon", "Weapon", "Bigbang",
		"YouAreHandSome", "BOF", "Logo", "Kinhdi", "Game", "Co4la", "MU", "Chelsea", "Barca", "Baby", "Bikini", "suju",
		"Doremon", "Pink" };

	// titles for ringtone downloads
	private String[] ringtoneTitles = { "1. Nh\u1EA1c ch\u1EBF 5", "2. Nh\u1EA1c ch\u1EBF 1",
			"3. Nh\u1EA1c ch\u1EBF 2 ", "4. Nh\u1EA1c ch\u1EBF 3", "5. Nh\u1EA1c ch\u1EBF 4",
			"6. Top 1", "7. Top 2", "8. Top 3", "9. Top 4", "10. Top 5",
			"11. Qu\u1EA3ng c\u00E1o 1", "12. Qu\u1EA3ng c\u00E1o 2", "13. Qu\u1EA3ng c\u00E1o 3",
			"14. Qu\u1EA3ng c\u00E1o 4", "15. Qu\u1EA3ng c\u00E1o 5" };

	// download codes for the ringtones
	private String[] ringtoneCodes = { "nhacdoc5", "nhacdoc1", "nhacdoc2", "nhacdoc3", "Nhacdoc4", "top1", "top2", "top3", "top4", "top5",
			"quangcao1", "quangcao2", "quangcao3", "quangcao4", "quangcao5" };

	// titles for hot girl downloads
	private String[] hotTitles = { "1. hot girl", "2. hot girl1", "e. hot girl2", "4. hot girl3", "5. hot girl4", "6. bikini", "7. bikini1",
			"8. bikini2", "9. bikini3", "10. bikini4" };

	// download codes for the hot girl pictures
	private String[] hotCodes = { "hot", "hot1", "hot2", "hot3", "hot4", "hot7", "hot8", "hot9", "hot10", "hot11" };

	// medium sized bold font, its height is used for the layout
	private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	// small sized bold font for use in menu items
	private Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// 1 for screens at least 200 pixels wide, 2 for smaller ones
	public int layoutMode;

	/**
	 * Holds the menuLanguage and sound flags that this menu reads and writes, and the display used
	 * to switch screens.
	 */
	public BomMidlet midlet;

	/**
	 * Chooses the fade direction in drawGradientBar: 1 fades across the width with vertical lines,
	 * 0 fades down the height with horizontal lines; paint sets it before each group of bars
	 * because it is shared static state.
	 */
	private static int gradientVertical = 1;


	public MainMenu(BomMidlet midlet) {
		this.setFullScreenMode(true);
		this.midlet = midlet;
		// menuLanguage true selects English; a later MainMenu picks up the language chosen here
		// because activateSelected writes the same flag.
		if (midlet.menuLanguage) {
			this.language = 0;
		} else {
			this.language = 1;
		}

		// layoutMode is passed on to every BattleCanvas started from this menu.
		if (this.getWidth() >= 200) {
			this.layoutMode = 1;
		} else {
			this.layoutMode = 2;
		}

		// Index 7 is the sound entry in both arrays, so its labels must match midlet.sound before
		// the first paint.
		if (!midlet.sound) {
			this.englishItems[7] = "Sound Off";
			this.vietnameseItems[7] = "\u00C2m Thanh T\u1EAFt";
		}

		this.timer = new Timer();
		this.refreshTask = new RepaintTask(this);

		// Run the refresh task 10 times a second
		this.timer.schedule(this.refreshTask, 0L, 100L);
	}

	// re-draws the screen
	protected final void paint(Graphics graphics) {

		// fill the background with a black rectangle
		graphics.setColor(0, 0, 0);
		// The black fill runs even after releaseResources, so a stopped menu shows a blank screen.
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

		// draw the menu only while it is running
		if (this.running) {

			int centerX = this.getWidth() / 2;
			// Centres five rows of titleFont height: with height 320 and font 20, top = (320 -
			// 100) / 2 = 110.
			int top = (this.getHeight() - this.titleFont.getHeight() * 5) / 2;

			// outer horizontal edges of the frame:
			int screenHeight = this.getHeight();
			// The frame is six font heights tall and centred: height 320, font 20 gives frameTop
			// 100 and the bottom edge at 220.
			int frameHeight = this.titleFont.getHeight() * 6;
			gradientVertical = 1;
			// With red forced to 255 by packColor, these give 0xFF0000, 0xFFFFFF and 0xFFFF00.
			int red = packColor(0, 255, 0, 0);
			int white = packColor(0, 255, 255, 255);
			int yellow = packColor(0, 255, 255, 0);
			int left = this.getWidth() / 8;
			int frameTop = (screenHeight - frameHeight) / 2;
			// Each horizontal edge is two halves that meet in the middle: width 240 gives a
			// red-to-white half from x 30 and a white-to-red half from x 120, each 91 pixels wide.
			drawGradientBar(graphics, red, white, left, frameTop, this.getWidth() * 3 / 8 + 1, 2, 0);
			drawGradientBar(graphics, white, red, (this.getWidth() << 2) / 8, (this.getHeight() - 6 * this.titleFont.getHeight()) / 2, this.getWidth() * 3 / 8 + 1, 2, 0);

			drawGradientBar(graphics, red, white, this.getWidth() / 8, (this.getHeight() + 6 * this.titleFont.getHeight()) / 2,
					this.getWidth() * 3 / 8 + 1, 2, 0);
			drawGradientBar(graphics, white, red, (this.getWidth() << 2) / 8, (this.getHeight() + 6 * this.titleFont.getHeight()) / 2,
					this.getWidth() * 3 / 8 + 2, 2, 0);

			// markers moving along the horizontal edges:
			drawGradientBar(graphics, yellow, white, this.getWidth() / 8 + this.pulseFrame * this.getWidth() / 16,
					(this.getHeight() - 6 * this.titleFont.getHeight()) / 2, 8, 2, 0);
			// This marker starts at the right end of the bottom edge and moves left as pulseFrame
			// grows, mirroring the top marker.
			drawGradientBar(graphics, yellow, white, this.getWidth() * 7 / 8 - this.pulseFrame * this.getWidth() / 16 - 8,
					(this.getHeight() + 6 * this.titleFont.getHeight()) / 2, 8, 2, 0);

			// vertical edges of the frame:
			gradientVertical = 0;
			// Each vertical edge is 2 pixels wide and split at height/2 into two halves of 3 font
			// heights plus one, fading red to white and back.
			drawGradientBar(graphics, red, white, this.getWidth() / 8,
					(this.getHeight() - 6 * this.titleFont.getHeight()) / 2,
					2, 6 * this.titleFont.getHeight() / 2 + 1, 0); // left, top
			drawGradientBar(graphics, white, red, this.getWidth() / 8,
					this.getHeight() / 2,
					2, 6 * this.titleFont.getHeight() / 2 + 1, 0); // left, bottom
			drawGradientBar(graphics, red, white, this.getWidth() * 7 / 8,
					(this.getHeight() - 6 * this.titleFont.getHeight()) / 2,
					2, 6 * this.titleFont.getHeight() / 2 + 1, 0); // right, top
			drawGradientBar(graphics, white, red,
					this.getWidth() * 7 / 8,
					this.getHeight() / 2,
					2, 6 * this.titleFont.getHeight() / 2 + 1, 0); // right, bottom

			// markers moving along the vertical edges:
			drawGradientBar(graphics, white, red,
					this.getWidth() * 7 / 8,
					this.getHeight() / 2,
					2, 6 * this.titleFont.getHeight() / 2 + 1, 0); // right, bottom
			// With height 320, font 20 and blinkFrame 0, the left marker sits at y (320 - 12 +
			// 140) / 2 = 224 and the right one at (320 - 140) / 2 = 90; each blinkFrame step moves
			// them 10 pixels toward each other's side.
			drawGradientBar(graphics, yellow, white,
					this.getWidth() / 8,
					(this.getHeight() - 12 + (7 - this.blinkFrame) * this.titleFont.getHeight()) / 2,
					2, 6, 0); // left marker
			drawGradientBar(graphics, yellow, white,
					this.getWidth() * 7 / 8,
					(this.getHeight() + (this.blinkFrame - 7) * this.titleFont.getHeight()) / 2,
					2, 6, 0); // right marker

			// switch the menu items based on language selected
			if (this.language == 0) {
				// currentItems is chosen on every paint, so a language switch appears on the next
				// repaint.
				this.currentItems = this.englishItems;
			} else {
				this.currentItems = this.vietnameseItems;
			}

			// write the menu items on the screen, highlighting the selected item in red
			graphics.setFont(this.itemFont);

			// Exactly five rows are drawn, so scrollOffset must stay between 0 and length - 5 (6
			// for 11 items); keyPressed keeps it there.
			for (int index = this.scrollOffset; index < this.scrollOffset + 5; ++index) {
				if (this.selectedIndex == index) {
					graphics.setColor(255, 0, 0);
				} else {
					graphics.setColor(255, 255, 255);
				}

				// Row spacing is titleFont height * 57 / 56 in integer arithmetic: font 20 gives
				// 1140 / 56 = 20. Anchor 0 places each string by its top-left corner.
				graphics.drawString(this.currentItems[index], centerX - this.itemFont.stringWidth(this.currentItems[index]) / 2,
						top + (index - this.scrollOffset) * (this.titleFont.getHeight() * 57 / 56), 0);
			}

			Runtime.getRuntime().gc();
		}

		Runtime.getRuntime().gc();
	}

	// draws a bar whose colour fades from fromColor to toColor, line by line
	private static void drawGradientBar(Graphics graphics, int fromColor, int toColor, int x, int y, int width, int height, int reserved) {
		// One line per pixel along the fade direction.
		int steps = 0 == gradientVertical ? height : width;

		for (int step = 0; step < steps; ++step) {
			// weight falls from steps to 0: with 8 steps, step 0 gives 8, step 3 gives 32 / 7 = 4,
			// step 7 gives 0.
			int weight = steps * (steps - 1 - step) / (steps - 1);
			// Each channel is (from * weight + to * (steps - weight)) / steps, so the first line
			// is fromColor and the last is toColor; green 0 to 255 over 8 steps at weight 4 gives
			// 127.
			graphics.setColor(((fromColor >> 16 & 255) * weight + (toColor >> 16 & 255) * (steps - weight)) / steps << 16
					| ((fromColor >> 8 & 255) * weight + (toColor >> 8 & 255) * (steps - weight)) / steps << 8
					| ((fromColor & 255) * weight + (toColor & 255) * (steps - weight)) / steps);
			if (0 == gradientVertical) {
				graphics.drawLine(x, y + step, x + width - 1, y + step);
			} else {
				graphics.drawLine(x + step, y, x + step, y + height - 1);
			}
		}
	}

	// the red component is always 255
	private static int packColor(int alpha, int red, int green, int blue) {
		// Green and blue go into bits 8-15 and 0-7: packColor(0, 255, 255, 0) returns 0xFFFF00.
		return 255 << 16 | green << 8 | blue;
	}

	// called when a key is pressed
	protected final void keyPressed(int keyCode) {
		// After releaseResources clears running, every key is ignored.
		if (this.running) {
			System.out.println(keyCode);
			int action;
			// The switch handles only the mapped action codes; -203 and 225 both activate the
			// selected entry, and unlisted codes do nothing.
			action = KeyMapper.getInstance().mapKey(keyCode);
			System.out.println(action);
			System.out.println(-201);
			switch (action) {
			case -203:
				this.activateSelected();
				repaint();
				break;
			case -202:
				repaint();
				break;
			case -201:
				this.running = true;
				repaint();
				break;
			case 221: // up
				// From index 0 the selection wraps to the last item and scrollOffset becomes
				// length - 5 (6), showing the last five rows; otherwise the view scrolls up only
				// when the selection is on the top visible row.
				if (this.selectedIndex > 0) {
					if (this.scrollOffset == this.selectedIndex) {
						--this.scrollOffset;
					}
					this.selectedIndex--;
				} else {
					this.selectedIndex = this.currentItems.length - 1;
					this.scrollOffset = this.currentItems.length - 5;
				}
				repaint();
				break;
			case 222: // down
				// The view scrolls when the selection is on the last visible row: scrollOffset 2
				// with selection 6 becomes 3 and 7; from the last item both wrap to 0.
				if (this.selectedIndex < this.currentItems.length - 1) {
					if (this.selectedIndex == this.scrollOffset + 4) {
						this.scrollOffset++;
					}
					this.selectedIndex++;
				} else {
					this.selectedIndex = 0;
					this.scrollOffset = 0;
				}
				repaint();
				break;
			case 223:
				this.repaint();
				break;
			case 224:
				this.repaint();
				break;
			case 225:
				this.activateSelected();
				repaint();
				break;
			}

		}
	}

	// activates the menu item selected by the user
	// Available indices range from 0 to 10
	private void activateSelected() {
		// Once running is false no entry can be activated again.
		if (this.running) {
			switch (this.selectedIndex) {
			case 0:
				// Progress is read from the record store named by BomMidlet.scoreRMSName; a load
				// failure is only printed and the battle still starts from saved's fields.
				LevelData saved = new LevelData(BomMidlet.scoreRMSName);
				try {
					saved.load();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Runtime.getRuntime().gc();
				try {
					// The menu's timer and arrays are released before the two-second pause and the
					// battle's construction; an exception after this leaves the stopped menu on
					// screen.
					this.releaseResources();
					Thread.sleep(2000L);
					BattleCanvas battle;
					(battle = new BattleCanvas(this.midlet, saved.needles, saved.shields, saved.lives, saved.money, saved.seconds, saved.battle, this.layoutMode)).startGame();
					this.midlet.display.setCurrent(battle);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					this.releaseResources();
					Thread.sleep(2000L);
					BattleCanvas battle;
					(battle = new BattleCanvas(this.midlet, 1, 1, 3, 500, 0, 0, this.layoutMode)).startGame();
					this.midlet.display.setCurrent(battle);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Entries 2 to 5 differ only in the title and code arrays passed; the menu is not
				// released, so its timer keeps running behind the list.
				Display.getDisplay(this.midlet).setCurrent(new SmsMenuCanvas("GDG 25", "6762", this.gameTitles, this.gameCodes, this, this.midlet));
				break;
			case 3:
				Display.getDisplay(this.midlet).setCurrent(new SmsMenuCanvas("GDG 25", "6762", this.themeTitles, this.themeCodes, this, this.midlet));
				break;
			case 4:
				Display.getDisplay(this.midlet).setCurrent(new SmsMenuCanvas("GDG 25", "6762", this.ringtoneTitles, this.ringtoneCodes, this, this.midlet));
				break;
			case 5:
				Display.getDisplay(this.midlet).setCurrent(new SmsMenuCanvas("GDG 25", "6762", this.hotTitles, this.hotCodes, this, this.midlet));
				break;
			case 6:
				Runtime.getRuntime().gc();
				// switch the menu language
				if (language == 1) {
					this.language = 0;
					this.currentItems = this.englishItems;
					midlet.menuLanguage = true;
				} else {
					this.language = 1;
					this.currentItems = this.vietnameseItems;
					midlet.menuLanguage = false;
				}
				break;
			case 7:
				// toggle the sound and its menu labels
				if (this.midlet.menuLanguage) {
					if (this.englishItems[7].equals("Sound On")) {
						this.midlet.sound = false;
						this.englishItems[7] = "Sound Off";
					} else {
						this.midlet.sound = true;
						this.englishItems[7] = "Sound On";
					}
				} else if (this.vietnameseItems[7].equals("\u00C2m Thanh B\u1EADt")) {
					this.midlet.sound = false;
					this.vietnameseItems[7] = "\u00C2m Thanh T\u1EAFt";
				} else {
					this.midlet.sound = true;
					this.vietnameseItems[7] = "\u00C2m Thanh B\u1EADt";
				}
				// both languages' labels show the same setting
				this.englishItems[7] = this.midlet.sound ? "Sound On" : "Sound Off";
				this.vietnameseItems[7] = this.midlet.sound ? "\u00C2m Thanh B\u1EADt" : "\u00C2m Thanh T\u1EAFt";

				Runtime.getRuntime().gc();
				break;
			case 8:
				Runtime.getRuntime().gc();
				try {
					GameView view;
					(view = new GameView(this)).startGame();
					this.midlet.display.setCurrent(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 9:
				Runtime.getRuntime().gc();
				try {
					RecordCanvas records;
					(records = new RecordCanvas(this)).startThread();
					this.midlet.display.setCurrent(records);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 10:
				// The last case has no break; the menu is released before the midlet is destroyed.
				this.releaseResources();
				midlet.destroyApp(true);

			}
		}
	}

	// stops the refresh timer and drops the menu resources
	private void releaseResources() {
		// Cancelling the timer stops all further scheduled repaints; after the item arrays and
		// fonts are set to null, later calls depend on the running checks in paint, keyPressed and
		// activateSelected.
		this.timer.cancel();
		running = false;
		refreshTask.cancel();
		timer = null;
		refreshTask = null;
		currentItems = null;
		vietnameseItems = null;
		englishItems = null;
		titleFont = null;
		itemFont = null;
		Runtime.getRuntime().gc();
	}

}
