/*
 * Pauses a time challenge and checks that resuming leaves the board unchanged. It then quits
 * through the pause menu's fourth item and checks that a new challenge still starts.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PauseTest {

	static int[][] board() throws Exception {
		int[][] kinds = new int[8][7];
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 7; c++) {
				kinds[r][c] = Phone.kindAt(r, c);
			}
		}
		return kinds;
	}

	/** Opens the pause menu and waits until it has slid in and takes keys. */
	static void pause() throws Exception {
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(11, 3000);
		// The menu is in place only once the bounce index reaches the last entry of the panel's
		// bounce table.
		Phone.waitUntil("the menu in place", () -> ((Integer) Phone.get("panelBounceIndex")).intValue()
				== ((int[]) Phone.get("panelBounce")).length - 1, 5000);
	}

	@Test
	public void resumeGoesOnWithTheBoardAndQuitLeavesForTheMainMenu() throws Exception {
		Phone.toMainMenu();
		TimeChallengeTest.startChallenge(0);
		Thread.sleep(2000);
		int[][] before = board();
		pause();
		Phone.press(Phone.OK);
		Phone.waitFor(10, 3000);
		assertArrayEquals(before, board());
		pause();
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.OK);
		Phone.press(Phone.LEFT_SOFT);
		// Quitting passes through state 90 first, and the main menu may take up to twenty seconds
		// to appear.
		Phone.waitFor(90, 3000);
		Phone.waitFor(7, 20000);
		// a level started afterwards loads cleanly
		TimeChallengeTest.startChallenge(0);
	}
}
