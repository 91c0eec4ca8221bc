package com.ixvanex.orcas.zwave.remote;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count drawn over a corner of its target view. The target is wrapped in a frame that
 * takes its place in the parent, so the badge can sit on top of it; the badge stays hidden until
 * show() is called.
 */
public class BadgeView extends TextView {
	private final GradientDrawable mBackground = new GradientDrawable();
	private final FrameLayout.LayoutParams mLayout = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Builds the badge hidden and moves the target into a new frame that holds both. When the
	 * target has no parent, the frame is not attached anywhere.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		mBackground.setCornerRadius(12);
		mBackground.setColor(0xFFFF0000);
		setBackgroundDrawable(mBackground);
		setGravity(Gravity.CENTER);
		setPadding(8, 0, 8, 0);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout frame = new FrameLayout(context);
		if (parent != null) {
			// The index and layout params are read before removeView, so the frame takes the
			// target's exact slot and size in the parent.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(frame, index, lp);
		}
		// The target fills the frame, so the frame keeps the target's size. The badge is added
		// last so it draws on top.
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		frame.addView(this, mLayout);
	}

	/**
	 * 2 is the top right corner, the one position the app asks for.
	 */
	public void setBadgePosition(int position) {
		if (position == 2)
			mLayout.gravity = Gravity.TOP | Gravity.RIGHT;
		// Reapplying the params makes a gravity change take effect. Any position other than 2
		// keeps the gravity it had.
		setLayoutParams(mLayout);
	}

	public void setBadgeColor(int color) {
		mBackground.setColor(color);
		invalidate();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		mLayout.setMargins(horizontal, vertical, horizontal, vertical);
		setLayoutParams(mLayout);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
