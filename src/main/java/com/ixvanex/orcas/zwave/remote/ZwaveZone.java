/*
 * Zone record with id, name, triggered count and a badge view.
 */
package com.ixvanex.orcas.zwave.remote;

public class ZwaveZone {
	public int id;
	public String name;
	public int triggeredCount;
	public BadgeView badgeCount;
}
