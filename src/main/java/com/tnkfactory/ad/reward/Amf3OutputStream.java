/*
 * Serializes Java values into the AMF3 binary format on top of a DataOutputStream. writeObject
 * chooses a writer by runtime type, and container writers call back into it for each child. Three
 * reference tables persist for the stream's lifetime: strings by equality, objects by identity,
 * and traits by TraitKey. A value already in a table is written as a short index reference instead
 * of its full encoding. Externalizable objects such as ResultBundle get their class traits written
 * here and then write their own body into this stream.
 */
package com.tnkfactory.ad.reward;

import com.tnkfactory.ad.amf.TraitKey;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

class Amf3OutputStream extends DataOutputStream implements ObjectOutput {

	/**
	 * Values below 128 fit in one U29 byte; this same bit is the continuation flag on every
	 * non-final byte.
	 */
	private static final int POS_ONE_BYTE = 1 << 7;

	private static final int AMF3_TYPEMARKER_NULL = 0x01;
	private static final int AMF3_TYPEMARKER_FALSE = 0x02;
	private static final int AMF3_TYPEMARKER_TRUE = 0x03;
	private static final int AMF3_TYPEMARKER_INT = 0x04;
	private static final int AMF3_TYPEMARKER_STRING = 0x06;
	private static final int AMF3_TYPEMARKER_NUMBER = 0x07;
	private static final int AMF3_TYPEMARKER_DATE = 0x08;
	private static final int AMF3_TYPEMARKER_ARRAY = 0x09;
	private static final int AMF3_TYPEMARKER_OBJECT = 0x0a;
	private static final int AMF3_TYPEMARKER_BYTEARRAY = 0x0c;
	private static final int AMF3_TYPEMARKER_VECTOR_INT = 0x0d;
	private static final int AMF3_TYPEMARKER_VECTOR_NUMBER = 0x0e;
	private static final int AMF3_TYPEMARKER_VECTOR_DOUBLE = 0x0f;

	// range of values that fit into a signed 29-bit integer
	private static final int Integer_U29_MIN = -268435456;
	private static final int Integer_U29_MAX = 268435455;

	/**
	 * Created in the constructor and never cleared, so reference indexes keep counting across
	 * every writeObject call on this stream.
	 */
	private Map<String, Integer> stringRefs = null;
	private Map<Object, Integer> objectRefs = null;
	private Map<TraitKey, Integer> traitRefs = null;
	private byte[] byteBuffer = null;

	/**
	 * Encodes one Java char at a time into dstBuffer and returns the byte count. Each char below
	 * 0x80 takes 1 byte, below 0x800 takes 2 and otherwise 3; for example 'é' (0xE9) becomes 0xC3
	 * 0xA9. dstBuffer must hold 3 bytes per char, which writeString ensures.
	 */
	protected int encodeUtf8(String strString, byte[] dstBuffer) {
		final int BASE_CODEPOINT_BYTE1 = 0x80;
		final int BASE_CODEPOINT_BYTE2 = 0x800;
		final int BASE_CODEPOINT_BYTE3 = 0x10000;

		int strLen = strString.length();
		int CODEPOINT_HIGHBIT2 = 0x20;
		int CODEPOINT_HIGHBIT3 = 0x10;

		int count = 0;
		for (int idx = 0; idx < strLen; idx++) {
			char codepoint = strString.charAt(idx);
			if (codepoint < BASE_CODEPOINT_BYTE1) {
				dstBuffer[count++] = (byte) codepoint;
			} else if (codepoint < BASE_CODEPOINT_BYTE2) {
				dstBuffer[count++] = (byte) (0xc0 | codepoint >> 6
						& (CODEPOINT_HIGHBIT2 - 1));
				dstBuffer[count++] = (byte) (0x80 | codepoint & 0x3f);
			} else if (codepoint < BASE_CODEPOINT_BYTE3) {
				dstBuffer[count++] = (byte) (0xe0 | codepoint >> 12
						& (CODEPOINT_HIGHBIT3 - 1));
				dstBuffer[count++] = (byte) (0x80 | codepoint >> 6 & 0x3f);
				dstBuffer[count++] = (byte) (0x80 | codepoint & 0x3f);
			} else {
				dstBuffer[count++] = (byte) (0xf0 | codepoint >> 18 & 0x07);
				dstBuffer[count++] = (byte) (0x80 | codepoint >> 12 & 0x3f);
				dstBuffer[count++] = (byte) (0x80 | codepoint >> 6 & 0x3f);
				dstBuffer[count++] = (byte) (0x80 | codepoint & 0x3f);
			}
		}
		return count;
	}

