package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 12: palace menu item 1 arms the weapon when charged; FIRE fires it at the cursor, with area
 * damage around the target, and the charge starts again.
 */
public class PalaceTest {

    @Test
    public void armedPalaceFiresAtTheCursorWithAreaDamage() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        final Unit quad = (Unit)canvas.world.getEntity(6, 7);
        final Unit tank = (Unit)canvas.world.getEntity(5, 7);
        assertEquals(6000, canvas.world.cooldown);
        Building windtrap = new Building(1);
        windtrap.setHealth(windtrap.getMaxHealth());
        windtrap.setTeam(0);
        windtrap.setPosition(7, 8);
        canvas.world.addEntity(windtrap);
        assertEquals(1, canvas.player.getBuildingCount(1));
        Phone.fireAt(canvas, 5, 2);
        Phone.key(canvas, Canvas.FIRE, 1);
        assertEquals(8, Phone.get(canvas, "menuMode"));
        Phone.key(canvas, Canvas.DOWN, 1);
        Phone.key(canvas, Canvas.FIRE, 1);
        assertTrue(((Boolean)Phone.get(canvas, "alternateCursor")).booleanValue());
        Phone.fireAt(canvas, 6, 7);
        assertEquals(0, canvas.world.cooldown);
        Phone.stepUntil("the blast", 50, new Phone.Condition() {
            public boolean holds() {
                return quad.getHealth() <= 0 && tank.getHealth() <= 0;
            }
        });
        int charge = canvas.world.cooldown;
        Phone.step(10);
        assertEquals(charge + 10, canvas.world.cooldown);
        // the windtrap in the blast is taken off the count once
        assertEquals(0, canvas.player.getBuildingCount(1));
    }
}
