package unnamed;

final class RepaintThread extends Thread {
	/* pointer to instance of game */
	private final BattleCanvas canvas;
	
	/*
	 * construct with access to BattleCanvas object
	 */
	RepaintThread(final BattleCanvas canvas) {
		this.canvas = canvas;
	}
	
	/*
	 * repaint the game in a separate thread
	 */
	public final void run() {
		// repaint only requests a paint, so paintCounter counts requests per second, with about 1
		// ms between them.
		while (canvas.active) {
				canvas.repaint();
			
			try {
				// yield briefly between repaints
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			canvas.paintCounter.tick();
			
		}
		
	}
}
