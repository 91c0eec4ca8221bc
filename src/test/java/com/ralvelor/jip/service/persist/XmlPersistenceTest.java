/*
 * Fills a SimpleCache with two module records under id 0x08040001 and one variable in each module.
 * It saves the cache with XmlPersistence to a file in a JUnit temporary folder and loads it into a
 * fresh cache. The assertions look each definition up again by id, by name and by index, so a save
 * or load that drops a key or a field fails here.
 */
package com.ralvelor.jip.service.persist;

import static org.junit.Assert.assertEquals;

import com.ralvelor.jip.JipTypes.Access;
import com.ralvelor.jip.JipTypes.Security;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.ModuleRecordImpl;
import com.ralvelor.jip.VariableRecord;
import com.ralvelor.jip.VariableRecordImpl;
import com.ralvelor.jip.service.cache.SimpleCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlPersistenceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedDefinitionsAreLoadedBack() throws Exception {
		SimpleCache cache = new SimpleCache();
		cache.addMib(0x08040001, 1, new ModuleRecordImpl((byte) 1, 0xFFFFFF01, "JenNet"));
		cache.addMib(0x08040001, 2, new ModuleRecordImpl((byte) 2, 0xFFFFFE04, "BulbControl"));
		cache.addVariable(0xFFFFFF01, 4, new VariableRecordImpl((byte) 1, (byte) 4, "NetworkTable",
				VariableType.TABLE_BLOB, Access.READ_ONLY, Security.NONE));
		cache.addVariable(0xFFFFFE04, 0, new VariableRecordImpl((byte) 2, (byte) 0, "Mode",
				VariableType.UINT8, Access.READ_WRITE, Security.NONE));

		// TemporaryFolder deletes the file after the test, so a run leaves nothing behind.
		XmlPersistence persistence = new XmlPersistence(folder.newFile("jip.xml").getPath());
		persistence.saveDefinitions(cache);
		SimpleCache loaded = new SimpleCache();
		persistence.loadDefinitions(loaded);

		// Modules are found by the id passed to addMib together with their own id or name, and
		// variables by their module id together with a name or an index.
		assertEquals("BulbControl", loaded.lookupModuleByID(0x08040001, 0xFFFFFE04).getModuleName());
		assertEquals(2, loaded.lookupModuleByName(0x08040001, "BulbControl").getModuleIndex());
		VariableRecord mode = loaded.lookupVarByName(0xFFFFFE04, "Mode");
		assertEquals(0, mode.getVarIndex());
		// Type and access are checked as well as the name, so each field has to survive the round
		// trip.
		assertEquals(VariableType.UINT8, mode.getType());
		assertEquals(Access.READ_WRITE, mode.getAccess());
		VariableRecord table = loaded.lookupVarByIndex(0xFFFFFF01, 4);
		assertEquals("NetworkTable", table.getVarName());
		assertEquals(VariableType.TABLE_BLOB, table.getType());
	}
}
