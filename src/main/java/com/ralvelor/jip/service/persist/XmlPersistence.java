/*
 * Writes and reads an XML file that holds either cached device, module and variable definitions or
 * a list of network nodes, using StaxMate cursors over a StAX reader and writer. saveDefinitions
 * walks a Cache into DeviceIdCache and MibIdCache sections, and loadDefinitions feeds those
 * sections back through addMib and addVariable. Variable type, access and security are turned into
 * small numeric codes on save and back on load. saveNetwork and loadNetwork do the same for Node
 * elements, rebuilding a network through the Service once a coordinator node is read. Both save
 * methods rewrite the same file, so each save replaces what the other wrote.
 */
package com.ralvelor.jip.service.persist;

import com.ralvelor.jip.BiEnumMap;
import com.ralvelor.jip.JIP;
import com.ralvelor.jip.JipTypes.Access;
import com.ralvelor.jip.JipTypes.Security;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.ModuleRecord;
import com.ralvelor.jip.ModuleRecordImpl;
import com.ralvelor.jip.VariableRecord;
import com.ralvelor.jip.VariableRecordImpl;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.service.JenNetIPNetwork;
import com.ralvelor.jip.service.Node;
import com.ralvelor.jip.service.Service;
import com.ralvelor.jip.service.cache.Cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLInputFactory2;
import org.codehaus.stax2.XMLStreamReader2;
import org.codehaus.staxmate.SMInputFactory;
import org.codehaus.staxmate.SMOutputFactory;
import org.codehaus.staxmate.in.ElementFilter;
import org.codehaus.staxmate.in.SMHierarchicCursor;
import org.codehaus.staxmate.in.SMInputCursor;
import org.codehaus.staxmate.out.SMNamespace;
import org.codehaus.staxmate.out.SMOutputDocument;
import org.codehaus.staxmate.out.SMOutputElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlPersistence {

    private static final String JIP_NS_URI = "http://www.ralvelor.com/jennet_ip/";

    private static Logger log = LoggerFactory.getLogger(XmlPersistence.class);

    SMNamespace jipNS;
    String filename;

    /**
     * Two-way mapping between variable types and the codes stored in the Type attribute;
     * saveVariable looks up the code and loadVariable the type, so each code must stay unique and
     * unchanged for earlier files to load.
     */
    private BiEnumMap<VariableType, Byte> types;

    public XmlPersistence(String filename) {
        this.filename = filename;
        this.types = new BiEnumMap<>(VariableType.class);
        types.put(VariableType.INT8, (byte) 0);
        types.put(VariableType.INT16, (byte) 1);
        types.put(VariableType.INT32, (byte) 2);
        types.put(VariableType.INT64, (byte) 3);
        types.put(VariableType.UINT8, (byte) 4);
        types.put(VariableType.UINT16, (byte) 5);
        types.put(VariableType.UINT32, (byte) 6);
        types.put(VariableType.UINT64, (byte) 7);
        types.put(VariableType.FLOAT, (byte) 8);
        types.put(VariableType.DOUBLE, (byte) 9);
        types.put(VariableType.STRING, (byte) 10);
        types.put(VariableType.BLOB, (byte) 11);
        types.put(VariableType.TABLE_BLOB, (byte) 75);
    }

    /**
     * Creates or overwrites the file at filename and sets jipNS, which every element added
     * afterwards needs, so both save methods call this first.
     */
    private SMOutputDocument createDocument() throws XMLStreamException {
        SMOutputFactory outf = new SMOutputFactory(XMLOutputFactory.newInstance());
        SMOutputDocument sm_doc = outf.createOutputDocument(new File(filename));
        sm_doc.setIndentation("\n               ", 1, 2);
        sm_doc.addComment("Created " + new Date().toString());
        jipNS = sm_doc.getNamespace(JIP_NS_URI);
        return sm_doc;
    }

    private void loadModule(int devClass, SMInputCursor d, Cache c) throws XMLStreamException {
        log.debug("Mib {} {}", String.format("0x%08x",devClass), d.getAttrValue("Name"));
        String modName = d.getAttrValue("Name");
        // Long.decode accepts the 0x-prefixed hex written by saveModule; parsing as long and
        // narrowing lets an ID such as 0x80000000 come back as the same negative int that was
        // saved.
        int modId = (int) Long.decode(d.getAttrValue("ID")).longValue();

        // The two-digit decimal written by saveModule, such as 05, parses here; a value outside
        // the byte range throws NumberFormatException, which loadDefinitions does not catch.
        byte idx = Byte.parseByte(d.getAttrValue("Index"));

        ModuleRecord mib = new ModuleRecordImpl(idx, modId, modName);
        // addMib never sets the last index, so devices loaded from the file stay incomplete and
        // lookups that miss return null rather than throwing.
        c.addMib(devClass, idx, mib);
    }

    private void loadVariable(int modId, SMInputCursor v, Cache c) throws XMLStreamException {
        log.debug("Var {} {}", String.format("0x%08x",modId), v.getAttrValue("Name"));

        String varName = v.getAttrValue("Name");
        byte varIndex = Byte.parseByte(v.getAttrValue("Index"));

        Access varAccess;
        // Codes 0 to 2 mirror the 00, 01 and 02 written by saveVariable; any other code drops this
        // variable with a warning, and loading goes on with the next one.
        switch (Byte.parseByte(v.getAttrValue("Access"))) {
        case 0:
            varAccess = Access.CONST;
            break;
        case 1:
            varAccess = Access.READ_ONLY;
            break;
        case 2:
            varAccess = Access.READ_WRITE;
            break;
        default:
            log.warn("Unknown access type parsing variable cache");
            return;
        }

        Security varSecurity;
        // Only code 0 maps to a security level; any other code drops the variable.
        if (Byte.parseByte(v.getAttrValue("Security")) == 0) {
            varSecurity = Security.NONE;
        } else {
            log.warn("Unknown security type parsing variable cache");
            return;
        }

        // A null from the reverse lookup skips the variable instead of storing a record without a
        // type.
        VariableType varType = types.getKey(Byte.parseByte(v.getAttrValue("Type")));
        if (varType == null) {
            log.warn("Unknown variable type parsing xml cache");
            return;
        }

        VariableRecord ver = new VariableRecordImpl((byte) 0, varIndex, varName, varType, varAccess,
                varSecurity);

        // addVariable leaves the module's last index unset, as addMib does for devices.
        c.addVariable(modId, varIndex, ver);

    }

    private void saveModule(SMNamespace jipNS, SMOutputElement parent_element, ModuleRecord mr)
            throws XMLStreamException {
        SMOutputElement mib_o = parent_element.addElement(jipNS, "Mib");
        mib_o.addAttribute("ID", String.format("0x%08x", mr.getModuleId()));
        // These formats must match what loadModule parses: 0x hex for the ID and decimal for the
        // index.
        mib_o.addAttribute("Index", String.format("%02d", mr.getModuleIndex()));
        mib_o.addAttribute("Name", mr.getModuleName());
    }

    private void saveVariable(SMNamespace jipNS, SMOutputElement parent_element, VariableRecord vr)
            throws XMLStreamException {
        SMOutputElement var_o = parent_element.addElement(jipNS, "Var");
        var_o.addAttribute("Index", String.format("%02d", vr.getVarIndex()));
        var_o.addAttribute("Name", vr.getVarName());
        var_o.addAttribute("Type", String.format("%02d", types.get(vr.getType())));

        // Attributes are written in the order Index, Name, Type, Access, Security; an access or
        // security value with no code leaves the element with only the attributes written before
        // it.
        switch (vr.getAccess()) {
        case CONST:
            var_o.addAttribute("Access", "00");
            break;
        case READ_ONLY:
            var_o.addAttribute("Access", "01");
            break;
        case READ_WRITE:
            var_o.addAttribute("Access", "02");
            break;
        default:
            log.warn("Unknown access type writing variable cache");
            return;
        }

        if (vr.getSecurity() == Security.NONE) {
            var_o.addAttribute("Security", "00");
        } else {
            log.warn("Unknown security type writing variable cache");
            return;
        }
    }

    public void loadDefinitions(Cache c) throws FileNotFoundException {

        try {
            XMLInputFactory inf = XMLInputFactory2.newInstance();
            // Do not resolve external entities from the cache file
            inf.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            // A missing file throws FileNotFoundException past the catch below, which handles only
            // XMLStreamException; on malformed XML the error is logged and whatever was loaded
            // before it stays in the cache.
            XMLStreamReader2 sr = (XMLStreamReader2) inf.createXMLStreamReader(
                    new FileInputStream(filename));

            long time = System.currentTimeMillis();
            SMHierarchicCursor rootC = SMInputFactory.rootElementCursor(sr);
            // Moves onto the root element; its children are then matched by local name only, while
            // the cursors below also filter on the JIP namespace.
            rootC.advance();
            SMInputCursor cacheC = rootC.childElementCursor();

            while (cacheC.advance().readerAccessible()) {

                // Sections are handled in file order and any other element is skipped, so a file
                // written by saveNetwork loads no definitions.
                if (cacheC.getLocalName().equals("DeviceIdCache")) {

                    SMInputCursor devs = cacheC
                            .childCursor(new ElementFilter(JIP_NS_URI, "Device"));

                    while (devs.advance().readerAccessible()) {
                        // Decoded the same way as module IDs, so hex device classes above
                        // 0x7fffffff round-trip as negative ints.
                        int devClass = (int) Long.decode(devs.getAttrValue("ID")).longValue();
                        log.info("Load Device Class {}", String.format("0x%08x", devClass));

                        SMInputCursor c3 = devs.childCursor(new ElementFilter(JIP_NS_URI, "Mib"));

                        while (c3.advance().readerAccessible()) {
                            loadModule(devClass, c3, c);
                        }
                    }
                } else if (cacheC.getLocalName().equals("MibIdCache")) {
                    SMInputCursor mibs = cacheC
                            .childCursor(new ElementFilter(JIP_NS_URI, "Mib"));

                    while (mibs.advance().readerAccessible()) {
                        int modId = (int) Long.decode(mibs.getAttrValue("ID")).longValue();
                        log.info("Load Mib ID {}", String.format("0x%08x", modId));

                        SMInputCursor c3 = mibs.childCursor(new ElementFilter(JIP_NS_URI, "Var"));

                        while (c3.advance().readerAccessible()) {
                            loadVariable(modId, c3, c);
                        }
                    }
                }
            }
        } catch (XMLStreamException e) {
            log.warn("Exception occurred while reading", e);
        }
    }

    public JenNetIPNetwork loadNetwork(Service s) throws FileNotFoundException {
        JenNetIPNetwork nw = null;
        Map<InetSocketAddress, Integer> map= new HashMap<>();
        try {
            XMLInputFactory inf = XMLInputFactory2.newInstance();
            // Do not resolve external entities from the cache file
            inf.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader2 sr = (XMLStreamReader2) inf.createXMLStreamReader(
                    new FileInputStream(filename));

            long time = System.currentTimeMillis();
            SMHierarchicCursor rootC = SMInputFactory.rootElementCursor(sr);
            rootC.advance();
            SMInputCursor cacheC = rootC.childCursor(new ElementFilter(JIP_NS_URI, "Network"));

            while (cacheC.advance().readerAccessible()) {
                SMInputCursor c2 = cacheC.childCursor(new ElementFilter(JIP_NS_URI, "Node"));

                while (c2.advance().readerAccessible()) {
                    // The file stores no port, so every node is rebuilt on the default port; the
                    // address string, a host name from saveNetwork, is resolved when the address
                    // is built.
                    InetSocketAddress addr = new InetSocketAddress(c2.getAttrValue("Address"), JIP.DEFAULT_PORT);
                    int dev = (int) Long.decode(c2.getAttrValue("DeviceID")).longValue();

                    log.info("Node {} {}", addr, String.format("%08x", dev));
                    
                    // Only the coordinator creates the network, and a later coordinator node would
                    // replace nw. Other nodes wait in the map until parsing ends, so they are
                    // added whatever their order in the file.
                    if (dev == Service.COORDINATOR_DEVICE_CLASS) {
                        nw = s.createNetwork(addr);
                     }else {
                         // Keyed by address, so a repeated address keeps the last device class
                         // read.
                         map.put(addr, dev);
                    }
                }
            }
            
        } catch (XMLStreamException e) {
            log.warn("Exception occurred while reading", e);
        } catch (JipException e) {
            log.warn("Failed to create network");
        }
        
        // With no coordinator in the file, or when createNetwork fails, the other nodes are
        // dropped and null is returned.
        if(nw!=null) {
            for(Entry<InetSocketAddress, Integer> e : map.entrySet()) {
                nw.addNode(e.getKey(), e.getValue());
            }
        }

        return nw;
    }

    public void saveDefinitions(Cache cache) {

        long time = System.currentTimeMillis();

        try {
            SMOutputDocument sm_doc = createDocument();

            SMOutputElement jip_e = sm_doc.addElement(jipNS, "JIP_Cache");
            // saveNetwork writes the same root and version, so the file itself does not record
            // which kind of content it holds.
            jip_e.addAttribute("Version", "2");

            SMOutputElement did_e = jip_e.addElement(jipNS, "DeviceIdCache");

            // Each device and module listed by the cache becomes one element whose ID attribute
            // loadDefinitions reads back with Long.decode.
            for (Integer devClass : cache.listDevices()) {
                SMOutputElement device_e = did_e.addElement(jipNS, "Device");
                device_e.addAttribute("ID", String.format("0x%08x", devClass));

                for (ModuleRecord mr : cache.listModules(devClass)) {
                    saveModule(jipNS, device_e, mr);
                }
            }

            SMOutputElement mid_e = jip_e.addElement(jipNS, "MibIdCache");

            for (Integer modId : cache.listModules()) {
                SMOutputElement m_o = mid_e.addElement(jipNS, "Mib");
                m_o.addAttribute("ID", String.format("0x%08x", modId));

                for (VariableRecord vr : cache.listVars(modId)) {
                    saveVariable(jipNS, m_o, vr);
                }
            }

            // Finishes the document once all elements are added; an XMLStreamException at any step
            // is logged, not rethrown, so the caller sees no failure.
            sm_doc.closeRoot();

        } catch (XMLStreamException e) {
            log.warn("Exception occurred while writing", e);
        }
    }

    public void saveNetwork(JenNetIPNetwork nw) {

        long time = System.currentTimeMillis();

        try {
            SMOutputDocument sm_doc = createDocument();

            SMOutputElement jip_e = sm_doc.addElement(jipNS, "JIP_Cache");
            jip_e.addAttribute("Version", "2");

            SMOutputElement net_e = jip_e.addElement(jipNS, "Network");

            for (Node n : nw.getAllNodes()) {
                SMOutputElement node_e = net_e.addElement(jipNS, "Node");
                node_e.addAttribute("DeviceID", String.format("0x%08x", n.getDeviceClass()));
                // getHostName may do a reverse lookup, so a name rather than the numeric address
                // can be stored; loadNetwork resolves it again.
                node_e.addAttribute("Address", n.getAddress().getHostName());
            }

            sm_doc.closeRoot();

        } catch (Exception e) {
            // Any exception, not only XML errors, is logged here and not passed on.
            log.error("Exception occurred while writing", e);
        }
    }
}
