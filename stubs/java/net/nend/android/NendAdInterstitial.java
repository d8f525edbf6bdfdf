/* Stand-in for the nend ad SDK, which is not available here (see README.md, "Stand-ins"). */
package net.nend.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the nend SDK's interstitial ad (net.nend.android.NendAdInterstitial; the SDK is
 * not served here). loadAd() loads at once and reports SUCCESS to the completion listener on the
 * main looper; showAd() then shows a plain screen (a dialog: a solid panel with the word "AD" and
 * a close button, id android.R.id.closeButton) and reports CLOSE to the click listener when the
 * user closes it. The loaded ad stays loaded for later shows.
 */
public class NendAdInterstitial
{
	private static final String TAG = "NendAdInterstitial";

	public enum NendAdInterstitialStatusCode
	{
		SUCCESS,
		INVALID_RESPONSE_TYPE,
		FAILED_AD_REQUEST,
		FAILED_AD_INCOMPLETE,
		FAILED_AD_DOWNLOAD,
	}

	public enum NendAdInterstitialShowResult
	{
		AD_SHOW_SUCCESS,
		AD_LOAD_INCOMPLETE,
		AD_REQUEST_INCOMPLETE,
		AD_DOWNLOAD_INCOMPLETE,
		AD_FREQUENCY_NOT_RECHABLE,
		AD_SHOW_ALREADY,
	}

	public enum NendAdInterstitialClickType
	{
		DOWNLOAD,
		CLOSE,
	}

	public interface OnCompletionListener
	{
		void onCompletion(NendAdInterstitialStatusCode status);
	}

	public interface OnClickListener
	{
		void onClick(NendAdInterstitialClickType clickType);
	}

	private static OnCompletionListener sListener;
	private static boolean sLoaded = false;
	private static Dialog sDialog;
	private static Activity sDialogOwner;

	public static void loadAd(Context context, String apiKey, int spotId)
	{
		Log.d(TAG, "loadAd spot=" + spotId + " key=" + apiKey);
		sLoaded = false;
		// This stub always reports SUCCESS, unlike the nend SDK, which fetches the ad over the
		// network and can report a failure code.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				sLoaded = true;
				if (sListener != null)
					sListener.onCompletion(NendAdInterstitialStatusCode.SUCCESS);
			}
		});
	}

	public static void setListener(OnCompletionListener listener)
	{
		sListener = listener;
	}

	/** Call on the main thread. */
	public static NendAdInterstitialShowResult showAd(Activity activity, final OnClickListener listener)
	{
		if (!sLoaded)
			return NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
		if (sDialog != null && sDialogOwner == activity)
			return NendAdInterstitialShowResult.AD_SHOW_ALREADY;

		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView panel = new TextView(activity);
		panel.setText("AD");
		panel.setTextSize(48);
		panel.setTextColor(Color.WHITE);
		panel.setGravity(Gravity.CENTER);
		panel.setBackgroundColor(Color.rgb(0xC0, 0x40, 0x20));
		float density = activity.getResources().getDisplayMetrics().density;
		layout.addView(panel, new LinearLayout.LayoutParams(Math.round(300 * density), Math.round(250 * density)));

		Button close = new Button(activity);
		close.setId(android.R.id.closeButton);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		layout.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(layout);
		// The close button and the back key both close the screen.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d)
			{
				if (sDialog == dialog)
				{
					sDialog = null;
					sDialogOwner = null;
				}
				Log.d(TAG, "closed");
				if (listener != null)
					listener.onClick(NendAdInterstitialClickType.CLOSE);
			}
		});
		sDialog = dialog;
		sDialogOwner = activity;
		dialog.show();
		Log.d(TAG, "shown");
		return NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
	}
}
