package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;

/** Stand-in for GameFeat's icon ad view: a plain view from the layout that keeps its loader. */
public class GameFeatIconView extends View {

	public GameFeatAppController loader;

	public GameFeatIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addLoader(GameFeatAppController controller) {
		loader = controller;
	}
}
