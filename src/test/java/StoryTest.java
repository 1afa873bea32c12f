import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story mode from a new game on; each test goes on from where the one before stopped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

	static byte[] save() throws Exception {
		RecordStore store = RecordStore.openRecordStore("GameData", true);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	@Test
	public void a_newGameWritesAnEmptySaveAndReachesLevelOnePlay() throws Exception {
		Phone.toMainMenu();
		Thread.sleep(1000);
		Phone.press(Phone.OK);
		Phone.waitFor(104, 3000);
		Thread.sleep(500);
		Phone.press(Phone.UP);
		Phone.press(Phone.OK);
		Phone.waitFor(110, 3000);
		Phone.press(Phone.OK);
		Phone.waitFor(117, 5000);
		Phone.press(Phone.OK);
		Phone.waitFor(16, 3000);
		assertArrayEquals(new byte[4], save());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(105, 3000);
		Phone.pressUntil(Phone.OK, 106, 5000);
		Phone.press(Phone.OK);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(113, 20000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(10, 3000);
		assertEquals(0, Phone.get("baseScore"));
		assertEquals(0, Phone.get("levelIndex"));
	}
}
