package jp.altemex.g2metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushDialogActivityTest {

	private PushDialogActivity show(final String title, final String message) {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushDialogActivity.class)
				.putExtra("title", title).putExtra("message", message);
		final PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void showsTitleAndMessageAndOpenOpensTheApp() {
		final PushDialogActivity activity = show("News", "New stage");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(dialog).getTitle().toString());
		assertEquals("New stage", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("jp.altemex.games.darkbladeex.activity.DarkBlade", started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyTitleShowsAppLabelAndCloseFinishes() {
		final PushDialogActivity activity = show("", "Hello");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DarkBlade EX", shadowOf(dialog).getTitle().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
