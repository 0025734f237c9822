/*
 * Static helpers for an Android Context: long toasts from either text or a string resource, a
 * check whether another package is installed, and the calling app's own version code. The private
 * constructor keeps the class from being instantiated.
 */
package jp.lorvavo.nagisa.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.widget.Toast;

public class ActivityUtils {

	private ActivityUtils() {
	}

	/**
	 * Only this text variant also writes the message to the log at info level, with "show toast"
	 * as the tag.
	 */
	public static void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		Log.i("show toast", text);
	}

	public static void showToast(Context context, int res_id) {
		Toast toast = Toast.makeText(context, res_id, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Returns false and shows a fixed Japanese toast when the package manager has no entry for
	 * packageName. Otherwise it returns true without any toast.
	 */
	public static boolean checkApplicationInstalled(Context context,
			String packageName) {
		PackageManager pm = context.getPackageManager();

		boolean ret = true;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			String text = "インストールされていません";
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
			toast.show();
			ret = false;
		}

		return ret;
	}

	/**
	 * Looks up the app's own package, so a lookup failure is rethrown as an unchecked
	 * RuntimeException instead of being returned.
	 */
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();

		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			throw new RuntimeException("パッケージ名が見つかりません : " + e);
		}

		return packageInfo.versionCode;
	}

}
