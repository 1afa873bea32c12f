/*
 * Steps through every training row. The '1' key, which no step lists, must leave the index
 * unchanged, and the key of the row's seventh value must advance it. After the last row, state 115
 * and the left soft key lead to the mode menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrainingTest {

	/** The key that a training row's input code stands for. */
	static int keyOf(int code) {
		switch (code) {
		case 12:
			return Phone.UP;
		case 14:
			return Phone.LEFT;
		case 16:
			return Phone.RIGHT;
		case 18:
			return Phone.DOWN;
		case 15:
		case 25:
			return Phone.OK;
		default:
			// Any other code becomes a digit key, so code 3 gives '3'.
			return '0' + code;
		}
	}

	@Test
	public void eachStepWaitsForItsKeyUntilTrainingIsComplete() throws Exception {
		Phone.toMainMenu();
		Phone.toModeMenu();
		Phone.press(Phone.OK);
		Phone.waitFor(113, 15000);
		short[][] steps = (short[][]) Phone.get("trainingSteps");
		for (int step = 0; step < steps.length; step++) {
			assertEquals(step, Phone.get("trainingIndex"));
			Phone.press('1');
			assertEquals("a key the step does not list", step, Phone.get("trainingIndex"));
			Phone.press(keyOf(steps[step][6]));
		}
		Phone.waitFor(115, 3000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(104, 15000);
	}
}
