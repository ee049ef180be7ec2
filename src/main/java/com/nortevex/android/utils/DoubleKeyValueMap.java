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
	 * A null key or value is silently dropped rather than stored, because ConcurrentHashMap
	 * rejects nulls.
	 */
	public void put(K1 k1, K2 k2, V v) {
		if (k1 == null || k2 == null || v == null) {
			return;
		}
		// The containsKey/get/put sequence is not atomic, so two threads adding the first entry
		// for one k1 can each install a new inner map and one value is lost.
		if (k1_k2V_map.containsKey(k1)) {
			ConcurrentHashMap<K2, V> mK2V_map = k1_k2V_map.get(k1);
			if (mK2V_map != null) {
				mK2V_map.put(k2, v);
			} else {
				mK2V_map = new ConcurrentHashMap<K2, V>();
				mK2V_map.put(k2, v);
				k1_k2V_map.put(k1, mK2V_map);
			}
		} else {
			ConcurrentHashMap<K2, V> mK2V_map = new ConcurrentHashMap<K2, V>();
			mK2V_map.put(k2, v);
			k1_k2V_map.put(k1, mK2V_map);
		}
	}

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
				// A k1 removed by another thread during the loop makes get return null and this
				// line throw.
				viewAllVValues = k1_k2V_map.get(k1).values();
				if (viewAllVValues != null) {
					allVValues.addAll(viewAllVValues);
				}
			}
		}
		return allVValues;
	}

	public boolean containsKey(K1 k1, K2 k2) {
		if (k1_k2V_map.containsKey(k1)) {
			return k1_k2V_map.get(k1).containsKey(k2);
		} else {
			return false;
		}
	}

	public boolean containsKey(K1 k1) {
		return k1_k2V_map.containsKey(k1);
	}

	/**
	 * Sums the inner map sizes, so it counts k1/k2 pairs, not k1 entries.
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
