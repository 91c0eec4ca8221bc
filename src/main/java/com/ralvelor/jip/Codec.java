package com.ralvelor.jip;

import com.ralvelor.jip.JipTypes.Access;
import com.ralvelor.jip.JipTypes.Security;
import com.ralvelor.jip.JipTypes.Status;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.commands.GetRequest;
import com.ralvelor.jip.commands.GetResponse;
import com.ralvelor.jip.commands.JipMessage;
import com.ralvelor.jip.commands.QueryModuleRequest;
import com.ralvelor.jip.commands.QueryModuleResponse;
import com.ralvelor.jip.commands.QueryVariableRequest;
import com.ralvelor.jip.commands.QueryVariableResponse;
import com.ralvelor.jip.commands.SetRequest;
import com.ralvelor.jip.commands.SetResponse;
import com.ralvelor.jip.commands.TrapNotify;
import com.ralvelor.jip.commands.TrapRequest;
import com.ralvelor.jip.commands.TrapResponse;
import com.ralvelor.jip.commands.UntrapRequest;
import com.ralvelor.jip.variables.JipBlob;
import com.ralvelor.jip.variables.JipDouble;
import com.ralvelor.jip.variables.JipFloat;
import com.ralvelor.jip.variables.JipInteger;
import com.ralvelor.jip.variables.JipString;
import com.ralvelor.jip.variables.JipTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class takes care of deserializing incoming JIP messages and
 * serializing JIP messages we are going to transmit.
 *
 */
public class Codec {
	
	/** One-octet fields for transmitting various types in a
	 * JIP message */
	private static BiEnumMap<VariableType,Byte> types;
	
	/** One-octet fields for transmitting various status responses */
	private static BiEnumMap<Status,Byte> statuses;
	
	/** Deals with generating packet handles */
	static HandleGenerator handleGen;
	
	/** Logger to write our log messages to */
	private static Logger log;
	
	
	/**
	 * Used to generate packet handles.
	 */
	static class HandleGenerator {

		/** What's the next packet handle we're going to issue */
		private static byte nextHandle = 0;

		/**
		 * Get the next packet handle and multiplex with the high
		 * or low bit, depending on the type of client.
		 * 
		 * We receive Set/Trap notifications and responses each with
		 * a unique handle. So, to segregate handle space between clients,
		 * we will have a 1 in the high-order bit, and have any client
		 * who is receiving events have the high order bit set to zero.
		 *  
		 * @param high whether to set the high-order bit
		 * @return 8-bit handle to save in a packet
		 */
		protected static synchronized byte generateHandle(boolean high) {
			// Increments before masking, so the low seven bits cycle 1..127 and then 0. The
			// previous call's high bit is discarded by the mask, so both client types share one
			// counter.
			++nextHandle;
			nextHandle &= 0x7F;
			if (high) {
				nextHandle |= 0x80;
			} else {
				nextHandle &= 0x7F;
			}
			return nextHandle;
		}
	}
	
	static {
		log = LoggerFactory.getLogger(Codec.class);
		
		types = new BiEnumMap<VariableType,Byte>(VariableType.class);
		statuses = new BiEnumMap<Status,Byte>(Status.class);
		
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
		// 0x4B is 11 with bit 0x40 set, marking a table of blobs.
		types.put(VariableType.TABLE_BLOB, (byte) 0x4B);
		
		statuses.put(Status.SUCCESS, (byte) 0);
		statuses.put(Status.TIMEOUT, (byte) 127);
		// Status codes as signed bytes, for example -113 is 0x8F and -1 is 0xFF. Any other octet
		// decodes to a null Status.
		statuses.put(Status.BAD_MODULE_INDEX, (byte) -113);
		statuses.put(Status.BAD_VARIABLE_INDEX, (byte) -97);
		statuses.put(Status.ACCESS_NOT_ALLOWED, (byte) -81);
		statuses.put(Status.BAD_BUFFER_SIZE, (byte) -65);
		statuses.put(Status.WRONG_TYPE, (byte) -49);
		statuses.put(Status.VALUE_REJECTED, (byte) -33);
		statuses.put(Status.DISABLED, (byte) -17);
		statuses.put(Status.ERROR, (byte) -1);
	}
	
