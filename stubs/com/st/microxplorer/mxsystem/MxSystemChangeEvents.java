package com.st.microxplorer.mxsystem;

/** Stand-in for the host application: marks a listener of the project's change events. */
public interface MxSystemChangeEvents {
}
