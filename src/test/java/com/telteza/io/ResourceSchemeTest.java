/*
 * Checks resource: URLs while the game's activity is running. It reads an entry inside the res.dat
 * zip under assets, reads a plain file under assets, and requires a missing name to fail with
 * IOException. Expected bytes are read straight from the source tree, so the relative paths assume
 * the module directory is the working directory.
 */
package com.telteza.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import jp.altemex.games.darkbladeex.activity.DarkBlade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welrerio.msf.io.URL;

/** resource:/name needs the app's context, so the game is started first as on a device. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSchemeTest {
	@Test
	public void readsFromResDatThenAssetsAndFailsOnMissing() throws Exception {
		Robolectric.buildActivity(DarkBlade.class).setup();
		try (ZipFile zip = new ZipFile("src/main/assets/res.dat")) {
			assertArrayEquals(zip.getInputStream(zip.getEntry("snd/7.ogg")).readAllBytes(),
					read("resource:/snd/7.ogg"));
		}
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/res_pad/property.cfg")),
				read("resource:/res_pad/property.cfg"));
		try {
			read("resource:/snd/none.ogg");
			fail("missing resource opened");
		} catch (IOException expected) {
		}
	}

	/**
	 * Reads one byte at a time until read returns -1 and collects the bytes.
	 */
	static byte[] read(String url) throws IOException {
		InputStream in = URL.find(url).getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;)
			b.write(c);
		return b.toByteArray();
	}
}
