/*
 * Draws lines, shapes, text and images onto an ImageBridge bitmap through an Android Canvas,
 * adding transX and transY to every coordinate first. init must run first: it creates the shared
 * Paint, gives the target a bitmap if it has none, builds the canvas on it and applies the font
 * held in obj_ft. The color, gray, alpha and font setters change that one Paint. Each drawing call
 * works on a copy of it that carries dashes for DOTTED strokes or XOR transfer when mode is 1.
 * Text is limited by clipRect and then reopened to the w by h surface, while images are cropped by
 * hand in clipImageRect. The pixel methods read and write the bitmap of the ImageBridge passed to
 * them rather than the canvas target.
 */
package com.telteza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelXorXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("unused")
public class GraphicBridge {
	/**
	 * Anchor bits are OR-ed together: horizontal HCENTER 1, LEFT 4, RIGHT 8 and vertical TOP 0,
	 * VCENTER 2, BOTTOM 32, BASELINE 64; DOTTED is a stroke style compared with style, not an
	 * anchor bit.
	 */
	public static final int BASELINE	= 64;
    public static final int BOTTOM		= 32;
    public static final int DOTTED		= 1;
    public static final int HCENTER		= 1;
    public static final int LEFT		= 4;
    public static final int RIGHT		= 8;
    public static final int TOP			= 0;
    public static final int VCENTER		= 2;
    /**
     * Clip rectangle in device coordinates, passed as left, top, right, bottom to clipRect and
     * treated as exclusive right and bottom edges in clipImageRect.
     */
    protected int clipX1;
    protected int clipX2;
    protected int clipY1;
    protected int clipY2;
    public  int frameBuffer;
    /**
     * gray is -1 after setColor and the 0..255 level after setGrayScale; rgb holds the 24-bit
     * color with no alpha byte, which setPixel writes.
     */
    protected int gray;
    protected int h;
    /**
     * A mode of 1 turns on XOR for fills; setAlpha resets it to 0.
     */
    protected int mode;
    protected int rgb;
    protected int style;
    /**
     * Translation added to every x and y before drawing or reading pixels.
     */
    protected int transX;
    protected int transY;
    /**
     * Size of the drawing surface; the text methods widen the clip back to 0, 0, w, h after
     * drawing.
     */
    protected int w;
	/**
	 * Must hold a FontBridge before init, which casts it and applies it to the paint.
	 */
	protected Object obj_ft;
	protected Object obj_img;
	
	private Paint paint = null;
	private	Canvas g_canvas = null;
	/**
	 * Stored alpha from 0 to 255, reapplied on fills, images and color changes.
	 */
	protected int alpha = 255;

	/**
	 * Prints a message and then throws NullPointerException on every call.
	 */
	protected static void noti() {
		System.out.println("GraphicBridge.noti");
		throw new NullPointerException("not Implemented !!!");
	}
	
	/**
	 * Must run before any setter or drawing call, because paint is null until this point. The
	 * canvas draws into this_img's bitmap.
	 */
	protected void init(ImageBridge this_img, ImageBridge img) {
		paint = new Paint();
		// If the target has no bitmap yet, it gets a mutable RGB_565 copy of img to draw on.
		if (this_img.bm == null) this_img.bm = img.bm.copy(Bitmap.Config.RGB_565, true);
		g_canvas = new Canvas(this_img.bm);
		this.setFont((FontBridge)obj_ft);
	}
	
    /**
     * Bytes in one row, rounded up to whole bytes: one bit per pixel when rasterOp is non-zero,
     * else the depth from LcduiBridge. Example: width 10 at depth 16 gives (160 + 7) >> 3 = 20;
     * with rasterOp set it gives (10 + 7) >> 3 = 2.
     */
    private int fbGetBytesPerLine(int width, int rasterOp) {
    	int depth = LcduiBridge.getBitsPerPixelAn();
        return (rasterOp != 0) ? ((width + 7) >> 3) : ((depth * width + 7) >> 3);
    }

