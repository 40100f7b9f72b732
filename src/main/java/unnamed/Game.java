package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Singleton holding the whole match: three teams, one optional AI controller and listener per
 * team, the tile map and the entity list.
 */
public final class Game {
	
	private static Game instance;
	public Empire[] teams;
	
	/**
	 * The AI player controllers, one slot per team. Empty slots are skipped when updating.
	 */
	AiPlayer[] controllers;
	
	public TileMap map;
	private boolean loaded;
	public MapObject[] entities;
	public int entityCount;
	public EntityListener[] listeners;
	public GameView view;
	
	/**
	 * Counts up to 6000 between the shots fired by tryAttack
	 */
	public int cooldown;
	
	private Game()
	{
		// Starting at the full 6000 lets the first tryAttack fire at once.
		this.cooldown = 6000;
		this.teams = new Empire[3];
		this.teams[0] = new Empire();
		this.teams[1] = new Empire();
		this.teams[2] = new Empire();
		this.controllers = new AiPlayer[3];
		this.entities = new MapObject[10];
		this.listeners = new EntityListener[3];
		this.entityCount = 0;
	}
	
	public static Game getInstance()
	{
		if (instance == null)
			instance = new Game();
		return instance;
	}
	
	/**
	 * Loads a map and prepares for a game to start
	 */
	public final void loadMap(String mapFilename) throws IOException
	{
		this.loaded = false;
		this.entities = new MapObject[10];
		this.entityCount = 0;
		DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(mapFilename));
		int width = in.readInt();
		int height = in.readInt();
		this.map = new TileMap(width, height);
		this.loaded = true;
		
