/*
 * Lets the user pick a saved Z-Wave device, sends a REPLACE_FAIL_NODE network command for it and
 * waits for the controller's report. showLayout switches among four pages: device list, timeout or
 * failure, waiting, and complete. A tap sends the command through Mjview.sendStatus, shows the
 * waiting page and arms a 10-second Timer. onReceivedXmlReportCb maps the REPLACE_FAIL_NODE_RPT
 * content code to the complete page or a failure message and cancels the timer. The finish and
 * cancel handlers also cancel the timer before closing.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.Timer;
import java.util.TimerTask;

public class ReplaceNodeUI extends CustomActivity {
    /**
     * These page ids are read only by showLayout. Any other value hides all four pages.
     */
    private static final int TIMEOUT_PAGE = 2;
    private static final int COMPLETE_PAGE = 3;
    private static final int WAITING_PAGE = 4;
    private static final int MAIN_PAGE = 1;
    /**
     * Holds at most one pending timeout. It is null when no request is waiting.
     */
    private Timer runningTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.remove_node);
    }

    @Override
    protected String getTag() {
        return "ReplaceNodeUI";
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The three progress images animate together. Each start is posted to the view's queue,
        // the first at once and the others after 2000 and 4000 ms, so the animations run
        // staggered.
        final ImageView progress = (ImageView) findViewById(R.id.progress_bar1);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            // The cast requires the image's drawable in the layout to be an AnimationDrawable.
            final AnimationDrawable frameAnimation = (AnimationDrawable) progress.getDrawable();
            frameAnimation.setCallback(progress);
            frameAnimation.setVisible(true, true);
            progress.post(new Runnable() {
                @Override
                public void run() {
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            });
        }

        final ImageView progress2 = (ImageView) findViewById(R.id.progress_bar2);
        if (progress2 != null) {
            progress2.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable) progress2.getDrawable();
            frameAnimation.setCallback(progress2);
            frameAnimation.setVisible(true, true);
            progress2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            }, 2000);
        }

        final ImageView progress3 = (ImageView) findViewById(R.id.progress_bar3);
        if (progress3 != null) {
            progress3.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation = (AnimationDrawable) progress3.getDrawable();
            frameAnimation.setCallback(progress3);
            frameAnimation.setVisible(true, true);
            progress3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            }, 4000);
        }


        // The remove_node layout is shared, so its titles are replaced here with replace-node
        // text.
        TextView completeTitle = (TextView) findViewById(R.id.completeTitle);
        completeTitle.setText(R.string.replaceFailedNodeDone);
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText(R.string.replaceFailedNode);

        showMainPageLayout();
    }

    /**
     * All four pages are hidden first so that exactly one, or none for an unknown id, is visible
     * afterwards.
     */
    private void showLayout(int pageID){
        RelativeLayout devicesLayout = (RelativeLayout) this.findViewById(R.id.devicesLayout);
        RelativeLayout timeoutLayout = (RelativeLayout) this.findViewById(R.id.timeoutLayout);
        RelativeLayout watingPageLayout = (RelativeLayout) this.findViewById(R.id.watingPageLayout);
        RelativeLayout setComplete = (RelativeLayout) this.findViewById(R.id.setComplete);
        devicesLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.GONE);
        watingPageLayout.setVisibility(View.GONE);
        setComplete.setVisibility(View.GONE);

        if(pageID == MAIN_PAGE){
            devicesLayout.setVisibility(View.VISIBLE);
        }else if(pageID == TIMEOUT_PAGE){
            timeoutLayout.setVisibility(View.VISIBLE);
        }else if(pageID == WAITING_PAGE){
            watingPageLayout.setVisibility(View.VISIBLE);
        }else if(pageID == COMPLETE_PAGE){
            setComplete.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The timeout page and the failure page share the timeoutMsg view, so each one sets its own
     * text before showing the page.
     */
    private void showTimeoutPage(){
        TextView timeoutMsg = (TextView) this.findViewById(R.id.timeoutMsg);
        timeoutMsg.setText("Request Timeout");
        showLayout(TIMEOUT_PAGE);
    }

    private void showFailPage(String res){
        TextView timeoutMsg = (TextView) this.findViewById(R.id.timeoutMsg);
        timeoutMsg.setText(res);
        showLayout(TIMEOUT_PAGE);
    }

    private void showCompleteLayout() {
        showLayout(COMPLETE_PAGE);
    }

    private void showMainPageLayout(){
        showLayout(MAIN_PAGE);

        GridView deviceList = (GridView) this.findViewById(R.id.deviceList);
        deviceList.setVisibility(View.VISIBLE);
        final TextView emptyDevice = (TextView) this.findViewById(R.id.emptyDevice);
        emptyDevice.setVisibility(View.GONE);

        // An empty saved list hides the grid and shows the emptyDevice text instead.
        if (ZwaveRemote.savedDeviceList.size() > 0) {
            deviceList.setAdapter(new ImageAdapter(this));
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition goes to ImageAdapter.getItem, which returns the saved
                    // ZwaveDevice at that position.
                    ZwaveDevice cInfo = (ZwaveDevice) parent.getItemAtPosition(position);
                    if(cInfo != null) {
                        Mjview.sendStatus(cInfo.nodeId, generateNetworkCmd(cInfo.nodeId, "REPLACE_FAIL_NODE", null));
                        // The waiting page is shown right after the command is sent. It stays
                        // until a report arrives or the timer fires.
                        showLayout(WAITING_PAGE);
                        TimerTask tt = new TimerTask() {
                            @Override
                            public void run() {
                                // the timer runs off the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTimeoutPage();
                                    }
                                });
                            }
                        };
                        // A 10000 ms timer is the fallback: if no REPLACE_FAIL_NODE_RPT arrives in
                        // 10 s, the timeout page is shown. Each tap starts a new Timer, cancels the
                        // earlier one and keeps the newest one in runningTimer.
                        Timer timer = new Timer();
                        timer.schedule(tt, 10000);
                        if(runningTimer != null) runningTimer.cancel();
                        runningTimer = timer;
                    }
                }
            });
        } else {
            deviceList.setVisibility(View.GONE);
            emptyDevice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every getView call sets the label, icon and tag, so a reused convertView shows its own
     * position's device.
     */
    class ImageAdapter extends BaseAdapter {

        Context context;

        public ImageAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            return  ZwaveRemote.savedDeviceList.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the device object itself, which the click handler casts back to ZwaveDevice.
            return ZwaveRemote.savedDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TextView deviceName = null;
            ZwaveDevice cInfo = null;

            // A position past the end of the list leaves cInfo null, and the view is returned
            // without updating its label.
            if (position < ZwaveRemote.savedDeviceList.size()) cInfo = ZwaveRemote.savedDeviceList.get(position);
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflates only when there is no view to reuse. Otherwise the reused view is
                // relabelled below.
                view = inflater.inflate(R.layout.assoc_grid_item, null);
            }
            deviceName = (TextView) view.findViewById(R.id.device_name);

            if (deviceName != null && cInfo != null) {
                deviceName.setText(cInfo.name);
                deviceName.setCompoundDrawablesWithIntrinsicBounds(0, cInfo.getDeviceIcon(), 0, 0);
                deviceName.setTag(cInfo);
            }
            return view;
        }
    }

    /**
     * Builds a network-level command. For node 5 with no msg, the result is <MESSAGE
     * TYPE="COMMAND" VALUE="REPLACE_FAIL_NODE" LEVEL="NETWORK"><NODE ID="5"/></MESSAGE>. A
     * non-null msg is inserted after the NODE element.
     */
    private String generateNetworkCmd(int nodeId, String cmdVal, String msg) {
        StringBuffer sb = new StringBuffer();

        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"NETWORK\"><NODE ID=\"" + nodeId + "\"/>");
        if (msg != null) sb.append(msg);
        sb.append("</MESSAGE>");
        return sb.toString();
    }

    @Override
    protected void onReceivedXmlReportCb(final XmlZwave.XmlZwaveMessage zwaveMsg) {
        _Debug("received zwaveMsg.getValue()###############################" + zwaveMsg.getValue());
        // The value is matched ignoring case. A report with null content changes no page.
        if (zwaveMsg.getValue().equalsIgnoreCase("REPLACE_FAIL_NODE_RPT")) {
            if (zwaveMsg.getContent() != null) {
                final String res = zwaveMsg.getContent();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the code "4" leads to the complete page. The codes "0", "3" and "5"
                        // each show their own message on the failure page, and any other code
                        // shows the generic one. For example, "3" shows the ready-to-replace text.
                        if(res.equals("0")){
                            showFailPage("Node is working properly");
                        }else if(res.equals("4")){
                            showCompleteLayout();
                        }else if(res.equals("3")){
                            showFailPage("The failed node are ready to be replaced and controller is ready to add new node with nodeID of the failed node");
                        }else if(res.equals("5")){
                            showFailPage("The failed node has not been replaced");
                        }else{
                            showFailPage("Replace Node process cannot be completed");
                        }
                    }
                });
            }
        }
        // This runs for every received report, not only REPLACE_FAIL_NODE_RPT, so any report stops
        // the pending timeout.
        if(runningTimer != null) runningTimer.cancel();
        runningTimer = null;
    }

    /**
     * Cancels any pending timeout before closing, so the timer task does not fire after the
     * activity finishes. The public View-parameter signature matches what an android:onClick
     * layout attribute requires.
     */
    public void finishOnClick(View v) {
        if(runningTimer != null) runningTimer.cancel();
        runningTimer = null;
        finish();
    }

    /**
     * Behaves the same as finishOnClick: it cancels the timer, clears it and closes the activity.
     */
    public void cancelOnClick(View v) {
        if(runningTimer != null) runningTimer.cancel();
        runningTimer = null;
        finish();
    }

}