    public int getStrokeStyle() {
        return style;
    }

    public boolean isXORMode() {
        return mode == 1;
    }
    
    /**
     * Works on a copy, so the shared paint keeps no path effect; a DOTTED style adds dashes of 2
     * px on and 2 px off with a phase of 2.
     */
    private	Paint getDottedPaint(Paint paint) {
		Paint lp = new Paint(paint);
		if (getStrokeStyle() == DOTTED) {
			float[] intervals = { 2F, 2F };
			DashPathEffect pe = new DashPathEffect(intervals, 2F);
			lp.setPathEffect(pe);
		}
		return lp;
    }
    
    /**
     * Copy of paint that draws with PixelXorXfermode(0) when mode is 1, otherwise an unchanged
     * copy.
     */
    private	Paint getXfermodePaint(Paint paint) {
		Paint lp = new Paint(paint);
		if (isXORMode()) lp.setXfermode(new PixelXorXfermode(0)); 
		return lp;
    }

	/**
	 * Returns without drawing before init; a DOTTED style gives a dashed line.
	 */
	protected void drawLine0(int x1, int y1, int x2, int y2) {
		if (g_canvas == null) return;
		int	dev_x1 = x1 + transX; int dev_y1 = y1 + transY;
		int	dev_x2 = x2 + transX; int dev_y2 = y2 + transY;
		Paint lp = getDottedPaint(paint);
		g_canvas.drawLine(dev_x1, dev_y1, dev_x2, dev_y2, lp);
	}

	/**
	 * Outline only: the copy is forced to STROKE whatever style paint had, and the right edge lies
	 * at x + width.
	 */
	protected void drawRect0(int x, int y, int width, int height) {
		if (g_canvas == null) return;
		int	dev_x = x + transX; int dev_y = y + transY;
		Paint lp = getDottedPaint(paint);
		lp.setStyle(Paint.Style.STROKE);
		g_canvas.drawRect(new RectF(dev_x, dev_y, dev_x+width, dev_y+height), lp);
	}

	/**
	 * Same outline handling as drawRect0, with arcWidth and arcHeight passed to drawRoundRect as
	 * the x and y corner radii.
	 */
	protected void drawRoundRect0(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (g_canvas == null) return;
		int	dev_x = x + transX; int dev_y = y + transY;
		Paint lp = getDottedPaint(paint);
		lp.setStyle(Paint.Style.STROKE);
		g_canvas.drawRoundRect(new RectF(dev_x, dev_y, dev_x+width, dev_y+height), arcWidth, arcHeight, lp);
	}

	/**
	 * Filled arcs also pick up XOR when mode is 1; both filled and outlined arcs get the dash
	 * effect.
	 */
	protected void arc(int x, int y, int width, int height, int startAngle, int arcAngle, boolean filled) {
		int	dev_x = x + transX; int dev_y = y + transY;
		Paint ap = new Paint(paint);
		if (filled) {
			ap.setStyle(Paint.Style.FILL);
			ap = getXfermodePaint(ap);
		}
		else ap.setStyle(Paint.Style.STROKE);
		ap = getDottedPaint(ap);
		// Both angles are negated so a positive angle turns counter-clockwise, against the canvas
		// default; a filled arc is a pie slice joined to the centre.
		g_canvas.drawArc(new RectF(dev_x, dev_y, dev_x+width, dev_y+height), (float)-startAngle, (float)-arcAngle, filled, ap);
	}

	/**
	 * The fill carries XOR mode and the stored alpha.
	 */
	protected void fillRoundRect0(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		int	dev_x = x + transX; int dev_y = y + transY;
		Paint lp = getXfermodePaint(paint);
		lp.setStyle(Paint.Style.FILL);
		lp.setAlpha(alpha);
		g_canvas.drawRoundRect(new RectF(dev_x, dev_y, dev_x+width, dev_y+height), arcWidth, arcHeight, lp);
	}

