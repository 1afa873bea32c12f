import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story mode from a new game on; each test goes on from where the one before stopped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

	static byte[] save() throws Exception {
		// Record 1 of "GameData" holds the four-byte save.
		RecordStore store = RecordStore.openRecordStore("GameData", true);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	@Test
	public void a_newGameWritesAnEmptySaveAndReachesLevelOnePlay() throws Exception {
		Phone.toMainMenu();
		Phone.toModeMenu();
		// UP brings story mode into the box.
		Phone.press(Phone.UP);
		Phone.press(Phone.OK);
		Phone.waitFor(110, 3000);
		Phone.press(Phone.OK);
		Phone.waitFor(117, 5000);
		Phone.press(Phone.OK);
		Phone.waitFor(16, 3000);
		// A new game writes four zero bytes.
		assertArrayEquals(new byte[4], save());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(105, 3000);
		Phone.pressUntil(Phone.OK, 106, 5000);
		Phone.press(Phone.OK);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(113, 20000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(10, 3000);
		assertEquals(0, Phone.get("worldIndex"));
		assertEquals(0, Phone.get("levelIndex"));
	}

	/** Waits for the monster to end an attack: the next one is at least three seconds away. */
	static void waitForCalm() throws Exception {
		// The first wait sees an attack start, and the second sees both the monster and the hero
		// back at rest.
		Phone.waitUntil("a monster attack", () -> ((Integer) Phone.get("monsterAction")).intValue() == 1, 20000);
		Phone.waitUntil("the attack over", () -> ((Integer) Phone.get("monsterAction")).intValue() == 0
				&& ((Integer) Phone.get("heroAction")).intValue() == 0, 5000);
	}

	@Test
	public void b_aSpecialPieceClearedEmptiesTheMonsterBarAndTheWinSavesTheNextLevel() throws Exception {
		// level 1-1 needs one special piece; the preset board has it on row 6, column 1
		Phone.lift(6, 2);
		// The swap waits for calm, so no attack falls into the clear.
		waitForCalm();
		Phone.press(Phone.UP);
		// State 92 follows the win and 107 the result, and LEFT_SOFT on the result goes to the
		// shop (106).
		Phone.waitFor(92, 20000);
		Phone.waitFor(107, 10000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(106, 3000);
		// The win has rewritten the save.
		assertArrayEquals(new byte[] { 0, 1, 1, 0 }, save());
	}

	/**
	 * bb_ sorts between b_ and c_, so it runs in the shop that the win opened.
	 */
	@Test
	public void bb_theShopBuysAndSellsWithTheUpgradePointsAndKeepsALockedToolClosed() throws Exception {
		// the shop of level 1-2: the first tool stays locked, the arrow bomb is open; the win gave one point
		assertEquals(0, Phone.get("shopCursor"));
		assertEquals(1, Phone.get("upgradePoints"));
		Phone.press(Phone.OK);
		Phone.press(Phone.RIGHT);
		// the locked slot was not taken, so RIGHT moved on instead of buying
		assertEquals(1, Phone.get("shopCursor"));
		assertEquals(1, Phone.get("upgradePoints"));
		Phone.press(Phone.OK);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		// the second level is more than the points left
		assertEquals(0, Phone.get("upgradePoints"));
		assertEquals(1, Phone.get("arrowBombLevel"));
		Phone.press(Phone.LEFT);
		assertEquals(1, Phone.get("upgradePoints"));
		assertEquals(0, Phone.get("arrowBombLevel"));
	}

	/** Plays the level of the shop (106) until the monster has emptied the player's bar. */
	static void loseTheLevel() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(10, 20000);
		// the monster's hits so far: one more empties the player's bar
		int full = ((Image) Phone.get("hpBarImage")).getHeight();
		// One more hit of the monster empties the bar, so the level is lost (93, then 108).
		Phone.field(Phone.game, "heroDamage").set(null, Integer.valueOf(full - 10));
		Phone.waitFor(93, 40000);
		Phone.waitFor(108, 10000);
	}

	@Test
	public void c_aLostLevelIsRetriedFromTheShop() throws Exception {
		loseTheLevel();
		// LEFT_SOFT retries the level from its shop, with the level index unchanged.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(106, 3000);
		assertEquals(0, Phone.get("worldIndex"));
		assertEquals(1, Phone.get("levelIndex"));
	}

	@Test
	public void d_continueResumesAtTheSavedLevel() throws Exception {
		loseTheLevel();
		// RIGHT_SOFT leaves the lost level for the mode menu (104), which takes keys after 500 ms.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(104, 20000);
		Thread.sleep(500);
		// the mode menu still has story mode in its box
		Phone.press(Phone.OK);
		Phone.waitFor(110, 3000);
		// the save that the game read at start-up, as a player at the last level of world 4 has it
		Phone.field(Phone.game, "savedWorld").set(null, Integer.valueOf(3));
		Phone.field(Phone.game, "savedLevel").set(null, Integer.valueOf(9));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.OK);
		Phone.waitFor(105, 3000);
		Phone.pressUntil(Phone.OK, 106, 5000);
		assertEquals(3, Phone.get("worldIndex"));
		assertEquals(9, Phone.get("levelIndex"));
	}

	@Test
	public void e_theLastLevelWonEndsTheStoryAndANewOneBegins() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(10, 20000);
		// the hero's hits so far have emptied the monster's bar
		int full = ((Image) Phone.get("hpBarImage")).getHeight();
		// Damage equal to the full bar ends the level with a win.
		Phone.field(Phone.game, "monsterDamage").set(null, Integer.valueOf(full));
		Phone.waitFor(92, 40000);
		Phone.waitFor(107, 10000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(118, 3000);
		// The story's end can last up to 60 s before state 119.
		Phone.waitFor(119, 60000);
		Phone.press(Phone.RIGHT_SOFT);
		// the loading screen goes where the quit of the lost level last pointed it: the mode menu
		Phone.waitFor(104, 20000);
		// After the story ends the save is back to four zero bytes.
		assertArrayEquals(new byte[4], save());
	}
}
