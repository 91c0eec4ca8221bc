/*
 * Runs a multi-step screen for adding, removing and viewing the association groups of a Z-Wave
 * device and for reading one group's info. It shows one of nine panels at a time and exchanges XML
 * command strings with devices through Mjview.sendStatus. A tap on the start panel sets
 * assocState, a device tap asks for the device's groups, and a group tap asks for the group's
 * members or info. Replies arrive in onReceivedXmlReportCb, which fills the device's groupChilds
 * table and picks the next panel. Static fields carry the activity, node, group and flags between
 * listeners, the report callback and the static helpers. Each request arms one Timer that shows
 * the timeout panel unless a matching report cancels it first.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Overrides CustomActivity's report hook, onReceivedXmlReportCb, and getTag. All panels live in
 * the single association_layout and are switched by visibility, not by starting new activities.
 * Every show method sets all nine panels, so whichever panel was visible before is hidden without
 * the caller tracking it.
 */
public class AssociationUI extends CustomActivity {

    /**
     * Milliseconds a request may wait for its report before the timeout panel appears. Group,
     * member and info queries get 20000 ms, that is 20 s. The set or remove that is followed by a
     * confirming get gets ASSOCIATION_TIMEOUT * 2, that is 40000 ms.
     */
    private static final int ASSOCIATION_TIMEOUT = 20000;
    /**
     * Static handles to the running instance, set in onCreate. The static helpers showTimeoutPage
     * and showWaitingLayout, and most instance methods too, look views up through mActivity and
     * read string resources through mContext.
     */
    private static Activity mActivity;
    private static Context mContext;
    /**
     * Node id of the source device that every association command is addressed to. It is read from
     * the "nodeId" intent extra (0 when the extra is absent) and replaced by the tapped device's
     * nodeId in step 1.
     */
    private static int nodeId;
    /**
     * One-based group number picked on the group panel (grid position + 1). It indexes groupChilds
     * as selectedGroup - 1, is sent as P1 in group commands and is shown as the group id on the
     * group-info page.
     */
    private static int selectedGroup;
    /**
     * Device chosen in step 1, null until a device is tapped. ASSOC_GROUP_RPT fills its
     * totGroupings and ASSOC_RPT fills its groupChilds rows. The target, result and member panels
     * all read those rows.
     */
    private ZwaveDevice currDevice;
    /**
     * Device picked on the target panel for a set or remove. showSuccessLayout looks for its
     * nodeId in the refreshed member row to decide the outcome.
     */
    private static ZwaveDevice targetDevice;
    /**
     * Latest group name from ASSOC_GRP_NAME_RPT, shown on the group-info page. Nothing clears it,
     * so an earlier value stays until a new name report arrives.
     */
    private String groupName;
    /**
     * Mode chosen on the start panel: 0 add, 1 remove, 2 view, 3 group info. The prompts, the
     * device filter, the group-tap action and the routing of ASSOC_RPT all branch on it. Being
     * static, it is shared by every instance of the class, and each option tap sets it again.
     */
    private static int assocState = 0;
    /**
     * profile1 and profile2, with eventCode1 and eventCode2 below, come from params 2 to 5 of
     * ASSOC_GRP_INFO_RPT. viewAGILayout puts profile1 in the LSB field and profile2 in the MSB
     * field, and joins the two event codes with a space.
     */
    private String profile1;
    private String profile2;
    private String eventCode1;
    private String eventCode2;
    /**
     * Comma-separated command list from param 3 of ASSOC_GRP_CMD_RPT. viewAGILayout decodes it
     * into class and command names.
     */
    private String cmdList;

    /**
     * Set just before an ASSOC_GET whose reply should move the flow on. The next ASSOC_RPT then
     * picks the member, target or result panel and clears the flag. A report that arrives while
     * the flag is false only updates groupChilds and leaves the current panel.
     */
    private static boolean enableViewAssoc = false;
    /**
     * Tells the two ASSOC_RPT replies of a remove apart. It is false for the first reply, which
     * shows the members to choose from, and true once ASSOC_RMV has been sent, which routes the
     * next reply to the result panel. It goes back to false when that result panel is shown.
     */
    private static boolean removeAssocDone = false;

