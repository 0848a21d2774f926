/*
 * Runs one level of a tile-grid game on a GameCanvas. loadLevel builds the 14x14 grids, the
 * Player, the enemies and the pickups, and run(), executed by the thread stored in gameThread,
 * then steps everything about every 75 ms and repaints through one LayerManager. blockGrid,
 * floorGrid and occupancyGrid are handed by reference to the player, the enemies and the pickups,
 * and each pickup kind has its own Vector that the loop prunes as items are taken or expire.
 * During play the Player holds the live money, lives and counters. The canvas copies them back
 * into its own fields before releaseResources clears everything and control passes to a
 * BattleCanvas, SlotCanvas or MainMenu.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Runnable supplies the frame loop in run(), and CommandListener reacts to the single Menu command
 * that opens the pause menu.
 */
public final class BomGameCanvas extends GameCanvas
  implements Runnable, CommandListener
{
  /**
   * Random source for where timed tiles spawn and where level pickups are placed.
   */
  private Random random = new Random();
  /**
   * floorLayer is chosen by level theme and blockLayer by layout. blockLayer's inner cells are
   * rewritten from blockGrid on every frame.
   */
  private TiledLayer floorLayer;
  private TiledLayer blockLayer;
  /**
   * run() keeps looping only while this field refers to the running thread, and releaseResources
   * sets it to null, so the loop then stops.
   */
  Thread gameThread = null;
  /**
   * Cleared by releaseResources. While false, no frame work is done and key events are no longer
   * forwarded to the player.
   */
  private boolean running = true;
  /**
   * Target frame period in milliseconds. A frame that finishes early waits out the rest of it.
   */
  private long frameDelay = 75L;
  private Player player;
  /**
   * Supplies every image, tiled layer and frame sequence used here. Its fields are read directly
   * for animation sequences.
   */
  private SpriteBank resources = new SpriteBank();
  /**
   * Row-major mirror of blockLayer, indexed [row][column]. A cell value of 0 means the cell is
   * clear, and pickups only show on clear cells.
   */
  private byte[][] blockGrid;
  /**
   * Row-major copy of floorLayer's cells, shared with the player and ground enemies.
   */
  private byte[][] floorGrid;
  /**
   * Holds 1 under each visible pickup and 0 once it is taken or expires. It is shared with the
   * ground enemies and every pickup object.
   */
  private byte[][] occupancyGrid;
  /**
   * Width and height of all three grids in cells. Spawning and placement use only rows and columns
   * 3..10 of it.
   */
  private int gridSize;
  private LayerManager layerManager = new LayerManager();
  /**
   * Every moving entity: the player first, then ground enemies, then flying enemies. The pickup
   * loops cast each element to BombCanvas, so everything added here must be one.
   */
  private Vector sprites = new Vector();
  /**
   * The level counts as won once this is empty while the player still has lives. Dead chasers are
   * removed from it inside run().
   */
  private Vector groundEnemies = new Vector();
  /**
   * Updated only while at least one ground enemy remains.
   */
  private Vector flyingEnemies = new Vector();
  /**
   * Timed RandomTile objects created by the spawn timer. Each gives or costs money when touched or
   * when it runs out.
   */
  private Vector coins = new Vector();
  /**
   * Each pickup kind has its own list: bomb items add a bomb, range items raise blastRange, haste
   * items set haste, mount items show the mount shadow, life items change lives, and moles give a
   * bonus or kill the player.
   */
  private Vector bombItems = new Vector();
  private Vector rangeItems = new Vector();
  private Vector hasteItems = new Vector();
  private Vector mountItems = new Vector();
  private Vector lifeItems = new Vector();
  private Vector moles = new Vector();
  private BomMidlet midlet;
  /**
   * Snapshot of the run's state. It is passed in at construction and copied back from the Player
   * before the canvas hands over to the next screen.
   */
  private int level, money, elapsedSeconds, lives, displayMode;
  /**
   * HUD icons drawn beside the counters. They sit in the LayerManager, so camera offsets are
   * subtracted when their text is placed.
   */
  private Sprite playerSprite, lifeSprite, moneySprite;
  private Command menuCommand;
  /**
   * spawnTimer counts ticks while ground enemies remain, and also decides when timed tiles expire.
   * winDelayTicks stays 0 until the level is won, then counts the victory animation.
   */
  private int spawnTimer = 0, winDelayTicks = 0;
  private int needles, shields;
  /**
   * How many of each level pickup loadLevel places. The values are set from the level band.
   */
  private int mountItemCount,hasteItemCount, rangeItemCount, bombItemCount;
  /**
   * Wall-clock time of the last update, used to add whole elapsed seconds.
   */
  private long lastTickMillis = System.currentTimeMillis();
  /**
   * Six on-screen messages in the chosen language, indexed the same way in both languages.
   */
  private String[] messages;
  /**
   * Set by the Menu command. While true, game updates stop and keyPressed drives the menu instead
   * of the player.
   */
  private boolean showingPauseMenu;
  /**
   * True while the cursor is on BACK MENU. It makes the quit-penalty warning appear.
   */
  private boolean exitOptionSelected;
  private int hudCenterX;
  private int menuTop;
  /**
   * Pixel position of the pause-menu cursor. cursorY only ever holds the CONTINUE row or the BACK
   * MENU row.
   */
  private int cursorX, cursorY;
  /**
   * Frame counters for the floating money, life and bonus texts. Each text rises 2 px per frame
   * and is cleared at 10.
   */
  private int moneyPopupTimer = 0, lifePopupTimer = 0, bonusPopupTimer = 0;
  
  

  /**
   * Receives the run's carried-over state. viewMode 2 switches every image to the smaller tile
   * set, mounted restores the mount look, and haste restores the haste flag.
   */
  public BomGameCanvas(BomMidlet midlet, int currentLevel, int playerMoney, int elapsedTime, 
    int remainingLives, int needles, int shields, int bombsLeft,
    int blastRange, boolean mounted, boolean haste, int viewMode)
  {
    // Passing false keeps keyPressed and keyReleased callbacks coming as well as the polled key
    // states.
    super(false);
    this.showingPauseMenu = false;
    this.displayMode = viewMode;
    this.money = playerMoney;
    this.elapsedSeconds = elapsedTime;
    this.lives = remainingLives;
    this.midlet = midlet;
    this.level = currentLevel;
    this.needles = needles;
    this.shields = shields;
    // All three grids are 14 by 14 and match the tiled layers' cell layout.
    this.gridSize = 14;
    this.blockGrid = new byte[this.gridSize][this.gridSize];
    this.floorGrid = new byte[this.gridSize][this.gridSize];
    this.occupancyGrid = new byte[this.gridSize][this.gridSize];
    for (int i = 0; i < this.gridSize; i++)
      for (int j = 0; j < this.gridSize; j++)
      {
        this.occupancyGrid[i][j] = 0;
      }
    // Must run before the lines below, because it creates the player and enemies they use. The
    // layout index wraps every 30 levels, so level 37 uses layout 7.
    loadLevel(this.level % 30);
    // Player goes first so pickup collisions test it before enemies; the enemy lists were filled
    // by loadLevel.
    this.sprites.addElement(this.player);
    for (int i = 0; i < this.groundEnemies.size(); i++)
    {
      this.sprites.addElement(this.groundEnemies.elementAt(i));
    }
    for (int i = 0; i < this.flyingEnemies.size(); i++)
    {
      this.sprites.addElement(this.flyingEnemies.elementAt(i));
    }
    // The two player-image icons use frames 0 and 1 of 20x24 cells, and the money icon uses frame
    // 18 of 24x24 cells.
    this.playerSprite = new Sprite(this.resources.playerImage(), 20, 24);
    this.playerSprite.setFrame(0);
    this.lifeSprite = new Sprite(this.resources.playerImage(), 20, 24);
    this.lifeSprite.setFrame(1);
    this.moneySprite = new Sprite(this.resources.moneyImage(), 24, 24);
    this.moneySprite.setFrame(18);
    // In small mode the same frames are taken from the reduced images, cut 14x18 and 18x18.
    if (this.displayMode == 2)
    {
      this.playerSprite.setImage(this.resources.playerImageSmall(), 14, 18);
      this.lifeSprite.setImage(this.resources.playerImageSmall(), 14, 18);
      this.moneySprite.setImage(this.resources.moneyImageSmall(), 18, 18);
    }
    // Icons sit one tile down at x = 1, 3 and 5 tiles. With tileSize 24 that is x = 24, 72 and
    // 120, all at y = 24.
    this.playerSprite.setPosition(this.player.tileSize, this.player.tileSize);
    this.lifeSprite.setPosition(3 * this.player.tileSize, this.player.tileSize);
    this.moneySprite.setPosition(5 * this.player.tileSize, this.player.tileSize);
    // Each append goes beneath the layers already added, so the HUD icons are painted over the
    // block layer and the floor layer is at the bottom.
    this.layerManager.append(this.lifeSprite);
    this.layerManager.append(this.playerSprite);
    this.layerManager.append(this.moneySprite);
    this.layerManager.append(this.blockLayer);
    this.layerManager.append(this.floorLayer);
    // The single soft-key command. commandAction compares against this instance to open the pause
    // menu.
    this.menuCommand =  new Command("Menu", Command.STOP, 0);
    addCommand(this.menuCommand);
    setCommandListener(this);
    // These carried-over values are written after the Player exists and replace whatever its
    // constructor set.
    this.player.bombsLeft = bombsLeft;
    this.player.blastRange = blastRange;
    this.player.haste = haste;
    // A mounted player shows its shadow sprite and uses the type-3 flipped sequence from the
    // start.
    if (mounted)
    {
      this.player.shadowSprite.setVisible(true);
      this.player.playerSprite.setFrameSequence(this.resources.type3FlipSprite);
    }
    this.messages = new String[6];
    // The language flag on the midlet picks the set. Index 0 is win, 1 lose, 2 out of money, 3
    // cannot continue, 4 out of lives and 5 the quit-penalty warning.
    if (midlet.menuLanguage)
    {
    	this.messages[0] = "YOU WIN";
      this.messages[1] = "YOU LOSE";
      this.messages[2] = "YOU'VE NO ENOUGH MONEY";
      this.messages[3] = "YOU CAN'T CONTINUE";
      this.messages[4] = "YOU'VE NO ENOUGH LIVES";
      this.messages[5] = "QUIT GAME MAKES YOU LOSE $";
    }
    else
    {
    	this.messages[0] = "CHIẾN THẮNG";
      this.messages[1] = "THUA CUỘC";
      this.messages[2] = "BẠN ĐÃ HẾT TIỀN RỒI";
      this.messages[3] = "KHÔNG THỂ CHƠI TIẾP NỮA";
      this.messages[4] = "BẠN KHÔNG ĐỦ MẠNG !";
      this.messages[5] = "THOÁT GAME SẼ BỊ TRỪ ĐIỂM";
    }
    // Menu geometry example: on a 240x320 screen with a 24 px icon, menuTop is 160 - 12 = 148.
    this.hudCenterX = (getWidth() / 2);
    this.menuTop = (getHeight() / 2 - this.playerSprite.getHeight() / 2);
    this.cursorX = this.hudCenterX;
    // The cursor starts on the CONTINUE row, menuTop - width/4 + 2 icon heights. With the numbers
    // above that is 148 - 60 + 48 = 136. keyPressed tests this exact expression with ==.
    this.cursorY = (this.menuTop - getWidth() / 4 + 2 * this.playerSprite.getHeight());
  }

  /**
   * Each iteration is one frame. It updates the world when shown, running, unpaused, the player is
   * alive and the level is not yet won. It then repaints, checks lose and win conditions and
   * sleeps to hold the frame rate.
   */
  public final void run()
  {
    // The single off-screen Graphics of the GameCanvas is reused for every frame and pushed to the
    // display by flushGraphics.
    Graphics g = getGraphics();
    Thread t = Thread.currentThread();
    try
    {
      long l1;
      while (t == this.gameThread)
      {
        long startTime = System.currentTimeMillis();
        // When the canvas is hidden or stopped, the frame does no update or paint but still
        // sleeps, so the loop idles instead of spinning.
        if ((isShown()) && (this.running))
        {
          // Freezing on showingPauseMenu or a nonzero winDelayTicks stops all movement, spawning
          // and timers while the menu or the victory animation is up.
          if ((!this.showingPauseMenu) && (this.player.lives > 0) && (this.winDelayTicks == 0))
          {
            // Player order per tick: timers, death check, bombs, animation, input, movement,
            // collisions. Input is read before movement so a key press moves the player in the
            // same frame.
            this.player.tickTimers();
            // The dying flag makes the death sequence get set only once. Setting a frame sequence
            // resets the sprite to its first frame, so setting it again every tick would freeze
            // the animation.
            if ((this.player.frameTimer > 0) && (!this.player.dying))
            {
              this.player.dying = true;
              this.player.playerSprite.setFrameSequence(this.resources.deathFrames);
            }
            this.player.updateBombs();
            this.player.updateAnimation();
            // Input is polled only while the player is idle, so key states latched during a move
            // or death are not acted on until it can act again.
            if (this.player.idle)
            {
              int keyStates = getKeyStates();
              this.player.handleKeys(keyStates);
            }
            this.player.updatePosition();
            if (this.winDelayTicks == 0) this.player.checkCollisions(this.player);
            if (this.winDelayTicks == 0)
            {
              // Flying monsters move, and may start dying, only while at least one ground enemy is
              // left.
              if (this.groundEnemies.size() > 0)
              {
                for (int i = 0; i < this.flyingEnemies.size(); i++)
                {
                  Monster monster = (Monster)this.flyingEnemies.elementAt(i);
                  if ((monster.frameTimer > 0) && (!monster.dying))
                  {
                    monster.dying = true;
                    monster.playerSprite.setFrameSequence(this.resources.monsterDeathFrames);
                  }
                  monster.update(this.player);
                }
              }
              // Dead chasers are removed here. i-- keeps the element that slides into slot i from
              // being skipped.
              for (int i = 0; i < this.groundEnemies.size(); i++)
              {
                MazeChaser chaser = (MazeChaser)this.groundEnemies.elementAt(i);
                if ((chaser.frameTimer > 0) && (!chaser.dying))
                {
                  chaser.dying = true;
                  chaser.playerSprite.setFrameSequence(this.resources.chaserDeathFrames);
                }
                chaser.update(this.player);
                // A chaser stays on screen playing its death frames until its frameTimer passes
                // 20, then it is hidden and dropped from the layer manager and the list.
                if (chaser.frameTimer > 20)
                {
                  chaser.playerSprite.setVisible(false);
                  this.layerManager.remove(chaser.playerSprite);
                  this.groundEnemies.removeElementAt(i);
                  i--;
                }
              }
            }
            // Timed tiles and all pickups are processed only while ground enemies remain. Once the
            // last chaser dies they stop updating.
            if (this.groundEnemies.size() > 0)
            {
              // spawnTimer counts to 151 and then resets. At the 75 ms target that is a spawn
              // attempt about every 11.3 seconds.
              this.spawnTimer += 1;
              if (this.spawnTimer > 150)
              {
                this.spawnTimer = 0;
                int bombRow, bombCol;
                // About half the attempts use a random cell in rows and columns 3..10 (nextInt(8)
                // is 0..7, plus 3). The rest go beside the first chaser.
                if (this.random.nextInt(10) < 5)
                {
                  bombRow = this.random.nextInt(8) + 3;
                  bombCol = this.random.nextInt(8) + 3;
                }
                else if (this.groundEnemies.size() > 0)
                {
                  // drop next to the first chaser
                  MazeChaser leader = (MazeChaser)this.groundEnemies.firstElement();
                  // Pixel position becomes a cell by integer division. For example, with tileSize
                  // 24 a chaser at x=100, y=130 is in column 4, row 5.
                  bombRow = leader.playerSprite.getY() / leader.tileSize;
                  bombCol = leader.playerSprite.getX() / leader.tileSize;
                  // The spawn cell moves one step down and right, but not past row or column 10.
                  // From row 5, col 4 it becomes row 6, col 5; a chaser at row 10 stays on 10.
                  if (bombRow + 1 < 11) bombRow++;
                  if (bombCol + 1 < 11) bombCol++;
                }
                else
                {
                  bombRow = bombCol = 3;
                }
                // A spawn is made only on a clear block cell. Otherwise this cycle produces
                // nothing and the timer starts over.
                if (this.blockGrid[bombRow][bombCol] == 0)
                {
                  // The tile constructors take the column before the row, and the tile keeps its
                  // own reference to the coins list.
                  this.coins.addElement(new RandomTile(this.resources, this.blockGrid, this.occupancyGrid, this.layerManager, this.displayMode, this.coins, bombCol, bombRow));
                }
              }
              // Every timed tile is hidden while a block covers its cell, and visible with its
              // occupancy cell set to 1 once the cell is clear. Only a visible tile animates and
              // is tested against the entities.
              for (int i = 0; i < this.coins.size(); i++)
              {
                RandomTile grenade = (RandomTile)this.coins.elementAt(i);
                RandomTile bombRef = grenade;
                Vector bombList = this.sprites;
                Player playerRef = this.player;
                Vector sprites = bombList;
                RandomTile bomb = bombRef;
                if (bomb.blockGrid[bomb.row][bomb.column] != 0)
                {
                  bomb.sprite.setVisible(false);
                }
                else
                {
                  bomb.occupancy[bomb.row][bomb.column] = 1;
                  bomb.sprite.setVisible(true);
                }
                if (bomb.sprite.isVisible())
                {
                  bomb.sprite.nextFrame();
                  for (int k = 0; k < sprites.size(); k++)
                  {
                    BombCanvas bombEffect = (BombCanvas)sprites.elementAt(k);
                    // collidesWith with pixelLevel true compares opaque pixels, so touching only
                    // the transparent edges of frames does not count.
                    if (bomb.sprite.collidesWith(bombEffect.playerSprite, true)) 
                    {
                      // A flipped toucher gains 100 for a fixed tile or 50 otherwise. An unflipped
                      // toucher makes the player lose 200 or 100, whichever entity touched. Each
                      // case sets a distinct moneyEvent code for the popup.
                      if (bombEffect.flipped)
                      {
                        if (bomb.fixed)
                        {
                          bombEffect.money += 100;
                          playerRef.moneyEvent = 1;
                          playerRef.moneyEventAmount = 100;
                        }
                        else
                        {
                          bombEffect.money += 50;
                          playerRef.moneyEvent = 2;
                          playerRef.moneyEventAmount = 50;
                        }
                      }
                      else if (bomb.fixed)
                      {
                        playerRef.money -= 200;
                        playerRef.moneyEvent = 3;
                        playerRef.moneyEventAmount = 200;
                      }
                      else
                      {
                        playerRef.money -= 100;
                        playerRef.moneyEvent = 4;
                        playerRef.moneyEventAmount = 100;
                      }
                      // A taken tile clears its occupancy cell, leaves the layer manager and goes
                      // inactive, and the list entry is removed just below.
                      bomb.sprite.setVisible(false);
                      bomb.occupancy[bomb.row][bomb.column] = 0;
                      bomb.layers.remove(bomb.sprite);
                      bomb.active = false;
                      // Only the first entity found touching the tile gets its effect.
                      break;
                    }
                  }
                }
                // spawnTimer resets to 0 when a tile is created, so the tile lives through ticks
                // 1..50. On tick 51 it is removed with a 100 or 50 loss and its occupancy cell is
                // cleared.
                if ((!grenade.active) || (this.spawnTimer > 50))
                {
                  if (this.spawnTimer > 50)
                  {
                    if (grenade.fixed)
                    {
                      this.player.money -= 100;
                      this.player.moneyEvent = 5;
                      this.player.moneyEventAmount = 100;
                    }
                    else
                    {
                      this.player.money -= 50;
                      this.player.moneyEvent = 6;
                      this.player.moneyEventAmount = 50;
                    }
                    this.occupancyGrid[grenade.row][grenade.column] = 0;
                  }
                  this.layerManager.remove(grenade.sprite);
                  this.coins.removeElementAt(i);
                  // The break means at most one timed tile is removed per frame; any others are
                  // handled on later frames.
                  break;
                }
              }
              // Haste tiles follow the same show-when-clear pattern. The first entity touching one
              // gets haste set to true.
              for (int i = 0; i < this.hasteItems.size(); i++)
              {
                HiddenTile tileObj = (HiddenTile)this.hasteItems.elementAt(i);
                HiddenTile tileRef = tileObj;
                Vector tileList = this.sprites;
                Vector items = tileList;
                HiddenTile tile = tileRef;
                if (tile.blockGrid[tile.row][tile.column] != 0)
                {
                  tile.sprite.setVisible(false);
                }
                else
                {
                  tile.occupancy[tile.row][tile.column] = 1;
                  tile.sprite.setVisible(true);
                }
                if (tile.sprite.isVisible())
                {
                  tile.sprite.nextFrame();
                  for (int k = 0; k < items.size(); k++)
                  {
                    BombCanvas prevItem = (BombCanvas)items.elementAt(k);
                    if (tile.sprite.collidesWith(prevItem.playerSprite, true)) 
                    {
                      prevItem.haste = true;
                      tile.sprite.setVisible(false);
                      tile.occupancy[tile.row][tile.column] = 0;
                      tile.layers.remove(tile.sprite);
                      tile.enabled = false;
                      break;
                    }
                  }
                }
                // Like the other pickup lists, only one finished item is removed per frame because
                // of the break.
                if (!tileObj.enabled)
                {
                  this.hasteItems.removeElementAt(i);
                  break;
                }
              }
              // Bomb items track their cell in startRow and startColumn rather than row and
              // column. Touching one gives the entity one more bomb.
              for (int i = 0; i < this.bombItems.size(); i++)
              {
                HiddenItem item = (HiddenItem)this.bombItems.elementAt(i);
                HiddenItem itemRef = item;
                Vector itemList = this.sprites;
                Vector bombsList = itemList;
                HiddenItem pickup = itemRef;
                if (pickup.blockGrid[pickup.startRow][pickup.startColumn] != 0)
                {
                  pickup.sprite.setVisible(false);
                }
                else
                {
                  pickup.occupancy[pickup.startRow][pickup.startColumn] = 1;
                  pickup.sprite.setVisible(true);
                }
                if (pickup.sprite.isVisible())
                {
                  pickup.sprite.nextFrame();
                  for (int k = 0; k < bombsList.size(); k++)
                  {
                    BombCanvas bomb = (BombCanvas)bombsList.elementAt(k);
                    if (pickup.sprite.collidesWith(bomb.playerSprite, true)) 
                    {
                      bomb.bombsLeft += 1;
                      pickup.sprite.setVisible(false);
                      pickup.occupancy[pickup.startRow][pickup.startColumn] = 0;
                      pickup.layers.remove(pickup.sprite);
                      pickup.active = false;
                      break;
                    }
                  }
                }
                if (!item.active)
                {
                  this.bombItems.removeElementAt(i);
                  break;
                }
              }
              // Range tiles raise the toucher's blastRange by one each, up to 4.
              for (int i = 0; i < this.rangeItems.size(); i++)
              {
                TrapTile trap = (TrapTile)this.rangeItems.elementAt(i);
                TrapTile trapRef = trap;
                Vector trapList = this.sprites;
                Vector monsterList = trapList;
                TrapTile trapObj = trapRef;
                if (trapObj.blockGrid[trapObj.row][trapObj.column] != 0)
                {
                  trapObj.sprite.setVisible(false);
                }
                else
                {
                  trapObj.occupancy[trapObj.row][trapObj.column] = 1;
                  trapObj.sprite.setVisible(true);
                }
                if (trapObj.sprite.isVisible())
                {
                  trapObj.sprite.nextFrame();
                  for (int k = 0; k < monsterList.size(); k++)
                  {
                    BombCanvas bomb = (BombCanvas)monsterList.elementAt(k);
                    if (trapObj.sprite.collidesWith(bomb.playerSprite, true)) 
                    {
                      // The cap holds blastRange at 4: a toucher at 3 goes to 4, and one already
                      // at 4 stays there, though the tile is still used up.
                      if (bomb.blastRange < 4) bomb.blastRange += 1;
                      trapObj.sprite.setVisible(false);
                      trapObj.occupancy[trapObj.row][trapObj.column] = 0;
                      trapObj.layers.remove(trapObj.sprite);
                      trapObj.enabled = false;
                      break;
                    }
                  }
                }
                if (!trap.enabled)
                {
                  this.rangeItems.removeElementAt(i);
                  break;
                }
              }
              // Mount tiles locate their cell with tileY as the row and tileX as the column.
              for (int i = 0; i < this.mountItems.size(); i++)
              {
                ActorSprite actor = (ActorSprite)this.mountItems.elementAt(i);
                ActorSprite actorRef = actor;
                Vector actorList = this.sprites;
                Vector effectsList = actorList;
                ActorSprite mover = actorRef;
                if (mover.blockGrid[mover.tileY][mover.tileX] != 0)
                {
                  mover.sprite.setVisible(false);
                }
                else
                {
                  mover.sprite.setVisible(true);
                  mover.occupancy[mover.tileY][mover.tileX] = 1;
                }
                if (mover.sprite.isVisible())
                {
                  mover.sprite.nextFrame();
                  for (int k = 0; k < effectsList.size(); k++)
                  {
                    BombCanvas effectSprite = (BombCanvas)effectsList.elementAt(k);
                    if (mover.sprite.collidesWith(effectSprite.playerSprite, true))
                    {
                      // An entity whose showShadow is false is skipped, and the tile stays on the
                      // field for a later toucher.
                      if (!effectSprite.showShadow) 
                        continue;
                      // The shadow becomes visible and both sprites switch to the sequences for
                      // the toucher's weaponLevel and facing. For a weaponLevel outside 1..4 the
                      // shadow is shown but no sequence changes.
                      effectSprite.shadowSprite.setVisible(true);
                      if (effectSprite.weaponLevel == 1)
                      {
                        if (effectSprite.flipped)
                        {
                          effectSprite.playerSprite.setFrameSequence(mover.bank.type1FlipSprite);
                          effectSprite.shadowSprite.setFrameSequence(mover.bank.type1FlipEffect);
                        }
                        else
                        {
                          effectSprite.playerSprite.setFrameSequence(mover.bank.type1Sprite);
                          effectSprite.shadowSprite.setFrameSequence(mover.bank.type1Effect);
                        }
                      }
                      else if (effectSprite.weaponLevel == 2)
                      {
                        if (effectSprite.flipped)
                        {
                          effectSprite.playerSprite.setFrameSequence(mover.bank.type2FlipSprite);
                          effectSprite.shadowSprite.setFrameSequence(mover.bank.type2FlipEffect);
                        }
                        else
                        {
                          effectSprite.playerSprite.setFrameSequence(mover.bank.type2Sprite);
                          effectSprite.shadowSprite.setFrameSequence(mover.bank.type2Effect);
                        }
                      }
                      else if (effectSprite.weaponLevel == 3)
                      {
                        if (effectSprite.flipped)
                        {
                          effectSprite.playerSprite.setFrameSequence(mover.bank.type3FlipSprite);
                          effectSprite.shadowSprite.setFrameSequence(mover.bank.type3FlipEffect);
                        }
                        else
                        {
                          effectSprite.playerSprite.setFrameSequence(mover.bank.type3Sprite);
                          effectSprite.shadowSprite.setFrameSequence(mover.bank.type3Effect);
                        }
                      }
                      else if (effectSprite.weaponLevel == 4)
                      {
                        if (effectSprite.flipped)
                        {
                          effectSprite.playerSprite.setFrameSequence(mover.bank.type4FlipSprite);
                          effectSprite.shadowSprite.setFrameSequence(mover.bank.type4FlipEffect);
                        }
                        else
                        {
                          effectSprite.playerSprite.setFrameSequence(mover.bank.type4Sprite);
                          effectSprite.shadowSprite.setFrameSequence(mover.bank.type4Effect);
                        }
                      }
                      // The shadow is placed at the tile's x and 10 px above its y, lining it up
                      // with the rider.
                      effectSprite.shadowSprite.setPosition(mover.sprite.getX(), mover.sprite.getY() - 10);
                      mover.occupancy[mover.tileY][mover.tileX] = 0;
                      mover.sprite.setVisible(false);
                      mover.layers.remove(mover.sprite);
                      mover.active = false;
                      break;
                    }
                  }
                }
                if (!actor.active)
                {
                  this.mountItems.removeElementAt(i);
                  break;
                }
              }
              // Life tiles are placed only on layouts 16..29 and are checked the same way as the
              // other pickups.
              for (int i = 0; i < this.lifeItems.size(); i++)
              {
                TileSprite tile = (TileSprite)this.lifeItems.elementAt(i);
                TileSprite tileRef = tile;
                Vector effectList = this.sprites;
                Player playerEffect = this.player;
                Vector effects = effectList;
                TileSprite tileObj = tileRef;
                if (tileObj.blockGrid[tileObj.tileRow][tileObj.tileCol] != 0)
                {
                  tileObj.sprite.setVisible(false);
                }
                else
                {
                  tileObj.occupancy[tileObj.tileRow][tileObj.tileCol] = 1;
                  tileObj.sprite.setVisible(true);
                }
                if (tileObj.sprite.isVisible())
                {
                  tileObj.sprite.nextFrame();
                  for (int k = 0; k < effects.size(); k++)
                  {
                    BombCanvas sparkle = (BombCanvas)effects.elementAt(k);
                    if (tileObj.sprite.collidesWith(sparkle.playerSprite, true)) 
                    {
                      // Logic xử lý va chạm
                      if (sparkle.flipped)
                      {
                        // Only a flipped toucher gains a life for itself. Otherwise the player
                        // loses one, whichever entity touched, so an unflipped enemy can cost the
                        // player a life.
                        sparkle.lives += 1;
                        playerEffect.lifeEvent = 1;
                        playerEffect.lifeEventAmount = 1;
                      }
                      else
                      {
                        playerEffect.lives -= 1;
                        playerEffect.lifeEvent = 2;
                        playerEffect.lifeEventAmount = 1;
                      }
                      tileObj.occupancy[tileObj.tileRow][tileObj.tileCol] = 0;
                      tileObj.sprite.setVisible(false);
                      tileObj.layers.remove(tileObj.sprite);
                      tileObj.visible = false;
                      break;
                    }
                  }
                }
                if (!tile.visible)
                {
                  this.lifeItems.removeElementAt(i);
                  break;
                }
              }
              // Moles show only on a clear cell while their hit effect is hidden. A visible mole
              // ages, gives a bonus, or kills the player on contact.
              for (int i = 0; i < this.moles.size(); i++)
              {
                MoleTile mole = (MoleTile)this.moles.elementAt(i);
                MoleTile hiddenEnemy = mole;
                Vector hiddenEnemies = this.sprites;
                Player hiddenPlayer = this.player;
                Vector hiddenList = hiddenEnemies;
                MoleTile hidden = hiddenEnemy;
                if (hidden.blockGrid[hidden.row][hidden.column] != 0)
                {
                  hidden.sprite.setVisible(false);
                }
                else if ((hidden.blockGrid[hidden.row][hidden.column] == 0) && (!hidden.effectSprite.isVisible()))
                {
                  hidden.occupancy[hidden.row][hidden.column] = 1;
                  hidden.sprite.setVisible(true);
                }
                if (hidden.sprite.isVisible())
                {
                  // ageTicks grows only on frames when the mole is visible, so time spent under a
                  // block does not count toward its 50-tick limit.
                  hidden.ageTicks += 1;
                  hidden.sprite.nextFrame();
                  for (int k = 0; k < hiddenList.size(); k++)
                  {
                    BombCanvas hiddenEffect = (BombCanvas)hiddenList.elementAt(k);
                    if (hidden.sprite.collidesWith(hiddenEffect.playerSprite, true))
                    {
                      // A flipped toucher gains 2000, and the player's bonus popup shows that
                      // amount.
                      if (hiddenEffect.flipped)
                      {
                        hiddenEffect.money += 2000;
                        hiddenPlayer.bonusEvent = 1;
                        hiddenPlayer.bonusAmount = 2000;
                      }
                      else if ((!hiddenEffect.flipped) && (hiddenPlayer.frameTimer == 0)) 
                      {
                        // An unflipped toucher harms the player only when the player's frameTimer
                        // is 0. A player already in a death or hit timer is left alone.
                        if (hiddenPlayer.shieldSprite.isVisible())
                        {
                          hiddenPlayer.shieldSprite.setVisible(false);
                        }
                        // A mounted player is dismounted: the shadow hides and the body takes the
                        // flipped-effect sequence that matches its weaponLevel.
                        if (hiddenPlayer.shadowSprite.isVisible())
                        {
                          hiddenPlayer.shadowSprite.setVisible(false);
                          if (hiddenPlayer.weaponLevel == 1)
                          {
                            hiddenPlayer.playerSprite.setFrameSequence(hidden.bank.type1FlipEffect);
                          }
                          else if (hiddenPlayer.weaponLevel == 2)
                          {
                            hiddenPlayer.playerSprite.setFrameSequence(hidden.bank.type2FlipEffect);
                          }
                          else if (hiddenPlayer.weaponLevel == 3)
                          {
                            hiddenPlayer.playerSprite.setFrameSequence(hidden.bank.type3FlipEffect);
                          }
                          else if (hiddenPlayer.weaponLevel == 4)
                          {
                            hiddenPlayer.playerSprite.setFrameSequence(hidden.bank.type4FlipEffect);
                          }
                        }
                        // Setting frameTimer to 21 and idle to false starts the player's death. On
                        // the next tick the dying check near the top of run() switches to the
                        // death frames.
                        if (hiddenPlayer.frameTimer == 0)
                        {
                          hiddenPlayer.playerSprite.setFrameSequence(hidden.bank.deathFrames);
                          hiddenPlayer.idle = false;
                          hiddenPlayer.frameTimer = 21;
                        }
                      }
                      // Any contact ends the mole's visible phase and shows its effect. hitCount 1
                      // starts the countdown handled below.
                      hidden.occupancy[hidden.row][hidden.column] = 0;
                      hidden.effectSprite.setVisible(true);
                      hidden.hitCount += 1;
                      hidden.sprite.setVisible(false);
                      break;
                    }
                  }
                }
                else
                {
                  // While hidden after a hit, hitCount goes 2, 3, 4, 5; at 5 both sprites leave
                  // the layers and the mole goes inactive. The effect therefore stays about four
                  // frames.
                  if (hidden.hitCount > 0)
                  {
                    hidden.hitCount += 1;
                    if (hidden.hitCount >= 5)
                    {
                      hidden.hitCount = 0;
                      hidden.effectSprite.setVisible(false);
                      hidden.layers.remove(hidden.effectSprite);
                      hidden.layers.remove(hidden.sprite);
                      hidden.active = false;
                    }
                  }
                }
                // A mole that has been visible for 50 ticks expires and its occupancy cell is
                // cleared. A mole removed after a hit already cleared its cell at contact.
                if ((!mole.active) || (hidden.ageTicks >= 50))
                {
                  if (hidden.ageTicks >= 50)
                  {
                    this.occupancyGrid[hidden.row][hidden.column] = 0;
                  }
                  if (hidden.sprite.isVisible())
                  {
                    hidden.sprite.setVisible(false);
                    this.layerManager.remove(hidden.sprite);
                  }
                  if (hidden.effectSprite.isVisible())
                  {
                    hidden.effectSprite.setVisible(false);
                    this.layerManager.remove(hidden.effectSprite);
                  }
                  // Sprites that are still visible are hidden and detached before the entry is
                  // dropped, so no orphan sprite stays in the layer manager.
                  this.moles.removeElementAt(i);
                  break;
                }
              }
            }
            // Seconds are added by comparing whole-second buckets. With lastTickMillis 4999 and
            // now 5030, the buckets are 4 and 5, so 1 is added even though only 31 ms passed.
            l1 = System.currentTimeMillis();
            this.elapsedSeconds += (int)(l1 / 1000L - this.lastTickMillis / 1000L);
            // This runs only on update frames, so time spent in the pause menu is added on the
            // first frame after play resumes.
            this.lastTickMillis = System.currentTimeMillis();
          }
          // paintG is the same Graphics object as g under another name.
          Graphics paintG = g;
          // Only rows and columns 3..10 are pushed back into the block layer, so block changes
          // outside that area are not shown. setCell takes the column first while the grid is
          // indexed row first.
          for (int i = 3; i < 11; i++) 
            for (int j = 3; j < 11; j++) 
              this.blockLayer.setCell(j, i, this.blockGrid[i][j]);
          // For clear cells whose floor value is one of the player's floorTileIds, floorGrid is
          // refreshed from the floor layer's current cell.
          for (int i = 3; i < 11; i++) 
            for (int j = 3; j < 11; j++)
              for (int k = 0; k < this.player.floorTileIds.length; k++)
                if ((this.floorGrid[i][j] == this.player.floorTileIds[k]) && (this.blockGrid[i][j] == 0))
                {
                  this.floorGrid[i][j] = (byte)this.floorLayer.getCell(j, i);
                  break;
                }
          // The screen is cleared to black before the layers are painted, so areas outside the
          // layers do not show the previous frame.
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, getWidth(), getHeight());
          this.layerManager.paint(g, 0, 0);
          paintG.setFont(Font.getFont(0, 0, 0));
          paintG.setColor(255, 255, 255);
          // Counts are centred (HCENTER|TOP, 1|0x10) one tile right of each icon, minus the camera
          // offset. The needles, shields and lives counts go beside the player, life and money
          // icons in that order.
          paintG.drawString("x" + this.player.needles, this.player.tileSize + this.playerSprite.getX() - this.player.cameraX, this.playerSprite.getY() - this.player.cameraY, 1 | 0x10);
          paintG.drawString("x" + this.player.shields, this.player.tileSize + this.lifeSprite.getX() - this.player.cameraX, this.lifeSprite.getY() - this.player.cameraY, 1 | 0x10);
          paintG.drawString("x" + this.player.lives, this.player.tileSize + this.moneySprite.getX() - this.player.cameraX, this.moneySprite.getY() - this.player.cameraY, 1 | 0x10);
          // Money is drawn in bold large system font and yellow, three tiles right of the money
          // icon.
          paintG.setFont(Font.getFont(0, 1, 16));
          paintG.setColor(255, 242, 0);
          paintG.drawString("$" + this.player.money, 3 * this.player.tileSize + this.moneySprite.getX() - this.player.cameraX, this.moneySprite.getY() - this.player.cameraY, 1 | 0x10);
          paintG.setColor(255, 255, 255);
          // Codes 1 and 2 show a gain and codes 3 to 6 a loss. All six share moneyPopupTimer, so a
          // new money event during a popup continues the same rise.
          if (this.player.moneyEvent == 1)
          {
          	this.moneyPopupTimer += 1;
            paintG.drawString("$+" + this.player.moneyEventAmount, this.player.playerSprite.getX() - this.player.cameraX, this.player.playerSprite.getY() - this.player.cameraY - this.player.tileSize - 2 * this.moneyPopupTimer, 1 | 0x10);
          }
          else if (this.player.moneyEvent == 2)
          {
          	this.moneyPopupTimer += 1;
            paintG.drawString("$+" + this.player.moneyEventAmount, this.player.playerSprite.getX() - this.player.cameraX, this.player.playerSprite.getY() - this.player.cameraY - this.player.tileSize - 2 * this.moneyPopupTimer, 1 | 0x10);
          }
          else if (this.player.moneyEvent == 3)
          {
          	this.moneyPopupTimer += 1;
            paintG.drawString("$-" + this.player.moneyEventAmount, this.player.playerSprite.getX() - this.player.cameraX, this.player.playerSprite.getY() - this.player.cameraY - this.player.tileSize - 2 * this.moneyPopupTimer, 1 | 0x10);
          }
          else if (this.player.moneyEvent == 4)
          {
          	this.moneyPopupTimer += 1;
            paintG.drawString("$-" + this.player.moneyEventAmount, this.player.playerSprite.getX() - this.player.cameraX, this.player.playerSprite.getY() - this.player.cameraY - this.player.tileSize - 2 * this.moneyPopupTimer, 1 | 0x10);
          }
          else if (this.player.moneyEvent == 5)
          {
          	this.moneyPopupTimer += 1;
            paintG.drawString("$-" + this.player.moneyEventAmount, this.player.playerSprite.getX() - this.player.cameraX, this.player.playerSprite.getY() - this.player.cameraY - this.player.tileSize - 2 * this.moneyPopupTimer, 1 | 0x10);
          }
          else if (this.player.moneyEvent == 6)
          {
          	this.moneyPopupTimer += 1;
            paintG.drawString("$-" + this.player.moneyEventAmount, this.player.playerSprite.getX() - this.player.cameraX, this.player.playerSprite.getY() - this.player.cameraY - this.player.tileSize - 2 * this.moneyPopupTimer, 1 | 0x10);
          }
          // Life and bonus popups are drawn in red and keep their own timers, so they can show
          // alongside a money popup.
          if (this.player.lifeEvent == 1)
          {
          	this.lifePopupTimer += 1;
            paintG.setColor(255, 0, 0);
            paintG.drawString("Life+" + this.player.lifeEventAmount, this.player.playerSprite.getX() - this.player.cameraX, this.player.playerSprite.getY() - this.player.cameraY - this.player.tileSize - 2 * this.lifePopupTimer, 1 | 0x10);
          }
          else if (this.player.lifeEvent == 2)
          {
          	this.lifePopupTimer += 1;
            paintG.setColor(255, 0, 0);
            paintG.drawString("Life-" + this.player.lifeEventAmount, this.player.playerSprite.getX() - this.player.cameraX, this.player.playerSprite.getY() - this.player.cameraY - this.player.tileSize - 2 * this.lifePopupTimer, 1 | 0x10);
          }
          if (this.player.bonusEvent == 1)
          {
          	this.bonusPopupTimer += 1;
            paintG.setColor(255, 0, 0);
            paintG.drawString("$+" + this.player.bonusAmount, this.player.playerSprite.getX() - this.player.cameraX, this.player.playerSprite.getY() - this.player.cameraY - this.player.tileSize - 2 * this.bonusPopupTimer, 1 | 0x10);
          }
          // Each popup is cleared after 10 frames, having risen 2 x 10 = 20 px above its start one
          // tile over the player.
          if (this.moneyPopupTimer == 10)
          {
            this.moneyPopupTimer = 0;
            this.player.moneyEvent = 0;
          }
          if (this.lifePopupTimer == 10)
          {
            this.lifePopupTimer = 0;
            this.player.lifeEvent = 0;
          }
          if (this.bonusPopupTimer == 10)
          {
            this.bonusPopupTimer = 0;
            this.player.bonusEvent = 0;
          }
          // Negative money ends the run: the player's values are copied into the canvas fields so
          // onMoneyLost can pass them on to the next screen.
          if (this.player.money < 0)
          {
            this.money = this.player.money;
            this.lives = this.player.lives;
            this.needles = this.player.needles;
            this.shields = this.player.shields;
            paintG.setColor(255, 255, 255);
            // View mode 1 uses the bold default-face font, and other modes use a small bold
            // proportional font for the two-line message.
            if (this.displayMode == 1)
            {
              paintG.setFont(Font.getFont(0, 1, 0));
            }
            else
            {
              paintG.setFont(Font.getFont(64, 1, 8));
            }
            paintG.drawString(this.messages[2], getWidth() / 2, getHeight() / 2, 1 | 0x10);
            paintG.drawString(this.messages[3], getWidth() / 2, getHeight() / 2 + 20, 1 | 0x10);
            flushGraphics();
            // onMoneyLost blocks this thread for about 8 seconds in all, then switches the display
            // to a BattleCanvas.
            onMoneyLost();
          }
          // Out of lives while spawnTimer is at most 5 shows the out-of-lives message and also
          // goes through onMoneyLost.
          if ((this.player.lives == 0) && (this.spawnTimer <= 5))
          {
            this.money = this.player.money;
            this.lives = this.player.lives;
            this.needles = this.player.needles;
            this.shields = this.player.shields;
            paintG.setColor(255, 255, 255);
            if (this.displayMode == 1)
            {
              paintG.setFont(Font.getFont(0, 1, 0));
            }
            else
            {
              paintG.setFont(Font.getFont(64, 1, 8));
            }
            paintG.drawString(this.messages[4], getWidth() / 2, getHeight() / 2, 1 | 0x10);
            flushGraphics();
            onMoneyLost();
          }
          // Losing: no lives while not winning, or no ground enemies left with the player on its
          // last life and frameTimer at least 20 before the victory count reaches 50. The lose
          // message shows and onLivesLost opens the SlotCanvas.
          if (((this.player.lives == 0) && (this.winDelayTicks == 0)) || ((this.groundEnemies.size() == 0) && (this.player.lives == 1) && (this.player.frameTimer >= 20) && (this.winDelayTicks < 50)))
          {
            this.money = this.player.money;
            this.lives = this.player.lives;
            this.needles = this.player.needles;
            this.shields = this.player.shields;
            paintG.setColor(255, 0, 0);
            paintG.drawString(this.messages[1], getWidth() / 2, getHeight() / 2, 1 | 0x10);
            flushGraphics();
            onLivesLost();
          }
          // Winning re-enters onLevelWon on every frame. That method advances the victory
          // animation and moves to the next screen once winDelayTicks passes 50.
          if ((this.player.lives > 0) && (this.groundEnemies.size() == 0))
          {
            paintG.setColor(255, 255, 255);
            paintG.drawString(this.messages[0], getWidth() / 2, getHeight() / 2, 1 | 0x10);
            onLevelWon();
          }
          // The pause menu is drawn over the frozen scene. Its rows are measured down from menuTop
          // - width/4 in icon heights: CONTINUE at 2 and BACK MENU at 3.
          if (this.showingPauseMenu)
          {
            Font menuFont = Font.getFont(64, 1, 0);
            paintG.setFont(menuFont);
            paintG.setColor(255, 255, 255);
            paintG.drawString("CONTINUE", this.hudCenterX, this.menuTop - getWidth() / 4 + 2 * this.playerSprite.getHeight(), Graphics.TOP | Graphics.LEFT);
            paintG.drawString("BACK MENU", this.hudCenterX, this.menuTop - getWidth() / 4 + 3 * this.playerSprite.getHeight(), Graphics.TOP | Graphics.LEFT);
            // The quit-penalty warning appears only while BACK MENU is selected, one icon height
            // below that row.
            if (this.exitOptionSelected)
            {
              paintG.setFont(Font.getFont(64, 1, 8));
              paintG.drawString(this.messages[5], this.hudCenterX, this.menuTop - getWidth() / 4 + 4 * this.playerSprite.getHeight(), 1 | 0x10);
            }
            paintG.setColor(255, 255, 255);
            // The cursor is a rounded square the size of the font height, drawn one icon width
            // left of the text column. Arcs of 90 make it a circle.
            paintG.fillRoundRect(this.cursorX - this.playerSprite.getWidth(), this.cursorY, menuFont.getHeight(), menuFont.getHeight(), 90, 90);
          }
          // The whole frame is pushed to the display in one flush, after all overlays are drawn.
          flushGraphics(0, 0, getWidth(), getHeight());
          Runtime.getRuntime().gc();
        }
        // The loop keeps a 75 ms period: a 30 ms frame waits 45 ms. A frame that overran only
        // yields to other threads.
        l1 = System.currentTimeMillis() - startTime;
        if (l1 < this.frameDelay) 
          synchronized (this)
          {
            wait(this.frameDelay - l1);
          }
        else Thread.yield();
      }
      Runtime.getRuntime().gc(); return;
    } catch (Exception e) { } 
  }

  /**
   * Chooses the floor theme and block layout, creates the enemies and the Player, copies layer
   * cells into the grids, and places the level's pickups on random allowed cells.
   */
  private void loadLevel(int levelIndex)
  {
    // The theme follows this.level % 10 rather than the argument. Level 13 gives 3 and theme B,
    // while levels ending in 0 or 9 fall to theme E.
    switch (this.level % 10)
    {
    case 1: case 2:
        this.floorLayer = this.resources.floorLayerA();
        break;
    case 3: case 4:
        this.floorLayer = this.resources.floorLayerB();
        break;
    case 5: case 6:
        this.floorLayer = this.resources.floorLayerC();
        break;
    case 7: case 8:
        this.floorLayer = this.resources.floorLayerD();
        break;
    default:
        this.floorLayer = this.resources.floorLayerE();
    }
    // Each of the 30 layouts gets its own block layer, one to three ground chasers and at most one
    // flying monster. The two numbers before displayMode differ per enemy.
    switch (levelIndex)
    {
    case 0:
      this.blockLayer = this.resources.levelBlocks0();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 7, 6, this.displayMode));
      break;
    case 1:
      this.blockLayer = this.resources.levelBlocks1();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      break;
    case 2:
      this.blockLayer = this.resources.levelBlocks2();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 10, 4, this.flyingEnemies, this.displayMode));
      break;
    case 3:
      this.blockLayer = this.resources.levelBlocks3();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      break;
    case 4:
      this.blockLayer = this.resources.levelBlocks4();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 10, 3, this.flyingEnemies, this.displayMode));
      break;
    case 5:
      this.blockLayer = this.resources.levelBlocks5();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      break;
    case 6:
      this.blockLayer = this.resources.levelBlocks6();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 10, 3, this.flyingEnemies, this.displayMode));
      break;
    case 7:
      this.blockLayer = this.resources.levelBlocks7();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      break;
    case 8:
      this.blockLayer = this.resources.levelBlocks8();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 9, 4, this.flyingEnemies, this.displayMode));
      break;
    case 9:
      this.blockLayer = this.resources.levelBlocks9();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      break;
    case 10:
      this.blockLayer = this.resources.levelBlocks10();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 6, 10, this.flyingEnemies, this.displayMode));
      break;
    case 11:
      this.blockLayer = this.resources.levelBlocks11();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 5, 7, this.displayMode));
      break;
    case 12:
      this.blockLayer = this.resources.levelBlocks12();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 4, 8, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 7, 8, this.flyingEnemies, this.displayMode));
      break;
    case 13:
      this.blockLayer = this.resources.levelBlocks13();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 6, 6, this.flyingEnemies, this.displayMode));
      break;
    case 14:
      this.blockLayer = this.resources.levelBlocks14();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 7, 5, this.flyingEnemies, this.displayMode));
      break;
    case 15:
      this.blockLayer = this.resources.levelBlocks15();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 7, 5, this.flyingEnemies, this.displayMode));
      break;
    case 16:
      this.blockLayer = this.resources.levelBlocks16();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 10, 3, this.flyingEnemies, this.displayMode));
      break;
    case 17:
      this.blockLayer = this.resources.levelBlocks17();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 8, 4, this.flyingEnemies, this.displayMode));
      break;
    case 18:
      this.blockLayer = this.resources.levelBlocks18();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 7, 7, this.flyingEnemies, this.displayMode));
      break;
    case 19:
      this.blockLayer = this.resources.levelBlocks19();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 7, 5, this.flyingEnemies, this.displayMode));
      break;
    case 20:
      this.blockLayer = this.resources.levelBlocks20();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 9, 4, this.flyingEnemies, this.displayMode));
      break;
    case 21:
      this.blockLayer = this.resources.levelBlocks21();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 10, 10, this.flyingEnemies, this.displayMode));
      break;
    case 22:
      this.blockLayer = this.resources.levelBlocks22();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 6, 7, this.flyingEnemies, this.displayMode));
      break;
    case 23:
      this.blockLayer = this.resources.levelBlocks23();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 3, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 7, 7, this.flyingEnemies, this.displayMode));
      break;
    case 24:
      this.blockLayer = this.resources.levelBlocks24();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.flyingEnemies.addElement(new Monster(this.resources, this.blockGrid, this.layerManager, this.blockLayer, this.level, 7, 7, this.flyingEnemies, this.displayMode));
      break;
    case 25:
      this.blockLayer = this.resources.levelBlocks25();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 7, 6, this.displayMode));
      break;
    case 26:
      this.blockLayer = this.resources.levelBlocks26();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 5, 10, this.displayMode));
      break;
    case 27:
      this.blockLayer = this.resources.levelBlocks27();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 7, 6, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 4, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 8, 9, this.displayMode));
      break;
    case 28:
      this.blockLayer = this.resources.levelBlocks28();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 7, 5, this.displayMode));
      break;
    case 29:
      this.blockLayer = this.resources.levelBlocks29();
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 3, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 10, 10, this.displayMode));
      this.groundEnemies.addElement(new MazeChaser(this.resources, this.blockGrid, this.floorGrid, this.occupancyGrid, this.layerManager, this.blockLayer, this.sprites, this.groundEnemies, this.level, 4, 8, this.displayMode));
    }
    // Both grids take the layers' starting cells row by row. The grids must be filled before the
    // Player and the pickups below are created and read them.
    for (int i = 0; i < 14; i++)
      for (int j = 0; j < 14; j++)
      {
        this.blockGrid[i][j] = (byte)this.blockLayer.getCell(j, i);
        this.floorGrid[i][j] = (byte)this.floorLayer.getCell(j, i);
      }
    // Small mode swaps both layers to the 18x18 tile image after copying; the cell indices already
    // stored in the grids stay the same.
    if (this.displayMode == 2)
    {
      this.floorLayer.setStaticTileSet(this.resources.tileSetImage(), 18, 18);
      this.blockLayer.setStaticTileSet(this.resources.tileSetImage(), 18, 18);
    }
    // The Player gets the canvas's carried-over lives, needles, shields and money. The constructor
    // then overwrites bombs, range, haste and mount.
    this.player = new Player(this.resources, this.blockGrid, this.floorGrid, this.layerManager, this.blockLayer, this.sprites, 3, 3, this.lives, this.needles, this.shields, this.money, this.displayMode);
    // Levels 1..6 get two of each item, and the amounts shrink in later bands. Level 0 and every
    // level from 25 up take the last branch: no bomb or haste items, and one range and one mount
    // item.
    if ((this.level > 0) && (this.level < 7))
    {
      this.bombItemCount = 2;
      this.rangeItemCount = 2;
      this.hasteItemCount = 2;
      this.mountItemCount = 2;
    }
    else if ((this.level >= 7) && (this.level < 12))
    {
      this.bombItemCount = 1;
      this.rangeItemCount = 2;
      this.hasteItemCount = 1;
      this.mountItemCount = 2;
    }
    else if ((this.level >= 12) && (this.level < 19))
    {
      this.bombItemCount = 1;
      this.rangeItemCount = 2;
      this.hasteItemCount = 1;
      this.mountItemCount = 1;
    }
    else if ((this.level >= 19) && (this.level < 25))
    {
      this.bombItemCount = 1;
      this.rangeItemCount = 1;
      this.hasteItemCount = 1;
      this.mountItemCount = 1;
    }
    else
    {
      this.bombItemCount = 0;
      this.rangeItemCount = 1;
      this.hasteItemCount = 0;
      this.mountItemCount = 1;
    }
    // cells already holding an item
    int[][] usedCells = new int[14][14];
    for (int i = 0; i < 14; i++)
      for (int j = 0; j < 14; j++) 
        usedCells[i][j] = 0;
    // Each item draws a random cell in rows and columns 3..10 and is placed only if that cell's
    // block value is one of the player's spawnTileIds and no item is there yet.
    for (int i = 0; i < this.rangeItemCount; i++)
    {
      int j = this.random.nextInt(8) + 3;
      int k = this.random.nextInt(8) + 3;
      for (int m = 0; m < this.player.spawnTileIds.length; m++)
      {
        if ((this.blockGrid[j][k] == this.player.spawnTileIds[m]) && (usedCells[j][k] == 0))
        {
          this.rangeItems.addElement(new TrapTile(this.resources, this.blockGrid, this.occupancyGrid, this.layerManager, this.displayMode, this.rangeItems, k, j));
          usedCells[j][k] = 1;
          break;
        }
        // On a miss the counter steps back so the same item is tried again. Placement therefore
        // ends only once a match is drawn, and an empty spawnTileIds array skips the item instead.
        if (m == this.player.spawnTileIds.length - 1) i--;
      }
    }
    for (int i = 0; i < this.bombItemCount; i++)
    {
      int j = this.random.nextInt(8) + 3;
      int k = this.random.nextInt(8) + 3;
      for (int m = 0; m < this.player.spawnTileIds.length; m++)
      {
        if ((this.blockGrid[j][k] == this.player.spawnTileIds[m]) && (usedCells[j][k] == 0))
        {
          this.bombItems.addElement(new HiddenItem(this.resources, this.blockGrid, this.occupancyGrid, this.layerManager, this.displayMode, this.bombItems, k, j));
          usedCells[j][k] = 1;
          break;
        }
        if (m == this.player.spawnTileIds.length - 1) i--;
      }
    }
    for (int i = 0; i < this.hasteItemCount; i++)
    {
      int j = this.random.nextInt(8) + 3;
      int k = this.random.nextInt(8) + 3;
      for (int m = 0; m < this.player.spawnTileIds.length; m++)
      {
        if ((this.blockGrid[j][k] == this.player.spawnTileIds[m]) && (usedCells[j][k] == 0))
        {
          this.hasteItems.addElement(new HiddenTile(this.resources, this.blockGrid, this.occupancyGrid, this.layerManager, this.displayMode, this.hasteItems, k, j));
          usedCells[j][k] = 1;
          break;
        }
        if (m == this.player.spawnTileIds.length - 1) i--;
      }
    }
    for (int i = 0; i < this.mountItemCount; i++)
    {
      int j = this.random.nextInt(8) + 3;
      int k = this.random.nextInt(8) + 3;
      for (int m = 0; m < this.player.spawnTileIds.length; m++)
      {
        if ((this.blockGrid[j][k] == this.player.spawnTileIds[m]) && (usedCells[j][k] == 0))
        {
          this.mountItems.addElement(new ActorSprite(this.resources, this.blockGrid, this.occupancyGrid, this.layerManager, this.displayMode, this.mountItems, k, j));
          usedCells[j][k] = 1;
          break;
        }
        if (m == this.player.spawnTileIds.length - 1) i--;
      }
    }
    // Layouts 16..29 (level % 30 above 15) also get exactly one life tile and one mole, placed
    // with the same retry rule.
    if (this.level % 30 > 15)
    {
      for (int i = 0; i < 1; i++)
      {
        int j = this.random.nextInt(8) + 3;
        int k = this.random.nextInt(8) + 3;
        for (int m = 0; m < this.player.spawnTileIds.length; m++)
        {
          if ((this.blockGrid[j][k] == this.player.spawnTileIds[m]) && (usedCells[j][k] == 0))
          {
            this.lifeItems.addElement(new TileSprite(this.resources, this.blockGrid, this.occupancyGrid, this.layerManager, this.displayMode, this.lifeItems, k, j));
            usedCells[j][k] = 1;
            break;
          }
          if (m == this.player.spawnTileIds.length - 1) i--;
        }
      }
      for (int i = 0; i < 1; i++)
      {
        int j = this.random.nextInt(8) + 3;
        int k = this.random.nextInt(8) + 3;
        for (int m = 0; m < this.player.spawnTileIds.length; m++)
        {
          if ((this.blockGrid[j][k] == this.player.spawnTileIds[m]) && (usedCells[j][k] == 0))
          {
            this.moles.addElement(new MoleTile(this.resources, this.blockGrid, this.occupancyGrid, this.layerManager, this.displayMode, this.moles, k, j));
            usedCells[j][k] = 1;
            break;
          }
          if (m == this.player.spawnTileIds.length - 1) i--;
        }
      }
    }
  }
  /**
   * Stops all processing and drops every reference the canvas holds. The int snapshot fields are
   * kept, because the screen-change methods read them after this call.
   */
  private void releaseResources()
  {
    // Clearing running first stops key forwarding and frame work before the references below
    // become null.
    this.running = false;
    this.groundEnemies.removeAllElements();
    this.flyingEnemies.removeAllElements();
    this.hasteItems.removeAllElements();
    this.bombItems.removeAllElements();
    this.rangeItems.removeAllElements();
    this.mountItems.removeAllElements();
    this.coins.removeAllElements();
    // The lists are emptied before being dropped so that other holders of the same Vector
    // instances see them empty too.
    this.sprites.removeAllElements();
    this.lifeItems.removeAllElements();
    this.moles.removeAllElements();
    this.sprites = null;
    this.groundEnemies = null;
    this.flyingEnemies = null;
    this.hasteItems = null;
    this.bombItems = null;
    this.rangeItems = null;
    this.mountItems = null;
    this.coins = null;
    this.lifeItems = null;
    this.moles = null;
    this.playerSprite = null;
    // Nulling gameThread makes the thread test in run() fail, so the frame loop ends.
    this.gameThread = null;
    this.random = null;
    this.floorLayer = null;
    this.blockLayer = null;
    this.player = null;
    this.lifeSprite = null;
    this.moneySprite = null;
    this.resources = null;
    this.blockGrid = null;
    this.floorGrid = null;
    this.occupancyGrid = null;
    this.layerManager = null;
    this.messages = null;
    // The Menu command is removed so it can no longer be chosen on this dying canvas.
    removeCommand(this.menuCommand);
    this.menuCommand = null;
    Runtime.getRuntime().gc();
  }

  /**
   * Release events reach the player only while the canvas is running, including while the pause
   * menu is up.
   */
  protected final void keyReleased(int keyCode)
  {
    super.keyReleased(keyCode);
    if (this.running)
    {
      this.player.keyReleased(keyCode);
    }
  }

  /**
   * Presses go to the player during play. With the pause menu open they move the cursor or choose
   * an option instead.
   */
  protected final void keyPressed(int keyCode)
  {
    super.keyPressed(keyCode);
    if ((this.running) && (!this.showingPauseMenu))
    {
      this.player.keyPressed(keyCode);
    }
    else if ((this.running) && (this.showingPauseMenu))
    {
      switch (getGameAction(keyCode))
      {
      // UP snaps the cursor to the CONTINUE row and hides the quit warning, and DOWN snaps it to
      // BACK MENU and shows the warning. Extra presses change nothing.
      case UP:
        if (this.cursorY > this.menuTop - getWidth() / 4 + 2 * this.playerSprite.getHeight()) this.cursorY = (this.menuTop - getWidth() / 4 + 2 * this.playerSprite.getHeight());
        this.exitOptionSelected = false;
        break;
      case DOWN:
        if (this.cursorY < this.menuTop - getWidth() / 4 + 3 * this.playerSprite.getHeight()) this.cursorY = (this.menuTop - getWidth() / 4 + 3 * this.playerSprite.getHeight());
        this.exitOptionSelected = true;
        break;
      case FIRE:
        // The cursor row is compared exactly with the CONTINUE expression. Any other value counts
        // as BACK MENU.
        if (this.cursorY == this.menuTop - getWidth() / 4 + 2 * this.playerSprite.getHeight())
        {
          this.showingPauseMenu = false;
          // Closing the menu resets the player's pauseTicks before the loop resumes updating.
          this.player.pauseTicks = 0;
        }
        else
        {
          try
          {
            Graphics g = getGraphics();
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255, 0, 0);
            Font font = Font.getFont(64, 1, 16);
            g.setFont(font);
            g.drawString("NOW LOADING...", getWidth() / 2, getHeight() / 2, 1 | 0x10);
            flushGraphics();
            // Quitting costs 100 from the player's money, as the warning says. The other counters
            // are copied unchanged.
            this.money = (this.player.money - 100);
            this.lives = this.player.lives;
            this.needles = this.player.needles;
            this.shields = this.player.shields;
            releaseResources();
            // The save store is loaded and then written with level - 1, the reduced money and the
            // current time, lives, needles and shields.
            LevelData saved = new LevelData(BomMidlet.scoreRMSName);
            saved.load();
            saved.save(this.level - 1, this.money, this.elapsedSeconds, this.lives, this.needles, this.shields);
            Runtime.getRuntime().gc();
            // The loading screen stays up 3 seconds on the event thread before the main menu
            // replaces this canvas.
            Thread.sleep(3000L);
            this.midlet.display.setCurrent(new MainMenu(this.midlet));
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        break;
      }
    }
  }

  /**
   * Only the Menu command is handled. It just raises the flag that run() and keyPressed check.
   */
  public final void commandAction(Command c, Displayable d)
  {
    if (c == this.menuCommand) this.showingPauseMenu = true;
  }

  /**
   * Runs the victory sequence across frames. The first call freezes the player and starts the win
   * frames, later calls step the animation, and after 50 ticks it moves on to a BattleCanvas.
   */
  private void onLevelWon() throws InterruptedException
  {
    try
    {
      if ((this.player.lives > 0) && (this.groundEnemies.size() == 0))
      {
        if (this.winDelayTicks == 0)
        {
          // This increment plus the one below takes the count to 2 on the first call. Because it
          // is now nonzero, run() stops updating the world.
          this.winDelayTicks += 1;
          this.player.idle = false;
          // A mounted player animates its shadow sprite and an unmounted one its body sprite.
          if (this.player.shadowSprite.isVisible()) this.player.shadowSprite.setFrameSequence(this.resources.winFrames); else this.player.playerSprite.setFrameSequence(this.resources.winFrames);
        }
        if (this.winDelayTicks > 0)
        {
          this.winDelayTicks += 1;
          // The animation advances on every fifth tick (5, 10, ..., 50), giving ten frame steps
          // before the switch.
          if ((this.player.shadowSprite.isVisible()) && (this.winDelayTicks % 5 == 0)) this.player.shadowSprite.nextFrame(); else if (this.winDelayTicks % 5 == 0) this.player.playerSprite.nextFrame();
        }
        // The count passes 50 on the fiftieth call, about 3.7 seconds at the target rate. Then the
        // loading screen shows, state is copied and released, and the next screen starts.
        if (this.winDelayTicks > 50)
        {
          Graphics g = getGraphics();
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, getWidth(), getHeight());
          g.setColor(255, 0, 0);
          Font font = Font.getFont(64, 1, 0);
          g.setFont(font);
          g.drawString("NOW LOADING...", getWidth() / 2, getHeight() / 2, 1 | 0x10);
          flushGraphics();
          this.money = this.player.money;
          this.lives = this.player.lives;
          this.needles = this.player.needles;
          this.shields = this.player.shields;
          releaseResources();
          Thread.sleep(3000L);
          // The BattleCanvas gets the same level number together with the carried counters and
          // elapsed time.
          BattleCanvas shop = new BattleCanvas(this.midlet, this.needles, this.shields, this.lives, this.money, this.elapsedSeconds, this.level, this.displayMode);
          shop.startGame();
          this.midlet.display.setCurrent(shop);
          Runtime.getRuntime().gc();
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Handles the out-of-money and out-of-lives endings. It keeps the message up for 5 seconds,
   * shows the loading screen for 3 more, then starts a BattleCanvas one level back.
   */
  private void onMoneyLost()
  {
    try
    {
      Thread.sleep(5000L);
      BattleCanvas shop;
      Graphics g = getGraphics();
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(255, 0, 0);
      Font font = Font.getFont(64, 1, 16);
      g.setFont(font);
      g.drawString("NOW LOADING...", getWidth() / 2, getHeight() / 2, 1 | 0x10);
      flushGraphics();
      // Resources are released only after the loading text is flushed, since drawing still needs
      // this canvas.
      releaseResources();
      Thread.sleep(3000L);
      // level - 1 is handed on, so the run resumes one level behind the current one.
      shop = new BattleCanvas(this.midlet, this.needles, this.shields, this.lives, this.money, this.elapsedSeconds, this.level - 1, this.displayMode);
      shop.startGame();
      this.midlet.display.setCurrent(shop);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    catch (InterruptedException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Handles the lose ending. It waits 5 seconds on the lose message, shows the loading screen,
   * releases resources and opens a SlotCanvas with the final values.
   */
  private void onLivesLost()
  {
    try
    {
      Thread.sleep(5000L);
      SlotCanvas nameEntry;
      Graphics g = getGraphics();
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(255, 0, 0);
      Font font = Font.getFont(64, 1, 16);
      g.setFont(font);
      g.drawString("NOW LOADING...", getWidth() / 2, getHeight() / 2, 1 | 0x10);
      flushGraphics();
      releaseResources();
      Thread.sleep(3000L);
      // The SlotCanvas gets the current level unchanged, along with needles, shields, lives, money
      // and elapsed seconds.
      nameEntry = new SlotCanvas(this.midlet, this.needles, this.shields, this.lives, this.money, this.elapsedSeconds, this.level, this.displayMode);
      nameEntry.startGame();
      this.midlet.display.setCurrent(nameEntry);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
