package com.ixvanex.orcas.zwave.remote;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists home stations, one row each as ZwaveBroadcastDevice.toString() in the given layout (a
 * TextView), and highlights the chosen row; position -1 chooses none.
 */
public class CustomArrayAdapter extends ArrayAdapter<ZwaveBroadcastDevice> {
	private int mSelectedPosition = -1;

	/**
	 * isLocal tells stations found on the LAN from saved ones; their rows differ only by the text
	 * toString gives each.
	 */
	public CustomArrayAdapter(Context context, int layout, ArrayList<ZwaveBroadcastDevice> list, boolean isLocal) {
		super(context, layout, list);
	}

	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		// Redraws every row so the row chosen before loses its highlight.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView may hand back a recycled row, so the background is set on every call.
		// Otherwise a reused row could keep another position's highlight.
		View view = super.getView(position, convertView, parent);
		view.setBackgroundColor(position == mSelectedPosition ? Color.rgb(64, 128, 192) : Color.TRANSPARENT);
		return view;
	}
}
