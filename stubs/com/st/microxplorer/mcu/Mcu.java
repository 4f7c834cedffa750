package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Stand-in for the host application's part model: what the part file says of the part and its IPs. */
public class Mcu {
	private final String name;
	private final String family;
	private final boolean halSupported;
	private final List<String> mappedPins;
	private final List<IP> ips = new ArrayList<IP>();

	public Mcu(Properties part) {
		name = part.getProperty("name", "");
		family = part.getProperty("family", "");
		halSupported = Boolean.parseBoolean(part.getProperty("hal", "true"));
		mappedPins = list(part.getProperty("pins"));
		for (String instanceName : list(part.getProperty("ips"))) {
			ips.add(IP.create(instanceName, part));
		}
	}

	/** The items of a comma-separated list, trimmed; none for a missing or blank one. */
	static List<String> list(String value) {
		List<String> items = new ArrayList<String>();
		if (value != null && !value.isBlank()) {
			for (String item : value.split(",")) {
				items.add(item.trim());
			}
		}
		return items;
	}

	public List<IP> getListOfIP() {
		return ips;
	}

	public IP getIP(String instanceName) {
		for (IP ip : ips) {
			if (ip.getInstanceName().equals(instanceName)) {
				return ip;
			}
		}
		return null;
	}

	public List<String> getMappedPins() {
		return mappedPins;
	}

	public boolean isHALSupported() {
		return halSupported;
	}

	public String getFamily() {
		return family;
	}

	public Parser getParser() {
		return new Parser();
	}

	/** Checks a condition on the part: here, that the part's name starts with it. */
	public class Parser {
		public boolean checkCondition(String condition) {
			return name.startsWith(condition);
		}
	}
}