	/**
	 * Set up a codec.
	 */
	public Codec() {
		
	}
	
	/**
	 * Used to deserialize get response payloads
	 * 
	 * @param packet packet we are deserializing
	 * @param o bytes we'll be reading from
	 */
	private void decodeGetResponsePayload(GetResponse packet,
			byte moduleIndex,
			byte varIndex,
			ByteBuffer o) {
		Status varStatus;
		Status packetStatus;
		byte blob[];
		
		((Buffer) o).mark();
		packetStatus = statuses.getKey(o.get());
		((Buffer) o).reset();
		
		packet.setStatus(packetStatus);
		while (o.hasRemaining()) {
			varStatus = statuses.getKey(o.get());
			JipValue value;
			
			// An unmapped status octet gives null here, and switching on null throws
			// NullPointerException.
			switch (varStatus) {
			case SUCCESS:
				// An unknown type octet gives a null type, which makes the inner switch throw.
				VariableType type = types.getKey(o.get());
				log.debug("Variable type: {} {}", type, varStatus);
				
				switch (type) {
				case INT8:
				case INT16:
				case INT32:
				case INT64:
				case UINT8:
				case UINT16:
				case UINT32:
				case UINT64:
					value = new JipInteger(type, o);
					break;
					
				case FLOAT:
					value = new JipFloat(o.getFloat());
					break;
					
				case DOUBLE:
					value = new JipDouble(o.getDouble());
					break;
					
				case STRING:
					// Figure out how long the string is and get it
					blob = new byte[o.get() & 0xFF];
					o.get(blob);
					value = new JipString(new String(blob));
					break;
					
				case BLOB:
					// Figure out how big the array is and get it
					blob = new byte[o.get() & 0xFF];
					o.get(blob);
					value = new JipBlob(blob);
					break;
					
				// A table consumes all remaining bytes, so it must be the last variable in the
				// payload.
				case TABLE_BLOB:
					JipTable table = new JipTable(
							o.getShort(), o.getShort());
					short rowNum;
					value = table;
					
					// Each table entry is a row number followed by
					// a length-prefixed blob
					while (o.hasRemaining()) {
						rowNum = o.getShort();
						blob = new byte[o.get() & 0xFF];
						o.get(blob);
						
						log.debug("Got entry: {} {}", rowNum,
								Arrays.toString(blob));
						table.addRow(rowNum, new JipBlob(blob));
					}
					break;
					
				default:
					value = null;
					break;
				}
				
				// Add this variable to the packet's list of variables
				// that we are working with
				packet.addVar(new VariableImpl(moduleIndex, varIndex++,
						varStatus, type, value));
				// The packet status ends up as the last successful variable's status, overwriting
				// the peeked one.
				packet.setStatus(varStatus);
				break;
				
			case DISABLED:
				log.debug("Variable disabled");
				packet.addVar(new VariableImpl(moduleIndex, varIndex++,
						varStatus));
				break;
				
				// Report the error for this one
			default:
				log.info("Error getting variable {}", varStatus);
				varIndex++;
				break;
			}
		}
	}
	
	/**
	 * Decode the JIP formatting header and return the command type.
	 * 
	 * @param i input buffer, read position will contain the JIP payload
	 * @return Command type stored in the packet
	 */
	private Command decodeHeader(ByteBuffer i) {
		Command result = null;
		
		// Make sure the version is something we recognize; the
		// current version is version 0
		byte version = i.get();
		if (version != 0) {
			log.warn("Packet received with incorrect version");
			return result;
		}

		// Get the command value
		result = Command.getByValue(i.get());
		
		return result;
	}
	
