/*
 * Keeps module records per device class and variable records per module ID, each in an entry that
 * the first add for that key creates. An entry maps an index to a record; a stored null marks an
 * index known to hold nothing. Each entry also keeps a last index, which starts at 255 and is
 * recomputed from the highest stored key only when a batch add reports nothing remaining or the
 * matching setLast method is called. Lookups return null while an entry is unknown or still
 * filling, and throw IllegalArgumentException once a miss is proven.
 */
package com.ralvelor.jip.service.cache;

import com.ralvelor.jip.ModuleList;
import com.ralvelor.jip.ModuleRecord;
import com.ralvelor.jip.VariableList;
import com.ralvelor.jip.VariableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple class for caching MIB data
 */
public class SimpleCache implements Cache {

    /**
     * Module records of one device class keyed by module index; the constructor seeds the map with
     * the entries of defaultMibs, and those entries then count toward the completeness check.
     */
    private class CachedDevice {
        Map<Integer, ModuleRecord> mibs;

        private int lastIndex;

        public CachedDevice() {
            // Until setLastIndex runs, isComplete needs 256 entries (every index from 0 to 255),
            // so name and ID lookups keep returning null on a miss instead of throwing.
            lastIndex = 255;
            mibs = new HashMap<>();
            mibs.putAll(defaultMibs);
        }

        public Map<Integer, ModuleRecord> getModules() {
            return mibs;
        }

        public boolean isComplete() {
            // Counts stored keys, including those mapped to null, so the check holds only when
            // every index from 0 to lastIndex is present; keys {0, 2} with lastIndex 2 give size
            // 2, not 3, so the device is not complete.
            return mibs.size() == lastIndex + 1;
        }

        public void setLastIndex() {
            // Starting at 0 means an empty map yields a last index of 0 and negative keys are
            // never picked; keys {0, 3, 7} give 7.
            int m = 0;
            for (Integer i : mibs.keySet()) {
                m = i > m ? i : m;
            }
            log.info("Set last index to {}", m);
            lastIndex = m;
        }
    }

    /**
     * Variable records of one module ID keyed by variable index, with the same last index and
     * completeness rules as CachedDevice but no seeded entries.
     */
    private class CachedModule {
        private int lastIndex;
        Map<Integer, VariableRecord> vars;

        public CachedModule() {
            lastIndex = 255;
            vars = new HashMap<>();
        }

        public Map<Integer, VariableRecord> getVariables() {
            return vars;
        }

        public boolean isComplete() {
            return vars.size() == lastIndex + 1;
        }

        public void setLastIndex() {
            int m = 0;
            for (Integer i : vars.keySet()) {
                m = i > m ? i : m;
            }
            log.debug("Set last index to {}", m);
            lastIndex = m;
        }
    }

    private static Logger log = LoggerFactory.getLogger(SimpleCache.class);
    private Map<Integer, CachedDevice> devCache;

    private Map<Integer, CachedModule> modCache;

    /**
     * Copied into each CachedDevice only when that device is created, and clear leaves it as it
     * is.
     */
    private Map<Integer, ModuleRecord> defaultMibs;

    public SimpleCache() {
        devCache = new HashMap<>();
        modCache = new HashMap<>();
        defaultMibs = new HashMap<>();
    }

    /**
     * Storing under an existing index replaces the record; with fin set, the last index is
     * recomputed from every key now stored, not only from those added by this call.
     */
    private void addMib(CachedDevice d, int index, ModuleRecord mib, boolean fin) {
        log.debug("Added module {}: {} to cache", index, mib);
        d.getModules().put(index, mib);
        if (fin) {
            d.setLastIndex();
        }
    }

    private void addVariable(CachedModule m, int index, VariableRecord var, boolean fin) {
        log.debug("Added variable {}: {} to cache", index, var);
        m.getVariables().put(index, var);
        if (fin) {
            m.setLastIndex();
        }
    }

    private CachedDevice getDevice(int devClass) {
        CachedDevice d = devCache.get(devClass);
        if (d == null) {
            log.trace("Failed to find device {}", String.format("0x%08X", devClass));
        }
        return d;
    }

