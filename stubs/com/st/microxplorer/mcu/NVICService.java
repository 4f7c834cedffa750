package com.st.microxplorer.mcu;

import java.util.Properties;

/** Stand-in for the host application: the interrupt controller IP. */
public class NVICService extends IP {
	NVICService(String instanceName, Properties part) {
		super(instanceName, part);
	}
}
