package jp.lorvavo.nagisa.buricat;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Records the calls that MainActivity makes into the native game. */
@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {

	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void returnCancelPostJni(int serviceType) {
		calls.add("cancel " + serviceType);
	}

	@Implementation
	protected static void returnSuccessPostJni(int serviceType) {
		calls.add("success " + serviceType);
	}

	@Implementation
	protected static void returnFailPostJni(int serviceType) {
		calls.add("fail " + serviceType);
	}

	@Implementation
	protected static void returnSelectServiceTypeJni(int serviceType) {
		calls.add("select " + serviceType);
	}

	@Implementation
	protected static void returnCheckFinishJni() {
		calls.add("finish");
	}
}
