import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

// Every picture of the game and its frame sequences, and the boards of the 30 battles.
// The art is missing: each sheet is a blank placeholder made at run time, opaque, of one
// flat colour, SIDE by SIDE frames, so that every frame and sequence the screens use is there
// (square, as MicroEmulator's pixel collision finds a frame by its row count).
final class SpriteBank {
    private static final int SIDE = 5;

    // tile ids: walls, the floor, breakable blocks (BombCanvas.destructibleTiles) and bushes
    // one walks under, chosen so that MicroEmulator draws them right when it cuts the 24 px
    // tile set at 18 px (see tileSet)
    private static final int WALL = 1, FLOOR = 3, TILES = 36;
    private static final byte[] BUSHES = {17, 27, 33};

    // cells (row, column) left empty on every board: the player's start and two steps beside it,
    // each start loadLevel gives a chaser or a monster, and beside those on the edge two cells
    // to step aside from their own bomb
    private static final byte[] OPEN = {
            3, 3, 3, 4, 4, 3, 3, 9, 3, 10, 4, 8, 4, 9, 4, 10, 5, 7, 5, 9,
            5, 10, 6, 6, 6, 7, 7, 5, 7, 6, 7, 7, 8, 4, 8, 7, 9, 4, 9, 6,
            9, 7, 9, 8, 9, 9, 10, 3, 10, 4, 10, 5, 10, 6, 10, 7, 10, 9, 10, 10};

    // walking: down, left, right, up; then dying
    int[] downSprite = {0, 1, 2, 1};
    int[] leftSprite = {3, 4, 5, 4};
    int[] rightSprite = {6, 7, 8, 7};
    int[] upSprite = {9, 10, 11, 10};
    int[] downShadow = downSprite, leftShadow = leftSprite, rightShadow = rightSprite, upShadow = upSprite;
    int[] downFlippedSprite = downSprite, leftFlippedSprite = leftSprite, rightFlippedSprite = rightSprite, upFlippedSprite = upSprite;
    int[] downFlippedShadow = downSprite, leftFlippedShadow = leftSprite, rightFlippedShadow = rightSprite, upFlippedShadow = upSprite;
    int[] downOverlayFrames = downSprite, leftOverlayFrames = leftSprite, rightOverlayFrames = rightSprite, upOverlayFrames = upSprite;
    int[] playerDownFrames = downSprite, playerLeftFrames = leftSprite, playerRightFrames = rightSprite, playerUpFrames = upSprite;
    int[] monsterDownFrames = downSprite, monsterLeftFrames = leftSprite, monsterRightFrames = rightSprite, monsterUpFrames = upSprite;
    int[] deathFrames = {12, 13, 14, 15};
    int[] playerDeathFrames = deathFrames, monsterDeathFrames = deathFrames, chaserDeathFrames = deathFrames;
    int[] winFrames = {16, 17};

    // the mount's four looks, for the player (Flip) and for a chaser
    int[] type1Sprite = {0, 1}, type1Effect = {2, 3}, type1FlipSprite = {0, 1}, type1FlipEffect = {2, 3};
    int[] type2Sprite = {4, 5}, type2Effect = {6, 7}, type2FlipSprite = {4, 5}, type2FlipEffect = {6, 7};
    int[] type3Sprite = {8, 9}, type3Effect = {10, 11}, type3FlipSprite = {8, 9}, type3FlipEffect = {10, 11};
    int[] type4Sprite = {12, 13}, type4Effect = {14, 15}, type4FlipSprite = {12, 13}, type4FlipEffect = {14, 15};

    // bombs burn through their 10 frames three times; blasts
    int[] bombFrames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    int[] centerFrames = {0, 1}, rightFrames = {2, 3}, downFrames = {4, 5}, leftFrames = {6, 7}, upFrames = {8, 9};

    // items, shop cells and the name-entry figures
    int[] actorFrames = {0, 1}, hiddenItemFrames = {0, 1}, frameSequence = {0, 1, 2, 3};
    int[] randomFrames = {0, 1}, randomAltFrames = {2, 3};
    int[] cell0Frames = {0, 1}, cell1Frames = {2, 3}, cell2Frames = {4, 5}, cell3Frames = {6, 7};
    int[] cell4Frames = {8, 9}, cell5Frames = {10, 11}, cell6Frames = {12, 13};
    int[] walkFrames = rightSprite, turnFrames = leftSprite;

