package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.l2fprod.common.swing.LookAndFeelTweaks;
import com.st.components.swing.ActionDoneListener;
import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.GPIOService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamTabInterface;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.util.ExternalApplication;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Main Panel: Swing Panel that contains all the IP tabs parameters.
 *
 *
 * The MainPanel is built as follow:
 *
 * - Contains one tab per tab name
 *  defined in the description of the IP.
 *
 * - Contains tabs for every shared component.
 *
 * - If the IP has user constants, a tab containing a {@link UserConstantsTab}
 * is added.
 *
 * - A "About" tab is added containing the informations issued from the long description
 * of the IP.
 *
 * All these tabs are aggregated in a single JTabbedPane "tabs".
 * A button to "Reset Configuration" is also added to this panel, and a listener is also added to
 * detect tab selection, thus reloading the modified tab.
 *
 *
 */
public class MainPanel extends javax.swing.JPanel implements PropertyChangeListener,ButtonStateConstants{

	
	static final Logger log= Logger.getLogger(MainPanel.class.getName());


	private static final long serialVersionUID = 1L;

	/** Lists of all Parameters for the given IP */
	protected List<Parameter> parameters;

	protected List<ActionDoneListener> sharedComponentsActions;
	/**
	 * updateTabIcons pairs these states with the shared component tabs by position.
	 */
	protected List<String> sharedComponentsStates;

	protected Map<String,Component> sharedComponentFirers;

	/** List of all (SharedComponentType,Component) Sets */
	protected Map<String,Component> sharedComponents;

	/** IP instance for the given IP */
	protected IP ip;

	/** Panel for upper side */
	protected JPanel paramTab;

	/** JtabbedPanel which display a panel for each Paramtab */
	protected JTabbedPane tabs;

	protected boolean firstCall = true;

	/** ipUiPlugin for the Ip*/
	protected IPUIPlugin pluginClass;

	/** ParamManager which handle Parameter Management for the given Ip */
	protected ParamManager paramManager;

	protected IpParametersView ipParametersView;

	/** List of External Tab abstract implementation */
	protected List<ParamTabInterface> addedTabs;

	/** List od IpParameterView for each tab */
	protected List<IpParametersView> ipParametersTabs = new ArrayList<IpParametersView>();

	protected boolean useSpecificParamView;

	/** Tab for User Constant*/
	protected UserConstantsTab constantTab;

	/** Owner window of the plugin, passed to the user constants tab */
	protected Window ownerWindow;

	/** Used to store the initial state of the modification flag of the mainframe */
	private static boolean isProjectInitiallyModified;

	/** List of IP to remove the UserConstant from the GUI */
	protected List<String> ipsWithoutUserConstantsTab = new ArrayList<String>(Arrays.asList("DDR"));

	/** Flag to inspect if an IP has userConstants */
	private boolean hasConstantTab = true;

