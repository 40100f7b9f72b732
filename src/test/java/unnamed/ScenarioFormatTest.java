/*
 * Loads a scenario through MapLoader, then checks its map size, entity count and some entities. It
 * also checks that loading a plain map clears the entities, and that tokens end at the end marker.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: a scenario file gives its map and its entities, up to its end marker. */
public class ScenarioFormatTest {

    @Test
    public void scenarioLoadsItsMapAndEntities() throws Exception {
        Game game = Game.getInstance();
        // The constructor itself fills the given game, and its result is not kept.
        new MapLoader("/data/scenarios/2_1.scn", game);
        assertEquals(40, game.map.getWidth());
        assertEquals(14, game.entityCount);
        Building yard = (Building)game.getEntity(2, 2);
        assertEquals(0, yard.getType());
        assertEquals(2, yard.getTeam());
        assertEquals(yard.getMaxHealth(), yard.getHealth());
        assertEquals(-1, game.getEntity(20, 22).getTeam());
        assertEquals(1000, game.map.getValue(6, 30));
        game.loadMap("/data/maps/desert");
        assertEquals(0, game.entityCount);
        // Tokens stop at the first one that starts with the marker "*", so "c" and "d" are
        // dropped.
        assertArrayEquals(new String[] {"a", "b"}, new NeighbourMatcher("a;b;*c;d", ";", "*").tokens());
    }
}
