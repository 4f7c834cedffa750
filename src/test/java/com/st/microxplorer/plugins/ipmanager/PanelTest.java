/*
 * Drives IP panels as a user would. select clicks an IP's diagram button and takes the panel it
 * publishes. The tests then edit tables or click buttons by their text, and check tab titles, icon
 * descriptions, the table contents and the values stored in the IP. IconsList sets each icon's
 * description to its constant name, so iconOf turns icons into comparable strings such as
 * "ConfigOK". Every test reopens the demo part first, so edits never carry over between tests.
 */
package com.st.microxplorer.plugins.ipmanager;

import static com.st.microxplorer.plugins.ipmanager.TestProject.*;
import static org.junit.Assert.*;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.UserConstantsTab;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamTabInterface;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.util.ExternalApplication;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class PanelTest {
	/**
	 * Looks in the tab at that index of the panel's first JTabbedPane and returns the first
	 * IpParametersView there. A panel without a tab pane throws a NullPointerException here.
	 */
	private static IpParametersView view(Component panel, int tab) {
		return find(tabs(panel).getComponentAt(tab), IpParametersView.class, v -> true);
	}

	/**
	 * True when any label under the panel contains "Warning". Labels with null text are skipped.
	 */
	private static boolean warned(Component panel) {
		return find(panel, JLabel.class, l -> l.getText() != null && l.getText().contains("Warning")) != null;
	}

	@Test
	public void aPanelHasATabForEachParameterTabSharedComponentAndTheAbout() throws Exception {
		openDemo();
		// ADC1 is expected to list its parameter tabs, then one tab per shared component, then
		// About.
		assertEquals(Arrays.asList("Parameter Settings", "Calibration", "User Constants", "GPIO Settings", "NVIC Settings", "About"),
				titles(tabs(select("ADC1"))));
		// ETH and LPTIM1 are expected to show fewer tabs together with a warning label. DDR has no
		// tab pane at all and no warning.
		assertEquals(Arrays.asList("Parameter Settings", "GPIO Settings"), titles(tabs(select("ETH"))));
		assertTrue(warned(select("ETH")));
		assertEquals(Arrays.asList("Parameter Settings", "User Constants"), titles(tabs(select("LPTIM1"))));
		assertTrue(warned(select("LPTIM1")));
		assertTrue(warned(select("I2S1")));
		assertTrue(warned(select("DMA")));
		assertNull(tabs(select("DDR")));
		assertFalse(warned(select("DDR")));
	}

	@Test
	public void tabIconsFollowTheValuesAndTheSharedComponentsStates() throws Exception {
		openDemo();
		JTabbedPane tabs = tabs(select("USART2"));
		// At the start only tab 0 is expected to show ConfigIssue.
		assertEquals(Arrays.asList("ConfigIssue", "ConfigOK", "ConfigOK", "ConfigOK"),
				Arrays.asList(iconOf(tabs.getIconAt(0)), iconOf(tabs.getIconAt(1)), iconOf(tabs.getIconAt(2)), iconOf(tabs.getIconAt(3))));
		// Searching from the tab pane's parent finds the same tab pane, so this is the view in tab
		// 3.
		IpParametersView nvic = view(tabs.getParent(), 3);
		// An invalid value in tab 3 turns both that tab's icon and NVIC's own diagram button to
		// ConfigIssue.
		nvic.getTable().setValueAt("Sometimes", 0, 1);
		nvic.apply();
		assertEquals("ConfigIssue", iconOf(tabs.getIconAt(3)));
		assertEquals("ConfigIssue", iconOf(button("NVIC").getIcon()));
	}

	@Test
	public void theSelectedTabIsRememberedForTheIp() throws Exception {
		openDemo();
		JTabbedPane tabs = tabs(select("ADC1"));
		// The choice is made on ADC1's panel. It is then read back from the panel published when
		// ADC1 is selected again after TIM2.
		tabs.setSelectedIndex(tabs.indexOfTab("User Constants"));
		select("TIM2");
		assertEquals("User Constants", tabs(select("ADC1")).getTitleAt(tabs(shown).getSelectedIndex()));
	}

	@Test
	public void editsReachTheIpAsMadeAndTheButtonFollowsAndCancelGoesBack() throws Exception {
		openDemo();
		// Cleared first, so the check after Cancel proves that Cancel left the project unmodified.
		MicroXplorer.getIMainFrame().getMainPanel().setModified(false);
		Component panel = select("TIM2");
		JTable table = view(panel, 0).getTable();
		// No Apply is needed: the edit is expected in the IP at once, and the IP's button already
		// shows ConfigIssue.
		table.setValueAt("70000", 0, 1);
		assertEquals("70000", mcu.getIP("TIM2").getParameterValue("Prescaler"));
		assertEquals("ConfigIssue", iconOf(button("TIM2").getIcon()));
		click(panel, "Cancel");
		assertEquals("0", mcu.getIP("TIM2").getParameterValue("Prescaler"));
		assertEquals("ConfigOK", iconOf(button("TIM2").getIcon()));
		assertFalse(MicroXplorer.getIMainFrame().getMainPanel().isModified());
		table.setValueAt("70000", 0, 1);
		table.setValueAt("5", 1, 1);
		// Apply and then Cancel: both Prescaler and Period are expected back at their values from
		// before the edits, so Apply does not become the point Cancel returns to.
		click(panel, "Apply");
		click(panel, "Cancel");
		assertEquals("0", mcu.getIP("TIM2").getParameterValue("Prescaler"));
		assertEquals("1000", mcu.getIP("TIM2").getParameterValue("Period"));
		// Uses shown, the panel most recently published, rather than the panel the test first
		// selected.
		view(shown, 0).getTable().setValueAt("5", 1, 1);
		click(shown, "OK");
		assertEquals("5", mcu.getIP("TIM2").getParameterValue("Period"));
	}

	@Test
	public void okSavesTheTabsAfterAnInvalidOneAndCancelWorksWithoutATabPane() throws Exception {
		openDemo();
		Component panel = select("ADC1");
		// An invalid value on tab 0. OK is still expected to save tab 1, which fires
		// TAB_STATUS_CHANGED with its tab name.
		view(panel, 0).getTable().setValueAt("Sometimes", 1, 1);
		List<Object> saved = new ArrayList<Object>();
		view(panel, 1).addPropertyChangeListener("TAB_STATUS_CHANGED", e -> saved.add(e.getNewValue()));
		click(panel, "OK");
		assertEquals(Arrays.asList("EA_1_Calibration"), saved);
		MicroXplorer.getIMainFrame().getMainPanel().setModified(false);
		panel = select("DDR");
		// DDR's panel has no tab pane, so its table is found directly. Cancel must still undo the
		// edit and leave the project unmodified.
		find(panel, JTable.class, t -> true).setValueAt("128", 0, 1);
		click(panel, "Cancel");
		assertEquals("256", mcu.getIP("DDR").getParameterValue("Size"));
		assertFalse(MicroXplorer.getIMainFrame().getMainPanel().isModified());
	}

	@Test
	public void editsInTheCachedPanelOfAnIpWithoutParametersInContextReachTheIp() throws Exception {
		openDemo();
		// DAC's edit reaches the IP. After switching to TIM2 and back, the panel cached by the
		// diagram is expected to show the edited value.
		find(select("DAC"), JTable.class, t -> true).setValueAt("Disable", 0, 1);
		assertEquals("Disable", mcu.getIP("DAC").getParameterValue("OutputBuffer"));
		select("TIM2");
		select("DAC");
		assertEquals("Disable", find(diagram.getIpCreatedPanel("DAC"), JTable.class, t -> true).getValueAt(0, 1));
	}

	@Test
	public void resetConfigurationRestoresDefaultsEverywhere() throws Exception {
		openDemo();
		Component panel = select("ADC1");
		view(panel, 0).getTable().setValueAt("8 bits", 0, 1);
		// Tab 4 of ADC1 is NVIC Settings, in the order checked in the first test. Its row 1 is
		// expected to write ADC_Priority into the NVIC IP on Apply.
		view(panel, 4).getTable().setValueAt("9", 1, 1);
		click(panel, "Apply");
		assertEquals("9", mcu.getIP("NVIC").getParameterValue("ADC_Priority"));
		// Reset Configuration is expected to restore defaults in ADC1, in its shown table, and in
		// the shared NVIC IP.
		click(panel, "Reset Configuration");
		assertEquals("12 bits", mcu.getIP("ADC1").getParameterValue("Resolution"));
		assertEquals("12 bits", view(panel, 0).getTable().getValueAt(0, 1));
		assertEquals("0", mcu.getIP("NVIC").getParameterValue("ADC_Priority"));
	}

	@Test
	public void addedTabsTakePartAndOutOfRangeOnesAreDropped() throws Exception {
		openDemo();
		Component panel = select("TIM2");
		List<String> calls = new ArrayList<String>();
		// Records apply, save and restore calls. cancel does nothing and is never counted.
		class Tab implements ParamTabInterface {
			final int index;
			Tab(int index) {
				this.index = index;
			}
			public Component getUI() {
				return new JPanel();
			}
			public String getTabTitle() {
				return "Extra" + index;
			}
			public int getTabIndex() {
				return index;
			}
			public void apply() {
				calls.add("apply" + index);
			}
			public void save() {
				calls.add("save" + index);
			}
			public void cancel() {
			}
			public void restore() {
				calls.add("restore" + index);
			}
		}
		// Index 1 puts the tab in second place. Index 99 is out of range, so that tab is dropped:
		// it has no title and gets no calls.
		mainPanel(panel).addTab(new Tab(1));
		mainPanel(panel).addTab(new Tab(99));
		assertEquals(Arrays.asList("Parameter Settings", "Extra1", "User Constants", "NVIC Settings"), titles(tabs(panel)));
		click(panel, "Apply");
		click(panel, "Reset Configuration");
		// Only apply and restore are expected, since OK, which would save, is never clicked.
		assertEquals(Arrays.asList("apply1", "restore1"), calls);
	}

	@Test
	public void aBspChangeRebuildsThePanelOfThatIp() throws Exception {
		openDemo();
		Component panel = select("TIM2");
		JTabbedPane before = tabs(panel);
		// A BSP event for "ADC" leaves TIM2's tab pane untouched. One for "TIM" is expected to
		// rebuild it inside the same panel.
		fire("EventMcuSetBSP", "ADC", null);
		assertSame(before, tabs(panel));
		fire("EventMcuSetBSP", "TIM", null);
		assertNotSame(before, tabs(panel));
		assertEquals(Arrays.asList("Parameter Settings", "User Constants", "NVIC Settings"), titles(tabs(panel)));
	}

	@Test
	public void anExternalApplicationTabStartsItsApplicationAndRefreshes() throws Exception {
		ExternalApplication ea = new ExternalApplication(null);
		// The id is the number after "EA_". A name with no number gives 0.
		assertEquals(12, ea.getIdFromTabName("EA_12_Timing"));
		assertEquals(0, ea.getIdFromTabName("EA_Timing"));
		openDemo();
		IpParametersView view = view(select("ADC1"), 1);
		// ToolPreferences reads a system property of the key before its stored preference, so
		// clearing the property makes the setting unset.
		System.clearProperty(ExternalApplication.SETTING + "1");
		click(view, "Launch application");
		assertNotNull(find(view, JLabel.class, l -> l.getText().startsWith("No application is set")));
		System.setProperty(ExternalApplication.SETTING + "1", "true");
		// The wait uses a latch with a timeout, so the refresh is allowed to come from another
		// thread after the click returns.
		CountDownLatch refreshed = new CountDownLatch(1);
		view.addPropertyChangeListener("TAB_STATUS_CHANGED", e -> refreshed.countDown());
		click(view, "Launch application");
		assertTrue(refreshed.await(10, TimeUnit.SECONDS));
		// System properties are shared by the whole JVM. Clearing this one keeps it from reaching
		// later tests.
		System.clearProperty(ExternalApplication.SETTING + "1");
	}

	@Test
	public void aViewFlagsInvalidValuesAndFiltersItsRows() throws Exception {
		openDemo();
		IpParametersView view = view(select("ADC1"), 0);
		JTable table = view.getTable();
		// Two basic rows, three with advanced parameters, and one when the search text is "scan".
		assertEquals(2, table.getRowCount());
		click(view, "Show advanced parameters");
		assertEquals(3, table.getRowCount());
		find(view, JTextField.class, f -> true).setText("scan");
		assertEquals(1, table.getRowCount());
		// Row 0 here is the only row left by the filter. Its invalid value is drawn red and makes
		// save return false.
		table.setValueAt("Sometimes", 0, 1);
		assertEquals(Color.RED, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getForeground());
		assertFalse(view.save());
		assertEquals("Error", IPUIPlugin.getEnabledPlugin("ADC1").getConfigurationState());
		view.clearSearchTextField();
		assertEquals(3, table.getRowCount());
		// With the filter cleared, row 0 is expected not to be drawn red.
		assertNotEquals(Color.RED, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getForeground());
	}

	@Test
	public void userConstantsAreAddedRemovedKeptOnApplyAndDroppedOnCancel() throws Exception {
		openDemo();
		IP ip = mcu.getIP("TIM10");
		// The first argument is null.
		UserConstantsTab constants = new UserConstantsTab(null, new ParamManager(ip), ip);
		// Fields come in tree order, so index 0 is taken as the name and index 1 as the value.
		List<JTextField> fields = all(constants, JTextField.class, f -> true);
		JTable table = find(constants, JTable.class, t -> true);
		fields.get(0).setText("BUF_SIZE");
		fields.get(1).setText("64");
		click(constants, "Add");
		click(constants, "Add");
		assertEquals("A constant named BUF_SIZE already exists.", find(constants, JLabel.class, l -> l.getText().startsWith("A ")).getText());
		// A name of only a space counts as no name.
		fields.get(0).setText(" ");
		click(constants, "Add");
		assertNotNull(find(constants, JLabel.class, l -> l.getText().equals("A constant needs a name.")));
		// Edits the value in the table. Only apply writes it into the IP's user constants.
		table.setValueAt("128", 0, 1);
		constants.apply();
		assertEquals("128", ip.getUserConstants().get("BUF_SIZE"));
		table.setRowSelectionInterval(0, 0);
		click(constants, "Remove");
		assertEquals(0, table.getRowCount());
		// Cancel is expected to bring back the removed row from the last applied list.
		constants.cancel();
		assertEquals(1, table.getRowCount());
	}
}
