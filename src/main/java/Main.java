/*
 * The MIDlet entry point: the first startApp builds the game canvas, shows it and starts its
 * thread, later calls only set the visible flag that pauseApp clears, and destroyApp stops music
 * first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet {

	static Main instance;

	static boolean visible;

	static Sound sound;

	private GameCanvas canvas;

	public Main() {
		instance = this;
	}

	protected void startApp() {
		// startApp runs again on every resume, so this check keeps a single canvas and thread.
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startThread();
		}
		visible = true;
	}

	protected void pauseApp() {
		visible = false;
	}

	public void destroyApp(boolean unconditional) {
		GameCanvas.stopMusic();
		notifyDestroyed();
	}

	/** Holds the player of a start-up sound, freed by the game loop. */
	static final class Sound {

		Player player;
	}
}
