package unnamed;

/**
 * A simple interface for listening to entity events.
 */
public interface EntityListener {
	
	/**
	 * Called after an entity is done stepping in the game engine
	 */
	void onEntityStep(MapObject entity, int newIndex);
	
	/**
	 * Called after a building in phase 1 is done stepping in the game engine
	 */ 
	void onBuildingStep(Building b, int playerIndex);
	
	/**
	 * Called when an entity is being added to the game engine
	 */
	void onEntityAdded(MapObject entity);
	
	/**
	 * Called after an entity whose health ran out has been removed from its team
	 * and from the game engine's entity list.
	 */
	void onEntityDied(MapObject entity, int playerIndex);
	
}
