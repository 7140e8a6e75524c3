/*
 * Map that remembers the order in which keys were first added. Values live in a HashMap and keys
 * in a Vector, so getKeyAt and getValueAt can address entries by position. Only put, putAll,
 * remove and clear update both structures; keySet, values and entrySet come straight from the
 * HashMap and follow its order.
 */
package com.telsavan.common.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class OrderedMap implements Map<Object, Object> {

    private Vector<Object> sequence = new Vector<>();

    private HashMap<Object, Object> map = new HashMap<>();

    /**
     * Replacing a value keeps the key's original position; the contains check scans the whole
     * sequence.
     */
    public Object put(Object key, Object value) {
        Object o = map.put(key, value);
        if (!sequence.contains(key)) {
            sequence.add(key);
        }
        return o;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void clear() {
        map.clear();
        sequence.clear();
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * Returns the previous value, or null when the key is absent.
     */
    public Object remove(Object key) {
        Object val = null;
        if (map.containsKey(key)) {
            sequence.remove(key);
            val = map.get(key);
        }
        map.remove(key);
        return val;
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public int size() {
        return map.size();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * Positions follow insertion order; an index outside 0 to size()-1 throws from Vector.get.
     */
    public Object getKeyAt(int index) {
        return sequence.get(index);
    }

    public Object getValueAt(int index) {
        Object key = sequence.get(index);
        return map.get(key);
    }

    /**
     * Goes through put, so new keys are appended in the iteration order of the given map's key
     * set.
     */
    public void putAll(Map m) {
        Object[] array = m.keySet().toArray();
        for (int i = 0; i < array.length; i++) {
            put(array[i], m.get(array[i]));
        }
    }

    public Collection<Object> values() {
        return map.values();
    }

    public Set<Object> keySet() {
        return map.keySet();
    }

    public Set entrySet() {
        return map.entrySet();
    }

}
