/*
 * Keeps one player's economy: gold bounded by a storage cap that completed type 2 and type 9
 * buildings raise, a power total, per-type counts of completed buildings, and per-category,
 * per-type counts of registered map objects. Buildings report completion and loss through
 * addBuilding and removeBuilding, and objects enter and leave through register and unregister. The
 * building counts drive availableBuilds. Whether a type 8 building exists decides which of the two
 * recipe tables getRecipe and isAllowed read. Player ids come from a static counter and index
 * those tables, which hold three rows.
 */
package unnamed;

import java.util.Vector;

public final class Empire {

    private int gold = 0;
    private int power = 0;
    /**
     * Starts at 0; only addBuilding and removeBuilding change it.
     */
    private int storageCap;

    private int playerId;
    /**
     * Counts only category 0 objects.
     */
    private int unitTotal = 0;
    private int buildingTotal = 0;

    /**
     * Category 0 has 11 types and category 1 has 10. MapObject's category and type pick the
     * entry.
     */
    private int[][] unitCounts = new int[2][]; // indexed by category, then by type
    private int[] buildingCounts = new int[10];

    /**
     * Holds registered objects in registration order; the index that findUnit returns points into
     * this Vector.
     */
    private Vector units;

    /**
     * Shared by every Empire and never reset, so ids keep rising across instances.
     */
    private static int nextId = 0;

    /**
     * The row is chosen by player id. In each row the first list answers getRecipe(4) and the
     * second answers getRecipe(5). This table matches baseTable except that row 2's second list
     * adds 9.
     */
    private static byte[][][] upgradeTable = {{{4, 2, 1, 0, 3, 7}, {6}}, {{5, 4, 2, 1, 3}, {6}}, {{5, 4, 2, 1, 0, 3, 8}, {6, 9}}};
    private static byte[][][] baseTable = {{{4, 2, 1, 0, 3, 7}, {6}}, {{5, 4, 2, 1, 3}, {6}}, {{5, 4, 2, 1, 0, 3, 8}, {6}}};


    public Empire() {
        this.unitCounts[0] = new int[11];
        this.unitCounts[1] = new int[10];

        this.playerId = nextId;
        ++nextId;
        // Starts with 2000 gold but a storage cap of 0 until type 2 or type 9 buildings complete.
        this.gold = 2000;

        this.units = new Vector();
    }

    /**
     * Each type unlocks from the counts of completed buildings, and type 0 is always allowed.
     * Example: with one type 0 and one type 1 built, types 0, 1 and 2 are available.
     */
    public final boolean[] availableBuilds() {
        boolean[] available = new boolean[10];

        available[0] = true;
        available[1] = this.buildingCounts[0] != 0;
        available[2] = this.buildingCounts[1] != 0 && this.buildingCounts[0] != 0;
        available[4] = this.buildingCounts[2] != 0 && this.buildingCounts[0] != 0;
        available[5] = this.buildingCounts[2] != 0 && this.buildingCounts[0] != 0;
        available[6] = this.buildingCounts[7] != 0 && this.buildingCounts[4] != 0 && this.buildingCounts[0] != 0;
        available[7] = this.buildingCounts[2] != 0 && this.buildingCounts[0] != 0;
        available[8] = this.buildingCounts[0] != 0 && this.buildingCounts[4] != 0;
        available[9] = this.buildingCounts[0] != 0 && this.buildingCounts[4] != 0;
        available[3] = this.buildingCounts[0] != 0 && this.buildingCounts[2] != 0;

        return available;
    }

    public final int getBuildingCount(int building) {
        return this.buildingCounts[building];
    }

    public final void addPower(int value) {
        this.power += value;
    }

    public final int getPower() {
        return this.power;
    }

    /**
     * Gains are refused when they would push gold past storageCap. Deductions (negative amounts)
     * always apply, even below zero. Example: with cap 1000 and gold 900, addGold(200) returns
     * false and leaves gold unchanged.
     */
    public final boolean addGold(int amount) {
        if (amount > 0) {
            // Gold starts at 2000 and the cap at 0, so gains are refused until buildings lift the
            // cap above gold. One type 2 and one type 9 give a cap of 3000, which then admits up
            // to 1000 more gold.
            if (amount + gold > this.storageCap) {
                return false;
            }
        }

        this.gold += amount;

        return true;
    }

