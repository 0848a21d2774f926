/*
 * Board tile that builds an animated sprite from the bank's frames, snaps it to a grid cell and
 * appends it to the layer manager. Mode 2 switches to the bank's alternate image with smaller
 * frames and an 18-pixel tile size.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

final class TileSprite extends BoardTile {

    public TileSprite(SpriteBank spriteBank, byte[][] tileMap, byte[][] overlayMap, LayerManager layerManager, int mode, Vector objects, int column, int row) {
        super(spriteBank, tileMap, overlayMap, layerManager, mode);
        this.visible = true;
        this.sprite = new Sprite(spriteBank.getImage(), 20, 24);
        if (mode == 2) {
            // Changes the inherited tileSize before positioning, so mode 2 tiles sit on an
            // 18-pixel grid.
            tileSize = 18;
            this.sprite.setImage(spriteBank.getAltImage(), 14, 18);
        }

        this.sprite.setFrameSequence(spriteBank.frameSequence);
        // For example, mode 2 with column 3 and row 2 places the sprite at (54, 36).
        this.sprite.setPosition(column * tileSize, row * tileSize);
        this.tileCol = column;
        this.tileRow = row;
        layerManager.append(this.sprite);
    }

    boolean visible;
    int tileCol;
    int tileRow;
}
