/*
 * Shows a ParamManager's parameters for one tab, or every tab when the tab is null, in a
 * two-column table whose Value cells are edited in place. The anonymous model reads the rows list
 * that rebuild replaces whenever the search text, the advanced checkbox or the tab changes. An
 * edited cell goes straight to ParamManager.setValue, so the IP holds it at once. The button
 * actions all end in valuesChanged, which rebuilds and fires TAB_STATUS_CHANGED from this panel,
 * while ParameterTable paints refused values red through Parameter.accepts.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The parameters of one tab of an IP (all of them without a tab) in a table, with their values
 * edited in place: a search field filters them by name, and a checkbox shows the advanced ones. An
 * edited value reaches the IP through the manager as it is made; a value that is not accepted is
 * shown in red.
 */
public class IpParametersView extends JPanel {
	private static final long serialVersionUID = 1L;
	private final ParamManager paramManager;
	private String tabName;
	private final JTextField searchField = new JTextField(15);
	private final JCheckBox advancedCbx = new JCheckBox("Show advanced parameters");
	/**
	 * Replaced, never edited, by rebuild; the model and the renderer read the field on every call,
	 * so they see the latest list.
	 */
	private List<Parameter> rows = new ArrayList<Parameter>();
	private final AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Parameter" : "Value";
		}

		@Override
		public Object getValueAt(int row, int column) {
			return column == 0 ? rows.get(row).getName() : rows.get(row).getValue();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// setValue writes both the Parameter and the IP, then the row update repaints the row
			// so the renderer can turn it red or back.
			paramManager.setValue(rows.get(row), (String) value);
			fireTableRowsUpdated(row, row);
		}
	};
	/**
	 * Must stay after model: field initializers run in textual order, and ParameterTable hands
	 * model to JTable.
	 */
	private final ParameterTable table = new ParameterTable();

	public IpParametersView(ParamManager paramManager) {
		this(paramManager, null);
	}

	public IpParametersView(ParamManager paramManager, String tabName) {
		super(new BorderLayout());
		this.paramManager = paramManager;
		this.tabName = tabName;
		JPanel filters = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filters.add(new JLabel("Search"));
		filters.add(searchField);
		filters.add(advancedCbx);
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				rebuild();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				rebuild();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				rebuild();
			}
		});
		advancedCbx.addActionListener(e -> rebuild());
		add(filters, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		// Sets the checkbox for this tab, then fills the table once before any search is typed.
		refreshAdvancedParameterCbx(tabName);
		rebuild();
	}

	public ParameterTable getTable() {
		return table;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
		// Only the rows follow the new tab; the checkbox keeps its visibility until
		// refreshAdvancedParameterCbx is called.
		rebuild();
	}

	/** The checkbox is shown only when the tab has advanced parameters. */
	public void refreshAdvancedParameterCbx(String tab) {
		advancedCbx.setVisible(paramManager.getTabParameters(tab).stream().anyMatch(Parameter::isAdvanced));
	}

	/** Reloads the rows: the tab's parameters whose names hold the search text, advanced ones when asked. */
	public void rebuild() {
		// Example: "  Pre " becomes "pre" and keeps Prescaler; an empty search keeps every name,
		// since any string contains "".
		String search = searchField.getText().trim().toLowerCase();
		rows = new ArrayList<Parameter>();
		for (Parameter parameter : paramManager.getTabParameters(tabName)) {
			if ((advancedCbx.isSelected() || !parameter.isAdvanced()) && parameter.getName().toLowerCase().contains(search)) {
				rows.add(parameter);
			}
		}
		model.fireTableDataChanged();
	}

	public void clearSearchTextField() {
		searchField.setText("");
	}

	public String getState() {
		return paramManager.getState(tabName);
	}

	@Override
	public IpParametersView clone() {
		return new IpParametersView(paramManager, tabName);
	}

	/** The edits have reached the IP as they were made: shows the values and tells their state. */
	public void apply() {
		valuesChanged();
	}

	/** Applies, and tells whether every value of the tab is valid. */
	public boolean save() {
		apply();
		// Reads the IP's values, so edits made elsewhere count too; an empty value gives false
		// just as a refused one does.
		return paramManager.hasOnlyValidValues(tabName);
	}

	public void cancel() {
		// Values go back through setValue, so the manager's listeners hear any change of validity.
		paramManager.restoreInitialParam(tabName);
		valuesChanged();
	}

	public void restoreDefaultValues() {
		for (Parameter parameter : paramManager.getTabParameters(tabName)) {
			// One setValue per parameter, so the manager may fire several events during one
			// restore.
			paramManager.setValue(parameter, parameter.getDefaultValue());
		}
		valuesChanged();
	}

	private void valuesChanged() {
		rebuild();
		// With a null old value the event is never dropped as unchanged.
		firePropertyChange("TAB_STATUS_CHANGED", null, tabName);
	}

	/** The table of the view: values that are not accepted are red, and rows may be indented. */
	public class ParameterTable extends JTable {
		private static final long serialVersionUID = 1L;
		private boolean wantsExtraIndent;

		ParameterTable() {
			super(model);
		}

		public void setWantsExtraIndent(boolean wantsExtraIndent) {
			this.wantsExtraIndent = wantsExtraIndent;
		}

		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			Component cell = super.prepareRenderer(renderer, row, column);
			boolean invalid = column == 1 && !rows.get(row).accepts(rows.get(row).getValue());
			// Valid cells get the table's foreground back because renderer components are reused
			// from cell to cell; without it one red cell would leave later ones red.
			cell.setForeground(invalid ? Color.RED : getForeground());
			((JComponent) cell).setBorder(BorderFactory.createEmptyBorder(0, wantsExtraIndent ? 20 : 2, 0, 0));
			return cell;
		}
	}
}
