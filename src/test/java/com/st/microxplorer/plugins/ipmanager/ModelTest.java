/*
 * Checks ParamManager against the demo part: per-tab validity and state, Cancel restoring the
 * copied values of one tab, a refresh held while BlockDiagram has the control, and one shared
 * order for shared components and their firers, states and actions. Each test starts with
 * openDemo. It replaces TestProject's static mcu, so every IP a test reads comes from a freshly
 * opened project.
 */
package com.st.microxplorer.plugins.ipmanager;

import static com.st.microxplorer.plugins.ipmanager.TestProject.*;
import static org.junit.Assert.*;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ModelTest {
	@Test
	public void validityIsCheckedPerTabAgainstAllowedValuesRangesAndEmptyValues() throws Exception {
		openDemo();
		ParamManager manager = new ParamManager(mcu.getIP("ADC1"));
		List<Object> told = new ArrayList<Object>();
		// Records the new value of every property change. The last assertion expects exactly two
		// notifications over the three setValue calls: false and then true.
		manager.addPropertyChangeListener(e -> told.add(e.getNewValue()));
		// Only index 2 of the IP's parameter list is used as samplingTime. The test expects 480 to
		// be accepted and 481, a non-number and the empty string to be refused.
		Parameter samplingTime = manager.getIpParameters().get(2);
		assertTrue(samplingTime.accepts("480"));
		assertFalse(samplingTime.accepts("481"));
		assertFalse(samplingTime.accepts("fast"));
		assertFalse(samplingTime.accepts(""));
		Parameter resolution = manager.getIpParameters().get(0);
		// Makes the "default" tab Error while EA_1_Calibration still has only valid values, so
		// validity is kept per tab and not for the whole IP.
		manager.setValue(resolution, "9 bits");
		assertEquals("Error", manager.getState("default"));
		assertTrue(manager.hasOnlyValidValues("EA_1_Calibration"));
		// An empty value gives NOT_CONFIGURED, not Error.
		manager.setValue(resolution, "");
		assertEquals("NOT_CONFIGURED", manager.getState("default"));
		manager.setValue(resolution, "8 bits");
		assertTrue(manager.hasOnlyValidValues("default"));
		assertEquals(Arrays.asList(false, true), told);
	}

	@Test
	public void cancelGoesBackToTheCopiedValuesOfItsTab() throws Exception {
		openDemo();
		ParamManager manager = new ParamManager(mcu.getIP("NVIC"));
		// Copies the values that restoreInitialParam goes back to.
		manager.copyInitialParam();
		manager.setValue(manager.getIpParameters().get(0), "Enabled");
		manager.setValue(manager.getIpParameters().get(3), "Enabled");
		// Given the tab name "ADC1", the test expects ADC_IRQn to go back to Disabled while
		// TIM2_IRQn keeps its edit. Only the parameters of the named tab are restored.
		manager.restoreInitialParam("ADC1");
		assertEquals("Disabled", mcu.getIP("NVIC").getParameterValue("ADC_IRQn"));
		assertEquals("Enabled", mcu.getIP("NVIC").getParameterValue("TIM2_IRQn"));
	}

	@Test
	public void aHeldRefreshIsDoneAtTheOutermostReset() throws Exception {
		openDemo();
		IP tim = mcu.getIP("TIM10");
		ParamManager manager = new ParamManager(tim);
		// Two holds are taken. Only the second reset, the outermost, is expected to carry out the
		// refresh asked for in between.
		BlockDiagram.setControlRefParamUpdate();
		BlockDiagram.setControlRefParamUpdate();
		tim.setParameterValue("Prescaler", "9");
		manager.updateIpParameters();
		BlockDiagram.resetControlRefParamUpdate();
		// After one reset a hold is still open, so the manager still shows the old value.
		assertEquals("0", manager.getIpParameters().get(0).getValue());
		BlockDiagram.resetControlRefParamUpdate();
		assertEquals("9", manager.getIpParameters().get(0).getValue());
		// A reset with no hold left. The test expects later updates to refresh at once, so this
		// extra reset must not leave the control held.
		BlockDiagram.resetControlRefParamUpdate();
		tim.setParameterValue("Prescaler", "4");
		manager.updateIpParameters();
		assertEquals("4", manager.getIpParameters().get(0).getValue());
	}

	@Test
	public void sharedComponentsTheirFirersStatesAndActionsKeepOneOrder() throws Exception {
		openDemo();
		ParamManager manager = new ParamManager(mcu.getIP("ADC1"));
		manager.fetchSharedComponents();
		// Keys are expected in the order GPIO then NVIC. The firers map, the enabled plugins and
		// the states below follow that same order.
		assertEquals(Arrays.asList("GPIO", "NVIC"), new ArrayList<String>(manager.getSharedComponents().keySet()));
		assertEquals(manager.getSharedComponents(), manager.getSharedComponentFirers());
		assertEquals(Arrays.asList(IPUIPlugin.getEnabledPlugin("GPIO"), IPUIPlugin.getEnabledPlugin("NVIC")),
				manager.getSharedComponentsActions());
		IpParametersView nvic = (IpParametersView) manager.getSharedComponents().get("NVIC");
		// Puts "99" in row 1, column 1 of the NVIC view. After apply, only NVIC's state is
		// expected to become Error.
		nvic.getTable().setValueAt("99", 1, 1);
		nvic.apply();
		assertEquals(Arrays.asList("CONFIGURED", "Error"), manager.getSharedComponentsStates());
	}
}
