/*
 * Walks the association screen's flows on node 2, the plug: add a member to a group, view or
 * remove members, and show a group's information. Each flow starts with groupsOfThePlug, which
 * checks the NETWORK_UPDATE sent at launch, picks the plug, and answers with a two-group report.
 * The tests then pick list rows, compare the app-level commands sent with the expected strings,
 * and feed controller reports back. The last tests check that reports arriving before a device is
 * picked are handled and that devices without support are refused.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssociationUITest extends ScreenTestSupport {

	/**
	 * Builds an app-level command for node 2. params is appended unchanged, so a non-empty value
	 * must start with a space, for example cmd("ASSOC_GET", " P1=\"1\"") gives ... QUEUE="0"
	 * P1="1"><NODE ID="2"/>.
	 */
	static String cmd(String value, String params) {
		return "2:<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + value + "\" LEVEL=\"APP\" SECURE=\"0\" QUEUE=\"0\"" + params
				+ "><NODE ID=\"2\"/></MESSAGE>";
	}

	/** Opens the screen, starts a flow, picks the plug and gets its two groups. */
	static AssociationUI groupsOfThePlug(String flow, String request) {
		// The plug is given association support and a class list; the Dimmer gets neither, and the
		// last test shows the Dimmer turned away from group information even once its association
		// flag is set.
		ZwaveDevice plug = device(2, "Plug", "BINARY_SWITCH");
		plug.supportAssociation = 1;
		plug.totCmdClasses = 3;
		plug.cmdClasses[0] = 37;
		plug.cmdClasses[1] = 133;
		plug.cmdClasses[2] = 89;
		device(3, "Dimmer", "MULTILEVEL_SWITCH");
		AssociationUI screen = launch(AssociationUI.class, "homeId", HOME, "zwaveId", STATION);
		assertEquals(Arrays.asList("1:<MESSAGE TYPE=\"COMMAND\" VALUE=\"NETWORK_UPDATE\" LEVEL=\"NETWORK\"></MESSAGE>"), sent());
		click(screen, flow);
		// The device list follows node order, so position 0 is the plug (node 2).
		pick(screen, R.id.deviceList, 0);
		assertEquals(Arrays.asList(cmd(request, "")), sent());
		assertTrue(shown(screen, R.id.watingPageLayout));
		// P1 is read as the group count: "2" becomes the rows "Group 1" and "Group 2".
		reply("ASSOC_GROUP_RPT", "P1=\"2\"", "<NODE ID=\"2\"/>");
		assertEquals(Arrays.asList("Group 1", "Group 2"), cells(screen, R.id.groupList));
		return screen;
	}

	@Test
	public void addsADeviceToAGroup() {
		AssociationUI screen = groupsOfThePlug("Add an association", "ASSOC_GROUP_GET");
		pick(screen, R.id.groupList, 0);
		// The target list leaves out the plug itself, so only the Dimmer can join its group.
		assertEquals(Arrays.asList("Dimmer"), cells(screen, R.id.targetDeviceList));
		pick(screen, R.id.targetDeviceList, 0);
		// ASSOC_SET of node 3 into group 1 is followed at once by ASSOC_GET for group 1, so the
		// result can be confirmed.
		assertEquals(Arrays.asList(cmd("ASSOC_SET", " P1=\"1\" P2=\"3\""), cmd("ASSOC_GET", " P1=\"1\"")), sent());

		// The report lists node 3 in group 1, and the screen takes that as success for Plug and
		// Dimmer.
		reply("ASSOC_RPT", "P1=\"1\" P2=\"5\" P3=\"3\"", "<NODE ID=\"2\"/>");
		assertEquals("Plug " + screen.getString(R.string.successfullyAssociate) + " Dimmer", text(screen, R.id.successLayoutTitle));
	}

	@Test
	public void showsAGroupsMembersAndRemovesOne() {
		AssociationUI screen = groupsOfThePlug("View associations", "ASSOC_GROUP_GET");
		pick(screen, R.id.groupList, 0);
		assertEquals(Arrays.asList(cmd("ASSOC_GET", " P1=\"1\"")), sent());
		reply("ASSOC_RPT", "P1=\"1\" P2=\"5\" P3=\"3\" P4=\"1\"", "<NODE ID=\"2\"/>");
		String with = screen.getString(R.string.associatedWith);
		// Member nodes come from P3 onward: 3 shows as DIMMER and node 1 as "controller", with
		// names in upper case in this list.
		assertEquals(Arrays.asList("PLUG " + with + " DIMMER", "PLUG " + with + " controller"), cells(screen, R.id.assocList));

		// The station is cleared so that the relaunch in groupsOfThePlug sends, and expects,
		// exactly one NETWORK_UPDATE.
		clearStation();
		screen = groupsOfThePlug("Remove an association", "ASSOC_GROUP_GET");
		pick(screen, R.id.groupList, 0);
		reply("ASSOC_RPT", "P1=\"1\" P2=\"5\" P3=\"3\" P4=\"1\"", "<NODE ID=\"2\"/>");
		// For removal the targets are the group's current members, without node 1, which is why
		// only the Dimmer is offered.
		assertEquals(Arrays.asList("Dimmer"), cells(screen, R.id.targetDeviceList));
		// Drops the ASSOC_GET sent for the group pick so the next check sees only the removal
		// pair.
		sent();
		pick(screen, R.id.targetDeviceList, 0);
		assertEquals(Arrays.asList(cmd("ASSOC_RMV", " P1=\"1\" P2=\"3\""), cmd("ASSOC_GET", " P1=\"1\"")), sent());
		// The follow-up report no longer lists node 3, which yields the removal message.
		reply("ASSOC_RPT", "P1=\"1\" P2=\"5\" P3=\"1\"", "<NODE ID=\"2\"/>");
		assertEquals("Plug " + screen.getString(R.string.rsuccessfullyAssociate) + " Dimmer", text(screen, R.id.successLayoutTitle));
	}

	@Test
	public void showsAGroupsInformation() {
		AssociationUI screen = groupsOfThePlug("Association group information", "ASSOC_GRP_INFO_GET");
		// Position 1 is group 2, so the request asks with P1="2".
		pick(screen, R.id.groupList, 1);
		assertEquals(Arrays.asList(cmd("ASSOC_GRP_INFO_GET", " P1=\"2\"")), sent());
		reply("ASSOC_GRP_NAME_RPT", "P1=\"Lifeline\"", "<NODE ID=\"2\"/>");
		reply("ASSOC_GRP_INFO_RPT", "P1=\"2\" P2=\"0\" P3=\"1\" P4=\"0\" P5=\"3\"", "<NODE ID=\"2\"/>");
		// P3 holds class and command numbers in pairs, 32 with 1 and 37 with 3, with P2 their
		// count of 4; the check below shows each pair rendered one entry per line with its name.
		reply("ASSOC_GRP_CMD_RPT", "P1=\"2\" P2=\"4\" P3=\"32,1,37,3\"", "<NODE ID=\"2\"/>");
		assertTrue(shown(screen, R.id.viewAGILayout));
		assertEquals("2", text(screen, R.id.groupId));
		assertEquals("Lifeline", text(screen, R.id.groupName));
		// The event code shown is the two values "0 3" taken from the information report.
		assertEquals("0 3", text(screen, R.id.eventCode));
		assertEquals("(32) Basic\n(1) Set Cmd\n(37) Switch Binary\n(3) Report Cmd\n", text(screen, R.id.cmdList));
	}

	@Test
	public void aGroupReportBeforeADeviceIsPickedShowsTheGroups() {
		device(2, "Plug", "BINARY_SWITCH");
		AssociationUI screen = launch(AssociationUI.class, "homeId", HOME, "zwaveId", STATION);
		// The group report comes before any device is picked, and the screen must still fill its
		// group list.
		reply("ASSOC_GROUP_RPT", "P1=\"2\"", "<NODE ID=\"2\"/>");
		assertEquals(Arrays.asList("Group 1", "Group 2"), cells(screen, R.id.groupList));
	}

	@Test
	public void aRecycledDeviceCellShowsItsOwnDevice() {
		assertEquals("Dimmer", recycled(AssociationUI.class));
	}

	@Test
	public void devicesWithoutAssociationOrGroupsAreTurnedAway() {
		AssociationUI screen = groupsOfThePlug("Add an association", "ASSOC_GROUP_GET");
		// A report of zero groups shows associationNoGroup and the emptyGroup view in place of the
		// list.
		reply("ASSOC_GROUP_RPT", "P1=\"0\"", "<NODE ID=\"2\"/>");
		assertEquals(screen.getString(R.string.associationNoGroup), text(screen, R.id.selectGroupTxt));
		assertTrue(shown(screen, R.id.emptyGroup));

		// The Dimmer now passes the association check but still has no class list, so group
		// information refuses it below.
		ZwaveRemote.getDevice(3).supportAssociation = 1;
		device(4, "Window", "BINARY_SENSOR").supportAssociation = 0;
		screen = launch(AssociationUI.class, "homeId", HOME, "zwaveId", STATION);
		click(screen, "Add an association");
		// Position 2 is the Window, whose association flag of 0 brings up the refusal toast.
		pick(screen, R.id.deviceList, 2);
		assertEquals("This device does not support association", ShadowToast.getTextOfLatestToast());
		click(screen, "Back");
		click(screen, "Association group information");
		pick(screen, R.id.deviceList, 1);
		assertEquals("This device does not support association group info", ShadowToast.getTextOfLatestToast());
		// The refusals send nothing, so the launch's NETWORK_UPDATE is the only message.
		assertEquals(Arrays.asList("1:<MESSAGE TYPE=\"COMMAND\" VALUE=\"NETWORK_UPDATE\" LEVEL=\"NETWORK\"></MESSAGE>"), sent());
	}
}
