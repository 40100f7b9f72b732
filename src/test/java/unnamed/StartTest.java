/*
 * Starts the application through Phone.start and checks the loading screen's sprite and palette.
 * It checks that every surface image and every image of the listed sprite sheets was loaded, along
 * with the music. It then waits until the menu canvas is on the display, showing the first screen
 * with two items.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: the loading screen, every resource loaded, then the main menu with two items. */
public class StartTest {

    @Test
    public void loadsEveryResourceThenShowsTheMainMenu() throws Exception {
        MenuCanvas menu = Phone.start();
        // The loading sprite and palette are private to MenuCanvas and read through Phone.get.
        TileLayer loading = (TileLayer)Phone.get(menu, "loadingSprite");
        assertEquals(120, loading.getWidth());
        // The palette is read as an int array with exactly one value.
        assertEquals(1, ((ResourceIntArray)Phone.get(menu, "palette")).values.length);
        for (int i = 0; i < GameAssets.surfaceImages.length; i++) assertNotNull("surface " + i, GameAssets.surfaceImages[i]);
        // Each row of this array is one sheet. Every image in each sheet must be non-null, and the
        // assertion messages name the sheet and image by index.
        ImageSprite[][] sheets = {GameAssets.unitSprites[0], GameAssets.unitSprites[8], GameAssets.baseSprites, GameAssets.flagSprites,
            GameAssets.primaryIcons, GameAssets.secondaryIcons, GameAssets.prebuildSprites, GameAssets.cursorSprites,
            GameAssets.shellSprites, GameAssets.explosionSprites, GameAssets.damageSprites, GameAssets.hiddenSurfaceSprites, GameAssets.panelIcons};
        for (int i = 0; i < sheets.length; i++)
            for (int j = 0; j < sheets[i].length; j++) assertNotNull("sheet " + i + " image " + j, sheets[i][j].image);
        // Only the first image of unit sheet 10 is checked, not the whole sheet.
        assertNotNull(GameAssets.unitSprites[10][0].image);
        assertNotNull(GameAssets.spiceTripMusic);
        // The wait compares against the singleton MenuCanvas.instance on the display of the MIDlet
        // that MicroEmulator runs.
        Phone.waitFor("the menu on the display", new Phone.Condition() {
            public boolean holds() {
                return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == MenuCanvas.instance;
            }
        });
        assertEquals(0, Phone.get(menu, "screen"));
        assertEquals(2, ((String[])Phone.get(menu, "menuItems")).length);
    }
}
