/*
 * Menu screen for one device, shown without a title bar. Each launch handler opens another screen
 * with the inherited mHomeId and mZwaveId passed as "homeId" and "zwaveId" extras, under
 * FLAG_ACTIVITY_NEW_TASK. Handlers take a View so they fit Android's click-callback signature.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixvanex.orcas.zwave.remote.R;

public class ManageDevice extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_device);
	}
	
	@Override
	protected String getTag() {
		return "ManageDevice";
	}
	
	public void refreshStatusOnClick(View v) {		
	}
	
	public void associationOnClick(View v) {		
        Intent intent = new Intent(this, AssociationUI.class);        
        // The extra keys "homeId" and "zwaveId" must match what the target screen reads.
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("zwaveId", mZwaveId);
        // The same flag and extras are used by all four launch handlers below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
	}
	
	public void configureOnClick(View v) {
		Intent intent = new Intent(this, ConfigurationUI.class);        
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("zwaveId", mZwaveId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
	}
	
	public void editDeviceOnClick(View v) {		
        Intent intent = new Intent(this, EditDevice.class);        
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("zwaveId", mZwaveId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
	}
	
	public void deviceDetailsOnClick(View v) {		        
        Intent intent = new Intent(this, DeviceInfoUI.class);        
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("zwaveId", mZwaveId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
	}
	
	/**
	 * Closes this menu without starting any other screen.
	 */
	public void finishOnClick(View v) {
		finish();
	}
}
