package it.galsatia.redbitsdk;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity with a splash over the game from its start until checkSplash.
 */
public class RedBitCocosActivity extends Cocos2dxActivity {

	private View splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		splash = new View(this);
		splash.setBackgroundResource(R.drawable.splash);
		addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isSplashOnScreen() {

		return splash != null;
	}

	/** Reached once the game has started: removes the splash. */
	public void checkSplash() {

		if (splash != null) {
			((ViewGroup) splash.getParent()).removeView(splash);
			splash = null;
		}
	}
}
