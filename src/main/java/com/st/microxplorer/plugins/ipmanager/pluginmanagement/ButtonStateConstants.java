package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

/** Marks the classes that show the configuration states of the IPs. */
public interface ButtonStateConstants {
}
