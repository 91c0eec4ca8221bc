/*
 * Collects JipValue rows keyed by short row number and tracks the highest row added, along with a
 * remaining count and a version set once at construction. Rows can be added one at a time or in
 * bulk, and getValue exposes the live map.
 */
package com.ralvelor.jip.variables;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.JipValue;

import java.util.HashMap;
import java.util.Map;

public class JipTable implements JipValue {

	private int lastRow;
	private int remaining;
	Map<Short, JipValue> rows;
	private short version;

	public JipTable(final short remaining, final short version) {
		this.remaining = remaining;
		this.version = version;

		this.rows = new HashMap<>();
	}

	public void addRow(final short row, final JipValue value) {
		// lastRow starts at 0, so negative row numbers never raise it, and rows merged through
		// addRows leave it unchanged.
		if (row > lastRow) {
			lastRow = row;
		}

		rows.put(row, value);
	}

	public void addRows(final Map<Short, JipValue> rows) {
		this.rows.putAll(rows);
	}

	public int getLast() {
		return lastRow;
	}

	public int getRemaining() {
		return remaining;
	}

	public Map<Short, JipValue> getRows() {
		return rows;
	}

	@Override
	public JipTypes.VariableType getType() {
		return JipTypes.VariableType.TABLE_BLOB;
	}

	@Override
	public Object getValue() {
		return getRows();
	}

	public short getVersion() {
		return version;
	}

}
