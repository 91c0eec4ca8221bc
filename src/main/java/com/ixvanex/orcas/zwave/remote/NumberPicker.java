/*
 * Lays out a minus button, a text field that takes the spare width and a plus button in one row.
 * Only the buttons apply the range: typed text is kept as entered, and setRange does not recheck
 * the current text.
 */
package com.ixvanex.orcas.zwave.remote;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A whole number between a lower and an upper bound, typed in or stepped by one with the - and +
 * buttons on either side.
 */
public class NumberPicker extends LinearLayout {
	private final EditText mText;
	private int mStart = 0;
	private int mEnd = 100;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mText = new EditText(context);
		mText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mText.setGravity(Gravity.CENTER);
		addView(stepButton(context, "-", -1));
		addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(stepButton(context, "+", 1));
	}

	private Button stepButton(Context context, String label, final int step) {
		Button b = new Button(context);
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int val;
				try {
					// Text that is empty or not a number falls back to the lower bound; otherwise
					// one step is added and the result is clamped, so with the default 0 to 100 a
					// plus on "100" stays 100.
					val = Integer.parseInt(getText().trim()) + step;
				} catch (NumberFormatException e) {
					val = mStart;
				}
				setText(String.valueOf(Math.max(mStart, Math.min(mEnd, val))));
			}
		});
		return b;
	}

	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
	}

	public void setText(String text) {
		mText.setText(text);
	}

	public String getText() {
		return mText.getText().toString();
	}
}
