/*
 * Sends a switch-all on or off to every device: Zigbee bulbs in Zigbee.zigbeeClientInfoList get
 * their mode set directly, and a SWITCH_ALL command to node 255 goes through Mjview, first
 * unsecured and one second later secured. Either click switches to the complete page at once, and
 * onResume brings the main page back.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.Zigbee;
import com.ixvanex.orcas.zwave.remote.ZigbeeDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.zigbee.module.BulbControlModule;
import com.ixvanex.orcas.zwave.zigbee.node.BulbNode;

import java.util.Timer;
import java.util.TimerTask;

public class ControlDevice extends CustomActivity {
	private static final String TAG = "ControlDevice";

	static final String ADMIN_PWD = "123456";

	private String mSelectedZone;
	private ZwaveDevice mSelectedDevice;
	private int mDelay;
	private Timer runningTimer = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.control_device_layout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume returns to the main page, so the complete page from an earlier click is not
		// shown again.
		showMainPage();
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	public void finishOnClick(View v) {
		finish();
	}

	/**
	 * For on, unsecured, this builds <MESSAGE TYPE="COMMAND" VALUE="SWITCH_ALL" LEVEL="APP"
	 * SECURE="0" P1="255"><NODE ID="255"/></MESSAGE>; unlike the configuration commands it has no
	 * QUEUE attribute.
	 */
	private String generateSwitchAllCmd(int nodeId, String cmdVal, int val, int secure){
		
		
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\""+ cmdVal + "\" LEVEL=\"APP\" SECURE=\""+ secure 
				+"\" P1=\"" + val + "\"><NODE ID=\"" + nodeId + "\"/>");
		
		sb.append("</MESSAGE>");
		return sb.toString();
	}
	public void switchAllOnOnClick(View v) {

		// Only entries whose node is a bulb are changed; other Zigbee devices are skipped.
		if (Zigbee.zigbeeClientInfoList != null && Zigbee.zigbeeClientInfoList.size() > 0) {
			for (int i = 0; i < Zigbee.zigbeeClientInfoList.size(); i++) {
				ZigbeeDevice cInfo = Zigbee.zigbeeClientInfoList.get(i);
				if (cInfo.node != null && cInfo.node.isBulb()) {
					BulbNode bulb = (BulbNode) cInfo.node;
					bulb.setBulbControlMode(BulbControlModule.Mode.ON);
				}
			}
		}
		
		// send unsecured first, then the secured variant one second later
		Mjview.sendStatus(255,generateSwitchAllCmd(255, "SWITCH_ALL", 255, 0));
		// A new Timer is made on each click; after 1000 ms the secured copy is sent from the UI
		// thread via runOnUiThread.
		TimerTask timeout = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						Mjview.sendStatus(255,generateSwitchAllCmd(255, "SWITCH_ALL", 255, 1));
					}
				});
			}
		};
		Timer timer = new Timer();
		timer.schedule(timeout, 1000);
		
		// Shown straight away, without waiting for a reply or for the delayed secured send.
		showCompletePage();

	}

	public void switchAllOffOnClick(View v) {

		if (Zigbee.zigbeeClientInfoList != null && Zigbee.zigbeeClientInfoList.size() > 0) {
			for (int i = 0; i < Zigbee.zigbeeClientInfoList.size(); i++) {
				ZigbeeDevice cInfo = Zigbee.zigbeeClientInfoList.get(i);
				if (cInfo.node != null && cInfo.node.isBulb()) {
					BulbNode bulb = (BulbNode) cInfo.node;
					bulb.setBulbControlMode(BulbControlModule.Mode.OFF);
				}
			}
		}
		// Same sequence as switching on, with P1 0 instead of 255.
		Mjview.sendStatus(255,generateSwitchAllCmd(255, "SWITCH_ALL", 0, 0));
		TimerTask timeout = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						
						
						Mjview.sendStatus(255,generateSwitchAllCmd(255, "SWITCH_ALL", 0, 1));
					}
				});
			}
		};
		Timer timer = new Timer();
		timer.schedule(timeout, 1000);
		showCompletePage();
	}

	/**
	 * The two pages are exclusive: showing one sets the other to GONE.
	 */
	private void showMainPage() {
		RelativeLayout mainPage = (RelativeLayout) findViewById(R.id.mainPage);
		mainPage.setVisibility(RelativeLayout.VISIBLE);

		RelativeLayout completePage = (RelativeLayout) findViewById(R.id.setComplete);
		completePage.setVisibility(RelativeLayout.GONE);
	}

	private void showCompletePage() {
		RelativeLayout mainPage = (RelativeLayout) findViewById(R.id.mainPage);
		mainPage.setVisibility(RelativeLayout.GONE);

		RelativeLayout completePage = (RelativeLayout) findViewById(R.id.setComplete);  
		completePage.setVisibility(RelativeLayout.VISIBLE);
	}
}
