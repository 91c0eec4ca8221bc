/*
 * A BulbNode variant that reports no config module and uses the dimmer-lamp icon. Other bulb
 * behaviour is inherited unchanged.
 */
package com.ixvanex.orcas.zwave.zigbee.node;

import android.util.Log;

import com.ixvanex.orcas.zwave.remote.R;
import com.ralvelor.jip.service.Node;

public class Dr1175BulbNode extends BulbNode {

    public Dr1175BulbNode(Node node) {
        super(node);
        Log.d(TAG, "Dr1175BulbNode");
    }

    /*
     * DR1175 does not have Config Module.
     */
    @Override
    public boolean hasBulbConfigModule() {
        // Returning false without looking up the module makes every getBulbConfig getter return
        // its default. The config module is never queried on this node type.
        return false;
    }

	@Override
	public int getNodeIcon() {
		// Overrides the generic icon from JNNode.
		return R.drawable.lamp_dimmer;
	}

}
