package unnamed;

/**
 * Receives the choices made in the menu screens.
 */
public interface MenuListener {

	/**
	 * 0 exits, 1 starts a game with the picked player.
	 */
	void onMenuAction(int action);

}