	/**
	 * Writes 7 bits per byte from the most significant group, setting the high bit on every byte
	 * except the last. For example 200 becomes 0x81 0x48, since 1*128 + 72 = 200.
	 */
	public void writeU29(int v) throws IOException {
		if (v < POS_ONE_BYTE) {
			write(v);
		} else if (v < 1 << 14) {
			write(v >> 7 & 0x7f | POS_ONE_BYTE);
			write(v & 0x7f);
		} else if (v < 1 << 21) {
			write(v >> 14 & 0x7f | POS_ONE_BYTE);
			write(v >> 7 & 0x7f | POS_ONE_BYTE);
			write(v & 0x7f);
		} else if (v < 1 << 30) {
			// In the 4-byte form the last byte carries a full 8 bits, so the first three bytes
			// hold bits 22 and up, 15–21 and 8–14.
			write(v >> 22 & 0x7f | POS_ONE_BYTE);
			write(v >> 15 & 0x7f | POS_ONE_BYTE);
			write(v >> 8 & 0x7f | POS_ONE_BYTE);
			write(v & 0xff);
		} else {
			throw new IOException("U29 out of range: " + v);
		}
	}

	/**
	 * Turns every key into a String with String.valueOf, so a null key becomes "null"; the order
	 * follows the map's keySet iteration.
	 */
	protected List<String> mapKeys(Map<?, ?> v) {
		int mapSize = v.size();
		List<String> keys = new ArrayList<String>();

		Object[] tmp = v.keySet().toArray(new Object[mapSize]);
		for (int i = 0; i < tmp.length; i++) {
			keys.add(String.valueOf(tmp[i]));
		}
		return keys;
	}

	protected void writeString(String utfString) throws IOException {
		// Three bytes per char is the most encodeUtf8 can produce, so the shared buffer is sized
		// for the worst case.
		byte[] buffer = ensureBuffer(utfString.length() * 3);
		int count = encodeUtf8(utfString, buffer);
		// The low bit 1 marks an inline string and the byte length sits above it, so "abc" writes
		// 7 and then its 3 bytes.
		writeU29(count << 1 | 1);
		this.write(buffer, 0, count);
	}

	protected void writeDoubleTyped(double v, boolean includeType)
			throws IOException {
		if (includeType == true) {
			// 0x05 is the AMF3 double marker, followed by the 8-byte big-endian value from
			// DataOutputStream.writeDouble.
			write(0x05);
		}
		writeDouble(v);
	}

	/**
	 * Encodes a map as an anonymous object: the marker, then a reference or an inline header, then
	 * the values. A repeat of the same map instance writes only an object reference.
	 */
	protected void writeMap(Map<?, ?> v) throws IOException {
		write(0x0a);

		if (objectSeen(v)) {
			return;
		}

		TraitKey key = new TraitKey();
		List<String> serializedKeys = mapKeys(v);
		int serializedKeysLen = serializedKeys.size();

		key.members = serializedKeys;

		if (!traitSeen(key)) {
			// traits not referenced yet: write member count and names inline
			writeU29(serializedKeysLen << 4 | 3);
			writeStringValue(key.className, false);
			for (int i = 0; i < serializedKeysLen; i++) {
				writeStringValue(serializedKeys.get(i), false);
			}
		}
		// Values go out in entrySet order, which must line up with the member names taken from
		// keySet above; maps with identical key lists share one trait entry and skip the names.
		if (serializedKeysLen > 0) {
			for (Map.Entry<?, ?> entry : v.entrySet()) {
				writeObject(entry.getValue());
			}
		}
	}

	/**
	 * Values inside the signed 29-bit range are masked to 29 bits, so -1 is written as 0x1fffffff
	 * in four bytes; anything outside goes out as a double.
	 */
	protected void writeInteger(int v, boolean includeType) throws IOException {
		// 29bit case
		long signedV = (long) v;
		if ((signedV >= Integer_U29_MIN) && (signedV <= Integer_U29_MAX)) {
			if (includeType) {
				write(AMF3_TYPEMARKER_INT);
			}
			writeU29(v & 0x1fffffff);
			return;
		}

		// int is actually only 32bit - so that handles all cases
		writeLongValue((long) v, includeType);
	}

	protected void writeLongValue(long v, boolean includeType)
			throws IOException {
		if (includeType) {
			write(0x05);
		}
		// A long becomes a double, so magnitudes above 2^53 lose their lowest digits.
		writeDouble((double) v);
	}

	/**
	 * Writes the object marker, then an object reference, or the class traits followed by whatever
	 * the object writes through writeExternal.
	 */
	protected void writeExternalizable(Externalizable v) throws IOException {

		write(AMF3_TYPEMARKER_OBJECT);

		if (objectSeen(v)) {
			return;
		}

		String className = v.getClass().getName();
		TraitKey traitKey = new TraitKey(className, true);

		if (!traitSeen(traitKey)) {
			// traits not referenced yet: write the class name inline
			writeU29(7);
			writeStringValue(className, false);
		}
		// The object writes its body straight into this stream, so its writeObject calls share
		// this stream's reference tables.
		v.writeExternal(this);
	}

