package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 6: FIRE twice on the yard opens its menu; the picked building's footprint shows green where
 * it fits; FIRE places it, and it grows with gold spent until built; a windtrap raises power.
 */
public class ConstructionTest {

    @Test
    public void yardMenuPlacesAWindtrapThatGrowsAndGivesPower() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        Empire player = canvas.player;
        int gold = player.getGold();
        int power = player.getPower();
        Phone.fireAt(canvas, 2, 2);
        Phone.key(canvas, Canvas.FIRE, 1);
        assertEquals(0, Phone.get(canvas, "menuMode"));
        Phone.key(canvas, Canvas.DOWN, 1);
        Phone.key(canvas, Canvas.FIRE, 1);
        assertTrue(((Boolean)Phone.get(canvas, "placingBuilding")).booleanValue());
        assertEquals(1, Phone.get(canvas, "placingType"));

        Phone.cursor(canvas, 1, 2);
        assertTrue(Phone.pixels(canvas, 30, 80, 10, 10).contains(Integer.valueOf(0xFF0000)));
        Phone.cursor(canvas, 0, 2);
        assertTrue(Phone.pixels(canvas, 30, 80, 10, 10).contains(Integer.valueOf(0x00FF00)));
        Phone.key(canvas, Canvas.FIRE, 1);
        final Building windtrap = (Building)canvas.world.getEntity(0, 2);
        assertEquals(1, windtrap.getType());
        assertEquals(0, windtrap.getPhase());

        Phone.step(20);
        assertTrue(windtrap.getHealth() > 1 && windtrap.getHealth() < windtrap.getMaxHealth());
        assertTrue(player.getGold() < gold);
        Phone.stepUntil("the windtrap built", 400, new Phone.Condition() {
            public boolean holds() {
                return windtrap.getPhase() == 2;
            }
        });
        assertEquals(power + 150, player.getPower());
        assertEquals(1, player.getBuildingCount(1));

        // a building lost before it is finished takes nothing off the count or the power
        canvas.world.tryBuild(1, 0, 4, canvas.playerId, -1, true);
        canvas.world.getEntity(0, 4).setHealth(0);
        Phone.step(2);
        assertEquals(power + 150, player.getPower());
        assertEquals(1, player.getBuildingCount(1));
    }
}
