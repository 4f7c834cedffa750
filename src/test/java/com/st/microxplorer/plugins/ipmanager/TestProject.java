/*
 * Shared helpers for the tests. They load the demo part with overrides and open it through
 * MicroXplorer after closing the project opened before. The resulting diagram, the Mcu and the
 * last published panel are kept in static fields that every test reads. A static listener on
 * MxSystem stores each "EventGuiStatus" value in shown; select clears it, clicks the IP's button
 * and returns what the click published. Component lookups walk the Swing tree depth first, a
 * parent before its children, so find returns the first match in that order.
 */
package com.st.microxplorer.plugins.ipmanager;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.stobjects.STDiagramButton;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

/** Opens a part file as the start does, and finds what the diagram and the panels show. */
public class TestProject {
	/**
	 * Null until the first open. open uses it to close the project before.
	 */
	public static BlockDiagram diagram;
	public static Mcu mcu;
	/** The last panel published with "EventGuiStatus" / "UpdatepanelConfig". */
	public static Component shown;

	static {
		MxSystem.getMxSystem().addPropertyChangeListener(evt -> {
			// The old value is not checked, so any "EventGuiStatus" event replaces shown.
			if ("EventGuiStatus".equals(evt.getPropertyName())) {
				shown = (Component) evt.getNewValue();
			}
		});
	}

	/** The demo part, with "key=value" overrides. */
	public static Properties part(String... overrides) throws IOException {
		Properties part = new Properties();
		// The path is relative to the working directory.
		try (Reader reader = new FileReader("stubs/demo.properties")) {
			part.load(reader);
		}
		for (String override : overrides) {
			// Split at the first '=', so "a=b=c" sets key a to "b=c". Each override must contain
			// '=', since otherwise substring(0, -1) throws.
			part.setProperty(override.substring(0, override.indexOf('=')), override.substring(override.indexOf('=') + 1));
		}
		return part;
	}

	/** Closes the project open before, then opens this part as the start does. */
	public static BlockDiagram open(Properties part) {
		if (diagram != null) {
			// The close event is sent straight to the old diagram. Removing it as a listener
			// afterwards stops it from hearing events fired for the new project.
			diagram.propertyChange(new PropertyChangeEvent(diagram, "EventMxSystemCloseProject", null, null));
			MxSystem.getMxSystem().removePropertyChangeListener(diagram);
		}
		diagram = MicroXplorer.open(part);
		// Read after open, because open is what makes the new Mcu current.
		mcu = MxSystem.getMxMcu();
		return diagram;
	}

	public static BlockDiagram openDemo(String... overrides) throws IOException {
		return open(part(overrides));
	}

	public static void fire(String name, Object oldValue, Object newValue) {
		MxSystem.MxFirePropertyChange(name, oldValue, newValue);
	}

	/** Clicks the IP's button in the diagram and returns the panel it publishes. */
	public static Component select(String ip) {
		// Cleared so that a click which publishes nothing returns null, not the panel of an
		// earlier selection.
		shown = null;
		button(ip).doClick(0);
		return shown;
	}

	public static STDiagramButton button(String ip) {
		// Matches buttons on getName. Returns null when no button has that name.
		return find(diagram, STDiagramButton.class, b -> b.getName().equals(ip));
	}

	public static MainPanel mainPanel(Component panel) {
		return find(panel, MainPanel.class, p -> true);
	}

	public static JTabbedPane tabs(Component panel) {
		return find(panel, JTabbedPane.class, p -> true);
	}

	public static void click(Component panel, String text) {
		// Throws a NullPointerException when no button under the panel has exactly this text.
		find(panel, AbstractButton.class, b -> text.equals(b.getText())).doClick(0);
	}

	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
		List<T> found = all(root, type, test);
		// Null when nothing matches.
		return found.isEmpty() ? null : found.get(0);
	}

	public static <T extends Component> List<T> all(Component root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		// The root itself is tested before its children.
		if (type.isInstance(root) && test.test(type.cast(root))) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(all(child, type, test));
			}
		}
		return found;
	}

	public static List<String> titles(JTabbedPane tabs) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		return titles;
	}

	public static String iconOf(Object icon) {
		// Expects an ImageIcon. Its description gives the IconsList constant name.
		return icon == null ? null : ((javax.swing.ImageIcon) icon).getDescription();
	}
}
