/*
 * Creates a board tile that starts invisible. It uses the wide sheet with cell5Frames, the
 * sequence the shop uses for its haste cell, sits at column and row times the inherited tileSize,
 * and is appended to the shared LayerManager.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

final class HiddenTile extends BoardTile {
    int column, row;
    boolean enabled = true;

    public HiddenTile(SpriteBank bank, byte[][] blockGrid, byte[][] occupancy, LayerManager layers, int layoutMode, Vector pool, int column, int row) {
        super(bank, blockGrid, occupancy, layers, layoutMode);
        sprite = new Sprite(bank.wideSprite(), 20, 24);
        if (layoutMode == 2) {
            tileSize = 18;
            sprite.setImage(bank.wideSpriteAlt(), 14, 18);
        }
        sprite.setPosition(column * tileSize, row * tileSize);
        sprite.setFrameSequence(bank.cell5Frames);
        sprite.setVisible(false);
        this.column = column;
        this.row = row;
        layers.append(sprite);
    }
}
