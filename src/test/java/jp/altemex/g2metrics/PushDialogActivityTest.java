/*
 * Tests the push dialog path. A push broadcast starts PushDialogActivity only while the GCM system
 * property is TRUE, and the dialog shows the pushed title and message. The open button starts the
 * game and either button finishes the activity. show() starts the activity directly, while push()
 * goes through the broadcast and reports what it started.
 */
package jp.altemex.g2metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telteza.BeyondBridge;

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
		// setup drives the activity to resumed; idling the main looper then runs the work that
		// shows the dialog.
		final PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Sends a message as the push service does: its broadcast to the app's package. */
	private static Intent push(final String title, final String message) {
		final Application app = RuntimeEnvironment.getApplication();
		// setPackage limits delivery to this app's own receivers.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("title", title).putExtra("message", message));
		// Runs the receiver; getNextStartedActivity then returns null when nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aPushStartsTheDialogOnlyWithGcmOn() {
		BeyondBridge.setSystemProperty0("GCM", "TRUE");
		final Intent started = push("News", "New stage");
		assertEquals(PushDialogActivity.class.getName(), started.getComponent().getClassName());
		// The start comes from a receiver rather than an activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("News", started.getStringExtra("title"));
		assertEquals("New stage", started.getStringExtra("message"));

		BeyondBridge.setSystemProperty0("GCM", "FALSE");
		// With the property FALSE, the same broadcast starts nothing.
		assertNull(push("News", "New stage"));
	}

	@Test
	public void showsTitleAndMessageAndOpenOpensTheApp() {
		final PushDialogActivity activity = show("News", "New stage");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(dialog).getTitle().toString());
		assertEquals("New stage", shadowOf(dialog).getMessage().toString());

		// The open button must start the game's main activity and also finish the dialog activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("jp.altemex.games.darkbladeex.activity.DarkBlade", started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyTitleShowsAppLabelAndCloseFinishes() {
		// An empty title falls back to the application's label.
		final PushDialogActivity activity = show("", "Hello");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DarkBlade EX", shadowOf(dialog).getTitle().toString());

		// The negative button only has to finish the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
