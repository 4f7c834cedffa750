package com.st.microxplorer.stobjects;

import javax.swing.JScrollPane;

/** Stand-in for the host application: a scroll pane. */
public class STScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;
}
