/*
 * Posts a status to Twitter through twitter4j, with an optional link and image. Authorization is
 * handed to TwitterOAuthActivity, which records its progress as an int under PREFERENCE_KEY in the
 * default shared preferences. isAuthorize and onResume read that state back, so the host must call
 * onResume for the authorize callback to fire. Posting runs on an AsyncTask, and the result
 * reaches the post callback on the UI thread.
 */
package jp.lorvavo.nagisa.cocos2dx.utils.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.lorvavo.nagisa.utils.FileUtils;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class ShareTwitter extends ShareSnsBase {

	public static String TAG = "ShareTwitter";

	private SharedPreferences mPreference;

	/**
	 * Passed to TwitterOAuthActivity, which matches the browser redirect against it, so set it
	 * before calling authorize.
	 */
	private String mCallbackUrl;

	public ShareTwitter(Activity activity) {
		super(ShareUtils.ServiceType_Twitter, activity);
		mPreference = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public boolean isAuthorize() {
		int oauth = mPreference.getInt(TwitterOAuthActivity.PREFERENCE_KEY,
				TwitterOAuthActivity.STATE_OAUTH_NONE);
		// A stored token alone is not enough: the recorded OAuth state must also be SUCCESS or
		// END.
		return TwitterUtils.hasAccessToken(mActivity) && (oauth == TwitterOAuthActivity.STATE_OAUTH_SUCCESS || oauth == TwitterOAuthActivity.STATE_OAUTH_END);
	}

	@Override
	public void authorize() {
		Intent intent = new Intent(mActivity, TwitterOAuthActivity.class);
		intent.putExtra(TwitterOAuthActivity.CALLBACK_URL_INTENT_KEY, mCallbackUrl);
		mActivity.startActivity(intent);
	}

	@Override
	public void post() {
		postImpl();
	}

	public String getCallbackUrl() {
		return mCallbackUrl;
	}

	public void setCallbackUrl(String url) {
		mCallbackUrl = url;
	}

	/**
	 * The state is only read here, so a stored SUCCESS or FAIL fires the authorize callback again
	 * on each resume, while NONE, START, PROCESS and END fire nothing.
	 */
	public void onResume() {
		int oauth = mPreference.getInt(TwitterOAuthActivity.PREFERENCE_KEY,
				TwitterOAuthActivity.STATE_OAUTH_NONE);

		switch (oauth) {
		case TwitterOAuthActivity.STATE_OAUTH_SUCCESS:
			if (mAuthorizeCallback != null) {
				mAuthorizeCallback.succeed();
			}
			break;

		case TwitterOAuthActivity.STATE_OAUTH_FAIL:
			if (mAuthorizeCallback != null) {
				mAuthorizeCallback.failed();
			}
			break;

		default:
			break;
		}
	}

	private void postImpl()
	{
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				File tempFile = null;
				try {
					// With a link, the text becomes the message, a space, then the link; for
					// example "abc" and "def" give "abc def".
					String message = mPostMessage;
					if (mPostLink != null) {
						message += " ";
						message += mPostLink;
					}

					StatusUpdate status = new StatusUpdate(message);

						// mPostImage is first tried as a file path, and if that read throws it is
						// taken as an asset name instead.
						if(mPostImage !=null){
							byte[] imagebytes = null;
							boolean saveflag = false;
							// 画像ファイルとして読めなければアセットから生成する
							try{
								imagebytes = readFileToByte(mPostImage);
								saveflag = true;
							}catch(Exception e){

							}

							if(saveflag == true){
								Log.d("Debug","SaveFile _ Texture");
								// A readable file is copied to ShareRecord.jpg in the public
								// Pictures directory, overwriting any earlier copy; if the write
								// fails, the post ends with false and nothing is sent.
								File dstdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
								File dstfile = new File(dstdir,"ShareRecord.jpg");
								if(!dstdir.exists()){
									dstdir.mkdir();
								}
								try {
									FileOutputStream fos = new FileOutputStream(dstfile);
									fos.write(imagebytes);
									fos.close();

								} catch (Exception e) {
									Log.e("Debug",e.getMessage());
									return false;
								}
								status.setMedia(dstfile);
							}
							else{
								Log.d("Debug","DefaultShare _ Texture");
								try {
									// An asset is decoded and written as PNG to a temp file in the
									// app's files directory, and attached only when decoding gives
									// a bitmap. PNG is lossless, so the 80 quality value has no
									// effect. An IOException here still lets the text go out
									// without media.
									tempFile = File.createTempFile("temp", null, mActivity.getFilesDir());
									FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
									Bitmap bmp = FileUtils.createBitmapFromAssets(mActivity, mPostImage);
									if(bmp!=null){
										bmp.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
										status.setMedia(tempFile);
									}
									fileOutputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

					Twitter twitter = TwitterUtils.getTwitterInstance(mActivity);
					twitter.updateStatus(status);

					return true;
				} catch (TwitterException e) {
					// Only a TwitterException while sending leads to the false return below; other
					// exceptions are not caught by this block.
					e.printStackTrace();
				} finally {
					// The temporary image of an asset is needed only until the status is sent.
					if (tempFile != null) tempFile.delete();
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the UI thread and turns the Boolean result into succeed or failed.
				if (mPostCallback != null) {
					if (result) {
						mPostCallback.succeed();
					} else {
						mPostCallback.failed();
					}
				}
			}
		};

		task.execute();
	}

	private static byte[] readFileToByte(String filePath) throws Exception {
		// Reads one byte per call until read returns -1 at end of file. Any open or read error is
		// thrown to the caller, which then treats the path as an asset name.
		byte[] buffer = new byte[1];
		FileInputStream fis = new FileInputStream(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		while(fis.read(buffer) > 0) {
			baos.write(buffer);
		}
		baos.close();
		fis.close();
		return baos.toByteArray();
	}
}
