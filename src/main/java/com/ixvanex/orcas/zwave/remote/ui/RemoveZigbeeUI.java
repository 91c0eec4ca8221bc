/*
 * Shows the Zigbee devices that have a node in a grid and lets the user remove one after a yes/no
 * confirmation. onStart fills DeviceAdapter from Zigbee.zigbeeClientInfoList and wires the grid's
 * click handler. Confirming a removal calls removeNode on the Zigbee singleton, deletes the
 * matching row through the content provider, drops matching entries from
 * ZwaveRemote.savedZigbeeList and then swaps the exclusion layout for the completion layout. The
 * static mContext and mActivity are set in onCreate and overwritten by each new instance, so the
 * static helpers use the most recently created activity and rely on onCreate having run first.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.Zigbee;
import com.ixvanex.orcas.zwave.remote.ZigbeeDevice;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import java.util.ArrayList;
import java.util.List;

public class RemoveZigbeeUI extends CustomActivity {
    private final static String TAG = "RemoveZigbeeUI";
    private static Context mContext = null;
    private static Activity mActivity = null;
    /**
     * Static and set on each grid tap, then read in the dialog's yes handler, so the handler
     * removes the device from the most recent tap.
     */
    private static String nodeId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remove_rf868);
        mActivity = this;
        mContext = this;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning to this screen shows the device list again rather than
        // the completion layout.
        final RelativeLayout exclusionLayout = (RelativeLayout) this.findViewById(R.id.exclusionLayout);
        exclusionLayout.setVisibility(View.VISIBLE);
        RelativeLayout exclusionCompleteLayout = (RelativeLayout) this.findViewById(R.id.exclusionCompleteLayout);
        exclusionCompleteLayout.setVisibility(View.GONE);

        Button abort = (Button) this.findViewById(R.id.abort);
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button finishBtn = (Button) this.findViewById(R.id.finish);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GridView deviceList = (GridView) this.findViewById(R.id.deviceList);
        final TextView emptyDevice = (TextView) this.findViewById(R.id.emptyDevice);


        // A null or empty client list shows the emptyDevice text instead of the grid.
        if (Zigbee.zigbeeClientInfoList != null && Zigbee.zigbeeClientInfoList.size() > 0) {
            ArrayList<ZigbeeDevice> childList = new ArrayList<ZigbeeDevice>();

            for (int i = 0; i < Zigbee.zigbeeClientInfoList.size(); i++) {
                ZigbeeDevice cInfo = Zigbee.zigbeeClientInfoList.get(i);
                // Entries without a node are left out, because removal needs the node's id. For
                // example, with three clients where one has a null node, the grid shows two.
                if (cInfo.node != null) {
                    childList.add(cInfo);
                }
            }

            deviceList.setAdapter(new DeviceAdapter(this, childList));
            deviceList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // getItemAtPosition goes to DeviceAdapter.getItem, which returns the
                            // ZigbeeDevice because childList is set here.
                            ZigbeeDevice cInfo = (ZigbeeDevice) parent.getItemAtPosition(position);
                            if (cInfo != null && cInfo.node != null) {
                                nodeId = cInfo.node.getNodeId();
                                new AlertDialog.Builder(RemoveZigbeeUI.this)
                                        .setTitle(RemoveZigbeeUI.this.getString(R.string.Information))
                                        .setMessage(RemoveZigbeeUI.this.getString(R.string.promptToRemoveDevice))
                                        .setPositiveButton(RemoveZigbeeUI.this.getString(R.string.yes),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The steps run in this order: the network removal,
                                                        // then the database row, then the in-memory saved
                                                        // list, and finally the completion screen.
                                                        Zigbee.getInstance().removeNode(nodeId);
                                                        removeDevice(nodeId);

                                                        for(int i = 0 ; i < ZwaveRemote.savedZigbeeList.size() ; i++){
                                                            // Entries whose mId is null are skipped, so equals
                                                            // is never called on null.
                                                            if(ZwaveRemote.savedZigbeeList.get(i).mId != null && ZwaveRemote.savedZigbeeList.get(i).mId.equals(nodeId)){
                                                                ZwaveRemote.savedZigbeeList.remove(i);
                                                            }
                                                        }
                                                        viewExclusionCompleteUI();
                                                    }

                                                })
                                        .setNegativeButton(RemoveZigbeeUI.this.getString(R.string.no), null)
                                        .create()
                                        .show();

                            }
                        }
                    });

            emptyDevice.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
        }
        else {
            emptyDevice.setVisibility(View.VISIBLE);
            deviceList.setVisibility(View.GONE);
        }
    }

    void viewExclusionCompleteUI() {
        RelativeLayout exclusionCompleteLayout = (RelativeLayout) this.findViewById(R.id.exclusionCompleteLayout);
        exclusionCompleteLayout.setVisibility(View.VISIBLE);
        RelativeLayout exclusionLayout = (RelativeLayout) this.findViewById(R.id.exclusionLayout);
        exclusionLayout.setVisibility(View.GONE);
    }

    /**
     * Performs the same layout swap as viewExclusionCompleteUI, but through the static mActivity
     * instead of this.
     */
    private static void promptRemoveDeviceDialog() {
        final RelativeLayout exclusionLayout = (RelativeLayout) mActivity.findViewById(R.id.exclusionLayout);
        exclusionLayout.setVisibility(View.GONE);
        RelativeLayout exclusionCompleteLayout = (RelativeLayout) mActivity.findViewById(R.id.exclusionCompleteLayout);
        exclusionCompleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes the provider rows whose deviceId equals cId. The delete is skipped when the table
     * has no rows. The logged count is the number of rows deleted.
     */
    private static void removeDevice(String cId) {
        int success;
        if (isZigbeeDbAvailable()) {
            success =
                    mContext
                            .getContentResolver()
                            .delete(OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, "( deviceId = ?)", new String[] {String.valueOf(cId)});
            Log.d(TAG, "remove id=======" + cId + " succes================" + success);
        }

    }

    /**
     * Queries every row only to count them and closes the cursor afterwards. A null cursor or an
     * SQLException leaves numRows at 0, so the method returns false.
     */
    private static boolean isZigbeeDbAvailable() {
        int numRows = 0;
        try {
            Cursor c =
                    mContext.getContentResolver().query(OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, null, null, null, null);
            if (c != null) {
                numRows = c.getCount();
                c.close();
            }
        } catch (SQLException e) {
            Log.d(TAG, e.toString());
        }
        return numRows > 0 ? true : false;
    }

    /**
     * Binds devices to the grid. With a child list, the count and items come from that list.
     * Without one, the count is totGroup, which is 0 unless the two-argument constructor set it.
     */
    class DeviceAdapter extends BaseAdapter {
        private List<Integer> usedPositions = new ArrayList<Integer>();
        private ArrayList<ZigbeeDevice> childList;
        Context context;
        int totGroup;

        public DeviceAdapter(Context ctx) {
            context = ctx;
        }
        public DeviceAdapter(Context ctx, int tot) {
            context = ctx;
            totGroup = tot;
        }
        public DeviceAdapter(Context ctx, ArrayList<ZigbeeDevice> child) {
            context = ctx;
            childList = child;
        }

        @Override
        public int getCount() {
            // For example, a list of 4 devices gives 4. With no list and totGroup 6, the count is
            // 6.
            return childList != null ? childList.size() : totGroup;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is not used, so no recycled
            // view carries stale text or icons.
            View view = null;
            LayoutInflater inflater = (LayoutInflater) (context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view =
                    inflater.inflate(R.layout.assoc_grid_item, parent, false);

            TextView deviceName = (TextView) view.findViewById(R.id.device_name);

            if (deviceName != null && childList != null) {
                // A null device or an out-of-range position returns the inflated item with no
                // label or icon.
                if (position < childList.size() && childList.get(position) != null) {
                    deviceName.setText(childList.get(position).name);
                    // Devices default to the "other" icon. Only a node that reports isBulb gets
                    // the lamp_dimmer icon, which is placed above the text.
                    int rId = R.drawable.other;
                    if (childList.get(position).node != null && childList.get(position).node.isBulb()) {
                        rId = R.drawable.lamp_dimmer;
                    }
                    deviceName.setCompoundDrawablesWithIntrinsicBounds(0, rId, 0, 0);
                }
            }

            return view;
        }

        @Override
        public Object getItem(int position) {
            System.out.println("DeviceAdapter get Item!!!!!!!!!!!!!!!!!!!!!!!!! " + position);
            // Without a child list, the boxed position is returned, and the click handler's cast
            // to ZigbeeDevice would fail.
            return childList != null ? childList.get(position) : position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
