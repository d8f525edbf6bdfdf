package jp.altemex.g2metrics;

import android.content.DialogInterface;

/**
 * Receives the button (and back-key) events of a PushDialogFragment.
 */
public interface IPushDialogCallback {
	/**
	 * PushDialogActivity opens the app here.
	 */
	void onClickPositive(DialogInterface dialog);

	void onClickNegative(DialogInterface dialog);
}
