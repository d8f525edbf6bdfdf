package com.telteza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/*
 * JNiView is only one class to access directly buffer of GUI component.
 */
class JNiView extends View {
	/**
	 * Keeps one static RGB_565 bitmap that CletActivity fills, and scales it onto the view.
	 */
	static private final String TAG = "JNiView";

    private static Bitmap mBitmap = null;
    private static Bitmap mLcdBitmap = null;
    int width, height;
    int lcdWidth, lcdHeight;

    public JNiView(Context context) {
        super(context);
    }
    
    /**
     * Create face bitmap through GUI component buffer.
     * @param width bitmap width
     * @param height bitmap height
     * @param lcdWidth lcd width
     * @param lcdHeight lcd height
     * @return bitmap
     */
    public Bitmap createBitmap(int width, int height, int lcdWidth, int lcdHeight) {
		// The bitmap is rebuilt when the width or the height changes.
		if (mBitmap == null || width != this.width || height != this.height) {
	    	mBitmap = null;
		    mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		    this.width = width;
		    this.height = height;
		    this.lcdWidth = lcdWidth;
		    this.lcdHeight = lcdHeight;
		}
		return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
        	
        	// periodically draw GUI component buffer into bitmap canvas
        	CletActivity.DrawBitmap(mBitmap, 0);

        	// mapping bitmap into canvas
    		if (lcdWidth != 0 && lcdHeight != 0) {
	        	// Stretches the whole bitmap to lcdWidth x lcdHeight. For example, 240x320 with
	        	// lcd 480x640 gives a 2x scale.
	        	Rect srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
	        	Rect desRect = new Rect(0, 0, lcdWidth, lcdHeight);
	        	canvas.drawBitmap(mBitmap, srcRect, desRect, null);
    		} else
    			canvas.drawBitmap(mBitmap, 0, 0, null);
            // Asks for another draw every frame, so the buffer is copied and redrawn all the time
            // while the bitmap exists.
            invalidate();
        }
    }
}
