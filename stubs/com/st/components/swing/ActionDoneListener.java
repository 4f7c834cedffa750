package com.st.components.swing;

import java.awt.Component;

/** Stand-in for the host application: told when a configuration action is done on a source. */
public interface ActionDoneListener {
	int OK = 0;
	int APPLY = 1;
	int CANCEL = 2;
	int RESTORE = 3;
	int UPDATE = 4;

	void done(int action, Object source);

	void done(int action, Object source, Component panel);
}
