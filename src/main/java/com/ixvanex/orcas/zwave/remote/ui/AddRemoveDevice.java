/*
 * Drives adding and removing Z-Wave devices from one screen built from stacked RelativeLayout
 * panels, where each show or view method makes one panel visible and hides others. The include and
 * exclude buttons send an XML NETWORK command built by generateNetworkCmd to Mjview.sendStatus,
 * show a progress panel and arm a 30-second Timer whose task switches to a timeout panel and sends
 * the matching STOP command. Replies arrive in onReceivedXmlReportCb, which cancels the pending
 * timer, sends STOP where needed and moves to the naming, complete or error panel. A named new
 * device is inserted through the device content provider, and an excluded node is deleted from it
 * by node, home and sender id.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import java.util.Timer;
import java.util.TimerTask;

/**
 * mHomeId, mZwaveId, _Debug and isZwaveDbAvailable are not declared here, so they come from
 * CustomActivity or above it. The report callback overrides a method declared there.
 */
public class AddRemoveDevice extends CustomActivity {
    /**
     * Report values are compared case-insensitively against XmlZwaveMessage.getValue().
     * INCLUSION_SECURED has no constant and is matched by a literal in the callback.
     */
    public static final String INCLUSION_OK_STR = "INCLUSION_OK";
    public static final String INCLUSION_ERROR_STR = "INCLUSION_ERROR";
    public static final String INCLUSION_STOPPED_STR = "INCLUSION_STOPPED";
    public static final String EXCLUSION_OK_STR = "EXCLUSION_OK";
    public static final String EXCLUSION_ERROR_STR = "EXCLUSION_ERROR";
    public static final String EXCLUSION_STOPPED_STR = "EXCLUSION_STOPPED";
    /**
     * Static, so one pending inclusion timeout is shared by every instance of this activity. It is
     * replaced on each startInclusionUI and cancelled on a non-secure OK, on STOPPED, ERROR and
     * SECURED replies, and on Abort.
     */
    private static Timer inclusionTimer;
    /**
     * Static like inclusionTimer. It is replaced on each startExclusionUI and cancelled on the OK,
     * STOPPED and ERROR exclusion replies and on Abort.
     */
    private static Timer exclusionTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds every panel at once; which one is visible is decided afterwards by the
        // show and view methods.
        setContentView(R.layout.add_remove_device);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The three inclusion animations start 0, 2000 and 4000 ms apart so they run out of phase.
        // Each image's drawable must be an AnimationDrawable or the cast throws.
        final ImageView view0 = (ImageView) findViewById(R.id.inclusion_progress_bar1);
        if (view0 != null) {
            view0.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable) view0.getDrawable();
            frameAnimation.setCallback(view0);
            // setVisible(true, true) restarts from the first frame. start() is posted rather than
            // called directly, so it runs on the UI thread once onStart has returned.
            frameAnimation.setVisible(true, true);
            view0.post(new Runnable() {
                @Override
                public void run() {
                    if(frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            });
        }

        final ImageView view1 = (ImageView) findViewById(R.id.inclusion_progress_bar2);
        if (view1 != null) {
            view1.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable) view1.getDrawable();
            frameAnimation.setCallback(view1);
            frameAnimation.setVisible(true, true);
            view1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            }, 2000);
        }

        final ImageView view2 = (ImageView) findViewById(R.id.inclusion_progress_bar3);
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable) view2.getDrawable();
            frameAnimation.setCallback(view2);
            frameAnimation.setVisible(true, true);
            view2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            }, 4000);
        }

        // The exclusion animations use delays of 0, 2000 and 6000 ms, which leaves a wider gap
        // before the third than the inclusion set has.
        final ImageView exc_view0 = (ImageView) findViewById(R.id.progress_bar1);
        if (exc_view0 != null) {
            exc_view0.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable) exc_view0.getDrawable();
            frameAnimation.setCallback(exc_view0);
            frameAnimation.setVisible(true, true);
            exc_view0.post(new Runnable() {
                @Override
                public void run() {
                    if(frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            });
        }

        final ImageView exc_view1 = (ImageView) findViewById(R.id.progress_bar2);
        if (exc_view1 != null) {
            exc_view1.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable) exc_view1.getDrawable();
            frameAnimation.setCallback(exc_view1);
            frameAnimation.setVisible(true, true);
            exc_view1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            }, 2000);
        }

        final ImageView exc_view2 = (ImageView) findViewById(R.id.progress_bar3);
        if (exc_view2 != null) {
            exc_view2.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable) exc_view2.getDrawable();
            frameAnimation.setCallback(exc_view2);
            frameAnimation.setVisible(true, true);
            exc_view2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            }, 6000);
        }

        // Both finish buttons return to the main page and keep the activity open; finishOnClick is
        // the handler that calls finish().
        Button finishExclusion = (Button) findViewById(R.id.finishExclusion);
        finishExclusion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMainPageUI();
            }

        });

        Button finishInclusion  = (Button) findViewById(R.id.finish);
        finishInclusion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMainPageUI();
            }

        });

        // onStart always ends here. Coming back from another activity, such as AddZigbeeUI,
        // therefore resets the screen to the Zigbee add panel.
        showDefaultPage();
    }


    @Override
    protected String getTag() {
        return "AddRemoveDevice";
    }

    /**
     * Has the public void (View) signature an android:onClick layout attribute needs. It passes
     * the inherited mHomeId as the homeId extra; removeZigbeeOnClick passes no extras.
     */
    public void addZigbeeOnClick(View v) {
        Intent intent = new Intent(this, AddZigbeeUI.class);
        intent.putExtra("homeId", mHomeId);
        this.startActivity(intent);
    }

    public void removeZigbeeOnClick(View v) {
        Intent intent = new Intent(this, RemoveZigbeeUI.class);
        this.startActivity(intent);
    }

    /**
     * The Z-Wave and Zigbee handlers only swap panels and send nothing.
     */
    public void zwaveOnClick(View v) {
        showMainPageUI();
    }

    public void zigbeeOnClick(View v) {
        showZigbeePage();
    }

    @Override
    protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage zwaveMsg) {
        _Debug("\n\n\n\nreceive xml report########## "+zwaveMsg.getValue()+"\n\n\n\n");
        if(zwaveMsg.getValue().equalsIgnoreCase(INCLUSION_OK_STR)) {
            String contentStr = null;
            int gType = 0, totCmd =0;
            String cmdClass = null;
            _Debug("contentStr="+ zwaveMsg.getContent());
            contentStr = zwaveMsg.getContent();
            if(!TextUtils.isEmpty(contentStr)) {
                // Content is read as three space-separated key="value" tokens by position only,
                // with keys unchecked. substring(1, length-1) drops the first and last character,
                // the quotes. For example, gType="16" totCmd="3" cmdClass="32,37,48" gives gType
                // 16, totCmd 3 and cmdClass "32,37,48".
                String[] vals = contentStr.split(" ");
                // Any other token count leaves gType and totCmd at 0 and cmdClass null.
                // hasSecurityCC(null) is false, so the naming panel still opens with those
                // defaults.
                if(vals != null && vals.length == 3) {
                    String[] tmp = vals[0].split("=");
                    // A token that does not split on '=' into exactly two parts, such as one
                    // holding a second '=', keeps its default. A non-numeric value is logged and
                    // left at 0.
                    if(tmp!= null && tmp.length == 2) {
                        try {
                            gType = Integer.parseInt(tmp[1].substring(1, tmp[1].length()-1));
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                    tmp = vals[1].split("=");
                    if(tmp!= null && tmp.length == 2) {
                        try {
                            totCmd = Integer.parseInt(tmp[1].substring(1, tmp[1].length()-1));
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                    tmp = vals[2].split("=");
                    if(tmp!= null && tmp.length == 2) {
                        // The class list stays a comma-separated string and is only split later by
                        // hasSecurityCC and saveToDatabase.
                        cmdClass = tmp[1].substring(1, tmp[1].length()-1);
                    }
                    _Debug("nodeId="+zwaveMsg.getNodeID());
                    _Debug("gType="+gType+" totCmd="+totCmd+" cmdClass="+cmdClass);
                }
            }
            // A device listing the security class is not named yet, and its timer keeps running
            // until INCLUSION_SECURED arrives. If that takes over 30 seconds, the timeout panel
            // appears and a further INCLUSION_STOP is sent.
            if(hasSecurityCC(cmdClass)) {
                _Debug(">>>>>>>>>>>>>>>>>>>wait for INCLUSION_SECURED");
            }else {
                if(inclusionTimer != null) {
                    inclusionTimer.cancel();
                }
                promptNewDeviceDialog(zwaveMsg.getNodeID(), gType, totCmd, cmdClass, false);
            }
            _Debug("inclusion ok send inclusion stop@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            // The stop is sent in both branches, so the SECURED branch below does not send
            // another.
            Mjview.sendStatus(1, generateNetworkCmd(1, "INCLUSION_STOP", null));
        }else if(zwaveMsg.getValue().equalsIgnoreCase(INCLUSION_STOPPED_STR)) {
            // STOPPED only cancels the timer and leaves the current panel as it is.
            _Debug(INCLUSION_STOPPED_STR);
            if(inclusionTimer != null) {
                inclusionTimer.cancel();
            }
        }else if(zwaveMsg.getValue().equalsIgnoreCase(INCLUSION_ERROR_STR)) {
            if(inclusionTimer != null) {
                inclusionTimer.cancel();
            }
            _Debug("inclusion err send inclusion stop@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@2");
            Mjview.sendStatus(1, generateNetworkCmd(1, "INCLUSION_STOP", null));
            // The error panel replaces the progress panel only after the stop has been sent.
            viewInclusionError();
        }else if(zwaveMsg.getValue().equalsIgnoreCase(EXCLUSION_OK_STR)) {
            if(exclusionTimer != null) {
                exclusionTimer.cancel();
            }
            // The complete panel is shown before the delete, so it appears even when removeDevice
            // returns early or its delete fails.
            viewExclusionCompleteUI();
            removeDevice(zwaveMsg.getNodeID());
            _Debug("exclusion ok send exclusion stop@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            Mjview.sendStatus(1, generateNetworkCmd(1, "EXCLUSION_STOP", null));
        }else if(zwaveMsg.getValue().equalsIgnoreCase(EXCLUSION_STOPPED_STR)) {
            _Debug(EXCLUSION_STOPPED_STR);
            if(exclusionTimer != null) {
                exclusionTimer.cancel();
            }
        }else if(zwaveMsg.getValue().equalsIgnoreCase(EXCLUSION_ERROR_STR)) {
            if(exclusionTimer != null) {
                exclusionTimer.cancel();
            }
            _Debug("exclusion err send exclusion stop@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@2");
            Mjview.sendStatus(1, generateNetworkCmd(1, "EXCLUSION_STOP", null));
            viewExclusionError();
        }else if(zwaveMsg.getValue().equalsIgnoreCase("INCLUSION_SECURED")) {
            _Debug("INCLUSION_SECURED@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            // Same three-token parse as the INCLUSION_OK branch. Here isSecure is passed as true,
            // which later makes the complete panel show its secure text.
            String contentStr = null;
            int gType = 0, totCmd =0;
            String cmdClass = null;
            _Debug("contentStr="+ zwaveMsg.getContent());
            contentStr = zwaveMsg.getContent();
            if(!TextUtils.isEmpty(contentStr)) {
                String[] vals = contentStr.split(" ");
                if(vals != null && vals.length == 3) {
                    String[] tmp = vals[0].split("=");
                    if(tmp!= null && tmp.length == 2) {
                        try {
                            gType = Integer.parseInt(tmp[1].substring(1, tmp[1].length()-1));
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                    tmp = vals[1].split("=");
                    if(tmp!= null && tmp.length == 2) {
                        try {
                            totCmd = Integer.parseInt(tmp[1].substring(1, tmp[1].length()-1));
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                    tmp = vals[2].split("=");
                    if(tmp!= null && tmp.length == 2) {
                        cmdClass = tmp[1].substring(1, tmp[1].length()-1);
                    }
                    _Debug("nodeId="+zwaveMsg.getNodeID());
                    _Debug("gType="+gType+" totCmd="+totCmd+" cmdClass="+cmdClass);
                }
            }
            if(inclusionTimer != null) {
                inclusionTimer.cancel();
            }
            promptNewDeviceDialog(zwaveMsg.getNodeID(), gType, totCmd, cmdClass, true);
        }
    }

    public void finishOnClick(View v) {
        finish();
    }

    public void includeDeviceOnClick(View v) {
        // The command goes out before the panel switch, and startInclusionUI then arms the
        // 30-second timeout.
        Mjview.sendStatus(1, generateNetworkCmd(1, "INCLUSION_START", null));
        startInclusionUI();
    }

    public void excludeDeviceOnClick(View v) {
        _Debug("send exclusion start###########################");
        Mjview.sendStatus(1,  generateNetworkCmd(1, "EXCLUSION_START", null));
        startExclusionUI();
    }

    /**
     * Wraps cmdVal in one NETWORK-level COMMAND element, with msg as its body when non-null. For
     * example, generateNetworkCmd(1, "INCLUSION_START", null) yields <MESSAGE TYPE="COMMAND"
     * VALUE="INCLUSION_START" LEVEL="NETWORK"></MESSAGE>.
     */
    private String generateNetworkCmd(int nodeId, String cmdVal, String msg) {
        StringBuffer sb = new StringBuffer();
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\""+cmdVal+"\" LEVEL=\"NETWORK\">");
        if(msg != null) {
            sb.append(msg);
        }
        sb.append("</MESSAGE>");
        return sb.toString();
    }

    /**
     * Hides the main page, Zigbee panels and earlier inclusion results so a repeated include
     * starts on a clean progress panel.
     */
    private void startInclusionUI() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.inclusionLayout);
        layout.setVisibility(View.VISIBLE);

        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.inclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.GONE);

        RelativeLayout mainPage = (RelativeLayout) findViewById(R.id.mainPage);
        mainPage.setVisibility(View.GONE);

        RelativeLayout inclusionComplete = (RelativeLayout) findViewById(R.id.inclusionCompleteLayout);
        inclusionComplete.setVisibility(View.GONE);

        RelativeLayout namingLayout = (RelativeLayout) findViewById(R.id.inclusionNameDevLayout);
        namingLayout.setVisibility(View.GONE);

        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.GONE);

        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.GONE);

        // A fresh Timer is created on each call. Its task runs on the Timer's background thread,
        // so panel changes go through runOnUiThread while the INCLUSION_STOP send runs on that
        // background thread.
        inclusionTimer = new Timer();
        inclusionTimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        RelativeLayout layout = (RelativeLayout)findViewById(R.id.inclusionLayout);
                        layout.setVisibility(View.GONE);
                        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.inclusionTimeoutLayout);
                        timeoutLayout.setVisibility(View.VISIBLE);
                        TextView msg = (TextView) findViewById(R.id.inclusionTimeoutMsg);
                        msg.setText(getString(R.string.inclusionTimeout));
                        Button btn = (Button) findViewById(R.id.inclusionOkBtn);
                        // The OK button is shared with viewInclusionError, so each path sets its
                        // own listener before the button can be pressed.
                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showMainPageUI();
                            }

                        });

                    }
                });
                _Debug("inclusion timeout send inclusion stop#####################");
                Mjview.sendStatus(1, generateNetworkCmd(1, "INCLUSION_STOP", null));
            }
        }, 30000);
        // Abort cancels the timer first, so the background task cannot later switch to the timeout
        // panel and send a second INCLUSION_STOP.
        Button abort = (Button)findViewById(R.id.inclusionAbort);
        abort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(inclusionTimer != null) {
                    inclusionTimer.cancel();
                }
                _Debug("abort send inclusion stop#################");
                Mjview.sendStatus(1, generateNetworkCmd(1, "INCLUSION_STOP", null));
                showMainPageUI();
            }
        });
    }

    /**
     * Reuses the timeout panel with the error string rather than a separate layout, and relabels
     * the shared button and makes it visible.
     */
    private void viewInclusionError() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.inclusionLayout);
        layout.setVisibility(View.GONE);
        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.inclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.VISIBLE);

        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.GONE);

        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.GONE);

        TextView msg = (TextView)findViewById(R.id.inclusionTimeoutMsg);
        msg.setText(getString(R.string.inclusionError));
        Button ok = (Button)findViewById(R.id.inclusionOkBtn);
        ok.setText(getString(R.string.ok));
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMainPageUI();
            }

        });
    }

    /**
     * Starting panel: all inclusion and exclusion panels and the main page are hidden, and the
     * Zigbee add panel is shown with the zigbeeBtn text hidden.
     */
    private void showDefaultPage() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.inclusionLayout);
        layout.setVisibility(View.GONE);
        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.inclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.GONE);
        RelativeLayout inclusionCompleteLayout  = (RelativeLayout)findViewById(R.id.inclusionCompleteLayout);
        inclusionCompleteLayout.setVisibility(View.GONE);
        RelativeLayout namingDev = (RelativeLayout)findViewById(R.id.inclusionNameDevLayout);
        namingDev.setVisibility(View.GONE);

        RelativeLayout exclusionLayout  = (RelativeLayout)findViewById(R.id.exclusionLayout);
        exclusionLayout.setVisibility(View.GONE);
        RelativeLayout exclusionTimeoutLayout = (RelativeLayout)findViewById(R.id.exclusionTimeoutLayout);
        exclusionTimeoutLayout.setVisibility(View.GONE);
        RelativeLayout exclusionCompleteLayout  = (RelativeLayout)findViewById(R.id.exclusionCompleteLayout);
        exclusionCompleteLayout.setVisibility(View.GONE);

        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.VISIBLE);
        TextView zigbeeText = (TextView) findViewById(R.id.zigbeeBtn);
        zigbeeText.setVisibility(View.GONE);
        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.GONE);

        RelativeLayout mainPage = (RelativeLayout) findViewById(R.id.mainPage);
        mainPage.setVisibility(View.GONE);
    }

    /**
     * Hides the same panels as showDefaultPage, but shows the Zigbee device panel and hides the
     * add panel.
     */
    private void showZigbeePage() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.inclusionLayout);
        layout.setVisibility(View.GONE);
        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.inclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.GONE);
        RelativeLayout inclusionCompleteLayout  = (RelativeLayout)findViewById(R.id.inclusionCompleteLayout);
        inclusionCompleteLayout.setVisibility(View.GONE);
        RelativeLayout namingDev = (RelativeLayout)findViewById(R.id.inclusionNameDevLayout);
        namingDev.setVisibility(View.GONE);

        RelativeLayout exclusionLayout  = (RelativeLayout)findViewById(R.id.exclusionLayout);
        exclusionLayout.setVisibility(View.GONE);
        RelativeLayout exclusionTimeoutLayout = (RelativeLayout)findViewById(R.id.exclusionTimeoutLayout);
        exclusionTimeoutLayout.setVisibility(View.GONE);
        RelativeLayout exclusionCompleteLayout  = (RelativeLayout)findViewById(R.id.exclusionCompleteLayout);
        exclusionCompleteLayout.setVisibility(View.GONE);

        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.GONE);

        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.VISIBLE);

        RelativeLayout mainPage = (RelativeLayout) findViewById(R.id.mainPage);
        mainPage.setVisibility(View.GONE);
    }

    /**
     * Shows mainPage and hides the nine other panels this class switches between.
     */
    private void showMainPageUI() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.inclusionLayout);
        layout.setVisibility(View.GONE);
        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.inclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.GONE);
        RelativeLayout inclusionCompleteLayout  = (RelativeLayout)findViewById(R.id.inclusionCompleteLayout);
        inclusionCompleteLayout.setVisibility(View.GONE);
        RelativeLayout namingDev = (RelativeLayout)findViewById(R.id.inclusionNameDevLayout);
        namingDev.setVisibility(View.GONE);

        RelativeLayout exclusionLayout  = (RelativeLayout)findViewById(R.id.exclusionLayout);
        exclusionLayout.setVisibility(View.GONE);
        RelativeLayout exclusionTimeoutLayout = (RelativeLayout)findViewById(R.id.exclusionTimeoutLayout);
        exclusionTimeoutLayout.setVisibility(View.GONE);
        RelativeLayout exclusionCompleteLayout  = (RelativeLayout)findViewById(R.id.exclusionCompleteLayout);
        exclusionCompleteLayout.setVisibility(View.GONE);

        RelativeLayout mainPage = (RelativeLayout) findViewById(R.id.mainPage);
        mainPage.setVisibility(View.VISIBLE);

        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.GONE);

        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.GONE);
    }

    /**
     * Exclusion counterpart of startInclusionUI, with its own timer, timeout panel and abort
     * button. It leaves the inclusion panels untouched.
     */
    private void startExclusionUI() {

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.exclusionLayout);
        layout.setVisibility(View.VISIBLE);

        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.exclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.GONE);

        RelativeLayout exclusionComplete = (RelativeLayout) findViewById(R.id.exclusionCompleteLayout);
        exclusionComplete.setVisibility(View.GONE);

        RelativeLayout mainPage = (RelativeLayout) findViewById(R.id.mainPage);
        mainPage.setVisibility(View.GONE);

        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.GONE);

        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.GONE);

        // Each call replaces exclusionTimer. After 30000 ms the task shows the exclusion timeout
        // panel and sends EXCLUSION_STOP from the timer thread.
        exclusionTimer = new Timer();
        exclusionTimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        RelativeLayout layout = (RelativeLayout)findViewById(R.id.exclusionLayout);
                        layout.setVisibility(View.GONE);
                        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.exclusionTimeoutLayout);
                        timeoutLayout.setVisibility(View.VISIBLE);
                        TextView msg = (TextView)findViewById(R.id.timeoutMsg);
                        msg.setText(getString(R.string.exclusionTimeout));
                        Button btn = (Button)findViewById(R.id.okBtnExclusion);
                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showMainPageUI();
                            }

                        });

                    }
                });
                _Debug("exclusion timeout send exclusion stop33333333");
                Mjview.sendStatus(1, generateNetworkCmd(1, "EXCLUSION_STOP", null));
            }
        }, 30000);
        // Cancelling before sending stops the timeout task from firing a second EXCLUSION_STOP
        // after the user has left.
        Button abort = (Button)findViewById(R.id.abortExclusion);
        abort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(exclusionTimer != null) {
                    exclusionTimer.cancel();
                }
                _Debug("abort send exclusion stop##############");
                Mjview.sendStatus(1, generateNetworkCmd(1, "EXCLUSION_STOP", null));
                showMainPageUI();
            }
        });
    }

    /**
     * Leaves mainPage alone and relies on startExclusionUI having already hidden it.
     */
    private void viewExclusionCompleteUI() {
        RelativeLayout exclusionComplete = (RelativeLayout) findViewById(R.id.exclusionCompleteLayout);
        exclusionComplete.setVisibility(View.VISIBLE);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.exclusionLayout);
        layout.setVisibility(View.GONE);
        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.exclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.GONE);

        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.GONE);

        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.GONE);
    }

    /**
     * Like viewInclusionError, this puts the error text into the timeout panel and rebinds its
     * shared OK button.
     */
    private void viewExclusionError() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.exclusionLayout);
        layout.setVisibility(View.GONE);
        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.exclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.VISIBLE);

        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.GONE);

        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.GONE);

        TextView msg = (TextView)findViewById(R.id.timeoutMsg);
        msg.setText(getString(R.string.exclusionError));
        Button ok = (Button)findViewById(R.id.okBtnExclusion);
        ok.setText(getString(R.string.ok));
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMainPageUI();
            }

        });
    }

    /**
     * Returns true at the first list entry equal to ZwaveDevice.COMMAND_CLASS_SECURITY, and false
     * for null. Entries must be bare decimal integers, because each goes straight to
     * Integer.parseInt.
     */
    private boolean hasSecurityCC(String cmdClass) {
        boolean isSecure = false;
        if(cmdClass != null) {
            String[] tmp =  cmdClass.split(",");
            if(tmp != null && tmp.length > 0) {
                for(int i=0; i<tmp.length; i++) {
                    if(Integer.parseInt(tmp[i]) == ZwaveDevice.COMMAND_CLASS_SECURITY) {
                        isSecure = true;
                        _Debug("hasSecurityCC: isSecure----------------------");
                        break;
                    }
                }
            }
        }
        return isSecure;
    }

    /**
     * Opens the naming panel and binds Next to this report's values. The listener is replaced on
     * every call, so only the latest report's node and classes are saved.
     */
    private void promptNewDeviceDialog(final String nodeId, final int gType, final int totCmd, final String cmdClass, final boolean isSecure) {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.inclusionLayout);
        layout.setVisibility(View.GONE);
        RelativeLayout timeoutLayout = (RelativeLayout)findViewById(R.id.inclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.GONE);

        RelativeLayout namingLayout = (RelativeLayout)findViewById(R.id.inclusionNameDevLayout);
        namingLayout.setVisibility(View.VISIBLE);
        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.GONE);
        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.GONE);

        final EditText deviceName = (EditText)findViewById(R.id.deviceName);
        Button nxtBtn = (Button)findViewById(R.id.next);
        nxtBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String dName = deviceName.getText().toString();
                // An empty name only shows a toast and keeps the naming panel open; nothing is
                // saved.
                if(TextUtils.isEmpty(dName)) {
                    Toast.makeText(AddRemoveDevice.this, getString(R.string.missingName), Toast.LENGTH_SHORT).show();
                }else {
                    saveToDatabase(nodeId, dName, gType, totCmd, cmdClass);
                    _Debug("isSecure--------------------->"+isSecure);
                    // The complete panel opens only after saveToDatabase returns, whether or not
                    // its insert succeeded.
                    viewInclusionCompleteUI(isSecure);
                }
            }

        });
    }

    /**
     * Nothing is inserted unless nodeId and dName are both non-null. senderId and homeId come from
     * the inherited mZwaveId and mHomeId, the same keys removeDevice matches on.
     */
    private void saveToDatabase(String nodeId, String dName, int gType, int totCmd, String cmdClass) {
        ContentValues values = new ContentValues();
        if(nodeId != null && dName != null) {
            values.put("nodeId", nodeId);
            values.put("deviceName", dName);
            values.put("senderId", mZwaveId);
            values.put("homeId", mHomeId);
            values.put("genericType", gType);
            values.put("cmdClasses", cmdClass);
            _Debug("saveToDatabase-----------------------------------------------------------------------------");
            // flag secure devices, and queue commands for battery devices that wake up
            if(cmdClass != null) {
                String[] tmp = cmdClass.split(",");
                if(tmp != null && tmp.length > 0) {
                    // needQueue is put only when both the battery and the wake-up classes appear;
                    // a list holding just the battery class stores no needQueue. isSecure is put
                    // only when the security class appears.
                    int battery = 0, wakeup = 0;
                    for(int i=0; i<tmp.length; i++) {
                        int cCls = Integer.parseInt(tmp[i]);
                        if(cCls == ZwaveDevice.COMMAND_CLASS_SECURITY) {
                            values.put("isSecure", 1);
                            _Debug("set isSecure----------------------");
                            continue;
                        }
                        if(cCls == ZwaveDevice.COMMAND_CLASS_BATTERY) {
                            battery = 1;
                            continue;
                        }
                        if(cCls == ZwaveDevice.COMMAND_CLASS_WAKE_UP) {
                            wakeup = 1;
                        }
                    }
                    if(battery == 1 && wakeup == 1) {
                        values.put("needQueue", 1);
                    }
                }
            }
            // An SQLException skips the success toast and is otherwise ignored, so the caller
            // cannot tell whether the row was saved.
            try {
                this.getContentResolver().insert(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values);
                Toast.makeText(getApplicationContext(), " Device saved to database nodeID : "+nodeId+", devName: "+dName, Toast.LENGTH_LONG).show();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Returns without deleting when isZwaveDbAvailable() is false.
     */
    private void removeDevice(String cId) {
        if(isZwaveDbAvailable() == false) {
            return;
        }
        try {
            // Rows match only when nodeId, homeId and senderId all agree, so the same node saved
            // under another home or sender stays. Any exception only skips the toast.
            this.getContentResolver().delete(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI,
                    "( nodeId = ? and homeId = ? and senderId = ?)",
                    new String[] { String.valueOf(cId), String.valueOf(mHomeId), String.valueOf(mZwaveId) });
            Toast.makeText(getApplicationContext(), " Device removed from database nodeID : "+cId, Toast.LENGTH_LONG).show();
        }catch (Exception e) {
        }
    }

    /**
     * Reached from the naming step's Next button after the device has been saved.
     */
    private void viewInclusionCompleteUI(boolean isSecure) {
        RelativeLayout timeoutLayout = (RelativeLayout) findViewById(R.id.inclusionTimeoutLayout);
        timeoutLayout.setVisibility(View.GONE);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.inclusionLayout);
        layout.setVisibility(View.GONE);
        RelativeLayout inclusionComplete = (RelativeLayout) findViewById(R.id.inclusionCompleteLayout);
        inclusionComplete.setVisibility(View.VISIBLE);
        RelativeLayout namingLayout = (RelativeLayout) findViewById(R.id.inclusionNameDevLayout);
        namingLayout.setVisibility(View.GONE);

        RelativeLayout zigbeeDevice = (RelativeLayout) findViewById(R.id.zigbeeDeviceUI);
        zigbeeDevice.setVisibility(View.GONE);

        RelativeLayout addZigbeeLayout = (RelativeLayout) findViewById(R.id.addZigbee);
        addZigbeeLayout.setVisibility(View.GONE);

        // Looked up inside the complete panel rather than the whole window.
        TextView completeTxt = (TextView)inclusionComplete.findViewById(R.id.completeTxt);

        //  Text notification for UI's complete text
        if(isSecure == true){
            completeTxt.setVisibility(View.VISIBLE);
            completeTxt.setText("Device securely included");
        }else{
            //  isSecure is false so hide the view
            completeTxt.setVisibility(View.GONE);
        }
    }
}
