package com.st.microxplorer.customgui;

/** Stand-in for the host application: sizes scaled for the screen, here at scale 1. */
public class STGuiConst {
	public static int resizeInt(double size) {
		return (int) Math.round(size);
	}
}
