/*
 * Drives a computer-controlled bomber that chases a given Player across a tile grid, with update
 * called once per frame. Each living frame runs in a fixed order: bomb explosions, a turn toward
 * an adjacent enemy, a turn toward neighbouring route cells marked 1, collision flags, a
 * safety-filtered direction choice built on the four path scans, an occasional random turn, a
 * step, and a bomb drop when the enemy is on or beside its tile. The path scans and the hazard
 * check compare grid against underlay and read the inherited can flags, which are set back to true
 * at the end of each living frame. Once dying, the frame instead removes all its bombs and their
 * blast sprites from the layers and the grid.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Tile size, sprites, the bomb list, the can flags and helpers such as dropBomb and moveRight are
 * used unqualified here, so they come from BombCanvas or its ancestors and are shared with that
 * code.
 */
final class MazeChaser extends BombCanvas
{
  // Route map; neighbouring cells holding 1 set the chaser's direction.
  private byte[][] mazeWalls;
  // Set when the enemy stands on a neighbouring tile this frame.
  private boolean turnedThisFrame = false;
  
  // Builds the chaser and scales its difficulty by level.
  public MazeChaser(SpriteBank bank,
                    byte[][] map,
                    byte[][] source,
                    byte[][] maze,
                    LayerManager layers,
                    TiledLayer layer,
                    Vector walkers,
                    Vector list,
                    int level,
                    int x,
                    int y,
                    int layoutMode)
  {
    // Stores references to the caller's arrays, layers and vectors, not copies, so cells this
    // class clears in grid are seen by every holder of that array.
    grid = map;
    underlay = source;
    tileMap = layer;
    mazeWalls = maze;
    this.layers = layers;
    assets = bank;
    this.walkers = walkers;
    this.layoutMode = layoutMode;
    // Each chaser starts with its own empty bomb list, which the dying branch of update empties
    // again.
    bombs = new Vector();
    
    // Default entity values
    tileSize = 24;
    // Both sprites start on the 24-pixel frames of the large sheet; layout mode 2 below swaps them
    // to 18-pixel frames.
    playerSprite = new Sprite(bank.largeSheet(), 24, 24);
    shadowSprite = new Sprite(bank.largeSheet(), 24, 24);
    
    // Layout mode 2 uses the smaller tile set
    if (layoutMode == 2)
    {
      // tileSize converts pixels to cells everywhere in this class: a sprite at x 90 is in column
      // 5 with 18-pixel tiles and in column 3 with 24-pixel tiles.
      tileSize = 18;
      playerSprite.setImage(bank.smallSheet(), 18, 18);
      shadowSprite.setImage(bank.smallSheet(), 18, 18);
    }
    
    // Spawn the chaser
    playerSprite.setPosition(x * tileSize, y * tileSize);
    // Facing code 4 pairs with the right-facing frames, matching updateAnimation, where 4 also
    // selects rightFrames.
    playerSprite.setFrameSequence(bank.rightFrames);
    direction = 4;
    // The shadow starts hidden, so updateAnimation uses the plain frame sets until something makes
    // it visible.
    shadowSprite.setVisible(false);
    
    // Adjust difficulty
    if(level > 4)
    {
      // The thresholds add up: level 10 gets stepFrames 4 and blastRange 2 but keeps the inherited
      // bomb count, level 19 and above also gets bombsLeft 2, and levels up to 4 keep every
      // inherited value.
      stepFrames = 4;
    }
    
    if(level > 7)
    {
      blastRange = 2;
    }
    
    if(level > 18)
    {
      bombsLeft = 2;
    }
    
    // Push sprites into game's Layer Manager
    layers.append(shadowSprite);
    // Appended first, the shadow holds the lower LayerManager index and so is drawn over the
    // player.
    layers.append(playerSprite);
  }
  
