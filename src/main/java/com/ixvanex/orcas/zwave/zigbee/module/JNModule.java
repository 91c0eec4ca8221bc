/*
 * Wraps one JenNet-IP framework module and turns its named variables into plain Java values for
 * the module subclasses. Every typed getter goes through the private synchronized
 * getVariableValue, which looks the variable up on mModule and converts it by its declared type.
 * Table variables come back as the variable instance itself, which the table getters unpack row by
 * row. On a JipException each getter logs and returns a default (zero, an empty array or map, or
 * null for strings) instead of throwing, so to callers a failed read looks like a zero or empty
 * value.
 */
package com.ixvanex.orcas.zwave.zigbee.module;

import android.util.Log;

import com.ralvelor.jip.JipValue;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.exception.JipTimeoutException;
import com.ralvelor.jip.service.VariableInst;
import com.ralvelor.jip.variables.JipTable;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * JNModule is the base of the JenNet-IP modules.
 * All the modules dedicated to get feature of frameworks inherit of this class.
 */
public class JNModule {
    private static final String TAG = "JNModule";

    /**
     * The framework module that every lookup goes through; subclasses such as BulbControlModule
     * also use it directly to write variables.
     */
    protected com.ralvelor.jip.service.Module mModule;

    /**
     * The Mib constant passed in by the subclass constructor.
     */
    protected int mMib;

    /**
     * Module identifiers, one per subclass; for example BulbControlModule passes BULB_CONTROL as
     * mib.
     */
    public class Mib {
        public static final int JENNET = -255;
        public static final int REMOTE_CONFIG = -475;
        public static final int BULB_SCENE = -509;
        public static final int BULB_STATUS = -512;
        public static final int NWK_PROFILE = -371;
        public static final int NWK_TEST = -372;
        public static final int NWK_SECURITY = -373;
        public static final int NWK_CONTROL = -374;
        public static final int ADC_STATUS = -368;
        public static final int DEVICE_CONTROL = -350;
        public static final int DEVICE_STATUS = -352;
        public static final int NODE = -256;
        public static final int DEVICE_ID = -252;
        public static final int GROUPS = -254;
        public static final int NODE_CONFIG = -383;
        public static final int NODE_CONTROL = -382;
        public static final int NODE_STATUS = -384;
        public static final int NWK_CONFIG = -375;
        public static final int NWK_STATUS = -376;
        public static final int BULB_CONTROL = -508;
        public static final int OND = -253;
        public static final int DEVICE_CONFIG = -351;
        public static final int BULB_CONFIG = -511;
    }

    public JNModule(com.ralvelor.jip.service.Module module, int mib) {
        super();
        this.mModule = module;
        this.mMib = mib;
    }

