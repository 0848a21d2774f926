/*
 * Builds a hidden board item whose sprite is placed on the grid at its start cell, kept invisible
 * and added to the layer manager. Layout mode 2 swaps in the small image with 14 by 18 frames and
 * an 18-pixel tile.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

final class HiddenItem extends BoardTile {
    int startColumn;
    int startRow;
    boolean active = true;

    public HiddenItem(SpriteBank resources, byte[][] gameMap, byte[][] tileData, LayerManager layerManager, int layoutMode, Vector dataVector, int startColumn, int startRow) {
        super(resources, gameMap, tileData, layerManager, layoutMode);
        this.sprite = new Sprite(resources.hiddenItemImage(), 20, 24);
        if (layoutMode == 2) {
            this.tileSize = 18;
            this.sprite.setImage(resources.smallHiddenItemImage(), 14, 18);
        }
        this.sprite.setFrameSequence(resources.hiddenItemFrames);
        // Uses tileSize after the mode 2 override, so column 3 lands at x 54 in that mode.
        this.sprite.setPosition(startColumn * this.tileSize, startRow * this.tileSize);
        this.sprite.setVisible(false);
        this.startColumn = startColumn;
        this.startRow = startRow;
        layerManager.append(this.sprite);
    }
}
/*
 * 隐藏的道具
 */
