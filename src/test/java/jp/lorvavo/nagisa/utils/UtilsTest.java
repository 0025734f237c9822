/*
 * Runs Robolectric tests of FileUtils and ActivityUtils against the shadowed application context.
 * The first test checks stream copying, the handling of a missing asset and the external storage
 * check, all on one scratch file. The second test checks the installed-app lookup before and after
 * a package is added to the shadow package manager.
 */
package jp.lorvavo.nagisa.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void fileUtilsCopiesStreamsAndSkipsMissingAssets() throws Exception {
		File file = new File(context.getFilesDir(), "f");
		// The file starts 6000 zero bytes long, longer than the 5000-byte copy, so the exact
		// comparison below passes only if the copy replaces the old content instead of writing
		// over its first 5000 bytes.
		Files.write(file.toPath(), new byte[6000]);
		byte[] data = new byte[5000];
		Arrays.fill(data, (byte) 7);
		FileUtils.createFileFromInputStream(new ByteArrayInputStream(data), file);
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));

		// No asset of this name exists, so the file must keep its 5000 sevens and the bitmap load
		// must give null rather than throw.
		FileUtils.createFileFromAssets(context, "missing.png", file);
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		assertNull(FileUtils.createBitmapFromAssets(context, "missing.png"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(FileUtils.isExternalStorageEnable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(FileUtils.isExternalStorageEnable());
	}

	@Test
	public void activityUtilsAnswersFromThePackageManager() {
		// Before any install, the shadow package manager knows no such package, so the check
		// returns false and leaves a toast behind.
		assertFalse(ActivityUtils.checkApplicationInstalled(context, "jp.naver.line.android"));
		assertEquals("インストールされていません", ShadowToast.getTextOfLatestToast());
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.naver.line.android";
		shadowOf(context.getPackageManager()).installPackage(info);
		assertTrue(ActivityUtils.checkApplicationInstalled(context, "jp.naver.line.android"));
		assertEquals(1, ActivityUtils.getVersionCode(context));
	}
}
