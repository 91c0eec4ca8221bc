package com.ralvelor.jip;

/**
 * The enumerations of the JIP protocol. Their one-octet wire codes live in Codec's maps.
 */
public final class JipTypes {

	/**
	 * Type of a variable's value.
	 */
	public enum VariableType {
		INT8, INT16, INT32, INT64, UINT8, UINT16, UINT32, UINT64, FLOAT, DOUBLE, STRING, BLOB,
		TABLE_BLOB;

		/**
		 * @return true for a table of blobs, which is read in pages of rows
		 */
		public boolean isTable() {
			// Only TABLE_BLOB counts as a table; plain BLOB is a single value.
			return this == TABLE_BLOB;
		}
	}

	/**
	 * Status of a reply, or of one variable in it.
	 */
	public enum Status {
		SUCCESS, TIMEOUT, BAD_MODULE_INDEX, BAD_VARIABLE_INDEX, ACCESS_NOT_ALLOWED, BAD_BUFFER_SIZE,
		WRONG_TYPE, VALUE_REJECTED, DISABLED, ERROR
	}

	/**
	 * Access a node gives to a variable.
	 */
	public enum Access {
		CONST, READ_ONLY, READ_WRITE
	}

	/**
	 * Security of a variable.
	 */
	public enum Security {
		/**
		 * NONE is the only security level defined.
		 */
		NONE
	}

	/**
	 * Flags that control how a message is sent.
	 */
	public enum MessageFlag {
		/** Wait the longer end-device timeout for the reply. */
		USE_SLEEPING_DEVICE_TIMEOUT,
		/** Ask a sleeping device to stay awake for a following message. */
		REQUEST_STAY_AWAKE
	}

	/**
	 * Holds only nested enums and is never instantiated.
	 */
	private JipTypes() {
	}
}
