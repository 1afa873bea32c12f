/** Ends the MIDlet once the player confirmed the exit (state 250). */
public final class ExitAppTask extends Thread {

	private final GameCanvas canvas;

	ExitAppTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		GameCanvas.exitApp();
	}
}
