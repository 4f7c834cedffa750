package com.st.microxplorer.plugin;

/** Stand-in for the host application: the progress monitor handed to code generation. */
public interface IProgressBarMonitor {
}