  // Determine if there is a clear path to move east.
  private boolean hasOpenPathEast(int range)
  {
    // Dividing pixels by tileSize gives the cell holding the sprite's top-left corner; the scans
    // index grid as [row][column].
    int y = playerSprite.getY() / tileSize;
    int x = playerSprite.getX() / tileSize;
    
    // Check based on blast range value.
    for(int i = 0; i <= range; i++)
    {
      // Same row, ahead
      if(x + i + 1 < mapSize)
      {
        // A cell is unchanged when grid equals underlay, and a shield when it is nonzero and
        // differs from underlay. An unchanged cell i+1 steps east makes the method return false
        // unless one of the cells from the chaser's own up to i steps east is a shield.
        if(grid[y][x + i + 1] == underlay[y][x + i + 1])
        {
          // With range 0 only i = 0 runs: if the cell just east is unchanged and the chaser's own
          // cell is zero or unchanged, the result is false. The side scans never return at i = 0,
          // because their loops need j < 0.
          for(int j = 0; j <= i; j++)
          {
            if (grid[y][x + j] != 0 && grid[y][x + j] != underlay[y][x + j])
            {
              // A shield ends this inner scan early, and the outer loop moves on to the next
              // check.
              break;
            }
            else if(j == i)
            {
              // East path obstructed.
              return false;
            }
          }
        }
      }
      
      // Next column, below
      if (y + i < mapSize)
      {
        // With i = 2 this returns false when cell (y+2, x+1) is unchanged and neither (y, x+1) nor
        // (y+1, x+1) is a shield. mapSize bounds rows and columns alike, and column x+1 is read
        // without a bound test, so the chaser needs a column east of it.
        if (grid[y + i][x + 1] == underlay[y + i][x + 1])
        {
          for(int j = 0; j < i; j++)
          {
            if(grid[y + j][x + 1] != 0 && grid[y + j][x + 1] != underlay[y + j][x + 1])
            {
              break;
            }
            else if(j == i - 1)
            {
              return false;
            }
          }
        }
      }
      
      // Next column, above
      if (y - i >= 0 )
      {
        // Mirrors the scan below, walking rows y-i upward in the same column.
        if(grid[y - i][x + 1] == underlay[y - i][x + 1])
        {
          for(int j = 0; j < i; j++)
          {
            if (grid[y - j][x + 1] != 0 && grid[y - j][x + 1] != underlay[y - j][x + 1])
            {
              break;
            }
            else if(j == i - 1)
            {
              return false;
            }
          }
        }
      }
    }
    
    // Path is open
    return true;
  }
  
  // Whether is there a clear path to head towards west
  private boolean hasOpenPathWest(int reach)
  {
    // Row and column of the chaser
    int ax = playerSprite.getY() / tileSize;
    // Here ax is the row and ay the column, and every index below keeps that order.
    int ay = playerSprite.getX() / tileSize;
    
    // Same rules as hasOpenPathEast, mirrored west: the row scan looks at columns ay-1-n and seeks
    // shields from ay down to ay-n, while the side scans use column ay-1, which must exist.
    for(int n = 0; n <= reach; n++)
    {
      // Same row, ahead
      if (ay - n - 1 >= 0)
      {
        if(grid[ax][ay - n - 1] == underlay[ax][ay - n - 1])
        {
          for(int i = 0; i <= n; i++)
          {
            if (grid[ax][ay - i] != 0 && grid[ax][ay - i] != underlay[ax][ay - i])
            {
              break;
            }
            else if(i == n)
            {
              // The west path is blocked.
              return false;
            }
          }
        }
      }
      
      // Previous column, below
      if (ax + n < mapSize)
      {
        if (grid[ax + n][ay - 1] == underlay[ax + n][ay - 1])
        {
          for(int i = 0; i < n; i++)
          {
            if (grid[ax + i][ay - 1] != 0 && grid[ax + i][ay - 1] != underlay[ax + i][ay - 1])
            {
              break;
            }
            else if(i == n - 1)
            {
              return false;
            }
          }
        }
      }
      
      // Previous column, above
      if (ax - n >= 0)
      {
        if(grid[ax - n][ay - 1] == underlay[ax - n][ay - 1])
        {
          for(int i = 0; i < n; i++)
          {
            if (grid[ax - i][ay - 1] != 0 && grid[ax - i][ay - 1] != underlay[ax - i][ay - 1])
            {
              break;
            }
            else if(i == n - 1)
            {
              return false;
            }
          }
        }
      }
    }
    
    // Path is clear
    return true;
  }
  
