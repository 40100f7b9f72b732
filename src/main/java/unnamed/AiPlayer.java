package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Drives one empire through entity callbacks and a per-step update(). It tracks the base bounds,
 * issues build orders, keeps production targets per unit type and sends units out in batches of
 * maxQueued.
 */
public final class AiPlayer implements EntityListener {
    private Empire empire; // assigned player
    private Game game;
    private TileMap tileMap;

    // building and production management
    private boolean windtrapPending = false;
    private int poolCapacity = 8;
    private int maxQueued = 8;
    /**
     * Indexed by unit type 0..10, the same index getType() returns for units. Stored as bytes, so
     * a count above 127 wraps negative.
     */
    private byte[] pendingCounts = new byte[11];
    private byte[] targetCounts = new byte[11];
    private byte[] assignedCounts = new byte[11];
    private byte[] extraTargets = new byte[11];

    // unit lists
    private Vector queued; // ready to be sent to the attack location
    private Vector pool; // produced units pending allocation

    // reusable references
    private Building currentBuilding;
    private Unit currentWorker;

    // helpers
    private Random random;

    // base area tracking
    private boolean boundsInitialized = false;
    private boolean queueFlushed = false; // was the queue emptied and sent out?
    private int rocketTurretCount;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    // enemy tracking
    private int enemyX;
    private int enemyY;
    /**
     * Starts at 1000, so the first enemy building within that distance becomes the target. Only a
     * strictly nearer one replaces it, and the value is reset to 1000 when the target is destroyed.
     */
    private int nearestEnemyDist; // distance of the nearest enemy building seen so far
    private int targetX;
    private int targetY;

    /**
     * Base bounds stay -1 until onBuildingStep sees the first own building.
     */
    public AiPlayer(Empire empire, Game game, TileMap tileMap) {
        minX = -1;
        minY = -1;
        maxX = -1;
        maxY = -1;
        nearestEnemyDist = 1000;
        this.empire = empire;
        this.game = game;
        this.tileMap = tileMap;
        random = new Random();
        this.pool = new Vector(this.poolCapacity);
        this.queued = new Vector(this.maxQueued);
        initTargets();
        allocateTargets();
    }