    // the help screen
    int[] playerWalkFrames = downSprite, playerJumpFrames = {16, 17}, playerAttackFrames = {18, 19};
    int[] playerHurtFrames = deathFrames, playerFlyFrames = winFrames, companionFrames = type3FlipEffect;
    int[] enemyWalkFrames = downSprite, enemyRunFrames = rightSprite, enemyAttackFrames = {18, 19};
    int[] needleFrames = {0, 1}, shieldFrames = {2, 3}, turtleFrames = {4, 5};
    int[] hasteFrames = {0, 1}, needleItemFrames = {2, 3}, shieldItemFrames = {4, 5}, turtleItemFrames = {6, 7};
    int[] bomFrames = {8, 9}, sbomFrames = {10, 11}, lifeFrames = {12, 13}, goldFrames = {14, 15};
    int[] questionFrames = {0, 1}, lifeUpFrames = {2, 3};
    int[] arrowFrames = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    int[] arrowStartFrames = centerFrames, arrowRightFrames = rightFrames, arrowDownFrames = downFrames;
    int[] arrowLeftFrames = leftFrames, arrowUpFrames = upFrames;

    private static Image sheet(int frameWidth, int frameHeight, int color) {
        Image image = Image.createImage(frameWidth * SIDE, frameHeight * SIDE);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return image;
    }

    // the player and the HUD (cut at 24x24 and at 20x24)
    Image playerImage() { return sheet(24, 24, 0x3060FF); }
    Image playerImageSmall() { return sheet(14, 18, 0x3060FF); }
    Image playerSmallImage() { return sheet(18, 18, 0x3060FF); }
    Image bigSprite() { return sheet(24, 24, 0x3060FF); }
    Image bigSpriteAlt() { return sheet(18, 18, 0x3060FF); }
    Image loadImage() { return sheet(24, 24, 0x3060FF); }
    Image loadSmallImage() { return sheet(18, 18, 0x3060FF); }
    Image moneyImage() { return sheet(24, 24, 0xFFF200); }
    Image moneyImageSmall() { return sheet(18, 18, 0xFFF200); }
    // chasers and monsters
    Image largeSheet() { return sheet(24, 24, 0xE03030); }
    Image smallSheet() { return sheet(18, 18, 0xE03030); }
    Image enemyImage() { return sheet(24, 24, 0xE03030); }
    Image enemySmallImage() { return sheet(18, 18, 0xE03030); }
    Image monsterImage() { return sheet(24, 24, 0x9020C0); }
    Image smallMonsterImage() { return sheet(18, 18, 0x9020C0); }
    // bombs and blasts
    Image createBombImage() { return sheet(20, 20, 0x202020); }
    Image createBombImageSmall() { return sheet(16, 16, 0x202020); }
    Image createBlastImage() { return sheet(24, 24, 0xFF8000); }
    Image createBlastImageSmall() { return sheet(18, 18, 0xFF8000); }
    Image tileImage() { return sheet(24, 24, 0xFF8000); }
    Image tileSmallImage() { return sheet(18, 18, 0xFF8000); }
    // items and shop cells
    Image getActorImage() { return sheet(20, 24, 0xC08040); }
    Image getSmallActorImage() { return sheet(14, 18, 0xC08040); }
    Image hiddenItemImage() { return sheet(20, 24, 0x4080C0); }
    Image smallHiddenItemImage() { return sheet(14, 18, 0x4080C0); }
    Image wideSprite() { return sheet(20, 24, 0xA0A0FF); }
    Image wideSpriteAlt() { return sheet(14, 18, 0xA0A0FF); }
    Image smallSprite() { return sheet(20, 20, 0xFFD700); }
    Image smallSpriteAlt() { return sheet(18, 18, 0xFFD700); }
    Image getImage() { return sheet(20, 24, 0xFF80C0); }
    Image getAltImage() { return sheet(14, 18, 0xFF80C0); }
    Image needleImage() { return sheet(24, 24, 0x00C0C0); }
    Image needleSmallImage() { return sheet(18, 18, 0x00C0C0); }
    // the help screen
    Image itemImage() { return sheet(20, 24, 0x60C060); }
    Image itemSmallImage() { return sheet(14, 18, 0x60C060); }
    Image cursorImage() { return sheet(30, 30, 0x808080); }
    Image cursorSmallImage() { return sheet(24, 24, 0x808080); }
    Image blankImage() { return sheet(20, 20, 0x404040); }
    Image arrowImage() { return sheet(20, 20, 0xFFA0A0); }
    Image arrowSmallImage() { return sheet(16, 16, 0xFFA0A0); }

