package com.ixvanex.orcas.zwave.remote.ui;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.ZwaveBroadcastDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveZone;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZwaveRemote extends ListActivity {
    private static ArrayList<ZwaveZone> zoneList;
    public static ArrayList<ZwaveZone> savedZoneList;

    public static ArrayList<ZwaveDevice> savedDeviceList = new ArrayList<ZwaveDevice>();
    
    private static String mHomeId = null;


    private static class ZwaveEvent {
        String deviceId;
        String homeId;
        int eventId;
        String eventName;
        String extraData;
        String zoneName;
        String timeStamp;
        int nodeId;
        String nodeName;
    }

    public static String currZoneName = null;

    
    private ZwaveBroadcastDevice selectedDevice;
    public boolean disableUpdate = false;

    class MyTask extends AsyncTask<Context, Integer, String> {
		
		ArrayList<ZwaveDevice> dList;
		
		public MyTask(ArrayList<ZwaveDevice> deviceList) {
			dList = new ArrayList<ZwaveDevice>();
			if (deviceList != null && deviceList.size() > 0) {
				_Debug("device list is not empty size="+deviceList.size());
				dList.addAll(deviceList);
			} else {
				_Debug("device list is empty1111111111 homeId="+mHomeId+" zId="+mZwaveId);
				if (mHomeId != null) {
					if (isZwaveDbAvailable()) {
				        //update device list
				    	clearAllDevices();
						setListAdapter(null);
					}
				}
			}
            
		}
		
        @Override
        protected String doInBackground(Context... params) {
        	runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				checkZigbeeDevices();
					if (dList != null && isZwaveDbAvailable()) {
					    //update device list
					    dList = combineDeviceDb(dList);
					    dList = updateDeviceList(dList);	
					    _Debug("combineDeviceDb ################ dList.size:"+dList.size());
			        } else if (dList != null) {
			        	//save to DB
			        	_Debug("save all devices################");
			        	saveAllDevices(dList);
			        	dList = updateDeviceList(dList);
			        }
					if (zoneList != null) {
						setupZoneList(zoneList);
					}
    			}
    		});
            return "";
        }
        
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dList != null && dList.size() > 0) {
            	disableUpdate = true;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            int deviceListSize = dList.size();
            _Debug("onPostExecute >>>>>>>>>>>>>################ dList.size:" + deviceListSize);
            @SuppressWarnings("unchecked")
            ArrayList<ZwaveDevice> tmpDeviceList = (ArrayList<ZwaveDevice>) dList.clone();
            savedDeviceList.clear();
            savedDeviceList.addAll(dList);
            if (savedDeviceList.size() < deviceListSize) {
            	savedDeviceList = tmpDeviceList;
            }
            _Debug("save device list size============="+savedDeviceList.size()+">>>>>>>>>>>>>>>>>>dList.size():"+ dList.size() + "++++ deviceListSize:"+deviceListSize);
            if (savedDeviceList.size() == 0) {
            	setListAdapter(null);
            }
            disableUpdate = false;
            syncSavedZone();
        }
    }

    private PowerManager.WakeLock wakeLock;

    private class OrcasZwaveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.ixvanex.orcas.zwave.remote.pushnotification.DISPLAY_MESSAGE")) {
                acquireWakeLock(getApplicationContext());
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
                updateEventList(intent.getBundleExtra("data"));
            } else {
                String dt = getCurrActiveZoneTimestamp();
                if (dt != null) {
                    final String dateFormat = "yyyy-MM-dd";
                    String today = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(new Date());
                    if (!dt.startsWith(today)) {
                        if (savedZoneList != null && savedZoneList.size() > 0) {
                            for (int i=0; i<savedZoneList.size(); i++) {
                            	savedZoneList.get(i).triggeredCount = 0;
                            }
                        }
                        final SharedPreferences sp = getSharedPreferences("homeZoneTriggered", MODE_PRIVATE);
                        final SharedPreferences.Editor edit = sp.edit();
                        edit.clear();
                        edit.commit();
                    }
                }
            }
        }
    }

    String mZwaveId = null;

	private Thread mMjviewThread;
	private boolean isSyncingServerDone = false;
	
	 class ProgressTask extends AsyncTask<String, Void, Boolean> {
		 
		 String zId = null;
		 
		    public ProgressTask(String zwaveId) {
		        super();
		        this.zId = zwaveId;
		    }
		    
	        @Override
	        protected void onPreExecute() {
	            
	        }
	 
	        @Override
	        protected void onPostExecute(final Boolean success) {
	            
	        }
	 
	        @Override
	        protected Boolean doInBackground(String... params) {
	            stopMjviewThread();
	           
	            try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	            mZwaveId = zId;
				Mjview.setTargetCameraID(mZwaveId);							
				initializeMjview();
				if (mMjviewThread == null) mjviewStartThread("");
	            return true;
	        }
	    }
	

	class SyncServerTask extends AsyncTask<Context, Integer, String> {

        private static final String TAG_DEVICE_ID = "deviceId";
        private static final String TAG_HOME_ID = "homeId";
        private static final String TAG_EXTRA_DATA = "extraData";
        private static final String TAG_EVENT_TYPE_ID = "eventTypeId";
        private static final String TAG_EVENT_TYPE_NAME = "eventTypeName";
        private static final String TAG_TIME = "time";
        private static final String TAG_NODE_ID = "nodeId";
        private static final String TAG_NODE_NAME = "nodeName";
        private static final String TAG_ZONE = "zone";

        private ArrayList<ZwaveEvent> eventList = new ArrayList<ZwaveEvent>();

        public SyncServerTask() {
        }

        @Override
        protected String doInBackground(Context... params) {
        	String currTime = getCurrActiveZoneTimestamp();
        	String inputCurrTime = "";
        	if (currTime != null) {
        		inputCurrTime = "&CurrentDateTime=" + currTime;
        		inputCurrTime = inputCurrTime.replaceAll(" ", "%20");
        	}
        	String result = null;
        	HttpClient httpClient = new DefaultHttpClient();
    		HttpGet httpGet = new HttpGet("http://events.example/service/getEventList.php?EntityId=1" + "&DeviceId="+selectedDevice.getCameraId()+inputCurrTime);
    		try {
    			HttpResponse httpResponse = httpClient.execute(httpGet);
    			System.out.println("httpResponse");
    			InputStream inputStream = httpResponse.getEntity().getContent(); 
    			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
    			StringBuilder stringBuilder = new StringBuilder();
    			String bufferedStrChunk = null;
    			while((bufferedStrChunk = bufferedReader.readLine()) != null){
    				stringBuilder.append(bufferedStrChunk);
    			}
    			System.out.println("Returning value of doInBackground :"+stringBuilder.toString());
    			result =  stringBuilder.toString();
    			
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		
    		final String dateFormat = "yyyy-MM-dd";
            String today = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(new Date());
            
            syncDbEventList(today);
            
    		if (result != null) {
                try {
                    JSONObject root = new JSONObject(result);

                    root.getString("totalRowsAvailable");
                    JSONArray dataArray = root.getJSONArray("data");
                    for (int i=0; i< dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        ZwaveEvent event = new ZwaveEvent();
                        event.deviceId = item.getString(TAG_DEVICE_ID);
                        event.homeId = item.getString(TAG_HOME_ID);
                        event.extraData = item.getString(TAG_EXTRA_DATA);
                        event.eventId = item.getInt(TAG_EVENT_TYPE_ID);
                        event.eventName = item.getString(TAG_EVENT_TYPE_NAME);
                        event.nodeName = item.getString(TAG_NODE_NAME);
                        event.nodeId = item.getInt(TAG_NODE_ID);
                        event.zoneName = item.getString(TAG_ZONE);
                        event.timeStamp = item.getString(TAG_TIME);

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

                        try {
	                        getApplicationContext().getContentResolver().insert(OrcasZwaveRemote.ZwaveEvent.CONTENT_URI, values);
	                        updateCurrActiveZoneTimestamp(event.timeStamp);
	                        boolean isTodayEvent = event.timeStamp.startsWith(today);
	                        if (isTodayEvent && isEventStatusOn(event.eventId, event.extraData)) {
	                        	//check zone existence
	                        	for (int k=0; k<savedZoneList.size(); k++) {
	                        		String zoneName = savedZoneList.get(k).name;
		                        	if (zoneName != null && zoneName.equalsIgnoreCase(event.zoneName)) {
			                        	//device triggered
		                        		if (currZoneName != null && currZoneName.equalsIgnoreCase(event.zoneName)) {
		                        			break;
		                        		}
		                        		currZoneName = event.zoneName;
			                            ZwaveZone zone = savedZoneList.get(k);
			                            zone.triggeredCount ++;
			                            break;
		                        	}//end if
	                        	}//end for k
	                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        eventList.add(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    		
            return "";
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isSyncingServerDone = true;
        }

    }

	
}
