import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of modules read from an .img resource:
 * u16 module count, then x, y, width, height (u16 each) of every module, then the sheet as PNG.
 */
public final class Sprite {

	private short[] modules;

	private Image sheet;

	private int x;

	private int y;

	public final void load(String name) throws IOException {
		DataInputStream in = new DataInputStream(Sprite.class.getResourceAsStream("/" + name));
		try {
			modules = new short[in.readUnsignedShort() << 2];
			for (int i = 0; i < modules.length; i++) {
				modules[i] = in.readShort();
			}
			sheet = Image.createImage(in);
		} finally {
			in.close();
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** The sheets hold a single frame, 0, which is all that TileMap asks for. */
	public final void setFrame(int frame) {
	}

	public final void reset() {
		setPosition(0, 0);
	}

	/** Draws a module with its top left corner at (x, y) under a transform of the Sprite class (0..3). */
	public final void paint(Graphics g, int module, int x, int y, int transform) {
		int m = module << 2;
		g.drawRegion(sheet, modules[m], modules[m + 1], modules[m + 2], modules[m + 3], transform,
				this.x + x, this.y + y, Graphics.TOP | Graphics.LEFT);
	}
}
