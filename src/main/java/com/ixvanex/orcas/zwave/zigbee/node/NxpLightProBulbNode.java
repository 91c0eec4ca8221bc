/*
 * A BulbNode variant that createJNNode builds for the LEEDARSON manufacturer id. It keeps all bulb
 * modules and shows the dimmer-lamp icon.
 */
package com.ixvanex.orcas.zwave.zigbee.node;

import android.util.Log;

import com.ixvanex.orcas.zwave.remote.R;
import com.ralvelor.jip.service.Node;

public class NxpLightProBulbNode extends BulbNode {

    public NxpLightProBulbNode(Node node) {
        super(node);
        Log.d(TAG, "NxpLightProBulbNode");
    }

    /**
     * Names product id 1 as a dimmable light.
     */
    public class ProductId {
        public static final int DIMMABLE_LIGHT = 1;
    }

	@Override
	public int getNodeIcon() {
		// Overrides the generic icon from JNNode.
		return R.drawable.lamp_dimmer;
	}

}
