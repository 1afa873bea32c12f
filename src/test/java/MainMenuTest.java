/*
 * Checks three items of the main menu's ring: the help text's scrolling, the ranking read from the
 * record store, and the volume and vibration settings. Each test reaches its screen through
 * choose, which waits for the state the item opens, and goes back to state 7 with a soft key. That
 * return lets the next test, in name order, start from the menu that boot reached once.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's ring of items; each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.toMainMenu();
	}

	/** Turns the ring of the main menu n steps up, and takes the item in the box. */
	static void choose(int steps, int state) throws Exception {
		// Waits for the menu's panel to slide in before the first key, as toModeMenu does.
		Thread.sleep(1000);
		for (int i = 0; i < steps; i++) {
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.OK);
		Phone.waitFor(state, 3000);
	}

	@Test
	public void helpScrollsItsLinesWithinTheirRange() throws Exception {
		choose(3, 22);
		Phone.press(Phone.UP);
		// UP on the first line keeps the scroll at 0, so the line never goes below zero.
		assertEquals(0, Phone.get("helpScrollLine"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.OK);
		assertEquals(2, Phone.get("helpScrollLine"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7, 3000);
	}

	@Test
	public void rankingShowsTheTopScoresOfTheRecordStore() throws Exception {
		RecordStore store = RecordStore.openRecordStore("toplist100426", true);
		// Five big-endian ints from 90 down to 10, 20 bytes in all, in the layout that the ranking
		// reads.
		byte[] scores = ByteBuffer.allocate(20).putInt(90).putInt(70).putInt(50).putInt(30).putInt(10).array();
		store.addRecord(scores, 0, scores.length);
		store.closeRecordStore();
		// Makes the game reread the store, so the record just added is shown.
		Phone.call("loadRanking", new int[0]);
		choose(2, 97);
		assertArrayEquals(new int[] { 90, 70, 50, 30, 10 }, (int[]) Phone.get("rankScores"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7, 3000);
	}

	@Test
	public void settingsSetTheVolumeAndTheVibration() throws Exception {
		choose(4, 103);
		Phone.press(Phone.RIGHT);
		assertEquals(1, Phone.get("volumeLevel"));
		assertEquals("music on", Boolean.TRUE, Phone.get("musicOn"));
		Phone.press(Phone.LEFT);
		assertEquals(0, Phone.get("volumeLevel"));
		assertEquals("music off at 0", Boolean.FALSE, Phone.get("musicOn"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.OK);
		assertEquals("vibration on", Boolean.TRUE, Phone.get("vibrationOn"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(7, 3000);
	}
}
