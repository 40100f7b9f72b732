/*
 * Drives the menu by keys into the house picker, picks house 1 and waits for its battle. It stops
 * the game's own threads and checks that resuming the MIDlet keeps the battle on the display. It
 * then checks the scenario's map, buildings, owners and controllers, and the gold and power
 * colours drawn in the screen's top right corner.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 3: the arrows pick one of three houses; FIRE starts its scenario with the two other houses
 * run by AiPlayer, and the battle screen shows gold and power in its corner.
 */
public class HousePickerTest {

    @Test
    public void arrowsPickAHouseAndFireStartsItsBattle() throws Exception {
        MenuCanvas menu = Phone.start();
        // FIRE on the first main menu item opens the picker.
        Phone.menuKey(menu, Canvas.FIRE);
        // The keys set the index directly rather than step it: RIGHT 0, DOWN 1, LEFT 2, the same
        // map Phone.battle uses.
        Phone.menuKey(menu, Canvas.RIGHT);
        assertEquals(0, menu.selectedIndex);
        Phone.menuKey(menu, Canvas.LEFT);
        assertEquals(2, menu.selectedIndex);
        Phone.menuKey(menu, Canvas.DOWN);
        assertEquals(1, menu.selectedIndex);
        Phone.menuKey(menu, Canvas.FIRE);
        Phone.waitFor("the battle", new Phone.Condition() {
            public boolean holds() {
                return BattleCanvas.instance.running;
            }
        });
        BattleCanvas canvas = BattleCanvas.instance;
        // Stops the game's own threads, as Phone.battle does; the sleep gives them time to stop.
        canvas.active = false;
        Thread.sleep(300);
        // a MIDlet resumed during the battle keeps the battle on the display
        ((main.DuneRebirth)MIDletBridge.getCurrentMIDlet()).startApp();
        Thread.sleep(300);
        assertSame(canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());

        Game world = canvas.world;
        assertEquals(1, canvas.playerId);
        assertSame(world.teams[1], canvas.player);
        assertEquals(40, world.map.getWidth());
        assertEquals(3, world.map.getFlag(2, 2));
        assertEquals(1, world.map.getFlag(12, 2));
        Building yard = (Building)world.getEntity(2, 2);
        assertEquals(0, yard.getType());
        assertEquals(1, yard.getTeam());
        assertEquals(1, world.getEntity(2, 6).getType());
        assertEquals(0, world.getEntity(33, 0).getTeam());
        assertEquals(2, world.getEntity(3, 20).getTeam());
        assertEquals(10, world.getEntity(20, 22).getType());
        assertTrue(world.controllers[0] instanceof AiPlayer);
        // The picked house has no controller, because the player runs it.
        assertNull(world.controllers[1]);
        assertTrue(world.controllers[2] instanceof AiPlayer);
        // gold in the top right corner, power below it
        assertTrue(Phone.pixels(canvas, canvas.getWidth() - 30, 0, 30, 12).contains(Integer.valueOf(0xFF4000)));
        boolean power = false;
        for (Iterator i = Phone.pixels(canvas, canvas.getWidth() - 30, 13, 30, 12).iterator(); i.hasNext();) {
            int colour = ((Integer)i.next()).intValue();
            // The mask in Phone.pixels drops alpha, so any value from 0x61 to 0x80 has zero red
            // and green, a dark blue.
            power |= colour > 0x60 && colour <= 0x80;
        }
        assertTrue(power);
    }
}
