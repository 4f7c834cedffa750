/*
 * A GroupPanel band titled Third Party, its IP buttons laid in as many columns as the given width
 * holds.
 */
package com.st.microxplorer.plugins.ipmanager.gui;

import java.util.List;

/** The band of the third-party software packs above the diagram's columns. */
public class ThirdPartyGroupPanel extends GroupPanel {
	private static final long serialVersionUID = 1L;

	public ThirdPartyGroupPanel(List<String> ips, int width) {
		super("Third Party", ips, width);
	}
}
