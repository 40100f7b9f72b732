package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MapLoader {
	
	private String mapName;
	private int[] playerIds;
	
	/**
	 * Reads a map description file, loads its map into the game engine and
	 * adds the objects and players it lists.
	 */
	public MapLoader(String fileName, Game gameEngine)
	{
		// The file is split on ';'. Field 1 must parse as a number, field 2 lists AI team indexes,
		// field 3 names the map under /data/maps/, field 4 counts the object entries that follow,
		// and each entry reads kind,index,controller,x,y.
		InputStream in = this.getClass().getResourceAsStream(fileName);
		try{
			// The file is read to its end, whatever available() reports or a single read returns.
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			byte[] r = new byte[256];
			for (int n; (n = in.read(r)) != -1; ) file.write(r, 0, n);
			in.close();
			String rawData = new String(file.toByteArray());
			NeighbourMatcher n = new NeighbourMatcher(rawData, ";", "*");
			String[] field = n.tokens();
			//The second field must be numeric
			Integer.parseInt(field[1]);
			//The player indexes are comma separated
			String[] playerIndexes = new NeighbourMatcher(field[2], ",", "*").tokens();
			this.playerIds = new int[playerIndexes.length];
			this.mapName = field[3];
			int fieldCount = Integer.parseInt(field[4]);
			gameEngine.loadMap("/data/maps/" + this.mapName);
			for(int i = 0; i < fieldCount; i++)
			{
				String[] attribs = new NeighbourMatcher(field[5 + i], ",", "*").tokens();
				
				//The object described by this entry
				MapObject temp = null;
				
				//Determine kind of object by the first attribute
				int kind = Integer.parseInt(attribs[0]);
				int index = Integer.parseInt(attribs[1]);
				int controllerIndex = Integer.parseInt(attribs[2]);
				int x = Integer.parseInt(attribs[3]);
				int y = Integer.parseInt(attribs[4]);
				
				//If the object is a building
				if(kind == 1)
				{
					Building b = new Building(index);
					b.setHealth(Building.healthValues[index]);
					temp = b;
				}
				//If the object is a unit
				if(kind == 0)
				{
					// A kind other than 0 or 1 leaves temp null. The NullPointerException that
					// follows is not caught here.
					temp = new Unit(index);
				}
				temp.setTeam(controllerIndex);
				temp.setPosition(x, y);
				gameEngine.addEntity(temp);
			}
			
			for(int i = 0; i <this.playerIds.length; i++)
			{
				this.playerIds[i] = Integer.parseInt(playerIndexes[i]);
				System.out.println("Set player: " + this.playerIds[i]);
				// Each listed index, which must be 0 to 2, gets one AiPlayer as both its
				// controller and its listener.
				AiPlayer aiPlayer = new AiPlayer(gameEngine.teams[playerIds[i]], gameEngine, gameEngine.map);
				gameEngine.controllers[playerIds[i]] = aiPlayer;
				gameEngine.listeners[playerIds[i]] = aiPlayer;
			}
		}catch (IOException e )
		{
			e.printStackTrace();
		}
	}

}
