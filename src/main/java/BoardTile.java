import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class BoardTile {

    LayerManager layerManager;
    byte[][] tiles;
    byte[][] mapData;
    int cellSize;
    SpriteBank parent;
    Sprite sprite;




    public BoardTile(SpriteBank tm, byte[][] strState,byte[][] data,LayerManager tlm,int state) {
        layerManager = tlm;
        parent = tm;
        tiles = strState;
        mapData = data;

        if (state == 1) {
            cellSize = 24;
        } else if (state == 2) {
            cellSize = 20;
        } else {
            cellSize = 15;
        }
        
    }


}
