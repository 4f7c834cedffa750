package com.st.microxplorer.mcu;

import java.util.Properties;

/** Stand-in for the host application: a third-party software pack. */
public class ThirdPartySw extends IP {
	ThirdPartySw(String instanceName, Properties part) {
		super(instanceName, part);
	}
}
