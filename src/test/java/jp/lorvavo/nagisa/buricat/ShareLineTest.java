/*
 * Tests the LINE share path and the service picker through MainActivity's static dialogs. post
 * opens the share dialog for a service type with no URL or image, and share presses OK and returns
 * the started intent. installLine makes LINE's package visible to the package manager. Native
 * results are read from ShadowMainActivity.calls.
 */
package jp.lorvavo.nagisa.buricat;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainActivity.class)
public class ShareLineTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cleared after launch so that only calls made by the test are counted.
		ShadowMainActivity.calls.clear();
	}

	private AlertDialog post(int serviceType) {
		MainActivity.postWithDialog(serviceType, "Hello", null, null);
		shadowOf(Looper.getMainLooper()).idle();
		// If the call shows no dialog, this returns whichever dialog was shown last.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private IntentForResult share(AlertDialog dialog) {
		dialog.getButton(BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when pressing OK started nothing.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private void installLine() {
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(activity.getPackageManager()).installPackage(line);
	}

	@Test
	public void sharesToLine() {
		installLine();
		// Service type 4 is LINE, as choosesService shows by mapping bit 0x04 to "LINE".
		AlertDialog dialog = post(4);
		assertEquals("LINEへ共有する", shadowOf(dialog).getTitle());
		EditText text = (EditText) shadowOf(dialog).getView();
		assertEquals("Hello", text.getText().toString());
		text.setText("Hi all");
		IntentForResult started = share(dialog);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals("line://msg/text/Hi all", started.intent.getDataString());

		// Only a RESULT_OK carrying the share's request code gives the toast and "success 4",
		// which was made on the GL thread.
		activity.onActivityResult(started.requestCode, RESULT_OK, null);
		assertEquals("LINEへ投稿しました", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("success 4"), ShadowMainActivity.calls);
	}

	@Test
	public void withoutLineOrWithAnotherResultNothingIsCalled() {
		// Without LINE installed nothing is started, and a "not installed" toast is shown instead.
		assertNull(share(post(4)));
		assertEquals("インストールされていません", ShadowToast.getTextOfLatestToast());

		installLine();
		int requestCode = share(post(4)).requestCode;
		activity.onActivityResult(requestCode, RESULT_CANCELED, null);
		activity.onActivityResult(0, RESULT_OK, null);
		// That count is still just the "not installed" toast: neither a cancel nor a foreign
		// request code adds a toast or a native call.
		assertEquals(1, ShadowToast.shownToastCount());

		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// Service type 2 opens no dialog, so the latest one is unchanged.
		assertSame(last, post(2));
		assertTrue(ShadowMainActivity.calls.isEmpty());
	}

	@Test
	public void choosesService() {
		// A mask of 0x01 and 0x04 lists Twitter, then LINE; choosing item 1 reports 4.
		MainActivity.showSelectServiceTypeDialog("title", 0x01 | 0x04);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("title", dialog.getTitle());
		assertArrayEquals(new CharSequence[] {"Twitter", "LINE"}, dialog.getItems());
		dialog.clickOnItem(1);
		assertEquals(asList("select 4"), ShadowMainActivity.calls);
	}
}
