package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
            if (e.getCategory() == 2 && ((Projectile)e).getStartX() == x && ((Projectile)e).getStartY() == y) shots++;
        }
        return shots;
    }

    @Test
    public void turretFiresAtAnEnemyUnitNearIt() throws Exception {
        battle();
        Phone.build(canvas, 1, 0, 2);
        Phone.build(canvas, 2, 8, 5);
        Phone.build(canvas, 3, 4, 0);
        // the other house's MCV, which stays on the last row that the turret scans
        Unit enemy = (Unit)canvas.world.getEntity(33, 19);
        enemy.setPosition(4, 9);
        Phone.step(3);
        assertTrue(shotsFrom(4, 0) > 0);
    }

    @Test
    public void idleUnitTakesOnAnEnemyOnTheEdgeOfItsSight() throws Exception {
        battle();
        Unit quad = new Unit(4);
        quad.setTeam(0);
        quad.setPosition(20, 1);
        canvas.world.addEntity(quad);
        // an MCV, which its house leaves where it is
        Unit enemy = new Unit(1);
        enemy.setTeam(1);
        enemy.setPosition(29, 1);
        canvas.world.addEntity(enemy);
        Phone.step(1);
        assertEquals(Unit.GUARD, quad.getState());
        assertSame(enemy, Phone.get(quad, "target"));
    }

    @Test
    public void dyingDevastatorBurstsOntoItsNeighbours() throws Exception {
        battle();
        // the computer house takes its base bounds, where it sends its new units, on its first step
        Phone.step(1);
        Unit devastator = new Unit(7);
        devastator.setTeam(1);
        devastator.setPosition(30, 35);
        canvas.world.addEntity(devastator);
        Unit tank = (Unit)canvas.world.getEntity(1, 23);
        tank.setPosition(31, 35);
        Phone.step(1);
        devastator.setHealth(0);
        Phone.step(1);
        // one shot of 50 a neighbour cell, three times against a heavy tank
        assertEquals(500 - 150, tank.getHealth());
    }

    @Test
    public void wormEatsAUnitOnSandAndItsSpriteFollowsIt() throws Exception {
        battle();
        // an outpost and power draw the minimap dots, and the worm's sand is in view
        Phone.build(canvas, 1, 0, 2);
        Phone.build(canvas, 7, 8, 2);
        for (int x = 15; x < 30; x++) for (int y = 15; y < 30; y++) canvas.map.revealArea(x, y);
        final Unit quad = (Unit)canvas.world.getEntity(1, 24);
        quad.setPosition(23, 22);
        Phone.stepUntil("the worm's meal", 300, new Phone.Condition() {
            public boolean holds() {
                return quad.getHealth() <= 0;
            }
        });
        Unit worm = (Unit)Phone.find(0, 10, -1).elementAt(0);
        int index = 0;
        while (canvas.world.entities[index] != worm) index++;
        AnimatedSprite sprite = canvas.map.getSprite(index);
        assertTrue(Math.abs(sprite.getPosX() - worm.getPosX() * 24) <= 24);
        assertTrue(Math.abs(sprite.getPosY() - worm.getPosY() * 24) <= 24);
    }
}
