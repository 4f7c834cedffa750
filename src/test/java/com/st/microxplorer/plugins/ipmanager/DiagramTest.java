/*
 * Drives the block diagram through TestProject's statically imported helpers: each test opens the
 * demo project, sometimes with extra settings, then checks columns, button icons, tooltips and
 * enabled states. Further tests cover published panels, code-generation settings and the diagram's
 * reactions to MxSystem events.
 */
package com.st.microxplorer.plugins.ipmanager;

import static com.st.microxplorer.plugins.ipmanager.TestProject.*;
import static org.junit.Assert.*;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.gui.GroupPanel;
import com.st.microxplorer.plugins.ipmanager.gui.MiddlewareGroupPanel;
import com.st.microxplorer.plugins.ipmanager.gui.ThirdPartyGroupPanel;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.Test;

public class DiagramTest {
	/** The title of each column, with the names of its buttons. */
	private static List<String> columns(BlockDiagram diagram) {
		List<String> columns = new ArrayList<String>();
		for (GroupPanel group : all(diagram, GroupPanel.class, g -> true)) {
			List<String> names = new ArrayList<String>();
			group.getIpBtnList().forEach(b -> names.add(b.getName()));
			columns.add(find(group, JLabel.class, l -> true).getText() + names);
		}
		return columns;
	}

	@Test
	public void openingAHalPartShowsTheUsedIpsInColumnsWithTheirStates() throws Exception {
		BlockDiagram diagram = openDemo();
		// Middleware and third-party bands come first and Application last, each column listing
		// its instances in the order expected here.
		assertEquals(Arrays.asList("Middleware[FREERTOS]", "Third Party[PACK_DEMO]", "Analog[ADC1, DAC]", "Computing[CRC]",
				"Connectivity[ETH, USART2]", "Multimedia[I2S1]",
				"System[CORTEX_M7, DDR, DMA, GPIO, NVIC, RCC, SYS]", "Timers[LPTIM1, TIM2, TIM10]", "Application[GRAPHICS]"),
				columns(diagram));
		// The header row holds the IPs label; both bands must precede it among its siblings, that
		// is, sit above the columns.
		Component header = find(diagram, JLabel.class, l -> l.getText().equals("IPs")).getParent();
		List<Component> top = Arrays.asList(header.getParent().getComponents());
		assertTrue(top.indexOf(find(diagram, MiddlewareGroupPanel.class, p -> true)) < top.indexOf(header));
		assertTrue(top.indexOf(find(diagram, ThirdPartyGroupPanel.class, p -> true)) < top.indexOf(header));
		// Opening enables ADC1's plugin, so it is registered under its instance name.
		assertNotNull(IPUIPlugin.getEnabledPlugin("ADC1"));
		assertEquals("ConfigOK", iconOf(button("ADC1").getIcon()));
		assertEquals("ToConfigureIcon", iconOf(button("USART2").getIcon()));
		assertTrue(button("ADC1").getToolTipText().startsWith("<html>Analog to digital converter 1<br>"));
	}

	@Test
	public void aNonHalPartShowsTheFixedGroupsWithGpioAloneEnabled() throws Exception {
		BlockDiagram diagram = openDemo("hal=false", "family=STM32F1");
		List<String> columns = columns(diagram);
		// A non-HAL STM32F1 part keeps the fixed groups empty except System, which holds GPIO.
		assertTrue(columns.containsAll(Arrays.asList("Analog[]", "Control[]", "Security[]", "Multimedia[]", "Connectivity[]", "System[GPIO]")));
		assertTrue(button("GPIO").isEnabled());
		assertFalse(button("TIM2").isEnabled());
		// A disabled IP explains in its tooltip that the family is not supported.
		assertTrue(button("TIM2").getToolTipText().contains("configuration not supported for STM32F1 family."));
	}

