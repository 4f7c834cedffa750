/*
 * Gives a tab's component, title and index, plus apply, save, cancel and restore hooks for the
 * panel's buttons.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import java.awt.Component;

/** A tab that other code adds to an IP's MainPanel; it takes part in Apply, OK, Cancel and Reset. */
public interface ParamTabInterface {
	Component getUI();

	String getTabTitle();

	int getTabIndex();

	void apply();

	void save();

	void cancel();

	void restore();
}
