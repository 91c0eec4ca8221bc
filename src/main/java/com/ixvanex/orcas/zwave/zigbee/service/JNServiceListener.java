/*
 * Receives node join and leave events from JNService; removals carry only the host-name id.
 */
package com.ixvanex.orcas.zwave.zigbee.service;

import com.ixvanex.orcas.zwave.zigbee.node.JNNode;

public interface JNServiceListener {
	
	public void onNodeAdded(JNNode node);
	
	public void onNodeRemoved(String id);
}