    public final void update() {
        // rebuild castle lost
        if (empire.findUnit(1, 0 ,0)[0] == null) {
            currentWorker = (Unit)empire.findUnit(0, 1, 0)[0];

            if (currentWorker != null) {
                // castle in construction
                if (currentWorker.getState() == Unit.STOP_MOVE) {
                    // Even after building here, the scan below still runs and may move the worker
                    // and end this update.
                    if (game.canPlace(0, currentWorker.getPosX(), currentWorker.getPosY(), currentWorker.getTeam(), currentWorker.getSerialNumber(), false)) {
                        game.tryBuild(0, currentWorker.getPosX(), currentWorker.getPosY(), currentWorker.getTeam(), currentWorker.getSerialNumber(), false);
                        currentWorker.setHealth(0);
                    }

                    // attempt to relocate
                    int[] region = tileMap.getClampedRegion(currentWorker.getPosX(), currentWorker.getPosY(), 1, 1, 15);
                    for (int ix = region[0]; ix <= region[2]; ix++) {
                        for (int iy = region[1]; iy <= region[3]; iy++) {
                            if (game.canPlace(0, ix, iy, currentWorker.getTeam(), currentWorker.getSerialNumber(), false)) {
                                currentWorker.setTargetTile(ix, iy);
                                return;
                            }
                        }
                    }
                }
            } else {
                // otherwise produce a new worker
                currentBuilding = (Building)empire.findUnit(1, 4, 0)[0];
                if (currentBuilding != null && !currentBuilding.isProducing()) currentBuilding.startProduction(1);
            }
        }

        // build a type 1 building when power runs low
        if (windtrapPending) {
            // The flag is cleared even if nothing could be placed, so each signal gets one
            // attempt.
            tryBuildNear(1);
            windtrapPending = false;
        }

        // build up to two buildings of type 2
        if (empire.getUnitCount(2) < 2 && empire.availableBuilds()[2]) {
            // get castle
            currentBuilding = (Building)empire.findUnit(1, 0, 0)[0];
            if (currentBuilding != null) {
                int[] region = tileMap.getClampedRegion(currentBuilding.getPosX(), currentBuilding.getPosY(), 2, 2, 15);
                for (int ix = region[0]; ix <= region[2]; ix++) {
                    for (int iy = region[1]; iy <= region[3]; iy++) {
                        if (game.canPlace(2, ix, iy, empire.getPlayerId(), -1, true)) {
                            game.tryBuild(2, ix, iy, empire.getPlayerId(), -1, true);
                            // Placing one building ends this update, so production and dispatch wait
                            // for the next call.
                            return;
                        }
                    }
                }
            }
        }

        // build a type 7 building if there is none
        if (empire.findUnit(1, 7, 0)[0] == null)  tryBuildNear(7);

        // build a type 4 building if there is none
        if (empire.getUnitCount(4) <= 0 && empire.availableBuilds()[4]) tryBuildNear(4);

        // build a type 5 building if there is none
        if (empire.findUnit(1, 5, 0)[0] == null && empire.availableBuilds()[5]) tryBuildNear(5);

        // place up to five type 6 buildings within the base area, once type 6 can be built
        if (rocketTurretCount < 5 && empire.availableBuilds()[6]) {
            // Requires bounds set by onBuildingStep. nextInt throws when diffX or diffY is 0 or
            // less, and it never picks the max edge.
            int diffX = maxX - minX;
            int diffY = maxY - minY;
            int x = random.nextInt(diffX);
            int y  = random.nextInt(diffY);
            // The tile two columns to the left must be empty or hold an entity whose getType() is
            // 2.
            if (tileMap.getOccupant(minX + x, minY + y) == null
                    && tileMap.inBounds(minX + x, minY + y)
                    && game.canPlace(6, minX + x, minY + y, empire.getPlayerId(), -1, true)
                    && (tileMap.getOccupant(minX + x - 2, minY + y) == null
                    || tileMap.getOccupant(minX + x - 2, minY + y).getType() == 2)) {
                game.tryBuild(6, minX + x, minY + y, empire.getPlayerId(), -1, true);
                rocketTurretCount++;
            }
        }

        // production

        for (int i = 0; i < 11; i++) {
            // determine if the building must be included in the search
            boolean findBuildings = (i == 4 || i == 5 || i == 0 || i == 2 || i == 3 || i == 1 || i == 7 || i == 8);

            // if more units of this type are wanted
            if (assignedCounts[i] + pendingCounts[i] < targetCounts[i] + extraTargets[i]) {
                // Reached only while assigned plus pending counts are below target plus extra for
                // this type.
                Object[] oCurrent;
                int ci = -1;
                currentBuilding = null;
                if (findBuildings) {
                    // Ends with currentBuilding set to the last type 4 building found. ci is the
                    // index findUnit returns in slot 1, and the next search starts after it.
                    for (int ii = 0; ii < empire.getBuildingCount(4); ii++) {
                        oCurrent = empire.findUnit(1, 4, ci + 1);
                        currentBuilding = (Building)oCurrent[0];
                        ci = ((Integer)oCurrent[1]).intValue();
                    }
                }

                // Type 6 is produced by the type 5 building instead.
                if (i == 6) currentBuilding = (Building)empire.findUnit(1, 5, 0)[0];

                // For types 9 and 10 no building is looked up, so nothing is produced for them.
                if (currentBuilding != null && !currentBuilding.isProducing()) {
                    currentBuilding.startProduction(i);
                    currentBuilding = null;
                }
            }
        }

        // Re-arms dispatch once the queue has been emptied.
        if (queued.isEmpty()) queueFlushed = false;
        if (queued.size() >= maxQueued && !queueFlushed) {
            // move all queued units towards the chosen enemy location
            for (int i = 0; i < queued.size(); i++) {
                Unit current = (Unit)queued.elementAt(i);
                // With no enemy building seen yet, enemyX and enemyY are still 0.
                if (tileMap.getOccupant(enemyX, enemyY) != null) {
                    current.assignTarget(tileMap.getOccupant(enemyX, enemyY));
                } else {
                    current.setTargetTile(enemyX, enemyY);
                }
            }

            // Draws fresh extra targets and zeroes assignedCounts before the next batch starts
            // filling.
            allocateTargets();
            queued.removeAllElements();
            queueFlushed = true;
        }
    }

