package unnamed;

/**
 * A view of the game that is told about every map cell whose flag changed.
 */
public interface GameView {

	void setMapTile(int x, int y, byte data);

}