	/**
	 * Decode the payload of a query module response.
	 * 
	 * @param i input buffer
	 * @return JIP message
	 */
	private JipMessage decodeQueryModuleResponse(ByteBuffer i) {
		int id;
		String name;
		byte numberFound;
		byte nameLen;
		
		QueryModuleResponse packet;
		
		Status payloadStatus = statuses.getKey(i.get());
		
		// Failed eh?
		if (payloadStatus != Status.SUCCESS) {
			packet = new QueryModuleResponse(payloadStatus);
			return packet;
		}

		// Skip one octet
		i.get();
		// Number of module records found
		numberFound = i.get();
		packet = new QueryModuleResponse(payloadStatus,
				numberFound);
		
		// Load up each MIB record
		while (i.hasRemaining()) {
			byte modIndex = i.get();
			id = i.getInt();
			nameLen = i.get();
			
			// The length is masked so that lengths of 128..255 do not turn into negative array
			// sizes.
			byte[] buffer = new byte[nameLen & 0xFF];
			i.get(buffer);
			// Uses the platform default charset.
			name = new String(buffer);
			
			ModuleRecordImpl mib = new ModuleRecordImpl(modIndex, id,
					name);
			log.info("Got {}", mib);
			packet.addMib(mib);
		}
		
		return packet;
	}
	
	/**
	 * Decode the payload of a query variable response.
	 * 
	 * @param i input buffer
	 * @return JIP message
	 */
	private JipMessage decodeQueryVariableResponse(ByteBuffer i) {
		Status status;
		byte moduleIndex, index;
		byte numberFound;
		String name;
		VariableType varType;
		Access access;
		Security security;
		QueryVariableResponse result;
		
		status = statuses.getKey(i.get());
		
		// Failed eh?
		if (status != Status.SUCCESS) {
			result = new QueryVariableResponse(status);
			return result;
		}

		// Module index the variables belong to
		moduleIndex = i.get();
		
		// Skip one octet
		i.get();
		
		// Number of variable records found
		numberFound = i.get();
		
		result = new QueryVariableResponse(moduleIndex,
				status, numberFound);
		
		// Process all of the variable records
		while (i.hasRemaining()) {
			index = i.get();
			
		    byte[] buffer = new byte[i.get() & 0xFF];
		    i.get(buffer);
		    name = new String(buffer);
		    varType = types.getKey(i.get());
		    
		    switch (i.get()) {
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
		    	access = null;
		    	break;
		    }
		    
		    // Any nonzero security octet becomes null.
		    if (i.get() == 0) {
		    	security = Security.NONE;
		    } else {
		    	security = null;
		    }
		    
		    VariableRecordImpl varRecord = new VariableRecordImpl(
		    		moduleIndex, index, name, varType, access, security);
		    log.info("Got {}", varRecord);
		    result.addVar(varRecord);
		}
		
		return result;
	}

	/**
	 * Decode the payload of a trap response.
	 * 
	 * @param i input buffer
	 * @return JIP message
	 */
	private JipMessage decodeTrapResponse(ByteBuffer i) {
		Status status;
		
		// Skip the module and variable index
		i.get();
		i.get();
		
		status = statuses.getKey(i.get());
		return new TrapResponse(status);
	}
	
	/**
	 * @return A new codec 
	 */
	public static Codec getCodec() {
		return new Codec();
	}
	
