/*
 * Bundles the sprite bank, block and occupancy grids and layer manager passed in, and picks a tile
 * size from the layout mode; the sprite field is left unset.
 */
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class BoardTile {

    LayerManager layers;
    byte[][] blockGrid;
    byte[][] occupancy;
    int tileSize;
    SpriteBank bank;
    Sprite sprite;




    public BoardTile(SpriteBank bank, byte[][] blockGrid, byte[][] occupancy, LayerManager layers, int layoutMode) {
        this.layers = layers;
        this.bank = bank;
        this.blockGrid = blockGrid;
        this.occupancy = occupancy;

        // Mode 1 gives 24, mode 2 gives 20, and any other value falls back to 15.
        if (layoutMode == 1) {
            tileSize = 24;
        } else if (layoutMode == 2) {
            tileSize = 20;
        } else {
            tileSize = 15;
        }
        
    }


}
