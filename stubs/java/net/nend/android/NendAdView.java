/* Stand-in for the nend ad SDK, which is not available here (see README.md, "Stand-ins"). */
package net.nend.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the nend SDK's banner view (net.nend.android.NendAdView; the SDK is not served
 * here). It takes a 320x50 dp banner's room; once loadAd() has run on the main looper it draws a
 * plain placeholder: a solid shape with the word "AD".
 */
public class NendAdView extends View
{
	private static final String TAG = "NendAdView";
	private static final int WIDTH_DP = 320;
	private static final int HEIGHT_DP = 50;

	private final int mSpotId;
	private final String mApiKey;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mLoaded = false;

	public NendAdView(Context context, int spotId, String apiKey)
	{
		super(context);
		mSpotId = spotId;
		mApiKey = apiKey;
	}

	public void loadAd()
	{
		Log.d(TAG, "loadAd spot=" + mSpotId + " key=" + mApiKey);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				mLoaded = true;
				invalidate();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(WIDTH_DP * density), widthMeasureSpec),
				resolveSize(Math.round(HEIGHT_DP * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (!mLoaded)
			return;
		mPaint.setColor(Color.rgb(0x20, 0x60, 0xC0));
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(getHeight() * 0.6f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("AD", getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
	}
}
