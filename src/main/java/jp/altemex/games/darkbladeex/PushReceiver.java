package jp.altemex.games.darkbladeex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteza.CletActivity;

import jp.altemex.g2metrics.PushDialogActivity;

/**
 * Receives the push service's (GCM) message broadcast and, while the engine has push on (its GCM
 * key, CletActivity.bGcmEnabled), shows the message's "title" and "message" in a
 * PushDialogActivity. With push off a message is dropped.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The flag is static and starts false, so messages are dropped until CletActivity sets it.
		if (!CletActivity.bGcmEnabled) {
			return;
		}
		// NEW_TASK is needed because a receiver's Context is not an Activity.
		context.startActivity(new Intent(context, PushDialogActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("title", intent.getStringExtra("title"))
				.putExtra("message", intent.getStringExtra("message")));
	}
}
