/*
 * Holds a decoded Bitmap with its cached width and height, plus a Movie when the source is a GIF.
 * Static factories fill a caller-given ImageBridge from a named resource, a byte array, a blank
 * size, a copy or a sub-region, and each one sets w and h from the new bitmap. GraphicBridge reads
 * bm and movie to draw. decodeNextImageExt steps the movie's time in 300 ms frames.
 */
package com.telteza;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageBridge {
	/**
	 * Pixels used for drawing; w and h mirror its size after each factory.
	 */
	Bitmap bm = null;
    protected int bpl;
    protected int h;
    protected byte[] imgData;
    protected byte[] imgMask;
    protected byte[] imgSrc;
    protected int imgType;
    protected int mbpl;
    protected byte[] scratch;
    protected int type;
    protected int w;
	protected Movie movie = null;
    /**
     * Bits of mask; createBitmap sets ANIMATED_MASK for GIF sources.
     */
    static final int MUTABLE_MASK = 0x1;
    static final int ANIMATED_MASK = 0x2;
    public int mask;
    int loopcount = 0;
    private static final int DEFAULT_DELAY = 300;
	public  int  delay;
    private long mMovieStart = 0L;
    private int rel_time = 0;
    protected int transColor = -1;

	protected static void noti() {
		System.out.println("ImageBridge.noti");
		throw new NullPointerException("not Implemented Image class !!!");
	}
	
	protected	int getHeight() {
		return h;
	}

	protected	int getWidth() {
		return w;
	}

	/**
	 * Each call advances loopcount and sets the movie time to loopcount * 300, wrapping to 0 once
	 * that passes the duration. With a duration of 1000, calls give 300, 600, 900 and then 0. diff
	 * is only printed, and the result is 0.
	 */
	protected	int decodeNextImageExt() {
		int diff;
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0L) mMovieStart = now;
		diff = (int) (now - mMovieStart);
		mMovieStart = now;
		if (movie != null) {
			loopcount++;
			if ((loopcount*DEFAULT_DELAY) > movie.duration()) { loopcount = 0; rel_time = 0; }
			else rel_time = loopcount*DEFAULT_DELAY;
			movie.setTime(rel_time);
			System.out.println("diff:"+diff+",relTime:"+rel_time);
		}
		return 0;
	}

	protected	int decodeNextImageBasic() {
		return -2;
	}

	/**
	 * Creates a blank mutable RGB_565 bitmap of x by y.
	 */
	protected static void createImage2(int x, int y, ImageBridge newimg) {
		newimg.bm = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565);
		if (newimg.bm != null) {
			newimg.w = newimg.bm.getWidth();
			newimg.h = newimg.bm.getHeight();
		}
	}

    /**
     * An empty name throws at charAt(0). After a leading slash is stripped, the name is tried with
     * JletActivity.getResource and then in the assets; on an exception it is retried as a class
     * resource, with the slash put back so the path is absolute.
     */
    protected static InputStream getInputStream(String name) {
        // check for named resources
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        InputStream	ret_input_stream = null;
        if (name.charAt(0) == '/') name = name.substring(1);

       	try {
    		ret_input_stream = JletActivity.getResource(name);
    		if (ret_input_stream == null)
    			ret_input_stream = JletActivity.context.getAssets().open(name, AssetManager.ACCESS_RANDOM);
       	}
    	catch(Exception e) {
    		if (name.charAt(0) != '/') name = ("/" + name);
    		ret_input_stream = JletActivity.getCurrentJlet().getClass().getResourceAsStream(name);
    	}
    	return	ret_input_stream;
    }

    protected static boolean createBitmap(InputStream input_stream, ImageBridge img) {
		Bitmap bitmap = null;

		BitmapFactory.Options opts = new BitmapFactory.Options(); opts.inJustDecodeBounds = true;
		// The first pass reads only the size and mime type into opts; the stream is reset to its
		// start for the second decode (a stream that can't go back is buffered).
		if (!input_stream.markSupported()) input_stream = new BufferedInputStream(input_stream);
		input_stream.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(input_stream, null, opts);
		try { input_stream.reset(); } catch (Exception e) { }
        opts.inJustDecodeBounds = false;
    	// A sample size below 1 is treated as 1, so the image decodes at full size.
    	opts.inSampleSize = 0;
    	bitmap = BitmapFactory.decodeStream(input_stream, null, opts);
    	if (bitmap == null) {
    		try {
	    		System.out.println("len:"+input_stream.available());
    		}
    		catch(Exception e) {}
			throw new IllegalArgumentException("malforamtted");
    	}
    	// For a GIF the same stream, reset to its start again, is handed to Movie, and the image is
    	// marked animated with the 300 ms delay.
    	if (opts.outMimeType.equals("image/gif")) {
    		try { input_stream.reset(); } catch (Exception e) { }
    		img.movie = Movie.decodeStream(input_stream);
    	    img.mask |= ANIMATED_MASK;
    	    img.delay = DEFAULT_DELAY;
    	}

		if (bitmap != null) {
			img.w = bitmap.getWidth();
			img.h = bitmap.getHeight();
			img.bm = bitmap;
			return	true;
		}

		return	false;
    }

	protected void createSubImage0(int x, int y, int w, int h, ImageBridge newimg) {
		// The result is the w by h region of this image at x, y.
		newimg.bm = Bitmap.createBitmap(bm, x, y, w, h);
		newimg.w = newimg.bm.getWidth();
		newimg.h = newimg.bm.getHeight();
	}

	/**
	 * Example: data length 10, offset 8 and length 4 throw because 8 > 10 - 4. The first decode
	 * fills only the bounds in opts, and the second decode produces the bitmap.
	 */
	protected static void createImage0(byte[] imagedata, int imageoffset, int imagelength, ImageBridge newimg) {
    	if (imagedata == null) throw new NullPointerException("Imagedata is null");
    	if (imageoffset < 0) throw new ArrayIndexOutOfBoundsException();
    	if (imageoffset > (imagedata.length - imagelength)) throw new ArrayIndexOutOfBoundsException();
    	if (imagelength == 0 && imageoffset == imagedata.length) throw new ArrayIndexOutOfBoundsException();

		BitmapFactory.Options opts = new BitmapFactory.Options(); opts.inJustDecodeBounds = true;
		newimg.bm = BitmapFactory.decodeByteArray(imagedata, imageoffset, imagelength, opts);
        opts.inJustDecodeBounds = false;
    	opts.inSampleSize = 0;
    	newimg.bm = BitmapFactory.decodeByteArray(imagedata, imageoffset, imagelength, opts);
    	if (newimg.bm == null) throw new IllegalArgumentException(newimg + " is malforamtted");
    	newimg.w = newimg.bm.getWidth(); newimg.h = newimg.bm.getHeight();
    }
	
	/**
	 * newimg gets a mutable RGB_565 copy of img's bitmap.
	 */
	protected static void createImage1(ImageBridge img, int transform, int delay, ImageBridge newimg) {
		newimg.bm = img.bm.copy(Bitmap.Config.RGB_565, true);
		newimg.w = newimg.bm.getWidth(); newimg.h = newimg.bm.getHeight();
    }

	/**
	 * A missing resource throws IllegalArgumentException; the stream is closed even when decoding
	 * throws.
	 */
	protected static void createImage(String name, ImageBridge img) throws IOException {
		InputStream	input_stream = getInputStream(name);
		if (input_stream == null) throw new IllegalArgumentException(name + " do not exist.");
		try { createBitmap(input_stream, img); }
		finally { input_stream.close(); }
	}
}
