package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: a scenario file gives its map, its entities and the houses that the computer plays. */
public class ScenarioFormatTest {

    @Test
    public void scenarioLoadsMapEntitiesAndComputerHouses() {
        Game game = Game.getInstance();
        new MapLoader("/data/scenarios/2_1.scn", game);
        assertEquals(40, game.map.getWidth());
        assertEquals(14, game.entityCount);
        Building yard = (Building)game.getEntity(2, 2);
        assertEquals(0, yard.getSpeed());
        assertEquals(2, yard.getTargetIndex());
        assertEquals(yard.getMaxHealth(), yard.getHealth());
        assertEquals(-1, game.getEntity(20, 22).getTargetIndex());
        assertEquals(1000, game.map.getValue(6, 30));
        assertTrue(game.controllers[0] != null && game.controllers[1] != null);
        assertNull(game.controllers[2]);
        assertArrayEquals(new String[] {"a", "b"}, new NeighbourMatcher("a;b;*c;d", ";", "*").tokens());
    }
}
