package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 10: a finished refinery sends out a harvester, which collects spice, unloads at the refinery
 * and raises gold (RulesTest: up to the storage cap).
 */
public class HarvestTest {

    @Test
    public void harvesterBringsSpiceToTheRefinery() throws Exception {
        final BattleCanvas canvas = Phone.battle(0);
        Phone.build(canvas, 1, 0, 2);
        Phone.build(canvas, 2, 8, 5);
        final Unit harvester = (Unit)Phone.find(0, 2, 0).firstElement();
        canvas.player.addGold(-canvas.player.getGold());
        Phone.stepUntil("a full load", 1000, new Phone.Condition() {
            public boolean holds() {
                return harvester.getSpice() == 700;
            }
        });
        assertEquals(1, canvas.world.map.getFlag(harvester.getPosX(), harvester.getPosY()));
        assertEquals(0, canvas.player.getGold());
        // sent off in the refinery's column, the full harvester still goes back to unload
        harvester.setTargetTile(10, 9);
        Phone.stepUntil("the harvester in the refinery's column", 300, new Phone.Condition() {
            public boolean holds() {
                return harvester.getPosX() == 10 && harvester.getPosY() == 9;
            }
        });
        Phone.stepUntil("the load unloaded", 1000, new Phone.Condition() {
            public boolean holds() {
                return harvester.getSpice() == 0;
            }
        });
        assertEquals(700, canvas.player.getGold());
    }
}
