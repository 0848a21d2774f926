/*
 * Drives one wandering enemy on the tile grid through movement state inherited from BombCanvas.
 * While not dying, each update refreshes the can-move flags with updateCollisions, picks a heading
 * by wall following or a random override, steps if that side is open, and checks contact with the
 * player. Headings are 1 right, 2 down, 3 left, 4 up. Past a frame timer of 9 it hides, then
 * reappears at its start cell.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

final class Monster extends BombCanvas {
    private int startColumn;
    private int startRow;
    private int respawnTimer = 0;

    /**
     * Tile size is 24, or 18 in layout mode 2; the start cell is converted after that choice, so
     * column 2, row 3 in mode 2 lands at (36, 54). Levels above 18 step every 4 frames instead of
     * 6.
     */
    public Monster(SpriteBank resources, byte[][] map, LayerManager layerManager, TiledLayer tiledLayer, int level, int startColumn, int startRow, Vector dialogueData, int layoutMode) {
        this.grid = map;
        this.tileMap = tiledLayer;
        this.showShadow = false;
        this.assets = resources;
        this.layers = layerManager;
        this.layoutMode = layoutMode;
        this.stepFrames = 6;
        this.spareFlag = true;
        this.tileSize = 24;
        this.playerSprite = new Sprite(resources.monsterImage(), this.tileSize, this.tileSize);
        if (layoutMode == 2) {
            this.tileSize = 18;
            this.playerSprite.setImage(resources.smallMonsterImage(), 18, 18);
        }
        if (level > 18) {
            this.stepFrames = 4;
        }
        this.startColumn = startColumn;
        this.startRow = startRow;
        this.playerSprite.setPosition(startColumn * this.tileSize, startRow * this.tileSize);
        this.playerSprite.setFrameSequence(resources.monsterUpFrames);
        this.direction = 4;
        layerManager.append(this.playerSprite);
    }

    public final void update(Player player) {
        if (!dying) {
            Monster monster = this;
            updateCollisions();
            // Right-hand wall following: turn clockwise if that side is open, else keep going if
            // ahead is open, else turn counterclockwise. Facing up with right and up blocked gives
            // 3.
            if (monster.idle && monster.frameTimer == 0) {
                if (monster.direction == 4) {
                    if (monster.canRight) {
                        monster.direction = 1;
                    } else if (!monster.canUp) {
                        monster.direction = 3;
                    }
                } else if (monster.direction == 3) {
                    if (monster.canUp) {
                        monster.direction = 4;
                    } else if (!monster.canLeft) {
                        monster.direction = 2;
                    }
                } else if (monster.direction == 2) {
                    if (monster.canLeft) {
                        monster.direction = 3;
                    } else if (!monster.canDown) {
                        monster.direction = 1;
                    }
                } else if (monster.direction == 1) {
                    if (monster.canDown) {
                        monster.direction = 2;
                    } else if (!monster.canRight) {
                        monster.direction = 4;
                    }
                }
            }
            Monster monster1 = this;
            Random random;
            // A fresh Random replaces the heading with 1 to 4 on 3 of 20 draws, about 15 percent,
            // overriding the rule above.
            if ((random = new Random()).nextInt(20) < 3) {
                monster1.direction = random.nextInt(4) + 1;
            }
            // Haste drops the pace to 4 only with no step counter pending, so a step under way
            // keeps its pace.
            if (monster1.haste && monster1.downSteps == 0 && monster1.leftSteps == 0 && monster1.rightSteps == 0 && monster1.upSteps == 0) {
                monster1.stepFrames = 4;
            }
            // The sprite turns to the chosen heading, but the move starts only if that side is
            // open.
            if (monster1.idle && monster1.frameTimer == 0) {
                if (monster1.direction == 1) {
                    monster1.playerSprite.setFrameSequence(monster1.assets.monsterRightFrames);
                    if (monster1.canRight) {
                        monster1.moveRight();
                    }
                } else if (monster1.direction == 2) {
                    monster1.playerSprite.setFrameSequence(monster1.assets.monsterDownFrames);
                    if (monster1.canDown) {
                        monster1.moveDown();
                    }
                } else if (monster1.direction == 4) {
                    monster1.playerSprite.setFrameSequence(monster1.assets.monsterUpFrames);
                    if (monster1.canUp) {
                        monster1.moveUp();
                    }
                } else if (monster1.direction == 3) {
                    monster1.playerSprite.setFrameSequence(monster1.assets.monsterLeftFrames);
                    if (monster1.canLeft) {
                        monster1.moveLeft();
                    }
                }
            }
            // Reopened after use, so the next update starts with all sides open until
            // updateCollisions runs.
            monster1.canDown = true;
            monster1.canLeft = true;
            monster1.canRight = true;
            monster1.canUp = true;
            super.animateMove();
            Player player1 = player;
            Monster collidedMonster = this;
            // Pixel-level contact counts only while this monster's timer is 0. It hides the
            // player's shield and shadow, restores the plain frames for the player's heading, and
            // if the player's timer is 0 starts the death animation with a 21-frame timer.
            if (playerSprite.collidesWith(player1.playerSprite, true) && collidedMonster.frameTimer == 0) {
                if (player1.shieldSprite.isVisible()) {
                    player1.shieldSprite.setVisible(false);
                }
                if (player1.shadowSprite.isVisible()) {
                    player1.shadowSprite.setVisible(false);
                    if (player1.direction == 1) {
                        player1.playerSprite.setFrameSequence(collidedMonster.assets.playerRightFrames);
                    } else if (player1.direction == 2) {
                        player1.playerSprite.setFrameSequence(collidedMonster.assets.playerDownFrames);
                    } else if (player1.direction == 3) {
                        player1.playerSprite.setFrameSequence(collidedMonster.assets.playerLeftFrames);
                    } else if (player1.direction == 4) {
                        player1.playerSprite.setFrameSequence(collidedMonster.assets.playerUpFrames);
                    }
                }
                if (player1.frameTimer == 0) {
                    player1.playerSprite.setFrameSequence(collidedMonster.assets.playerDeathFrames);
                    player1.idle = false;
                    player1.frameTimer = 21;
                    // Leaves this monster's timer non-zero, which skips the turning, moving and
                    // contact blocks until it is 0 again.
                    collidedMonster.frameTimer++;
                }
            }
        }
        // The timer ticks even while dying, and a dying sprite advances one frame per update.
        super.tickTimer();
        if (dying) {
            playerSprite.nextFrame();
        }
        Monster monster = this;
        // Past 9 the sprite hides and each update counts toward respawn; the 51st such update
        // triggers the reset below.
        if (frameTimer > 9) {
            monster.respawnTimer++;
            monster.playerSprite.setVisible(false);
        }
        // after a pause the monster comes back at its start position
        if (monster.respawnTimer > 50) {
            // Flags and step counters are cleared and the pace set back to 6, so a monster above
            // level 18 also returns at 6.
            monster.respawnTimer = 0;
            monster.stepFrames = 6;
            monster.haste = false;
            monster.frameTimer = 0;
            monster.idle = true;
            monster.dying = false;
            monster.upSteps = 0;
            monster.leftSteps = 0;
            monster.rightSteps = 0;
            monster.downSteps = 0;
            monster.playerSprite.setVisible(true);
            monster.playerSprite.setPosition(monster.startColumn * monster.tileSize, monster.startRow * monster.tileSize);
            monster.playerSprite.setFrameSequence(monster.assets.monsterUpFrames);
            monster.direction = 4;
        }
    }
}
/*
 * 移动的怪物
 * 负责怪物的移动
 */
