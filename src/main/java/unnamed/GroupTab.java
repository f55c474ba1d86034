/*
 * Builds the group part of the filter dialog: one checkbox per group name in a single scrolling
 * column, with select-all and deselect-all buttons and a label counting checked boxes. The
 * constructor pre-checks names found in the stored group filter, and buildTab lays things out and
 * creates the label. getSelected passes the checked names to FilterOkListener. Unlike in CityTab,
 * setAllSelected here does not refresh the label, so its callers call updateSummary themselves.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

class GroupTab {

	/**
	 * One box per entry of groupNames, in order; each box's label text is the name getSelected
	 * returns.
	 */
	private JCheckBox[] groupBoxes = null;
	final FilterPanel owner;
	private IconButton selectAllButton;
	private IconButton deselectAllButton;
	private JLabel summaryLabel;

	public GroupTab(FilterPanel owner, String[] groupNames) {
		this.owner = owner;
		groupBoxes = null;

		NameFilter nameFilter = null;
		// Without stored settings or a group filter, every box starts unchecked.
		if ((owner.settings != null) && (owner.settings.getGroupFilter() != null)) {
			nameFilter = owner.settings.getGroupFilter();
		}

		groupBoxes = new JCheckBox[groupNames.length];
		for (int c = 0; c < groupNames.length; c++) {
			groupBoxes[c] = new JCheckBox(groupNames[c]);
			// Clicking a box refreshes the count through its own listener.
			groupBoxes[c].addActionListener(new GroupChangeListener(this));
			if ((nameFilter != null) && nameFilter.contains(groupNames[c]))
				groupBoxes[c].setSelected(true);
		}
	}

	public JTabbedPane buildTab() {
		JPanel contentPanel = new JPanel(new SpringLayout());
		JPanel groupchecksPanel = new JPanel(new SpringLayout());

		for (JCheckBox groupBox : groupBoxes) {
			groupchecksPanel.add(groupBox);
		}

		JPanel buttonPanel = buildButtons();

		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 7));

		summaryLabel = new JLabel("");
		titlePanel.add(summaryLabel);

		JPanel upperPanel = new JPanel(new SpringLayout());
		upperPanel.add(titlePanel);
		upperPanel.add(buttonPanel);

		LayoutUtil.makeCompactGrid(upperPanel, 1, 2, 0, 0, 0, 0);

		// One column with a row per group, so 5 groups give 5 rows. Unlike the city grid, no
		// padding is needed because a single column always divides evenly.
		LayoutUtil.makeCompactGrid(groupchecksPanel, groupchecksPanel.getComponentCount(), 1, 0, 0, 3, 5);

		JScrollPane groupPane = new JScrollPane(groupchecksPanel);
		groupPane.setPreferredSize(new Dimension(200, 160));
		groupPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		groupPane.setBorder(
				BorderFactory.createEmptyBorder(0, 0, 5, 10)
		);

		contentPanel.add(upperPanel);
		contentPanel.add(groupPane);
		LayoutUtil.makeCompactGrid(contentPanel, contentPanel.getComponentCount(), 1, 5, 5, 0, 10);

		JTabbedPane groupTabPane = new JTabbedPane();
		groupTabPane.add("Grupy sklepów:", contentPanel);
		groupTabPane.setFocusable(false);

		// summaryLabel exists only from this point on, so updateSummary and clearSelection need
		// buildTab to have run first.
		updateSummary();

		return groupTabPane;
	}

	/**
	 * An empty result means FilterOkListener adds no group filter; boxes sharing a name yield one
	 * entry.
	 */
	public Set getSelected() {
		Set<String> result = new HashSet<String>();

		for (JCheckBox groupBox : groupBoxes) {
			if (groupBox.isSelected())
				result.add(groupBox.getText());
		}

		return result;
	}

	/**
	 * Unlike setAllSelected, this refreshes the count here, and FilterResetListener relies on
	 * that.
	 */
	public void clearSelection() {
		for (JCheckBox groupBox : groupBoxes) {
			groupBox.setSelected(false);
		}
		updateSummary();
	}

	private JPanel buildButtons() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));

		selectAllButton = owner.context.buildViewAt(owner.okStyle, IconPosition.ICON_ON_TOP, 40);
		selectAllButton.setPreferredSize(new Dimension(30, 30));
		selectAllButton.addActionListener(new GroupSelectAllListener(this));
		selectAllButton.setToolTipText("Zaznacz wszystkie w obrębie filtru");

		deselectAllButton = owner.context.buildViewAt(owner.cancelStyle, IconPosition.ICON_ON_TOP, 40);
		deselectAllButton.addActionListener(new GroupDeselectAllListener(this));
		deselectAllButton.setPreferredSize(new Dimension(30, 30));
		deselectAllButton.setToolTipText("Odznacz wszystkie w obrębie filtru");

		buttonPanel.add(selectAllButton);
		buttonPanel.add(deselectAllButton);

		return buttonPanel;
	}

	/**
	 * With none checked, the label shows a fixed text; otherwise, e.g. with 2 of 6 checked, it
	 * reads "Wybrano 2 z 6".
	 */
	final void updateSummary() {
		int sel = 0;
		for (JCheckBox cb : groupBoxes) {
			if (cb.isSelected()) sel++;
		}
		if (sel == 0) {
			summaryLabel.setText("Filtr nieaktywny");
			summaryLabel.setForeground(Color.BLUE);
		} else {
			summaryLabel.setText("Wybrano " + sel + " z " + groupBoxes.length);
			summaryLabel.setForeground(Color.BLUE);
		}
	}

	/**
	 * setSelected does not fire the boxes' action listeners, and this method does not call
	 * updateSummary, so the label is stale until the caller refreshes it.
	 */
	public void setAllSelected(boolean b) {
		for (int i = 0; i < groupBoxes.length; i++) {
			groupBoxes[i].setSelected(b);
		}
	}
}
