/*
 * A GroupPanel band titled Middleware, its IP buttons laid in as many columns as the given width
 * holds.
 */
package com.st.microxplorer.plugins.ipmanager.gui;

import java.util.List;

/** The band of the middleware IPs above the diagram's columns. */
public class MiddlewareGroupPanel extends GroupPanel {
	private static final long serialVersionUID = 1L;

	public MiddlewareGroupPanel(List<String> ips, int width) {
		super("Middleware", ips, width);
	}
}
