/*
 * Creates a visible board tile from the small sheet at column and row times the inherited
 * tileSize. It is inserted at layer index 0, so it is painted above every other layer. In 4 of 10
 * cases, when nextInt(10) gives 6 to 9, it takes the alternate frame sequence and fixed is
 * cleared.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

final class RandomTile extends BoardTile {
    int column, row;
    boolean active = true;
    boolean fixed = true;

    public RandomTile(SpriteBank bank, byte[][] blockGrid, byte[][] occupancy, LayerManager layers, int layoutMode, Vector pool, int column, int row) {
        super(bank, blockGrid, occupancy, layers, layoutMode);
        sprite = new Sprite(bank.smallSprite(), 20, 20);
        sprite.setFrameSequence(bank.randomFrames);
        Random random = new Random();
        if (random.nextInt(10) > 5) {
            sprite.setFrameSequence(bank.randomAltFrames);
            fixed = false;
        }
        if (layoutMode == 2) {
            tileSize = 18;
            sprite.setImage(bank.smallSpriteAlt(), 18, 18);
        }
        sprite.setPosition(column * tileSize, row * tileSize);
        this.column = column;
        this.row = row;
        layers.insert(sprite, 0);
    }
}
