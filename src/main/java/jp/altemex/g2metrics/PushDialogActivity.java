package jp.altemex.g2metrics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts a PushDialogFragment for a push message. The intent's "title" and "message" extras become
 * the dialog's arguments. The positive button ("開く") opens the app, the negative one closes.
 */
public class PushDialogActivity extends FragmentActivity implements IPushDialogCallback {
	static final String TAG_DIALOG = "push_dialog";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its dialog fragment back from the saved state.
		if (savedInstanceState == null) {
			final Bundle args = new Bundle();
			// A missing extra gives a null argument.
			args.putString("title", getIntent().getStringExtra("title"));
			args.putString("message", getIntent().getStringExtra("message"));
			final PushDialogFragment fragment = new PushDialogFragment();
			fragment.setArguments(args);
			// The tag lets the fragment be found again by TAG_DIALOG.
			fragment.show(getSupportFragmentManager(), TAG_DIALOG);
		}
	}

	@Override
	public void onClickPositive(final DialogInterface dialog) {
		final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// A package with no launch activity gives null; the dialog then just closes.
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
		}
		// The activity finishes in both outcomes.
		finish();
	}

	@Override
	public void onClickNegative(final DialogInterface dialog) {
		finish();
	}
}
