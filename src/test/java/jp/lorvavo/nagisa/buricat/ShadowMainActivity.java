/*
 * Robolectric shadow for MainActivity's five static native callbacks. Each appends text such as
 * "success 4" to the shared calls list, with " off the GL thread" added unless the calling thread
 * is named GLThread. Tests can then assert both which callback ran and which thread it ran on.
 */
package jp.lorvavo.nagisa.buricat;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Records the calls that MainActivity makes into the native game. */
@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {

	/**
	 * Static and shared across tests; each test class clears it in setUp after launching.
	 */
	public static final List<String> calls = new ArrayList<String>();

	// The game takes its calls on the GL thread only.
	private static void record(String call) {
		calls.add(Thread.currentThread().getName().equals("GLThread") ? call : call + " off the GL thread");
	}

	@Implementation
	protected static void returnCancelPostJni(int serviceType) {
		record("cancel " + serviceType);
	}

	@Implementation
	protected static void returnSuccessPostJni(int serviceType) {
		record("success " + serviceType);
	}

	@Implementation
	protected static void returnFailPostJni(int serviceType) {
		record("fail " + serviceType);
	}

	@Implementation
	protected static void returnSelectServiceTypeJni(int serviceType) {
		record("select " + serviceType);
	}

	@Implementation
	protected static void returnCheckFinishJni() {
		record("finish");
	}
}
