/*
 * Hosts the native game and connects it to Android services. The static methods forward calls to
 * the live instance kept in mine, and the native return...Jni methods carry results back to native
 * code on the GL thread. onCreate overlays the ad layout, then sets up push, Twitter and Line
 * sharing, the GameFeat icons and PopAd, and the lifecycle methods start and stop those services
 * and the analytics session. Anything that touches views or dialogs is posted to the UI thread.
 * onPause registers a reminder alarm and onResume cancels it, so NotifierReceiver fires only if
 * the app stays away until that alarm time.
 */
package jp.lorvavo.nagisa.buricat;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nordelin.ad.AdListener;
import com.nordelin.ad.AdView;
import com.nordelin.ad.AdEvent;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;
import jp.lorvavo.nagisa.cocos2dx.utils.sns.PostCallback;
import jp.lorvavo.nagisa.cocos2dx.utils.sns.SelectServiceTypeCallback;
import jp.lorvavo.nagisa.cocos2dx.utils.sns.ShareCallback;
import jp.lorvavo.nagisa.cocos2dx.utils.sns.ShareLine;
import jp.lorvavo.nagisa.cocos2dx.utils.sns.ShareSnsBase;
import jp.lorvavo.nagisa.cocos2dx.utils.sns.ShareTwitter;
import jp.lorvavo.nagisa.cocos2dx.utils.sns.ShareUtils;
import jp.lorvavo.nagisa.popad.AdCallback;
import jp.lorvavo.nagisa.popad.PopAd;
import jp.lorvavo.nagisa.popad.model.AdBody;
import jp.lorvavo.nagisa.utils.ActivityUtils;
import jp.lorvavo.nagisa.utils.PushWooshReceiver;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity
{
    public static final String TAG = "MainActivity";
	/**
	 * The instance every static entry point forwards to; it is set in onCreate and not cleared
	 * here, so static calls made before onCreate do nothing.
	 */
	private static MainActivity mine = null;

	// PopAd
	private boolean m_bShowPopAd = false;

	// GameFeat
	private GameFeatAppController mGameFeat;

	// App Vador
	private AdView mNordeLin;

	// Twitter
	private ShareTwitter mTwitter;

	// Line
	private ShareLine mLine;

	// PushWoosh
	private PushWooshReceiver mPushWooshReceiver;

	// 広告見つかったかどうかのフラグ
	private boolean mLoadNordeLinFlag;

    static {
        // Runs once when the class loads, before any instance exists, and binds the native methods
        // declared in this class to this library.
        System.loadLibrary("cocos2dcpp");
    }

    public MainActivity() {
    }

    /**
     * Order matters: the ad layout has to be added before any findViewById on its ids (the
     * GameFeat icons, nend, app_vador), or those lookups return null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Crashlytics
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        // Stores a fixed value under the same key that SendCrashlyticsLogImpl later overwrites.
        Crashlytics.setString("BuricatAndroid", "CreateBuricat");

        // スリープしないようにする
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 広告レイアウトの追加
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ad, null);
        // Lays the ad layout over the game's GL view, sized to fill the window.
        this.addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mine = this;

        // プッシュ通知
        mPushWooshReceiver = new PushWooshReceiver(this, getString(R.string.push_woosh_app_id), getString(R.string.push_woosh_sender_id));
        // The push receiver gets this activity's onCreate, onResume, onPause and onNewIntent calls
        // forwarded to it.
        mPushWooshReceiver.onCreate(savedInstanceState);

        // Twitter
        mTwitter = new ShareTwitter(this);
        // The callback URL is set before any authorize call; mTwitter.onResume in onResume handles
        // the return.
        mTwitter.setCallbackUrl(this.getString(R.string.twitter_callback_url));

        // Line
        mLine = new ShareLine(this);

        // Game Feat
        mGameFeat = null;
        // A single controller feeds all three icon views and also shows the wall ad; nothing in
        // this class sets it back to null.
        mGameFeat = new GameFeatAppController();
		mGameFeat.init(this);
		// The refresh interval is 30, in whatever unit the GameFeat SDK uses for it.
		mGameFeat.setRefreshInterval(30);
		((GameFeatIconView)findViewById(R.id.gamefeat_icon)).addLoader(mGameFeat);
		((GameFeatIconView)findViewById(R.id.gamefeat_icon2)).addLoader(mGameFeat);
		((GameFeatIconView)findViewById(R.id.gamefeat_icon3)).addLoader(mGameFeat);
		// The second icon row starts hidden. It is shown only when NordeLin fails to load, and
		// hidden again on success or when the ad is turned off.
		this.findViewById(R.id.gamefeat_icon_layout2).setVisibility(View.INVISIBLE);

		// ボリュームキーでアプリの音量を変更する
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// PopAd
		PopAd.init(this, "YOUR_POPAD_APP_ID", new AdCallback(){
			// m_bShowPopAd is set true when ads load or one is shown, and false when the user
			// ignores one or a result comes back.
			@Override
			public void onAdLoaded(AdBody[] bodies) {
				super.onAdLoaded(bodies);
				m_bShowPopAd = true;
			}
			@Override
			public void onAdIgnored() {
				m_bShowPopAd = false;
			}
			@Override
			public void onAdResult(boolean result, String select, boolean arg2) {
				m_bShowPopAd = false;
			}
			@Override
			public void onShowAd(AdBody body) {
				m_bShowPopAd = true;
			}
		});
		
		// PopAd読み込み
		PopAd.load();
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	// The chooser asks for an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit
    	// stencil buffer.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	
    	return glSurfaceView;
    }

    /**
     * Cancels the reminder alarm that onPause registered, so no notification fires while the app
     * is in use.
     */
    @Override
    protected void onResume() {
    	
    	super.onResume();

    	// Twitter コールバックの処理
    	mTwitter.onResume();

		// Game Feat
		if(mGameFeat != null){
			mGameFeat.startIconAd();
		}

		// プッシュ通知
		mPushWooshReceiver.onResume();
		
		// 残っている通知をキャンセル
		DeleteNotification();

		Log.d(TAG, "onResume");
    }
    
    /**
     * The GameFeat activation and analytics activityStart here pair with stopIconAd and
     * activityStop in onStop.
     */
    @Override
    protected void onStart() {
    	super.onStart();
		
    	// GameFeatのレポート
		if(mGameFeat != null) mGameFeat.activateGF(this, false, true, false);
    	
		// Analyticsのレポート
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		
		super.onStop();

		// Analyticsのレポート
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
		// Game Feat
		if(mGameFeat != null){
			mGameFeat.stopIconAd();
		}

		Log.d(TAG, "onStop");	
	}

	/**
	 * Each pause registers the reminder. CreateNotificationImpl cancels first, so repeated pauses
	 * leave only one alarm.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// プッシュ通知
		mPushWooshReceiver.onPause();
		Log.d(TAG, "onPause");
		
		// 通知登録
		CreateNotification();
	}

	/**
	 * onRestart runs only when returning from the stopped state, so the "Back" PopAd shows when
	 * the user comes back, not at first launch.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
		
		// PopAd表示
		if (mine != null) {
			mine.showAdPopImpl("Back");
		}
	}

    @Override
    protected void onDestroy() {
        // App Vadorの終了
        if (mNordeLin != null) {
        	// The NordeLin view is stopped and the reference dropped before the activity is torn
        	// down.
        	mNordeLin.stop();
        	mNordeLin = null;
        }
        
        super.onDestroy();
        		
		Log.d(TAG, "onDestroy");
    }
    
    /**
     * The new intent goes to the push receiver.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	// プッシュ通知
    	mPushWooshReceiver.onNewIntent(intent);

    	Log.d(TAG, "onNewIntent");
    }
    
    // SNS共有の結果を取得
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// Only the Line handler reads results here. The market and browser launches below also use
    	// request code 0 and arrive here too.
    	super.onActivityResult(requestCode, resultCode, data);

		// Line共有の結果を取得
		mLine.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult");
	}

	// --------------------------------------------------------------------------------
    //
    //  Analyticsのレポート
    //
	// --------------------------------------------------------------------------------

    public static void sendAnalyticsEvent(final String category, final String action, final String label, final int value ) {
    	// The int value is widened to long for the Impl; the event is dropped if no instance
    	// exists yet.
    	if (mine != null)
    	{
    		mine.sendAnalyticsEventImpl(category, action, label, value);
    	}
    }
    
    public void sendAnalyticsEventImpl(final String category, final String action, final String label, final long value ) {
    	// Builds one event hit from the four fields and sends it through the tracker. For example,
    	// category "game", action "clear", label "stage1" and value 3 become a single event.
    	MapBuilder mapBuilder = MapBuilder.createEvent(category, action, label, value);
		Map<String, String> param = mapBuilder.build();
		EasyTracker.getInstance(this).send(param);
    }

    // --------------------------------------------------------------------------------
    //
    //  AdPop広告表示
    //
	// --------------------------------------------------------------------------------

    // nend
    public static void setNendAdVisiblity(final boolean visible) {
    	if (mine != null) {
    		mine.setNendAdVisiblityImpl(visible);
    	}
    }
    
    /**
     * Each static entry point in this class works the same way: it forwards to mine and does
     * nothing before onCreate, and each Impl posts its own work to the UI thread.
     */
    public static void showAdPop(final String what) {
    	if (mine != null) {
    		mine.showAdPopImpl(what);
    	}
    }
    
    // App Vador
    public static void setNordeLinAdVisiblity(final boolean visible) {
    	if (mine != null) {
    		mine.setNordeLinAdVisiblityImpl(visible);
    	}
    }

    // Game Feat
    public static void showGameFeatWallAd() {
    	if (mine != null) {
    		mine.showGameFeatWallAdImpl();
    	}
    }

    public static void setGameFeatIconAd(final boolean visible) {
    	if (mine != null) {
    		mine.setGameFeatIconAdImpl(visible);
    	}
    }
    
    // --------------------------------------------------------------------------------
    //
    //  SNS共有
    //
    // --------------------------------------------------------------------------------
    
    public static native void returnCancelPostJni(final int serviceType);
    /**
     * These are implemented in the native library. Every Java call to them is wrapped in
     * runOnGLThread, so native code gets results on its own thread.
     */
    public static native void returnSuccessPostJni(final int serviceType);
    public static native void returnFailPostJni(final int serviceType);
    public static native void returnSelectServiceTypeJni(final int serviceType);
    
    public static void postWithDialog(int serviceType, final String message, final String link, final String image) {
    	// 投稿処理を開始
    	if (mine != null)
    	{
    		// Only Twitter and Line are handled. Any other serviceType is ignored without a native
    		// callback, so native code gets no result for that request.
    		switch(serviceType){
	    		case ShareUtils.ServiceType_Twitter:
	    			mine.postWithDialogImpl(mine.mTwitter, message, link, image);
	    			break;
	    		case ShareUtils.ServiceType_Line:
	    			mine.postWithDialogImpl(mine.mLine, message, link, image);
	    			break;
	    		default:
	    			break;
    		}
    	}
    }
    
	public static void showSelectServiceTypeDialog(final String title, final int serviceType) {
    	// サービス告知ダイアログを表示
    	if (mine != null)
    	{
    		mine.showSelectServiceTypeDialogImpl(title, serviceType);
    	}
    }

    /**
     * The post callback is installed first so it reports the outcome whether the dialog is reached
     * directly or after authorization. An unauthorized service authorizes first: success goes on
     * to the post dialog, and failure reports a failed post to native code with no toast.
     */
    public void postWithDialogImpl(final ShareSnsBase snsService, final String message, final String link, final String image) {
	    runOnUiThread(new Runnable() {
	    	@Override
	    	public void run(){
	    		Log.d("BuricatShare", "RunSnsPostNow");
	
	    		// 投稿の結果を取得
	    		snsService.setPostCallback(new ShareCallback() {
					@Override
					public void succeed() {
						ActivityUtils.showToast(MainActivity.this, ShareUtils.getServiceName(snsService.getServiceType()) + "へ投稿しました");
						
						// The toast is shown first, and then the result is handed to the GL
						// thread.
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								returnSuccessPostJni(snsService.getServiceType());
							}
						});
					}
					
					@Override
					public void failed() {
						ActivityUtils.showToast(MainActivity.this, ShareUtils.getServiceName(snsService.getServiceType()) + "へ投稿できませんでした");

						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								returnFailPostJni(snsService.getServiceType());
							}
						});
					}
				});

				// 認証済みでない場合は認証を行う
				if (! snsService.isAuthorize()) {
					// 認証
					snsService.setAuthorizeCallback(new ShareCallback() {
						@Override
						public void succeed() {
							// 投稿ダイアログ表示
							showPostDialog(snsService, message, link, image);
						}
						
						@Override
						public void failed() {
							runOnGLThread(new Runnable() {
								@Override
								public void run() {
									returnFailPostJni(snsService.getServiceType());
								}
							});
						}
					});
					snsService.authorize();
					// Returning here leaves the dialog to the authorize callback, so it is never
					// shown before authorization.
					return;
				}
				
				// 投稿ダイアログ表示
				showPostDialog(snsService, message, link, image);
			}
		});
    }
    
	/**
	 * The user may edit the text. The edited post_message is posted, not the original message,
	 * along with the original link and image. The outcome arrives through the post callback set in
	 * postWithDialogImpl, while cancel reports straight to native code.
	 */
	private void showPostDialog(final ShareSnsBase snsService, final String message, final String link, final String image) {
		// 投稿ダイアログ表示
		String title = ShareUtils.getServiceName(snsService.getServiceType()) + "へ共有する";
		ShareUtils.showPostDialog(this, title, message, new PostCallback() {
			@Override
			public void post(String post_message) {
				snsService.setPostMessage(post_message);
				snsService.setPostLink(link);
				snsService.setPostImage(image);
				snsService.post();
			}
			
			@Override
			public void cancel() {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						returnCancelPostJni(snsService.getServiceType());
					}
				});
			}
		});
	}
	
	/**
	 * The callback's own serviceType parameter, which is the user's choice, shadows the outer
	 * argument, and that choice is what native code receives on the GL thread.
	 */
	public void showSelectServiceTypeDialogImpl(final String title, final int serviceType) {
		runOnUiThread(new Runnable() {
	    	@Override
	    	public void run(){
	    		ShareUtils.showSelectServiceTypeDialog(MainActivity.this, title, serviceType, new SelectServiceTypeCallback() {
					@Override
					public void select(final int serviceType) {
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								returnSelectServiceTypeJni(serviceType);
							}
						});
					}
				});
	    	}
		});
	}
    
    
    // --------------------------------------------------------------------------------
    //
    //  Nend
    //
	// --------------------------------------------------------------------------------
	
	// 広告の表示非表示
    public void setNendAdVisiblityImpl(final boolean visible){
		// INVISIBLE hides the banner but keeps its layout space, so the other views do not shift.
		runOnUiThread(new Runnable(){
    	@Override
    	public void run(){
    		View view = findViewById(R.id.nend);
    		view.setVisibility( visible ? View.VISIBLE : View.INVISIBLE);
    	}
		});
	}
    
    // PopAd表示
    public void showAdPopImpl(final String what){
		runOnUiThread(new Runnable(){
    	@Override
    	public void run(){
    		// what names the placement being shown, such as "Back" from onRestart; mine serves as
    		// the activity.
    		PopAd.show(mine, what);
    	}
		});
    }
    
	
    // --------------------------------------------------------------------------------
    //
    //  App Vador
    //
	// --------------------------------------------------------------------------------

    public void setNordeLinAdVisiblityImpl(final boolean visible){
		// Both branches run on the UI thread because they add, remove or show views.
		runOnUiThread(new Runnable(){
		    	@Override
		    	public void run(){
		    		final String id = getString(R.string.nordelin_id);
		    		
		    		//容れ物View
		    		RelativeLayout layout = (RelativeLayout)MainActivity.this.findViewById(R.id.app_vador);
		    		// Showing always replaces the ad. Any previous AdView is removed and stopped,
		    		// and a new one is created, started and added to the layout.
		    		if(visible) {
		    			// 表示
		    			if(mNordeLin!=null){
		    				disappearNordeLin(mNordeLin);
		    				destroyNordeLin(mNordeLin);
		    			}
		
		    			// The listener reads the field mNordeLin, not this local AdView, so on
		    			// failure it stops whichever view is current at that time. A failure shows
		    			// the second GameFeat icon row as a fallback and clears mLoadNordeLinFlag,
		    			// and a success hides that row and sets the flag.
		    			mNordeLin = createNordeLin(MainActivity.this, id, true, false, new AdListener(){
							@Override
							public void failedToReceiveAd(AdEvent ev) {
								// 広告の取得失敗時の処理
								mNordeLin.stop();
								
								View icon_layout2 = MainActivity.this.findViewById(R.id.gamefeat_icon_layout2);
								icon_layout2.setVisibility(View.VISIBLE);
								mLoadNordeLinFlag = false;
								Log.d(TAG, "app vador : failedToReceiveAd");
							}
							@Override
							public void detachedFromWindow(AdEvent ev) {
								Log.d(TAG, "app vador : detachedFromWindow");
							}
							
							@Override
							public void adLoadSucceeded(AdEvent ev) {
								// 広告の取得成功時の処理
								View icon_layout2 = MainActivity.this.findViewById(R.id.gamefeat_icon_layout2);
								icon_layout2.setVisibility(View.INVISIBLE);
								mLoadNordeLinFlag = true;
								Log.d(TAG, "app vador : adLoadSucceeded");
							}
		    			});
		    			
		    			// The view is attached only after createNordeLin has started it, and it
		    			// goes into the app_vador container.
		    			appearNordeLin(mNordeLin, layout);
		    		} else {
		    			// 消す
		    			if(mLoadNordeLinFlag){
		    				// The view is removed and stopped if an ad actually loaded.
		    				// Otherwise the fallback icon row is hidden, and an ad still
		    				// loading is stopped so that it never shows.
		    				disappearNordeLin(mNordeLin);
		    				destroyNordeLin(mNordeLin);
		    			} else {
		    				destroyNordeLin(mNordeLin);
		    				View icon_layout2 = MainActivity.this.findViewById(R.id.gamefeat_icon_layout2);
		    				icon_layout2.setVisibility(View.INVISIBLE);
		    			}
		    		}
		    	}
		});
	}
    
	// -- 表示系 --
	private void appearNordeLin(AdView view, RelativeLayout layout){
		// The ad keeps its own size inside the container.
		RelativeLayout.LayoutParams param =  new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(view, param);
		layout.invalidate();
	}

	private void disappearNordeLin(AdView view) {
		// A view with no parent, because it was never attached or was already removed, is left
		// alone.
		ViewGroup parent = (ViewGroup)view.getParent();
		if(parent!=null){
			parent.removeView(view);
			parent.invalidate();
		}
	}
	
	// -- 作成破棄系 --
	private AdView createNordeLin (Context context, String slotId, boolean autoStart, boolean iconSpot, AdListener listener) {
		// AppVador広告生成
		AdView nordelin = new AdView(context, slotId, autoStart, iconSpot);
		nordelin.setAdListener(listener);
		// The listener is set before adStart so it can receive the first load result.
		nordelin.adStart();
		return nordelin;
	}
	
	/**
	 * A null view is ignored, so hiding before the first show does nothing.
	 */
	private void destroyNordeLin(AdView nordelin){
		if(nordelin != null){
			nordelin.stop();
		}
	}
	
    // --------------------------------------------------------------------------------
    //
    //  GameFeat
    //
	// --------------------------------------------------------------------------------
	
	// 広告を出す
    public void showGameFeatWallAdImpl() {
    	// Does nothing until onCreate has created the controller.
    	if (mGameFeat != null)
    	{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mGameFeat.show(MainActivity.this);
				}
			});
    	}
    }

	// 広告の表示非表示
    public void setGameFeatIconAdImpl(final boolean visible) {
    	if (mGameFeat != null)
    	{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the first icon row is toggled here; the second row is driven by the
					// NordeLin listener.
					View view = findViewById(R.id.gamefeat_icon_layout);
					view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}
			});
    	}
    }
    
    // --------------------------------------------------------------------------------
    //
    //   マーケットレビューに飛ぶ
    //
	// --------------------------------------------------------------------------------

    public static void showMarketReview(final String packageName) {
    	if (mine != null)
    	{
    		mine.showMarketReviewImpl(packageName);
    	}
    }

    public void showMarketReviewImpl(final String packageName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Uri marketUrl = Uri.parse("market://details?id="+packageName);
				final Intent i = new Intent(Intent.ACTION_VIEW, marketUrl);
				startActivityForResult(i, 0);
			}
		});
    }

	// --------------------------------------------------------------------------------
    //
    //  WebBrowser
    //
	// --------------------------------------------------------------------------------

    public static void openWebBrowser(final String url) {
    	if (mine != null)
    	{
    		mine.openWebBrowserImpl(url);
    	}
    }

    public void openWebBrowserImpl(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The URL is parsed as given, with no scheme added.
				final Uri uri = Uri.parse(url);
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivityForResult(i, 0);
			}
		});
    }
	
	// --------------------------------------------------------------------------------
    //
    //  アラートダイアログの表示
    //
	// --------------------------------------------------------------------------------

    public static void showAlertDialog(final String title, final String message) {
    	if (mine != null)
    	{
    		mine.showAlertDialogImpl(title, message);
    	}
    }

    public void showAlertDialogImpl(final String title, final String message) {
    	runOnUiThread(new Runnable() {
    	@Override
    	public void run(){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mine);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(message);
			// The OK listener is empty, so tapping it only closes the dialog; setCancelable(true)
			// lets Back close it too.
			alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
			alertDialogBuilder.setCancelable(true);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		});
    }

    
    // --------------------------------------------------------------------------------
    //
    //  通知の設定
    //
	// --------------------------------------------------------------------------------

    public static void CreateNotification() {
    	if (mine != null) {
    		mine.CreateNotificationImpl();
    	}
    }
    
    /**
     * Cancels the old alarm, then sets one RTC_WAKEUP alarm for 20:15:00 local time, two or three
     * days ahead. The milliseconds are not reset, so they keep their current value.
     */
    public void CreateNotificationImpl(){
    	// 通知を訂正
    	DeleteNotification();

    	Log.d(TAG, "Notification _ SetAlerm");
    	Intent intent = new Intent(this, NotifierReceiver.class);
		// Request code 2000 with an equal intent matches the PendingIntent that DeleteNotification
		// builds. That match is what lets its cancel find this alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// AlertManager
		//通知時間の設定
		
		// 通知する時間を2日後 20時15分に設定
		Calendar calSet = Calendar.getInstance();
		
		// 現在時刻を設定
		calSet.setTimeInMillis(System.currentTimeMillis());
		
		// タイムゾーンの設定
		calSet.setTimeZone(TimeZone.getDefault());
		
		// 通知時刻
		int nowHour = calSet.get(Calendar.HOUR_OF_DAY);
		
		calSet.set(Calendar.HOUR_OF_DAY,  20);
		calSet.set(Calendar.MINUTE,  15);
		calSet.set(Calendar.SECOND,  0);


		// At 14:30 on day D the hour 14 is below 20, so the alarm is set for D+2 at 20:15. At
		// 20:05 or 22:00 the hour is 20 or more, so it is set for D+3 at 20:15.
		if(nowHour < 20){
			// 20時を超えていなければ、翌々日の20時に
			calSet.add(Calendar.DAY_OF_MONTH, 2);
		} else {
			// 20時を超えていたら、3日後の20時に
			calSet.add(Calendar.DAY_OF_MONTH, 3);
		}

		// Alaramセット
		AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
		// set replaces any alarm already registered with an equal PendingIntent.
		alarm.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), sender);
	}

    public void DeleteNotification(){
    	Log.d(TAG, "Notification _ DeleteAlerm");

    	Intent intent = new Intent(this, NotifierReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
		// AlertManager
		AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Cancelling when no alarm is set has no effect.
		alarm.cancel(sender);
	}

    
 	// --------------------------------------------------------------------------------
    //
    //  最終確認ダイアログ表示
    //
	// --------------------------------------------------------------------------------

    public static void CheckFinishApplication(final String title, final String message) {
    	if (mine != null) {
    		mine.CheckFinishApplicationImpl(title, message);
    	}
    }

	public static native void returnCheckFinishJni();

	/**
	 * Yes ("はい") quits the app and No ("いいえ") only closes the dialog.
	 */
	void CheckFinishApplicationImpl(final String title, final String message) {
		if (mine != null )
		{
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog uses the same icon as the reminder notification.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mine);
					
					alertDialog.setIcon(R.drawable.icon); 
					alertDialog.setTitle(title); 
					alertDialog.setMessage(message); 
	
					alertDialog.setPositiveButton("はい",  
							new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								Log.d(TAG, "AlertButtonYes");
								// 終了通知登録
								CreateNotification();
	
								// Quitting registers the reminder, tells native code on the GL
								// thread, then finishes. The onPause that follows registers it
								// again, which only replaces the same alarm.
								runOnGLThread(new Runnable() {
									@Override
									public void run() {
										returnCheckFinishJni();
									}
								});
	
								finish();
							} 
						}); 
	
					alertDialog.setNegativeButton("いいえ",  
							new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								// 何もしない(ダイアログが閉じられる)
							} 
						}); 
	
					alertDialog.show();
				}
			});
		}
	}

	// --------------------------------------------------------------------------------
    //
    //  Crashlyticsログ送信
    //
	// --------------------------------------------------------------------------------

    public static void SendCrashlyticsLog(final String message) {
    	if (mine != null) {
    		mine.SendCrashlyticsLogImpl(message);
    	}
    }

	/**
	 * Each call overwrites the BuricatAndroid key, so only the latest message, or the value set in
	 * onCreate, stays attached for crash reports.
	 */
	public void SendCrashlyticsLogImpl(final String message) {
		Crashlytics.setString("BuricatAndroid", message);
		
	}
}
