package com.ixvanex.orcas.zwave.remote.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builder that keeps the dialog it created, so callers can test whether it is showing and attach a
 * tag to it.
 */
public class CustomTimeoutDlg extends AlertDialog.Builder {
	private AlertDialog dlg;
	private Object tag;//store the tag of the dlg
	
	public CustomTimeoutDlg(Context arg0) {
		super(arg0);
	}
	
	public void createDlg() {
		// Returns null from getDlg and false from isShowing until this is called.
		dlg = super.create();
	}
	
	public boolean isShowing() {
		return (dlg!=null && dlg.isShowing());
	}
	
	public AlertDialog getDlg() {
		return dlg;
	}

	/**
	 * @return the tag
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

}
