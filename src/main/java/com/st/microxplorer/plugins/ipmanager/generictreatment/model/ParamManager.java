/*
 * Holds one IP's parameters as Parameter objects built from the IP's definitions and values, and
 * writes every change back to the IP. Validity is judged per tab on the IP's own values, and
 * setValue reports a tab turning valid or invalid to its property listeners. copyInitialParam and
 * restoreInitialParam bracket an editing session for Cancel, updateIpParameters re-reads the IP
 * unless a controlled refresh holds it, and fetchSharedComponents gathers the views that the
 * enabled plugins of the IP's dependencies offer for this IP.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Handles the parameters of one IP: their values, kept through the IP, their validity per tab, and
 * the components that the plugins of the IP's dependencies share with its panel.
 */
public class ParamManager {
	private final IP ip;
	private final List<Parameter> parameters = new ArrayList<Parameter>();
	/**
	 * Parameter name to the IP's value at the last copyInitialParam; restoreInitialParam only
	 * reads it.
	 */
	private final Map<String, String> initialValues = new HashMap<String, String>();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private Map<String, Component> sharedComponents = new LinkedHashMap<String, Component>();
	private List<ActionDoneListener> sharedComponentsActions = new ArrayList<ActionDoneListener>();
	private boolean configurationState;
	private boolean refParamUpdateControlled;
	/**
	 * Set when a refresh was asked while controlled; several asks collapse into one later refresh.
	 */
	private boolean refreshHeld;

	public ParamManager(IP ip) {
		this.ip = ip;
		for (Map.Entry<String, String[]> definition : ip.getParameterDefinitions().entrySet()) {
			parameters.add(new Parameter(definition.getKey(), definition.getValue(), ip.getParameterValue(definition.getKey())));
		}
		// Every manager is recorded with BlockDiagram as soon as its parameters are built.
		BlockDiagram.recordParamManager(this);
	}

	public IP getIp() {
		return ip;
	}

	/** Reads the values again from the IP; while the refresh is controlled, it is held until released. */
	public void updateIpParameters() {
		if (refParamUpdateControlled) {
			refreshHeld = true;
			return;
		}
		for (Parameter parameter : parameters) {
			parameter.setValue(ip.getParameterValue(parameter.getName()));
		}
	}

	public void setRefParamUpdateControlled(boolean controlled) {
		// The flag is cleared before the held refresh runs; otherwise updateIpParameters would
		// just hold it again.
		refParamUpdateControlled = controlled;
		if (!controlled && refreshHeld) {
			refreshHeld = false;
			updateIpParameters();
		}
	}

	public List<Parameter> getIpParameters() {
		return parameters;
	}

	/** The parameters of a tab, or all of them for a null tab. */
	public List<Parameter> getTabParameters(String tab) {
		List<Parameter> tabParameters = new ArrayList<Parameter>();
		for (Parameter parameter : parameters) {
			if (tab == null || tab.equals(parameter.getTab())) {
				tabParameters.add(parameter);
			}
		}
		return tabParameters;
	}

	/** The tab names, in the order the parameters name them. */
	public List<String> getTabNames() {
		LinkedHashSet<String> tabNames = new LinkedHashSet<String>();
		for (Parameter parameter : parameters) {
			// Parameters with an empty tab appear only under a null tab, never as a tab name.
			if (!parameter.getTab().isEmpty()) {
				tabNames.add(parameter.getTab());
			}
		}
		return new ArrayList<String>(tabNames);
	}

	/**
	 * Judged on the IP's current values, whoever set them: "Error" when a value is not accepted,
	 * else "NOT_CONFIGURED" when one is empty, else "CONFIGURED".
	 */
	public String getState(String tab) {
		String state = "CONFIGURED";
		// Example: values "" then "x", where x is refused, give Error, because an error returns at
		// once while NOT_CONFIGURED only sets the running state; a tab with no parameters is
		// CONFIGURED.
		for (Parameter parameter : getTabParameters(tab)) {
			String value = ip.getParameterValue(parameter.getName());
			if (value == null || value.isEmpty()) {
				state = "NOT_CONFIGURED";
			} else if (!parameter.accepts(value)) {
				return "Error";
			}
		}
		return state;
	}

	public boolean hasOnlyValidValues(String tab) {
		return getState(tab).equals("CONFIGURED");
	}

	/** Sets a value through the IP; a change of its tab's validity is told as TAB_STATUS_CHANGED. */
	public void setValue(Parameter parameter, String value) {
		// Read before the write: getState reads the IP, so afterwards it would already see the new
		// value.
		boolean wasValid = hasOnlyValidValues(parameter.getTab());
		parameter.setValue(value);
		ip.setParameterValue(parameter.getName(), value);
		// The boolean form fires only when the two differ, e.g. false to true when the last
		// refused value is fixed; an edit that keeps the tab valid fires nothing.
		support.firePropertyChange("TAB_STATUS_CHANGED", wasValid, hasOnlyValidValues(parameter.getTab()));
	}

	/** Keeps the IP's values as they stand, for Cancel to go back to. */
	public void copyInitialParam() {
		for (Parameter parameter : parameters) {
			initialValues.put(parameter.getName(), ip.getParameterValue(parameter.getName()));
		}
	}

	/**
	 * Sets the values of a tab (all of them for a null tab) back to the copied ones, read from a
	 * snapshot since a panel built while restoring copies the values again.
	 */
	public void restoreInitialParam(String tab) {
		Map<String, String> copied = new HashMap<String, String>(initialValues);
		for (Parameter parameter : getTabParameters(tab)) {
			// Parameters never copied keep their current value.
			if (copied.containsKey(parameter.getName())) {
				setValue(parameter, copied.get(parameter.getName()));
			}
		}
	}

	public void setConfigurationState(boolean configurationState) {
		this.configurationState = configurationState;
	}

	public List<String> fetchSharedComponentsDependency() {
		return ip.getIpDependencies();
	}

	/** Asks the enabled plugin of each dependency for its component in this IP's panel. */
	public void fetchSharedComponents() {
		// New containers rather than clearing, so maps and lists handed out earlier keep the old
		// entries.
		sharedComponents = new LinkedHashMap<String, Component>();
		sharedComponentsActions = new ArrayList<ActionDoneListener>();
		for (String type : fetchSharedComponentsDependency()) {
			// Dependencies are looked up by instance name among the enabled plugins; a missing
			// one, or one that offers no component, is skipped.
			IPUIPlugin provider = IPUIPlugin.getEnabledPlugin(type);
			Component component = provider == null ? null : provider.getSharedComponent(ip.getInstanceName());
			if (component != null) {
				sharedComponents.put(type, component);
				// Kept in the same order as sharedComponents, one action per component.
				sharedComponentsActions.add(provider);
			}
		}
	}

	public Map<String, Component> getSharedComponents() {
		return sharedComponents;
	}

	/** Each shared component fires its own TAB_STATUS_CHANGED. */
	public Map<String, Component> getSharedComponentFirers() {
		return sharedComponents;
	}

	/** The states of the shared components, in their order, read afresh. */
	public List<String> getSharedComponentsStates() {
		List<String> states = new ArrayList<String>();
		for (Component component : sharedComponents.values()) {
			// Every shared component must be an IpParametersView, as IPUIPlugin.getSharedComponent
			// builds them.
			states.add(((IpParametersView) component).getState());
		}
		return states;
	}

	public List<ActionDoneListener> getSharedComponentsActions() {
		return sharedComponentsActions;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}
