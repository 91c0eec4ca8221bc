/*
 * Shows the saved Z-Wave devices in a grid and, when one is tapped, queries that node step by step
 * for its manufacturer, version and battery data, then shows the results on an info panel. Each
 * query is an XML command built by generateCmd and sent through Mjview.sendStatus. The reply comes
 * back through onReceivedXmlReportCb, which stores the values on the picked device and starts the
 * next step. Every step arms a 30-second Timer kept in runningTimer and cancels the one before, so
 * one timeout is pending at a time. Four panels share the layout, and each show method makes
 * exactly one of them visible.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen moves through four panels: device list, waiting, info and timeout. The query chain
 * runs manufacturer, then version, then battery, and it skips any step whose data the device
 * already holds. A missing reply falls through to the next step, or to the timeout panel after the
 * battery step.
 */
public class DeviceInfoUI extends CustomActivity{
	/**
	 * The Timer for the step now waiting on a reply, or null when none is pending. Every path that
	 * sets a new one first cancels the old one, and every report handler cancels it before acting,
	 * so a late timeout cannot move the screen past a reply that already arrived.
	 */
	private Timer runningTimer = null;
	/**
	 * The device tapped in the grid. It is the element object itself from
	 * ZwaveRemote.savedDeviceList, taken through the adapter's getItem, so the IDs, version and
	 * battery written here change that shared list entry. The next tap on the same device can then
	 * skip queries whose data is already set.
	 */
	private ZwaveDevice currDevice = null;
	
