/*
 * Drives unit orders through the battle screen with key presses and cursor moves. A single unit is
 * selected, sent to a cell and deselected. Two units are then box-selected and ordered to attack
 * an enemy moved next to them. The test also checks that targeting ends both after # and after
 * every selected unit has died.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: select a unit, send it to a cell; select a group by box, order it to attack; # clears. */
public class UnitsTest {

    @Test
    public void selectedUnitWalksAndGroupAttacksTogether() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        Unit tank = (Unit)canvas.world.getEntity(5, 7);
        Unit quad = (Unit)canvas.world.getEntity(6, 7);
        // FIRE on a unit's cell selects it, and FIRE on an empty cell then orders it there. Two
        // hundred steps are enough for the three-cell walk.
        Phone.fireAt(canvas, 5, 7);
        assertSame(tank, Phone.get(canvas, "selected"));
        Phone.fireAt(canvas, 5, 10);
        Phone.step(200);
        assertEquals(5, tank.getPosX());
        assertEquals(10, tank.getPosY());
        canvas.keyPressed(Canvas.KEY_POUND);
        assertNull(Phone.get(canvas, "selected"));

        Unit enemy = (Unit)canvas.world.getEntity(31, 4);
        // The enemy is moved to 9,9 and one step is run before selecting, so that the world sees
        // it at its new cell.
        enemy.setPosition(9, 9);
        Phone.step(1);
        boxSelect(canvas);
        assertEquals(2, ((MapObject[])Phone.get(canvas, "selectedUnits")).length);
        Phone.fireAt(canvas, 9, 9);
        // One FIRE on the enemy sets both selected units to ATTACK_UNIT.
        assertEquals(Unit.ATTACK_UNIT, tank.getState());
        assertEquals(Unit.ATTACK_UNIT, quad.getState());
        canvas.keyPressed(Canvas.KEY_POUND);
        assertFalse(((Boolean)Phone.get(canvas, "targeting")).booleanValue());

        // a group whose units die in different frames ends its targeting
        boxSelect(canvas);
        // After each unit dies, Phone.pixels is called on a 1 by 1 area. The deaths therefore fall
        // in separate frames, and targeting must still end after the second.
        tank.setHealth(0);
        Phone.pixels(canvas, 0, 0, 1, 1);
        quad.setHealth(0);
        Phone.pixels(canvas, 0, 0, 1, 1);
        assertFalse(((Boolean)Phone.get(canvas, "targeting")).booleanValue());
    }

    /** Selects the cells 5..6 by 7..10 with a box. */
    private static void boxSelect(BattleCanvas canvas) {
        // KEY_NUM1 is pressed at the cursor before the arrow keys, and FIRE closes the box.
        Phone.cursor(canvas, 5, 7);
        canvas.keyPressed(Canvas.KEY_NUM1);
        Phone.key(canvas, Canvas.RIGHT, 2);
        Phone.key(canvas, Canvas.DOWN, 4);
        Phone.key(canvas, Canvas.FIRE, 1);
    }
}
