/*
 * Loads the game's images and sounds into public static fields that other code reads directly, and
 * builds per-team copies of unit and flag art by recoloring marker pixels. loadResources must
 * finish before those fields are read. It fills them batch by batch: terrain, units, bases, icons,
 * cursors, interface, effects, sounds. createTeamSprite turns one source image into a team-colored
 * sprite by rewriting three exact marker colors pixel by pixel. loadPanelIcons is a separate call
 * with no load guard.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets {
    /**
     * Set only after the last resource in loadResources is created, so an IOException partway
     * through leaves it false and the next call starts over from the first image.
     */
    private static boolean loaded = false;
    public static ImageSprite[] panelIcons = new ImageSprite[3];
    public static ImageSprite menuIcon = null;
    public static ImageSprite infoIcon = null;
    public static ImageSprite arrowUpIcon = null;
    public static ImageSprite arrowDownIcon = null;
    public static Image[] surfaceImages = null;
    /**
     * Indexed [kind][team]. Rows 0 to 8 follow the order of unitImageNames, with one recolored
     * copy per team, and row 10 holds the worm in column 0 only.
     */
    public static ImageSprite[][] unitSprites = new ImageSprite[11][3];
    public static ImageSprite[] baseSprites = new ImageSprite[10];
    public static ImageSprite[] flagSprites = new ImageSprite[3];
    public static ImageSprite[] secondaryIcons = new ImageSprite[10];
    public static ImageSprite[] primaryIcons = new ImageSprite[11];
    public static ImageSprite repairIcon = null;
    public static ImageSprite energyIcon = null;
    public static ImageSprite moneyIcon = null;
    public static ImageSprite deathHandIcon = null;
    public static ImageSprite[] prebuildSprites = new ImageSprite[4];
    public static ImageSprite[] cursorSprites = new ImageSprite[3];
    public static ImageSprite[] shellSprites = new ImageSprite[7];
    public static ImageSprite[] explosionSprites = new ImageSprite[6];
    public static ImageSprite[] damageSprites = new ImageSprite[3];
    public static ImageSprite[] hiddenSurfaceSprites = new ImageSprite[10];
    public static Sound commandPostMusic;
    public static Sound turbulenceMusic;
    public static Sound spiceTripMusic;
    public static Sound acknowledgeSound;
    public static Sound reportingSound;
    /**
     * RGB triples indexed by team 0 to 2. Team 0 repeats the marker colors that createTeamSprite
     * searches for, so its copy keeps the art's own colors.
     */
    private static int[][] teamColorPrimary = {{189, 0, 0}, {0, 189, 0}, {0, 74, 222}};
    private static int[][] teamColorSecondary = {{255, 189, 0}, {255, 222, 0}, {0, 255, 255}};
    private static int[][] teamColorShadow = {{32, 0, 0}, {32, 32, 0}, {0, 0, 32}};
    /**
     * The position of each file name is the row of unitSprites its sprites go to.
     */
    private static String[] unitImageNames = {"rtank.png", "mcv.png", "harvester.png",
                                              "htank.png", "quad.png", "trike.png", 
                                              "troopers.png", "devastator.png", "stank.png"};

    public GameAssets() {
    }

    public static final void loadResources() throws IOException {
        if (loaded)
            return;
        
        surfaceImages = new Image[47];
        // Surface tiles 0 to 46 are optional: a missing or unreadable file is swallowed and leaves
        // that slot null, whereas the createImage calls for units and flags pass their IOException
        // to the caller.
        for (int i = 0; i < 47; i++) {
            try {
                surfaceImages[i] = Image.createImage("/data/surface/" + i + ".png");
            } catch (Exception ignored) {
            }
        }
        System.gc();

        // The outer loop is the team, so each unit file is read three times, once per team, and
        // each read is recolored into its own sprite; the collection request after each one lets
        // the pixel buffer just dropped be reclaimed.
        for (int team = 0; team < 3; team++) {
            for (int i = 0; i < unitImageNames.length; i++) {
                unitSprites[i][team] = createTeamSprite(Image.createImage("/data/units/" + unitImageNames[i]), team);
                System.gc();
            }
        }
        unitSprites[10][0] = new ImageSprite("/data/units/worm.png");

        prebuildSprites[0] = new ImageSprite("/data/bases/prebuild1x1.png");
        prebuildSprites[1] = new ImageSprite("/data/bases/prebuild2x2.png");
        prebuildSprites[2] = new ImageSprite("/data/bases/prebuild3x2.png");
        prebuildSprites[3] = new ImageSprite("/data/bases/prebuild3x3.png");

        baseSprites[0] = new ImageSprite("/data/bases/base.png");
        baseSprites[1] = new ImageSprite("/data/bases/vetr.png");
        baseSprites[2] = new ImageSprite("/data/bases/elev.png");
        baseSprites[3] = new ImageSprite("/data/bases/turret.png");
        baseSprites[4] = new ImageSprite("/data/bases/heavyf.png");
        baseSprites[5] = new ImageSprite("/data/bases/bar.png");
        baseSprites[6] = new ImageSprite("/data/bases/rturret.png");
        baseSprites[7] = new ImageSprite("/data/bases/avanpost.png");
        baseSprites[8] = new ImageSprite("/data/bases/palace.png");
        baseSprites[9] = new ImageSprite("/data/bases/silo.png");
        
        for (int i = 0; i < 3; i++) {
            // The flag is recolored the same way, so flagSprites is indexed by team.
            flagSprites[i] = createTeamSprite(Image.createImage("/data/bases/flag.png"), i);
        }
        System.gc();
        for (int i = 0; i < 11; i++) {
            primaryIcons[i] = new ImageSprite("/data/icons/icon_0_" + i + ".png");
        }
        for (int i = 0; i < 10; i++) {
            secondaryIcons[i] = new ImageSprite("/data/icons/icon_1_" + i + ".png");
        }
        repairIcon = new ImageSprite("/data/icons/icon_repair.png");
        moneyIcon = new ImageSprite("/data/icons/icon_money.png");
        energyIcon = new ImageSprite("/data/icons/icon_energy.png");
        deathHandIcon = new ImageSprite("/data/icons/icon_deathhand.png");
        System.gc();

        cursorSprites[0] = new ImageSprite("/data/cursors/cursor.png");
        cursorSprites[1] = new ImageSprite("/data/cursors/move.png");
        cursorSprites[2] = new ImageSprite("/data/cursors/select.png");
        System.gc();

        menuIcon = new ImageSprite("/data/interface/menu.png");
        infoIcon = new ImageSprite("/data/interface/info.png");
        arrowDownIcon = new ImageSprite("/data/interface/arrow_down.png");
        arrowUpIcon = new ImageSprite("/data/interface/arrow_up.png");

        for (int i = 0; i < 7; i++)
            shellSprites[i] = new ImageSprite("/data/effects/shell_" + i + ".png");
        // Bounded by the array length, so six explosion frames, numbered from 0.
        for (int i = 0; i < explosionSprites.length; i++) {
            explosionSprites[i] = new ImageSprite("/data/effects/expl_" + i + ".png");
        }
        damageSprites[0] = new ImageSprite("/data/effects/damage_1.png");
        damageSprites[1] = new ImageSprite("/data/effects/damage_2.png");
        damageSprites[2] = new ImageSprite("/data/effects/damage_3.png");

        commandPostMusic = new Sound("/data/music/command_post.mid");
        turbulenceMusic = new Sound("/data/music/turbulence.mid");
        spiceTripMusic = new Sound("/data/music/spice_trip.mid");
        acknowledgeSound = new Sound("/data/music/acknowledge.wav");
        reportingSound = new Sound("/data/music/reporting.wav");
        new Sound("/data/music/placeStructure.wav");
        
        // Files are numbered from 1, so slot i holds hidden_(i + 1) and slot 0 is hidden_1.png.
        for (int i = 0; i < hiddenSurfaceSprites.length; ++i) {
            hiddenSurfaceSprites[i] = new ImageSprite("/data/surface/hidden_" + (i + 1) + ".png");
        }
        
        System.gc();
        loaded = true;
    }
    
    /**
     * Not covered by the loaded flag, so each call builds three new sprites and replaces the
     * previous ones.
     */
    public static final void loadPanelIcons() {
        panelIcons[0] = new ImageSprite("/data/interface/har.png");
        panelIcons[1] = new ImageSprite("/data/interface/ord.png");
        panelIcons[2] = new ImageSprite("/data/interface/atr.png");
    }
    
    private static ImageSprite createTeamSprite(Image img, int team) {
        // The 1x1 off-screen Graphics serves only as a color splitter: setColor takes the packed
        // pixel, and the component getters return its red, green and blue channels with the alpha
        // byte ignored.
        Graphics internalGraphics = Image.createImage(1, 1).getGraphics();
        int colors[] = new int[img.getWidth() * img.getHeight()];
        // Reads the whole image with a scan length equal to the width, so pixel (x, y) sits at
        // index y * width + x.
        img.getRGB(colors, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int pos = 0; pos < colors.length; pos++) {
            internalGraphics.setColor(colors[pos]);
            int red = internalGraphics.getRedComponent();
            int green = internalGraphics.getGreenComponent();
            int blue = internalGraphics.getBlueComponent();
            // Only exact matches are replaced, and all three tests use channels read before any
            // replacement, so at most one branch fires per pixel. For team 2, 189,0,0 becomes
            // 0xFF004ADE. Matched pixels come out fully opaque whatever their original alpha was.
            if (red == 189 && green == 0 && blue == 0)                         // primary team color
                colors[pos] = 0xFF000000 | (teamColorPrimary[team][0] << 16) | (teamColorPrimary[team][1] << 8) | teamColorPrimary[team][2];
            if (red == 255 && green == 189 && blue == 0)                       // secondary team color
                colors[pos] = 0xFF000000 | (teamColorSecondary[team][0] << 16) | (teamColorSecondary[team][1] << 8) | teamColorSecondary[team][2];
            if (red == 32 && green == 0 && blue == 0)                         // shadow team color
                colors[pos] = 0xFF000000 | (teamColorShadow[team][0] << 16) | (teamColorShadow[team][1] << 8) | teamColorShadow[team][2];
        }
        // With processAlpha set to true, the pixels that were not replaced keep their source
        // alpha.
        Image coloredImage = Image.createRGBImage(colors, img.getWidth(), img.getHeight(), true);
        return new ImageSprite(coloredImage);
    }
}
