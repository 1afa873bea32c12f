import java.util.Random;

public final class RandomUtil {

	private static final Random random = new Random();

	/** A random int from min to max, both included. */
	static int nextInt(int min, int max) {
		// max - min + 1 keeps max in the range: nextInt(2, 4) draws 0..2 and returns 2..4. max
		// must not be below min, or Random.nextInt throws.
		return min + random.nextInt(max - min + 1);
	}

	/** Turns count rows of the loaded strings, from start on, into rows of comma-separated numbers. */
	static short[][] parseRows(int start, int count) {
		short[][] rows = new short[count][];
		for (int i = 0; i < count; i++) {
			String row = GameCanvas.strings[start + i];
			// n commas give n + 1 values: "3, 4,5" gives three. An empty value fails in
			// parseShort.
			int values = 1;
			for (int c = 0; c < row.length(); c++) {
				if (row.charAt(c) == ',') {
					values++;
				}
			}
			rows[i] = new short[values];
			int from = 0;
			for (int v = 0; v < values; v++) {
				int to = row.indexOf(',', from);
				// The last value runs to the end of the row.
				if (to < 0) {
					to = row.length();
				}
				rows[i][v] = Short.parseShort(row.substring(from, to).trim());
				from = to + 1;
			}
		}
		return rows;
	}
}
