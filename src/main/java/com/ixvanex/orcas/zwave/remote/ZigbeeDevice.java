/*
 * Pairs a ZwaveDevice record with a Zigbee node and its id string.
 */
package com.ixvanex.orcas.zwave.remote;

import com.ixvanex.orcas.zwave.zigbee.node.JNNode;

public class ZigbeeDevice extends ZwaveDevice {
	 public JNNode node;
	 public String mId;
}