	@Test
	public void buttonStatesFollowTheGivenStatesAndThePluginsDependencies() throws Exception {
		BlockDiagram diagram = openDemo();
		Map<String, String> states = new LinkedHashMap<String, String>();
		states.put("ADC1", "WARNING");
		states.put("TIM2", "NOT_USED");
		// The list gives the messages; ADC1's tooltip ends with the first one.
		diagram.updateBtnsStatus(states, Arrays.asList("first", "second"));
		assertEquals("PeriphWarning", iconOf(button("ADC1").getIcon()));
		assertTrue(button("ADC1").getToolTipText().endsWith("<br>first</html>"));
		assertFalse(button("TIM2").isEnabled());
		diagram.updateBtnsStatus("GPIO", "NOT_USED");
		assertTrue(button("GPIO").getToolTipText().contains("Set at least one pin to configure GPIO."));
		diagram.updateBtnsStatus("NVIC", "Error", "broken");
		diagram.updateBtnsStatus("CORTEX_M7", "Error");
		// Only CORTEX_M7 counts among getErrorIps, though NVIC was also set to Error with a text.
		assertEquals(Arrays.asList("CORTEX_M7"), diagram.getErrorIps());
		// Updating from ADC1 clears NVIC but not CORTEX_M7, which only the update from RCC clears.
		diagram.updateDiagram("ADC1");
		assertEquals("ConfigOK", iconOf(button("NVIC").getIcon()));
		assertEquals("ConfigIssue", iconOf(button("CORTEX_M7").getIcon()));
		diagram.updateDiagram("RCC");
		assertEquals("ConfigOK", iconOf(button("CORTEX_M7").getIcon()));
		diagram.updateAllDiagram();
		// A full update re-enables TIM2 after its NOT_USED state.
		assertTrue(button("TIM2").isEnabled());
	}

	@Test
	public void clickingAnIpPublishesItsPanel() throws Exception {
		BlockDiagram diagram = openDemo();
		Component panel = select("TIM2");
		// Published panels are named "<IP> Configuration", except GPIO's pin panel.
		assertEquals("TIM2 Configuration", panel.getName());
		assertSame(panel, diagram.getIpPanel("TIM2"));
		assertNotNull(mainPanel(diagram.getIpCreatedPanel("TIM2")));
		assertEquals("Pin Configuration", select("GPIO").getName());
		Component dac = diagram.getIpCreatedPanel(select("DAC").getName().replace(" Configuration", ""));
		assertTrue(dac instanceof MainPanel);
		// Selecting DAC again must reuse the panel created the first time.
		select("DAC");
		assertSame(dac, diagram.getIpCreatedPanel("DAC"));
		assertNotNull(find(select("CRC"), JLabel.class, l -> l.getText().contains("no parameters")));
	}

	@Test
	public void readinessAndConfigurationErrorsFollowTheStates() throws Exception {
		List<Object> errors = new ArrayList<Object>();
		PropertyChangeListener listener = e -> {
			if (e.getPropertyName().equals("EventGuiConfigurationError")) {
				errors.add(e.getNewValue());
			}
		};
		MxSystem.getMxSystem().addPropertyChangeListener(listener);
		// The added TIM10 Prescaler definition must leave TIM10 as the only IP in an error state,
		// with the last configuration-error event true.
		openDemo("TIM10.param.Prescaler=default|x|0..65535|false");
		MxSystem.getMxSystem().removePropertyChangeListener(listener);
		assertTrue(mcu.getIP("ADC1").isReadyForCodeGeneration());
		assertFalse(mcu.getIP("USART2").isReadyForCodeGeneration());
		assertFalse(mcu.getIP("TIM10").isReadyForCodeGeneration());
		assertEquals(Arrays.asList("TIM10"), diagram.getErrorIpStates());
		assertEquals(true, errors.get(errors.size() - 1));
	}

