import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

// an animated sprite placed on the board grid
final class ActorSprite extends BoardTile {
    int tileX; // the X coordinate (column) of the actor in the world grid
    int tileY; // the Y coordinate (row) of the actor in the world grid

    boolean active;

    public ActorSprite(SpriteBank bank, byte[][] worldLayout, byte[][] tileMap,
                       LayerManager layerManager, int layoutMode, Vector gameState,
                       int initialTileX, int initialTileY) {
        super(bank, worldLayout, tileMap, layerManager, layoutMode);
        this.active = true;
        sprite = new Sprite(bank.getActorImage(), 20, 24); // a new sprite for the actor
        if (layoutMode == 2) { // smaller tiles and frames
            this.tileSize = 18;
            this.sprite.setImage(bank.getSmallActorImage(), 14, 18);
        }
        // Runs after the mode-2 tileSize change, so pixel position is tile times 18 there; tile
        // (3, 2) lands at (54, 36).
        this.sprite.setPosition(initialTileX * this.tileSize, initialTileY * this.tileSize);
        this.sprite.setFrameSequence(bank.actorFrames);
        // Starts hidden even though it is appended to the layer manager below.
        this.sprite.setVisible(false);
        this.tileX = initialTileX;
        this.tileY = initialTileY;
        layerManager.append(this.sprite);
    }


}
