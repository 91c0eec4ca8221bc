/*
 * Runs a firmware update for a device chosen from the saved devices whose manufacturerID is 0. On
 * start, three staggered frame animations begin and the device grid is shown. A tap sends a
 * FWARE_GET_UP command through Mjview.sendStatus and shows a waiting page backed by a 10-second
 * timeout held in runningTimer. XML reports arriving in onReceivedXmlReportCb cancel that timer
 * and drive the pages. A version report fills in the ids that updateOnClick sends back as a
 * FWARE_REQ_UP command. Progress reports move the status bar, and final reports end on the
 * complete page or an error message. showLayout keeps at most one of the six panels visible, and
 * most steps go through it.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpdateUI extends CustomActivity{
    /**
     * Holds the one pending timeout, if any. Each report handler and both finishing buttons cancel
     * and clear it, so once a report arrives the timeout page cannot replace the page that report
     * has shown.
     */
    private Timer runningTimer = null;
    /**
     * Set when a grid item is tapped; updateOnClick reads its nodeId, so sending an update depends
     * on a device having been tapped first.
     */
    private ZwaveDevice currDevice = null;
    /**
     * These ids are the cases showLayout switches on; each one selects exactly one panel.
     */
    private final int WAITING_LAYOUT = 1;
    private final int TIMEOUT_LAYOUT = 2;
    private final int STATUS_LAYOUT = 3;
    private final int COMPLETE_LAYOUT = 4;
    private final int VERSION_LAYOUT = 5;
    private final int DEVICE_LAYOUT = 6;
    
    @Override
    protected void onCreate(Bundle savedBundleInfo){
        super.onCreate(savedBundleInfo);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firmware_update);        
    }
    
    @Override
    protected String getTag(){
        return "Firmware Update";
    }
    
    /**
     * Overridden with an empty body, so a call to finishActivity on this activity does nothing;
     * the buttons below call finish directly instead.
     */
    @Override
    protected void finishActivity(){
        
    }
    
    @Override
    protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage zwaveMsg){
        // Report types are matched case-insensitively, and every parameter arrives as a string. A
        // type matching none of the four branches changes nothing, including the running timer.
        if(zwaveMsg.getValue().equalsIgnoreCase("FWARE_GET_RPT")){
            _Debug("man id=" + zwaveMsg.getParam1());
            _Debug("firmware id=" + zwaveMsg.getParam2());
            _Debug("crc=" + zwaveMsg.getParam3());                            
            
            //Stop the timer
            if(runningTimer != null){
                runningTimer.cancel();
            }
            
            runningTimer = null;
            
            //Show the result UI here            
            showFirmwareVersion(zwaveMsg.getParam2(), zwaveMsg.getParam1(), zwaveMsg.getParam3());                            
        }
        else if(zwaveMsg.getValue().equalsIgnoreCase("FWARE_UP_RPT")){
            //Stop the timer
            if(runningTimer != null){
                runningTimer.cancel();
            }
            
            runningTimer = null;
            
            _Debug("status " + zwaveMsg.getParam1());
            //Invalid parameter
            if (zwaveMsg.getParam1().equals("0")) {
                showLayout(TIMEOUT_LAYOUT);
                TextView timeoutMsg = (TextView) findViewById(R.id.timeoutMsg);
                timeoutMsg.setText("Invalid combination of Manufacturer ID and Firmware ID");
            }
            // Module is locked and requires physical authentication
            else if (zwaveMsg.getParam1().equals("1")) {
                showLayout(TIMEOUT_LAYOUT);
                TextView timeoutMsg = (TextView) findViewById(R.id.timeoutMsg);
                timeoutMsg.setText("Requires some kind of physical authentication on the device to be updated");
            }
            // Valid combination of Manufacturer ID and Firmware ID
            else if (zwaveMsg.getParam1().equals("255")) {
                
            }
        }
        else if(zwaveMsg.getValue().equalsIgnoreCase("FWARE_UP_STATUS")){
            float p1 = 0f;
            float p2 = 0f;
            
            if(runningTimer != null){
                runningTimer.cancel();
            }
            runningTimer = null;
            
            String offset = zwaveMsg.getParam1();
            String length = zwaveMsg.getParam2();
            _Debug("receive FWARE_UP_STATUS " + offset + " " + length);
            
            // The percentage is offset divided by length, times 100, truncated by the int cast.
            // For example, offset 512 and length 2048 give 25.0, so 25; offset 2047 gives 99.95,
            // so 99. A non-numeric value throws NumberFormatException and a null throws
            // NullPointerException. Both are swallowed, so the page stays as it was, though the
            // timer has already been cancelled.
            try{
                p1 = Float.parseFloat(offset);
                p2 = Float.parseFloat(length);
                float p = (p1 / p2) * 100;    
                _Debug("p=====================" + p);
                int percentage = (int)p;
                _Debug("percentage---------" + percentage);
                showStatusLayout(percentage);
            } catch(Exception e){
                
            }
        }
        //Update the result
        else if(zwaveMsg.getValue().equalsIgnoreCase("FWARE_UP_FINAL_STATUS")){
            if(runningTimer != null){
                runningTimer.cancel();
            }
            runningTimer = null;
            
            //Checksum error?
            if (zwaveMsg.getParam1().equals("0")) {
                showLayout(TIMEOUT_LAYOUT);
                TextView timeoutMsg = (TextView) findViewById(R.id.timeoutMsg);
                timeoutMsg.setText("Module was unable to receive the requested firmware data without checksum error");
            }
            else if (zwaveMsg.getParam1().equals("1")) {
                showLayout(TIMEOUT_LAYOUT);
                TextView timeoutMsg = (TextView) findViewById(R.id.timeoutMsg);
                timeoutMsg.setText("Module was unable to receive the requested firmware data");
            }
            //Update OK
            else if (zwaveMsg.getParam1().equals("255")) {
                showLayout(COMPLETE_LAYOUT);
                
            }
        }
    }
    
    /**
     * Cancelling before finish keeps a pending timeout from posting to a finished activity, and it
     * also ends the Timer's background thread.
     */
    public void finishOnClick(View v){
        if(runningTimer != null){
            runningTimer.cancel();
        }
        runningTimer = null;
        finish();
    }
    
    /**
     * Identical to finishOnClick; both names exist so that different buttons can each point at
     * their own handler.
     */
    public void cancelOnClick(View v){
        if(runningTimer != null){
            runningTimer.cancel();
        }
        runningTimer = null;
        finish();
    }
    
    /**
     * Sends the three values currently shown in the fields that showFirmwareVersion filled, and
     * only when all three are non-empty. The first argument to sendStatus is the constant 1 here,
     * while the grid tap passes the node id. No timer is started, so after this only incoming
     * reports change the page.
     */
    public void updateOnClick(View v){
        TextView firmwareID = (TextView)findViewById(R.id.firmwareID);
        TextView checksum = (TextView)findViewById(R.id.checksum);
        TextView manufacturerID = (TextView)findViewById(R.id.manufacturerID);
        
        if(!TextUtils.isEmpty(firmwareID.getText()) && !TextUtils.isEmpty(checksum.getText()) && !TextUtils.isEmpty(manufacturerID.getText())){
            String fId = firmwareID.getText().toString();
            String cId = checksum.getText().toString();
            String mId = manufacturerID.getText().toString();
            
            // mId, fId and cId become P1, P2 and P3 of the command, in that order.
            Mjview.sendStatus(1, generateFirmwareRequestCmd(mId, fId, cId, currDevice.nodeId));
            showStatusLayout(0);
        } else{
            Toast.makeText(this, "Please insert a valid value", Toast.LENGTH_SHORT).show();
        } 
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        ImageView progress1 = (ImageView)findViewById(R.id.progress_bar1);
        if(progress1 != null){
            progress1.setVisibility(View.VISIBLE);
            // The drawable is cast to AnimationDrawable, so each of these image views must hold a
            // frame animation. Posting start defers it until the view has been attached and laid
            // out.
            final AnimationDrawable frameAnimation = (AnimationDrawable)progress1.getDrawable();
            frameAnimation.setCallback(progress1);
            frameAnimation.setVisible(true, true);
            progress1.post(new Runnable(){
               public void run(){
                   if(frameAnimation != null){
                       frameAnimation.start();
                   } 
               }
               
            });
        }
        
        ImageView progress2 = (ImageView)findViewById(R.id.progress_bar2);
        if(progress2 != null){
            progress2.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable)progress2.getDrawable();
            frameAnimation.setCallback(progress2);
            frameAnimation.setVisible(true, true);
            // The 2000 ms delay here and 4000 ms on the third bar stagger the three animations two
            // seconds apart.
            progress2.postDelayed(new Runnable(){
               public void run(){
                   if(frameAnimation != null){
                       frameAnimation.start();
                   } 
               }
               
            }, 2000);
        }
        
        ImageView progress3 = (ImageView)findViewById(R.id.progress_bar3);
        if(progress3 != null){
            progress3.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable)progress3.getDrawable();
            frameAnimation.setCallback(progress3);
            frameAnimation.setVisible(true, true);
            progress3.postDelayed(new Runnable(){
               public void run(){
                   if(frameAnimation != null){
                       frameAnimation.start();
                   } 
               }
               
            }, 4000);
        }
        
        GridView deviceList = (GridView)findViewById(R.id.deviceList);
        deviceList.setVisibility(View.VISIBLE);
        if(ZwaveRemote.savedDeviceList != null && ZwaveRemote.savedDeviceList.size() > 0){
            //Only display devices without a manufacturer ID
            ArrayList<ZwaveDevice> devList = new ArrayList<ZwaveDevice>();
            for(int i = 0; i < ZwaveRemote.savedDeviceList.size(); i++){
                if (ZwaveRemote.savedDeviceList.get(i).manufacturerID == 0) {
                    devList.add(ZwaveRemote.savedDeviceList.get(i));
                }
            }
            
            if(devList.size() > 0){
                deviceList.setAdapter(new ImageAdapter(this, devList));
                deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ZwaveDevice cInfo = (ZwaveDevice)parent.getItemAtPosition(position);
                        if(cInfo != null){
                            currDevice = cInfo;
                            
                            // Unlike updateOnClick, this passes the device's node id as the first
                            // argument to sendStatus.
                            Mjview.sendStatus(cInfo.nodeId, generateAppCmd(cInfo.nodeId, "FWARE_GET_UP", null));
                            
                            //UI
                            showLayout(WAITING_LAYOUT);
                            
                            //Show a timeout msg when 10 seconds no msg is received
                            TimerTask timeout = new TimerTask(){
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable(){
                                    public void run(){
                                        showLayout(TIMEOUT_LAYOUT);
                                        TextView timeoutMsg = (TextView)findViewById(R.id.timeoutMsg);
                                        timeoutMsg.setText(R.string.firmwareTimeout);
                                    }
                                });
                            }   
                            };
                            
                            // A new Timer is created for each tap and fires once after 10000 ms.
                            // Any earlier timer is cancelled before being replaced, so repeated
                            // taps leave only one pending timeout. The task body uses
                            // runOnUiThread because TimerTask runs on the Timer's own thread, and
                            // views may only be touched on the UI thread.
                            Timer timer = new Timer();
                            timer.schedule(timeout, 10000);
                            
                            if(runningTimer != null){
                                runningTimer.cancel();
                            }
                            
                            runningTimer = timer;
                        }
                    }
                });
               
            }
            else{
                deviceList.setVisibility(View.GONE);
                
                TextView emptyDevice = (TextView)findViewById(R.id.emptyDevice);
                emptyDevice.setVisibility(View.VISIBLE);
            }
        }
        else{
            deviceList.setVisibility(View.GONE);
            
            TextView emptyDevice = (TextView)findViewById(R.id.emptyDevice);
            emptyDevice.setVisibility(View.VISIBLE);
        }
        
        // Every start returns to the device list, whatever page was showing before.
        showLayout(DEVICE_LAYOUT);
    }
    
    /**
     * The bar's maximum is fixed at 100, so the percentage maps directly. A value of 100 or more
     * replaces the status page with the complete page straight away, for example at the final
     * block, where offset equals length.
     */
    private void showStatusLayout(int percentage){
        showLayout(STATUS_LAYOUT);
        
        ProgressBar firmwarePB = (ProgressBar)findViewById(R.id.firmwarePB);
        TextView statusPercentage = (TextView)findViewById(R.id.statusPercentage);
        firmwarePB.setMax(100);
        firmwarePB.setProgress(percentage);
        statusPercentage.setText(percentage + "%");
        
        if(percentage >= 100){
            showLayout(COMPLETE_LAYOUT);
        }
    }
    
    /**
     * Fills the three fields that updateOnClick later reads back and sends.
     */
    private void showFirmwareVersion(String fId, String manId, String checksum){
        showLayout(VERSION_LAYOUT);
        
        TextView firmwareID = (TextView)findViewById(R.id.firmwareID);
        firmwareID.setText(fId);
        TextView checksumTxt = (TextView)findViewById(R.id.checksum);
        checksumTxt.setText(checksum);
        TextView manufacturerID = (TextView)findViewById(R.id.manufacturerID);
        manufacturerID.setText(manId);
    }
    
    /**
     * Hides all six panels and then shows the one matching layoutId; an id outside the six
     * constants leaves every panel hidden.
     */
    private void showLayout(int layoutId){
        //Main view
        RelativeLayout waitingPageLayout = (RelativeLayout)findViewById(R.id.watingPageLayout);
        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.timeoutLayout);
        RelativeLayout firmwareVersion = (RelativeLayout)findViewById(R.id.firmwareVersion);
        RelativeLayout firmwareStatus = (RelativeLayout)findViewById(R.id.firmwareStatus);
        RelativeLayout firmwareUpdateComplete = (RelativeLayout)findViewById(R.id.firmwareUpdateComplete);
        RelativeLayout deviceLayout = (RelativeLayout)findViewById(R.id.deviceLayout);
        
        waitingPageLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.GONE);
        firmwareVersion.setVisibility(View.GONE);
        firmwareStatus.setVisibility(View.GONE);
        firmwareUpdateComplete.setVisibility(View.GONE);
        deviceLayout.setVisibility(View.GONE);
        
        switch(layoutId){
        case WAITING_LAYOUT:
            waitingPageLayout.setVisibility(View.VISIBLE);
            break;
        case TIMEOUT_LAYOUT:
            timeoutLayout.setVisibility(View.VISIBLE);
            break;
        case STATUS_LAYOUT:
            firmwareStatus.setVisibility(View.VISIBLE);
            break;
        case COMPLETE_LAYOUT:
            firmwareUpdateComplete.setVisibility(View.VISIBLE);
            break;
        case VERSION_LAYOUT:
            firmwareVersion.setVisibility(View.VISIBLE);
            break;
        case DEVICE_LAYOUT:
            deviceLayout.setVisibility(View.VISIBLE);
            break;
        }
    }
      
    /**
     * SECURE and QUEUE are 1 only when the device is found and its field equals 1, and 0
     * otherwise, including when the lookup returns null. For node 7 with queueing on, ids 134 and
     * 2, and checksum AB12, the result is <MESSAGE TYPE="COMMAND" VALUE="FWARE_REQ_UP" LEVEL="APP"
     * SECURE="0" QUEUE="1" P1="134" P2="2" P3="AB12"><NODE ID="7"/></MESSAGE>.
     */
    private String generateFirmwareRequestCmd(String param1, String param2, String param3, int nodeId){
        ZwaveDevice client = ZwaveRemote.getDevice(nodeId);
        
        int secure = 0;
        int queue = 0;
        
        if(client != null && client.isSecure == 1){
            secure = 1;
        }
        
        if(client != null && client.needQueue == 1){
            queue = 1;
        }
        StringBuffer sb = new StringBuffer();
        
        //Escape user-entered values so they cannot break out of the XML attributes
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"FWARE_REQ_UP\" LEVEL=\"APP\" SECURE=\"" + secure + "\" QUEUE=\""  + queue + "\" P1=\"" + TextUtils.htmlEncode(param1) + "\" P2=\"" + TextUtils.htmlEncode(param2) + "\" P3=\"" + TextUtils.htmlEncode(param3) + "\">"
                + "<NODE ID=\"" + nodeId + "\"/>");
                
        sb.append("</MESSAGE>");
        
        return sb.toString();
    }
    
    /**
     * Uses the same SECURE and QUEUE rule as generateFirmwareRequestCmd. cmdVal is inserted
     * exactly as given; the only caller passes the constant FWARE_GET_UP. For node 4 with neither
     * flag set, this yields <MESSAGE TYPE="COMMAND" VALUE="FWARE_GET_UP" LEVEL="APP" SECURE="0"
     * QUEUE="0"><NODE ID="4"/></MESSAGE>.
     */
    private String generateAppCmd(int nodeId, String cmdVal, String msg){
        ZwaveDevice client = ZwaveRemote.getDevice(nodeId);
        
        int secure = 0;
        int queue = 0;
        
        if(client != null && client.isSecure == 1){
            secure = 1;
        }
        
        
        if(client != null && client.needQueue == 1){
            queue = 1;
        }
        
        StringBuffer sb = new StringBuffer();
        
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=" + "\"" + cmdVal + "\"" + " LEVEL=\"APP\" SECURE=\"" + secure + "\" QUEUE=\""  + queue + "\">"
                + "<NODE ID=\"" + nodeId + "\"/>");
                
        sb.append("</MESSAGE>");
        
        return sb.toString();
    }
    
    
    /**
     * Backed by the filtered list passed in at construction, not by the shared saved list, so
     * positions count only devices whose manufacturerID is 0.
     */
    class ImageAdapter extends BaseAdapter{
        Context context;
        private ArrayList<ZwaveDevice> savedDeviceList = null;
        
        public ImageAdapter(Context c, ArrayList<ZwaveDevice> savedDeviceList) {
            context = c;
            this.savedDeviceList = savedDeviceList;
        }
        
        public int getCount() {
            return savedDeviceList.size();
        }
      
        public View getView(int position, View view, ViewGroup parent) { 
            TextView txtView = null;
            ZwaveDevice cInfo = null;
            
            //try to get the cInfo data
            if(position < savedDeviceList.size()){
                cInfo = savedDeviceList.get(position);
            }
           
            // A recycled view is bound again, so it shows this position's device.
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.assoc_grid_item, null);
            }
            txtView = (TextView)view.findViewById(R.id.device_name);
            
            
            if(txtView != null && cInfo != null){
                if(cInfo != null){
                    txtView.setText(cInfo.name);
                    // The icon resource id comes from the device's getDeviceIcon, and the tag
                    // carries the device object.
                    txtView.setCompoundDrawablesWithIntrinsicBounds(0, cInfo.getDeviceIcon(), 0, 0);
                    txtView.setTag(cInfo);
                }
            }
            
            return view; 
         }

        @Override
        public Object getItem(int arg0) {
            // Returns the filtered-list element that the grid click handler casts to ZwaveDevice.
            return savedDeviceList.get(arg0);
        }




        @Override
        public long getItemId(int arg0) {
            return 0;
        }
    }
    
   
}
