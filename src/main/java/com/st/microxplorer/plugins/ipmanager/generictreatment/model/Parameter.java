/*
 * Models one IP parameter: definition fields taken from a String array, plus a current value that
 * ParamManager keeps in step with the IP. accepts checks a candidate against a numeric range or a
 * comma list.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import java.util.Arrays;

/** A parameter of an IP: its definition, as the IP gives it, and its current value. */
public class Parameter {
	private final String name;
	private final String tab;
	private final String defaultValue;
	/** Allowed values "A,B,C", a numeric range "min..max", or empty for any value. */
	private final String allowed;
	private final boolean advanced;
	private String value;

	/** The definition holds the tab, the default value, the allowed values or range and the advanced flag. */
	public Parameter(String name, String[] definition, String value) {
		this.name = name;
		// The definition needs at least two entries; the allowed values and the advanced flag may
		// be left off.
		this.tab = definition[0];
		this.defaultValue = definition[1];
		this.allowed = definition.length > 2 ? definition[2] : "";
		// Only "true", in any case, marks the parameter advanced.
		this.advanced = definition.length > 3 && Boolean.parseBoolean(definition[3]);
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getTab() {
		return tab;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** Whether the value is one of the allowed ones or within the range; an empty value is not. */
	public boolean accepts(String candidate) {
		if (candidate == null || candidate.isEmpty()) {
			return false;
		}
		if (allowed.contains("..")) {
			// Example: "0..65535" accepts "12.5" and the end "65535" but refuses "70000" and
			// "abc".
			String[] range = allowed.split("\\.\\.");
			try {
				double number = Double.parseDouble(candidate);
				return number >= Double.parseDouble(range[0]) && number <= Double.parseDouble(range[1]);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		// List entries must match exactly: "A,B" accepts "B" but not " B" or "b".
		return allowed.isEmpty() || Arrays.asList(allowed.split(",")).contains(candidate);
	}
}