	protected void writeBooleanObject(Boolean v) throws IOException {
		write(v ? AMF3_TYPEMARKER_TRUE : AMF3_TYPEMARKER_FALSE);
	}

	/**
	 * BigDecimal is sent as a string to keep its digits; Double and Float become doubles; other
	 * numbers become an int when in the 29-bit range, else a double.
	 */
	protected void writeNumber(Number n) throws IOException {
		if (n instanceof BigDecimal) {
			writeStringValue(n.toString(), true);
		} else if ((n instanceof Double) || (n instanceof Float)) {
			writeDoubleTyped(n.doubleValue(), true);
		} else {
			long r = n.longValue();
			if ((r >= Integer_U29_MIN) && (r <= Integer_U29_MAX)) {
				writeInteger(n.intValue(), true);
			} else {
				writeLongValue(n.longValue(), true);
			}
		}
	}

	/**
	 * An empty or null string is always written as U29 1 and never enters the string table, so it
	 * never takes a reference index.
	 */
	protected void writeStringValue(String s, boolean includeType)
			throws IOException {
		if (includeType) {
			write(AMF3_TYPEMARKER_STRING);
		}

		if ((s == null) || (s.length() == 0)) {
			writeU29(1);
			return;
		}

		if (stringSeen(s)) {
			return;
		}
		writeString(s);
	}

	/**
	 * Sent exactly like an Object[] array; the copied array is a new object, so repeats of the
	 * same collection are not written as references.
	 */
	protected void writeCollection(Collection<?> v) throws IOException {
		Object[] tmp = v.toArray(new Object[v.size()]);
		writeObjectArray(tmp);
	}

	/**
	 * After the reference check, writes U29 1 (inline) and then the epoch milliseconds as a
	 * double.
	 */
	protected void writeDate(Date v) throws IOException {
		write(AMF3_TYPEMARKER_DATE);
		if (objectSeen(v)) {
			return;
		}

		writeU29(1);
		double value = v.getTime();
		writeDouble(value);
	}

	/**
	 * Byte length is shifted left with the inline bit set, so 5 bytes writes 11 and then the raw
	 * bytes.
	 */
	protected void writeByteArray(byte[] v) throws IOException {
		write(AMF3_TYPEMARKER_BYTEARRAY);

		if (objectSeen(v)) {
			return;
		}

		int tmpLen = v.length;
		writeU29(tmpLen << 1 | 1);
		this.write(v, 0, tmpLen);
	}

	protected void writeCharArray(char[] v) throws IOException {
		writeStringValue(new String(v), true);
	}

	/**
	 * Vector writers share one layout: marker, reference check on array identity, inline length,
	 * then one fixed-width value per element.
	 */
	protected void writeDoubleArray(double[] v) throws IOException {
		write(AMF3_TYPEMARKER_VECTOR_DOUBLE);

		if (objectSeen(v)) {
			return;
		}

		int vectorLen = v.length;
		writeU29(vectorLen << 1 | 1);
		for (int i = 0; i < v.length; i++) {
			writeDouble(v[i]);
		}
	}

	protected void writeFloatArray(float[] v) throws IOException {
		write(AMF3_TYPEMARKER_VECTOR_DOUBLE);

		if (objectSeen(v)) {
			return;
		}

		int vectorLen = v.length;
		writeU29(vectorLen << 1 | 1);
		for (int i = 0; i < v.length; i++) {
			writeDouble(v[i]);
		}
	}

	/**
	 * Each int is masked to 29 bits and written as a variable-length U29, not as a fixed 4-byte
	 * int.
	 */
	protected void writeIntArray(int[] v) throws IOException {
		write(AMF3_TYPEMARKER_VECTOR_INT);

		if (objectSeen(v)) {
			return;
		}

		int vectorLen = v.length;
		writeU29(vectorLen << 1 | 1);
		for (int i = 0; i < v.length; i++) {
			writeU29(v[i] & 0x1fffffff);
		}

	}

	/**
	 * Each long is written as 8 big-endian bytes by DataOutputStream.writeLong.
	 */
	protected void writeLongArray(long[] v) throws IOException {
		write(AMF3_TYPEMARKER_VECTOR_NUMBER);

		if (objectSeen(v)) {
			return;
		}

		int vectorLen = v.length;
		writeU29(vectorLen << 1 | 1);
		for (int i = 0; i < v.length; i++) {
			writeLong(v[i]);
		}
	}

	/**
	 * Each element goes back through writeObject, so nested arrays, maps and repeated objects get
	 * their own markers and references.
	 */
	protected void writeObjectArray(Object[] v) throws IOException {
		write(AMF3_TYPEMARKER_ARRAY);

		if (objectSeen(v)) {
			return;
		}

		int vectorLen = v.length;
		writeU29(vectorLen << 1 | 1);
		for (int i = 0; i < v.length; i++) {
			writeObject(v[i]);
		}
	}

