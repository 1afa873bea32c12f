/**
 * The default height matches the 240 by 320 screen that Phone starts the emulator with.
 */
public final class ScreenInfo {

	/** Height of the screen that actors may draw on. */
	static int screenHeight = 320;
}
