/*
 * Adds one variable record at index 0 for module id 0xFFFFFE04, then a QueryVariableResponse at
 * index 4, and checks that index 0 still gives back its name.
 */
package com.ralvelor.jip.service.cache;

import static org.junit.Assert.assertEquals;

import com.ralvelor.jip.JipTypes.Access;
import com.ralvelor.jip.JipTypes.Security;
import com.ralvelor.jip.JipTypes.Status;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.VariableRecordImpl;
import com.ralvelor.jip.commands.QueryVariableResponse;

import org.junit.Test;

public class SimpleCacheTest {

	@Test
	public void anEmptyLaterBatchLeavesTheVariablesBeforeItAlone() {
		SimpleCache cache = new SimpleCache();
		cache.addVariable(0xFFFFFE04, 0, new VariableRecordImpl((byte) 2, (byte) 0, "Mode",
				VariableType.UINT8, Access.READ_WRITE, Security.NONE));
		// This batch starts at index 4, past the existing entry, so the entry at index 0 must stay
		// as it was.
		cache.addVariables(0xFFFFFE04, 4, new QueryVariableResponse((byte) 2, Status.SUCCESS, (byte) 0));
		assertEquals("Mode", cache.lookupVarByIndex(0xFFFFFE04, 0).getVarName());
	}
}
