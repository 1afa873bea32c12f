/** Ends the MIDlet once the player confirmed the exit (state 250). */
public final class ExitAppTask extends Thread {

	/** Built by the canvas whose exit screen was confirmed; the MIDlet itself ends. */
	ExitAppTask(GameCanvas canvas) {
	}

	public void run() {
		GameCanvas.exitApp();
	}
}
