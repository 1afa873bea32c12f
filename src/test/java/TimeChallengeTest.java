/*
 * Plays time challenges. The first test loses a world-0 game on purpose and checks that its
 * cleared count reaches the ranking: on screen, in the record store, and when the ranking is
 * reopened from the main menu. The second test starts in world 1 and checks that the shown damage
 * bar catches up with added damage no faster than two pixels a frame. The tests run in name order,
 * and the second starts from the screen where the first stopped.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TimeChallengeTest {

	/** From the main menu through the world choice (the map's marker moved on to the world) and the shop to play. */
	static void startChallenge(int world) throws Exception {
		Phone.toModeMenu();
		// Two steps up put the time challenge in the mode menu's box.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.OK);
		Phone.waitFor(105, 3000);
		for (int i = 0; i < world; i++) {
			// Each UP waits for the map's fade alpha to reach 200, so the marker moves on one
			// world per press.
			Phone.waitUntil("the map faded in", () -> ((Integer) Phone.get("fadeAlpha")).intValue() >= 200, 5000);
			Phone.press(Phone.UP);
		}
		Phone.pressUntil(Phone.OK, 106, 5000);
		assertEquals(world, Phone.get("worldIndex"));
		assertEquals(24, Phone.get("upgradePoints"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(10, 20000);
	}

	@Test
	public void a_theClearedCountOfAnEndedGameGoesIntoTheRankingInOrder() throws Exception {
		Phone.toMainMenu();
		startChallenge(0);
		Phone.swap(Phone.findSwap());
		Phone.waitUntil("a run cleared", () -> ((Integer) Phone.get("Actor", "removedCount")).intValue() >= 3, 5000);
		// the monster's hits so far: one more empties the player's bar
		int full = ((Image) Phone.get("hpBarImage")).getHeight();
		Phone.field(Phone.game, "heroDamage").set(null, Integer.valueOf(full - 20));
		Phone.waitFor(112, 40000);
		int count = ((Integer) Phone.get("Actor", "removedCount")).intValue();
		Thread.sleep(1000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(107, 3000);
		// The ranking must hold just this count, followed by four zeros.
		int[] ranking = { count, 0, 0, 0, 0 };
		assertArrayEquals(ranking, (int[]) Phone.get("rankScores"));
		RecordStore store = RecordStore.openRecordStore("toplist100426", false);
		byte[] stored = store.enumerateRecords(null, null, false).nextRecord();
		store.closeRecordStore();
		// five scores of four bytes each
		assertArrayEquals(ByteBuffer.allocate(20).putInt(count).array(), stored);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(114, 3000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(104, 20000);
		Thread.sleep(500);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7, 3000);
		MainMenuTest.choose(2, 97);
		assertTrue(count >= 3);
		assertEquals(count, ((int[]) Phone.get("rankScores"))[0]);
	}

	static int intField(String field) throws Exception {
		return ((Integer) Phone.get(field)).intValue();
	}

	@Test
	public void b_thePlayersBarInTheSecondWorldFollowsTheHitsTwoPixelsAFrame() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7, 3000);
		startChallenge(1);
		StoryTest.waitForCalm();
		// The bar must first show the hits already taken, so the frames counted next belong only
		// to the new 40 pixels.
		Phone.waitUntil("the bar at the hits", () -> intField("heroDamageShown") == intField("heroDamage"), 3000);
		int frame = intField("frameCount");
		// two more hits of the monster: the bar moves 40 pixels
		int hits = intField("heroDamage") + 40;
		Phone.field(Phone.game, "heroDamage").set(null, Integer.valueOf(hits));
		Phone.waitUntil("the bar at the new hits", () -> intField("heroDamageShown") == hits, 5000);
		int frames = intField("frameCount") - frame;
		// At two pixels a frame, 40 pixels take 20 frames. The bound is one lower to leave room
		// for a frame boundary inside the count.
		assertTrue(frames + " frames", frames >= 19);
	}
}
