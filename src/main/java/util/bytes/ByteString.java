/*
 * Immutable wrapper around its own copy of a byte range. Equality and hashing compare content, and
 * toString prints the bytes as hex.
 */
package util.bytes;

import java.util.Arrays;

import com.google.crypto.tink.subtle.Hex;

public final class ByteString {
	private final byte[] data;

	public static ByteString of(final byte[] data) {
		if (data == null) {
			throw new NullPointerException("data must be non-null");
		}

		return ofRange(data, 0, data.length);
	}

	public static ByteString ofRange(final byte[] data, final int offset, final int length) {
		if (data == null) {
			throw new NullPointerException("data must be non-null");
		}

		return new ByteString(data, offset, length);
	}

	/**
	 * Copying means later writes to the caller's array don't change this value. A negative length
	 * fails at allocation, and an out-of-range offset fails in arraycopy.
	 */
	private ByteString(final byte[] data, final int off, final int length) {
		this.data = new byte[length];
		System.arraycopy(data, off, this.data, 0, length);
	}

	public int size() {
		return data.length;
	}

	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof ByteString)) {
			return false;
		}

		ByteString otherData = (ByteString) other;
		// Content alone decides equality: of(new byte[]{1,2}) equals ofRange(new byte[]{0,1,2}, 1,
		// 2), and hashCode agrees for both.
		return Arrays.equals(otherData.data, data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public String toString() {
		return "Bytes(" + Hex.encode(data) + ")";
	}
}
