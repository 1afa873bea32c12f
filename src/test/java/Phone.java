import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator without a window, once per test class, and presses its keys.
 * The MIDlet's classes live in the emulator's class loader, so the game is read through reflection.
 */
final class Phone {

	/**
	 * Negative codes, handed straight to the canvas's keyPressed and keyReleased.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static Object canvas;

	static Class game;

	static Object start() throws Exception {
		// The emulator is started only on the first call. Later calls, from any test class, reuse
		// the same canvas and game state.
		if (canvas == null) {
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "delegating", "--appclasspath", "target/classes", "Main" });
			// Polls at most 200 times 50 ms, 10 s, for the MIDlet's canvas. If none shows, canvas
			// stays null and the next line throws.
			for (int i = 0; i < 200 && canvas == null; i++) {
				Thread.sleep(50);
				MIDlet midlet = MIDletBridge.getCurrentMIDlet();
				if (midlet != null) {
					canvas = Display.getDisplay(midlet).getCurrent();
				}
			}
			// The class comes from the emulator's loader, so its statics are the ones the running
			// game uses.
			game = canvas.getClass();
		}
		return canvas;
	}

	static Object get(String field) throws Exception {
		// A null target, so only static fields can be read.
		return field(game, field).get(null);
	}

	static int state() throws Exception {
		return ((Integer) get("currentScreen")).intValue();
	}

	static Field field(Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		// Lets private fields of the game be read.
		f.setAccessible(true);
		return f;
	}

	/** Calls a method of the game's class with int arguments. */
	static Object call(String name, int[] args) throws Exception {
		Class[] types = new Class[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
			values[i] = Integer.valueOf(args[i]);
		}
		// getDeclaredMethod finds only methods declared on the canvas's own class whose parameters
		// are all int.
		Method m = game.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(canvas, values);
	}

	/** A field of one of the game's other classes (Actor, TileMap ...). */
	static Object get(String type, String field) throws Exception {
		// Loaded through the game's loader. A copy from the test classpath would have statics of
		// its own.
		return field(game.getClassLoader().loadClass(type), field).get(null);
	}

	/** The actor on a board cell, or null where the cell is empty. */
	static Object actorAt(int row, int col) throws Exception {
		short slot = ((short[][]) get("Actor", "board"))[row][col];
		// A negative slot marks an empty cell. Any other slot indexes the actors array.
		return slot < 0 ? null : ((Object[]) get("actors"))[slot];
	}

	/** The piece kind on a board cell (-1 for a tool), or -9 where the cell is empty. */
	static int kindAt(int row, int col) throws Exception {
		Object actor = actorAt(row, col);
		// kind is looked up on the actor's own class, so it has to be declared there.
		return actor == null ? -9 : ((Integer) field(actor.getClass(), "kind").get(actor)).intValue();
	}

