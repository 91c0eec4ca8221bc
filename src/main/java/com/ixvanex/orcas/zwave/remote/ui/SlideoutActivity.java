package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Keeps what the slide-out menu shows: a picture of the screen it opens over and the menu view
 * with its width. SlideoutHelper reads them when the menu activity starts.
 */
public class SlideoutActivity {
	static Bitmap sCover;
	static int sWidth;
	static View sMenu;

	public static void prepare(Activity activity, int id, int width, View menu) {
		View screen = activity.findViewById(id);
		// A view not yet laid out has zero size, and createBitmap rejects a zero side, so each
		// side is at least 1.
		sCover = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(sCover));
		sWidth = width;
		// These statics outlive the activity. prepare must run before the menu activity starts.
		sMenu = menu;
	}
}
