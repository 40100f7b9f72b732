/*
 * Holds one shared grid map: terrain types plus the per-cell tile, overlay, reveal and fog-edge
 * grids derived from them, and the sprite lists, projectile paths and attached effects drawn on
 * top. Terrain edits go through setTerrainCell, which rewrites the tile of a cell and of its four
 * edge neighbours according to which neighbours connect. revealArea rewrites fog edges the same
 * way around a newly revealed cell. paint draws only the cells in the view window, 24 pixels per
 * cell, and shifts every sprite list by the view position. allocateMaps and setTerrain must run
 * before editing or painting, since terrain is set only by setTerrain.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap
{	
	/**
	 * Maps each mask array to its row number. Arrays hash by identity, so only these same array
	 * objects find an entry.
	 */
	private static Hashtable tileMaskIndex = new Hashtable();
	/**
	 * Each row is a pattern of four neighbour flags. setTerrainCell and revealArea pass these rows
	 * with left, down, right and up flags to NeighbourMatcher.match and turn its result into a
	 * tile or fog-edge index.
	 */
	private static boolean[][] neighbourMasks = new boolean[][] {
		{true, true, true, true },
		{true, false, true, true },
		{false, false, true, true },
		{false, true, true, true },
		{false, true, true, false },
		{true, true, true, false },
		{true, true, false, false },
		{true, true, false, true },
		{true, false, false, true },
		{false, false, false, false },
		{true, false, false, false },
		{false, true, false, false },
		{false, false, true, false },
		{false, false, false, true }
	};
	
	static {
	    for (int i=0; i<neighbourMasks.length; i++)
		tileMaskIndex.put(neighbourMasks[i], new Integer(i));
	}
	
	/**
	 * The cell itself plus its four edge neighbours, which are the cells whose tiles can change
	 * when one terrain cell changes.
	 */
	private static int[][] crossOffsets = new int[][] {
	    { 0, 0 },
	    { -1, 0 },
	    { 0, -1 },
	    { 0, 1 },
	    { 1, 0 }
	};
	
    /**
     * The cell itself plus all eight neighbours, used by revealArea.
     */
    private static int[][] neighbourOffsets = new int[][] {
	    { 0, 0 },
	    { -1, 0 },
	    { 0, -1 },
	    { 0, 1 },
	    { 1, 0 },
	    { -1, -1 },
	    { 1, 1 },
	    { -1, 1 },
	    { 1, -1 }
	};
	
	private static GameMap instance = null;
	private int viewX = 0;
	private int viewY = 0;
	private int mapWidth = 0;
	private int mapHeight = 0;
	private int screenWidth;
	private int screenHeight;
	
	/* Layers */
	private byte[][] terrain; // terrain type per cell
	private byte[][] overlays; // overlay index per cell, 0 = none
	private byte[][] tiles; // rendered tile per cell (indexes from tileImages)
	public byte[][] revealed; // 1 where the cell has been revealed
	private byte[][] objectIds; // fog edge index per cell, 9 = none
	
	/* Textures */
	private Image[] tileImages;
	
	/* Renderers */
	private byte visibleCols, visibleRows;
	
	/* Sprite Layers */
	private SpriteList[] layers = new SpriteList[3];
	private SpriteList effects;
	private SpriteList creatures;
	
    private Vector sprites;
    private Hashtable paths;
    private Hashtable unitsById;
	
	private GameMap()
	{
		layers[0] = new SpriteList();
		layers[1] = new SpriteList();
		layers[2] = new SpriteList();
        effects = new SpriteList();
        creatures = new SpriteList();

		sprites = new Vector(100);
        paths = new Hashtable(100);
        unitsById = new Hashtable();
	}
	
	/**
	 * Created on the first call; every later call returns the same map.
	 */
	public static final GameMap getInstance()
	{
		if (instance == null)
			instance = new GameMap();
		
		return instance;
	}
	
	public final int[] getVisibleSize()
	{
	    // Returns a new array on each call, with visible columns first, then rows.
	    return new int[] { visibleCols, visibleRows };
	}
	
	public final void setScreenSize(int width, int height)
	{
	    screenWidth = width;
	    screenHeight = height;
	    
	    // One extra column and row cover a partly shown cell, so a 240 by 320 screen gives 11
	    // columns and 14 rows.
	    visibleCols = (byte)((screenWidth / 24) + 1);
	    visibleRows = (byte)((screenHeight / 24) + 1);
	}
    
	public final void allocateMaps(int width, int height)
	{
		this.mapWidth = width;
		mapHeight = height;
		// The grids are indexed [x][y], so width is the first dimension. terrain is not allocated
		// here and comes from setTerrain.
		tiles = new byte[width][height];
		overlays = new byte[width][height];
		revealed = new byte[width][height];
		objectIds = new byte[width][height];
	}
	
	public final void setTileImages(Image[] images)
	{
		tileImages = images;
	}
	
	private void setTileIndex(byte index, int x, int y)
	{
	    try {
	        // Tile numbers are one-based, so index 1 selects tileImages[0]. An out-of-range cell
	        // prints a stack trace and leaves the grid unchanged.
	        tiles[x][y] = (byte)(index - 1);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	private void setObjectId(byte index, int x, int y)
	{
	    // The bounds come from revealed, which allocateMaps sizes the same as objectIds; cells
	    // outside them are ignored.
	    if (x >= 0 && x < revealed.length && y >= 0 && y < revealed[0].length)
	        objectIds[x][y] = index;
	}
	
	/**
	 * Draw order sets what covers what: tiles and overlays, layer 1, attached effects, layer 0,
	 * layer 2, effects, and fog edges last. Both grid loops use <=, so they cover visibleCols+1 by
	 * visibleRows+1 cells.
	 */
	public final void paint(Graphics g)
	{
		// Any exception stops the rest of this paint and only prints a stack trace.
		try {
            /* paint based on view pos */
    	    for (int i=viewX; i<=viewX+(visibleCols); i++)
    	    {
    			for (int j=viewY; j<=viewY+(visibleRows); j++)
    			{
    			    // Cells outside the map are skipped, so the window may run past the right and
    			    // bottom edges.
    			    if ((i < tiles.length && i >= 0) && (j < tiles[0].length && j >= 0)) {
    	                if (revealed[i][j] != 0) {
    	                    // Unrevealed cells draw nothing here. An overlay value v draws
    	                    // damageSprites[v-1] over the tile.
    	                    g.drawImage(tileImages[tiles[i][j]], (i-viewX)*24, (j-viewY)*24, 0);
    	                    if (overlays[i][j] != 0) {
        	                    GameAssets.damageSprites[overlays[i][j]-1].paintAt(g, (i-viewX)*24, (j-viewY)*24);
    	                    }
    	                }
    			    }
                }
    		}

    	    layers[1].paint(g, -viewX * 24, -viewY * 24, screenWidth, screenHeight);
    	    creatures.paint(g, -viewX * 24, -viewY * 24, screenWidth, screenHeight);

    	    // Attached effects step one frame per paint, after being drawn, so their animation speed
    	    // follows the repaint rate.
    	    for (int i=0; i<creatures.count; i++) {
    	        AnimatedSprite sprite = creatures.sprites[i];
    	        sprite.nextFrame();
    	    }
    		
    		layers[0].paint(g, -viewX * 24, -viewY * 24, screenWidth, screenHeight);
    		
    		layers[2].paint(g, -viewX * 24, -viewY * 24, screenWidth, screenHeight);
    		AnimatedSprite sprite;
    		
    		for (int i=0; i<effects.count; i++) {
    		    sprite = effects.sprites[i];
    		    // A null slot ends this pass early.
    		    if (sprite == null)
                    break;
                
    		    // An effect on its last frame is removed before the effects paint instead of being
    		    // advanced, so each effect plays its sequence once. An effect with a one-frame
    		    // sequence is removed on its first pass without being drawn.
    		    if (sprite.getFrameIndex() == sprite.getFrameCount()-1)
        		    effects.remove(sprite);
    		    else
        		    sprite.nextFrame();
    		}
    		
    		effects.paint(g, -viewX * 24, -viewY * 24, screenWidth, screenHeight);
    	    
            // Fog edges go over everything drawn before them, and an id of 9 draws nothing.
            for (int i=viewX; i<=viewX+(visibleCols); i++)
            {
                for (int j=viewY; j<=viewY+(visibleRows); j++)
                {
                    if ((i < objectIds.length && i >= 0) && (j < objectIds[0].length && j >= 0))
                        if (objectIds[i][j] != 9) // 9 means no fog edge to draw
                            GameAssets.hiddenSurfaceSprites[objectIds[i][j]].paintAt(g, (i-viewX)*24, (j-viewY)*24);
                }
            }
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/* Scroll the view, clamped to the map bounds */
	public final void scroll(int x, int y)
	{
	    viewX -= x;
	    viewY -= y;
	    
	    viewX = viewX < 0 ? 0 : viewX;
	    // Positive arguments move the view toward lower indexes. The view stays within 0 to
	    // mapWidth - visibleCols + 1: with mapWidth 40 and visibleCols 11, a viewX of 35 clamps to
	    // 30.
	    viewX = viewX > mapWidth - visibleCols ? mapWidth - visibleCols + 1 : viewX;
	    viewY = viewY < 0 ? 0 : viewY;
	    viewY = viewY > mapHeight - visibleRows ? mapHeight - visibleRows + 1 : viewY;
	}
	
	public final void resetViewX()
	{
	    viewX = 0;
	}
	
    public final void resetViewY()
    {
        viewY = 0;
    }
	
	public final boolean canScroll(int x, int y)
	{
	    // Checks the same bounds that scroll clamps to, so true means the move lands without
	    // clamping. With mapWidth 40 and visibleCols 11, viewX 30 and x of -1 give 31, which
	    // returns false.
	    if (viewX-x < 0)
	        return false;
	    
	    if (viewX-x > mapWidth - visibleCols + 1)
	        return false;
	    
	    if (viewY-y < 0)
            return false;
        
        if (viewY-y > mapHeight - visibleRows + 1)
            return false;
        
        return true;
	}
	
	public final void addSprite(AnimatedSprite sprite, int layer)
	{
	    // layer must be 0, 1 or 2. The sprite is also appended to sprites, whose positions
	    // getSprite and removeSprite use.
	    sprites.addElement(sprite);
		layers[layer].add(sprite);
	}
	    
	public final AnimatedSprite getSprite(int i)
	{
	    return (AnimatedSprite)sprites.elementAt(i);
	}

	/**
	 * Effects, attached effects and paths are left as they are.
	 */
	public final void clearSprites()
	{
		layers[0] = new SpriteList();
		layers[1] = new SpriteList();
		layers[2] = new SpriteList();
	    sprites.removeAllElements();
	}
	
	public final int[] getViewPosition()
	{
	    return new int[]{ viewX, viewY };
	}
	    
	public final int getMapWidth()
	{
	    return mapWidth;
	}
	
    public final int getMapHeight()
    {
        return mapHeight;
    }
	
	public final void setTerrain(byte[][] terrainData)
	{
		this.terrain = terrainData;
	
		// terrain keeps the caller's array itself, so later setTerrainCell writes land in it. Each
		// cell rewrites its own tile and its neighbours' tiles, so an interior tile is computed up
		// to five times. Because every type is already in place before the loop, the final tiles
		// reflect the whole map.
		for (int x=0; x<terrainData.length; x++) {
		    for (int y=0; y<terrainData[0].length; y++) {
		        setTerrainCell(x, y, terrainData[x][y]);
		    }
		}
	}
	
	/* Provide a map with the new cell state */
	public final void setTerrainCell(int x, int y, byte type)
	{	    
	    // x and y must lie inside terrain, or an ArrayIndexOutOfBoundsException is thrown before
	    // any tile changes.
	    terrain[x][y] = type;
	    
	    for (int i=0; i<crossOffsets.length; i++) {
	        int qx = x + crossOffsets[i][0];
	        int qy = y + crossOffsets[i][1];
	        
	        if (qy < 0 || qy >= terrain[0].length || qx < 0 || qx >= terrain.length)
	            continue;
            
	        // Type 0 always uses tile 1, the first tile image.
	        if (terrain[qx][qy] == 0) {
	            setTileIndex((byte)1, qx, qy);
	        }
	    
	        if (terrain[qx][qy] == 3) {
	            // Get surrounding block values; types 3, 4 and 5 connect
	             boolean left;
	             boolean right;
	             
	             // On the first and last y rows only the outward side is decided, as not
	             // connected, and the inward side counts as connected without being read: at qy 0,
	             // left is false and right is true. The x checks below follow the same rule.
	             if ((qy == 0 || qy == terrain[0].length-1))
	                 left = qy != 0;
	             else
	                 left = terrain[qx][qy-1] == 3 || terrain[qx][qy-1] == 4 || terrain[qx][qy-1] == 5;
	             
	            if (qy == 0 || qy == terrain[0].length-1)
	                right = qy != terrain[0].length-1;
	            else
	                right = terrain[qx][qy+1] == 3 || terrain[qx][qy+1] == 4 || terrain[qx][qy+1] == 5;
	             
	            boolean up;
	            boolean down;
	            
	            if (qx == 0 || qx == terrain.length-1)
	                down = qx != terrain.length-1;
	            else
	                down = terrain[qx+1][qy] == 3 || terrain[qx+1][qy] == 4 || terrain[qx+1][qy] == 5;

	            if (qx == 0 || qx == terrain.length-1)
	                up = qx != 0;
	            else
	                up = terrain[qx-1][qy] == 3 || terrain[qx-1][qy] == 4 || terrain[qx-1][qy] == 5;
	            
                    
	            // A result r gives tile r+10, and no match (-1) gives tile 10.
	            int index = NeighbourMatcher.match(neighbourMasks, left, down, right, up);
    	        if (index != -1) {
                    setTileIndex((byte)(index+10), qx, qy);
    	        } else {
                    setTileIndex((byte)10, qx, qy);
    	        }
	        }
	        
		    // Type 1 connects only to type 1. Results 0 to 9 choose tiles from 38 to 47, and any
		    // other result uses 38, as result 9 does.
		    if (terrain[qx][qy] == 1) {
		        boolean left;
		        boolean right;
		        
		        if (qy == 0 || qy == terrain[0].length-1)
		            left = qy != 0;
		        else
		            left = terrain[qx][qy-1] == 1;
		        
			    if (qy == 0 || qy == terrain[0].length-1)
			        right = qy != terrain[0].length-1;
			    else
			        right = terrain[qx][qy+1] == 1;
	            
	            boolean up;
	            boolean down;
	            
	            if (qx == 0 || qx == terrain.length-1)
	                down = qx != terrain.length-1;
	            else
	                down = terrain[qx+1][qy] == 1;

	            if (qx == 0 || qx == terrain.length-1)
	                up = qx != 0;
	            else
	                up = terrain[qx-1][qy] == 1;
		        
		        switch (NeighbourMatcher.match(neighbourMasks, left, down, right, up)) {
		        case 0: 
		            setTileIndex((byte)39, qx, qy); break;
		        case 1: 
		            setTileIndex((byte)41, qx, qy); break;
		        case 2: 
		            setTileIndex((byte)42, qx, qy); break;
		        case 3: 
		            setTileIndex((byte)46, qx, qy); break;
		        case 4: 
		            setTileIndex((byte)43, qx, qy); break;
		        case 5: 
		            setTileIndex((byte)44, qx, qy); break;
		        case 6: 
		            setTileIndex((byte)45, qx, qy); break;
		        case 7: 
		            setTileIndex((byte)47, qx, qy); break;
		        case 8: 
		            setTileIndex((byte)40, qx, qy); break;
		        case 9: 
		            setTileIndex((byte)38, qx, qy); break;
   		        default:
   		        	setTileIndex((byte)38, qx, qy); break;
		        }
		    }
		    
		    if (terrain[qx][qy] == 5) {
                boolean left;
                boolean right;
                
                // Type 5 treats every map-border side as connected, unlike types 1 and 3.
                if (qy == 0 || qy == terrain[0].length-1)
                    left = true;
                else
                    left = terrain[qx][qy-1] == 5;
                
                if (qy == 0 || qy == terrain[0].length-1)
                    right = true;
                else
                    right = terrain[qx][qy+1] == 5;
                
                boolean up;
                boolean down;
                
                if (qx == 0 || qx == terrain.length-1)
                    down = true;
                else
                    down = terrain[qx+1][qy] == 5;

                if (qx == 0 || qx == terrain.length-1)
                    up = true;
                else
                    up = terrain[qx-1][qy] == 5;
                
                // Results 0 to 9 choose tiles from 20 to 36, and any other result falls back to
                // 32, as result 9 does.
                switch (NeighbourMatcher.match(neighbourMasks, left, down, right, up)) {
                case 0: 
                    setTileIndex((byte)20, qx, qy); break;
                case 1: 
                    setTileIndex((byte)26, qx, qy); break;
                case 2: 
                    setTileIndex((byte)27, qx, qy); break;
                case 3: 
                    setTileIndex((byte)35, qx, qy); break;
                case 4: 
                    setTileIndex((byte)28, qx, qy); break;
                case 5: 
                    setTileIndex((byte)25, qx, qy); break;
                case 6: 
                    setTileIndex((byte)21, qx, qy); break;
                case 7: 
                    setTileIndex((byte)36, qx, qy); break;
                case 8: 
                    setTileIndex((byte)22, qx, qy); break;
                case 9: 
                    setTileIndex((byte)32, qx, qy); break;
                default:
                    setTileIndex((byte)32, qx, qy); break;
                }
		    }
	    }
	}
	
	/* Base decorative index off of neighbouring unrevealed sides */
    public final void revealArea(int x, int y)
    {
        if (!(x >= 0 && x < revealed.length && y >= 0 && y < revealed[0].length))
            return;
        
        // A second call for the same cell returns before any fog edge is touched.
        if (1 == revealed[x][y])
            return;
        else
            revealed[x][y] = 1;
        
        for (int i=0; i<neighbourOffsets.length; i++) {
            int lx = x + neighbourOffsets[i][0];
            int ly = y + neighbourOffsets[i][1];
            
            // The cell and each of its eight neighbours get their fog edge rebuilt from which of
            // their four edge neighbours are still unrevealed.
            if (ly < 0 || ly >= revealed[0].length || lx < 0 || lx >= revealed.length)
                continue;
            
            boolean left;
            boolean right;
            
            // On a border row or column both sides along that axis count as revealed, so border
            // cells show no fog edge on that axis.
            if (ly == 0 || ly == revealed[0].length-1) {
                left = false;
                right = false;
            } else {
                left = revealed[lx][ly-1] == 0;
                right = revealed[lx][ly+1] == 0;
            }

            boolean up;
            boolean down;
            
            if (lx == 0 || lx == revealed.length-1) {
                down = false;
                up = false;
            } else {
                down = revealed[lx+1][ly] == 0;
                up = revealed[lx-1][ly] == 0;
            }
            
            // Results with no case here, such as 1, 3, 5 and 7, leave the cell's fog edge
            // unchanged. Result 9 stores 9, which paint draws as nothing.
            switch (NeighbourMatcher.match(neighbourMasks, left, down, right, up)) {
            case 0: 
                setObjectId((byte)0, lx, ly); break;
            case 2: 
                setObjectId((byte)7, lx, ly); break;
            case 4: 
                setObjectId((byte)5, lx, ly); break;
            case 6: 
                setObjectId((byte)3, lx, ly); break;
            case 8: 
                setObjectId((byte)1, lx, ly); break;
            case 9: 
                setObjectId((byte)9, lx, ly); break;
            case 10: 
                setObjectId((byte)2, lx, ly); break;
            case 11: 
                setObjectId((byte)4, lx, ly); break;
            case 12: 
                setObjectId((byte)6, lx, ly); break;
            case 13: 
                setObjectId((byte)8, lx, ly); break;
            }
        }
    }
	
	/**
	 * The index refers to the sprites vector and the id to the attached effect table. For layer 1,
	 * the attached effect is also taken out of creatures, but its unitsById entry stays.
	 */
	public final void removeSprite(int index, int id, int layer)
	{
	    // Vector moves every later sprite down one place after removeElementAt, so a caller
	    // holding indexes past this one must lower them by one.
	    AnimatedSprite sprite = (AnimatedSprite)sprites.elementAt(index);
	    AnimatedSprite unit;
	    if (layer == 1 && (unit = (AnimatedSprite)unitsById.get(new Integer(id))) != null)
	        creatures.remove(unit);
	    
	    layers[layer].remove(sprite);
	    sprites.removeElementAt(index);
	}
	
	public final void addEffect(AnimatedSprite sprite)
	{
	    effects.add(sprite);
	}
	
	/* Store a projectile's path by its serial number */
	public final void addPath(BresenhamLine path, int id)
	{	    
	    // A second put with the same id replaces the earlier path.
	    paths.put(new Integer(id), path);
	}
	
	public final BresenhamLine getPath(int id)
	{
	    return (BresenhamLine)paths.get(new Integer(id));
	}
	
	public final void removePath(int id)
	{
	    paths.remove(new Integer(id));
	}
	
	public final void setOverlay(int x, int y, byte team)
	{
		// Team 0 picks the overlay from the terrain type: types 0 and 1 get 2, type 3 gets 1, and
		// any other type keeps its current overlay. Any other team gets 3.
		if (team == 0) {
	    	switch (terrain[x][y]) {
	    	case 0:
	    		overlays[x][y] = 2;
	    		break;
	    	case 1:
	    		overlays[x][y] = 2;
	    		break;
	    	case 3:
	    		overlays[x][y] = 1;
	    		break;
	    	}
		} else {
			overlays[x][y] = 3;
		}
	}
	
	public final void addAttachedEffect(AnimatedSprite sprite, int id)
	{
		// A second sprite with the same id replaces the table entry, but both sprites stay in
		// creatures.
		unitsById.put(new Integer(id), sprite);
		creatures.add(sprite);
	}
}
