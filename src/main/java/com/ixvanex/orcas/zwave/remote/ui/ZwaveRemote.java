package com.ixvanex.orcas.zwave.remote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.CustomArrayAdapter;
import com.ixvanex.orcas.zwave.remote.DeviceDB;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlParser;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.Zigbee;
import com.ixvanex.orcas.zwave.remote.ZigbeeDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveBroadcastDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveZone;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class ZwaveRemote extends ListActivity {
    public static final int MESSAGE_STATUS_UPDATE = 101 ; 
    public static final int MESSAGE_BROADCAST_CAMERA_INFO = 102 ; 
    private static String mHomeId = null ; 
    public static String currZoneName = null ; 
    private CustomArrayAdapter localAdapter;
    private CustomArrayAdapter savedAdapter;
    private MyCustomAdapter mAdapter;
    private Timer searchTimer;
    private long refreshTime;
    private ArrayList<ZwaveBroadcastDevice> localList = new ArrayList<ZwaveBroadcastDevice>();
    private ArrayList<ZwaveBroadcastDevice> savedList;
    ProgressDialog mProgressDialog = null ; 
    String mZwaveId = null ; 
    private String mDeviceId = null;
    private String regId;
    private ZwaveBroadcastDevice selectedDevice;
    private BroadcastReceiver mBroadcastReceiver;
    private Thread mMjviewThread;
    private boolean saveId = false ;
    private ZwaveZone currZone= null ; 
    public boolean disableUpdate=false ; 
    private PowerManager.WakeLock wakeLock;
    private boolean isSyncingServerDone=false ; 
    private boolean syncStart=false ; 
    private String xmlContent = null ; 
    private Zigbee mZigbee = Zigbee.getInstance();
    private Timer mRunningTimer = null;

    private XmlParser mParser ; 
    private static Context mCtx ; 
    static { 
        System.loadLibrary( "mjview" ); 
        System.loadLibrary( "main" ); 
    }
   
    private boolean syncDb = false ; 
    AsyncTask<Void, Void, Void> shareRegidTask;

    public static ArrayList<ZwaveDevice> savedDeviceList = new ArrayList<ZwaveDevice>();
    public static ArrayList<ZigbeeDevice> savedZigbeeList = new ArrayList<ZigbeeDevice>();
    
    private static ArrayList<ZwaveZone> zoneList;
    public static ArrayList<ZwaveZone> savedZoneList;

    private static final String IPADDRESS_PATTERN = 
        "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATUS_UPDATE:
                // arg1 == 1 carries a status string that is read but not acted on; only arg1 == 2
                // drives syncing, persisting the id and applying XML.
                if (msg.arg1 == 1) {
                    String status = (String) msg.obj;
                    break;
                }
                if (msg.arg1 == 2) {
                    // Once the server sync has finished, each further status message only
                    // dismisses the loading dialog; before that, the sync is started once, guarded
                    // by syncStart.
                    if (isSyncingServerDone) {
                        _Debug("syncing done$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    } else if (!syncStart) {
                        syncServerEventList();
                    }
                    // remember the connected id once
                    if (mZwaveId != null && saveId) {
                        SharedPreferences sp = getSharedPreferences("zwaveId", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("id", mZwaveId);
                        edit.commit();
                        saveId = false;
                    }
                    _Debug("msg arg2=======" + msg.arg2);
                    // A zero or negative arg2 means the link dropped. The alert appears only when
                    // the list holds more than the logo row, so an empty screen shows no alert.
                    if (msg.arg2 <= -1) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mAdapter != null && mAdapter.getCount() > 1) {
                                    new AlertDialog.Builder(ZwaveRemote.this).setMessage("Sender disconnected")
                                            .setPositiveButton("OK", null).create().show();
                                }
                            }
                        });
                        break;
                    }
                    // A positive arg2 means obj holds an XML buffer; zero falls through with no
                    // update.
                    if (msg.arg2 > 0) {
                        _Debug("update xml data buffer###############################");
                        String buffer = (String) msg.obj;
                        // skip unchanged content when devices are already loaded
                        if (xmlContent != null && xmlContent.equals(buffer) && savedDeviceList.size() > 0) {
                            break;
                        }
                        // The buffer is cached before parsing, so the next identical buffer is
                        // skipped even if this parse produced no devices.
                        xmlContent = buffer;
                        updateXmlData(buffer);
                    }
                }
                break;
            case MESSAGE_BROADCAST_CAMERA_INFO:
                // The camera info must arrive as a Bundle; any other payload is dropped.
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    Bundle b = (Bundle) msg.obj;
                    String camId = b.getString("camId");
                    int port = b.getInt("port");
                    String ip = b.getString("ip");
                    // The protocol value is read but not stored on the camera entry.
                    b.getString("protocol");
                    ZwaveBroadcastDevice cam = new ZwaveBroadcastDevice();
                    cam.setCameraId(camId);
                    cam.setPort(port);
                    cam.setIp(ip);
                    addCamera(cam);
                }
                break;
            // Message 3001 carries a parsed XmlZwave result.
            case 3001: {
                Object obj = msg.obj;
                if (obj != null && obj instanceof XmlZwave) {
                    XmlZwave xmlZwave = (XmlZwave) obj;
                    ArrayList<ZwaveDevice> deviceList = (ArrayList) xmlZwave.getOutput();
                    zoneList = (ArrayList) xmlZwave.getZoneList();
                    // An empty home id in the result keeps the last known one, so a message
                    // without a home id does not clear it.
                    if (!TextUtils.isEmpty(xmlZwave.getHomeId())) {
                        mHomeId = xmlZwave.getHomeId();
                    }
                    // Message-tag results are notifications, not device lists. They break out
                    // before MyTask, so they never replace the device list.
                    if (xmlZwave.isMessageTag()) {
                        XmlZwave.XmlZwaveMessage zwaveMsg = xmlZwave.getMessage();
                        if (zwaveMsg != null) {
                            // On BATTERY_RPT, the first saved device whose nodeId matches is
                            // marked battery operated (isBatteryOperated = 1). A non-numeric node
                            // id throws and is ignored.
                            if (zwaveMsg.getValue().equalsIgnoreCase("BATTERY_RPT")
                                    && savedDeviceList != null && savedDeviceList.size() > 0) {
                                try {
                                    int nodeId = Integer.parseInt(zwaveMsg.getNodeID());
                                    for (int i = 0; i < savedDeviceList.size(); i++) {
                                        if (savedDeviceList.get(i).nodeId == nodeId) {
                                            savedDeviceList.get(i).isBatteryOperated = 1;
                                            Log.d("ZwaveRemote>>>>>>>>>>>>>>>>>>>>>>",
                                                    "BATTERY_RPT: " + zwaveMsg.getContent() + ", value: "
                                                    + zwaveMsg.getValue() + " isBatteryOperated");
                                            Toast.makeText(getApplicationContext(),
                                                    "BATTERY_RPT: " + zwaveMsg.getContent() + ", value: "
                                                    + zwaveMsg.getValue() + " isBatteryOperated", Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    // invalid node id, ignore
                                }
                            }
                            Log.d("ZwaveRemote", "Message: " + zwaveMsg.getContent() + ", value: " + zwaveMsg.getValue());
                        }
                        break;
                    }
                    // While disableUpdate is set, device lists from the parser are dropped and not
                    // queued.
                    if (!disableUpdate) {
                        new MyTask(deviceList).execute(new Context[0]);
                    }
                }
                break;
            }
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.zwave_main);

        // The adapter's first row is always the LOGO entry. The disconnect alert's getCount() > 1
        // check relies on it.
        mAdapter = new MyCustomAdapter();
        
        // Static context kept for code that has no activity reference; it points at the latest
        // created instance.
        mCtx = this ; 
        // insert at position 1st;
        ZwaveDevice logo = new ZwaveDevice();
        logo.gType = "LOGO";
        mAdapter.addItem(logo);
        setListAdapter(mAdapter);
                
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        
        // The receiver is registered only once per instance. It gets time ticks, time and zone
        // changes, and the push notification DISPLAY_MESSAGE action.
        if( mBroadcastReceiver == null ){
            mBroadcastReceiver = new OrcasZwaveBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction("com.ixvanex.orcas.zwave.remote.pushnotification.DISPLAY_MESSAGE");
            
            registerReceiver(mBroadcastReceiver, filter);
        }

        // slide menu
        final LinearLayout zoneLayout = (LinearLayout)findViewById(R.id.zoneLayout);
        final ImageView slideButton = (ImageView)findViewById(R.id.slideButton);
        final SlidingDrawer slidingDrawer = (SlidingDrawer)this.findViewById(R.id.SlidingDrawer);
        final Button b1 = (Button)findViewById(R.id.ButtonYes);
        final Button b11 = (Button)findViewById(R.id.ButtonYes1);
        Button b2 = (Button)findViewById(R.id.ButtonNo);

        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){

            @Override
            public void onDrawerOpened() {

                slideButton.setBackgroundResource(R.drawable.slideup);
            }

        });

        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){

            @Override
            public void onDrawerClosed() {
               
                slideButton.setBackgroundResource(R.drawable.slideup);
            }
            
        });
        
       b1.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
               // 8 is View.GONE and 0 is View.VISIBLE. The zone panel toggles between them, and b1
               // and b11 swap roles so only one toggle button is active.
               if(zoneLayout.getVisibility()==8){        

                   // The panel slides 111 px; a2 starts after a and replaces it, so the visible
                   // motion is from +111 up to 0 over 1000 ms.
                   TranslateAnimation a = new TranslateAnimation(0, 0, 0, -111); 
                   a.setDuration(1000);
                   b1.setEnabled(true);
                   zoneLayout.setVisibility(0);
                   zoneLayout.setClickable(true);
                   
                   zoneLayout.startAnimation(a);
                   
                   TranslateAnimation a2 = new TranslateAnimation(0, 0, 111,0); 
                      a2.setDuration(1000);
                      // b1 is swapped for b11 only when the open animation ends, so a second tap
                      // mid-animation still lands on b1.
                      a2.setAnimationListener(new Animation.AnimationListener() {
                          @Override
                          public void onAnimationEnd(Animation animation) {
                              b1.setVisibility(8);
                              b1.setEnabled(false);

                              b11.setVisibility(0);
                              b11.setEnabled(true);
                          
                          }

                          @Override
                          public void onAnimationRepeat(Animation animation) {
                          }

                          @Override
                          public void onAnimationStart(Animation animation) {
                          }
                      });
                   zoneLayout.startAnimation(a2);
                   
               }else{
                   b11.setEnabled(false);
                   b11.setVisibility(8);
                   TranslateAnimation a = new TranslateAnimation(0, 0, -111,0); 
                   a.setDuration(1000);
                   b1.setVisibility(0);
                   
                   zoneLayout.startAnimation(a);
                   // a2 replaces a at once and the panel is set GONE right away, so the close
                   // slide may not be seen.
                   TranslateAnimation a2 = new TranslateAnimation(0, 0, 0,111); 
                   a2.setDuration(1000);
                   zoneLayout.startAnimation(a2);
                   
                   zoneLayout.setVisibility(8);
                   
                   b1.setEnabled(true);
               }
           }
       });
       b11.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
               
               if(zoneLayout.getVisibility()==8){        

                   TranslateAnimation a = new TranslateAnimation(0, 0, 0, -111); 
                   a.setDuration(1000);
                   b1.setEnabled(true);
                   // Unlike b1's handler, this one animates b1 itself, then slides the panel in.
                   b1.startAnimation(a);
                   zoneLayout.setVisibility(0);
                   zoneLayout.setClickable(true);
                   TranslateAnimation a2 = new TranslateAnimation(0, 0, 111,0); 
                   a2.setDuration(1000);
                   a2.setAnimationListener(new Animation.AnimationListener() {
                       @Override
                       public void onAnimationEnd(Animation animation) {
                          b1.setVisibility(8);
                          b1.setEnabled(false);
                          

                          b11.setVisibility(0);
                          b11.setEnabled(true);
                      
                       }

                       @Override
                       public void onAnimationRepeat(Animation animation) {
                       }

                       @Override
                       public void onAnimationStart(Animation animation) {
                       }
                   });
                   zoneLayout.startAnimation(a2);
                   
               }else{
                   b11.setEnabled(false);
                   b11.setVisibility(8);
                   TranslateAnimation a = new TranslateAnimation(0, 0, -111,0); 
                   a.setDuration(1000);
                   
                   b1.setVisibility(0);
                   b1.startAnimation(a);
                   TranslateAnimation a2 = new TranslateAnimation(0, 0, 0,111); 
                   a2.setDuration(1000);
                   zoneLayout.startAnimation(a2);
                   
                   zoneLayout.setVisibility(8);
                   
                   b1.setEnabled(true);
               }
               
           }
       });
       b2.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
               startActivity(new Intent(ZwaveRemote.this, ZwaveSceneUI.class));
           }
       });
        }

    private void showSourceDlg() {
        final Dialog SaerchStationDlg = new Dialog(this);
        SaerchStationDlg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        View searchStation = getLayoutInflater().inflate(R.layout.source_home_station, null);
        final LinearLayout localListContainer = (LinearLayout) searchStation.findViewById(R.id.llLocalCam);
        ListView lvSavedHS = (ListView) searchStation.findViewById(R.id.savedCamList);
        ListView lvLocalHS = (ListView) searchStation.findViewById(R.id.localCamList);        
        
        SaerchStationDlg.setContentView(searchStation);
        
        Button btnAdd = (Button) searchStation.findViewById(R.id.bAdd);
        final Button btnEdit = (Button) searchStation.findViewById(R.id.bEdit);
        final Button btnConnect = (Button) searchStation.findViewById(R.id.bConnect);
        btnEdit.setEnabled(false);
        btnConnect.setEnabled(false);
        // Saved stations are read fresh from the database each time the dialog opens. The database
        // is closed before the dialog is used.
        DeviceDB mDataBase = new DeviceDB(getApplicationContext());
        mDataBase.open();
        savedList = new ArrayList<ZwaveBroadcastDevice>();
        Collections.addAll(savedList,mDataBase.getAllEntries());
        mDataBase.close();
        savedAdapter = new CustomArrayAdapter(this, R.layout.list_item, savedList, false);
        lvSavedHS.setAdapter(savedAdapter);
        lvSavedHS.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> adapter, View view, int position,
                    long id) {                            
                selectedDevice = (ZwaveBroadcastDevice) adapter.getItemAtPosition(position);
                savedAdapter.setSelectedPosition(position);                         
                // Picking a saved entry clears the selection in the local list, so only one list
                // shows a selection.
                localAdapter.setSelectedPosition(-1);
                btnEdit.setEnabled(true);
                btnConnect.setEnabled(true);
            }            
        });
        
        // Only one search timer runs at a time. It is cleared on dismiss, so reopening the dialog
        // makes a new timer and a new local adapter.
        if( searchTimer == null ){
            refreshTime = System.nanoTime();

            localAdapter = new CustomArrayAdapter(this, R.layout.list_item, localList, true);
            searchTimer = new Timer("search");
            
            // Every 5000 ms, starting at once, the local list is hidden while empty and shown and
            // refreshed otherwise. View changes are posted to the UI thread because TimerTask runs
            // on a background thread.
            searchTimer.scheduleAtFixedRate(new TimerTask(){

                @Override
                public void run() {
                 
                    if(localList.size()==0){
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    localListContainer.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            Log.i("---", "Exception in thread");
                        }
                    }else{
                        updateListview(localListContainer);
                    }
                }
                
            }, 0, 5000);       
        }              
        
        lvLocalHS.setAdapter(localAdapter);  
        
      
        lvLocalHS.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> adapter, View view, int position,
                    long id) {                            
                selectedDevice = (ZwaveBroadcastDevice) adapter.getItemAtPosition(position);
                savedAdapter.setSelectedPosition(-1);                         
                localAdapter.setSelectedPosition(position);
                // Local stations can be connected to but not edited, so Edit stays off for them.
                btnEdit.setEnabled(false);
                btnConnect.setEnabled(true);
                
            }            
        });
        
        btnAdd.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                
                if (selectedDevice != null) {
                    addNewZwaveId(selectedDevice);
                }
                else {
                    addNewZwaveId(null);
                }                
            }
        });
        
        btnEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog is dismissed before editing or connecting, which also stops the
                // search timer through the dismiss listener.
                SaerchStationDlg.dismiss();
                if (selectedDevice != null) {
                    editZwaveId(selectedDevice);
                }
                else {
                    _Debug("Error! No Id selected!");
                }                
            }         
        });
        
        btnConnect.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                SaerchStationDlg.dismiss();
                if(selectedDevice != null){
                    connectZwaveId(selectedDevice);
                }                
            }
        });
        
        SaerchStationDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {            
            public void onDismiss(DialogInterface dialog) {
                savedAdapter.setSelectedPosition(-1);
                localAdapter.setSelectedPosition(-1);
                // Cancelling the timer and setting it to null lets the next showSourceDlg call
                // start a fresh search.
                if( searchTimer != null ){
                    searchTimer.cancel();
                }
                searchTimer = null ;  
            }
        });
        SaerchStationDlg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_sources);
        SaerchStationDlg.setTitle("Choose a home station");
        SaerchStationDlg.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void updateListview(final View localListContainer) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    localListContainer.setVisibility(View.VISIBLE);
                    localAdapter.notifyDataSetChanged();
                    // refreshTime records the last UI refresh in nanoTime units, which are only
                    // meaningful as differences.
                    refreshTime = System.nanoTime();
                }
            });
        } catch (Exception e) {
            Log.i("---", "Exception in thread");
        }
    }

    public void controlMenuOnClick(View v)
    {
        // Open left menu
	ImageButton controlMenuBtn = (ImageButton) findViewById(R.id.controlMenuBtn);
	// The button stays unclickable for 1000 ms so repeated taps cannot stack slide menu
	// activities.
	controlMenuBtn.setClickable(false);
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View view = inflater.inflate(R.layout.left_menu, null);
		
	view.setBackgroundColor(Color.rgb(96, 94, 94));
	// The menu is 240 wide and is attached to the controlUIParentBg view before SlideMenuActivity
	// starts.
	SlideoutActivity.prepare(ZwaveRemote.this, R.id.controlUIParentBg, 240, view);
	Intent intent = new Intent(this, SlideMenuActivity.class);
	startActivity(intent);
	// A zero transition lets the slide menu's own animation be the only one shown.
	overridePendingTransition(0, 0);
		
	mOptionMenuHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            ImageButton controlMenuBtn = (ImageButton) findViewById(R.id.controlMenuBtn);
            controlMenuBtn.setClickable(true);
        }
		}, 1000);
    }
	    
    // Re-enables the left menu button
    private Handler mOptionMenuHandler = new Handler();
    
    public void getNodeInfo(int NodeID, int deviceNodeID)
    {
	Intent intent = new Intent(this, GetNodeInfo.class);
	intent.putExtra("nodeID", NodeID);
	intent.putExtra("deviceNodeID", deviceNodeID);
	// NEW_TASK lets the intent start even from a context that is not an activity.
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(intent);
    }
	
    public void addRemoveOnClick(View v)
    {
	Intent intent = new Intent(ZwaveRemote.this, AddRemoveDevice.class);
	// homeId can still be null if no XML result has supplied one yet; the same holds for zwaveId
	// before a connection.
	intent.putExtra("homeId", mHomeId);
	intent.putExtra("zwaveId", mZwaveId);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	SlideMenuActivity.closeSlideMenuWithNewActivity(ZwaveRemote.this, intent);
	// syncDb is reset after adding or removing devices.
	syncDb = false ; 
    }
	    
    public void manageNetworkOnClick(View v)
    {
	Intent intent = new Intent(ZwaveRemote.this, ManageNetwork.class);	
	intent.putExtra("homeId", mHomeId);
	intent.putExtra("zwaveId", mZwaveId);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	SlideMenuActivity.closeSlideMenuWithNewActivity(ZwaveRemote.this, intent);
    }
	//Add the menu listener to manage device
    public void manageDeviceOnClick(View v)
    {
	Intent intent = new Intent(ZwaveRemote.this, ManageDevice.class);	
	intent.putExtra("homeId", mHomeId);
	intent.putExtra("zwaveId", mZwaveId);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	SlideMenuActivity.closeSlideMenuWithNewActivity(ZwaveRemote.this, intent);
    }
	
    public void deviceControlOnClick(View v)
    {
	Intent intent = new Intent(ZwaveRemote.this, ControlDevice.class);	
	intent.putExtra("homeId", mHomeId);
	intent.putExtra("zwaveId", mZwaveId);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	SlideMenuActivity.closeSlideMenuWithNewActivity(ZwaveRemote.this, intent);
    }
	
}
