/*
 * Runs the human player on the board grid one tick at a time: timers, his bombs, the
 * caught-and-restart animation, key-driven steps, camera and blast hits, in the order BattleTest's
 * tick calls them. A frameTimer above zero means he is caught, which blocks the keys and starts
 * the countdown to losing a life. A visible shadowSprite means he is mounted, and a visible
 * shieldSprite means blasts pass him by. Needles and shields are spent in keyPressed, outside the
 * tick.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

// the human player: walks a tile at a time with the arrows, lays bombs with select,
// uses a needle (key 1) or a shield (key 3) bought in the shop
final class Player extends BombCanvas {
    // breakable blocks that may hide an item
    byte[] spawnTileIds = {7, 8, 9, 10};
    // bushes a bomb copies into the floor grid
    byte[] floorTileIds = {17, 18, 27, 33};

    int score;
    int needles;
    int shields;
    int cameraX, cameraY;
    int moneyEvent, moneyEventAmount, lifeEvent, lifeEventAmount, bonusEvent, bonusAmount;
    int pauseTicks;  // ticks since the pause menu closed

    /**
     * The tile he started the battle on; after a lost life he goes back there, not to the place he
     * was caught.
     */
    private int startColumn, startRow;

    public Player(SpriteBank bank, byte[][] map, byte[][] floor, LayerManager layers, TiledLayer layer, Vector walkers,
                  int column, int row, int lives, int needles, int shields, int money, int layoutMode) {
        grid = map;
        underlay = floor;
        tileMap = layer;
        this.layers = layers;
        assets = bank;
        this.walkers = walkers;
        this.layoutMode = layoutMode;
        bombs = new Vector();
        flipped = true;
        weaponLevel = 3;
        this.lives = lives;
        this.needles = needles;
        this.shields = shields;
        this.money = money;
        startColumn = column;
        startRow = row;

        // Layout 2 switches to 18 px tiles and 18 px frames, and the start position below is
        // computed after this choice.
        tileSize = 24;
        playerSprite = new Sprite(bank.bigSprite(), 24, 24);
        shadowSprite = new Sprite(bank.bigSprite(), 24, 24);
        shieldSprite = new Sprite(bank.needleImage(), 24, 24);
        if (layoutMode == 2) {
            tileSize = 18;
            playerSprite.setImage(bank.bigSpriteAlt(), 18, 18);
            shadowSprite.setImage(bank.bigSpriteAlt(), 18, 18);
            shieldSprite.setImage(bank.needleSmallImage(), 18, 18);
        }
        shadowSprite.setFrameSequence(bank.type3FlipEffect);
        shadowSprite.setVisible(false);
        shieldSprite.setFrameSequence(bank.shieldFrames);
        shieldSprite.setVisible(false);
        playerSprite.setPosition(column * tileSize, row * tileSize);
        playerSprite.setFrameSequence(bank.playerDownFrames);
        // Direction 2 is down, which matches playerDownFrames set just above; face reads 1 as
        // right, 2 as down, 3 as left and any other value as up.
        direction = 2;
        // LayerManager draws lower indices on top, so the shield covers the mount shadow, and the
        // shadow covers the player.
        layers.append(shieldSprite);
        layers.append(shadowSprite);
        layers.append(playerSprite);
    }

    // the walking look for the direction, on foot or mounted
    private void face() {
        // A visible shadow means he is mounted, which needs a rider sequence and a mount sequence
        // for the same way.
        if (shadowSprite.isVisible()) {
            if (direction == 1) {
                playerSprite.setFrameSequence(assets.rightFlippedSprite);
                shadowSprite.setFrameSequence(assets.rightFlippedShadow);
            } else if (direction == 2) {
                playerSprite.setFrameSequence(assets.downFlippedSprite);
                shadowSprite.setFrameSequence(assets.downFlippedShadow);
            } else if (direction == 3) {
                playerSprite.setFrameSequence(assets.leftFlippedSprite);
                shadowSprite.setFrameSequence(assets.leftFlippedShadow);
            } else {
                playerSprite.setFrameSequence(assets.upFlippedSprite);
                shadowSprite.setFrameSequence(assets.upFlippedShadow);
            }
        } else if (direction == 1) {
            playerSprite.setFrameSequence(assets.playerRightFrames);
        } else if (direction == 2) {
            playerSprite.setFrameSequence(assets.playerDownFrames);
        } else if (direction == 3) {
            playerSprite.setFrameSequence(assets.playerLeftFrames);
        } else {
            playerSprite.setFrameSequence(assets.playerUpFrames);
        }
    }

    final void tickTimers() {
        tickTimer();
        bombCooldown++;
        pauseTicks++;
        // the shield wears off
        if (shieldTicks > 0) {
            shieldTicks--;
            if (shieldTicks == 0) {
                shieldSprite.setVisible(false);
            }
        }
    }

    final void updateBombs() {
        explodeBombs(this);
    }

    // the caught player: his timer runs out, he loses a life and starts again while lives remain
    final void updateAnimation() {
        if (dying) {
            playerSprite.nextFrame();
            // The restart needs a timer above 40; with no lives left the reset is skipped and he
            // is left dying.
            if (frameTimer > 40) {
                lives--;
                if (lives > 0) {
                    frameTimer = 0;
                    dying = false;
                    idle = true;
                    upSteps = 0;
                    downSteps = 0;
                    leftSteps = 0;
                    rightSteps = 0;
                    // Clearing the step counters drops any step in progress, so he appears whole
                    // on the start cell.
                    playerSprite.setPosition(startColumn * tileSize, startRow * tileSize);
                    face();
                }
            }
        }
    }

    final void handleKeys(int keyStates) {
        // No walking and no bombs while caught.
        if (frameTimer > 0) {
            return;
        }
        // The can flags tested below are set back to true at the end of this method, so a blocked
        // way lasts only until the next updateCollisions.
        updateCollisions();
        int way = 0;
        // Only one way counts per tick: right before down, before left, before up when several
        // arrows are held, and any arrow wins over select.
        if ((keyStates & RIGHT_PRESSED) != 0) {
            way = 1;
        } else if ((keyStates & DOWN_PRESSED) != 0) {
            way = 2;
        } else if ((keyStates & LEFT_PRESSED) != 0) {
            way = 3;
        } else if ((keyStates & UP_PRESSED) != 0) {
            way = 4;
        }
        if (way != 0) {
            // He turns even when the way is blocked, so pressing into a wall still faces it.
            if (way != direction) {
                direction = way;
                face();
            }
            if (way == 1 && canRight) {
                moveRight();
            } else if (way == 2 && canDown) {
                moveDown();
            } else if (way == 3 && canLeft) {
                moveLeft();
            } else if (way == 4 && canUp) {
                moveUp();
            }
        } else if ((keyStates & FIRE_PRESSED) != 0 && pauseTicks > 2) {
            dropBomb();
        }
        canUp = true;
        canDown = true;
        canLeft = true;
        canRight = true;
    }

    final void updatePosition() {
        // Haste changes the step speed only between steps, so a step already under way keeps its
        // frame count.
        if (haste && downSteps == 0 && leftSteps == 0 && rightSteps == 0 && upSteps == 0) {
            stepFrames = 4;
        }
        animateMove();
        if (shadowSprite.isVisible()) {
            shadowSprite.setPosition(playerSprite.getX(), playerSprite.getY() - 10);
        }
        shieldSprite.setPosition(playerSprite.getX(), playerSprite.getY());
        // keep him in the middle of the view, inside the board
        cameraX = Math.max(0, Math.min(playerSprite.getX() + tileSize / 2 - getWidth() / 2, mapSize * tileSize - getWidth()));
        cameraY = Math.max(0, Math.min(playerSprite.getY() + tileSize / 2 - getHeight() / 2, mapSize * tileSize - getHeight()));
        layers.setViewWindow(cameraX, cameraY, getWidth(), getHeight());
    }

    // a visible blast part catches every walker it touches that is not caught yet
    final void checkCollisions(Player player) {
        for (int w = 0; w < walkers.size(); w++) {
            Vector laid = ((BombCanvas) walkers.elementAt(w)).bombs;
            for (int b = 0; laid != null && b < laid.size(); b++) {
                Vector parts = ((Blast) laid.elementAt(b)).partList;
                for (int p = 0; p < parts.size(); p++) {
                    Sprite part = (Sprite) parts.elementAt(p);
                    for (int t = 0; t < walkers.size(); t++) {
                        BombCanvas target = (BombCanvas) walkers.elementAt(t);
                        // A frameTimer of 1 starts the catch, and testing for zero keeps a second
                        // blast part from restarting one already caught. Only the player passed in
                        // is spared by his shield; other walkers are hit regardless.
                        if (target.frameTimer == 0 && part.isVisible() && part.collidesWith(target.playerSprite, true)
                                && !(target == player && player.shieldSprite.isVisible())) {
                            target.frameTimer = 1;
                        }
                    }
                }
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        // The needle works only early in a catch: at a frameTimer of 20 or more it does nothing
        // and is not spent.
        if (keyCode == KEY_NUM1 && needles > 0 && frameTimer > 0 && frameTimer < 20) {
            // the needle frees him from a blast
            needles--;
            frameTimer = 0;
            dying = false;
            face();
        } else if (keyCode == KEY_NUM3 && shields > 0 && !shieldSprite.isVisible() && frameTimer == 0) {
            // the shield keeps blasts off him for a while
            shields--;
            shieldTicks = 150;
            shieldSprite.setVisible(true);
        }
    }

    // walking and bombs read the key states each frame: nothing waits for a release
    protected final void keyReleased(int keyCode) {
    }
}
