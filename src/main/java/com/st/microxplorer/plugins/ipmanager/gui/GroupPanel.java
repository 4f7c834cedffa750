/*
 * Draws one IP group as a title strip over a grid of STDiagramButtons, one per instance name. A
 * plain column is set up with setGroupName, setIpLists and createGUI in that order, with one
 * button per row. The protected constructor instead lays out a full-width band at once, with as
 * many buttons per row as the width holds. Both paths end in layOut.
 */
package com.st.microxplorer.plugins.ipmanager.gui;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.stobjects.STDiagramButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** A column of the block diagram: the name of an IP group over a button for each of its IP instances. */
public class GroupPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	protected static final int COLUMN_WIDTH = STGuiConst.resizeInt(130);
	protected static final int ROW_HEIGHT = STGuiConst.resizeInt(32);
	private String groupName;
	private List<STDiagramButton> ipBtnList = new ArrayList<STDiagramButton>();
	private int ipPanelHeight;

	public GroupPanel() {
		setPreferredSize(new Dimension(COLUMN_WIDTH, 0));
	}

	/** A band across the diagram, laid out at once: its title over its buttons in rows of the given width. */
	protected GroupPanel(String groupName, List<String> ips, int width) {
		// Example: if COLUMN_WIDTH came to 130, a width of 400 gives 3 columns, and 7 IPs need
		// (7+2)/3 = 3 rows; an empty list still keeps one row of height.
		int columns = Math.max(1, width / COLUMN_WIDTH);
		setGroupName(groupName);
		setIpLists(ips);
		// Must follow setIpLists, which resets the height to one row per button.
		setIpPanelHeight(Math.max(1, (ips.size() + columns - 1) / columns) * ROW_HEIGHT);
		layOut(columns, width);
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/** One button for each IP instance, named and labelled with it. */
	public void setIpLists(List<String> ips) {
		ipBtnList = new ArrayList<STDiagramButton>();
		for (String ip : ips) {
			STDiagramButton button = new STDiagramButton(ip);
			button.setName(ip);
			ipBtnList.add(button);
		}
		// One row per button, which fits createGUI's single column.
		ipPanelHeight = ipBtnList.size() * ROW_HEIGHT;
	}

	public List<STDiagramButton> getIpBtnList() {
		return ipBtnList;
	}

	public int getIpPanelHeight() {
		return ipPanelHeight;
	}

	public void setIpPanelHeight(int ipPanelHeight) {
		this.ipPanelHeight = ipPanelHeight;
	}

	/** Lays out the group's title over its buttons, at the IP panel's height. */
	public void createGUI() {
		layOut(1, COLUMN_WIDTH);
	}

	private void layOut(int columns, int width) {
		// Clearing first lets the layout run again without stacking a second title and grid.
		removeAll();
		setLayout(new BorderLayout());
		setBackground(STGraphicChart.getWhiteBackgroundColor());
		JLabel title = new JLabel(groupName, SwingConstants.CENTER);
		title.setOpaque(true);
		title.setBackground(STGraphicChart.LightBlue.getColor());
		title.setForeground(STGraphicChart.getWhiteFontColor());
		title.setFont(STFonts.getFONT_SMALL_BOLD());
		title.setPreferredSize(new Dimension(width, ROW_HEIGHT));
		// Zero rows lets the grid grow as many rows as the buttons need; placing it at NORTH keeps
		// the buttons at their own height instead of stretching them over ipPanelHeight.
		JPanel buttons = new JPanel(new GridLayout(0, columns, 2, 2));
		for (STDiagramButton button : ipBtnList) {
			buttons.add(button);
		}
		JPanel ipPanel = new JPanel(new BorderLayout());
		ipPanel.setOpaque(false);
		ipPanel.add(buttons, BorderLayout.NORTH);
		ipPanel.setPreferredSize(new Dimension(width, ipPanelHeight));
		add(title, BorderLayout.NORTH);
		add(ipPanel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(width, ROW_HEIGHT + ipPanelHeight));
	}
}