    // the colour of a tile: grey walls, a dark floor, brown blocks, green bushes, black unused
    private static int tileColor(int id) {
        if (id == WALL) {
            return 0x707070;
        } else if (id == FLOOR) {
            return 0x203020;
        } else if (id == 17 || id == 27 || id == 33) {
            return 0x30C030;
        } else if ((id >= 6 && id <= 12) || id == 24 || id == 32 || id == 34) {
            return 0x8B5A2B;
        }
        return 0;
    }

    // the tile set: a row of TILES tiles (and two spare rows). On a small screen MicroEmulator
    // keeps the 24 px set in place of tileSetImage() and cuts it at 18 px; where an 18 px cut
    // falls on a tile in use, it is painted in that tile's colour, which the ids above make the
    // colour of the 24 px tile under it too.
    private static Image tileSet(int size) {
        Image image = Image.createImage(size * TILES, size * 3);
        Graphics g = image.getGraphics();
        for (int x = 0; x < image.getWidth(); x++) {
            int color = tileColor(x / 18 + 1);
            g.setColor(color != 0 ? color : tileColor(x / size + 1));
            g.drawLine(x, 0, x, size - 1);
        }
        return image;
    }

    // the same tile set for small screens
    Image tileSetImage() { return tileSet(18); }

    private static TiledLayer floor() {
        TiledLayer layer = new TiledLayer(14, 14, tileSet(24), 24, 24);
        layer.fillCells(0, 0, 14, 14, FLOOR);
        return layer;
    }

    TiledLayer floorLayerA() { return floor(); }
    TiledLayer floorLayerB() { return floor(); }
    TiledLayer floorLayerC() { return floor(); }
    TiledLayer floorLayerD() { return floor(); }
    TiledLayer floorLayerE() { return floor(); }

    // board n: walls round the play area (rows and columns 3-10) and on every other cell,
    // and blocks (ids 7-10) and bushes in a pattern that shifts with n
    private static TiledLayer blocks(int n) {
        TiledLayer layer = new TiledLayer(14, 14, tileSet(24), 24, 24);
        for (int row = 0; row < 14; row++) {
            for (int column = 0; column < 14; column++) {
                int k = (row * 5 + column * 3 + n) % 6;
                int id = k == 0 ? 0 : k == 1 ? BUSHES[n % 3] : 5 + k;
                if (row < 3 || row > 10 || column < 3 || column > 10 || (row % 2 == n % 2 && column % 2 == n % 2)) {
                    id = WALL;
                }
                for (int i = 0; i < OPEN.length; i += 2) {
                    if (OPEN[i] == row && OPEN[i + 1] == column) {
                        id = 0;
                    }
                }
                layer.setCell(column, row, id);
            }
        }
        return layer;
    }

    TiledLayer levelBlocks0() { return blocks(0); }
    TiledLayer levelBlocks1() { return blocks(1); }
    TiledLayer levelBlocks2() { return blocks(2); }
    TiledLayer levelBlocks3() { return blocks(3); }
    TiledLayer levelBlocks4() { return blocks(4); }
    TiledLayer levelBlocks5() { return blocks(5); }
    TiledLayer levelBlocks6() { return blocks(6); }
    TiledLayer levelBlocks7() { return blocks(7); }
    TiledLayer levelBlocks8() { return blocks(8); }
    TiledLayer levelBlocks9() { return blocks(9); }
    TiledLayer levelBlocks10() { return blocks(10); }
    TiledLayer levelBlocks11() { return blocks(11); }
    TiledLayer levelBlocks12() { return blocks(12); }
    TiledLayer levelBlocks13() { return blocks(13); }
    TiledLayer levelBlocks14() { return blocks(14); }
    TiledLayer levelBlocks15() { return blocks(15); }
    TiledLayer levelBlocks16() { return blocks(16); }
    TiledLayer levelBlocks17() { return blocks(17); }
    TiledLayer levelBlocks18() { return blocks(18); }
    TiledLayer levelBlocks19() { return blocks(19); }
    TiledLayer levelBlocks20() { return blocks(20); }
    TiledLayer levelBlocks21() { return blocks(21); }
    TiledLayer levelBlocks22() { return blocks(22); }
    TiledLayer levelBlocks23() { return blocks(23); }
    TiledLayer levelBlocks24() { return blocks(24); }
    TiledLayer levelBlocks25() { return blocks(25); }
    TiledLayer levelBlocks26() { return blocks(26); }
    TiledLayer levelBlocks27() { return blocks(27); }
    TiledLayer levelBlocks28() { return blocks(28); }
    TiledLayer levelBlocks29() { return blocks(29); }
}
