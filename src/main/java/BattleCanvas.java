/*
 * Runs the shop screen shown between battles. A thread started by startGame loops each frame: it
 * animates a 3 by 3 grid of seven shop cells plus two extra cells, moves a walking sprite, and
 * draws the player's counters and play time. Key presses move a selection cursor over that grid.
 * Fire on a cell buys it with money, or starts an SMS send on the two extra cells. A Menu command
 * toggles an overlay whose rows either save progress and return to the main menu, or save and
 * launch the next battle on a BomGameCanvas that carries the bought upgrades.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class BattleCanvas extends GameCanvas implements Runnable, CommandListener {
    private BomMidlet midlet;
    private Sprite needleIcon, shieldIcon, livesIcon, smsCellBig, smsCellSmall, walker;
    /**
     * Index i of cells is also the index into prices and the purchase case: 0 needles, 1 shields,
     * 2 lives, 3 bombs, 4 mount, 5 haste, 6 blast range.
     */
    Sprite[] cells = new Sprite[7];
    private SpriteBank bank = new SpriteBank();
    private LayerManager layers = new LayerManager();
    int money;
    private int elapsedSeconds, needles, shields, lives;
    /**
     * The one-time upgrades (haste, mounted, blastRange, bombsLeft) start at their base values
     * here. Each is set once, when its cell is bought and hidden, and all four are passed only to
     * the next BomGameCanvas.
     */
    private boolean haste = false;
    private boolean mounted = false;
    private int blastRange = 1;
    private int bombsLeft = 1;
    /**
     * layoutMode 2 selects the smaller alternate sprite sheets; layoutMode 1 selects a large
     * monospace font for the counters.
     */
    private int battleNumber, layoutMode;
    /**
     * Target milliseconds per pass of the run loop.
     */
    private int frameDelay = 100;
    /**
     * The cursor is the top-left pixel of the highlighted slot. findCellIndex matches it exactly
     * against sprite positions, so every move must keep it on the grid spacing.
     */
    private int cursorX, cursorY;
    /**
     * Prices in money units, parallel to cells.
     */
    private int[] prices = new int[7];
    /**
     * Cleared by release(); while it is false the loop paints nothing and keyPressed ignores keys.
     */
    private boolean running = true;
    /**
     * Toggled by the Menu command. While it is true, fire purchases are blocked and UP/DOWN/FIRE
     * drive the overlay instead.
     */
    private boolean menuOpen = false;
    private Command menuCommand = new Command("Menu", Command.STOP, 0);
    private Thread gameThread = null;
    /**
     * Position of the overlay marker; menuY is either the NEXT BATTLE row (cells[0].y + height) or
     * the BACK MENU row one height lower.
     */
    private int menuX, menuY;
    private String helpText;
    /**
     * Last slot on which fire was accepted, including 7 or 8 for the SMS slots.
     */
    int lastChoice = 0;
    /**
     * Frames since the last accepted fire. Starting at 5 lets the first press act at once. The
     * reset to 0 means a held key buys at most once per five frames, about half a second at 100 ms
     * a frame.
     */
    private int tickCounter = 5;
    private boolean movingRight = true;

    /**
     * Receives the player's carried state. The counters change here only through purchases and are
     * written back by the save in keyPressed.
     */
    public BattleCanvas(BomMidlet midlet, int needles, int shields, int lives, int money, int elapsedSeconds, int battleNumber, int layoutMode) {
        // Passing false keeps key events flowing to keyPressed, which moves the cursor and menu
        // marker; fire is read separately through getKeyStates in run.
        super(false);
        this.midlet = midlet;
        this.needles = needles;
        this.shields = shields;
        this.lives = lives;
        this.money = money;
        this.elapsedSeconds = elapsedSeconds;
        this.battleNumber = battleNumber;
        this.layoutMode = layoutMode;
        initSprites();
        // The cells were appended in initSprites, so they hold lower indexes, and LayerManager
        // paints them above these icons.
        layers.append(needleIcon);
        layers.append(shieldIcon);
        layers.append(livesIcon);
        layers.append(smsCellBig);
        layers.append(smsCellSmall);
        layers.append(walker);
        addCommand(menuCommand);
        setCommandListener(this);
        // The cursor and menu marker start from cells[0], so initSprites must already have placed
        // it.
        cursorX = cells[0].getX();
        cursorY = cells[0].getY();
        menuX = cells[0].getX();
        menuY = cells[0].getY() + cells[0].getHeight();
        // When menuLanguage is true the hint is in English; otherwise it is in Vietnamese.
        if (midlet.menuLanguage) {
            helpText = "Press 5 Or Center Key";
        } else {
            helpText = "Ấn phím 5 hoặc phím giữa";
        }
    }

    /**
     * Builds every sprite and positions it relative to needleIcon and cells[0], so the whole
     * layout follows the screen height and layoutMode.
     */
    private void initSprites() {
        walker = new Sprite(bank.bigSprite(), 24, 24);
        needleIcon = new Sprite(bank.wideSprite(), 20, 24);
        needleIcon.setFrame(0);
        shieldIcon = new Sprite(bank.wideSprite(), 20, 24);
        shieldIcon.setFrame(1);
        livesIcon = new Sprite(bank.bigSprite(), 24, 24);
        livesIcon.setFrameSequence(bank.walkFrames);
        smsCellBig = new Sprite(bank.smallSprite(), 20, 20);
        smsCellSmall = new Sprite(bank.smallSprite(), 20, 20);
        // In layoutMode 2 the walker is rebuilt and the other sprites switch to alternate sheets
        // with smaller frames. Every later getWidth, getHeight and position therefore uses the
        // smaller sizes.
        if (layoutMode == 2) {
            walker = new Sprite(bank.bigSpriteAlt(), 18, 18);
            needleIcon.setImage(bank.wideSpriteAlt(), 14, 18);
            shieldIcon.setImage(bank.wideSpriteAlt(), 14, 18);
            livesIcon.setImage(bank.bigSpriteAlt(), 18, 18);
            smsCellBig.setImage(bank.smallSpriteAlt(), 18, 18);
            smsCellSmall.setImage(bank.smallSpriteAlt(), 18, 18);
        }
        // Each cell needs its own Sprite because each has its own frame sequence, position and
        // visibility.
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Sprite(bank.wideSprite(), 20, 24);
            if (layoutMode == 2) {
                cells[i].setImage(bank.wideSpriteAlt(), 14, 18);
            }
            layers.append(cells[i]);
        }
        int leftMargin = layoutMode == 2 ? 30 : 60;
        // needleIcon sits four of its heights above mid-screen: a height of 320 with 24-pixel
        // frames gives y = 160 - 96 = 64.
        needleIcon.setPosition(leftMargin, getHeight() / 2 - (needleIcon.getHeight() << 2));
        // The counter icons are spaced two widths apart, since << 1 doubles 2 * width. With
        // leftMargin 60 and width 20 they sit at x = 60, 100 and 140.
        shieldIcon.setPosition(needleIcon.getX() + 2 * needleIcon.getWidth(), needleIcon.getY());
        livesIcon.setPosition(needleIcon.getX() + (2 * needleIcon.getWidth() << 1), needleIcon.getY());
        // The grid starts two icon heights below the icons. Columns are width + 10 apart and rows
        // one height apart, which matches the steps keyPressed uses; with width 20 the columns
        // fall at 60, 90 and 120.
        cells[0].setPosition(leftMargin, needleIcon.getY() + 2 * needleIcon.getHeight());
        cells[0].setFrameSequence(bank.cell0Frames);
        cells[1].setPosition(10 + cells[0].getX() + cells[0].getWidth(), cells[0].getY());
        cells[1].setFrameSequence(bank.cell1Frames);
        cells[2].setPosition(20 + cells[0].getX() + 2 * cells[0].getWidth(), cells[0].getY());
        cells[2].setFrameSequence(bank.cell2Frames);
        // Second row: cells 3 to 5 sit under cells 0 to 2.
        cells[3].setPosition(cells[0].getX(), cells[0].getY() + cells[0].getHeight());
        cells[3].setFrameSequence(bank.cell3Frames);
        cells[4].setPosition(cells[1].getX(), cells[3].getY());
        cells[4].setFrameSequence(bank.cell4Frames);
        cells[5].setPosition(cells[2].getX(), cells[3].getY());
        cells[5].setFrameSequence(bank.cell5Frames);
        // The third row holds cells[6] in the first column and the two SMS sprites in the other
        // two, so the cursor reaches them with the same steps.
        cells[6].setPosition(cells[0].getX(), cells[0].getY() + 2 * cells[0].getHeight());
        cells[6].setFrameSequence(bank.cell6Frames);
        smsCellBig.setPosition(cells[1].getX(), cells[6].getY());
        smsCellBig.setFrameSequence(bank.randomFrames);
        smsCellSmall.setPosition(cells[2].getX(), cells[6].getY());
        smsCellSmall.setFrameSequence(bank.randomAltFrames);
        // Prices follow the cell order. The first three cells stay visible and can be bought
        // repeatedly; the last four are hidden after one purchase.
        prices[0] = 1000;
        prices[1] = 1200;
        prices[2] = 1500;
        prices[3] = 100;
        prices[4] = 500;
        prices[5] = 300;
        prices[6] = 200;
        walker.setFrameSequence(bank.walkFrames);
        // The walker row lies below the grid, with x starting at cells[1]; run bounces the walker
        // from there.
        walker.setPosition(cells[1].getX(), cells[6].getY() + 2 * needleIcon.getWidth() + 15);
    }

    /**
     * Spawns the frame loop. run keeps looping only while gameThread still refers to that thread,
     * so release() setting it to null ends the loop.
     */
    public final void startGame() throws java.io.IOException {
        gameThread = new Thread(this);
        gameThread.start();
    }

    
    /**
     * Each pass animates the cells, handles fire purchases, moves the walker, paints off screen
     * and flushes, then pads the pass out to frameDelay.
     */
    public final void run() {
        Graphics g = getGraphics();
        Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == gameThread) {
                long startTime = System.currentTimeMillis();
                // Nothing updates while another screen is shown or after release, but the loop
                // keeps pacing until gameThread changes.
                if (isShown() && running) {
                    // Only the highlighted cell animates; the others are reset to frame 0 on each
                    // pass. On an SMS slot the index is 7 or 8, so no grid cell animates.
                    int selectedCell = findCellIndex();
                    for (int i = 0; i < cells.length; i++) {
                        if (i != selectedCell) {
                            cells[i].setFrame(0);
                        } else {
                            cells[i].nextFrame();
                        }
                    }
                    tickCounter++;
                    int keyStateMask = getKeyStates();
                    // Fire is read as a held key state, so tickCounter gates repeats, and an open
                    // menu blocks buying.
                    if ((keyStateMask & FIRE_PRESSED) != 0 && tickCounter >= 5 && !menuOpen) {
                        tickCounter = 0;
                        int purchaseIndex = findCellIndex();
                        // -1 means the cursor is on no slot, so nothing happens.
                        if (purchaseIndex >= 0) {
                            lastChoice = purchaseIndex;
                            // The two bonus items are bought by SMS instead of in-game money
                            if (purchaseIndex == cells.length) {
                                SmsSender smsSender = new SmsSender("GDG 25", "6762", this);
                                new Thread(smsSender).start();
                            } else if (purchaseIndex == cells.length + 1) {
                                SmsSender smsSender = new SmsSender("GDG 25", "6762", this);
                                new Thread(smsSender).start();
                            } else if (money >= prices[purchaseIndex] && cells[purchaseIndex].isVisible()) {
                                money -= prices[purchaseIndex];
                                // Cases 0 to 2 add to counters; cases 3 to 6 set an upgrade and
                                // hide their cell.
                                switch (purchaseIndex) {
                                    case 0: needles++; break;
                                    case 1: shields++; break;
                                    case 2: lives++; break;
                                    case 3:
                                        if (cells[3].isVisible()) {
                                            bombsLeft = 2;
                                            cells[3].setVisible(false);
                                        }
                                        break;
                                    case 4:
                                        if (cells[4].isVisible()) {
                                            mounted = true;
                                            cells[4].setVisible(false);
                                        }
                                        break;
                                    case 5:
                                        if (cells[5].isVisible()) {
                                            haste = true;
                                            cells[5].setVisible(false);
                                        }
                                        break;
                                    case 6:
                                        if (cells[6].isVisible()) {
                                            blastRange = 2;
                                            cells[6].setVisible(false);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // The walker bounces between needleIcon's x and three quarters of the screen
                    // width at 5 pixels per frame. livesIcon copies the walker's turn and walk
                    // sequences.
                    if (walker.getX() > getWidth() * 3 / 4) {
                        movingRight = false;
                        walker.setFrameSequence(bank.turnFrames);
                        livesIcon.setFrameSequence(bank.turnFrames);
                    }
                    if (walker.getX() < needleIcon.getX()) {
                        walker.setFrameSequence(bank.walkFrames);
                        movingRight = true;
                        livesIcon.setFrameSequence(bank.walkFrames);
                    }
                    if (movingRight) {
                        walker.move(5, 0);
                    } else {
                        walker.move(-5, 0);
                    }
                    walker.nextFrame();
                    livesIcon.nextFrame();
                    smsCellBig.nextFrame();
                    smsCellSmall.nextFrame();
                    g.setColor(0, 0, 0);
                    // Clearing to black before painting the layers keeps earlier frames from
                    // showing through.
                    g.fillRect(0, 0, getWidth(), getHeight());
                    layers.paint(g, 0, 0);
                    Font font = null;
                    // layoutMode 1 uses large monospace for the counters and 2 uses the small
                    // system font. Any other mode leaves font null, which MIDP treats as the
                    // default font.
                    if (layoutMode == 1) {
                        font = Font.getFont(Font.FACE_MONOSPACE, 0, Font.SIZE_LARGE);
                    } else if (layoutMode == 2) {
                        font = Font.getFont(0, 0, 8);
                    }
                    g.setFont(font);
                    g.setColor(255, 255, 255);
                    // The white box outlining the cursor slot is sized from needleIcon, whose
                    // frame matches a grid cell's.
                    g.drawRect(cursorX, cursorY, needleIcon.getWidth(), needleIcon.getHeight());
                    g.setColor(0, 255, 0);
                    // Splits elapsedSeconds into parts: 3725 gives 1 hour, (3725 - 3600) / 60 = 2
                    // minutes and 125 - 120 = 5 seconds, drawn as 1h 2p 5s.
                    int hours = elapsedSeconds / 3600;
                    int minutes = (elapsedSeconds - hours * 3600) / 60;
                    int seconds = elapsedSeconds - hours * 3600 - minutes * 60;
                    g.drawString("  " + needles, needleIcon.getX() + needleIcon.getWidth(), needleIcon.getY(), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("  " + shields, shieldIcon.getX() + needleIcon.getWidth(), shieldIcon.getY(), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("  " + lives, livesIcon.getX() + needleIcon.getWidth() + 3, livesIcon.getY(), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(255, 242, 0);
                    g.setFont(Font.getFont(64, 1, 0));
                    // The price line shows the balance and the selected cell's price; the two SMS
                    // slots show a fixed amount to add instead.
                    if (findCellIndex() >= 0 && findCellIndex() < cells.length) {
                        g.drawString("$" + money + "-" + prices[findCellIndex()], cells[1].getX() + cells[1].getWidth(), cells[2].getY() - 15, Graphics.TOP | Graphics.HCENTER);
                    } else if (findCellIndex() == cells.length) {
                        g.drawString("$" + money + "+20000", cells[1].getX() + cells[1].getWidth(), cells[2].getY() - 15, Graphics.TOP | Graphics.HCENTER);
                    } else if (findCellIndex() == cells.length + 1) {
                        g.drawString("$" + money + "+5000", cells[1].getX() + cells[1].getWidth(), cells[2].getY() - 15, Graphics.TOP | Graphics.HCENTER);
                    }
                    g.setColor(255, 255, 255);
                    g.setFont(Font.getFont(0, 1, 16));
                    g.drawString("Battle " + String.valueOf(battleNumber + 1), cells[1].getX(), walker.getY(), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(255, 255, 255);
                    // Letters spelling SCORE run down both sides of the grid.
                    g.drawString("S", cells[0].getX() - cells[0].getWidth(), livesIcon.getY() - 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("C", cells[0].getX() - cells[0].getWidth(), livesIcon.getY() + 15 - 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("O", cells[0].getX() - cells[0].getWidth(), livesIcon.getY() + 30 - 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("R", cells[0].getX() - cells[0].getWidth(), livesIcon.getY() + 45 - 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("E", cells[0].getX() - cells[0].getWidth(), livesIcon.getY() + 60 - 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("S", cells[2].getX() + 2 * cells[2].getWidth(), cells[2].getY() + 5, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("C", cells[2].getX() + 2 * cells[2].getWidth(), cells[2].getY() + 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("O", cells[2].getX() + 2 * cells[2].getWidth(), cells[2].getY() + 40 - 5, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("R", cells[2].getX() + 2 * cells[2].getWidth(), cells[2].getY() + 55 - 5, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("E", cells[2].getX() + 2 * cells[2].getWidth(), cells[2].getY() + 70 - 5, Graphics.TOP | Graphics.HCENTER);
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, 0, Font.SIZE_LARGE));
                    g.drawString(" " + hours + "h " + minutes + "p " + seconds + "s", needleIcon.getX() + needleIcon.getWidth() + 10, cells[6].getY() + needleIcon.getWidth() + 10, Graphics.TOP | Graphics.HCENTER);
                    // The overlay blacks out the grid area and draws the two choices at the second
                    // and third row heights, which is the range menuY moves through.
                    if (menuOpen) {
                        g.setColor(0, 0, 0);
                        g.fillRect(cells[0].getX(), cells[0].getY(), cells[2].getX() - cells[0].getX() + cells[2].getWidth() + 5, cells[6].getY() - cells[0].getY() + 2 * cells[6].getHeight());
                        g.setColor(0, 255, 0);
                        Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 0);
                        g.setFont(menuFont);
                        g.drawString("NEXT BATTLE", cells[0].getX(), cells[0].getY() + cells[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                        g.drawString("BACK MENU", cells[0].getX(), cells[0].getY() + 2 * cells[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, 8));
                        g.drawString(helpText, cells[0].getX() - cells[0].getWidth(), cells[0].getY() + 3 * cells[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                        g.setColor(255, 255, 255);
                        // The marker sits left of the selected menu row; arc sizes larger than its
                        // side make it round.
                        g.fillRoundRect(menuX - cells[0].getWidth(), menuY, menuFont.getHeight(), menuFont.getHeight(), 90, 90);
                    }
                    flushGraphics();
                    Runtime.getRuntime().gc();
                }
                // Frame pacing: a 30 ms pass waits the remaining 70 ms, while a pass of 100 ms or
                // more only yields.
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < frameDelay) {
                    synchronized (this) {
                        wait(frameDelay - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            }
            // Reached once gameThread no longer refers to this thread. Any exception instead jumps
            // to the empty catch and ends the loop silently.
            Runtime.getRuntime().gc();
        } catch (Exception ex) {
        }
    }

    /**
     * Moves the cursor over the 3 by 3 grid or the menu marker. On FIRE with the menu open, it
     * saves progress and switches screens.
     */
    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int gameAction = getGameAction(keyCode);
        if (running && !menuOpen) {
            switch (gameAction) {
                case LEFT:
                    // Horizontal steps of width + 10 match the column spacing, and the bounds stop
                    // the cursor at the first and third columns.
                    if (cursorX > cells[0].getX()) {
                        cursorX -= 10 + cells[0].getWidth();
                    }
                    break;
                case RIGHT:
                    if (cursorX < cells[2].getX()) {
                        cursorX += 10 + cells[0].getWidth();
                    }
                    break;
                case UP:
                    // The 10-pixel margin makes this check fail only on the first row, whose y is
                    // needleIcon.y + 2 heights, so the cursor can climb from rows two and three
                    // but not above the grid.
                    if (cursorY > needleIcon.getY() + 2 * needleIcon.getHeight() + 10) {
                        cursorY -= cells[0].getHeight();
                    }
                    break;
                case DOWN:
                    // The lowest reachable row is cells[0].y + 2 heights, which holds cells[6] and
                    // the two SMS slots.
                    if (cursorY < cells[0].getY() + 2 * cells[0].getHeight()) {
                        cursorY += cells[0].getHeight();
                    }
                    break;
            }
        } else if (running && menuOpen) {
            switch (gameAction) {
                case UP:
                    // The marker moves only between the two overlay rows.
                    if (menuY > cells[0].getY() + cells[0].getHeight()) {
                        menuY -= cells[0].getHeight();
                    }
                    break;
                case DOWN:
                    if (menuY < cells[0].getY() + 2 * cells[0].getHeight()) {
                        menuY += cells[0].getHeight();
                    }
                    break;
                case FIRE:
                    // Any row other than NEXT BATTLE is BACK MENU: save, pause and show MainMenu.
                    if (menuY != cells[0].getY() + cells[0].getHeight()) {
                        try {
                            // The loading text is drawn and flushed directly because release stops
                            // the frame loop that would otherwise repaint.
                            Graphics g = getGraphics();
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, getWidth(), getHeight());
                            g.setColor(255, 0, 0);
                            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                            g.drawString("NOW LOADING...", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                            flushGraphics();
                            // Stops the loop and drops the sprites; cells is null from here on, so
                            // nothing below may touch it.
                            release();
                            // Both branches save the same counters: battle index, money, time,
                            // lives, needles and shields. The one-time upgrades are not saved;
                            // they reach only BomGameCanvas.
                            LevelData levelData = new LevelData(BomMidlet.scoreRMSName);
                            levelData.init();
                            levelData.save(battleNumber, money, elapsedSeconds, lives, needles, shields);
                            Runtime.getRuntime().gc();
                            // The pause keeps the loading text on screen before the menu replaces
                            // it.
                            Thread.sleep(3000L);
                            midlet.display.setCurrent(new MainMenu(midlet));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // NEXT BATTLE does the same save, then a longer pause and a new
                        // BomGameCanvas for battleNumber + 1 carrying the counters and the four
                        // upgrades.
                        try {
                            Graphics g = getGraphics();
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, getWidth(), getHeight());
                            g.setColor(255, 0, 0);
                            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                            g.drawString("NOW LOADING...", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                            flushGraphics();
                            release();
                            LevelData levelData = new LevelData(BomMidlet.scoreRMSName);
                            levelData.init();
                            levelData.save(battleNumber, money, elapsedSeconds, lives, needles, shields);
                            Runtime.getRuntime().gc();
                            Thread.sleep(5000L);
                            BomGameCanvas gameCanvas = new BomGameCanvas(midlet, battleNumber + 1, money, elapsedSeconds, lives, needles, shields,
                                    bombsLeft, blastRange, mounted, haste, layoutMode);
                            // The new canvas's thread is started through its gameThread field
                            // before the canvas is shown.
                            gameCanvas.gameThread = new Thread(gameCanvas);
                            gameCanvas.gameThread.start();
                            midlet.display.setCurrent(gameCanvas);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Maps the cursor to a slot by exact pixel match: 0 to 6 for cells, 7 for smsCellBig, 8 for
     * smsCellSmall, -1 otherwise. For example, a cursor at cells[1].x and cells[6].y returns 7.
     */
    private int findCellIndex() {
        for (int i = 0; i < cells.length; i++) {
            if (cursorX == cells[i].getX() && cursorY == cells[i].getY()) {
                return i;
            }
        }
        if (cursorY == smsCellBig.getY() && cursorX == smsCellBig.getX()) {
            return cells.length;
        }
        if (cursorY == smsCellSmall.getY() && cursorX == smsCellSmall.getX()) {
            return cells.length + 1;
        }
        return -1;
    }

    /**
     * Ends the frame loop by clearing running and gameThread, and drops the sprites, arrays and
     * menu command before the next screen loads. The canvas cannot be reused afterwards.
     */
    private void release() {
        running = false;
        needleIcon = null;
        shieldIcon = null;
        livesIcon = null;
        smsCellBig = null;
        smsCellSmall = null;
        walker = null;
        cells = null;
        bank = null;
        layers = null;
        prices = null;
        removeCommand(menuCommand);
        menuCommand = null;
        gameThread = null;
        helpText = null;
        Runtime.getRuntime().gc();
    }

    /**
     * The Menu command only toggles the overlay; the choice itself is made with FIRE in
     * keyPressed.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == menuCommand) {
            menuOpen = !menuOpen;
        }
    }
}
