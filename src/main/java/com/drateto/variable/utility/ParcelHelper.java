package com.drateto.variable.utility;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps in parcels: the size (-1 for null), then key and value of each entry.
 */
public class ParcelHelper {

	public static <K, V> void writeMap(Parcel dest, int flags, Map<K, V> map) {
		if (map == null) {
			dest.writeInt(-1);
			return;
		}
		dest.writeInt(map.size());
		for (Map.Entry<K, V> entry : map.entrySet()) {
			dest.writeValue(entry.getKey());
			dest.writeValue(entry.getValue());
		}
	}

	/**
	 * The map writeMap wrote, null when it wrote none.
	 */
	public static <K, V> HashMap<K, V> readHashMap(Parcel in, Class<K> keyClass, Class<V> valueClass) {
		int size = in.readInt();
		if (size < 0)
			return null;
		HashMap<K, V> map = new HashMap<K, V>(size);
		ClassLoader loader = ParcelHelper.class.getClassLoader();
		for (int i = 0; i < size; i++) {
			K key = keyClass.cast(in.readValue(loader));
			V value = valueClass.cast(in.readValue(loader));
			map.put(key, value);
		}
		return map;
	}
}