    public final void onEntityStep(MapObject mo, int stepNum) {
        // An enemy building is weighed as when it was added, so a destroyed target gives way to
        // the nearest enemy building left.
        if (mo.getTeam() != empire.getPlayerId()) {
            onEntityAdded(mo);
            return;
        }

        // if it is a building below half health
        if (mo.getCategory() == 1) {
            // Integer halving: a max health of 75 activates below 37.
            if (mo.getHealth() < Building.healthValues[mo.getType()] / 2) ((Building)mo).startRepair();
        }
    }

    /**
     * Own category-0 units that can attack go to the pool until it holds poolCapacity, then into
     * queued. Either way they walk to a random free base tile, where one is found.
     */
    public final void onEntityAdded(MapObject mo) {
        if (mo.getTeam() == empire.getPlayerId()) {
            // if a human entity
            if (mo.getCategory() == 0) {
                Unit current = (Unit)mo;
                if (current.canDo(Unit.ATTACK_UNIT)) {
                    // if the unit pool is full
                    if (poolCapacity <= pool.size()) {
                        // mark as ready to be sent out
                        assignedCounts[mo.getType()]++;
                        queued.addElement(mo);
                    } else {
                        // add to the pool
                        pendingCounts[mo.getType()]++;
                        pool.addElement(mo);
                    }
                    // assign a random location within the base area
                    int diffX = maxX - minX;
                    int diffY = maxY - minY;
                    int x;
                    int y;
                    // pick random tiles until a free one is found, at most as many picks as the
                    // base area has tiles
                    int picks = diffX * diffY;
                    while (true) {
                        x = random.nextInt(diffX);
                        y  = random.nextInt(diffY);
                        if (tileMap.getOccupant(minX + x, minY + y) == null
                                && (tileMap.getOccupant(minX + x - 2, minY + y) == null
                                || tileMap.getOccupant(minX + x - 2, minY + y).getType() == 2)) break;
                        if (--picks == 0) return;
                    }
                    current.setTargetTile(minX + x, minY + y);
                }
            }
            // an enemy building
        } else if (mo.getCategory() == 1) {
            // assign a location to commit all units to when they are ready
            // retarget only to the enemy building nearest to the base center
            int dist = (int)Math.sqrt((mo.getPosX() - targetX) * (mo.getPosX() - targetX) + (mo.getPosY() - targetY) * (mo.getPosY() - targetY));

            // Truncated distance to the base center, e.g. an offset of (3,4) gives 5. Strict <
            // keeps the first of equally near buildings.
            if (dist < nearestEnemyDist)  {
                nearestEnemyDist = dist;
                enemyX = mo.getPosX();
                enemyY = mo.getPosY();
            }
        }
    }

    public final void onEntityDied(MapObject mo, int stepNum) {
        if (mo.getCategory() == 1 && mo.getTeam() == empire.getPlayerId()) {
            // Lets update() place another type 6 building.
            if (mo.getType() == 6) rocketTurretCount--;
            if (mo.getType() == 1 && empire.getPower() < 10) windtrapPending = true;
        } else if (mo.getCategory() == 1 && mo.getPosX() == enemyX && mo.getPosY() == enemyY) nearestEnemyDist = 1000;
    }

