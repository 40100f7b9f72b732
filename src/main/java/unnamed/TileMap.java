package unnamed;

import java.util.Vector;

/**
 * Grids are indexed [x][y]. Tile values, passability flags and occupants are kept in parallel.
 */
public final class TileMap {
    private int[][] values;
    private byte[][] flags;
    private MapObject[][] occupants;
    /**
     * Each actual flag change appends {x, y}. Nothing here removes entries.
     */
    Vector changes;
    public int width;
    public int height;

    public TileMap(int width, int height) {
        values = new int[width][height];
        flags = new byte[width][height];
        occupants = new MapObject[width][height];
        changes = new Vector();
        this.width = width;
        this.height = height;
    }

    /*
     * pathfinder flags
     * 0 obstructed
     * 1 free
     */

    /**
     * Sets a flag at the specified coordinates.
     * Valid flags are -1 (out of bounds), 0 (blocked), 1 (free space).
     * Does nothing if the coordinates are out of bounds.
     * 
     * @param x x coordinate
     * @param y y coordinate
     * @param flag new flag
     */
    public final void setFlag(int x, int y, int flag) {
        // Setting a flag to its current value records no change.
        if (inBounds(x, y) && getFlag(x, y) != flag) {
            flags[x][y] = (byte)flag;
            changes.addElement(new int[] {x, y});
        }
    }

    /**
     * Retrieves the flag (passability) value at the specified coordinates.
     * Return values are -1 (out of bounds), 0 (blocked), 1 (free space).
     * 
     * @param x x coordinate
     * @param y y coordinate
     * @return flag value
     */
    public final byte getFlag(int x, int y) {
        if (inBounds(x, y)) {
            return flags[x][y];
        } else {
            return -1;
        }
    }

    /**
     * Sets the value of the tile at the specified coordinates. Atomatically updates related flag.
     * 
     * @param x x coordinate
     * @param y y coordinate
     * @param num new tile value
     */
    public final void setValue(int x, int y, int num) {
        if (inBounds(x, y)) {
            if (num == 0) {
                setFlag(x, y, 0);
            } else {
                if (getFlag(x, y) != 1) setFlag(x, y, 1);
            }
        }
        // Unlike the other setters, this write is not bounds-checked, so off-map coordinates throw
        // ArrayIndexOutOfBoundsException.
        values[x][y] = num;
    }

    /**
     * Retrieves the value of the tile at the specified coordinates.
     * Returns -1 if the coordinates are out of bounds.
     * 
     * @param x x coordinate
     * @param y y coordinate
     * @return value
     */
    public final int getValue(int x, int y) {
        if (inBounds(x, y)) {
            return values[x][y];
        } else {
            return -1;
        }
    }

    /**
     * Sets the entity occupying the specified tile.
     * Does nothing if the coordinates are out of bounds.
     * 
     * @param x x coordinate
     * @param y y coordinate
     * @param mo occupant entity
     */
    public final void setOccupant(int x, int y, MapObject mo) {
        if (inBounds(x, y)) {
            occupants[x][y] = mo;
        }
    }

    /**
     * Returns the entity occupying the tile at the specified coordinates.
     * Returns null for a free tile or if the coordinates are out of bounds.
     * @param x x coordinate
     * @param y y coordinate
     * @return occupant entity
     */
    public final MapObject getOccupant(int x, int y) {
        if (inBounds(x, y)) {
            return occupants[x][y];
        } else {
            return null;
        }
    }

    /////////////////////////////// GENERAL UTILITIES /////////////////////////////////

    /**
     * Returns true if the specified coordinates are within the maps boundaries, false otherwise.
     * @param x x coordinate
     * @param y y coordinate
     * @return is in bounds
     */
    public final boolean inBounds(int x, int y) {
        if (x < 0) return false;
        if (y < 0) return false;
        if (x >= width) return false;
        if (y >= height) return false;
        return true;
    }

    /**
     * Returns the width of this map along the x-axis.
     * @return width in tiles
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Returns the height of this map along the y-axis.
     * @return height in tiles
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Tries to find a free tile near the specified coordinates.
     * Returns the first found tile or {-1, -1} if no free tile has been detected in a radius of 10.
     * 
     * @param x root x coordinate
     * @param y root y coordinate
     * @return coordinates {x, y} of the free tile or {-1, -1} if all tiles are occupied
     */
    public final int[] findFreeTileNear(int x,int  y) {
        try {
            // Scans rings of radius 1 to 10 in the order top row, bottom row, right column, left
            // column, and the first match wins. Corners are checked twice, and the root tile
            // itself is never checked. Off-map tiles read flag -1 and are skipped.
            for (int i = 1; i <= 10; i++) {
                // rows
                for (int ix = -i; ix <= i; ix++) {
                    if (getFlag(x + ix, y - i) == 1 && getOccupant(x + ix, y - i) == null) return (new int[] {x + ix, y - i});
                }
                for (int ix = -i; ix <= i; ix++) {
                    if (getFlag(x + ix, y + i) == 1 && getOccupant(x + ix, y + i) == null) return (new int[] {x + ix, y + i});
                }
                // columns
                for (int iy = -i; iy <= i; iy++) {
                    if (getFlag(x + i, y + iy) == 1 && getOccupant(x + i, y + iy) == null) return (new int[] {x + i, y + iy});
                }
                for (int iy = -i; iy <= i; iy++) {
                    if (getFlag(x - i, y + iy) == 1 && getOccupant(x - i, y + iy) == null) return (new int[] {x - i, y + iy});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (new int[] {-1, -1});
     }

    /**
     * Returns {minX, minY, maxX, maxY} of the area extended by radius on each side;
     * only the minimum corner is clamped to the map.
     */
    public final int[] getClampedRegion(int x, int y, int width, int height, int radius) {
        int[] toReturn = new int[4];
        int minX = x - radius;
        int minY = y - radius;
        // For x=3, y=4, width=height=2, radius=15, this gives min (0,0) and max (19,20).
        int maxX = x + radius + width - 1;
        int maxY = y + radius + height - 1;
        minX = minX < 0 ? 0 : minX;
        minY = minY < 0 ? 0 : minY;
        // flags.length is the map width and flags[0].length its height. A map with zero width
        // throws here.
        minX = minX > flags.length - 1 ? flags.length - 1 : minX;
        minY = minY > flags[0].length - 1 ? flags[0].length - 1 : minY;

        toReturn[0] = minX;
        toReturn[1] = minY;
        toReturn[2] = maxX;
        toReturn[3] = maxY;

        return toReturn;
    }
}
