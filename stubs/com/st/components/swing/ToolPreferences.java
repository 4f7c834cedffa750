package com.st.components.swing;

import java.util.prefs.Preferences;

/**
 * Stand-in for the host application's preferences, kept with java.util.prefs. A system property of
 * the same key, when set, is read first.
 */
public class ToolPreferences {
	private static final ToolPreferences accessor = new ToolPreferences();
	private final Preferences preferences = Preferences.userNodeForPackage(ToolPreferences.class);

	public static ToolPreferences getPreferencesAccessor() {
		return accessor;
	}

	public String readString(String key, String defaultValue) {
		return System.getProperty(key, preferences.get(key, defaultValue));
	}

	public void writeString(String key, String value) {
		preferences.put(key, value);
	}
}
