package com.st.microxplorer.mcu;

import java.util.Properties;

/** Stand-in for the host application: the GPIO IP. */
public class GPIOService extends IP {
	GPIOService(String instanceName, Properties part) {
		super(instanceName, part);
	}
}
