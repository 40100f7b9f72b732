/*
 * Drives one building per tick. While health stays above zero it marks its areas footprint as
 * occupied, and in phase 0 it turns the owner's gold into health until it reaches its maximum.
 * Once built it repairs, produces units and, for types 3 and 6, fires projectiles. New objects
 * made during a tick are left in spawned for the caller to collect through getSpawned. Completion,
 * and the loss of a built building, are reported to the owning Empire through addBuilding and
 * removeBuilding, and incoming shots lower health through accept.
 */
package unnamed;

/**
 * type holds the building type 0-9 and indexes every static table. team is the owning
 * empire. Phase 0 is construction and phase 1 is built.
 */
public final class Building extends MapObject {
    /**
     * finish sets 2; update and Empire.unregister treat every non-zero phase as built.
     */
    private int phase = 0;
    /**
     * Power per type, read through getPower; Empire.unregister subtracts it when a built building
     * leaves.
     */
    public static final int[] power = {0, 150, -20, -10, -50, -10, -20, -20, -40, -5};

    private static final byte[][][] castTargetsCastle = {{{4, 2, 1, 0, 3, 7}, {6}}, {{5, 4, 2, 1, 3}, {6}}, {{5, 4, 2, 1, 0, 3, 8}, {6}}}; // normal
    private static final byte[][][] castTargetsSuper = {{{4, 2, 1, 0, 3, 7}, {6}}, {{5, 4, 2, 1, 3}, {6}}, {{5, 4, 2, 1, 0, 3, 8}, {6, 9}}}; // upgraded

    /**
     * sizes feeds sizeX and sizeY, which set the search regions for spawning and targeting, while
     * areas is the footprint that is occupied and cleared; the two tables differ only for type 2.
     */
    public static final byte[][] sizes = {{2, 2}, {2, 2}, {3, 2}, {1, 1}, {3, 2}, {2, 2}, {1, 1}, {2, 2}, {3, 3}, {2, 2}};
    public static final int[] healthValues = {400, 500, 600, 350, 1500, 400, 350, 600, 950, 250};
    /**
     * Type 0 costs nothing, so update builds it for free at its own rate.
     */
    public static final int[] costs = {0, 300, 400, 200, 600, 350, 300, 400, 900, 200};
    public static final byte[][] areas = {{2, 2}, {2, 2}, {2, 2}, {1, 1}, {3, 2}, {2, 2}, {1, 1}, {2, 2}, {3, 3}, {2, 2}};

    private boolean repairing = false;
    private int unitType;
    private int progress;
    private boolean producing;
    /**
     * Starting at 1 lets a turret fire on its first powered tick after it is built.
     */
    private float reload = 1f;

    public Building(int type) {
        this.type = type;
        this.health = 1;
        this.facing = 0;

        this.sizeX = sizes[type][0];
        this.sizeY = sizes[type][1];

        this.category = 1;
    }

    /**
     * Kept between ticks; a scan that finds a new candidate replaces it.
     */
    private MapObject target;

