/*
 * Default plugin for any IP; setIP must come before getUI, enabling or code generation, since it
 * builds the ParamManager they all read. Enabling registers the plugin in a static map by instance
 * name, which is how ParamManager.fetchSharedComponents finds a dependency. getSharedComponent
 * then hands out a view of this IP's tab named after the asking IP, and done routes the asking
 * panel's button actions to that view.
 */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanelWithButtons;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * The generic plugin, available for every IP: it configures its IP through a MainPanel, keeps the
 * IP's configuration state, and shares with the panels of the IPs that depend on it a view of its
 * tab named after each of them.
 */
public class IPUIPlugin implements ActionDoneListener, ButtonStateConstants {
	/** The enabled plugins by IP instance name: where the plugin of a dependency is found. */
	private static final Map<String, IPUIPlugin> enabledPlugins = new HashMap<String, IPUIPlugin>();
	private Mcu mcu;
	private IP ip;
	private BlockDiagram diagram;
	private ParamManager paramManager;
	private boolean enabled;
	private String configurationState = "NOT_USED";
	private HashMap<String, String> codeInput;
	/** The views shared with the panels of the dependent IPs, by their instance names. */
	private final Map<String, IpParametersView> sharedViews = new HashMap<String, IpParametersView>();

	public static IPUIPlugin getEnabledPlugin(String instanceName) {
		return enabledPlugins.get(instanceName);
	}

	public String getIpMatch() {
		return ".*";
	}

	public boolean isAvaibleFor(String ipName) {
		// String.matches needs the whole name to match; ".*" takes every name.
		return ipName.matches(getIpMatch());
	}

	public void setMcu(Mcu mcu) {
		this.mcu = mcu;
	}

	/** Binding another IP object gives the plugin a new ParamManager. */
	public void setIP(IP ip) {
		// The same IP object keeps its manager, with its copied values and shared components; only
		// another object starts afresh.
		if (ip != this.ip) {
			this.ip = ip;
			paramManager = new ParamManager(ip);
		}
	}

	public IP getIP() {
		return ip;
	}

	public void setDiagram(BlockDiagram diagram) {
		this.diagram = diagram;
	}

	public Window getParent() {
		return SwingUtilities.getWindowAncestor(diagram);
	}

	public void updateAllDiagram() {
		diagram.updateAllDiagram();
	}

	public boolean displaySpecificUI() {
		return false;
	}

	public List<String> getDependencyList() {
		return ip.getIpDependencies();
	}

	public Component getUI() {
		// Each call builds a new panel on the same manager.
		return new MainPanelWithButtons(this, paramManager);
	}

	/** The MainPanels inside the component stop listening. */
	public void clearGraphicListeners(Component component) {
		// Recursion stops at a MainPanel and goes down through every other container.
		if (component instanceof MainPanel) {
			((MainPanel) component).cleanUp();
		} else if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				clearGraphicListeners(child);
			}
		}
	}

	public boolean isPluginEnabled() {
		return enabled;
	}

	public void onEnablePlugin() {
		enabled = true;
		enabledPlugins.put(ip.getInstanceName(), this);
		setConfigurationState();
	}

	public void onEnable() {
		onEnablePlugin();
	}

	public void onDisable() {
		enabled = false;
		// The two-argument remove drops the entry only while it still maps to this plugin, so
		// another plugin registered later under the same name stays.
		enabledPlugins.remove(ip.getInstanceName(), this);
	}

	/** "NOT_USED" for an unused IP, else the state of its parameters. */
	public void setConfigurationState() {
		// A null tab judges every parameter of the IP.
		configurationState = ip.isUsed() ? paramManager.getState(null) : "NOT_USED";
	}

	public String getConfigurationState() {
		return configurationState;
	}

	/** This IP's component in the panel of the given IP: a view of its tab named after that IP, if it has one. */
	public Component getSharedComponent(String instanceName) {
		if (!paramManager.getTabNames().contains(instanceName)) {
			return null;
		}
		// Copied before the view exists, so a Cancel in the asking panel returns to the values as
		// they stand now.
		paramManager.copyInitialParam();
		IpParametersView view = new IpParametersView(paramManager, instanceName);
		// A later call for the same IP replaces the view that done reaches.
		sharedViews.put(instanceName, view);
		return view;
	}

	/** Applies, saves, cancels, restores or rebuilds the view shared with the source IP's panel. */
	@Override
	public void done(int action, Object source) {
		// The source must be the asking IP; the action constants come through ActionDoneListener,
		// since ButtonStateConstants declares none.
		IpParametersView view = sharedViews.get(((IP) source).getInstanceName());
		switch (action) {
		case OK:
			view.save();
			break;
		case APPLY:
			view.apply();
			break;
		case CANCEL:
			view.cancel();
			break;
		case RESTORE:
			view.restoreDefaultValues();
			break;
		default:
			// Any other action just reloads the rows.
			view.rebuild();
		}
	}

	@Override
	public void done(int action, Object source, Component panel) {
		done(action, source);
	}

	/** Takes the IP's current parameter values as the input of code generation. */
	public void setSpecificCodeInput() {
		codeInput = new HashMap<String, String>();
		for (Parameter parameter : paramManager.getIpParameters()) {
			// A snapshot: later edits reach code generation only after this is called again.
			codeInput.put(parameter.getName(), ip.getParameterValue(parameter.getName()));
		}
	}

	/** The code input as settings keyed by the IP instance, or null without input. */
	public HashMap<String, HashMap<String, String>> generateCode(String strPathFile, IProgressBarMonitor monitor) {
		// Before any setSpecificCodeInput, codeInput is still null and so is the result.
		if (codeInput == null) {
			return null;
		}
		HashMap<String, HashMap<String, String>> settings = new HashMap<String, HashMap<String, String>>();
		settings.put(ip.getInstanceName(), codeInput);
		return settings;
	}
}
