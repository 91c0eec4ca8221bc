package com.ixvanex.orcas.zwave.remote.ui;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.RF868HumidTemp;
import com.ixvanex.orcas.zwave.remote.ZigbeeDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveZone;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;
import com.ixvanex.orcas.zwave.zigbee.module.BulbControlModule;
import com.ixvanex.orcas.zwave.zigbee.node.BulbNode;
import java.util.ArrayList;

public class ZwaveRemote extends ListActivity
{
    public static ArrayList<ZwaveZone> savedZoneList;
    public static String currZoneName = null;

    private boolean isSyncingServerDone = false;
    private boolean syncStart = false;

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
            // An empty or null status is shown as "OFF".
            if (TextUtils.isEmpty(device.status))
            {
                status.setText("OFF");
            }
            final RelativeLayout statusLayout = (RelativeLayout) device.layoutView.findViewById(R.id.statusLayout);
            final RelativeLayout actionLayout = (RelativeLayout) device.layoutView.findViewById(R.id.actionLayout);

            // Types 1 and 5 are shown greyed out and cannot be toggled. A tap only shows a toast
            // and asks for node info, with nodeId passed for both arguments.
            if (type == 5 || type == 1)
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
                        // Only CONTROLLER devices with a known status are toggled straight from a
                        // row tap. Any status other than exactly "ON" is sent as ON at 255. Every
                        // tap then opens the action panel.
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
                    // The action panel toggles based on statusVal and not on the status text. A
                    // value above zero sends OFF at 0, and otherwise it sends ON at 255.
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
            // The hint shows the action that the next tap would perform, so a device that is on
            // says "off".
            if (device.statusVal > 0)
            {
                tapDevice.setText("Tap to off device");
            }
            else
                tapDevice.setText("Tap to on device");

        }
    }

    /**
     * The mode text is inserted into the MODE property exactly as given.
     */
    private String generateThmModeCmd(int nodeId, String mode)
    {
        int secure = 0;
        ZwaveDevice dev = getDevice(nodeId);
        // SECURE is 1 only when the device is known and its isSecure is exactly 1. A node that is
        // not found is sent as not secure.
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
     * The temp text is inserted into the TEMP property exactly as given.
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
    /**
     * The fan text is inserted into the FAN property exactly as given.
     */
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
     * The command is built as a NODE fragment with STATUS and an optional VALUE. For example, node
     * 5 that is not secure, turned ON at 255, gives <NODE ID="5" SECURE="0"><PROP
     * NAME="STATUS">ON</PROP><PROP NAME="VALUE">255</PROP></NODE>. No part of it is escaped, so
     * status must not contain XML markup.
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
        // A negative statusVal leaves out the VALUE property, so the command carries only STATUS.
        // Callers here pass 0, 255 or a seek bar progress.
        if (statusVal >= 0)
            sb.append("<PROP NAME=\"VALUE\">" + statusVal + "</PROP>");
        sb.append("</NODE>");

        return sb.toString();
    }

    /**
     * This builds the same fragment as generateStatusCmd with a CHANNEL property added after
     * VALUE. Callers use channel 1 or 2.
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
     * This produces the same MODE fragment as generateThmModeCmd.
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
     * This wraps msg, expected to be a NODE fragment, in a NETWORK-level MESSAGE. A null msg gives
     * an empty MESSAGE. nodeId is not used.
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
        StringBuffer sb = new StringBuffer();
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"APP\"><NODE ID=\"" + nodeId + "\"/>");
        sb.append("</MESSAGE>");

        return sb.toString();
    }

    /**
     * This sets up the dimmer row for either a ZigbeeDevice or a ZwaveDevice. Any other object, or
     * null, falls to the Z-Wave branch, where the cast fails on a non-null object of another type.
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

                // toggleLayout keeps the expanded or collapsed state on the device, so the layout
                // is rebuilt the same way when this runs again.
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
                        // The cast assumes device.node is a BulbNode.
                        BulbNode bulb = (BulbNode) device.node;
                        // A progress of 0 switches the bulb OFF without setting luminance.
                        if (prg > 0)
                        {
                            bulb.setBulbControlMode(BulbControlModule.Mode.ON);
                            // The progress goes into a byte, so values above 127 wrap around to
                            // negative numbers. For example, 200 becomes -56.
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

                // A positive statusVal is shown as a number. Otherwise the status text is shown,
                // and that text may be null.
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

                // Multichannel devices show the two-channel panel instead of the seek bar panel.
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

                        // Each channel icon shows the action a tap would take: a channel that is
                        // on shows the "off" drawable. device.status must be non-null here, but a
                        // null status2 is treated as off.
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

                        // Sends ON with the progress as VALUE, or OFF with VALUE 0. It does not
                        // map to 255 the way the toggle paths do.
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

                // These listeners are attached only when the channel views exist in this row's
                // layout.
                if (channel1 != null)
                {
                    channel1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Channel 1 flips based on device.status and throws if that status is
                            // null.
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

    private void syncServerEventList()
    {
        // Both flags are set before the task starts, so anything that reads them sees the sync as
        // started and not done. SyncServerTask runs asynchronously and this method returns at
        // once.
        syncStart = true;
        isSyncingServerDone = false;

        checkGCMRegistration();

        // An empty Context array is passed, so the task gets no Context parameters.
        new SyncServerTask().execute(new Context[0]);
    }

    private void syncDbEventList(String today)
    {
    	// Every exception here is swallowed, including one from a null savedZoneList. The zone
    	// counts may then be only partly updated.
    	try{
        // Matching is by prefix on the timestamp text: today is turned into "today%" for LIKE. A
        // null today becomes the literal "null%", because String.valueOf does not throw on null.
        Cursor cursor = getContentResolver().query(OrcasZwaveRemote.ZwaveEvent.CONTENT_URI, null, "timestamp LIKE ?",
                new String[] { new StringBuilder(String.valueOf(today)).append("%").toString() }, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                int eventId = cursor.getInt(cursor.getColumnIndex("eventTypeId"));
                String extraData = cursor.getString(cursor.getColumnIndex("extraData"));
                // The timestamp column is read but the value is not used. This line still throws
                // if the column is missing, and the catch below then swallows that.
                cursor.getString(cursor.getColumnIndex("timestamp"));
                String zoneName = cursor.getString(cursor.getColumnIndex("zoneName"));

                if (isEventStatusOn(eventId, extraData))
                {// if is trigger by on only
                    // Zone names match without regard to case. Only the first saved zone with a
                    // matching name is counted.
                    for (int k = 0; k < savedZoneList.size(); k++)
                    {
                        String zName = savedZoneList.get(k).name;
                        if (zName != null && zName.equalsIgnoreCase(zoneName))
                        {
                            // Consecutive "on" events for the zone already in currZoneName are not
                            // counted again. Only a switch to a different zone bumps
                            // triggeredCount, so events for A, A, B, A give A a count of 2 and B a
                            // count of 1.
                            if (currZoneName != null && currZoneName.equalsIgnoreCase(zoneName))
                            {
                                // a continuous event for the current zone, no need to calculate
                                break;
                            }
                            // currZoneName is static, so the last zone seen carries over between
                            // calls and across instances of this activity. A later sync that
                            // starts with the same zone will not count it.
                            currZoneName = zoneName;
                            savedZoneList.get(k).triggeredCount++;
                            break;
                        }
                    }
                }

            }
            while (cursor.moveToNext());
            // The cursor is closed only after a full pass. An exception inside the loop skips
            // close, and so does a cursor with zero rows.
            cursor.close();
        }
    	}catch(Exception e){/*ignore*/}
    }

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
}
