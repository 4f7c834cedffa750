package com.st.microxplorer.util;

import java.util.Comparator;

/** Stand-in for the host application: orders IP group names, ignoring case. */
public class IpGroupComparator implements Comparator<String> {
	@Override
	public int compare(String o1, String o2) {
		return o1.compareToIgnoreCase(o2);
	}
}
