package com.st.microxplorer.customgui;

import java.awt.Font;

/** Stand-in for the host application: the fonts of the diagram. */
public class STFonts {
	public static Font getFONT_SMALL_BOLD() {
		return new Font(Font.SANS_SERIF, Font.BOLD, 12);
	}

	public static Font getFONT_XSMALL_BOLD() {
		return new Font(Font.SANS_SERIF, Font.BOLD, 10);
	}
}
