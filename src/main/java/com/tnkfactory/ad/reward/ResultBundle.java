/*
 * Holds a keyed map of values plus an ordered element list and moves both through the
 * Externalizable stream methods. writeExternal emits version 3, the key/value pairs, then the
 * elements, each with a 16-bit count. readExternal expects that exact layout and adds what it
 * reads to the existing contents. Values and elements are encoded by the stream's writeObject, so
 * with Amf3OutputStream they become AMF3 data.
 */
package com.tnkfactory.ad.reward;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ResultBundle implements Externalizable {

	private Map<String, Object> values = new HashMap<String, Object>();
	private List<Object> elements = new ArrayList<Object>();

	public ResultBundle() {
	}

	public int getInt(String key) {
		return getIntOrDefault(key, 0);
	}

	/**
	 * A missing key or a non-Number value yields def; a Number is truncated by intValue, so 3.7
	 * returns 3.
	 */
	public int getIntOrDefault(String key, int def) {
		Object value = values.get(key);
		if (value == null || (value instanceof Number) == false) {
			return def;
		}
		return ((Number) value).intValue();
	}

	public Object getFirstElement() {
		return getElement(0);
	}

	/**
	 * An index at or past the end returns null instead of throwing.
	 */
	public Object getElement(int index) {
		if (index < elements.size()) {
			return elements.get(index);
		}
		return null;
	}

	public void addElement(Object v) {
		elements.add(v);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * Throws unless the leading version is 3. Counts are unsigned 16-bit, so at most 65535 values
	 * and 65535 elements are read, and entries merge into whatever the bundle already holds.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		int version = in.readUnsignedShort();
		if (version != 3) {
			throw new IOException("Version mismatched. " + version);
		}
		int valueCount = in.readUnsignedShort();
		for (int i = 0; i < valueCount; i++) {
			String key = in.readUTF();
			Object value = in.readObject();
			values.put(key, value);
		}

		int elementCount = in.readUnsignedShort();
		for (int i = 0; i < elementCount; i++) {
			elements.add(in.readObject());
		}
	}

	public String toString() {
		return values + "=" + elements;
	}

	/**
	 * writeShort keeps only the low 16 bits of each count, so more than 65535 entries would not
	 * read back with matching counts.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {

		out.writeShort(3);

		Set<String> keys = values.keySet();
		String[] tmp = keys.toArray(new String[keys.size()]);
		int valueCount = tmp.length;
		out.writeShort(valueCount);
		for (int i = 0; i < valueCount; i++) {
			out.writeUTF(tmp[i]);
			out.writeObject(values.get(tmp[i]));
		}

		int elementCount = elements.size();
		out.writeShort(elementCount);
		for (int i = 0; i < elementCount; i++) {
			out.writeObject(elements.get(i));
		}
	}
}
