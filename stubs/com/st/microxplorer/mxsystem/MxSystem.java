package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Stand-in for the host application: the project's property-change bus, with the current Mcu and
 * the loading flag.
 */
public class MxSystem {
	private static final MxSystem mxSystem = new MxSystem();
	private static Mcu mcu;
	private static boolean loadingIOC;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	public static MxSystem getMxSystem() {
		return mxSystem;
	}

	public static Mcu getMxMcu() {
		return mcu;
	}

	public static void setMxMcu(Mcu current) {
		mcu = current;
	}

	public static boolean isloadingIOC() {
		return loadingIOC;
	}

	public static void MxFirePropertyChange(String name, Object oldValue, Object newValue) {
		mxSystem.firePropertyChange(name, oldValue, newValue);
	}

	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		support.firePropertyChange(name, oldValue, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/** The host pauses its own redraws while the diagram refreshes; this stand-in has none. */
	public void refreshing(boolean on) {
	}
}
