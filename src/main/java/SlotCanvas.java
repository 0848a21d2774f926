/*
 * Shows a name-entry screen where the player picks five symbols to sign a score, over a row of
 * four bobbing animated sprites. The constructor lays out the sprites and derives the reel row
 * from the first one. startGame then launches a loop that moves, paints and flushes a frame about
 * every 100 ms. Key presses on the UI thread change the cursor and the reel indexes that the loop
 * reads. FIRE joins the chosen symbols, writes the score through LevelData, clears the fields and
 * opens the main menu.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class SlotCanvas extends GameCanvas implements Runnable {
    private LayerManager layers = new LayerManager();
    /**
     * Four sprites drawn side by side; each keeps its own up/down direction in movingUp at the
     * same index.
     */
    private Sprite[] sprites = new Sprite[4];
    private boolean[] movingUp = new boolean[4];
    private SpriteBank assets = new SpriteBank();
    private BomMidlet midlet;
    private int needles;
    private int shields;
    /**
     * These values arrive from the finished game and are only passed on to LevelData.save when
     * FIRE is pressed.
     */
    private int lives, money, level, elapsedSeconds, layoutMode;
    private Thread gameThread;
    private boolean running = true;
    /**
     * Target frame length in milliseconds; run waits out whatever part of it a frame did not use.
     */
    private long frameDelay = 100L;
    private Reel reels[];
    /**
     * Top-left of the reel row: the X of sprite 0, and three sprite widths below sprite 0's
     * starting Y.
     */
    private int reelStartX, reelStartY;
    private String[] messages;
    private int frameCounter = 0;
    /**
     * The cursor moves only in X, in steps of one sprite width, so (cursorX - reelStartX) / width
     * gives the selected reel from 0 to 4.
     */
    private int cursorX, cursorY;
    private int bottomLimit;
    private int topLimit;

    /**
     * initLayout must run before reelStartX and reelStartY are read, because they come from sprite
     * 0's size and position.
     */
    public SlotCanvas(BomMidlet midlet, int needles, int shields, int lives, int money, int elapsedSeconds, int level, int layoutMode) {
        super(false);
        reels = new Reel[5];
        messages = new String[2];
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.needles = needles;
        this.shields = shields;
        this.lives = lives;
        this.money = money;
        this.layoutMode = layoutMode;
        this.level = level;
        this.elapsedSeconds = elapsedSeconds;
        this.initLayout();
        this.reelStartX = this.sprites[0].getX();
        // The sprite width serves as the row step here. Sprite 0 only ever moves vertically later,
        // so its X stays equal to reelStartX.
        this.reelStartY = this.sprites[0].getY() + this.sprites[0].getWidth() * 3;
        this.cursorX = this.reelStartX;
        this.cursorY = this.reelStartY;
        for (int i = 0; i < 5; i++) {
            reels[i] = new Reel(this, i);
        }
    }

    private void initLayout() {
        if (this.midlet.menuLanguage) {
            messages[0] = " YOUR SYMBOL ";
            messages[1] = "Press 5 Or Center Key To Save Score";
        } else {
            messages[0] = " CHỮ KÝ  ";
            messages[1] = "Ấn phím 5 hoặc phím giữa để lưu điểm ";
        }
        for (int i = 0; i < 4; i++) {
            movingUp[i] = true;
            // Each sprite starts on a different frame of the shared sequence, so the animation is
            // offset between them.
            this.sprites[i] = new Sprite(this.assets.loadImage(), 24, 24);
            this.sprites[i].setFrameSequence(this.assets.frameSequence);
            this.sprites[i].setFrame(i);
            this.layers.append(this.sprites[i]);
        }
        // Layout mode 2 swaps in 18x18 frames before positioning, so every size-based position
        // below uses the smaller size.
        if (this.layoutMode == 2) {
            for (int i = 0; i < 4; i++) {
                this.sprites[i].setImage(this.assets.loadSmallImage(), 18, 18);
            }
        }
        this.sprites[0].setPosition(this.getWidth() / 4, this.getHeight() / 3);
        // Sprites are placed edge to edge, and their Y offsets of 0, +h/2, 0 and -h/2 from sprite
        // 0 give the bobbing its wave shape.
        this.sprites[1].setPosition(this.sprites[0].getX() + this.sprites[0].getWidth(), this.sprites[0].getY() + this.sprites[0].getHeight() / 2);
        this.sprites[2].setPosition(this.sprites[1].getX() + this.sprites[1].getWidth(), this.sprites[0].getY());
        this.sprites[3].setPosition(this.sprites[2].getX() + this.sprites[2].getWidth(), this.sprites[0].getY() - this.sprites[0].getHeight() / 2);
        // The bob range is one sprite height either side of sprite 0's start. With 24-pixel
        // sprites starting at Y=100, the range is 76 to 124.
        this.topLimit = this.sprites[0].getY() - this.sprites[0].getHeight();
        this.bottomLimit = this.sprites[0].getY() + this.sprites[0].getHeight();
    }

    /**
     * All exceptions are swallowed, so a failure while saving leaves the screen as it is.
     */
    protected final void keyPressed(int keyCode) {
        try {
            super.keyPressed(keyCode);
            if (!this.running) {
                return;
            }
            switch (this.getGameAction(keyCode)) {
                case UP:
                    // With 24-pixel sprites and the cursor 48 pixels right of reelStartX, this
                    // selects reel 2. UP steps that reel's index forward and wraps from the last
                    // symbol to 0.
                    int reel1 = (this.cursorX - this.sprites[0].getX()) / this.sprites[0].getWidth();
                    if (reels[reel1].index < reels[reel1].symbols.length - 1) {
                        reels[reel1].index++;
                    } else {
                        reels[reel1].index = 0;
                    }
                    break;
                case LEFT:
                    if (this.cursorX > this.sprites[0].getX()) {
                        this.cursorX -= this.sprites[0].getWidth();
                    } else {
                        // From reel 0, LEFT wraps to reel 4, four widths right of the start; RIGHT
                        // below wraps from reel 4 back to reel 0.
                        this.cursorX = this.reelStartX + this.sprites[0].getWidth() * 4;
                    }
                    break;
                case RIGHT:
                    if (this.cursorX < this.reelStartX + this.sprites[0].getWidth() * 4) {
                        this.cursorX += this.sprites[0].getWidth();
                    } else {
                        this.cursorX = this.sprites[0].getX();
                    }
                    break;
                case DOWN:
                    int reel2 = (this.cursorX - this.sprites[0].getX()) / this.sprites[0].getWidth();
                    if (reels[reel2].index > 0) {
                        reels[reel2].index--;
                    } else {
                        reels[reel2].index = reels[reel2].symbols.length - 1;
                    }
                    break;
                case FIRE:
                    String symbols = "";
                    for (int i = 0; i < 5; i++) {
                        symbols += reels[i].symbols[reels[i].index];
                    }
                    // A fresh LevelData loads the stored scores before saving, so the current data
                    // is what gets updated. The save slot is level - 1, while canPlace and place
                    // take level itself.
                    LevelData levelData = new LevelData(BomMidlet.scoreRMSName);
                    levelData.readScores();
                    levelData.save(level - 1, money, elapsedSeconds, lives, needles, shields);
                    if (levelData.canPlace(level, elapsedSeconds)) {
                        levelData.place(level, elapsedSeconds, symbols);
                    }
                    // Nulling gameThread makes run's identity check fail and end the loop. Nulling
                    // the other fields makes any frame already in progress throw, which run turns
                    // into a return.
                    this.layers = null;
                    this.sprites = null;
                    this.assets = null;
                    this.gameThread = null;
                    this.reels = null;
                    this.messages = null;
                    this.movingUp = null;
                    Runtime.getRuntime().gc();
                    // Holds the event thread for three seconds before switching to the main menu.
                    Thread.sleep(3000L);
                    this.midlet.display.setCurrent(new MainMenu(this.midlet));
                    break;
            }
        } catch (Exception e) {
        }
    }

    public final void startGame() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * A started thread loops only while it is still the one held in gameThread, so replacing or
     * clearing that field stops it.
     */
    public final void run() {
        Graphics gfx = this.getGraphics();
        Thread currentThread = Thread.currentThread();
        while (true) {
            try {
                if (currentThread != this.gameThread) {
                    break;
                }
                long startTime = System.currentTimeMillis();
                if (this.isShown() && this.running) {
                    // Move sprites
                    for (int i = 0; i < 4; i++) {
                        // Each step moves half a sprite height. On reaching a limit, that frame
                        // only flips the direction, so a sprite pauses one frame at each end.
                        if (movingUp[i]) {
                            if (this.sprites[i].getY() > topLimit) {
                                sprites[i].move(0, -sprites[i].getHeight() / 2);
                            } else {
                                movingUp[i] = false;
                            }
                        } else {
                            if (this.sprites[i].getY() < bottomLimit) {
                                sprites[i].move(0, sprites[i].getHeight() / 2);
                            } else {
                                movingUp[i] = true;
                            }
                        }
                    }
                    gfx.setColor(0, 0, 0);
                    gfx.fillRect(0, 0, this.getWidth(), this.getHeight());
                    this.layers.paint(gfx, 0, 0);
                    gfx.setColor(255, 0, 0);
                    Font currentFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                    gfx.setFont(currentFont);
                    // After the increment the counter runs from 1 to 7. Values 1 to 6 pick a
                    // colour for the reel text; at 7 it keeps the red set above and is reset to 0.
                    this.frameCounter++;
                    switch (this.frameCounter) {
                        case 0:
                            gfx.setColor(255, 0, 0);
                            break;
                        case 1:
                            gfx.setColor(255, 128, 0);
                            break;
                        case 2:
                            gfx.setColor(255, 255, 0);
                            break;
                        case 3:
                            gfx.setColor(0, 0, 255);
                            break;
                        case 4:
                            gfx.setColor(0, 255, 255);
                            break;
                        case 5:
                            gfx.setColor(128, 128, 0);
                            break;
                        case 6:
                            gfx.setColor(64, 0, 64);
                            break;
                        default:
                            break;
                    }
                    if (this.frameCounter == 7) {
                        this.frameCounter = 0;
                    }
                    // Frames advance when the counter is 2, 4, 6 or 0 after reset, which is four
                    // of every seven ticks.
                    if (this.frameCounter % 2 == 0) {
                        for (int i = 0; i < 4; i++) {
                            this.sprites[i].nextFrame();
                        }
                    }
                    // Reel i's current symbol is drawn one sprite width further right per reel,
                    // which lines up with the cursor steps.
                    for (int i = 0; i < 5; i++) {
                        gfx.drawString(reels[i].symbols[reels[i].index], reelStartX + i * this.sprites[0].getWidth(), reelStartY, Graphics.TOP | Graphics.LEFT);
                    }
                    gfx.drawString(messages[0], reelStartX, reelStartY - this.sprites[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                    gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
                    gfx.setColor(0, 255, 0);
                    gfx.drawString(messages[1], this.getWidth() / 2, reelStartY + this.sprites[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
                    gfx.setColor(255, 255, 255);
                    // The cursor box starts a fifth of a sprite width left of the cursor X and is
                    // sized from the large font used for the symbols.
                    gfx.drawRect(cursorX - this.sprites[0].getWidth() / 5, cursorY, currentFont.getSize(), currentFont.getHeight());
                    this.flushGraphics();
                    Runtime.getRuntime().gc();
                }

                // If a frame took 30 ms, the thread waits 70 ms; if it took 100 ms or more, it
                // only yields.
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime < this.frameDelay) {
                    synchronized (this) {
                        this.wait(this.frameDelay - elapsedTime);
                    }
                } else {
                    Thread.currentThread().yield();
                }
            } catch (Exception e) {
                return;
            }
        }
        Runtime.getRuntime().gc();
    }
}
