/*
 * Asks one Z-Wave node to send its node information again and shows a waiting, timeout or complete
 * panel for the exchange. onCreate sends a REQUEST_NODE_INFO command through Mjview.sendStatus,
 * flags the device record, and startGetNodeInfoUI shows the waiting panel and arms a 30-second
 * timer that switches to the timeout panel. When onReceivedXmlReportCb gets a REQ_NODE_INFO_REPORT
 * with a positive node id, generic type and command-class count for a flagged device, it stores
 * the data and sends WU_NO_MORE_INFO. It then clears the flag, cancels the timer and shows the
 * complete panel. The abort, finish and timeout OK buttons cancel and null the shared timer before
 * closing.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.Timer;
import java.util.TimerTask;

public class GetNodeInfo extends CustomActivity {
	/**
	 * Node the command is routed to and whose device record gets the request flag; 0 when the
	 * "nodeID" extra is absent.
	 */
	private int nodeID;
	/**
	 * Node id written into the command XML itself, read from the "deviceNodeID" extra (0 if
	 * absent).
	 */
	private int devNodeID;
	/**
	 * Static, so one timer reference is shared by every instance of this activity rather than held
	 * per screen.
	 */
	private static Timer nodeInfoTimer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_node_info);

		Intent intent = getIntent();
		nodeID = intent.getIntExtra("nodeID", 0);
		devNodeID = intent.getIntExtra("deviceNodeID", 0);
		
		// A missing extra gives 0, which passes this test; only a negative id skips the request
		// and goes straight to the timeout panel.
		if(nodeID >= 0){
			_Debug("nodeID extra received="+nodeID);
			_Debug("devNodeID extra received="+devNodeID);
			
			// The request is sent before the flag is set and before the timer starts.
			Mjview.sendStatus(nodeID, generateAppRequestCmd(devNodeID,"REQUEST_NODE_INFO", null));
			
			// The flag set next is what lets the report handler send WU_NO_MORE_INFO and show the
			// complete panel.
			ZwaveDevice devInfo = ZwaveRemote.getDevice(nodeID);
			//mark a flag so when the GET nodeinfo and ask for complete msg is reported
			//we can make a call to "WU_NO_MORE_INFO"
			devInfo.hasNodeInfoReq = true;
			startGetNodeInfoUI();
		}else{
			viewGetNodeInfoTimeOutUI();
		}
		
		
	}


	@Override
	protected void onStart(){
		super.onStart();

		// Six progress animations are started in two rows; in each row the first starts at once
		// and the rest after a delay, giving a staggered effect.
		ImageView progress = (ImageView) findViewById(R.id.inclusion_progress_bar1);
		if (progress != null) {
			progress.setVisibility(ImageView.VISIBLE);
			// The cast requires the image's drawable to be an AnimationDrawable, otherwise a
			// ClassCastException is thrown.
			final AnimationDrawable frameAnimation = (AnimationDrawable)progress.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);
			// Posting defers start() to the view's message queue, after the view is attached,
			// instead of running it during onStart.
			progress.post(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			});
		}

		progress = (ImageView) findViewById(R.id.inclusion_progress_bar2);
		if (progress != null) {
			progress.setVisibility(ImageView.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable)progress.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);
			progress.postDelayed(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			}, 2000);
		}

		progress = (ImageView) findViewById(R.id.inclusion_progress_bar3);
		if (progress != null) {
			progress.setVisibility(ImageView.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable)progress.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);
			progress.postDelayed(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			}, 4000);
		}

		progress = (ImageView) findViewById(R.id.progress_bar1);
		if (progress != null) {
			progress.setVisibility(ImageView.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable)progress.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);
			progress.post(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			});
		}

		progress = (ImageView) findViewById(R.id.progress_bar2);
		if (progress != null) {
			progress.setVisibility(ImageView.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable)progress.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);
			progress.postDelayed(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			}, 2000);
		}

		progress = (ImageView) findViewById(R.id.progress_bar3);
		if (progress != null) {
			progress.setVisibility(ImageView.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable)progress.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);
			// This last bar waits 6000 ms, whereas the matching bar in the first row waits 4000
			// ms.
			progress.postDelayed(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			}, 6000);
		}

		Button finishGetNode = (Button)findViewById(R.id.finishGetNode);
		finishGetNode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Cancelling stops a pending timeout from switching panels after the screen
				// closes; the null lets later checks skip it.
				if (nodeInfoTimer != null) {
					nodeInfoTimer.cancel();
				}

				nodeInfoTimer = null;
				finish();
			}
		});
	}

	@Override
	protected String getTag() {
		return "GetNodeInfo";
	}

	/**
	 * Only reports whose value equals REQ_NODE_INFO_REPORT, ignoring case, are acted on; all
	 * others are just logged.
	 */
	protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage zwaveMsg) {
		String val = zwaveMsg.getValue();
		_Debug("\n\n\n\nreceive xml report########## "+val +"\n\n\n\n");
		
		//handle the cmd, REQ_NODE_INFO_REPORT
		if(val.equalsIgnoreCase("REQ_NODE_INFO_REPORT")){
			_Debug("generic="+zwaveMsg.getParam1());
			_Debug("totCmdClass="+zwaveMsg.getParam2());
			_Debug("cmdClass="+zwaveMsg.getParam3());
			_Debug("nodeId="+zwaveMsg.getNodeID());
			int nodeId = 0;
			int generic = 0;
			int totCmdClass = 0;
			
			// Parsing stops at the first bad field, leaving it and the later fields at 0; node "5"
			// with generic "x" gives 5, 0, 0, which fails the check below.
			try{
				nodeId = Integer.parseInt(zwaveMsg.getNodeID());
				generic = Integer.parseInt(zwaveMsg.getParam1());
				totCmdClass = Integer.parseInt(zwaveMsg.getParam2());
			}catch (Exception e){				
			}
			
			// All three numbers must be positive; a report with zero command classes is dropped
			// without storing anything.
			if(nodeId > 0 && generic > 0 && totCmdClass > 0){
				updateDeviceNodeInfo(nodeId, generic,totCmdClass, zwaveMsg.getParam3());
				ZwaveDevice cInfo = ZwaveRemote.getDevice(nodeId);
				//update the devInfo to database
				updateDeviceDb(cInfo);
				// Reports for devices without the flag are still stored, but the panel stays as it
				// is and no reply is sent.
				if (cInfo.hasNodeInfoReq) {
					Mjview.sendStatus(nodeId, generateAppRequestCmd(nodeId,"WU_NO_MORE_INFO", null));
					cInfo.hasNodeInfoReq = false;

					Log.d("ZwaveRemote>>>>>>>>>>>>>>>>>>>>>>", "REQ_NODE_INFO_REPORT: " + zwaveMsg.getContent() + ", value: " + zwaveMsg.getValue()+" isBatteryOperated");
					if (nodeInfoTimer != null) {
						nodeInfoTimer.cancel();
					}

					// The node id is shown as the raw string from the message, not the parsed
					// number.
					viewGetNodeInfoCompleteUI(zwaveMsg.getNodeID());
					_Debug("get node info ok@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				}				
			}					
		}
	}

	public void finishOnClick(View v) {
		finish();
	}
	
	/**
	 * Builds the command XML around cmdVal and nodeId, e.g. 5 and "REQUEST_NODE_INFO" give
	 * <MESSAGE TYPE="COMMAND" VALUE="REQUEST_NODE_INFO" LEVEL="APP"><NODE ID="5"/></MESSAGE>.
	 */
	private String generateAppRequestCmd(int nodeId, String cmdVal, String msg){
		StringBuffer sb = new StringBuffer();
		sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\""+cmdVal+"\" LEVEL=\"APP\">");
		sb.append("<NODE ID=\""+ nodeId+"\"/>");
		sb.append("</MESSAGE>");
		return sb.toString();
	}
	
	
	private void startGetNodeInfoUI() {

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.getNodeInfoLayout);
		layout.setVisibility(RelativeLayout.VISIBLE);

		RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.getNodeInfoTimeoutLayout);
		timeoutLayout.setVisibility(RelativeLayout.GONE);

		RelativeLayout completeLayout = (RelativeLayout) findViewById(R.id.getNodeInfoCompleteLayout);
		completeLayout.setVisibility(RelativeLayout.GONE);

		// The timer runs once on its own background thread 30000 ms later, so the panel change is
		// passed to runOnUiThread because views may only be changed on the UI thread.
		nodeInfoTimer = new Timer();
		nodeInfoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.getNodeInfoLayout);
						layout.setVisibility(RelativeLayout.GONE);

						RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.getNodeInfoTimeoutLayout);
						timeoutLayout.setVisibility(RelativeLayout.VISIBLE);

						TextView timeoutMsg = (TextView) findViewById(R.id.timeoutMsg);
						timeoutMsg.setText(getString(R.string.getNodeInfoTimeout));

						// The OK button's listener is attached only when the timeout fires.
						Button okBtn = (Button) findViewById(R.id.okBtnGetNode);
						okBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								if (nodeInfoTimer != null) {
									nodeInfoTimer.cancel();
								}

								nodeInfoTimer = null;
								finish();
							}
						});
					}
				});
				_Debug("get Node Info timeout");
			}
		}, 30000); // 30 seconds

		// Abort leaves the device flag set; a later matching report would still be handled.
		Button abort = (Button)findViewById(R.id.abort);
		abort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (nodeInfoTimer != null) {
					nodeInfoTimer.cancel();
				}

				nodeInfoTimer = null;
				finish();
				_Debug("abort get nodeid##############");	
			}
		});
	}

	/**
	 * Shows the success panel with the node id and hides the waiting and timeout panels.
	 */
	private void viewGetNodeInfoCompleteUI(String node) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.getNodeInfoCompleteLayout);
		layout.setVisibility(RelativeLayout.VISIBLE);

		TextView idReceived = (TextView)findViewById(R.id.nodeReceived);
		idReceived.setText("Node info received from node id :" +node);

		RelativeLayout getNodeInfoLayout = (RelativeLayout) findViewById(R.id.getNodeInfoLayout);
		getNodeInfoLayout.setVisibility(RelativeLayout.GONE);

		RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.getNodeInfoTimeoutLayout);
		timeoutLayout.setVisibility(RelativeLayout.GONE);
	}

	/**
	 * Shows the timeout panel with no timer involved, used when onCreate gets a negative node id.
	 */
	private void viewGetNodeInfoTimeOutUI() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.getNodeInfoCompleteLayout);
		layout.setVisibility(RelativeLayout.GONE);

		RelativeLayout getNodeInfoLayout = (RelativeLayout) findViewById(R.id.getNodeInfoLayout);
		getNodeInfoLayout.setVisibility(RelativeLayout.GONE);

		RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.getNodeInfoTimeoutLayout);
		timeoutLayout.setVisibility(RelativeLayout.VISIBLE);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
