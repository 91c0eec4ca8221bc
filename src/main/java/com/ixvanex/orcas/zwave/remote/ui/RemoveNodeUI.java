/*
 * Lets the user pick a saved device from a grid and asks, through Mjview, for it to be removed as
 * a failed node. One layout holds four panes (device grid, waiting, timeout or failure message,
 * and completion), and showLayout switches between them. A tap sends the command, shows the
 * waiting pane and starts a 10-second Timer that shows the timeout pane unless a report arrives
 * first. The onReceivedXmlReportCb override maps the removal report to the completion or failure
 * pane and cancels the timer.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * runningTimer holds the single pending timeout; a report, the finish button and the cancel button
 * each cancel and clear it.
 */
public class RemoveNodeUI extends CustomActivity {
	private static final int MAIN_PAGE = 1;
	private static final int TIMEOUT_PAGE = 2;
	private static final int COMPLETE_PAGE = 3;
	private static final int WAITING_PAGE = 4;
	private Timer runningTimer = null;
	private ZwaveDevice currDevice=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.remove_node);	
	}
	@Override
	protected String getTag() {
		return "RemoveNodeUI";
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The same three-dot indicator used by the waiting pane, with starts staggered 2000 ms
		// apart.
		ImageView progress = (ImageView) findViewById(R.id.progress_bar1);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress
					.getDrawable();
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
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress2
					.getDrawable();
			frameAnimation.setCallback(progress2);
			frameAnimation.setVisible(true, true);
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
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress3
					.getDrawable();
			frameAnimation.setCallback(progress3);
			frameAnimation.setVisible(true, true);
			progress3.postDelayed(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			}, 4000);
		}
		// Sets the titles of the shared layout for removal, then opens on the device grid.
		TextView complete = (TextView) findViewById(R.id.completeTitle);
		complete.setText(R.string.removeFailedNodeDone);
		TextView title = (TextView) findViewById(R.id.titleTxt);
		title.setText(R.string.removeFailedNode);
		showMainPageLayout();
	}
	
	/**
	 * Hides all four panes, then shows the one pageID names; an unknown id leaves every pane
	 * hidden.
	 */
	private void showLayout(final int pageID) {
		final RelativeLayout devicesLayout = (RelativeLayout) findViewById(R.id.devicesLayout);
		final RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.timeoutLayout);
		final RelativeLayout watingPageLayout = (RelativeLayout)findViewById(R.id.watingPageLayout);
		
		final RelativeLayout setComplete = (RelativeLayout)findViewById(R.id.setComplete);
		devicesLayout.setVisibility(View.GONE);
		timeoutLayout.setVisibility(View.GONE);
		watingPageLayout.setVisibility(View.GONE);
		
		setComplete.setVisibility(View.GONE);
		
		
		if (pageID == MAIN_PAGE)
			devicesLayout.setVisibility(View.VISIBLE);
		else if (pageID == TIMEOUT_PAGE)
			timeoutLayout.setVisibility(View.VISIBLE);
		else if (pageID == WAITING_PAGE)
			watingPageLayout.setVisibility(View.VISIBLE);		
		else if (pageID == COMPLETE_PAGE)
			setComplete.setVisibility(View.VISIBLE);
			
	}
	private void showTimeoutPage() {
		TextView timeoutMsg = (TextView) findViewById(R.id.timeoutMsg);
		// The timeout pane also carries failure messages from showFailPage, so its text is set
		// each time it is shown.
		timeoutMsg.setText("Request Timeout");
		showLayout(TIMEOUT_PAGE);
	}
	private void showFailPage(String res) {
		TextView timeoutMsg = (TextView) findViewById(R.id.timeoutMsg);
		timeoutMsg.setText(res);
		showLayout(TIMEOUT_PAGE);
	}
	private void showCompleteLayout() {
		showLayout(COMPLETE_PAGE);
	}
	
	private void showMainPageLayout() {
		showLayout(MAIN_PAGE);
		GridView deviceList = (GridView)findViewById(R.id.deviceList);
		deviceList.setVisibility(View.VISIBLE);
		TextView emptyDevice = (TextView)findViewById(R.id.emptyDevice);
		emptyDevice.setVisibility(View.GONE);		
		// savedDeviceList must be non-null here. When it is empty, the grid is hidden and the
		// emptyDevice text is shown instead.
		if (ZwaveRemote.savedDeviceList.size()>0) {
			deviceList.setAdapter(new ImageAdapter(this));
			deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItemAtPosition goes through ImageAdapter.getItem, so this is the saved
					// device at that position.
					ZwaveDevice cInfo = (ZwaveDevice) parent.getItemAtPosition(position);
					if (cInfo != null) {
						// Each tap starts its own Timer; an earlier one from a quick repeat tap is
						// cancelled when the new one is kept in runningTimer.
						currDevice = cInfo;
						Mjview.sendStatus(cInfo.nodeId, generateNetworkCmd(cInfo.nodeId, "REMOVE_FAIL_NODE", null));	
						//show waiting page					
						showLayout(WAITING_PAGE);
						TimerTask task = new TimerTask() {
							public void run() {
								// timer thread: views must be touched on the UI thread
								runOnUiThread(new Runnable() {
									public void run() {
										showTimeoutPage();
									}
								});
							}
						};				
						Timer timer = new Timer();
						// 10*1000 ms gives a report ten seconds to arrive before the timeout pane
						// replaces the waiting pane.
						timer.schedule(task, 10*1000);
						if (runningTimer != null)
							runningTimer.cancel();
						runningTimer = timer;
					}
				}
			});
		} else {
			deviceList.setVisibility(View.GONE);
			emptyDevice.setVisibility(View.VISIBLE);
		}
	}
	private String generateNetworkCmd(int nodeId, String cmdVal, String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\""+cmdVal+"\" LEVEL=\"NETWORK\"><NODE ID=\""+nodeId+"\"/>");
		if (msg != null)
			sb.append(msg);
		sb.append("</MESSAGE>");
		return sb.toString();
	}
	@Override
	protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage zwaveMsg) {
		_Debug("received zwaveMsg.getValue()###############################"+zwaveMsg.getValue());
		// Only REMOVE_FAIL_NODE_RPT changes the pane. Content "1" shows completion, "0" and "2"
		// each show their own message, and any other content shows a generic failure. Null content
		// changes nothing.
		if (zwaveMsg.getValue().equalsIgnoreCase("REMOVE_FAIL_NODE_RPT")) {
			if (zwaveMsg.getContent() != null) {
				final String res=zwaveMsg.getContent();
				// Pane changes are posted with runOnUiThread, so views are only touched on the UI
				// thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(res.equals("0"))
							showFailPage("Node is working properly");
						else if (res.equals("1"))
							showCompleteLayout();
						else if (res.equals("2"))
							showFailPage("The failed node was not removed from the failing nodes list");
						else
							showFailPage("Removing process cannot be completed");
						
					}	
				});
			}
		}
		// The timeout is cancelled for every report received, not only for removal reports.
		if (runningTimer != null) {
			runningTimer.cancel();
		}
		runningTimer = null;
	}
	/**
	 * The timer is stopped before finishing, so its task does not fire after the screen has
	 * closed.
	 */
	public void finishOnClick(View v) {
		if (runningTimer != null) {
			runningTimer.cancel();
		}
		runningTimer = null;
		finish();
	}
	public void cancelOnClick(View v)
	{ 
		if (runningTimer != null) {
		runningTimer.cancel();
		} 
		  runningTimer = null;	
		 finish();
	
	}
	/**
	 * Reads ZwaveRemote.savedDeviceList on every call, so count and items follow the list's
	 * current contents. Every item id is 0.
	 */
	class ImageAdapter extends BaseAdapter {
		Context context;
		public ImageAdapter(Context ctx) {
			context = ctx;
		}

		public int getCount() {
			return ZwaveRemote.savedDeviceList.size();
		}

		public Object getItem(int arg0) {
			return ZwaveRemote.savedDeviceList.get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TextView deviceName = null;
			ZwaveDevice cInfo = null;
			// Past the end of the list cInfo stays null, and the view is returned without being
			// filled.
			if (position < ZwaveRemote.savedDeviceList.size())
				cInfo = ZwaveRemote.savedDeviceList.get(position);
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.assoc_grid_item,
						null);
			}
			// A recycled convertView is filled again, so it shows this position's device.
			deviceName = (TextView) view.findViewById(R.id.device_name);
			if (deviceName != null && cInfo != null) {
				deviceName.setText(cInfo.name);
				deviceName.setCompoundDrawablesWithIntrinsicBounds(0, cInfo
						.getDeviceIcon(), 0, 0);
				deviceName.setTag(cInfo);
			}
			return view;
		}
	}

}
