/*
 * Runs a small wizard that saves a zone layout. The user picks 5 or 7 zones, names each zone from
 * the saved zone list, and the result is written to the "zoneLayout" preferences. One activity
 * swaps five panels by visibility instead of starting new screens. The handlers share three
 * fields: layoutType (set by nextOnClick), currIdx (set by the zoneNOnClick handlers) and
 * mZoneList (filled by backToZoneAssign, read by the show methods and saveOnClick). They must run
 * in that order for a name to land in the right slot.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.R;

import java.util.ArrayList;

public class SetupZoneLayout extends Activity {

	private static final String TAG = "SetupZoneLayout";
	/**
	 * Zero means no layout is chosen yet. nextOnClick sets it to 5 or 7 and backToLayoutOnClick
	 * resets it to 0. saveOnClick writes only when it is above zero and uses it as the number of
	 * slots to store.
	 */
	private int layoutType=0;
	/**
	 * Seven slots cover the larger layout, and slot i holds the name for zone i+1. Slots survive a
	 * switch between layouts, so names chosen under 7 zones reappear in the first five slots under
	 * 5 zones.
	 */
	private String[] mZoneList=new String[7];
	/**
	 * Slot being named. It stays -1 until a zone button is pressed and is not reset afterwards, so
	 * it keeps pointing at the last zone edited.
	 */
	private int currIdx=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_zone);
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		
		// nextOnClick relies on this order: position 0 means 5 zones and any other position means
		// 7.
		Spinner layoutList = (Spinner) findViewById(R.id.layoutList);
		String[] list = new String[]{ "5 zones", "7 zones" };
		
        ArrayAdapter<String> zoneAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layoutList.setAdapter(zoneAdapter);
		
        Spinner zoneList = (Spinner) findViewById(R.id.zoneList);
        ArrayList<String> zList = new ArrayList<String>();
        // The list is rebuilt on every onStart. Null names and "All zones" in any letter case are
        // skipped, so only individual zones can be assigned.
        for(int i=0; i<ZwaveRemote.savedZoneList.size(); i++) {
        	String name=ZwaveRemote.savedZoneList.get(i).name;
        	if(name!=null && !name.equalsIgnoreCase("All zones")) {
        		zList.add(name);
        	}
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, zList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zoneList.setAdapter(adapter);
	}

	/**
	 * Each panel method makes exactly one of the five panels visible and hides the other four, so
	 * a new panel has to be added to all five methods.
	 */
	private void showChooseTypeLayout() {
		RelativeLayout chooseType = (RelativeLayout) findViewById(R.id.chooseType);
		RelativeLayout assign5Layout = (RelativeLayout) findViewById(R.id.assign5Layout);
		RelativeLayout assign7Layout = (RelativeLayout) findViewById(R.id.assign7Layout);
		RelativeLayout assignLayoutName = (RelativeLayout) findViewById(R.id.assignLayoutName);
		RelativeLayout successLayout = (RelativeLayout) findViewById(R.id.successLayout);
		chooseType.setVisibility(View.VISIBLE);
		assign5Layout.setVisibility(View.GONE);
		assign7Layout.setVisibility(View.GONE);
		assignLayoutName.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
	}

	private void show5TypeLayout() {
		RelativeLayout chooseType = (RelativeLayout) findViewById(R.id.chooseType);
		RelativeLayout assign5Layout = (RelativeLayout) findViewById(R.id.assign5Layout);
		RelativeLayout assign7Layout = (RelativeLayout) findViewById(R.id.assign7Layout);
		RelativeLayout assignLayoutName = (RelativeLayout) findViewById(R.id.assignLayoutName);
		RelativeLayout successLayout = (RelativeLayout) findViewById(R.id.successLayout);
		chooseType.setVisibility(View.GONE);
		assign5Layout.setVisibility(View.VISIBLE);
		assign7Layout.setVisibility(View.GONE);
		assignLayoutName.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
		
        TextView zone1 = (TextView) findViewById(R.id.zone1);
        TextView zone2 = (TextView) findViewById(R.id.zone2);
        TextView zone3 = (TextView) findViewById(R.id.zone3);
        TextView zone4 = (TextView) findViewById(R.id.zone4);
        TextView zone5 = (TextView) findViewById(R.id.zone5);
        
        // A label is overwritten only when its slot holds a non-blank name. Otherwise it keeps
        // whatever text it already shows.
        if(mZoneList[0]!=null && mZoneList[0].trim().length()>0) {
        	zone1.setText(mZoneList[0]);
        } 
        if(mZoneList[1]!=null && mZoneList[1].trim().length()>0) {
        	zone2.setText(mZoneList[1]);
        } 
        if(mZoneList[2]!=null && mZoneList[2].trim().length()>0) {
        	zone3.setText(mZoneList[2]);
        } 
        if(mZoneList[3]!=null && mZoneList[3].trim().length()>0) {
        	zone4.setText(mZoneList[3]);
        } 
        if(mZoneList[4]!=null && mZoneList[4].trim().length()>0) {
        	zone5.setText(mZoneList[4]);
        }		
	}

	private void show7TypeLayout() {
		RelativeLayout chooseType = (RelativeLayout) findViewById(R.id.chooseType);
		RelativeLayout assign5Layout = (RelativeLayout) findViewById(R.id.assign5Layout);
		RelativeLayout assign7Layout = (RelativeLayout) findViewById(R.id.assign7Layout);
		RelativeLayout assignLayoutName = (RelativeLayout) findViewById(R.id.assignLayoutName);
		RelativeLayout successLayout = (RelativeLayout) findViewById(R.id.successLayout);
		chooseType.setVisibility(View.GONE);
		assign5Layout.setVisibility(View.GONE);
		assign7Layout.setVisibility(View.VISIBLE);
		assignLayoutName.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
		
        // The local names zone1 to zone7 point at the zoneA to zoneG views, so slot 0 fills zoneA
        // and slot 6 fills zoneG.
        TextView zone1 = (TextView) findViewById(R.id.zoneA);
        TextView zone2 = (TextView) findViewById(R.id.zoneB);
        TextView zone3 = (TextView) findViewById(R.id.zoneC);
        TextView zone4 = (TextView) findViewById(R.id.zoneD);
        TextView zone5 = (TextView) findViewById(R.id.zoneE);
        TextView zone6 = (TextView) findViewById(R.id.zoneF);
        TextView zone7 = (TextView) findViewById(R.id.zoneG);
        
        if(mZoneList[0]!=null && mZoneList[0].trim().length()>0) {
        	zone1.setText(mZoneList[0]);
        } 
        if(mZoneList[1]!=null && mZoneList[1].trim().length()>0) {
        	zone2.setText(mZoneList[1]);
        } 
        if(mZoneList[2]!=null && mZoneList[2].trim().length()>0) {
        	zone3.setText(mZoneList[2]);
        } 
        if(mZoneList[3]!=null && mZoneList[3].trim().length()>0) {
        	zone4.setText(mZoneList[3]);
        } 
        if(mZoneList[4]!=null && mZoneList[4].trim().length()>0) {
        	zone5.setText(mZoneList[4]);
        }
        if(mZoneList[5]!=null && mZoneList[5].trim().length()>0) {
        	zone6.setText(mZoneList[5]);        	
        } 
        if(mZoneList[6]!=null && mZoneList[6].trim().length()>0) {
        	zone7.setText(mZoneList[6]);
        } 
	}
	private void showLayoutName() {
		RelativeLayout chooseType = (RelativeLayout) findViewById(R.id.chooseType);
		RelativeLayout assign5Layout = (RelativeLayout) findViewById(R.id.assign5Layout);
		RelativeLayout assign7Layout = (RelativeLayout) findViewById(R.id.assign7Layout);
		RelativeLayout assignLayoutName = (RelativeLayout) findViewById(R.id.assignLayoutName);
		RelativeLayout successLayout = (RelativeLayout) findViewById(R.id.successLayout);
		chooseType.setVisibility(View.GONE);
		assign5Layout.setVisibility(View.GONE);
		assign7Layout.setVisibility(View.GONE);
		assignLayoutName.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
	}

	private void showSuccessLayout() {
		RelativeLayout chooseType = (RelativeLayout) findViewById(R.id.chooseType);
		RelativeLayout assign5Layout = (RelativeLayout) findViewById(R.id.assign5Layout);
		RelativeLayout assign7Layout = (RelativeLayout) findViewById(R.id.assign7Layout);
		RelativeLayout assignLayoutName = (RelativeLayout) findViewById(R.id.assignLayoutName);
		RelativeLayout successLayout = (RelativeLayout) findViewById(R.id.successLayout);
		chooseType.setVisibility(View.GONE);
		assign5Layout.setVisibility(View.GONE);
		assign7Layout.setVisibility(View.GONE);
		assignLayoutName.setVisibility(View.GONE);
		successLayout.setVisibility(View.VISIBLE);
	}
	
	public void finishOnClick(View v) {
		finish();
	}

	/**
	 * Example: after zone3OnClick sets currIdx to 2, picking "Kitchen" stores it in mZoneList[2]
	 * before the assign panel returns. When the spinner has no selection getSelectedItem yields
	 * null, and saveOnClick later writes that slot as "none".
	 */
	public void backToZoneAssign(View v) {
		Spinner zoneList = (Spinner) findViewById(R.id.zoneList);
		if(currIdx>=0) {
			mZoneList[currIdx]=(String)zoneList.getSelectedItem();
		}
		// Any value other than 5 shows the 7-zone panel.
		if(layoutType==5) {
			show5TypeLayout();
		} else {
			show7TypeLayout();
		}
	}
	
	public void saveOnClick(View v) {
		if(layoutType>0) {
			// clear() removes keys left by an earlier save. Saving 5 zones after 7, for example,
			// would otherwise leave stale zone_6 and zone_7 entries beside totZone=5.
			SharedPreferences sp = getSharedPreferences("zoneLayout", MODE_PRIVATE);
	        	SharedPreferences.Editor edit=sp.edit();
	        	edit.clear();
			edit.putInt("totZone", layoutType);
			for(int i=0; i<layoutType; i++) {
				String name = mZoneList[i];
				// Example: with layoutType 5 and mZoneList[2] null, the key zone_3 is stored as
				// "none".
				if(name==null || (name!=null && name.trim().length()==0)) {
					name="none";
				}
				edit.putString("zone_"+(i+1), name);
			}
			// commit writes synchronously, so the preferences are on disk before the success panel
			// appears.
			edit.commit();
		}
		// The success panel shows even when layoutType is 0 and nothing was written.
		showSuccessLayout();
	}

	public void backToLayoutOnClick(View v) {
		// Only the type is reset; names already in mZoneList are kept.
		layoutType=0;
		showChooseTypeLayout();
	}

	/**
	 * Each zoneNOnClick records slot N-1 and opens the name panel, from zone7 mapping to 6 down to
	 * zone1 mapping to 0. The name itself is stored later, in backToZoneAssign.
	 */
	public void zone7OnClick(View v) {
		currIdx=6;
		showLayoutName();
	}

	public void zone6OnClick(View v) {
		currIdx=5;
		showLayoutName();
	}

	public void zone5OnClick(View v) {
		currIdx=4;
		showLayoutName();
	}

	public void zone4OnClick(View v) {
		currIdx=3;
		showLayoutName();
	}

	public void zone3OnClick(View v) {
		currIdx=2;
		showLayoutName();
	}

	public void zone2OnClick(View v) {
		currIdx=1;
		showLayoutName();
	}

	public void zone1OnClick(View v) {
		currIdx=0;
		showLayoutName();
	}

	public void nextOnClick(View v) {
		Spinner layoutList = (Spinner) findViewById(R.id.layoutList);
		// Spinner position 0 gives 5 zones and any other position gives 7.
		int idx=layoutList.getSelectedItemPosition();
		if(idx==0) {
			layoutType=5;
		} else {
			layoutType=7;
		}
		if(layoutType==5) {
			show5TypeLayout();
		} else {
			show7TypeLayout();
		}
	}
	
}
