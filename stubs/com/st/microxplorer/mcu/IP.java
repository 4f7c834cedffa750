package com.st.microxplorer.mcu;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the host application's IP model: what the part file says of one IP instance, the
 * values set on its parameters and its user constants.
 */
public class IP {
	private final String instanceName;
	private final Properties part;
	private final List<Context> contexts = new ArrayList<Context>();
	/** Parameter name to its definition: tab, default value, allowed values or range, advanced flag. */
	private final Map<String, String[]> parameterDefinitions = new LinkedHashMap<String, String[]>();
	private final Map<String, String> parameterValues = new HashMap<String, String>();
	private Map<String, String> userConstants = new LinkedHashMap<String, String>();
	private boolean readyForCodeGeneration;

	protected IP(String instanceName, Properties part) {
		this.instanceName = instanceName;
		this.part = part;
		for (String context : list("contexts", part.getProperty("contexts"))) {
			String[] nameAndType = context.split(":");
			contexts.add(new Context(nameAndType[0], nameAndType[1]));
		}
		for (String parameter : list("params", null)) {
			String[] definition = Objects.requireNonNull(read("param." + parameter, null), parameter).split("\\|", -1);
			parameterDefinitions.put(parameter, definition);
			parameterValues.put(parameter, definition[1]);
		}
	}

	static IP create(String instanceName, Properties part) {
		switch (part.getProperty(instanceName + ".kind", "ip")) {
		case "gpio":
			return new GPIOService(instanceName, part);
		case "nvic":
			return new NVICService(instanceName, part);
		case "thirdparty":
			return new ThirdPartySw(instanceName, part);
		default:
			return new IP(instanceName, part);
		}
	}

	private String read(String key, String defaultValue) {
		return part.getProperty(instanceName + "." + key, defaultValue);
	}

	private boolean flag(String key, boolean defaultValue) {
		return Boolean.parseBoolean(read(key, String.valueOf(defaultValue)));
	}

	private List<String> list(String key, String defaultValue) {
		return Mcu.list(read(key, defaultValue));
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getName() {
		return read("name", instanceName);
	}

	public String getUserName() {
		return read("user", instanceName);
	}

	public String getIPGroup() {
		return read("group", null);
	}

	public boolean isUsed() {
		return flag("used", false);
	}

	public boolean isHalSupported() {
		return flag("hal", true);
	}

	public boolean hasParametersInContext() {
		return flag("inContext", true);
	}

	public boolean hasBspDependencyToSet() {
		return flag("bsp", false);
	}

	public boolean hasParametersToSet() {
		return !parameterDefinitions.isEmpty();
	}

	public Set<String> getModesSet() {
		return new LinkedHashSet<String>(getAllModesNameSet());
	}

	public List<String> getAllModesNameSet() {
		return list("modes", null);
	}

	public List<String> getIpDependencies() {
		return list("dependencies", null);
	}

	public String getShortDescription() {
		return read("short", getName());
	}

	public String getLongDescription() {
		return read("long", null);
	}

	public ContextAllowed getContextAllowed() {
		return new ContextAllowed();
	}

	public class ContextAllowed {
		public List<Context> getContextsContainingIP() {
			return contexts;
		}
	}

	public Map<String, String[]> getParameterDefinitions() {
		return parameterDefinitions;
	}

	public String getParameterValue(String parameter) {
		return parameterValues.get(parameter);
	}

	/** A changed value marks the project modified and is told through MxSystem. */
	public void setParameterValue(String parameter, String value) {
		if (!Objects.equals(parameterValues.put(parameter, value), value)) {
			MicroXplorer.getIMainFrame().getMainPanel().setModified(true);
			MxSystem.MxFirePropertyChange("EventMcuSetIPParameter", instanceName, parameter);
		}
	}

	public Map<String, String> getUserConstants() {
		return userConstants;
	}

	public void setUserConstants(Map<String, String> constants) {
		userConstants = constants;
	}

	public boolean isReadyForCodeGeneration() {
		return readyForCodeGeneration;
	}

	public void setReadyForCodeGeneration(boolean ready) {
		readyForCodeGeneration = ready;
	}
}
