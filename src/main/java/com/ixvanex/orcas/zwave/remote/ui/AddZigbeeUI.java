/*
 * A step-by-step screen for adding a Zigbee device. It shows either a discover page or a grid of
 * nodes that the shared Zigbee instance has found but not yet added. While the discover page is
 * visible, a node-added callback refreshes the grid. Tapping a node opens the details page. Next
 * takes a non-empty name, creates a ZigbeeDevice through addNewClientInfo, inserts it through the
 * content provider, appends it to ZwaveRemote.savedZigbeeList and then shows the completion page.
 * Every page switch goes through showPage, which needs setContentView to have run first so that
 * its findViewById lookups succeed.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.Zigbee;
import com.ixvanex.orcas.zwave.remote.ZigbeeDevice;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;
import com.ixvanex.orcas.zwave.zigbee.node.JNNode;

import java.util.ArrayList;
import java.util.List;

/*
 * Add Zigbee Devices
 */
public class AddZigbeeUI extends CustomActivity {
	/**
	 * The object returned by Zigbee.getInstance(), which supplies the node list, the added-node
	 * check and the callback hook used below.
	 */
	private Zigbee mZigbee = Zigbee.getInstance();

	/**
	 * Page ids accepted by showPage; any value outside 1 to 5 would hide all five layouts.
	 */
	private static final int LAYOUT_ID_TIMEOUT_PAGE = 1;
	private static final int LAYOUT_ID_CHOOSE_DEVICE_PAGE = 2;
	private static final int LAYOUT_ID_COMPLETE_PAGE = 3;
	private static final int LAYOUT_ID_DEVICE_DETAILS_PAGE = 4;
	private static final int LAYOUT_ID_DISCOVER_PAGE = 5;
	/**
	 * Set only by a grid tap. If it is still null when Next is pressed, nothing is saved, but the
	 * completion page is shown anyway.
	 */
	private JNNode selectedNode = null;

	@Override
	protected String getTag() {
		return "AddZigbeeUI";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.add_zigbee);

