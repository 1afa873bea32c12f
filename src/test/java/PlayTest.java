import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 1-1 on the board that s.bin presets for it; the cursor starts on row 4, column 3 (row 0 at the
 * bottom). Each test goes on from where the one before left the board and the cursor.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	@BeforeClass
	public static void playLevelOne() throws Exception {
		// Reaches play of level 1-1 through StoryTest's first step, which writes an empty save.
		new StoryTest().a_newGameWritesAnEmptySaveAndReachesLevelOnePlay();
		// the monster takes no damage here: a special piece that a refill brings and a cascade clears would win level 1-1
		Phone.field(Phone.game, "hpStep").set(null, Integer.valueOf(0));
	}

	static int removed() throws Exception {
		return ((Integer) Phone.get("Actor", "removedCount")).intValue();
	}

	static boolean boardFull() throws Exception {
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 7; c++) {
				if (Phone.actorAt(r, c) == null) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void a_swapThatMakesNoRunSwapsBack() throws Exception {
		// On the preset board kinds 1 and 2 make no run, so the pieces return.
		Phone.swap(new int[] { 4, 3, 4, 4 });
		Phone.waitUntil("the pieces back in their cells", () -> Phone.kindAt(4, 3) == 1 && Phone.kindAt(4, 4) == 2, 5000);
		// A late clear would show in removedCount within this second.
		Thread.sleep(1000);
		assertEquals(1, Phone.kindAt(4, 3));
		assertEquals(2, Phone.kindAt(4, 4));
		assertEquals(0, removed());
	}

	@Test
	public void b_swapThatMakesARunClearsItAndTheBoardRefills() throws Exception {
		// With the piece above, (4,3) makes a run of three.
		Phone.swap(new int[] { 4, 3, 5, 3 });
		Phone.waitUntil("three pieces cleared", () -> removed() >= 3, 5000);
		Phone.waitUntil("the board filled again", PlayTest::boardFull, 10000);
		// State 10, play, goes on after the clear.
		assertEquals(10, Phone.state());
	}

	@Test
	public void c_runOfFourLeavesAnArrowBombThatClearsItsRow() throws Exception {
		// This swap lines up four, and the tool appears on (1,2), a cell of the run.
		Phone.swap(new int[] { 1, 2, 0, 2 });
		Phone.waitUntil("a tool on the cell of the run", () -> Phone.kindAt(1, 2) == -1, 10000);
		Phone.waitUntil("the board filled again", PlayTest::boardFull, 10000);
		// Taken after the refill, so only the bomb's clears add to it.
		int before = removed();
		Thread.sleep(1000);
		// UP and OK fire the bomb on row 1.
		Phone.press(Phone.UP);
		Phone.press(Phone.OK);
		// an arrow bomb bought at level 0 clears the pieces left of it in its row
		Phone.waitUntil("row 1 left of the bomb cleared", () -> removed() >= before + 2, 5000);
	}
}
