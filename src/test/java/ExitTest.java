/*
 * Opens the exit question (state 250) from the main menu, confirms it with OK, and checks that the
 * MIDlet has ended.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {

	@Test
	public void confirmedExitEndsTheMidlet() throws Exception {
		Phone.toMainMenu();
		MainMenuTest.choose(1, 7);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(250, 3000);
		Phone.press(Phone.OK);
		Phone.waitForEnd(3000);
		assertFalse(Phone.gameRuns());
	}
}