	/**
	 * Decode a JIP packet and turn it into a java object.
	 * 
	 * @param i input data buffer
	 * @param length number of bytes to decode
	 * @return A JipMessage representing the data in the packet, or
	 * 	null if we couldn't decode it.
	 */
	public JipMessage decode(byte i[], int length) {
		JipMessage message = null;
		// Only the first length bytes are decoded. The buffer uses ByteBuffer's default big-endian
		// order for multi-byte fields.
		ByteBuffer packet = ByteBuffer.wrap(i, 0, length);
		
		Command command = decodeHeader(packet);
		// The handle is read before the null check so that the header is fully consumed. A bad
		// version returns before the command octet is read, so that byte is consumed here instead.
		byte handle = packet.get();
		
		if (command == null) {
			log.info("Bad message type {}", command);
			return null;
		}
		
		switch (command) {
		case GET_RESPONSE:
			message = decodeGetResponse(packet);
			break;
			
		case SET_RESPONSE:
			message = decodeSetResponse(packet);
			break;

		case QUERY_MODULE_RESPONSE:
			message = decodeQueryModuleResponse(packet);
			break;

		case QUERY_VARIABLE_RESPONSE:
			message = decodeQueryVariableResponse(packet);
			break;

		case TRAP_RESPONSE:
			message = decodeTrapResponse(packet);
			break;

		case TRAP_NOTIFICATION:
			// The handle is also passed in because TrapNotify takes it at construction.
			message = decodeTrapNotify(packet, handle);
			break;

		default:
			log.info("Bad message type {}", command);
			break;
		}
		
		if (message != null) {
			message.setHandle(handle);
		}
		return message;
	}
	
	/**
	 * Decode the get response payload.
	 * 
	 * @param i buffer to load from
	 * @return GetResponse
	 */
	GetResponse decodeGetResponse(ByteBuffer i) {
		byte moduleIndex = i.get();
		byte varIndex = i.get();
		GetResponse response;
		
		response = new GetResponse(moduleIndex, varIndex);
		decodeGetResponsePayload(response, moduleIndex, varIndex, i);
		
		return response;
	}

	/**
	 * Decode the set response payload.
	 * @param i buffer to load from
	 * @return SetResponse
	 */
	SetResponse decodeSetResponse(ByteBuffer i) {
		byte moduleIndex = i.get();
		byte varIndex = i.get();
		Status status = statuses.getKey(i.get());
		
		SetResponse response = new SetResponse(moduleIndex,
				varIndex, status);
		
		return response;
	}

	/**
	 * Deserialize a trap notify.
	 * @param i buffer to load from
	 * @param pktHandle Packet handle
	 * @return TrapNotify
	 */
	TrapNotify decodeTrapNotify(ByteBuffer i, byte pktHandle) {
		byte moduleIndex = i.get();
		byte varIndex = i.get();
		TrapNotify response;
		
		response = new TrapNotify(moduleIndex, varIndex, pktHandle);
		decodeGetResponsePayload(response, moduleIndex, varIndex, i);
		return response;
	}
	
	/**
	 * Serialize a JipMessage.
	 * 
	 * @param msg JipMessage to encode
	 * @param type Client type: event (high bit = 0) or manager
	 * 	(high bit = 1)
	 * @param buffer buffer to store serialized message in
	 * @return number of bytes used in buffer
	 */
	public int encode(JipMessage msg, boolean type, byte[] buffer) throws Throwable{
		ByteBuffer output = ByteBuffer.wrap(buffer);
		Method meth;
		Class<?> msgClass;
		Class<?>[] params;
		
		try {
			msgClass = msg.getClass();
			// The lookup uses Boolean.class, so the private overloads must declare a boxed Boolean
			// parameter; a primitive boolean parameter would not match. The boolean argument is
			// autoboxed when invoke is called.
			meth = getClass().getDeclaredMethod(
					"encode", msgClass, Boolean.class,
					ByteBuffer.class);
			params = meth.getParameterTypes();
			log.debug("Invoking method {}({}, ByteBuffer)", meth.getName(),
					params[0].getSimpleName());

			meth.invoke(this, msg, type, output);
			
		} catch (NoSuchMethodException e) {
			log.info("No method for class {}",
					msg.getClass().getSimpleName());
			throw new IllegalArgumentException("No encoding for " +
					msg.getClass());
		} catch (IllegalArgumentException e) {
			log.info("Illegal argument");
		} catch (IllegalAccessException e) {
			log.info("Illegal access");
		} catch (InvocationTargetException e) {
			log.info("Invocation target exception");
			// Rethrows the encoder's own exception, for example the unsupported-type
			// RuntimeException, instead of the reflective wrapper.
			throw e.getCause();
		}
		
		// Return the number of bytes used in the output buffer
		return output.position();
	}
	
