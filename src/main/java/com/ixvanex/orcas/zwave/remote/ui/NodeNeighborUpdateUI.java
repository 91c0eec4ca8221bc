/*
 * Runs a neighbor update over every saved Z-Wave device, one node at a time, and shows each
 * device's progress or result as a row. onStart fills mNodeNeighborList with the node ids of
 * ZwaveRemote.savedDeviceList, marks each device -1, draws an animated row for each, and sends the
 * command for the head of the queue through Mjview. Replies arrive on mRefreshHandler, which
 * onResume registers with Mjview. Raw XML text is handed to XmlParser, whose FINISH_PARSING
 * message comes back to the same handler. Each report settles the head device, removes it, redraws
 * all rows and sends the next command, so at most one request is out at a time; when the queue
 * empties, the subtitle shows the totals.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlParser;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Timer;

import org.xml.sax.InputSource;

/**
 * The activity, context and queue are static so that the static updateUI and updateSubTitle can
 * reach them from the handler.
 */
public class NodeNeighborUpdateUI extends Activity{

	private static Timer dlgTimer = null;
	private static final String TAG = "NodeNeighborUpdate";
	private static Context mContext = null;
	private XmlParser mParser;
	/**
	 * Holds the last raw XML text handed to the parser, so an identical buffer arriving again is
	 * not parsed a second time.
	 */
	private String xmlContent = null;
	/**
	 * Queue of node ids still waiting for a report; index 0 is the node whose command is
	 * outstanding. Being static, it is shared by every instance of this screen.
	 */
	private static ArrayList<Integer> mNodeNeighborList;
	private static Activity mActivity;
	/**
	 * Takes two kinds of message: raw status updates from Mjview (MESSAGE_STATUS_UPDATE) and parse
	 * results from mParser (FINISH_PARSING). The no-argument Handler binds to the looper of the
	 * thread that builds the activity, so both cases run on that thread.
	 */
	Handler mRefreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String buffer;
			switch (msg.what){
			case ZwaveRemote.MESSAGE_STATUS_UPDATE: { // status update
				Log.d(TAG, "received MESSAGE_STATUS_UPDATE");
				// arg1 names the task and arg2 its status. Only task 2 is handled; any other task
				// falls through with no effect.
				int task = msg.arg1;
				int status = msg.arg2;
				switch (task) {
				case 2: // XML received
					// A negative status opens a disconnect dialog, a positive one carries XML in
					// obj, and a status of exactly 0 is ignored.
					if (status <= -1) {
						runOnUiThread(new Runnable() {
							public void run() {
								new AlertDialog.Builder(NodeNeighborUpdateUI.this)
										.setMessage("Sender disconnected")
										.setPositiveButton("OK", null).create()
										.show();
							}
						});
					} else if (status > 0) {
						buffer = (String) msg.obj;
						Log.d(TAG, "string bbuffer" + buffer);
						// Skipping a buffer equal to xmlContent means the same report delivered
						// twice settles only one device, not two.
						if (xmlContent != null && xmlContent.equals(buffer)) {
						} else {
							xmlContent = buffer;
							updateXmlData(buffer);
						}
					}
					break;
				}
				} break;
			case XmlParser.FINISH_PARSING: { // parsed XML
				Object obj = msg.obj;
				if (obj != null && obj instanceof XmlZwave) {
					XmlZwave zwave = (XmlZwave) obj;
					if (zwave.isMessageTag()) {
						XmlZwave.XmlZwaveMessage zwaveMsg = zwave.getMessage();
						if (zwaveMsg != null) {
							Toast.makeText(getApplicationContext(), "Message: " + zwaveMsg.getContent() + ", value: " + zwaveMsg.getValue(), Toast.LENGTH_LONG).show();
							_Debug("getting "+zwaveMsg.getValue());
							// Every parsed message is shown as a toast first, but only
							// neighbor-update reports move the queue on.
							if (zwaveMsg.getValue().equalsIgnoreCase("UPDATE_NODE_NEIGHBOR_RPT")) {
								_Debug("zzwave msg content "+zwaveMsg.getContent());
								String statusStr = zwaveMsg.getContent();
								// Maps the report content to the status stored on the device: "34"
								// gives 1, "35" gives 0, "33" gives -1 and anything else gives -2.
								// Only 1 and 0 pass the status > -1 check below, so the other
								// codes leave the head node in the queue, still waiting.
								int status = -2;
								if (statusStr.equals("33")) {
									status = -1;
								} else if (statusStr.equals("34")) { // UPDATE_STATUS_SUCCESS
									status = 1;
								} else if (statusStr.equals("35")) { // UPDATE_STATUS_FAIL
									status = 0;
								}
								if (mNodeNeighborList != null && mNodeNeighborList.size() >0 && status > -1) {
									// The report is credited to the head of the queue; no node id
									// is read from the message itself.
									int currId = mNodeNeighborList.get(0);
									// A head id that getDevice cannot resolve is still removed
									// from the queue, so it does not block the nodes behind it.
									ZwaveDevice cInfo = ZwaveRemote.getDevice(currId);
									if (cInfo != null) {
										cInfo.nodeUpdateStatus = status;
									}
									mNodeNeighborList.remove(0);
									//update UI
									updateUI();
									if (mNodeNeighborList.size()>0) {
										int id = mNodeNeighborList.get(0);
										ZwaveDevice c = ZwaveRemote.getDevice(id);
										if (c != null) {
											// The next command goes out only after the previous
											// report, which keeps one request outstanding at a
											// time.
											Mjview.sendStatus(id,generateUpdateNeighbor(id, "UPDATE_NODE_NEIGHBOR", null));
										} // device is null;
									} else { // done with all devices
										// Totals are written once, after the last queued node has
										// reported.
										updateSubTitle();
									}
								}
							}
						}
					}
				}
				}
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.neighbor_update_layout);
		// Each new instance overwrites these static references, so the static helpers act on the
		// newest screen.
		mActivity = this;
		mContext = this;
		// The parser posts its result to mRefreshHandler as FINISH_PARSING; XmlZwave is registered
		// as the root tag it builds, which the handler then checks for with instanceof.
		mParser = new XmlParser(mRefreshHandler);
		mParser.addRootTag(new XmlZwave());
	}
	
	/**
	 * Nothing is returned here; the parsed result is consumed by the handler's FINISH_PARSING
	 * case.
	 */
	private void updateXmlData(String buffer) {
		if (this.mParser != null) {
			InputSource s = new InputSource(new StringReader(buffer));
			this.mParser.starParsing(s);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onStart() {
		super.onStart();
		
		Button abort = (Button) findViewById(R.id.abort);
		ImageButton closeBtn = (ImageButton)findViewById(R.id.closeBtn);
		abort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// closeBtn is wired only when the layout has it, while abort is used without a null check.
		if (closeBtn!=null)
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout sView = (LinearLayout)findViewById(R.id.nodeViewList);
		// Every device is reset to -1 (in progress) before the first request, so stale results
		// from an earlier run never show. A screen that already lists its rows is coming back
		// to a run it started, which goes on.
		if (ZwaveRemote.savedDeviceList != null && sView.getChildCount() == 0) {
			mNodeNeighborList = new ArrayList<Integer>();
			// Ends as the first non-null device in the list, or null if every entry is null; the
			// first request is sent only when it is set.
			ZwaveDevice nodeUpdate = null;
			_Debug("device list size="+ZwaveRemote.savedDeviceList.size());
			for (int i=0; i<ZwaveRemote.savedDeviceList.size(); i++) {
				ZwaveDevice cInfo = ZwaveRemote.savedDeviceList.get(i);
				if (nodeUpdate == null)
					nodeUpdate = cInfo;
				if (cInfo != null) {
					cInfo.nodeUpdateStatus = -1;
					mNodeNeighborList.add(cInfo.nodeId);
					LayoutInflater inflater = (LayoutInflater)(NodeNeighborUpdateUI.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
					View view = inflater.inflate(R.layout.node_neighbor_list_layout, null);
					TextView devName = (TextView)view.findViewById(R.id.deviceName);
					if (cInfo.name != null)
						devName.setText(cInfo.name);
					ImageView progress = (ImageView)view.findViewById(R.id.progress_bar1);
					if (progress != null) {
						progress.setVisibility(View.VISIBLE);
						// The three dots start their animations 0, 2000 and 4000 ms apart, so they
						// pulse in turn. start() is posted rather than called at once, so it runs
						// on a later pass of the UI thread.
						final AnimationDrawable frameAnimation = (AnimationDrawable)progress.getDrawable();
						frameAnimation.setCallback(progress);
						frameAnimation.setVisible(true, true);
						progress.post(new Runnable()
				          {
				            public void run()
				            {
				              if (frameAnimation != null)
				                frameAnimation.start();
				            }
				          });
					}
					ImageView progress2 = (ImageView)view.findViewById(R.id.progress_bar2);
					if (progress2 != null) {
						progress2.setVisibility(View.VISIBLE);
						final AnimationDrawable frameAnimation = (AnimationDrawable)progress2.getDrawable();
						frameAnimation.setCallback(progress2);
						frameAnimation.setVisible(true, true);
						progress2.postDelayed(new Runnable()
				          {
				            public void run()
				            {
				              if (frameAnimation != null)
				                frameAnimation.start();
				            }
				          }, 2000);
					}
					ImageView progress3 = (ImageView)view.findViewById(R.id.progress_bar3);
					if (progress3 != null) {
						progress3.setVisibility(View.VISIBLE);
						final AnimationDrawable frameAnimation = (AnimationDrawable)progress3.getDrawable();
						frameAnimation.setCallback(progress3);
						frameAnimation.setVisible(true, true);
						progress3.postDelayed(new Runnable()
				          {
				            public void run()
				            {
				              if (frameAnimation != null)
				                frameAnimation.start();
				            }
				          }, 4000);
					}
					sView.addView(view);
				}
			}
			if (mNodeNeighborList.size() >0 && nodeUpdate != null) {
				// Only the head of the queue is requested here; the handler sends each later one.
				Mjview.sendStatus(mNodeNeighborList.get(0),generateUpdateNeighbor(mNodeNeighborList.get(0), "UPDATE_NODE_NEIGHBOR", null));
			}
		} else {
			_Debug("save device list is null");
		}
	}
	/**
	 * Builds a NETWORK-level command. For example, nodeId 5 and cmdVal UPDATE_NODE_NEIGHBOR give
	 * <MESSAGE TYPE="COMMAND" VALUE="UPDATE_NODE_NEIGHBOR" LEVEL="NETWORK"><NODE
	 * ID="5"/></MESSAGE>. A non-null msg is appended as is, before the closing tag.
	 */
	private String generateUpdateNeighbor(int nodeId, String cmdVal, String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"NETWORK\"><NODE ID=\"" + nodeId + "\"/>");
		if (msg != null) {
			sb.append(msg);
		}
		sb.append("</MESSAGE>");
		return sb.toString();
	}
	/**
	 * Registering on every resume sends Mjview's reports to this screen's handler.
	 */
	protected void onResume() {
		super.onResume();
		Mjview.setHandler(mRefreshHandler);
	}
	private static void _Debug (String str) {
		Log.d(TAG, str);
	}
	public void finishOnClick(View v) {
		finish();
	}
	/**
	 * Clears the list and rebuilds it from ZwaveRemote.savedDeviceList. Devices still at -1 get
	 * the animated in-progress row, and every other device gets a result row. Views are looked up
	 * through the static mActivity.
	 */
	private static synchronized void updateUI() {
		LinearLayout sView = (LinearLayout)mActivity.findViewById(R.id.nodeViewList);
		//clear the views
		sView.removeAllViews();
		for (int i=0; i<ZwaveRemote.savedDeviceList.size(); i++) {
			ZwaveDevice cInfo = ZwaveRemote.savedDeviceList.get(i);
			if (cInfo != null) {
				LayoutInflater inflater = null;
				View view = null;
				if (cInfo.nodeUpdateStatus == -1) { //update in process
					inflater = (LayoutInflater)(mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
					view = inflater.inflate(R.layout.node_neighbor_list_layout, null);
					TextView devName = (TextView)view.findViewById(R.id.deviceName);
					if (cInfo.name != null)
						devName.setText(cInfo.name);
					ImageView progress = (ImageView)view.findViewById(R.id.progress_bar1);
					if (progress != null) {
						progress.setVisibility(View.VISIBLE);
						final AnimationDrawable frameAnimation = (AnimationDrawable)progress.getDrawable();
						frameAnimation.setCallback(progress);
						frameAnimation.setVisible(true, true);
						progress.post(new Runnable()
				          {
				            public void run()
				            {
				              if (frameAnimation != null)
				                frameAnimation.start();
				            }
				          });
					}
					ImageView progress2 = (ImageView)view.findViewById(R.id.progress_bar2);
					if (progress2 != null) {
						progress2.setVisibility(View.VISIBLE);
						final AnimationDrawable frameAnimation = (AnimationDrawable)progress2.getDrawable();
						frameAnimation.setCallback(progress2);
						frameAnimation.setVisible(true, true);
						progress2.postDelayed(new Runnable()
				          {
				            public void run()
				            {
				              if (frameAnimation != null)
				                frameAnimation.start();
				            }
				          }, 2000);
					}
					ImageView progress3 = (ImageView)view.findViewById(R.id.progress_bar3);
					if (progress3 != null) {
						progress3.setVisibility(View.VISIBLE);
						final AnimationDrawable frameAnimation = (AnimationDrawable)progress3.getDrawable();
						frameAnimation.setCallback(progress3);
						frameAnimation.setVisible(true, true);
						progress3.postDelayed(new Runnable()
				          {
				            public void run()
				            {
				              if (frameAnimation != null)
				                frameAnimation.start();
				            }
				          }, 4000);
					}
				} else {
					inflater = (LayoutInflater)(mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
					view = inflater.inflate(R.layout.node_neighbor_list_result, null);
					TextView devName = (TextView)view.findViewById(R.id.deviceName);
					if (cInfo.name != null)
						devName.setText(cInfo.name);
					ImageView nodeResult = (ImageView)view.findViewById(R.id.nodeResult);
					// Only status 0 shows the fail icon; any other settled status shows the
					// correct icon.
					if (cInfo.nodeUpdateStatus == 0) {
						nodeResult.setImageResource(R.drawable.fail);
					} else  {
						nodeResult.setImageResource(R.drawable.correct);
					}
				}
				if (view != null) {
					sView.addView(view);
				}
			}
		}
	}
	/**
	 * Counts statuses across all saved devices: 0 counts as failed, 1 as success, and any other
	 * value as neither. For example, three devices at 1 and two at 0 give the nodeUpdated text,
	 * then " - 3 ", the success text, ", 2 " and the failed text.
	 */
	private static void updateSubTitle() {
		TextView subTitle = (TextView) mActivity.findViewById(R.id.subTitle);
		int success = 0;
		int fail = 0;
		for (int i=0; i<ZwaveRemote.savedDeviceList.size(); i++) {
			ZwaveDevice cInfo = ZwaveRemote.savedDeviceList.get(i);
			if (cInfo != null) {
				if (cInfo.nodeUpdateStatus == 0)
					fail++;
				else if (cInfo.nodeUpdateStatus == 1)
					success++;
			}
		}
		subTitle.setText(new StringBuilder(mContext.getString(R.string.nodeUpdated)).append(" - ").append(success).append(" ").append(mContext.getString(R.string.success)).append(", ").append(fail).append(" ").append(mContext.getString(R.string.failed)).toString());	
	}
}
