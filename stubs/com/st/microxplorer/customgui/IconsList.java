package com.st.microxplorer.customgui;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Stand-in for the host application's icons: each is a blank placeholder of the asked size. */
public enum IconsList {
	ConfigOK, ConfigIssue, PeriphWarning, ToConfigureIcon;

	public Icon getIcon(int size) {
		ImageIcon icon = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
		icon.setDescription(name());
		return icon;
	}
}
