package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 11: a unit ordered to attack fires projectiles that hit by the damage table; the unit hit
 * turns on its attacker; the dead unit leaves an explosion and frees its cell.
 */
public class CombatTest {

    @Test
    public void orderedAttackHitsAndKills() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        Unit tank = (Unit)canvas.world.getEntity(5, 7);
        canvas.world.getEntity(6, 7).setHealth(0);
        final Unit enemy = (Unit)canvas.world.getEntity(31, 4);
        enemy.setPosition(8, 7);
        Phone.step(1);
        Phone.fireAt(canvas, 5, 7);
        Phone.fireAt(canvas, 8, 7);
        Phone.stepUntil("a hit", 100, new Phone.Condition() {
            public boolean holds() {
                return enemy.getHealth() < enemy.getMaxHealth();
            }
        });
        // a heavy tank's 30 against a quad: 1.5 times
        assertEquals(100 - 45, enemy.getHealth());
        assertSame(tank, enemy.attacker);
        Phone.stepUntil("the kill", 500, new Phone.Condition() {
            public boolean holds() {
                return enemy.getHealth() <= 0;
            }
        });
        Phone.step(1);
        assertNull(canvas.world.getEntity(8, 7));
        assertTrue(((SpriteList)Phone.get(canvas.map, "effects")).count > 0);
    }
}
