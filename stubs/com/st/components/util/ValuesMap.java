package com.st.components.util;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host application: merges settings kept as maps of maps. */
public class ValuesMap {
	/** Merges b into a, entry by entry; a may be null. */
	public static HashMap<String, HashMap<String, String>> mergeSettings(HashMap<String, HashMap<String, String>> a,
			HashMap<String, HashMap<String, String>> b) {
		HashMap<String, HashMap<String, String>> merged = a == null ? new HashMap<String, HashMap<String, String>>() : a;
		for (Map.Entry<String, HashMap<String, String>> entry : b.entrySet()) {
			merged.computeIfAbsent(entry.getKey(), k -> new HashMap<String, String>()).putAll(entry.getValue());
		}
		return merged;
	}
}
