/*
 * Abstract base for anything placed on the map: it holds position, footprint size, category, type,
 * facing, health, team, and links to a spawned object and an attacker, and it gives each instance
 * a serial number from a counter shared by every subclass. Subclasses supply update, maximum
 * health, getSpawned and projectile handling. directionTo turns a target point into one of eight
 * facings from its angle to a fixed reference vector.
 */
package unnamed;

public abstract class MapObject {
    /**
     * Shared across all subclasses and never reset, so serial numbers follow creation order.
     */
    private static int instanceCount = 0;
    private int serialNumber;
    protected int posX;
    protected int posY;
    protected int sizeX;
    protected int sizeY;
    protected int category;
    protected int type;
    protected int facing;
    protected int health;
    protected int team;
    protected MapObject spawned;
    protected Unit attacker;

    public MapObject() {
        serialNumber = instanceCount;
        instanceCount++;

        // Team starts at -1 until setTeam assigns an index.
        team = -1;
    }

    public final int getSerialNumber() {
        return serialNumber;
    }

    public final int getCategory() {
        return category;
    }

    public final int getType() {
        return type;
    }

    public final int getSizeY() {
        return sizeY;
    }

    public final int getSizeX() {
        return sizeX;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    protected abstract void update(TileMap map, Empire[] empires);

    public final int getHealth() {
        return health;
    }

    /**
     * Only the upper bound is enforced: a value above getMaxHealth is clamped, while zero or
     * negative values are stored as given.
     */
    public final void setHealth(int amount) {
        health = amount;
        if (health > getMaxHealth())
            health = getMaxHealth();
    }

    public abstract int getMaxHealth();

    public void setTeam(int index) {
        team = index;
    }

    public final int getTeam() {
        return team;
    }

    public int getFacing() {
        return facing;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public abstract MapObject getSpawned();

    public final void clearSpawned() {
        spawned = null;
    }

    public abstract void accept(Projectile proj);

    public final void setAttacker(Unit newAttacker) {
        attacker = newAttacker;
    }

    // Returns one of eight directions (0 = up, then clockwise) toward the given point.
    protected final int directionTo(int x, int y) {
        // Declared outside the try so both catch blocks can fall back on it. It is measured in
        // sixteenths of a turn, 22.5 degrees each.
        float angle = 0.0f;

        try {
            // reference vector points straight down from the object's position
            int sx = posX;
            int sy = posY;
            int fx = posX;
            int fy = 100 + posY;
            int tx = posX;
            int ty = posY;

            // a is the dot product of the reference vector (0, 100) and the vector to the target,
            // and b1 is always 10000.
            int a = (fx - sx) * (x - tx) + (fy - sy) * (y - ty);

            int b1 = (fx - sx) * (fx - sx) + (fy - sy) * (fy - sy);
            int b2 = (x - tx) * (x - tx) + (y - ty) * (y - ty);

            // The cast applies to b1, so the product is formed in double and cannot overflow int
            // for distant targets.
            double b = Math.sqrt((double) b1 * b2);

            // degrees is the unsigned angle, 0 to 180, between positive y and the target. If the
            // target equals the position, b is 0 and a / b yields NaN rather than an exception.
            int degrees = (int) Math.toDegrees(TrigMath.acos(a / b));
            // Targets on an axis return at once; each diagonal quadrant then maps degrees into
            // sixteenths by its own formula.
            if (x == posX && y > posY)
                return 4;
            if (x == posX && y < posY)
                return 0;
            if (x > posX && y == posY)
                return 2;
            if (x < posX && y == posY)
                return 6;
            // Example: a target at (posX + 10, posY - 10) gives a = -1000 and b of about 1414, so
            // degrees is 135 and angle is 6, which the 5 to 7 range turns into 1.
            if (x > posX && y < posY)
                angle = (degrees / 22.5f);
            if (x < posX && y < posY)
                angle = (360.0f - degrees) / 22.5f;
            if (x > posX && y > posY)
                angle = (180.0f - degrees) / 22.5f;
            if (x < posX && y > posY)
                angle = (180.0f + degrees) / 22.5f;

            // Wraps angle into the range above 0 and up to 16.
            if (angle <= 0.0f)
                angle += 16.0f;
            if (angle > 16.0f)
                angle -= 16.0f;

            if ((angle > 0.0f && angle < 1.0f) || (angle > 15.0f && angle < 16.0f))
                return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the arithmetic falls back to the truncated angle / 8, which is 0 if no
            // quadrant has set angle yet.
            return (int) (angle / 8.0f);
        }
        if (angle > 1.0f && angle < 3.0f)
            return 1;
        if (angle > 3.0f && angle < 5.0f)
            return 2;
        try {
            // The ranges 5 to 7, 7 to 9 and 9 to 11 are reached from more than one quadrant, so
            // position tests pick the side; for example, a target down and to the right at angle 6
            // returns 3.
            if (angle > 5.0f && angle < 7.0f) {
                if (x > posX && y < posY)
                    return 1;
                 else
                    return 3;
            }
             
            if (angle > 7.0f && angle < 9.0f) {
                if (posY > y)
                    return 0;
                else    
                    return 4;
            }
             
            if (angle > 9.0f && angle < 11.0f) {
                if (x < posX && y < posY)
                    return 7;
                else    
                    return 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return (int) (angle / 8.0f);
        }

        if (angle > 11.0f && angle < 13.0f)
            return 6;
        if (angle > 13.0f && angle < 15.0f)
            return 7;

        // Reached when no range matched, for example for a target equal to the position: no
        // quadrant sets angle, it wraps to 16, and this returns 2, unless TrigMath.acos throws
        // first, in which case the catch returns 0.
        return (int) (angle / 8.0f);
    }
}
