package com.st.microxplorer.codegenerator;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the host application's code generator: keeps the IP instances to generate again. */
public class CodeGenerator {
	private static final Set<String> restInstances = new LinkedHashSet<String>();

	public static void addRestInstance(String instanceName) {
		restInstances.add(instanceName);
	}

	public static Set<String> getRestInstances() {
		return restInstances;
	}
}
