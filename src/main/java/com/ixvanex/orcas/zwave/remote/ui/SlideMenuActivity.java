/*
 * Shows a slide-out menu as soon as the activity is created and closes it when the back key is
 * pressed. The helper is kept in a static field, so other code can close the menu, or close it and
 * start a new activity, through the static methods.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

public class SlideMenuActivity extends Activity {

	/**
	 * Static, so it always refers to the helper of the most recently created instance. It stays
	 * null until onCreate has run.
	 */
	private static SlideoutHelper mSlideoutHelper;
	private static Context mCtx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mSlideoutHelper = new SlideoutHelper(this);
		// The helper is activated before it is opened.
		mSlideoutHelper.activate();
		mSlideoutHelper.open();
		
		mCtx = this;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back closes the menu through the helper and consumes the key by returning true, instead
		// of using the default back handling.
		case KeyEvent.KEYCODE_BACK:
			mSlideoutHelper.close();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	public SlideoutHelper getSlideoutHelper() {
		return mSlideoutHelper;
	}
	
	/**
	 * Calling this before any onCreate dereferences a null field and throws NullPointerException.
	 */
	public static void closeSlideMenu() {
		mSlideoutHelper.close();
	}

	public static void closeSlideMenuWithNewActivity(Context context, Intent intent) {
		mSlideoutHelper.close(context, intent);
	}
}
