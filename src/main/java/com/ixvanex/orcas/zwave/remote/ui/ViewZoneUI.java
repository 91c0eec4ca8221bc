/*
 * Shows a grid of five or seven zone labels and highlights the one whose name matches the shared
 * current zone held in ZwaveRemote. onCreate picks the layout from the stored zone count and
 * registers a receiver for the UPDATE_ZONE broadcast. onStart writes the stored zone names into
 * the labels, attaches a green BadgeView to each matching entry of ZwaveRemote.savedZoneList, then
 * calls updateLayout. updateLayout runs again on each broadcast, recoloring the labels and showing
 * triggered counts on the badges. onDestroy unregisters the receiver and drops the badge
 * references from the shared list.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.BadgeView;
import com.ixvanex.orcas.zwave.remote.R;

public class ViewZoneUI extends Activity {
    /**
     * Prefix for every line printed by _Debug.
     */
    private static final String TAG = "ViewZoneUI";
    /**
     * Set in onCreate and used by updateLayout for view lookups, so onCreate must run before any
     * layout update.
     */
    private static Activity mActivity;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Set in onCreate; the static preference helpers use it, so calling them before any ViewZoneUI
     * has been created throws a NullPointerException.
     */
    private static Context mContext;
    /**
     * Zone count read from the zoneLayout preferences. Only the value 7 selects the seven-zone
     * layout and enables the zone6 and zone7 handling; every other value is treated as the
     * five-zone layout.
     */
    private static int currType;
    /**
     * Last label text that matched a requested zone, kept so updateLayout can restore that
     * highlight when a later request matches no label.
     */
    private String currZoneName;
    private static int currentNodeId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        SharedPreferences sp = getSharedPreferences("zoneLayout", Activity.MODE_PRIVATE);
        // Falls back to 5 when the key has never been stored, so a fresh install gets the
        // five-zone layout.
        currType = sp.getInt("totZone", 5);
        if (currType == 7)
            setContentView(R.layout.view_zone_7);
        else
            setContentView(R.layout.view_zone);
        mActivity = this;
        mContext = this;
        // The receiver field starts null on each new activity instance, so every instance
        // registers exactly one receiver, which onDestroy later unregisters.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new OrcasZwaveBrodcastReceiver();
            // register intent receiver here
            IntentFilter filter = new IntentFilter();
            // This action string must match the one tested in onReceive, or updates are filtered
            // out.
            filter.addAction("com.ixvanex.orcas.zwave.remote.UPDATE_ZONE");
            registerReceiver(mBroadcastReceiver, filter);
        }
    }
    
    private class OrcasZwaveBrodcastReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()!= null &&  intent.getAction().equals("com.ixvanex.orcas.zwave.remote.UPDATE_ZONE") ) {
                // Takes the zone name from the shared ZwaveRemote.currZoneName at the moment of
                // receipt rather than from the intent. Because the receiver is registered without
                // a handler, this runs on the main thread.
                updateLayout(ZwaveRemote.currZoneName);
            }
        }
    }
    
    /**
     * Releases what onCreate and onStart attached to shared state.
     */
    protected void onDestroy() {
        if (mBroadcastReceiver != null) {
            // Pairs with the registerReceiver call in onCreate; without it, the receiver would
            // outlive the activity.
            this.unregisterReceiver(mBroadcastReceiver);
        }
        
        if (ZwaveRemote.savedZoneList != null && ZwaveRemote.savedZoneList.size() > 0) {
            for (int i=0; i < ZwaveRemote.savedZoneList.size(); i++) {
                // The badges wrap this activity's TextViews, so their references are cleared here.
                // The next onStart creates fresh badges for the new views.
                ZwaveRemote.savedZoneList.get(i).badgeCount = null;
            }
        }
        
        super.onDestroy();
    }
    
    public long getCurrActiveZoneTimestamp() {
        SharedPreferences sp = getSharedPreferences("homeSetting", Activity.MODE_PRIVATE);
        // Returns 0 when no timestamp has been stored yet.
        return sp.getLong("currActiveZoneTime", 0);
    }
    
    public static void updateCurrActiveZoneTimestamp(long dt) {
        SharedPreferences sp = mContext.getSharedPreferences("homeSetting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("currActiveZoneTime", dt);
        // commit writes synchronously, so the value is on disk when this returns.
        edit.commit();
    }
    

    /**
     * For each slot key zone_1 to zone_5, plus zone_6 and zone_7 in the seven-zone layout, a
     * stored name is skipped if null or "none" (any case). Otherwise it goes into that slot's
     * label, and the first savedZoneList entry with the same name, ignoring case, gets a new
     * badge. ZwaveRemote.savedZoneList must be non-null when this runs.
     */
    protected void onStart() {
        super.onStart();
        
        SharedPreferences sp = getSharedPreferences("zoneLayout", Activity.MODE_PRIVATE);
       
        //update badge count
        if (ZwaveRemote.savedZoneList.size() > 0 ) {
            // Example: zone_1 holds "Kitchen" and the list has an entry named "kitchen". Label
            // zone1 then shows "Kitchen", the stored spelling, and that entry receives the badge.
            String zName = sp.getString("zone_1", null);
            if (zName != null && !zName.equalsIgnoreCase("none")) {
                for (int j=0; j < ZwaveRemote.savedZoneList.size(); j++) {
                    String name = ZwaveRemote.savedZoneList.get(j).name;
                    if (name != null && name.equalsIgnoreCase(zName)) {
                        TextView tv = (TextView)findViewById(R.id.zone1);    
                        // The label text set here is what updateLayout later compares against the
                        // current zone name.
                        tv.setText(zName);
                        BadgeView badge = new BadgeView(mContext, tv);
                        badge.setBadgePosition(2);
                        badge.setBadgeColor(Color.GREEN);
                        badge.setBadgeMargin(10, 10);
                        badge.setTextSize(16);
                        badge.setTextColor(Color.BLACK);
                        // A new badge replaces the entry's previous reference on every onStart. It
                        // stays hidden until updateLayout sets a count on it and shows it.
                        ZwaveRemote.savedZoneList.get(j).badgeCount = badge;
                        // Only the first matching entry gets the badge; later entries with the
                        // same name keep whatever reference they had.
                        break;
                    }
                }
            }
                
                // Same steps as slot 1, applied to label zone2; slots 3 to 5 below repeat them for
                // their own labels.
                zName = sp.getString("zone_2", null);
                if (zName != null && !zName.equalsIgnoreCase("none")) {
                    for (int j=0; j < ZwaveRemote.savedZoneList.size(); j++) {
                        String name = ZwaveRemote.savedZoneList.get(j).name;
                        if (name != null && name.equalsIgnoreCase(zName)) {
                            TextView tv = (TextView)findViewById(R.id.zone2);    
                            tv.setText(zName);
                            BadgeView badge = new BadgeView(mContext, tv);
                            badge.setBadgePosition(2);
                            badge.setBadgeColor(Color.GREEN);
                            badge.setBadgeMargin(10, 10);
                            badge.setTextSize(16);
                            badge.setTextColor(Color.BLACK);
                            ZwaveRemote.savedZoneList.get(j).badgeCount = badge;
                            break;
                        }
                    }
                }
                
                zName = sp.getString("zone_3", null);
                if (zName != null && !zName.equalsIgnoreCase("none")) {
                    for (int j=0; j < ZwaveRemote.savedZoneList.size(); j++) {
                        String name = ZwaveRemote.savedZoneList.get(j).name;
                        if (name != null && name.equalsIgnoreCase(zName)) {
                            TextView tv = (TextView)findViewById(R.id.zone3);    
                            tv.setText(zName);
                            BadgeView badge = new BadgeView(mContext, tv);
                            badge.setBadgePosition(2);
                            badge.setBadgeColor(Color.GREEN);
                            badge.setBadgeMargin(10, 10);
                            badge.setTextSize(16);
                            badge.setTextColor(Color.BLACK);
                            ZwaveRemote.savedZoneList.get(j).badgeCount = badge;
                            break;
                        }
                    }
                }
                
                zName = sp.getString("zone_4", null);
                if (zName != null && !zName.equalsIgnoreCase("none")) {
                    for (int j=0; j < ZwaveRemote.savedZoneList.size(); j++) {
                        String name = ZwaveRemote.savedZoneList.get(j).name;
                        if (name != null && name.equalsIgnoreCase(zName)) {
                            TextView tv = (TextView)findViewById(R.id.zone4);    
                            tv.setText(zName);
                            BadgeView badge = new BadgeView(mContext, tv);
                            badge.setBadgePosition(2);
                            badge.setBadgeColor(Color.GREEN);
                            badge.setBadgeMargin(10, 10);
                            badge.setTextSize(16);
                            badge.setTextColor(Color.BLACK);
                            ZwaveRemote.savedZoneList.get(j).badgeCount = badge;
                            break;
                        }
                    }
                }
                
                zName = sp.getString("zone_5", null);
                if (zName != null && !zName.equalsIgnoreCase("none")) {
                    for (int j=0; j < ZwaveRemote.savedZoneList.size(); j++) {
                        String name = ZwaveRemote.savedZoneList.get(j).name;
                        if (name != null && name.equalsIgnoreCase(zName)) {
                            TextView tv = (TextView)findViewById(R.id.zone5);    
                            tv.setText(zName);
                            BadgeView badge = new BadgeView(mContext, tv);
                            badge.setBadgePosition(2);
                            badge.setBadgeColor(Color.GREEN);
                            badge.setBadgeMargin(10, 10);
                            badge.setTextSize(16);
                            badge.setTextColor(Color.BLACK);
                            ZwaveRemote.savedZoneList.get(j).badgeCount = badge;
                            break;
                        }
                    }
                }
                
                //if it's 7-zone
                if (currType == 7) {
                    // The zone_6 and zone_7 slots are read only in the seven-zone layout.
                    zName = sp.getString("zone_6", null);
                    if (zName != null && !zName.equalsIgnoreCase("none")) {
                        for (int j=0; j < ZwaveRemote.savedZoneList.size(); j++) {
                            String name = ZwaveRemote.savedZoneList.get(j).name;
                            if (name != null && name.equalsIgnoreCase(zName)) {
                                TextView tv = (TextView)findViewById(R.id.zone6);    
                                tv.setText(zName);
                                BadgeView badge = new BadgeView(mContext, tv);
                                badge.setBadgePosition(2);
                                badge.setBadgeColor(Color.GREEN);
                                badge.setBadgeMargin(10, 10);
                                badge.setTextSize(16);
                                badge.setTextColor(Color.BLACK);
                                ZwaveRemote.savedZoneList.get(j).badgeCount = badge;
                                break;
                            }
                        }
                    }
                    
                    zName = sp.getString("zone_7", null);
                    if (zName != null && !zName.equalsIgnoreCase("none")) {
                        for (int j=0; j < ZwaveRemote.savedZoneList.size(); j++) {
                            String name = ZwaveRemote.savedZoneList.get(j).name;
                            if (name != null && name.equalsIgnoreCase(zName)) {
                                TextView tv = (TextView)findViewById(R.id.zone7);    
                                tv.setText(zName);
                                BadgeView badge = new BadgeView(mContext, tv);
                                badge.setBadgePosition(2);
                                badge.setBadgeColor(Color.GREEN);
                                badge.setBadgeMargin(10, 10);
                                badge.setTextSize(16);
                                badge.setTextColor(Color.BLACK);
                                ZwaveRemote.savedZoneList.get(j).badgeCount = badge;
                                break;
                            }
                        }
                    }
                }
            }
            
            // Runs even when savedZoneList is empty, so the current zone is still highlighted.
            updateLayout(ZwaveRemote.currZoneName);
    }

    protected void onResume() {
        super.onResume();
    }

    

    // update background
    private synchronized void updateLayout(String zName) {

        // Clears each label's background, then paints translucent red on every label whose text
        // equals zName, ignoring case, and records that text in currZoneName. A null zName matches
        // nothing, since equalsIgnoreCase returns false for null. Example: zName "Garage" matches
        // no label while currZoneName is "Hall", so the fallback below repaints Hall. The method
        // is synchronized on the activity instance.
        TextView zone1 = (TextView)mActivity.findViewById(R.id.zone1);    
        String zoneName = zone1.getText().toString();
        boolean isZoneActive = false;
        zone1.setBackgroundColor(Color.TRANSPARENT);
        if (zoneName.equalsIgnoreCase(zName)) {
            // Alpha 160 of 255 gives a red that is about 63% opaque, so the label text stays
            // readable.
            zone1.setBackgroundColor(Color.argb(160, 255, 0, 0));
            isZoneActive = true;
            currZoneName = zoneName;
        }
        
        TextView zone2 = (TextView)mActivity.findViewById(R.id.zone2);    
        zoneName = zone2.getText().toString();
        zone2.setBackgroundColor(Color.TRANSPARENT);
        if (zoneName.equalsIgnoreCase(zName)) {
            zone2.setBackgroundColor(Color.argb(160, 255, 0, 0));
            isZoneActive = true;
            // If several labels share the name, all are painted and currZoneName holds the last
            // one checked.
            currZoneName = zoneName;
        }
        
        TextView zone3 = (TextView)mActivity.findViewById(R.id.zone3);    
        zoneName = zone3.getText().toString();
        zone3.setBackgroundColor(Color.TRANSPARENT);
        if (zoneName.equalsIgnoreCase(zName)) {
            zone3.setBackgroundColor(Color.argb(160, 255, 0, 0));
            isZoneActive = true;
            currZoneName = zoneName;
        }
        
        TextView zone4 = (TextView)mActivity.findViewById(R.id.zone4);    
        zoneName = zone4.getText().toString();
        zone4.setBackgroundColor(Color.TRANSPARENT);
        if (zoneName.equalsIgnoreCase(zName)) {
            zone4.setBackgroundColor(Color.argb(160, 255, 0, 0));
            isZoneActive = true;
            currZoneName = zoneName;
        }
        
        TextView zone5 = (TextView)mActivity.findViewById(R.id.zone5);    
        zoneName = zone5.getText().toString();
        zone5.setBackgroundColor(Color.TRANSPARENT);
        if (zoneName.equalsIgnoreCase(zName)) {
            zone5.setBackgroundColor(Color.argb(160, 255, 0, 0));
            isZoneActive = true;
            currZoneName = zoneName;
        }
        
        TextView zone6 = (TextView)mActivity.findViewById(R.id.zone6);    
        // Both labels are looked up here but only touched when currType is 7.
        TextView zone7 = (TextView)mActivity.findViewById(R.id.zone7);
        if (currType == 7) {
            zoneName = zone6.getText().toString();
            zone6.setBackgroundColor(Color.TRANSPARENT);
            if (zoneName.equalsIgnoreCase(zName)) {
                zone6.setBackgroundColor(Color.argb(160, 255, 0, 0));
                isZoneActive = true;
                currZoneName = zoneName;
            }
            
            zoneName = zone7.getText().toString();
            zone7.setBackgroundColor(Color.TRANSPARENT);
            if (zoneName.equalsIgnoreCase(zName)) {
                zone7.setBackgroundColor(Color.argb(160, 255, 0, 0));
                isZoneActive = true;
                currZoneName = zoneName;
            }
        }
        
        // No label matched the requested name, so the previously highlighted label is repainted.
        // Without this, an unknown zone name would leave every label transparent.
        if (!isZoneActive && currZoneName != null) {
            zoneName = zone1.getText().toString();
            if (currZoneName.equalsIgnoreCase(zoneName)) {
                zone1.setBackgroundColor(Color.argb(160, 255, 0, 0));
            }
            
            zoneName = zone2.getText().toString();
            if (currZoneName.equalsIgnoreCase(zoneName)) {
                zone2.setBackgroundColor(Color.argb(160, 255, 0, 0));
                
            }
            
            zoneName = zone3.getText().toString();
            if (currZoneName.equalsIgnoreCase(zoneName)) {
                zone3.setBackgroundColor(Color.argb(160, 255, 0, 0));
                
            }
            
            zoneName = zone4.getText().toString();
            if (currZoneName.equalsIgnoreCase(zoneName)) {
                zone4.setBackgroundColor(Color.argb(160, 255, 0, 0));
                
            }
            
            zoneName = zone5.getText().toString();
            if (currZoneName.equalsIgnoreCase(zoneName)) {
                zone5.setBackgroundColor(Color.argb(160, 255, 0, 0));
                
            }
            
            if (currType == 7) {
                zoneName = zone6.getText().toString();
                if (currZoneName.equalsIgnoreCase(zoneName)) {
                    zone6.setBackgroundColor(Color.argb(160, 255, 0, 0));
                    
                }
                
                zoneName = zone7.getText().toString();
                if (currZoneName.equalsIgnoreCase(zoneName)) {
                    zone7.setBackgroundColor(Color.argb(160, 255, 0, 0));
                    
                }
            }
        }
        
        // Shows the triggered count on each entry that has a count above zero and a badge from
        // onStart. An entry with a count of zero leaves its badge as it was.
        if (ZwaveRemote.savedZoneList != null && ZwaveRemote.savedZoneList.size() > 0) {
            //update triggered count badges
            for (int i = 0; i < ZwaveRemote.savedZoneList.size(); i++) {
                _Debug("show curractive zone name=" + ZwaveRemote.savedZoneList.get(i).name + " count============================" + ZwaveRemote.savedZoneList.get(i).triggeredCount);
                if (ZwaveRemote.savedZoneList.get(i).triggeredCount > 0 ) {
                    if (ZwaveRemote.savedZoneList.get(i).badgeCount != null && ZwaveRemote.savedZoneList.get(i).badgeCount instanceof BadgeView) {
                        BadgeView bView = ZwaveRemote.savedZoneList.get(i).badgeCount;
                        // Concatenating with the empty string turns the int count into the badge
                        // text, for example 3 becomes "3".
                        bView.setText("" + ZwaveRemote.savedZoneList.get(i).triggeredCount);
                        bView.show();
                    }
                }
            }
        }
           
    }
    
 
    
    /**
     * Stores a per-zone count in homeZoneTriggered under the zone name as its key. Being static,
     * it depends on mContext set in onCreate.
     */
    private static void updateSharedPrefTriggeredCount(String zoneName, int count) {
        SharedPreferences sp = mContext.getSharedPreferences("homeZoneTriggered", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(zoneName, count);
        edit.commit();
    }
    
    private int getSharedPrefZoneTriggeredCount(String zoneName) {
        SharedPreferences sp = getSharedPreferences("homeZoneTriggered", Activity.MODE_PRIVATE);
        // Returns 0 for a zone name that has never been stored.
        return sp.getInt(zoneName, 0);
    }
    
    private static void _Debug(String str) {
        // Writes to standard output with the TAG prefix instead of using the Android log.
        System.out.println(TAG +":" + str);
    }
   
}