	@Test
	public void aValueTheHostSetsMovesTheButtonTheReadinessAndTheCodeInput() throws Exception {
		BlockDiagram diagram = openDemo();
		select("TIM2");
		// A value set on the IP by the host, not through a panel, must still move USART2's button,
		// its readiness once the status event fires, and the generated settings.
		mcu.getIP("USART2").setParameterValue("WordLength", "8 bits");
		assertEquals("ConfigOK", iconOf(button("USART2").getIcon()));
		fire("EventGuiUpdateIPsStatus", null, null);
		assertTrue(mcu.getIP("USART2").isReadyForCodeGeneration());
		diagram.setSpecificCodeInputsForAllPlugins();
		// Keys join the IP's contexts and instance name, here "CortexM7;:USART2".
		assertEquals("8 bits", diagram.generateCode("out", null).get("CortexM7;:USART2").get("WordLength"));
	}

	@Test
	public void generatedSettingsAreMergedWithContextPrefixes() throws Exception {
		BlockDiagram diagram = openDemo("ADC1.contexts=CortexM7:CUBE,CortexM4:CUBE");
		// No settings exist until the code inputs are taken.
		assertNull(diagram.generateCode("out", null));
		diagram.setSpecificCodeInputsForAllPlugins();
		HashMap<String, HashMap<String, String>> settings = diagram.generateCode("out", null);
		// ADC1's two contexts merge into one key with both prefixes.
		assertEquals("12 bits", settings.get("CortexM7;CortexM4;:ADC1").get("Resolution"));
		assertEquals("0", settings.get("CortexM7;:TIM2").get("Prescaler"));
		assertFalse(settings.containsKey("CortexM7;:ADC2"));
	}

	@Test
	public void partEventsRefreshTheDiagramAndItsPanels() throws Exception {
		BlockDiagram diagram = openDemo();
		Component dac = mainPanel(select("DAC"));
		fire("EventMcuChangeMode", "DAC,TIM2", null);
		select("DAC");
		// A mode change for DAC drops its created panel, so the next select builds a new one.
		assertNotSame(dac, diagram.getIpCreatedPanel("DAC"));
		fire("EventMcuContextChange", "ctx", null);
		assertTrue(CodeGenerator.getRestInstances().contains("DAC"));
		diagram.updateBtnsStatus("TIM2", "Error");
		fire("EventGuiUndoRedo", "TIM2", null);
		// Undo or redo for TIM2 clears its error icon.
		assertEquals("ConfigOK", iconOf(button("TIM2").getIcon()));
		diagram.updateBtnsStatus("TIM2", "Error");
		fire("EventMcuSetIPParameter", "RCC", "HSE");
		// A parameter event from RCC leaves TIM2's error; one from TIM10 clears it.
		assertEquals("ConfigIssue", iconOf(button("TIM2").getIcon()));
		fire("EventMcuSetIPParameter", "TIM10", "Prescaler");
		assertEquals("ConfigOK", iconOf(button("TIM2").getIcon()));
	}

	@Test
	public void thirdPartyRemovalRenameAndCloseProject() throws Exception {
		BlockDiagram diagram = openDemo();
		fire("EventMxSystemIpRenamed", "USART2", "DEBUG_UART");
		// A rename changes the button's text but not its lookup name, and the tooltip still starts
		// with the USART description.
		assertEquals("DEBUG_UART", button("USART2").getText());
		assertTrue(button("USART2").getToolTipText().startsWith("<html>USART<br>Click to configure"));
		fire("EventMcuRemoveThirdParty", null, Arrays.asList("PACK_DEMO"));
		diagram.updateAllDiagram();
		// Removing the pack disables its button after a full update; adding it back re-enables it.
		assertFalse(button("PACK_DEMO").isEnabled());
		fire("EventMcuAddThirdParty", null, "PACK_DEMO");
		diagram.updateAllDiagram();
		assertTrue(button("PACK_DEMO").isEnabled());
		fire("EventMxSystemCloseProject", null, null);
		// Closing the project unregisters the plugins and empties the diagram.
		assertNull(IPUIPlugin.getEnabledPlugin("ADC1"));
		assertEquals(0, diagram.getComponentCount());
	}
}