	protected void writeShortArray(short[] v) throws IOException {
		// written as an int vector

		write(AMF3_TYPEMARKER_VECTOR_INT);

		if (objectSeen(v)) {
			return;
		}

		int vectorLen = v.length;
		writeU29(vectorLen << 1 | 1);
		for (int i = 0; i < v.length; i++) {
			writeU29(v[i] & 0x1fffffff);
		}
	}

	protected void writeBooleanArray(boolean[] v) throws IOException {
		write(AMF3_TYPEMARKER_ARRAY);

		if (objectSeen(v)) {
			return;
		}

		int vectorLen = v.length;
		writeU29(vectorLen << 1 | 1);
		for (int i = 0; i < v.length; i++) {
			write(v[i] ? AMF3_TYPEMARKER_TRUE : AMF3_TYPEMARKER_FALSE);
		}
	}

	/**
	 * A known trait writes its index as ref<<2|1, so index 1 writes 5; a new trait takes the next
	 * index and writes nothing here.
	 */
	protected boolean traitSeen(TraitKey v) throws IOException {
		Integer ref = traitRefs.get(v);
		if (ref != null) {
			writeU29((ref << 2) | 0x01);
			return true;
		}
		traitRefs.put(v, traitRefs.size());
		return false;
	}

	/**
	 * Identity lookup means two equal but distinct objects are written twice, while the same
	 * instance written again costs one U29. The third distinct object gets index 2 and is later
	 * referenced as 4.
	 */
	protected boolean objectSeen(Object v) throws IOException {
		Integer ref = objectRefs.get(v);

		if (ref != null) {
			writeU29(ref << 1);
			return true;
		}

		objectRefs.put(v, objectRefs.size());
		return false;
	}

	/**
	 * Strings match by equality, so any later equal string writes ref<<1 instead of its bytes.
	 */
	protected boolean stringSeen(String v) throws IOException {
		Integer ref = stringRefs.get(v);

		if (ref != null) {
			writeU29(ref << 1);
			return true;
		}

		stringRefs.put(v, stringRefs.size());
		return false;
	}

	/**
	 * Grows to twice the requested size and reuses the buffer, so a 10-char string needs 30 bytes
	 * and allocates 60 when the buffer is smaller.
	 */
	protected byte[] ensureBuffer(int size) {
		if ((this.byteBuffer == null) || (this.byteBuffer.length < size)) {
			this.byteBuffer = new byte[2 * size];
		}
		return this.byteBuffer;
	}

	public Amf3OutputStream(OutputStream out) {
		super(out);
		this.stringRefs = new HashMap<String, Integer>();
		// IdentityHashMap makes object references depend on instance identity rather than equals.
		this.objectRefs = new IdentityHashMap<Object, Integer>();
		this.traitRefs = new HashMap<TraitKey, Integer>();
	}

	/**
	 * Checks run in order: null first, then strings and numbers, arrays, Externalizable,
	 * Collection and Map. A type matching none throws IOException after nothing has been written
	 * for it.
	 */
	@Override
	public void writeObject(Object v) throws IOException {
		if (v == null) {
			write(AMF3_TYPEMARKER_NULL);
			return;
		}

		if (v instanceof String) {
			writeStringValue((String) v, true);
		} else if (v instanceof Character) {
			writeStringValue(v.toString(), true);
		} else if (v instanceof Number) {
			writeNumber((Number) v);
		} else if (v instanceof Boolean) {
			writeBooleanObject((Boolean) v);
		} else if (v instanceof Date) {
			writeDate((Date) v);
		} else if (v instanceof char[]) {
			writeCharArray((char[]) v);
		} else if (v instanceof byte[]) {
			writeByteArray((byte[]) v);
		} else if (v instanceof int[]) {
			writeIntArray((int[]) v);
		} else if (v instanceof short[]) {
			writeShortArray((short[]) v);
		} else if (v instanceof long[]) {
			writeLongArray((long[]) v);
		} else if (v instanceof float[]) {
			writeFloatArray((float[]) v);
		} else if (v instanceof double[]) {
			writeDoubleArray((double[]) v);
		} else if (v instanceof boolean[]) {
			writeBooleanArray((boolean[]) v);
		} else if (v instanceof Object[]) {
			writeObjectArray((Object[]) v);
		} else if (v instanceof Externalizable) {
			writeExternalizable((Externalizable) v);
		} else if (v instanceof Collection<?>) {
			writeCollection((Collection<?>) v);
		} else if (v instanceof Map<?, ?>) {
			writeMap((Map<?, ?>) v);
		} else {
			throw new IOException("Not supported object type: "
					+ v.getClass().getName());
		}
	}
}
