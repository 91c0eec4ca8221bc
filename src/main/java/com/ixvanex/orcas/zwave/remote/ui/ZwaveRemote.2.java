package com.ixvanex.orcas.zwave.remote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.CustomArrayAdapter;
import com.ixvanex.orcas.zwave.remote.DeviceDB;
import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlParser;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.Zigbee;
import com.ixvanex.orcas.zwave.remote.ZwaveBroadcastDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveZone;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;
import com.google.android.gcm.GCMRegistrar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZwaveRemote extends ListActivity {
	String mZwaveId = null;

	private CustomArrayAdapter savedAdapter;
	private ArrayList<ZwaveBroadcastDevice> savedList;
	private ZwaveBroadcastDevice selectedDevice;

	private Zigbee mZigbee = Zigbee.getInstance();
	private MyCustomAdapter mAdapter;
	private Thread mMjviewThread;
	private BroadcastReceiver mBroadcastReceiver;
	
	private PowerManager.WakeLock wakeLock;

	public static ArrayList<ZwaveZone> savedZoneList;
	public static String currZoneName = null;
	
	private boolean saveId = false;
	private XmlParser mParser;

	
	private void connectZwaveId(ZwaveBroadcastDevice cam) {
		
		if (cam != null && cam.getCameraId() != null) {
			mZwaveId = cam.getCameraId();
			_Debug("ip addres=================" + cam.getIp());
			// IPv4 address check.
			String ip =cam.getIp();
			boolean isIPValid = false;
			if (!TextUtils.isEmpty(ip)) {
				Pattern pattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
				Matcher matcher = pattern.matcher(ip);
				isIPValid = matcher.matches();
			}
			if (!isIPValid)
				ip = ""; // Discard the ip address if is not match the
							// format.
			connectToServer(mZwaveId, ip);
		}
	}
	
	private void addNewZwaveId(ZwaveBroadcastDevice cdAdd) {
		// custom dialog
		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.add_zwave_id);
		d.setTitle("Add New Home Station");
		final EditText etChannelName = (EditText) d.findViewById(R.id.etChannelName);
		final EditText editZwaveId = (EditText) d.findViewById(R.id.etCameraId);
		
		final EditText editIpAddr = (EditText) d.findViewById(R.id.etIpAddr);
		Button btnAdd = (Button) d.findViewById(R.id.bAdd);
		if (cdAdd != null) {
			editZwaveId.setText(cdAdd.getCameraId());
		}
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String zId = editZwaveId.getText().toString();
				// An empty ID falls back to a fixed 12-character value, so it passes the length
				// check below.
				if (TextUtils.isEmpty(zId))
					zId = "zabbccdd0000"; // Default Sim try zID

				// check if zwave already exists
				if (etChannelName.getText().length() > 0) {
					// Only a length of exactly 12 is accepted; the characters themselves are not
					// checked.
					if (zId.length()==12) {
						try {
							
						
							String name = etChannelName.getText().toString();
							String camId = zId;
							String ipAddr = editIpAddr.getText().toString();
							if (TextUtils.isEmpty(ipAddr))
								ipAddr = ""; // Default IP addr
	
							DeviceDB db = new DeviceDB(getApplicationContext());
							db.open();
							db.createEntry(name, camId, "", ipAddr);
							savedList.clear();
							Collections.addAll(savedList, db.getAllEntries());
							db.close();
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									savedAdapter.notifyDataSetChanged();
									
								}
							});
							Toast.makeText(getApplicationContext(), "Home Station Added", Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Zwave ID already exists", Toast.LENGTH_LONG).show();
						}
						d.dismiss();
						
					} else {
						Toast.makeText(getApplicationContext(), "Invalid Home Station ID length", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Please enter a valid Name and Home Station ID", Toast.LENGTH_LONG).show();

				}
			}
		});
		d.show();
	}
	
	private void editZwaveId(ZwaveBroadcastDevice cdEdit){


		// custom dialog
		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.edit_zwave_id);
		d.setTitle("Edit Camera");
		final EditText editCName = (EditText) d.findViewById(R.id.etEditChannelName);
		final EditText editZwaveId = (EditText) d.findViewById(R.id.etEditCameraId);
		final EditText editZwaveIp = (EditText) d.findViewById(R.id.etEditIpAddr);
		Button btnUpdate = (Button) d.findViewById(R.id.bUpdate);
		Button btnDelete = (Button) d.findViewById(R.id.bDelete);
		
		editCName.setText(cdEdit.getChannelName());
		editZwaveId.setText(cdEdit.getCameraId());
		editZwaveIp.setText(cdEdit.getIp());
		
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editCName.getText().length() > 0) {
					String zId = editZwaveId.getText().toString();

					if (TextUtils.isEmpty(zId))
						zId = "zabbccdd0000"; // Default Sim try zID

					// This branch always holds, because an empty ID was replaced by the
					// 12-character default just above.
					if (zId.length() > 0) {
						if (zId.length() == 12) {
							try {
								DeviceDB db = new DeviceDB(getApplicationContext());
								db.open();
								
	
								String ipAddr = editZwaveIp.getText().toString();
								if (TextUtils.isEmpty(ipAddr))
									ipAddr = ""; // Default IP addr
	
								// The row is found by the ID of selectedDevice, not by the ID
								// typed into the dialog, so changing the ID field rewrites that
								// row's key.
								db.updateEntry(selectedDevice.getCameraId(), editCName.getText().toString(), zId, "", ipAddr);
								savedList.clear();
								Collections.addAll(savedList, db.getAllEntries());
								db.close();
								savedAdapter.notifyDataSetChanged();
	
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The dialog closes and "Updated" is shown even when the update threw.
							d.dismiss();
							Toast.makeText(getApplicationContext(), "Home station Updated", Toast.LENGTH_LONG).show();
							// Return to the home station list
							showSourceDlg();

						} else {
							Toast.makeText(getApplicationContext(), "Invalid Home Station ID length", Toast.LENGTH_LONG).show();
						}
	
					} else {
						Toast.makeText(getApplicationContext(), "Enter a Home Station ID", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Enter a Home Station Name", Toast.LENGTH_LONG).show();
				}
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Popup for deletion
				final Dialog dc = new Dialog(ZwaveRemote.this);
				dc.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dc.setContentView(R.layout.custom_dialog);
				dc.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.alert_warning);
				dc.setTitle("Delete Confirmation");

				TextView tv = (TextView) dc.findViewById(R.id.customDialogTv);
				tv.setText("Are you sure you want to delete?");

				Button b1 = (Button) dc.findViewById(R.id.customDialogPositive);
				b1.setText("Yes");
				b1.setVisibility(View.VISIBLE);
				b1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							DeviceDB db = new DeviceDB(getApplicationContext());
							
							db.open();
							// The entry is removed by selectedDevice, not by the cdEdit passed in,
							// so the two must refer to the same device.
							db.deleteEntry(selectedDevice.getCameraId());
							
							savedList.clear();
							Collections.addAll(savedList, db.getAllEntries());
							db.close();
							savedAdapter.notifyDataSetChanged();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						dc.dismiss();
						// The toast is shown even if the delete threw, and both the confirmation
						// and the edit dialogs are then closed.
						Toast.makeText(getApplicationContext(), "Home Station Deleted", Toast.LENGTH_LONG).show();
						d.dismiss();
						showSourceDlg();

					}
				});
				Button b2 = (Button) dc.findViewById(R.id.customDialogNegative);
				b2.setText("No");
				b2.setVisibility(View.VISIBLE);
				b2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dc.dismiss();
					}
				});
				dc.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				dc.show();
			}
		});
		d.show();

		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.layout.menu_layout, menu);
	    return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
	    {
	    	case R.id.menu_inclusion_start:
	    			Mjview.sendStatus(1, generateNetworkCmd(1,"INCLUSION_START",null));
	    			return true;
	    	case R.id.menu_inclusion_stop:
	    		Mjview.sendStatus(1, generateNetworkCmd(1,"INCLUSION_STOP",null));
    			return true;
	    	case R.id.menu_exclusion_start:
	    		Mjview.sendStatus(1, generateNetworkCmd(1,"EXCLUSION_START",null));
    			return true;
	    	case R.id.menu_exclusion_stop:
	    		Mjview.sendStatus(1, generateNetworkCmd(1,"EXCLUSION_STOP",null));
    			return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	protected void onPause() {
		// Zigbee is a shared singleton and is uninitialised on every pause, so it has to be set up
		// again when the activity returns.
		if (mZigbee.isInitialized())
		{
			mZigbee.uninit(this);
		}
			
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The task is cancelled before the receiver and GCM are torn down, so it does not run on
		// after the activity is gone.
		if (shareRegidTask != null) {
			shareRegidTask.cancel(true);
		}
		

		// Failures while stopping the thread or GCM are ignored, so the receiver is still
		// unregistered and super.onDestroy always runs.
		try {
			stopMjviewThread();
			
		} catch (Exception e) {
		}
		try {
			GCMRegistrar.onDestroy(this);
			
		} catch (Exception e) {
		}
		if(mBroadcastReceiver!=null){
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
		
	}

	public String getCurrActiveZoneTimestamp() {
		SharedPreferences sp = this.getSharedPreferences("homeSetting", Context.MODE_PRIVATE);
		String dt = sp.getString("currActiveZoneTime", null);

		return dt;
	}

	public void updateCurrActiveZoneTimestamp(String dt) {
		SharedPreferences sp = this.getSharedPreferences("homeSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("currActiveZoneTime", dt);
		edit.commit();
	}

	AsyncTask<Void, Void, Void> shareRegidTask;

	public void acquireWakeLock(Context context) {
		// Any wake lock held before is released first, so at most one lock stays active per
		// activity.
		if (wakeLock != null)
			wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and ON_AFTER_RELEASE keeps it
		// lit for a moment after release.
		int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
		wakeLock = pm.newWakeLock(flags, "WakeLock");
		wakeLock.acquire();
	}

	private static class ZwaveEvent {
		String deviceId;
		String homeId;
		String extraData;
		int eventId;
		String eventName;
		String nodeName;
		int nodeId;
		String timeStamp;
		String zoneName;
	};

	private int getMonthInt(String month) {
		if (month != null) {
			if (month.equalsIgnoreCase("Jan"))
				return 0;
			else if (month.equalsIgnoreCase("Feb"))
				return 1;
			else if (month.equalsIgnoreCase("Mar"))
				return 2;
			else if (month.equalsIgnoreCase("Apr"))
				return 3;
			else if (month.equalsIgnoreCase("May"))
				return 4;
			else if (month.equalsIgnoreCase("Jun"))
				return 5;
			else if (month.equalsIgnoreCase("Jul"))
				return 6;
			else if (month.equalsIgnoreCase("Aug"))
				return 7;
			else if (month.equalsIgnoreCase("Sep"))
				return 8;
			else if (month.equalsIgnoreCase("Oct"))
				return 9;
			else if (month.equalsIgnoreCase("Nov"))
				return 10;
			else if (month.equalsIgnoreCase("Dec"))
				return 11;
		}
		return -1;
	}

	private String changeDateTimeFormat(String date) {
		//30 Mar 2015 05:59:16 PM
		//2015-03-30 05:59:16
		
		String ret = date;
		
		// Only the exact "dd Mon yyyy hh:mm:ss AM|PM" shape, five space-separated parts and three
		// colon-separated time parts, is converted; any other input, or a number that fails to
		// parse, is returned unchanged.
		String s[] = date.split(" ");
		
		if (s.length==5) {
			try {
				
				int dd = Integer.parseInt(s[0]);
				String mm = s[1];
				int yy = Integer.parseInt(s[2]);
				String tt = s[3];
				String ap = s[4];
				String t[] = tt.split(":");
				
				if (t.length==3) {
					int hh = Integer.parseInt(t[0]);
					int min = Integer.parseInt(t[1]);
					int ss = Integer.parseInt(t[2]);
					
					// The calendar starts from the current time, and each field is then
					// overwritten, so the milliseconds of "now" are kept but never printed.
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					cal.set(Calendar.DATE, dd);
					// An unknown month name gives -1, which a lenient Calendar rolls back into
					// December of the year before rather than failing.
					cal.set(Calendar.MONTH, getMonthInt(mm));
					cal.set(Calendar.YEAR, yy);
					// Calendar.HOUR runs 0-11 with AM_PM choosing the half, so "12:05:00 PM" must
					// become hour 0 with PM to mean 12:05, and "12:05:00 AM" hour 0 with AM to
					// mean 00:05.
					if (hh == 12)
						hh = 0;
					cal.set(Calendar.HOUR, hh);
					cal.set(Calendar.MINUTE, min);
					cal.set(Calendar.SECOND, ss);
					cal.set(Calendar.AM_PM, ((ap.equalsIgnoreCase("AM")) ? Calendar.AM : Calendar.PM));
					// The output uses "hh", a 12-hour field, and carries no AM/PM marker, so "30
					// Mar 2015 05:59:16 PM" comes out as "2015-03-30 05:59:16" and afternoon times
					// are not told apart from morning ones.
					String dateFormat = "yyyy-MM-dd hh:mm:ss";
					String today = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(cal.getTime());
					ret = today;
				}
				
				
			} catch( Exception e) {
				
			}
		}
		return ret;
	}
	
	private void updateEventList(Bundle b) {
		
		try {
			if (b != null) {
				
				ZwaveEvent event = new ZwaveEvent();
				event.deviceId = b.getString("deviceId");
				event.homeId = b.getString("homeId");
				event.extraData = b.getString("extraData");
				// A missing or non-numeric eventTypeId or nodeId throws here, before anything is
				// stored, so that event is dropped entirely.
				event.eventId = Integer.parseInt(b.getString("eventTypeId"));
				event.eventName = b.getString("eventTypeName");
				event.nodeName = b.getString("nodeName");
				event.nodeId = Integer.parseInt(b.getString("nodeId"));
				event.zoneName = b.getString("zone");
				event.timeStamp = changeDateTimeFormat(b.getString("dateTime"));
				
				ContentValues values = new ContentValues();
				values.put("deviceId", event.deviceId);
				values.put("homeId", event.homeId);
				values.put("eventTypeId", event.eventId);
				values.put("eventTypeName", event.eventName);
				values.put("zoneName", event.zoneName);
				values.put("extraData", event.extraData);
				values.put("timestamp", event.timeStamp);
				values.put("nodId", event.nodeId);
				values.put("nodeName", event.nodeName);

				getApplicationContext().getContentResolver().insert(OrcasZwaveRemote.ZwaveEvent.CONTENT_URI, values);
				
				if (isEventStatusOn(event.eventId, event.extraData)) {
					// savedZoneList is static and is read here without a null check; if it was
					// never set, the exception is caught below and the event is already stored but
					// the timestamp is not updated.
					for (int k=0; k<savedZoneList.size(); ++k) {
						String zoneName = savedZoneList.get(k).name;
						
						if (zoneName != null && zoneName.equalsIgnoreCase(event.zoneName)) {
							// An event in the zone that is already current counts nothing and
							// sends no broadcast, so repeated events from one zone raise
							// triggeredCount only once until another zone becomes current.
							if ((currZoneName != null) && currZoneName.equalsIgnoreCase(event.zoneName))
								break;
							currZoneName = event.zoneName;
							savedZoneList.get(k).triggeredCount++;
							Intent updateZone = new Intent("com.ixvanex.orcas.zwave.remote.UPDATE_ZONE");
							sendBroadcast(updateZone);
							break;
						}
					}
				}

				// This runs for every stored event, active or not, so the saved timestamp follows
				// the latest event received rather than the latest zone trigger.
				updateCurrActiveZoneTimestamp(event.timeStamp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* get Zwave Id from user through prompt */
	private void showPromptZwaveId(String camId) {
		// Set an EditText view to get user input
		final LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setPadding(20, 20, 20, 20);

		final TextView title = new TextView(this);
		title.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		title.setText("Zwave Id:");
		title.setTextSize(20);
		ll.addView(title);

		final EditText zId = new EditText(this);
		zId.setLayoutParams(new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
		zId.setSingleLine(true);
		if (zId != null)
			zId.setText(camId);
		ll.addView(zId);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(ll);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Get id, then get and use values
				final String zwaveId = zId.getText().toString();
				if (zwaveId != null && zwaveId.trim().length() > 0) {
					arg0.dismiss();
					// saveId is set before connecting so the ID entered here is marked for saving.
					saveId = true;
					connectToServer(zwaveId, "");
				} else {
					Toast.makeText(ZwaveRemote.this, "Invalid id", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.setTitle("Please input Zwave Id");
		builder.create().show();
	}

	public String registerGCM() {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		// Get GCM registration id
		String regId = GCMRegistrar.getRegistrationId(this);

		// Check if regid already presents
		if (TextUtils.isEmpty(regId)) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			regId = GCMRegistrar.getRegistrationId(this);
		}
		return regId;
	}

	private boolean isInternetAvailable() {
		boolean status = false;
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Any connected network, of any type, counts as Internet being available.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						status = true;
						break;
					}
				}
			}
		}
		return status;
	}

	public void showAlert(Context context, String title, String msg, Boolean status) {

		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setTitle(title);
		alert.setMessage(msg);
		// do not set the icon if status is null
		if (status != null)
			alert.setIcon((status.booleanValue() == true) ? R.drawable.success : R.drawable.fail);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		alert.show();
	}

	@Override
	protected void onStart() {
		
		super.onStart();

		// Without a connection only the alert is shown, and the thread, parser and source dialog
		// are not set up.
		if (false == isInternetAvailable()) {
			showAlert(this, "Internet Not Available.", "Internet Connection Required.", false);
		} else if (null == mMjviewThread) {
			
			showSourceDlg();
			
			this.initializeMjview();
			
			if (mParser==null) {
				mParser = new XmlParser(mRefreshHandler);
			}
			// A new root tag is added on every pass through here while the parser itself is kept,
			// so tags can pile up if this runs more than once.
			mParser.addRootTag(new XmlZwave());
			
			
			
		}
	}

	@Override
	protected void onResume() {
		
		
		super.onResume();

		// The handler is set again on each resume so that messages from Mjview reach this
		// activity's current handler.
		Mjview.setHandler(this.mRefreshHandler);
		mAdapter.notifyDataSetInvalidated();

	}

}
