/*
 * Runs the zone menu screen: its buttons open zone setup, open the zone viewer only when a saved
 * layout exists, or close the screen.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.R;

public class ZwaveZoneLayout extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android only accepts window features before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zone_view_setup);
	}
	
public void setupZoneOnClick(View view) {
		
		Intent intent = new Intent(this, SetupZoneLayout.class);
		startActivity(intent);
	
	}


public void viewZoneOnClick(View view) {
	SharedPreferences pref = this.getSharedPreferences("zoneLayout",
            Context.MODE_PRIVATE);
	
	// A missing totZone key reads as 0, so until setup stores a positive count the view button
	// shows a toast and redirects to setup.
	int totZone = pref.getInt("totZone", 0);
	
	if(totZone > 0) {
	Intent intent = new Intent(this, ViewZoneUI.class);
	startActivity(intent);
	} else {
		Toast.makeText(this, "No layout has been setup yet", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, SetupZoneLayout.class);
		startActivity(intent);
	}
	
}

public void finishOnClick(View view) {
	finish();
}
}
