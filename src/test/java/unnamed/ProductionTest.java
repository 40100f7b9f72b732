/*
 * Checks unit production from the heavy factory's menu, driven through the battle screen. The test
 * builds up to a factory, opens its menu with FIRE, moves down one item and picks it. It then
 * checks the gold charged per step, the progress reset once the unit appears, and the new unit's
 * distance from the building.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 8: the heavy factory's and the barracks' menus list the house's units; one picked is charged
 * with gold while power is positive and appears beside the building.
 */
public class ProductionTest {

    @Test
    public void factoryProducesThePickedUnit() throws Exception {
        final BattleCanvas canvas = Phone.battle(0);
        Phone.build(canvas, 1, 0, 2);
        Phone.build(canvas, 2, 8, 5);
        Phone.build(canvas, 5, 8, 2);
        final Building factory = Phone.build(canvas, 4, 8, 8);
        ((Unit)Phone.find(0, 2, 0).firstElement()).setHealth(0);
        // Adding one to a recipe's length matches the menu item count asserted below, so the
        // building of type 5 has a recipe of one unit.
        assertEquals(2, canvas.player.getRecipe(5).length + 1);

        Phone.fireAt(canvas, 8, 8);
        Phone.key(canvas, Canvas.FIRE, 1);
        // FIRE on the factory at cell 8,8 opens menu mode 4, the same number as the factory's
        // building type.
        assertEquals(4, Phone.get(canvas, "menuMode"));
        assertEquals(canvas.player.getRecipe(4).length + 1, ((Byte)Phone.get(canvas, "menuItemCount")).intValue());
        // RepairTest shows that item 0 is repair, so DOWN moves to item 1, the first entry of the
        // recipe.
        Phone.key(canvas, Canvas.DOWN, 1);
        Phone.key(canvas, Canvas.FIRE, 1);
        assertEquals(4, factory.getUnitType());
        int gold = canvas.player.getGold();
        Phone.step(10);
        // Ten steps give progress 10 and cost 10 gold, one gold for each step of progress.
        assertEquals(10, factory.getProgress());
        assertEquals(gold - 10, canvas.player.getGold());
        // The wait passes once two type 4 units of team 0 exist, so one already existed before
        // production. Two hundred steps is the limit.
        Phone.stepUntil("a second quad", 200, new Phone.Condition() {
            public boolean holds() {
                return Phone.find(0, 4, 0).size() == 2;
            }
        });
        assertEquals(0, factory.getProgress());
        MapObject quad = (MapObject)Phone.find(0, 4, 0).lastElement();
        // The new unit must be within three cells of cell 9,8 on each axis.
        assertTrue(Math.abs(quad.getPosX() - 9) <= 3 && Math.abs(quad.getPosY() - 8) <= 3);
    }
}