    public final int getGold() {
        return this.gold;
    }

    public final void addBuilding(int type) {
        ++this.buildingCounts[type];

        if (type == 9) {
            this.storageCap += 2000;
        }

        if (type == 2) {
            this.storageCap += 1000;
        }

        ++this.buildingTotal;
    }

    /**
     * Lowers the cap but leaves gold as it is, so gold can stay above a reduced cap.
     */
    public final void removeBuilding(int type) {
        --this.buildingCounts[type];

        if (type == 9) {
            this.storageCap -= 2000;
        }

        if (type == 2) {
            this.storageCap -= 1000;
        }

        --this.buildingTotal;
    }

    public final int getPlayerId() {
        return this.playerId;
    }

    /**
     * Must be paired with unregister, since both adjust counts indexed by category and type.
     */
    public final void register(MapObject obj) {
        this.units.addElement(obj);
        // The category must be 0 or 1, and the type below 11 or 10 respectively, or the index goes
        // out of range.
        ++this.unitCounts[obj.getCategory()][obj.getType()];

        if (obj.getCategory() == 0) {
            ++this.unitTotal;
        }
    }

    public final void unregister(MapObject obj) {
        // Category 1 objects are cast to Building, and the power of a built one is taken off the
        // total.
        if (obj.getCategory() == 1) {
            Building b = (Building) obj;
            if (b.getPhase() != 0) this.power -= b.getPower();
        }

        if (obj.getCategory() == 0) {
            --this.unitTotal;
        }

        --this.unitCounts[obj.getCategory()][obj.getType()];
        // removeElement drops only the first occurrence, so an object registered twice stays
        // listed once.
        this.units.removeElement(obj);
    }

    /**
     * Scans from start and returns the first match as {object, Integer index}, so a caller can
     * continue from index + 1. With no match it returns {null, null}.
     */
    public final Object[] findUnit(int category, int type, int start) {
        MapObject o;

        try {
            for (int i = start; i < this.units.size(); ++i) {
                o = (MapObject) this.units.elementAt(i);

                if (o.getCategory() == category && o.getType() == type)
                    return new Object[]{o, new Integer(i)};
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new Object[]{null, null};
    }

    /**
     * Reads the category 1 row, the per-type counts of registered category 1 objects.
     */
    public final int getUnitCount(int index) {
        return this.unitCounts[1][index];
    }


    /**
     * Only indexes 4 and 5 return a list; any other index gives null. The lookup switches to
     * upgradeTable once a type 8 building is completed.
     */
    public final byte[] getRecipe(int index) {
        if (this.buildingCounts[8] == 0) {
            if (index == 4) {
                return Empire.baseTable[this.playerId][0];
            } else if (index == 5) {
                return Empire.baseTable[this.playerId][1];
            }
        } else {
            if (index == 4) {
                return Empire.upgradeTable[this.playerId][0];
            } else if (index == 5) {
                return Empire.upgradeTable[this.playerId][1];
            }
        }

        return null;
    }

    /**
     * True when unitType appears in either list of the table currently in force.
     */
    public final boolean isAllowed(byte unitType) {
        if (this.buildingCounts[8] == 0) {
            for (int i = 0; i < Empire.baseTable[this.playerId][0].length; ++i) {
                if (unitType == Empire.baseTable[this.playerId][0][i]) {
                    return true;
                }
            }

            for (int i = 0; i < Empire.baseTable[this.playerId][1].length; ++i) {
                if (unitType == Empire.baseTable[this.playerId][1][i]) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < Empire.upgradeTable[this.playerId][0].length; ++i) {
                if (unitType == Empire.upgradeTable[this.playerId][0][i]) {
                    return true;
                }
            }

            for (int i = 0; i < Empire.upgradeTable[this.playerId][1].length; ++i) {
                if (unitType == Empire.upgradeTable[this.playerId][1][i]) {
                    return true;
                }
            }
        }

        return false;
    }

    public final int getStorageCap() {
        return this.storageCap;
    }
}