    /**
     * get the referenced variable value.
     *
     * @param variable identifier of the variable to get.
     * @return the value, or the variable instance itself for tables.
     * @throws JipException if the variable or its type is unknown.
     * @throws JipTimeoutException if reading the variable times out.
     */
    private synchronized Object getVariableValue(String variable) throws JipException, JipTimeoutException {
        // Synchronized on this instance, so concurrent getters on the same module read one
        // variable at a time. A null lookup becomes a JipException, which every public getter
        // catches, so an unknown name yields that getter's default.
        VariableInst variableInst = mModule.getVariable(variable);
        if (variableInst == null) {
            Log.w(TAG, "getVariableValue: Cannot get variable " + variable);
            throw new JipException("Unknown variable");
        }

        Log.d(TAG, "getVariableValue: variable type is " + variableInst.getVarType());

        Object ret;
        switch (variableInst.getVarType()) {
            // Unsigned types are narrowed to the signed Java type of the same width, so a UINT8
            // value of 200 comes back as byte -56; callers that need 0 to 255 must mask with 0xff.
            case UINT8:
                ret = ((BigInteger) variableInst.getValue().getValue()).byteValue();
                break;
            case UINT16:
                ret = ((BigInteger) variableInst.getValue().getValue()).shortValue();
                break;
            case UINT32:
                ret = ((BigInteger) variableInst.getValue().getValue()).intValue();
                break;
            case UINT64:
                ret = ((BigInteger) variableInst.getValue().getValue()).longValue();
                break;
            case INT8:
                ret = ((BigInteger) variableInst.getValue().getValue()).byteValue();
                break;
            case INT16:
                ret = ((BigInteger) variableInst.getValue().getValue()).shortValue();
                break;
            case INT32:
                ret = ((BigInteger) variableInst.getValue().getValue()).intValue();
                break;
            case INT64:
                ret = ((BigInteger) variableInst.getValue().getValue()).longValue();
                break;
            // FLOAT, DOUBLE and BLOB values are returned as the framework's own object, and the
            // typed getters cast them, so getVariableDoubleValue expects a Double here and
            // getVariableBlobValue a byte[].
            case FLOAT:
                ret = variableInst.getValue().getValue();
                break;
            case DOUBLE:
                ret = variableInst.getValue().getValue();
                break;
            case BLOB:
                ret = variableInst.getValue().getValue();
                break;
            case STRING:
                ret = (String) variableInst.getValue().getValue();
                // A null string becomes empty here, so a null from getVariableStringValue means
                // the read threw, not that the value was absent.
                if (ret == null) {
                    ret = new String("");
                }
                break;
            case TABLE_BLOB:
                // Tables are not converted; the instance is returned so the table getters can
                // check isDisabled and read the rows themselves.
                ret = variableInst;
                break;
            default:
                // Unhandled types reach the caller's default value through this exception.
                throw new JipException("Unknown type");
        }

        return ret;
    }

