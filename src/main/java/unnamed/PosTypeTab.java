/*
 * Builds the POS-type part of the filter dialog from six fixed checkboxes, each paired with one
 * PosType value. The constructor pre-checks boxes whose type is in the stored POS-type filter, and
 * buildTab places them in a 3 by 2 grid. getSelected maps checked boxes back to types for
 * FilterOkListener, and clearSelection unchecks them for FilterResetListener. The pairing appears
 * in both the constructor and getSelected and must match in both places.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;

class PosTypeTab {
	final FilterPanel owner;
	private JCheckBox miniMarketBox = null;
	private JCheckBox pcPos7Box = null;
	private JCheckBox pcGastronomBox = null;
	private JCheckBox pcGastronomNetBox = null;
	private JCheckBox pcPetrolBox = null;
	private JCheckBox mposBox = null;

	public PosTypeTab(FilterPanel owner) {
		this.owner = owner;
		miniMarketBox = null;
		pcPos7Box = null;
		pcGastronomBox = null;
		pcGastronomNetBox = null;
		pcPetrolBox = null;
		mposBox = null;

		PosTypeFilter posTypeFilter = null;
		// Without stored settings or a POS-type filter, all six boxes start unchecked.
		if ((owner.settings != null) && (owner.settings.getPosTypeFilter() != null)) {
			posTypeFilter = owner.settings.getPosTypeFilter();
		}

		miniMarketBox = new JCheckBox("Mini Market");
		if ((posTypeFilter != null) && posTypeFilter.contains(PosType.MiniMarket)) {
			miniMarketBox.setSelected(true);
		}

		pcPos7Box = new JCheckBox("PCPos7");
		if ((posTypeFilter != null) && posTypeFilter.contains(PosType.PcPos7)) {
			pcPos7Box.setSelected(true);
		}

		pcGastronomBox = new JCheckBox("PC Gastronom");
		if ((posTypeFilter != null) && posTypeFilter.contains(PosType.PcPos7Gastronom)) {
			pcGastronomBox.setSelected(true);
		}

		pcGastronomNetBox = new JCheckBox("PC Gastronom Net");
		if ((posTypeFilter != null) && posTypeFilter.contains(PosType.PcPos7GastronomNet)) {
			pcGastronomNetBox.setSelected(true);
		}

		// This box's label differs from its paired value, PosType.PcPos7Petrol.
		pcPetrolBox = new JCheckBox("PcPetrol");
		if ((posTypeFilter != null) && posTypeFilter.contains(PosType.PcPos7Petrol)) {
			pcPetrolBox.setSelected(true);
		}

		// This box's label differs from its paired value, PosType.AndroPos.
		mposBox = new JCheckBox("MPos");
		if ((posTypeFilter != null) && posTypeFilter.contains(PosType.AndroPos)) {
			mposBox.setSelected(true);
		}
	}

	public JTabbedPane buildTab() {
		JPanel contentPanel = new JPanel(new SpringLayout());

		JPanel typeChecksPanel = new JPanel(new SpringLayout());

		typeChecksPanel.add(miniMarketBox);
		typeChecksPanel.add(pcPos7Box);
		typeChecksPanel.add(pcGastronomBox);
		typeChecksPanel.add(pcGastronomNetBox);
		typeChecksPanel.add(pcPetrolBox);
		typeChecksPanel.add(mposBox);
		// 3 rows times 2 columns equals the six boxes added above.
		LayoutUtil.makeCompactGrid(typeChecksPanel, 3, 2, 0, 0, 0, 0);

		contentPanel.add(typeChecksPanel);
		LayoutUtil.makeCompactGrid(contentPanel, 1, 1, 5, 5, 0, 10);

		JTabbedPane posTypePane = new JTabbedPane();
		posTypePane.add("Typ stanowiska", contentPanel);
		posTypePane.setFocusable(false);

		return posTypePane;
	}

	/**
	 * Returns an empty set when nothing is checked, so no POS-type filter is added. For example,
	 * checking MPos and PcPetrol gives {AndroPos, PcPos7Petrol}.
	 */
	public Set getSelected() {
		Set<PosType> result = new HashSet<PosType>();

		if (miniMarketBox.isSelected())
			result.add(PosType.MiniMarket);
		if (pcPos7Box.isSelected())
			result.add(PosType.PcPos7);
		if (pcGastronomBox.isSelected())
			result.add(PosType.PcPos7Gastronom);
		if (pcGastronomNetBox.isSelected())
			result.add(PosType.PcPos7GastronomNet);
		if (pcPetrolBox.isSelected())
			result.add(PosType.PcPos7Petrol);
		if (mposBox.isSelected())
			result.add(PosType.AndroPos);

		return result;
	}

	/**
	 * This tab has no count label, so nothing is refreshed.
	 */
	public void clearSelection() {
		miniMarketBox.setSelected(false);
		pcPos7Box.setSelected(false);
		pcGastronomBox.setSelected(false);
		pcGastronomNetBox.setSelected(false);
		pcPetrolBox.setSelected(false);
		mposBox.setSelected(false);
	}
}
