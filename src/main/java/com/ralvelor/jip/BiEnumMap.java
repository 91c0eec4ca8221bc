/*
 * EnumMap that can also find a key from its value, by scanning entries in key order and returning
 * the first match, or null.
 */
package com.ralvelor.jip;

import java.util.EnumMap;
import java.util.Map;

@SuppressWarnings("serial")
public class BiEnumMap<K extends Enum<K>, V> extends EnumMap<K,V> {

	public BiEnumMap(Class<K> keyType) {
		super(keyType);
	}

	public V getValue(K key) {
		return get(key);
	}

	public K getKey(V value) {
		for (java.util.Map.Entry<K, V> entry : this.entrySet()) {
		    // Values are compared by identity, not equals.
		    if (entry.getValue() == value) {
		        return entry.getKey();
		    }
		}
		return null;
	}
}
