/*
 * Checks that VersionManager.checkNewVersion reports a newer version only when the given version
 * is numerically above the installed one.
 */
package jp.altemex.games.darkbladeex.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
	// The installed versionName is "1.0" (AndroidManifest.xml).
	@Test
	public void onlyANumericallyHigherServerVersionIsNewer() {
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(VersionManager.checkNewVersion(c, "1.0.1"));
		// Parts compare as numbers, so 10 beats 0 in the second place. The assertions below also
		// require "1.0.0" to count as equal to "1.0".
		assertTrue(VersionManager.checkNewVersion(c, "1.10"));
		assertTrue(VersionManager.checkNewVersion(c, "2"));
		assertFalse(VersionManager.checkNewVersion(c, "1.0"));
		assertFalse(VersionManager.checkNewVersion(c, "1.0.0"));
		assertFalse(VersionManager.checkNewVersion(c, "0.9.9"));
	}
}
