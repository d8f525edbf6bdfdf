/*
 * Shows an alert dialog with the app icon, a title and message taken from the fragment arguments,
 * and a positive and a negative button, and forwards button presses and the back key to an
 * IPushDialogCallback. onAttach sets that callback only when the host is a PushDialogActivity, so
 * with any other host the presses just close the dialog. onCreateDialog builds through
 * generatePushDialog and falls back to the base dialog when that returns null.
 */
package jp.altemex.g2metrics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

public class PushDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Null unless the host activity passed the check in onAttach; every use is guarded against
	 * null.
	 */
	protected IPushDialogCallback listener;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog = generatePushDialog();
		// Null means the package info lookup failed, so the plain DialogFragment dialog is used
		// instead.
		if (dialog == null) {
			dialog = super.onCreateDialog(savedInstanceState);
		}
		return dialog;
	}

	protected Dialog generatePushDialog() {
		final PackageManager packageManager = getActivity().getPackageManager();
		final String title = getArguments().getString("title");
		final ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
		final String applicationTitle;
		// A null or empty "title" argument falls back to the application label.
		if (title == null || title.length() == 0) {
			applicationTitle = packageManager.getApplicationLabel(applicationInfo).toString();
		} else {
			applicationTitle = title;
		}
		final Dialog dialog = new AlertDialog.Builder(getActivity()).setIcon(applicationInfo.icon).setTitle(applicationTitle)
				.setMessage(getArguments().getString("message")).setPositiveButton("開く", this).setNegativeButton("閉じる", this).create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				// The callback is notified first; returning false lets the dialog's own back
				// handling still cancel it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (listener != null) {
						listener.onClickNegative(dialog);
					}
				}
				return false; // このKeyEventを処理しない
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// An outside touch would dismiss the dialog without reaching onClick or onKey, so it is
		// disabled.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if(activity instanceof PushDialogActivity) {
			listener = (IPushDialogCallback) activity;
		}
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case AlertDialog.BUTTON_NEGATIVE:
			if (listener != null) {
				listener.onClickNegative(dialog);
			}
			break;

		case AlertDialog.BUTTON_POSITIVE:
			if (listener != null) {
				listener.onClickPositive(dialog);
			}
			break;
		}
	}

}
