/*
 * Walks React Native readable maps and arrays recursively to build LuaTables, with map keys going
 * to the keyed part and array items to the list. It also walks a LuaTable back into writable
 * values for the bridge. Inward conversion keeps each type it knows and stores numbers as doubles.
 * Outward conversion picks either an array or a map for each table, so a table with both parts
 * loses its list.
 */
package konyruntime;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Map;

/**
 * Converts React Native maps and arrays to script tables and back. Numbers become doubles, null
 * becomes nil; a table with keyed entries becomes a map, one with only a list an array.
 */
public final class ReactNativeConverter {
    public static LuaTable toLuaTable(ReadableMap map) {
        LuaTable table = new LuaTable();
        ReadableMapKeySetIterator keys = map.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            switch (map.getType(key)) {
                case Boolean: table.setTable(key, map.getBoolean(key)); break;
                // getDouble is used, so an integer 3 arrives as 3.0.
                case Number: table.setTable(key, map.getDouble(key)); break;
                case String: table.setTable(key, map.getString(key)); break;
                case Map: table.setTable(key, toLuaTable(map.getMap(key))); break;
                case Array: table.setTable(key, toLuaTable(map.getArray(key))); break;
                // Null and any other type are skipped, so the key stays absent and getTable reads
                // it back as nil.
                default: break;
            }
        }
        return table;
    }

    private static LuaTable toLuaTable(ReadableArray array) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Boolean: table.add(array.getBoolean(i)); break;
                case Number: table.add(array.getDouble(i)); break;
                case String: table.add(array.getString(i)); break;
                case Map: table.add(toLuaTable(array.getMap(i))); break;
                case Array: table.add(toLuaTable(array.getArray(i))); break;
                // Nulls and other types still take a list slot as nil, so later items keep their
                // positions.
                default: table.add(LuaNil.nil); break;
            }
        }
        return table;
    }

    public static Object toReactNativeValue(LuaTable table) {
        if (table == null) {
            return null;
        }
        // Only the keyed part decides: an empty table becomes an empty array, and a table with any
        // key becomes a map whose list items are dropped.
        if (table.map.isEmpty()) {
            WritableArray array = Arguments.createArray();
            for (Object value : table.list) {
                // Items other than Boolean, Number, String or LuaTable, nil included, are pushed
                // as null.
                if (value instanceof Boolean) array.pushBoolean((Boolean) value);
                else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
                else if (value instanceof String) array.pushString((String) value);
                else if (value instanceof LuaTable) pushTable(array, (LuaTable) value);
                else array.pushNull();
            }
            return array;
        }
        WritableMap map = Arguments.createMap();
        for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
            // Keys are stringified, so the numeric key 1 and the string "1" land on one map key,
            // and the later one in iteration order wins.
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof String) map.putString(key, (String) value);
            else if (value instanceof LuaTable) putTable(map, key, (LuaTable) value);
            else map.putNull(key);
        }
        return map;
    }

    private static void pushTable(WritableArray array, LuaTable table) {
        // The nested table is non-null here, so the result is always a WritableMap or a
        // WritableArray, and the cast in the else branch holds.
        Object value = toReactNativeValue(table);
        if (value instanceof WritableMap) array.pushMap((WritableMap) value);
        else array.pushArray((WritableArray) value);
    }

    private static void putTable(WritableMap map, String key, LuaTable table) {
        Object value = toReactNativeValue(table);
        if (value instanceof WritableMap) map.putMap(key, (WritableMap) value);
        else map.putArray(key, (WritableArray) value);
    }
}
