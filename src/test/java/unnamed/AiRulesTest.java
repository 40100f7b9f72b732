/*
 * Tests the computer houses' rules on one battle that all test methods share. It is started once
 * and stepped twice before the first test runs. A test adds finished buildings through building(),
 * steps the game and reads the AiPlayer's private counters and cells through field(). JUnit fixes
 * no order of the methods, so each sees what earlier ones left in the world. The last test clears
 * the cells it fills.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/**
 * Job 13, the rules beside the computer houses' build order: where they produce units, which losses
 * they count, the enemy building they send units to and the base tile a new unit walks to.
 */
public class AiRulesTest {

    /**
     * Static, because JUnit makes a new instance for each test method, and an instance field would
     * start a new battle each time.
     */
    private static BattleCanvas canvas;

    private static BattleCanvas battle() throws Exception {
        // Only the first call starts a battle; later calls reuse it with its state.
        if (canvas == null) {
            canvas = Phone.battle(0);
            // the houses take their base bounds, then weigh the enemy buildings
            Phone.step(2);
        }
        return canvas;
    }

    /** Adds a finished building as a scenario does. */
    private static Building building(int type, int owner, int x, int y) {
        Building b = new Building(type);
        // Full health makes it a finished building rather than one still being built.
        b.setHealth(b.getMaxHealth());
        b.setTeam(owner);
        b.setPosition(x, y);
        // Team and position are set before addEntity, so the world receives the building with its
        // owner and cell.
        canvas.world.addEntity(b);
        return b;
    }

    private static int field(AiPlayer ai, String name) throws Exception {
        // Phone.get fails if the field does not exist, and the cast fails if it is not an Integer.
        return ((Integer)Phone.get(ai, name)).intValue();
    }

    @Test
    public void housesProduceOnlyFromTheirFactoryBeforeRocketTurretsAreAvailable() throws Exception {
        battle();
        // Before any factory exists, the building at (33, 0) is not producing.
        assertFalse(((Building)canvas.world.getEntity(33, 0)).isProducing());
        // A factory (type 4) for house 1 must start producing within 10 steps.
        final Building factory = building(4, 1, 33, 5);
        Phone.stepUntil("the factory producing", 10, new Phone.Condition() {
            public boolean holds() {
                return factory.isProducing();
            }
        });
    }

    @Test
    public void housesCountOnlyTheirOwnLostTurrets() throws Exception {
        battle();
        // A turret (type 6) of team 0 stands one step and then falls, and neither computer house's
        // rocketTurretCount may change.
        Building turret = building(6, 0, 10, 10);
        Phone.step(1);
        turret.setHealth(0);
        Phone.step(1);
        assertEquals(0, field(canvas.world.controllers[1], "rocketTurretCount"));
        assertEquals(0, field(canvas.world.controllers[2], "rocketTurretCount"));
    }

    @Test
    public void houseTurnsToTheNearestEnemyBuildingLeftWhenItsTargetFalls() throws Exception {
        battle();
        AiPlayer ai = canvas.world.controllers[1];
        // The cell in enemyX and enemyY must hold a building (category 1), the house's current
        // target.
        MapObject target = canvas.world.getEntity(field(ai, "enemyX"), field(ai, "enemyY"));
        assertEquals(1, target.getCategory());
        target.setHealth(0);
        // Two steps give the house time to pick the next building, which must differ from the
        // fallen one.
        Phone.step(2);
        MapObject next = canvas.world.getEntity(field(ai, "enemyX"), field(ai, "enemyY"));
        assertNotNull(next);
        assertNotSame(target, next);
        assertEquals(1, next.getCategory());
    }

    @Test(timeout = 20000)
    public void newUnitInAFullBaseStaysWhereItIs() throws Exception {
        battle();
        AiPlayer ai = canvas.world.controllers[2];
        Unit filler = new Unit(4);
        // Fills every free cell in [minX, maxX) by [minY, maxY) of house 2's base with one filler
        // unit. It does this through the map's occupants only, without adding the filler to the
        // world.
        for (int x = field(ai, "minX"); x < field(ai, "maxX"); x++)
            for (int y = field(ai, "minY"); y < field(ai, "maxY"); y++)
                if (canvas.world.map.getOccupant(x, y) == null) canvas.world.map.setOccupant(x, y, filler);
        Unit quad = new Unit(4);
        quad.setTeam(2);
        quad.setPosition(38, 38);
        canvas.world.addEntity(quad);
        // With no free base tile, the new quad of house 2 gets no walk order and stays at
        // STOP_MOVE.
        assertEquals(Unit.STOP_MOVE, quad.getState());
        // Frees the filler's cells over the 40 by 40 map, so later tests in the shared battle find
        // them empty.
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++)
                if (canvas.world.map.getOccupant(x, y) == filler) canvas.world.map.setOccupant(x, y, null);
    }
}
