/*
 * Builds a hidden question-mark sprite and a flash sprite on one board cell, sized for the layout,
 * and adds both to the layer manager. The cell's column and row are kept, and the active, age and
 * hit fields start at their initial values.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

// the "???" item: pays whoever takes it, or catches the player; a flash shows where it was hit
final class MoleTile extends BoardTile {
    int column, row;
    boolean active = true;
    int ageTicks = 0;
    int hitCount = 0;
    Sprite effectSprite;

    public MoleTile(SpriteBank bank, byte[][] blockGrid, byte[][] occupancy, LayerManager layers, int layoutMode, Vector pool, int column, int row) {
        super(bank, blockGrid, occupancy, layers, layoutMode);
        sprite = new Sprite(bank.wideSprite(), 20, 24);
        effectSprite = new Sprite(bank.createBlastImage(), 24, 24);
        if (layoutMode == 2) {
            tileSize = 18;
            sprite.setImage(bank.wideSpriteAlt(), 14, 18);
            effectSprite.setImage(bank.createBlastImageSmall(), 18, 18);
        }
        sprite.setFrameSequence(bank.questionFrames);
        effectSprite.setFrameSequence(bank.centerFrames);
        // Positions use tileSize after the layout check, so on layout 2 the cell (4, 5) sits at
        // (72, 90).
        sprite.setPosition(column * tileSize, row * tileSize);
        effectSprite.setPosition(column * tileSize, row * tileSize);
        sprite.setVisible(false);
        effectSprite.setVisible(false);
        this.column = column;
        this.row = row;
        layers.append(sprite);
        layers.append(effectSprite);
    }
}