    private CachedModule getModule(int modId) {
        CachedModule m = modCache.get(modId);
        if (m == null) {
            log.trace("Failed to find module {}", String.format("0x%08X", modId));
        }
        return m;
    }

    /**
     * Add default mib definitions that exist on all devices.
     * 
     * @param mod
     */
    protected void addDefaultMib(ModuleRecord mod) {
    }

    @Override
    public void addMib(int devClass, int mibIndex, ModuleRecord mib) {
        CachedDevice d = getDevice(devClass);
        if (d == null) {
            d = new CachedDevice();
            devCache.put(devClass, d);
            log.debug("Created new device {}", String.format("0x%08X", devClass));
        }
        // A single add never sets the last index, so the device stays incomplete until addMibs
        // ends a batch or setLastModuleIndex is called.
        addMib(d, mibIndex, mib, false);
    }

    @Override
    public void addMibs(int devClass, int mibSetStartIndex, ModuleList mibs) {
        CachedDevice d = getDevice(devClass);
        if (d == null) {
            d = new CachedDevice();
            devCache.put(devClass, d);
            log.debug("Created new device {}", String.format("0x%08X", devClass));
        }

        int lastIndex = mibs.getLastIndex();
        // Fills every index from the start up to, but not including, the list's last index, and
        // stores null for any index the list's map lacks. With start 3 and last index 5, indices 3
        // and 4 are stored here and 5 below. With a start above the last index, the loop does
        // nothing.
        for (int index = mibSetStartIndex; index < mibs.getLastIndex(); index++) {
            addMib(d, index, mibs.getModules().get(index), false);
        }

        // The last index is stored on its own so it is written even when it equals the start. Only
        // this add may finish the device, and only when the list reports no modules remaining.
        addMib(d, lastIndex, mibs.getModules().get(lastIndex), mibs.getModulesRemaining() == 0);
    }

    @Override
    public void addVariable(int modId, int varId, VariableRecord var) {
        CachedModule m = getModule(modId);
        if (m == null) {
            m = new CachedModule();
            modCache.put(modId, m);
            log.debug("Created new module {}", String.format("0x%08X", modId));
        }
        addVariable(m, varId, var, false);
    }

    @Override
    public void addVariables(int modId, int varSetStartIndex, VariableList vars) {
        CachedModule m = getModule(modId);
        if (m == null) {
            m = new CachedModule();
            modCache.put(modId, m);
            log.debug("Created new module {}", String.format("0x%08X", modId));
        }

        // Find the highest variable index in the list
        int last = varSetStartIndex;
        // The highest index is taken from the records themselves, not from the map keys. With an
        // empty list, last stays at the start index.
        for (VariableRecord v : vars.getVariables().values()) {
            last = v.getVarIndex() > last ? v.getVarIndex() : last;
        }

        // With start 0 and records at indices 0, 1 and 3, last is 3, so 0 and 1 get records, 2 is
        // stored as null and 3 is added below; an empty list stores only the start index, as null.
        for (int idx = varSetStartIndex; idx < last; idx++) {
            addVariable(m, idx, vars.getVariables().get(idx), false);
        }

        addVariable(m, last, vars.getVariables().get(last), vars.getVariablesRemaining() == 0);
    }

    @Override
    public void clear() {
        log.info("Clearing all cache data");
        devCache.clear();
        modCache.clear();
    }

    @Override
    public int getLastModuleIndex(int devClass) {
        CachedDevice d = getDevice(devClass);
        // 127 means the device class has never been added; a known but unfinished device reports
        // 255.
        return d == null ? 127 : d.lastIndex;
    }

    @Override
    public int getLastVariableIndex(int modId) {
        CachedModule m = getModule(modId);
        return m == null ? 127 : m.lastIndex;
    }

    @Override
    public List<Integer> listDevices() {
        return new ArrayList<>(devCache.keySet());
    }

    @Override
    public List<Integer> listModules() {
        return new ArrayList<>(modCache.keySet());
    }

