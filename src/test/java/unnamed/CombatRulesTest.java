package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11, the rules beside an ordered attack: turrets, the devastator's burst and the worm. */
public class CombatRulesTest {

    private static BattleCanvas canvas;

    private static BattleCanvas battle() throws Exception {
        if (canvas == null) canvas = Phone.battle(0);
        return canvas;
    }

    private static int shotsFrom(int x, int y) {
        int shots = 0;
        for (int i = 0; i < canvas.world.entityCount; i++) {
            MapObject e = canvas.world.entities[i];
            if (e.getRange() == 2 && ((Projectile)e).getStartX() == x && ((Projectile)e).getStartY() == y) shots++;
        }
        return shots;
    }

    @Test
    public void turretFiresAtAnEnemyUnitNearIt() throws Exception {
        battle();
        Phone.build(canvas, 1, 0, 2);
        Phone.build(canvas, 2, 8, 5);
        Phone.build(canvas, 3, 4, 0);
        Player2 enemy = (Player2)canvas.world.getEntity(31, 3);
        enemy.setPosition(4, 8);
        Phone.step(3);
        assertTrue(shotsFrom(4, 0) > 0);
    }

    @Test
    public void dyingDevastatorBurstsOntoItsNeighbours() throws Exception {
        battle();
        // the computer house takes its base bounds, where it sends its new units, on its first step
        Phone.step(1);
        Player2 devastator = new Player2(7);
        devastator.setTargetIndex(1);
        devastator.setPosition(30, 35);
        canvas.world.addEntity(devastator);
        Player2 tank = (Player2)canvas.world.getEntity(1, 23);
        tank.setPosition(31, 35);
        Phone.step(1);
        devastator.setHealth(0);
        Phone.step(1);
        // one shot of 50 a neighbour cell, three times against a heavy tank
        assertEquals(500 - 150, tank.getHealth());
    }

    @Test
    public void wormEatsAUnitOnSand() throws Exception {
        battle();
        final Player2 quad = (Player2)canvas.world.getEntity(1, 24);
        quad.setPosition(23, 22);
        Phone.stepUntil("the worm's meal", 300, new Phone.Condition() {
            public boolean holds() {
                return quad.getHealth() <= 0;
            }
        });
    }
}