	/**
	 * yPoints must be at least as long as xPoints; a filled path closes itself, so no final lineTo
	 * is needed.
	 */
	protected void fillPolygon0(int[] xPoints, int[] yPoints) {
		Path path = new Path();
		// The path starts at the first point; the points are moved by the translation.
		path.moveTo(xPoints[0] + transX, yPoints[0] + transY);
		for(int idx = 0; idx < xPoints.length; idx++) {
			path.lineTo(xPoints[idx] + transX, yPoints[idx] + transY);
		}
		Paint lp = getXfermodePaint(paint);
		lp.setStyle(Paint.Style.FILL);
		g_canvas.drawPath(path, lp);
	}

	/**
	 * Empty arrays fail with ArrayIndexOutOfBoundsException at index 0.
	 */
	protected void drawPolygon0(int[] xPoints, int[] yPoints) {
        if (xPoints == null || yPoints == null) {
            throw new NullPointerException("drawPolygon");
        }

        if (xPoints.length != yPoints.length) {
            throw new IllegalArgumentException("drawPolygon");
        }
        
		Path path = new Path();
		path.moveTo(xPoints[0] + transX, yPoints[0] + transY);
		for(int idx = 1; idx < xPoints.length; idx++) {
			path.lineTo(xPoints[idx] + transX, yPoints[idx] + transY);
		}
		// A stroked path is not closed on its own, so this line back to the first point draws the
		// last edge.
		path.lineTo(xPoints[0] + transX, yPoints[0] + transY);
		Paint lp = getDottedPaint(paint);
		lp.setStyle(Paint.Style.STROKE);
		g_canvas.drawPath(path, lp);
	}

	/**
	 * Reads img's bitmap rather than the canvas target, at translated coordinates, and returns a
	 * packed ARGB int.
	 */
	protected int getPixel(ImageBridge img, int x, int y) {
		int x_dev = x + transX;
		int y_dev = y + transY;
		return img.bm.getPixel(x_dev, y_dev);
	}

	protected void setPixel(ImageBridge img, int x, int y) {
		int x_dev = x + transX;
		int y_dev = y + transY;
		img.bm.setPixel(x_dev, y_dev, rgb);
	}

	/**
	 * offset and scanlength count pixels in the temporary int array; each stored byte keeps only
	 * the low 8 bits of the ARGB value, which is the blue channel.
	 */
	protected void getPixels(ImageBridge img, int x, int y, int width, int height, byte[] pixels, int offset, int scanlength) {
		int x_dev = x + transX;
		int y_dev = y + transY;
		int[] ps = new int[pixels.length];
		img.bm.getPixels(ps, offset, scanlength, x_dev, y_dev, width, height);
		for(int idx = 0; idx < ps.length; idx++) {
			pixels[idx] = (byte)ps[idx];
		}
	}

	/**
	 * Same read as getPixels, but the full ARGB ints are copied into pixels.
	 */
	protected void getRGBPixels(ImageBridge img, int x, int y, int width, int height, int[] pixels, int offset, int scanlength) {
		int x_dev = x + transX;
		int y_dev = y + transY;
		int[] ps = new int[pixels.length];
		img.bm.getPixels(ps, offset, scanlength, x_dev, y_dev, width, height);
		for(int idx = 0; idx < ps.length; idx++) {
			pixels[idx] = ps[idx];
		}
	}

