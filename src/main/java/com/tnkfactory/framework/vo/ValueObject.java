/*
 * Wraps a decoded server map as header values plus rows and offers typed reads that fall back to a
 * default for missing or mistyped values. Strings come from String.valueOf; numbers come from a
 * Number or from parsed text. Row reads index into the rows list, and getRowAsVo wraps one row as
 * a record of its own.
 */
package com.tnkfactory.framework.vo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A server record: named values (the header) and a list of rows, each a map of named values. A
 * record that comes without rows of its own is its own single row, so an item's fields and its
 * one campaign are read from the same record. size() is the number of rows.
 */
public class ValueObject {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public ValueObject() {
    }

    /** A record read from the server: its "rows" list becomes the rows, else the record is its one row. */
    @SuppressWarnings("unchecked")
    public ValueObject(Map<String, Object> record) {
        for (Map.Entry<String, Object> e : record.entrySet()) {
            // The rows key is kept out of the header, so get("rows") returns null.
            if (!"rows".equals(e.getKey())) values.put(e.getKey(), e.getValue());
        }
        Object list = record.get("rows");
        if (list instanceof List) {
            // Each element is cast to a map, so an element of any other type throws
            // ClassCastException here.
            for (Object row : (List<Object>) list) rows.add((Map<String, Object>) row);
        } else {
            // The single row is the header map itself, not a copy, so set() also changes row 0.
            rows.add(values);
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Returns the live map, as getRows returns the live list, so changes made through them reach
     * this record.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void add(Map<String, Object> row) {
        rows.add(row);
    }

    public int size() {
        return rows.size();
    }

    public ValueObject getRowAsVo(int row) {
        // Builds a new record with its own header map, so set() on it leaves this row unchanged,
        // though the maps of a nested rows list stay shared. A bad index throws
        // IndexOutOfBoundsException.
        return new ValueObject(rows.get(row));
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return string(values.get(key), defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        // Values outside the int range wrap through the cast: 3000000000 reads as -1294967296.
        return (int) number(values.get(key), defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return number(values.get(key), defaultValue);
    }

    public String getString(int row, String key) {
        // Row reads throw IndexOutOfBoundsException for a bad row index instead of returning a
        // default.
        return string(rows.get(row).get(key), null);
    }

    public int getInt(int row, String key) {
        return (int) number(rows.get(row).get(key), 0);
    }

    public long getLong(int row, String key) {
        return number(rows.get(row).get(key), 0);
    }

    private static String string(Object v, String defaultValue) {
        return v == null ? defaultValue : String.valueOf(v);
    }

    private static long number(Object v, long defaultValue) {
        // Fractions are truncated: 3.9 reads as 3.
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                // Text must be a plain integer: "42" reads as 42, while "4.2", " 42" or "1,000"
                // give the default.
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