	void encode(GetRequest msg, Boolean type, ByteBuffer buffer) {
		byte packetHandle = HandleGenerator.generateHandle(type);

		// Remember our packet handle, we may need it later
		msg.setHandle(packetHandle);
		
		// A module id of -1 means the request is addressed by module index (one octet). Otherwise
		// the by-id command carries a four-octet id.
		if (msg.getModuleId() == -1) {
			encodePrologue(Command.GET_REQUEST, packetHandle, buffer);
			buffer.put(msg.getModuleIndex());
		} else {
			encodePrologue(Command.GET_BY_ID_REQUEST, packetHandle, buffer);
			buffer.putInt(msg.getModuleId());
		}
		
		buffer.put(msg.getVarIndex());

		// If we have a table get, get some additional fields
		if (msg.isTableGet()) {
			// Table fields: a two-octet first entry followed by a one-octet entry count.
			buffer.putShort(msg.getFirstEntry());
			buffer.put(msg.getEntryCount());
		}
	}
	
	void encode(QueryModuleRequest msg, Boolean type, ByteBuffer buffer) {
		byte packetHandle = HandleGenerator.generateHandle(type);

		// Remember our packet handle, we may need it later
		msg.setHandle(packetHandle);
		
		encodePrologue(Command.QUERY_MODULE_REQUEST, packetHandle, buffer);
		buffer.put(msg.getFirstModuleIndex());
		buffer.put(msg.getNumberModules());
	}
	
	void encode(QueryVariableRequest msg, Boolean type, ByteBuffer buffer) {
		byte packetHandle = HandleGenerator.generateHandle(type);

		// Remember our packet handle, we may need it later
		msg.setHandle(packetHandle);
		
		encodePrologue(Command.QUERY_VARIABLE_REQUEST, packetHandle, buffer);
		buffer.put(msg.getModuleIndex());
		buffer.put(msg.getFirstVarIndex());
		buffer.put(msg.getNumberVariables());
	}
	
	void encode(SetRequest req, Boolean type, ByteBuffer buffer) {
		byte packetHandle = HandleGenerator.generateHandle(type);

		// Remember our packet handle, we may need it later
		req.setHandle(packetHandle);

		if (req.getModuleId() == -1) {
			encodePrologue(Command.SET_REQUEST, packetHandle, buffer);
			buffer.put(req.getModuleIndex());
		} else {
			encodePrologue(Command.SET_BY_ID_REQUEST, packetHandle, buffer);
			buffer.putInt(req.getModuleId());
		}
		buffer.put(req.getVarIndex());
		// A zero octet is written between the variable index and the type octet.
		buffer.put((byte) 0);
		JipValue value;
		
		value = req.getValue();
		// Unboxes the type code. A type missing from the map, for example TABLE_BLOB, is present,
		// but any unmapped type would throw NullPointerException here.
		buffer.put(types.getValue(value.getType()).byteValue());
		switch (req.getValue().getType()) {
		case INT8:
		case UINT8:
			buffer.put(((JipInteger) value).getValue().byteValue());
			break;
			
		case INT16:
		case UINT16:
			buffer.putShort(((JipInteger) value).getValue().shortValue());
			break;
			
		case INT32:
		case UINT32:
			buffer.putInt(((JipInteger) value).getValue().intValue());
			break;
			
		case INT64:
		case UINT64:
			buffer.putLong(((JipInteger) value).getValue().longValue());
			break;
			
		case FLOAT:
			buffer.putFloat(((JipFloat) value).getValue().floatValue());
			break;
			
		case DOUBLE:
			buffer.putDouble(((JipDouble) value).getValue().doubleValue());
			break;
			
		case STRING:
			String string = ((JipString) value).getValue();
			// The length octet counts chars while the bytes come from the default charset, so
			// multi-byte text or lengths over 255 give a wrong prefix.
			buffer.put((byte) string.length());
			buffer.put(string.getBytes());
			break;

		case BLOB:
			byte blob[] = ((JipBlob) value).getValue();
			// Blobs longer than 255 bytes wrap the length octet, for example 300 is written as 44.
			buffer.put((byte) blob.length);
			buffer.put(blob);
			break;
			
		default:
			throw new RuntimeException("Unsupported variable type in set request");
		}
	}
	
