/*
 * Stores a script table as a list of positional values and a map of keyed ones; size counts only
 * the list.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A script table: its array part is list, its keyed part map.
 */
public class LuaTable implements Serializable {
    public Vector<Object> list = new Vector<Object>();
    public Hashtable<Object, Object> map = new Hashtable<Object, Object>();

    public void add(Object value) {
        list.add(value);
    }

    public void setTable(Object key, Object value) {
        // Hashtable rejects null values, and getTable already reads a missing key as nil, so null
        // and nil both remove the entry.
        if (value == null || value == LuaNil.nil) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public Object getTable(Object key) {
        Object value = map.get(key);
        return value != null ? value : LuaNil.nil;
    }

    public int size() {
        return list.size();
    }

    /** The list, then the keyed entries in key order. */
    @Override
    public String toString() {
        // String keys in a TreeMap fix the output order; keys with equal string forms collapse to
        // one entry.
        TreeMap<String, Object> entries = new TreeMap<String, Object>();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            entries.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return list + "" + entries;
    }
}