    protected final void update(TileMap map, Empire[] empires) {
        if (this.health <= 0) {
            // On destruction, every footprint tile is cleared of its occupant and gets flag 3. A
            // building still in phase 0 was never counted, so it is not taken off the count.
            if (this.phase != 0) empires[this.team].removeBuilding(this.type);

            for (int i = 0; i < areas[this.type][0]; ++i) {
                for (int in_i = 0; in_i < areas[this.type][1]; ++in_i) {
                    map.setFlag(this.posX + i, this.posY + in_i, 3);
                    map.setOccupant(this.posX + i, this.posY + in_i, null);
                }
            }

            return;
        } else {
            // Re-marked every tick, so the tiles point back at this building while it stands.
            for (int i = 0; i < areas[this.type][0]; ++i) {
                for (int in_i = 0; in_i < areas[this.type][1]; ++in_i) {
                    map.setOccupant(this.posX + i, this.posY + in_i, this);
                }
            }
        }

        if (this.phase == 0) {
            // For every type costs is below healthValues, so this quotient is 0 and construction
            // halts only once gold is already negative.
            if (empires[this.getTeam()].getGold() - (Building.costs[this.getType()] / Building.healthValues[this.getType()]) < 0)
                return;

            // Type 0 gains healthValues / 100 per tick, which is 4 for 400. Other types gain 2 *
            // healthValues / costs per tick for 2 gold; type 1 gets 1000 / 300 = 3, so it climbs
            // from 1 to 500 in 167 ticks and costs 334 gold.
            if (Building.costs[this.type] == 0) {
                this.health += (Building.healthValues[this.type] / 100);
            } else {
                this.health += ((2 * Building.healthValues[this.type]) / Building.costs[this.type]);
                // A negative amount deducts gold and bypasses the storage cap check.
                empires[this.getTeam()].addGold(-2);
            }

            // Clamping keeps the last step's overshoot, such as 502 for type 1, out of health.
            // addBuilding then counts the building and raises the storage cap for types 2 and 9.
            if (this.health >= this.getMaxHealth()) {
                this.health = this.getMaxHealth();
                empires[this.getTeam()].addBuilding(this.type);

                this.phase = 1;

                // Type 2 spawns a Unit next to itself on completion. It is handed out through
                // spawned, which getSpawned returns.
                if (this.getType() == 2) {
                    Unit p = new Unit(2);
                    // posX + 2 is the first column to the right of the two-column footprint that
                    // areas gives type 2.
                    p.setPosition(this.posX + 2, this.posY + 1);
                    p.setTeam(this.team);
                    p.setDropPoint(this.posX + 2, this.posY);
                    this.spawned = p;
                }
            }
        } else {
            // Repair runs even without power and adds one health per tick for 1 gold. It goes on
            // until health reaches the maximum or gold is at or below zero; the flag clears on the
            // tick after the maximum is reached.
            if (this.repairing) {
                if (this.health >= Building.healthValues[this.getType()]) {
                    this.repairing = false;
                    this.health = Building.healthValues[this.getType()];
                    return;
                }

                if (empires[this.getTeam()].getGold() <= 0) {
                    this.repairing = false;
                } else {
                    ++this.health;

                    empires[this.getTeam()].addGold(-1);
                }
            }

            // Production and turret fire below run only while the empire's power is positive.
            if (empires[this.team].getPower() <= 0) {
                return;
            }

            // progress rises by one per tick until it equals the unit's maxHealths entry, and the
            // unit is placed after that.
            if (this.producing) {
                // Once complete, the spawn goes on a free tile within 2 tiles of the footprint. If no
                // tile is free, production and the full progress stay and the spawn is retried next
                // tick.
                if (this.progress >= Unit.maxHealths[this.unitType]) {
                    Unit p = new Unit(this.unitType);
                    int posX, posY;

                    // The loops read the region as inclusive {minX, minY, maxX, maxY}. Each tile
                    // is still checked with inBounds before its occupant is read.
                    int[] region = map.getClampedRegion(this.posX, this.posY, this.sizeX, this.sizeY, 2);

                    for (posX = region[0]; posX <= region[2]; ++posX) {
                        for (posY = region[1]; posY <= region[3]; ++posY) {
                            if (!map.inBounds(posX, posY)) {
                                continue;
                            }

                            if (map.getOccupant(posX, posY) == null) {
                                p.setPosition(posX, posY);
                                p.setTeam(this.getTeam());
                                spawned = p;

                                this.producing = false;
                                this.progress = 0;

                                break;
                            }
                        }
                    }

                    return;
                } else {
                    // Progress pauses, at no cost, whenever paying for the next step would take
                    // gold below zero.
                    if (empires[this.getTeam()].getGold() - (Unit.buildCosts[this.unitType] / Unit.maxHealths[this.unitType]) < 0)
                        return;

                    // Each progress step costs buildCosts / maxHealths gold, with integer division.
                    ++this.progress;

                    empires[this.getTeam()].addGold(-Unit.buildCosts[this.unitType] / Unit.maxHealths[this.unitType]);
                }
            }

            // Types 6 and 3 fire projectiles. After a shot, reload climbs 0.06 per tick, so 17 ticks
            // pass before the next shot.
            if (this.type == 6 || this.type == 3) {
                if (this.reload < 1) {
                    this.reload += 0.06f;
                    return;
                }

                int[] region = map.getClampedRegion(this.posX, this.posY, this.sizeX, this.sizeY, 9);

                for (int x = region[0]; x <= region[2]; ++x) {
                    for (int y = region[1]; y <= region[3]; ++y) {
                        MapObject tmp_target = map.getOccupant(x, y);

                        if (tmp_target != null) {
                            if (tmp_target.getTeam() != this.getTeam()) {
                                // Category 1 objects are never picked as targets.
                                if (tmp_target.getCategory() != 1) {
                                    this.target = tmp_target;

                                    break;
                                }
                            }
                        }
                    }
                }

                if (this.target != null) {
                    // A target is dropped when it is dead or more than 10 tiles away, with the
                    // distance truncated to an int. A target from an earlier tick therefore
                    // survives only when this scan found none and it is still in range.
                    if (this.target.getHealth() <= 0 || (int) Math.sqrt((this.target.getPosX() - this.posX) * (this.target.getPosX() - this.posX) + (this.target.getPosY() - this.posY) * (this.target.getPosY() - this.posY)) > 10) {
                        this.target = null;
                    }
                }

                if (this.target != null) {
                    // The facing direction 0-7 is also carried by the projectile.
                    this.facing = this.directionTo(this.target.getPosX(), this.target.getPosY());

                    // Type 6 fires projectile type 0 with damage 10, and type 3 fires type 2 with
                    // damage 5. Setting reload to 0 then starts the wait.
                    spawned = this.type == 6 ?
                            new Projectile(0, this.posX, this.posY, this.target.getPosX(), this.target.getPosY(), this.facing, 10) :
                            new Projectile(2, this.posX, this.posY, this.target.getPosX(), this.target.getPosY(), this.facing, 5);

                    reload = 0;
                }
            }
        }
    }

    public final int getPower() {
        return power[this.type];
    }

    /**
     * Only sets the flag; update does the repair once phase is non-zero.
     */
    public final void startRepair() {
        this.repairing = true;
    }

    public final MapObject getSpawned() {
        return spawned;
    }

    public final int getMaxHealth() {
        return Building.healthValues[this.type];
    }

    /**
     * A request made while already producing is ignored, so the current unit type and progress are
     * kept.
     */
    public final void startProduction(int unitType) {
        if (this.producing) return;

        this.unitType = unitType;
        this.producing = true;
    }

    public final int getProgress() {
        return this.progress;
    }

    public final int getUnitType() {
        return this.unitType;
    }

    public final boolean isProducing() {
        return this.producing;
    }

    public final int getPhase() {
        return this.phase;
    }

    public final void finish() {
        this.phase = 2;
    }

    public final void accept(Projectile p) {
        int dmg = p.getDamage();

        // Projectile types 0 and 5 deal triple damage here, so a type 0 shot with damage 10
        // removes 30 health.
        if (p.getType() == 0 || p.getType() == 5) {
            dmg *= 3;
        }

        this.health -= dmg;
    }
}
