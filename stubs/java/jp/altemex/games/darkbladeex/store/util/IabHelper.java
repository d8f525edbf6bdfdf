/* Stand-in for Google Play in-app billing, which is not available here (see README.md, "Stand-ins"). */
package jp.altemex.games.darkbladeex.store.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Google Play in-app billing helper (IabHelper), whose billing service cannot be
 * had here. It keeps one pending purchase per request code and answers it as the billing screen
 * would, through handleActivityResult. The answer is unpaid: a purchase never succeeds unless a
 * test has called setTestPaid(true).
 */
public class IabHelper {
	/** Extra of the result Intent naming the item the payment was made for. */
	public static final String EXTRA_SKU = "sku";

	/** Told once per purchase whether the item was paid for. */
	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(boolean paid, String sku);
	}

	// Set only by tests; otherwise every purchase is answered unpaid.
	private static boolean sTestPaid = false;

	private int mRequestCode = -1;
	private String mSku = null;
	private OnIabPurchaseFinishedListener mListener = null;

	/** For tests only: makes the stand-in's billing screen answer paid (true) or unpaid (false). */
	public static void setTestPaid(boolean paid) {
		sTestPaid = paid;
	}

	/**
	 * Starts buying sku. There is no billing screen to start here, so its answer is handed to
	 * handleActivityResult at once: RESULT_OK naming the sku when paid, RESULT_CANCELED otherwise.
	 */
	public void launchPurchaseFlow(String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		// A new call here replaces any pending purchase, unlike the Play billing sample helper,
		// which throws IllegalStateException while another async operation is in progress.
		synchronized (this) {
			mRequestCode = requestCode;
			mSku = sku;
			mListener = listener;
		}
		Intent data = new Intent();
		boolean paid = sTestPaid;
		if (paid) {
			data.putExtra(EXTRA_SKU, sku);
		}
		handleActivityResult(requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	/**
	 * Finishes the pending purchase with this request code and returns true; returns false for any
	 * other result, which then belongs to the activity.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener;
		String sku;
		synchronized (this) {
			if (mListener == null || requestCode != mRequestCode) {
				return false;
			}
			listener = mListener;
			sku = mSku;
			mListener = null;
			mSku = null;
			mRequestCode = -1;
		}
		String paidSku = (data != null) ? data.getStringExtra(EXTRA_SKU) : null;
		listener.onIabPurchaseFinished(resultCode == Activity.RESULT_OK && sku.equals(paidSku), sku);
		return true;
	}
}