    @Override
    public List<ModuleRecord> listModules(int devClass) {
        CachedDevice d = getDevice(devClass);
        // Returns null for an unknown device; the list copies the map values, so it can hold null
        // for indices stored without a record.
        return d == null ? null : new ArrayList<>(d.getModules().values());
    }

    @Override
    public List<VariableRecord> listVars(int modId) {
        CachedModule m = getModule(modId);
        return m == null ? null : new ArrayList<>(m.getVariables().values());
    }

    @Override
    public ModuleRecord lookupModuleByID(int devClass, int modId) {

        CachedDevice d = getDevice(devClass);
        if (d != null) {
            // Linear scan over the device's records that skips null entries; the first record with
            // a matching ID wins.
            for (ModuleRecord mib : d.getModules().values()) {
                if (mib != null && mib.getModuleId() == modId) {
                    return mib;
                }
            }
            // A miss throws only once every index up to the last index is stored; otherwise the
            // record may not be cached yet, so null is returned.
            if (d.isComplete()) {
                throw new IllegalArgumentException(
                        String.format("Device class 0x%08x has no MIB with ID %d", devClass, modId));
            }
        }

        return null;
    }

    @Override
    public ModuleRecord lookupModuleByIndex(int devClass, int modIndex) {
        ModuleRecord mib = null;

        CachedDevice d = getDevice(devClass);
        if (d != null) {
            // containsKey separates an index never cached, which returns null, from an index a
            // batch add stored as null, which throws.
            if (d.getModules().containsKey(modIndex)) {
                mib = d.getModules().get(modIndex);
                if (mib == null) {
                    throw new IllegalArgumentException(
                            String.format("Device class 0x%08x has no MIB with index %d", devClass, modIndex));
                }
                log.trace("Found mib {}", mib);

            } else {
                log.debug("No mib index {} in cache", modIndex);
            }
        }

        return mib;
    }

    @Override
    public ModuleRecord lookupModuleByName(int devClass, String modName) {

        CachedDevice d = getDevice(devClass);
        if (d != null) {

            for (ModuleRecord mib : d.getModules().values()) {
                if (mib != null && mib.getModuleName().equals(modName)) {
                    return mib;
                }
            }
            if (d.isComplete()) {
                throw new IllegalArgumentException(
                        String.format("Device class 0x%08x has no MIB with name %s", devClass, modName));
            }
        }
        return null;
    }

    @Override
    public VariableRecord lookupVarByIndex(int modId, int varIndex) throws IllegalArgumentException {
        VariableRecord var = null;

        CachedModule m = getModule(modId);
        if (m != null) {
            // Same split as lookupModuleByIndex: an absent index returns null, while an index
            // stored as null throws.
            if (m.getVariables().containsKey(varIndex)) {
                var = m.getVariables().get(varIndex);
                if (var == null) {
                    throw new IllegalArgumentException(
                            String.format("Module ID 0x%08x has no variable with index %d", modId, varIndex));
                }
                log.debug("Found mib {}", var);

            } else {
                log.debug("No mib index {} in cache", varIndex);
            }
        }

        return var;
    }

    @Override
    public VariableRecord lookupVarByName(int modId, String varName) throws IllegalArgumentException {

        CachedModule m = getModule(modId);
        if (m != null) {

            for (VariableRecord var : m.getVariables().values()) {
                if (var != null && var.getVarName().equals(varName)) {
                    return var;
                }
            }
            // Throws only when the module is complete; otherwise it returns null, since the
            // variable may not have been added yet.
            if (m.isComplete()) {
                throw new IllegalArgumentException(
                        String.format("Module ID 0x%08x has no variable with name %s", modId, varName));
            }
        }
        return null;
    }

    @Override
    public void setLastModuleIndex(int devClass) {
        CachedDevice d = getDevice(devClass);
        if (d != null) {
            d.setLastIndex();
        }
    }

    @Override
    public void setLastVariableIndex(int modId) {
        CachedModule m = getModule(modId);
        if (m != null) {
            m.setLastIndex();
        }
    }

}