	/** Finds two neighbours whose swap lines up three pieces of a kind, as a player looks for one. */
	static int[] findSwap() throws Exception {
		// A copy, so the trial swaps below never touch the game's board.
		int[][] kinds = new int[8][7];
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 7; c++) {
				kinds[r][c] = kindAt(r, c);
			}
		}
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 7; c++) {
				for (int d = 0; d < 2; d++) {
					// d = 0 pairs a cell with its right neighbour, d = 1 with the cell above:
					// (4,3) pairs with (4,4), then with (5,3).
					int r2 = r + d, c2 = c + 1 - d;
					// Skips pairs off the board, empty cells (-9) and tools (-1).
					if (r2 > 7 || c2 > 6 || kinds[r][c] < 0 || kinds[r2][c2] < 0) {
						continue;
					}
					int k = kinds[r][c];
					kinds[r][c] = kinds[r2][c2];
					kinds[r2][c2] = k;
					// Only the two moved cells can start a new run.
					boolean run = runAt(kinds, r, c) || runAt(kinds, r2, c2);
					// The swap is undone before the result is used, so the next trial starts from
					// the real board.
					kinds[r2][c2] = kinds[r][c];
					kinds[r][c] = k;
					if (run) {
						return new int[] { r, c, r2, c2 };
					}
				}
			}
		}
		// Null when no swap makes a run. swap(null) then throws.
		return null;
	}

	static boolean runAt(int[][] kinds, int r, int c) {
		int across = 1, up = 1;
		// Each count starts at 1 for the cell itself and adds equal neighbours each way. Three or
		// more in a line is a run.
		for (int i = c - 1; i >= 0 && kinds[r][i] == kinds[r][c]; i--) across++;
		for (int i = c + 1; i < 7 && kinds[r][i] == kinds[r][c]; i++) across++;
		for (int i = r - 1; i >= 0 && kinds[i][c] == kinds[r][c]; i--) up++;
		for (int i = r + 1; i < 8 && kinds[i][c] == kinds[r][c]; i++) up++;
		return across >= 3 || up >= 3;
	}

	static int cursor(String axis) throws Exception {
		return ((Integer) get("Actor", "cursor" + axis)).intValue();
	}

	/** Moves the cursor to a cell and lifts its piece, or fails when the board stops taking keys. */
	static void lift(int row, int col) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Rereads the cursor after every key, so one key at a time is pressed until the piece is
		// lifted.
		while (cursor("Row") != row || cursor("Col") != col || !((Boolean) get("Actor", "selecting")).booleanValue()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no piece lifted on " + row + "," + col + " in state " + state());
			}
			// Rows first, then columns, then OK. UP raises the row, because row 0 is at the
			// bottom.
			press(cursor("Row") != row ? (cursor("Row") < row ? UP : DOWN)
					: cursor("Col") != col ? (cursor("Col") < col ? RIGHT : LEFT) : OK);
		}
	}

	/** Lifts the piece on the first cell of the swap and swaps it with the second. */
	static void swap(int[] swap) throws Exception {
		lift(swap[0], swap[1]);
		// The two cells differ in one axis only, so one key moves the piece onto the second cell.
		press(swap[2] > swap[0] ? UP : swap[2] < swap[0] ? DOWN : swap[3] > swap[1] ? RIGHT : LEFT);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits until the condition holds, or fails after the time. */
	static void waitUntil(String what, Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not seen: " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Presses and releases a key as the phone's keypad does. */
	static void press(int keyCode) throws Exception {
		call("keyPressed", new int[] { keyCode });
		// 250 ms after each call, so the game's loop sees the press and the release apart.
		Thread.sleep(250);
		call("keyReleased", new int[] { keyCode });
		Thread.sleep(250);
	}

	/** Waits until the game shows the state, or fails after the time. */
	static void waitFor(int state, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (state() != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + state() + " instead of " + state);
			}
			Thread.sleep(20);
		}
	}

	/** Whether the phone still runs the game's MIDlet. */
	static boolean gameRuns() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// The game runs as the MIDlet class "Main", the one given at start. Any other current
		// MIDlet means it has ended.
		return midlet != null && midlet.getClass().getName().equals("Main");
	}

	/** Waits until the MIDlet has told the phone that it ended. */
	static void waitForEnd(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (gameRuns()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet still runs");
			}
			Thread.sleep(20);
		}
	}

	/** Presses the key again and again, as a player does on a screen that waits, until the game shows the state. */
	static void pressUntil(int keyCode, int state, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Each press takes about 500 ms, so the time is checked between presses.
		while (state() != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + state() + " instead of " + state);
			}
			press(keyCode);
		}
	}

	/** From the main menu, once its panel has slid in, to the mode menu, once that takes keys. */
	static void toModeMenu() throws Exception {
		Thread.sleep(1000);
		press(OK);
		waitFor(104, 3000);
		// The mode menu ignores keys for a moment after it shows.
		Thread.sleep(500);
	}

	/** From the logo to the main menu, with the music off. */
	static void toMainMenu() throws Exception {
		start();
		waitFor(100, 10000);
		// RIGHT_SOFT answers the sound question with the music off. State 102 may last up to 30 s.
		press(RIGHT_SOFT);
		waitFor(102, 30000);
		// OK is pressed until the intro gives way to the main menu.
		pressUntil(OK, 7, 10000);
	}
}
