/*
 * Kills the building at (33, 0) and steps the game until team 1 owns a construction yard. It then
 * checks that the yard stands on the MCV's cell (33, 19) and that the MCV is gone one step later.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 13: a computer house without a construction yard deploys its MCV. */
public class AiDeployTest {

    @Test
    public void houseWithoutYardDeploysItsMcv() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        canvas.world.getEntity(33, 0).setHealth(0);
        Phone.step(1);
        // The condition is checked before each step, so the test fails after 100 steps without a
        // team 1 yard.
        Phone.stepUntil("a new yard", 100, new Phone.Condition() {
            public boolean holds() {
                return Phone.find(1, 0, 1).size() == 1;
            }
        });
        Building yard = (Building)Phone.find(1, 0, 1).firstElement();
        assertEquals(33, yard.getPosX());
        assertEquals(19, yard.getPosY());
        // One more step, and no type 1 unit of team 1 may remain, since the deploy takes the MCV
        // out of the game.
        Phone.step(1);
        assertEquals(0, Phone.find(0, 1, 1).size());
    }
}
