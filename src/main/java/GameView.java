/*
 * Runs an animated legend on a GameCanvas. The constructor picks the label text, builds every
 * sprite into one LayerManager and lays the sprites out relative to the first row of player
 * sprites. startGame spawns a thread whose run loop does one tick about every 75 ms: it advances
 * sprite frames, moves two walking sprites across the screen, blinks a row of arrows, plays a
 * repeating reveal of a cross of tiles, then repaints the layers and the labels. The reveal
 * alternates between level 1 and level 2, and arrangeItems rebuilds the cross for each level. The
 * Back command ends the loop by clearing gameThread, drops the references and returns to the
 * parent menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

// Animated help screen showing the player, enemies and items with their names
public final class GameView extends GameCanvas implements Runnable, CommandListener {
	/**
	 * Cleared by the Back command. While it is false the loop keeps pacing itself but skips all
	 * updating and drawing.
	 */
	private boolean running = true;
	/**
	 * Target length of one tick in milliseconds; at 75 the loop runs at most about 13 ticks per
	 * second.
	 */
	private long frameDelay = 75;
        /**
         * The loop continues only while the executing thread is the one stored here, so replacing
         * or nulling this field ends the current loop at its next check.
         */
        private Thread gameThread = null;
        private MainMenu parent;
        private SpriteBank spriteFactory = new SpriteBank();
	/**
	 * topSprites 0..5 form the top row of player poses and 6..10 sit beside item rows;
	 * enemySprites sit one row below topSprites 0..5.
	 */
	private Sprite[] topSprites, enemySprites, menuSprites;
        private Sprite cursorSprite;
        private Sprite[] itemSprites, arrowSprites;
        private String[] labels;
	/**
	 * LayerManager paints layers appended earlier on top of those appended later, so the append
	 * order sets the stacking.
	 */
	private LayerManager layers = new LayerManager();      
        /**
         * Tick counter that wraps from 119 to 0. Because 5, 20 and 60 all divide 120, the modulo
         * timers in run stay in step across the wrap.
         */
        private int frameCounter = 0;
        /**
         * Counts passes of the centre sprite's sequence through index 8; the reveal fires on the
         * third pass.
         */
        private int stepCount = 0;
        /**
         * Ticks spent in the revealing phase; the cross is hidden again when this reaches 4.
         */
        private int animCounter = 0;
        /**
         * Only 1 or 2. The centre index (level<<2)+1 is then 5 or 9, and a level of 3 would index
         * past the 10-slot itemSprites array.
         */
        private int level = 1;
	private Command backCommand = new Command("Back", Command.BACK, 1);
        /**
         * True from the reveal until the reset. It stops the centre sprite from animating and
         * keeps the reveal from firing again.
         */
        private boolean revealed = false;
        private boolean revealing = false;
        /**
         * Zero while idle. Once set to 1 it counts up every tick, and the cross is rebuilt when it
         * reaches 10.
         */
        private int resetTimer = 0;

	public GameView(MainMenu parent) {
            // Passing false means ordinary key events are still delivered to the canvas.
            super(false);
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                this.parent = parent;
                // Slots 0..2 label the top rows, 3..11 the item column rows, and 12 the note
                // beside item row 6. Both language sets keep the same slot order.
                labels = new String[13];
                if (this.parent.midlet.menuLanguage == true) {
                    labels[0] = "PLAYER";
                    labels[1] = "ENEMY";
                    labels[2] = "ITEM";
                    labels[3] = "NEEDLE";
                    labels[4] = "SHIELD";
                    labels[5] = "TURTLE";
                    labels[6] = "HASTE";
                    labels[7] = "BOM+++";
                    labels[8] = "SBOM  ";
                    labels[9] = "LIFE+ ";
                    labels[10] = "???   ";
                    labels[11] = "GOLD  ";
                    labels[12] = "LIFE UP";
                } else {
                    labels[0] = "NGUỜI CHƠI";
                    labels[1] = "KẺ THÙ";
                    labels[2] = "ITEM";
                    labels[3] = "KIM   ";
                    labels[4] = "KHIÊN ";
                    labels[5] = "RÙA   ";
                    labels[6] = "TĂNG TỐC";
                    labels[7] = "BOM+++";
                    labels[8] = "BOM MẠNH  ";
                    labels[9] = "MẠNG+ ";
                    labels[10] = "???   ";
                    labels[11] = "VÀNG  ";
                    labels[12] = "TĂNG MẠNG";
                }
                // The order matters: enemy and item positions are derived from topSprites, and
                // arrangeItems needs itemSprites, menuSprites and level to be set already.
                initTopSprites();
                initEnemySprites();
                initItemSprites();
                arrangeItems();
                Runtime.getRuntime().gc();
		addCommand(backCommand);
                setCommandListener(this);
	}
        
        /**
         * Creates eleven player sprites but places only 0..5 here. They form a row at y 0 starting
         * at x 50, one sprite width apart (50, 74, 98… at full size); initItemSprites positions
         * 6..10.
         */
        private void initTopSprites() {
            topSprites = new Sprite[11];
            for (int i = 0; i < topSprites.length; i++)
                {
                    topSprites[i] = new Sprite(spriteFactory.playerImage(), 24, 24);
                    // layoutMode 2 swaps in the small sheet with 18x18 frames. The same check is
                    // repeated for every sprite group.
                    if (parent.layoutMode == 2)
                        {
                            topSprites[i].setImage(spriteFactory.playerSmallImage(), 18, 18);
                        }
                    layers.append(topSprites[i]);
                }
	
                for (int i = 0; i < 6; i++)
                    {
                        topSprites[i].setPosition(50+i*topSprites[i].getWidth(), 0);
                    }
                topSprites[0].setFrameSequence(spriteFactory.playerWalkFrames);
                topSprites[1].setFrameSequence(spriteFactory.playerJumpFrames);
                topSprites[2].setFrameSequence(spriteFactory.playerAttackFrames);
                topSprites[3].setFrameSequence(spriteFactory.playerHurtFrames);
                topSprites[4].setFrameSequence(spriteFactory.playerDeathFrames);
                topSprites[5].setFrameSequence(spriteFactory.playerFlyFrames);
        }
        /**
         * Builds three enemy sprites and three needle-sheet sprites. Each is placed directly under
         * the top-row sprite with the same index, so initTopSprites must run first.
         */
        private void initEnemySprites() {
            enemySprites = new Sprite[6];
            for (int i = 0; i < 3; i++)
                {
                    enemySprites[i] = new Sprite(spriteFactory.enemyImage(), 24, 24);
                    if (parent.layoutMode == 2)
                        {
                            enemySprites[i].setImage(spriteFactory.enemySmallImage(), 18, 18);
                        }
                    layers.append(enemySprites[i]);
                }
            for (int i = 3; i < 6; i++)
                {
                    enemySprites[i] = new Sprite(spriteFactory.needleImage(), 24, 24);
                    if (parent.layoutMode == 2)
                        {
                            enemySprites[i].setImage(spriteFactory.needleSmallImage(), 18, 18);
                        }
                    layers.append(enemySprites[i]);
                }
            enemySprites[0].setFrameSequence(spriteFactory.enemyWalkFrames);
            enemySprites[1].setFrameSequence(spriteFactory.enemyRunFrames);
            enemySprites[2].setFrameSequence(spriteFactory.enemyAttackFrames);
            enemySprites[3].setFrameSequence(spriteFactory.needleFrames);
            enemySprites[4].setFrameSequence(spriteFactory.shieldFrames);
            enemySprites[5].setFrameSequence(spriteFactory.turtleFrames);
            for (int i = 0; i < 6; i++) {
                enemySprites[i].setPosition(topSprites[i].getX(), topSprites[i].getY()+topSprites[i].getHeight());
                }
        }
    
        /**
         * Lays out the item legend column and the demo sprites beside it. At full size,
         * menuSprites 0..7 sit at x 70 (player x 50 plus 20) and start at y 58 (10 plus two player
         * widths of 24). They step by the item width of 20, so the rows land at 58, 78 … 198.
         * menuSprites 8 and 9 come from the blank sheet, sit side by side below row 7, and keep
         * 20x20 frames in both layouts.
         */
        private void initItemSprites() {
            cursorSprite = new Sprite(spriteFactory.cursorImage(), 30, 30);
            if (parent.layoutMode == 2)
                {
                    cursorSprite.setImage(spriteFactory.cursorSmallImage(), 24, 24);
                }
            // Appended after the player sprites, so the cursor is drawn beneath topSprites[6], the
            // sprite it frames.
            layers.append(cursorSprite);
            menuSprites = new Sprite[10];
            for (int i = 0; i < 8; i++)
                {
                    menuSprites[i] = new Sprite(spriteFactory.itemImage(), 20, 24);
                    if (parent.layoutMode == 2)
                        {
                            menuSprites[i].setImage(spriteFactory.itemSmallImage(), 14, 18);
                        }
                    menuSprites[i].setPosition(topSprites[0].getX()+20, 10+topSprites[0].getY()+2*topSprites[0].getWidth()+i*menuSprites[i].getWidth());
                    layers.append(menuSprites[i]);
                }
            menuSprites[8] = new Sprite(spriteFactory.blankImage(), 20, 20);
            menuSprites[9] = new Sprite(spriteFactory.blankImage(), 20, 20);
            menuSprites[8].setPosition(menuSprites[0].getX(), menuSprites[7].getY()+menuSprites[7].getHeight());
            menuSprites[9].setPosition(menuSprites[8].getX()+menuSprites[9].getWidth(), menuSprites[8].getY());
            menuSprites[0].setFrameSequence(spriteFactory.hasteFrames);
            menuSprites[1].setFrameSequence(spriteFactory.needleItemFrames);
            menuSprites[2].setFrameSequence(spriteFactory.shieldItemFrames);
            menuSprites[3].setFrameSequence(spriteFactory.turtleItemFrames);
            menuSprites[4].setFrameSequence(spriteFactory.bomFrames);
            menuSprites[5].setFrameSequence(spriteFactory.sbomFrames);
            menuSprites[6].setFrameSequence(spriteFactory.lifeFrames);
            menuSprites[7].setFrameSequence(spriteFactory.goldFrames);
            menuSprites[8].setFrameSequence(spriteFactory.questionFrames);
            menuSprites[9].setFrameSequence(spriteFactory.lifeUpFrames);

            // topSprites 6..10 are placed two player widths to the right of the item row they
            // illustrate. At full size topSprites[6] lands at (118, 78), beside item row 1.
            topSprites[6].setFrameSequence(spriteFactory.playerWalkFrames);
            topSprites[6].setPosition(menuSprites[1].getX()+2*topSprites[6].getWidth(), menuSprites[1].getY());
            // The 30x30 cursor starts 3 px to the left and 5 px above, so it surrounds the 24x24
            // player sprite.
            cursorSprite.setPosition(topSprites[6].getX()-3, topSprites[6].getY()-5);
            topSprites[7].setFrameSequence(spriteFactory.playerFlyFrames);
            topSprites[7].setPosition(menuSprites[0].getX()+2*topSprites[7].getWidth(), menuSprites[0].getY());
            topSprites[8].setFrameSequence(spriteFactory.playerWalkFrames);
            topSprites[8].setPosition(menuSprites[3].getX()+2*topSprites[8].getWidth(), menuSprites[3].getY());
            topSprites[9].setFrameSequence(spriteFactory.playerWalkFrames);
            topSprites[9].setPosition(menuSprites[2].getX()+2*topSprites[9].getWidth(), menuSprites[2].getY()-5);
            topSprites[10].setFrameSequence(spriteFactory.companionFrames);
            // topSprites[10] rides 10 px below topSprites[9]. run re-applies this offset every
            // tick as topSprites[9] moves.
            topSprites[10].setPosition(topSprites[9].getX(), topSprites[9].getY()+10);

            layers.append(menuSprites[8]);
            layers.append(menuSprites[9]);
            // Ten tile sprites form the reveal cross: slot 0 holds the start piece, and each level
            // step adds four arm slots, up to 1+4*2 = 9 at level 2.
            itemSprites = new Sprite[10];
            for (int i = 0; i < 10; i++)
                {
                    itemSprites[i] = new Sprite(spriteFactory.tileImage(), 24, 24);
                    if (parent.layoutMode == 2)
                        {
                            itemSprites[i].setImage(spriteFactory.tileSmallImage(), 18, 18);
                        }
                    itemSprites[i].setVisible(false);
                    layers.append(itemSprites[i]);
                }
            // With level at 1 this replaces slot 5 with an arrow-sheet sprite, which arrangeItems
            // then uses as the pulsing centre.
            itemSprites[(level<<2)+1] = new Sprite(spriteFactory.arrowImage(), 20, 20);
            layers.append(itemSprites[(level<<2)+1]);        
            arrowSprites = new Sprite[4];
            for (int i = 0; i < arrowSprites.length; i++)
                {
                    arrowSprites[i] = new Sprite(spriteFactory.arrowImage(), 20, 20);
                    if (parent.layoutMode == 2)
                        {
                            arrowSprites[i].setImage(spriteFactory.arrowSmallImage(), 16, 16);
                        }
                    // The four arrows step right from two player widths past item row 4; at full
                    // size their x values are 118, 142, 166 and 190.
                    arrowSprites[i].setPosition(menuSprites[4].getX()+(i+2)*topSprites[9].getWidth(), menuSprites[4].getY());
                    arrowSprites[i].setVisible(false);
                    layers.append(arrowSprites[i]);
                }
            // Only the first arrow starts visible; run then shows and hides the arrows on a
            // 60-tick cycle.
            arrowSprites[0].setVisible(true);
    }
    
    /**
     * Rebuilds the reveal cross for the current level. The centre sprite at index (level<<2)+1
     * gets the arrow sheet and sequence and sits two widths right of item row 5. Slot 0 is the
     * start piece on the centre. Step i of each arm uses slots 1+4i to 4+4i for right, down, left
     * and up, placed i+1 centre widths away. At level 1, slots 1..4 sit 20 px out; at level 2,
     * slots 5..8 add a second ring 40 px out.
     */
    private void arrangeItems() {
        // Always uses the full-size 20x20 arrow sheet, even in layoutMode 2, so deltaX below is 20
        // in both layouts.
        itemSprites[(level<<2)+1].setImage(spriteFactory.arrowImage(), 20, 20);
        itemSprites[(level<<2)+1].setFrameSequence(spriteFactory.arrowFrames);
        itemSprites[(level<<2)+1].setPosition(menuSprites[5].getX()+2*topSprites[9].getWidth(), menuSprites[5].getY());
        itemSprites[(level<<2)+1].setVisible(true);
        // Hides every cross slot below the centre index so nothing shows before the reveal.
        for (int i = 0; i < (level<<2)+1; i++) {
            itemSprites[i].setVisible(false);
        }
        int stX = itemSprites[(level<<2)+1].getX();
        int stY = itemSprites[(level<<2)+1].getY();
        int deltaX = itemSprites[(level<<2)+1].getWidth();
        itemSprites[0].setFrameSequence(spriteFactory.arrowStartFrames);
        itemSprites[0].setPosition(stX, stY);
        for (int i = 0; i < level; i++) {
            itemSprites[1+(i<<2)].setFrameSequence(spriteFactory.arrowRightFrames);
            itemSprites[1+(i<<2)].setPosition(stX+(i+1)*deltaX, stY);
        }
        for (int i = 0; i < level; i++) {
            itemSprites[2+(i<<2)].setFrameSequence(spriteFactory.arrowDownFrames);
            itemSprites[2+(i<<2)].setPosition(stX, stY+(i+1)*deltaX);
        }
        for (int i = 0; i < level; i++) {
            itemSprites[3+(i<<2)].setFrameSequence(spriteFactory.arrowLeftFrames);
            itemSprites[3+(i<<2)].setPosition(stX-(i+1)*deltaX, stY);
        }
        for (int i = 0; i < level; i++) {
            itemSprites[4+(i<<2)].setFrameSequence(spriteFactory.arrowUpFrames);
            itemSprites[4+(i<<2)].setPosition(stX, stY-(i+1)*deltaX);
        }
    }
        
        /**
         * Handles only the Back command. It paints a loading screen, stops the loop, releases the
         * sprites and the command, then shows the parent menu after a 3-second pause.
         */
        public final void commandAction(Command cmd, Displayable d) {
        	if (cmd == backCommand)
                {
                    try {
                            Graphics g = getGraphics();
                            g.setColor(0, 0, 0); // black tint
                            g.fillRect(0, 0, getWidth(), getHeight());
                            g.setColor(255, 0, 0); // red
                            Font font = Font.getFont(Font.FACE_PROPORTIONAL,
                                        Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                            g.setFont(font);
                            // The HCENTER|TOP anchor puts the top-centre of the text at
                            // mid-screen, so the text hangs just below the centre line.
                            g.drawString("NOW LOADING...", getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.TOP);
                            flushGraphics();
                            
                            // canvas cleaning
                            running = false;
                            // Nulling gameThread makes the run loop's thread check fail, so the
                            // animation thread leaves its loop.
                            gameThread = null;
                            spriteFactory = null;
                            topSprites = null;
                            enemySprites = null;
                            menuSprites = null;
                            cursorSprite = null;
                            itemSprites = null;
                            arrowSprites = null;
                            labels = null;
                            layers = null;
                            
                            // command cleaning
                            removeCommand(backCommand);
                            backCommand = null;
                            
                            // close game
                            Runtime.getRuntime().gc();
                            // Sleeps on the thread that delivered the command, so the loading
                            // screen stays up for 3 seconds before the menu appears. An interrupt
                            // skips the switch back to the menu.
                            Thread.sleep(3000);
                        	parent.midlet.display.setCurrent(parent);
                        } catch (InterruptedException e) {
			        e.printStackTrace();
		        }
		        return;
	        }
        }
        
        /**
         * Must be called to start the animation. Calling it again starts a new thread, and the
         * older thread exits at its next check because gameThread no longer refers to it.
         */
        public final void startGame()
	{
		gameThread = new Thread(this);
		gameThread.start();
	}
        
	/**
	 * Runs one pass per tick: when the canvas is shown and running is true, it advances the demo
	 * state and repaints; otherwise it only waits. Any exception ends the thread silently through
	 * the empty catch.
	 */
	public final void run() {
		Graphics g = getGraphics();

		try {
                        Thread currentThread = Thread.currentThread();
			while (currentThread == gameThread) {
			long startTime = System.currentTimeMillis();
			// While the canvas is off-screen or after Back, all state stays frozen, but the pacing
			// below still runs.
			if (isShown() && running) {
                            frameCounter++;
                            if (frameCounter == 120) {
                                frameCounter = 0;
                                }
                            // Sprites 0..3 step every tick, while 4 and 5 step every fifth tick,
                            // so at 75 ms those two change frame about every 375 ms.
                            for (int i = 0; i < 4; i++) {
                                topSprites[i].nextFrame();
                                }
                            if (frameCounter % 5 == 0) {
                                topSprites[4].nextFrame();
                                topSprites[5].nextFrame();
                                }
                            // Enemy sprites 2 and 5 are skipped here and advanced on every fifth
                            // tick instead.
                            for (int i = 0; i < enemySprites.length; i++) {
                                if (i == 2) continue;
                                if (i == 5) continue;
                                enemySprites[i].nextFrame();
                                }
                            if (frameCounter % 5 == 0) {
                                enemySprites[2].nextFrame();
                                enemySprites[5].nextFrame();
                                }
                            for (int i = 0; i < menuSprites.length; i++) {
                                menuSprites[i].nextFrame();
                                }
                            topSprites[6].nextFrame();
                            cursorSprite.nextFrame();
                            // Nothing ever advances topSprites[7], and setFrameSequence resets a
                            // sprite to its first frame. So it flips between the first jump frame
                            // and the first fly frame every 10 ticks.
                            if (frameCounter % 20 == 0) {
                                topSprites[7].setFrameSequence(spriteFactory.playerJumpFrames);
                                }
                            else
                                if (frameCounter % 20 == 10) {
                                    topSprites[7].setFrameSequence(spriteFactory.playerFlyFrames);
                                    }
                            // Walks right by a quarter of its width per tick (6 px at 24, 4 px at
                            // 18). Once its x passes the canvas width it jumps back to its start
                            // beside item row 3.
                            topSprites[8].move(topSprites[8].getWidth()/4, 0);
                            if (topSprites[8].getX() > getWidth()) {
                                    topSprites[8].setPosition(menuSprites[3].getX()+2*topSprites[8].getWidth(), menuSprites[3].getY());
                                    }
                            topSprites[8].nextFrame();
                            // Moves a sixth of its width per tick (4 px at 24, 3 px at 18), so it
                            // trails topSprites[8]. Its reset point is 5 px above item row 2.
                            topSprites[9].move(topSprites[9].getWidth()/6, 0);
                            if (topSprites[9].getX() > getWidth()) {
                                    topSprites[9].setPosition(menuSprites[2].getX()+2*topSprites[9].getWidth(), menuSprites[2].getY()-5);
                                    }
                            topSprites[10].setPosition(topSprites[9].getX(), topSprites[9].getY()+10);
                            topSprites[9].nextFrame();
                            topSprites[10].nextFrame();
                            // Blinks the arrows in six 10-tick phases of the 60-tick cycle: hide
                            // arrow 1, show 1, show 2, show 3, hide all four, then show arrow 0.
                            // The arrows therefore appear one by one from left to right before
                            // clearing.
                            if (frameCounter % 60 < 10) {
                                    arrowSprites[1].setVisible(false);
                                    }
                            else 
                                if (frameCounter % 60 < 20) {
                                       arrowSprites[1].setVisible(true); 
                                       }
                                else 
                                    if (frameCounter % 60 < 30) {
                                           arrowSprites[2].setVisible(true); 
                                       }
                                    else 
                                        if (frameCounter % 60 < 40) {
                                               arrowSprites[3].setVisible(true); 
                                           }
                                        else 
                                            if (frameCounter % 60 < 50) {
                                                    arrowSprites[1].setVisible(false);
                                                    arrowSprites[2].setVisible(false);
                                                    arrowSprites[3].setVisible(false);
                                                    arrowSprites[0].setVisible(false);
                                                    }
                                           else {
                                                arrowSprites[0].setVisible(true);
                                                }
                            // The centre pulses only until the reveal.
                            if (!revealed) {
                                itemSprites[4*level+1].nextFrame();
                                }
                            // getFrame returns the index within the sequence, so this counts
                            // passes through index 8 and needs arrowFrames to have at least nine
                            // entries. After the third pass the centre is hidden, switched to the
                            // tile sheet, and cross slots 0..4*level are shown.
                            if (itemSprites[4*level+1].getFrame() == 8 && revealed == false) {
                                    stepCount++;
                                    if (stepCount == 3) {
                                            itemSprites[4*level+1].setVisible(false);
                                            itemSprites[4*level+1].setImage(spriteFactory.tileImage(), 24, 24);
                                            if (parent.layoutMode == 2) {
                                                    itemSprites[4*level+1].setImage(spriteFactory.tileSmallImage(), 18, 18);
                                                    }
                                            revealed = true;
                                            for (int i = 0; i < (level<<2)+1; i++) {
                                                    itemSprites[i].setVisible(true);
                                                    revealing = true;
                                                    }
                                            }
                                    }
                            // animCounter already counts the reveal tick, so the cross is painted
                            // for three ticks and hidden before the fourth paint. Hiding it starts
                            // resetTimer at 1.
                            if (revealing) {
                                animCounter++;
                                if (animCounter == 4) {
                                    for (int i = 0; i < (level<<2)+1; i++) {
                                        itemSprites[i].setVisible(false);
                                        }
                                    revealing = false;
                                    resetTimer++;
                                    }
                                }
                            // The tick that set resetTimer to 1 raises it to 2 here, so the reset
                            // comes 8 ticks later, about 600 ms at 75 ms per tick. The reset
                            // clears the phase counters, toggles level between 1 and 2 and
                            // rebuilds the cross.
                            if (resetTimer > 0) {
                                    resetTimer++;
                                    if (resetTimer == 10) {
                                            resetTimer = 0;
                                            revealed = false;
                                            stepCount = 0;
                                            animCounter = 0;
                                            if (level == 1) level = 2;
                                            else level = 1;
                                            arrangeItems();
                                            }
                                    }
                            // Clears the whole canvas to black each tick so moving sprites leave
                            // no trails.
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, getWidth(), getHeight());
                            layers.paint(g, 0, 0);
                            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(0, 0, 255);
                            // The label x offsets put text to the left of the sprites: the player
                            // sits at x 50, so its label starts at x 10.
                            g.drawString(labels[0], topSprites[0].getX()-40, topSprites[0].getY(), Graphics.LEFT | Graphics.TOP);
                            g.setColor(255, 0, 0);
                            g.drawString(labels[1], enemySprites[0].getX()-40, enemySprites[0].getY(), Graphics.LEFT | Graphics.TOP);
                            g.setColor(0, 255, 0);
                            g.drawString(labels[2], enemySprites[0].getX()-40, enemySprites[0].getY()+enemySprites[0].getHeight(), Graphics.LEFT | Graphics.TOP);
                            g.setColor(255, 255, 255);
                            // Labels 3..11 form a column 60 px left of the item column (x 10 at
                            // full size), one label per menuSprites row 0..8. Each is drawn 5 px
                            // down to line up with its sprite.
                            g.drawString(labels[3], menuSprites[0].getX()-60, menuSprites[0].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString(labels[4], menuSprites[0].getX()-60, menuSprites[1].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString(labels[5], menuSprites[0].getX()-60, menuSprites[2].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString(labels[6], menuSprites[0].getX()-60, menuSprites[3].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString(labels[7], menuSprites[0].getX()-60, menuSprites[4].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString(labels[8], menuSprites[0].getX()-60, menuSprites[5].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString(labels[9], menuSprites[0].getX()-60, menuSprites[6].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString(labels[10], menuSprites[0].getX()-60, menuSprites[7].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString(labels[11], menuSprites[0].getX()-60, menuSprites[8].getY()+5, Graphics.LEFT | Graphics.TOP);
                            // The italic notes go two player widths to the right of item rows 6, 7
                            // and 8.
                            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
                            g.drawString(labels[12], menuSprites[0].getX()+2*topSprites[0].getWidth(), menuSprites[6].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString("??????", menuSprites[0].getX()+2*topSprites[0].getWidth(), menuSprites[7].getY()+5, Graphics.LEFT | Graphics.TOP);
                            g.drawString("$+++", menuSprites[0].getX()+2*topSprites[0].getWidth(), menuSprites[8].getY()+5, Graphics.LEFT | Graphics.TOP);

                            flushGraphics();				
                            Runtime.getRuntime().gc();
                            }
			long timePassed;
			// Waits only for what is left of the 75 ms budget; a slow tick yields instead. No
			// notify call appears in this class, so the timed wait on this object acts as a plain
			// pause.
			if ((timePassed = (System.currentTimeMillis() - startTime)) < frameDelay)
			{
				synchronized (this) { this.wait(frameDelay-timePassed); }
			}
                            else { currentThread.yield(); }
                        }
                        Runtime.getRuntime().gc();
		} catch (Exception e) {}
	}
}
