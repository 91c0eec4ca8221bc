/*
 * Base activity for device screens: it takes status updates from a Handler, parses their XML
 * payloads, and writes node info reports back to the device list and the content provider.
 * onCreate reads the home and sender ids from the intent and builds the parser with
 * mRefreshHandler as its callback. onResume hands that same handler to Mjview, so status updates
 * and parser results meet in one switch. A status payload goes to updateXmlData, and the parser's
 * FINISH_PARSING message brings back an XmlZwave. A message tag is passed to the
 * onReceivedXmlReportCb hook, and a node info report then updates ZwaveRemote.savedDeviceList and
 * the database row.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.XmlParser;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import java.io.StringReader;

import org.xml.sax.InputSource;

public class CustomActivity extends Activity {
	private XmlParser mParser;
	private Context ctx;
	private AlertDialog mDlg;
	/**
	 * Last status payload given to the parser; an identical payload that follows it is skipped, so
	 * it is not parsed twice.
	 */
	private String xmlContent = null;
	/**
	 * Home and sender ids from the launching intent; they select the device row in both the query
	 * and the update, and String.valueOf turns a missing id into the text "null".
	 */
	protected String mHomeId;
	protected String mZwaveId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The parser reports through mRefreshHandler; that handler is a field initializer, so it
		// already exists when this line runs.
		mParser = new XmlParser(mRefreshHandler);
		mParser.addRootTag(new XmlZwave());
		
		mHomeId = getIntent().getStringExtra("homeId");
		mZwaveId = getIntent().getStringExtra("zwaveId");
		ctx = this;
		// Built once here and shown when the sender link drops; the activity is finished right
		// after showing it.
		mDlg = new AlertDialog.Builder(ctx).setMessage(
				"Sender disconnected").setPositiveButton("OK", null).create();
		
	}
	
	protected String getTag() { return "CustomActivity"; }
	
	  /**
	   * Nothing is parsed when there is no parser; the result comes back in the FINISH_PARSING
	   * case of mRefreshHandler.
	   */
	  private void updateXmlData(String buffer) {
		  if(mParser != null) {
		    InputSource s = new InputSource(new StringReader(buffer));
			mParser.starParsing(s);
		  }
		}

	  
	  /**
	   * Two kinds of message are handled. A status update with arg1 2 either signals a lost link
	   * (arg2 negative) or carries an XML string in obj (arg2 positive), and a parser result
	   * arrives as FINISH_PARSING. An arg2 of 0, or any other arg1, is ignored.
	   */
	  Handler mRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ZwaveRemote.MESSAGE_STATUS_UPDATE:
					_Debug("received MESSAGE_STATUS_UPDATE");
					if(msg.arg1 == 2) {
						if (msg.arg2 <= -1) {
							// connection to the sender is lost
							runOnUiThread(new Runnable() { public void run() {
								if (mDlg != null && !mDlg.isShowing()) 
									mDlg.show();
								finishActivity();
								
							}});
						} else if(msg.arg2>0){
							String buffer = (String)msg.obj;
							_Debug("string bbuffer" + buffer);
							// A payload equal to the last one breaks out of the switch without
							// parsing again.
							if(xmlContent != null) {
								if(xmlContent.equals(buffer)) {
									break;
								}
							}
							xmlContent = buffer;
							updateXmlData(buffer);
							
						}
					}
					break;
				case XmlParser.FINISH_PARSING:
			      	
					Object obj = msg.obj;
					// Only an XmlZwave root holding a message tag goes on; the hook runs for each
					// such message before the node info check.
					if(obj != null && obj instanceof XmlZwave) {
					  XmlZwave xmlZwave = (XmlZwave)obj;
					  if(xmlZwave.isMessageTag()) {
						  XmlZwave.XmlZwaveMessage zwaveMsg = xmlZwave.getMessage();
						if(zwaveMsg != null) {
							onReceivedXmlReportCb(zwaveMsg);
							_Debug("receive xmlZwave############# " + zwaveMsg.getValue());
							
								
						  	if(zwaveMsg.getValue().equalsIgnoreCase("REQ_NODE_INFO_REPORT")) {
							  	_Debug("generic=" + zwaveMsg.getParam1());
							  	_Debug("totCmdClass=" + zwaveMsg.getParam2());
							  	_Debug("cmdClass=" + zwaveMsg.getParam3());
							  	_Debug("nodeId=" + zwaveMsg.getNodeID());
							  	
								  int nodeId = 0;
								  int generic = 0;
								  int totCmdClass = 0;
								  
								  // A null or non-numeric field stops parsing and leaves the
								  // remaining values at 0, so the check below skips the update;
								  // e.g. node "5" with generic "abc" gives generic 0 and
								  // totCmdClass 0.
								  try {
									nodeId = Integer.parseInt(zwaveMsg.getNodeID()); //node id
									generic = Integer.parseInt(zwaveMsg.getParam1()); //generic class
									totCmdClass = Integer.parseInt(zwaveMsg.getParam2());//totCmdCLass
								  } catch(Exception e) {
										
								  }
								  
								  // The in-memory device entry is updated first; the entry that
								  // getDevice then returns is what gets written to the database.
								  if(nodeId > 0 && generic > 0 && totCmdClass > 0) {
									  updateDeviceNodeInfo(nodeId, generic, totCmdClass, zwaveMsg.getParam3());
									  ZwaveDevice cInfo = ZwaveRemote.getDevice(nodeId);
									  updateDeviceDb(cInfo);
								  }
						  	}
						} 
					  }
					} 
					break;
				}
			}
		};
		/**
		 * Writes the device's fields to its row, matched by node id, home id and sender id.
		 * Nothing is written when no row exists for this home and sender or when cInfo is null.
		 * Synchronized on the activity, so concurrent calls write one at a time.
		 */
		protected synchronized void updateDeviceDb(ZwaveDevice cInfo) {
		  if(isZwaveDbAvailable() && cInfo != null) {
			ContentValues values = new ContentValues();
			if(cInfo.name != null) values.put("deviceName", cInfo.name);
			if(cInfo.gType != null) values.put("deviceType", cInfo.gType);
			_Debug("isSecure==================" + cInfo.isSecure);
			values.put("nodeId", cInfo.nodeId);
			values.put("genericType", cInfo.generic);
			values.put("isSecure", cInfo.isSecure);
			values.put("isAssociated", cInfo.isAssociatedToCtr);
			values.put("manufacturerId", cInfo.manufacturerID);
			values.put("productID", cInfo.productID);
			values.put("productTypeID", cInfo.productTypeID);
			
			
			// Joins at most totCmdClasses entries, also bounded by the array length, as
			// comma-separated text: totCmdClasses 3 with {37, 38, 114, 0} gives "37,38,114," and
			// then "37,38,114" once the trailing comma is cut.
			if(cInfo.totCmdClasses > 0 && cInfo.cmdClasses.length > 0) {
				String cmdClasses = "";
				for(int j=0; j<cInfo.totCmdClasses && j<cInfo.cmdClasses.length; j++) {
					cmdClasses += cInfo.cmdClasses[j] + ",";
				}
				if(cmdClasses.length() > 0) {
					cmdClasses = cmdClasses.substring(0,cmdClasses.length()-1);
					values.put("cmdClasses", cmdClasses);
				}
				
			}
				
			_Debug("update device nodeId=" + cInfo.nodeId + " homeId=" + mHomeId + "zwaveId=" + mZwaveId
					+ "manId=" + cInfo.manufacturerID);
			try
			{
				// The node id goes straight into the selection text, while the home and sender ids
				// are bound as arguments; a SQLException is logged and dropped.
				ctx.getContentResolver().update(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values, "( nodeId"
						+ " = " + cInfo.nodeId + " and homeId"
						+ " = ? and senderId = ?)",
						new String[] { String.valueOf(mHomeId), String.valueOf(mZwaveId) });
							
			}catch(SQLException ex)
			{
				_Debug("db error " + ex.toString());
			}
		  }
		}
		
	  
	  /**
	   * Finds the first saved device with this node id and stores its generic class, class count
	   * and parsed classes. With no match nothing changes, and each entry that does not match logs
	   * a line.
	   */
	  protected void updateDeviceNodeInfo(int nodeId, int generic, int totCmdClass, String cmdClasses) {
		  if(ZwaveRemote.savedDeviceList==null || ZwaveRemote.savedDeviceList.size()<=0)
			  return;
		  
		  for (int i =0;i<ZwaveRemote.savedDeviceList.size();i++) {
			if(ZwaveRemote.savedDeviceList.get(i).nodeId == nodeId) {
				ZwaveRemote.savedDeviceList.get(i).generic = generic;
				ZwaveRemote.savedDeviceList.get(i).totCmdClasses = totCmdClass;
				if(cmdClasses != null && cmdClasses.trim().length()>0) {
					// Each class goes into cmdClasses at its own index. A non-numeric entry is
					// skipped and its slot keeps its old value; e.g. "37,x,152" leaves slot 1
					// unchanged. Entries beyond the array length are dropped. The security,
					// association, multi channel, battery, multi command and wake up flags are
					// only set to 1 here and are not cleared.
					String[] cls = cmdClasses.split(",");
					if(cls != null && cls.length > 0) {
						for (int idx =0; idx<cls.length && idx<ZwaveRemote.savedDeviceList.get(i).cmdClasses.length; idx++) {
							int cmdCls;
							try {
								cmdCls = Integer.parseInt(cls[idx]);
							} catch(NumberFormatException e) {
								continue;
							}
							_Debug("cmdCls===========" + cmdCls);
							if(cmdCls == ZwaveDevice.COMMAND_CLASS_SECURITY) {
								ZwaveRemote.savedDeviceList.get(i).isSecure = 1;
								_Debug("set isSecure----------------------");
							}
							else if(cmdCls == ZwaveDevice.COMMAND_CLASS_ASSOCIATION)
								ZwaveRemote.savedDeviceList.get(i).supportAssociation = 1;
							else if(cmdCls==ZwaveDevice.COMMAND_CLASS_MULTI_CHANNEL_V2)
								ZwaveRemote.savedDeviceList.get(i).supportMultichannel =1;
							else if(cmdCls == ZwaveDevice.COMMAND_CLASS_BATTERY)
								ZwaveRemote.savedDeviceList.get(i).isBatteryOperated = 1;
							else if(cmdCls == ZwaveDevice.COMMAND_CLASS_MULTI_CMD)
								ZwaveRemote.savedDeviceList.get(i).haveMultiCommand = 1;
							else if(cmdCls == ZwaveDevice.COMMAND_CLASS_WAKE_UP)
								ZwaveRemote.savedDeviceList.get(i).supportWakeup = 1;
							
							ZwaveRemote.savedDeviceList.get(i).cmdClasses[idx] = cmdCls;
						}
					}
				}   
				// Stops at the first match, so later entries with the same node id are left
				// unchanged.
				break;
			}
			else
				_Debug("cannot find node id############");
		  }
		  
	  }
	  
	  @Override
		protected void onResume() {
			super.onResume();
			// The handler is handed over on each resume, and onPause does not take it back.
			Mjview.setHandler(mRefreshHandler);
			
		}

		@Override
		protected void onPause() {
			super.onPause();
			
		}
	  protected void finishActivity() {
		  finish();
	  }
	  
	  /**
	   * Hook that runs for each parsed message before node info handling; it is empty here and is
	   * overridden by the door lock screen.
	   */
	  protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage msg) {}
	  
	  /**
	   * Counts rows for this sender and home and returns true only when there is at least one; a
	   * null cursor or a SQLException gives false.
	   */
	  public boolean isZwaveDbAvailable() {
		  Cursor c = null;
		  int numRows = 0;
		  
		  try {
			c = ctx.getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, null,
					"( senderId = ? and homeId"
					+ " = ? )" ,
					new String[] { String.valueOf(mZwaveId), String.valueOf(mHomeId) }, null);
			if (c != null) {
				numRows = c.getCount();
				c.close();
			}
			
		  } catch (SQLException ex) {
			_Debug(ex.toString());
		  }
		  
		  return (numRows > 0) ? true : false;
	  }
	  /**
	   * The log tag joins the app name with the subclass's getTag.
	   */
	  public void _Debug(String s) {
			Log.d("ZwaveRemote.apk" + ":" + getTag(), s);
	  }
}
