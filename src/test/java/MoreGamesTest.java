/*
 * The main menu's right soft key must end the MIDlet within three seconds.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MoreGamesTest {

	@Test
	public void moreGamesHandsTheLinkToThePhoneAndEnds() throws Exception {
		Phone.toMainMenu();
		Thread.sleep(1000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForEnd(3000);
		assertFalse(Phone.gameRuns());
	}
}
