/*
 * Holds the state one share service needs: the host activity, the post fields, and the authorize
 * and post callbacks. Callers fill the fields and callbacks through the setters, then use
 * isAuthorize and authorize before calling post. Subclasses read the protected fields directly
 * when they build their post and report through the callbacks.
 */
package jp.lorvavo.nagisa.cocos2dx.utils.sns;

import android.app.Activity;

public abstract class ShareSnsBase {

	/**
	 * One of the ShareUtils.ServiceType_ flags, fixed at construction and only read back
	 * afterwards.
	 */
	private int mServiceType;

	protected Activity mActivity;

	// 投稿する件名
	protected String mPostTitle;

	// 投稿するメッセージ本文
	protected String mPostMessage;

	// 投稿するリンク
	protected String mPostLink;

	// 投稿する画像
	protected String mPostImage;

	// 認証コールバック
	protected ShareCallback mAuthorizeCallback;

	// 投稿コールバック
	protected ShareCallback mPostCallback;

	public ShareSnsBase(int serviceType, Activity activity) {
		mServiceType = serviceType;
		mActivity = activity;
		// Starts each instance with no title, message, link or callbacks set.
		clearPostInfo();
	}

	// 認証済みか判定
	public abstract boolean isAuthorize();

	// 認証処理
	public abstract void authorize();

	// 投稿処理
	public abstract void post();

	// 現在のサービスを取得
	public int getServiceType() {
		return mServiceType;
	}

	// 投稿する件名を取得
	public String getPostTitle() {
		return mPostTitle;
	}

	// 投稿する件名を設定
	public void setPostTitle(String title) {
		mPostTitle = title;
	}

	// 投稿するメッセージ本文を取得
	public String getPostMessage() {
		return mPostMessage;
	}

	// 投稿するメッセージ本文を設定
	public void setPostMessage(String message) {
		mPostMessage = message;
	}

	// 投稿するリンクを取得
	public String getPostLink() {
		return mPostLink;
	}

	// 投稿するリンクを設定
	public void setPostLink(String link) {
		mPostLink = link;
	}

	// 投稿するイメージを取得
	public String getPostImage() {
		return mPostImage;
	}

	// 投稿するイメージを設定
	public void setPostImage(String url) {
		mPostImage = url;
	}

	// 認証コールバックを設定
	public void setAuthorizeCallback(ShareCallback callback) {
		mAuthorizeCallback = callback;
	}

	// 投稿コールバックを設定
	public void setPostCallback(ShareCallback callback) {
		mPostCallback = callback;
	}

	// 投稿情報をクリア
	protected void clearPostInfo() {
		mPostTitle = null;
		mPostMessage = null;
		mPostLink = null;
		// The callbacks are cleared along with the text, so after a clear no subclass result
		// reaches the caller until they are set again.
		mAuthorizeCallback = null;
		mPostCallback = null;
	}

	// コールバックを実行
	protected void handleCallback(ShareCallback callback, boolean isSuccess) {
		// A null callback is skipped, so results may go unobserved.
		if (callback != null) {
			if (isSuccess == true) {
				callback.succeed();
			} else {
				callback.failed();
			}
		}
	}
}
