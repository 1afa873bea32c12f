/*
 * Getting to the main menu by declining sound must leave the music off.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void logoSoundQuestionLoadingAndIntroLeadToTheMainMenu() throws Exception {
		Phone.toMainMenu();
		assertEquals(7, Phone.state());
		assertEquals("music off", Boolean.FALSE, Phone.get("musicOn"));
	}
}