	private ChangeListener tabChangeListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			int selectedTabIndex = tabs.getSelectedIndex();
			log.debug("selected index = " + selectedTabIndex);				
			// This runs on every selection change, so the stored preference always holds the last
			// tab picked.
			saveSelectedTab();
			// Only the first indexes hold IpParametersView tabs. Constants, shared component and
			// About tabs have no view to rebuild.
			if(selectedTabIndex < ipParametersTabs.size() && selectedTabIndex>=0){
				ipParametersTabs.get(tabs.getSelectedIndex()).rebuild();
				ipParametersTabs.get(tabs.getSelectedIndex()).clearSearchTextField();	
			}
		}
	};

	private ExternalApplication externalAppli;

	/** Icons for the 4 possible state of components in the MainPanel*/
	private static final Icon WARNING_ICON = IconsList.PeriphWarning.getIcon(STGuiConst.resizeInt(24.0));
	private static final Icon CONFIGOK_ICON = IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(16.0));
	private static final Icon CONFIGISSUE_ICON = IconsList.ConfigIssue.getIcon(STGuiConst.resizeInt(16.0));
	private static final Icon TOCONFIGURE_ICON = IconsList.ToConfigureIcon.getIcon(STGuiConst.resizeInt(16.0));	

	private static final double INIT_LD_SP_MODECONFIG = 0.25;

	int DimY;


	public MainPanel(IPUIPlugin pluginClass, ParamManager paramManager) {
		// The flag is static and shared by all panels, so the most recent constructor or Apply
		// wins.
		isProjectInitiallyModified = MicroXplorer.getIMainFrame().getMainPanel().isModified();

		this.pluginClass=pluginClass;		
		this.paramManager = paramManager;
		this.ip = pluginClass.getIP();
		this.setName(ip.getInstanceName()+" Panel");
		
		paramManager.copyInitialParam();
		paramManager.fetchSharedComponents();
		this.sharedComponents = paramManager.getSharedComponents();
		this.sharedComponentFirers = paramManager.getSharedComponentFirers();
		this.sharedComponentsStates = paramManager.getSharedComponentsStates();
		this.sharedComponentsActions = paramManager.getSharedComponentsActions();
		ownerWindow = pluginClass.getParent();

		
		
		createTabs();

		// This fixes the preferred size computed from the tabs just built. Later getPreferredSize
		// calls return this value even if the content changes.
		this.setPreferredSize(getPreferredSize());

		// Both registrations must be undone with cleanUp, or the sources keep a reference to this
		// panel.
		paramManager.addPropertyChangeListener(this);
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}
	/**
	 * Same as the first constructor, but the given view is used for the parameter tabs, with
	 * clones for further tabs.
	 */
	public MainPanel(IPUIPlugin pluginClass, ParamManager paramManager, IpParametersView pramView) {
		isProjectInitiallyModified = MicroXplorer.getIMainFrame().getMainPanel().isModified();

		this.ipParametersView=pramView;
		this.useSpecificParamView=true;
		this.pluginClass=pluginClass;		
		this.paramManager = paramManager;
		this.ip = pluginClass.getIP();
		this.setName(ip.getInstanceName()+" Panel");
		
		paramManager.copyInitialParam();
		paramManager.fetchSharedComponents();
		this.sharedComponents = paramManager.getSharedComponents();
		this.sharedComponentFirers = paramManager.getSharedComponentFirers();
		this.sharedComponentsStates = paramManager.getSharedComponentsStates();
		this.sharedComponentsActions = paramManager.getSharedComponentsActions();
		ownerWindow = pluginClass.getParent();

		
		
		createTabs();

		this.setPreferredSize(getPreferredSize());

		paramManager.addPropertyChangeListener(this);
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}

	/** Unregisters this panel from the property change sources*/
	public void cleanUp() {
		MxSystem.getMxSystem().removePropertyChangeListener(this);
		this.paramManager.removePropertyChangeListener(this);
		for(Component propertyChangeFirer : sharedComponentFirers.values()){
			propertyChangeFirer.removePropertyChangeListener(this);
		}
	}

	/**
	 * Determine whether the opened context is of type CUBE or not
	 *
	 * @return true if the context is of type CUBE
	 */
	private boolean isCubeContext() {
		// Returns true when any context containing the IP has gen type CUBE, ignoring case. No
		// contexts gives false.
		for(Context context: ip.getContextAllowed().getContextsContainingIP()) {
			if(context.getGenType().equalsIgnoreCase("CUBE")) {
				return true;
			}
		}
		return false;
	}

	/** Notifies all the shared components listeners with the OK action.*/
	public void callActionListenersAndClear() {
		// Each shared component listener receives OK for this IP.
		for(ActionDoneListener actionListener : sharedComponentsActions) {
			actionListener.done(ActionDoneListener.OK, ip);
		}
	}

	/** Creates tabs depending to the Number of SharedComponents.*/

	public void createTabs(){
		// Initialize the External Applications if any.
		externalAppli= new ExternalApplication(this);

		// Add the constants tab except for the ips without Constants.
		hasConstantTab = true;
		if(this.ipsWithoutUserConstantsTab.contains(ip.getName())) {
			hasConstantTab = false;
		}


		// Events from the pane being replaced must no longer save or rebuild anything.
		if(tabs!=null){
			// Clean the previous tab if already exists.
			tabs.removeChangeListener(tabChangeListener);
		}

		// Initialize the new tab component.
		tabs = new JTabbedPane();
		tabs.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
		// List of parameters.
		parameters=new ArrayList<Parameter>();

		setBackground(STGraphicChart.getWhiteBackgroundColor());
		setLayout(new BorderLayout());

		paramTab=new JPanel();
		// Initialize the UserConstants Tab.
		constantTab=new UserConstantsTab(this.ownerWindow, paramManager, ip);

		// Fetches all the parameter settings.
		paramManager.updateIpParameters();
		parameters=this.paramManager.getIpParameters();
		List<String> allModesName = ip.getAllModesNameSet();

		boolean isCubeContext = isCubeContext();


		// If the IP is not HAL or has a specific mode, display a warning in the paramTab (CORTEX_M7 and GFXSIMULATOR excepted).	
		if ((!ip.isHalSupported() || allModesName.contains("MII_PTP_Synchro") || allModesName.contains("RMII_PTP_Synchro"))
				&& !ip.getName().equalsIgnoreCase("CORTEX_M7") && !ip.getName().equalsIgnoreCase("GFXSIMULATOR")){

			paramTab.setLayout(new BorderLayout());
			JLabel warningLabel=new JLabel();
			warningLabel.setBackground(STGraphicChart.getWhiteBackgroundColor());
			warningLabel.setText("<html><b><center>Warning: STM32CubeMX does not support the configuration of this mode of this IP.<br>" +
					"However, this IP can be configured manually.<br></b></html>");
			warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
			warningLabel.setIcon(WARNING_ICON);
			paramTab.add(warningLabel);
			tabs.add("Parameter Settings", paramTab);
			// No constants tab either, as in the branch below.
			hasConstantTab = false;

			log.warn("Warning: STM32CubeMX does not support the configuration of this mode of this IP.\n" +
					"However, this IP can be configured manually."
					);
		}
		// no params in the mode
		else if (parameters==null || parameters.isEmpty()){
			paramTab.setLayout(new BorderLayout());
			JLabel warningLabel=new JLabel();
			warningLabel.setBackground(STGraphicChart.getWhiteBackgroundColor());
			warningLabel.setText("<html><b><center>Warning: This IP has no parameters to be configured.<br></b></html>");
			warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
			warningLabel.setIcon(WARNING_ICON);
			paramTab.add(warningLabel);
			paramTab.setBackground(STGraphicChart.getWhiteBackgroundColor());
			tabs.add("Parameter Settings", paramTab);

			log.warn("Warning: This IP has no parameters to be configured.");

			// No constants tab in this case, so updateTabIcons must not reserve an index for it.
			hasConstantTab = false;

		} else if(paramManager.getTabNames()==null || paramManager.getTabNames().isEmpty()){
			// No tab names defined.

			paramTab=new JPanel();
			paramTab.setLayout(LookAndFeelTweaks.createVerticalPercentLayout());
			if (!isCubeContext && !ip.getName().equalsIgnoreCase("DDR")) {
				JLabel warningLabel=new JLabel();
				warningLabel.setBackground(STGraphicChart.getWhiteBackgroundColor());
				warningLabel.setText("<html><b><center>Warning: STM32CubeMX does not support the configuration of this mode of this IP.<br>" +
						"However, this IP can be configured manually.<br></b></html>");
				warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
				warningLabel.setIcon(WARNING_ICON);
				paramTab.add(warningLabel);
			} else {
				JTextArea message = new JTextArea();
				message.setText("Configure the below parameters :");
				LookAndFeelTweaks.makeMultilineLabel(message);
				paramTab.add(message);

				if (ipParametersView==null){
					ipParametersView= new IpParametersView(paramManager);
				}
				ipParametersView.getTable().setWantsExtraIndent(false);
				paramTab.add(ipParametersView,"*");
				ipParametersTabs.add(ipParametersView);
			}

			tabs.add("Parameter Settings", paramTab);
			if(hasConstantTab) {
				tabs.add("User Constants",constantTab);
			}

		} else {			
			if (!isCubeContext && !ip.getName().equalsIgnoreCase("DDR")){
				paramTab=new JPanel();
				paramTab.setLayout(LookAndFeelTweaks.createVerticalPercentLayout());
				JLabel warningLabel=new JLabel();
				warningLabel.setBackground(STGraphicChart.getWhiteBackgroundColor());
				warningLabel.setText("<html><b><center>Warning: STM32CubeMX does not support the configuration of this mode of this IP.<br>" +
						"However, this IP can be configured manually.<br></b></html>");
				warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
				warningLabel.setIcon(WARNING_ICON);
				paramTab.add(warningLabel);
				tabs.add("Parameter Settings", paramTab);

			}else{
				List<String> tabNameList = new ArrayList<String>(paramManager.getTabNames());
				for(Iterator<String> iter = tabNameList.iterator();iter.hasNext();) {	
					paramTab=new JPanel();
					paramTab.setLayout(LookAndFeelTweaks.createVerticalPercentLayout());

					String tabName = iter.next();

					JTextArea message = new JTextArea();
					message.setText("Configure the below parameters :");
					LookAndFeelTweaks.makeMultilineLabel(message);
					paramTab.add(message);
					// The given view serves the first tab and each later tab gets a clone.
					// firstCall is a field, so once update() rebuilds the tabs, every tab, the
					// first included, gets a clone of the last view used.
					if(this.useSpecificParamView){
						if(!firstCall){
							ipParametersView=ipParametersView.clone();
						}	
						firstCall = false;
						ipParametersView.setTabName(tabName);
						ipParametersView.refreshAdvancedParameterCbx(tabName);
					}else{
						ipParametersView= new IpParametersView(paramManager, tabName);
					}

					ipParametersView.getTable().setWantsExtraIndent(false);
					paramTab.add(ipParametersView,"*");

					// The tab named "default" is shown under the standard title.
					if(tabName.equals("default")){			
						tabs.add("Parameter Settings", paramTab);
					}else if(externalAppli.isExtAppliTab(tabName)){	
						externalAppli.configureExternalAppli(ipParametersView, ip, externalAppli.getIdFromTabName(tabName));					
						// External application tabs are shown without their prefix: "EA_3_Timing"
						// and "EA_Timing" both become "Timing".
						tabs.add(tabName.replaceFirst("^EA_(\\d+_)?", ""), paramTab);
					}else{
						tabs.add(tabName, paramTab);
					}
					ipParametersTabs.add(ipParametersView);			
				}
			}

			if(hasConstantTab) {
				tabs.add("User Constants",constantTab);
			}

		}
		updateMinimumSize(this, paramTab);
		Set<Map.Entry<String, Component>> set = sharedComponents.entrySet();
		Iterator<Map.Entry<String, Component>> i = set.iterator();
		while(i.hasNext()){
			Map.Entry<String, Component> me = i.next();
			Component tab = me.getValue();
			// For IPs without HAL support or in a PTP synchro mode, only the GPIO shared component
			// gets a tab. This matches the condition of the first warning branch.
			if (!ip.isHalSupported() || ip.getAllModesNameSet().contains("MII_PTP_Synchro") || ip.getAllModesNameSet().contains("RMII_PTP_Synchro")){
				if (me.getKey().equals("GPIO")){
					tabs.add(me.getKey() + " Settings", tab);
					// Firers are registered, once each across rebuilds, so their property events reach
					// propertyChange, where TAB_STATUS_CHANGED refreshes the icons. cleanUp removes them.
					Component propertyChangeFirer = sharedComponentFirers.get(me.getKey());
					if(propertyChangeFirer!=null){
						propertyChangeFirer.removePropertyChangeListener(this);
						propertyChangeFirer.addPropertyChangeListener(this);
					}
					updateMinimumSize(this, tab);
				}
			}else{
				tabs.add(me.getKey() + " Settings", tab);
				Component propertyChangeFirer = sharedComponentFirers.get(me.getKey());
				if(propertyChangeFirer!=null){
					propertyChangeFirer.removePropertyChangeListener(this);
					propertyChangeFirer.addPropertyChangeListener(this);
				}
				updateMinimumSize(this, tab);
			}
		}
		// With a single tab, the pane and the reset button are left out and the last built
		// paramTab is shown on its own.
		if(tabs.getTabCount()>1){
			this.add(tabs,BorderLayout.CENTER);
			this.add(createControlPanel(), BorderLayout.NORTH);
		}else{
			this.add(paramTab,BorderLayout.NORTH);
		}

		// Update the icons of the tabs.
		try {
			updateTabIcons();
		} catch(Exception ex) {
			log.info("Exception in the updateTabIcons");
		}

		String htmlDesc=ip.getLongDescription();
		if (htmlDesc != null && !htmlDesc.isEmpty()){
			try{
				STScrollPane scroll=new STScrollPane();
				if (!htmlDesc.contains(":")){
					htmlDesc="file:///"+MicroXplorer.getHelpInstallationPath().replaceAll("\\\\", "/")+htmlDesc;
				}
				JEditorPane editor = new JEditorPane(htmlDesc);
				editor.setEditable(false);
				scroll.setViewportView(editor);	
				tabs.add("About", scroll);
			}catch(Exception e){

			}
		}

		// add the listener to detect tab change
		try {
			// The listener is registered only after every tab is added. Adding the first tab makes
			// JTabbedPane select it and fire a change, which would otherwise overwrite the stored
			// selection before restoreTheSelectedTab reads it.
			tabs.addChangeListener(tabChangeListener);
		} catch (Exception e) {
			log.error("An exceprion has occuried when trying to rebuild the tab with index: " + tabs.getSelectedIndex());
			e.printStackTrace();
		}
		restoreTheSelectedTab();
	}

	protected void restoreTheSelectedTab() {
		ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
		try {
			String ipName = ip.getName();
			// Same key as saveSelectedTab. It is keyed by IP name, so all instances of one IP
			// share the remembered tab. Index 0 is used when nothing is stored or the title no
			// longer exists.
			String tabTitle = prefs.readString("stm_microxplorer." + ipName + " TabSelected", null);
			log.debug("restore selected tab " + tabTitle + " for " + ipName);	
			int selectedIndex = 0;
			if(tabTitle!=null) {
				for(int i=0;i<tabs.getTabCount();i++) {
					if(tabs.getTitleAt(i).equals(tabTitle)) {
						selectedIndex = i;
						break;
					}
				}
			}		
			log.debug("restore selected tab " + tabTitle + " for " + ipName + " = " + selectedIndex);
			// On an empty pane setSelectedIndex(0) throws. The exception is ignored and nothing is
			// selected.
			tabs.setSelectedIndex(selectedIndex);
		} catch (Exception e) {
		}	
	}

	protected void updateTabIcons() {
		// get the number of tabs.
		int totalTabs = tabs.getTabCount();
		// A panel with only one tab shows paramTab directly instead of the pane, so there is
		// nothing to decorate.
		if(totalTabs == 0 || totalTabs == 1) {
			return;
		}
		// number of parameter tabs, which come first in the tab list.
		int tabNumbers = ipParametersTabs.size();
		for(int i=0;i<tabNumbers;i++) {
			if(ipParametersTabs.get(i)!=null){
				if(this.paramManager.hasOnlyValidValues(ipParametersTabs.get(i).getTabName())) {
					tabs.setIconAt(i, CONFIGOK_ICON);
				} else {
					tabs.setIconAt(i, CONFIGISSUE_ICON);
				}
			}
		}

		// Reset the config state.
		paramManager.setConfigurationState(false);
		// With no parameter views, index 0 still holds the single warning or message tab. It is
		// marked OK and counted so the following indexes stay aligned.
		if(tabNumbers == 0) {
			tabs.setIconAt(0, CONFIGOK_ICON);
			tabNumbers++;
		}
		int k=1;
		if(hasConstantTab) {
			tabs.setIconAt(tabNumbers, CONFIGOK_ICON);
			k=0;
		}
		// Refresh the states of the shared components.
		sharedComponentsStates = paramManager.getSharedComponentsStates();

		// Shared component tabs come after the parameter tabs and, when present, after the User
		// Constants tab. k moves the start back by one when there is no constants tab. With 2
		// parameter tabs and a constants tab, shared tabs start at index 3 and read state j-3.
		// Without the constants tab they start at 2 and read state j-2. The bound on the state
		// list keeps later tabs such as About untouched.
		for(int j=tabNumbers + 1 - k; j < totalTabs && (j - tabNumbers - 1 + k) < sharedComponentsStates.size(); j++) {
			switch(sharedComponentsStates.get(j - tabNumbers - 1 + k)) {
			case "NOT_CONFIGURED":
				tabs.setIconAt(j, TOCONFIGURE_ICON);
				break;
			case "CONFIGURED":
				tabs.setIconAt(j, CONFIGOK_ICON);
				break;
			case "Error":
				tabs.setIconAt(j, CONFIGISSUE_ICON);
				break;
			default:
				break;
			}
		}
	}

	/** Add the tab to the ip tabPanel.*/
	public void addTab(ParamTabInterface tab){
		if(addedTabs==null){
			addedTabs=new ArrayList<>();
		}
		try{
			Component tabUI = tab.getUI();
			// An out-of-range index from the tab is logged and the tab is dropped. It is then not
			// in addedTabs, so it never gets apply, save, cancel or restore.
			tabs.insertTab(tab.getTabTitle(), null,tabUI,
					null, tab.getTabIndex());
			updateMinimumSize(this, tabUI);
			addedTabs.add(tab);
		}
		catch(IndexOutOfBoundsException e){
			log.info("Tab " + tab.getTabTitle() + "cannot be added. "
					+ "IndexOutOfBoundsException: " + tab.getTabIndex());
		}
	}

	/** Performs the refresh of external application tab*/
	public void ExternalAppliPanelRefresh(IpParametersView paramView) {
		paramView.apply();
	}

	/** Performs the apply on the UI of IpPropertyPanel*/
	protected void MainPanelActionApplyPerformed() {
		// The project's modified flag is captured before anything is applied, for
		// getInitiallyModified.
		isProjectInitiallyModified=MicroXplorer.getIMainFrame().getMainPanel().isModified();

		for(IpParametersView paramView : ipParametersTabs){
			paramView.apply();
		}
		constantTab.apply();
		if(addedTabs!=null){
			for(ParamTabInterface tab : addedTabs){
				tab.apply();
			}
		}

		for(ActionDoneListener actionListener : sharedComponentsActions){
			actionListener.done(ActionDoneListener.APPLY, ip);	
		}

		updateTabIcons();
		pluginClass.updateAllDiagram();
	}

	/** Performs the OK on the UI of IpPropertyPanel*/
	protected void MainPanelActionOKPerformed() {

		boolean itsOkWeCanCloseTheDialog = true;
		for(IpParametersView paramView : ipParametersTabs){
			itsOkWeCanCloseTheDialog = paramView.save() && itsOkWeCanCloseTheDialog;
		}
		constantTab.save();
		if(addedTabs!=null){
			for(ParamTabInterface tab : addedTabs){
				tab.save();
			}
		}

		for(ActionDoneListener actionListener : sharedComponentsActions){
			actionListener.done(ActionDoneListener.OK, ip);	
		}
		pluginClass.updateAllDiagram();
		saveSelectedTab();
	}

	/** Performs the cancel on the UI of IpPropertyPanel*/
	protected void CancelActionstoDo() {
		for(IpParametersView paramView : ipParametersTabs){
			paramView.cancel();
		}
		constantTab.cancel();
		if(addedTabs!=null){
			for(ParamTabInterface tab : addedTabs){
				tab.cancel();
			}
		}
		for(ActionDoneListener actionListener : sharedComponentsActions){
			actionListener.done(ActionDoneListener.CANCEL, ip);	
		}
	}

	protected void MainPanelActionCancelPerformed() {
		CancelActionstoDo();
		saveSelectedTab();
	}
	protected void MainPanelActionRestorePerformed() {
		for(IpParametersView paramView : ipParametersTabs){
			paramView.restoreDefaultValues();
		}

		if(addedTabs!=null){
			for(ParamTabInterface paramView : addedTabs){
				paramView.restore();
			}
		}
		for(ActionDoneListener actionListener : sharedComponentsActions){
			// Every shared component listener is cast to IPUIPlugin, so each must be one. NVIC is
			// skipped here and restored once in the next loop, after all other shared components.
			// GPIO additionally receives its shared panel.
			if(!(((IPUIPlugin)actionListener).getIP() instanceof NVICService)){
				if(((IPUIPlugin)actionListener).getIP() instanceof GPIOService){
					//in case of GPPIO, special things must be done, because GPIO is reconfigured based on Select IP.
					JPanel gpioC = (JPanel) sharedComponents.get("GPIO");
					actionListener.done(ActionDoneListener.RESTORE, ip, gpioC);
				}else{
					actionListener.done(ActionDoneListener.RESTORE, ip);  
				}
			}
		}
		for(ActionDoneListener actionListener : sharedComponentsActions){
			if(((IPUIPlugin)actionListener).getIP() instanceof NVICService){
				actionListener.done(ActionDoneListener.RESTORE, ip);  
				break;
			}
		}
		// Views are rebuilt last so they show the restored values.
		for(IpParametersView paramView : ipParametersTabs){
			paramView.rebuild();
		}
	}

	/**Create Control Panel with a reset button*/
	protected JPanel createControlPanel() {
		JPanel buttonPane = new JPanel();
		buttonPane.setBackground(STGraphicChart.getWhiteBackgroundColor());
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

		JButton restoreBtn = new JButton("Reset Configuration");
		restoreBtn.setToolTipText("Restore default values for all IP parameters");
		restoreBtn.addActionListener(new ActionListener() {			
			
			
			@Override
			public void actionPerformed(ActionEvent e) {
				((JButton) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				MainPanelActionRestorePerformed();
				((JButton) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		buttonPane.add(restoreBtn);

		buttonPane.add(Box.createHorizontalGlue());

		return buttonPane;
	}

	public void saveSelectedTab() {
		// A panel shown without its tab pane has no tab selected to remember.
		if(tabs.getSelectedIndex() < 0) {
			return;
		}
		ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
		String ipName = ip.getName();
		String tabTitle = tabs.getTitleAt(tabs.getSelectedIndex());
		log.debug("save selected tab " + tabTitle + " for " + ipName);
		prefs.writeString("stm_microxplorer." + ipName + " TabSelected", tabTitle);		
	}
	/**
	 * The root's minimum size grows to cover the content and never shrinks: a root of 300x200 with
	 * content of 250x400 becomes 300x400.
	 */
	protected void updateMinimumSize(JPanel root, Component content) {
		Dimension cur = root.getMinimumSize();
		Dimension panel = content.getMinimumSize();

		root.setMinimumSize(new Dimension(Math.max(cur.width, panel.width), Math.max(cur.height, panel.height)));
	}
	
	public void update() {
		// Shared components are told to UPDATE before the tabs are rebuilt.
		for(ActionDoneListener actionListener : sharedComponentsActions) {
			actionListener.done(ActionDoneListener.UPDATE, ip);  
		}

		// Old components and views are discarded so createTabs does not add to stale ones.
		this.removeAll();
		ipParametersTabs.clear();
		createTabs();	
	}

	/** Utility Method to return the isProjectInitialyModified value*/
	public static boolean getInitiallyModified() {
		return isProjectInitiallyModified;
	}

	public ParamManager getParamManager() {
		return paramManager;
	}

	public void setParamManager(ParamManager paramManager) {
		this.paramManager = paramManager;
	}

	public IpParametersView getIpParametersView() {
		return ipParametersView;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String eventId = evt.getPropertyName();
		if("TAB_STATUS_CHANGED".equals(eventId)) {
			updateTabIcons();
		} else if("EventMcuSetBSP".equals(eventId)) {
			// The old value must be a String holding an IP name. Only the panel of that IP
			// rebuilds.
			if(ip.getName().contentEquals((String) evt.getOldValue())) {
				update();
			}
		}
	}
}