		// Must come after setContentView, because checkDeviceList and showPage look up views in
		// this layout.
		checkDeviceList();
	}

	private void checkDeviceList() {
		if (mZigbee.isDeviceFound()) {
			showDeviceList();
		} else {
			showPage(LAYOUT_ID_DISCOVER_PAGE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callback is registered again on every resume. onNodeRemoved is empty, so a removed
		// node stays in the grid until the next refresh.
		mZigbee.setCallback(new Zigbee.ZCallback() {
			public void onNodeRemoved(String nodeId) {
			}

			@Override
			public void onNodeAdded(JNNode node) {
				_Debug("added node====");
				RelativeLayout discoverLayout = (RelativeLayout) findViewById(R.id.discoverLayout);
				// The grid is refreshed only while the discover page is showing, so a user who is
				// already on the details or completion page is not pulled back.
				if (discoverLayout != null
						&& discoverLayout.getVisibility() == View.VISIBLE) {
					// runOnUiThread runs the refresh at once when called on the UI thread and
					// otherwise posts it there, so the view changes always happen on the UI
					// thread.
					runOnUiThread(new Runnable() {
						public void run() {
							showDeviceList();
						}
					});
				}
			}

		});

	}

	/**
	 * Nodes for which isNodeAdded returns true are left out. For example, if 3 nodes are found and
	 * 1 is already added, the grid shows 2 and the choose page opens. If all are added, the
	 * discover page is shown with the empty text. If the list is empty, only the empty text and
	 * the grid are toggled, and the current page stays as it is.
	 */
	private void showDeviceList() {
		ArrayList<JNNode> nodes = mZigbee.getNodeList();
		GridView gv = (GridView) findViewById(R.id.deviceList);
		TextView tv = (TextView) findViewById(R.id.emptyDevice);
		if (nodes.size() > 0) {
			ArrayList<JNNode> newNodes = new ArrayList<JNNode>();
			for (int i = 0; i < nodes.size(); i++) {
				JNNode node = nodes.get(i);
				_Debug("node id==========" + node.getNodeId());
				if (mZigbee.isNodeAdded(node))
					continue;
				newNodes.add(node);
			}
			if (newNodes.size() > 0) {
				DeviceAdapter da = new DeviceAdapter(this, newNodes);
				gv.setAdapter(da);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter was built with a node list, so getItem returns the JNNode at
						// this position.
						selectedNode = (JNNode) parent
								.getItemAtPosition(position);
						showPage(LAYOUT_ID_DEVICE_DETAILS_PAGE);
					}

				});
				tv.setVisibility(View.GONE);
				gv.setVisibility(View.VISIBLE);
				showPage(LAYOUT_ID_CHOOSE_DEVICE_PAGE);
			} else {
				showPage(LAYOUT_ID_DISCOVER_PAGE);
				tv.setVisibility(View.VISIBLE);
				gv.setVisibility(View.GONE);
			}
		} else {
			tv.setVisibility(View.VISIBLE);
			gv.setVisibility(View.GONE);
		}
	}

	/**
	 * With a node list, the count is the list size and each item is a node. Without one, the count
	 * is totGroup (0 for the one-argument constructor) and getItem returns the position itself as
	 * an Integer.
	 */
	class DeviceAdapter extends BaseAdapter {

		public DeviceAdapter(Context context) {
			this.context = context;
		}

		public DeviceAdapter(Context context, int totGroup) {
			this.context = context;
			this.totGroup = totGroup;
		}

		public DeviceAdapter(Context context, ArrayList<JNNode> nodes) {
			this.context = context;
			childList = nodes;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new view is inflated on every call and convertView is ignored. Only the top icon
			// is set, and the text stays as the layout defines it.
			View v = mInflater.inflate(R.layout.assoc_grid_item, parent, false);

			TextView tv = (TextView) v.findViewById(R.id.device_name);

			if (tv != null && childList != null && position < childList.size()
					&& childList.get(position) != null) {
				JNNode node = childList.get(position);
				int rId = R.drawable.other;
				// Bulbs get the dimmer-lamp icon; every other node gets the generic one.
				if (node.isBulb())
					rId = R.drawable.lamp_dimmer;
				tv.setCompoundDrawablesWithIntrinsicBounds(0, rId, 0, 0);
			}

			return v;
		}

		@Override
		public int getCount() {
			if (childList != null) {
				return childList.size();
			} else
				return totGroup;
		}

		@Override
		public Object getItem(int position) {
			if (childList != null) {
				return childList.get(position);
			} else
				return position;
		}

		@Override
		public long getItemId(int position) {
			// Always 0; the click handler works from the position, not this id.
			return 0;
		}

		Context context;
		int totGroup;
		private List<Integer> usedPositions = new ArrayList<Integer>();
		private ArrayList<JNNode> childList;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The three frame animations start in a staggered way, at about 0, 2000 and 4000 ms. Each
		// image's drawable must be an AnimationDrawable, or the cast throws. Posting start defers
		// it until the current UI-thread work has finished.
		ImageView progress = (ImageView) this.findViewById(R.id.progress_bar1);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress
					.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);
			progress.post(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			});
		}

		progress = (ImageView) this.findViewById(R.id.progress_bar2);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress
					.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);
			progress.postDelayed(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			}, 2000);
		}

		progress = (ImageView) this.findViewById(R.id.progress_bar3);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress
					.getDrawable();
			frameAnimation.setCallback(progress);
			frameAnimation.setVisible(true, true);
			progress.postDelayed(new Runnable() {
				public void run() {
					if (frameAnimation != null)
						frameAnimation.start();
				}
			}, 4000);
		}

		final EditText deviceName = (EditText) findViewById(R.id.deviceName);
		Button nxtBtn = (Button) this.findViewById(R.id.next);
		nxtBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String dName = deviceName.getText().toString();
				// An empty name shows a toast and leaves the user on the details page.
				if (dName == null || dName.length() == 0) {
					Toast.makeText(AddZigbeeUI.this,
							getString(R.string.missingName), Toast.LENGTH_SHORT).show();
				} else {
					if (selectedNode != null) {
						// The zone is fixed to "All zones" for every device added here.
						ZigbeeDevice zInfo = mZigbee.addNewClientInfo(
								selectedNode, dName, "All zones");
						// The database insert runs first, but a failed insert is only logged, so
						// the device is still appended to the in-memory list.
						saveToDatabase(zInfo);
						ZwaveRemote.savedZigbeeList.add(zInfo);
					}
					showPage(LAYOUT_ID_COMPLETE_PAGE);
				}
			}
		});
		Button finishBtn = (Button) this.findViewById(R.id.finish);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Does nothing when the device or its node is null. Otherwise it writes the node id, the
	 * inherited mHomeId, the name and the product id as one row.
	 */
	private void saveToDatabase(ZigbeeDevice cInfo) {
		ContentValues values = new ContentValues();
		if (cInfo != null) {
			if (cInfo.node != null) {
				values.put(OrcasZwaveRemote.ZigbeeInfo.DEVICE_ID,
						cInfo.node.getNodeId());
				values.put("homeId", mHomeId);
				values.put(OrcasZwaveRemote.ZigbeeInfo.DEVICE_NAME, cInfo.name);
				values.put(OrcasZwaveRemote.ZigbeeInfo.PRODUCT_ID,
						cInfo.node.getProductId());
				try {
					// Only SQLException is caught and logged; any other exception from the
					// provider propagates to the click handler.
					getContentResolver().insert(
							OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, values);
				} catch (SQLException e) {
					_Debug("db error " + e.toString());
				}
			}
		}
	}

	/**
	 * Shows the layout that matches layoutId and hides the other four, so at most one page is
	 * visible. All five layouts must exist in add_zigbee, or a null lookup throws.
	 */
	private void showPage(int layoutId) {
		RelativeLayout inclusionLayout = (RelativeLayout) findViewById(R.id.inclusionLayout);
		RelativeLayout inclusion2Layout = (RelativeLayout) findViewById(R.id.inclusion2Layout);
		RelativeLayout inclusionCompleteLayout = (RelativeLayout) findViewById(R.id.inclusionCompleteLayout);
		RelativeLayout inclusionTimeoutLayout = (RelativeLayout) findViewById(R.id.inclusionTimeoutLayout);
		RelativeLayout discoverLayout = (RelativeLayout) findViewById(R.id.discoverLayout);

		if (layoutId == LAYOUT_ID_TIMEOUT_PAGE) {
			inclusionTimeoutLayout.setVisibility(View.VISIBLE);
		} else {
			inclusionTimeoutLayout.setVisibility(View.GONE);
		}

		if (layoutId == LAYOUT_ID_CHOOSE_DEVICE_PAGE) {
			inclusionLayout.setVisibility(View.VISIBLE);
		} else {
			inclusionLayout.setVisibility(View.GONE);
		}

		if (layoutId == LAYOUT_ID_COMPLETE_PAGE) {
			inclusionCompleteLayout.setVisibility(View.VISIBLE);
		} else {
			inclusionCompleteLayout.setVisibility(View.GONE);
		}

		if (layoutId == LAYOUT_ID_DEVICE_DETAILS_PAGE) {
			inclusion2Layout.setVisibility(View.VISIBLE);
		} else {
			inclusion2Layout.setVisibility(View.GONE);
		}

		if (layoutId == LAYOUT_ID_DISCOVER_PAGE) {
			discoverLayout.setVisibility(View.VISIBLE);
		} else {
			discoverLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Its public signature with a single View parameter is the form that an android:onClick layout
	 * attribute requires.
	 */
	public void cancelOnClick(View v) {
		finish();
	}

}