    protected void setPixels(ImageBridge img, int x, int y, int width, int height, byte[] pixels, int offset, int scanlength) {
        int	length;

        if (pixels == null) {
            throw new NullPointerException("getPixels");
        }

        // Row size in bytes at display depth; a scanlength shorter than one row is rejected.
        length = fbGetBytesPerLine(width, 0);
        if (length > scanlength) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Check whether we are inside bounds.
        length += ((height - 1) * scanlength);
        // Example: 20 bytes per row, height 3 and scanlength 24 give length 20 + 2 * 24 = 68, so
        // offset + 68 must fit in pixels.
        if (offset < 0 || ((offset + length) > pixels.length) || length < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
		int x_dev = x + transX;
		int y_dev = y + transY;
		int[] ps = new int[pixels.length];
		// Each byte is sign-extended to an int before setPixels writes it as a color.
		for(int idx = 0; idx < ps.length; idx++) {
			ps[idx] = pixels[idx];
		}
		img.bm.setPixels(ps, offset, scanlength, x_dev, y_dev, width, height);
    }
    
    protected void setRGBPixels(ImageBridge img, int x, int y, int width, int height, int[] pixels, int offset, int scanlength) {
        int	length;

        if (pixels == null) {
            throw new NullPointerException("getPixels");
        }

        if (width < 0 || height < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Check whether we are inside bounds.
        length = (height - 1) * (scanlength >> 2) + width;
        // Example: height 3, scanlength 40 and width 8 give length 2 * 10 + 8 = 28.
        if (offset < 0 || ((offset + length) > pixels.length || length < 0)) {
            throw new ArrayIndexOutOfBoundsException();
        }

		int x_dev = x + transX;
		int y_dev = y + transY;
		img.bm.setPixels(pixels, offset, scanlength, x_dev, y_dev, width, height);
    }

	/**
	 * Cuts a width by height block from img's bitmap at the translated source and draws it on the
	 * canvas at the translated destination using the shared paint, so the stored alpha applies.
	 */
	protected void copyArea0(ImageBridge img, int x_dest, int y_dest, int x_src, int y_src, int width, int height) {
		int	sx = x_src + transX;
		int	sy = y_src + transY;
		int	dx = x_dest + transX;
		int	dy = y_dest + transY;
		Bitmap src = Bitmap.createBitmap(img.bm, sx, sy, width, height);
		g_canvas.drawBitmap(src, dx, dy, paint);
	}

	/**
	 * Crops the translated region and compresses it to PNG bytes; PNG is lossless, so the quality
	 * value of 100 has no effect.
	 */
	protected byte[] encodeImage(ImageBridge img, int x, int y, int width, int height) {
		int	sx = x + transX;
		int	sy = y + transY;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Bitmap src = Bitmap.createBitmap(img.bm, sx, sy, width, height);
		src.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	/**
	 * Sets the paint's horizontal alignment and returns how far below y the baseline goes.
	 */
	private	int setTextAnchor(int anchor) {
		// Exactly one horizontal bit or none is allowed; a mix such as LEFT | RIGHT = 12 falls to
		// default and throws.
		switch (anchor & (HCENTER | LEFT | RIGHT)) {
		case	0:
		case	LEFT:
				paint.setTextAlign(Paint.Align.LEFT);
				break;
		case	HCENTER:
				paint.setTextAlign(Paint.Align.CENTER);
				break;
		case	RIGHT:
				paint.setTextAlign(Paint.Align.RIGHT);
				break;
		default:
				throw new IllegalArgumentException("invalid anchor : "+anchor);
		}
		// VCENTER is rejected for text; only TOP, BOTTOM and BASELINE pass the vertical check.
		if ((anchor & VCENTER) == VCENTER)
			throw new IllegalArgumentException("invalid anchor : "+anchor);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// No vertical bit means TOP because TOP is 0; BOTTOM | BASELINE = 96 throws.
		switch (anchor & (BASELINE | BOTTOM)) {
        case TOP:
        	// Moving y down by the ascent (which is negative) plus one puts the given y at the top
        	// of the text.
        	return -fm.ascent+1;
        // descent is positive, so y is moved up by it and the text's lowest point sits on the
        // given y.
        case BOTTOM:
        	return -fm.descent;
        case BASELINE:
        	return 0;
        default:
			throw new IllegalArgumentException("invalid anchor : "+anchor);
		}
	}

    /**
     * src and des hold x, y, width and height; clip holds left, top, right and bottom, with right
     * and bottom exclusive. A destination wholly outside the clip gets zero size. Otherwise it is
     * trimmed, src is shifted by the same amount and src takes des's size. It returns true only if
     * something is left to draw. Example: des x -5 and width 20 against clip 0..100 become x 0 and
     * width 15, with src x 5.
     */
    private boolean clipImageRect(int[] clip, int[] src, int[] des) {
        boolean ret = false;

        if ((des[0] + des[2] - 1) < clip[0] || des[0] >= clip[2]) {
            des[3] = 0x0;
            des[2] = 0x0;
        }
        else {
	        if ((des[1] + des[3] - 1) < clip[1] || des[1] >= clip[3]) {
	            des[3] = 0x0;
	            des[2] = 0x0;
	        }
	        else {
	            if (des[0] < clip[0]) {
	                des[2] -= clip[0] - des[0];
	                src[0] += clip[0] - des[0];
	                des[0] = clip[0];
	            }
	            if (des[1] < clip[1]) {
	                des[3] -= clip[1] - des[1];
	                src[1] += clip[1] - des[1];
	                des[1] = clip[1];
	            }
	            if ((des[0] + des[2]) > clip[2]) {
	                des[2] = clip[2] - des[0];
	            }
	            if ((des[1] + des[3]) > clip[3]) {
	                des[3] = clip[3] - des[1];
	            }
	            if (des[2] > 0x0 && des[3] > 0x0) {
	                src[2] = des[2];    src[3] = des[3];
	                ret = true;
	            }
	        }
        }

        return ret;
    }
    
	/**
	 * Draws length chars from offset; the clip is narrowed for the text and then widened again by
	 * a UNION with the w by h surface.
	 */
	protected void drawChars0(char[] data, int offset, int length, int x, int y, int anchor) {
		int	x_dev = x + transX;	int	y_dev = y + transY;
		int base = this.setTextAnchor(anchor);
		g_canvas.clipRect(clipX1, clipY1, clipX2, clipY2);
		g_canvas.drawText(data, offset, length, x_dev, y_dev+base, paint);
		g_canvas.clipRect(new Rect(0, 0, w, h), Region.Op.UNION);
	}

	protected void drawImage0(ImageBridge img, int x, int y, int anchor) {
        int[] clip = new int[4];
        int[] src = new int[4];
        int[] des = new int[4];

        if (img == null) throw new NullPointerException("Image is null");
		int	x_dev = x + transX; int	y_dev = y + transY;
		// Images accept no BASELINE bit; the other anchors move the top-left corner, so HCENTER
		// with a width of 50 moves x left by 25.
		if ((anchor & BASELINE) == BASELINE)
			throw new IllegalArgumentException("invalid anchor : "+anchor);
		else {
			switch (anchor & (HCENTER | LEFT | RIGHT)) {
			case 0:
			case LEFT:
				break;
			case HCENTER:
				x_dev -= (img.getWidth() >> 1);
				break;
			case RIGHT:
				x_dev -= img.getWidth();
				break;
			default:
				throw new IllegalArgumentException("invalid anchor : "+anchor);
			}
			switch (anchor & (VCENTER | BOTTOM)) {
	        case TOP:
				break;
	        case VCENTER:
				y_dev -= (img.getHeight() >> 1);
				break;
	        case BOTTOM:
				y_dev -= img.getHeight();
				break;
	        default:
				throw new IllegalArgumentException("invalid anchor : "+anchor);
			}
		}

        // Empty images and a missing canvas are checked only after the anchor, so a bad anchor
        // still throws.
        if (img.getWidth() <= 0x0 || img.getHeight() <= 0x0) return;
        if (g_canvas == null) return;

        clip[0] = this.clipX1;   clip[1] = this.clipY1;
        clip[2] = this.clipX2;   clip[3] = this.clipY2;
        src[0] = 0x0;           src[1] = 0x0;
        src[2] = img.getWidth();     src[3] = img.getHeight();
        des[0] = x_dev;           des[1] = y_dev;
        des[2] = img.getWidth();     des[3] = img.getHeight();
        if (this.clipImageRect(clip, src, des)) {
    		// Drawn with opaque white at the stored alpha. A GIF draws its current movie frame at
    		// the clipped corner, and a still bitmap copies the src rectangle into des at the same
    		// size.
    		Paint paint_img = new Paint(); paint_img.setColor(0xFFFFFFFF); paint_img.setAlpha(alpha);
    		if (img.movie != null) img.movie.draw(g_canvas, des[0], des[1], paint_img);
            else g_canvas.drawBitmap(img.bm, new Rect(src[0], src[1], src[0]+src[2], src[1]+src[3]), new Rect(des[0], des[1], des[0]+des[2], des[1]+des[3]), paint_img);
        }
        return;
	}

	/**
	 * Same clip handling as drawChars0; returns quietly before init.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		if (g_canvas == null) return;
		int	x_dev = x + transX;	int	y_dev = y + transY;
		int base = this.setTextAnchor(anchor);
		g_canvas.clipRect(clipX1, clipY1, clipX2, clipY2);
		g_canvas.drawText(str, x_dev, y_dev+base, paint);
		g_canvas.clipRect(new Rect(0, 0, w, h), Region.Op.UNION);
	}

	/**
	 * Throws for an offset or len out of range, including an empty substring at the very end.
	 * drawText takes start and end indexes here, so offset 2 with len 3 draws chars 2 to 4.
	 */
	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		if (offset < 0) throw new StringIndexOutOfBoundsException();
		if (len < 0) throw new StringIndexOutOfBoundsException();
		if (offset > (str.length() - len)) throw new StringIndexOutOfBoundsException();
		if (len == 0 && offset == str.length()) throw new StringIndexOutOfBoundsException();
		if (g_canvas == null) return;

		int	x_dev = x + transX;	int	y_dev = y + transY;
		int base = this.setTextAnchor(anchor);
		g_canvas.clipRect(clipX1, clipY1, clipX2, clipY2);
		g_canvas.drawText(str, offset, (len+offset), x_dev, y_dev+base, paint);
		g_canvas.clipRect(new Rect(0, 0, w, h), Region.Op.UNION);
	}

	/**
	 * The alpha byte of color is dropped: 0x80FF0000 leaves rgb 0xFF0000, the paint is set opaque
	 * and then the stored alpha is put back.
	 */
	public void setColor(int color) {
    	gray = -1; rgb = (color & 0x00FFFFFF);
		paint.setColor(color | 0xFF000000);
		paint.setAlpha(alpha);
	}

	/**
	 * A component outside 0..255 has a bit above the low 8, for example 256 = 0x100, and is
	 * rejected.
	 */
	public void setColor(int r, int g, int b) {
        if (((r | g | b) & ~0xff) != 0) {
            throw new IllegalArgumentException();
        }
    	gray = -1; rgb = (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
       	paint.setColor(rgb|0xFF000000);
	}

	/**
	 * Copies the typeface, the scaled size and the underline flag from ft into the shared paint,
	 * so all later text uses them.
	 */
	public void setFont(FontBridge ft) {
		Typeface tf = ft.font_paint.getTypeface();
		paint.setTextSize(ft.getUserDefinedFontSize(ft.getSize()));
		paint.setTypeface(tf);
		if (ft.isUnderlined()) paint.setUnderlineText(true);
		else paint.setUnderlineText(false);
       }

	/**
	 * Example: 128 gives rgb 0x808080; only the two field writes are synchronized, not the paint
	 * update.
	 */
	public void setGrayScale(int value) {
	    if (value < 0 || value > 255) {
	        throw new IllegalArgumentException("Gray value out of range");
	    }
	    synchronized (this) {
	        rgb = (value << 16) | (value << 8) | value;
	        gray = value;
	    }
        paint.setColor(rgb|0xFF000000);
	}	

	/**
	 * An out-of-range value falls back to an opaque 255, and mode is set to 0, which ends XOR
	 * drawing.
	 */
	public void setAlpha(int alpha) {
		if (alpha < 0 || alpha > 255) { this.alpha = 255; paint.setAlpha(255); }
		else { this.alpha = alpha; paint.setAlpha(alpha); }
		mode = 0;
	}
}
