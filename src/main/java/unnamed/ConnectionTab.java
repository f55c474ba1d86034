/*
 * Builds the connection-state part of the filter dialog from four fixed checkboxes, each tied to
 * one ConnectionState value. The constructor pre-checks boxes whose state is in the stored
 * connection filter, and buildTab stacks them in one column inside a scroll pane. getSelected
 * turns the checked boxes back into states for FilterOkListener, and clearSelection unchecks them
 * all for FilterResetListener. The box-to-state pairing is written out twice, in the constructor
 * and in getSelected, and both places must use the same pairs.
 */
package unnamed;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

class ConnectionTab {
	final FilterPanel owner;
	/**
	 * Each box is created once in the constructor and added to the panel in buildTab, so all four
	 * are non-null after construction.
	 */
	private JCheckBox connectedBox = null;
	private JCheckBox disconnectedBox = null;
	private JCheckBox errorOnServerBox = null;
	private JCheckBox errorArchiverBox = null;

	public ConnectionTab(FilterPanel owner) {
		this.owner = owner;
		connectedBox = null;
		disconnectedBox = null;
		errorOnServerBox = null;
		errorArchiverBox = null;

		ConnectionFilter connectionFilter = null;
		// Without stored settings or a connection filter, all four boxes start unchecked.
		if ((owner.settings != null) && (owner.settings.getConnectionFilter() != null)) {
			connectionFilter = owner.settings.getConnectionFilter();
		}

		connectedBox = new JCheckBox("Połączony");
		if ((connectionFilter != null) && connectionFilter.contains(ConnectionState.Connected)) {
			connectedBox.setSelected(true);
		}

		disconnectedBox = new JCheckBox("Rozłączony");
		if ((connectionFilter != null) && connectionFilter.contains(ConnectionState.DisConnected)) {
			disconnectedBox.setSelected(true);
		}

		errorOnServerBox = new JCheckBox("Błedy kryt.");
		if ((connectionFilter != null) && connectionFilter.contains(ConnectionState.ErrorOnServer)) {
			errorOnServerBox.setSelected(true);
		}

		errorArchiverBox = new JCheckBox("Błedy archiw.");
		if ((connectionFilter != null) && connectionFilter.contains(ConnectionState.ErrorOnServerArchiver)) {
			errorArchiverBox.setSelected(true);
		}
	}

	public JTabbedPane buildTab() {
		JPanel contentPanel = new JPanel(new SpringLayout());

		JPanel connectionStatePanel = new JPanel(new SpringLayout());

		connectionStatePanel.add(connectedBox);
		connectionStatePanel.add(disconnectedBox);
		connectionStatePanel.add(errorOnServerBox);
		connectionStatePanel.add(errorArchiverBox);
		// One column with as many rows as boxes were added above, here 4.
		LayoutUtil.makeCompactGrid(connectionStatePanel, connectionStatePanel.getComponentCount(), 1, 0, 0, 0, 0);

		JScrollPane statePane = new JScrollPane(connectionStatePanel);
		statePane.setPreferredSize(new Dimension(125, 50));
		statePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		statePane.setBorder(
				BorderFactory.createEmptyBorder(0, 0, 5, 5)
		);

		contentPanel.add(statePane);
		LayoutUtil.makeCompactGrid(contentPanel, 1, 1, 5, 5, 0, 10);

		JTabbedPane statePane2 = new JTabbedPane();
		statePane2.add("Stan komunikacji", contentPanel);
		statePane2.setFocusable(false);

		return statePane2;
	}
	
	/**
	 * Returns an empty set when nothing is checked, in which case FilterOkListener adds no
	 * connection filter. For example, checking only the two error boxes yields {ErrorOnServer,
	 * ErrorOnServerArchiver}.
	 */
	public Set getSelected() {
		Set<ConnectionState> result = new HashSet<ConnectionState>();

		if (connectedBox.isSelected())
			result.add(ConnectionState.Connected);
		if (disconnectedBox.isSelected())
			result.add(ConnectionState.DisConnected);
		if (errorOnServerBox.isSelected())
			result.add(ConnectionState.ErrorOnServer);
		if (errorArchiverBox.isSelected())
			result.add(ConnectionState.ErrorOnServerArchiver);

		return result;
	}

	/**
	 * This tab has no count label, so nothing needs refreshing after unchecking.
	 */
	public void clearSelection() {
		connectedBox.setSelected(false);
		disconnectedBox.setSelected(false);
		errorOnServerBox.setSelected(false);
		errorArchiverBox.setSelected(false);
	}
}
