/** The answers that the game loop reads before it starts; the game asks for sound itself (state 100). */
public final class Settings {

	static boolean locked = true;

	static boolean hardMode;
}
