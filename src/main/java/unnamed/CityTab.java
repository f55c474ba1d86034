/*
 * Builds the city part of the filter dialog: one checkbox per city name, laid out three per row in
 * a scrolling grid, with select-all and deselect-all buttons and a label counting checked boxes.
 * The constructor creates the boxes and pre-checks those named in the stored city filter. buildTab
 * then lays them out and creates the label, so it must run before setAllSelected or updateSummary,
 * which both write to that label. getSelected hands the checked names to FilterOkListener.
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

class CityTab {
	/**
	 * One box per entry of cityNames, in the same order; each box's label text is the city name
	 * that getSelected returns.
	 */
	private JCheckBox[] cityBoxes = null;
	/**
	 * Supplies the stored settings read in the constructor, plus the keyboard context and styles
	 * used for the two buttons.
	 */
	final FilterPanel owner;
	private IconButton selectAllButton;
	private IconButton deselectAllButton;
	private JLabel summaryLabel;

	public CityTab(FilterPanel owner, String[] cityNames) {

		this.owner = owner;
		cityBoxes = null;
		cityBoxes = new JCheckBox[cityNames.length];

		NameFilter nameFilter = null;
		// Without stored settings or a city filter, every box starts unchecked.
		if ((owner.settings != null) && (owner.settings.getCityFilter() != null)) {
			nameFilter = owner.settings.getCityFilter();
		}

		for (int c = 0; c < cityNames.length; ++c) {
			cityBoxes[c] = new JCheckBox(cityNames[c]);
			// Each box gets its own listener, so clicking it refreshes the count label.
			cityBoxes[c].addActionListener(new CityCheckListener(this));
			if ((nameFilter != null) && nameFilter.contains(cityNames[c]))
				cityBoxes[c].setSelected(true);
		}
	}

	public JTabbedPane buildTab() {
		JPanel contentPanel = new JPanel(new SpringLayout());

		JPanel citychecksPanel = new JPanel();
		citychecksPanel.setLayout(new SpringLayout());

		// Number of checkbox columns in the city grid.
		int streamCount = 3;
		for (int c = 0; c < cityBoxes.length; ++c) {
			citychecksPanel.add(cityBoxes[c]);
		}

		// pad the last row with hidden boxes so the grid stays full
		if ((citychecksPanel.getComponentCount() % streamCount) != 0) {
			// With 7 cities, 7 % 3 = 1, so 3 - 1 = 2 hidden boxes are added, giving 9 components.
			int diff = citychecksPanel.getComponentCount() % streamCount;
			for (int c = 0; c < (streamCount - diff); ++c) {
				JCheckBox button = new JCheckBox("");
				button.setVisible(false);
				citychecksPanel.add(button);
			}
		}

		// Rows are the component count divided by 3: 9 components give 3 rows. With no cities the
		// count is 0, and so is the row count.
		LayoutUtil.makeCompactGrid(citychecksPanel, citychecksPanel.getComponentCount() / streamCount, streamCount, 10, 0, 5, 5);

		JScrollPane cityPane = new JScrollPane(citychecksPanel);
		cityPane.setPreferredSize(new Dimension(350, 160));
		cityPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		cityPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		cityPane.setBorder(
				BorderFactory.createEmptyBorder(0, 0, 5, 10));

		JPanel buttonPanel = buildButtons();

		JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 7));
		summaryLabel = new JLabel("");
		infoPanel.add(summaryLabel);

		JPanel upperPanel = new JPanel(new SpringLayout());
		upperPanel.add(infoPanel);
		upperPanel.add(buttonPanel);

		LayoutUtil.makeCompactGrid(upperPanel, 1, 2, 0, 0, 0, 0);

		contentPanel.add(upperPanel);
		contentPanel.add(cityPane);
		LayoutUtil.makeCompactGrid(contentPanel, contentPanel.getComponentCount(), 1, 5, 5, 0, 0);

		JTabbedPane cityPane2 = new JTabbedPane();
		cityPane2.add("Miasta", contentPanel);
		cityPane2.setFocusable(false);

		// Sets the label text for the pre-checked boxes now that summaryLabel exists.
		updateSummary();

		return cityPane2;
	}

	private JPanel buildButtons() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));

		// Styles come from the owning panel, the same okStyle and cancelStyle its Ok and Close
		// buttons use.
		selectAllButton = owner.context.buildViewAt(owner.okStyle, IconPosition.ICON_ON_TOP, 40);
		selectAllButton.setPreferredSize(new Dimension(30, 30));
		selectAllButton.addActionListener(new CitySelectAllListener(this));
		selectAllButton.setToolTipText("Zaznacz wszystkie w obrębie filtru");

		deselectAllButton = owner.context.buildViewAt(owner.cancelStyle, IconPosition.ICON_ON_TOP, 40);
		deselectAllButton.addActionListener(new CityDeselectAllListener(this));
		deselectAllButton.setPreferredSize(new Dimension(30, 30));
		deselectAllButton.setToolTipText("Odznacz wszystkie w obrębie filtru");

		buttonPanel.add(selectAllButton);
		buttonPanel.add(deselectAllButton);

		return buttonPanel;
	}

	/**
	 * setSelected does not fire the boxes' action listeners, so the count is refreshed explicitly
	 * here; the select, deselect and reset listeners rely on that.
	 */
	public void setAllSelected(boolean selected) {
		for (int c = 0; c < cityBoxes.length; ++c) {
			cityBoxes[c].setSelected(selected);
		}
		updateSummary();
	}

	/**
	 * Returns the label texts of checked boxes. Two boxes with the same name collapse into one
	 * entry, while updateSummary counts both. An empty set means FilterOkListener adds no city
	 * filter.
	 */
	public Set getSelected() {
		Set<String> result = new HashSet<String>();

		for (JCheckBox cityBox : cityBoxes) {
			if (cityBox.isSelected())
				result.add(cityBox.getText());
		}

		return result;
	}

	final void updateSummary() {
		int sel = 0;
		for (JCheckBox cb : cityBoxes) {
			if (cb.isSelected()) sel++;
		}

		// With none checked, the label shows a fixed text instead of a count; otherwise, e.g. with
		// 3 of 10 checked, it reads "Wybranych miast: 3 z 10".
		if (sel == 0) {
			summaryLabel.setText("Filtr nieaktywny");
			summaryLabel.setForeground(Color.BLUE);
		} else {
			summaryLabel.setText("Wybranych miast: " + sel + " z " + cityBoxes.length);
			summaryLabel.setForeground(Color.BLUE);
		}
	}
}
