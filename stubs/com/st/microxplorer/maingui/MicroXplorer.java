package com.st.microxplorer.maingui;

import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host application that loads the plugin. Its main frame keeps the project's
 * modified flag, and main is the start: it opens a part file as a project, with the block diagram
 * beside the configuration area of the selected IP.
 */
public class MicroXplorer {
	private static final MicroXplorer mainFrame = new MicroXplorer();
	private boolean modified;

	public static MicroXplorer getIMainFrame() {
		return mainFrame;
	}

	public MicroXplorer getMainPanel() {
		return this;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** The folder of the IPs' help pages, ending with a separator: setting help.path. */
	public static String getHelpInstallationPath() {
		return ToolPreferences.getPreferencesAccessor().readString("help.path",
				new File("stubs/help").getAbsolutePath() + File.separator);
	}

	/** Opens the part as a loaded project: the Mcu made current, the diagram made with the generic plugin. */
	public static BlockDiagram open(Properties part) {
		Mcu mcu = new Mcu(part);
		MxSystem.setMxMcu(mcu);
		List<IPUIPlugin> plugins = new ArrayList<IPUIPlugin>();
		plugins.add(new IPUIPlugin());
		BlockDiagram diagram = new BlockDiagram(mcu, plugins);
		MxSystem.MxFirePropertyChange("EventMxSystemChangeProject", null, mcu);
		MxSystem.MxFirePropertyChange("EventGuiEndLoadConfig", null, mcu);
		return diagram;
	}

	public static void main(String[] args) throws IOException {
		Properties part = new Properties();
		try (Reader reader = new FileReader(args.length > 0 ? args[0] : "stubs/demo.properties")) {
			part.load(reader);
		}
		SwingUtilities.invokeLater(() -> {
			JPanel configuration = new JPanel(new BorderLayout());
			MxSystem.getMxSystem().addPropertyChangeListener(evt -> {
				if ("EventGuiStatus".equals(evt.getPropertyName()) && "UpdatepanelConfig".equals(evt.getOldValue())) {
					configuration.removeAll();
					if (evt.getNewValue() != null) {
						configuration.add((Component) evt.getNewValue());
					}
					configuration.revalidate();
					configuration.repaint();
				}
			});
			JFrame frame = new JFrame("IP configuration: " + part.getProperty("name"));
			frame.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(open(part)), configuration));
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(1400, 800);
			frame.setVisible(true);
		});
	}
}
