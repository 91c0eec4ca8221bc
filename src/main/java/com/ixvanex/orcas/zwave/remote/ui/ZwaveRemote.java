/*
 * Shows the Z-Wave and Zigbee devices of one home as a list of control rows, one row per device
 * type, and turns taps on those rows into XML node commands passed to Mjview.sendStatus. On start
 * it checks for a network, opens a chooser for a home station (saved in DeviceDB or heard on the
 * local network), configures Mjview and starts its thread, after which link status and XML buffers
 * arrive in mRefreshHandler. Each buffer is parsed by XmlParser, whose FINISH_PARSING message
 * starts MyTask; MyTask merges the devices with the content-provider tables, rebuilds or refreshes
 * the adapter, and publishes the result in the static savedDeviceList that getDevice and the
 * command builders read. Push broadcasts and a server event sync record events and count zone
 * triggers in savedZoneList, and time broadcasts reset those counts once the stored newest event
 * is no longer from today. State is shared through static and instance fields that the UI thread,
 * timers and AsyncTasks all read and write.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gcm.GCMRegistrar;
import com.ixvanex.orcas.zwave.remote.CustomArrayAdapter;
import com.ixvanex.orcas.zwave.remote.DeviceDB;
import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.NumberPicker;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.RF868HumidTemp;
import com.ixvanex.orcas.zwave.remote.XmlParser;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.Zigbee;
import com.ixvanex.orcas.zwave.remote.ZigbeeDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveBroadcastDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveDoorLock;
import com.ixvanex.orcas.zwave.remote.ZwaveSensor;
import com.ixvanex.orcas.zwave.remote.ZwaveSwitch;
import com.ixvanex.orcas.zwave.remote.ZwaveThm;
import com.ixvanex.orcas.zwave.remote.ZwaveZone;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;
import com.ixvanex.orcas.zwave.zigbee.module.BulbControlModule;
import com.ixvanex.orcas.zwave.zigbee.node.BulbNode;
import com.ixvanex.orcas.zwave.zigbee.node.JNNode;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class ZwaveRemote extends ListActivity {
    /**
     * Message code for link status: arg1 picks the kind, and with arg1 == 2, arg2 <= -1 reports a
     * lost sender while arg2 > 0 means obj holds an XML buffer.
     */
    public static final int MESSAGE_STATUS_UPDATE = 101 ; 
    /**
     * Message code whose obj is a Bundle with camId, port, ip and protocol describing a station
     * heard on the local network; the handler adds it to localList.
     */
    public static final int MESSAGE_BROADCAST_CAMERA_INFO = 102 ; 
    /**
     * Home id taken from the last parsed XML that carried one; together with mZwaveId it keys the
     * device rows in the content provider and is passed to every sub-activity.
     */
    private static String mHomeId = null ; 
    /**
     * Zone that last counted a trigger; another trigger event for the same zone is not counted
     * again until a different zone triggers or the day-change reset clears this.
     */
    public static String currZoneName = null ; 
    /**
     * Adapters for the two lists of the station chooser: localAdapter over localList (stations
     * found on the network), savedAdapter over savedList (stations stored in DeviceDB).
     */
    private CustomArrayAdapter localAdapter;
    private CustomArrayAdapter savedAdapter;
    /**
     * Main device list adapter; row 0 is always the LOGO entry, and the whole adapter is replaced
     * whenever the device list must be rebuilt.
     */
    private MyCustomAdapter mAdapter;
    /**
     * Non-null only while the station chooser is open; its task refreshes the local station list
     * every 5 seconds and the dialog's dismiss listener cancels and clears it.
     */
    private Timer searchTimer;
    private long refreshTime;
    /**
     * Stations reported through MESSAGE_BROADCAST_CAMERA_INFO; addLocalStation keeps camera ids
     * unique after trimming, so a repeated broadcast adds nothing.
     */
    private ArrayList<ZwaveBroadcastDevice> localList = new ArrayList<ZwaveBroadcastDevice>();
    private ArrayList<ZwaveBroadcastDevice> savedList;
    /**
     * Spinner shown while connecting; it is dismissed by the status handler once the server event
     * sync is done, or by the 50 second check in connectToServer.
     */
    ProgressDialog mProgressDialog = null ; 
    /**
     * Id of the station being connected to; it is written to the senderId column of the device
     * table, so rows of different stations stay apart.
     */
    String mZwaveId = null ; 
    /**
     * Cached last 12 characters of ANDROID_ID, filled by getMyDeviceID.
     */
    private String mDeviceId = null;
    /**
     * GCM registration id, read from the "homeSetting" preferences or obtained from GCMRegistrar
     * by checkGCMRegistration.
     */
    private String regId;
    /**
     * Station picked in the chooser; besides connecting, it supplies the logo row text, the
     * DeviceId of the event query and the Code of the push registry Add request.
     */
    private ZwaveBroadcastDevice selectedDevice;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Non-null from mjviewStartThread until stopMjviewThread joins it; onStart only sets up a
     * connection while it is null, and connectToServer restarts through ProgressTask when it is
     * not.
     */
    private Thread mMjviewThread;
    /**
     * Set only by the typed-id prompt, so the next link status with arg1 == 2 stores mZwaveId
     * under "id" in the "zwaveId" preferences and then clears the flag.
     */
    private boolean saveId = false ;
    /**
     * Zone filter for the device list; null, or a zone whose name is "All Zones", shows every
     * device.
     */
    private ZwaveZone currZone= null ; 
    /**
     * While true, FINISH_PARSING results do not start MyTask; set during a zone switch and while
     * MyTask runs with a non-empty list.
     */
    public boolean disableUpdate=false ; 
    private PowerManager.WakeLock wakeLock;
    /**
     * The pair guards syncServerEventList: syncStart stops a second sync from starting and
     * isSyncingServerDone lets the next status update dismiss the spinner; a local-IP connection
     * sets both so no server sync runs.
     */
    private boolean isSyncingServerDone=false ; 
    private boolean syncStart=false ; 
    /**
     * Last XML buffer handed to the parser; an identical buffer is skipped while savedDeviceList
     * already holds devices.
     */
    private String xmlContent = null ; 
    private Zigbee mZigbee = Zigbee.getInstance();
    private Timer mRunningTimer = null;

    /**
     * Created on the first connecting onStart with mRefreshHandler, so parse results come back as
     * FINISH_PARSING messages on the UI thread.
     */
    private XmlParser mParser ; 
    /**
     * Static copy of the activity, used by the static Zigbee helpers and by the device table
     * methods; it is set in onCreate before any of them can run.
     */
    private static Context mCtx ; 
    static { 
        // The native libraries are loaded when the class is initialised, before any activity code
        // can reach Mjview.
        System.loadLibrary( "mjview" ); 
        System.loadLibrary( "main" ); 
    }
   
    private boolean syncDb = false ; 
    /**
     * Kept so onDestroy can cancel a running registry Add request; onPostExecute clears it.
     */
    AsyncTask<Void, Void, Void> shareRegidTask;

    /**
     * Z-Wave devices last published by MyTask.onPostExecute; getDevice, syncAdapter and
     * updateDeviceList compare against it, and being static it outlives a recreated activity.
     */
    public static ArrayList<ZwaveDevice> savedDeviceList = new ArrayList<ZwaveDevice>();
    /**
     * The same list object as Zigbee.zigbeeClientInfoList, so entries added or removed here are
     * seen through both names.
     */
    public static ArrayList<ZigbeeDevice> savedZigbeeList = Zigbee.zigbeeClientInfoList;
    
    /* Zwave Zone List */
    private static ArrayList<ZwaveZone> zoneList;
    /**
     * Zones used for trigger counting; syncSavedZone creates it from the first parsed zone list
     * and replaces it only when the zone count changes after a server sync.
     */
    public static ArrayList<ZwaveZone> savedZoneList;

    private static final String IPADDRESS_PATTERN = 
        "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    /**
     * Created during construction on the UI thread, so every message, whether posted by Mjview or
     * by XmlParser, is handled there and may touch views directly.
     */
    Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATUS_UPDATE:
                // A plain status text; nothing else is done with it.
                if (msg.arg1 == 1) {
                    String status = (String) msg.obj;
                    break;
                }
                // Link status: the first arrival starts the server event sync, and once that sync
                // has finished a later arrival dismisses the spinner.
                if (msg.arg1 == 2) {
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
                        // Only ids typed into the prompt are saved here, because saveId is set
                        // nowhere else.
                        SharedPreferences sp = getSharedPreferences("zwaveId", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("id", mZwaveId);
                        edit.commit();
                        saveId = false;
                    }
                    _Debug("msg arg2=======" + msg.arg2);
                    // A lost sender alerts only when the list holds devices besides the logo row,
                    // so a connection that never loaded anything stays silent.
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
                    // obj holds the latest XML buffer from the station.
                    if (msg.arg2 > 0) {
                        _Debug("update xml data buffer###############################");
                        String buffer = (String) msg.obj;
                        // skip unchanged content when devices are already loaded
                        if (xmlContent != null && xmlContent.equals(buffer) && savedDeviceList.size() > 0) {
                            break;
                        }
                        // The buffer is remembered before parsing so the next identical buffer can
                        // be skipped.
                        xmlContent = buffer;
                        updateXmlData(buffer);
                    }
                }
                break;
            case MESSAGE_BROADCAST_CAMERA_INFO:
                // Each broadcast builds a new station entry; addLocalStation discards it if its
                // camera id is already listed.
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    Bundle b = (Bundle) msg.obj;
                    String camId = b.getString("camId");
                    int port = b.getInt("port");
                    String ip = b.getString("ip");
                    // The protocol value is read but not stored on the station entry.
                    b.getString("protocol");
                    ZwaveBroadcastDevice station = new ZwaveBroadcastDevice();
                    station.setCameraId(camId);
                    station.setPort(port);
                    station.setIp(ip);
                    addLocalStation(station);
                }
                break;
            // The parser has finished a buffer; obj is the XmlZwave root registered in onStart.
            case XmlParser.FINISH_PARSING: {
                Object obj = msg.obj;
                if (obj != null && obj instanceof XmlZwave) {
                    XmlZwave xmlZwave = (XmlZwave) obj;
                    ArrayList<ZwaveDevice> deviceList = (ArrayList) xmlZwave.getOutput();
                    zoneList = (ArrayList) xmlZwave.getZoneList();
                    // A buffer without a home id keeps the previous one, so device rows stay keyed
                    // to the same home.
                    if (!TextUtils.isEmpty(xmlZwave.getHomeId())) {
                        mHomeId = xmlZwave.getHomeId();
                    }
                    // Message-tag buffers carry a notice, not a device list: a BATTERY_RPT only
                    // marks the reporting node as battery operated, and processing stops before
                    // MyTask so the device list is left alone.
                    if (xmlZwave.isMessageTag()) {
                        XmlZwave.XmlZwaveMessage zwaveMsg = xmlZwave.getMessage();
                        if (zwaveMsg != null) {
                            if (zwaveMsg.getValue().equalsIgnoreCase("BATTERY_RPT")
                                    && savedDeviceList != null && savedDeviceList.size() > 0) {
                                try {
                                    // A node id that is not a number throws here and is swallowed
                                    // by the catch, so the report is only logged.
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
                    // MyTask copies deviceList in its constructor, so later parser output cannot
                    // change the list it works on.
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

    /**
     * Builds the screen only: list with the logo row, the connecting spinner, the broadcast
     * receiver and the zone panel buttons; connecting is left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.zwave_main);

        mAdapter = new MyCustomAdapter();
        
        // Set before the adapter or any static helper uses it, since they reach the content
        // provider through it.
        mCtx = this ; 
        // insert at position 1st;
        ZwaveDevice logo = new ZwaveDevice();
        // A gType of "LOGO" maps to TYPE_LOGO, which shows the selected station instead of a
        // device.
        logo.gType = "LOGO";
        mAdapter.addItem(logo);
        setListAdapter(mAdapter);
                
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        
        // Registered once per activity instance and unregistered in onDestroy.
        if( mBroadcastReceiver == null ){
            mBroadcastReceiver = new OrcasZwaveBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            // ACTION_TIME_TICK arrives every minute, so the receiver checks for a day change at
            // least that often.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // The push-notification action carries a "data" Bundle that updateEventList stores and
            // counts.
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

        // Opening and closing both set the same drawable.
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
               // The zone panel toggles between View.GONE and View.VISIBLE, and b1 and b11 swap
               // roles so only one toggle button is active.
               if(zoneLayout.getVisibility()==View.GONE){        

                   // The panel slides 111 pixels; a2 then brings it in from 111 pixels below, and
                   // only its end listener swaps the two toggle buttons.
                   TranslateAnimation a = new TranslateAnimation(0, 0, 0, -111); 
                   a.setDuration(1000);
                   b1.setEnabled(true);
                   zoneLayout.setVisibility(View.VISIBLE);
                   zoneLayout.setClickable(true);
                   
                   zoneLayout.startAnimation(a);
                   
                   TranslateAnimation a2 = new TranslateAnimation(0, 0, 111,0); 
                      a2.setDuration(1000);
                      a2.setAnimationListener(new Animation.AnimationListener() {
                          @Override
                          public void onAnimationEnd(Animation animation) {
                              b1.setVisibility(View.GONE);
                              b1.setEnabled(false);

                              b11.setVisibility(View.VISIBLE);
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
                   // Closing disables b11 at once and hides the panel right after starting its
                   // slide, then re-enables b1 as the next opener.
                   b11.setEnabled(false);
                   b11.setVisibility(View.GONE);
                   TranslateAnimation a = new TranslateAnimation(0, 0, -111,0); 
                   a.setDuration(1000);
                   b1.setVisibility(View.VISIBLE);
                   
                   zoneLayout.startAnimation(a);
                   TranslateAnimation a2 = new TranslateAnimation(0, 0, 0,111); 
                   a2.setDuration(1000);
                   zoneLayout.startAnimation(a2);
                   
                   zoneLayout.setVisibility(View.GONE);
                   
                   b1.setEnabled(true);
               }
           }
       });
       // Same toggle as b1, except the animations are applied to b1 itself rather than to the
       // panel.
       b11.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
               
               if(zoneLayout.getVisibility()==View.GONE){        

                   TranslateAnimation a = new TranslateAnimation(0, 0, 0, -111); 
                   a.setDuration(1000);
                   b1.setEnabled(true);
                   b1.startAnimation(a);
                   zoneLayout.setVisibility(View.VISIBLE);
                   zoneLayout.setClickable(true);
                   TranslateAnimation a2 = new TranslateAnimation(0, 0, 111,0); 
                   a2.setDuration(1000);
                   a2.setAnimationListener(new Animation.AnimationListener() {
                       @Override
                       public void onAnimationEnd(Animation animation) {
                          b1.setVisibility(View.GONE);
                          b1.setEnabled(false);
                          

                          b11.setVisibility(View.VISIBLE);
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
                   b11.setVisibility(View.GONE);
                   TranslateAnimation a = new TranslateAnimation(0, 0, -111,0); 
                   a.setDuration(1000);
                   
                   b1.setVisibility(View.VISIBLE);
                   b1.startAnimation(a);
                   TranslateAnimation a2 = new TranslateAnimation(0, 0, 0,111); 
                   a2.setDuration(1000);
                   zoneLayout.startAnimation(a2);
                   
                   zoneLayout.setVisibility(View.GONE);
                   
                   b1.setEnabled(true);
               }
               
           }
       });
       // Opens the scene screen.
       b2.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
               startActivity(new Intent(ZwaveRemote.this, ZwaveSceneUI.class));
           }
       });
        }

    /**
     * Builds the station chooser from two sources: saved stations re-read from DeviceDB on every
     * call and local stations from localList kept fresh by searchTimer. Picking in one list clears
     * the selection in the other; Edit is enabled only for saved entries, Connect for either. Add,
     * Edit and Connect hand selectedDevice to the matching method.
     */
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
        // The saved list is rebuilt from the database each time, so edits from editZwaveId and
        // deletions show on reopening.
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
                // Clearing the other adapter's selection keeps a single highlighted station across
                // both lists.
                savedAdapter.setSelectedPosition(position);                         
                localAdapter.setSelectedPosition(-1);
                btnEdit.setEnabled(true);
                btnConnect.setEnabled(true);
            }            
        });
        
        // A timer left running means the dialog is already up; the existing localAdapter is then
        // reused rather than recreated.
        if( searchTimer == null ){
            refreshTime = System.nanoTime();

            localAdapter = new CustomArrayAdapter(this, R.layout.list_item, localList, true);
            searchTimer = new Timer("search");
            
            // Runs immediately and every 5000 ms on the timer thread, so all view work goes
            // through runOnUiThread.
            searchTimer.scheduleAtFixedRate(new TimerTask(){

                @Override
                public void run() {
                 
                    // An empty local list hides its container; otherwise updateListview shows it
                    // and refreshes the rows.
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
                // Local stations have no database row, so editing stays disabled for them.
                btnEdit.setEnabled(false);
                btnConnect.setEnabled(true);
                
            }            
        });
        
        // Opens the add dialog pre-filled with the selected station's id, or empty when nothing is
        // selected.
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
        
        // The chooser is closed first; editZwaveId reopens it after an update or delete.
        btnEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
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
        
        // Dismissing by any route clears both selections and stops the timer, so the next
        // showSourceDlg starts a new one.
        SaerchStationDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {            
            public void onDismiss(DialogInterface dialog) {
                savedAdapter.setSelectedPosition(-1);
                localAdapter.setSelectedPosition(-1);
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

    /**
     * Only calls through; no views or state are rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called from the timer thread, so visibility, the adapter refresh and refreshTime are all set
     * on the UI thread.
     */
    private void updateListview(final View localListContainer) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    localListContainer.setVisibility(View.VISIBLE);
                    localAdapter.notifyDataSetChanged();
                    refreshTime = System.nanoTime();
                }
            });
        } catch (Exception e) {
            Log.i("---", "Exception in thread");
        }
    }

    /**
     * Opens the left slide menu: the menu view is prepared into controlUIParentBg at width 240 and
     * SlideMenuActivity starts with no transition. The button stays unclickable for 1000 ms so
     * quick repeated taps cannot open the menu twice.
     */
    public void controlMenuOnClick(View v)
    {
        // Open left menu
	ImageButton controlMenuBtn = (ImageButton) findViewById(R.id.controlMenuBtn);
	controlMenuBtn.setClickable(false);
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View view = inflater.inflate(R.layout.left_menu, null);
		
	view.setBackgroundColor(Color.rgb(96, 94, 94));
	SlideoutActivity.prepare(ZwaveRemote.this, R.id.controlUIParentBg, 240, view);
	Intent intent = new Intent(this, SlideMenuActivity.class);
	startActivity(intent);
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
    
    /**
     * Opens GetNodeInfo for a node, passing both node ids plus the current home and station ids.
     */
    public void getNodeInfo(int NodeID, int deviceNodeID)
    {
	Intent intent = new Intent(this, GetNodeInfo.class);
	intent.putExtra("nodeID", NodeID);
	intent.putExtra("deviceNodeID", deviceNodeID);
	intent.putExtra("homeId", mHomeId);
	intent.putExtra("zwaveId", mZwaveId);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(intent);
    }
	
    /**
     * Each menu action passes the current home and station ids and lets SlideMenuActivity close
     * the menu before starting the new screen.
     */
    public void addRemoveOnClick(View v)
    {
	Intent intent = new Intent(ZwaveRemote.this, AddRemoveDevice.class);
	intent.putExtra("homeId", mHomeId);
	intent.putExtra("zwaveId", mZwaveId);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	SlideMenuActivity.closeSlideMenuWithNewActivity(ZwaveRemote.this, intent);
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

	private void connectZwaveId(ZwaveBroadcastDevice station) {
		
		if (station != null && station.getCameraId() != null) {
			mZwaveId = station.getCameraId();
			_Debug("ip addres=================" + station.getIp());
			// IPv4 address check.
			String ip =station.getIp();
			boolean isIPValid = false;
			if (!TextUtils.isEmpty(ip)) {
				Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
				Matcher matcher = pattern.matcher(ip);
				isIPValid = matcher.matches();
			}
			if (!isIPValid)
				ip = ""; // Discard the ip address if is not match the
							// format.
			connectToServer(mZwaveId, ip);
		}
	}
	
	/**
	 * Adds a saved station. A name is required, an empty id falls back to the default, and the id
	 * must be exactly 12 characters, so "abc" is refused and the dialog stays open. Any exception
	 * while storing is reported as an existing id. After a store attempt, successful or not, the
	 * dialog closes and savedList is reloaded from the database.
	 */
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
				if (TextUtils.isEmpty(zId))
					zId = "zabbccdd0000"; // Default Sim try zID

				// check if zwave already exists
				if (etChannelName.getText().length() > 0) {
					if (zId.length()==12) {
						try {
							
						
							String name = etChannelName.getText().toString();
							String camId = zId;
							String ipAddr = editIpAddr.getText().toString();
							if (TextUtils.isEmpty(ipAddr))
								ipAddr = ""; // Default IP addr
	
							// The database is reopened per add so savedList reflects every stored
							// row, including ones added elsewhere.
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
	
	/**
	 * Edits or deletes a saved station. The row is found by selectedDevice's current camera id, so
	 * the id itself can be changed, and the same length rules as adding apply. After an update or
	 * delete the chooser reopens, even when the database call threw, since the exception is only
	 * printed.
	 */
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

					if (zId.length() > 0) {
						if (zId.length() == 12) {
							try {
								DeviceDB db = new DeviceDB(getApplicationContext());
								db.open();
								
	
								String ipAddr = editZwaveIp.getText().toString();
								if (TextUtils.isEmpty(ipAddr))
									ipAddr = ""; // Default IP addr
	
								// The old id selects the row and zId is the new value, so renaming
								// the id keeps the same row.
								db.updateEntry(selectedDevice.getCameraId(), editCName.getText().toString(), zId, "", ipAddr);
								savedList.clear();
								Collections.addAll(savedList, db.getAllEntries());
								db.close();
								savedAdapter.notifyDataSetChanged();
	
							} catch (Exception e) {
								e.printStackTrace();
							}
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
		// Deletion goes through a confirmation dialog; Yes deletes by selectedDevice's id, reloads
		// savedList, closes both dialogs and reopens the chooser.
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
							db.deleteEntry(selectedDevice.getCameraId());
							
							savedList.clear();
							Collections.addAll(savedList, db.getAllEntries());
							db.close();
							savedAdapter.notifyDataSetChanged();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						dc.dismiss();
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
	

	/**
	 * Each inclusion or exclusion item sends a network-level message through node 1;
	 * INCLUSION_START, for example, becomes <MESSAGE TYPE="COMMAND" VALUE="INCLUSION_START"
	 * LEVEL="NETWORK"></MESSAGE>.
	 */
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

	/**
	 * Zigbee is shut down on every pause; connectToServer initialises it again when it is not
	 * initialised.
	 */
	@Override
	protected void onPause() {
		if (mZigbee.isInitialized())
		{
			mZigbee.uninit(this);
		}
			
		super.onPause();
	}

	/**
	 * Teardown order: cancel the registry request, stop and join the Mjview thread, release GCM,
	 * then unregister the receiver; each risky step swallows its exception so the later ones still
	 * run.
	 */
	@Override
	protected void onDestroy() {
		if (shareRegidTask != null) {
			shareRegidTask.cancel(true);
		}
		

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

	/**
	 * Timestamp of the newest stored event, in "homeSetting" under currActiveZoneTime;
	 * SyncServerTask sends it to the server and the receiver compares its date part with today.
	 */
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

	/**
	 * Any earlier lock is released first, so at most one is held; the flags turn the screen on,
	 * and ON_AFTER_RELEASE keeps it on briefly after release.
	 */
	public void acquireWakeLock(Context context) {
		if (wakeLock != null)
			wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
		wakeLock = pm.newWakeLock(flags, "WakeLock");
		wakeLock.acquire();
	}

	/**
	 * Maps an English three-letter month to Calendar's 0-based month, ignoring case: "mar" gives
	 * 2, "Dec" gives 11, and null or anything else gives -1.
	 */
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

	/**
	 * Anything other than five space-separated parts, or any part that fails to parse, returns the
	 * input unchanged.
	 */
	private String changeDateTimeFormat(String date) {
		//30 Mar 2015 05:59:16 PM
		//2015-03-30 05:59:16
		
		String ret = date;
		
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
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					cal.set(Calendar.DATE, dd);
					cal.set(Calendar.MONTH, getMonthInt(mm));
					cal.set(Calendar.YEAR, yy);
					// Calendar.HOUR runs 0 to 11, so 12 becomes 0: "12:30:00 AM" ends as 00:30 and
					// "12:30:00 PM" as 12:30.
					if (hh == 12)
						hh = 0;
					cal.set(Calendar.HOUR, hh);
					cal.set(Calendar.MINUTE, min);
					cal.set(Calendar.SECOND, ss);
					cal.set(Calendar.AM_PM, ((ap.equalsIgnoreCase("AM")) ? Calendar.AM : Calendar.PM));
					// "HH" is the 24-hour field, so "30 Mar 2015 05:59:16 PM" comes out as
					// "2015-03-30 17:59:16".
					String dateFormat = "yyyy-MM-dd HH:mm:ss";
					ret = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(cal.getTime());
				}
				
				
			} catch( Exception e) {
				
			}
		}
		return ret;
	}
	
	/**
	 * Stores one pushed event and counts its zone trigger. Every value comes from the Bundle as a
	 * string; a missing or non-numeric eventTypeId or nodeId throws before the insert, and the
	 * catch drops the whole event.
	 */
	private void updateEventList(Bundle b) {
		
		try {
			if (b != null) {
				
				ZwaveEvent event = new ZwaveEvent();
				event.deviceId = b.getString("deviceId");
				event.homeId = b.getString("homeId");
				event.extraData = b.getString("extraData");
				event.eventId = Integer.parseInt(b.getString("eventTypeId"));
				event.eventName = b.getString("eventTypeName");
				event.nodeName = b.getString("nodeName");
				event.nodeId = Integer.parseInt(b.getString("nodeId"));
				event.zoneName = b.getString("zone");
				// Push times arrive as "dd Mon yyyy hh:mm:ss AM/PM" and are stored in the same
				// "yyyy-MM-dd HH:mm:ss" form as server events, so date prefixes compare.
				event.timeStamp = changeDateTimeFormat(b.getString("dateTime"));
				
				// Same column keys as SyncServerTask uses, so both sources share one event table.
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
				
				// Counting rules: the event must pass isEventStatusOn and name a known zone, and a
				// repeat for currZoneName is not counted; a counted trigger broadcasts UPDATE_ZONE
				// so zone views refresh.
				if (isEventStatusOn(event.eventId, event.extraData)) {
					for (int k=0; k<savedZoneList.size(); ++k) {
						String zoneName = savedZoneList.get(k).name;
						
						if (zoneName != null && zoneName.equalsIgnoreCase(event.zoneName)) {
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

				// The newest timestamp is stored even for events that were not counted.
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

	/**
	 * Returns the stored GCM id or starts a registration and reads the id again;
	 * checkGCMRegistration stores whatever comes back, and an empty value is treated as missing on
	 * the next call, which registers again.
	 */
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

	/**
	 * True as soon as any network reports CONNECTED; no network information gives false.
	 */
	private boolean isInternetAvailable() {
		boolean status = false;
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						status = true;
						break;
					}
				}
			}
		}
		return status;
	}

	/**
	 * A null status shows no icon, true shows success and false shows failure; the OK button only
	 * closes the alert.
	 */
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

	/**
	 * Connecting is set up only while no Mjview thread exists, so returning to the activity does
	 * not reconnect. Without a network only the alert is shown. Otherwise the chooser opens,
	 * Mjview is configured with this handler, and the parser is created once while a new XmlZwave
	 * root is added each time.
	 */
	@Override
	protected void onStart() {
		
		super.onStart();

		if (false == isInternetAvailable()) {
			showAlert(this, "Internet Not Available.", "Internet Connection Required.", false);
		} else if (null == mMjviewThread) {
			
			showSourceDlg();
			
			this.initializeMjview();
			
			if (mParser==null) {
				mParser = new XmlParser(mRefreshHandler);
			}
			mParser.addRootTag(new XmlZwave());
			
			
			
		}
	}

	/**
	 * Points Mjview at this activity's handler again and invalidates the list so rows rebind.
	 */
	@Override
	protected void onResume() {
		
		
		super.onResume();

		Mjview.setHandler(this.mRefreshHandler);
		mAdapter.notifyDataSetInvalidated();

	}

	/**
	 * Makes sure the push registry knows this GCM id: the id comes from preferences or
	 * registerGCM, getTokenId checks the registry synchronously within this call, and only the Add
	 * request runs in a background task.
	 */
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
			// Registers the token under the selected station's id; GCMRegistrar is marked
			// registered on server only when the reply parses and its "error" is not "true".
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

					// If the request fails, is stays null, reading it throws and is caught, result
					// stays null and the reply counts as an error.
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
							// A reply without "error" or "errorDesc" throws JSONException, which
							// is also treated as an error.
							String err = parentObject.getString("error");
							if (err != null && err.equalsIgnoreCase("true"))
								isError = true;
							Log.i("ZwaveRemote", "getstring" + err);
							String errDesc = parentObject.getString("errorDesc");
							Log.i("ZwaveRemote", "getstring" + errDesc);
						}else{
							Log.e("ZwaveRemote", "NULL");
							isError = true;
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

	/**
	 * Asks the registry for entries under this phone's 12-character device id and returns true
	 * only if one entry's "token" equals regId, ignoring case. An empty regId returns false
	 * without a request; a failed request or unparsable reply also gives false.
	 */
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
				// Throws JSONException when the key is missing, so a reply without it counts as
				// not found.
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

	/**
	 * Starts a connection to station zId. The spinner is shown and a 50 second check alerts
	 * "Unable to find sender" if it is still showing. A running Mjview thread is restarted through
	 * ProgressTask; otherwise the target and any local IP are set and a new thread starts. Zigbee
	 * is initialised if needed and its node callbacks update savedZigbeeList on the UI thread.
	 */
	private void connectToServer(String zId, String ip){

		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		// Each call arms its own check; an earlier one still fires later but acts only if the
		// spinner is showing then.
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
			// The restart path takes only the id; ProgressTask starts the thread with no local IP.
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

		// Each connect replaces the callback, so one listener is active at a time.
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

	/**
	 * Removes Zigbee entries whose mId equals the removed node's id.
	 */
	private void removeZigbeeFromList(String id){
		for ( int i = 0; i < savedZigbeeList.size(); i++) {
			ZigbeeDevice zigbee = savedZigbeeList.get(i);
			if (zigbee.mId != null && zigbee.mId.equals(id))
				savedZigbeeList.remove(i);			
		}
	}

	/**
	 * Pads ANDROID_ID with zeros to at least 12 characters and keeps the last 12: "abc123" becomes
	 * "000000abc123", and a 16-character id loses its first 4. A null ANDROID_ID returns null and
	 * leaves mDeviceId unchanged.
	 */
	private String getMyDeviceID() {
		// set device id
		String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceId = null;
		if(androidID != null)
		{
			if (androidID.length() < 12)
			{
				// pad to at least 12 characters
				androidID = new String("000000000000"+androidID);
			}
			this.mDeviceId = androidID.substring(androidID.length() - 12, androidID.length());
			deviceId = this.mDeviceId;
		}
		return deviceId;
	}


	/**
	 * A cached mDeviceId is passed as it is; otherwise the fresh id has its first character
	 * replaced by "z", so "000000abc123" is sent as "z00000abc123".
	 */
	private void initializeMjview() {

		if (mDeviceId != null && mDeviceId.length() > 0) {
			Mjview.setMyDeviceID(mDeviceId); 
		} else {
			String mId = getMyDeviceID();
			Mjview.setMyDeviceID("z" + mId.substring(1)); 
		}

		// The handler is given to Mjview before the servers and connection types are set.
		Mjview.initMjview( mRefreshHandler );

		Mjview.setMainServer( "203.0.113.10", 27770 );
		Mjview.setAlternateServer( "203.0.113.11", 27770 );

		Mjview.setRelayType( 1, 1);					// TCP / IPv4
		Mjview.setReconnect( 1 );					// auto reconnect / 1:yes 0:no
		Mjview.setConnType( 1, 1);					// cloud
	}	

	/**
	 * Asks Mjview to finish, then blocks the caller until the thread's run returns; it is called
	 * from onDestroy and from ProgressTask's background thread.
	 */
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

	/**
	 * localIP must not be null, since new String(null) throws. A local IP switches both types to 0
	 * before startThread and is set again once startThread returns; both sync flags are then set,
	 * so no server sync runs and the next status update dismisses the spinner.
	 */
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

	/**
	 * Fills a thermostat row and wires its three controls. fanSpeed and mode must be non-null. A
	 * mode from the known list picks its icon, ignoring case, and an unknown one keeps the
	 * layout's icon. Tapping the mode icon, the temperature or the fan icon opens the matching
	 * picker for this node.
	 */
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
		
		// Fan icon: LOW and HIGH have their own icons, and any other value shows the medium one.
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
		
		// These labels are sent unchanged as the MODE value when picked in showThmMode.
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
				// The picker takes a whole number, so the reading is rounded: 21.5 shows as 22.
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

	/**
	 * Temperature picker limited to 5 through 37; Set sends the picker text as the TEMP property
	 * when it is not blank, and the dialog closes either way. The window is 175 pixels wide with a
	 * transparent background.
	 */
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
	
	/**
	 * Fan choice list: the current speed is pre-checked, ignoring case, and any unknown value
	 * checks Auto; a tap sends the label as shown, for example "Med", and closes the dialog.
	 */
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
	
	/**
	 * Mode grid built from imgList; a tap sends the picked ImageText's text as the MODE property
	 * and closes the dialog.
	 */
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

	/**
	 * Fills a sensor row from its readings, matched by a case-sensitive substring of type:
	 * "temperature", "Luminance", "Humidity" or "Power". A Power reading takes over the
	 * temperature field as energy use and hides the humidity and luminance fields. With no
	 * readings the status text goes into the temperature field. Status "on" gives a red row with
	 * white text, any other value a grey row. Taps only show a toast.
	 */
	private void setupMultisensor(final ZwaveSensor sensor) {
		if (sensor == null || sensor.layoutView == null)
			return;

		final TextView deviceName = (TextView) sensor.layoutView
				.findViewById(R.id.deviceName);
		final TextView tempScale = (TextView) sensor.layoutView
				.findViewById(R.id.tempScale);
		final TextView temp = (TextView) sensor.layoutView
				.findViewById(R.id.temp);
		final TextView tempTxt = (TextView) sensor.layoutView
				.findViewById(R.id.tempTxt);
		final TextView humidScale = (TextView) sensor.layoutView
				.findViewById(R.id.humidScale);
		final TextView humidValue = (TextView) sensor.layoutView
				.findViewById(R.id.humidValue);
		final TextView humidTxt = (TextView) sensor.layoutView
				.findViewById(R.id.humidTxt);

		final TextView luminanceValue = (TextView) sensor.layoutView
				.findViewById(R.id.luminanceVal);
		final TextView luminanceScale = (TextView) sensor.layoutView
				.findViewById(R.id.luminanceScale);
		final TextView lumiTxt = (TextView) sensor.layoutView
				.findViewById(R.id.lumiTxt);

		if (sensor.sensorList == null || sensor.sensorList.size() <= 0) {
			temp.setText(sensor.status);
			deviceName.setText(sensor.name);

		} else {
			deviceName.setText(sensor.name);

			for (int i = 0; i < sensor.sensorList.size(); i++) {
				if (sensor.sensorList.get(i).type.contains("temperature")) {
					tempScale.setText(sensor.sensorList.get(i).scale);
					temp.setText(sensor.sensorList.get(i).value + "");

				}

				else if (sensor.sensorList.get(i).type.contains("Luminance")) {
					luminanceScale.setText(sensor.sensorList.get(i).scale);
					luminanceValue.setText(sensor.sensorList.get(i).value + "");

				} else if (sensor.sensorList.get(i).type.contains("Humidity")) {
					// An empty humidity scale is shown as "%".
					if (sensor.sensorList.get(i).scale.isEmpty()) {
						humidScale.setText("%");
					} else {
						humidScale.setText(sensor.sensorList.get(i).scale);
					}
					humidValue.setText(sensor.sensorList.get(i).value + "");
				}

				else if (sensor.sensorList.get(i).type.contains("Power")) {
					tempScale.setText(sensor.sensorList.get(i).scale);
					temp.setText(sensor.sensorList.get(i).value + "");
					tempTxt.setText("Energy Consumption");

					humidTxt.setVisibility(View.GONE);
					humidValue.setVisibility(View.GONE);
					humidScale.setVisibility(View.GONE);

					luminanceValue.setVisibility(View.GONE);
					luminanceScale.setVisibility(View.GONE);
					lumiTxt.setVisibility(View.GONE);
				}

			}

		}

		final RelativeLayout bgLayout = (RelativeLayout) sensor.layoutView
				.findViewById(R.id.bgLayout);

		// if tripped - change color - unsafe
		if (sensor.status != null && sensor.status.equalsIgnoreCase("on")) {
			bgLayout.setBackgroundColor(Color.rgb(198, 10, 61));
			deviceName.setTextColor(Color.WHITE);
			tempScale.setTextColor(Color.WHITE);
			temp.setTextColor(Color.WHITE);
			humidScale.setTextColor(Color.WHITE);
			humidValue.setTextColor(Color.WHITE);
			luminanceValue.setTextColor(Color.WHITE);
			luminanceScale.setTextColor(Color.WHITE);
		}
		// if not tripped - change color - safe
		else {
			bgLayout.setBackgroundColor(Color.rgb(211, 211, 211));
			deviceName.setTextColor(Color.rgb(134, 52, 57));
			tempScale.setTextColor(Color.rgb(134, 52, 57));
			temp.setTextColor(Color.rgb(134, 52, 57));
			humidScale.setTextColor(Color.rgb(134, 52, 57));
			humidValue.setTextColor(Color.rgb(134, 52, 57));
			luminanceValue.setTextColor(Color.rgb(134, 52, 57));
			luminanceScale.setTextColor(Color.rgb(134, 52, 57));
		}

		sensor.layoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ZwaveRemote.this,
						"This device cannot be controlled", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Fills a switch row and wires its panels. status must be non-null. The value field shows the
	 * Power reading only while the switch is on and has readings; otherwise it shows the status
	 * text. toggleLayout lives on the device, so a rebind keeps the action panel open, and
	 * supportMultichannel == 1 swaps in the two-channel panel.
	 */
	private void setupSwitchType(final ZwaveSwitch sw) {
		if (sw == null || sw.layoutView == null)
			return;

		final LinearLayout parentLayout = (LinearLayout) sw.layoutView
				.findViewById(R.id.parentLayout);
		final TextView deviceName = (TextView) sw.layoutView
				.findViewById(R.id.deviceName);
		final TextView val = (TextView) sw.layoutView.findViewById(R.id.val);
		final TextView scale = (TextView) sw.layoutView
				.findViewById(R.id.scale);
		deviceName.setText(sw.name);

		if (!sw.status.equalsIgnoreCase("on")
				|| sw.sensorList == null
				|| sw.sensorList.size() <= 0) {
			scale.setText("");
			val.setText(sw.status);

		} else {

			for (int i = 0; i < sw.sensorList.size(); i++) {

				if (sw.sensorList.get(i).type.contains("Power")) {
					scale.setText(sw.sensorList.get(i).scale);
					val.setText(sw.sensorList.get(i).value + "");
				}

			}
		}

		final LinearLayout statusLayout = (LinearLayout) sw.layoutView
				.findViewById(R.id.statusLayout);
		final RelativeLayout actionLayout = (RelativeLayout) sw.layoutView
				.findViewById(R.id.actionLayout);
		final RelativeLayout action2Layout = (RelativeLayout) sw.layoutView
				.findViewById(R.id.actionLayout2);
		final TextView channel2 = (TextView) sw.layoutView
				.findViewById(R.id.channel2);
		final TextView channel1 = (TextView) sw.layoutView
				.findViewById(R.id.channel1);
		// make sure to set correct view
		if (sw.toggleLayout == 1) {
			if (sw.supportMultichannel == 1) {
				action2Layout.setVisibility(View.VISIBLE);
				actionLayout.setVisibility(View.GONE);
			} else {
				actionLayout.setVisibility(View.VISIBLE);
				action2Layout.setVisibility(View.GONE);
			}
			statusLayout.setVisibility(View.GONE);
			parentLayout.setBackgroundColor(Color.rgb(26, 76, 40));
			deviceName.setTextColor(Color.WHITE);
		} else {
			actionLayout.setVisibility(View.GONE);
			action2Layout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			parentLayout.setBackgroundColor(Color.WHITE);
			deviceName.setTextColor(Color.rgb(26, 76, 40));
		}

		if (statusLayout != null) {
			// onClick
			sw.layoutView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (sw.supportMultichannel == 1) {
						action2Layout.setVisibility(View.VISIBLE);
						actionLayout.setVisibility(View.GONE);
					} else {
						actionLayout.setVisibility(View.VISIBLE);
						action2Layout.setVisibility(View.GONE);
					}

					statusLayout.setVisibility(View.GONE);
					parentLayout.setBackgroundColor(Color.rgb(26, 76, 40));
					deviceName.setTextColor(Color.WHITE);
					sw.toggleLayout = 1;

					// if multi channel selected, set image
					if (sw.supportMultichannel == 1) {
						// Channel icons show the action a tap performs: a channel that is on shows
						// the off icon.
						if (sw.status.equalsIgnoreCase("on")) {
							channel1.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.off, 0, 0);
						} else {
							channel1.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.on, 0, 0);
						}

						if (sw.status2 != null
								&& sw.status2.equalsIgnoreCase("on")) {
							channel2.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.off, 0, 0);
						} else {
							channel2.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.on, 0, 0);
						}
					}
				}
			});
		}

		if (actionLayout != null) {
			// onClick
			actionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the opposite of the current status: node 5, not secure, when on gives
					// <NODE ID="5" SECURE="0"><PROP NAME="STATUS">OFF</PROP><PROP
					// NAME="VALUE">0</PROP></NODE>, and when off gives ON with value 255.
					if (sw.status.equalsIgnoreCase("on")) {

						String status = "OFF";
						int statusVal = 0x00;
						Mjview.sendStatus(sw.nodeId, generateStatusCmd(
								sw.nodeId, status, statusVal));
					} else {
						String status = "ON";
						int statusVal = 255;
						Mjview.sendStatus(sw.nodeId, generateStatusCmd(
								sw.nodeId, status, statusVal));
					}

					parentLayout.setBackgroundColor(Color.WHITE);
					deviceName.setTextColor(Color.rgb(26, 76, 40));
					actionLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					sw.toggleLayout = 0;
				}
			});
		}

		// for channel 1
		if (channel1 != null) {
			// onClick
			channel1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Channel 1 follows status and channel 2 follows status2; the command adds a
					// CHANNEL property of 1 or 2.
					if (sw.status.equalsIgnoreCase("on")) {

						String status = "OFF";
						int statusVal = 0x00;
						Mjview.sendStatus(sw.nodeId,
								generateMultichannelStatusCmd(sw.nodeId,
										status, statusVal, 1));
					} else {
						String status = "ON";
						int statusVal = 255;
						Mjview.sendStatus(sw.nodeId,
								generateMultichannelStatusCmd(sw.nodeId,
										status, statusVal, 1));
					}

					parentLayout.setBackgroundColor(Color.WHITE);
					deviceName.setTextColor(Color.rgb(26, 76, 40));
					action2Layout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					sw.toggleLayout = 0;
				}
			});
		}

		// for channel 2
		if (channel2 != null) {
			// onClick
			channel2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sw.status2 != null && sw.status2.equalsIgnoreCase("on")) {

						String status = "OFF";
						int statusVal = 0x00;
						Mjview.sendStatus(sw.nodeId,
								generateMultichannelStatusCmd(sw.nodeId,
										status, statusVal, 2));
					} else {
						String status = "ON";
						int statusVal = 255;
						Mjview.sendStatus(sw.nodeId,
								generateMultichannelStatusCmd(sw.nodeId,
										status, statusVal, 2));
					}
					parentLayout.setBackgroundColor(Color.WHITE);
					deviceName.setTextColor(Color.rgb(26, 76, 40));
					action2Layout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					sw.toggleLayout = 0;
				}
			});
		}

		ImageView backBtn = (ImageView) sw.layoutView
				.findViewById(R.id.backBtn);
		if (backBtn != null) {
			// onClick
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					parentLayout.setBackgroundColor(Color.WHITE);
					deviceName.setTextColor(Color.rgb(26, 76, 40));
					actionLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					sw.toggleLayout = 0;

				}
			});
		}

		ImageView backBtn2 = (ImageView) sw.layoutView
				.findViewById(R.id.backBtn2);
		if (backBtn2 != null) {
			// onClick
			backBtn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					parentLayout.setBackgroundColor(Color.WHITE);
					deviceName.setTextColor(Color.rgb(26, 76, 40));
					action2Layout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					sw.toggleLayout = 0;

				}
			});
		}

		final TextView tapDevice = (TextView) sw.layoutView
				.findViewById(R.id.tapDevice);
		// change tapDevice texts
		if (sw.status.equalsIgnoreCase("on")) {
			tapDevice.setText("Tap to off device");
		} else {
			tapDevice.setText("Tap to on device");
		}
	}
	
	/**
	 * Fills a door lock row. A non-null waitStatusTmr means a lock command is still pending, so
	 * the wait panel survives rebinds. Otherwise toggleLayout picks the action or status panel.
	 * The user code button opens DoorlockUserCodeUI for this node.
	 */
	private void setupDoorLock(final ZwaveDoorLock door) {
		if (door == null || door.layoutView == null)
			return;

		final TextView deviceName = (TextView) door.layoutView
				.findViewById(R.id.deviceName);
		final TextView mode = (TextView) door.layoutView
				.findViewById(R.id.status);
		final RelativeLayout statusLayout = (RelativeLayout) door.layoutView.findViewById(R.id.statusLayout);
		final RelativeLayout waitLayout = (RelativeLayout) door.layoutView.findViewById(R.id.waitLayout);
		final RelativeLayout actionLayout = (RelativeLayout) door.layoutView.findViewById(R.id.actionLayout);
	
		deviceName.setText(door.name);
		mode.setText(door.mode);
		mode.setTextSize(35);
		
		// make sure to set correct view
		if(door.waitStatusTmr != null)
		{
			statusLayout.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
			
		}
		else
		{
			waitLayout.setVisibility(View.GONE);
			if (door.toggleLayout == 1) {
				actionLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.GONE);
				door.layoutView.setBackgroundColor(Color.rgb(0,76,153));
				deviceName.setTextColor(Color.WHITE);
			} else {
				actionLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				door.layoutView.setBackgroundColor(Color.WHITE);
				deviceName.setTextColor(Color.rgb(6,34,77));
			}
		}
		
		final ImageView onOffBtn = (ImageView) door.layoutView.findViewById(R.id.onOffBtn);
		final ImageView userCodeBtn = (ImageView) door.layoutView.findViewById(R.id.userCodeBtn);
		
		if (statusLayout != null) {
			// onClick
			statusLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionLayout.setVisibility(View.VISIBLE);
					statusLayout.setVisibility(View.GONE);
					door.layoutView.setBackgroundColor(Color.rgb(0,76,153));
					deviceName.setTextColor(Color.WHITE);
					door.toggleLayout = 1;
				}
			});
		}
		
		ImageView backBtn = (ImageView) door.layoutView.findViewById(R.id.backBtn);
		if (backBtn != null) {
			// onClick
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					door.layoutView.setBackgroundColor(Color.WHITE);
					deviceName.setTextColor(Color.rgb(6,34,77));
					actionLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					door.toggleLayout = 0;

				}
			});
		}
		
		userCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				door.layoutView.setBackgroundColor(Color.WHITE);
				deviceName.setTextColor(Color.rgb(6,34,77));
				actionLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				door.toggleLayout = 0;
				Intent i = new Intent(ZwaveRemote.this, DoorlockUserCodeUI.class);
				i.putExtra("homeId", mHomeId);
				i.putExtra("zwaveId", mZwaveId);
				i.putExtra("nodeId", door.nodeId);				
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
	            ZwaveRemote.this.startActivity(i);       

			}
		});
		
		onOffBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {			

				statusLayout.setVisibility(View.GONE);
				actionLayout.setVisibility(View.GONE);
				waitLayout.setVisibility(View.VISIBLE);				
				
				String status = "";
				// The check is case-sensitive: "Door Secured" sends "Door Unsecured", while "Door
				// Unsecured" lacks "Secured" and sends "Door Secured".
				if(door.mode.contains("Secured"))
				{					
					status = "Door Unsecured";
				}
				else
				{
					status = "Door Secured";
				}
				
				Mjview.sendStatus(door.nodeId, generateModeCmd(door.nodeId, status));
							
				// The button stays disabled until the timer below runs, so a second command cannot
				// be sent meanwhile.
				v.setClickable(false);
				v.setEnabled(false);
				
				final View vw = v;

				// Wait for update status
				Timer timer = new Timer();
				// After 17 seconds the row returns to the status panel showing whatever mode the
				// last update stored, and the pending marker is cleared.
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								vw.setClickable(true);
								vw.setEnabled(true);
								statusLayout.setVisibility(View.VISIBLE);
								waitLayout.setVisibility(View.GONE);
								actionLayout.setVisibility(View.GONE);
								mode.setText(door.mode);
								door.waitStatusTmr = null;
							}
						});
						
					}
				}, 17000); // wait for 17secs
				
				door.waitStatusTmr = timer;	
				

			}
		});
	}

	/**
	 * Display-only row: name and status on a grey background; a tap only explains that the device
	 * cannot be controlled.
	 */
	private void setupRF868GenericType(final ZwaveDevice device, int type) {
		if (device == null || device.layoutView == null)
			return;

		final TextView deviceName = (TextView) device.layoutView
				.findViewById(R.id.deviceName);
		final TextView status = (TextView) device.layoutView
				.findViewById(R.id.status);
		deviceName.setText(device.name);
		status.setText(device.status);

		final LinearLayout ll = (LinearLayout) device.layoutView
				.findViewById(R.id.bgLayout);
		ll.setBackgroundColor(Color.rgb(211, 211, 211));

		device.layoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ZwaveRemote.this,
						"This device cannot be controlled", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	/**
	 * Same display-only treatment as the generic RF868 rows.
	 */
	private void setupRemoteControl(final ZwaveDevice device) {
		if (device == null || device.layoutView == null)
			return;

		final TextView deviceName = (TextView) device.layoutView
				.findViewById(R.id.deviceName);
		final TextView status = (TextView) device.layoutView
				.findViewById(R.id.status);
		deviceName.setText(device.name);
		status.setText(device.status);

		final LinearLayout ll = (LinearLayout) device.layoutView
				.findViewById(R.id.bgLayout);
		ll.setBackgroundColor(Color.rgb(211, 211, 211));

		device.layoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ZwaveRemote.this,
						"This device cannot be controlled", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Like a switch row without power readings; these buttons use value 2 for OFF and 1 for ON
	 * instead of 0 and 255.
	 */
	private void setupOnOffBtn(final ZwaveDevice sw) {
		if (sw == null || sw.layoutView == null)
			return;

		final TextView energyTxt = (TextView) sw.layoutView
				.findViewById(R.id.energyTxt);
		energyTxt.setVisibility(View.GONE);

		final LinearLayout parentLayout = (LinearLayout) sw.layoutView
				.findViewById(R.id.parentLayout);
		final TextView deviceName = (TextView) sw.layoutView
				.findViewById(R.id.deviceName);
		final TextView val = (TextView) sw.layoutView.findViewById(R.id.val);
		final TextView scale = (TextView) sw.layoutView
				.findViewById(R.id.scale);
		scale.setVisibility(View.GONE);
		deviceName.setText(sw.name);
		val.setText(sw.status);

		final LinearLayout statusLayout = (LinearLayout) sw.layoutView
				.findViewById(R.id.statusLayout);
		final RelativeLayout actionLayout = (RelativeLayout) sw.layoutView
				.findViewById(R.id.actionLayout);
		// make sure to set correct view
		if (sw.toggleLayout == 1) {
			actionLayout.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.GONE);
			parentLayout.setBackgroundColor(Color.rgb(26, 76, 40));
			deviceName.setTextColor(Color.WHITE);
		} else {
			actionLayout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			parentLayout.setBackgroundColor(Color.WHITE);
			deviceName.setTextColor(Color.rgb(26, 76, 40));
		}

		if (statusLayout != null) {
			// onClick
			sw.layoutView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionLayout.setVisibility(View.VISIBLE);
					statusLayout.setVisibility(View.GONE);
					parentLayout.setBackgroundColor(Color.rgb(26, 76, 40));
					deviceName.setTextColor(Color.WHITE);
					sw.toggleLayout = 1;
				}
			});
		}

		if (actionLayout != null) {
			// onClick
			actionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sw.status.equalsIgnoreCase("on")) {

						String status = "OFF";
						int statusVal = 0x02;
						Mjview.sendStatus(sw.nodeId, generateStatusCmd(
								sw.nodeId, status, statusVal));
					} else {
						String status = "ON";
						int statusVal = 0x01;
						Mjview.sendStatus(sw.nodeId, generateStatusCmd(
								sw.nodeId, status, statusVal));
					}

					parentLayout.setBackgroundColor(Color.WHITE);
					deviceName.setTextColor(Color.rgb(26, 76, 40));
					actionLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					sw.toggleLayout = 0;
				}
			});
		}

		ImageView backBtn = (ImageView) sw.layoutView
				.findViewById(R.id.backBtn);
		if (backBtn != null) {
			// onClick
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					parentLayout.setBackgroundColor(Color.WHITE);
					deviceName.setTextColor(Color.rgb(26, 76, 40));
					actionLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					sw.toggleLayout = 0;

				}
			});
		}

		final TextView tapDevice = (TextView) sw.layoutView
				.findViewById(R.id.tapDevice);
		// change tapDevice texts
		if (sw.status.equalsIgnoreCase("on")) {
			tapDevice.setText("Tap to off device");
		} else {
			tapDevice.setText("Tap to on device");
		}
	}

    /**
     * Display-only humidity sensor row: temperature with its scale and humidity always in "%".
     */
    private void setupRF868SensorHumidity(final RF868HumidTemp rf868HT)
    {
        if (rf868HT != null && rf868HT.layoutView != null)
        {
            TextView deviceName = (TextView) rf868HT.layoutView.findViewById(R.id.deviceName);

            TextView temp = (TextView) rf868HT.layoutView.findViewById(R.id.temp);
            TextView tempScale = (TextView) rf868HT.layoutView.findViewById(R.id.tempScale);
            TextView humid = (TextView) rf868HT.layoutView.findViewById(R.id.humid);
            TextView humidScale = (TextView) rf868HT.layoutView.findViewById(R.id.humidScale);

            deviceName.setText(rf868HT.name);

            temp.setText("" + rf868HT.temp);
            tempScale.setText("" + rf868HT.scale);
            humid.setText("" + rf868HT.humid);
            humidScale.setText("%");

            RelativeLayout ll = (RelativeLayout) rf868HT.layoutView.findViewById(R.id.bgLayout);
            ll.setBackgroundColor(Color.rgb(211, 211, 211));
            rf868HT.layoutView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    Toast.makeText(ZwaveRemote.this, "This device cannot be controlled", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fills the default row. An empty status shows "OFF". Door sensor rows stay grey and a tap
     * shows a toast and opens node info. Other rows open their action panel on tap, and a device
     * whose gType is "CONTROLLER" also sends a toggle right away, judged by an exact "ON". The
     * action panel toggles by statusVal, where any value above 0 counts as on.
     */
    private void setupCommonType(final ZwaveDevice device, final int type)
    {
        if (device != null && device.layoutView != null)
        {
            _Debug("setupCommonType>>>>>>>>>>>>status===============================" + device.status
                    + "==============type: " + type);
            final TextView deviceName = (TextView) device.layoutView.findViewById(R.id.deviceName);

            final TextView status = (TextView) device.layoutView.findViewById(R.id.status);
            status.setTextColor(Color.BLACK);

            deviceName.setText(device.name);

            status.setText(device.status);
            if (TextUtils.isEmpty(device.status))
            {
                status.setText("OFF");
            }
            final RelativeLayout statusLayout = (RelativeLayout) device.layoutView.findViewById(R.id.statusLayout);
            final RelativeLayout actionLayout = (RelativeLayout) device.layoutView.findViewById(R.id.actionLayout);

            if (type == MyCustomAdapter.TYPE_DOOR_SENSOR || type == MyCustomAdapter.TYPE_ITEM_MULTISENSOR)
            {
                final LinearLayout ll = (LinearLayout) device.layoutView.findViewById(R.id.bgLayout);
                ll.setBackgroundColor(Color.rgb(211, 211, 211));
                device.layoutView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        int nodeId = device.nodeId;
                        Toast.makeText(ZwaveRemote.this, "This device cannot be controlled", Toast.LENGTH_SHORT).show();
                        getNodeInfo(nodeId, device.nodeId);
                    }
                });
            }
            else
            {
                device.layoutView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        if (device.gType != null && device.gType.equalsIgnoreCase("CONTROLLER") && device.status != null)
                        {
                            if (device.status.equals("ON"))
                            {
                                String status = "OFF";
                                int statusVal = 0;
                                Mjview.sendStatus(device.nodeId, generateStatusCmd(device.nodeId, status, statusVal));
                            }
                            else
                            {
                                String status = "ON";
                                int statusVal = 255;
                                Mjview.sendStatus(device.nodeId, generateStatusCmd(device.nodeId, status, statusVal));
                            }
                        }

                        actionLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.GONE);
                        device.layoutView.setBackgroundColor(Color.rgb(162, 95, 0));
                        deviceName.setTextColor(Color.WHITE);
                    }
                });
            }

            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // statusVal 0 or less is treated as off, so the command sends ON with 255.
                    if (device.statusVal > 0)
                    {
                        String status = "OFF";
                        int statusVal = 0;
                        Mjview.sendStatus(device.nodeId, generateStatusCmd(device.nodeId, status, statusVal));
                    }
                    else
                    {
                        String status = "ON";
                        int statusVal = 255;
                        Mjview.sendStatus(device.nodeId, generateStatusCmd(device.nodeId, status, statusVal));
                    }

                    LinearLayout ll = (LinearLayout) device.layoutView.findViewById(R.id.bgLayout);
                    ll.setBackgroundColor(Color.WHITE);
                    deviceName.setTextColor(Color.rgb(162, 95, 0));

                    actionLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                }
            });

            ImageView backBtn = (ImageView) device.layoutView.findViewById(R.id.backBtn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    device.layoutView.setBackgroundColor(Color.WHITE);
                    deviceName.setTextColor(Color.rgb(162, 95, 0));
                    actionLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                }
            });

            TextView tapDevice = (TextView) device.layoutView.findViewById(R.id.tapDevice);
            if (device.statusVal > 0)
            {
                tapDevice.setText("Tap to off device");
            }
            else
                tapDevice.setText("Tap to on device");

        }
    }

    /**
     * Every node command starts with <NODE ID="n" SECURE="s">, where s is 1 only if the saved
     * device for that node has isSecure == 1; a node missing from savedDeviceList gets 0.
     */
    private String generateThmModeCmd(int nodeId, String mode)
    {
        int secure = 0;
        ZwaveDevice dev = getDevice(nodeId);
        if (dev != null && dev.isSecure == 1)
        {
            secure = 1;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<NODE ID=\"" + nodeId + "\" SECURE=\"" + secure + "\">");
        sb.append("<PROP NAME=\"MODE\">" + mode + "</PROP>");

        sb.append("</NODE>");

        return sb.toString();
    }

    /**
     * Wraps the picked temperature as a TEMP property, for example TEMP 22 for node 4.
     */
    private String generateThmTempCmd(int nodeId, String temp)
    {
        int secure = 0;
        ZwaveDevice dev = getDevice(nodeId);
        if (dev != null && dev.isSecure == 1)
        {
            secure = 1;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<NODE ID=\"" + nodeId + "\" SECURE=\"" + secure + "\">");
        sb.append("<PROP NAME=\"TEMP\">" + temp + "</PROP>");

        sb.append("</NODE>");

        return sb.toString();
    }
    private String generateThmFanCmd(int nodeId, String fan)
    {
        int secure = 0;
        ZwaveDevice dev = getDevice(nodeId);
        if (dev != null && dev.isSecure == 1)
        {
            secure = 1;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<NODE ID=\"" + nodeId + "\" SECURE=\"" + secure + "\">");
        sb.append("<PROP NAME=\"FAN\">" + fan + "</PROP>");

        sb.append("</NODE>");

        return sb.toString();
    }

    /**
     * VALUE is added only for statusVal of 0 or more: (7, "ON", 255) on a secure node gives <NODE
     * ID="7" SECURE="1"><PROP NAME="STATUS">ON</PROP><PROP NAME="VALUE">255</PROP></NODE>, while a
     * negative value sends STATUS alone.
     */
    private String generateStatusCmd(int nodeId, String status, int statusVal)
    {
        int secure = 0;
        ZwaveDevice dev = getDevice(nodeId);
        if (dev != null && dev.isSecure == 1)
        {
            secure = 1;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<NODE ID=\"" + nodeId + "\" SECURE=\"" + secure + "\">");
        sb.append("<PROP NAME=\"STATUS\">" + status + "</PROP>");
        if (statusVal >= 0)
            sb.append("<PROP NAME=\"VALUE\">" + statusVal + "</PROP>");
        sb.append("</NODE>");

        return sb.toString();
    }

    /**
     * Same as generateStatusCmd plus a CHANNEL property, for example CHANNEL 2 for the second
     * output.
     */
    private String generateMultichannelStatusCmd(int nodeId, String status, int statusVal, int channel)
    {
        int secure = 0;
        ZwaveDevice dev = getDevice(nodeId);
        if (dev != null && dev.isSecure == 1)
        {
            secure = 1;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<NODE ID=\"" + nodeId + "\" SECURE=\"" + secure + "\">");
        sb.append("<PROP NAME=\"STATUS\">" + status + "</PROP>");
        if (statusVal >= 0)
            sb.append("<PROP NAME=\"VALUE\">" + statusVal + "</PROP>");
        sb.append("<PROP NAME=\"CHANNEL\">" + channel + "</PROP>");
        sb.append("</NODE>");

        return sb.toString();
    }

    /**
     * Door lock command: the mode text, such as "Door Secured", goes as the MODE property.
     */
    private String generateModeCmd(int nodeId, String mode)
    {
        int secure = 0;
        ZwaveDevice dev = getDevice(nodeId);
        if (dev != null && dev.isSecure == 1)
        {
            secure = 1;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<NODE ID=\"" + nodeId + "\" SECURE=\"" + secure + "\">");
        sb.append("<PROP NAME=\"MODE\">" + mode + "</PROP>");
        sb.append("</NODE>");

        return sb.toString();
    }

    /**
     * Builds a network-level message; msg, when given, is inserted as it is between the opening
     * and closing tags.
     */
    private String generateNetworkCmd(int nodeId, String cmdVal, String msg)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"NETWORK\">");
        if (msg != null)
        {
            sb.append(msg);
        }
        sb.append("</MESSAGE>");

        return sb.toString();
    }
    // <MESSAGE TYPE="COMMAND" VALUE="C" LEVEL="APP">
    // <NODE ID="N"/>
    // </MESSAGE>
    private String generateAppRequestCmd(int nodeId, String cmdVal, String msg)
    {
        // Fills in the command value and node id of the application-level form.
        StringBuffer sb = new StringBuffer();
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"APP\"><NODE ID=\"" + nodeId + "\"/>");
        sb.append("</MESSAGE>");

        return sb.toString();
    }

    /**
     * Fills a dimmer row for either kind of device. A Zigbee device drives its BulbNode directly:
     * a level above 0 sets mode ON and that luminance, and 0 sets mode OFF. A Z-Wave device sends
     * STATUS with the level as VALUE, so 40 sends ON with 40 and 0 sends OFF with 0. The status
     * field shows the level while statusVal is above 0, else the status text.
     */
    private void setupDimmerType(Object obj)
    {
        if (obj != null && obj instanceof ZigbeeDevice)
        {
            ZigbeeDevice device = (ZigbeeDevice) obj;
            if (device != null && device.layoutView != null)
            {
                final LinearLayout ll = (LinearLayout) device.layoutView.findViewById(R.id.bgLayout);
                final TextView deviceName = (TextView) device.layoutView.findViewById(R.id.deviceName);

                final TextView status = (TextView) device.layoutView.findViewById(R.id.status);

                deviceName.setText(device.name);

                if (device.statusVal > 0)
                {
                    status.setText("" + device.statusVal);
                }
                else
                    status.setText(device.status);

                final RelativeLayout statusLayout = (RelativeLayout) device.layoutView.findViewById(R.id.statusLayout);

                final RelativeLayout actionLayout = (RelativeLayout) device.layoutView.findViewById(R.id.actionLayout);

                if (device.toggleLayout == 1)
                {
                    actionLayout.setVisibility(View.VISIBLE);
                    statusLayout.setVisibility(View.GONE);
                    ll.setBackgroundColor(Color.rgb(162, 95, 0));
                    deviceName.setTextColor(Color.WHITE);
                }
                else
                {
                    ll.setBackgroundColor(Color.WHITE);
                    deviceName.setTextColor(Color.rgb(162, 95, 0));
                    actionLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                }

                device.layoutView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        actionLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.GONE);
                        ll.setBackgroundColor(Color.rgb(162, 95, 0));
                        deviceName.setTextColor(Color.WHITE);
                        device.toggleLayout = 1;
                    }
                });

                SeekBar seekbar = (SeekBar) device.layoutView.findViewById(R.id.seekbar);

                seekbar.setProgress(device.statusVal);

                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        int prg = seekBar.getProgress();
                        // The Zigbee entry's node must be a BulbNode.
                        BulbNode bulb = (BulbNode) device.node;
                        if (prg > 0)
                        {
                            bulb.setBulbControlMode(BulbControlModule.Mode.ON);
                            bulb.setBulbControlLumCurrent((byte) prg);

                            status.setText("" + prg);
                        }
                        else
                        {
                            bulb.setBulbControlMode(BulbControlModule.Mode.OFF);

                            status.setText("OFF");
                        }
                        ll.setBackgroundColor(Color.WHITE);
                        deviceName.setTextColor(Color.rgb(162, 95, 0));
                        actionLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        device.toggleLayout = 0;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {

                    }
                });

                ImageView backBtn = (ImageView) device.layoutView.findViewById(R.id.backBtn);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        ll.setBackgroundColor(Color.WHITE);
                        deviceName.setTextColor(Color.rgb(162, 95, 0));
                        actionLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        device.toggleLayout = 0;
                    }
                });
            }
        }
        else
        {
            final ZwaveDevice device = (ZwaveDevice) obj;
            if (device != null && device.layoutView != null)
            {
                final LinearLayout ll = (LinearLayout) device.layoutView.findViewById(R.id.bgLayout);
                final TextView deviceName = (TextView) device.layoutView.findViewById(R.id.deviceName);

                final TextView status = (TextView) device.layoutView.findViewById(R.id.status);

                deviceName.setText(device.name);

                if (device.statusVal > 0)
                {
                    status.setText("" + device.statusVal);
                }
                else
                    status.setText(device.status);

                final RelativeLayout statusLayout = (RelativeLayout) device.layoutView.findViewById(R.id.statusLayout);

                final RelativeLayout actionLayout = (RelativeLayout) device.layoutView.findViewById(R.id.actionLayout);
                final RelativeLayout action2Layout = (RelativeLayout) device.layoutView
                        .findViewById(R.id.actionLayout2);

                final TextView channel2 = (TextView) device.layoutView.findViewById(R.id.channel2);
                final TextView channel1 = (TextView) device.layoutView.findViewById(R.id.channel1);

                // The same toggleLayout and multichannel rules as switch rows decide which panel
                // shows.
                if (device.toggleLayout == 1)
                {
                    if (device.supportMultichannel == 1)
                    {
                        action2Layout.setVisibility(View.VISIBLE);
                        actionLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        actionLayout.setVisibility(View.VISIBLE);
                        action2Layout.setVisibility(View.GONE);
                    }
                    statusLayout.setVisibility(View.GONE);
                    ll.setBackgroundColor(Color.rgb(162, 95, 0));
                    deviceName.setTextColor(Color.WHITE);
                }
                else
                {
                    ll.setBackgroundColor(Color.WHITE);
                    deviceName.setTextColor(Color.rgb(162, 95, 0));
                    actionLayout.setVisibility(View.GONE);
                    action2Layout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                }

                device.layoutView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        if (device.supportMultichannel == 1)
                        {

                            action2Layout.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            actionLayout.setVisibility(View.VISIBLE);
                            action2Layout.setVisibility(View.GONE);
                        }
                        statusLayout.setVisibility(View.GONE);
                        ll.setBackgroundColor(Color.rgb(162, 95, 0));
                        deviceName.setTextColor(Color.WHITE);
                        device.toggleLayout = 1;

                        if (device.supportMultichannel == 1)
                        {
                            if (device.status.equalsIgnoreCase("on"))
                            {
                                channel1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.off, 0, 0);
                            }
                            else
                            {
                                channel1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.on, 0, 0);
                            }
                            if (device.status2 != null)
                            {
                                if (device.status2.equalsIgnoreCase("on"))
                                {
                                    channel2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.off, 0, 0);
                                }
                                else
                                {
                                    channel2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.on, 0, 0);
                                }
                            }
                            else
                            {
                                channel2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.on, 0, 0);
                            }
                        }
                    }
                });

                SeekBar seekbar = (SeekBar) device.layoutView.findViewById(R.id.seekbar);

                seekbar.setProgress(device.statusVal);

                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        int prg = seekBar.getProgress();
                        String currStatus = "OFF";
                        if (prg > 0)
                        {
                            currStatus = "ON";

                        }

                        // The seek bar level is sent unchanged, so any value from 0 up is included
                        // as VALUE.
                        Mjview.sendStatus(device.nodeId, generateStatusCmd(device.nodeId, currStatus, prg));

                        ll.setBackgroundColor(Color.WHITE);
                        deviceName.setTextColor(Color.rgb(162, 95, 0));
                        actionLayout.setVisibility(View.GONE);
                        action2Layout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        device.toggleLayout = 0;

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {

                    }
                });

                ImageView backBtn = (ImageView) device.layoutView.findViewById(R.id.backBtn);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        ll.setBackgroundColor(Color.WHITE);
                        deviceName.setTextColor(Color.rgb(162, 95, 0));
                        actionLayout.setVisibility(View.GONE);
                        action2Layout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        device.toggleLayout = 0;
                    }
                });

                if (channel1 != null)
                {
                    channel1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            if (device.status.equalsIgnoreCase("on"))
                            {
                                String status = "OFF";
                                int statusVal = 0;
                                Mjview.sendStatus(device.nodeId,
                                        generateMultichannelStatusCmd(device.nodeId, status, statusVal, 1));
                            }
                            else
                            {
                                String status = "ON";
                                int statusVal = 255;
                                Mjview.sendStatus(device.nodeId,
                                        generateMultichannelStatusCmd(device.nodeId, status, statusVal, 1));
                            }

                            ll.setBackgroundColor(Color.WHITE);
                            deviceName.setTextColor(Color.rgb(162, 95, 0));
                            action2Layout.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.VISIBLE);
                            device.toggleLayout = 0;
                        }
                    });
                }
                if (channel2 != null)
                {
                    channel2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // an unknown second channel status counts as off
                            if (device.status2 != null && device.status2.equalsIgnoreCase("on"))
                            {
                                String status = "OFF";
                                int statusVal = 0;
                                Mjview.sendStatus(device.nodeId,
                                        generateMultichannelStatusCmd(device.nodeId, status, statusVal, 2));
                            }
                            else
                            {
                                String status = "ON";
                                int statusVal = 255;
                                Mjview.sendStatus(device.nodeId,
                                        generateMultichannelStatusCmd(device.nodeId, status, statusVal, 2));
                            }

                            ll.setBackgroundColor(Color.WHITE);
                            deviceName.setTextColor(Color.rgb(162, 95, 0));
                            action2Layout.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.VISIBLE);
                            device.toggleLayout = 0;
                        }
                    });
                }
            }
        }
    }

    /**
     * Marks the sync as started so further status updates do not start another, makes sure the
     * push token is registered, then fetches events in SyncServerTask.
     */
    private void syncServerEventList()
    {
        syncStart = true;
        isSyncingServerDone = false;

        checkGCMRegistration();

        new SyncServerTask().execute(new Context[0]);
    }

    /**
     * Recounts zone triggers from events stored with a timestamp starting with today, like
     * "yyyy-MM-dd%"; it runs inside SyncServerTask's background work, and any failure, such as a
     * null zone list, is ignored.
     */
    private void syncDbEventList(String today)
    {
    	try{
        Cursor cursor = getContentResolver().query(OrcasZwaveRemote.ZwaveEvent.CONTENT_URI, null, "timestamp LIKE ?",
                new String[] { new StringBuilder(String.valueOf(today)).append("%").toString() }, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                int eventId = cursor.getInt(cursor.getColumnIndex("eventTypeId"));
                String extraData = cursor.getString(cursor.getColumnIndex("extraData"));
                cursor.getString(cursor.getColumnIndex("timestamp"));
                String zoneName = cursor.getString(cursor.getColumnIndex("zoneName"));

                if (isEventStatusOn(eventId, extraData))
                {// if is trigger by on only
                    for (int k = 0; k < savedZoneList.size(); k++)
                    {
                        String zName = savedZoneList.get(k).name;
                        if (zName != null && zName.equalsIgnoreCase(zoneName))
                        {
                            if (currZoneName != null && currZoneName.equalsIgnoreCase(zoneName))
                            {
                                // a continuous event for the current zone, no need to calculate
                                break;
                            }
                            currZoneName = zoneName;
                            savedZoneList.get(k).triggeredCount++;
                            break;
                        }
                    }
                }

            }
            while (cursor.moveToNext());
            cursor.close();
        }
    	}catch(Exception e){/*ignore*/}
    }

    /**
     * Examples: 20001 with "Motion On detected" is on, 20001 with "Motion Off" or with null data
     * is not, 20002 is on whatever its data holds, and 20003 is never on.
     */
    private boolean isEventStatusOn(int eventId, String extraData)
    {
        boolean ret = false;
        // only events 20001, 20002, 20004 and 20011 count; 20001 counts only when its data reports " On "
        if (eventId == 20001 || eventId == 20002
                || eventId == 20004 || eventId == 20011)
        {
            if (eventId == 20001 && extraData != null)
            {
                if (extraData.contains(" On "))
                {
                    ret = true;
                }
            }
            else if (eventId != 20001)
                ret = true;
        }

        return ret;
    }

	/**
	 * Rebuilds the zone strip from scratch. The selected zone is the one whose id equals
	 * currZone's, or "All Zones" while no zone is picked. Tabs are 255 pixels wide, 300 on
	 * extra-high density screens. A tap sets currZone, blocks parser updates, redraws the strip
	 * and filters the device list; updateZoneDevice lifts the block again.
	 */
	private void setupZoneList(final ArrayList<ZwaveZone> zoneList){
		if( zoneList != null && zoneList.size() > 0){
			final LinearLayout ll = (LinearLayout)findViewById(R.id.zoneList);

			ll.removeAllViews();

			for(int i = 0 ; i < zoneList.size(); i++){
				ZwaveZone z = zoneList.get(i);
				if( z != null && z.name != null ){
					final TextView tv = new TextView(this);
					final int densityDpi = getResources().getDisplayMetrics().densityDpi;
					int width = 255;

					if (densityDpi == DisplayMetrics.DENSITY_XHIGH)
						width = 300;

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
					lp.setMargins(0, 0, 20, 0);
					tv.setLayoutParams(lp);
					tv.setText(z.name.toUpperCase());
					tv.setTextSize(12);
					tv.setTextColor(Color.WHITE);
					tv.setGravity(Gravity.CENTER);
					tv.setTag(zoneList.get(i));
					tv.setPadding(5, 15, 5, 0);

					if( currZone != null && currZone.id == z.id )
						tv.setBackgroundResource(R.drawable.zone_selected);
					else if( currZone == null && z.name.equalsIgnoreCase("All Zones"))
						tv.setBackgroundResource(R.drawable.zone_selected);
					else
						tv.setBackgroundResource(R.drawable.zone_bg);

					tv.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if( v.getTag() != null ){
								ZwaveZone zone = (ZwaveZone)v.getTag();
								currZone = zone;
								disableUpdate = true;

								if(zoneList != null)
									setupZoneList(zoneList);

								updateZoneDevice();
							}
						}
					});


					tv.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.room_blue, 0, 0 );
					ll.addView(tv);
				}
			}
		}
	}

	/**
	 * Stations without a camera id are ignored, which keeps every listed entry's id non-null for
	 * the trimmed comparison.
	 */
	private void addLocalStation(ZwaveBroadcastDevice station){
		if( station != null && station.getCameraId() != null ){
			boolean found = false;
			for( int i = 0 ; i < localList.size(); i++ ){
				if(  localList.get(i).getCameraId().trim().equals(station.getCameraId().trim() ) ){
					found = true;
					break;
				}
			}

			if( !found )
				localList.add(station);
		}
	}

	
	/**
	 * Parsing reports back through mRefreshHandler as FINISH_PARSING; without a parser the buffer
	 * is only logged.
	 */
	private void updateXmlData(String buffer){
		_Debug("updateXml data3####################");
		if( mParser != null ){
				InputSource s = new InputSource( new StringReader(buffer));
				_Debug("buffer="+buffer);
				mParser.starParsing(s);
		}
		else
			_Debug("parser is null");
	}
    
	/**
	 * Returns true only when savedDeviceList holds more than one entry, matches dList in size, and
	 * contains every node id of dList; matched entries get the live fields copied in. It stops at
	 * the first unknown node, leaving earlier copies in place: saved {2, 3, 5} against new {2, 3,
	 * 6} copies 2 and 3, then returns false. Entries with the same node id are cast to the same
	 * subclass.
	 */
	private boolean syncAdapter(ArrayList<ZwaveDevice> dList){
		boolean ret = true;
		
		if( savedDeviceList != null && savedDeviceList.size() > 1 ){
			if( savedDeviceList.size() == dList.size() )
			 {
				// sync all device data
				for(int i = 0 ; i < dList.size(); i++ ){
					boolean found = false;
					for(int j = 0 ; j < savedDeviceList.size(); j++ ){
						   if( dList.get(i).nodeId == savedDeviceList.get(j).nodeId){
							   savedDeviceList.get(j).status = dList.get(i).status;
							   savedDeviceList.get(j).status2 = dList.get(i).status2;
							   savedDeviceList.get(j).statusVal = dList.get(i).statusVal;
							   savedDeviceList.get(j).zoneId = dList.get(i).zoneId;
							   
							   ZwaveDevice device = dList.get(i);
							   if(device instanceof ZwaveSensor){
								   try {
									((ZwaveSensor)savedDeviceList.get(j)).sensorList = ((ZwaveSensor)device).sensorList;
								} catch (Exception e) {
									e.printStackTrace();
								}
							   }
							   else if(device instanceof ZwaveThm){
								  ((ZwaveThm)savedDeviceList.get(j)).fanSpeed = ((ZwaveThm)device).fanSpeed;
								  ((ZwaveThm)savedDeviceList.get(j)).temp = ((ZwaveThm)device).temp;
								  ((ZwaveThm)savedDeviceList.get(j)).mode = ((ZwaveThm)device).mode;
								  ((ZwaveThm)savedDeviceList.get(j)).scaleStr = ((ZwaveThm)device).scaleStr;
							   }else if(device instanceof ZwaveDoorLock){
								   ((ZwaveDoorLock)savedDeviceList.get(j)).mode = ((ZwaveDoorLock)device).mode;
							   }else if(device instanceof RF868HumidTemp){
								   ((RF868HumidTemp)savedDeviceList.get(j)).temp = ((RF868HumidTemp)device).temp;
								   ((RF868HumidTemp)savedDeviceList.get(j)).humid = ((RF868HumidTemp)device).humid;
								   ((RF868HumidTemp)savedDeviceList.get(j)).scale = ((RF868HumidTemp)device).scale;
							   }
							   found = true;
							   break;
						   }
					}
					
					if( !found ){
						ret = false;
						break;
					}
				 }
			}
			else ret = false;
		}
		else
			ret = false;
		
		return ret;
	}
	
	/**
	 * Rebuilds the list from the saved Z-Wave and Zigbee devices under the current zone filter,
	 * keeping the scroll position, then allows parser updates again.
	 */
	private void updateZoneDevice(){
		 
		mAdapter = new MyCustomAdapter();
		
		ZwaveDevice logo = new ZwaveDevice();
		logo.gType = "LOGO";
		mAdapter.addItem(logo);
		
		final ArrayList<ZwaveDevice> dList = new ArrayList<ZwaveDevice>();
		if(!savedDeviceList.isEmpty()) dList.addAll(savedDeviceList);
		if(!savedZigbeeList.isEmpty()) dList.addAll(savedZigbeeList);
		
		for(int i = 0; i < dList.size(); ++i){
			// currZone.name must be non-null whenever currZone is set and its id differs from the
			// device's zone.
			if( currZone == null ||  (currZone != null && currZone.id == dList.get(i).zoneId ) || (currZone != null && currZone.name.equalsIgnoreCase("All Zones") ) ) {
				if((dList.get(i).gType != null) && (!dList.get(i).gType.equalsIgnoreCase("LOGO")))
					mAdapter.addItem(dList.get(i));
			}
		}
		final Parcelable state = getListView().onSaveInstanceState();
		setListAdapter(mAdapter);
		getListView().onRestoreInstanceState(state);
		
		disableUpdate = false;
	}
	
	/**
	 * Chooses between rebuilding the list and refreshing it in place. A failed syncAdapter, or a
	 * Zigbee count that differs from the rows shown, rebuilds: a new adapter with the logo and the
	 * filtered Z-Wave then Zigbee devices, and dList is returned. Otherwise each shown row takes
	 * the saved values and its setup method rebinds the existing view, and savedDeviceList is
	 * returned.
	 */
	private ArrayList<ZwaveDevice> updateDeviceList(ArrayList<ZwaveDevice> dList){
		boolean update = true;
		ZwaveDevice dev = null;
		
		if(dList != null && dList.size() > 0){
		if( syncAdapter(dList) )
			update = false;
		}

		// A change in the Zigbee device count forces a rebuild even when the Z-Wave list synced in
		// place: the rows hold the bulbs of the last rebuild.
		int shownZigbee = 0;
		// Counting starts at 1 to skip the logo row.
		for(int i = 1; i < mAdapter.getCount(); i++)
			if (mAdapter.getItem(i) instanceof ZigbeeDevice)
				shownZigbee++;
		if(savedZigbeeList.size() != shownZigbee)
			update = true;
		
		if( update ){
			_Debug("need update!!!!!!!!!!!!!!!!!!!!!!!!!");
			mAdapter = new MyCustomAdapter();
			
			final ZwaveDevice logo = new ZwaveDevice();
			logo.gType = "LOGO";
			mAdapter.addItem(logo);
			
			for(int i = 0; i < dList.size(); i++){
				if( currZone == null ||  (currZone != null && currZone.id == dList.get(i).zoneId ) || (currZone != null && currZone.name.equalsIgnoreCase("All Zones") ) )
					mAdapter.addItem(dList.get(i));
			}

			for(int i = 0; i < savedZigbeeList.size(); i++){
				if( currZone == null ||  (currZone != null && currZone.id == savedZigbeeList.get(i).zoneId ) || (currZone != null && currZone.name.equalsIgnoreCase("All Zones") ) )
					mAdapter.addItem(savedZigbeeList.get(i));
			}

			final Parcelable state = getListView().onSaveInstanceState();
			setListAdapter(mAdapter);
			getListView().onRestoreInstanceState(state);
			return dList;
		}
		else{
			// Setup methods work on each device's stored layoutView, so visible rows update
			// without a new getView.
			for(int i = 1; i < mAdapter.getCount(); i++){
				if (!(mAdapter.getItem(i) instanceof ZigbeeDevice)) {
					dev = (ZwaveDevice)mAdapter.getItem(i);
					
					for(int j = 0 ; j < savedDeviceList.size(); j++ ){
						if( dev.nodeId == savedDeviceList.get(j).nodeId){
							dev.status = savedDeviceList.get(j).status;
							dev.status2 = savedDeviceList.get(j).status2;
							dev.statusVal = savedDeviceList.get(j).statusVal;
							dev.zoneId = savedDeviceList.get(j).zoneId;
							
							if(dev instanceof ZwaveSensor){
								((ZwaveSensor)dev).sensorList = ((ZwaveSensor)savedDeviceList.get(j)).sensorList;
							}
							else if(dev instanceof ZwaveThm){
								((ZwaveThm)dev).fanSpeed = ((ZwaveThm)savedDeviceList.get(j)).fanSpeed;
								((ZwaveThm)dev).temp = ((ZwaveThm)savedDeviceList.get(j)).temp;
								((ZwaveThm)dev).mode = ((ZwaveThm)savedDeviceList.get(j)).mode;
								((ZwaveThm)dev).scaleStr = ((ZwaveThm)savedDeviceList.get(j)).scaleStr;
							}else if(dev instanceof ZwaveDoorLock){
								((ZwaveDoorLock)dev).mode = ((ZwaveDoorLock)savedDeviceList.get(j)).mode;
							}
							else if (dev instanceof RF868HumidTemp){
								((RF868HumidTemp)dev).humid = ((RF868HumidTemp)savedDeviceList.get(j)).humid;
								((RF868HumidTemp)dev).temp = ((RF868HumidTemp)savedDeviceList.get(j)).temp;
								((RF868HumidTemp)dev).scale = ((RF868HumidTemp)savedDeviceList.get(j)).scale;
								
							}
							
							break;
						}
					}
					
					
					// The row's view type picks the same setup method getView used for it.
					switch(mAdapter.getItemViewType(i)){
						case MyCustomAdapter.TYPE_ITEM_THM:
							setupThermostatType((ZwaveThm)dev);
							break;
						case MyCustomAdapter.TYPE_ITEM_MULTISENSOR:
							setupMultisensor((ZwaveSensor)dev);
							break;
						case MyCustomAdapter.TYPE_SWITCH:
							setupSwitchType((ZwaveSwitch)dev);
							break;
						case MyCustomAdapter.TYPE_DOOR_LOCK:
							setupDoorLock((ZwaveDoorLock)dev);
							break;
						case MyCustomAdapter.TYPE_DIMMER:
							setupDimmerType(dev);
							break;
						case MyCustomAdapter.TYPE_INDOOR_SIREN:
						case MyCustomAdapter.TYPE_OUTDOOR_SIREN:
						case MyCustomAdapter.TYPE_MAGNETIC_CONTACT:
						case MyCustomAdapter.TYPE_PANIC_BUTTON:
						case MyCustomAdapter.TYPE_SMOKE_DETECTOR:
						case MyCustomAdapter.TYPE_CO_DETECTOR:
						case MyCustomAdapter.TYPE_BROKEN_GLASS_DETECTOR:
						case MyCustomAdapter.TYPE_GATE:
						case MyCustomAdapter.TYPE_SHUTTER_OPEN_DETECTOR:
						case MyCustomAdapter.TYPE_GAS_LEAK_DETECTOR:
						case MyCustomAdapter.TYPE_WATER_FLOOD_DETECTOR:
						case MyCustomAdapter.TYPE_FREEZE_DETECTOR:
						case MyCustomAdapter.TYPE_FREEZER_BREAKDOWN_DETECTOR:
						case MyCustomAdapter.TYPE_WATER_ROLLING_SHUTTER:
						case MyCustomAdapter.TYPE_WATER_ROLLING_SHUTTER_WALL_SWITCH:
							setupRF868GenericType(dev,mAdapter.getItemViewType(i));
							break;
						case MyCustomAdapter.TYPE_REMOTE_CONTROL:
							setupRemoteControl(dev);
							break;
						case MyCustomAdapter.TYPE_ON_OFF_BTN:
							setupOnOffBtn(dev);
							break;
						case MyCustomAdapter.TYPE_SENSOR_HUMIDITY:
							setupRF868SensorHumidity((RF868HumidTemp)dev);
							break;
						default:
							setupCommonType(dev,mAdapter.getItemViewType(i));
							break;
					}

				}
				else {
					// Zigbee rows read the bulb: mode ON takes the current luminance as statusVal,
					// any other mode shows OFF with 0.
					BulbNode bulb;
					BulbControlModule.Mode mode;
					ZigbeeDevice zbgDev = (ZigbeeDevice)mAdapter.getItem(i);

					bulb = (BulbNode) zbgDev.node;
					mode = bulb.getBulbControlMode();
					if (mode == BulbControlModule.Mode.ON){
						zbgDev.statusVal = bulb.getBulbControlLumCurrent();
						zbgDev.status = "ON";
					}
					else{
						zbgDev.statusVal = 0;
						zbgDev.status="OFF";
					}

					setupDimmerType(zbgDev);
				}
			}
			// Scroll position is saved and restored around the refresh so the list does not jump.
			final Parcelable state = getListView().onSaveInstanceState();
			mAdapter.notifyDataSetInvalidated();
			getListView().onRestoreInstanceState(state);
		}
		return savedDeviceList;
	}

	/**
	 * Counts device rows for the current station and home; String.valueOf turns a null id into
	 * "null", so without ids the query looks for that text.
	 */
	public boolean isZwaveDbAvailable(){
    	int numRows = 0;
    	
		try{
			Cursor c = mCtx.getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, null, "( senderId = ? and homeId = ? )", new String[]{ String.valueOf(mZwaveId), String.valueOf(mHomeId) }, null);
			
			if( c != null ){
				numRows = c.getCount();
				c.close();
			}
		}catch(SQLException e){
			_Debug(e.toString());
		}
		
		return (numRows > 0 );
	}
	
	/**
	 * Removes every device row for the current station and home.
	 */
	private void clearAllDevices(){
	
		mCtx.getContentResolver().delete(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, "( senderId = ? and homeId = ? )", new String[]{ String.valueOf(mZwaveId), String.valueOf(mHomeId) });
		
	}

    /**
     * Writes a device back to its existing row, selected by node id, home and station; nothing is
     * written when the station and home have no rows. Command classes are joined with commas from
     * the first totCmdClasses entries, so {37, 128, 152} with a total of 3 becomes "37,128,152".
     */
    private synchronized void updateDeviceDb(ZwaveDevice cInfo){
    	
    	if( isZwaveDbAvailable() && cInfo != null){
    		ContentValues values = new ContentValues();
    		
    		if( cInfo.name != null )
    			values.put("deviceName",cInfo.name);
    		
    		_Debug("update gtype========"+cInfo.gType);
    		if(cInfo.gType != null)
    			values.put("deviceType", cInfo.gType);
    		
    		values.put("nodeId",cInfo.nodeId);
    		values.put("genericType", cInfo.generic);
    		values.put("isSecure", cInfo.isSecure);
    		values.put("isAssociated",cInfo.isAssociatedToCtr);
    		values.put("manufacturerId", cInfo.manufacturerID);
    		values.put("productID", cInfo.productID);
    		values.put("productTypeID", cInfo.productTypeID);
    		values.put("needQueue", cInfo.needQueue);
    		
    		if( cInfo.totCmdClasses > 0 && cInfo.cmdClasses.length > 0){
    			String cmdClasses = "";
    			for( int j = 0; j < cInfo.totCmdClasses; j++ )
    				cmdClasses += ""+cInfo.cmdClasses[j] + ",";
    			
    			if( cmdClasses.length() > 0 ){
    				cmdClasses = cmdClasses.substring(0, cmdClasses.length()-1);
    				values.put("cmdClasses", cmdClasses);
    			}
    		}
    		_Debug("update device nodeId="+cInfo.nodeId+" homeId="+mHomeId+"zwaveId="+mZwaveId+"manId="+cInfo.manufacturerID);
    		try{
    			mCtx.getContentResolver().update(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values, "( nodeId = "+cInfo.nodeId+" and homeId = ? and senderId = ?)", new String[]{ String.valueOf(mHomeId), String.valueOf(mZwaveId) });
    		}catch(SQLException e){
    			_Debug("db error " + e.toString());
    		}
    	}
    }

    /**
     * Linear search returning the first saved device with that node id, or null.
     */
    public static ZwaveDevice getDevice(final int nodeId){
    	ZwaveDevice ret = null;
    	if (savedDeviceList != null && savedDeviceList.size() > 0) {
    		for(int i = 0 ; i < savedDeviceList.size(); i++){
    			if( savedDeviceList.get(i).nodeId == nodeId ){
    				ret = savedDeviceList.get(i);
    				break;
    			}
    		}
    	}
    	
    	return ret;
    }


	/**
	 * Stores node info and sets flags from a comma-separated class list: 152 in "37,152" sets
	 * isSecure. Flags are only ever set to 1 here, and each class goes to the same index of
	 * cmdClasses, which must have room for all of them. A non-numeric entry throws
	 * NumberFormatException out of this method.
	 */
	public void updateDeviceNodeInfo(final int nodeId, int generic, final int totCmdClass, String cmdClasses){
		if( savedDeviceList != null && savedDeviceList.size() > 0){
			for(int i = 0 ; i < savedDeviceList.size(); i++ ){
				if( savedDeviceList.get(i).nodeId == nodeId)
				{
					savedDeviceList.get(i).generic = generic;
					savedDeviceList.get(i).totCmdClasses = totCmdClass;
					if(cmdClasses != null && cmdClasses.trim().length() > 0){
						
						String[] cls = cmdClasses.split(",");
						int cmdCls = 0;
						if( cls != null && cls.length > 0){
							for( int idx = 0 ; idx < cls.length; idx++){
								cmdCls = Integer.parseInt(cls[idx]);
								if( cmdCls == ZwaveDevice.COMMAND_CLASS_SECURITY )		// security
									savedDeviceList.get(i).isSecure = 1;
								else if( cmdCls == ZwaveDevice.COMMAND_CLASS_ASSOCIATION )	// association
									savedDeviceList.get(i).supportAssociation = 1;
								else if( cmdCls == ZwaveDevice.COMMAND_CLASS_MULTI_CHANNEL_V2 )		// multi channel
									savedDeviceList.get(i).supportMultichannel = 1;
								else if( cmdCls == ZwaveDevice.COMMAND_CLASS_BATTERY )	// battery
									savedDeviceList.get(i).isBatteryOperated = 1;
								else if( cmdCls == ZwaveDevice.COMMAND_CLASS_MULTI_CMD )	// multi command
									savedDeviceList.get(i).haveMultiCommand = 1;
								else if( cmdCls == ZwaveDevice.COMMAND_CLASS_WAKE_UP )	// wake up
									savedDeviceList.get(i).supportWakeup = 1;
									
								savedDeviceList.get(i).cmdClasses[idx] = cmdCls;
							}
						}
					}
					
					break;
				}
			}
		}
	}

    private static void _Debug(String text) {
        Log.d("ZwaveRemote.apk:ZwaveRemote", text);
    }

    /**
     * Merges parsed devices with the device table. A node with a row takes the stored name, ids
     * and flags, with flags recomputed from the stored class list, and the merged values are
     * written back. A node without a row gets a new one. Nodes with id 0 or less pass through
     * untouched. The same list object is returned, refilled in the original order.
     */
    private ArrayList<ZwaveDevice> combineDeviceDb(ArrayList<ZwaveDevice> dList) {
        _Debug("combineDeviceDb");
        ArrayList<ZwaveDevice> tempDevice = new ArrayList<ZwaveDevice>();
        for (int i=0; i<dList.size(); i++) {
            ZwaveDevice client = dList.get(i);
            if (client!=null && client.nodeId>0) {
                int nodeId = client.nodeId;
                _Debug("check in database for node Id=====================" + nodeId);
                Cursor cursor = mCtx.getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, null, "( nodeId = "+client.nodeId+" and homeId = ? and senderId = ?)", new String[] {String.valueOf(mHomeId), String.valueOf(mZwaveId)}, null);
                if (cursor!=null) {
                    if (cursor.getCount() > 0) {
                        try {
                            if (cursor.moveToFirst()) {
                                cursor.getString(cursor.getColumnIndex("deviceType"));
                                String dName = cursor.getString(cursor.getColumnIndex("deviceName"));
                                int gType = cursor.getInt(cursor.getColumnIndex("genericType"));
                                int isSecure = cursor.getInt(cursor.getColumnIndex("isSecure"));
                                cursor.getString(cursor.getColumnIndex("cameraList"));
                                cursor.getString(cursor.getColumnIndex("cameraSwitchAllOn"));
                                cursor.getString(cursor.getColumnIndex("cameraRecord"));
                                cursor.getInt(cursor.getColumnIndex("enableMonitor"));
                                String cmdClasses = cursor.getString(cursor.getColumnIndex("cmdClasses"));
                                int needQueue = cursor.getInt(cursor.getColumnIndex("needQueue"));
                                int manId = cursor.getInt(cursor.getColumnIndex("manufacturerId"));
                                int productId = cursor.getInt(cursor.getColumnIndex("productID"));
                                int productTypeId = cursor.getInt(cursor.getColumnIndex("productTypeID"));
                                int isAssociated = cursor.getInt(cursor.getColumnIndex("isAssociated"));

                                client.isSecure = isSecure;
                                client.needQueue = needQueue;
                                // Stored values of 0 or less count as missing and keep what the
                                // parser supplied.
                                if (gType>0 ) {
                                    client.generic = (byte)gType;
                                }
                                if (dName!=null ) {
                                    client.name = dName;
                                }
                                if (manId>0) {
                                    client.manufacturerID = manId;
                                }
                                if (productId>0) {
                                    client.productID = productId;
                                }
                                if (productTypeId>0) {
                                    client.productTypeID = productTypeId;
                                }
                                client.isAssociatedToCtr = isAssociated;

                                if (cmdClasses!=null && cmdClasses.trim().length()>0) {
                                    String[] cls = cmdClasses.split(",");
                                    if (cls!=null && cls.length>0) {
                                        // Flags are cleared before the stored classes are scanned,
                                        // so the stored list alone decides them.
                                        client.haveMultiCommand = 0;
                                        client.supportAssociation = 0;
                                        client.supportWakeup = 0;
                                        client.isBatteryOperated = 0;
                                        client.supportMultichannel = 0;
                                        // Z-Wave command class ids: 143 multi command, 133 association,
                                        // 132 wake up, 128 battery, 96 multi channel, 152 security
                                        for (int j=0; j<cls.length; j++) {
                                            client.cmdClasses[j] = Integer.parseInt(cls[j]);
                                            if (client.cmdClasses[j] == ZwaveDevice.COMMAND_CLASS_MULTI_CMD) {
                                                client.haveMultiCommand = 1;
                                            } else if (client.cmdClasses[j] == ZwaveDevice.COMMAND_CLASS_ASSOCIATION) {
                                                client.supportAssociation = 1;
                                            } else if (client.cmdClasses[j] == ZwaveDevice.COMMAND_CLASS_WAKE_UP) {
                                                client.supportWakeup = 1;
                                            } else if (client.cmdClasses[j] == ZwaveDevice.COMMAND_CLASS_BATTERY) {
                                                client.isBatteryOperated = 1;
                                            } else if (client.cmdClasses[j] == ZwaveDevice.COMMAND_CLASS_MULTI_CHANNEL_V2) {
                                                client.supportMultichannel = 1;
                                            } else if (client.cmdClasses[j] == ZwaveDevice.COMMAND_CLASS_SECURITY) {
                                                client.isSecure = 1;
                                            }

                                        }
                                    }
                                    // totCmdClasses is the number of stored entries, matching the
                                    // indexes filled above.
                                    client.totCmdClasses = cls.length;
                                }
                            }
                            _Debug("is secure===========================" + client.isSecure);
                        } finally {
                            cursor.close();
                        }
                        updateDeviceDb(client);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("senderId", mZwaveId);
                        values.put("homeId", mHomeId);
                        values.put("nodeId", client.nodeId);
                        values.put("deviceName", client.name);
                        values.put("deviceType", client.gType);
                        values.put("genericType", Integer.valueOf(client.generic));
                        values.put("isSecure", client.isSecure);
                        values.put("needQueue", client.needQueue);
                        try {
                            getContentResolver().insert(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values);
                        } catch (SQLException e) {
                            _Debug("db error "+e.toString());
                        }
                        _Debug("send node request########################################################################");
                    }
                }
            }
            tempDevice.add(client);
        }
        dList.clear();
        dList.addAll(tempDevice);
        return dList;
    }     

    /**
     * Inserts one row per device for the current station and home; a failed insert is logged and
     * the loop goes on.
     */
    private void saveAllDevices(ArrayList<ZwaveDevice> dList) {
        if (dList!=null && dList.size()>0) {
            for (int i=0; i<dList.size(); i++) {
                ZwaveDevice cInfo = dList.get(i);
                if (cInfo!=null) {
                    ContentValues values = new ContentValues();
                    values.put("senderId", mZwaveId);
                    values.put("homeId", mHomeId);
                    values.put("nodeId", cInfo.nodeId);
                    values.put("deviceName", cInfo.name);
                    values.put("deviceType", cInfo.gType);
                    values.put("genericType", Integer.valueOf(cInfo.generic));
                    values.put("isSecure", cInfo.isSecure);
                    values.put("needQueue", cInfo.needQueue);

                    try {
                        _Debug("try to save client Id="+cInfo.nodeId+" name="+cInfo.name);
                        getContentResolver().insert(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values);
                    } catch (SQLException e) {
                        _Debug("db error ======================"+e.toString());
                    }
                    _Debug("send node request########################################################################");
                }
            }
        }
    }

    /**
     * On the first parse the zones are copied for trigger counting. Later a change in zone count,
     * once the server sync has finished, replaces the copy and runs the sync again so counts are
     * rebuilt; a zone list of the same size leaves the copy as it is.
     */
    private void syncSavedZone() {
        if (zoneList!=null) {
            if (savedZoneList == null) {
                savedZoneList = new ArrayList<ZwaveZone>();
                savedZoneList.addAll(zoneList);               
            } else {
                if (zoneList.size() == savedZoneList.size()) {
                    for (int i=0; i<zoneList.size(); i++) {
                    }
                } else if (zoneList.size() != savedZoneList.size() && isSyncingServerDone) {
                    savedZoneList.clear();
                    savedZoneList.addAll(zoneList);
                    syncServerEventList();
                }
            }
        }
    }

    /**
     * True when the Zigbee table holds any row at all.
     */
    public static boolean isZigbeeDbAvailable() {
        int numRows = 0;
        try {
            Cursor c = mCtx.getContentResolver().query(OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, null, null, null, null);
            if (c!=null) {
                numRows = c.getCount();
                c.close();
            }
        } catch (SQLException e) {
            _Debug(e.toString());
        }
        return (numRows>0);
    }

    /**
     * For each found node that has a row under the current home, builds a ZigbeeDevice with the
     * stored name and zone and adds it to savedZigbeeList unless an entry with that id is there;
     * nodes without a row are skipped. For bulbs the current mode and luminance are logged.
     */
    public static void checkZigbeeDevices() {
        Zigbee zigbee = Zigbee.getInstance();
        if (isZigbeeDbAvailable() && zigbee.isDeviceFound()) {
            ArrayList<JNNode> nodeList = zigbee.getNodeList();
            for (int i=0; i<nodeList.size(); i++) {
                JNNode node = nodeList.get(i);
                if (node!=null) {
                    String nodeId = node.getNodeId();
                    _Debug("check in database for node Id=====================" + nodeId);
                    Cursor cursor = mCtx.getContentResolver().query(OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, null, "( deviceId = ? and homeId = ? )", new String[] {String.valueOf(nodeId), String.valueOf(mHomeId)}, null);
                    if (cursor!=null) {
                        if (cursor.getCount() > 0) {                                    
                            try {
                                if (cursor.moveToFirst()) {
                                    String dName = cursor.getString(cursor.getColumnIndex("deviceName"));
                                    cursor.getString(cursor.getColumnIndex("cameraList"));
                                    cursor.getString(cursor.getColumnIndex("cameraSwitchAllOn"));
                                    cursor.getString(cursor.getColumnIndex("cameraRecord"));
                                    String zoneName = cursor.getString(cursor.getColumnIndex("zoneName"));
                                    ZigbeeDevice zInfo = zigbee.addNewClientInfo(node, dName, zoneName);
                                    if (zInfo!=null) {
                                        boolean found = false;
                                        for (int k=0; k<savedZigbeeList.size(); k++) {
                                            if (savedZigbeeList.get(k).mId!=null && savedZigbeeList.get(k).mId.equals(nodeId)) {
                                                found = true;
                                            }
                                        }
                                        if (!found) {
                                            savedZigbeeList.add(zInfo);
                                        }
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    if (node.isBulb()) {
                        BulbNode bulb = (BulbNode)node;
                        BulbControlModule.Mode mode = bulb.getBulbControlMode();
                        int luminance = bulb.getBulbControlLumCurrent();
                        _Debug("mode="+mode.toString()+" luminance="+luminance);
                    }
                }
            }
        }
    }

    /**
     * Label and drawable of one thermostat mode; the label is also the MODE value sent.
     */
    class ImageText {
        public int imgRes;
        public String text;

        public ImageText(String t, int i) {
            imgRes = i;
            text = t;
        }
    }

    /**
     * Grid adapter for the mode picker; it reuses convertView when one is given and inflates
     * image_text_layout otherwise.
     */
    class ImageAdapter extends BaseAdapter {
        Context context;
        private ArrayList<ImageText> childList = new ArrayList<ImageText>();

        public ImageAdapter(Context ctx, ArrayList<ImageText> chldList) {
            context = ctx;
            childList = chldList;
        }

        public int getCount() {
            return childList.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.image_text_layout, null);
            }
            ImageView img = (ImageView)view.findViewById(R.id.img);
            TextView title = (TextView)view.findViewById(R.id.title);
            ImageText imgTxt = (ImageText) getItem(position);
            img.setImageResource(imgTxt.imgRes);
            title.setText(imgTxt.text);
            return view;
        }

        public Object getItem(int arg0) {
            return childList.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }
    } 

    /**
     * Holds the logo entry followed by Z-Wave and Zigbee devices, and maps each device's gType to
     * one of 29 row types. getView always inflates a new view and stores it on the device as
     * layoutView, which lets updateDeviceList rebind rows in place later.
     */
    private class MyCustomAdapter extends BaseAdapter {

        public static final int TYPE_ITEM_THM        = 0;
        public static final int TYPE_ITEM_MULTISENSOR = 1;
        public static final int TYPE_SWITCH = 2;
        public static final int TYPE_DOOR_LOCK = 3;
        public static final int TYPE_CONTROLLER = 4;
        public static final int TYPE_DOOR_SENSOR = 5;
        public static final int TYPE_OTHER= 6;
        public static final int TYPE_DIMMER= 7;
        public static final int TYPE_LOGO= 8;
        public static final int TYPE_INDOOR_SIREN=9;
        public static final int TYPE_OUTDOOR_SIREN= 10;
        public static final int TYPE_DIGITAL_KEYPAD= 11;
        public static final int TYPE_MAGNETIC_CONTACT= 12;
        public static final int TYPE_PANIC_BUTTON= 13;
        public static final int TYPE_REMOTE_CONTROL= 14;
        public static final int TYPE_ON_OFF_BTN= 15;
        public static final int TYPE_SMOKE_DETECTOR= 16;
        public static final int TYPE_CO_DETECTOR=17;
        public static final int TYPE_BROKEN_GLASS_DETECTOR=18;
        public static final int TYPE_GATE=19;
        public static final int TYPE_SHUTTER_OPEN_DETECTOR=20;
        public static final int TYPE_GAS_LEAK_DETECTOR=21;
        public static final int TYPE_WATER_FLOOD_DETECTOR=22;
        public static final int TYPE_FREEZE_DETECTOR=23;
        public static final int TYPE_FREEZER_BREAKDOWN_DETECTOR=24;
        public static final int TYPE_WATER_ROLLING_SHUTTER=25;
        public static final int TYPE_WATER_ROLLING_SHUTTER_WALL_SWITCH=26;
        public static final int TYPE_SENSOR_HUMIDITY=27;
        public static final int TYPE_RF868_MULTISENSOR=28;

        /**
         * Types run 0 to 28, so getViewTypeCount reports 29.
         */
        private static final int TYPE_MAX_COUNT = TYPE_RF868_MULTISENSOR + 1;

        private ArrayList<Object> mData = new ArrayList<Object>();
        private LayoutInflater mInflater;

        @SuppressWarnings("static-access")
        public MyCustomAdapter() {
            mInflater = (LayoutInflater)ZwaveRemote.this.getSystemService(mCtx.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final Object item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Zigbee entries pass this check too, since they are kept in ZwaveDevice lists; gType
            // must be non-null, and matching ignores case.
            if (mData.get(position) instanceof ZwaveDevice) {
                ZwaveDevice dev = (ZwaveDevice)mData.get(position);
                if (dev.gType.equalsIgnoreCase("DOOR_LOCK")) {
                    return TYPE_DOOR_LOCK;
                } else if (dev.gType.equalsIgnoreCase("CONTROLLER")) {
                    return TYPE_CONTROLLER;
                } else if (dev.gType.equalsIgnoreCase("BINARY_SWITCH")) {
                    return TYPE_SWITCH;
                } else if (dev.gType.equalsIgnoreCase("MULTILEVEL_SENSOR")) {
                    return TYPE_ITEM_MULTISENSOR;
                } else if (dev.gType.equalsIgnoreCase("BINARY_SENSOR")) {
                    return TYPE_DOOR_SENSOR;
                } else if (dev.gType.equalsIgnoreCase("MULTILEVEL_SWITCH")) {
                    return TYPE_DIMMER;
                } else if (dev.gType.equalsIgnoreCase("THERMOSTAT")) {
                    return TYPE_ITEM_THM;
                } else if (dev.gType.equalsIgnoreCase("Digital Keypad")) {
                    return TYPE_DIGITAL_KEYPAD;
                } else if (dev.gType.equalsIgnoreCase("Indoor Siren")) {
                    return TYPE_INDOOR_SIREN;
                } else if (dev.gType.equalsIgnoreCase("Magnetic contact detector")) {
                    return TYPE_MAGNETIC_CONTACT;
                } else if (dev.gType.equalsIgnoreCase("Outdoor Siren")) {
                    return TYPE_OUTDOOR_SIREN;
                } else if (dev.gType.equalsIgnoreCase("Panic Button")) {
                    return TYPE_PANIC_BUTTON;
                } else if (dev.gType.equalsIgnoreCase("Remote Control")) {
                    return TYPE_REMOTE_CONTROL;
                } else if (dev.gType.equalsIgnoreCase("On Off Button")) {
                    return TYPE_ON_OFF_BTN;
                } else if (dev.gType.equalsIgnoreCase("Smoke Detector")) {
                    return TYPE_SMOKE_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("CO Detector")) {
                    return TYPE_CO_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Break Detector")) {
                    return TYPE_BROKEN_GLASS_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Garage Door Detector")) {
                    return TYPE_GATE;
                } else if (dev.gType.equalsIgnoreCase("Shutter Detector")) {
                    return TYPE_SHUTTER_OPEN_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Gas Detector")) {
                    return TYPE_GAS_LEAK_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Flood Detector")) {
                    return TYPE_WATER_FLOOD_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Freeze Detector")) {
                    return TYPE_FREEZE_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Freezer Down Detector")) {
                    return TYPE_FREEZER_BREAKDOWN_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Rolling Shutter")) {
                    return TYPE_WATER_ROLLING_SHUTTER;
                } else if (dev.gType.equalsIgnoreCase("Rolling Wall Switch")) {
                    return TYPE_WATER_ROLLING_SHUTTER_WALL_SWITCH;
                } else if (dev.gType.equalsIgnoreCase("Sensor Humidity")) {
                    return TYPE_SENSOR_HUMIDITY;
                } else if (dev.gType.equalsIgnoreCase("Multi Sensor")) {
                    return TYPE_RF868_MULTISENSOR;
                } else if (dev.gType.equalsIgnoreCase("LOGO")) {
                    return TYPE_LOGO;
                } else {
                    return TYPE_OTHER;
                }
            }
            // Anything that is not a device, and any unmatched gType, becomes TYPE_OTHER.
            return TYPE_OTHER;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates the layout for the row type and hands the device to its setup method; a given
         * convertView is not reused.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            int type = getItemViewType(position);
            switch(type) {
                case TYPE_ITEM_THM: {
                    view = mInflater.inflate(R.layout.thm_layout, null);
                    ZwaveThm thm = (ZwaveThm) getItem(position);
                    thm.layoutView = view;
                    thm.layoutView.setTag(thm);
                    setupThermostatType(thm);
                    break;
                }
                case TYPE_ITEM_MULTISENSOR: {
                    view = mInflater.inflate(R.layout.multisensor_layout, null);
                    ZwaveSensor sensor = (ZwaveSensor) getItem(position);
                    sensor.layoutView = view;
                    sensor.layoutView.setTag(sensor);
                    setupMultisensor(sensor);
                    break;
                }
                case TYPE_SWITCH: {
                    view = mInflater.inflate(R.layout.switch_layout, null);
                    ZwaveSwitch sw = (ZwaveSwitch) getItem(position);
                    sw.layoutView = view;
                    sw.layoutView.setTag(sw);
                    setupSwitchType(sw);
                    break;
                }
                case TYPE_DOOR_LOCK: {
                    view = mInflater.inflate(R.layout.door_lock_layout, null);
                    ZwaveDoorLock door = (ZwaveDoorLock) getItem(position);
                    door.layoutView = view;
                    door.layoutView.setTag(door);
                    setupDoorLock(door);
                    break;
                }
                case TYPE_OUTDOOR_SIREN:
                case TYPE_MAGNETIC_CONTACT:
                case TYPE_PANIC_BUTTON:
                case TYPE_SMOKE_DETECTOR:
                case TYPE_CO_DETECTOR:
                case TYPE_BROKEN_GLASS_DETECTOR:
                case TYPE_GATE:
                case TYPE_SHUTTER_OPEN_DETECTOR:
                case TYPE_GAS_LEAK_DETECTOR:
                case TYPE_WATER_FLOOD_DETECTOR:
                case TYPE_FREEZE_DETECTOR:
                case TYPE_FREEZER_BREAKDOWN_DETECTOR:
                case TYPE_WATER_ROLLING_SHUTTER:
                case TYPE_WATER_ROLLING_SHUTTER_WALL_SWITCH:
                case TYPE_INDOOR_SIREN:
                case TYPE_RF868_MULTISENSOR: {
                    view = mInflater.inflate(R.layout.controller_layout, null);
                    ZwaveDevice device = (ZwaveDevice) getItem(position);
                    device.layoutView = view;
                    device.layoutView.setTag(device);
                    setupRF868GenericType(device,type);
                    break;
                }
                case TYPE_REMOTE_CONTROL: {
                    view = mInflater.inflate(R.layout.controller_layout, null);
                    ZwaveDevice device = (ZwaveDevice) getItem(position);
                    device.layoutView = view;
                    device.layoutView.setTag(device);
                    setupRemoteControl(device);
                    break;
                }
                case TYPE_OTHER: {
                    view = mInflater.inflate(R.layout.controller_layout, null);
                    ZwaveDevice device = (ZwaveDevice) getItem(position);
                    device.layoutView = view;
                    device.layoutView.setTag(device);
                    setupCommonType(device, type);
                    break;
                }
                case TYPE_DIMMER:
                    view = mInflater.inflate(R.layout.dimmer_layout, null);
                    // Dimmer rows hold either a Zigbee bulb or a Z-Wave dimmer; setupDimmerType
                    // branches on that as well.
                    if (getItem(position) instanceof ZigbeeDevice) {
                        ZigbeeDevice dev = (ZigbeeDevice) getItem(position);
                        dev.layoutView = view;
                        dev.layoutView.setTag(dev);
                        setupDimmerType(dev);
                    } else {
                        ZwaveDevice device = (ZwaveDevice) getItem(position);
                        device.layoutView = view;
                        device.layoutView.setTag(device);
                        setupDimmerType(device);
                    }
                    break;
                // Shows "name @ id" of the selected station, with an empty name when none is
                // stored: a station named "Living" with id "abc123def456" shows "Living @
                // abc123def456".
                case TYPE_LOGO: {
                    view = mInflater.inflate(R.layout.zwave_logo, null);
                    TextView zwaveId = (TextView) view.findViewById(R.id.zwaveId);
                    if (selectedDevice!=null) {
                        String name = "";
                        if (selectedDevice.getChannelName()!=null)
                            name = selectedDevice.getChannelName();
                        zwaveId.setText(name+" @ "+selectedDevice.getCameraId());
                    } else {
                        zwaveId.setText("");
                    }
                    break;
                }
                case TYPE_ON_OFF_BTN: {
                    view = mInflater.inflate(R.layout.switch_layout, null);
                    ZwaveDevice sw = (ZwaveDevice) getItem(position);
                    sw.layoutView = view;
                    sw.layoutView.setTag(sw);
                    setupOnOffBtn(sw);
                    break;
                }
                case TYPE_SENSOR_HUMIDITY: {
                    view = mInflater.inflate(R.layout.rf868_humidity_sensor_layout, null);
                    RF868HumidTemp rf868HT = (RF868HumidTemp) getItem(position);
                    rf868HT.layoutView = view;
                    rf868HT.layoutView.setTag(rf868HT);
                    setupRF868SensorHumidity(rf868HT);
                    break;
                }

                default: {
                    view = mInflater.inflate(R.layout.controller_layout, null);
                    ZwaveDevice device = (ZwaveDevice) getItem(position);
                    device.layoutView = view;
                    device.layoutView.setTag(device);
                    setupCommonType(device, type);
                    break;
                }
            }

            return view;
        }

    }

    /**
     * One event as stored in the event table, filled from a push Bundle or a server JSON item.
     */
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

    /**
     * Applies one parsed device list. The constructor, run on the UI thread, copies the list; an
     * empty one clears the stored rows for this home and detaches the adapter. The background
     * thread only posts the merge, list update and zone strip to the UI thread, where dList is
     * reassigned, and onPostExecute publishes whatever dList holds when it runs.
     */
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
					// A home with stored rows is merged with them; otherwise the devices are first
					// saved, then shown.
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
            // Parser updates are held back while a non-empty list is applied, so a newer buffer
            // cannot start a second task meanwhile.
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
            // No devices left, so the list is detached.
            if (savedDeviceList.size() == 0) {
            	setListAdapter(null);
            }
            disableUpdate = false;
            syncSavedZone();
        }
    }

    /**
     * On the push action, turns the screen on through a wake lock that is released at once, then
     * stores and counts the event. On time ticks and clock or time zone changes, a stored newest
     * event whose date is not today resets currZoneName, every zone's triggeredCount and the
     * "homeZoneTriggered" preferences.
     */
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
                    // The stored time begins with "yyyy-MM-dd", so a prefix that differs from
                    // today's date means the counts belong to an earlier day.
                    if (!dt.startsWith(today)) {
                        currZoneName = null;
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

	 /**
	  * Restarts the Mjview link for another station off the UI thread: stop and join the old
	  * thread, wait 3 seconds, set the target, configure Mjview again and start a thread with no
	  * local IP.
	  */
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
				// stopMjviewThread has cleared the field, so the new thread starts.
				if (mMjviewThread == null) mjviewStartThread("");
	            return true;
	        }
	    }
	

	/**
	 * Fetches the selected station's events from the event service, passing the stored newest
	 * event time as CurrentDateTime. Today's triggers are first recounted from the database, then
	 * each returned event is stored, becomes the newest timestamp and, if it is from today and on,
	 * counts for its zone. onPostExecute marks the sync done so the next status update dismisses
	 * the spinner.
	 */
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
        		// The stored time holds a space between date and time, which is encoded as %20;
        		// other characters are left as they are.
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
            
            // The recount from stored events runs before the server events, which are then added
            // on top.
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
	                        // Server times must start with "yyyy-MM-dd" for today's events to be
	                        // counted.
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
            // Lets the next link status dismiss the spinner and allows a later zone count change
            // to start a new sync.
            isSyncingServerDone = true;
        }

    }
}
