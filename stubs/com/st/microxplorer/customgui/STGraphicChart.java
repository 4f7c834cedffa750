package com.st.microxplorer.customgui;

import java.awt.Color;

/** Stand-in for the host application: the colour chart of the GUI. */
public enum STGraphicChart {
	DarkGreen(new Color(0, 128, 0)), Yellow(new Color(204, 153, 0)), LightGray(Color.LIGHT_GRAY),
	LightBlue(new Color(60, 180, 230)), BlackTypo(Color.BLACK);

	private final Color color;

	STGraphicChart(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public static Color getWhiteBackgroundColor() {
		return Color.WHITE;
	}

	public static Color getDarkGreyBackgroundColor() {
		return Color.DARK_GRAY;
	}

	public static Color getWhiteFontColor() {
		return Color.WHITE;
	}
}
