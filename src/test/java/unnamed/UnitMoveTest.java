package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitMoveTest {

    /** Job 5: a unit selected by FIRE and sent to a cell walks there as the game steps. */
    @Test
    public void orderedUnitWalksToTheCell() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        Player2 tank = (Player2)canvas.world.getEntity(5, 7);
        Phone.fireAt(canvas, 5, 7);
        Phone.fireAt(canvas, 5, 12);
        Phone.step(200);
        assertEquals(5, tank.getPosX());
        assertEquals(12, tank.getPosY());
    }
}
