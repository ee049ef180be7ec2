/*
 * Stores values under a pair of keys, as an outer concurrent map from the first key to an inner
 * concurrent map from the second key to the value. put creates an inner map the first time a first
 * key is seen. Reads go through the outer map and then the inner one, and return null when the
 * first key is absent. get(k1) and getAllValues(k1) hand out inner maps and their views live, so
 * changes made through them show up in this structure.
 */
package com.nortevex.android.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 双键映射：K1 -> (K2 -> V)
 */
public class DoubleKeyValueMap<K1, K2, V> {
	private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>	k1_k2V_map	= new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

	/**
	 * A null key or value is dropped silently, since ConcurrentHashMap rejects nulls.
	 */
	public void put(K1 k1, K2 k2, V v) {
		if (k1 == null || k2 == null || v == null) {
			return;
		}
		// A new inner map is installed with putIfAbsent: when two threads add the first entry for
		// one k1 at once, the later one puts its value into the map the earlier one installed.
		if (k1_k2V_map.containsKey(k1)) {
			ConcurrentHashMap<K2, V> mK2V_map = k1_k2V_map.get(k1);
			// This is null when another thread removed k1 between containsKey and get.
			if (mK2V_map != null) {
				mK2V_map.put(k2, v);
			} else {
				mK2V_map = new ConcurrentHashMap<K2, V>();
				mK2V_map.put(k2, v);
				ConcurrentHashMap<K2, V> installed = k1_k2V_map.putIfAbsent(k1, mK2V_map);
				if (installed != null) {
					installed.put(k2, v);
				}
			}
		} else {
			ConcurrentHashMap<K2, V> mK2V_map = new ConcurrentHashMap<K2, V>();
			mK2V_map.put(k2, v);
			ConcurrentHashMap<K2, V> installed = k1_k2V_map.putIfAbsent(k1, mK2V_map);
			if (installed != null) {
				installed.put(k2, v);
			}
		}
	}

	/**
	 * Live key view; removing a key through it removes that key's whole inner map.
	 */
	public Set<K1> getFirstKeys() {
		return k1_k2V_map.keySet();
	}

	//返回组装的内容
	public ConcurrentHashMap<K2, V> get(K1 k1) {
		return k1_k2V_map.get(k1);
	}

	public V get(K1 k1, K2 k2) {
		ConcurrentHashMap<K2, V> mK2V_map = k1_k2V_map.get(k1);
		if (mK2V_map == null) {
			return null;
		}
		return mK2V_map.get(k2);
	}

	// 得到某个k1所有的值
	public Collection<V> getAllValues(K1 k1) {
		ConcurrentHashMap<K2, V> mK2V_map = k1_k2V_map.get(k1);
		if (mK2V_map == null) {
			return null;
		}
		return mK2V_map.values();
	}

	// 得到整个AllValue
	public Collection<V> getAllValues() {
		Collection<V> allVValues = null;
		Set<K1> viewK1s = k1_k2V_map.keySet();
		if (viewK1s != null) {
			allVValues = new ArrayList<V>();
			Collection<V> viewAllVValues;
			for (K1 k1 : viewK1s) {
				// A k1 removed by another thread during the loop makes get return null; it is skipped.
				ConcurrentHashMap<K2, V> mK2V_map = k1_k2V_map.get(k1);
				viewAllVValues = mK2V_map == null ? null : mK2V_map.values();
				if (viewAllVValues != null) {
					allVValues.addAll(viewAllVValues);
				}
			}
		}
		return allVValues;
	}

	public boolean containsKey(K1 k1, K2 k2) {
		if (k1_k2V_map.containsKey(k1)) {
			ConcurrentHashMap<K2, V> mK2V_map = k1_k2V_map.get(k1);
			return mK2V_map != null && mK2V_map.containsKey(k2);
		} else {
			return false;
		}
	}

	public boolean containsKey(K1 k1) {
		return k1_k2V_map.containsKey(k1);
	}

	/**
	 * Sums the inner sizes one by one, so under concurrent writes the total need not match any
	 * single moment.
	 */
	public int size() {
		int sumSize = 0;
		if (k1_k2V_map.size() == 0) {
			return 0;
		}
		for (ConcurrentHashMap<K2, V> mK2V_map : k1_k2V_map.values()) {
			sumSize += mK2V_map.size();
		}
		return sumSize;
	}

	public void remove(K1 k1) {
		k1_k2V_map.remove(k1);
	}

	/**
	 * An inner map emptied this way stays in the outer map, so containsKey(k1) and getFirstKeys
	 * still report k1.
	 */
	public void remove(K1 k1, K2 k2) {
		ConcurrentHashMap<K2, V> mK2V_map = k1_k2V_map.get(k1);
		if (mK2V_map != null) {
			mK2V_map.remove(k2);
		}
	}

	public void clear() {
		if (k1_k2V_map.size() > 0) {
			for (ConcurrentHashMap<K2, V> mK2V_map : k1_k2V_map.values()) {
				mK2V_map.clear();
			}
			k1_k2V_map.clear();
		}
	}

}
