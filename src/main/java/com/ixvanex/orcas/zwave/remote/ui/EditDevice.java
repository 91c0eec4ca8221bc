/*
 * Lets the user rename a saved device. onStart fills a grid with every device in
 * ZwaveRemote.savedDeviceList, or shows an empty-list message when there are none. Tapping a
 * device stores its node id in the static nodeId and swaps to the edit page with the current name
 * filled in. nextOnClick checks that the name is not blank. It then renames the in-memory device,
 * writes the name and a fixed zone through the content resolver, and shows the success page. Three
 * RelativeLayout pages are toggled so that only one is visible at a time.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

public class EditDevice extends CustomActivity{
    private final static String TAG = "EditDevice";
    
    /**
     * Set by the grid click handler and read by showEditPage and nextOnClick. Being static, it is
     * shared by every instance of this activity and stays 0 until a device is tapped.
     */
    private static int nodeId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_device);
    }
    
    
    @Override
    protected String getTag() {
        return TAG;
    }
    
    
    /**
     * Shows only the edit page. The name field is filled only when the lookup for nodeId returns a
     * device; otherwise it keeps whatever text it already held.
     */
    private void showEditPage(){
        RelativeLayout choosePage = (RelativeLayout)findViewById(R.id.chooseDeviceLayout);
        choosePage.setVisibility(View.GONE);
        
        RelativeLayout editDevicePage = (RelativeLayout)findViewById(R.id.editDeviceLayout);
        editDevicePage.setVisibility(View.VISIBLE);
        
        RelativeLayout successPage = (RelativeLayout)findViewById(R.id.successLayout);
        successPage.setVisibility(View.GONE);
        
        EditText deviceName = (EditText)findViewById(R.id.deviceName);
        ZwaveDevice cInfo = ZwaveRemote.getDevice(nodeId);
        
        Spinner room_list = (Spinner)findViewById(R.id.room_list);
        // The room spinner is hidden on this page as well, so no room is ever chosen here.
        room_list.setVisibility(View.GONE);
        
        if(cInfo != null){
            deviceName.setText(cInfo.name);
        }
    }
    
    /**
     * Shows only the success page; nextOnClick reaches it after a successful update.
     */
    private void showCompletePage(){
        RelativeLayout choosePage = (RelativeLayout)findViewById(R.id.chooseDeviceLayout);
        choosePage.setVisibility(View.GONE);
        
        RelativeLayout editDevicePage = (RelativeLayout)findViewById(R.id.editDeviceLayout);
        editDevicePage.setVisibility(View.GONE);
        
        RelativeLayout successPage = (RelativeLayout)findViewById(R.id.successLayout);
        successPage.setVisibility(View.VISIBLE);
    }
    
    
    
    
    @Override
    protected void onStart() {
        super.onStart();
        
        GridView deviceList = (GridView)findViewById(R.id.deviceList);
        if(ZwaveRemote.savedDeviceList.size() > 0){
            deviceList.setAdapter(new ImageAdapter(this));
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition returns ImageAdapter.getItem, which is the ZwaveDevice at
                    // that position in the saved list.
                    ZwaveDevice cInfo = (ZwaveDevice)parent.getItemAtPosition(position);
                    if(cInfo != null){
                        nodeId = cInfo.nodeId;
                        showEditPage();
                    }
                }
            });
        }
        else{
            deviceList.setVisibility(View.GONE);
            
            TextView emptyDevice = (TextView)findViewById(R.id.emptyDevice);
            emptyDevice.setVisibility(View.VISIBLE);
        }
        
        // The spinner is hidden here too, so it stays hidden even before any device is tapped.
        Spinner room_list = (Spinner)findViewById(R.id.room_list);
        room_list.setVisibility(View.GONE);
    }
    
    
    
  
    /**
     * The public signature taking a View matches the form Android uses for onClick handlers named
     * in layout XML.
     */
    public void finishOnClick(View v){
        finish();
    }
    
    
    
    
    /**
     * Does nothing when dev is null. Otherwise it sets the deviceName and zoneName columns and
     * renames the in-memory device. Only rows matching the node id, home id and sender id together
     * are updated. For node 5 the selection reads "( nodeId = 5 and homeId = '…' and senderId =
     * '…')", and no selection arguments are passed.
     */
    private void updateDatabase(ZwaveDevice dev, String deviceName, String areaName){
        if(dev != null){
            ContentValues initialValues = new ContentValues();
            initialValues.put("deviceName", deviceName);
            initialValues.put("zoneName", areaName);
            
            _Debug("update database node id=" + dev.nodeId + " device name=" + deviceName + " mHomeId=" + mHomeId + " zwaveId=" + mZwaveId);
            dev.name = deviceName;
            
            getContentResolver().update(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, initialValues, "( " + "nodeId" + " = " + dev.nodeId + " and "  + 
                  		"homeId" + " = '" + mHomeId + "' and " + 
                  		"senderId" + " = '" + mZwaveId + "')", null);
        }
    }
    
    public void nextOnClick(View v){
        EditText deviceName = (EditText)findViewById(R.id.deviceName);
        ZwaveDevice cInfo = ZwaveRemote.getDevice(nodeId);
        
        Spinner room_list = (Spinner)findViewById(R.id.room_list);
        
        // The trim is used only for this check and the stored name keeps its spaces. For example,
        // "  Lamp " passes and is saved as typed, while "   " fails and shows the toast.
        if(deviceName.getText() != null && deviceName.getText().toString().trim().length() > 0){
            // If no device matches nodeId, nothing is saved, no toast appears and the edit page
            // stays shown.
            if(cInfo != null){
              cInfo.name = deviceName.getText().toString();
              
              // The zone is always the literal "All zones", because the room spinner is never
              // shown.
              updateDatabase(cInfo, deviceName.getText().toString(), "All zones");
              showCompletePage();
            }
        }
        else{
            Toast.makeText(this, getString(R.string.missingName), Toast.LENGTH_SHORT).show();
        }
    }
    
   
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
       
    }
    
   
    
    
    /**
     * Reads ZwaveRemote.savedDeviceList directly on every call rather than holding a copy, so
     * counts and items follow the shared list.
     */
    class ImageAdapter extends BaseAdapter{
        Context context;
        
        public ImageAdapter(Context c) {
            context = c;
        }
        
        public int getCount() {
            return ZwaveRemote.savedDeviceList.size();
        }
      
        /**
         * Every call binds the view, so a recycled view shows this position's name, icon and tag.
         */
        public View getView(int position, View view, ViewGroup parent) { 
            TextView txtView = null;
            ZwaveDevice cInfo = null;
            
            //try to get the cInfo data
            if(position < ZwaveRemote.savedDeviceList.size()){
                cInfo = ZwaveRemote.savedDeviceList.get(position);
            }
           
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.assoc_grid_item, null);
            }
            
            txtView = (TextView)view.findViewById(R.id.device_name);
            
            //Set device name and associate deviceInfo with gridview
            if(txtView != null && cInfo != null){
                if(cInfo != null){
                	// The device name is used as a drawable resource name in the app's package.
                	// getIdentifier returns 0 when no drawable has that name, and passing 0 as the
                	// top drawable leaves the text without an icon.
                	int rId = getApplicationContext().getResources().getIdentifier(cInfo.name, "drawable", getApplicationContext().getPackageName());
                	
                    txtView.setText(cInfo.name);
                    txtView.setCompoundDrawablesWithIntrinsicBounds(0, rId, 0, 0);
                    // The tag carries the device object itself on the text view.
                    txtView.setTag(cInfo);
                }
            }
            
            return view; 
         }

        @Override
        public Object getItem(int arg0) {
            return ZwaveRemote.savedDeviceList.get(arg0);
        }




        @Override
        public long getItemId(int arg0) {
            return 0;
        }
    }

   
}
