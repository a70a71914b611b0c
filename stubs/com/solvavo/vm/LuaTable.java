/*
 * Stand-in (stubs/) for the script runtime's table: keyed entries and a list.
 */
package com.solvavo.vm;

import java.util.LinkedHashMap;
import java.util.Vector;

public class LuaTable {
    public Vector<Object> list = new Vector<>();
    private final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();

    public void setTable(Object key, Object value) {
        map.put(key, value);
    }

    public Object getTable(Object key) {
        return map.get(key);
    }

    public void add(Object value) {
        list.add(value);
    }

    @Override
    public String toString() {
        return map + (list.isEmpty() ? "" : " " + list);
    }
}
