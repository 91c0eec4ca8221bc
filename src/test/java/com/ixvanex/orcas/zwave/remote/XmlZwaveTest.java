/*
 * Runs XmlParser with an XmlZwave root under Robolectric and checks what it yields. A device list
 * becomes one object per node, with the class picked from TYPE, plus zones and scenes. A MESSAGE
 * reply gives its value, parameters, node and text, and a later document still parses after
 * another root's document broke off. Results arrive as a FINISH_PARSING message on the main
 * looper, so each parse idles that looper before reading them.
 */
package com.ixvanex.orcas.zwave.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class XmlZwaveTest {
	/** A device list as the home station pushes it: one node of each kind, zones and scenes. */
	public static final String DEVICES = "<ZWAVE><CONTROLLER HOME_ID=\"E3F1A2B4\"/>"
			+ "<NODE ID=\"9\" TYPE=\"BINARY_SWITCH\"><PROP NAME=\"LABEL\">Stray</PROP></NODE><NODES>"
			+ "<NODE ID=\"1\" TYPE=\"CONTROLLER\" ZONE_ID=\"0\"><PROP NAME=\"LABEL\">Home station</PROP><PROP NAME=\"STATUS\">ON</PROP></NODE>"
			+ "<NODE ID=\"2\" TYPE=\"BINARY_SWITCH\" ZONE_ID=\"1\"><PROP NAME=\"LABEL\">Plug</PROP><PROP NAME=\"STATUS\">OFF</PROP>"
			+ "<PROP NAME=\"VALUE\">0</PROP><PROP SENSOR_TYPE=\"Power\" SCALE_TYPE=\"W\">12.5</PROP></NODE>"
			+ "<NODE ID=\"3\" ZONE_ID=\"1\" TYPE=\"MULTILEVEL_SWITCH\"><PROP NAME=\"LABEL\">Dimmer</PROP><PROP NAME=\"STATUS\">ON</PROP><PROP NAME=\"VALUE\">60</PROP></NODE>"
			+ "<NODE ID=\"4\" ZONE_ID=\"2\" TYPE=\"MULTILEVEL_SENSOR\"><PROP NAME=\"LABEL\">Multi</PROP>"
			+ "<PROP SENSOR_TYPE=\"temperature\" SCALE_TYPE=\"C\">21.5</PROP><PROP SENSOR_TYPE=\"Humidity\" SCALE_TYPE=\"\">40</PROP></NODE>"
			+ "<NODE ID=\"5\" TYPE=\"THERMOSTAT\"><PROP NAME=\"LABEL\">Thermo</PROP><PROP NAME=\"MODE\">Heat</PROP><PROP NAME=\"FAN\">Auto</PROP>"
			+ "<PROP NAME=\"TEMP\">22.0</PROP><PROP NAME=\"SCALE\">C</PROP></NODE>"
			+ "<NODE ID=\"6\" TYPE=\"DOOR_LOCK\"><PROP NAME=\"LABEL\">Front door</PROP><PROP NAME=\"STATUS\">LOCKED</PROP><PROP NAME=\"MODE\">Door Secured</PROP></NODE>"
			+ "<NODE ID=\"7\" TYPE=\"BINARY_SENSOR\" ZONE_ID=\"2\"><PROP NAME=\"LABEL\">Window</PROP><PROP NAME=\"STATUS\">OFF</PROP></NODE>"
			+ "<NODE ID=\"8\" TYPE=\"Sensor Humidity\"><PROP NAME=\"LABEL\">Cellar</PROP><PROP NAME=\"TEMP\">19.5</PROP><PROP NAME=\"HUMID\">55</PROP><PROP NAME=\"SCALE\">C</PROP></NODE>"
			+ "</NODES><ZONES><ZONE ID=\"0\"><PROP NAME=\"LABEL\">All zones</PROP></ZONE><ZONE ID=\"1\"><PROP NAME=\"LABEL\">Living room</PROP></ZONE>"
			+ "<ZONE ID=\"2\"><PROP NAME=\"LABEL\">Hall</PROP></ZONE></ZONES>"
			+ "<SCENES><SCENE NAME=\"Night\" STATUS=\"1\"/><SCENE NAME=\"Away\" STATUS=\"0\"/></SCENES></ZWAVE>";

	/** Parses the documents in turn with one parser, as the app does; gives the last one parsed. */
	private static XmlZwave parse(String... xml) {
		// A one-element array lets the anonymous Handler store the result; it stays null, and
		// parse returns null, if no FINISH_PARSING arrives.
		final XmlZwave[] parsed = new XmlZwave[1];
		// Bound to the main looper, so messages wait until that looper is idled below; each
		// FINISH_PARSING overwrites the one before, so the final document's result wins.
		XmlParser parser = new XmlParser(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == XmlParser.FINISH_PARSING)
					parsed[0] = (XmlZwave) msg.obj;
			}
		});
		parser.addRootTag(new XmlZwave());
		for (String doc : xml)
			parser.starParsing(new InputSource(new StringReader(doc)));
		// Delivers the queued messages; reading parsed[0] before this would give null.
		ShadowLooper.idleMainLooper();
		return parsed[0];
	}

	@Test
	public void deviceListGivesEachTypeItsClassAndReadings() {
		XmlZwave zwave = parse(DEVICES);
		// The device list has no MESSAGE element, so it is not a message reply, and HOME_ID is
		// read from CONTROLLER.
		assertFalse(zwave.isMessageTag());
		assertEquals("E3F1A2B4", zwave.getHomeId());

		@SuppressWarnings("unchecked")
		List<ZwaveDevice> devices = (List<ZwaveDevice>) zwave.getOutput();
		// Node 9 sits before NODES, so only nodes 1 to 8 are counted.
		assertEquals("a node outside NODES is dropped", 8, devices.size());
		ZwaveDevice controller = devices.get(0);
		// CONTROLLER gets the plain base class, as MULTILEVEL_SWITCH does below.
		assertEquals(ZwaveDevice.class, controller.getClass());
		assertEquals("Home station/ON", controller.name + "/" + controller.status);

		ZwaveSwitch plug = (ZwaveSwitch) devices.get(1);
		assertEquals("OFF 0 zone 1", plug.status + " " + plug.statusVal + " zone " + plug.zoneId);
		Sensor power = plug.sensorList.get(0);
		assertEquals("Power W 12.5", power.type + " " + power.scale + " " + power.value);

		ZwaveDevice dimmer = devices.get(2);
		assertEquals(ZwaveDevice.class, dimmer.getClass());
		assertEquals("zone set before TYPE is kept", 1, dimmer.zoneId);
		assertEquals(60, dimmer.statusVal);

		ZwaveSensor multi = (ZwaveSensor) devices.get(3);
		assertEquals(2, multi.zoneId);
		assertEquals("temperature C 21.5", multi.sensorList.get(0).type + " " + multi.sensorList.get(0).scale + " " + multi.sensorList.get(0).value);
		// An empty SCALE_TYPE gives an empty scale, hence the two spaces, and 40 prints as 40.0
		// because value is a float.
		assertEquals("Humidity  40.0", multi.sensorList.get(1).type + " " + multi.sensorList.get(1).scale + " " + multi.sensorList.get(1).value);

		ZwaveThm thermo = (ZwaveThm) devices.get(4);
		assertEquals("Heat Auto 22.0 C", thermo.mode + " " + thermo.fanSpeed + " " + thermo.temp + " " + thermo.scaleStr);
		assertEquals("Door Secured", ((ZwaveDoorLock) devices.get(5)).mode);
		assertEquals("BINARY_SENSOR", devices.get(6).gType);
		// The TYPE text "Sensor Humidity" maps to RF868HumidTemp, and its TEMP, HUMID and SCALE
		// properties fill that class's own fields.
		RF868HumidTemp cellar = (RF868HumidTemp) devices.get(7);
		assertEquals("Cellar 19.5 55.0 C", cellar.name + " " + cellar.temp + " " + cellar.humid + " " + cellar.scale);

		@SuppressWarnings("unchecked")
		List<ZwaveZone> zones = (List<ZwaveZone>) zwave.getZoneList();
		assertEquals("1 Living room", zones.get(1).id + " " + zones.get(1).name);
		// Zone 0 counts as well, so three zones are listed, in document order.
		assertEquals(3, zones.size());
		@SuppressWarnings("unchecked")
		List<ZwaveScene> scenes = (List<ZwaveScene>) zwave.getSceneList();
		// STATUS 1 reads as active and STATUS 0 as not active.
		assertEquals("Night true, Away false", scenes.get(0).name + " " + scenes.get(0).isActive + ", "
				+ scenes.get(1).name + " " + scenes.get(1).isActive);
	}

	@Test
	public void messageReplyGivesItsValueParamsNodeAndText() {
		XmlZwave zwave = parse("<ZWAVE><MESSAGE TYPE=\"STATUS\" VALUE=\"MANUFACTURER_REPORT\" LEVEL=\"NETWORK\" P1=\"134\" P3=\"7\">"
				+ "<NODE ID=\"5\">done</NODE></MESSAGE></ZWAVE>");
		// A MESSAGE element makes the result a message reply instead of a device list.
		assertTrue(zwave.isMessageTag());
		XmlZwave.XmlZwaveMessage msg = zwave.getMessage();
		assertEquals("MANUFACTURER_REPORT 5 done", msg.getValue() + " " + msg.getNodeID() + " " + msg.getContent());
		// P2 is absent and reads back as an empty string, not null.
		assertEquals("134||7", msg.getParam1() + "|" + msg.getParam2() + "|" + msg.getParam3());

		// A fresh parse of the device list must not report a message, whatever document came
		// before it.
		assertFalse("the next document is a device list again", parse(DEVICES).isMessageTag());
	}

	@Test
	public void aDocumentThatFailsMidwayLeavesTheNextOneToItsOwnRoot() {
		// Another root's parser beside XmlZwave; its document breaks off at a bare &.
		new XmlParser(null).addRootTag(new XmlTagInfo() {
			@Override
			public String getRootTagName() {
				return "LIST";
			}

			@Override
			public HashMap<String, XmlTagInfo> getTags() {
				return new HashMap<String, XmlTagInfo>();
			}
		});
		// The LIST document comes first and fails at the bare &. The test expects DEVICES, parsed
		// after it with XmlZwave as root, to still give all eight devices, and parse returns that
		// last result.
		XmlZwave zwave = parse("<LIST>Plug & lamp</LIST>", DEVICES);
		assertEquals(8, ((List<?>) zwave.getOutput()).size());
	}
}