    /**
     * The one pending timeout. Each new request cancels the old Timer before storing its own.
     * Group-count, command-list and member reports, and the four exit controls, cancel it and set
     * it to null.
     */
    private Timer runningTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android refuses window features
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.association_layout);
        mActivity = this;
        mContext = this;
        nodeId = this.getIntent().getIntExtra("nodeId", 0);
    }

    @Override
    protected String getTag() {
        return "AssociationUI";
    }

    @Override
    protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage zwaveMsg) {
        // ASSOC_GROUP_RPT: param 1 is the number of groups. If it does not parse, totGroupings
        // keeps its old value. showGroupLayout then parses the same text again and treats it as 0
        // groups.
        if (zwaveMsg.getValue().equalsIgnoreCase("ASSOC_GROUP_RPT")) {
            _Debug("group=" + zwaveMsg.getParam1());
            // The report answers the pending request, so its timeout is cancelled before the next
            // panel is shown. Otherwise the timer could replace the group panel with the timeout
            // panel some seconds later.
            if (runningTimer != null) {
                runningTimer.cancel();
            }
            runningTimer = null;
            if (currDevice != null) {
                try {
                    // A parse failure prints the stack trace and the handler goes on to the group
                    // panel anyway.
                    currDevice.totGroupings = Integer.parseInt(zwaveMsg.getParam1());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                _Debug("cannot set currDevice############################");
            }
            _Debug("totGroupings-----------------" + (currDevice != null ? currDevice.totGroupings : 0));
            // Example: param 1 "3" gives three group tiles numbered 1 to 3. An empty param 1 makes
            // showGroupLayout return without changing any panel.
            showGroupLayout(zwaveMsg.getParam1());
        } else if (zwaveMsg.getValue().equalsIgnoreCase("ASSOC_GRP_NAME_RPT")) {
            // Only stored here. The name is displayed when ASSOC_GRP_CMD_RPT later opens the
            // group-info page.
            groupName = zwaveMsg.getParam1();
            _Debug("receive group name report=========================" + groupName);
        } else if (zwaveMsg.getValue().equalsIgnoreCase("ASSOC_GRP_CMD_RPT")) {
            if (runningTimer != null) {
                runningTimer.cancel();
            }
            runningTimer = null;
            // Param 1 is the group id, used only in the log line. Param 2 is the length that
            // decides whether param 3 is taken.
            String gId = zwaveMsg.getParam1();
            String len = zwaveMsg.getParam2();
            // only take the command list when the report carries commands
            if (!TextUtils.isEmpty(len) && !len.equalsIgnoreCase("0")) {
                cmdList = zwaveMsg.getParam3();
            }
            _Debug("\n\n\nreceive ASSOC_GRP_CMD_RPT " + gId + " " + len + " " + cmdList);
            // The group-info page opens even when the list was not taken, in which case cmdList
            // keeps whatever an earlier report stored. The page also reads groupName, the profiles
            // and the event codes, so the name and info reports must arrive before this one for
            // their values to be current.
            viewAGILayout();
        } else if (zwaveMsg.getValue().equalsIgnoreCase("ASSOC_GRP_INFO_RPT")) {
            // ASSOC_GRP_INFO_RPT: params 2 to 5 are stored for the page. This branch does not
            // touch the timer, so the waiting panel stays until the command-list report or the
            // timeout.
            String gId = zwaveMsg.getParam1();
            profile1 = zwaveMsg.getParam2();
            profile2 = zwaveMsg.getParam3();
            eventCode1 = zwaveMsg.getParam4();
            eventCode2 = zwaveMsg.getParam5();
            _Debug("\n\n\n receive group info report " + gId + " " + profile1 + " " + profile2 + " " + eventCode1 + " " + eventCode2);

        } else if (zwaveMsg.getValue().equalsIgnoreCase("ASSOC_RPT")) {
            // ASSOC_RPT ends the wait for ASSOC_GET, both for a plain member query and for the
            // confirming get sent after a set or remove.
            if (runningTimer != null) {
                runningTimer.cancel();
            }
            runningTimer = null;
            // Param 1 is the group and param 2 a count used only as a gate; params 3 to 7 carry up
            // to five member node ids. Values that do not parse are left at 0, and the checks
            // below reject them.
            String gId = zwaveMsg.getParam1();
            String maxNode = zwaveMsg.getParam2();
            int totNode = 0;
            try {
                totNode = Integer.parseInt(maxNode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int groupId = 0;
            try {
                groupId = Integer.parseInt(gId);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
            _Debug("gId==========" + groupId + " maxNode==============" + totNode);
            int j = 0;
            // Members are stored only when the count is positive, a device is selected and 1 ≤
            // groupId ≤ number of groupChilds rows; otherwise the old row stays as it was.
            // Example: groupId 2 writes row index 1.
            if (totNode > 0 && currDevice != null && groupId > 0 && groupId <= currDevice.groupChilds.length) {
                // Params 3 to 7 are handled the same way. Non-empty values are parsed, and
                // positive ids are packed from slot j onward, so empty or zero slots leave no
                // gaps. Example: P3 "5", P4 "", P5 "0", P6 "7" gives the row {5, 7, 0}.
                if (!TextUtils.isEmpty(zwaveMsg.getParam3())) {
                    int cId = 0;
                    try {
                        cId = Integer.parseInt(zwaveMsg.getParam3());
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                    // An id of 0, including one that failed to parse, is skipped, because 0 marks
                    // the end of a row for every reader of groupChilds.
                    if (cId > 0) {
                        currDevice.groupChilds[groupId - 1][j] = cId;
                        j++;
                    }
                    _Debug("associated nodeId========" + cId);
                }
                if (!TextUtils.isEmpty(zwaveMsg.getParam4())) {
                    int cId = 0;
                    try {
                        cId = Integer.parseInt(zwaveMsg.getParam4());
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                    if (cId > 0) {
                        currDevice.groupChilds[groupId - 1][j] = cId;
                        j++;
                    }
                    _Debug("associated nodeId========" + cId);
                }
                if (!TextUtils.isEmpty(zwaveMsg.getParam5())) {
                    int cId = 0;
                    try {
                        cId = Integer.parseInt(zwaveMsg.getParam5());
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                    if (cId > 0) {
                        currDevice.groupChilds[groupId - 1][j] = cId;
                        j++;
                    }
                    _Debug("associated nodeId========" + cId);
                }
                if (!TextUtils.isEmpty(zwaveMsg.getParam6())) {
                    int cId = 0;
                    try {
                        cId = Integer.parseInt(zwaveMsg.getParam6());
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                    if (cId > 0) {
                        currDevice.groupChilds[groupId - 1][j] = cId;
                        j++;
                    }
                    _Debug("associated nodeId========" + cId);
                }
                // This is the fifth and last slot read. A report therefore fills at most five
                // entries, and the terminator below can land in slot 5, so a row needs at least
                // six cells.
                if (!TextUtils.isEmpty(zwaveMsg.getParam7())) {
                    int cId = 0;
                    try {
                        cId = Integer.parseInt(zwaveMsg.getParam7());
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                    if (cId > 0) {
                        currDevice.groupChilds[groupId - 1][j] = cId;
                        j++;
                    }
                    _Debug("associated nodeId========" + cId);
                }
                // terminate the child list of this group
                currDevice.groupChilds[groupId - 1][j] = 0;
            }
            // Routing when a result was awaited. State 2 lists the members. State 1 before removal
            // shows the members as targets. Any other case, add or remove after ASSOC_RMV, shows
            // the result and resets removeAssocDone. Example: in a remove, the first reply opens
            // the target panel and the second opens the result panel.
            if (enableViewAssoc) {
                if (assocState == 2) {
                    showViewAssociation();
                } else if (assocState == 1 && !removeAssocDone) {
                    showTargetDeviceLayout();
                } else {
                    showSuccessLayout();
                    removeAssocDone = false;
                }
                // Cleared so that a later ASSOC_RPT without a new request only refreshes
                // groupChilds and does not switch panels.
                enableViewAssoc = false;
            }
        }
    }

    /**
     * Returns to the start panel by showing chooseAssocLayout and hiding the other eight panels.
     * The back button calls it; it sends nothing and leaves runningTimer as it is.
     */
    void showMainPage() {
        LinearLayout cl = (LinearLayout) this.findViewById(R.id.chooseAssocLayout);
        cl.setVisibility(View.VISIBLE);
        RelativeLayout ll = (RelativeLayout) this.findViewById(R.id.assocLayout);
        ll.setVisibility(View.GONE);
        RelativeLayout gl = (RelativeLayout) this.findViewById(R.id.selectGroupLayout);
        gl.setVisibility(View.GONE);
        RelativeLayout wl = (RelativeLayout) this.findViewById(R.id.watingPageLayout);
        wl.setVisibility(View.GONE);
        RelativeLayout tl = (RelativeLayout) this.findViewById(R.id.timeoutLayout);
        tl.setVisibility(View.GONE);
        RelativeLayout adl = (RelativeLayout) this.findViewById(R.id.assocDeviceLayout);
        adl.setVisibility(View.GONE);
        RelativeLayout sl = (RelativeLayout) this.findViewById(R.id.successAssocLayout);
        sl.setVisibility(View.GONE);
        RelativeLayout vl = (RelativeLayout) this.findViewById(R.id.viewAssocLayout);
        vl.setVisibility(View.GONE);
        RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
        viewAGILayout.setVisibility(View.GONE);
    }

    /**
     * Shows the device-selection panel (assocLayout) and sets its prompt from assocState, so the
     * state must be set before the call. The three start options and assocGroupInfoOnClick do
     * that.
     */
    void showStep1Msg() {
        LinearLayout cl = (LinearLayout) this.findViewById(R.id.chooseAssocLayout);
        cl.setVisibility(View.GONE);
        RelativeLayout ll = (RelativeLayout) this.findViewById(R.id.assocLayout);
        ll.setVisibility(View.VISIBLE);
        RelativeLayout gl = (RelativeLayout) this.findViewById(R.id.selectGroupLayout);
        gl.setVisibility(View.GONE);
        RelativeLayout wl = (RelativeLayout) this.findViewById(R.id.watingPageLayout);
        wl.setVisibility(View.GONE);
        RelativeLayout tl = (RelativeLayout) this.findViewById(R.id.timeoutLayout);
        tl.setVisibility(View.GONE);
        RelativeLayout adl = (RelativeLayout) this.findViewById(R.id.assocDeviceLayout);
        adl.setVisibility(View.GONE);
        RelativeLayout sl = (RelativeLayout) this.findViewById(R.id.successAssocLayout);
        sl.setVisibility(View.GONE);
        RelativeLayout vl = (RelativeLayout) this.findViewById(R.id.viewAssocLayout);
        vl.setVisibility(View.GONE);
        RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
        viewAGILayout.setVisibility(View.GONE);
        TextView txt = (TextView) this.findViewById(R.id.selectDevTxt);
        // States 0, 1 and 2 each have their own prompt. Any other value, such as 3, gets the
        // group-info prompt.
        if (assocState == 1) {
            txt.setText(getString(R.string.rassociationSelectDevice));
        } else if (assocState == 0) {
            txt.setText(getString(R.string.associationSelectDevice));
        } else if (assocState == 2) {
            txt.setText(getString(R.string.vassociationSelectDevice));
        } else {
            txt.setText(getString(R.string.gassociationSelectDevice));
        }
    }

    /**
     * Enters group-info mode. State 3 makes the device tap require the group-info command class
     * and send ASSOC_GRP_INFO_GET, and makes the group tap ask for that group's info instead of
     * its members.
     */
    public void assocGroupInfoOnClick(View v) {
        //set the state to association group info
        assocState = 3;
        showStep1Msg();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same visibility set as showMainPage, so a restarted screen opens on the option list
        // whatever panel it was left on.
        LinearLayout cl = (LinearLayout) this.findViewById(R.id.chooseAssocLayout);
        cl.setVisibility(View.VISIBLE);
        RelativeLayout ll = (RelativeLayout) this.findViewById(R.id.assocLayout);
        ll.setVisibility(View.GONE);
        RelativeLayout gl = (RelativeLayout) this.findViewById(R.id.selectGroupLayout);
        gl.setVisibility(View.GONE);
        RelativeLayout wl = (RelativeLayout) this.findViewById(R.id.watingPageLayout);
        wl.setVisibility(View.GONE);
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.timeoutLayout);
        layout.setVisibility(View.GONE);
        RelativeLayout adl = (RelativeLayout) this.findViewById(R.id.assocDeviceLayout);
        adl.setVisibility(View.GONE);
        RelativeLayout sl = (RelativeLayout) this.findViewById(R.id.successAssocLayout);
        sl.setVisibility(View.GONE);
        RelativeLayout vl = (RelativeLayout) this.findViewById(R.id.viewAssocLayout);
        vl.setVisibility(View.GONE);
        RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
        viewAGILayout.setVisibility(View.GONE);

        TextView addAssoc = (TextView) this.findViewById(R.id.addAssoc);
        TextView viewAssoc = (TextView) this.findViewById(R.id.viewAssoc);
        TextView removeAssoc = (TextView) this.findViewById(R.id.removeAssoc);


        // Each option only sets assocState (add 0, view 2, remove 1) and opens step 1. No command
        // goes out until a device is tapped.
        addAssoc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                assocState = 0;
                showStep1Msg();
            }
        });

        viewAssoc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                assocState = 2;
                showStep1Msg();
            }
        });

        removeAssoc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                assocState = 1;
                showStep1Msg();
            }
        });

        // The close, finish, cancel and abort controls share one action: cancel the pending
        // timeout, then finish(). This keeps the timer task from posting showTimeoutPage for a
        // finishing screen.
        ImageButton closeBtn = (ImageButton) this.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (runningTimer != null) {
                    runningTimer.cancel();
                }
                runningTimer = null;
                finish();
            }
        });

        Button finishBtn = (Button) this.findViewById(R.id.finishBtn);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (runningTimer != null) {
                    runningTimer.cancel();
                }
                runningTimer = null;
                finish();
            }
        });

        Button cancelBtn = (Button) this.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (runningTimer != null) {
                    runningTimer.cancel();
                }
                runningTimer = null;
                finish();
            }
        });

        Button abortBtn = (Button) this.findViewById(R.id.abort);
        abortBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (runningTimer != null) {
                    runningTimer.cancel();
                }
                runningTimer = null;
                finish();
            }
        });

        // The device grid reads ZwaveRemote.savedDeviceList through ImageAdapter. With a null or
        // empty list the grid is hidden and the emptyDevice text is shown, and no device listener
        // is attached.
        GridView deviceList = (GridView) this.findViewById(R.id.deviceList);
        if (ZwaveRemote.savedDeviceList != null && ZwaveRemote.savedDeviceList.size() > 0) {
            deviceList.setAdapter(new ImageAdapter(this));
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ImageAdapter.getItem returns the ZwaveDevice at this position of
                    // savedDeviceList.
                    ZwaveDevice cInfo = (ZwaveDevice) parent.getItemAtPosition(position);
                    _Debug("support association===============" + cInfo.supportAssociation);
                    // supportAssociation > 0 opens the flow and 0 shows a toast. A negative value
                    // falls through both branches and nothing happens.
                    if (cInfo != null && cInfo.supportAssociation > 0) {
                        boolean isPassed = true;
                        boolean hasAssocGroupInfo = false;
                        // In state 3 the device must list the group-info class among the first
                        // totCmdClasses entries of cmdClasses, and the scan stops at the first
                        // match. A device with totCmdClasses 0 fails at once. Other states pass
                        // without scanning.
                        if (assocState == 3) {
                            isPassed = false;
                            if (cInfo.totCmdClasses > 0) {
                                for (int i = 0; i < cInfo.totCmdClasses; i++) {
                                    // 89 = association group info command class
                                    if (cInfo.cmdClasses[i] == ZwaveDevice.COMMAND_CLASS_ASSOCIATION_GRP_INFO) {
                                        isPassed = true;
                                        hasAssocGroupInfo = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (isPassed) {
                            // The tapped device becomes the source for the rest of the flow.
                            // nodeId is overwritten so that the later group commands go to this
                            // device.
                            currDevice = cInfo;
                            nodeId = cInfo.nodeId;
                            showWaitingLayout(cInfo);
                            // In state 3 a device that passed the scan gets ASSOC_GRP_INFO_GET
                            // without a group parameter. Every other accepted tap sends
                            // ASSOC_GROUP_GET, and the group panel appears when an ASSOC_GROUP_RPT
                            // comes in.
                            if (hasAssocGroupInfo) {
                                Mjview.sendStatus(cInfo.nodeId, generateAssociationGroupCmd(cInfo.nodeId, "ASSOC_GRP_INFO_GET", null));
                            } else {
                                Mjview.sendStatus(cInfo.nodeId, generateAssociationGroupCmd(cInfo.nodeId, "ASSOC_GROUP_GET", null));
                            }
                            // The Timer thread must not touch views, so the task hands
                            // showTimeoutPage to the UI thread with runOnUiThread. It fires 20 s
                            // after the request unless a report cancels the timer first.
                            TimerTask timeout = new TimerTask() {
                                @Override
                                public void run() {
                                    //alert time out
                                    AssociationUI.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            showTimeoutPage();
                                        }
                                    });

                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(timeout, ASSOCIATION_TIMEOUT);
                            // Any older pending timeout is cancelled, so only this request's timer
                            // can bring up the timeout panel.
                            if (runningTimer != null) {
                                runningTimer.cancel();
                            }
                            runningTimer = timer;
                        } else {
                            // Reached only in state 3 when the class scan found no group-info
                            // class.
                            Toast.makeText(AssociationUI.this, "This device does not support association group info", Toast.LENGTH_SHORT).show();
                        }
                    } else if (cInfo != null && cInfo.supportAssociation == 0) {
                        Toast.makeText(AssociationUI.this, "This device does not support association", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            deviceList.setVisibility(View.GONE);
            TextView emptyDevice = (TextView) this.findViewById(R.id.emptyDevice);
            emptyDevice.setVisibility(View.VISIBLE);
        }
        Button backBtn = (Button) this.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showMainPage();
            }
        });

        // Three frame animations on the waiting panel start 0, 2 and 4 s apart. Each start() is
        // posted to its view's queue, so it runs after the current onStart pass rather than inside
        // it. A missing ImageView is skipped.
        ImageView progress = (ImageView) this.findViewById(R.id.progress_bar1);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation =
                    (AnimationDrawable) progress.getDrawable();
            // setCallback binds the drawable to its ImageView for redraws, and setVisible(true,
            // true) restarts it from the first frame before start() runs.
            frameAnimation.setCallback(progress);
            frameAnimation.setVisible(true, true);

            progress.post(new Runnable() {
                public void run() {
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            });
        }
        ImageView progress2 = (ImageView) this.findViewById(R.id.progress_bar2);
        if (progress2 != null) {
            progress2.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation =
                    (AnimationDrawable) progress2.getDrawable();
            frameAnimation.setCallback(progress2);
            frameAnimation.setVisible(true, true);

            progress2.postDelayed(new Runnable() {
                public void run() {
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            }, 2000);
        }

        ImageView progress3 = (ImageView) this.findViewById(R.id.progress_bar3);
        if (progress3 != null) {
            progress3.setVisibility(View.VISIBLE);
            final AnimationDrawable frameAnimation =
                    (AnimationDrawable) progress3.getDrawable();
            frameAnimation.setCallback(progress3);
            frameAnimation.setVisible(true, true);

            progress3.postDelayed(new Runnable() {
                public void run() {
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            }, 4000);
        }

        // The view button shows the members already in currDevice.groupChilds without sending a
        // new ASSOC_GET.
        Button viewBtn = (Button) mActivity.findViewById(R.id.viewBtn);
        viewBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showViewAssociation();
            }
        });
        // Each start sends NETWORK_UPDATE at NETWORK level to node 1, through the same
        // Mjview.sendStatus path as device commands. No timer is armed for it and no report branch
        // above handles its reply.
        Mjview.sendStatus(1, generateNetworkCmd(1, "NETWORK_UPDATE", null));
    }

    /**
     * Builds a NETWORK-level MESSAGE element; msg, when not null, is inserted unchanged between
     * the tags. Example: cmdVal NETWORK_UPDATE with msg null gives <MESSAGE TYPE="COMMAND"
     * VALUE="NETWORK_UPDATE" LEVEL="NETWORK"></MESSAGE>.
     */
    private String generateNetworkCmd(int nodeId, String cmdVal, String msg) {
        StringBuffer sb = new StringBuffer();
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"NETWORK\">");
        if (msg != null) {
            sb.append(msg);
        }
        sb.append("</MESSAGE>");
        return sb.toString();
    }

    /**
     * Shows the group-info page and hides the other eight panels. It fills the page from fields
     * set by earlier reports: selectedGroup, groupName, profile1 and profile2, both event codes
     * joined by a space, and the decoded cmdList.
     */
    private void viewAGILayout() {
        RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
        viewAGILayout.setVisibility(View.VISIBLE);
        RelativeLayout ll = (RelativeLayout) mActivity.findViewById(R.id.assocLayout);
        ll.setVisibility(View.GONE);
        RelativeLayout gl = (RelativeLayout) mActivity.findViewById(R.id.selectGroupLayout);
        gl.setVisibility(View.GONE);
        RelativeLayout wl = (RelativeLayout) mActivity.findViewById(R.id.watingPageLayout);
        wl.setVisibility(View.GONE);
        RelativeLayout tl = (RelativeLayout) mActivity.findViewById(R.id.timeoutLayout);
        tl.setVisibility(View.GONE);
        RelativeLayout adl = (RelativeLayout) mActivity.findViewById(R.id.assocDeviceLayout);
        adl.setVisibility(View.GONE);
        RelativeLayout sl = (RelativeLayout) mActivity.findViewById(R.id.successAssocLayout);
        sl.setVisibility(View.GONE);
        RelativeLayout vl = (RelativeLayout) mActivity.findViewById(R.id.viewAssocLayout);
        vl.setVisibility(View.GONE);
        LinearLayout cl = (LinearLayout) mActivity.findViewById(R.id.chooseAssocLayout);
        cl.setVisibility(View.GONE);

        // These local TextViews shadow the groupName and cmdList fields, which is why the fields
        // are read through this below.
        TextView groupId = (TextView) mActivity.findViewById(R.id.groupId);
        TextView groupName = (TextView) mActivity.findViewById(R.id.groupName);
        TextView profileMSB = (TextView) mActivity.findViewById(R.id.profileMSB);
        TextView profileLSB = (TextView) mActivity.findViewById(R.id.profileLSB);
        TextView eventCode = (TextView) mActivity.findViewById(R.id.eventCode);
        TextView cmdList = (TextView) mActivity.findViewById(R.id.cmdList);

        groupId.setText("" + selectedGroup);
        groupName.setText(this.groupName);
        profileLSB.setText(this.profile1);
        profileMSB.setText(this.profile2);
        eventCode.setText(this.eventCode1 + " " + this.eventCode2);
        String s = "";
        // The list is decoded only if it contains a comma, so a single entry such as "32" leaves
        // the text empty. Each entry is parsed as a decimal integer.
        if (this.cmdList != null && this.cmdList.contains(",")) {
            String[] cmds = this.cmdList.split(",");
            if (cmds != null) {
                // Each entry becomes one line of the form "(value) name". Example "32,1": 32 is
                // looked up with getCmdClassName, whose case 0x20 gives "Basic". 1 is below 32 and
                // is not the first entry, so it is named by getCmdName(32, 1) using the entry just
                // before it.
                for (int i = 0; i < cmds.length; i++) {
                    int j = Integer.parseInt(cmds[i]);
                    // values below 32 are commands of the preceding command class
                    if (i > 0 && j < 32) {
                        // k is the entry immediately before this one, whatever its own value is.
                        int k = Integer.parseInt(cmds[i - 1]);
                        s += "(" + j + ") " + getCmdName(k, j) + "\n";
                    } else {
                        // The first entry and every entry of 32 or more are treated as class
                        // numbers, e.g. a first entry 0 gives "(0) No Operation".
                        s += "(" + j + ") " + getCmdClassName(j) + "\n";
                    }
                }
            }
        }

        // An empty string clears the view when nothing was decoded.
        cmdList.setText(s);
    }


    /**
     * Maps a command number to a label within its command class. It tests clz against the
     * ZwaveDevice constants in the order written, so the first equal constant wins, then switches
     * on cmd. It returns "Unknown" when no constant matches or the command has no case. A few
     * classes return one fixed label whatever cmd is. viewAGILayout calls it for entries below 32.
     */
    private String getCmdName(int clz, int cmd) {
        String ret = "Unknown";
        if (clz == ZwaveDevice.COMMAND_CLASS_NO_OPERATION) {
            // Only command 0x01 has a label here; any other cmd leaves "Unknown".
            switch (cmd) {
                case 0x01:
                    ret = "Version Cmd";
                    break;
                default:
                    break;
            }

        } else if (clz == ZwaveDevice.COMMAND_CLASS_BASIC) {
            // Set, Get and Report at 0x01 to 0x03. This three-case pattern recurs in many branches
            // below, e.g. cmd 0x02 gives "Get Cmd" and 0x04 gives "Unknown".
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;

            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_APPLICATION_STATUS) {
            switch (cmd) {
                case 0x01:
                    ret = "Busy Cmd";
                    break;
                case 0x02:
                    ret = "Rejected Request Cmd";
                    break;
                default:
                    break;
            }

        } else if (clz == ZwaveDevice.COMMAND_CLASS_HRV_CONTROL) {
            // Eleven commands, 0x01 to 0x0B, e.g. 0x0A gives "Mode Supported Get Cmd" while 0x0C
            // stays "Unknown".
            switch (cmd) {
                case 0x01:
                    ret = "Mode Set Cmd";
                    break;
                case 0x02:
                    ret = "Mode Get Cmd";
                    break;
                case 0x03:
                    ret = "Mode Report Cmd";
                    break;
                case 0x04:
                    ret = "Bypass Set Cmd";
                    break;
                case 0x05:
                    ret = "Bypass Get Cmd";
                    break;
                case 0x06:
                    ret = "Bypass Report Cmd";
                    break;
                case 0x07:
                    ret = "Ventilation Rate Set Cmd";
                    break;
                case 0x08:
                    ret = "Ventilation Rate Get Cmd";
                    break;
                case 0x09:
                    ret = "Ventilation Rate Report Cmd";
                    break;
                case 0x0A:
                    ret = "Mode Supported Get Cmd";
                    break;
                case 0x0B:
                    ret = "Mode Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_COLOR_CONTROL) { //color switch , level
            // Seven commands, 0x01 to 0x07, e.g. 0x05 gives "State Set Cmd" and 0x06 "Start
            // Capability Level Change Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Capability Get Cmd";
                    break;
                case 0x02:
                    ret = "Capability Report Cmd";
                    break;
                case 0x03:
                    ret = "State Get Cmd";
                    break;
                case 0x04:
                    ret = "State Report Cmd";
                    break;
                case 0x05:
                    ret = "State Set Cmd";
                    break;
                case 0x06:
                    ret = "Start Capability Level Change Cmd";
                    break;
                case 0x07:
                    ret = "Stop State Change Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_METER_TBL_PUSH) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SWITCH_MULTILEVEL) { //switch multilevel
            // Seven commands, the first three shared with the binary branch below, e.g. 0x04 gives
            // "Start Level Change Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Start Level Change Cmd";
                    break;
                case 0x05:
                    ret = "Stop Level Change Cmd";
                    break;
                case 0x06:
                    ret = "Supported Get Cmd";
                    break;
                case 0x07:
                    ret = "Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SWITCH_BINARY) {//switch binary
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_MULTI_CHANNEL_V3) {//multi channel
            // Numbering starts at 0x03, so cmd 0x01 and 0x02 stay "Unknown"; 0x0d gives "Cmd Encap
            // Cmd".
            switch (cmd) {
                case 0x03:
                    ret = "Version Cmd";
                    break;
                case 0x04:
                    ret = "Multi Instance Get Cmd";
                    break;
                case 0x05:
                    ret = "Multi Instance Report Cmd";
                    break;
                case 0x06:
                    ret = "Multi Instance Cmd Encap Cmd";
                    break;
                case 0x07:
                    ret = "End Point Get Cmd";
                    break;
                case 0x08:
                    ret = "End Point Report Cmd";
                    break;
                case 0x09:
                    ret = "Capability Get Cmd";
                    break;
                case 0x0a:
                    ret = "Capability Report Cmd";
                    break;
                case 0x0b:
                    ret = "End Point Find Cmd";
                    break;
                case 0x0c:
                    ret = "End Point Find Report Cmd";
                    break;
                case 0x0d:
                    ret = "Cmd Encap Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_MULTI_CMD) {//multi cmd
            switch (cmd) {
                case 0x01:
                    ret = "Cmd Encap Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_MANUFACTURER_SPECIFIC) {//manufacturer spec
            // Cases 0x02 and 0x04 to 0x07 only, so 0x01 and 0x03 fall to default and stay
            // "Unknown".
            switch (cmd) {
                case 0x02:
                    ret = "Version Cmd";
                    break;
                case 0x04:
                    ret = "Get Cmd";
                    break;
                case 0x05:
                    ret = "Report Cmd";
                    break;
                case 0x06:
                    ret = "Device Specific Get Cmd";
                    break;
                case 0x07:
                    ret = "Device Specific Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ZIP_PORTAL) {
            switch (cmd) {
                case 0x01:
                    ret = "Gateway Configuration Set Cmd";
                    break;
                case 0x02:
                    ret = "Gateway Configuration Status Cmd";
                    break;
                case 0x03:
                    ret = "Gateway Configuration Get Cmd";
                    break;
                case 0x04:
                    ret = "Gateway Configuration Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ZIP_GATEWAY) {
            // Thirteen commands, 0x01 to 0x0d, e.g. 0x08 gives "Unsolicited Destination Set Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Gateway Mode Set Cmd";
                    break;
                case 0x02:
                    ret = "Gateway Mode Get Cmd";
                    break;
                case 0x03:
                    ret = "Gateway Mode Report Cmd";
                    break;
                case 0x04:
                    ret = "Gateway Peer Set Cmd";
                    break;
                case 0x05:
                    ret = "Gateway Peer Get Cmd";
                    break;
                case 0x06:
                    ret = "Gateway Peer Report Cmd";
                    break;
                case 0x07:
                    ret = "Gateway Lock Set Cmd";
                    break;
                case 0x08:
                    ret = "Unsolicited Destination Set Cmd";
                    break;
                case 0x09:
                    ret = "Unsolicited Destination Get Cmd";
                    break;
                case 0x0a:
                    ret = "Unsolicited Destination Report Cmd";
                    break;
                case 0x0b:
                    ret = "Cmd Application Node Info Set Cmd";
                    break;
                case 0x0c:
                    ret = "Cmd Application Node Info Get Cmd";
                    break;
                case 0x0d:
                    ret = "Cmd Application Node Info Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_IP_CONFIGURATION) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Release Cmd";
                    break;
                case 0x05:
                    ret = "Renew Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ASSOCIATION_COMMAND_CONFIGURATION) {
            // Five commands, with the record-support pair at 0x01 and 0x02 and Set, Get, Report at
            // 0x03 to 0x05.
            switch (cmd) {
                case 0x01:
                    ret = "Records Supported Get Cmd";
                    break;
                case 0x02:
                    ret = "Records Supported Report Cmd";
                    break;
                case 0x03:
                    ret = "Set Cmd";
                    break;
                case 0x04:
                    ret = "Get Cmd";
                    break;
                case 0x05:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SCHEDULE) {//schedule command class
            // One label for the whole class; cmd is not consulted.
            ret = "Schedule";
        } else if (clz == ZwaveDevice.COMMAND_CLASS_THERMOSTAT_FAN_STATE) {
            // Starts at 0x02, so cmd 0x01 stays "Unknown".
            switch (cmd) {
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }

        } else if (clz == ZwaveDevice.COMMAND_CLASS_THERMOSTAT_SETPOINT) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Supported Get Cmd";
                    break;
                case 0x05:
                    ret = "Supported Report Cmd";
                    break;
                default:
                    break;
            }

        } else if (clz == ZwaveDevice.COMMAND_CLASS_PROPRIETARY) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ASSOCIATION_GRP_INFO) {
            // The group-info class's own commands, e.g. 0x05 gives "Cmd List Get Cmd" and 0x06
            // "Cmd List Report Cmd"; 0x07 and above stay "Unknown".
            switch (cmd) {
                case 0x01:
                    ret = "Group Name Get Cmd";
                    break;
                case 0x02:
                    ret = "Group Name Report Cmd";
                    break;
                case 0x03:
                    ret = "Group Info Get Cmd";
                    break;
                case 0x04:
                    ret = "Group Info Report Cmd";
                    break;
                case 0x05:
                    ret = "Cmd List Get Cmd";
                    break;
                case 0x06:
                    ret = "Cmd List Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_PROTECTION) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_LOCK) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_METER) {
            // Five commands; 0x05 returns "Reset" without the "Cmd" suffix the other labels carry.
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                case 0x03:
                    ret = "Supported Get Cmd";
                    break;
                case 0x04:
                    ret = "Supported Report Cmd";
                    break;
                case 0x05:
                    ret = "Reset";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SENSOR_MULTILEVEL) {
            // Case order does not matter in a switch. 0x06 is listed before 0x04, yet 0x04 still
            // gives "Get Cmd" and 0x06 "Supported Scale Report Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Supported Get Sensor Cmd";
                    break;
                case 0x02:
                    ret = "Supported Sensor Report Cmd";
                    break;
                case 0x03:
                    ret = "Supported Get Scale Cmd";
                    break;
                case 0x06:
                    ret = "Supported Scale Report Cmd";
                    break;
                case 0x04:
                    ret = "Get Cmd";
                    break;
                case 0x05:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SENSOR_BINARY) {
            // Starts at 0x02 like the fan-state branch, so 0x01 gives "Unknown".
            switch (cmd) {
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SECURITY_PANEL_ZONE) {
            // Six commands in Get/Report pairs: 0x01/0x02, 0x03/0x04 and 0x05/0x06; the sensor
            // branch below uses the same numbering.
            switch (cmd) {
                case 0x01:
                    ret = "Number Supported Get Cmd";
                    break;
                case 0x02:
                    ret = "Supported Report Cmd";
                    break;
                case 0x03:
                    ret = "Type Get Cmd";
                    break;
                case 0x04:
                    ret = "Type Report Cmd";
                    break;
                case 0x05:
                    ret = "State Get Cmd";
                    break;
                case 0x06:
                    ret = "State Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SECURITY_PANEL_ZONE_SENSOR) {
            switch (cmd) {
                case 0x01:
                    ret = "Installed Get Cmd";
                    break;
                case 0x02:
                    ret = "Installed Report Cmd";
                    break;
                case 0x03:
                    ret = "Type Get Cmd";
                    break;
                case 0x04:
                    ret = "Type Report Cmd";
                    break;
                case 0x05:
                    ret = "State Get Cmd";
                    break;
                case 0x06:
                    ret = "State Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ASSOCIATION) {
            // Groupings commands sit at 0x05 and 0x06 and the specific-group pair at 0x0B and
            // 0x0C. 0x07 to 0x0A have no case and stay "Unknown".
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Remove Cmd";
                    break;
                case 0x05:
                    ret = "Groupings Get Cmd";
                    break;
                case 0x06:
                    ret = "Groupings Report Cmd";
                    break;
                case 0x0B:
                    ret = "Specific Group Get Cmd";
                    break;
                case 0x0C:
                    ret = "Specific Group Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_THERMOSTAT_HEATING) {
            // Has gaps: 0x07, 0x08 and 0x0E to 0x10 stay "Unknown", while 0x11 gives "Timed Off
            // Set Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Mode Set Cmd";
                    break;
                case 0x02:
                    ret = "Mode Get Cmd";
                    break;
                case 0x03:
                    ret = "Mode Report Cmd";
                    break;
                case 0x04:
                    ret = "Setpoint Set Cmd";
                    break;
                case 0x05:
                    ret = "Setpoint Get Cmd";
                    break;
                case 0x06:
                    ret = "Setpoint Report Cmd";
                    break;
                case 0x09:
                    ret = "Relay Status Get Cmd";
                    break;
                case 0x0A:
                    ret = "Relay Status Report Cmd";
                    break;
                case 0x0B:
                    ret = "Status Set Cmd";
                    break;
                case 0x0C:
                    ret = "Status Get Cmd";
                    break;
                case 0x0D:
                    ret = "Status Report Cmd";
                    break;
                case 0x11:
                    ret = "Timed Off Set Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_BASIC_WINDOW_COVERING) {
            switch (cmd) {
                case 0x01:
                    ret = "Start Level Change Cmd";
                    break;
                case 0x02:
                    ret = "Stop Level Change Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_NODE_NAMING) {
            // Six commands: the name triple at 0x01 to 0x03 and the location triple at 0x04 to
            // 0x06.
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Location Set Cmd";
                    break;
                case 0x05:
                    ret = "Location Get Cmd";
                    break;
                case 0x06:
                    ret = "Location Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_CLOCK) {
            // Numbering starts at 0x04: 0x04 Set, 0x05 Get, 0x06 Report; 0x01 to 0x03 stay
            // "Unknown".
            switch (cmd) {
                case 0x04:
                    ret = "Set Cmd";
                    break;
                case 0x05:
                    ret = "Get Cmd";
                    break;
                case 0x06:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_WAKE_UP) {
            // Cases 0x02 and 0x04 to 0x0A, so 0x03 stays "Unknown" and 0x08 gives "No more
            // information Cmd".
            switch (cmd) {
                case 0x02:
                    ret = "Version Cmd";
                    break;
                case 0x04:
                    ret = "Interval Set Cmd";
                    break;
                case 0x05:
                    ret = "Interval Get Cmd";
                    break;
                case 0x06:
                    ret = "Interval Report Cmd";
                    break;
                case 0x07:
                    ret = "Notification Cmd";
                    break;
                case 0x08:
                    ret = "No more information Cmd";
                    break;
                case 0x09:
                    ret = "Interval Capabilities Get Cmd";
                    break;
                case 0x0A:
                    ret = "Interval Capabilities Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_REMOTE_ASSOCIATION) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_REMOTE_ASSOCIATION_ACTIVATE) {
            switch (cmd) {
                case 0x01:
                    ret = "Activate Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_GROUPING_NAME) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_THERMOSTAT_OPERATING_STATE) {
            switch (cmd) {
                case 0x01:
                    ret = "Version Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SCREEN_MD) {
            // 0x02 falls through to 0x03, so both give "Report Cmd"; the screen-attributes branch
            // next uses the same pattern.
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SCREEN_ATTRIBUTES) {
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SIMPLE_AV_CONTROL) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Supported Get Cmd";
                    break;
                case 0x05:
                    ret = "Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ENERGY_PRODUCTION) {
            switch (cmd) {
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_DOOR_LOCK) {
            // Six commands: the plain triple at 0x01 to 0x03 and the configuration triple at 0x04
            // to 0x06.
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Configuration Set Cmd";
                    break;
                case 0x05:
                    ret = "Configuration Get Cmd";
                    break;
                case 0x06:
                    ret = "Configuration Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SCHEDULE_ENTRY_LOCK) {
            // Sixteen commands, 0x01 to 0x10, e.g. 0x0E gives "Daily Repeating Get Cmd" and 0x10
            // "Daily Repeating Set Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Enable Set Cmd";
                    break;
                case 0x02:
                    ret = "Enable All Set Cmd";
                    break;
                case 0x03:
                    ret = "Weekday Set Cmd";
                    break;
                case 0x04:
                    ret = "Weekday get Cmd";
                    break;
                case 0x05:
                    ret = "Weekday Report Cmd";
                    break;
                case 0x06:
                    ret = "Yearday Set Cmd";
                    break;
                case 0x07:
                    ret = "Yearday Get Cmd";
                    break;
                case 0x08:
                    ret = "Yearday Report Cmd";
                    break;
                case 0x09:
                    ret = "Type Supported Get Cmd";
                    break;
                case 0x0A:
                    ret = "Type Supported Report Cmd";
                    break;
                case 0x0B:
                    ret = "Time Offset Get Cmd";
                    break;
                case 0x0C:
                    ret = "Time Offset Report Cmd";
                    break;
                case 0x0D:
                    ret = "Time Offset Set Cmd";
                    break;
                case 0x0E:
                    ret = "Daily Repeating Get Cmd";
                    break;
                case 0x0F:
                    ret = "Daily Repeating Report Cmd";
                    break;
                case 0x10:
                    ret = "Daily Repeating Set Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_DOOR_LOCK_LOGGING) {
            switch (cmd) {
                case 0x01:
                    ret = "Records Supported Get Cmd";
                    break;
                case 0x02:
                    ret = "Records Supported Report Cmd";
                    break;
                case 0x03:
                    ret = "Get Cmd";
                    break;
                case 0x04:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_DEVICE_RESET_LOCALLY) {
            switch (cmd) {
                case 0x01:
                    ret = "Notification Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_THERMOSTAT_MODE) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Supported Get Cmd";
                    break;
                case 0x05:
                    ret = "Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_DCP_CONFIG) {
            // Cases are listed out of order; 0x01 to 0x04 give Supported Get, Supported Report,
            // Set and Remove.
            switch (cmd) {
                case 0x04:
                    ret = "Remove Cmd";
                    break;
                case 0x03:
                    ret = "Set Cmd";
                    break;
                case 0x01:
                    ret = "Supported Get Cmd";
                    break;
                case 0x02:
                    ret = "Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_FIRMWARE_UPDATE_MD) {
            // Seven commands, 0x01 to 0x07, e.g. 0x07 gives "Update Status Report Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                case 0x03:
                    ret = "Update Request Get Cmd";
                    break;
                case 0x04:
                    ret = "Update Request Report Cmd";
                    break;
                case 0x05:
                    ret = "Update Get Cmd";
                    break;
                case 0x06:
                    ret = "Update Report Cmd";
                    break;
                case 0x07:
                    ret = "Update Status Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ZWAVEPLUS_INFO) {
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_VERSION) {
            // Apart from 0x02, labels sit at 0x11 to 0x14, so e.g. 0x01 and 0x03 stay "Unknown"
            // and 0x13 gives "Cmd Class Get Cmd".
            switch (cmd) {
                case 0x02:
                    ret = "Version Cmd";
                    break;
                case 0x11:
                    ret = "Get Cmd";
                    break;
                case 0x12:
                    ret = "Report Cmd";
                    break;
                case 0x13:
                    ret = "Cmd Class Get Cmd";
                    break;
                case 0x14:
                    ret = "Cmd Class Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_NETWORK_MANAGEMENT_PROXY) {
            switch (cmd) {
                case 0x01:
                    ret = "Node List Get Cmd";
                    break;
                case 0x02:
                    ret = "Node List Report Cmd";
                    break;
                case 0x03:
                    ret = "Node Info Cached Get Cmd";
                    break;
                case 0x04:
                    ret = "Node Info Cached Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_CENTRAL_SCENE) {
            switch (cmd) {
                case 0x01:
                    ret = "Scene Supported Get Cmd";
                    break;
                case 0x02:
                    ret = "Scene Supported Report Cmd";
                    break;
                case 0x03:
                    ret = "Notification Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ALARM) {
            // Eight commands, 0x01 to 0x08, with 0x01 and 0x02 written last, e.g. 0x01 gives
            // "Event Supported Get Cmd".
            switch (cmd) {
                case 0x03:
                    ret = "Version Cmd";
                    break;
                case 0x04:
                    ret = "Get Cmd";
                    break;
                case 0x05:
                    ret = "Report Cmd";
                    break;
                case 0x06:
                    ret = "Set Cmd";
                    break;
                case 0x07:
                    ret = "Supported Get Cmd";
                    break;
                case 0x08:
                    ret = "Supported Report Cmd";
                    break;
                case 0x01:
                    ret = "Event Supported Get Cmd";
                    break;
                case 0x02:
                    ret = "Event Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_MANUFACTURER_PROPRIETARY) {
            // One label for any cmd of this class.
            ret = "Manufacturer Proprietary Cmd";
        } else if (clz == ZwaveDevice.COMMAND_CLASS_DMX) {
            // Six commands, e.g. 0x06 gives "Data 40 Cmd"; 0x07 and above stay "Unknown".
            switch (cmd) {
                case 0x01:
                    ret = "Address set Cmd";
                    break;
                case 0x02:
                    ret = "Address Get Cmd";
                    break;
                case 0x03:
                    ret = "Address Report Cmd";
                    break;
                case 0x04:
                    ret = "Capability Get Cmd";
                    break;
                case 0x05:
                    ret = "Capability Report Cmd";
                    break;
                case 0x06:
                    ret = "Data 40 Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SWITCH_TOGGLE_BINARY) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SCENE_ACTIVATION) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SCENE_ACTUATOR_CONF) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SCENE_CONTROLLER_CONF) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_APPLIANCE) {
            switch (cmd) {
                case 0x01:
                    ret = "Type Get Cmd";
                    break;
                case 0x02:
                    ret = "Type Report Cmd";
                    break;
                case 0x03:
                    ret = "Program Supported Get Cmd";
                    break;
                case 0x04:
                    ret = "Program Supported Report Cmd";
                    break;
                case 0x05:
                    ret = "Set Cmd";
                    break;
                case 0x06:
                    ret = "Get Cmd";
                    break;
                case 0x07:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_MTP_WINDOW_COVERING) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_BARRIER_OPERATOR) {
            // Eight commands: the triple at 0x01 to 0x03, then the signal group at 0x04 to 0x08.
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Signal Supported Get Cmd";
                    break;
                case 0x05:
                    ret = "Signal Supported Report Cmd";
                    break;
                case 0x06:
                    ret = "Signal Set Cmd";
                    break;
                case 0x07:
                    ret = "Signal Get Cmd";
                    break;
                case 0x08:
                    ret = "Signal Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SENSOR_ALARM) {
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                case 0x03:
                    ret = "Supported Get Cmd";
                    break;
                case 0x04:
                    ret = "Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_NETWORK_MANAGEMENT_PRIMARY) {
            // Fixed label for this class, whatever cmd is.
            ret = "Network Management Primary";
        } else if (clz == ZwaveDevice.COMMAND_CLASS_AV_TAGGING_MD) {
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_AV_CONTENT_SEARCH_MD) {
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_AV_CONTENT_DIRECTORY_MD) {
            // Eight commands, e.g. 0x05 gives "Child Count Get Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                case 0x03:
                    ret = "By Letter Get Cmd";
                    break;
                case 0x04:
                    ret = "By Letter Report Cmd";
                    break;
                case 0x05:
                    ret = "Child Count Get Cmd";
                    break;
                case 0x06:
                    ret = "Child Count Report Cmd";
                    break;
                case 0x07:
                    ret = "Match Item To Renderer Get Cmd";
                    break;
                case 0x08:
                    ret = "Match Item To Renderer Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SENSOR_CONFIGURATION) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_PREPAYMENT) {
            switch (cmd) {
                case 0x01:
                    ret = "Balance Get Cmd";
                    break;
                case 0x02:
                    ret = "Balance Report Cmd";
                    break;
                case 0x03:
                    ret = "Supported Get Cmd";
                    break;
                case 0x04:
                    ret = "Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_DCP_MONITOR) {
            switch (cmd) {
                case 0x01:
                    ret = "List Get Cmd";
                    break;
                case 0x02:
                    ret = "List Report Cmd";
                    break;
                case 0x03:
                    ret = "Event Status Get Cmd";
                    break;
                case 0x04:
                    ret = "Event Status Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_METER_TBL_CONFIG) {
            switch (cmd) {
                case 0x01:
                    ret = "Point ADM No Set Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_METER_TBL_MONITOR) {
            // Fifteen commands, 0x01 to 0x0F, e.g. 0x0E gives "Historical Data Get Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Table Point ADM No Get Cmd";
                    break;
                case 0x02:
                    ret = "Table Point ADM No Report Cmd";
                    break;
                case 0x03:
                    ret = "Table ID Get Cmd";
                    break;
                case 0x04:
                    ret = "Table ID Report Cmd";
                    break;
                case 0x05:
                    ret = "Capability Get Cmd";
                    break;
                case 0x06:
                    ret = "Report Cmd";
                    break;
                case 0x07:
                    ret = "Status Supported Get Cmd";
                    break;
                case 0x08:
                    ret = "Status Supported Report Cmd";
                    break;
                case 0x09:
                    ret = "Status Depth Get Cmd";
                    break;
                case 0x0A:
                    ret = "Status Date Get Cmd";
                    break;
                case 0x0B:
                    ret = "Status Report Cmd";
                    break;
                case 0x0C:
                    ret = "Current Data Get Cmd";
                    break;
                case 0x0D:
                    ret = "Current Data Report Cmd";
                    break;
                case 0x0E:
                    ret = "Historical Data Get Cmd";
                    break;
                case 0x0F:
                    ret = "Historical Data Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_THERMOSTAT_SETBACK) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_NETWORK_MANAGEMENT_BASIC) {
            // Seven commands, e.g. 0x03 gives "Network Update Request Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Learn Mode Set Cmd";
                    break;
                case 0x02:
                    ret = "Learn Mode Status Cmd";
                    break;
                case 0x03:
                    ret = "Network Update Request Cmd";
                    break;
                case 0x04:
                    ret = "Network Update Request Status Cmd";
                    break;
                case 0x05:
                    ret = "Node Information Send Cmd";
                    break;
                case 0x06:
                    ret = "Default Set Cmd";
                    break;
                case 0x07:
                    ret = "Default Set Complete Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SECURITY_PANEL_MODE) {
            switch (cmd) {
                case 0x01:
                    ret = "Supported Get Cmd";
                    break;
                case 0x02:
                    ret = "Supported Report Cmd";
                    break;
                case 0x03:
                    ret = "Get Cmd";
                    break;
                case 0x04:
                    ret = "Report Cmd";
                    break;
                case 0x05:
                    ret = "Set Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_MARK) {
            // Single label regardless of cmd.
            ret = "Mark Cmd";
        } else if (clz == ZwaveDevice.COMMAND_CLASS_TARIFF_TBL_MONITOR) {
            switch (cmd) {
                case 0x01:
                    ret = "Supplier Get Cmd";
                    break;
                case 0x02:
                    ret = "Supplier Report Cmd";
                    break;
                case 0x03:
                    ret = "Get Cmd";
                    break;
                case 0x04:
                    ret = "Report Cmd";
                    break;
                case 0x05:
                    ret = "Cost Get Cmd";
                    break;
                case 0x06:
                    ret = "Cost Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_RATE_TBL_CONFIG) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Remove Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_TARIFF_CONFIG) {
            switch (cmd) {
                case 0x01:
                    ret = "Supplier Set Cmd";
                    break;
                case 0x02:
                    ret = "Set Cmd";
                    break;
                case 0x03:
                    ret = "Remove Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_RATE_TBL_MONITOR) {
            // Ten commands, 0x01 to 0x0a, e.g. 0x05 gives "Active Rate Get Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Supported Get Cmd";
                    break;
                case 0x02:
                    ret = "Supported Report Cmd";
                    break;
                case 0x03:
                    ret = "Get Cmd";
                    break;
                case 0x04:
                    ret = "Report Cmd";
                    break;
                case 0x05:
                    ret = "Active Rate Get Cmd";
                    break;
                case 0x06:
                    ret = "Active Rate Report Cmd";
                    break;
                case 0x07:
                    ret = "Current Data Get Cmd";
                    break;
                case 0x08:
                    ret = "Current Data Report Cmd";
                    break;
                case 0x09:
                    ret = "Historical Data Get Cmd";
                    break;
                case 0x0a:
                    ret = "Historical Data Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ZIP) {
            // Cases 0x01, 0x03 and 0x04, so 0x02 stays "Unknown".
            switch (cmd) {
                case 0x01:
                    ret = "Node Advertisement Cmd";
                    break;
                case 0x03:
                    ret = "Node Solicitation Cmd";
                    break;
                case 0x04:
                    ret = "INV Node Solicitation Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SWITCH_ALL) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Switch All On Cmd";
                    break;
                case 0x05:
                    ret = "Switch All Off Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SWITCH_TOGGLE_MULTILEVEL) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Start Level Change Cmd";
                    break;
                case 0x05:
                    ret = "Stop Level Change Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_METER_PULSE) {
            // Cases 0x01, 0x04 and 0x05, so 0x02 and 0x03 stay "Unknown".
            switch (cmd) {
                case 0x01:
                    ret = "Version Cmd";
                    break;
                case 0x04:
                    ret = "Get Cmd";
                    break;
                case 0x05:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_BASIC_TARIFF_INFO) {
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_HRV_STATUS) {
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                case 0x03:
                    ret = "Supported Get Cmd";
                    break;
                case 0x04:
                    ret = "Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_THERMOSTAT_FAN_MODE) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Supported Get Cmd";
                    break;
                case 0x05:
                    ret = "Supported Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_CLIMATE_CONTROL_SCHEDULE) {
            // Eight commands, e.g. 0x06 gives "Override Set Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Changed Get Cmd";
                    break;
                case 0x05:
                    ret = "Changed Report Cmd";
                    break;
                case 0x06:
                    ret = "Override Set Cmd";
                    break;
                case 0x07:
                    ret = "Override Get Cmd";
                    break;
                case 0x08:
                    ret = "Override Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_CRC_16_ENCAP) {
            // This and the next branch return a fixed label for every cmd.
            ret = "CRC 16 Encap";
        } else if (clz == ZwaveDevice.COMMAND_CLASS_APPLICATION_CAPABILITY) {
            ret = "Version";
        } else if (clz == ZwaveDevice.COMMAND_CLASS_IP_ASSOCIATION) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Remove Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_ANTITHEFT) {
            // Cases are out of order: 0x01 gives "Set Cmd", 0x02 "Get Cmd", 0x03 "Report Cmd".
            switch (cmd) {
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_USER_CODE) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Users Number Get Cmd";
                    break;
                case 0x05:
                    ret = "Users Number Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_CONFIGURATION) {
            // Cases 0x02 and 0x04 to 0x09 in mixed order, so 0x03 stays "Unknown" and 0x07 gives
            // "Bulk Set Cmd".
            switch (cmd) {
                case 0x02:
                    ret = "Version Cmd";
                    break;
                case 0x08:
                    ret = "Bulk Get Cmd";
                    break;
                case 0x09:
                    ret = "Bulk Report Cmd";
                    break;
                case 0x07:
                    ret = "Bulk Set Cmd";
                    break;
                case 0x05:
                    ret = "Get Cmd";
                    break;
                case 0x06:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Set Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_POWERLEVEL) {
            // Six commands: the triple at 0x01 to 0x03 and the test-node triple at 0x04 to 0x06.
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Test Node Set Cmd";
                    break;
                case 0x05:
                    ret = "Test Node Get Cmd";
                    break;
                case 0x06:
                    ret = "Test Node Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_HAIL) {
            switch (cmd) {
                case 0x01:
                    ret = "Version Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_INDICATOR || clz == ZwaveDevice.COMMAND_CLASS_LANGUAGE || clz == ZwaveDevice.COMMAND_CLASS_TIME_PARAMETERS || clz == ZwaveDevice.COMMAND_CLASS_GEOGRAPHIC_LOCATION) {
            // Four classes share one switch, so cmd 0x02 gives "Get Cmd" for any of them.
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_TIME) {
            // Seven commands, e.g. 0x03 gives "Date Get Cmd" and 0x05 "Time Offset Set Cmd".
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                case 0x03:
                    ret = "Date Get Cmd";
                    break;
                case 0x04:
                    ret = "Date Report Cmd";
                    break;
                case 0x05:
                    ret = "Time Offset Set Cmd";
                    break;
                case 0x06:
                    ret = "Time Offset Get Cmd";
                    break;
                case 0x07:
                    ret = "Time Offset Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_MULTI_CHANNEL_ASSOCIATION_V2) {
            // Six commands, 0x01 to 0x06, with the same labels as the first six of the association
            // branch.
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                case 0x02:
                    ret = "Get Cmd";
                    break;
                case 0x03:
                    ret = "Report Cmd";
                    break;
                case 0x04:
                    ret = "Remove Cmd";
                    break;
                case 0x05:
                    ret = "Groupings Get Cmd";
                    break;
                case 0x06:
                    ret = "Groupings Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_AV_RENDERER_STATUS) {
            switch (cmd) {
                case 0x01:
                    ret = "Get Cmd";
                    break;
                case 0x02:
                    ret = "Report Cmd";
                    break;
                default:
                    break;
            }
        } else if (clz == ZwaveDevice.COMMAND_CLASS_SILENCE_ALARM) {
            switch (cmd) {
                case 0x01:
                    ret = "Set Cmd";
                    break;
                default:
                    break;
            }
        }
        else if (clz == ZwaveDevice.COMMAND_CLASS_PREPAYMENT_ENCAPSULATION) {
            // Fixed label for this class, whatever cmd is.
            ret = "Prepayment Encapsulation";
        }

        // ret is still "Unknown" here when no branch or case matched.
        return ret;
    }

    /**
     * Names a command class from its number using literal hex cases, not the ZwaveDevice constants
     * used by getCmdName. viewAGILayout calls it for the first entry and for every entry of 32 or
     * more. Unlisted numbers, including negatives, return "Unknown".
     */
    private String getCmdClassName(int cmdClz) {
        String ret = "Unknown";
        switch (cmdClz) {
            // 0x00 is the only value below 0x20 with a name, so 0x01 to 0x1F stay "Unknown". 0x20
            // is 32, the threshold viewAGILayout uses.
            case 0x00:
                ret = "No Operation";
                break;
            case 0x20:
                ret = "Basic";
                break;
            case 0x21:
                ret = "Controller Replication";
                break;
            case 0x22:
                ret ="Application Status";
                break;
            case 0x23:
                ret = "Zip";
                break;
            case 0x24:
                ret = "Security Panel Mode";
                break;
            case 0x25:
                ret = "Switch Binary";
                break;
            case 0x26:
                ret = "Switch Multilevel";
                break;
            case 0x27:
                ret = "Switch All";
                break;
            case 0x28:
                ret = "Switch Toggle Binary";
                break;
            case 0x29:
                ret = "Switch Toggle Multilevel";
                break;
            // Keys run without gaps from 0x20 to 0x66, e.g. 0x2A gives "Chimney Fan".
            case 0x2A:
                ret = "Chimney Fan";
                break;
            case 0x2B:
                ret = "Scene Activation";
                break;
            case 0x2C:
                ret = "Scene Actuator Conf";
                break;
            case 0x2D:
                ret = "Scene Controller Conf";
                break;
            case 0x2E:
                ret = "Security Panel Zone";
                break;
            case 0x2F:
                ret = "Security Panel Zone Sensor";
                break;
            case 0x30:
                ret = "Sensor Binary";
                break;
            case 0x31:
                ret = "Sensor Multilevel";
                break;
            case 0x32:
                ret = "Meter";
                break;
            case 0x33:
                ret = "Color Control";
                break;
            case 0x34:
                ret = "Network Management Inclusion";
                break;
            case 0x35:
                ret = "Meter Pulse";
                break;
            case 0x36:
                ret = "Basic Tariff Info";
                break;
            case 0x37:
                ret = "HRV Status";
                break;
            case 0x38:
                ret = "Thermostat Heating";
                break;
            case 0x39:
                ret = "HRV Control";
                break;
            case 0x3A:
                ret = "DCP Config";
                break;
            case 0x3B:
                ret = "DCP Monitor";
                break;
            case 0x3C:
                ret = "Meter Tbl Config";
                break;
            case 0x3D:
                ret = "Meter Tbl Monitor";
                break;
            case 0x3E:
                ret = "Meter Tbl Push";
                break;
            case 0x3F:
                ret = "Prepayment";
                break;
            case 0x40:
                ret = "Thermostat Mode";
                break;
            case 0x41:
                ret = "Prepayment Encapsulation";
                break;
            case 0x42:
                ret = "Thermostat Operating State";
                break;
            case 0x43:
                ret = "Thermostat Setpoint";
                break;
            case 0x44:
                ret = "Thermostat Fan Mode";
                break;
            case 0x45:
                ret = "Thermostat Fan State";
                break;
            case 0x46:
                ret = "Control Scedule";
                break;
            case 0x47:
                ret = "Thermostat Setback";
                break;
            case 0x48:
                ret = "Rate Tbl Config";
                break;
            case 0x49:
                ret = "Rate Tbl Monitor";
                break;
            case 0x4A:
                ret = "Tariff Config";
                break;
            case 0x4B:
                ret = "Tariff Tbl Monitor";
                break;
            case 0x4C:
                ret = "Door lock logging";
                break;
            case 0x4D:
                ret = "Network Management Basic";
                break;
            case 0x4E:
                ret = "Schedule Entry Lock";
                break;
            case 0x4F:
                ret = "Zip 6LowPan";
                break;
            case 0x50:
                ret = "Basic Window Covering";
                break;
            case 0x51:
                ret = "MTP Window Covering";
                break;
            case 0x52:
                ret = "Network Management Proxy";
                break;
            case 0x53:
                ret = "Schedule";
                break;
            case 0x54:
                ret = "Network Management Primary";
                break;
            case 0x55:
                ret = "Transport Service";
                break;
            case 0x56:
                ret = "CRC 16 Encap";
                break;
            case 0x57:
                ret = "Application Capability";
                break;
            case 0x58:
                ret = "Zip ND";
                break;
            case 0x59:
                ret = "Assocition Group Info";
                break;
            case 0x5A:
                ret = "Device Reset Locally";
                break;
            case 0x5B:
                ret = "Central Scene";
                break;
            case 0x5C:
                ret = "IP Association";
                break;
            case 0x5D:
                ret = "Antitheft";
                break;
            case 0x5E:
                ret = "Zwaveplus Info";
                break;
            case 0x5F:
                ret = "Zip Gateway";
                break;
            case 0x60:
                ret = "Multi Channel";
                break;
            case 0x61:
                ret = "Zip Portal";
                break;
            case 0x62:
                ret = "Door lock";
                break;
            case 0x63:
                ret = "User Code";
                break;
            case 0x64:
                ret = "Appliance";
                break;
            case 0x65:
                ret = "DMX";
                break;
            case 0x66:
                ret = "Barrier Operator";
                break;
            // Numbering resumes at 0x70, so 0x67 to 0x6F stay "Unknown".
            case 0x70:
                ret = "Configuration";
                break;
            case 0x71:
                ret = "Alarm/Notification";
                break;
            case 0x72:
                ret = "Manufacturer Specific";
                break;
            case 0x73:
                ret = "Powerlevel";
                break;
            // 0x74 has no case and stays "Unknown".
            case 0x75:
                ret = "Protection";
                break;
            case 0x76:
                ret = "Lock";
                break;
            case 0x77:
                ret = "Node Naming";
                break;
            // 0x78 and 0x79 have no case.
            case 0x7A:
                ret = "Firmware Update MD";
                break;
            case 0x7B:
                ret = "Grouping Name";
                break;
            case 0x7C:
                ret = "Remote Association Activate";
                break;
            case 0x7D:
                ret = "Remote Association";
                break;
            // 0x7E to 0x80 have no case; 0x81 gives "Clock".
            case 0x81:
                ret = "Clock";
                break;
            case 0x82:
                ret = "Hail";
                break;
            // 0x83 has no case.
            case 0x84:
                ret = "Wake up";
                break;
            case 0x85:
                ret = "Association";
                break;
            case 0x86:
                ret = "Version";
                break;
            case 0x87:
                ret = "Indicator";
                break;
            case 0x88:
                ret = "Proprietary";
                break;
            case 0x89:
                ret = "Language";
                break;
            case 0x8A:
                ret = "Time";
                break;
            case 0x8B:
                ret = "Time Parameters";
                break;
            case 0x8C:
                ret = "Geographic Location";
                break;
            // 0x8D has no case; 0x8E gives "Multi Channel Association".
            case 0x8E:
                ret = "Multi Channel Association";
                break;
            case 0x8F:
                ret = "Multi CMD";
                break;
            case 0x90:
                ret = "Energy Production";
                break;
            case 0x91:
                ret = "Manufacturer Proprietary";
                break;
            case 0x92:
                ret = "Screen MD";
                break;
            case 0x93:
                ret = "Screen Attributes";
                break;
            case 0x94:
                ret = "Simple AV Control";
                break;
            case 0x95:
                ret = "AV Content Directory MD";
                break;
            case 0x96:
                ret = "AV Renderer Status";
                break;
            case 0x97:
                ret = "AV Content Search MD";
                break;
            case 0x98:
                ret = "Security";
                break;
            case 0x99:
                ret = "AV Tagging MD";
                break;
            case 0x9A:
                ret = "IP Configuration";
                break;
            case 0x9B:
                ret = "Association Command Configuration";
                break;
            case 0x9C:
                ret = "Sensor Alarm";
                break;
            case 0x9D:
                ret = "Silence Alarm";
                break;
            case 0x9E:
                ret = "Sensor Configuration";
                break;
            // 0x9F to 0xEE have no case and nothing above 0xF0 is listed, so e.g. 0xA0 or 0xFF
            // gives "Unknown".
            case 0xEF:
                ret = "Mark";
                break;
            case 0xF0:
                ret = "Non Interoperable";
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Shows the timeout panel and hides the other eight. It is static so the anonymous timer tasks
     * can call it, and every caller in this class posts it with runOnUiThread.
     */
    static void showTimeoutPage() {
        RelativeLayout ll = (RelativeLayout) mActivity.findViewById(R.id.assocLayout);
        ll.setVisibility(View.GONE);
        RelativeLayout gl = (RelativeLayout) mActivity.findViewById(R.id.selectGroupLayout);
        gl.setVisibility(View.GONE);
        RelativeLayout wl = (RelativeLayout) mActivity.findViewById(R.id.watingPageLayout);
        wl.setVisibility(View.GONE);
        RelativeLayout tl = (RelativeLayout) mActivity.findViewById(R.id.timeoutLayout);
        tl.setVisibility(View.VISIBLE);
        RelativeLayout adl = (RelativeLayout) mActivity.findViewById(R.id.assocDeviceLayout);
        adl.setVisibility(View.GONE);
        RelativeLayout sl = (RelativeLayout) mActivity.findViewById(R.id.successAssocLayout);
        sl.setVisibility(View.GONE);
        RelativeLayout vl = (RelativeLayout) mActivity.findViewById(R.id.viewAssocLayout);
        vl.setVisibility(View.GONE);
        LinearLayout cl = (LinearLayout) mActivity.findViewById(R.id.chooseAssocLayout);
        cl.setVisibility(View.GONE);
        RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
        viewAGILayout.setVisibility(View.GONE);
    }

    /**
     * Shows the group panel for a group count given as text. Empty text returns at once without
     * changing panels. Text that does not parse counts as 0 and brings up the no-group message. It
     * also attaches the group-tap listener, whose action depends on assocState at the moment of
     * the tap.
     */
    void showGroupLayout(String tGroup) {
        if (!TextUtils.isEmpty(tGroup)) {
            int totGroup = 0;
            try {
                totGroup = Integer.parseInt(tGroup);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            LinearLayout cl = (LinearLayout) mActivity.findViewById(R.id.chooseAssocLayout);
            cl.setVisibility(View.GONE);
            RelativeLayout ll = (RelativeLayout) mActivity.findViewById(R.id.assocLayout);
            ll.setVisibility(View.GONE);
            RelativeLayout gl = (RelativeLayout) mActivity.findViewById(R.id.selectGroupLayout);
            gl.setVisibility(View.VISIBLE);
            RelativeLayout wl = (RelativeLayout) mActivity.findViewById(R.id.watingPageLayout);
            wl.setVisibility(View.GONE);
            RelativeLayout tl = (RelativeLayout) mActivity.findViewById(R.id.timeoutLayout);
            tl.setVisibility(View.GONE);
            RelativeLayout adl = (RelativeLayout) mActivity.findViewById(R.id.assocDeviceLayout);
            adl.setVisibility(View.GONE);
            RelativeLayout sl = (RelativeLayout) mActivity.findViewById(R.id.successAssocLayout);
            sl.setVisibility(View.GONE);
            RelativeLayout vl = (RelativeLayout) mActivity.findViewById(R.id.viewAssocLayout);
            vl.setVisibility(View.GONE);
            RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
            viewAGILayout.setVisibility(View.GONE);
            GridView groupList = (GridView) mActivity.findViewById(R.id.groupList);
            TextView selectGroupTxt = (TextView) mActivity.findViewById(R.id.selectGroupTxt);
            TextView emptyGroup = (TextView) mActivity.findViewById(R.id.emptyGroup);
            // Zero groups: the grid is hidden and the emptyGroup text is shown.
            if (totGroup == 0) {
                selectGroupTxt.setText(mContext.getString(R.string.associationNoGroup));
                groupList.setVisibility(View.GONE);
                emptyGroup.setVisibility(View.VISIBLE);
            } else {
                // States 1 and 0 have their own prompts; 2 and 3 both take the view prompt.
                if (assocState == 1) {
                    selectGroupTxt.setText(mContext.getString(R.string.rassociationSelectGroup));
                } else if (assocState == 0) {
                    selectGroupTxt.setText(mContext.getString(R.string.associationSelectGroup));
                } else {
                    selectGroupTxt.setText(mContext.getString(R.string.vassociationSelectGroup));
                }
                groupList.setVisibility(View.VISIBLE);
                emptyGroup.setVisibility(View.GONE);
                // The count constructor puts AssocAdapter in group mode: totGroup tiles labelled
                // by position + 1.
                AssocAdapter assAdapter = new AssocAdapter(mContext, totGroup);
                groupList.setAdapter(assAdapter);
            }
            // The listener is attached even when the grid is hidden for zero groups.
            groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions are 0-based and groups 1-based, so tapping the first tile
                    // selects group 1.
                    selectedGroup = (position + 1);
                    // Remove (1) and view (2) first need the current members. ASSOC_GET goes out
                    // with P1 = group, and enableViewAssoc is set so that the reply moves on to
                    // the target or member panel.
                    if (assocState > 0 && assocState < 3) {
                        enableViewAssoc = true;
                        showWaitingLayout(null);
                        Mjview.sendStatus(nodeId, generateAssociationGetCmd(nodeId, "ASSOC_GET", selectedGroup, null));
                        TimerTask timeout = new TimerTask() {
                            @Override
                            public void run() {
                                //alert time out
                                AssociationUI.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        showTimeoutPage();
                                    }
                                });
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(timeout, ASSOCIATION_TIMEOUT);
                        if (runningTimer != null) {
                            runningTimer.cancel();
                        }
                        runningTimer = timer;
                    } else if (assocState == 3) {
                        showWaitingLayout(null);
                        Mjview.sendStatus(nodeId, generateAssociationGetCmd(nodeId, "ASSOC_GRP_INFO_GET", selectedGroup, null));
                        TimerTask timeout = new TimerTask() {
                            @Override
                            public void run() {
                                //alert time out
                                AssociationUI.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        showTimeoutPage();
                                    }
                                });
                            }
                        };
                        Timer timer = new Timer();
                        // Only ASSOC_GRP_CMD_RPT cancels this timer; the name and info reports
                        // alone do not.
                        timer.schedule(timeout, ASSOCIATION_TIMEOUT);
                        if (runningTimer != null) {
                            runningTimer.cancel();
                        }
                        runningTimer = timer;
                    } else {
                        showTargetDeviceLayout();
                    }
                }
            });
        }
    }

    /**
     * Shows the target panel and fills its grid with candidates. In add mode these are every saved
     * device except null entries and the source. In remove mode they are the selected group's
     * current members that ZwaveRemote.getDevice resolves, again without the source. A tap sends
     * the set or remove, then an ASSOC_GET to confirm.
     */
    void showTargetDeviceLayout() {
        int i;
        LinearLayout cl = (LinearLayout) mActivity.findViewById(R.id.chooseAssocLayout);
        cl.setVisibility(View.GONE);
        RelativeLayout ll = (RelativeLayout) mActivity.findViewById(R.id.assocLayout);
        ll.setVisibility(View.GONE);
        RelativeLayout gl = (RelativeLayout) mActivity.findViewById(R.id.selectGroupLayout);
        gl.setVisibility(View.GONE);
        RelativeLayout tl = (RelativeLayout) mActivity.findViewById(R.id.timeoutLayout);
        tl.setVisibility(View.GONE);
        RelativeLayout wl = (RelativeLayout) mActivity.findViewById(R.id.watingPageLayout);
        wl.setVisibility(View.GONE);
        RelativeLayout adl = (RelativeLayout) mActivity.findViewById(R.id.assocDeviceLayout);
        adl.setVisibility(View.VISIBLE);
        RelativeLayout sl = (RelativeLayout) mActivity.findViewById(R.id.successAssocLayout);
        sl.setVisibility(View.GONE);
        RelativeLayout vl = (RelativeLayout) mActivity.findViewById(R.id.viewAssocLayout);
        vl.setVisibility(View.GONE);
        RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
        viewAGILayout.setVisibility(View.GONE);
        ArrayList<ZwaveDevice> childList = new ArrayList<ZwaveDevice>();
        if (assocState == 0) {
            for (i = 0; i < ZwaveRemote.savedDeviceList.size(); i++) {
                ZwaveDevice z = ZwaveRemote.savedDeviceList.get(i);
                // The source device cannot be its own target, so its nodeId is skipped.
                if (z == null || z.nodeId == nodeId) {
                    continue;
                } else {
                    childList.add(z);
                }
            }
        } else if (assocState == 1) {
            // Members are read only when the device has groups and the group index fits
            // groupChilds; otherwise the list stays empty and the no-target text appears.
            if (currDevice != null && currDevice.totGroupings > 0 && selectedGroup > 0 && selectedGroup <= currDevice.groupChilds.length) {
                i = 0;
                // Walks the row up to the first entry that is not positive, normally the 0
                // terminator written by the ASSOC_RPT handler. Example: row {5, 7, 0} with 7
                // unknown to getDevice yields one candidate, node 5.
                while (currDevice.groupChilds[selectedGroup - 1][i] > 0) {
                    int cId = currDevice.groupChilds[selectedGroup - 1][i];
                    ZwaveDevice c = ZwaveRemote.getDevice(cId);
                    if (c == null || c.nodeId == nodeId) {
                        i++;
                        continue;
                    } else {
                        childList.add(c);
                        _Debug("add-------------------------------" + c.nodeId);
                        i++;
                    }
                }
            }
        }
        GridView groupList = (GridView) mActivity.findViewById(R.id.targetDeviceList);
        TextView emptyGroup = (TextView) mActivity.findViewById(R.id.noTargetDevice);
        TextView sourceDevice = (TextView) mActivity.findViewById(R.id.sourceDevice);
        TextView step3Title = (TextView) mActivity.findViewById(R.id.step3Title);
        // Title and source text are set only for states 0 and 1; any other state leaves the
        // earlier text.
        if (assocState == 1) {
            step3Title.setText(mContext.getString(R.string.rassociationStep3Msg));
        } else if (assocState == 0) {
            step3Title.setText(mContext.getString(R.string.associationStep3Msg));
        }
        if (currDevice != null) {
            if (assocState == 1) {
                sourceDevice.setText(mContext.getString(R.string.rselectDeviceToAssoc) + " " + currDevice.name);
            } else if (assocState == 0) {
                sourceDevice.setText(mContext.getString(R.string.selectDeviceToAssoc) + " " + currDevice.name);
            }
        }
        if (childList.size() == 0) {
            emptyGroup.setVisibility(View.VISIBLE);
            groupList.setVisibility(View.GONE);
        } else {
            emptyGroup.setVisibility(View.GONE);
            groupList.setVisibility(View.VISIBLE);
            // The list constructor puts AssocAdapter in device mode, with tiles showing each
            // device's name and icon.
            AssocAdapter assAdapter = new AssocAdapter(mContext, childList);
            groupList.setAdapter(assAdapter);
            groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In device mode getItem returns the ZwaveDevice itself.
                    if (parent.getAdapter().getItem(position) != null) {
                        ZwaveDevice target = (ZwaveDevice) parent.getAdapter().getItem(position);
                        if (currDevice != null && target != null) {
                            // The waiting panel goes up before the commands are sent.
                            showWaitingLayout(currDevice);
                            // Add sends ASSOC_SET and remove sends ASSOC_RMV, both with P1 = group
                            // and P2 = target node. Remove also sets removeAssocDone so that the
                            // follow-up report goes to the result panel instead of this list
                            // again.
                            if (assocState == 0) {
                                Mjview.sendStatus(nodeId, generateAssociationSetRmvCmd(nodeId, "ASSOC_SET", selectedGroup, target.nodeId, null));
                                // targetDevice is recorded for showSuccessLayout, which compares
                                // its nodeId with the refreshed row.
                                targetDevice = target;
                            } else if (assocState == 1) {
                                removeAssocDone = true;
                                Mjview.sendStatus(nodeId, generateAssociationSetRmvCmd(nodeId, "ASSOC_RMV", selectedGroup, target.nodeId, null));
                                targetDevice = target;
                            }

                            TimerTask timeout = new TimerTask() {
                                @Override
                                public void run() {
                                    //alert time out
                                    AssociationUI.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            showTimeoutPage();
                                        }
                                    });
                                }
                            };
                            Timer timer = new Timer();
                            // Two commands share this wait, so it gets ASSOCIATION_TIMEOUT * 2 =
                            // 40000 ms.
                            timer.schedule(timeout, ASSOCIATION_TIMEOUT * 2);
                            if (runningTimer != null) {
                                runningTimer.cancel();
                            }
                            runningTimer = timer;
                            // ASSOC_GET is sent right after the change with enableViewAssoc set.
                            // Its ASSOC_RPT refreshes the row, and showSuccessLayout judges the
                            // outcome from that row.
                            enableViewAssoc = true;
                            Mjview.sendStatus(nodeId, generateAssociationGetCmd(nodeId, "ASSOC_GET", selectedGroup, null));
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the waiting panel and hides the other eight. Each request path calls it just before
     * sending.
     */
    static void showWaitingLayout(ZwaveDevice cInfo) {
        LinearLayout cl = (LinearLayout) mActivity.findViewById(R.id.chooseAssocLayout);
        cl.setVisibility(View.GONE);
        RelativeLayout ll = (RelativeLayout) mActivity.findViewById(R.id.assocLayout);
        ll.setVisibility(View.GONE);
        RelativeLayout gl = (RelativeLayout) mActivity.findViewById(R.id.selectGroupLayout);
        gl.setVisibility(View.GONE);
        RelativeLayout tl = (RelativeLayout) mActivity.findViewById(R.id.timeoutLayout);
        tl.setVisibility(View.GONE);
        RelativeLayout wl = (RelativeLayout) mActivity.findViewById(R.id.watingPageLayout);
        wl.setVisibility(View.VISIBLE);
        RelativeLayout adl = (RelativeLayout) mActivity.findViewById(R.id.assocDeviceLayout);
        adl.setVisibility(View.GONE);
        RelativeLayout sl = (RelativeLayout) mActivity.findViewById(R.id.successAssocLayout);
        sl.setVisibility(View.GONE);
        RelativeLayout vl = (RelativeLayout) mActivity.findViewById(R.id.viewAssocLayout);
        vl.setVisibility(View.GONE);
        RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
        viewAGILayout.setVisibility(View.GONE);
    }

    /**
     * Shows the result panel and decides success from the refreshed member row. An add succeeded
     * if the target's nodeId is in the row, a remove if it is not. Example: with row {5, 7, 0} and
     * target 7, an add reports success and a remove reports failure. Without both currDevice and
     * targetDevice only debug lines are written.
     */
    void showSuccessLayout() {
        LinearLayout cl = (LinearLayout) mActivity.findViewById(R.id.chooseAssocLayout);
        cl.setVisibility(View.GONE);
        RelativeLayout ll = (RelativeLayout) mActivity.findViewById(R.id.assocLayout);
        ll.setVisibility(View.GONE);
        RelativeLayout gl = (RelativeLayout) mActivity.findViewById(R.id.selectGroupLayout);
        gl.setVisibility(View.GONE);
        RelativeLayout tl = (RelativeLayout) mActivity.findViewById(R.id.timeoutLayout);
        tl.setVisibility(View.GONE);
        RelativeLayout wl = (RelativeLayout) mActivity.findViewById(R.id.watingPageLayout);
        wl.setVisibility(View.GONE);
        RelativeLayout adl = (RelativeLayout) mActivity.findViewById(R.id.assocDeviceLayout);
        adl.setVisibility(View.GONE);
        RelativeLayout sl = (RelativeLayout) mActivity.findViewById(R.id.successAssocLayout);
        sl.setVisibility(View.VISIBLE);
        RelativeLayout vl = (RelativeLayout) mActivity.findViewById(R.id.viewAssocLayout);
        vl.setVisibility(View.GONE);
        RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
        viewAGILayout.setVisibility(View.GONE);
        TextView successLayoutTitle = (TextView) mActivity.findViewById(R.id.successLayoutTitle);
        ImageView sourceIcon = (ImageView) mActivity.findViewById(R.id.sourceIcon);
        ImageView targetIcon = (ImageView) mActivity.findViewById(R.id.targetIcon);
        ImageView associationSymbol = (ImageView) mActivity.findViewById(R.id.associationSymbol);
        if (currDevice != null && targetDevice != null) {
            if (assocState == 0) {
                boolean isSuccess = false;
                int i = 0;
                // Scans the row of selectedGroup, set by the earlier group tap, up to the first
                // non-positive entry, and stops at the first match.
                while (currDevice.groupChilds[selectedGroup - 1][i] > 0) {
                    if (currDevice.groupChilds[selectedGroup - 1][i] == targetDevice.nodeId) {
                        _Debug("found the clientId");
                        isSuccess = true;
                        break;
                    }
                    i++;
                }
                String str = mContext.getString(R.string.successfullyAssociate);
                if (isSuccess == false) {
                    str = mContext.getString(R.string.failAssociate);
                }
                // The title reads source name, outcome string, target name. The add icon is shown
                // whatever the outcome.
                successLayoutTitle.setText(currDevice.name + " " + str + " " + targetDevice.name);
                associationSymbol.setImageResource(R.drawable.association_group_green);
            } else if (assocState == 1) {
                // Same scan with the meaning reversed: finding the target means the remove did not
                // take effect.
                boolean isSuccess = true;
                int i = 0;
                while (currDevice.groupChilds[selectedGroup - 1][i] > 0) {
                    if (currDevice.groupChilds[selectedGroup - 1][i] == targetDevice.nodeId) {
                        _Debug("found the clientId");
                        isSuccess = false;
                        break;
                    }
                    i++;
                }
                String str = mContext.getString(R.string.rsuccessfullyAssociate);
                if (isSuccess == false) {
                    str = mContext.getString(R.string.rfailAssociate);
                }
                successLayoutTitle.setText(currDevice.name + " " + str + " " + targetDevice.name);
                associationSymbol.setImageResource(R.drawable.r_association_group_green);

            }
            _Debug("assoState=================" + assocState);
            // Both icons come from getDeviceIcon on the two devices, for add and remove alike.
            int sId = currDevice.getDeviceIcon();
            int tId = targetDevice.getDeviceIcon();
            sourceIcon.setImageResource(sId);
            targetIcon.setImageResource(tId);
        } else {
            if (currDevice == null) {
                _Debug("curr device is null");
            }
            if (targetDevice == null) {
                _Debug("target device is null");
            }
        }
    }

    /**
     * Shows the member list of selectedGroup from currDevice.groupChilds. Ids that getDevice
     * resolves become rows, and an unresolved id of 1 becomes a placeholder controller entry.
     * Other unresolved ids and the device's own id are skipped. It needs a device with
     * totGroupings > 0 and a group within range; otherwise it only logs.
     */
    void showViewAssociation() {
        int i;
        LinearLayout cl = (LinearLayout) mActivity.findViewById(R.id.chooseAssocLayout);
        cl.setVisibility(View.GONE);
        RelativeLayout ll = (RelativeLayout) mActivity.findViewById(R.id.assocLayout);
        ll.setVisibility(View.GONE);
        RelativeLayout gl = (RelativeLayout) mActivity.findViewById(R.id.selectGroupLayout);
        gl.setVisibility(View.GONE);
        RelativeLayout tl = (RelativeLayout) mActivity.findViewById(R.id.timeoutLayout);
        tl.setVisibility(View.GONE);
        RelativeLayout wl = (RelativeLayout) mActivity.findViewById(R.id.watingPageLayout);
        wl.setVisibility(View.GONE);
        RelativeLayout adl = (RelativeLayout) mActivity.findViewById(R.id.assocDeviceLayout);
        adl.setVisibility(View.GONE);
        RelativeLayout sl = (RelativeLayout) mActivity.findViewById(R.id.successAssocLayout);
        sl.setVisibility(View.GONE);
        RelativeLayout vl = (RelativeLayout) mActivity.findViewById(R.id.viewAssocLayout);
        vl.setVisibility(View.VISIBLE);
        RelativeLayout viewAGILayout = (RelativeLayout) mActivity.findViewById(R.id.viewAGILayout);
        viewAGILayout.setVisibility(View.GONE);
        _Debug("showViewAssociation#########################");
        ListView assocList = (ListView) mActivity.findViewById(R.id.assocList);
        if (currDevice != null && currDevice.totGroupings > 0 && selectedGroup > 0 && selectedGroup <= currDevice.groupChilds.length) {
            ArrayList<ZwaveDevice> childList = new ArrayList<ZwaveDevice>();
            i = 0;
            _Debug("group childs===" + currDevice.groupChilds[selectedGroup - 1][i]);
            boolean isAssociatedToController = false;
            while (currDevice.groupChilds[selectedGroup - 1][i] > 0) {
                _Debug("selectedGroup===" + selectedGroup);
                int cId = currDevice.groupChilds[selectedGroup - 1][i];
                ZwaveDevice c = ZwaveRemote.getDevice(cId);
                // Ids getDevice cannot resolve and the device's own id are not listed as members;
                // among them only id 1 gets a row, as the controller placeholder.
                if (c == null || c.nodeId == currDevice.nodeId) {
                    if (currDevice.groupChilds[selectedGroup - 1][i] == 1) {
                        _Debug("is Controller node ID#############################");
                        //placeholder entry for the controller
                        ZwaveDevice controller = new ZwaveDevice();
                        // nodeId 1 is the value AssocListAdapter checks to draw the controller
                        // icon and text.
                        controller.nodeId = 1;
                        childList.add(controller);
                        isAssociatedToController = true;
                    }
                    i++;
                    continue;
                } else {
                    childList.add(c);
                    _Debug("add-------------------------------" + c.nodeId);
                    i++;
                }
            }
            if (childList.size() > 0) {
                // The adapter gets currDevice as the source, so every row shows source and member
                // side by side.
                assocList.setAdapter(new AssocListAdapter(mContext, childList, currDevice));
                assocList.setVisibility(View.VISIBLE);
                mActivity.findViewById(R.id.noAssocDeviceList).setVisibility(View.GONE);
            } else {
                TextView noAssocDeviceList = (TextView) mActivity.findViewById(R.id.noAssocDeviceList);
                noAssocDeviceList.setVisibility(View.VISIBLE);
                assocList.setVisibility(View.GONE);
                if (isAssociatedToController) {
                    noAssocDeviceList.setText("Only associated to controller");
                } else {
                    noAssocDeviceList.setText(R.string.noAssocDevice);
                }
            }
        } else {
            _Debug("error to find totGroupings");
        }
    }

    /**
     * Builds an APP-level MESSAGE for one node with no group parameter. SECURE and QUEUE are 1
     * only when the node's isSecure or needQueue is 1, and an unknown node gives 0 for both.
     * Example: node 5, secure, not queued gives <MESSAGE TYPE="COMMAND" VALUE="ASSOC_GROUP_GET"
     * LEVEL="APP" SECURE="1" QUEUE="0"><NODE ID="5"/></MESSAGE>.
     */
    private String generateAssociationGroupCmd(int nodeId, String cmdVal, String msg) {
        ZwaveDevice client = ZwaveRemote.getDevice(nodeId);
        int secure = 0;
        int queue = 0;
        if (client != null && client.isSecure == 1) {
            secure = 1;
        }
        if (client != null && client.needQueue == 1) {
            queue = 1;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"APP\" SECURE=\"" + secure + "\" QUEUE=\"" + queue + "\">" +
                "<NODE ID=\"" + nodeId + "\"/>");
        sb.append("</MESSAGE>");
        return sb.toString();
    }

    /**
     * Same as generateAssociationGroupCmd, plus a P1 attribute carrying the group. Example: node
     * 5, group 2, neither flag set gives VALUE="ASSOC_GET" ... SECURE="0" QUEUE="0" P1="2" and the
     * child <NODE ID="5"/>.
     */
    private String generateAssociationGetCmd(int nodeId, String cmdVal, int param, String msg) {
        ZwaveDevice client = ZwaveRemote.getDevice(nodeId);
        int secure = 0;
        int queue = 0;
        if (client != null && client.isSecure == 1) {
            secure = 1;
        }
        if (client != null && client.needQueue == 1) {
            queue = 1;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"APP\" SECURE=\"" + secure + "\" QUEUE=\"" + queue + "\" P1=\"" + param + "\">" +
                "<NODE ID=\"" + nodeId + "\"/>");
        sb.append("</MESSAGE>");
        return sb.toString();
    }

    /**
     * Adds P2 for the target node. Example: ASSOC_SET from node 5, group 2, target 7 puts P1="2"
     * P2="7" in the MESSAGE tag and <NODE ID="5"/> as the child. The command thus goes to the
     * source and names the target.
     */
    private static String generateAssociationSetRmvCmd(int nodeId, String cmdVal, int param1, int param2, String msg) {
        ZwaveDevice client = ZwaveRemote.getDevice(nodeId);
        int secure = 0;
        int queue = 0;
        if (client != null && client.isSecure == 1) {
            secure = 1;
        }
        if (client != null && client.needQueue == 1) {
            queue = 1;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmdVal + "\" LEVEL=\"APP\" SECURE=\"" + secure + "\" QUEUE=\"" + queue + "\" P1=\"" + param1 + "\" P2=\"" + param2 + "\">" +
                "<NODE ID=\"" + nodeId + "\"/>");
        sb.append("</MESSAGE>");
        return sb.toString();
    }

    /**
     * Row adapter for the member list. Each row pairs the source device's icon and name with one
     * member, or with the controller for a placeholder of nodeId 1.
     */
    class AssocListAdapter extends BaseAdapter {
        Context context;
        /**
         * Positions already filled. A later getView for one of them returns the view without
         * setting its contents again.
         */
        private List<Integer> usedPositions = new ArrayList<Integer>();
        private ArrayList<ZwaveDevice> childList;
        private ZwaveDevice sourceInfo;

        public AssocListAdapter(Context ctx, ArrayList<ZwaveDevice> child, ZwaveDevice source) {
            context = ctx;
            childList = child;
            sourceInfo = source;
        }

        @Override
        public int getCount() {
            return (childList != null ? childList.size() : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TextView status = null;
            ImageView sourceIcon = null;
            ImageView targetIcon = null;
            // Child views are looked up only on a freshly inflated row. With a recycled
            // convertView they stay null, and the fill step below is skipped.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.association_list_item, null);
                status = (TextView) view.findViewById(R.id.associationDevice);
                sourceIcon = (ImageView) view.findViewById(R.id.sourceIcon);
                targetIcon = (ImageView) view.findViewById(R.id.targetIcon);
            }

            if (!usedPositions.contains(position)) {
                if (status != null && sourceIcon != null && targetIcon != null && childList != null && position < childList.size() && sourceInfo != null) {
                    int sId = sourceInfo.getDeviceIcon();
                    sourceIcon.setImageResource(sId);
                    if (childList.get(position) != null) {
                        // Rows for nodeId 1 use the controller drawable and the word controller;
                        // all others use the member's icon and upper-cased name.
                        if (childList.get(position).nodeId == 1 && sourceInfo != null) {
                            targetIcon.setImageResource(R.drawable.controller);
                            status.setText((sourceInfo.name.toUpperCase() + " " + context.getString(R.string.associatedWith) + " controller"));
                        } else {
                            int rId = childList.get(position).getDeviceIcon();
                            targetIcon.setImageResource(rId);
                            status.setText((sourceInfo.name.toUpperCase() + " " + context.getString(R.string.associatedWith) + " " + childList.get(position).name.toUpperCase()));
                        }
                    }
                }

                usedPositions.add(position);
            }

            return view;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the member device, or the position as an Integer when no list was given.
            return (childList != null ? childList.get(arg0) : Integer.valueOf(arg0));
        }

        @Override
        public long getItemId(int arg0) {
            // Ids are not used; every row reports 0.
            return 0;
        }

    }

    /**
     * Grid adapter with two modes chosen by the constructor. Group mode counts totGroup and labels
     * tiles with the group string and position + 1. Device mode shows one tile per childList
     * device. A non-null childList means device mode.
     */
    class AssocAdapter extends BaseAdapter {
        Context context;
        private List<Integer> usedPositions = new ArrayList<Integer>();
        int totGroup;
        private ArrayList<ZwaveDevice> childList;

        /**
         * With neither a count nor a list, getCount returns 0.
         */
        public AssocAdapter(Context ctx) {
            context = ctx;
        }

        public AssocAdapter(Context ctx, int tot) {
            context = ctx;
            totGroup = tot;
        }

        public AssocAdapter(Context ctx, ArrayList<ZwaveDevice> child) {
            context = ctx;
            childList = child;
        }

        @Override
        public int getCount() {
            return (childList != null ? childList.size() : totGroup);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new tile is inflated on every call; convertView is not reused.
            View view = layoutInflater.inflate(R.layout.assoc_grid_item, parent, false);
            TextView deviceName = (TextView) view.findViewById(R.id.device_name);

            if (deviceName != null) {
                if (childList != null) {
                    if (position < childList.size() && childList.get(position) != null) {
                        deviceName.setText(childList.get(position).name);
                        int rId = childList.get(position).getDeviceIcon();
                        deviceName.setCompoundDrawablesWithIntrinsicBounds(0, rId, 0, 0);
                    }
                } else {
                    // Group tile text is the group string plus position + 1, e.g. position 0 gives
                    // group 1, with the white group icon above it.
                    deviceName.setText((context.getString(R.string.group) + " " + (position + 1)));
                    deviceName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.association_group_white, 0, 0);
                }
            }
            return view;
        }

        @Override
        public Object getItem(int arg0) {
            System.out.println("AssocAdapter get Item!!!!!!!!!!!!!!!!!!!!!!!!! " + arg0);
            // Device mode returns the ZwaveDevice. Group mode returns the 0-based position as an
            // Integer, which the group listener does not read because it uses the position
            // directly.
            return (childList != null ? childList.get(arg0) : Integer.valueOf(arg0));
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
    }

    /**
     * Step-1 device grid backed directly by ZwaveRemote.savedDeviceList, read on each call, so the
     * count and items follow the shared list as it stands at that moment.
     */
    class ImageAdapter extends BaseAdapter {
        Context context;

        public ImageAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            return ZwaveRemote.savedDeviceList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TextView deviceName = null;
            ZwaveDevice cInfo = null;
            // A position beyond the list leaves cInfo null, and the tile's text is then not
            // touched.
            if (position < ZwaveRemote.savedDeviceList.size()) {
                cInfo = ZwaveRemote.savedDeviceList.get(position);
            }

            // A recycled view is bound again, so it shows this position's device.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.assoc_grid_item, null);
            }
            deviceName = (TextView) view.findViewById(R.id.device_name);

            if (deviceName != null && cInfo != null) {
                deviceName.setText(cInfo.name);
                deviceName.setCompoundDrawablesWithIntrinsicBounds(0, cInfo.getDeviceIcon(), 0, 0);
                // The device is also kept as the text view's tag.
                deviceName.setTag(cInfo);
            }
            return view;
        }

        @Override
        public Object getItem(int arg0) {
            // The returned item is what the step-1 click listener casts to ZwaveDevice.
            return ZwaveRemote.savedDeviceList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

    }

}
