/*
 * Wraps a MainPanel built for the plugin and manager with a right-aligned row of Apply, OK and
 * Cancel buttons, each forwarding to the panel's matching action. Cancel also puts the main
 * frame's modified flag back to MainPanel's initially-modified value, read before cancelling.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/** The generic plugin's UI: the IP's MainPanel with Apply, OK and Cancel buttons under it. */
public class MainPanelWithButtons extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public MainPanelWithButtons(IPUIPlugin pluginClass, ParamManager paramManager) {
		super(new BorderLayout());
		MainPanel mainPanel = new MainPanel(pluginClass, paramManager);
		add(mainPanel, BorderLayout.CENTER);
		addButton("Apply", e -> mainPanel.MainPanelActionApplyPerformed());
		addButton("OK", e -> mainPanel.MainPanelActionOKPerformed());
		addButton("Cancel", e -> {
			// Read first: a panel made while cancelling takes the flag as it then stands.
			boolean initiallyModified = MainPanel.getInitiallyModified();
			mainPanel.MainPanelActionCancelPerformed();
			// Set after the cancel, so the frame ends with the flag read beforehand, whatever the
			// cancel did to it.
			MicroXplorer.getIMainFrame().getMainPanel().setModified(initiallyModified);
		});
		add(buttons, BorderLayout.SOUTH);
	}

	private void addButton(String text, ActionListener action) {
		JButton button = new JButton(text);
		button.addActionListener(action);
		buttons.add(button);
	}
}
