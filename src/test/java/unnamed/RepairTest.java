package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 7: item 0 of an own building's menu repairs it, one health a step for one gold. */
public class RepairTest {

    @Test
    public void repairItemRaisesHealthForGold() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        Building yard = (Building)canvas.world.getEntity(2, 2);
        yard.setHealth(300);
        int gold = canvas.player.getGold();
        Phone.fireAt(canvas, 2, 2);
        Phone.key(canvas, Canvas.FIRE, 2);
        assertEquals(-1, Phone.get(canvas, "menuMode"));
        Phone.step(10);
        assertEquals(310, yard.getHealth());
        assertEquals(gold - 10, canvas.player.getGold());
    }
}
