package com.st.microxplorer.util;

/** Stand-in for the host application: marks a listener of the GUI's change events. */
public interface GuiChangeEvents {
}
