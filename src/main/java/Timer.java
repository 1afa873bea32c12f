import javax.microedition.lcdui.Image;

/** A millisecond timer counting down a set duration, that can be paused; and the image helpers of the game. */
public final class Timer {

	private long duration;

	private long value;

	private long startTime;

	private boolean running;

	Timer(long duration) {
		setDuration(duration);
	}

	void setDuration(long duration) {
		this.duration = duration;
		value = duration;
	}

	/** Counts the whole duration down from now. */
	void start() {
		value = duration;
		startTime = System.currentTimeMillis();
		running = true;
	}

	/** Stops counting and keeps what is left. */
	void pause() {
		value = getValue();
		running = false;
	}

	void stop() {
		pause();
	}

	void reset() {
		value = duration;
		running = false;
	}

	boolean isRunning() {
		return running;
	}

	/** The milliseconds left. */
	long getValue() {
		if (!running) {
			return value;
		}
		long left = value - (System.currentTimeMillis() - startTime);
		return left > 0 ? left : 0;
	}

	void setValue(long value) {
		this.value = value;
		startTime = System.currentTimeMillis();
	}

	static int[] getPixels(Image image) {
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	static Image createImage(int[] pixels, int width, int height) {
		return Image.createRGBImage(pixels, width, height, true);
	}

	/** The image scaled to width x height (nearest pixel). */
	static Image scaleImage(Image image, int width, int height) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] source = getPixels(image);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = source[(y * h / height) * w + x * w / width];
			}
		}
		return createImage(pixels, width, height);
	}

	/** The image lightened by half, as a highlight. */
	static Image tint(Image image) {
		int[] pixels = getPixels(image);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = (p & 0xff000000) | (((p & 0xfefefe) >> 1) + 0x7f7f7f);
		}
		return createImage(pixels, image.getWidth(), image.getHeight());
	}
}
