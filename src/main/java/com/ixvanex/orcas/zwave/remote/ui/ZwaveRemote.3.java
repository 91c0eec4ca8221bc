package com.ixvanex.orcas.zwave.remote.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.NumberPicker;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.Zigbee;
import com.ixvanex.orcas.zwave.remote.ZigbeeDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveBroadcastDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveThm;
import com.ixvanex.orcas.zwave.zigbee.node.JNNode;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZwaveRemote extends ListActivity {

	private static Context mCtx;

	public static ArrayList<ZigbeeDevice> savedZigbeeList = new ArrayList<ZigbeeDevice>();

	private ZwaveBroadcastDevice selectedDevice;
	private String regId;
	AsyncTask<Void, Void, Void> shareRegidTask;
	private String mDeviceId = null;

	private Zigbee mZigbee = Zigbee.getInstance();

	private Thread mMjviewThread = null;

	private void checkGCMRegistration(){

		SharedPreferences sp = getSharedPreferences("homeSetting", Context.MODE_PRIVATE);
		regId = sp.getString("regId", null);
		if(TextUtils.isEmpty(regId)){
			regId = registerGCM(); 
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("regId", regId);
			edit.commit();
		}
		boolean found = getTokenId(regId);
		if (!found) {
			shareRegidTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					String jsonString = null;
					JSONObject json = new JSONObject();
					try {
						json.put("Token", regId);
						json.put("Code", selectedDevice.getCameraId());
						json.put("Push", "1");
						json.put("Sms", "0");
						json.put("Name", "zwave");
						json.put("Description", "Zwave");
						json.put("Type", "A");
						json.put("Function", "Add");
						jsonString = json.toString();
						Log.i("JsonString :", jsonString);
					} catch (Exception e) {
						Log.d("InputStream", e.getLocalizedMessage());
					}

					InputStream is = null;
					try {
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost("http://push-registry.example/app/AppDeviceHandler.php");
						List<NameValuePair> value = new ArrayList<NameValuePair>();
						value.add(new BasicNameValuePair("json", jsonString)); // JSON is sent as a POST variable
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(value);
						request.setEntity(entity);
						HttpResponse response = client.execute(request);
						System.out.println("after sending :" + request.toString());
						is = response.getEntity().getContent();
					} catch (Exception e) {
					}   

					String result = null; 
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}   
						is.close();
						result = sb.toString();
					} catch(Exception e) {
						Log.e("ZwaveRemote", "Error converting result " + e.toString());
					}   

					boolean isError = false;
					try {
						if (result != null) {
							JSONObject parentObject = new JSONObject(result);
							String err = parentObject.getString("error");
							if (err != null && err.equalsIgnoreCase("true"))
								isError = true;
							Log.i("ZwaveRemote", "getstring" + err);
							String errDesc = parentObject.getString("errorDesc");
							Log.i("ZwaveRemote", "getstring" + errDesc);
						}else{
							Log.e("ZwaveRemote", "NULL");
						}

					} catch (JSONException e) {
						isError = true;
					}

					if (!isError)
						GCMRegistrar.setRegisteredOnServer(ZwaveRemote.this, true);

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					shareRegidTask = null;
				}

			};
			shareRegidTask.execute(null, null, null);
		}
	}

	private boolean getTokenId(String regId){
		boolean ret = false;
		if (TextUtils.isEmpty(regId))
			return ret;

		String result = null; 
		String jsonString = null;
		JSONObject json = new JSONObject();
		try {
			json.put("Token", regId);
			json.put("Code", getMyDeviceID());
			json.put("Function", "Get");
			jsonString = json.toString();
		} catch (Exception e) { }

		InputStream is = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost("http://push-registry.example/app/AppDeviceHandler.php");
			List<NameValuePair> value = new ArrayList<NameValuePair>();
			value.add(new BasicNameValuePair("json", jsonString)); // JSON is sent as a POST variable
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(value);
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			System.out.println("after sending reg id:" + request.toString());
			is = response.getEntity().getContent();
		} catch (Exception e) {
		}   

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}   
			is.close();
			result = sb.toString();
		} catch(Exception e) { }  

		try {
			if (result != null) {
				JSONObject parentObject = new JSONObject(result);
				parentObject.getString("totalRowsAvailable");
				JSONArray jArray = parentObject.getJSONArray("data");
				for (int i=0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					String tokenId = json_data.getString("token");
					if (!TextUtils.isEmpty(tokenId)) {
						if (tokenId.equalsIgnoreCase(regId)){
							ret = true;
							break;
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	ProgressDialog mProgressDialog = null;
	private boolean isSyncingServerDone = false;
	private boolean syncStart = false;

	class ProgressTask extends AsyncTask<String, Void, Boolean> {

		String zId = null;
		public ProgressTask(String zwaveId) {
			zId = zwaveId;
		}

		@Override protected void onPreExecute() { 

		}

		@Override
		protected void onPostExecute(Boolean result) {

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
			if ( mMjviewThread == null ){
				mjviewStartThread("");
			}

			return true;
		}
	}

	String mZwaveId = null; 

	private void connectToServer(String zId, String ip){

		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					new AlertDialog.Builder(ZwaveRemote.this)
					.setTitle("Info")
					.setMessage("Unable to find sender")
					.setPositiveButton("OK",
							null).create().show();
				}
			}
		}, 50000);

		mZwaveId = zId;

		if ( mMjviewThread != null ){
			new ProgressTask(zId).execute();
		} else {
			_Debug("start thread!@#$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
			Mjview.setTargetCameraID(zId);
			if (!TextUtils.isEmpty(ip)) {
				Mjview.setCameraIP(ip);
			}
			mjviewStartThread(ip);
		}

		if ( !mZigbee.isInitialized() ){
			mZigbee.init();
			mZigbee.startService(mCtx);
		}

		mZigbee.setCallback(new Zigbee.ZCallback() {
			@Override
			public void onNodeAdded(JNNode node) {
				_Debug("added node====");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {						
						checkZigbeeDevices();
					}
				});
			}

			@Override
			public void onNodeRemoved(String id) {
				_Debug("removed node====");
				final String nId = id;
				runOnUiThread(new Runnable() {
					@Override		
					public void run() {						
						removeZigbeeFromList(nId);
					}
				});					
			}			
		});
	}

	private void removeZigbeeFromList(String id){
		for ( int i = 0; i < savedZigbeeList.size(); i++) {
			ZigbeeDevice zigbee = savedZigbeeList.get(i);
			if (zigbee.mId != null && zigbee.mId.equals(id))
				savedZigbeeList.remove(i);			
		}
	}

	private String getMyDeviceID() {
		// set device id
		String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String mDeviceId = null;
		if(androidID != null)
		{
			if (androidID.length() < 12)
			{
				// pad to at least 12 characters
				androidID = new String("000000000000"+androidID);
			}
			this.mDeviceId = androidID.substring(androidID.length() - 12, androidID.length());
			mDeviceId = this.mDeviceId;
		}
		return mDeviceId;
	}


	private void initializeMjview() {

		if (mDeviceId != null && mDeviceId.length() > 0) {
			Mjview.setMyDeviceID(mDeviceId); 
		} else {
			String mId = getMyDeviceID();
			Mjview.setMyDeviceID("z" + mId.substring(1)); 
		}

		Mjview.initMjview( mRefreshHandler );

		Mjview.setMainServer( "203.0.113.10", 27770 );
		Mjview.setAlternateServer( "203.0.113.11", 27770 );

		Mjview.setRelayType( 1, 1);					// TCP / IPv4
		Mjview.setReconnect( 1 );					// auto reconnect / 1:yes 0:no
		Mjview.setConnType( 1, 1);					// cloud
	}	

	private void stopMjviewThread() {
		Mjview.finishThread();  // stop maintenance thread of mj-view

		if(mMjviewThread != null) {
			try {
				mMjviewThread.join();
			} catch(Exception e) {
				Log.v("ZwaveRemote", "Problem stopping mMjviewThread : " + e );
			}

			mMjviewThread = null;
		}
	}

	private void mjviewStartThread(String localIP) {
		final String fLocalIP = new String(localIP);
		mMjviewThread = new Thread( new Runnable() {

			@Override
			public void run() {

				if (!TextUtils.isEmpty(fLocalIP)) {
					Mjview.setRelayType( 1, 0);					// TCP / IPv4
					Mjview.setConnType( 1, 0);
				}

				Mjview.startThread();   // mj-view thread

				if (!TextUtils.isEmpty(fLocalIP)) {
					Mjview.setCameraIP(fLocalIP);
					isSyncingServerDone = true;
					syncStart = true;
				}

			}
		});
		mMjviewThread.start();
	}

	private void setupThermostatType(final ZwaveThm thm) {
		if (thm == null || thm.layoutView == null) {
			return;
		}

		TextView deviceName = (TextView)thm.layoutView.findViewById(R.id.deviceName);
		TextView temp = (TextView)thm.layoutView.findViewById(R.id.temp);
		TextView scale = (TextView)thm.layoutView.findViewById(R.id.scaleTemp);
		ImageView fanSpeed = (ImageView)thm.layoutView.findViewById(R.id.fanSpeed);
		ImageView mode = (ImageView)thm.layoutView.findViewById(R.id.mode);
		TextView modeStr = (TextView)thm.layoutView.findViewById(R.id.modeStr);

		temp.setText(String.valueOf(thm.temp));
		if (thm.scaleStr != null && !thm.scaleStr.equalsIgnoreCase("null")) {
			scale.setText(thm.scaleStr);
		}
			
		deviceName.setText(thm.name);
		
		if (thm.fanSpeed.equalsIgnoreCase("LOW")) {
			fanSpeed.setImageResource(R.drawable.thm_speed_low);
		} else if (thm.fanSpeed.equalsIgnoreCase("HIGH")) {
			fanSpeed.setImageResource(R.drawable.thm_speed);
		} else {
			fanSpeed.setImageResource(R.drawable.thm_speed_med);
		}
		if (thm.mode.equalsIgnoreCase("COOL")) {
			mode.setImageResource(R.drawable.cool);
		} else if (thm.mode.equalsIgnoreCase("Off")) {
			mode.setImageResource(R.drawable.off);
		} else if (thm.mode.equalsIgnoreCase("Heat")) {
			mode.setImageResource(R.drawable.heat);
		} else if (thm.mode.equalsIgnoreCase("Auto")) {
			mode.setImageResource(R.drawable.auto);
		} else if (thm.mode.equalsIgnoreCase("Emergency Heat")) {
			mode.setImageResource(R.drawable.emergency_heat);
		} else if (thm.mode.equalsIgnoreCase("Resume")) {
			mode.setImageResource(R.drawable.resume);
		} else if (thm.mode.equalsIgnoreCase("Fan")) {
			mode.setImageResource(R.drawable.fan);
		} else if (thm.mode.equalsIgnoreCase("Furnace")) {
			mode.setImageResource(R.drawable.furnance);
		} else if (thm.mode.equalsIgnoreCase("Dry")) {
			mode.setImageResource(R.drawable.dry);
		} else if (thm.mode.equalsIgnoreCase("Moist")) {
			mode.setImageResource(R.drawable.moist);
		} else if (thm.mode.equalsIgnoreCase("Auto change")) {
			mode.setImageResource(R.drawable.auto_change_over);
		} else if (thm.mode.equalsIgnoreCase("Energy save heat")) {
			mode.setImageResource(R.drawable.energy_save_heat);
		} else if (thm.mode.equalsIgnoreCase("Energy save cool")) {
			mode.setImageResource(R.drawable.energy_save_cool);
		} 

		modeStr.setText(thm.mode);
		
		final ArrayList<ImageText> imgList = new ArrayList<ImageText>();
		imgList.add(new ImageText("Cool", R.drawable.cool));
		imgList.add(new ImageText("Heat", R.drawable.heat));
		imgList.add(new ImageText("Auto", R.drawable.auto));
		imgList.add(new ImageText("Emergency Heat", R.drawable.emergency_heat));
		imgList.add(new ImageText("Resume", R.drawable.resume));
		imgList.add(new ImageText("Fan", R.drawable.fan));
		imgList.add(new ImageText("Furnace", R.drawable.furnance));
		imgList.add(new ImageText("Dry", R.drawable.dry));
		imgList.add(new ImageText("Moist", R.drawable.moist));
		imgList.add(new ImageText("Auto change", R.drawable.auto_change_over));
		imgList.add(new ImageText("Energy save heat", R.drawable.energy_save_heat));
		imgList.add(new ImageText("Energy save cool", R.drawable.energy_save_cool));
		imgList.add(new ImageText("Off", R.drawable.off));
		
		mode.setClickable(true);
		mode.setEnabled(true);
		mode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showThmMode(imgList, thm.nodeId);
			}
		});
		
		temp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int t = Integer.valueOf(Math.round(thm.temp));
				showThmTemp(thm.nodeId, String.valueOf(t));
			}
		});
				
		fanSpeed.setClickable(true);
		fanSpeed.setEnabled(true);
		fanSpeed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showThmFan(thm.nodeId, thm.fanSpeed);
			}
		});
	}

	class ImageText {
		public int imgRes;
		public String text;
		public ImageText(String t, int i) {
			imgRes = i; text = t;
		}
	}
	
	private void showThmTemp(final int nodeId, String temp) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.thm_temp, null);
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	final AlertDialog dlg = builder.create();
    	dlg.setView(view, 0, 0, 0, 0);
    	
    	final NumberPicker spinner = (NumberPicker)view.findViewById(R.id.temp);
    	spinner.setRange(5, 37);
    	spinner.setText(temp);
    	
    	Button btnSet = (Button)view.findViewById(R.id.btnSet);
    	btnSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txt = spinner.getText(); 
				if (txt != null && txt.trim().length() > 0) {
					Mjview.sendStatus(nodeId, generateThmTempCmd(nodeId, txt));
				}
				dlg.dismiss();
			}
		});
		
		dlg.show();
		dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		dlg.getWindow().setLayout( 175, LayoutParams.WRAP_CONTENT);
	}
	
	private void showThmFan(final int nodeId, String fan) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	final AlertDialog dlg = builder.create();
    	ListView lView = new ListView(this);
    	final String[] item = new String[]{"Low", "Med", "High", "Auto"};
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  
	            android.R.layout.simple_list_item_single_choice, item);
    	adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
    	lView.setAdapter(adapter);
    	lView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	
    	if (fan.equalsIgnoreCase("low")) {
    		lView.setItemChecked(0, true);
    	} else if (fan.equalsIgnoreCase("med")) {
    		lView.setItemChecked(1, true);
    	} else if (fan.equalsIgnoreCase("high")) {
    		lView.setItemChecked(2, true);
    	} else {
    		lView.setItemChecked(3, true);
    	}
    	
    	lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int pos, long id) {
				Mjview.sendStatus(nodeId, generateThmFanCmd(nodeId, item[pos]));
				dlg.dismiss();
			}
		});
    	dlg.setView(lView, 0, 0, 0, 0);
		
    	dlg.show();
		dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dlg.getWindow().setLayout( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	private void showThmMode(final ArrayList<ImageText> imgList, final int nodeId) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mode_layout, null);
		 
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	final AlertDialog dlg = builder.create();
    	
    	dlg.setView(view, 0, 0, 0, 0);
		
    	GridView gView = (GridView)view.findViewById(R.id.device_list);
    	
    	ImageAdapter imgAdapter = new ImageAdapter(this, imgList);
    	gView.setAdapter(imgAdapter);
    	gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (parent.getAdapter().getItem(pos) != null) {
					ImageText imgTxt =(ImageText)parent.getAdapter().getItem(pos);
					String modeStr = imgTxt.text;
					Mjview.sendStatus(nodeId, generateThmModeCmd(nodeId, modeStr));	
					dlg.dismiss();					
				}							
			}
		});
    	
    	dlg.show();
		dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dlg.getWindow().setLayout( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}


}
