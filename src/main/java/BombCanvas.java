/*
 * Runs the per-frame play logic of a tile-based bomb game on a MIDP GameCanvas: stepping the
 * player sprite one tile at a time, blocking moves against the byte grid, and placing, timing and
 * detonating bombs. A move starts with one of the move methods, which takes the first sub-step and
 * clears idle, and animateMove takes the rest until the sprite sits exactly on the next tile and
 * idle is true again. updateCollisions reads the grid cells around the player's tile and only ever
 * clears the four can flags. Bombs live both in the bombs Vector and in the LayerManager;
 * explodeBombs advances them, builds the blast sprites and calls destroyBlocks to clear cells and
 * add score, and removeExpiredBombs later drops them and gives the bomb back to bombsLeft.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class BombCanvas extends GameCanvas {
    /**
     * Direction permissions written by updateCollisions; that method only sets them to false and
     * never back to true.
     */
    boolean canUp = true;
    boolean canDown = true;
    boolean canLeft = true;
    boolean canRight = true;
    boolean idle = true;
    /**
     * Sub-steps already taken in the current one-tile move in each direction; 0 means no move that
     * way is in progress, and animateMove handles at most one direction per call.
     */
    int upSteps = 0;
    int leftSteps = 0;
    int rightSteps = 0;
    int downSteps = 0;

    Sprite playerSprite, shieldSprite, shadowSprite;
    int spriteOffset, spriteSize;
    SpriteBank assets;
    boolean hasBombs = true;

    Vector bombs, walkers;

    LayerManager layers;
    TiledLayer tileMap;
    boolean flipped = false;
    boolean spareFlag = false;
    int tick;
    boolean showShadow = true;
    boolean haste = false;
    private boolean shadowHidden = false;
    boolean needsRedraw = true;
    int shieldTicks;
    int layoutMode;
    int stepFrames = 6;
    int frameTimer = 0;
    /**
     * Bombs that may still be placed; dropBomb decrements it and removeExpiredBombs gives one back
     * when a bomb is removed.
     */
    int bombsLeft = 1;
    /**
     * Facing used to pick frame sequences and bomb placement: 1 right, 2 down, 3 left, 4 up, as
     * matched in updateCollisions and dropBomb.
     */
    int direction = 1;
    int money;
    int lives;
    int weaponLevel = 1; // the look taken with a mount: type1..type4

    /**
     * Tile ids a blast clears and scores; it also holds the four passable ids, which destroyBlocks
     * handles a second time in its own loops.
     */
    byte[] destructibleTiles = {6,7,8,9,10,11,12,17,18,24,34, 27, 32, 33};
    /**
     * Tiles the player walks under: updateCollisions hides the player on them and dropBomb accepts
     * them as bomb spots.
     */
    byte[] passableTiles = {17, 18, 27, 33};

    int blastRange = 1;
    /**
     * Starts at 5 so the first bomb passes the cooldown >= 5 test in dropBomb; placing a bomb
     * resets it to 0.
     */
    int bombCooldown = 5;
    int tileSize;
    /**
     * Grid side in tiles; grid and underlay are indexed [row][column], that is [y][x].
     */
    int mapSize = 14;
    byte[][] grid;
    byte[][] underlay; //copy of map layout incase bombs delete walls they were over

    boolean dying = false;

    //The entire gameplay engine - what it does is
    //decides which direction should the sprite walk in;
    //check collisions;
    //and run the animation.

    public BombCanvas() {
        super(false);
    }

    /**
     * Converts the player's pixel position to a tile by integer division, so a sprite partway
     * through a step counts as being on the tile its top-left corner is in.
     */
    protected final void updateCollisions() {
        //check if sprite is on one of the non-walking tiles
        int y = playerSprite.getY()/tileSize;
        int x = playerSprite.getX()/tileSize;

        //if there's something above player - can't move up
        if (y > 0 && grid[y-1][x] != 0 && grid[y-1][x] != 17 && grid[y-1][x] != 18 && grid[y-1][x] != 27 && grid[y-1][x] != 33) {
            canUp = false;
        }
        //if there's something below player - can't move down
        if (y < mapSize-2 && grid[y+1][x] != 0 && grid[y+1][x] != 17 && grid[y+1][x] != 27 && grid[y+1][x] != 18 && grid[y+1][x] != 33) {
            canDown = false;
        }

        //cannot walk to the left side
        if (x > 0 && grid[y][x-1] !=0 && grid[y][x-1] != 18) {
            canLeft = false;
        }
        //or the right side
        if (x < mapSize-2 && grid[y][x+1] != 0 && grid[y][x+1] != 18) {
            canRight = false;
        }

        //not on any special tiles - just move around
        if (grid[y][x] != 17 && grid[y][x] != 18 && grid[y][x] != 27 && grid[y][x] != 33) {
            //if player walked out of invisible tiles, turn sprites back on and make appropriate frame active
            playerSprite.setVisible(true);
            if (showShadow && shadowHidden && !shadowSprite.isVisible()) {
                shadowHidden = false;
                shadowSprite.setVisible(true);
                
                // Reapplies the frame sequence for the current facing and flipped state, so the
                // shadow comes back in step with the player's animation.
                if (direction == 2) {
                    if (flipped) {
                        playerSprite.setFrameSequence(assets.downFlippedSprite);
                        shadowSprite.setFrameSequence(assets.downFlippedShadow);
                    } else {
                        playerSprite.setFrameSequence(assets.downSprite);
                        shadowSprite.setFrameSequence(assets.downShadow);
                    }
                } else if (direction == 3) {
                    if (flipped) {
                        playerSprite.setFrameSequence(assets.leftFlippedSprite);
                        shadowSprite.setFrameSequence(assets.leftFlippedShadow);
                    } else {
                        playerSprite.setFrameSequence(assets.leftSprite);
                        shadowSprite.setFrameSequence(assets.leftShadow);
                    }
                } else if (direction == 1) {
                    if (flipped) {
                        playerSprite.setFrameSequence(assets.rightFlippedSprite);
                        shadowSprite.setFrameSequence(assets.rightFlippedShadow);
                    } else {
                        playerSprite.setFrameSequence(assets.rightSprite);
                        shadowSprite.setFrameSequence(assets.rightShadow);
                    }
                } else if (direction == 4) {
                    if (flipped) {
                        playerSprite.setFrameSequence(assets.upFlippedSprite);
                        shadowSprite.setFrameSequence(assets.upFlippedShadow);
                    } else {
                        playerSprite.setFrameSequence(assets.upSprite);
                        shadowSprite.setFrameSequence(assets.upShadow);
                    }
                } 
            }
         } else {
            //if player is walking in these specified tiles, they should be able to walk under the special
            //tile, so block moving to the left and right
            if (grid[y][x] == 17 || grid[y][x] == 27 || grid[y][x] == 33) {
                canLeft = false;
                canRight = false;
            }

            // The player is drawn as hidden under the tile; shadowHidden is set only when the
            // shadow was visible, so the restore branch above never shows a shadow that was
            // already off.
            playerSprite.setVisible(false);
            if (showShadow && shadowSprite.isVisible()) {
                shadowSprite.setVisible(false);
                shadowHidden = true;
            } 
         }
    }

    /**
     * Continues a move begun by a move method. Each call moves tileSize/stepFrames pixels (integer
     * division) and adds to the step count; a final call makes up the remainder. With tileSize 20
     * and stepFrames 6: 3 px from moveRight plus five 3 px calls reach 18, and at step 6 the next
     * call moves 20 - 18 = 2, landing exactly 20 px on.
     */
    protected void animateMove() {
        //We need to make sure player visually moves on the screen before collision is initiated
        //This means that the player must take stepFrames steps, moving by 1/stepFrames of a tile in each of those steps
        //It is also important that all steps are completed before next available direction is chosen
        if (rightSteps > 0) {
            if (rightSteps < stepFrames) {
                playerSprite.move(tileSize/stepFrames, 0);
                playerSprite.nextFrame();
                rightSteps += 1;
                if (showShadow && shadowSprite.isVisible()) {
                    shadowSprite.nextFrame();
                }
                // When tileSize divides evenly, the tile is already finished here; with tileSize
                // 24 and stepFrames 6, 4 px times 6 steps leaves 0, so the move ends now rather
                // than adding a zero move next call.
                if (tileSize - tileSize/stepFrames*rightSteps == 0) {
                    playerSprite.setFrame(0);
                    rightSteps = 0;
                    idle = true;
                    return;
                }
            } else if (rightSteps == stepFrames) {
                playerSprite.move(tileSize - tileSize/stepFrames*rightSteps, 0);
                playerSprite.setFrame(0);
                rightSteps = 0;
                idle = true;
                return;
            }
        } else if (leftSteps > 0) {
            if (leftSteps < stepFrames) {
                playerSprite.move(-tileSize/stepFrames, 0);
                playerSprite.nextFrame();
                if (showShadow && shadowSprite.isVisible()) {
                    shadowSprite.nextFrame();
                }
                leftSteps += 1;
                if (tileSize - tileSize/stepFrames*leftSteps == 0) {
                    playerSprite.setFrame(0);
                    leftSteps = 0;
                    idle = true;
                    return;
                }
            } else if (leftSteps == stepFrames) {
                // Negative of the same remainder, as the sprite is travelling toward lower x.
                playerSprite.move(-tileSize + tileSize/stepFrames*leftSteps, 0);
                playerSprite.setFrame(0);
                leftSteps = 0;
                idle = true;
                return;
            }
        } else if (upSteps > 0) {
            if (upSteps < stepFrames) {
                playerSprite.move(0, -tileSize/stepFrames);
                playerSprite.nextFrame();
                if (showShadow && shadowSprite.isVisible()) {
                    shadowSprite.nextFrame();
                }
                upSteps += 1;
                if (tileSize - tileSize/stepFrames*upSteps == 0) {
                    playerSprite.setFrame(0);
                    upSteps = 0;
                    idle = true;
                    return;
                }
            } else if (upSteps == stepFrames) {
                playerSprite.move(0, -tileSize + tileSize/stepFrames*upSteps);
                playerSprite.setFrame(0);
                upSteps = 0;
                idle = true;
                return;
            }
        } else if (downSteps > 0) {
            if (downSteps < stepFrames) {
                playerSprite.move(0, tileSize/stepFrames);
                playerSprite.nextFrame();
                if (showShadow && shadowSprite.isVisible()) {
                    shadowSprite.nextFrame();
                }
                downSteps += 1;
                if (tileSize - tileSize/stepFrames*downSteps == 0) {
                    playerSprite.setFrame(0);
                    downSteps = 0;
                    idle = true;
                    return;
                }
            } else if (downSteps == stepFrames) {
                playerSprite.move(0, tileSize - tileSize/stepFrames*downSteps);
                playerSprite.setFrame(0);
                downSteps = 0;
                idle = true;
            }
        }
    }

    /**
     * Places a bomb on the player's tile if the cell is empty or passable, a bomb is available and
     * the cooldown has run out.
     */
    protected final void dropBomb() {
        boolean canPlace = false;
        // Snaps the pixel position down to the tile edge, e.g. x = 47 with tileSize 20 gives 40.
        int y = playerSprite.getY()/tileSize * tileSize;
        int x = playerSprite.getX()/tileSize * tileSize;
        //In case bomb is in the middle of stepping to the left, make it one block to the right
        if (direction == 3 && leftSteps > 0) {
            x += tileSize;
        //Same with up - make it the block bellow
        } else if (direction == 4 && upSteps > 0) {
            y += tileSize;
        }
        //grid[y][x] is an empty tile so we can place a bomb in it
        if (grid[y/tileSize][x/tileSize] == 0) {
            canPlace = true;
        }

        //or it has special tile under it, but it should behave as a regular tile
        if (!canPlace) {
            for (int i = 0; i < passableTiles.length; i++) {
                if (grid[y/tileSize][x/tileSize] == passableTiles[i]) {
                    canPlace = true;
                    break;
                }
            }
        }

        // canPlace, bombsLeft and cooldown must all pass; otherwise the call does nothing.
        if (canPlace && bombsLeft > 0 && bombCooldown >= 5) {
            bombCooldown = 0;
            Blast bomb = new Blast(this);
            // 20x20 frames by default, swapped for 16x16 frames when layoutMode is 2.
            bomb.sprite = new Sprite(assets.createBombImage(), 20, 20);
            if (layoutMode == 2) {
                bomb.sprite.setImage(assets.createBombImageSmall(), 16, 16);
            }
            bomb.sprite.setFrameSequence(assets.bombFrames);
            bomb.sprite.setPosition(x, y);

            //set a special tile underneath the bomb if there's any
            for (int i = 0; i < passableTiles.length; i++) {
                if (grid[bomb.sprite.getY()/tileSize][bomb.sprite.getX()/tileSize] == passableTiles[i]) {
                    underlay[bomb.sprite.getY()/tileSize][bomb.sprite.getX()/tileSize] = grid[bomb.sprite.getY()/tileSize][bomb.sprite.getX()/tileSize];
                    break;
                } else if (i == passableTiles.length - 1) {
                    grid[bomb.sprite.getY()/tileSize][bomb.sprite.getX()/tileSize] = underlay[bomb.sprite.getY()/tileSize][bomb.sprite.getX()/tileSize];
                    break;
                }
            }

            bombs.addElement(bomb);
            // Index 0 of a LayerManager is the layer nearest the viewer, so the bomb draws over
            // the map.
            layers.insert(bomb.sprite, 0);
            bombsLeft --;
            if (bombsLeft == 0) {
                // Cleared only when the last available bomb is used; removeExpiredBombs sets it
                // back.
                hasBombs = false;
            }
        }
    }

    /**
     * Runs once per frame: animates every bomb, detonates those whose stage reached 3, then lets
     * removeExpiredBombs age and remove exploded ones.
     */
    protected final void explodeBombs(Player player) {
        //Make bombs count up their timers till they explode
        for (int b = 0; b < bombs.size(); b++) {
            Blast bomb = (Blast)bombs.elementAt(b);
            bomb.sprite.nextFrame();
            // Each time a live bomb's frame index is 9, its stage goes up by one; the third time
            // triggers the explosion below.
            if (bomb.sprite.getFrame() == 9 && !bomb.exploded) {
                bomb.stage++;
            } 
        }

        //2nd stage - bomb has exploded
        for (int b = 0; b < bombs.size(); b++) {
            Blast bomb = (Blast)bombs.elementAt(b);
            if (bomb.stage == 3) {
                bomb.stage = 0;
                bomb.exploded = true;
                // One centre sprite plus four arm sprites per unit of range: index 0 is the centre
                // and for distance p+1, 1+4p is right, 2+4p down, 3+4p left and 4+4p up. With
                // blastRange 2 there are 9 parts, right arms at 1 and 5.
                bomb.parts = new Sprite[blastRange*4+1];
                // The bomb sprite leaves the layers but stays in the bomb, since its position is
                // still read here and in removeExpiredBombs.
                layers.remove(bomb.sprite);
                for(int part = 0; part < blastRange*4+1; part++) {
                    // 24x24 blast frames, or 18x18 when layoutMode is 2.
                    bomb.parts[part] = new Sprite(assets.createBlastImage(), 24, 24);
                    if (layoutMode == 2) {
                        bomb.parts[part].setImage(assets.createBlastImageSmall(), 18, 18);
                    }
                    bomb.partList.addElement(bomb.parts[part]);
                    layers.insert(bomb.parts[part], part);
                }

                int bX = bomb.sprite.getX();
                int bY = bomb.sprite.getY();

                bomb.parts[0].setFrameSequence(assets.centerFrames);
                bomb.parts[0].setPosition(bX, bY);

                for (int p = 0; p < blastRange; p++) {
                    bomb.parts[1+p*4].setFrameSequence(assets.rightFrames);
                    bomb.parts[1+p*4].setPosition(bX + (p+1)*tileSize, bY);
                }

                for (int p = 0; p < blastRange; p++) {
                    bomb.parts[2+p*4].setFrameSequence(assets.downFrames);
                    bomb.parts[2+p*4].setPosition(bX, bY + (p+1)*tileSize);
                }

                for (int p = 0; p < blastRange; p++) {
                    bomb.parts[3+p*4].setFrameSequence(assets.leftFrames);
                    bomb.parts[3+p*4].setPosition(bX - (p+1)*tileSize, bY);
                }

                for (int p = 0; p < blastRange; p++) {
                    bomb.parts[4+p*4].setFrameSequence(assets.upFrames);
                    bomb.parts[4+p*4].setPosition(bX, bY - (p+1)*tileSize);
                }

                // Hides arm parts that hit a block and clears destructible cells; it relies on the
                // index layout built above.
                destroyBlocks(bomb.parts, player);

                bomb.tickTimer();
                // Makes the timer positive, which is what lets removeExpiredBombs start counting
                // it up.
                bomb.timer++;
            }
        }
        //Increase timer and delete bombs after explosion has happened for a few frames
        removeExpiredBombs();
    }

    /**
     * Ages every exploded bomb by one per call and removes it when its timer reaches 4; from 1,
     * that is the same call (2) and two more calls (3, then 4).
     */
    private void removeExpiredBombs() {
        //if bomb has exploded, once timer hits trigger, remove it
        for (int b = 0; b < bombs.size(); b++) {
            Blast bomb = (Blast)bombs.elementAt(b);
            if (bomb.timer > 0 && !bomb.removed) {
                bomb.timer++;
            }
            if (bomb.timer == 4) {
                bomb.removed = true;


                bomb.timer = 0;
                // No increment: removeElementAt shifts the next part into index p, so the loop
                // ends when the Vector is empty.
                for (int p = 0; p < bomb.partList.size();) {
                    Sprite blastPart = (Sprite)bomb.partList.elementAt(p);
                    blastPart.setVisible(false);
                    layers.remove(blastPart);
                    bomb.partList.removeElementAt(p);
                }
                bomb.partList = null;
                // Empties the bomb's cell in grid once the bomb is gone.
                grid[bomb.sprite.getY()/tileSize][bomb.sprite.getX()/tileSize] = 0;
                bombs.removeElementAt(b);
                hasBombs = true;
                needsRedraw = true;
                // Steps back so the element that shifted into index b is not skipped.
                b -= 1;
                bombsLeft += 1;
            }
        }
    }

    /**
     * Uses the centre part's tile as the origin. For each direction the nearest cell is checked
     * first, then farther cells only while the previous arm part is still visible, so a hidden
     * part stops the rest of its arm.
     */
    private void destroyBlocks(Sprite[] blast, Player player) {
        int y = blast[0].getY()/tileSize;
        int x = blast[0].getX()/tileSize;

        //first of all, check blocks surrounding the bomb

        //bomb down
        if (grid[y+1][x] != 0 && grid[y+1][x] != underlay[y+1][x]) {
            blast[2].setVisible(false);
            for (int l = 0; l < destructibleTiles.length; l++) {
                if (grid[y+1][x] == destructibleTiles[l]) {
                    grid[y+1][x] = 0;
                    player.score += 10;
                    break;
                }
            }
        }

        // Passable tiles are cleared and scored by their own check too, hiding the arm part.
        for (int l = 0; l < passableTiles.length; l++) {
            if (grid[y+1][x] == passableTiles[l]) {
                blast[2].setVisible(false);
                grid[y+1][x] = 0;
                player.score += 10;
                break;
            }
        }

        //bomb up
        if (grid[y-1][x] != 0 && grid[y-1][x] != underlay[y-1][x]) {
            blast[4].setVisible(false);
            for (int l = 0; l < destructibleTiles.length; l++) {
                if (grid[y-1][x] == destructibleTiles[l]) {
                    grid[y-1][x] = 0;
                    player.score += 10;
                    break;
                }
            }
        }

        for (int l = 0; l < passableTiles.length; l++) {
            if (grid[y-1][x] == passableTiles[l]) {
                blast[4].setVisible(false);
                grid[y-1][x] = 0;
                player.score += 10;
                break;
            }
        }

        //bomb right
        if (grid[y][x+1] != 0 && grid[y][x+1] != underlay[y][x+1]) {
            blast[1].setVisible(false);
            for (int l = 0; l < destructibleTiles.length; l++) {
                if (grid[y][x+1] == destructibleTiles[l]) {
                    grid[y][x+1] = 0;
                    player.score += 10;
                    break;
                }
            }
        }

        for (int l = 0; l < passableTiles.length; l++) {
            if (grid[y][x+1] == passableTiles[l]) {
                blast[1].setVisible(false);
                grid[y][x+1] = 0;
                player.score += 10;
                break;
            }
        }

        //bomb left
        if (grid[y][x-1] != 0 && grid[y][x-1] != underlay[y][x-1]) {
            blast[3].setVisible(false);
            for (int l = 0; l < destructibleTiles.length; l++) {
                if (grid[y][x-1] == destructibleTiles[l]) {
                    grid[y][x-1] = 0;
                    player.score += 10;
                    break;
                }
            }
        }

        for (int l = 0; l < passableTiles.length; l++) {
            if (grid[y][x-1] == passableTiles[l]) {
                blast[3].setVisible(false);
                grid[y][x-1] = 0;
                player.score += 10;
                break;
            }
        }

        //bomb right, further tiles
        for (int b = 1; b < blastRange; b++) {
            if (blast[(b << 2) - 4 + 1].isVisible()) {
                // Skips cells past the grid edge while leaving the part visible.
                if (x + b + 1 < mapSize) {
                    if (grid[y][x+b+1] != 0 && grid[y][x+b+1] != underlay[y][x+b+1]) {
                        blast[(b << 2) + 1].setVisible(false);
                        for (int l = 0; l < destructibleTiles.length; l++) {
                            if (grid[y][x+b+1] == destructibleTiles[l]) {
                                grid[y][x+b+1] = 0;
                                player.score += 10;
                                break;
                            }
                        }
                    } 

                    for (int l = 0; l < passableTiles.length; l++) {
                        if (grid[y][x+b+1] == passableTiles[l]) {
                            blast[(b << 2) + 1].setVisible(false);
                            grid[y][x+b+1] = 0;
                            player.score += 10;
                            break;
                        }
                    }
                }
            } else {
                blast[(b << 2) + 1].setVisible(false);
            }
        }

        //bomb down, further tiles
        for (int b = 1; b < blastRange; b++) {
            if (blast[(b << 2) - 4 + 2].isVisible()) {
                if (y + b + 1 < mapSize) {
                    if (grid[y+b+1][x] != 0 && grid[y+b+1][x] != underlay[y+b+1][x]) {
                         blast[(b << 2) + 2].setVisible(false);
                        for (int l = 0; l < destructibleTiles.length; l++) {
                            if (grid[y+b+1][x] == destructibleTiles[l]) {
                                grid[y+b+1][x] = 0;
                                player.score += 10;
                                break;
                            }
                        }
                    }

                    for (int l = 0; l < passableTiles.length; l++) {
                        if (grid[y+b+1][x] == passableTiles[l]) {
                             blast[(b << 2) + 2].setVisible(false);
                            grid[y+b+1][x] = 0;
                            player.score += 10;
                            break;
                        }
                    }
                }
            } else {
                blast[(b << 2) + 2].setVisible(false);
            }
        }

        //bomb left, further tiles
        for (int b = 1; b < blastRange; b++) {
            if (blast[(b << 2) - 4 + 3].isVisible()) {
                // Left and up compare against 0 instead of mapSize, as their indices count
                // downward.
                if (x - b - 1 >= 0) {
                    if (grid[y][x-b-1] != 0 && grid[y][x-b-1] != underlay[y][x-b-1]) {
                        blast[(b << 2) + 3].setVisible(false);
                        for (int l = 0; l < destructibleTiles.length; l++) {
                            if (grid[y][x-b-1] == destructibleTiles[l]) {
                                blast[(b << 2) + 3].setVisible(false);
                                grid[y][x-b-1] = 0;
                                player.score += 10;
                                break;
                            }
                        }
                    } 

                    for (int l = 0; l < passableTiles.length; l++) {
                        if (grid[y][x-b-1] == passableTiles[l]) {
                            blast[(b << 2) + 3].setVisible(false);
                            grid[y][x-b-1] = 0;
                            player.score += 10;
                            break;
                        }
                    }
                }
            } else {
                blast[(b << 2) + 3].setVisible(false);
            }
        }

        //bomb up, further tiles
        for (int b = 1; b < blastRange; b++) {
            if (blast[(b << 2) - 4 + 4].isVisible()) {
                if (y - b - 1 >= 0) {
                    if (grid[y-b-1][x] != 0 && grid[y-b-1][x] != underlay[y-b-1][x]) {
                         blast[(b << 2) + 4].setVisible(false);
                        for (int l = 0; l < destructibleTiles.length; l++) {
                            if (grid[y-b-1][x] == destructibleTiles[l]) {
                                grid[y-b-1][x] = 0;
                                player.score += 10;
                                break;
                            }
                        }
                    }

                    for (int l = 0; l < passableTiles.length; l++) {
                        if (grid[y-b-1][x] == passableTiles[l]) {
                             blast[(b << 2) + 4].setVisible(false);
                            grid[y-b-1][x] = 0;
                            player.score += 10;
                            break;
                        }
                    }
                }
            } else {
                blast[(b << 2) + 4].setVisible(false);
            }
        }
    }

    /**
     * Starts a one-tile move with its first sub-step and marks the player busy; animateMove
     * carries out the rest on later frames.
     */
    public final void moveDown() {
        playerSprite.move(0, tileSize/stepFrames);
        downSteps += 1;
        idle = false;
    }

    public final void moveUp() {
        playerSprite.move(0, -tileSize/stepFrames);
        upSteps += 1;
        idle = false;
    }

    public final void moveLeft() {
        playerSprite.move(-tileSize/stepFrames, 0);
        leftSteps += 1;
        idle = false;
    }

    public final void moveRight() {
        playerSprite.move(tileSize/stepFrames, 0);
        rightSteps += 1;
        idle = false;
    }

    /**
     * Counts up only once frameTimer is positive, so a zero timer stays at zero until something
     * sets it above zero.
     */
    public final void tickTimer() {
        if (frameTimer>0) {
            frameTimer+=1;
        }
    }
}
