package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the menu that SlideoutActivity.prepare kept on the left of its activity, under the
 * picture of the screen it opened over; open slides the picture right to uncover the menu, close
 * slides it back and finishes the activity. A tap on the picture closes the menu.
 */
public class SlideoutHelper {
	private static final int DURATION = 300;

	private final Activity mActivity;
	private ImageView mCover;

	public SlideoutHelper(Activity activity) {
		mActivity = activity;
	}

	public void activate() {
		FrameLayout root = new FrameLayout(mActivity);
		View menu = SlideoutActivity.sMenu;
		// A view may have only one parent, and the kept menu can still sit in an earlier root. It
		// is detached first, or addView throws.
		if (menu.getParent() != null)
			((ViewGroup) menu.getParent()).removeView(menu);
		root.addView(menu, new FrameLayout.LayoutParams(SlideoutActivity.sWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		mCover = new ImageView(mActivity);
		// MATRIX draws the picture unscaled from the top left, so it lines up with the screen it
		// was taken from.
		mCover.setScaleType(ImageView.ScaleType.MATRIX);
		mCover.setImageBitmap(SlideoutActivity.sCover);
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		root.addView(mCover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mActivity.setContentView(root);
	}

	public void open() {
		slide(SlideoutActivity.sWidth);
		// The cover is moved to its end place first, then animated from -width, its old place, so
		// it appears to slide right.
		TranslateAnimation anim = new TranslateAnimation(-SlideoutActivity.sWidth, 0, 0, 0);
		anim.setDuration(DURATION);
		mCover.startAnimation(anim);
	}

	public void close() {
		close(null, null);
	}

	/**
	 * Slides the menu shut, finishes its activity, then starts intent from context when one is
	 * given.
	 */
	public void close(final Context context, final Intent intent) {
		slide(0);
		// Here the cover is moved back to 0 and animated from +width, so it slides left over the
		// menu.
		TranslateAnimation anim = new TranslateAnimation(SlideoutActivity.sWidth, 0, 0, 0);
		anim.setDuration(DURATION);
		mCover.startAnimation(anim);
		// finish waits DURATION so the slide can play. overridePendingTransition(0, 0) avoids a
		// second window animation. A new activity starts only when intent is given.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
				if (intent != null)
					context.startActivity(intent);
			}
		}, DURATION);
	}

	private void slide(int offset) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCover.getLayoutParams();
		lp.leftMargin = offset;
		// The negative right margin keeps the cover its full width while it is shifted, rather
		// than squeezing it.
		lp.rightMargin = -offset;
		mCover.setLayoutParams(lp);
	}
}
