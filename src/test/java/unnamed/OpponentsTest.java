/*
 * Runs a battle for up to 20000 steps, until either computer house's controller sets queueFlushed.
 * At each check it records which of the six building types each house owns. It then asserts that
 * both houses owned every type at some point.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: each computer house builds windtraps, refineries, outpost, factory, barracks and turrets,
 * produces units and sends them against the nearest enemy building.
 */
public class OpponentsTest {

    private static final int[] TYPES = {1, 2, 7, 4, 5, 6};

    @Test
    public void computerHousesBuildProduceAndAttack() throws Exception {
        final BattleCanvas canvas = Phone.battle(0);
        // Row 0 stays unused, because only houses 1 and 2 are checked.
        final boolean[][] built = new boolean[3][TYPES.length];
        Phone.stepUntil("a computer house's first attack", 20000, new Phone.Condition() {
            public boolean holds() throws Exception {
                boolean sent = false;
                for (int house = 1; house < 3; house++) {
                    // The OR keeps a type as seen once it has been owned, even if it is lost
                    // later.
                    for (int i = 0; i < TYPES.length; i++) built[house][i] |= canvas.world.teams[house].getBuildingCount(TYPES[i]) > 0;
                    sent |= ((Boolean)Phone.get(canvas.world.controllers[house], "queueFlushed")).booleanValue();
                }
                return sent;
            }
        });
        for (int house = 1; house < 3; house++)
            for (int i = 0; i < TYPES.length; i++) assertTrue("house " + house + " building " + TYPES[i], built[house][i]);
    }
}
