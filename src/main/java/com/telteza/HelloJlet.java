package com.telteza;

import android.util.Log;

/**
 * The runtime's example Jlet app, named by the main_class string resource and started by
 * JletActivity through MainLoop. It draws its screen as a Jlet platform layer would: a
 * GraphicBridge on LcduiBridge.screen_bm, with text, lines and an image.
 */
public class HelloJlet extends JletBridge {
	protected void startApp(String[] mainArgs) {
		Log.i("HelloJlet", "startApp");
		ImageBridge screen = new ImageBridge();
		// Draws straight into the shared screen bitmap, so LcduiBridge.createScreen must already
		// have run; MainLoop does this before startApp.
		screen.bm = LcduiBridge.screen_bm;
		screen.w = screen.bm.getWidth();
		screen.h = screen.bm.getHeight();
		GraphicBridge g = graphics(screen);
		g.setColor(0x0000FF);
		// Corner radii of 0 make this a plain rectangle over the whole screen.
		g.fillRoundRect0(0, 0, screen.w, screen.h, 0, 0);

		// The image: a mutable 40x40 image painted green through its own graphics.
		ImageBridge pic = new ImageBridge();
		ImageBridge.createImage2(40, 40, pic);
		GraphicBridge pg = graphics(pic);
		pg.setColor(0x00FF00);
		pg.fillRoundRect0(0, 0, 40, 40, 0, 0);
		// Drawn from 20,60, the 40x40 image covers x 20 to 59 and y 60 to 99.
		g.drawImage0(pic, 20, 60, GraphicBridge.LEFT | GraphicBridge.TOP);

		g.setColor(0xFFFFFF);
		g.drawString("Hello Jlet", 20, 20, GraphicBridge.LEFT | GraphicBridge.TOP);
		g.setColor(0xFF0000);
		// Ten one-pixel lines form a red band 10 pixels high, inset 20 on each side.
		for (int y = 120; y < 130; y++) {
			g.drawLine0(20, y, screen.w - 20, y);
		}
	}

	/**
	 * Each graphics gets its own large system font and a clip spanning the whole image.
	 */
	private static GraphicBridge graphics(ImageBridge img) {
		FontBridge font = new FontBridge();
		font.init(FontBridge.FACE_SYSTEM, 0, FontBridge.SIZE_LARGE);
		GraphicBridge g = new GraphicBridge();
		g.obj_ft = font;
		g.init(img, img);
		g.w = g.clipX2 = img.getWidth();
		g.h = g.clipY2 = img.getHeight();
		return g;
	}

	protected void destroyApp(boolean unconditional) {
		Log.i("HelloJlet", "destroyApp " + unconditional);
	}
}
