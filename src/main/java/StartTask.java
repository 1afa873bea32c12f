/** Leaves the start screen (state 60) for the logo. */
public final class StartTask extends Thread {

	private final GameCanvas canvas;

	StartTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		// The state changes before the repaint request, so the next paint draws state 46.
		GameCanvas.setGameState(46);
		canvas.repaint();
	}
}
