/*
 * Builds the printer type tab of the filter panel. The constructor collects the distinct non-empty
 * types of all registered POS records and creates one checkbox per type, pre-checking types in the
 * saved printer filter; buildTab lays the boxes out, and getSelected and clearSelection read or
 * reset them.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;

/**
 * Zakładka filtra: typy drukarek (typy kas, np. DF_PC_POS_7) kas wczytanych z serwerów
 */
class PrinterTab {

	final FilterPanel owner;
	private JCheckBox[] printerBoxes = null;

	public PrinterTab(FilterPanel owner) {
		this.owner = owner;
		// TreeSet drops duplicate types and keeps them in natural String order, which fixes the
		// checkbox order.
		Set types = new TreeSet();
		Iterator it = Registry.getInstance().getPosIndex().getRecords().iterator();
		while (it.hasNext()) {
			String type = ((PosRecord) it.next()).getConfig().getType();
			if (type.length() > 0) {
				types.add(type);
			}
		}
		// Without saved settings or a printer filter, every box starts unchecked.
		NameFilter filter = owner.settings == null ? null : owner.settings.getPrinterFilter();
		printerBoxes = new JCheckBox[types.size()];
		int c = 0;
		for (Object type : types) {
			printerBoxes[c] = new JCheckBox((String) type);
			if (filter != null && filter.contains(type)) {
				printerBoxes[c].setSelected(true);
			}
			c++;
		}
	}

	public JTabbedPane buildTab() {
		JPanel contentPanel = new JPanel(new SpringLayout());
		for (JCheckBox box : printerBoxes) {
			contentPanel.add(box);
		}
		// One column with one row per checkbox, with 5-pixel offsets and row padding.
		LayoutUtil.makeCompactGrid(contentPanel, printerBoxes.length, 1, 5, 5, 0, 5);
		JTabbedPane printerPane = new JTabbedPane();
		printerPane.add("Typ drukarki", contentPanel);
		printerPane.setFocusable(false);
		return printerPane;
	}

	/**
	 * Labels equal the type strings, so the result holds the same values the constructor
	 * collected.
	 */
	public Set getSelected() {
		Set<String> result = new HashSet<String>();
		for (JCheckBox box : printerBoxes) {
			if (box.isSelected())
				result.add(box.getText());
		}
		return result;
	}

	public void clearSelection() {
		for (JCheckBox box : printerBoxes) {
			box.setSelected(false);
		}
	}
}
