import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class BoardTile {

    LayerManager layers;
    byte[][] blockGrid;
    byte[][] occupancy;
    int tileSize;
    SpriteBank bank;
    Sprite sprite;




    public BoardTile(SpriteBank tm, byte[][] strState,byte[][] data,LayerManager tlm,int state) {
        layers = tlm;
        bank = tm;
        blockGrid = strState;
        occupancy = data;

        if (state == 1) {
            tileSize = 24;
        } else if (state == 2) {
            tileSize = 20;
        } else {
            tileSize = 15;
        }
        
    }


}