    public final void onBuildingStep(Building mo, int step) {
        if (mo.getTeam() == empire.getPlayerId()) {
            // The first own building seeds the bounds, which the lines below then widen at once. A
            // 3x3 building at (10,10) yields (8,8)-(15,15).
            if (!boundsInitialized) {
                minX = mo.getPosX();
                minY = mo.getPosY();
                maxX = mo.getPosX() + mo.getSizeX();
                maxY = mo.getPosY() + mo.getSizeY();
                boundsInitialized = true;
            }
            // expand the base area bounds if necessary
            minX = mo.getPosX() > minX ? minX : mo.getPosX() - 2;
            minY = mo.getPosY() > minY ? minY : mo.getPosY() - 2;
            maxX = mo.getPosX() + mo.getSizeX() < maxX ? maxX : mo.getPosX() + mo.getSizeX() + 2;
            maxY = mo.getPosY() + mo.getSizeY() < maxY ? maxY : mo.getPosY() + mo.getSizeY() + 2;

            // Midpoint used as the base center, e.g. 8 + 7/2 = 11.
            targetX = minX + ((maxX - minX) / 2);
            targetY = minY + ((maxY - minY) / 2);

            // Re-requested on every own building step while power stays below 60.
            if (empire.getPower() < 60) windtrapPending = true;
        }
    }

    /**
     * Builds at the first placeable tile, scanning column by column within radius 15 of the type 0
     * building. Returns false if the type is unavailable, that building is missing, or no tile
     * fits.
     */
    private boolean tryBuildNear(int type) {
        if (empire.availableBuilds()[type]) {
            currentBuilding = (Building)empire.findUnit(1, 0, 0)[0];
            if (currentBuilding != null) {
                int[] region = tileMap.getClampedRegion(currentBuilding.getPosX(), currentBuilding.getPosY(), 2, 2, 15);
                for (int ix = region[0]; ix <= region[2]; ix++) {
                    for (int iy = region[1]; iy <= region[3]; iy++) {
                        if (game.canPlace(type, ix, iy, empire.getPlayerId(), -1, true)) {
                            game.tryBuild(type, ix, iy, empire.getPlayerId(), -1, true);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Splits maxQueued among allowed types other than 1 and 2 in random shares. A whole pass
     * repeats until every slot is used, and it needs at least one such allowed type to end.
     */
    private void allocateTargets() {
        int slotsLeft;
        do {
            slotsLeft = maxQueued;
            // Types the final pass never reaches keep the extraTargets and assignedCounts set by
            // an earlier pass.
            for (int i = 0; i < 11 && slotsLeft > 0; i++) {
                // types 1 and 2 get no random targets
                if (i == 2 || i == 1) continue;
                if (empire.isAllowed((byte)i)) {
                    int bounty = random.nextInt(slotsLeft + 1);
                    slotsLeft -= bounty;
                    assignedCounts[i] = (byte)0;
                    extraTargets[i] = (byte)bounty;
                }
            }
        } while (slotsLeft > 0);
    }

    /**
     * Like allocateTargets but with poolCapacity, and it ignores isAllowed. Type 10 can always
     * take the remainder, but a pass that leaves slots over is thrown away and redrawn.
     */
    private void initTargets() {
        int slotsLeft;
        do {
            slotsLeft = poolCapacity;
            for (int i = 0; i < 11 && slotsLeft > 0; i++) {
                // types 1 and 2 get no random targets
                if (i != 2 && i != 1) {
                    int bounty = random.nextInt(slotsLeft + 1);
                    slotsLeft -= bounty;
                    pendingCounts[i] = (byte)0;
                    targetCounts[i] = (byte)bounty;
                }

            }
        } while (slotsLeft > 0);
    }
}
