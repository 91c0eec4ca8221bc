package com.ralvelor.jip.variables;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.JipValue;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fixed-width integer of 8, 16, 32 or 64 bits, signed or unsigned, stored as a BigInteger so
 * UINT64 fits.
 */
public class JipInteger implements JipValue {

	private static final Logger log = LoggerFactory.getLogger(JipInteger.class);

	private final JipTypes.VariableType type;
	private final BigInteger value;

	public JipInteger(final JipTypes.VariableType type, final long number) {
		this.type = type;

		BigInteger integer;
		if (isSigned()) {
			integer = BigInteger.valueOf(number);
			// A signed n-bit range needs bitLength below n. For INT8, 127 has bitLength 7 and
			// passes, while 128 has bitLength 8 and is rejected.
			if (integer.bitLength() >= getLength()) {
				throw new NumberFormatException();
			}
		} else {
			// A negative number that fits the signed width is taken as its two's complement in
			// that width, so -1 becomes 255 for UINT8 and 2^64 - 1 for UINT64. For UINT8, 300 has
			// bitLength 9 and is rejected, as is -129.
			integer = BigInteger.valueOf(number);
			if (number < 0 && integer.bitLength() < getLength()) {
				integer = integer.add(BigInteger.ONE.shiftLeft(getLength()));
			}
			if (integer.signum() < 0 || integer.bitLength() > getLength()) {
				throw new NumberFormatException();
			}
		}

		value = integer;
	}

	public JipInteger(final JipTypes.VariableType type, final ByteBuffer buffer) {
		this.type = type;
		// The width is resolved first, so a non-integer type throws before any bytes are consumed.
		final byte[] bytes = new byte[getLength() / 8];
		// Advances the buffer by the type's width in bytes. It throws if fewer bytes remain.
		buffer.get(bytes);
		if (isSigned()) {
			// The bytes are read big-endian; the signed branch treats the top bit as the sign.
			value = new BigInteger(bytes);
		} else {
			value = new BigInteger(1, bytes);
		}

		log.trace("Created value {} from {} bytes", value, bytes.length);
	}

	/**
	 * @return the size in bits for this numeric type
	 */
	private int getLength() {
		int length;
		switch (type) {
			case INT16:
			case UINT16:
				length = 16;
				break;

			case INT32:
			case UINT32:
				length = 32;
				break;

			case INT64:
			case UINT64:
				length = 64;
				break;

			case INT8:
			case UINT8:
				length = 8;
				break;

			default:
				throw new IllegalArgumentException("Invalid number type");
		}
		return length;
	}

	private boolean isSigned() {
		boolean signed;
		switch (type) {
			case INT16:
			case INT32:
			case INT64:
			case INT8:
				signed = true;
				break;

			case UINT16:
			case UINT32:
			case UINT64:
			case UINT8:
				signed = false;
				break;
			default:
				throw new IllegalArgumentException("Invalid number type");
		}
		return signed;
	}

	public byte byteValue() {
		return value.byteValue();
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		if (o instanceof JipInteger) {
			final JipInteger other = (JipInteger) o;
			result = value.equals(other.value);
		}

		return result;
	}

	@Override
	public JipTypes.VariableType getType() {
		return type;
	}

	@Override
	public BigInteger getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/**
	 * Returns the value as an <code>int</code> number.
	 *
	 * @return the value as an <code>int</code> number.
	 */
	public int intValue() {
		return value.intValue();
	}

	/**
	 * Returns the value as an <code>long</code> number.
	 *
	 * @return the value as an <code>long</code> number.
	 */
	public long longValue() {
		return value.longValue();
	}

	public short shortValue() {
		return value.shortValue();
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