    /**
     * The variable must be of type BLOB, or the cast throws ClassCastException; on a JipException
     * an empty array is returned rather than null.
     */
    public byte[] getVariableBlobValue(String variable) {
        try {
            return (byte[]) getVariableValue(variable);
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return new byte[0];
    }

    /**
     * Needs a TABLE_BLOB variable whose row blobs hold at least two bytes. A disabled or empty
     * table, or a failed read, gives an empty array, and entries follow the iteration order of the
     * rows map, not the row keys.
     */
    public short[] getVariableShortTableValue(String variable) {
        try {
            VariableInst varInst = (VariableInst) getVariableValue(variable);
            Log.d(TAG, "isDisabled " + varInst.isDisabled());
            Log.d(TAG, "name " + varInst.getName());
            Log.d(TAG, "varType " + varInst.getVarType());

            if (!varInst.isDisabled()) {
                JipTable table = (JipTable) varInst.getValue();
                Map<Short, JipValue> rows = table.getRows();
                Log.d(TAG, "size=" + rows.size());
                if (rows.size() > 0) {
                    short[] ids = new short[rows.size()];
                    int i = 0;
                    for (Map.Entry<Short, JipValue> row : rows.entrySet()) {
                        JipValue jv = row.getValue();
                        // For a row blob {0x01, 0x2C} the value is (1 << 8) | 44 = 300; masking
                        // with 0xff stops a byte such as 0x9C from sign-extending into the high
                        // bits.
                        byte[] datas = (byte[]) jv.getValue();
                        // big-endian 16-bit value
                        short value = ((short) ((datas[0] & 0xff) << 8 | (datas[1] & 0xff)));
                        ids[i++] = value;
                    }
                    return ids;
                }
            }
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return new short[0];
    }

    /**
     * Same table walk as the short version, keeping only the first byte of each row blob, so every
     * row must hold at least one byte.
     */
    public byte[] getVariableByteTableValue(String variable) {
        try {
            VariableInst varInst = (VariableInst) getVariableValue(variable);
            Log.d(TAG, "isDisabled " + varInst.isDisabled());
            Log.d(TAG, "name " + varInst.getName());
            Log.d(TAG, "varType " + varInst.getVarType());

            if (!varInst.isDisabled()) {
                JipTable table = (JipTable) varInst.getValue();
                Map<Short, JipValue> rows = table.getRows();
                Log.d(TAG, "size=" + rows.size());
                if (rows.size() > 0) {
                    byte[] ids = new byte[rows.size()];
                    int i = 0;
                    for (Map.Entry<Short, JipValue> row : rows.entrySet()) {
                        JipValue jv = row.getValue();
                        byte[] datas = (byte[]) jv.getValue();
                        ids[i++] = datas[0];
                    }
                    return ids;
                }
            }
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return new byte[0];
    }

    /**
     * Same walk again, reading four bytes per row; {0x00, 0x00, 0x01, 0x00} gives 256.
     */
    public int[] getVariableIntTableValue(String variable) {
        try {
            VariableInst varInst = (VariableInst) getVariableValue(variable);
            Log.d(TAG, "isDisabled " + varInst.isDisabled());
            Log.d(TAG, "name " + varInst.getName());
            Log.d(TAG, "varType " + varInst.getVarType());

            if (!varInst.isDisabled()) {
                JipTable table = (JipTable) varInst.getValue();
                Map<Short, JipValue> rows = table.getRows();
                Log.d(TAG, "size=" + rows.size());
                if (rows.size() > 0) {
                    int[] ids = new int[rows.size()];
                    int i = 0;
                    for (Map.Entry<Short, JipValue> row : rows.entrySet()) {
                        JipValue jv = row.getValue();
                        byte[] datas = (byte[]) jv.getValue();
                        // big-endian 32-bit value
                        int value = ((datas[0] & 0xff) << 24 | (datas[1] & 0xff) << 16 | (datas[2] & 0xff) << 8 | (datas[3] & 0xff));
                        ids[i++] = value;
                    }
                    return ids;
                }
            }
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return new int[0];
    }

    /**
     * Unlike the array getters, this keeps each row key and maps it to its raw blob. The map
     * starts empty and is returned as it is when the table is disabled, empty or unreadable.
     */
    public Map<Short, byte[]> getVariableByteBlobTableValue(String variable) {
        Map<Short, byte[]> value = new HashMap<Short, byte[]>();

        try {
            VariableInst varInst = (VariableInst) getVariableValue(variable);
            Log.d(TAG, "isDisabled " + varInst.isDisabled());
            Log.d(TAG, "name " + varInst.getName());
            Log.d(TAG, "varType " + varInst.getVarType());

            if (!varInst.isDisabled()) {
                JipTable table = (JipTable) varInst.getValue();
                Map<Short, JipValue> rows = table.getRows();
                if (rows.size() > 0) {
                    for (Map.Entry<Short, JipValue> row : rows.entrySet()) {
                        byte[] vals = (byte[]) row.getValue().getValue();
                        value.put(row.getKey(), vals);
                    }
                }
            }
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }

        return value;
    }

    /**
     * Scalar getters share one pattern: the cast must match what getVariableValue produced (Byte
     * for 8-bit, Short for 16-bit, Integer for 32-bit, Long for 64-bit), and a JipException yields
     * zero.
     */
    public byte getVariableByteValue(String variable) {
        try {
            return (Byte) getVariableValue(variable);
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return (byte) 0x00;
    }

    /**
     * Expects the framework value to already be a Double, since getVariableValue passes FLOAT and
     * DOUBLE values through unconverted.
     */
    public double getVariableDoubleValue(String variable) {
        try {
            return (Double) getVariableValue(variable);
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return 0.0;
    }

    public short getVariableShortValue(String variable) {
        try {
            return (Short) getVariableValue(variable);
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return 0;
    }

    public int getVariableIntValue(String variable) {
        try {
            return (Integer) getVariableValue(variable);
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return 0;
    }

    public long getVariableLongValue(String variable) {
        try {
            return (Long) getVariableValue(variable);
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }

        return 0;
    }

    /**
     * Returns null only when the read throws a JipException, because a stored null string has
     * already become empty.
     */
    public String getVariableStringValue(String variable) {
        Log.d(TAG, "getVariableStringValue: " + variable);
        try {
            return (String) getVariableValue(variable);
        } catch (JipException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return null;
    }
}