  // Determine whether the path north of the chaser is clear
  private boolean hasOpenPathNorth(int span)
  {
    // Row and column of the chaser
    int fx = playerSprite.getY() / tileSize;
    // fx is the row and fy the column.
    int fy = playerSprite.getX() / tileSize;
    
    // Same scheme turned north: the column scan looks at rows fx-1-i, and the side scans walk row
    // fx-1 right and left, so the chaser needs a row above it.
    for(int i = 0; i <= span; i++)
    {
      // Same column, ahead
      if (fx - i - 1 >= 0)
      {
        if (grid[fx - i - 1][fy] == underlay[fx - i - 1][fy])
        {
          for(int f = 0; f <= i; f++)
          {
            if (grid[fx - f][fy] != 0 && grid[fx - f][fy] != underlay[fx - f][fy])
            {
              break;
            }
            else if(f == i)
            {
              // North path blocked
              return false;
            }
          }
        }
      }
      
      // Row above, to the right
      if (fy + i < mapSize)
      {
        // With i = 1 this returns false when (fx-1, fy+1) is unchanged and (fx-1, fy) is not a
        // shield.
        if(grid[fx - 1][fy + i] == underlay[fx - 1][fy + i])
        {
          for(int z = 0; z < i; z++)
          {
            if (grid[fx - 1][fy + z] != 0 && grid[fx - 1][fy + z] != underlay[fx - 1][fy + z])
            {
              break;
            }
            else if(z == i - 1)
            {
              return false;
            }
          }
        }
      }
      
      // Row above, to the left
      if (fy - i >= 0)
      {
        if (grid[fx - 1][fy - i] == underlay[fx - 1][fy - i])
        {
          for(int j = 0; j < i; j++)
          {
            if (grid[fx - 1][fy - j] != 0 && grid[fx - 1][fy - j] != underlay[fx - 1][fy - j])
            {
              break;
            }
            else if(j == i - 1)
            {
              return false;
            }
          }
        }
      }
    }
    
    // Path is clear
    return true;
  }
  
  // Determine whether the path south of the chaser is clear
  private boolean hasOpenPathSouth(int seek)
  {
    // Row and column of the chaser
    int u = playerSprite.getY() / tileSize;
    // u is the row and v the column.
    int v = playerSprite.getX() / tileSize;
    
    // Same scheme turned south: the column scan stops at u+i+1 < mapSize, and the side scans use
    // row u+1, which must exist.
    for(int i = 0; i <= seek; i++)
    {
      // Same column, ahead
      if (u + i + 1 < mapSize)
      {
        if (grid[u + i + 1][v] == underlay[u + i + 1][v])
        {
          for(int k = 0; k <= i; k++)
          {
            if (grid[u + k][v] != 0 && grid[u + k][v] != underlay[u + k][v])
            {
              break;
            }
            else if(k == i)
            {
              // South path blocked
              return false;
            }
          }
        }
      }
      
      // Row below, to the right
      if (v + i < mapSize)
      {
        if(grid[u + 1][v + i] == underlay[u + 1][v + i])
        {
          for(int m = 0; m < i; m++)
          {
            if (grid[u + 1][v + m] != 0 && grid[u + 1][v + m] != underlay[u + 1][v + m])
            {
              break;
            }
            else if(m == i - 1)
            {
              return false;
            }
          }
        }
      }
      
      // Row below, to the left
      if (v - i >= 0)
      {
        if (grid[u + 1][v - i] == underlay[u + 1][v - i])
        {
          for(int b = 0; b < i; b++)
          {
            if (grid[u + 1][v - b] != 0 && grid[u + 1][v - b] != underlay[u + 1][v - b])
            {
              break;
            }
            else if(b == i - 1)
            {
              return false;
            }
          }
        }
      }
    }
    
    // Good path
    return true;
  }
  
