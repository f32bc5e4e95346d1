/*
 * Keeps values in SoftReferences inside a HashMap, with every method synchronized on the instance,
 * so the collector may clear values under memory pressure.
 */
package com.brinofen.langyi.core.structure;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * A cache whose values are held softly, so get may return null once memory ran short.
 */
public class SoftHashMap<K, V> {

	private final HashMap<K, SoftReference<V>> map;

	public SoftHashMap(int capacity) {
		map = new HashMap<K, SoftReference<V>>(capacity);
	}

	public synchronized V get(Object key) {
		SoftReference<V> ref = map.get(key);
		V value = ref == null ? null : ref.get();
		// Removes a cleared reference so dead keys don't pile up.
		if (ref != null && value == null) {
			map.remove(key);
		}
		return value;
	}

	public synchronized V put(K key, V value) {
		SoftReference<V> old = map.put(key, new SoftReference<V>(value));
		// Returns null both for a new key and for an old value already cleared.
		return old == null ? null : old.get();
	}

	public synchronized V remove(Object key) {
		SoftReference<V> old = map.remove(key);
		return old == null ? null : old.get();
	}

	public synchronized void clear() {
		map.clear();
	}
}