		// After two ints for width and height, the file holds width*height ints with x in the
		// outer loop. Type 1 sets value 1000 and flag 1, types 2 and 3 both set flag 3, and any
		// other value leaves the tile as TileMap created it.
		for (int i = 0; i < width; i++)
		{
			for(int j = 0; j < height; j++)
			{
				int t = in.readInt();
				if(t == 0)
					this.map.setFlag(i, j, 0);
				
				if (t == 1)
				{
					this.map.setValue(i, j, 1000);
					this.map.setFlag(i, j, 1);
				}
				
				if (t == 2)
				{
					this.map.setFlag(i, j, 3);
				}
				
				if (t == 3)
				{
					this.map.setFlag(i, j, 3);
				}
			}
		}
		in.close();
	}
	
	/**
	 * Steps the game engine
	 */
	public final void update()
	{
		try
		{
			if (!this.loaded) return;
			
			if (cooldown < 6000) cooldown++;
			
			//Update the view to reflect recent changes
			Vector changes = this.map.changes;
			// The view is redrawn from the map's change list before the list is cleared, so each
			// changed cell is pushed to the view once per step.
			int s = changes.size();
			for(int i = 0; i < s; i++)
			{
				int[] p = (int[])changes.elementAt(i);
				this.view.setMapTile(p[0], p[1], this.map.getFlag(p[0], p[1]));
			}
			this.map.changes.removeAllElements();

			//Handle the objects whose health ran out
			for(int i = 0; i < entityCount; i++)
			{
				MapObject z = entities[i];
				if(z.getHealth() <= 0)
				{
					z.update(map, teams);
					this.removeEntity(z);
					for(int j = 0; j < this.listeners.length; j++)
					{
						if (this.listeners[j] != null)
							this.listeners[j].onEntityDied(z, i);
					}
					
					//This kind of object bursts into eight projectiles when it dies
					if(z.getCategory() == 0 && z.getType() == 7)
					{
						// One projectile toward each of the eight neighbouring cells, all starting
						// on the dead object's cell.
						Projectile p1 = new Projectile(4, z.getPosX(), z.getPosY(), z.getPosX() - 1, z.getPosY() - 1, 7, 50);
						Projectile p2 = new Projectile(4, z.getPosX(), z.getPosY(), z.getPosX(), z.getPosY() - 1, 0, 50);
						Projectile p3 = new Projectile(4, z.getPosX(), z.getPosY(), z.getPosX() + 1, z.getPosY() - 1, 1, 50);
						Projectile p4 = new Projectile(4, z.getPosX(), z.getPosY(), z.getPosX() + 1, z.getPosY(), 2, 50);
						Projectile p5 = new Projectile(4, z.getPosX(), z.getPosY(), z.getPosX() + 1, z.getPosY() + 1, 3, 50);
						Projectile p6 = new Projectile(4, z.getPosX(), z.getPosY(), z.getPosX(), z.getPosY() + 1, 4, 50);
						Projectile p7 = new Projectile(4, z.getPosX(), z.getPosY(), z.getPosX() - 1, z.getPosY() + 1, 5, 50);
						Projectile p8 = new Projectile(4, z.getPosX(), z.getPosY(), z.getPosX() - 1, z.getPosY(), 6, 50);
						this.addEntity(p1);
						this.addEntity(p2);
						this.addEntity(p3);
						this.addEntity(p4);
						this.addEntity(p5);
						this.addEntity(p6);
						this.addEntity(p7);
						this.addEntity(p8);
					}
					
					if(z.getCategory() == 2 && z.getType() == 6)
					{
						//Area damage around the projectile's target
						Projectile p = (Projectile)z;
						//Calculate the clamped region around the target of the projectile
						int[] clamped = this.map.getClampedRegion(p.getTargetX(), p.getTargetY(), 1, 1, 2);
						// One bolt is shared across the region. An object covering several cells
						// in it is hit once per cell.
						Projectile bolt = new Projectile(4, 0, 0, 0, 0, 0, 300);
						for(int i1 = clamped[0]; i1 <= clamped[2]; i1++)
						{
							for(int j = clamped[1]; j <= clamped[3]; j++)
							{
								MapObject d = this.map.getOccupant(i1, j);
								if (d != null)
									d.accept(bolt);
							}
						}
					}
					// The next object has moved into slot i, so it is looked at next.
					i--;
				}
			}
			
			//Step all the objects in the game
			for(int i = 0; i < entityCount; i++)
			{
				MapObject z = entities[i];
				// An object that died earlier in this step is removed, once, at the next step.
				if (z.getHealth() <= 0) continue;
				z.update(map, teams);
				if(z.getCategory() == 1)
				{
					//Cast to building class
					Building d = ((Building)z);
					if(d.getPhase() == 1)
					{
						// Every listener sees the step, then finish() ends phase 1, so the power
						// below is added once.
						for(int j = 0; j < this.listeners.length; j++)
						{
							if (this.listeners[j] != null)
							{
								this.listeners[j].onBuildingStep(d, i);
							}
						}
						d.finish();
						this.teams[d.getTeam()].addPower(d.getPower());
					}
					else
					{
						for(int j = 0; j < this.listeners.length; j++)
						{
							if (this.listeners[j] != null)
								this.listeners[j].onEntityStep(z, i);
						}
					}
				}
				else
				{
					for(int j = 0; j < this.listeners.length; j++)
					{
						if (this.listeners[j] != null)
							this.listeners[j].onEntityStep(z, i);
					}
				}
				//If the object yields a new object, adds it to the game and clears it.
				if (z.getSpawned() != null)
				{
					// getSpawned is called twice here and must return the same object both times.
					this.addEntity(z.getSpawned());
					z.clearSpawned();
				}
			}
			
			
			
			for(int i = 0; i < controllers.length; i++)
			{
				if (controllers[i] != null)
				{
					controllers[i].update();
				}
			}
			System.gc();
		}
		catch(Exception ex)
		{
			// Any exception abandons the remainder of this step. The next call starts again from
			// the top.
			ex.printStackTrace();
		}		
	}
	
	public final MapObject getEntity(int x, int y)
	{
		return this.map.getOccupant(x, y);
	}
	
	/**
	 * Returns the occupant's serial number, or -1 for an empty cell.
	 */
	private int serialAt(int x, int y)
	{
		MapObject ent = this.getEntity(x, y);
		if (ent == null)
		{
			return -1;
		}
		return ent.getSerialNumber();
	}
	
	/**
	 * Attempt to place a {@link Building} at the coordinates(x,y). If the position is valid,
	 * it adds the building to the game.
	 */
	public final void tryBuild(int buildingType, int x, int y, int owner, int builderSerial, boolean dependancyCheck)
	{
		if (!canPlace(buildingType, x, y, owner, builderSerial, dependancyCheck)) return;
		Building b = new Building(buildingType);
		b.posX = x;
		b.posY = y;
		b.setTeam(owner);
		this.addEntity(b);
	}
	
	/**
	 *	Determines if structure can be build on the tile at coordinates(x,y)
	 */
	public final boolean canPlace(int buildingType, int x, int y, int owner, int builderSerial, boolean dependancyCheck)
	{
		boolean canBuild = false;
		// The footprint checked here comes from Building.sizes, while addEntity marks occupied
		// cells from Building.areas.
		byte bWidth = Building.sizes[buildingType][0];
		byte bHeight = Building.sizes[buildingType][1];

		// Placement is refused outright when the cell two to the left holds an object with category 1
		// and type 2.
		if(map.getOccupant(x - 2, y) != null
			&&map.getOccupant(x - 2, y).getCategory() == 1
			&&map.getOccupant(x - 2, y).getType() == 2)
		{
			return false;
		}
		if(dependancyCheck)
		{
			try{
				// check clamped region
				int[] area = map.getClampedRegion(x, y, Building.sizes[buildingType][0], Building.sizes[buildingType][1], 2);
				for(int i = area[0]; i <= area[2]; i++)
				{
					for(int j = area[1]; j <= area[3]; j++)
					{
						MapObject tempObj = map.getOccupant(i, j);
						if(tempObj != null && tempObj.getCategory() == 1)
						{
							if(tempObj.getTeam() != owner)
							{
								continue;
							}
							canBuild = true;
							break;
						}
					} 
				}	
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			canBuild = true;
		}
		if (canBuild)
		{
			// With a builder serial, each footprint cell must have flag 3 and be empty or held by an
			// object whose serial equals builderSerial. With -1, each cell must have flag 3 and be
			// empty.
			if (builderSerial != -1)
			{
				if (this.teams[owner].availableBuilds()[buildingType])
				{
					for(int i = 0; i < bWidth; i++)
					{
						for(int j = 0; j < bHeight; j++)
						{
							if (!(this.map.getFlag(x+i, y+j) == 3 && (this.serialAt(x+i, y+j) == builderSerial || 
									this.serialAt(x+i, y+j) == -1)))
								return false;
						}
					}
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				if (this.teams[owner].availableBuilds()[buildingType])
				{
					for(int i = 0; i < Building.sizes[buildingType][0]; i++)
					{
						for(int j = 0; j < Building.sizes[buildingType][1]; j++)
						{
							if (!(this.map.getFlag(x+i, y + j) == 3 && this.serialAt(x+i, y+j) == builderSerial))
							{
								return false;
							}
						}
					}
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}
	
	}
	
	/**
	 * Attempt to make player 0's tower fire at a cell. If the tower is able to attack, then the projectile
	 * is added to the game
	 */
	public final void tryAttack(int targetX, int targetY, int playerIndex)
	{
		// Only player 0 may fire, and only after 6000 update steps since the last shot.
		if(playerIndex == 0 && cooldown >= 6000)
		{
			MapObject tower;
			if ((tower = (MapObject)(this.teams[playerIndex]).findUnit(1, 8, 0)[0]) == null)
			{
				return;
			}
			int startX = tower.getPosX();
			int startY = tower.getPosY();
			int direction = BresenhamLine.directionOf(startX, startY, targetX, targetY);
			// The shot starts one cell right and down from the tower's position.
			this.addEntity(new Projectile(6, startX + 1, startY + 1, targetX, targetY, direction, 5000));
			cooldown = 0;
		}
	}
	
	/**
	 * Adds an entity to the game engine
	 */
	public final void addEntity(MapObject entity)
	{
		try{
			// A building claims every cell of its area before listeners and its team are told. If
			// anything throws, the entity may be only partly added.
			if (entity.getCategory() == 1)
			{
				for (int i = 0; i < Building.areas[entity.getType()][0]; i++)
				{
					for (int j = 0; j < Building.areas[entity.getType()][1]; j++)
					{
						this.map.setOccupant(entity.getPosX() + i, entity.getPosY() + j, entity);
					}
				}
			}
			for (int j = 0; j < this.listeners.length; j++)
			{
				if (this.listeners[j] != null)
					this.listeners[j].onEntityAdded(entity);
			}
			if(entity.getTeam() != -1)
			{
				this.teams[entity.getTeam()].register(entity);
			}
			
			if (this.entityCount == this.entities.length)
			{
				// The array grows by four when full, for example from 10 to 14 slots.
				MapObject[] temps = new MapObject[this.entityCount + 4];
				System.arraycopy(this.entities, 0, temps, 0, this.entities.length);
				this.entities = temps;
			}
			this.entities[this.entityCount] = entity;
			this.entityCount++;
			entity.update(map, teams);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes a <code>MapObject</code> from its team and from the game engine's entity list.
	 */
	private final void removeEntity(MapObject entity)
	{
		try{
			if(entity.getTeam() != -1)
			{
				this.teams[entity.getTeam()].unregister(entity);
			}
			// If the entity is not in the list, tempIndex stays -1 and arraycopy throws. The list
			// is left as it was, but the team has already unregistered the entity.
			int tempIndex = -1;
			for(int i = 0; i < this.entityCount; i++)
			{
				// found the object
				if(this.entities[i] == entity)
				{
					tempIndex = i;
					break;
				}
			}
			// The array shrinks by one slot on every removal.
			MapObject[] temps = new MapObject[this.entities.length -1];
			System.arraycopy(this.entities, 0, temps, 0, tempIndex);
			System.arraycopy(this.entities, tempIndex + 1, temps, tempIndex, entityCount - 1 - tempIndex);
			this.entityCount--;
			this.entities = temps;
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
}
