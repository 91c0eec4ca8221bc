package com.ixvanex.orcas.zwave.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDBTest {

	@Test
	public void savesUniqueStationsAndUpdatesAndDeletesThem() {
		DeviceDB db = new DeviceDB(RuntimeEnvironment.getApplication());
		db.open();
		db.createEntry("Home", "zabbccdd0001", "", "192.168.1.20");
		db.createEntry("Office", "zabbccdd0002", "", "");
		try {
			db.createEntry("Again", "zabbccdd0001", "", "");
			fail("a second station with the same id was saved");
		} catch (SQLException expected) {
		}
		try {
			db.updateEntry("zabbccdd0002", "Office", "zabbccdd0001", "", "");
			fail("a station was given another station's id");
		} catch (SQLException expected) {
		}

		db.updateEntry("zabbccdd0001", "Cottage", "zabbccdd0003", "", "10.0.0.5");
		db.deleteEntry("zabbccdd0002");

		ZwaveBroadcastDevice[] all = db.getAllEntries();
		db.close();
		assertEquals(1, all.length);
		assertEquals("Cottage", all[0].getChannelName());
		assertEquals("zabbccdd0003", all[0].getCameraId());
		assertEquals("10.0.0.5", all[0].getIp());
	}
}
