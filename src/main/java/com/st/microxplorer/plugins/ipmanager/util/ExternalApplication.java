/*
 * Adds a launch button to the views of tabs named EA_<id>_..., bound to the preference key SETTING
 * plus that id. Each click runs the stored command with the IP's instance name as its last
 * argument, and when the process ends the view is refreshed through the MainPanel on the Swing
 * thread.
 */
package com.st.microxplorer.plugins.ipmanager.util;

import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The external applications of an IP's panel: a tab named "EA_<id>_<title>" gets a button that
 * starts the application set for its id, with the IP's instance name, and refreshes the tab when it
 * ends.
 */
public class ExternalApplication {
	/** The setting that holds the command of the application with a given id. */
	public static final String SETTING = "stm_microxplorer.externalApplication.";
	private static final Pattern ID = Pattern.compile("^EA_(\\d+)_");
	private final MainPanel mainPanel;

	public ExternalApplication(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	public boolean isExtAppliTab(String tabName) {
		return tabName.startsWith("EA_");
	}

	/** The id of an "EA_<id>_..." tab, or 0 for an "EA_..." tab without one. */
	public int getIdFromTabName(String tabName) {
		Matcher matcher = ID.matcher(tabName);
		// Example: "EA_12_Scope" gives 12; "EA_Scope" gives 0 because the pattern needs digits and
		// an underscore right after EA_.
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
	}

	public void configureExternalAppli(IpParametersView view, IP ip, int id) {
		JLabel message = new JLabel();
		JButton launchBtn = new JButton("Launch application");
		launchBtn.addActionListener(e -> launch(view, ip, SETTING + id, message));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(launchBtn);
		panel.add(message);
		// The view's BorderLayout leaves SOUTH free, below the search bar and the table.
		view.add(panel, BorderLayout.SOUTH);
	}

	private void launch(IpParametersView view, IP ip, String setting, JLabel message) {
		// Read on every click, so a changed setting applies without rebuilding the tab.
		String command = ToolPreferences.getPreferencesAccessor().readString(setting, "").trim();
		if (command.isEmpty()) {
			message.setText("No application is set in " + setting + ".");
			return;
		}
		// Example: "tool --open" for ADC1 runs [tool, --open, ADC1]; arguments split on
		// whitespace, so quotes do not group words.
		List<String> commandLine = new ArrayList<String>(Arrays.asList(command.split("\\s+")));
		commandLine.add(ip.getInstanceName());
		try {
			Process process = new ProcessBuilder(commandLine).inheritIO().start();
			message.setText(command + " is running.");
			// onExit completes off the Swing thread, so the label and the refresh are moved onto
			// it with invokeLater.
			process.onExit().thenRun(() -> SwingUtilities.invokeLater(() -> {
				message.setText(command + " has ended.");
				mainPanel.ExternalAppliPanelRefresh(view);
			}));
		} catch (IOException e) {
			message.setText(command + " could not start: " + e.getMessage());
		}
	}
}