  // Drop a bomb when boxed in next to a destructible tile.
  private void checkHazard(int way)
  {
    // Tile the chaser stands on.
    int q = playerSprite.getY() / tileSize;
    // q is the row and r the column; the neighbour reads below use q±1 and r±1 without bound
    // tests, so the chaser must not stand on the grid edge.
    int r = playerSprite.getX() / tileSize;
    
    // needsRedraw acts as a one-shot latch: each drop clears it, so no further hazard bomb falls
    // until other code sets it again.
    if(hasBombs && needsRedraw)
    {
      // way is the facing code passed from update; each case needs three can flags false and then
      // looks for a destructibleTiles id in one of three neighbouring cells.
      switch(way)
      {
        // Way 1 needs up, right and down blocked and checks the cells below, right and above.
        case 1:
          // No safe route
          if(!canUp && !canRight && !canDown)
          {
            // The first match drops one bomb, and break ends the scan, so one call never drops
            // more than one bomb.
            for (int i = 0; i < destructibleTiles.length; i++)
            {
              if(grid[q + 1][r] == destructibleTiles[i] ||
                    grid[q][r + 1] == destructibleTiles[i] ||
                    grid[q - 1][r] == destructibleTiles[i])
              {
                dropBomb();
                needsRedraw = false;
                break;
              }
            }
          }
          break;
        // Way 2 needs down, left and right blocked and checks the cells left, below and right.
        case 2:
          // No way out
          if(!canDown && !canLeft && !canRight)
          {
            for(int j = 0; j < destructibleTiles.length; j++)
            {
              if(grid[q][r - 1] == destructibleTiles[j] ||
                    grid[q + 1][r] == destructibleTiles[j] ||
                    grid[q][r + 1] == destructibleTiles[j])
              {
                dropBomb();
                needsRedraw = false;
                break;
              }
            }
          }
          break;
        // Way 3 needs left, up and down blocked and checks the cells above, left and below.
        case 3:
          // No way out
          if(!canLeft && !canUp && !canDown)
          {
            for(int k = 0; k < destructibleTiles.length; k++)
            {
              if(grid[q - 1][r] == destructibleTiles[k] ||
                    grid[q][r - 1] == destructibleTiles[k] ||
                    grid[q + 1][r] == destructibleTiles[k])
              {
                dropBomb();
                needsRedraw = false;
                break;
              }
            }
          }
          break;
        // Way 4 needs up, left and right blocked and checks the cells right, above and left.
        case 4:
          // No way out
          if(!canUp && !canLeft && !canRight)
          {
            for(int l = 0; l < destructibleTiles.length; l++)
            {
              if(grid[q][r + 1] == destructibleTiles[l] ||
                    grid[q - 1][r] == destructibleTiles[l] ||
                    grid[q][r - 1] == destructibleTiles[l])
              {
                dropBomb();
                needsRedraw = false;
                break;
              }
            }
          }
          break;
      }
    }
  }
  
  // Pick the frame sequence for the given direction
  private void updateAnimation(int arrow)
  {
    // Codes 1 to 4 select down, left, up and right; with the shadow visible the player gets the
    // overlay set and the shadow the plain set, so both animate the same direction.
    switch(arrow)
    {
      case 1:
        if(!shadowSprite.isVisible())
        {
          playerSprite.setFrameSequence(assets.downFrames);
        }
        else
        {
          playerSprite.setFrameSequence(assets.downOverlayFrames);
          shadowSprite.setFrameSequence(assets.downFrames);
        }
        break;
        case 2:
          if(!shadowSprite.isVisible())
          {
            playerSprite.setFrameSequence(assets.leftFrames);
          }
          else
          {
            playerSprite.setFrameSequence(assets.leftOverlayFrames);
            shadowSprite.setFrameSequence(assets.leftFrames);
          }
          break;
          case 3:
            if(!shadowSprite.isVisible())
            {
              playerSprite.setFrameSequence(assets.upFrames);
            }
            else
            {
              playerSprite.setFrameSequence(assets.upOverlayFrames);
              shadowSprite.setFrameSequence(assets.upFrames);
            }
            break;
            case 4:
              if(!shadowSprite.isVisible())
              {
                playerSprite.setFrameSequence(assets.rightFrames);
              }
              else
              {
                playerSprite.setFrameSequence(assets.rightOverlayFrames);
                shadowSprite.setFrameSequence(assets.rightFrames);
              }
              break;
    }
  }
  
