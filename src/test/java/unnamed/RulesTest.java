/*
 * Tests the game rules directly on the Game singleton and its parts, without the battle screen.
 * Entities added by one test stay in the shared game for the later tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on: building order, gold, placement, damage, production and the map searches. */
public class RulesTest {

    /**
     * This is shared by every test and loaded once. Entities placed in one test remain for the
     * tests after it, and JUnit does not fix their order.
     */
    private static Game game;

    @BeforeClass
    public static void loadMap() throws Exception {
        game = Game.getInstance();
        game.loadMap("/data/maps/desert");
    }

    /** Adds a finished building as a scenario does. */
    private static Building place(int type, int x, int y, int owner) {
        // Health is set to the type's value from Building.healthValues, so the building counts as
        // finished instead of under construction.
        Building b = new Building(type);
        b.setHealth(Building.healthValues[type]);
        b.setTeam(owner);
        b.setPosition(x, y);
        game.addEntity(b);
        return b;
    }

    /**
     * A new Empire can build only type 0. Each type added then unlocks the next ones: 0 unlocks 1;
     * 1 unlocks 2; 2 unlocks 3, 4, 5 and 7; 4 unlocks 8 and 9; 7 unlocks 6.
     */
    @Test
    public void buildingsUnlockInOrder() {
        Empire e = new Empire();
        assertTrue(e.availableBuilds()[0]);
        assertFalse(e.availableBuilds()[1]);
        e.addBuilding(0);
        assertTrue(e.availableBuilds()[1]);
        assertFalse(e.availableBuilds()[2]);
        e.addBuilding(1);
        assertTrue(e.availableBuilds()[2]);
        assertFalse(e.availableBuilds()[4]);
        e.addBuilding(2);
        boolean[] refinery = e.availableBuilds();
        assertTrue(refinery[3] && refinery[4] && refinery[5] && refinery[7]);
        assertFalse(refinery[6] || refinery[8] || refinery[9]);
        e.addBuilding(4);
        assertTrue(e.availableBuilds()[8] && e.availableBuilds()[9]);
        assertFalse(e.availableBuilds()[6]);
        e.addBuilding(7);
        assertTrue(e.availableBuilds()[6]);
    }

    /**
     * addGold returns true when the change is applied. A new Empire holds 2000, and adding 5 is
     * refused. A loss of 2100 is applied and leaves -100. With type 2, adding 1100 reaches 1000,
     * and a further 1 is refused. Type 9 raises the cap to 3000. Removing it drops the cap to
     * 1000, and gains stop while gold is above the cap.
     */
    @Test
    public void goldGainsStopAtTheStorageCap() {
        Empire e = new Empire();
        assertFalse(e.addGold(5));
        assertEquals(2000, e.getGold());
        assertTrue(e.addGold(-2100));
        assertEquals(-100, e.getGold());
        e.addBuilding(2);
        assertTrue(e.addGold(1100));
        assertFalse(e.addGold(1));
        e.addBuilding(9);
        assertEquals(3000, e.getStorageCap());
        assertTrue(e.addGold(2000));
        e.removeBuilding(9);
        assertEquals(1000, e.getStorageCap());
        assertFalse(e.addGold(1));
    }

    /**
     * Team 0's yard is at 2,2 and team 1's is at 33,0. Each refused call differs from an accepted
     * one in a single reason.
     */
    @Test
    public void placementNeedsFreeRockNextToAnOwnBuilding() {
        place(0, 2, 2, 0);
        place(0, 33, 0, 1);
        assertTrue(game.canPlace(1, 0, 2, 0, -1, true));
        assertFalse("on the yard", game.canPlace(1, 1, 2, 0, -1, true));
        assertFalse("far from own buildings", game.canPlace(1, 6, 6, 0, -1, true));
        assertFalse("beside another house's yard", game.canPlace(1, 0, 2, 1, -1, true));
        assertFalse("on sand", game.canPlace(1, 31, 0, 1, -1, true));
        assertFalse("not yet available", game.canPlace(2, 0, 5, 0, -1, true));

        place(1, 0, 8, 0);
        place(2, 0, 5, 0);
        // With the refinery at 0,5, type 3 is refused at 2,5 but accepted at 4,5.
        assertFalse("two cells right of a refinery", game.canPlace(3, 2, 5, 0, -1, true));
        assertTrue(game.canPlace(3, 4, 5, 0, -1, true));

        Unit mcv = new Unit(1);
        mcv.setTeam(0);
        mcv.setPosition(6, 8);
        game.addEntity(mcv);
        // The unit's own serial number is passed, so the cell it stands on does not block
        // placement for it. The quad added at 7,9 then does block it.
        assertTrue(game.canPlace(0, 6, 8, 0, mcv.getSerialNumber(), false));
        Unit quad = new Unit(4);
        quad.setPosition(7, 9);
        game.addEntity(quad);
        assertFalse(game.canPlace(0, 6, 8, 0, mcv.getSerialNumber(), false));
    }

