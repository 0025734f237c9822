/*
 * Static helpers that show AlertDialogs for choosing a share service and for editing the post
 * text. Services are bit flags that callers OR together. The selection dialog lists the named
 * services whose bits are set and hands the chosen flag back through SelectServiceTypeCallback.
 * The post dialog returns the edited text through PostCallback.
 */
package jp.lorvavo.nagisa.cocos2dx.utils.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;

public class ShareUtils {

	// エラー
	public static final int ServiceType_Error = -1;

	// なし
	public static final int ServiceType_None = 0x00;

	// Twitter
	public static final int ServiceType_Twitter = 0x01;

	// Facebook
	public static final int ServiceType_Facebook = 0x02;

	// LINE
	public static final int ServiceType_Line = 0x04;

	// ダイアログを表示 serviceTypeにはServiceType_~をor加算してください
	public static void showSelectServiceTypeDialog(Context context, String title, int serviceType,
			final SelectServiceTypeCallback callback) {
		// サービス選択配列を生成
		final ArrayList<String> serviceNames = new ArrayList<String>();

		// Twitter
		if (isServiceType(serviceType, ServiceType_Twitter)) {
			serviceNames.add(getServiceName(ServiceType_Twitter));
		}

		// Facebook
		if (isServiceType(serviceType, ServiceType_Facebook)) {
			serviceNames.add(getServiceName(ServiceType_Facebook));
		}

		//Line
		if (isServiceType(serviceType, ServiceType_Line)) {
			serviceNames.add(getServiceName(ServiceType_Line));
		}

		// 配列をstrings配列に変換
		final String[] items = serviceNames.toArray(new String[0]);

		// ダイアログを生成
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(title);
		// Rows follow the order Twitter, Facebook, LINE; for example, serviceType 0x05 lists
		// Twitter then LINE, and tapping row 1 selects LINE.
		adb.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					String serviceName = serviceNames.get(which);
					// The row's name is mapped back to its flag; == matches because getServiceName
					// returns the same literal for each type.
					if (serviceName == ShareUtils.getServiceName(ServiceType_Twitter)) {
						callback.select(ServiceType_Twitter);
					} else if (serviceName == ShareUtils.getServiceName(ServiceType_Facebook)) {
						callback.select(ServiceType_Facebook);
					}else if(serviceName == ShareUtils.getServiceName(ServiceType_Line)){
						callback.select(ServiceType_Line);
					}
				}
			}
		});
		adb.show();
	}

	public static void showPostDialog(Context context, String title, String defaultEditText,
			final PostCallback callback) {
		Log.d("BuricatShare","CreatePostDialog");
		// テキストエリアを生成
		final EditText editText = new EditText(context);
		editText.setText(defaultEditText);

		// ダイアログを生成
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(title);
		adb.setView(editText);
		// Dismissing the dialog without pressing either button calls neither callback method.
		adb.setPositiveButton("シェア", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.post(editText.getText().toString());
				}
			}
		});
		adb.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		adb.show();
	}

	public static boolean isServiceType(int src, int dst) {
		// True only when every bit of dst is set in src: isServiceType(0x05, 0x04) is true and
		// isServiceType(0x05, 0x02) is false. A dst of 0 always matches, and a src of -1 matches
		// any dst.
		return ((src & dst) == dst);
	}

	public static String getServiceName(int serviceType) {
		// Any value other than the three service flags, including None and Error, gives "Unknown".
		String name = "Unknown";
		switch (serviceType) {
		case ServiceType_Twitter:
			name = "Twitter";
			break;

		case ServiceType_Facebook:
			name = "Facebook";
			break;

		case ServiceType_Line:
			name = "LINE";
			break;

		default:
			break;
		}

		return name;
	}

	private ShareUtils() {

	}
}
