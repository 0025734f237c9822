/*
 * Runs MainActivity through launch, a stop-and-return cycle and destroy. It checks that the GL
 * surface is the first content child, that the ad views exist, that the second icon row starts
 * INVISIBLE and that the screen is kept on. Returning from stop must show the pop ad placement
 * "Back".
 */
package jp.lorvavo.nagisa.buricat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import jp.lorvavo.nagisa.popad.PopAd;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchRunsTheWholeLifecycle() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		for (int id : new int[] {R.id.app_vador, R.id.gamefeat_icon, R.id.gamefeat_icon2, R.id.gamefeat_icon3, R.id.nend}) {
			assertNotNull(activity.findViewById(id));
		}
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gamefeat_icon_layout2).getVisibility());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// Reset so that only the return from stop can set it.
		PopAd.lastShown = null;
		controller.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Back", PopAd.lastShown);

		controller.pause().stop().destroy();
	}
}
