package com.st.microxplorer.mcu;

/** Stand-in for the host application: a context of the project and its generation type. */
public class Context {
	private final String name;
	private final String genType;

	public Context(String name, String genType) {
		this.name = name;
		this.genType = genType;
	}

	public String getName() {
		return name;
	}

	public String getGenType() {
		return genType;
	}
}
