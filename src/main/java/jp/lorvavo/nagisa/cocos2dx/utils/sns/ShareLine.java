package jp.lorvavo.nagisa.cocos2dx.utils.sns;

import android.app.Activity;
import android.content.Intent;

import java.net.URISyntaxException;

import jp.lorvavo.nagisa.utils.ActivityUtils;

public class ShareLine extends ShareSnsBase {

	private static final int REQUEST_CODE = 59356;

	public ShareLine(Activity activity) {
		super(ShareUtils.ServiceType_Line, activity);
	}

	@Override
	public boolean isAuthorize() {
		return true;
	}

	@Override
	public void authorize() {
		if (mAuthorizeCallback != null) {
			mAuthorizeCallback.succeed();
		}
	}

	@Override
	public void post() {
		// When the LINE package is not installed, nothing is started and no callback fires.
		if (ActivityUtils.checkApplicationInstalled(mActivity, "jp.naver.line.android") == true) {
			try {
				Intent intent = Intent.parseUri("line://msg/text/" + mPostMessage, Intent.URI_INTENT_SCHEME);
				intent.setAction(Intent.ACTION_VIEW);
				mActivity.startActivityForResult(intent, REQUEST_CODE);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a RESULT_OK reply carrying REQUEST_CODE calls succeed; any other result fires no
	 * callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			if (mPostCallback != null) {
				mPostCallback.succeed();
			}
		}
	}
}