  /**
   * direction is read in two codings: the turn steps write facing codes (4 right, 2 left, 1 down,
   * 3 up), and the step block reads movement codes (1 right, 2 down, 3 left, 4 up), which the idle
   * block writes from the facing.
   */
  public final void update(Player enemy)
  {
    // Time tick.
    tickTimer();
    
    if(!dying)
    {
      // Explosions resolve against the enemy before any turn or step this frame.
      explodeBombs(enemy);
      
      // Chaser's tile
      int cpx = playerSprite.getX() / tileSize;
      int cpy = playerSprite.getY() / tileSize;
      
      // Enemy's tile
      int epx = enemy.playerSprite.getX() / tileSize;
      // Cells come from each sprite's top-left pixel, so a sprite part way through a step counts
      // as being in the cell holding its corner.
      int epy = enemy.playerSprite.getY() / tileSize;
      
      // Turn toward an enemy on a neighbouring tile.
      if((cpy == epy && cpx + 1 == epx) || (cpy + 1 == epy && cpx + 1 == epx))
      {
        // Diagonals are folded in: southeast counts as east, northwest as west, southwest as
        // south, northeast as north, and the first matching test wins. A chaser at column 3 row 5
        // with the enemy at column 4 row 6 gets facing 4.
        turnedThisFrame = true;
        direction = 4;
      }
      else if((cpy == epy && cpx - 1 == epx) || (cpy - 1 == epy && cpx - 1 == epx))
      {
        turnedThisFrame = true;
        direction = 2;
      }
      else if((cpy + 1 == epy && cpx == epx) || (cpy + 1 == epy && cpx - 1 == epx))
      {
        turnedThisFrame = true;
        direction = 1;
      }
      else if((cpy - 1 == epy && cpx == epx) || (cpy - 1 == epy && cpx + 1 == epx))
      {
        turnedThisFrame = true;
        direction = 3;
      }
      // Nothing to catch
      else
      {
        // turnedThisFrame only gates the random turn below; the maze steering may still replace
        // the facing chosen here.
        turnedThisFrame = false;
      }
      
      // Steer toward neighbouring route cells marked 1.
      int ix = playerSprite.getX() / tileSize;
      int iy = playerSprite.getY() / tileSize;
      
      // East and southeast are tested first, so a route cell there wins over the rest. With no
      // neighbouring 1 the facing from the chase step stands. ix±1 and iy±1 are read without bound
      // tests, so reachable cells need a border in the maze array.
      if(mazeWalls[iy][ix + 1] == 1 || mazeWalls[iy + 1][ix + 1] == 1)
      {
        direction = 4;
      }
      else if(mazeWalls[iy][ix - 1] == 1 ||
                mazeWalls[iy - 1][ix - 1] == 1)
      {
        direction = 2;
      }
      else if(mazeWalls[iy + 1][ix] == 1 ||
                mazeWalls[iy + 1][ix - 1] == 1)
      {
        direction = 1;
      }
      else if(mazeWalls[iy - 1][ix] == 1 ||
                mazeWalls[iy - 1][ix - 1] == 1)
      {
        direction = 3;
      }
      
      // Runs after the facing is settled and before any can flag is read.
      updateCollisions();
      
      // Haste changes stepFrames only when all four step counters are zero, so the change waits
      // until they have all run down.
      if(haste && downSteps == 0 && leftSteps == 0 && upSteps == 0 && rightSteps == 0)
      {
        stepFrames = 4;
      }
      
      // Prefer a direction whose path is clear of blasts
      if(idle && frameTimer == 0)
      {
        // Each branch may first drop a hazard bomb, then takes the first side in a fixed order
        // whose can flag is true and whose scans pass for both this chaser's and the enemy's
        // blastRange; the last option drops the scans. If nothing matches, direction keeps its
        // facing value and the step block reads it as a movement code, so facing 4 (right) is then
        // taken as up.
        if(direction == 4)
        {
          // Take cover first
          checkHazard(4);
          
          // Facing right tries right, up, left, down, then falls back to right when only canRight
          // holds.
          if(canRight && hasOpenPathEast(blastRange) && hasOpenPathEast(enemy.blastRange))
          {
            direction = 1;
          }
          else if(canUp && hasOpenPathNorth(blastRange) && hasOpenPathNorth(enemy.blastRange))
          {
            direction = 4;
          }
          else if(canLeft && hasOpenPathWest(blastRange) && hasOpenPathWest(enemy.blastRange))
          {
            direction = 3;
          }
          else if(canDown && hasOpenPathSouth(blastRange) && hasOpenPathSouth(enemy.blastRange))
          {
            direction = 2;
          }
          else if(canRight)
          {
            direction = 1;
          }
        }
        else if(direction == 3)
        {
          // Take cover first
          checkHazard(3);
          
          // Facing up tries up, left, down, right, then falls back to up when only canUp holds.
          if(canUp && hasOpenPathNorth(blastRange) && hasOpenPathNorth(enemy.blastRange))
          {
            direction = 4;
          }
          else if(canLeft && hasOpenPathWest(blastRange) && hasOpenPathWest(enemy.blastRange))
          {
            direction = 3;
          }
          else if(canDown && hasOpenPathSouth(blastRange) && hasOpenPathSouth(enemy.blastRange))
          {
            direction = 2;
          }
          else if(canRight && hasOpenPathEast(blastRange) && hasOpenPathEast(enemy.blastRange))
          {
            direction = 1;
          }
          else if(canUp)
          {
            direction = 4;
          }
        }
        else if(direction == 2)
        {
          // Take cover first
          checkHazard(2);
          
          // Facing left tries left, down, right, up, then falls back to left.
          if(canLeft && hasOpenPathWest(blastRange) && hasOpenPathWest(enemy.blastRange))
          {
            direction = 3;
          }
          else if(canDown && hasOpenPathSouth(blastRange) && hasOpenPathSouth(enemy.blastRange))
          {
            direction = 2;
          }
          else if(canRight && hasOpenPathEast(blastRange) && hasOpenPathEast(enemy.blastRange))
          {
            direction = 1;
          }
          else if(canUp && hasOpenPathNorth(blastRange) && hasOpenPathNorth(enemy.blastRange))
          {
            direction = 4;
          }
          else if(canLeft)
          {
            direction = 3;
          }
        }
        else if(direction == 1)
        {
          // Take cover first
          checkHazard(1);
          
          // Facing down tries down, right, up, left, then falls back to down.
          if(canDown && hasOpenPathSouth(blastRange) && hasOpenPathSouth(enemy.blastRange))
          {
            direction = 2;
          }
          else if(canRight && hasOpenPathEast(blastRange) && hasOpenPathEast(enemy.blastRange))
          {
            direction = 1;
          }
          else if(canUp && hasOpenPathNorth(blastRange) && hasOpenPathNorth(enemy.blastRange))
          {
            direction = 4;
          }
          else if(canLeft && hasOpenPathWest(blastRange) && hasOpenPathWest(enemy.blastRange))
          {
            direction = 3;
          }
          else if(canDown)
          {
            direction = 2;
          }
        }
      }
      
      // Wander randomly now and then when not chasing.
      if(!turnedThisFrame)
      {
        // A wave below 10 out of 0 to 99 gives a 10 percent chance to replace direction with a
        // uniform value from 1 to 4, which the step block then reads as a movement code.
        Random tactic = new Random();
        int wave = tactic.nextInt(100);
        
        if(wave < 10)
        {
          direction = tactic.nextInt(4) + 1;
        }
      }
      
      // Animate and move in the chosen direction (updateAnimation takes the facing as the turns above code it)
      if(idle && frameTimer == 0)
      {
        // Each movement code passes its matching facing code to updateAnimation, so movement 1
        // (right) shows facing 4; the sprite turns even when its can flag blocks the step.
        if(direction == 1)
        {
          updateAnimation(4);
          
          if(canRight)
          {
            moveRight();
          }
        }
        else if(direction == 2)
        {
          updateAnimation(1);
          
          if(canDown)
          {
            moveDown();
          }
        }
        else if(direction == 3)
        {
          updateAnimation(2);
          
          if(canLeft)
          {
            moveLeft();
          }
        }
        else if(direction == 4)
        {
          updateAnimation(3);
          
          if(canUp)
          {
            moveUp();
          }
        }
      }
      
      animateMove();
      
      // Drop a bomb when the enemy is on or next to the chaser's tile
      int Cpx = playerSprite.getY() / tileSize;
      int Cpy = playerSprite.getX() / tileSize;
      int rx = enemy.playerSprite.getY() / tileSize;
      int ry = enemy.playerSprite.getX() / tileSize;
      
      // Cpx and rx are rows and Cpy and ry columns. A bomb drops when the enemy shares the
      // chaser's tile or sits one tile left, right, above or below, and diagonal neighbours never
      // trigger one. With the chaser at row 3 column 5 and the enemy at row 4 column 5, the second
      // branch drops it.
      if(Cpx == rx)
      {
        if(Cpy + 1 == ry || Cpy - 1 == ry || Cpy == ry)
        {
          if(hasBombs)
          {
            dropBomb();
          }
        }
      }
      else if(Cpx - 1 == rx || Cpx + 1 == rx || Cpx == rx)
      {
        if(Cpy == ry)
        {
          if(hasBombs)
          {
            dropBomb();
          }
        }
      }
      
      // bombCooldown rises by one each living frame, and the can flags go back to true, so every
      // side counts as open at the start of the next frame.
      bombCooldown += 1;
      canDown = true;
      canLeft = true;
      canRight = true;
      canUp = true;
    }
    
    // This is a separate test rather than an else, so a dying flag set during the living branch is
    // handled in the same frame.
    if(dying)
    {
      // Proceed to next player frame
      playerSprite.nextFrame();
      
      // Clear all bombs and their blast sprites
      for(int i = 0; i < bombs.size(); i++)
      {
        Blast tap = (Blast)bombs.elementAt(i);
        // Each sprite is removed from the LayerManager, which stops it being painted.
        layers.remove(tap.sprite);
        
        for(int j = 0; j < tap.partList.size(); j++)
        {
          Sprite top = (Sprite)tap.partList.elementAt(j);
          layers.remove(top);
          // Removing element j shifts the rest down, so j-- keeps the index at 0 and the loop
          // empties partList one element at a time.
          tap.partList.removeElementAt(j);
          j--;
        }
        
        // Free the bomb's tile.
        grid[tap.sprite.getY() / tileSize][tap.sprite.getX() / tileSize] = 0;
        // The same shift and decrement keeps i at 0, so every Blast is removed and bombs ends
        // empty; the grid cell under each bomb is reset to 0 just before its removal.
        bombs.removeElementAt(i);
        i--;
      }
    }
    
    // Keep the shadow sprite above the player
    if(shadowSprite.isVisible())
    {
      // Runs whether living or dying: the shadow follows the player's x and sits 10 pixels higher,
      // the same offset for both tile sizes.
      shadowSprite.setPosition(playerSprite.getX(), playerSprite.getY() - 10);
    }
  }
}
