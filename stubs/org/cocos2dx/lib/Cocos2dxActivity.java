package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity. The engine and its renderer are not rebuilt: this
 * only shows the view that onCreateView returns and runs GL-thread work at once.
 */
public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** There is no GL thread here: the runnable runs on the caller's thread. */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