    @Test
    public void damageFollowsTheTable() {
        Unit quad = new Unit(4);
        quad.accept(new Projectile(2, 0, 0, 1, 1, 0, 30));
        assertEquals(100 - 45, quad.getHealth());
        Unit trooper = new Unit(6);
        trooper.accept(new Projectile(0, 0, 0, 1, 1, 0, 10));
        assertEquals(80 - 25, trooper.getHealth());
        Unit devastator = new Unit(7);
        devastator.accept(new Projectile(1, 0, 0, 1, 1, 0, 3));
        assertEquals(700, devastator.getHealth());
        Building windtrap = new Building(1);
        windtrap.setHealth(500);
        windtrap.accept(new Projectile(0, 0, 0, 1, 1, 0, 10));
        assertEquals(470, windtrap.getHealth());
        windtrap.accept(new Projectile(2, 0, 0, 1, 1, 0, 10));
        assertEquals(460, windtrap.getHealth());
    }

    @Test
    public void productionChargesGoldOnlyWithPower() {
        Empire house = game.teams[2];
        Building factory = place(4, 3, 25, 2);
        // Without power the first update makes no progress. Power is then set to exactly 150 by
        // adding the difference.
        factory.startProduction(4);
        factory.update(game.map, game.teams);
        assertEquals(0, factory.getProgress());
        house.addPower(150 - house.getPower());
        int gold = house.getGold();
        for (int i = 0; i < 10; i++) factory.update(game.map, game.teams);
        assertEquals(10, factory.getProgress());
        assertEquals(gold - 10, house.getGold());
        // After 101 powered updates in all, the unit has spawned for team 2, production has
        // stopped and progress is back at 0.
        for (int i = 0; i < 91; i++) factory.update(game.map, game.teams);
        MapObject quad = factory.getSpawned();
        assertEquals(4, quad.getType());
        assertEquals(2, quad.getTeam());
        assertFalse(factory.isProducing());
        assertEquals(0, factory.getProgress());
    }

    @Test
    public void finishedBuildingAddsItsPowerOnceWithNoListener() {
        // The view's setMapTile does nothing, so game.update runs with no screen.
        game.view = new GameView() {
            public void setMapTile(int x, int y, byte data) {
            }
        };
        int power = game.teams[1].getPower();
        place(1, 20, 30, 1);
        // The second update checks that the windtrap's 150 power is counted once, not again on a
        // later update.
        game.update();
        game.update();
        assertEquals(power + 150, game.teams[1].getPower());
    }

    @Test
    public void directionsPointUpAtSteepTargetsAndHoldFarOnes() {
        // A target one cell right and ten up gives direction 0. Unit.directionTo must agree with
        // BresenhamLine.directionOf for the same points, including far ones such as 400 by -300.
        assertEquals(0, BresenhamLine.directionOf(0, 10, 1, 0));
        assertEquals(1, BresenhamLine.directionOf(0, 0, 400, -300));
        Unit unit = new Unit(4);
        unit.setPosition(0, 10);
        assertEquals(0, unit.directionTo(1, 0));
        unit.setPosition(0, 0);
        assertEquals(1, unit.directionTo(400, -300));
    }

    @Test
    public void tallMapScrollsRevealsAndJoinsWithinItsOwnBounds() throws Exception {
        // The map is 4 wide and 8 tall, so scrolling and revealing must use the height for y, not
        // the width. Cell 3,7 is set to terrain 1, 3 and 5 in turn.
        GameMap view = GameMap.getInstance();
        view.setScreenSize(48, 48);
        view.allocateMaps(4, 8);
        view.setTerrain(new byte[4][8]);
        for (byte type = 1; type <= 5; type += 2) view.setTerrainCell(3, 7, type);
        view.scroll(0, -3);
        assertEquals(3, view.getViewPosition()[1]);
        assertTrue(view.canScroll(0, -1));
        // Revealing every cell fills in revealed and objectIds for all of them. Cell 1,6 is
        // checked against fixed values.
        for (int x = 0; x < 4; x++) for (int y = 0; y < 8; y++) view.revealArea(x, y);
        assertEquals(1, view.revealed[1][6]);
        assertEquals(9, ((byte[][])Phone.get(view, "objectIds"))[1][6]);
    }

    @Test
    public void freeTileSearchTakesTheNearestRing() {
        // The centre cell 10,10 holds the same value but is not returned. The search takes 10,13,
        // three cells away, before 16,10, six away. An occupant disqualifies a cell. When no cell
        // qualifies, the search gives -1,-1.
        TileMap map = new TileMap(30, 30);
        map.setValue(10, 10, 1000);
        map.setValue(10, 13, 1000);
        map.setValue(16, 10, 1000);
        assertArrayEquals(new int[] {10, 13}, map.findFreeTileNear(10, 10));
        map.setOccupant(10, 13, new Unit(4));
        assertArrayEquals(new int[] {16, 10}, map.findFreeTileNear(10, 10));
        assertArrayEquals(new int[] {-1, -1}, map.findFreeTileNear(27, 27));
    }

    @Test
    public void clampedRegionClampsOnlyTheLowCorner() {
        // The region runs from x minus r to x plus w plus r minus 1. For 1,2,2,2,3 that is -2..5
        // by -1..6, and the low ends are clamped to 0. For 38,38,1,1,5 it is 33..43 on both axes,
        // and the high end stays above 40.
        assertArrayEquals(new int[] {0, 0, 5, 6}, game.map.getClampedRegion(1, 2, 2, 2, 3));
        assertArrayEquals(new int[] {33, 33, 43, 43}, game.map.getClampedRegion(38, 38, 1, 1, 5));
    }
}