	void encode(TrapRequest msg, Boolean type, ByteBuffer buffer) {
		byte packetHandle = HandleGenerator.generateHandle(type);
		
		// Remember our packet handle, we may need it later
		msg.setHandle(packetHandle);

		encodePrologue(Command.TRAP_REQUEST, packetHandle, buffer);
		buffer.put(msg.getNotificationHandle());
		buffer.put(msg.getModuleIndex());
		buffer.put(msg.getVarIndex());
	}
	
	void encode(UntrapRequest msg, Boolean type, ByteBuffer buffer) {
		byte packetHandle = HandleGenerator.generateHandle(type);
		
		// Remember our packet handle, we may need it later
		msg.setHandle(packetHandle);
		
		encodePrologue(Command.UNTRAP_REQUEST, packetHandle, buffer);
		buffer.put(msg.getNotificationHandle());
		buffer.put(msg.getModuleIndex());
		buffer.put(msg.getVarIndex());
	}
	
	/**
	 * Encode the JIP prologue.
	 * 
	 * @param enumValue The packet's Command type
	 * @param packetHandle Packet handle
	 * @param buffer Output buffer
	 */
	void encodePrologue(Command enumValue, byte packetHandle, ByteBuffer buffer) {
		
		// The version octet is 0, matching the only version decodeHeader accepts.
		buffer.put((byte) 0);
		buffer.put(enumValue.value);
		buffer.put(packetHandle);
	}
	
	/**
	 * Command types supported by JIP 
	 */
	private enum Command {
		GET_REQUEST(0x10), GET_BY_ID_REQUEST(0x1C),
		GET_RESPONSE(0x11),
		SET_REQUEST(0x12), SET_BY_ID_REQUEST(0x1D),
		SET_RESPONSE(0x13),
		QUERY_MODULE_REQUEST(0x14),
		QUERY_MODULE_RESPONSE(0x15),
		QUERY_VARIABLE_REQUEST(0x16),
		QUERY_VARIABLE_RESPONSE(0x17),
		TRAP_REQUEST(0x18),
		UNTRAP_REQUEST(0x19),
		TRAP_RESPONSE(0x1A),
		TRAP_NOTIFICATION(0x1B);
		
		/** Value of the command type we'll send to the server */
	    private byte value;
	    
	    /** Mapping of command type values to enums */
	    private static Map<Byte, Command> values =
	    		new HashMap<Byte,Command>();
	    
	    /**
	     * Fill the values map with command type/enum mappings 
	     */
	    static {
	        for (Command c : Command.values()) {
	            values.put(c.value, c);
	        }
	    }

	    /**
	     * Create a mapping between an enum and a 
	     * specific message type.
	     * 
	     * @param value Message type
	     */
	    private Command(int value) {
	        // All values fit in one octet (0x10..0x1D), so the cast keeps them unchanged.
	        this.value = (byte) value;
	    }

	    /**
	     * Map message values to enums.
	     * 
	     * @param value Message type
	     * @return Command enum pertaining to the value
	     */
	    static Command getByValue(byte value) {
	        // Returns null for any octet not in the table.
	        return values.get(value);
	    }
	}
}
