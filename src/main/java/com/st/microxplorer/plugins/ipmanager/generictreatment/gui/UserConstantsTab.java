/*
 * Edits an IP's user constants in a two-column table where names are fixed once added and values
 * are edited in place, with the name and value fields feeding Add. The table is the only working
 * copy: apply turns its rows into a map for ip.setUserConstants, and cancel reloads the rows from
 * ip.getUserConstants, which the constructor also does.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The user constants of an IP, by name and value: Add takes a new name, which must be neither empty
 * nor already there, values are edited in place, and Remove drops the selected one. They reach the
 * IP on apply.
 */
public class UserConstantsTab extends JPanel {
	private static final long serialVersionUID = 1L;
	private final IP ip;
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Value" }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}
	};
	private final JTable table = new JTable(model);
	private final JTextField nameField = new JTextField(12);
	private final JTextField valueField = new JTextField(12);
	private final JLabel message = new JLabel(" ");

	public UserConstantsTab(Window owner, ParamManager paramManager, IP ip) {
		super(new BorderLayout());
		this.ip = ip;
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controls.add(new JLabel("Name"));
		controls.add(nameField);
		controls.add(new JLabel("Value"));
		controls.add(valueField);
		JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton addBtn = new JButton("Add");
		addBtn.addActionListener(e -> addConstant());
		actions.add(addBtn);
		JButton removeBtn = new JButton("Remove");
		removeBtn.addActionListener(e -> {
			if (table.getSelectedRow() >= 0) {
				// Nothing happens when no row is selected, since getSelectedRow then gives -1.
				model.removeRow(table.getSelectedRow());
			}
		});
		actions.add(removeBtn);
		actions.add(message);
		add(controls, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(actions, BorderLayout.SOUTH);
		cancel();
	}

	private void addConstant() {
		String name = nameField.getText().trim();
		// Names are trimmed before the checks, so " A" and "A" count as the same constant; the
		// value is taken as typed.
		if (name.isEmpty() || constants().containsKey(name)) {
			message.setText(name.isEmpty() ? "A constant needs a name." : "A constant named " + name + " already exists.");
			return;
		}
		model.addRow(new Object[] { name, valueField.getText() });
		message.setText(" ");
	}

	/**
	 * Rows become a map in table order; a later row with the same name would overwrite an earlier
	 * one, and Add keeps that from happening.
	 */
	private Map<String, String> constants() {
		Map<String, String> constants = new LinkedHashMap<String, String>();
		for (int row = 0; row < model.getRowCount(); row++) {
			constants.put((String) model.getValueAt(row, 0), (String) model.getValueAt(row, 1));
		}
		return constants;
	}

	public void apply() {
		// A value still being typed in a cell is not in the model yet, so it is not applied.
		ip.setUserConstants(constants());
	}

	public void save() {
		apply();
	}

	/** Shows the IP's constants again, dropping what was not applied. */
	public void cancel() {
		// Clearing first keeps rows from piling up when cancel runs more than once.
		model.setRowCount(0);
		ip.getUserConstants().forEach((name, value) -> model.addRow(new Object[] { name, value }));
	}
}
