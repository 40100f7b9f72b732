package unnamed;

/*
 *  Update thread for refreshing animation of various objects.
 *  
 */
final class UpdateThread extends Thread {
	/* pointer to instance of game */
	private final BattleCanvas canvas;
	
	/*
	 * construct with access to BattleCanvas object
	 */
	UpdateThread(final BattleCanvas canvas) {
		this.canvas = canvas;
	}
	
	/*
	 * run the logic of the game in a separate thread
	 */
	public final void run() {
		while (canvas.active) {
				canvas.world.update();
				
				System.gc();
			
			/* lock framerate for animation */
			long millisElapsed = (System.currentTimeMillis() - canvas.startTime);
			
			try {
				// Sleeps so each pass lasts at least 1000/speed ms, e.g. 20 gives 50 ms. A speed
				// of 0 throws, and the throw is caught and printed.
				if (millisElapsed < (1000 / canvas.speed)) {
					Thread.sleep(1000 / canvas.speed - millisElapsed);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}

			/* start counting time window */
			canvas.startTime = System.currentTimeMillis();
			/* count update ticks per second */
			canvas.updateCounter.tick();
		}
		
	}
}
