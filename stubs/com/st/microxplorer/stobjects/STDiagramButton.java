package com.st.microxplorer.stobjects;

import javax.swing.JButton;

/** Stand-in for the host application: a button of the block diagram. */
public class STDiagramButton extends JButton {
	private static final long serialVersionUID = 1L;

	public STDiagramButton(String text) {
		super(text);
	}
}
