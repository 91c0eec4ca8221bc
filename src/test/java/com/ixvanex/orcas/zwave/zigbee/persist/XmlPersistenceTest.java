/*
 * Saves a definitions cache holding one variable with no security and one whose security is null,
 * then loads the file into a new cache. The first comes back with its type; the second is absent.
 * Temporary files supply both the network and the definitions paths, but only definitions are
 * written here.
 */
package com.ixvanex.orcas.zwave.zigbee.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvelor.jip.JipTypes.Access;
import com.ralvelor.jip.JipTypes.Security;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.VariableRecordImpl;
import com.ralvelor.jip.service.cache.SimpleCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JenNet-IP service's definitions cache file, as JNService saves it. */
@RunWith(RobolectricTestRunner.class)
public class XmlPersistenceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aVariableOfUnknownSecurityStopsTheLoadAtIt() throws Exception {
		SimpleCache cache = new SimpleCache();
		// 0xFFFFFE04 is -508 as an int, the same module id used in the codec tests.
		cache.addVariable(0xFFFFFE04, 0, new VariableRecordImpl((byte) 2, (byte) 0, "Mode",
				VariableType.UINT8, Access.READ_WRITE, Security.NONE));
		// A device's nonzero security octet is held as null.
		cache.addVariable(0xFFFFFE04, 1, new VariableRecordImpl((byte) 2, (byte) 1, "Key",
				VariableType.BLOB, Access.READ_WRITE, null));

		XmlPersistence persistence = new XmlPersistence(folder.newFile("network.xml").getPath(),
				folder.newFile("definitions.xml").getPath());
		persistence.saveDefinitions(cache);
		SimpleCache loaded = new SimpleCache();
		persistence.loadDefinitions(loaded);

		assertEquals(VariableType.UINT8, loaded.lookupVarByName(0xFFFFFE04, "Mode").getType());
		// A null lookup shows that the Key variable was not loaded.
		assertNull(loaded.lookupVarByName(0xFFFFFE04, "Key"));
	}
}
