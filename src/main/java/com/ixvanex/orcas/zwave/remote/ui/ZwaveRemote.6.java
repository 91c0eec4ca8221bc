package com.ixvanex.orcas.zwave.remote.ui;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.RF868HumidTemp;
import com.ixvanex.orcas.zwave.remote.XmlParser;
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
import java.io.StringReader;
import java.util.ArrayList;
import org.xml.sax.InputSource;

public class ZwaveRemote extends ListActivity{

	private static Context mCtx;
	private MyCustomAdapter mAdapter;
	private static ArrayList<ZwaveZone> zoneList = null;
	public static ArrayList<ZwaveDevice> savedDeviceList = new ArrayList<ZwaveDevice>();
	public static ArrayList<ZigbeeDevice> savedZigbeeList = new ArrayList<ZigbeeDevice>();
	private static String mHomeId = null;
	private ArrayList<ZwaveBroadcastDevice> localList = new ArrayList<ZwaveBroadcastDevice>();
	private Zigbee mZigbee = Zigbee.getInstance();

	private void setupZoneList(final ArrayList<ZwaveZone> zoneList){
		if( zoneList != null && zoneList.size() > 0){
			final LinearLayout ll = (LinearLayout)findViewById(R.id.zoneList);

			ll.removeAllViews();

			for(int i = 0 ; i < zoneList.size(); i++){
				ZwaveZone z = zoneList.get(i);
				if( z != null && z.name != null ){
					final TextView tv = new TextView(this);
					// Tabs are 255 px wide, or 300 px on extra-high density screens.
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

					// With no zone chosen, the "All Zones" tab is highlighted as the default
					// selection.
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
								// Updates stay off while the zone list and device rows are
								// rebuilt; updateZoneDevice turns them back on.
								disableUpdate = true;

								// Redrawing the tabs moves the highlight to the newly chosen zone.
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

	private void addCamera(ZwaveBroadcastDevice cam){
		if( cam != null && cam.getCameraId() != null ){
			boolean found = false;
			for( int i = 0 ; i < localList.size(); i++ ){
				// Camera ids are compared after trimming, so ids differing only in surrounding
				// whitespace count as duplicates.
				if(  localList.get(i).getCameraId().trim().equals(cam.getCameraId().trim() ) ){
					found = true;
					break;
				}
			}

			if( !found )
				localList.add(cam);
		}
	}

	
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
    
	private ZwaveZone currZone = null;

	private boolean syncAdapter(ArrayList<ZwaveDevice> dList){
		boolean ret = true;
		
		// A saved list of one entry or fewer never counts as in sync, so the caller rebuilds the
		// adapter.
		if( savedDeviceList != null && savedDeviceList.size() > 1 ){
			// Sync only updates matching entries in place; a size change means devices were added
			// or removed and forces a rebuild.
			if( savedDeviceList.size() == dList.size() )
			 {
				// sync all device data
				for(int i = 0 ; i < dList.size(); i++ ){
					boolean found = false;
					for(int j = 0 ; j < savedDeviceList.size(); j++ ){
						   if( dList.get(i).nodeId == savedDeviceList.get(j).nodeId){
							   savedDeviceList.get(j).status = dList.get(i).status;
							   savedDeviceList.get(j).statusVal = dList.get(i).statusVal;
							   savedDeviceList.get(j).zoneId = dList.get(i).zoneId;
							   
							   ZwaveDevice device = dList.get(i);
							   if(device instanceof ZwaveSensor){
								   // The cast throws if the saved entry with this node id is not a
								   // ZwaveSensor; the exception is logged and the remaining fields
								   // stay copied.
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
							   }
							   found = true;
							   break;
						   }
					}
					
					// One unmatched node id means the saved list no longer describes the same
					// devices, so the whole sync reports failure.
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
	
	private void updateZoneDevice(){
		 
		mAdapter = new MyCustomAdapter();
		
		ZwaveDevice logo = new ZwaveDevice();
		logo.gType = "LOGO";
		mAdapter.addItem(logo);
		
		final ArrayList<ZwaveDevice> dList = new ArrayList<ZwaveDevice>();
		if(!savedDeviceList.isEmpty()) dList.addAll(savedDeviceList);
		if(!savedZigbeeList.isEmpty()) dList.addAll(savedZigbeeList);
		
		for(int i = 0; i < dList.size(); ++i){
			// A null current zone or a zone named "All Zones" shows every device; otherwise only
			// devices whose zoneId matches.
			if( currZone == null ||  (currZone != null && currZone.id == dList.get(i).zoneId ) || (currZone != null && currZone.name.equalsIgnoreCase("All Zones") ) ) {
				// LOGO entries are skipped because a fresh header was already added as the first
				// row.
				if((dList.get(i).gType != null) && (!dList.get(i).gType.equalsIgnoreCase("LOGO")))
					mAdapter.addItem(dList.get(i));
			}
		}
		final Parcelable state = getListView().onSaveInstanceState();
		setListAdapter(mAdapter);
		getListView().onRestoreInstanceState(state);
		
		// Re-enables updates that the zone click handler turned off before rebuilding.
		disableUpdate = false;
	}
	public boolean disableUpdate = false;
	
	private ArrayList<ZwaveDevice> updateDeviceList(ArrayList<ZwaveDevice> dList){
		boolean update = true;
		ZwaveDevice dev = null;
		
		if(dList != null && dList.size() > 0){
		if( syncAdapter(dList) )
			update = false;
		}

		// A change in the Zigbee device count forces a rebuild even when the Z-Wave list synced in
		// place.
		if(savedZigbeeList.size() != mZigbee.getTotDevice())
			update = true;
		
		// Rebuilding creates a new adapter, which resets view recycling; the list scroll position
		// is saved and restored around setListAdapter.
		if( update ){
			_Debug("need update!!!!!!!!!!!!!!!!!!!!!!!!!");
			mAdapter = new MyCustomAdapter();
			
			final ZwaveDevice logo = new ZwaveDevice();
			logo.gType = "LOGO";
			mAdapter.addItem(logo);
			
			// dList is dereferenced here, so a null dList that reaches a rebuild throws.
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
			// After a rebuild the caller gets the incoming list; after an in-place refresh it gets
			// savedDeviceList.
			return dList;
		}
		else{
			// Index 0 always holds the LOGO header row added when the adapter is built, so
			// refreshing starts at 1.
			for(int i = 1; i < mAdapter.getCount(); i++){
				if (!(mAdapter.getItem(i) instanceof ZigbeeDevice)) {
					dev = (ZwaveDevice)mAdapter.getItem(i);
					
					for(int j = 0 ; j < savedDeviceList.size(); j++ ){
						if( dev.nodeId == savedDeviceList.get(j).nodeId){
							dev.status = savedDeviceList.get(j).status;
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
					
					
					// The view type picks the setup routine, and the casts assume each type number
					// matches the device class the adapter assigned to it.
					switch(mAdapter.getItemViewType(i)){
						case 0:
							setupThermostatType((ZwaveThm)dev);
							break;
						case 1:
							setupMultisensor((ZwaveSensor)dev);
							break;
						case 2:
							setupSwitchType((ZwaveSwitch)dev);
							break;
						case 3:
							setupDoorLock((ZwaveDoorLock)dev);
							break;
						case 7:
							setupDimmerType(dev);
							break;
						case 9:
						case 10:
						case 12:
						case 13:
						case 16:
						case 17:
						case 18:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
							setupRF868GenericType(dev,mAdapter.getItemViewType(i));
							break;
						case 14:
							setupRemoteControl(dev);
							break;
						case 15:
							setupOnOffBtn(dev);
							break;
						case 27:
							setupRF868SensorHumidity((RF868HumidTemp)dev);
							break;
						default:
							setupCommonType(dev,mAdapter.getItemViewType(i));
							break;
					}

				}
				else {
					BulbNode bulb;
					BulbControlModule.Mode mode;
					ZigbeeDevice zbgDev = (ZigbeeDevice)mAdapter.getItem(i);

					// Every ZigbeeDevice in the adapter is treated as a bulb; the cast throws for
					// any other node type.
					JNNode n = zbgDev.node;
					bulb = ((BulbNode) n);
					mode = bulb.getBulbControlMode();
					if (mode == BulbControlModule.Mode.ON){
						zbgDev.statusVal = bulb.getBulbControlLumCurrent();
						zbgDev.status = "ON";
					}
					else{
						// A bulb that is not in ON mode shows as OFF with level 0, whatever
						// luminance it last reported.
						zbgDev.statusVal = 0;
						zbgDev.status="OFF";
					}

					setupDimmerType(zbgDev);
				}
			}
			final Parcelable state = getListView().onSaveInstanceState();
			// Invalidating the adapter redraws rows from the refreshed device objects without
			// replacing the adapter.
			mAdapter.notifyDataSetInvalidated();
			getListView().onRestoreInstanceState(state);
		}
		return savedDeviceList;
	}

	public boolean isZwaveDbAvailable(){
    	int numRows = 0;
    	
		try{
			// Rows are scoped to this sender and home id; a null id is passed as the string "null"
			// by String.valueOf.
			Cursor c = mCtx.getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, null, "( senderId = ? and homeId = ? )", new String[]{ String.valueOf(mZwaveId), String.valueOf(mHomeId) }, null);
			
			if( c != null ){
				numRows = c.getCount();
				c.close();
			}
		}catch(SQLException e){
			_Debug(e.toString());
		}
		
		// A failed query is logged and reported as no rows.
		return (numRows > 0 );
	}
	
	private void clearAllDevices(){
	
		mCtx.getContentResolver().delete(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, "( senderId = ? and homeId = ? )", new String[]{ String.valueOf(mZwaveId), String.valueOf(mHomeId) });
		
	}

    private synchronized void updateDeviceDb(ZwaveDevice cInfo){
    	
    	// Only rows already present are updated; nothing is inserted when the table has no rows
    	// for this sender and home.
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
    		
    		// Command classes are stored as one comma-separated string, for example classes 37 and
    		// 133 become "37,133".
    		if( cInfo.totCmdClasses > 0 && cInfo.cmdClasses.length > 0){
    			String cmdClasses = "";
    			for( int j = 0; j < cInfo.totCmdClasses; j++ )
    				cmdClasses += ""+cInfo.cmdClasses[j] + ",";
    			
    			// Drops the trailing comma left by the loop.
    			if( cmdClasses.length() > 0 ){
    				cmdClasses = cmdClasses.substring(0, cmdClasses.length()-1);
    				values.put("cmdClasses", cmdClasses);
    			}
    		}
    		_Debug("update device nodeId="+cInfo.nodeId+" homeId="+mHomeId+"zwaveId="+mZwaveId+"manId="+cInfo.manufacturerID);
    		try{
    			// The node id is placed in the selection text directly, while home and sender ids
    			// are bound as arguments.
    			mCtx.getContentResolver().update(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values, "( nodeId = "+cInfo.nodeId+" and homeId = ? and senderId = ?)", new String[]{ String.valueOf(mHomeId), String.valueOf(mZwaveId) });
    		}catch(SQLException e){
    			_Debug("db error " + e.toString());
    		}
    	}
    }

    /**
     * Returns the first saved device with this node id, or null when none matches.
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


	public void updateDeviceNodeInfo(final int nodeId, int generic, final int totCmdClass, String cmdClasses){
		if( savedDeviceList != null && savedDeviceList.size() > 0){
			for(int i = 0 ; i < savedDeviceList.size(); i++ ){
				if( savedDeviceList.get(i).nodeId == nodeId)
				{
					savedDeviceList.get(i).generic = generic;
					savedDeviceList.get(i).totCmdClasses = totCmdClass;
					if(cmdClasses != null && cmdClasses.trim().length() > 0){
						
						// Each entry must be a decimal integer; parseInt throws
						// NumberFormatException on anything else, including blanks between commas.
						String[] cls = cmdClasses.split(",");
						int cmdCls = 0;
						if( cls != null && cls.length > 0){
							for( int idx = 0 ; idx < cls.length; idx++){
								cmdCls = Integer.parseInt(cls[idx]);
								// Flags are only ever set to 1 here and never cleared, so a class
								// missing from a later report leaves its flag set.
								if( cmdCls == 152 )		// security
									savedDeviceList.get(i).isSecure = 1;
								else if( cmdCls == 133 )	// association
									savedDeviceList.get(i).supportAssociation = 1;
								else if( cmdCls == 96 )		// multi channel
									savedDeviceList.get(i).supportMultichannel = 1;
								else if( cmdCls == 128 )	// battery
									savedDeviceList.get(i).isBatteryOperated = 1;
								else if( cmdCls == 143 )	// multi command
									savedDeviceList.get(i).haveMultiCommand = 1;
								else if( cmdCls == 132 )	// wake up
									savedDeviceList.get(i).supportWakeup = 1;
									
								// The class list must fit in cmdClasses; more entries than the
								// array length throw ArrayIndexOutOfBoundsException.
								savedDeviceList.get(i).cmdClasses[idx] = cmdCls;
							}
						}
					}
					
					break;
				}
			}
		}
	}
	
    private XmlParser mParser;
    String mZwaveId = null;
}
