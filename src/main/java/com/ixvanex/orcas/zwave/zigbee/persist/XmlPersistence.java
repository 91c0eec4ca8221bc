/*
 * Saves a JIP network's node list and a cache of module and variable definitions to two XML files,
 * and reads them back. Saving builds the whole document with an XmlSerializer into a StringWriter,
 * then writes it to the file in one call. Loading walks the file with an XmlPullParser, and the
 * definitions loader tracks its place in the nesting with boolean flags. Both definition methods
 * share mTypes, the table between variable types and the numeric Type codes in the file, so a
 * written file can be read back only while that table stays the same.
 */
package com.ixvanex.orcas.zwave.zigbee.persist;

import android.util.Log;
import android.util.Xml;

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

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlPersistence {

	private static final String TAG = "XmlPersistence";
	private static final boolean DEBUG = true;

	/**
	 * Path of the XML file for the node list, used by saveNetwork and loadNetwork.
	 */
	String mNetworkFilename;
	/**
	 * Path of the XML file for module and variable definitions, used by saveDefinitions and
	 * loadDefinitions.
	 */
	String mDefinitionsFilename;
	
	/**
	 * Two-way table between VariableType and the code stored in each Var's Type attribute; get is
	 * used when saving and getKey when loading.
	 */
	private BiEnumMap<VariableType, Byte> mTypes;
	
	/**
	 * Codes 0 to 11 cover the scalar, string and blob types, and TABLE_BLOB alone uses 75.
	 * Changing a code makes files written with the old code load with a different type, or be
	 * rejected.
	 */
	public XmlPersistence(String networkFilename, String definitionsFilename) {
		mNetworkFilename = networkFilename;
		mDefinitionsFilename = definitionsFilename;
		
		mTypes = new BiEnumMap<VariableType,Byte>(VariableType.class);
        mTypes.put(VariableType.INT8, Byte.valueOf((byte) 0));
        mTypes.put(VariableType.INT16, Byte.valueOf((byte) 1));
        mTypes.put(VariableType.INT32, Byte.valueOf((byte) 2));
        mTypes.put(VariableType.INT64, Byte.valueOf((byte) 3));
        mTypes.put(VariableType.UINT8, Byte.valueOf((byte) 4));
        mTypes.put(VariableType.UINT16, Byte.valueOf((byte) 5));
        mTypes.put(VariableType.UINT32, Byte.valueOf((byte) 6));
        mTypes.put(VariableType.UINT64, Byte.valueOf((byte) 7));
        mTypes.put(VariableType.FLOAT, Byte.valueOf((byte) 8));
        mTypes.put(VariableType.DOUBLE, Byte.valueOf((byte) 9));
        mTypes.put(VariableType.STRING, Byte.valueOf((byte) 10));
        mTypes.put(VariableType.BLOB, Byte.valueOf((byte) 11));
        mTypes.put(VariableType.TABLE_BLOB, Byte.valueOf((byte) 75));
	}

	public void saveNetwork(JenNetIPNetwork network) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			// FileWriter opens and empties the file here, before any XML is built.
			FileWriter fwriter = new FileWriter(mNetworkFilename);

			serializer.setOutput(writer);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startDocument("ISO-8859-1", null);
			serializer.startTag("", "JIP_Cache");
			serializer.attribute("", "Version", "3");

			Node brNode = network.getCoordinator();

			if(brNode != null) {
				serializer.startTag("", "Network");
				// loadNetwork never reads BorderRouter; it finds the coordinator by its device
				// class among the Node elements.
				serializer.attribute("", "BorderRouter", brNode.getAddress().getHostName());
			}

			for(Node node : network.getAllNodes()) {
				serializer.startTag("", "Node");
				// The device class becomes eight hex digits, so 0x10 is written as "0x00000010". A
				// negative int prints its two's-complement bits, which loadNetwork narrows back
				// from a long.
				serializer.attribute("", "DeviceID", String.format("0x%08x", node.getDeviceClass()));
				serializer.attribute("", "Address", node.getAddress().getHostName());
				serializer.endTag("", "Node");
			}

			serializer.endTag("", "Network");
			serializer.endTag("", "JIP_Cache");
			serializer.endDocument();

			// The XML exists only in memory until this single write.
			fwriter.write(writer.toString());
			fwriter.close();
		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
		}
	}
	public JenNetIPNetwork loadNetwork(Service service) throws FileNotFoundException {
		HashMap<InetSocketAddress, Integer> nodes = new HashMap<InetSocketAddress, Integer>();
		JenNetIPNetwork network = null;

		try {

			// FileNotFoundException is an IOException, so a missing file is caught below and
			// logged, and the method returns null instead of throwing.
			FileInputStream is = new FileInputStream(mNetworkFilename);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, null);

		    int eventType = parser.getEventType();

		    InetSocketAddress address;
		    while (eventType != XmlPullParser.END_DOCUMENT){

		        switch (eventType){
		            case XmlPullParser.START_TAG:
		                if (parser.getName().equalsIgnoreCase("Node")){
		                	// Only the host name is stored, so every node is rebuilt with
		                	// JIP.DEFAULT_PORT.
		                	address = new InetSocketAddress(parser.getAttributeValue("", "Address"), JIP.DEFAULT_PORT);
		                	// Decoding as a long and then narrowing keeps IDs with the top bit
		                	// set. For example, "0x80100001" decodes to 2148532225L, and the cast
		                	// gives -2146435071, which equals the int constant below.
		                	// Integer.decode would throw on that string instead.
		                	int deviceId = (int) (Long.decode(parser.getAttributeValue("", "DeviceID"))).longValue();

		                	Log.i(TAG,"Node {" + address + "} {"+String.format("%08x", deviceId)+"}");

		                	// The border router's device ID: the network is created from its address
		                	if(deviceId == Service.COORDINATOR_DEVICE_CLASS) {
		                		network = service.createNetwork(address);
		                	} else {
		                		// Other nodes wait in the map because the network may not exist
		                		// yet. A repeated address keeps only its last device ID.
		                		nodes.put(address, deviceId);
		                	}
		                }
		            break;
		            default:
	            	break;
		        }
		        eventType = parser.next();
		    }
		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
		} catch (XmlPullParserException e) {
			Log.w(TAG, e.getMessage(), e);
		} catch (JipException e) {
			Log.w(TAG, e.getMessage(), e);
		}

		// Nodes are added only after the whole file is read, since the coordinator's Node can come
		// after the others. With no coordinator entry, the collected nodes are dropped and null is
		// returned. If parsing fails after the network was created, the nodes read so far are
		// still added.
		if(network != null) {
			for(Map.Entry<InetSocketAddress, Integer> entry : nodes.entrySet())
				network.addNode(entry.getKey(), entry.getValue());
		}

		return network;
	}
	
	public void saveDefinitions(Cache cache) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			
			FileWriter fwriter = new FileWriter(mDefinitionsFilename);
						
			serializer.setOutput(writer);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startDocument("ISO-8859-1", null);
			serializer.startTag("", "JIP_Cache");
			serializer.attribute("", "Version", "3");
			
			Collection<Integer> mibs;
			Collection<VariableRecord> vars;
			Collection<Integer> devices;
			Collection<ModuleRecord> modules;
			
			serializer.startTag("", "MibIdCache");
				// The first section lists each module ID with its variable definitions.
				mibs = cache.listModules();
				for (Integer id:mibs){
					serializer.startTag("", "Mib");
						serializer.attribute("", "ID", String.format("0x%08x", id));
						vars = cache.listVars(id);
						for (VariableRecord varRecord:vars){
							serializer.startTag("", "Var");
								// The index is written as at least two decimal digits, so 5
								// becomes "05". loadDefinitions reads it back with Byte.parseByte.
								serializer.attribute("", "Index", String.format("%02d", varRecord.getVarIndex()));
								serializer.attribute("", "Name", varRecord.getVarName());
								// The Type attribute holds the mTypes code, so TABLE_BLOB is
								// written as "75" and INT8 as "00".
								serializer.attribute("", "Type", String.format("%02d", mTypes.get(varRecord.getType())));							
								// These codes match the switch in loadDefinitions: 00 CONST, 01
								// READ_ONLY, 02 READ_WRITE.
								switch (varRecord.getAccess()){
									case READ_ONLY:
										serializer.attribute("", "Access", "01");
										break;
									case READ_WRITE:
										serializer.attribute("", "Access", "02");
										break;
									case CONST:
										serializer.attribute("", "Access", "00");
										break;
									default:
										Log.w(TAG,"Unknown access type writing varible cache");	
										break;
								}
								// Any security other than NONE is written as 01, and
								// loadDefinitions rejects 01, ending the load at that variable.
								if (varRecord.getSecurity() == Security.NONE){
									serializer.attribute("", "Security", "00");
								} else {
									Log.w(TAG,"Unknown security type writing variable cache");
									serializer.attribute("", "Security", "01");
								}
							serializer.endTag("", "Var");
						}
					serializer.endTag("", "Mib");
				}
			serializer.endTag("", "MibIdCache");
			
			// The second section lists, for each device ID, the modules it carries by ID, index
			// and name.
			serializer.startTag("", "DeviceIdCache");
				devices = cache.listDevices();
				for (Integer id:devices){
					serializer.startTag("", "Device");
						serializer.attribute("", "ID", String.format("0x%08x", id));
						modules = cache.listModules(id.intValue());
						for (ModuleRecord modRecord:modules){
							serializer.startTag("", "Mib");
								serializer.attribute("", "ID", String.format("0x%08x",modRecord.getModuleId()));
								serializer.attribute("", "Index", String.format("%02d",modRecord.getModuleIndex()));
								serializer.attribute("", "Name", modRecord.getModuleName());
							serializer.endTag("", "Mib");
						}
					serializer.endTag("", "Device");
				}			
			serializer.endTag("", "DeviceIdCache");
			
			serializer.endTag("", "JIP_Cache");
			serializer.endDocument();

			fwriter.write(writer.toString());
			fwriter.close();
		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
		}
	}
	public void loadDefinitions(Cache cache) throws FileNotFoundException {
		// Opened outside the try, so a missing file reaches the caller as FileNotFoundException.
		FileInputStream is = new FileInputStream(mDefinitionsFilename);
		
		// The flags record which section and element the parser is inside. A Mib element means a
		// module definition under MibIdCache and a module reference under a Device.
		boolean inMibIdCache = false;
		boolean inMib = false;
		boolean inDeviceIdCache = false;
		boolean inDevice = false;
		// -1 marks no current module or device.
		int mibId = -1;
		int deviceId = -1;
		String tagName;
		String tagValue;
		
		Log.d(TAG, "loadDefinitions -> start");
		
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, null);

		    int eventType = parser.getEventType();

		    while (eventType != XmlPullParser.END_DOCUMENT){
		        switch (eventType){
		            case XmlPullParser.START_TAG:
		            	tagName = parser.getName();
		            	if (tagName.equalsIgnoreCase("MibIdCache")){
		            		inMibIdCache = true;
		            	} 
		            	else if (tagName.equalsIgnoreCase("Mib")){
		            		inMib = true;
		            		if (inMibIdCache){
		            			// The module ID is held here for the Var elements nested in this
		            			// Mib.
		            			mibId =  (int) ((Long.decode(parser.getAttributeValue("", "ID"))).longValue());
		            		} else if (inDeviceIdCache && inDevice){
		            			// Under a Device, a Mib links a module index and name to the
		            			// current deviceId.
		            			String moduleName = parser.getAttributeValue("", "Name");
		            			Log.d(TAG, "ID--->" + parser.getAttributeValue("", "ID"));
		            			int id = (int) ((Long.decode(parser.getAttributeValue("", "ID"))).longValue());
		            			// The index must fit in a byte (-128 to 127) or Byte.parseByte
		            			// throws.
		            			byte index = Byte.parseByte(parser.getAttributeValue("", "Index"));
		            			
		            			Log.d(TAG, "addMib: deviceId=" + deviceId + "  index=" + index + "  name=" + moduleName);
		            			
		            			cache.addMib(deviceId, index, new ModuleRecordImpl(index, id, moduleName));
		            		}
		            	}
		            	else if (tagName.equalsIgnoreCase("Var")){
		            		// Vars count only inside a Mib inside MibIdCache.
		            		if (inMibIdCache && inMib){
		            			byte varIndex = Byte.parseByte(parser.getAttributeValue("", "Index"));
		            			String varName = parser.getAttributeValue("", "Name");
		            			Access access;
		            			
		            			tagValue = parser.getAttributeValue("", "Access");
		            			switch (Byte.parseByte(tagValue)){
		            				case 0:
		            					access = Access.CONST;
		            					break;
		            				case 1:
		            					access = Access.READ_ONLY;
		            					break;
		            				case 2:
		            					access = Access.READ_WRITE;
		            					break;
		            				default:
		            					Log.w(TAG, "Unknown access type parsing variable cache");
		            					// Returning here abandons the rest of the file and skips
		            					// the end log. Entries already added stay in the cache.
		            					return;
		            			}
		            			
		            			Security security;
		            			
		            			tagValue = parser.getAttributeValue("", "Security");
		            			// Only 0 is accepted, so any other security value stops the load
		            			// the same way as an unknown access code.
		            			if (Byte.parseByte(tagValue) == 0){
		            				security = Security.NONE;					
		            			} else {
		            				Log.w(TAG, "Unknown security type parsing variable cache");
		            				return;
		            			}
		            			
		            			VariableType type;
		            			
		            			tagValue = parser.getAttributeValue("", "Type");
		            			// This is the reverse lookup, so "75" becomes TABLE_BLOB. A code
		            			// missing from the table gives null.
		            			type = mTypes.getKey(Byte.parseByte(tagValue));
		            			if (type == null){
		            				Log.w(TAG, "Unknown variable type parsing xml cache");
		            				return;
		            			}

		            			Log.d(TAG, "addVariable: mibId=" + mibId + "  index=" + varIndex + "  name=" + varName + "  variableType=" + type + "  access=" + access + "  security=" + security);
		            			// The variable is filed under the mibId taken from the enclosing
		            			// Mib.
		            			cache.addVariable(mibId, varIndex, new VariableRecordImpl((byte) 0, varIndex, varName, type, access, security));
		            		}
		            	} 
		            	else if (tagName.equalsIgnoreCase("DeviceIdCache")){
		            		inDeviceIdCache = true;
		            	}
		            	else if (tagName.equalsIgnoreCase("Device")){
		            		inDevice = true;
		            		if (inDeviceIdCache){
		            			// This deviceId is used by the Mib elements nested in this Device.
		            			// It isn't reset when the Device closes.
		            			deviceId = (int) ((Long.decode(parser.getAttributeValue("", "ID"))).longValue());
		            		}
		            	}
		            	break;
		            case XmlPullParser.END_TAG:
		            	tagName = parser.getName();
		            	if (tagName.equalsIgnoreCase("MibIdCache")){
		            		inMibIdCache = false;
		            	}
		            	else if (tagName.equalsIgnoreCase("Mib")){
		            		inMib = false;
		            		if (inMibIdCache){
		            			// Only a definition Mib resets mibId, so a Var outside any Mib
		            			// can't reuse a stale ID. A closing reference Mib inside a Device
		            			// leaves it alone.
		            			mibId = -1;
		            		}
		            	}
		            	else if (tagName.equalsIgnoreCase("Var")){
		            		
		            	}
		            	else if (tagName.equalsIgnoreCase("DeviceIdCache")){
		            		inDeviceIdCache = false;
		            	}
		            	else if (tagName.equalsIgnoreCase("Device")){
		            		inDevice = false;
		            	}
		            	break;
		            default:
		            	break;
		        }
		        // next() returns the following event, and the loop stops at END_DOCUMENT. A parse
		        // error leaves the entries added so far in the cache.
		        eventType = parser.next();
		    }
		} catch (XmlPullParserException e) {
			Log.w(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
		}
		
		Log.d(TAG, "loadDefinitions -> end");
	}
}
