/*
 * Lets the user write one configuration parameter (number, size, value) to a device chosen in a
 * spinner, then waits for the device to report back. The learn button validates the three fields
 * and calls setParam, which sends CONFIG_SET at once and CONFIG_GET one second later through
 * Mjview, then arms a 60 second timeout. If onReceivedXmlReportCb sees CONFIG_RPT first, it
 * cancels that timeout and shows the complete page; otherwise the timer shows the timeout page.
 * Each page is a RelativeLayout in one layout, and only its visibility is switched. The static
 * fields let the static page methods and timer callbacks reach the most recently created instance.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigurationUI extends CustomActivity {
	/**
	 * Static so that the static showCompletePage and showTimeoutPage can reach views; each
	 * onCreate overwrites them with the newest instance.
	 */
	private static Context mContext;
	private static Activity mActivity;
	/**
	 * Node the commands go to: taken from the intent at creation, then overwritten from the
	 * spinner label each time the learn button passes validation.
	 */
	private static int nodeId;
	/**
	 * Counted from when CONFIG_GET is sent, so the timeout page appears about 61 seconds after the
	 * learn tap.
	 */
	private final static int CONFIGURATION_TIMEOUT = 60 * 1000; // 60 seconds
	/**
	 * Holds the timer that will show the timeout page; it is set only once CONFIG_GET has gone
	 * out, and cancelling it is what stops the timeout page from appearing.
	 */
	private Timer runningTimer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configuration_layout);

		mActivity = this;
		mContext = this;
		// 0 means no device was passed in, and onStart then fills the spinner with every saved
		// device instead of just one.
		nodeId = getIntent().getIntExtra("nodeId", 0);

	}

	@Override
	protected String getTag() {
		return "ConfigurationUI";
	}

	@Override
	protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage msg) {

		// Any CONFIG_RPT message counts as the answer; its node and parameter are not compared
		// with what was sent.
		if (msg.getValue().equalsIgnoreCase("CONFIG_RPT")) {
			
			if (runningTimer != null)
				runningTimer.cancel();
			runningTimer = null;
			
			showCompletePage();
		}

	}
	/**
	 * Leaves setComplete as it is; only onStart, showCompletePage and showTimeoutPage change that
	 * layout.
	 */
	void showMainPage(){
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.setParamLayout);
		ll.setVisibility(View.VISIBLE);
		RelativeLayout tll = (RelativeLayout) findViewById(R.id.watingPageLayout);
		tll.setVisibility(View.GONE);
		
		RelativeLayout timell = (RelativeLayout) findViewById(R.id.timeoutLayout);
		timell.setVisibility(View.GONE);
		
	}
	void showWaitingPage(){
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.setParamLayout);
		ll.setVisibility(View.GONE);
		RelativeLayout tll = (RelativeLayout) findViewById(R.id.watingPageLayout);
		tll.setVisibility(View.VISIBLE);
		RelativeLayout timell = (RelativeLayout) findViewById(R.id.timeoutLayout);
		timell.setVisibility(View.GONE);
		
		
	}
	/**
	 * Goes through mActivity rather than this because it is static and is also reached from the
	 * report callback.
	 */
	static void showCompletePage(){
		RelativeLayout ss = (RelativeLayout) mActivity.findViewById(R.id.setComplete);
		ss.setVisibility(View.VISIBLE);
		
		RelativeLayout ll = (RelativeLayout) mActivity.findViewById(R.id.setParamLayout);
		ll.setVisibility(View.GONE);
		RelativeLayout tll = (RelativeLayout) mActivity.findViewById(R.id.watingPageLayout);
		tll.setVisibility(View.GONE);
		
		RelativeLayout timell = (RelativeLayout) mActivity.findViewById(R.id.timeoutLayout);
		timell.setVisibility(View.GONE);
		
	}
	static void showTimeoutPage(){
		RelativeLayout ss = (RelativeLayout) mActivity.findViewById(R.id.setComplete);
		ss.setVisibility(View.GONE);
		
		RelativeLayout ll = (RelativeLayout) mActivity.findViewById(R.id.setParamLayout);
		ll.setVisibility(View.GONE);
		RelativeLayout tll = (RelativeLayout) mActivity.findViewById(R.id.watingPageLayout);
		tll.setVisibility(View.GONE);
		
		RelativeLayout timell = (RelativeLayout) mActivity.findViewById(R.id.timeoutLayout);
		timell.setVisibility(View.VISIBLE);
		
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Resets to the form page on every start, so returning to the activity never shows an old
		// waiting or timeout page.
		final RelativeLayout ll = (RelativeLayout) findViewById(R.id.setParamLayout);
		ll.setVisibility(View.VISIBLE);
		final RelativeLayout tll = (RelativeLayout) findViewById(R.id.watingPageLayout);
		tll.setVisibility(View.GONE);
		RelativeLayout timell = (RelativeLayout) findViewById(R.id.timeoutLayout);
		timell.setVisibility(View.GONE);
		RelativeLayout ss = (RelativeLayout) findViewById(R.id.setComplete);
		ss.setVisibility(View.GONE);
		
		// The close, abort, finish and cancel buttons all end the activity.
		ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}

		});
		Button finishBtn = (Button)findViewById(R.id.abort);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}

		});
		Button finish2Btn = (Button)findViewById(R.id.finish);
		finish2Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}

		});
		Button cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}

		});
		
		// These three buttons all return to the form without changing the entered values.
		Button configureAgain = (Button)findViewById(R.id.configureBtn);
		configureAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMainPage();
			}
		});
		Button configure2Btn = (Button)findViewById(R.id.configure2Btn);
		configure2Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMainPage();
			}
		});
		Button exit = (Button)findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMainPage();
			}
		});
		
		final EditText sizeTxt = (EditText)findViewById(R.id.sizeTxt);
		final EditText valueTxt = (EditText)findViewById(R.id.valueTxt);
		final EditText paramTxt = (EditText)findViewById(R.id.paramTxt);
		final Spinner deviceList = (Spinner)findViewById(R.id.deviceList);
		Button learnBtn = (Button)findViewById(R.id.learnBtn);
		learnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Editable s = sizeTxt.getText();
				Editable v = valueTxt.getText();
				Editable p = paramTxt.getText();
				
				// Blank or whitespace-only fields, or no device to pick, are rejected before any parsing.
				if(s == null || s.toString().trim().length() <= 0 
						|| v == null || v.toString().trim().length() <=0 
						|| p == null || p.toString().trim().length() <=0 || deviceList.getSelectedItem() == null){
					
					Toast.makeText(ConfigurationUI.this, getString(R.string.pleaseEnterValidValue), Toast.LENGTH_SHORT).show();
					
				}else{
					// For a label "Lamp (12)" the text between the last "(" and the last ")" is
					// "12", so a name such as "Hall (a) (7)" still yields "7".
					String cId = deviceList.getSelectedItem().toString();
					String size = s.toString();
					String val = v.toString();
					String param = p.toString();
					int sizeInt =0;
					int valInt =0;
					int paramInt = -1;
					boolean valOk = true;
					// the spinner entries have the form "name (nodeId)"; the name may hold brackets too
					String id = cId.substring(cId.lastIndexOf("(") + 1,cId.lastIndexOf(")"));
					_Debug("selected node Id======================" + id);
					// If the label's id is not a number, nodeId keeps its earlier value.
					try {
						nodeId = Integer.parseInt(id);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// On a parse failure sizeInt stays 0, which the check below refuses; "abc" is
					// therefore rejected like "0".
					try {
						sizeInt = Integer.parseInt(size);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					try {
						// A failed parse is refused by the check below.
						valInt = Integer.parseInt(val);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						valOk = false;
					}
					// On a parse failure paramInt stays -1 and is refused below.
					try {
						paramInt = Integer.parseInt(param);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// Size 0, negative parameter numbers and unreadable values are refused; negative
					// values and sizes are passed through.
					if(sizeInt == 0 || paramInt < 0 || !valOk){
						Toast.makeText(ConfigurationUI.this, getString(R.string.pleaseEnterValidValue), Toast.LENGTH_SHORT).show();
					}else{
						// setParam reads the static nodeId just taken from the spinner; the
						// waiting page is shown even if that node is not found.
						setParam(paramInt, valInt, sizeInt);
						
						showWaitingPage();
					}
				}
				
			}
		});
		
		_Debug("node id===============================" + nodeId);
		// With no node passed in, the spinner lists every saved device as "name (nodeId)",
		// skipping null entries; otherwise it holds only the one device.
		if(nodeId == 0){
			_Debug("saved device list size==========================" + ZwaveRemote.savedDeviceList.size());
			if(ZwaveRemote.savedDeviceList != null && ZwaveRemote.savedDeviceList.size() > 0){
				ArrayList<String> devName = new ArrayList<String>();
				for(int i =0; i < ZwaveRemote.savedDeviceList.size(); i++){
					ZwaveDevice cInfo = ZwaveRemote.savedDeviceList.get(i);
					if(cInfo != null){
						devName.add(cInfo.name + " (" + cInfo.nodeId + ")");
					}
					
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,devName);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				deviceList.setAdapter(adapter);
			}
		}else{
			ZwaveDevice info = ZwaveRemote.getDevice(nodeId);
			if(info != null){
				String[] p = {info.name + " (" + info.nodeId + ")"};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,p);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				deviceList.setAdapter(adapter);
			}
			
		}

		
		// progress
		ImageView progress = (ImageView) findViewById(R.id.progress_bar1);
		// Each progress image is an AnimationDrawable; starting it is posted to the view's queue
		// rather than done directly inside onStart.
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);

			final AnimationDrawable frameAnimation = (AnimationDrawable) progress.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);

			progress.post(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			});
		}
		
		ImageView progress2 = (ImageView) findViewById(R.id.progress_bar2);
		if (progress2 != null) {
			progress2.setVisibility(View.VISIBLE);

			final AnimationDrawable frameAnimation = (AnimationDrawable) progress2.getDrawable();
			frameAnimation.setCallback(progress2);
			frameAnimation.setVisible(true, true);

			// The second and third animations start 2 and 4 seconds after the first, so the three
			// run out of step.
			progress2.postDelayed(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			}, 2000);
		}
		
		ImageView progress3 = (ImageView) findViewById(R.id.progress_bar3);
		if (progress3 != null) {
			progress3.setVisibility(View.VISIBLE);

			final AnimationDrawable frameAnimation = (AnimationDrawable) progress3.getDrawable();
			frameAnimation.setCallback(progress3);
			frameAnimation.setVisible(true, true);

			progress3.postDelayed(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			}, 4000);
		}
		
	}
	/**
	 * For secure node 5, param 3, size 1, value 255 and defaultSize 0 this builds <MESSAGE
	 * TYPE="COMMAND" VALUE="CONFIG_SET" LEVEL="APP" SECURE="1" QUEUE="0" P1="0" P2="3" P3="1"
	 * P4="255"><NODE ID="5"/></MESSAGE>.
	 */
	private String generateConfigurationSetCmd(int nodeId, String cmdVal, int defaultSize, int param, int size, int val){
		ZwaveDevice cInfo = ZwaveRemote.getDevice(nodeId);
		// An unknown node, or flags other than 1, give SECURE="0" and QUEUE="0".
		int secure = 0;
		int queue = 0;
		if(cInfo != null && cInfo.isSecure == 1){
			
			secure =1;
		}
		if(cInfo != null && cInfo.needQueue == 1){
			
			queue =1;
		}
		StringBuffer sb = new StringBuffer();
		
		sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\""+ cmdVal + "\" LEVEL=\"APP\" SECURE=\""+ secure +"\" QUEUE=\"" + queue +"\" P1=\"" + defaultSize +"\" P2=\"" + param 
				+ "\" P3=\"" + size + "\" P4=\"" + val + "\"><NODE ID=\"" + nodeId + "\"/>");
		
		sb.append("</MESSAGE>");
		return sb.toString();
	}
	/**
	 * Same attributes as the set command, but P1 carries the parameter number and there is no size
	 * or value.
	 */
	private String generateConfigurationGetCmd(int nodeId, String cmdVal, int param){
		ZwaveDevice cInfo = ZwaveRemote.getDevice(nodeId);
		int secure = 0;
		int queue = 0;
		if(cInfo != null && cInfo.isSecure == 1){
			
			secure =1;
		}
		if(cInfo != null && cInfo.needQueue == 1){
			
			queue =1;
		}
		StringBuffer sb = new StringBuffer();
		
		sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\""+ cmdVal + "\" LEVEL=\"APP\" SECURE=\""+ secure +"\" QUEUE=\"" + queue +"\" P1=\"" + param +"\">" + "<NODE ID=\"" + nodeId + "\"/>");
		
		sb.append("</MESSAGE>");
		return sb.toString();
	}
	/**
	 * Sends CONFIG_SET now, then on a timer thread one second later sends CONFIG_GET and starts
	 * the 60 second timeout; the page change is left to the caller.
	 */
	void setParam(int param, int val, int size) {
		_Debug("setParam!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// If nodeId matches no saved device, nothing is sent and no timeout is armed.
		final ZwaveDevice cInfo = ZwaveRemote.getDevice(nodeId);
		if (cInfo != null) {
			
			// Cancels a timeout left over from an earlier attempt so it cannot show the timeout
			// page over the new one.
			if (runningTimer != null)
				runningTimer.cancel();
			
			// P1 is 1 only when size is 0; the learn button refuses size 0, so from there P1 is
			// always 0.
			int defaultSize = 0;
			if(size == 0){
				defaultSize = 1;
			}
			Mjview.sendStatus(cInfo.nodeId, this.generateConfigurationSetCmd(cInfo.nodeId, "CONFIG_SET", defaultSize, param, size, val));
			final TimerTask timeout = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, and Android views may only be
					// changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ConfigurationUI.showTimeoutPage();
						}
					});
				}
			};
			final int p = param;
			// after one second, request the parameter back and wait for the report
			TimerTask sendConfigGetTimer = new TimerTask() {
				@Override
				public void run(){
					
					Mjview.sendStatus(cInfo.nodeId, generateConfigurationGetCmd(cInfo.nodeId, "CONFIG_GET", p));
					// The timeout is armed only after CONFIG_GET is sent, and runningTimer is
					// replaced here from the timer thread.
					Timer timer = new Timer();
					timer.schedule(timeout, CONFIGURATION_TIMEOUT);
					runningTimer = timer;
				}
			};
			Timer timer = new Timer();
			// The one second delay puts CONFIG_GET after CONFIG_SET; this Timer itself is not kept
			// in runningTimer.
			timer.schedule(sendConfigGetTimer, 1000);
			
			
			
		}
	}


	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
