/*
 * Draws the peripheral block diagram: it groups the Mcu's IPs, lays each group out as a column of
 * buttons, pairs each IP instance with a UI plugin, and styles every button from that plugin's
 * configuration state. Most control enters through propertyChange, which rebuilds the groups
 * (createGroups), the layout (updateUIPanel) and the IP-to-plugin map, then refreshes states
 * through updateBtnsStatus, ghatherIpErrorStates and checkBlockDiagramState. A button click fires
 * a selection event back through MxSystem, and that event builds and publishes the selected IP's
 * configuration panel. Static state pairs a registry of ParamManager objects with a stack, so
 * nested event handling can switch controlled ref-param updates on and restore them in order. ips
 * stays null until a project event loads it, and most methods need it.
 */
package com.st.microxplorer.plugins.ipmanager.gui;

import com.st.components.util.ValuesMap;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.plugin.IProgressBarMonitor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.stobjects.STDiagramButton;
import com.st.microxplorer.util.GuiChangeEvents;
import com.st.microxplorer.util.IpGroupComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Acts as the ActionListener for its own diagram buttons and as a PropertyChangeListener on
 * MxSystem, so a button click returns to this class as a property change event.
 */
public class BlockDiagram extends JPanel implements PropertyChangeListener, ActionListener, ButtonStateConstants,
		MxSystemChangeEvents, GuiChangeEvents {

	static final Logger log = Logger.getLogger(BlockDiagram.class.getName());
	private final String ThirdParty = "";
	/**
	 * createGroups splits this on "," and trims each piece, then drops the resulting names from
	 * each group's list.
	 */
	private final String IGNORED_IPS = "dummy1, dummy2";
	/**
	 * Button foreground colors used by updateBtnsStatus: CONFIGURED, WARNING, and the fallback
	 * state that disables the button.
	 */
	private final Color CONFIGURED_COLOR = STGraphicChart.DarkGreen.getColor();
	private final Color WARNING_COLOR = STGraphicChart.Yellow.getColor();
	private final Color DISABLED_COLOR = STGraphicChart.LightGray.getColor();
	private Mcu mcu;
	private List<IP> ips;
	private List<IPUIPlugin> listOfPluginIP;
	/**
	 * Keyed by IP instance name; a value can be null when getPlugin found no match, which is why
	 * many callers wrap plugin calls in try/catch.
	 */
	private Map<String, IPUIPlugin> ipAndItsPlugin = new HashMap<String, IPUIPlugin>(); // map to associate IP and its plugin
	/**
	 * Collects every entry mapIpsWithPlugins has produced since the last project change or close;
	 * third-party removal deletes only from ipAndItsPlugin, so setSpecificCodeInputsForAllPlugins
	 * still reaches such plugins through this map.
	 */
	private Map<String, IPUIPlugin> initailIpAndItsPlugin = new HashMap<String, IPUIPlugin>(); // map to associate IP and its plugin
	/**
	 * Displayed groups; showOnlyUsedIps replaces it with filtered lists, while ipsInGroupsAll
	 * keeps the full lists built by createGroups.
	 */
	private Map<String, List<String>> ipsInGroups;
	private Map<String, List<String>> ipsInGroupsAll;
	/**
	 * Rebuilt on every updateUIPanel call with one height per periph column, then reduced to a
	 * maximum.
	 */
	private static List<Integer> panelHeights;
	private int thirdpartyGroup_heigth;
	private int middlewareGroupPanel_heigth;
	private List<GroupPanel> groupPanels;
	private GroupPanel graphicGroupPanel;
	private JPanel mainPanel;
	private JPanel ipConfpanel = new JPanel();
	/**
	 * Every button of the current layout; updateUIPanel replaces it with a synchronized list, and
	 * the loops that read it lock on it.
	 */
	private List<STDiagramButton> ipBtnList = new ArrayList<STDiagramButton>(); // list used to mange IP buttons status from plugins
	private List<JPanel> panelList = new ArrayList<JPanel>(); // list used to create or get diagram panels

	/**
	 * Panels built by getIPConfigPanel; when a panel is superseded it moves to unusedPanelList,
	 * and cleanUnusedPanels later runs cleanUp on its MainPanel children.
	 */
	private List<JPanel> createdPanelList = new ArrayList<JPanel>(); // list used panel created for IP panels
	private List<JPanel> unusedPanelList = new ArrayList<JPanel>(); // list used panel created for IP panels

	/**
	 * Instance name to the plugin UI component that createIpPanel last placed; getIpCreatedPanel
	 * reads it so listeners can be cleared when the selection moves.
	 */
	private Map<String, Component> createdMainPanelList = new HashMap<String, Component>(); // list used panel created for IP panels
	/**
	 * Currently selected IP instance, set on EventGuiIPSelected; many events rebuild this
	 * instance's configuration panel.
	 */
	private String instanceIPName;
	private Boolean isIpUsed;
	private final Boolean DEBUG = false;
	private final Boolean SHOW_DEFAULT_GROUP = true;
	/**
	 * Because these flags are final, their values fix the layout: buttons are named by instance,
	 * only used IPs are shown, and middleware goes above the periph columns.
	 */
	private final Boolean SHOW_IP_INSTANCE = true;// Active IPs Instance name e.g UART3
	private final Boolean SHOW_ONLY_USED_IPS = true;// show if only the used IPs in the block diagram
	private final Boolean SHOW_MIDDLEWARE_ON_TOP = true;// Show middleware on Top of periphs
	private final Boolean SHOW_EMPTY_GROUPS = true;// Show empty groups.
	/**
	 * True when an "Application" group exists; that group is drawn as a separate column to the
	 * right.
	 */
	private Boolean graphic = false;

	/**
	 * Filled by ghatherIpErrorStates, which stops at the first error, so it holds at most one
	 * name; checkBlockDiagramState treats empty as no error.
	 */
	private List<String> errorIpStates = new ArrayList<String>();

	/**
	 * Names of the buttons set to Error by the latest updateBtnsStatus call; cleared at the start
	 * of each call.
	 */
	private List<String> errorIps = new ArrayList<String>();

	/**
	 * Status icons loaded once at 20 px, scaled through STGuiConst.resizeInt.
	 */
	private static final Icon iconConfigOK = IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(20));
	private static final Icon iconPeriphWarning = IconsList.PeriphWarning.getIcon(STGuiConst.resizeInt(20));
	private static final Icon iconToConfigureIcon = IconsList.ToConfigureIcon.getIcon(STGuiConst.resizeInt(20));
	private static final Icon iconConfigIssue = IconsList.ConfigIssue.getIcon(STGuiConst.resizeInt(20));

	/* static stuff used to control refreshing behaviour */
	private static List<ParamManager> mParamManagers = new ArrayList<ParamManager>();
	/**
	 * Saves the previous control state on each setControlRefParamUpdate call, so the matching
	 * reset restores it rather than forcing it off.
	 */
	private static Stack mStack = new Stack();
	/**
	 * True while some caller holds controlled ref-param updates; only the transitions false→true
	 * and true→false reach the managers.
	 */
	private static Boolean mCurrentControlState = Boolean.FALSE;

	/**
	 * Registers a manager so the static control switches and hasCommonComponents can reach it;
	 * project change and close empty this list.
	 */
	public static void recordParamManager(ParamManager pParamManager) {
		synchronized (mParamManagers) {
			mParamManagers.add(pParamManager);
		}
	}

	/**
	 * Removes a manager so later control switches no longer touch it.
	 */
	public static void unrecordParamManager(ParamManager pParamManager) {
		synchronized (mParamManagers) {
			mParamManagers.remove(pParamManager);
		}
	}

	// ------------------ static control of refParam instance refresh --------------------
	public static void setControlRefParamUpdate() {
		synchronized (mStack) {
			// Nesting example: an outer call pushes false, puts every manager in controlled mode
			// and sets the state true; a nested call pushes true and leaves the managers alone;
			// the first reset pops true and does nothing; the second pops false and releases the
			// managers.
			mStack.push(mCurrentControlState);
			if (!mCurrentControlState) {
				for (ParamManager lParamManager : mParamManagers) {
					lParamManager.setRefParamUpdateControlled(true);
				}
			}
			mCurrentControlState = true;
		}
	}

	/**
	 * Pops the saved state and tells the managers to leave controlled mode only when the restored
	 * state is false; an unmatched call on an empty stack returns without changing anything.
	 */
	public static void resetControlRefParamUpdate() {
		synchronized (mStack) {
			if (mStack.empty()) {
				return;
			}
			mCurrentControlState = (Boolean) mStack.pop();
			if (!mCurrentControlState) {
				for (ParamManager lParamManager : mParamManagers) {
					lParamManager.setRefParamUpdateControlled(false);
				}
			}
		}
	}

	/**
	 * Holds the live list, not a copy, so callers see later updates.
	 */
	public List<String> getErrorIpStates() {
		return errorIpStates;
	}

	public List<String> getErrorIps() {
		return errorIps;
	}

	/**
	 * Registers with MxSystem immediately, but ips stays null until a project change or import
	 * event loads it.
	 */
	public BlockDiagram(Mcu mcu, List<IPUIPlugin> listOfPluginIP) {
		this.mcu = mcu;
		this.listOfPluginIP = makeGenericPluginTheLastOneOnTheList(listOfPluginIP);

		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}

	/**
	 * Applies the same ordering as the constructor, so catch-all plugins stay last.
	 */
	public void setListOfPluginIP(List<IPUIPlugin> listOfPluginIP) {
		this.listOfPluginIP = makeGenericPluginTheLastOneOnTheList(listOfPluginIP);
	}

	public void addThirdParty() {
	}

	public boolean removeThirdParty() {
		boolean bRes = false;

		return bRes;
	}

	/**
	 * getPlugin takes the first plugin that accepts a name, so plugins with the catch-all pattern
	 * ".*" go to the end and specific plugins win. Each specific plugin is inserted at the front,
	 * which reverses their relative order: [A, G(".*"), B] becomes [B, A, G].
	 */
	private List<IPUIPlugin> makeGenericPluginTheLastOneOnTheList(List<IPUIPlugin> listOfPluginIP) {

		List<IPUIPlugin> listOfPluginIPBis = new ArrayList<IPUIPlugin>();

		for (IPUIPlugin ip : listOfPluginIP) {
			if (!ip.getIpMatch().equals(".*")) {
				listOfPluginIPBis.add(0, ip);
			} else {
				listOfPluginIPBis.add(ip);
			}
		}
		return listOfPluginIPBis;
	}

	/**
	 * Sorts ips, then builds group name → list of names in both group maps, ordered by
	 * IpGroupComparator. Needs ips to be non-empty, since the first IP seeds the maps.
	 */
	private void createGroups() {

		IpGroupComparator ipGroupComparator = new IpGroupComparator();
		ipsInGroupsAll = new TreeMap<String, List<String>>(ipGroupComparator);
		ipsInGroups = new TreeMap<String, List<String>>(ipGroupComparator);

		List<String> ipNames = new ArrayList<String>(); // list of IP instance names in each group

		// The group will create depending on IP group Name

		Collections.sort(ips, new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {

				// Orders by user name; when both names end in digits, the prefixes are compared
				// first and then the numbers. Example: "USART10" vs "USART2" share the prefix
				// "USART", and 10 > 2 puts USART2 first, where plain string order would put
				// USART10 first.
				String match = ".*[0-9][0-9]*$";
				// Both null compares equal, and a null first argument sorts before everything.
				if ((o1 == null) && (o2) == null)
					return 0;
				// Define null less than everything
				if (o1 == null)
					return -1;

				// Two IPs with no user name compare equal.
				if (((IP) o1).getUserName() == null && ((IP) o2).getUserName() == null)
					return 0;

				String o1name = ((IP) o1).getUserName();

				String o2name = ((IP) o2).getUserName();

				if (o1name.matches(match) && o2name.matches(match)) {
					// Strips the trailing run of digits to get the prefix used for the first
					// comparison.
					String str1 = o1name.trim().replaceFirst("[0-9][0-9]*$", "");
					String str2 = o2name.trim().replaceFirst("[0-9][0-9]*$", "");
					int res = str1.compareTo(str2);

					if (res == 0) {

						int number1, number2;
						try {
							// Removing the prefix leaves the digit suffix, which is compared
							// numerically.
							number1 = Integer.parseInt(o1name.replace(str1, ""));

							number2 = Integer.parseInt(o2name.replace(str2, ""));

							return new Integer(number1).compareTo(new Integer(number2));
						} catch (Exception e) {
						}

						// If either suffix fails to parse, the first IP is ordered before the
						// second.
						return -1;

					}
					// Different prefixes decide the order on their own.
					return res;

				}

				// Names without trailing digits on both sides fall back to lexicographic order.
				return o1name.compareTo(o2name);
			}
		});
		// The first sorted IP starts its group outside the loop; the same list object goes into
		// both maps, so later additions show in each.
		String ipGroup = getIpGroup(ips.get(0));
		if (SHOW_IP_INSTANCE)
			ipNames.add(ips.get(0).getInstanceName());
		else
			ipNames.add(ips.get(0).getName());
		ipsInGroupsAll.put(ipGroup, ipNames);
		ipsInGroups.put(ipGroup, ipNames);

		// For each remaining IP, append its name to the list of its group, creating the list if
		// the group is new.
		for (int i = 1; i < ips.size(); i++) {
			ipNames = new ArrayList<String>();
			ipGroup = getIpGroup(ips.get(i));

			// reuse the list of an already known group

			Set set = ipsInGroupsAll.entrySet();
			// Looks for an existing group whose key matches ignoring case; if one matches, its
			// list is reused, otherwise the fresh list starts a new group.
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {

				Map.Entry me = (Map.Entry) iterator.next();

				if (ipGroup.equalsIgnoreCase((String) me.getKey())) {
					ipNames = (List<String>) me.getValue();
				}

			}

			if (SHOW_IP_INSTANCE) {
				ipNames.add(ips.get(i).getInstanceName());
			} else {
				// Shortened-name path: text after the first "_" is dropped, then trailing digits
				// are removed one by one; "TIM12_A" becomes "TIM12", then "TIM1", then "TIM".
				String ipName = ips.get(i).getName();
				String[] strtab = ipName.split("_");

				if (strtab.length != 0)
					ipName = strtab[0];

				while (ipName.matches(".*\\d++")) {
					ipName = ipName.substring(0, ipName.length() - 1);
				}

				ipNames.add(ipName);
			}
			// to clean ignored IPs
			String[] listOfIgnoredIps = IGNORED_IPS.split(",");
			// Removes one occurrence of each ignored name from this group's list.
			for (int j = 0; j < listOfIgnoredIps.length; j++) {
				String ipName = listOfIgnoredIps[j].trim();

				if (ipNames.contains(ipName)) {
					ipNames.remove(ipName);
				}
			}

			// Re-putting a reused list changes nothing; a new list adds the group to both maps.
			ipsInGroupsAll.put(ipGroup, ipNames);
			ipsInGroups.put(ipGroup, ipNames);

		}
	}

	/**
	 * Third-party software always goes to "ThirdParty"; an IP with a null or empty group goes to
	 * "Default"; otherwise its own group name is used.
	 */
	private String getIpGroup(IP ip) {
		String groupName = "Default";

		if (ip instanceof ThirdPartySw) {
			groupName = "ThirdParty";
			return groupName;
		}

		if (ip.getIPGroup() != null && !ip.getIPGroup().equals("")) {
			groupName = ip.getIPGroup();
		}

		return groupName;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Buttons carry the instance name as their component name, which can differ from the label
		// after a rename, so the name is preferred and the action command is used only for other
		// sources.
		Object src = e.getSource();
		String ipName = null;
		if (src instanceof STDiagramButton) {
			ipName = ((STDiagramButton) src).getName();
			((STDiagramButton) src).setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}
		if (ipName == null)
			ipName = e.getActionCommand();

		// The instance name travels as the event's old value; propertyChange reads getOldValue in
		// its EventGuiIPSelected case, so a click loops back into this class.
		MxSystem.getMxSystem().firePropertyChange("EventGuiIPSelected", ipName, "null");
	}

	/**
	 * Returns the panel most recently built by getIPConfigPanel.
	 */
	public JPanel getipConfpanel() {
		return ipConfpanel;
	}

	// panels of IPs without parameters in context, keyed by instance name
	private HashMap<String, Component> nonCubeIPPanels = new HashMap<String, Component>();

	/**
	 * Wraps the plugin UI in a BorderLayout panel. IPs with parameters in context use the plugin's
	 * own UI; other IPs get a MainPanel with a new ParamManager, cached per instance name so
	 * reselecting reuses it. That cache entry is dropped on a mode change and the whole cache on
	 * project close.
	 */
	private JPanel createIpPanel(IPUIPlugin pluginIp) {
		JPanel p_ConfIp = new JPanel(new BorderLayout());
		Component pluginUI;
		if (pluginIp.getIP().hasParametersInContext()) {
			pluginUI = pluginIp.getUI();
		} else {
			String instanceName = pluginIp.getIP().getInstanceName();
			pluginUI = nonCubeIPPanels.get(instanceName);
			if (pluginUI == null) {
				ParamManager manager = new ParamManager(pluginIp.getIP());
				pluginUI = new MainPanel(pluginIp, manager);
				nonCubeIPPanels.put(instanceName, pluginUI);
			}
		}
		// When the plugin provides no UI, the panel is returned empty.
		if (pluginUI != null) {
			// Recorded so that selecting another IP can clear the graphic listeners of this
			// component.
			createdMainPanelList.put(pluginIp.getIP().getInstanceName(), pluginUI);
			p_ConfIp.removeAll();
			p_ConfIp.add(pluginUI, BorderLayout.CENTER);
		}
		return p_ConfIp;
	}

	/**
	 * Same as the two-argument form with fire set to true, so the built panel is published.
	 */
	private void getIPConfigPanel(String IpInstanceSelected) {
		getIPConfigPanel(IpInstanceSelected, true);
	}

	// ---------------------------------------------------------------------------------------
	private boolean hasCommonComponents(IP ip) {
		// Uses the first registered ParamManager whose IP equals the given one; returns true only
		// if that manager reports shared component dependencies, and false when no manager is
		// registered for the IP.
		for (ParamManager paramManager : mParamManagers) {
			if (paramManager.getIp().equals(ip)) {
				return !paramManager.fetchSharedComponentsDependency().isEmpty();
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------
	public Component getIpCreatedPanel(String ipName) {
		// Null when createIpPanel has never placed a component for this instance name.
		if (createdMainPanelList.containsKey(ipName)) {
			return createdMainPanelList.get(ipName);
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------
	public Component getIpPanel(String ipName) {

		// Looks up an already built configuration panel by the name getIPConfigPanel gave it.
		// updateUIPanel clears panelList, so after a layout rebuild this finds nothing and the
		// panel is built again.
		String dialogTitleSearched;
		if (ipName.equalsIgnoreCase("GPIO"))
			dialogTitleSearched = "Pin Configuration";
		else
			dialogTitleSearched = ipName + " Configuration";

		for (JPanel panel : panelList) {
			if (panel.getName().equalsIgnoreCase(dialogTitleSearched)) {
				return panel;
			}
		}
		return null;
	}

	// creates the configuration panel of the selected IP and publishes it
	public void getIPConfigPanel(String IpInstanceSelected, boolean fire) {

		// config and modes decide whether the plugin UI is shown; modesets records whether the IP
		// has any mode set.
		String IpInstanceName = IpInstanceSelected;
		String ipName = IpInstanceName;
		Boolean config = false;
		Boolean modes = false;
		JPanel correspondingPanel = null;
		boolean modesets = false;

		// A fixed core name, DMA-type names and interrupt-controller names count as configurable
		// whatever their parameters are.
		if (ipName.equalsIgnoreCase("Cortex_M7")) {
			config = true;
		} else if (ipName.matches(".*DMA.*") && !ipName.matches("DMA2D")) { // DMA IPs except DMA2D
			config = true;
		} else if (ipName.equalsIgnoreCase("NVIC") ||
				ipName.equalsIgnoreCase("NVIC1") || ipName.equalsIgnoreCase("NVIC2") || ipName.equalsIgnoreCase("GIC")) {
			config = true;
		} else if (ipName.equalsIgnoreCase("GPIO")) {
			// GPIO is configurable only when pins are mapped; its button and its dependents are
			// refreshed before the panel is built.
			if (!mcu.getMappedPins().isEmpty()) {
				updateDiagram("GPIO");
				config = true;
			}
		} else {
			// For other IPs, the matching instance decides: parameters to set make it
			// configurable; otherwise, except for SYS, shared components found through a
			// registered ParamManager do.
			for (IP currentIP : ips) {
				if (currentIP.getInstanceName().equals(IpInstanceName))
				{
					modesets = !currentIP.getModesSet().isEmpty();
					if (currentIP.hasParametersToSet()) {
						modes = true;
						config = true;
					} else if (!ipName.equalsIgnoreCase("SYS")) {
						if (hasCommonComponents(currentIP))
							config = true;
					}
					break;
				}
			}

		}
		// No plugin means nothing is built; an existing panel with the same name means nothing is
		// rebuilt or fired, so a panel is built once per layout.
		IPUIPlugin pluginIp = ipAndItsPlugin.get(ipName);
		if (pluginIp != null) {
			correspondingPanel = (JPanel) getIpPanel(ipName);

			if (correspondingPanel == null) {
				// The previous panel is queued so the next cleanUnusedPanels call runs cleanUp on
				// its MainPanel.
				if (ipConfpanel != null) {
					unusedPanelList.add(ipConfpanel); // to remove for unused ip
				}
				ipConfpanel = new JPanel();

				// The condition reduces to config || (modesets && displaySpecificUI()). Example:
				// config false, a mode set, and a plugin that asks for no specific UI leads to the
				// warning branch.
				if ((modes && config) || ((!modes && config)) || (modesets && pluginIp.displaySpecificUI())) {

					ipConfpanel = createIpPanel(pluginIp);

				} else {
					// The warning label appears only when the IP has a mode set and no BSP
					// dependency to set; otherwise the panel stays empty.
					if (!pluginIp.getIP().hasBspDependencyToSet() && modesets) {
						JLabel noConf = new JLabel(
								"<html><b><center>Warning: This IP has no parameters to be configured.<br></b></html>");

						noConf.setBackground(STGraphicChart.getWhiteBackgroundColor());
						noConf.setOpaque(true);
						noConf.setIcon(iconPeriphWarning);
						JPanel noConfPanel = new JPanel();
						noConfPanel.add(noConf);
						ipConfpanel.add(noConfPanel);
					}
				}

				// Tracked for cleanup and for the name lookup in getIpPanel.
				createdPanelList.add(ipConfpanel); // to remove for unused ip
				panelList.add(ipConfpanel);
				// This naming must stay in step with getIpPanel, which searches by exactly these
				// titles.
				if (ipName.equalsIgnoreCase("GPIO")) {
					ipConfpanel.setName("Pin Configuration");
				} else
					ipConfpanel.setName(ipName + " Configuration");
				// Published as the new value of an EventGuiStatus event so a listener elsewhere
				// can display the panel.
				if (fire)
					MxSystem.getMxSystem().firePropertyChange("EventGuiStatus", "UpdatepanelConfig", ipConfpanel);

			}

		}
	}

	// find plugin which match with ip getting only one instance
	private IPUIPlugin getPlugin(String ipName) {
		// Returns a new instance of the first plugin that accepts the name, built by reflection so
		// every IP gets its own plugin object, then bound to the current Mcu, IP and this diagram.
		// When no plugin accepts the name, or instantiation fails after the stack trace is
		// printed, the result is null.
		IPUIPlugin pluginIp = null;

		for (IPUIPlugin plugin : listOfPluginIP) {

			if (plugin.isAvaibleFor(ipName)) {
				try {
					pluginIp = (IPUIPlugin) plugin.getClass().newInstance();
					pluginIp.setMcu(MxSystem.getMxMcu());
					pluginIp.setIP(MxSystem.getMxMcu().getIP(ipName));
					pluginIp.setDiagram(this);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				return pluginIp;
			}

		}

		return pluginIp;
	}

	// methode to associate IP instance list with plugin list

	private void mapIpsWithPlugins() {

		// Plugins already mapped are rebound to the current Mcu and IP objects, since these can be
		// replaced on reload or rename; unknown instances get a new plugin, or null.
		for (IP ip : ips) {

			IPUIPlugin cur = ipAndItsPlugin.get(ip.getInstanceName());

			if (cur != null) {
				cur.setMcu(MxSystem.getMxMcu());
				cur.setIP(MxSystem.getMxMcu().getIP(ip.getInstanceName()));
			} else {
				ipAndItsPlugin.put(ip.getInstanceName(), getPlugin(ip.getInstanceName()));
			}

		}
		// keep a copy of every plugin created for the block diagram
		for (Iterator<Map.Entry<String, IPUIPlugin>> entries = ipAndItsPlugin.entrySet().iterator(); entries
				.hasNext();) {
			// Copies every entry by key; nothing is removed from the copy here.
			Map.Entry<String, IPUIPlugin> entry = entries.next();

			initailIpAndItsPlugin.put(entry.getKey(), entry.getValue());

		}

	}

	/**
	 * Debug helper: prints each key to standard output and logs its value; called only when DEBUG
	 * is set.
	 */
	private static void printMap(Map hm) {
		Set set = hm.entrySet();

		Iterator i = set.iterator();

		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();

			System.out.print(me.getKey() + ": ");
			log.info(me.getValue());

		}
	}

	/**
	 * Order matters: the layout must exist so ipBtnList is filled, then plugins are mapped, all
	 * are disabled, and only plugins behind buttons of the current layout are enabled again. On
	 * first load, the enableDisableButtons call inside updateUIPanel runs before any plugin is
	 * mapped, so this second call is what enables the real ones.
	 */
	private void createPanels() {

		updateUIPanel();

		mapIpsWithPlugins();

		DisableAllPlugins();

		// setStart IPStatus In block Diagram
		enableDisableButtons();

	}

	/**
	 * Rebuilds the whole Swing tree: top panels for middleware and third party, a header,
	 * equal-height periph columns, and an optional Application column; it then rewires all buttons
	 * and updates which are usable.
	 */
	private void updateUIPanel() {
		// Decided from the group map before showOnlyUsedIps filters it.
		graphic = ipsInGroups.containsKey("Application");
		// Drops the previous layout; its buttons are replaced, and ipBtnList is rebuilt below.
		removeAll();

		JPanel intermPanel = new JPanel();
		intermPanel.setBorder(BorderFactory.createLineBorder(STGraphicChart.getDarkGreyBackgroundColor(), 1, false));
		mainPanel = new JPanel();
		mainPanel.setBackground(STGraphicChart.getWhiteBackgroundColor());
		BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
		mainPanel.setLayout(boxLayout);

		groupPanels = new ArrayList<GroupPanel>();
		panelHeights = new ArrayList<Integer>();

		// Replaces ipsInGroups with used-only lists on HAL-supported parts, or adds fixed groups
		// otherwise.
		if (SHOW_ONLY_USED_IPS)
			showOnlyUsedIps();

		JPanel allGroupsPanel = new JPanel();
		BoxLayout boxLayout1 = new BoxLayout(allGroupsPanel, BoxLayout.X_AXIS);
		allGroupsPanel.setLayout(boxLayout1);

		/* Graphic Stuff */

		List<String> graphicsIps = null;
		// Application is taken out so it is not laid out as a normal column, and put back at the
		// end so the next rebuild finds it again.
		if (graphic) {
			graphicsIps = ipsInGroups.get("Application");
			ipsInGroups.remove("Application");
		}
		/* End graphic stuff */

		Set set = ipsInGroups.entrySet();
		Iterator i = set.iterator();

		GroupPanel middlewareGroupPanel = null;
		ThirdPartyGroupPanel thirdpartyGroupPanel = null;
		while (i.hasNext()) {

			Map.Entry me = (Map.Entry) i.next();
			Boolean condition;
			// Middleware and ThirdParty groups get full-width panels above the columns; every
			// other group becomes a column.
			if (SHOW_MIDDLEWARE_ON_TOP)
				condition = "Middleware".equalsIgnoreCase((String) me.getKey())
						|| "ThirdParty".equalsIgnoreCase((String) me.getKey()) ? false : true;
			else
				condition = true;

			if (condition) {
				GroupPanel groupPanel = new GroupPanel();
				groupPanel.setGroupName((String) me.getKey());
				groupPanel.setIpLists((List<String>) me.getValue());

				if (SHOW_IP_INSTANCE) {
					groupPanel.setIpLists((List<String>) me.getValue());
				} else {

					// Shortened names repeat, so duplicates are removed in place, which also
					// changes the list held in the map.
					removeDuplicateWithOrder((List) me.getValue());

					groupPanel.setIpLists((List) me.getValue());
				}

				// The Default group is added as a column only when SHOW_DEFAULT_GROUP is set.
				if ("Default".equalsIgnoreCase((String) me.getKey())) {
					if (SHOW_DEFAULT_GROUP)
						groupPanels.add(groupPanel);
				} else
					groupPanels.add(groupPanel);

			} else {
				if ("ThirdParty".equalsIgnoreCase((String) me.getKey())) {
					thirdpartyGroupPanel = new ThirdPartyGroupPanel((List<String>) me.getValue(), 600);

					mainPanel.add(thirdpartyGroupPanel);
					// The height is kept for sizing the Application column.
					thirdpartyGroup_heigth = thirdpartyGroupPanel.getPreferredSize().height;
					mainPanel.add(Box.createRigidArea(new Dimension(0, STGuiConst.resizeInt(20))));

				} else {
					middlewareGroupPanel = new MiddlewareGroupPanel((List<String>) me.getValue(),
							STGuiConst.resizeInt(600));

					mainPanel.add(middlewareGroupPanel);
					middlewareGroupPanel_heigth = middlewareGroupPanel.getPreferredSize().height;
					mainPanel.add(Box.createRigidArea(new Dimension(0, STGuiConst.resizeInt(20))));
				}
			}

		}

		// Header bar over the periph columns; its width is the first column's width times the
		// column count, so at least one periph column must exist.
		JPanel groupNamePanelPeriph = new JPanel();
		JLabel groupNameLabelPeriph = new JLabel("IPs");

		groupNameLabelPeriph.setFont(STFonts.getFONT_SMALL_BOLD());
		groupNameLabelPeriph.setForeground(STGraphicChart.getWhiteFontColor());
		groupNamePanelPeriph.setBackground(STGraphicChart.LightBlue.getColor());

		groupNamePanelPeriph.add(groupNameLabelPeriph);

		groupNamePanelPeriph
				.setPreferredSize(new Dimension(groupPanels.get(0).getPreferredSize().width * groupPanels.size(),
						STGuiConst.resizeInt(30)));

		// Middleware, Third Party and Graphic not taken in account in this

		for (GroupPanel groupPanel : groupPanels) {
			// Only periph columns count here; middleware and third-party panels are appended to
			// groupPanels later.
			panelHeights.add(groupPanel.getIpPanelHeight());
		}

		int maxPanelheight = calculateTheMaximum(panelHeights);

		if (DEBUG)
			log.info("maxPanelheight: " + maxPanelheight);

		// Every column is set to the tallest height so they line up: heights [120, 200, 80] become
		// 200 each.
		for (GroupPanel groupPanel : groupPanels) {

			groupPanel.setIpPanelHeight(maxPanelheight);
			groupPanel.createGUI();
			setBackground(STGraphicChart.getWhiteBackgroundColor());
			intermPanel.add(groupPanel);

		}
		mainPanel.add(groupNamePanelPeriph);
		mainPanel.add(intermPanel);

		allGroupsPanel.add(mainPanel);

		/* Graphic Stuff */
		if (graphic) {
			allGroupsPanel.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(10), 0)));
			graphicGroupPanel = new GroupPanel();
			allGroupsPanel.setBackground(STGraphicChart.getWhiteBackgroundColor());
			graphicGroupPanel.setGroupName("Application");
			graphicGroupPanel.setIpLists(graphicsIps);
			// The Application column spans the periph columns plus the middleware and third-party
			// panels plus a fixed 60; with 200, 90 and 0 that gives 350.
			int gpHight = maxPanelheight + middlewareGroupPanel_heigth + thirdpartyGroup_heigth + 60;
			graphicGroupPanel.setIpPanelHeight(gpHight);
			graphicGroupPanel.createGUI();
			graphicGroupPanel.setBorder(
					BorderFactory.createLineBorder(STGraphicChart.getDarkGreyBackgroundColor(), 1, false));

			allGroupsPanel.add(graphicGroupPanel);
			ipsInGroups.put("Application", graphicsIps);
		}
		/* End Graphic Stuff */

		add(allGroupsPanel);
		// Cleans only panels already queued as unused; project close passes true to clean all of
		// them.
		cleanUnusedPanels(false);
		// New button list for the new layout; panelList is cleared so configuration panels are
		// rebuilt against it.
		ipBtnList = Collections.synchronizedList(new ArrayList<STDiagramButton>());
		panelList.clear();
		// Added after the heights are computed, so their buttons get wired without affecting
		// column height.
		if (middlewareGroupPanel != null)
			groupPanels.add(middlewareGroupPanel);
		if (thirdpartyGroupPanel != null)
			groupPanels.add(thirdpartyGroupPanel);
		// link between btns and GroupPanels
		synchronized (ipBtnList) {
			// Every button's clicks go to actionPerformed, which turns them into selection events.
			for (GroupPanel groupePanel : groupPanels) {
				for (STDiagramButton btn : groupePanel.getIpBtnList()) {
					ipBtnList.add(btn);
					btn.addActionListener(this);
				}
			}
			if (graphic) {
				for (STDiagramButton graphicBtn : graphicGroupPanel.getIpBtnList()) {
					ipBtnList.add(graphicBtn);
					graphicBtn.addActionListener(this);

				}
			}
		}
		// update usable buttons
		enableDisableButtons();
	}

	/**
	 * With all set, every created panel is queued as well. Each queued panel's MainPanel children
	 * are cleaned up and the panel leaves createdPanelList; panelList is not touched here.
	 */
	private void cleanUnusedPanels(boolean all) {

		if (all) {
			unusedPanelList.addAll(createdPanelList);
		}
		for (JPanel panel : unusedPanelList) {
			for (Component c : panel.getComponents()) {
				if (c instanceof MainPanel)
					((MainPanel) c).cleanUp();
			}
			createdPanelList.remove(panel);
		}
		unusedPanelList.clear();
	}

	/**
	 * Plain maximum; the list must be non-empty. [120, 200, 80] gives 200.
	 */
	private static int calculateTheMaximum(List<Integer> panelHeights) {
		int max = panelHeights.get(0);

		for (int i = 1; i < panelHeights.size(); i++) {
			if (panelHeights.get(i) > max)
				max = panelHeights.get(i);

		}
		return max;

	}

	/**
	 * On HAL-supported parts, rebuilds every group from ipsInGroupsAll with used IPs only: a fixed
	 * set of names is kept unconditionally, GPIO only if pins are mapped, SYS only if it has
	 * parameters to set, and others only if the Mcu knows them and they are used. Empty groups are
	 * kept. Otherwise fixed group names are put into the current map, five of them sharing one
	 * empty list and System holding only GPIO.
	 */
	private void showOnlyUsedIps() {

		IpGroupComparator ipGroupComparator = new IpGroupComparator();
		if (mcu.isHALSupported()) {
			Map<String, List<String>> ipsInGroupsOnlyUsedIps = new TreeMap<String, List<String>>(ipGroupComparator);

			for (Map.Entry<String, List<String>> entry : ipsInGroupsAll.entrySet()) {
				String key = entry.getKey();
				// Local list of names that hides the ips field inside this loop.
				List<String> ips = entry.getValue();
				List<String> onlyUsedIps = new ArrayList<String>();

				for (String ipName : ips) {

					String ipNameToTest = ipName.toUpperCase();

					// Matches on the upper-case name but stores the original spelling, since
					// button names must equal instance names.
					switch (ipNameToTest) {

					case "DMA":
					case "BDMA":
					case "MDMA":
					case "NVIC":
					case "NVIC1":
					case "NVIC2":
					case "GIC":
					case "CORTEX_M7":
					case "GFXSIMULATOR":
					case "RCC":
						onlyUsedIps.add(ipName);
						break;

					case "GPIO":
						if (!mcu.getMappedPins().isEmpty())
							onlyUsedIps.add(ipName);
						break;

					case "SYS":
						// Expects the Mcu to know SYS whenever a SYS name appears in a group.
						if (mcu.getIP(ipName).hasParametersToSet())
						{
							onlyUsedIps.add(ipName);
						}
						break;

					default:
						IP ip = mcu.getIP(ipName);
						if (ip != null && ip.isUsed()) {
							onlyUsedIps.add(ipName);
						}
					}

				}
				if (SHOW_EMPTY_GROUPS) {
					ipsInGroupsOnlyUsedIps.put(key, onlyUsedIps);
				} else {
					if (!onlyUsedIps.isEmpty()) {
						ipsInGroupsOnlyUsedIps.put(key, onlyUsedIps);
					}
				}
			}
			ipsInGroups = ipsInGroupsOnlyUsedIps;
		} else {
			List<String> onlyUsedIps = new ArrayList<String>();
			ipsInGroups.put("Analog", onlyUsedIps);
			ipsInGroups.put("Multimedia", onlyUsedIps);
			ipsInGroups.put("Connectivity", onlyUsedIps);
			ipsInGroups.put("Control", onlyUsedIps);
			ipsInGroups.put("Security", onlyUsedIps);
			List<String> onlyGpio = new ArrayList<String>();
			onlyGpio.add("GPIO");
			ipsInGroups.put("System", onlyGpio);
		}

	}

	// remove duplicates in the list, keeping order
	private void removeDuplicateWithOrder(List<Object> arlList) {
		// Keeps the first occurrence of each element in order: [A, B, A, C, B] becomes [A, B, C].
		// The list is refilled in place, so map entries that share it see the change.
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = arlList.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		arlList.clear();
		arlList.addAll(newList);

	}

	// call when IP need to be enabled or disabled
	public void updateBtnsStatus(Map<String, String> map) {

		// For each name→state entry, finds the first button whose name matches ignoring case and
		// styles it. Tooltip tables are indexed 0 CONFIGURED, 1 WARNING, 2 NOT_CONFIGURED, 3 any
		// other state, 4 Error, and GPIO gets its own wording. Any state outside the four
		// recognized ones, such as NOT_USED, disables the button. Code-generation readiness is
		// then synced from the same map.
		log.debug("start updateBtnsStatus");

		// Cleared so the list reflects only this map's errors.
		errorIps.clear();

		List<String> gpioSpecificTooltips = new ArrayList<String>();
		gpioSpecificTooltips.add(" This IP is correctly configured. You can generate code using current values.");
		gpioSpecificTooltips
				.add("<html>Warning: Some signals are not used in any IP's mode.<br> However, you can still generate code.</html>");
		gpioSpecificTooltips.add("Click to configure ");
		gpioSpecificTooltips.add("Set at least one pin to configure ");
		gpioSpecificTooltips.add(
				"<html>Error: Some parameters still have wrong values.<br> Please correct them before generating code.</html>");

		List<String> ipDefaultTooltips = new ArrayList<String>();
		ipDefaultTooltips.add(" This IP is correctly configured. You can generate code using the current values.");
		ipDefaultTooltips.add(
				"<html>Warning: Some parameters are still not configured.<br> Please configure them before generating code.</html>");
		ipDefaultTooltips.add("Click to configure ");
		ipDefaultTooltips.add("Use at least one mode to configure ");
		ipDefaultTooltips.add(
				"<html>Error: Some parameters still have wrong values.<br> Please correct them before generating code.</html>");

		List<String> tooltips = new ArrayList<String>();

		Set set = map.entrySet();

		Iterator i = set.iterator();

		while (i.hasNext()) {
			Map.Entry<String, String> coupleBtnState = (Map.Entry) i.next();
			synchronized (ipBtnList) {
				for (STDiagramButton btn : ipBtnList) {
					// The table is chosen per button before the name test, so the GPIO text is
					// used only for the GPIO button.
					tooltips = ipDefaultTooltips;
					if (btn.getName().equalsIgnoreCase("GPIO")) {
						tooltips = gpioSpecificTooltips;
					}

					// The break stops at the first matching button, so a second button with the
					// same name keeps its old style.
					if (btn.getName().equalsIgnoreCase(coupleBtnState.getKey())) {
						if (coupleBtnState.getValue().equalsIgnoreCase("CONFIGURED")) {
							btn.setIcon(iconConfigOK);
							btn.setHorizontalTextPosition(SwingConstants.LEADING);
							btn.setEnabled(true);
							btn.setFont(STFonts.getFONT_XSMALL_BOLD());
							btn.setForeground(CONFIGURED_COLOR);
							btn.setOpaque(true);
							setBtnToolTip(btn, tooltips.get(0));
							repaint();
						} else if (coupleBtnState.getValue().equalsIgnoreCase("WARNING")) {
							btn.setEnabled(true);
							btn.setIcon(iconPeriphWarning);
							btn.setHorizontalTextPosition(SwingConstants.LEADING);
							btn.setFont(STFonts.getFONT_XSMALL_BOLD());
							btn.setForeground(WARNING_COLOR);
							btn.setOpaque(true);
							setBtnToolTip(btn, tooltips.get(1));
							repaint();
						} else if (coupleBtnState.getValue().equalsIgnoreCase("NOT_CONFIGURED")) {
							btn.setIcon(iconToConfigureIcon);
							btn.setHorizontalTextPosition(SwingConstants.LEADING);
							btn.setEnabled(true);
							btn.setFont(STFonts.getFONT_XSMALL_BOLD());
							btn.setForeground(STGraphicChart.BlackTypo.getColor());
							btn.setOpaque(true);
							// DMA-type buttons get the shorter not-configured message without the
							// parameters sentence.
							if (btn.getName().equalsIgnoreCase("DMA") || btn.getName().equalsIgnoreCase("BDMA")
									|| btn.getName().equalsIgnoreCase("MDMA")) {
								setBtnToolTip(btn, tooltips.get(2) + btn.getName() + ".");
							} else {
								setBtnToolTip(btn, tooltips.get(2) + btn.getName()
										+ ". Some parameters are still not configured.");
							}
							repaint();
						} else if (coupleBtnState.getValue().equalsIgnoreCase("Error")) {
							btn.setIcon(iconConfigIssue);
							btn.setHorizontalTextPosition(SwingConstants.LEADING);
							btn.setEnabled(true);
							btn.setFont(STFonts.getFONT_XSMALL_BOLD());
							btn.setForeground(STGraphicChart.BlackTypo.getColor());
							btn.setOpaque(true);
							setBtnToolTip(btn, tooltips.get(4) + btn.getName() + ".");
							repaint();
							errorIps.add(btn.getName());
						} else {
							btn.setIcon(null);
							btn.setHorizontalTextPosition(SwingConstants.TRAILING);

							btn.setEnabled(false);
							btn.setOpaque(true);
							btn.setFont(STFonts.getFONT_XSMALL_BOLD());
							btn.setForeground(DISABLED_COLOR);
							// On parts without HAL support, only GPIO gets the usage hint; every
							// other button says its family is not supported.
							if (mcu.isHALSupported()) {
								setBtnToolTip(btn, tooltips.get(3) + btn.getName() + ".");
							} else {
								if (btn.getName().equalsIgnoreCase("GPIO")) {
									setBtnToolTip(btn, tooltips.get(3) + btn.getName() + ".");
								} else {
									setBtnToolTip(btn, btn.getName() + " configuration not supported for "
											+ mcu.getFamily() + " family.");
								}
							}
							repaint();
						}
						break;
					}
				}
			}
		}
		log.debug("-----------------------------");
		updateIpsStatusForCodeGeneration(map);
		log.debug("---------- End --------------");
		log.debug("end updateBtnsStatus");
	}

	/**
	 * Single-entry form of the map version.
	 */
	public void updateBtnsStatus(String ipInstance, String status) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(ipInstance, status);
		updateBtnsStatus(map);
	}

	/**
	 * Messages are taken in the map's iteration order, so the caller must pass a map whose order
	 * matches msgs, and msgs needs at least as many entries as the map.
	 */
	public void updateBtnsStatus(Map<String, String> map, List<String> msgs) {
		updateBtnsStatus(map);
		Set set = map.entrySet();

		Iterator i = set.iterator();
		int index = 0;
		while (i.hasNext()) {
			Map.Entry<String, String> coupleBtnState = (Map.Entry) i.next();
			setBtnToolTip(coupleBtnState.getKey(), msgs.get(index++));
		}
	}

	/**
	 * Applies the status, then replaces the tooltip with the given message.
	 */
	public void updateBtnsStatus(String ipInstance, String status, String msg) {
		updateBtnsStatus(ipInstance, status);
		setBtnToolTip(ipInstance, msg);
	}

	/**
	 * Updates every button whose name matches ignoring case.
	 */
	private void setBtnToolTip(String btnText, String msg) {
		synchronized (ipBtnList) {
			for (STDiagramButton btn : this.ipBtnList) {
				if (btn.getName().equalsIgnoreCase(btnText)) {
					setBtnToolTip(btn, msg);
				}
			}
		}
	}

	/**
	 * When the button name exactly equals an IP instance name, the IP's short description comes
	 * first and the message follows on a new line; otherwise only the message is shown.
	 */
	private void setBtnToolTip(STDiagramButton btn, String msg) {
		String btnText = btn.getName();
		for (IP cur : this.ips) {
			if (cur.getInstanceName().equals(btnText)) {
				btn.setToolTipText("<html>" + cur.getShortDescription() + "<br>" + msg + "</html>");
				return;
			}
		}
		btn.setToolTipText(msg);
	}

	/**
	 * On HAL-supported parts, refreshes the IP together with its plugin's dependency list, plus a
	 * core IP on one family when the IP is RCC. If the plugin is missing, the exception is
	 * swallowed and only the IP itself is refreshed. Other parts ignore the argument and refresh
	 * only GPIO, with NOT_USED disabling the button when no GPIO plugin exists.
	 */
	public void updateDiagram(String ip) {
		if (mcu.isHALSupported()) {
			List<String> curips = new ArrayList<String>();
			curips.add(ip);
			try {
				curips.addAll(ipAndItsPlugin.get(ip).getDependencyList());
				// on STM32F7, RCC changes also refresh CORTEX_M7
				if (mcu.getParser().checkCondition("STM32F7") && ip.equals("RCC"))
					curips.add("CORTEX_M7");
			} catch (Exception e) {
			}
			updateDiagram(curips);
		} else {
			String state = "NOT_USED";
			try {
				state = ipAndItsPlugin.get("GPIO").getConfigurationState();
			} catch (Exception e) {
			}
			updateBtnsStatus("GPIO", state);
		}
	}

	/**
	 * Full refresh: rebuilds the layout so the used-IP filter follows current usage, then asks
	 * every enabled plugin for its state; a plugin that throws, or a null entry, is skipped.
	 * Buttons, the error list and the error event follow in that order, wrapped in MxSystem's
	 * refreshing flag.
	 */
	public void updateAllDiagram() {
		log.debug("Start updateAllDiagram  ");
		MxSystem.getMxSystem().refreshing(true);
		if (SHOW_ONLY_USED_IPS)
			updateUIPanel();
		Map<String, String> map = new HashMap<String, String>();

		Set set = ipAndItsPlugin.entrySet();

		Iterator i = set.iterator();

		while (i.hasNext()) {
			Map.Entry<String, IPUIPlugin> me = (Map.Entry) i.next();

			try {

				IPUIPlugin lIPUIPlugin = me.getValue();

				if (lIPUIPlugin.isPluginEnabled()) {
					map.put(me.getKey(), lIPUIPlugin.getConfigurationState());
				}

			} catch (Exception e) {
			}
		}

		updateBtnsStatus(map);
		ghatherIpErrorStates(map);
		checkBlockDiagramState();
		MxSystem.getMxSystem().refreshing(false);

		log.debug("End updateAllDiagram  ");
	}

	/**
	 * Same as updateAllDiagram but keeps the current layout and buttons, so it is used after a
	 * single parameter change.
	 */
	public void refresh() {
		MxSystem.getMxSystem().refreshing(true);
		Map<String, String> map = new HashMap<String, String>();

		Set set = ipAndItsPlugin.entrySet();

		Iterator i = set.iterator();

		while (i.hasNext()) {
			Map.Entry<String, IPUIPlugin> me = (Map.Entry) i.next();

			try {

				IPUIPlugin lIPUIPlugin = me.getValue();

				if (lIPUIPlugin.isPluginEnabled()) {
					map.put(me.getKey(), me.getValue().getConfigurationState());
				}

			} catch (Exception e) {
			}

		}
		updateBtnsStatus(map);
		ghatherIpErrorStates(map);
		checkBlockDiagramState();
		MxSystem.getMxSystem().refreshing(false);

	}

	/**
	 * Refreshes only the listed IPs, without checking whether their plugins are enabled and
	 * without setting the refreshing flag; a missing plugin or a null state leaves that IP out of
	 * the map.
	 */
	public void updateDiagram(List<String> ips) {
		Map<String, String> map = new HashMap<String, String>();
		for (String ip : ips) {

			String state = null;
			try {
				state = ipAndItsPlugin.get(ip).getConfigurationState();
			} catch (Exception e) {
			}

			if (state != null)
				map.put(ip, state);
		}
		updateBtnsStatus(map);
		ghatherIpErrorStates(map);
		checkBlockDiagramState();
	}

	public static void setPluginsCodeInputs() {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Central event dispatcher. It brackets the handling with setControlRefParamUpdate and
		// resetControlRefParamUpdate, and the early return below resets before returning, so each
		// normal exit pops exactly once.
		String propertyName = evt.getPropertyName();
		log.debug("Start propertyChange BlockDiagram: " + propertyName);
		setControlRefParamUpdate();
		switch (propertyName) {
		// Updates only code-generation readiness, with no visual refresh.
		case "EventGuiUpdateIPsStatus":
			updateIpsStatusForCodeGeneration();
			break;
		// Project change or import tears down managers and plugins, then falls through into the
		// rebuild shared with third-party add and IP rename.
		case "EventMxSystemChangeProject":
		case "EventMxSystemImportProject":
			mParamManagers.clear();
			removeAll();
			for (IPUIPlugin plugin : ipAndItsPlugin.values()) {
				plugin.onDisable();
			}
			ipAndItsPlugin.clear();
			initailIpAndItsPlugin.clear();
		case "EventMcuAddThirdParty":
		case "EventMxSystemIpRenamed":

			// Reloads the IP list from the Mcu and regroups before any layout work.
			ips = mcu.getListOfIP();
			if (DEBUG) {
				System.out.println("*********************************************");
				System.out.println("************List of Ips**********************");
				System.out.println("*********************************************");
				log.info("List of IPs" + ips);
			}

			createGroups();
			if (DEBUG) {
				System.out.println("*********************************************");
				System.out.println("************Groups of IPs from Mcu***********");
				System.out.println("*********************************************");
				printMap(ipsInGroups);
			}
			// A changed or imported project gets the full createPanels sequence; a third-party add
			// or rename only relays out and remaps, and only when plugins already exist.
			if (!propertyName.equals("EventMcuAddThirdParty") && !propertyName.equals("EventMxSystemIpRenamed")) {
				createPanels();

			} else {
				if (!ipAndItsPlugin.isEmpty()) {
					updateUIPanel();
					mapIpsWithPlugins();
				}
			}

			// Skipped while a project file is loading; EventGuiEndLoadConfig does the same work
			// once loading ends.
			if (!MxSystem.isloadingIOC()) {
				updateIPConfigState(evt);
				updateIpsStatusForCodeGeneration();
				ghatherIpErrorStates();
				checkBlockDiagramState();

			}
			// Rename and import also need a full diagram update; a rename also patches the label
			// of the button showing the old name. The early return avoids a second reset at the
			// end of the method.
			if ((propertyName.equals("EventMxSystemIpRenamed") || propertyName.equals("EventMxSystemImportProject")))// After IP rename or project import
			{
				updateAllDiagram();
				if (propertyName.equals("EventMxSystemIpRenamed"))
					renameIp((String) evt.getOldValue(), (String) evt.getNewValue());

				resetControlRefParamUpdate();
				return;
			}
			break;

		case "EventMcuRemoveThirdParty":

			// The new value carries the removed names; their plugins are forgotten here but stay
			// in initailIpAndItsPlugin, and the selection is cleared if it pointed at one of them.
			List<String> thirdPartyNames = (List<String>) evt.getNewValue();

			for (String thirdPartyName : thirdPartyNames) {
				if (ipAndItsPlugin.containsKey(thirdPartyName)) {
					ipAndItsPlugin.remove(thirdPartyName);
					if ((instanceIPName != null) && (instanceIPName.contentEquals(thirdPartyName))) {
						instanceIPName = null;
					}
				}
			}
			break;

		// Closing clears every cache and cleans all created panels but builds nothing, leaving the
		// diagram empty until the next project event.
		case "EventMxSystemCloseProject":
			mParamManagers.clear();
			removeAll();
			for (IPUIPlugin plugin : ipAndItsPlugin.values()) {
				plugin.onDisable();
			}
			ipAndItsPlugin.clear();
			initailIpAndItsPlugin.clear();
			nonCubeIPPanels.clear();
			createdMainPanelList.clear();
			cleanUnusedPanels(true);
			break;

		// The old value names the instance whose plugin recomputes its state before the full
		// refresh.
		case "EventMcuSetBSP":
			setConfigState((String) evt.getOldValue());
			updateIpsStatusForCodeGeneration();
			updateAllDiagram();
			break;

		// Runs the deferred work skipped while loading the configuration.
		case "EventGuiEndLoadConfig":
			updateIPConfigState(evt);
			updateIpsStatusForCodeGeneration();
			updateAllDiagram();
			break;
		// Remaining events depend on HAL support; non-HAL parts only track GPIO.
		default:
			if (mcu.isHALSupported()) {
				switch (propertyName) {
				// Mode change: the selected IP's cached non-context panel is dropped after its
				// listeners are cleared, so it is rebuilt fresh, and plugins named in the
				// comma-separated old value are enabled. With no break, it then runs the
				// pin-change, context-change and parameter-update steps.
				case "EventMcuChangeMode": {
					Component comp = nonCubeIPPanels.get(instanceIPName);
					if (comp != null) {
						// When a cached panel exists, a plugin is expected for the same instance.
						IPUIPlugin ipPlgin = ipAndItsPlugin.get(instanceIPName);
						ipPlgin.clearGraphicListeners(comp);
					}
					nonCubeIPPanels.remove(instanceIPName);
					enablePlugin(evt.getOldValue());
				}
				case "EventMcuChangePin":
					updateIPConfigState(evt);
				// Context change passes the selected instance to CodeGenerator.addRestInstance,
				// then falls into the full refresh.
				case "EventMcuContextChange":
					if (propertyName.equals("EventMcuContextChange")) {
						if ((instanceIPName != null) && (!instanceIPName.equalsIgnoreCase(""))) {
							CodeGenerator.addRestInstance(instanceIPName);
						}
					}
				// Shared tail: full refresh, then the selected IP's panel is rebuilt; the panel is
				// only fired if its name is no longer in panelList.
				case "EventMcuUpdateIPParameters":
					updateAllDiagram();
					if ((instanceIPName != null) && (!instanceIPName.equalsIgnoreCase(""))) {
						getIPConfigPanel(instanceIPName);
					}
					break;

				// Undo/redo and disable-all recompute states first, then fall into the keep-user
				// and mode-fail handling, which clears the error list before the full refresh.
				case "EventMcuDisableAllPeripherals":
				case "EventGuiUndoRedo":
					updateIPConfigState(evt);
				case "EventMcuChangeKeepUser":
				case "EventMcuChangeModeFail":
					errorIpStates.clear();
					updateAllDiagram();
					if ((instanceIPName != null) && (!instanceIPName.equalsIgnoreCase(""))) {
						getIPConfigPanel(instanceIPName);
					}
					break;

				// The old value must be non-null here. Changes reported for RCC are ignored;
				// others use refresh, which keeps the layout, and act only while a selection
				// exists.
				case "EventMcuSetIPParameter":
					if (!evt.getOldValue().equals("RCC")) {
						if ((ipAndItsPlugin != null) && !ipAndItsPlugin.isEmpty()) {
							if ((instanceIPName != null) && (!instanceIPName.equalsIgnoreCase(""))) {
								updateIPConfigState(evt);
								refresh();
								getIPConfigPanel(instanceIPName);
							}

						}
					}
					break;

				// Placeholder selection values are excluded before the panel is rebuilt.
				case "EventGuiRefreshIPState":
					updateIPConfigState(evt);
					updateAllDiagram();
					if ((instanceIPName != null) && (!instanceIPName.equals(""))
							&& (!instanceIPName.equalsIgnoreCase("dont care"))
							&& (!instanceIPName.equalsIgnoreCase("Never Mind"))) {
						getIPConfigPanel(instanceIPName);
					}
					break;
				// Clears listeners on the previous selection's UI, then takes the new selection
				// from the event's old value, as actionPerformed fires it; that value must be
				// non-null because toString is called on it.
				case "EventGuiIPSelected":

					if ((instanceIPName != null)) {

						IPUIPlugin ipPlugin = ipAndItsPlugin.get(instanceIPName);
						if (getIpCreatedPanel(instanceIPName) != null)
							ipPlugin.clearGraphicListeners(getIpCreatedPanel(instanceIPName));
					}
					instanceIPName = evt.getOldValue().toString();
					if ((instanceIPName != null) && (!instanceIPName.equalsIgnoreCase(""))) {
						updateAllDiagram();
						getIPConfigPanel(instanceIPName);
					}
					break;

				// After a save or code generation, only the graphics instances are refreshed and
				// their panel rebuilt.
				case "EventMxSystemSaveProject":
				case "End_Generate_Project":// refresh graphics IPs after save or generation
					if ((instanceIPName != null) && (instanceIPName.equals("GRAPHICS")
							|| instanceIPName.equals("GRAPHICS_M4") || instanceIPName.equals("GRAPHICS_M7"))) {
						updateAllDiagram();
						getIPConfigPanel(instanceIPName);
					}
					break;
				// A middleware or service change only re-evaluates the error state and notifies
				// listeners.
				case "EventMcuChangeServiceOrMiddleware":
					ghatherIpErrorStates();
					checkBlockDiagramState();
					break;

				}// end case
			} else {

				// On non-HAL parts, each of these events just recomputes the GPIO button.
				switch (propertyName) {
				case "EventMcuDisableAllPeripherals":
				case "EventGuiUndoRedo":

				case "EventMcuChangeKeepUser":
				case "EventMcuChangeModeFail":
				case "EventMcuChangeMode":
				case "EventMcuChangePin":

					String state = "NOT_USED";
					try {
						state = ipAndItsPlugin.get("GPIO").getConfigurationState();
					} catch (Exception e) {
					}
					updateBtnsStatus("GPIO", state);
					break;

				}
			}
		}

		// Balances the setControlRefParamUpdate call at the start.
		resetControlRefParamUpdate();
		log.debug("End propertyChange BlockDiagram: " + propertyName);
	}

	/**
	 * HAL path: each button's plugin is enabled if it is not already; a button without a plugin is
	 * disabled with an unsupported tooltip. Non-HAL path: the old GPIO plugin is disabled and
	 * replaced by a fresh instance on every call, GPIO is enabled through onEnable, and every
	 * other button is disabled.
	 */
	private void enableDisableButtons() {
		if (mcu.isHALSupported()) {
			synchronized (ipBtnList) {
				MxSystem.getMxSystem().refreshing(true);
				for (STDiagramButton btn : ipBtnList) {
					String ipName = btn.getName();
					IPUIPlugin ipPlugin = ipAndItsPlugin.get(ipName);
					if (ipPlugin != null) {
						if (!ipPlugin.isPluginEnabled()) {
							ipPlugin.onEnablePlugin();
						}
					} else {
						btn.setEnabled(false);
						setBtnToolTip(ipName, " configuration not supported in this MicroXplorer version.");
					}
				}
				MxSystem.getMxSystem().refreshing(false);
			}
		} else {
			IPUIPlugin cur = ipAndItsPlugin.get("GPIO");
			if (cur != null) {
				cur.onDisable();
			}
			ipAndItsPlugin.put("GPIO", getPlugin("GPIO"));
			synchronized (ipBtnList) {

				for (STDiagramButton btn : ipBtnList) {
					String ipName = btn.getName();
					if (ipName.equalsIgnoreCase("GPIO")) {
						ipAndItsPlugin.get(ipName).onEnable();
					} else {
						btn.setEnabled(false);
						setBtnToolTip(ipName, " configuration not supported for " + mcu.getFamily() + " family.");
					}
				}
			}
		}
		log.info("stop enableDisableButtons");
	} // end of enableDisableButtons

	/**
	 * Asks each button's plugin directly: CONFIGURED makes the IP ready for code generation, any
	 * other state or an exception makes it not ready, and MDMA is forced ready. A used SYS IP is
	 * then marked ready whatever its plugin says.
	 */
	private void updateIpsStatusForCodeGeneration() {
		synchronized (ipBtnList) {
			// get btn List to know if ip is always active
			for (STDiagramButton btn : ipBtnList) {
				String ipName = btn.getName();
				IPUIPlugin plugin = ipAndItsPlugin.get(ipName);
				if (plugin != null) {
					try {
						String state = plugin.getConfigurationState();
						if (!state.equals("CONFIGURED")) {
							mcu.getIP(ipName).setReadyForCodeGeneration(false);
						} else {
							mcu.getIP(ipName).setReadyForCodeGeneration(true);
						}
						if (ipName.equals("MDMA")) {
							mcu.getIP(ipName).setReadyForCodeGeneration(true);
						}
					} catch (Exception e) {
						mcu.getIP(ipName).setReadyForCodeGeneration(false);
					}
				}

			}
		}

		if (mcu.getIP("SYS") != null && mcu.getIP("SYS").isUsed()) {
			mcu.getIP("SYS").setReadyForCodeGeneration(true);
		}
	}

	/**
	 * Calls onDisable on every mapped plugin; createPanels re-enables the ones behind current
	 * buttons afterwards.
	 */
	private void DisableAllPlugins() {

		for (IPUIPlugin plugin : ipAndItsPlugin.values()) {

			plugin.onDisable();

		}

	}

	/**
	 * Iterates the cumulative plugin map and applies specific code input only for IPs currently in
	 * use.
	 */
	public void setSpecificCodeInputsForAllPlugins() {

		for (IPUIPlugin plugin : initailIpAndItsPlugin.values()) {
			if (plugin.getIP().isUsed()) {
				log.info("set Specific Code input for plugin: " + plugin.getIP().getName());
				plugin.setSpecificCodeInput();
			}

		}
	}

	/**
	 * Fires EventGuiConfigurationError with true→false when no error was recorded and false→true
	 * otherwise, so old and new values always differ.
	 */
	public void checkBlockDiagramState() {
		log.debug("start checkBlockDiagramState");
		if (errorIpStates.isEmpty()) {
			MxSystem.MxFirePropertyChange("EventGuiConfigurationError", true, false);
		} else {
			MxSystem.MxFirePropertyChange("EventGuiConfigurationError", false, true);
		}

		log.debug("end checkBlockDiagramState");

	}

	/**
	 * Scans enabled plugins and stops at the first one in Error state, so HashMap iteration order
	 * decides which name is recorded; plugins that throw are skipped.
	 */
	public void ghatherIpErrorStates() {

		log.debug("start ghatherIpErrorStates");
		errorIpStates.clear();

		Set set = ipAndItsPlugin.entrySet();

		Iterator i = set.iterator();
		while (i.hasNext() && errorIpStates.isEmpty()) {
			Map.Entry<String, IPUIPlugin> me = (Map.Entry) i.next();

			try {

				IPUIPlugin lIPUIPlugin = me.getValue();

				if (lIPUIPlugin.isPluginEnabled()) {
					if (me.getValue().getConfigurationState().equalsIgnoreCase("Error")) {
						errorIpStates.add(me.getValue().getIP().getInstanceName());
					}
				}

			} catch (Exception e) {
			}

		}
		log.debug("end ghatherIpErrorStates");

	}

	/**
	 * Only IPs present in the map are updated; others keep their previous readiness, and no SYS
	 * rule applies here.
	 */
	private void updateIpsStatusForCodeGeneration(Map<String, String> map) {
		synchronized (ipBtnList) {
			// get btn List to know if ip is always active
			for (STDiagramButton btn : ipBtnList) {
				String ipName = btn.getName();
				if (ipAndItsPlugin.get(ipName) != null) {
					IPUIPlugin plugin = ipAndItsPlugin.get(ipName);
					try {
						if (map.containsKey(ipName)) {
							String state = map.get(ipName);

							if (!state.equals("CONFIGURED")) {
								mcu.getIP(ipName).setReadyForCodeGeneration(false);
							} else {
								mcu.getIP(ipName).setReadyForCodeGeneration(true);
							}
							if (ipName.equals("MDMA")) {
								mcu.getIP(ipName).setReadyForCodeGeneration(true);
							}
						}
					} catch (Exception e) {
						mcu.getIP(ipName).setReadyForCodeGeneration(false);
					}

				}

			}
		}
	}

	/**
	 * Same single-error scan, but reads states from the map, not the plugins, and skips plugins
	 * whose instance name is absent from it.
	 */
	public void ghatherIpErrorStates(Map<String, String> map) {

		log.debug("start ghatherIpErrorStates(map)");
		errorIpStates.clear();

		Set set = ipAndItsPlugin.entrySet();

		Iterator i = set.iterator();
		while (i.hasNext() && errorIpStates.isEmpty()) {
			Map.Entry<String, IPUIPlugin> me = (Map.Entry) i.next();
			if (!map.containsKey(me.getValue().getIP().getInstanceName())) {
				continue;
			}
			try {

				if (map.get(me.getValue().getIP().getInstanceName()).equalsIgnoreCase("Error")) {
					errorIpStates.add(me.getValue().getIP().getInstanceName());
				}

			} catch (Exception e) {
			}

		}
		log.debug("end ghatherIpErrorStates(map)");

	}

	/**
	 * Matches buttons by displayed text, not name. The tooltip keeps everything from its last
	 * "<br>" onward behind the new description: "<html>Old<br>Click to configure X.</html>"
	 * becomes "<html>New<br>Click to configure X.</html>".
	 */
	private void renameIp(String oldName, String newName) {
		for (STDiagramButton btn : this.ipBtnList) {
			if (btn.getText().equals(oldName)) {
				btn.setText(newName);
				btn.setToolTipText("<html>" + MxSystem.getMxMcu().getIP(btn.getName()).getShortDescription()
						+ btn.getToolTipText().replaceFirst(".*<br>", "<br>"));
			}
		}
	}

	/**
	 * Collects each plugin's settings and merges them through ValuesMap.mergeSettings; the result
	 * is null when no plugin returns settings. When an IP's allowed contexts are known, its keys
	 * are prefixed first: contexts A and B turn key "k" into "A;B;:k".
	 */
	public HashMap<String, HashMap<String, String>> generateCode(String strPathFile, IProgressBarMonitor monitor) {

		HashMap<String, HashMap<String, String>> ret = null;

		for (IPUIPlugin plugin : ipAndItsPlugin.values()) {
			String contextNames = "";
			try {
				for (Context context : plugin.getIP().getContextAllowed().getContextsContainingIP()) {
					contextNames += context.getName() + ";";
				}
			} catch (Exception e) {
				// contexts may not be set; settings are then kept without context prefix
			}

			HashMap<String, HashMap<String, String>> settings = plugin.generateCode(strPathFile, monitor);
			if (settings != null) {
				if (!contextNames.isEmpty()) {
					// rename key with context before merge setting with other
					// ips's contexts
					ArrayList<String> keys = new ArrayList<>(settings.keySet());
					for (String key : keys) {
						HashMap<String, String> val = settings.get(key);
						settings.remove(key);
						settings.put(contextNames + ":" + key, val);
					}
				}

				ret = ValuesMap.mergeSettings(ret, settings);
			}
		}

		return ret;
	}

	/**
	 * Splits the comma-separated old value and enables each named plugin that is not already
	 * enabled. "A,B" yields A (offset 2) and then B (offset 4, loop ends); with "A," the second
	 * pass sees offset 2, equal to the length, and stops. Empty pieces are skipped.
	 */
	private void enablePlugin(Object oldValue) {
		String value = "";
		if ((oldValue != null) && (oldValue instanceof String)) {
			value = (String) oldValue;
		}
		int offset = 0;
		int next;
		while (((next = value.indexOf(',', offset)) != -1) || (offset == 0) || (offset < value.length())) {
			String ipName;

			if (next == -1) {
				ipName = value.substring(offset);
				offset = value.length() + 1;

			} else {
				ipName = value.substring(offset, next);
				offset = next + 1;
			}
			if (!ipName.isEmpty()) {
				IPUIPlugin lIPUIPlugin = ipAndItsPlugin.get(ipName);
				if ((lIPUIPlugin != null) && (!lIPUIPlugin.isPluginEnabled())) {
					lIPUIPlugin.onEnablePlugin();
				}
			}
		}
	}

	/**
	 * Only an enabled plugin recomputes its configuration state.
	 */
	private void setConfigState(String instancename) {
		IPUIPlugin lIPUIPlugin = ipAndItsPlugin.get(instancename);
		if ((lIPUIPlugin != null) && (lIPUIPlugin.isPluginEnabled())) {
			lIPUIPlugin.setConfigurationState();

		}
	}

	/**
	 * Nesting depth shown in the trace logs.
	 */
	private int updateIPConfigStateCounter = 0;

	/**
	 * Parses the comma-separated old value like enablePlugin, collects each IP the Mcu knows plus
	 * its dependencies into a set without duplicates, and recomputes those plugins' states. "A,B"
	 * with B depending on C refreshes {A, B, C}; when nothing is collected, or the old value is
	 * not a String, every mapped plugin is recomputed.
	 */
	private void updateIPConfigState(PropertyChangeEvent evt) {
		HashSet<String> ipRefreshNeeded = new HashSet<String>();
		String value = "";
		if (evt.getOldValue() instanceof String) {
			value = (String) evt.getOldValue();
		}
		updateIPConfigStateCounter += 1;
		log.trace("==> updateIPConfigState " + evt.getPropertyName() + " \"" + value + "\" "
				+ updateIPConfigStateCounter);

		int offset = 0;
		int next;
		while (((next = value.indexOf(',', offset)) != -1) || (offset == 0) || (offset < value.length())) {
			String ipName;

			if (next == -1) {
				ipName = value.substring(offset);
				offset = value.length() + 1;

			} else {
				ipName = value.substring(offset, next);
				offset = next + 1;
			}

			IP curIP;
			// The "Don't care" placeholder is never looked up; names the Mcu does not know add
			// nothing.
			if ((!ipName.isEmpty()) && (ipName.equals("Don't care")))
				curIP = null;
			else
				curIP = mcu.getIP(ipName);
			if (curIP != null) {
				ipRefreshNeeded.add(ipName);
				for (String instanceName : curIP.getIpDependencies()) {
					ipRefreshNeeded.add(instanceName);
				}
			}
		}
		if (ipRefreshNeeded.isEmpty()) {
			for (String instanceName : ipAndItsPlugin.keySet()) {
				setConfigState(instanceName);
			}
		} else {
			for (String instanceName : ipRefreshNeeded) {
				setConfigState(instanceName);
			}
		}
		log.trace("<== updateIPConfigState " + updateIPConfigStateCounter);
		updateIPConfigStateCounter -= 1;
	}
}
