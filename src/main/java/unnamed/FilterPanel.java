/*
 * Hosts the filter dialog: attach fills a FilterDialog with five filter tabs and a row of four
 * buttons, and the button listeners read and write this panel's package-level fields directly. The
 * incoming settings are read by the tab constructors to pre-check boxes. FilterOkListener replaces
 * them with new settings and sets filtered, after which callers read the result through
 * getSettings and isFiltered. close closes the dialog and unregisters the keyboard handling that
 * refreshKeys registers. The tab fields stay null until attach runs, so every listener depends on
 * attach having been called first.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;

import pl.com.galnolix.keyboard.Shortcut;
import pl.com.galnolix.keyboard.ShortcutHandler;

public class FilterPanel implements FilterPage {

	/**
	 * A single handler passed to both button shortcuts and registered with the keyboard in
	 * refreshKeys.
	 */
	private ShortcutHandler shortcut = new DefaultShortcuts();
	private FilterDialog dialog = null;

	/**
	 * Builds every button in the dialog and gives access to the keyboard that refreshKeys and
	 * refresh use.
	 */
	KeyboardView context = null;

	/**
	 * okStyle and cancelStyle also style the select-all and deselect-all buttons in CityTab and
	 * GroupTab.
	 */
	Action cancelStyle = null;
	Action okStyle = null;

	private Shortcut closeShortcut = null;
	private Shortcut saveShortcut = null;

	private boolean showShortcuts = false;

	PosTypeTab posTypeTab = null;
	PrinterTab printerTab = null;
	GroupTab groupTab = null;
	CityTab cityTab = null;
	ConnectionTab connectionTab = null;

	private String[] cityNames = null;

	private String[] groupNames = null;

	/**
	 * Holds the stored settings on entry, which the tab constructors read; FilterOkListener
	 * replaces them with what the user checked.
	 */
	FilterSettings settings = null;
	/**
	 * FilterOkListener sets this to true; the Close and Clear listeners leave it unchanged.
	 */
	boolean filtered = false;

	FilterPanel(
			KeyboardView context, Action cancelStyle, Action okStyle,
			Action archiveStyle,
			Shortcut closeShortcut,
			Shortcut saveShortcut, boolean showShortcuts,
			String[] cityNames,
			String[] groupNames,
			FilterSettings settings
	) {
		this.context = context;

		this.cancelStyle = cancelStyle;
		this.okStyle = okStyle;
		this.archiveStyle = archiveStyle;

		this.closeShortcut = closeShortcut;
		this.saveShortcut = saveShortcut;

		this.showShortcuts = showShortcuts;

		this.cityNames = cityNames;
		this.groupNames = groupNames;
		this.settings = settings;
	}

	@Override
	public Dimension getSize() {
		return null;
	}

	@Override
	public Point getLocation() {
		return null;
	}

	@Override
	public Component getView() {
		return null;
	}

	@Override
	public boolean isCloseable() {
		return false;
	}

	@Override
	public boolean isModal() {
		return false;
	}

	@Override
	public boolean isMaximized() {
		return false;
	}

	@Override
	public Component getHeader() {
		return null;
	}

	@Override
	public void refreshKeys() {
		context.getKeyboard().register(shortcut);
	}

	@Override
	public void refresh() {
		// close calls this after closing the dialog.
		context.getKeyboard().unregister();
	}

	@Override
	public void setBusy(boolean active) {
	}

	@Override
	public void close(boolean state) {

		// dialog is null before attach and after a first close, so a repeated close only calls
		// refresh again.
		if (dialog != null) dialog.close();
		dialog = null;
		refresh();
	}

	private Action archiveStyle = null;

	@Override
	public void attach(FilterDialog dialog) {
		this.dialog = dialog;

		// The header panel is added empty; the tabs fill the centre and the buttons the south
		// edge.
		this.dialog.setTitle("Filtr ");
		this.dialog.getContentPane().setLayout(new BorderLayout());

		JPanel headerPanel = new JPanel();
		this.dialog.getContentPane().add(BorderLayout.NORTH, headerPanel);
		this.dialog.getContentPane().add(BorderLayout.CENTER, buildTabs());
		this.dialog.getContentPane().add(BorderLayout.SOUTH, buildButtons());
	}

	private JPanel buildTabs() {

		JPanel tabsPanel = new JPanel(new SpringLayout());

		// Tabs are built here, after the constructor has stored settings, because their
		// constructors read owner.settings to pre-check boxes.
		groupTab = new GroupTab(this, groupNames);
		cityTab = new CityTab(this, cityNames);
		printerTab = new PrinterTab(this);
		posTypeTab = new PosTypeTab(this);
		connectionTab = new ConnectionTab(this);

		JPanel topTabPanel = new JPanel();

		topTabPanel.setLayout(new BoxLayout(topTabPanel, BoxLayout.X_AXIS));
		topTabPanel.add(connectionTab.buildTab());
		JTabbedPane posTypePanel = posTypeTab.buildTab();
		posTypePanel.setBorder(
				BorderFactory.createEmptyBorder(0, 10, 0, 0)
		);
		topTabPanel.add(posTypePanel);

		tabsPanel.add(topTabPanel);
		tabsPanel.add(printerTab.buildTab());
		tabsPanel.add(cityTab.buildTab());
		tabsPanel.add(groupTab.buildTab());

		// Two rows by two columns hold the four components added above: the connection and
		// POS-type pair, printers, cities and groups.
		LayoutUtil.makeCompactGrid(tabsPanel, 2, 2, 0, 0, 10, 10);

		JPanel panel = new JPanel(new SpringLayout());

		panel.add(tabsPanel);

		panel.setBorder(
				BorderFactory.createEmptyBorder(0, 15, 0, 5)
		);

		// One column with one row per component; only tabsPanel is added.
		LayoutUtil.makeCompactGrid(panel, panel.getComponentCount(), 1, 0, 0, 10, 10);

		return panel;
	}

	public FilterSettings getSettings() {
		return settings;
	}

	public boolean isFiltered() {
		return filtered;
	}

	private JPanel buildButtons() {
		JPanel buttonPanel = new JPanel(new FlowLayout());
		IconButton okButton = context.buildView(okStyle, IconPosition.ICON_ON_LEFT);
		// The Ok button's shortcut uses saveShortcut, and its description is shown only when
		// showShortcuts is true. saveShortcut and closeShortcut are dereferenced here, so both
		// must be non-null.
		okButton.setShortcut(saveShortcut.getKey(), shortcut, showShortcuts ? saveShortcut.getDescription() : "");
		okButton.setText("Ok");
		okButton.addActionListener(new FilterOkListener(this));
		buttonPanel.add(okButton);

		IconButton saveButton = context.buildView(okStyle, IconPosition.ICON_ON_LEFT);
		saveButton.setText("Zapisz domyślnie");
		saveButton.addActionListener(
				new FilterSaveDefaultListener(this)
		);
		buttonPanel.add(saveButton);

		// Clear only unchecks the tabs; it neither changes settings nor closes the dialog.
		IconButton clearButton = context.buildView(cancelStyle, IconPosition.ICON_ON_LEFT);
		clearButton.setText("Wyczyść");
		clearButton.addActionListener(
				new FilterResetListener(this)
		);
		buttonPanel.add(clearButton);

		IconButton closeButton = context.buildView(cancelStyle, IconPosition.ICON_ON_LEFT);
		closeButton.setShortcut(closeShortcut.getKey(), shortcut, showShortcuts ? closeShortcut.getDescription() : "");
		closeButton.setText("Zamknij");
		closeButton.addActionListener(
				new FilterCloseListener(this)
		);
		buttonPanel.add(closeButton);

		return buttonPanel;
	}
}
