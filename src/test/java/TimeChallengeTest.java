import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TimeChallengeTest {

	/** From the main menu through the world choice and the shop to play. */
	static void startChallenge() throws Exception {
		Phone.toModeMenu();
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.OK);
		Phone.waitFor(105, 3000);
		Phone.pressUntil(Phone.OK, 106, 5000);
		assertEquals(24, Phone.get("coinTotal"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(10, 20000);
	}

	@Test
	public void theClearedCountOfAnEndedGameGoesIntoTheRankingInOrder() throws Exception {
		Phone.toMainMenu();
		startChallenge();
		Phone.swap(Phone.findSwap());
		Phone.waitUntil("a run cleared", () -> ((Integer) Phone.get("Actor", "removedCount")).intValue() >= 3, 5000);
		// the monster's hits so far: one more empties the player's bar
		int full = ((Image) Phone.get("backgroundImage")).getHeight();
		Phone.field(Phone.game, "cursorY2").set(null, Integer.valueOf(full - 20));
		Phone.waitFor(112, 40000);
		int count = ((Integer) Phone.get("Actor", "removedCount")).intValue();
		Thread.sleep(1000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(107, 3000);
		int[] ranking = { count, 0, 0, 0, 0 };
		assertArrayEquals(ranking, (int[]) Phone.get("flashOffsets"));
		RecordStore store = RecordStore.openRecordStore("toplist100426", false);
		byte[] stored = store.enumerateRecords(null, null, false).nextRecord();
		store.closeRecordStore();
		assertArrayEquals(new byte[] { (byte) count, 0, 0, 0, 0 }, stored);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(114, 3000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(104, 20000);
		Thread.sleep(500);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7, 3000);
		MainMenuTest.choose(2, 97);
		assertTrue(count >= 3);
		assertEquals(count, ((int[]) Phone.get("flashOffsets"))[0]);
	}
}
