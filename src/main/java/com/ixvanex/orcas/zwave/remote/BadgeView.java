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
	private int mPosition = 2;
	private int mMarginH = 0;
	private int mMarginV = 0;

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
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(frame, index, lp);
		}
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	/**
	 * 1 top left, 2 top right, 3 bottom left, 4 bottom right, anything else the centre.
	 */
	public void setBadgePosition(int position) {
		mPosition = position;
		applyPosition();
	}

	public void setBadgeColor(int color) {
		mBackground.setColor(color);
		invalidate();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		mMarginH = horizontal;
		mMarginV = vertical;
		applyPosition();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private void applyPosition() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (mPosition) {
		case 1:
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 2:
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 3:
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 4:
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			lp.gravity = Gravity.CENTER;
			break;
		}
		lp.setMargins(mMarginH, mMarginV, mMarginH, mMarginV);
		setLayoutParams(lp);
	}
}