	/**
	 * Manufacturer IDs as reported by the node, written in hex. They are final fields with
	 * constant initializers, which is what lets getManufacturerString use them as switch case
	 * labels. Dropping final or computing a value at run time would stop that switch from
	 * compiling.
	 */
	private final int MFG_ID_SIGMA_DESIGNS = 0x0000;
	private final int MFG_ID_ACT_ADVANCED_CONTROL_TECHNOLOGIES = 0x0001;
	private final int MFG_ID_DANFOSS = 0x0002;
	private final int MFG_ID_WRAP = 0x0003;
	private final int MFG_ID_EXHAUSTO = 0x0004;
	private final int MFG_ID_INTERMATIC = 0x0005;
	private final int MFG_ID_INTEL = 0x0006;
	private final int MFG_ID_VIMAR_CRS = 0x0007;
	private final int MFG_ID_WAYNE_DALTON = 0x0008;
	private final int MFG_ID_SYLVANIA = 0x0009;
	private final int MFG_ID_TECHNIKU = 0x000A;
	private final int MFG_ID_CASAWORKS = 0x000B;
	private final int MFG_ID_HOMESEER_TECHNOLOGIES = 0x000C;
	private final int MFG_ID_HOME_AUTOMATED_LIVING = 0x000D;
	private final int MFG_ID_CONVERGEX_LTD = 0x000F;
	private final int MFG_ID_RESIDENTIAL_CONTROL_SYSTEMS_INC_RCS = 0x0010;
	private final int MFG_ID_ICOM_TECHNOLOGY_BV = 0x0011;
	private final int MFG_ID_TELL_IT_ONLINE = 0x0012;
	private final int MFG_ID_INTERNET_DOM = 0x0013;
	private final int MFG_ID_CYBERHOUSE = 0x0014;
	private final int MFG_ID_POWERLYNX = 0x0016;
	private final int MFG_ID_HITECH_AUTOMATION = 0x0017;
	private final int MFG_ID_BALBOA_INSTRUMENTS = 0x0018;
	private final int MFG_ID_CONTROLTHINK_LC = 0x0019;
	private final int MFG_ID_COOPER_WIRING_DEVICES = 0x001A;
	private final int MFG_ID_ELK_PRODUCTS_INC = 0x001B;
	private final int MFG_ID_INTELLICON = 0x001C;
	private final int MFG_ID_LEVITON = 0x001D;
	private final int MFG_ID_EXPRESS_CONTROLS = 0x001E;
	private final int MFG_ID_SCIENTIA_TECHNOLOGIES_INC = 0x001F;
	private final int MFG_ID_UNIVERSAL_ELECTRONICS_INC = 0x0020;
	private final int MFG_ID_ZYKRONIX = 0x0021;
	private final int MFG_ID_A1_COMPONENTS = 0x0022;
	private final int MFG_ID_BOCA_DEVICES = 0x0023;
	private final int MFG_ID_LOUDWATER_TECHNOLOGIES_LLC = 0x0025;
	private final int MFG_ID_BULOGICS = 0x0026;
	private final int MFG_ID_2B_ELECTRONICS = 0x0028;
	private final int MFG_ID_ASIA_HEADING = 0x0029;
	private final int MFG_ID_3E_TECHNOLOGIES = 0x002A;
	private final int MFG_ID_ATECH = 0x002B;
	private final int MFG_ID_BESAFER = 0x002C;
	private final int MFG_ID_BROADBAND_ENERGY_NETWORKS_INC = 0x002D;
	private final int MFG_ID_CARRIER = 0x002E;
	private final int MFG_ID_COLOR_KINETICS_INCORPORATED = 0x002F;
	private final int MFG_ID_CYTECH_TECHNOLOGY_PRE_LTD = 0x0030;
	private final int MFG_ID_DESTINY_NETWORKS = 0x0031;
	private final int MFG_ID_DIGITAL_5_INC = 0x0032;
	private final int MFG_ID_ELECTRONIC_SOLUTIONS = 0x0033;
	private final int MFG_ID_ELGEV_ELECTRONICS_LTD = 0x0034;
	private final int MFG_ID_EMBEDIT_AS = 0x0035;
	private final int MFG_ID_EXCEPTIONAL_INNOVATIONS = 0x0036;
	private final int MFG_ID_FOARD_SYSTEMS = 0x0037;
	private final int MFG_ID_HOME_DIRECTOR = 0x0038;
	private final int MFG_ID_HONEYWELL = 0x0039;
	private final int MFG_ID_INLON_SRL = 0x003A;
	private final int MFG_ID_IR_SEC_SAFETY = 0x003B;
	private final int MFG_ID_LIFESTYLE_NETWORKS = 0x003C;
	private final int MFG_ID_MARMITEK_BV = 0x003D;
	private final int MFG_ID_MARTEC_ACCESS_PRODUCTS = 0x003E;
	private final int MFG_ID_MOTOROLA = 0x003F;
	private final int MFG_ID_NOVAR_ELECTRICAL_DEVICES_AND_SYSTEMS_EDS = 0x0040;
	private final int MFG_ID_OPENPEAK_INC = 0x0041;
	private final int MFG_ID_PRAGMATIC_CONSULTING_INC = 0x0042;
	private final int MFG_ID_SENMATIC_AS = 0x0043;
	private final int MFG_ID_SEQUOIA_TECHNOLOGY_LTD = 0x0044;
	private final int MFG_ID_SINE_WIRELESS = 0x0045;
	private final int MFG_ID_SMART_PRODUCTS_INC = 0x0046;
	private final int MFG_ID_SOMFY = 0x0047;
	private final int MFG_ID_TELSEY = 0x0048;
	private final int MFG_ID_TWISTHINK = 0x0049;
	private final int MFG_ID_VISUALIZE = 0x004A;
	private final int MFG_ID_WATT_STOPPER = 0x004B;
	private final int MFG_ID_WOODWARD_LABS = 0x004C;
	private final int MFG_ID_XANBOO = 0x004D;
	private final int MFG_ID_ZDATA_LLC = 0x004E;
	private final int MFG_ID_ZWAVE_TECHNOLOGIA = 0x004F;
	private final int MFG_ID_HOMEPRO = 0x0050;
	private final int MFG_ID_LAGOTEK_CORPORATION = 0x0051;
	private final int MFG_ID_TRIDIUM = 0x0055;
	private final int MFG_ID_HORSTMANN_CONTROLS_LIMITED = 0x0059;
	private final int MFG_ID_HOME_AUTOMATED_INC = 0x005B;
	private final int MFG_ID_PULSE_TECHNOLOGIES_ASPALIS = 0x005D;
	private final int MFG_ID_VIEWSONIC_CORPORATION = 0x005E;
	private final int MFG_ID_EVERSPRING = 0x0060;
	private final int MFG_ID_JASCO_PRODUCTS = 0x0063;
	private final int MFG_ID_REITZGROUPDE = 0x0064;
	private final int MFG_ID_RS_SCENE_AUTOMATION = 0x0065;
	private final int MFG_ID_TRICKLESTAR = 0x0066;
	private final int MFG_ID_CYBERTAN_TECHNOLOGY_INC = 0x0067;
	private final int MFG_ID_GOOD_WAY_TECHNOLOGY_CO_LTD = 0x0068;
	private final int MFG_ID_SELUXIT = 0x0069;
	private final int MFG_ID_TRICKLESTAR_LTD_EMPOWER_CONTROLS_LTD = 0x006B;
	private final int MFG_ID_INGERSOLL_RAND_SCHLAGE = 0x006C;
	private final int MFG_ID_HOMEMANAGEABLES_INC = 0x0070;
	private final int MFG_ID_LS_CONTROL = 0x0071;
	private final int MFG_ID_INNOVUS = 0x0077;
	private final int MFG_ID_COOPER_LIGHTING = 0x0079;
	private final int MFG_ID_MERTEN = 0x007A;
	private final int MFG_ID_MONSTER_CABLE = 0x007E;
	private final int MFG_ID_LOGITECH = 0x007F;
	private final int MFG_ID_VERO_DUCO = 0x0080;
	private final int MFG_ID_MTC_MAINTRONIC_GERMANY = 0x0083;
	private final int MFG_ID_FORTREZZ_LLC = 0x0084;
	private final int MFG_ID_FAKRO = 0x0085;
	private final int MFG_ID_AEON_LABS = 0x0086;
	private final int MFG_ID_EKA_SYSTEMS = 0x0087;
	private final int MFG_ID_TEAM_PRECISION_PCL = 0x0089;
	private final int MFG_ID_BENEXT = 0x008A;
	private final int MFG_ID_TRANE_CORPORATION = 0x008B;
	private final int MFG_ID_RARITAN = 0x008E;
	private final int MFG_ID_MB_TURN_KEY_DESIGN = 0x008F;
	private final int MFG_ID_KAMSTRUP_AS = 0x0091;
	private final int MFG_ID_SAN_SHIH_ELECTRICAL_ENTERPRISE_CO_LTD = 0x0093;
	private final int MFG_ID_ALARMCOM = 0x0094;
	private final int MFG_ID_QEES = 0x0095;
	private final int MFG_ID_NORTHQ = 0x0096;
	private final int MFG_ID_WINTOP = 0x0097;
	private final int MFG_ID_RADIO_THERMOSTAT_COMPANY_OF_AMERICA_RTC = 0x0098;
	private final int MFG_ID_GREENWAVE_REALITY_INC = 0x0099;
	private final int MFG_ID_HOME_AUTOMATION_EUROPE = 0x009A;
	private final int MFG_ID_2GIG_TECHNOLOGIES_INC = 0x009B;
	private final int MFG_ID_CAMEO_COMMUNICATIONS_INC = 0x009C;
	private final int MFG_ID_COVENTIVE_TECHNOLOGIES_INC = 0x009D;
	private final int MFG_ID_EXIGENT_SENSORS = 0x009F;
	private final int MFG_ID_SMK_MANUFACTURING_INC = 0x0102;
	private final int MFG_ID_DIEHL_AKO = 0x0103;
	private final int MFG_ID_VISION_SECURITY = 0x0109;
	private final int MFG_ID_VDA = 0x010A;
	private final int MFG_ID_THERE_CORPORATION = 0x010C;
	private final int MFG_ID_POLYCONTROL = 0x010E;
	private final int MFG_ID_FIBARGROUP = 0x010F;
	private final int MFG_ID_FROSTDALE = 0x0110;
	private final int MFG_ID_AIRLINE_MECHANICAL_CO_LTD = 0x0111;
	private final int MFG_ID_MITSUMI = 0x0112;
	private final int MFG_ID_EVOLVE = 0x0113;
	private final int MFG_ID_ZWAVEME = 0x0115;
	private final int MFG_ID_CHROMAGIC_TECHNOLOGIES_CORPORATION = 0x0116;
	private final int MFG_ID_ABILIA = 0x0117;
	private final int MFG_ID_TKB_HOME = 0x0118;
	private final int MFG_ID_OMNIMA_LIMITED = 0x0119;
	private final int MFG_ID_WENZHOU_MTLC_ELECTRIC_APPLIANCES_COLTD = 0x011A;
	private final int MFG_ID_CONNECTED_OBJECT = 0x011B;
	private final int MFG_ID_TKH_GROUP_EMINENT = 0x011C;
	private final int MFG_ID_FOXCONN = 0x011D;
	private final int MFG_ID_SECURE_WIRELESS = 0x011E;
	private final int MFG_ID_INGERSOLL_RAND_ECOLINK = 0x011F;
	private final int MFG_ID_ZONOFF = 0x0120;
	private final int MFG_ID_NAPCO_SECURITY_TECHNOLOGIES_INC = 0x0121;
	private final int MFG_ID_IWATSU = 0x0123;
	private final int MFG_ID_SANAV = 0x012C;
	private final int MFG_ID_CORNUCOPIA_CORP = 0x012D;
	/**
	 * This shares 0x012D with MFG_ID_CORNUCOPIA_CORP. A switch cannot repeat a label, so only this
	 * constant has a case, and an ID of 301 displays as the Wilshine name.
	 */
	private final int MFG_ID_WILSHINE_HOLDING_CO_LTD = 0x012D;
	private final int MFG_ID_WUHAN_NWD_TECHNOLOGY_CO_LTD = 0x012E;
	private final int MFG_ID_QUBY = 0x0130;
	private final int MFG_ID_ZIPATO = 0x0131;
	private final int MFG_ID_DYNAQUIP_CONTROLS = 0x0132;
	private final int MFG_ID_ZYXEL = 0x0135;
	private final int MFG_ID_SYSTECH_CORPORATION = 0x0136;
	private final int MFG_ID_FOLLOWGOOD_TECHNOLOGY_COMPANY_LTD = 0x0137;
	private final int MFG_ID_SAECO = 0x0139;
	private final int MFG_ID_LIVING_STYLE_ENTERPRISES_LTD = 0x013A;
	private final int MFG_ID_PHILIO_TECHNOLOGY_CORP = 0x013C;
	private final int MFG_ID_HOLTEC_ELECTRONICS_BV = 0x013E;
	private final int MFG_ID_DEFACONTROLS_BV = 0x013F;
	private final int MFG_ID_COMPUTIME = 0x0140;
	private final int MFG_ID_INNOBAND_TECHNOLOGIES_INC = 0x0141;
	private final int MFG_ID_RIMPORT_LTD = 0x0147;
	private final int MFG_ID_EUROTRONICS = 0x0148;
	private final int MFG_ID_WIDOM = 0x0149;
	private final int MFG_ID_ECOLINK = 0x014A;
	private final int MFG_ID_BFT_SPA = 0x014B;
	private final int MFG_ID_ONSITE_PRO = 0x014C;
	private final int MFG_ID_ENBLINK_CO_LTD = 0x014D;
	private final int MFG_ID_CHECKIT_SOLUTIONS_INC = 0x014E;
	private final int MFG_ID_LINEAR_CORP = 0x014F;
	private final int MFG_ID_HOMESCENARIO = 0x0162;
	private final int MFG_ID_REMOTEC_TECHNOLOGY_LTD = 0x5254;
	/**
	 * No case uses this value, so an ID of 0xFFFF gets null from getManufacturerString and is
	 * displayed as the plain number 65535.
	 */
	private final int MFG_ID_NOT_DEFINED_OR_UNDEFINED = 0xFFFF;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_info);
	}

	@Override
	protected String getTag(){
		// Fixed tag string that this screen hands to the base activity.
		return "DeviceInfoUI";
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ImageView progress = (ImageView) findViewById(R.id.progress_bar1);
		if(progress != null){
			progress.setVisibility(View.VISIBLE);
			// The cast assumes the layout gives this ImageView a frame animation drawable. Any
			// other drawable type throws ClassCastException here.
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress.getDrawable();
			frameAnimation.setCallback(progress);  
			// Binding the view as callback and calling setVisible with restart true makes each
			// start begin again from the first frame.
			frameAnimation.setVisible(true, true);  
			// start is deferred by posting it to the view's queue, so it runs after the window has
			// been attached rather than during onStart.
			progress.post(new Runnable() {  
	            public void run() {  
	            	if(frameAnimation != null){
	            		frameAnimation.start();
	            	}
	            }  
	        });  
		}
		progress = (ImageView) findViewById(R.id.progress_bar2);
		if(progress != null){
			progress.setVisibility(View.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress.getDrawable();
			frameAnimation.setCallback(progress);  
			frameAnimation.setVisible(true, true);  
			// The second indicator starts 2000 ms after the first. The third, below, starts at
			// 4000 ms, so each one begins two seconds behind the last.
			progress.postDelayed(new Runnable() {  
	            public void run() {  
	            	if(frameAnimation != null){
	            		frameAnimation.start();
	            	}
	            }  
	        }, 2000);
		}
		progress = (ImageView) findViewById(R.id.progress_bar3);
		if(progress != null){
			progress.setVisibility(View.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress.getDrawable();
			frameAnimation.setCallback(progress);  
			frameAnimation.setVisible(true, true);  
			progress.postDelayed(new Runnable() {  
	            public void run() {  
	            	if(frameAnimation != null){
	            		frameAnimation.start();
	            	}
	            }  
	        }, 4000);
		}
		
		showMainPageLayout();
	}
	
	@Override
	protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage zwaveMsg){
		_Debug("received zwaveMsg.getValue()###############################" + zwaveMsg.getValue());
		if(zwaveMsg.getValue().equalsIgnoreCase("MANUFACTURER_REPORT")){
			if(runningTimer != null){
				runningTimer.cancel();
			}
			// Cleared after cancel so a later step does not cancel the same Timer twice, and so
			// finishOnClick sees no timer pending.
			runningTimer = null;
			int manId = 0;
			int productId = 0;
			int productType = 0;
			// A param that is missing or not a number throws, and the catch leaves that ID at 0.
			// The check below then treats the whole report as absent.
			try {
				manId = Integer.parseInt(zwaveMsg.getParam1());
				productId = Integer.parseInt(zwaveMsg.getParam2());
				productType = Integer.parseInt(zwaveMsg.getParam3());
			} catch (Exception e) {}
			// All three IDs must be positive before any is stored, so a partial report such as
			// 134, 0, 2 keeps the device's old values. Only a full report is written to the device
			// and persisted.
			if(manId > 0 && productId > 0 && productType > 0){
				if(currDevice != null){
					currDevice.manufacturerID = manId;
					currDevice.productTypeID = productType;
					currDevice.productID = productId;
				}
				updateDeviceDb(currDevice);
			}
			// The chain goes on to the version step whether or not the manufacturer data was
			// usable.
			sendVersionCmd();
		}else if(zwaveMsg.getValue().equalsIgnoreCase("VERSION_RPT")){
			if(runningTimer != null){
				runningTimer.cancel();
			}
			runningTimer = null;
			
			if(currDevice != null){
				// Joins the six version params with '&' into one string that showInfoPage later
				// splits back apart. For example, params 3, 4, 5, 1 and 2 with an empty sixth give
				// "3&4&5&1&2&0". If a param is null, string concatenation writes the text null in
				// its slot.
				currDevice.version = zwaveMsg.getParam1() + "&";
				currDevice.version += zwaveMsg.getParam2() + "&";
				currDevice.version += zwaveMsg.getParam3() + "&";
				currDevice.version += zwaveMsg.getParam4() + "&";
				currDevice.version += zwaveMsg.getParam5() + "&";
				// An empty sixth field is replaced by "0". Without it the string would end in '&',
				// and String.split drops trailing empty parts, so "3&4&5&1&2&" would give five
				// pieces and fail the length check in showInfoPage.
				if(TextUtils.isEmpty(zwaveMsg.getParam6())){
					currDevice.version += "0";
				}else{
					currDevice.version += zwaveMsg.getParam6();
				}
			}
			// Only a device flagged with isBatteryOperated equal to 1 gets a battery query. Any
			// other value goes straight to the info page.
			if(currDevice != null && currDevice.isBatteryOperated == 1){
				sendBatteryCmd();
			}else{
				showInfoPage();
			}
		}else if(zwaveMsg.getValue().equalsIgnoreCase("BATTERY_RPT")){
			if(runningTimer != null){
				runningTimer.cancel();
			}
			runningTimer = null;
			int batt = 0;
			try {
				// A missing or non-numeric battery value stays 0 and shows as "0%".
				batt = Integer.parseInt(zwaveMsg.getParam1());
			} catch (Exception e) {}
			if(currDevice != null){
				currDevice.battery = batt;
				// After the battery level is stored, WU_NO_MORE_INFO is sent to the same node.
				// This happens only when a device is selected.
				Mjview.sendStatus(currDevice.nodeId, generateCmd(currDevice.nodeId, "WU_NO_MORE_INFO", null));
			}
			showInfoPage();
		}
	}
	
	/**
	 * Cancels the pending timeout before closing, because a Timer runs on its own thread and would
	 * otherwise still post a panel change after the screen has finished.
	 */
	public void finishOnClick(View v){
		if(runningTimer != null){
			runningTimer.cancel();
		}
		runningTimer = null;
		this.finish();
	}
	
	/**
	 * Does the same as finishOnClick, so both buttons end any pending query timeout and close the
	 * screen.
	 */
	public void cancelOnClick(View v){
		if(runningTimer != null){
			runningTimer.cancel();
		}
		runningTimer = null;
		this.finish();
	}
	
	/**
	 * Reached only from the battery step's timeout. It is the end state when a node stays silent
	 * through the whole chain.
	 */
	private void showTimeoutLayout(){
		RelativeLayout devicesLayout = (RelativeLayout) findViewById(R.id.devicesLayout);
		RelativeLayout watingPageLayout = (RelativeLayout) findViewById(R.id.watingPageLayout);
		LinearLayout deviceInfo = (LinearLayout) findViewById(R.id.deviceInfo);
		RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.timeoutLayout);
		devicesLayout.setVisibility(View.GONE);
		watingPageLayout.setVisibility(View.GONE);
		deviceInfo.setVisibility(View.GONE);
		timeoutLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds the device grid from ZwaveRemote.savedDeviceList and wires the tap that starts the
	 * query chain. It shows the empty-list text instead when the list is null or has no entries.
	 */
	private void showMainPageLayout(){
		RelativeLayout devicesLayout = (RelativeLayout) findViewById(R.id.devicesLayout);
		RelativeLayout watingPageLayout = (RelativeLayout) findViewById(R.id.watingPageLayout);
		LinearLayout deviceInfo = (LinearLayout) findViewById(R.id.deviceInfo);
		RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.timeoutLayout);
		devicesLayout.setVisibility(View.VISIBLE);
		watingPageLayout.setVisibility(View.GONE);
		deviceInfo.setVisibility(View.GONE);
		timeoutLayout.setVisibility(View.GONE);
		
		
		TextView emptyDevice = (TextView) findViewById(R.id.emptyDevice);
		GridView deviceList = (GridView) findViewById(R.id.deviceList);
		
		if(ZwaveRemote.savedDeviceList != null && ZwaveRemote.savedDeviceList.size() > 0){
			emptyDevice.setVisibility(View.GONE);
			deviceList.setVisibility(View.VISIBLE);
			// A fresh adapter is set on each call. It reads the shared list live, so its count
			// always matches the list's current size.
			deviceList.setAdapter(new ImageAdapter(this));
			deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	  // The adapter's getItem returns the ZwaveDevice itself, which is why this
			    	  // cast holds.
			    	  ZwaveDevice cInfo = (ZwaveDevice) parent.getItemAtPosition(position);
			    	  if(cInfo != null){
			    		  currDevice = cInfo;
			    		  // The waiting panel goes up before any command is sent, and it stays
			    		  // until a report handler or a timeout switches it.
			    		  showWaitingPage();
			    		  // If all three IDs are already nonzero, the manufacturer query is
			    		  // skipped and the chain starts at the version step.
			    		  if(currDevice.manufacturerID != 0 && currDevice.productID != 0 && currDevice.productTypeID != 0){
			    			  sendVersionCmd();
			    		  }else{
			    			  Mjview.sendStatus(cInfo.nodeId, generateCmd(cInfo.nodeId, "MANUFACTURER_GET", null));
			    			  TimerTask timeout = new TimerTask() {
			    					@Override
			    					public void run() {
			    						// The Timer's own thread posts the next step to the UI thread.
			    						runOnUiThread(new Runnable() {
			    							public void run() {
			    								sendVersionCmd();
			    							}
			    						});
			    					}
			    				};
			    				Timer timer = new Timer();
			    				// If no MANUFACTURER_REPORT arrives within 30000 ms, the timeout
			    				// continues to the version step with the IDs left unchanged.
			    				timer.schedule(timeout , 30000);
			    				// The new timer is scheduled first and the old one cancelled
			    				// after, so runningTimer always ends up pointing at the only live
			    				// timeout.
			    				if(runningTimer != null){
			    					runningTimer.cancel();
			    				}
			    				runningTimer = timer;
			    		  }
			    	  }
			      }
			});
		}else{
			deviceList.setVisibility(View.GONE);
			emptyDevice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends BATTERY_GET and arms the last timeout in the chain. When it fires, no further query is
	 * made and the timeout panel is shown. It expects currDevice to be set.
	 */
	private void sendBatteryCmd(){
		Mjview.sendStatus(currDevice.nodeId, generateCmd(currDevice.nodeId, "BATTERY_GET", null));
		TimerTask timeout = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showTimeoutLayout();
					}
				});
			}
		};
		Timer timer = new Timer();
		// A BATTERY_RPT within 30 seconds cancels this timer in the report handler and shows the
		// info page instead.
		timer.schedule(timeout , 30000);
		if(runningTimer != null){
			runningTimer.cancel();
		}
		runningTimer = timer;
	}
	
	/**
	 * Asks for version data only when the device has none stored. With a stored version it goes on
	 * as if the reply had arrived: battery query for a battery device, otherwise the info page. It
	 * reads currDevice without a null check, so callers must have set it.
	 */
	private void sendVersionCmd(){
		if(TextUtils.isEmpty(currDevice.version)){
			Mjview.sendStatus(currDevice.nodeId, generateCmd(currDevice.nodeId, "VERSION_GET", null));
			TimerTask timeout = new TimerTask() {
				
				@Override
				public void run() {
					// On timeout the flow goes to the battery query even for devices that are not
					// battery-operated, so the battery step's own timeout is what finally ends a
					// silent exchange. It runs on the UI thread, as the report handlers do.
					runOnUiThread(new Runnable() {
						public void run() {
							sendBatteryCmd();
						}
					});
				}
			};
			Timer timer = new Timer();
			// Same 30000 ms window as the other steps. A VERSION_RPT within it cancels this timer
			// and takes over the flow.
			timer.schedule(timeout , 30000);
			if(runningTimer != null){
				runningTimer.cancel();
			}
			runningTimer = timer;
		}else{
			// Same choice as the VERSION_RPT branch, so a cached version leads to the same next
			// step as a fresh one.
			if(currDevice.isBatteryOperated == 1){
				sendBatteryCmd();
			}else{
				showInfoPage();
			}
		}
	}
	
	
	/**
	 * Shown while a query is in flight. Only a report or a timeout moves off it.
	 */
	private void showWaitingPage(){
		RelativeLayout devicesLayout = (RelativeLayout) findViewById(R.id.devicesLayout);
		RelativeLayout watingPageLayout = (RelativeLayout) findViewById(R.id.watingPageLayout);
		LinearLayout deviceInfo = (LinearLayout) findViewById(R.id.deviceInfo);
		RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.timeoutLayout);
		devicesLayout.setVisibility(View.GONE);
		watingPageLayout.setVisibility(View.VISIBLE);
		deviceInfo.setVisibility(View.GONE);
		timeoutLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the info panel from currDevice. All values come from that object's fields, not from
	 * the last report, so cached data from an earlier visit is shown the same way.
	 */
	private void showInfoPage(){
		RelativeLayout devicesLayout = (RelativeLayout) findViewById(R.id.devicesLayout);
		RelativeLayout watingPageLayout = (RelativeLayout) findViewById(R.id.watingPageLayout);
		LinearLayout deviceInfo = (LinearLayout) findViewById(R.id.deviceInfo);
		RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.timeoutLayout);
		devicesLayout.setVisibility(View.GONE);
		watingPageLayout.setVisibility(View.GONE);
		deviceInfo.setVisibility(View.VISIBLE);
		timeoutLayout.setVisibility(View.GONE);
		
		TextView deviceName = (TextView) findViewById(R.id.deviceName);
		TextView nodeId = (TextView) findViewById(R.id.nodeId);
		TextView battery = (TextView) findViewById(R.id.battery);
		TextView manufacturingID = (TextView) findViewById(R.id.manufacturingID);
		TextView productTypeID = (TextView) findViewById(R.id.productTypeID);
		TextView productID = (TextView) findViewById(R.id.productID);
		TextView zwaveLibraryType = (TextView) findViewById(R.id.zwaveLibraryType);
		TextView zwaveProtocolVer = (TextView) findViewById(R.id.zwaveProtocolVer);
		TextView zwaveProtocolSubVer = (TextView) findViewById(R.id.zwaveProtocolSubVer);
		TextView appVer = (TextView) findViewById(R.id.appVer);
		TextView appSubVer = (TextView) findViewById(R.id.appSubVer);
		TextView hwVersion = (TextView) findViewById(R.id.hwVersion);
		
		if(currDevice != null){
			deviceName.setText(currDevice.name);
			nodeId.setText("" + currDevice.nodeId);
			// The battery value is printed with a percent sign even for devices that were never
			// queried, which then show their stored value, for example "0%".
			battery.setText(currDevice.battery + "%");
			// A known ID shows the manufacturer name, and an unknown one shows the decimal number.
			// For example, 134 (0x0086) shows "AEON Labs", while 4660 shows "4660". An ID of 0
			// matches the first case and shows "Sigma Designs".
			String manIdStr = getManufacturerString(currDevice.manufacturerID);
			if(manIdStr == null){
				manufacturingID.setText("" + currDevice.manufacturerID);
			}else{
				manufacturingID.setText(manIdStr);
			}
			productTypeID.setText("" + currDevice.productTypeID);
			productID.setText("" + currDevice.productID);
			
			if(!TextUtils.isEmpty(currDevice.version)){
				// The six fields go in the order the report sent them. Any count other than six,
				// such as five when the last field was empty, leaves all six version views
				// untouched.
				String[] ver = currDevice.version.split("&");
				if(ver != null && ver.length == 6){
					zwaveLibraryType.setText("" + ver[0]);
					zwaveProtocolVer.setText("" + ver[1]);
					zwaveProtocolSubVer.setText("" + ver[2]);
					appVer.setText("" + ver[3]);
					appSubVer.setText("" + ver[4]);
					hwVersion.setText("" + ver[5]);
				}
			}
		}
	}
	
	/**
	 * Builds the XML command for one node. The SECURE and QUEUE flags are 1 only when ZwaveRemote
	 * knows the node and its isSecure or needQueue field equals 1; an unknown node gets 0 for
	 * both. For node 5, with queueing only, VERSION_GET becomes MESSAGE TYPE="COMMAND"
	 * VALUE="VERSION_GET" LEVEL="APP" SECURE="0" QUEUE="1" wrapping NODE ID="5". The cmdVal text
	 * goes into the attribute as given.
	 */
	private String generateCmd(int nodeId, String cmdVal, String msg){
    	String ret = null;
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
		sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"APP\" SECURE=\"" + secure + "\" QUEUE=\"" + queue + "\"><NODE ID=\"" + nodeId +"\"/>");
		sb.append("</MESSAGE>");
		ret = sb.toString();
		return ret;
	}
	
	/**
	 * Maps a manufacturer ID to a display name by an exact switch match and returns null for any
	 * ID with no case. showInfoPage treats that null as a signal to show the number instead.
	 */
	private String getManufacturerString(int manId){
		String ret = null;
		switch(manId){
		case MFG_ID_SIGMA_DESIGNS:
			ret = "Sigma Designs";
			break;
		case MFG_ID_ACT_ADVANCED_CONTROL_TECHNOLOGIES:
			ret = "ACT";
			break;
		case MFG_ID_DANFOSS:
			ret = "Danfoss";
			break;
		case MFG_ID_WRAP:
			ret = "Wrap";
			break;
		case MFG_ID_EXHAUSTO:
			ret = "Exhausto";
			break;
		case MFG_ID_INTERMATIC:
			ret = "Intermatic";
			break;
		case MFG_ID_INTEL:
			ret = "Intel";
			break;
		case MFG_ID_VIMAR_CRS:
			ret = "Vimar CRS";
			break;
		case MFG_ID_WAYNE_DALTON:
			ret = "Wayne Dalton";
			break;
		case MFG_ID_SYLVANIA:
			ret = "Sylvania";
			break;
		case MFG_ID_TECHNIKU:
			ret = "Techniku";
			break;
		case MFG_ID_CASAWORKS:
			ret = "CasaWorks";
			break;
		case MFG_ID_HOMESEER_TECHNOLOGIES:
			ret = "HomeSeer Technologies";
			break;
		case MFG_ID_HOME_AUTOMATED_LIVING:
			ret = "Home Automated Living";
			break;
		case MFG_ID_CONVERGEX_LTD:
			ret = "ConvergeX LTD";
			break;
		case MFG_ID_RESIDENTIAL_CONTROL_SYSTEMS_INC_RCS:
			ret = "Residential Control Systems, Inc. (RCS)";
			break;
		case MFG_ID_ICOM_TECHNOLOGY_BV:
			ret = "iCOM Technology b.v.";
			break;
		case MFG_ID_TELL_IT_ONLINE:
			ret = "Tell It Online";
			break;
		case MFG_ID_INTERNET_DOM:
			ret = "Internet Dom";
			break;
		case MFG_ID_CYBERHOUSE:
			ret = "Cyberhouse";
			break;
		case MFG_ID_POWERLYNX:
			ret = "PowerLynx";
			break;
		case MFG_ID_HITECH_AUTOMATION:
			ret = "HiTech Automation";
			break;
		case MFG_ID_BALBOA_INSTRUMENTS:
			ret = "Balboa Instruments";
			break;
		case MFG_ID_CONTROLTHINK_LC:
			ret = "ControlThink LC";
			break;
		case MFG_ID_COOPER_WIRING_DEVICES:
			ret = "Cooper Wiring Devices";
			break;
		case MFG_ID_ELK_PRODUCTS_INC:
			ret = "ELK Products, Inc.";
			break;
		case MFG_ID_INTELLICON:
			ret = "IntelliCon";
			break;
		case MFG_ID_LEVITON:
			ret = "Leviton";
			break;
		case MFG_ID_EXPRESS_CONTROLS:
			ret = "Express Controls";
			break;
		case MFG_ID_SCIENTIA_TECHNOLOGIES_INC:
			ret = "Scientia Technologies Inc";
			break;
		case MFG_ID_UNIVERSAL_ELECTRONICS_INC:
			ret = "Universal Electronics Inc";
			break;
		case MFG_ID_ZYKRONIX:
			ret = "Zykronix";
			break;
		case MFG_ID_A1_COMPONENTS:
			ret = "A-1 Components";
			break;
		case MFG_ID_BOCA_DEVICES:
			ret = "Boca Devices";
			break;
		case MFG_ID_LOUDWATER_TECHNOLOGIES_LLC:
			ret = "Loudwater Technologies, LLC";
			break;
		case MFG_ID_BULOGICS:
			ret = "BuLogics";
			break;
		case MFG_ID_2B_ELECTRONICS:
			ret = "2B Electronics";
			break;
		case MFG_ID_ASIA_HEADING:
			ret = "Asia Heading";
			break;
		case MFG_ID_3E_TECHNOLOGIES:
			ret = "3e Technologies";
			break;
		case MFG_ID_ATECH:
			ret = "Atech";
			break;
		case MFG_ID_BESAFER:
			ret = "BeSafer";
			break;
		case MFG_ID_BROADBAND_ENERGY_NETWORKS_INC:
			ret = "Broadband Energy Networks Inc";
			break;
		case MFG_ID_CARRIER:
			ret = "Carrier";
			break;
		case MFG_ID_COLOR_KINETICS_INCORPORATED:
			ret = "Color Kinetics Incorporated";
			break;
		case MFG_ID_CYTECH_TECHNOLOGY_PRE_LTD:
			ret = "Cytech Technology Pre Ltd.";
			break;
		case MFG_ID_DESTINY_NETWORKS:
			ret = "Destiny Networks";
			break;
		case MFG_ID_DIGITAL_5_INC:
			ret = "Digital 5, Inc.";
			break;
		case MFG_ID_ELECTRONIC_SOLUTIONS:
			ret = "Electronic Solutions";
			break;
		case MFG_ID_ELGEV_ELECTRONICS_LTD:
			ret = "El-Gev Electronics LTD";
			break;
		case MFG_ID_EMBEDIT_AS:
			ret = "Embedit A/S";
			break;
		case MFG_ID_EXCEPTIONAL_INNOVATIONS:
			ret = "Exceptional Innovations";
			break;
		case MFG_ID_FOARD_SYSTEMS:
			ret = "Foard Systems";
			break;
		case MFG_ID_HOME_DIRECTOR:
			ret = "Home Director";
			break;
		case MFG_ID_HONEYWELL:
			ret = "Honeywell";
			break;
		case MFG_ID_INLON_SRL:
			ret = "Inlon Srl";
			break;
		case MFG_ID_IR_SEC_SAFETY:
			ret = "IR Sec. & Safety";
			break;
		case MFG_ID_LIFESTYLE_NETWORKS:
			ret = "Lifestyle Networks";
			break;
		case MFG_ID_MARMITEK_BV:
			ret = "Marmitek BV";
			break;
		case MFG_ID_MARTEC_ACCESS_PRODUCTS:
			ret = "Martec Access Products";
			break;
		case MFG_ID_MOTOROLA:
			ret = "Motorola";
			break;
		case MFG_ID_NOVAR_ELECTRICAL_DEVICES_AND_SYSTEMS_EDS:
			ret = "Novar Electrical Devices and Systems (EDS)";
			break;
		case MFG_ID_OPENPEAK_INC:
			ret = "OpenPeak Inc";
			break;
		case MFG_ID_PRAGMATIC_CONSULTING_INC:
			ret = "Pragmatic Consulting Inc";
			break;
		case MFG_ID_SENMATIC_AS:
			ret = "Senmatic A/S";
			break;
		case MFG_ID_SEQUOIA_TECHNOLOGY_LTD:
			ret = "Sequoia Technology LTD";
			break;
		case MFG_ID_SINE_WIRELESS:
			ret = "Sine Wireless";
			break;
		case MFG_ID_SMART_PRODUCTS_INC:
			ret = "Smart Products, Inc";
			break;
		case MFG_ID_SOMFY:
			ret = "Somfy";
			break;
		case MFG_ID_TELSEY:
			ret = "Telsey";
			break;
		case MFG_ID_TWISTHINK:
			ret = "Twisthink";
			break;
		case MFG_ID_VISUALIZE:
			ret = "Visualize";
			break;
		case MFG_ID_WATT_STOPPER:
			ret = "Watt Stopper";
			break;
		case MFG_ID_WOODWARD_LABS:
			ret = "Woodward Labs";
			break;
		case MFG_ID_XANBOO:
			ret = "Xanboo";
			break;
		case MFG_ID_ZDATA_LLC:
			ret = "Zdata, LLC.";
			break;
		case MFG_ID_ZWAVE_TECHNOLOGIA:
			ret = "Z-Wave Technologia";
			break;
		case MFG_ID_HOMEPRO:
			ret = "Homepro";
			break;
		case MFG_ID_LAGOTEK_CORPORATION:
			ret = "Lagotek Corporation";
			break;
		case MFG_ID_TRIDIUM:
			ret = "Tridium";
			break;
		case MFG_ID_HORSTMANN_CONTROLS_LIMITED:
			ret = "Horstmann Controls Limited";
			break;
		case MFG_ID_HOME_AUTOMATED_INC:
			ret = "Home Automated Inc.";
			break;
		case MFG_ID_PULSE_TECHNOLOGIES_ASPALIS:
			ret = "Pulse Technologies (Aspalis)";
			break;
		case MFG_ID_VIEWSONIC_CORPORATION:
			ret = "ViewSonic Corp";
			break;
		case MFG_ID_EVERSPRING:
			ret = "Everspring";
			break;
		case MFG_ID_JASCO_PRODUCTS:
			ret = "Jasco Products";
			break;
		case MFG_ID_REITZGROUPDE:
			ret = "Reitz-Group.de";
			break;
		case MFG_ID_RS_SCENE_AUTOMATION:
			ret = "RS Scene Automation";
			break;
		case MFG_ID_TRICKLESTAR:
			ret = "Tricklestar";
			break;
		case MFG_ID_CYBERTAN_TECHNOLOGY_INC:
			ret = "CyberTAN Technology, Inc.";
			break;
		case MFG_ID_GOOD_WAY_TECHNOLOGY_CO_LTD:
			ret = "Good Way Technology Co., Ltd";
			break;
		case MFG_ID_SELUXIT:
			ret = "Seluxit";
			break;
		case MFG_ID_TRICKLESTAR_LTD_EMPOWER_CONTROLS_LTD:
			ret = "Tricklestar Ltd";
			break;
		case MFG_ID_INGERSOLL_RAND_SCHLAGE:
			ret = "Ingersoll Rand (Schlage)";
			break;
		case MFG_ID_HOMEMANAGEABLES_INC:
			ret = "Homemanageables, Inc.";
			break;
		case MFG_ID_LS_CONTROL:
			ret = "LS Control";
			break;
		case MFG_ID_INNOVUS:
			ret = "INNOVUS";
			break;
		case MFG_ID_COOPER_LIGHTING:
			ret = "Cooper Lighting";
			break;
		case MFG_ID_MERTEN:
			ret = "Merten";
			break;
		case MFG_ID_MONSTER_CABLE:
			ret = "Monster Cable";
			break;
		case MFG_ID_LOGITECH:
			ret = "Logitech";
			break;
		case MFG_ID_VERO_DUCO:
			ret = "Vero Duco";
			break;
		case MFG_ID_MTC_MAINTRONIC_GERMANY:
			ret = "MTC Maintronic Germany";
			break;
		case MFG_ID_FORTREZZ_LLC:
			ret = "FortrezZ LLC";
			break;
		case MFG_ID_FAKRO:
			ret = "Fakro";
			break;
		case MFG_ID_AEON_LABS:
			ret = "AEON Labs";
			break;
		case MFG_ID_EKA_SYSTEMS:
			ret = "Eka Systems";
			break;
		case MFG_ID_TEAM_PRECISION_PCL:
			ret = "Team Precision PCL";
			break;
		case MFG_ID_BENEXT:
			ret = "BeNext";
			break;
		case MFG_ID_TRANE_CORPORATION:
			ret = "Trane Corp";
			break;
		case MFG_ID_RARITAN:
			ret = "Raritan";
			break;
		case MFG_ID_MB_TURN_KEY_DESIGN:
			ret = "MB Turn Key Design";
			break;
		case MFG_ID_KAMSTRUP_AS:
			ret = "Kamstrup A/S";
			break;
		case MFG_ID_SAN_SHIH_ELECTRICAL_ENTERPRISE_CO_LTD:
			ret = "San Shih Electrical Enterprise Co. Ltd";
			break;
		case MFG_ID_ALARMCOM:
			ret = "Alarm.com";
			break;
		case MFG_ID_QEES:
			ret = "Qees";
			break;
		case MFG_ID_NORTHQ:
			ret = "NorthQ";
			break;
		case MFG_ID_WINTOP:
			ret = "Wintop";
			break;
		case MFG_ID_RADIO_THERMOSTAT_COMPANY_OF_AMERICA_RTC:
			ret = "RTC";
			break;
		case MFG_ID_GREENWAVE_REALITY_INC:
			ret = "GreenWave Reality Inc.";
			break;
		case MFG_ID_HOME_AUTOMATION_EUROPE:
			ret = "Home Automation Europe";
			break;
		case MFG_ID_2GIG_TECHNOLOGIES_INC:
			ret = "2gig Technologies Inc";
			break;
		case MFG_ID_CAMEO_COMMUNICATIONS_INC:
			ret = "Cameo Communications Inc";
			break;
		case MFG_ID_COVENTIVE_TECHNOLOGIES_INC:
			ret = "Coventive Technologies Inc.";
			break;
		case MFG_ID_EXIGENT_SENSORS:
			ret = "Exigent Sensors";
			break;
		case MFG_ID_SMK_MANUFACTURING_INC:
			ret = "SMK Manufacturing Inc.";
			break;
		case MFG_ID_DIEHL_AKO:
			ret = "Diehl AKO";
			break;
		case MFG_ID_VISION_SECURITY:
			ret = "Vision Security";
			break;
		case MFG_ID_VDA:
			ret = "VDA";
			break;
		case MFG_ID_THERE_CORPORATION:
			ret = "There Corp";
			break;
		case MFG_ID_POLYCONTROL:
			ret = "Poly-control";
			break;
		case MFG_ID_FIBARGROUP:
			ret = "Fibargroup";
			break;
		case MFG_ID_FROSTDALE:
			ret = "Frostdale";
			break;
		case MFG_ID_AIRLINE_MECHANICAL_CO_LTD:
			ret = "Airline Mechanical Co. Ltd";
			break;
		case MFG_ID_MITSUMI:
			ret = "MITSUMI";
			break;
		case MFG_ID_EVOLVE:
			ret = "Evolve";
			break;
		case MFG_ID_ZWAVEME:
			ret = "Z-Wave.Me";
			break;
		case MFG_ID_CHROMAGIC_TECHNOLOGIES_CORPORATION:
			ret = "Chromagic Technologies Corp";
			break;
		case MFG_ID_ABILIA:
			ret = "Abilia";
			break;
		case MFG_ID_TKB_HOME:
			ret = "TKB Home";
			break;
		case MFG_ID_OMNIMA_LIMITED:
			ret = "Omnima Limited";
			break;
		case MFG_ID_WENZHOU_MTLC_ELECTRIC_APPLIANCES_COLTD:
			ret = "Wenzhou MTLC Electric Appliances Co.,Ltd.";
			break;
		case MFG_ID_CONNECTED_OBJECT:
			ret = "Connected Object";
			break;
		case MFG_ID_TKH_GROUP_EMINENT:
			ret = "TKH Group";
			break;
		case MFG_ID_FOXCONN:
			ret = "Foxconn";
			break;
		case MFG_ID_SECURE_WIRELESS:
			ret = "Secure Wireless";
			break;
		case MFG_ID_INGERSOLL_RAND_ECOLINK:
			ret = "Ingersoll Rand (Ecolink)";
			break;
		case MFG_ID_ZONOFF:
			ret = "Zonoff";
			break;
		case MFG_ID_NAPCO_SECURITY_TECHNOLOGIES_INC:
			ret = "Napco Security Technologies, Inc.";
			break;
		case MFG_ID_IWATSU:
			ret = "IWATSU";
			break;
		case MFG_ID_SANAV:
			ret = "SANAV";
			break;
		case MFG_ID_WILSHINE_HOLDING_CO_LTD:
			ret = "Wilshine Holding Co., Ltd";
			break;
		case MFG_ID_WUHAN_NWD_TECHNOLOGY_CO_LTD:
			ret = "Wuhan NWD Technology Co., Ltd.";
			break;
		case MFG_ID_QUBY:
			ret = "Quby";
			break;
		case MFG_ID_ZIPATO:
			ret = "Zipato";
			break;
		case MFG_ID_DYNAQUIP_CONTROLS:
			ret = "DynaQuip Controls";
			break;
		case MFG_ID_ZYXEL:
			ret = "ZyXEL";
			break;
		case MFG_ID_SYSTECH_CORPORATION:
			ret = "Systech Corp";
			break;
		case MFG_ID_FOLLOWGOOD_TECHNOLOGY_COMPANY_LTD:
			ret = "FollowGood Technology Company Ltd.";
			break;
		case MFG_ID_SAECO:
			ret = "Saeco";
			break;
		case MFG_ID_LIVING_STYLE_ENTERPRISES_LTD:
			ret = "Living Style Enterprises, Ltd.";
			break;
		case MFG_ID_PHILIO_TECHNOLOGY_CORP:
			ret = "Philio Technology Corp";
			break;
		case MFG_ID_HOLTEC_ELECTRONICS_BV:
			ret = "Holtec Electronics BV";
			break;
		case MFG_ID_DEFACONTROLS_BV:
			ret = "Defacontrols BV";
			break;
		case MFG_ID_COMPUTIME:
			ret = "Computime";
			break;
		case MFG_ID_INNOBAND_TECHNOLOGIES_INC:
			ret = "Innoband Technologies, Inc";
			break;
		case MFG_ID_RIMPORT_LTD:
			ret = "R-import Ltd";
			break;
		case MFG_ID_EUROTRONICS:
			ret = "Eurotronics";
			break;
		case MFG_ID_WIDOM:
			ret = "wiDom";
			break;
		case MFG_ID_ECOLINK:
			ret = "Ecolink";
			break;
		case MFG_ID_BFT_SPA:
			ret = "BFT S.p.A.";
			break;
		case MFG_ID_ONSITE_PRO:
			ret = "OnSite Pro";
			break;
		case MFG_ID_ENBLINK_CO_LTD:
			ret = "Enblink Co. Ltd";
			break;
		case MFG_ID_CHECKIT_SOLUTIONS_INC:
			ret = "Check-It Solutions Inc";
			break;
		case MFG_ID_LINEAR_CORP:
			ret = "Linear Corp";
			break;
		case MFG_ID_HOMESCENARIO:
			ret = "HomeScenario";
			break;
		case MFG_ID_REMOTEC_TECHNOLOGY_LTD:
			ret = "Remotec Technology Ltd";
			break;
		// IDs that have a constant but no case, such as 0xFFFF, land here as well as IDs with no
		// constant at all.
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Grid adapter over ZwaveRemote.savedDeviceList. It keeps no copy of the list, so count, items
	 * and views always reflect the list as it is at that moment.
	 */
	class ImageAdapter extends BaseAdapter {
		Context context;
		    
		public ImageAdapter(Context ctx) {
			context = ctx;
		}

		@Override
		public int getCount() {
			// Called only after showMainPageLayout has checked that the list is non-null.
			return ZwaveRemote.savedDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the list element itself. The grid's click handler casts it and stores it as
			// currDevice.
			return ZwaveRemote.savedDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the click handler selects devices by position through
			// getItem, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TextView deviceName = null;
			
			ZwaveDevice cInfo = null;
			// A position past the end leaves cInfo null, and the view is then returned without new
			// text.
			if (position < ZwaveRemote.savedDeviceList.size()) {
				cInfo = ZwaveRemote.savedDeviceList.get(position);
			}
			if (view == null) {// if it's not recycled, initialize some attributes
				// The item is inflated without a parent, so the grid supplies the item's layout
				// parameters.
				view = getLayoutInflater().inflate(R.layout.assoc_grid_item, null);
			}
			// A recycled view is filled again, so it shows this position's name and icon.
			deviceName = (TextView) view.findViewById(R.id.device_name);
			if (deviceName != null && cInfo != null) {
				deviceName.setText(cInfo.name);
				deviceName.setCompoundDrawablesWithIntrinsicBounds(0, cInfo.getDeviceIcon(), 0, 0);
				// The device is also stored as the view's tag, so code holding only the view can
				// get it back.
				deviceName.setTag(cInfo);
			}
			return view;
		}
	}
	
}
