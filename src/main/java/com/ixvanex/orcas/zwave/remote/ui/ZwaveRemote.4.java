package com.ixvanex.orcas.zwave.remote.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveDoorLock;
import com.ixvanex.orcas.zwave.remote.ZwaveSensor;
import com.ixvanex.orcas.zwave.remote.ZwaveSwitch;
import java.util.Timer;
import java.util.TimerTask;

public class ZwaveRemote extends ListActivity {

	/**
	 * This field is static, so every instance of this activity shares one home id. It is passed to
	 * the user code screen.
	 */
	private static String mHomeId = null;
	String mZwaveId = null;

	/**
	 * Binds a multisensor row. The status text is used as the temperature value only when there is
	 * no sensor data. A "Power" entry turns the row into an energy display.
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
				// Type matching is by case-sensitive substring, so "temperature" is lowercase
				// while "Luminance", "Humidity" and "Power" are capitalised. Entries of any other
				// type are ignored.
				if (sensor.sensorList.get(i).type.contains("temperature")) {
					tempScale.setText(sensor.sensorList.get(i).scale);
					temp.setText(sensor.sensorList.get(i).value + "");

				}

				else if (sensor.sensorList.get(i).type.contains("Luminance")) {
					luminanceScale.setText(sensor.sensorList.get(i).scale);
					luminanceValue.setText(sensor.sensorList.get(i).value + "");

				} else if (sensor.sensorList.get(i).type.contains("Humidity")) {
					// A humidity reading with an empty scale defaults to a percent sign. A null
					// scale would throw here.
					if (sensor.sensorList.get(i).scale.isEmpty()) {
						humidScale.setText("%");
					} else {
						humidScale.setText(sensor.sensorList.get(i).scale);
					}
					humidValue.setText(sensor.sensorList.get(i).value + "");
				}

				else if (sensor.sensorList.get(i).type.contains("Power")) {
					// Power reuses the temperature fields and relabels them. The humidity and
					// luminance groups are hidden, but nothing in this method makes them visible
					// again.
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

		// Sensors are display-only, so a tap only shows a message.
		sensor.layoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ZwaveRemote.this,
						"This device cannot be controlled", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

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

		// The power reading replaces the status text only when the switch is on and has sensor
		// data. Otherwise the status itself is shown with no unit. sw.status must be non-null.
		if (!sw.status.equalsIgnoreCase("on")
				|| sw.sensorList == null
				|| sw.sensorList.size() <= 0) {
			scale.setText("");
			val.setText(sw.status);

		} else {

			for (int i = 0; i < sw.sensorList.size(); i++) {

				// If several entries match "Power", the last one wins.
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
					// The command is the opposite of the cached status. The status field itself is
					// not changed here, so the label only updates when new status data arrives.
					if (sw.status.equalsIgnoreCase("on")) {

						String status = "OFF";
						// For this switch type, OFF is sent with value 0x00 and ON with 255.
						// setupOnOffBtn uses 0x02 and 0x01 instead, so the two sets of values are
						// not interchangeable.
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
					// Channel 1 follows the device's main status field. Channel 2 uses status2.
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
					// A null status2 is treated as off, so a tap sends ON to channel 2.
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
					// Only the single-channel panel is hidden here. backBtn2 handles the
					// multichannel panel.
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
	 * Binds a door lock row. The row has three states: status, action (toggleLayout 1) and wait (a
	 * pending timer). door.mode must be non-null, because the send handler calls contains() on it.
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
				// Collapses the row back to the status view before leaving, so it is not reopened
				// in the action state on return. Home, Z-Wave and node ids go along as extras for
				// the user code screen.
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
				// The match is case-sensitive, so "Door Unsecured" does not contain "Secured". Any
				// mode containing "Secured" sends the unsecure command, and every other mode,
				// including an empty one, sends "Door Secured".
				final String str = door.mode;
				
				String status = "";
				if(door.mode.contains("Secured"))
				{					
					status = "Door Unsecured";
				}
				else
				{
					status = "Door Secured";
				}
				
				Mjview.sendStatus(door.nodeId, generateModeCmd(door.nodeId, status));
							
				// Disabling the button blocks repeated commands while the wait layout is shown. It
				// stays disabled until the timer callback runs.
				v.setClickable(false);
				v.setEnabled(false);
				
				final View vw = v;

				// Wait for update status
				Timer timer = new Timer();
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
				
				// The timer is stored only after scheduling. A non-null waitStatusTmr is what
				// makes setupDoorLock show the wait layout when this row is rebound during the 17
				// seconds. The UI-thread callback clears it again.
				door.waitStatusTmr = timer;	
				

			}
		});
	}

	/**
	 * The type argument is not read. Every generic device gets the same grey, display-only row.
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
	 * Remote controls are shown as display-only rows, in the same way as generic devices.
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
	 * Binds a plain on/off device without power readings, so the energy label and scale are
	 * hidden. sw.status must be non-null, because equalsIgnoreCase is called on it.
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
						// For this device type, OFF is sent with 0x02 and ON with 0x01, unlike the
						// 0/255 pair used in setupSwitchType.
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

}
