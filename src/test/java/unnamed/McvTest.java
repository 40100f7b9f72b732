package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: FIRE on an own MCV's own cell, where a yard fits on rock, turns it into a yard. */
public class McvTest {

    @Test
    public void mcvDeploysIntoAConstructionYard() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        Unit mcv = (Unit)canvas.world.getEntity(2, 6);
        Phone.fireAt(canvas, 2, 6);
        Phone.key(canvas, Canvas.FIRE, 1);
        MapObject yard = canvas.world.getEntity(2, 6);
        assertEquals(1, yard.getCategory());
        assertEquals(0, yard.getType());
        assertEquals(0, yard.getTeam());
        assertEquals(0, mcv.getHealth());
        Phone.step(1);
        for (int i = 0; i < canvas.world.entityCount; i++)
            if (canvas.world.entities[i] == mcv) throw new AssertionError("the MCV is still in the game");
    }
}
