/*
 * A shot that flies from a start tile toward a fixed target tile and, on arrival, hands itself to
 * whatever occupies the target tile. Each update call advances timer by timerStep until the
 * distance test passes. It then calls the occupant's accept and sets health to -1, so later calls
 * return at once. The receiver reads damage and type, and type also selects an explosion kind.
 */
package unnamed;

public final class Projectile extends MapObject {
    private int damage;
    /**
     * Indexed by type; type 5 maps to -1.
     */
    private static byte[] explosionKinds = {0, 1, 1, 1, 4, -1 , 5};
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private double distance = 0;
    private float timerStep;
    /**
     * Grows by timerStep (0.5) per update. Example: for distance 5 the hit fires once distance -
     * stepSize <= timer, i.e. timer reaches 4, on the seventh update.
     */
    private float timer = 1;
    private static float stepSize = 1;
    private static byte[][] offsets;

    static {
        byte[] dxs = {2, 1, 0, -1, -2}, dys = {-2, -1, 0, 1, 2};
        int counter = 0;
        offsets = new byte[dxs.length*dys.length][2];
        for(int i = 0; i < dxs.length; ++i) {
            for(int j = 0; j < dys.length; ++j) {
                offsets[counter][0] = dxs[i];
                offsets[counter][1] = dys[i];
                ++counter;
            }
        }

    }

    public Projectile(int type, int startX, int startY, int targetX, int targetY, int facing, int damage){
        // Category 2 keeps projectiles out of the building category (1), which turrets skip
        // when picking targets.
        this.category = 2;
        // Euclidean distance in tiles. Equal start and target tiles give 0, so the first update
        // already hits.
        this.distance = Math.sqrt((startX - targetX) * (startX - targetX) + (startY - targetY) * (startY - targetY));
        this.health = 1;
        // type indexes explosionKinds in getExplosionKind, so it must be 0-6.
        this.type = type;
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.timerStep = 0.5f;
        this.facing = facing;
        this.damage = damage;
    }

    protected final void update(TileMap map, Empire[] empires) {
        if(this.health <= 0) return;
        if(this.distance - stepSize <= this.timer){
            MapObject object;
            // An empty target tile, for example after the target has moved, lets the shot expire
            // without doing damage.
            if((object = map.getOccupant(this.targetX, this.targetY)) != null) object.accept(this);
            this.health = -1;
            return;
        }
        this.timer += this.timerStep;
    }

    public final int getMaxHealth(){
        return 1;
    }

    public final int getStartX(){
        return this.startX;
    }

    public final int getStartY(){
        return this.startY;
    }

    public final int getTargetX(){
        return this.targetX;
    }

    public final int getTargetY(){
        return this.targetY;
    }

    public final float getTimer(){
        return this.timer;
    }

    public final int getFacing(){
        return this.facing;
    }

    public final MapObject getSpawned(){
        return null;
    }

    /**
     * Hits on projectiles have no effect.
     */
    public final void accept(Projectile projectile){
        //nic!
    }

    public final int getDamage() {
        return damage;
    }

    public final byte getExplosionKind() {
        return explosionKinds[this.type];
    }
}
