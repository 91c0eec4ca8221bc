/*
 * Tests of the neighbour update run, which updates one node at a time and marks each row's result.
 * A report for the current node either leaves it pending, marks it correct and sends the next
 * node's command, or marks it failed; the subtitle then counts successes and failures.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvanex.orcas.zwave.remote.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NodeNeighborUpdateUITest extends ScreenTestSupport {

	/**
	 * Update command for one node; the target prefix is that node's id.
	 */
	static String update(int node) {
		return node + ":<MESSAGE TYPE=\"COMMAND\" VALUE=\"UPDATE_NODE_NEIGHBOR\" LEVEL=\"NETWORK\"><NODE ID=\"" + node + "\"/></MESSAGE>";
	}

	/**
	 * The result icon's resource id for a row, or 0 when the row has no result image yet.
	 */
	static int icon(NodeNeighborUpdateUI screen, int row) {
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.nodeViewList);
		ImageView result = (ImageView) list.getChildAt(row).findViewById(R.id.nodeResult);
		return result == null ? 0 : shadowOf(result.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void updatesNodeByNodeAndCountsTheResults() {
		device(2, "Plug", "BINARY_SWITCH");
		device(3, "Dimmer", "MULTILEVEL_SWITCH");
		NodeNeighborUpdateUI screen = launch(NodeNeighborUpdateUI.class);
		assertEquals(Arrays.asList(update(2)), sent());

		// A report with 33 sends nothing, so node 2 is still pending; 34 marks it correct and
		// sends node 3's command.
		reply("UPDATE_NODE_NEIGHBOR_RPT", "", "<NODE ID=\"2\">33</NODE>");
		assertEquals(Collections.emptyList(), sent());
		reply("UPDATE_NODE_NEIGHBOR_RPT", "", "<NODE ID=\"2\">34</NODE>");
		assertEquals(Arrays.asList(update(3)), sent());
		assertEquals(R.drawable.correct, icon(screen, 0));
		assertEquals(0, icon(screen, 1));

		// 35 marks node 3 failed and ends the run, giving one success and one failure in the
		// subtitle.
		reply("UPDATE_NODE_NEIGHBOR_RPT", "", "<NODE ID=\"3\">35</NODE>");
		assertEquals(Collections.emptyList(), sent());
		assertEquals(R.drawable.fail, icon(screen, 1));
		assertEquals(screen.getString(R.string.nodeUpdated) + " - 1 " + screen.getString(R.string.success) + ", 1 "
				+ screen.getString(R.string.failed), text(screen, R.id.subTitle));
	}

	@Test
	public void anEmptyEntryInTheListIsSkipped() {
		// A null entry ahead of the device must not create a row or a command.
		ZwaveRemote.savedDeviceList.add(null);
		device(2, "Plug", "BINARY_SWITCH");
		NodeNeighborUpdateUI screen = launch(NodeNeighborUpdateUI.class);
		assertEquals(Arrays.asList(update(2)), sent());
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.nodeViewList)).getChildCount());
	}

	@Test
	public void comingBackToTheScreenGoesOnWithTheRun() {
		device(2, "Plug", "BINARY_SWITCH");
		device(3, "Dimmer", "MULTILEVEL_SWITCH");
		ActivityController<NodeNeighborUpdateUI> run = Robolectric.buildActivity(NodeNeighborUpdateUI.class).setup();
		// Node 2's report moves the run to node 3, so both commands are queued by now.
		reply("UPDATE_NODE_NEIGHBOR_RPT", "", "<NODE ID=\"2\">34</NODE>");
		assertEquals(Arrays.asList(update(2), update(3)), sent());
		// Going through restart must not send again, and must keep both rows and node 2's correct
		// icon.
		run.pause().stop().restart().start().resume();
		assertEquals(Collections.emptyList(), sent());
		assertEquals(2, ((ViewGroup) run.get().findViewById(R.id.nodeViewList)).getChildCount());
		assertEquals(R.drawable.correct, icon(run.get(), 0));
	}
}
