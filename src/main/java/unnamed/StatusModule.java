/*
 * Builds a Swing status screen inside a FilterDialog that shows tiles for point-of-sale terminals,
 * shops and shop groups, and lets the user switch, drill into and filter those views. attach must
 * run first: it stores the host, builds the centre panel (view combo, back button, filter
 * controls, tile area) and the east panel, syncs the combo with the current view and starts a
 * daemon LoaderTask thread. loadData fills parallel maps of tiles and records from the registry
 * indexes, plus a shop-to-group-names index, and creates the comparator factory. applyView then
 * picks records from those maps by view type and FilterSettings, sorts them and refills tilePanel
 * with the cached tiles. close stops the loader, waits up to five seconds and shuts down the
 * registry and modules.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

import pl.com.galnolix.keyboard.Shortcut;
import pl.com.galnolix.keyboard.ShortcutHandler;

/**
 * Panel statusu komunikacji kas i sklepów
 */
class StatusModule implements FilterPage {
        FilterDialog host = null;
	private ProgressDialog progressDialog = null;
        KeyboardView dialogs = null;
    /**
     * Keyed by posKey; holds the same keys as posRecords, so a record found in one map can fetch
     * its tile from the other.
     */
    HashMap posTiles = new HashMap();
    /**
     * Keyed by the shop id as a string (keyOf), the same keys as shopRecords.
     */
    HashMap shopTiles = new HashMap();
    /**
     * Keyed by group name (groupKey); a later group with the same name replaces the earlier entry
     * here and in groupRecords.
     */
    HashMap groupTiles = new HashMap();
    HashMap posRecords = new HashMap();
    HashMap shopRecords = new HashMap();
    /**
     * Maps a shop id string to an ArrayList of names of the groups containing that shop, e.g. "12"
     * -> ["A", "B"]; the group filters in applyView read it.
     */
    HashMap groupMembers = new HashMap();
    private HashMap groupRecords = new HashMap();
    private LoaderTask loader = null;
	private Thread loaderThread = null;
	Thread worker = null;
        JPanel tilePanel = null;
        JPanel toolbar = null;
        ScrollPane tileScroll = null;
        private IconButton viewButton = null;
	IconButton clearFilterButton = null;
        private IconButton filterButton = null;
        JLabel filterLabel = null;
	private Action closeAction = null;
	Action configAction = null;
	Action filterAction = null;
        Action statusAction = null;
	private Action sortAction = null;
	Action showFilterAction = null;
	private Action viewAction = null;
private javax.swing.ImageIcon icon;
	Shortcut closeKey = null;
	private Shortcut configKey = null;
	Shortcut statusKey = null;
    Shortcut viewKey = null;
	private Shortcut sortKey = null;
	private Shortcut filterKey = null;
	private Shortcut resetKey = null;
private Dimension posTileSize = new Dimension(140, 100);
private Dimension shopTileSize = new Dimension(140, 100);
private Dimension groupTileSize = new Dimension(140, 100);
	/**
	 * One handler instance is shared by the filter buttons' shortcuts and refreshKeys, so
	 * shortcuts registered either way reach the same object.
	 */
	private ShortcutHandler keyHandler = new DefaultShortcuts();
	/**
	 * Extra pixels added to both dimensions of each vertical scroll bar's preferred size, e.g. a
	 * 17-pixel-wide bar is requested as 23.
	 */
	private int scrollbarPad = 6;
	private Font titleFont = null;
	private ActionListener closeListener = null;
	private StatusBar statusBar = null;
	private AuditSource auditSource = null;
	ComparatorFactory sorter = null;
	UndoStack viewSelector = null;
	private Font headerFont = null;
	private Font buttonFont = null;
	private Font groupFont = null;
        StatusIndicator statusIndicator = null;
	JComboBox viewCombo = null;
	/**
	 * True only while selectView is setting the combo index, so any combo listener fired by that
	 * call can tell it from a user choice.
	 */
	boolean updatingCombo = false;
	/**
	 * Parallel to viewModes: the label at index i names the mode at index i.
	 */
	private String[] viewLabels = null;
	ViewType[] viewModes = null;
	FilterSettings filterState = null;
    /**
     * volatile so a write from one thread is seen by reads in other threads without extra locking.
     */
    volatile boolean stopRequested = false;

	
    StatusModule (KeyboardView dialogs,
		Action closeAction,
		Action filterAction,
		Action configAction,
		Action statusAction,
		Action sortAction,
		Action showFilterAction,
		Action viewAction,
		Shortcut closeKey,
		Shortcut configKey,
		Shortcut statusKey,
		Shortcut sortKey,
		Shortcut filterKey,
		Shortcut viewKey,
        Font titleFont,
        ProgressDialog progressDialog,
		ActionListener closeListener, StatusBar statusBar, AuditSource auditSource,
        javax.swing.ImageIcon icon) 
{

		this.progressDialog = progressDialog;
                this.dialogs = dialogs;
		this.closeAction = closeAction;
		this.filterAction = filterAction;
		this.statusAction = statusAction;
		this.sortAction = sortAction;
		this.configAction = configAction;
		this.showFilterAction = showFilterAction;
		this.viewAction = viewAction;
this.icon = icon;
		this.closeKey = closeKey;
		this.statusKey = statusKey;
		this.configKey = configKey;
		this.sortKey = sortKey;
		this.filterKey = filterKey;
		this.resetKey = Shortcuts.RESET;
		this.viewKey = viewKey;
		this.titleFont = titleFont;
		headerFont = new Font("Arial", Font.PLAIN, 12);
		buttonFont = new Font("Arial", Font.PLAIN, 12);
		groupFont = new Font("Arial", Font.PLAIN, 12);
        // All three tile sizes take the same Settings value, replacing the 140x100 field defaults.
        posTileSize = Settings.getInstance().getTileSize();
        shopTileSize = Settings.getInstance().getTileSize();
        groupTileSize = Settings.getInstance().getTileSize();
		this.closeListener = closeListener;
		this.statusBar = statusBar;
		this.auditSource = auditSource;
		// The filter starts from the stored filter configuration, so a saved filter is active
		// before the first view is drawn.
		filterState = new FilterSettings(Config.getFilterConfig());
		// statusBar must not be null, since it is cleared here unconditionally.
		statusBar.setText("");
	}
	
	/**
	 * Zamknięcie modułu
	 */
    @Override
    public void close (boolean silent)
	{
    // With silent false the user must confirm; any answer other than YES returns before anything
    // is stopped.
    if (!silent && dialogs.ask("Pytanie", "Czy chcesz zakończyć działanie aplikacji ?") != YesNoOption.YES) return;

		if (loader != null) 
		{
			loader.stop();
		}

		//	Czekamy na zakończenie loadera, max 5 sekund
		if (loaderThread != null) 
		{
			// Polls up to 20 times every 250 ms, about five seconds in all; at least one sleep
			// happens even if the thread has already ended, and an interrupt is only printed
			// before polling goes on.
			for (int i = 0; i < 20; i++) 
			{
				try 
				{
					Thread.sleep(250);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				if (!loaderThread.isAlive()) 
				{
					break;
				}
			}
		}
		//	Zamyka wszystko w Registry
		Registry.getMain().shutdown();
		//	Zamyka pozostałe moduły
		Shutdownable[] mods = Registry.getModules();
		for (int i = 0; i < mods.length; i++) 
		{
			mods[i].shutdown();
		}
// host is set only by attach, so close assumes attach has already run.
host.close();
		if (this.closeListener != null) 
		{
			// The listener receives a null event, so it must not rely on the event argument.
			this.closeListener.actionPerformed(null);
		}
	}
	
	@Override
	public void refresh()
	{
		dialogs.getKeyboard().release();
	}
	
	/**
	 * Uruchamia wątek ładujący dane
	 */
     private void startLoader() 
	{
        // Guards against starting a second loader thread while a LoaderTask already exists.
        if (loader != null) return;

		loader = new LoaderTask(this, auditSource);
		loaderThread = new Thread(loader);
		// A daemon thread does not keep the JVM running once the other threads have finished.
		loaderThread.setDaemon(true);
		loaderThread.start();
	}
	
	/**
	 * Tworzy unikalny klucz PosRecord-a w hashmapie posRecords
	 */
    private String posKey (PosRecord pos)
	{
		// Combines the Pos constant's string form, an underscore and the record id, so POS keys
		// differ in form from the plain numeric shop keys.
		return AuditSource.Pos.toString() + "_" + Integer.toString(pos.getId());
	}

	/**
	 * Generyczna metoda generowania UID dla wpisów w hashmapach
	 */
    private String keyOf (Integer uid)
	{
		// Integer 12 gives "12"; a null uid gives the string "null", because
		// String.valueOf(Object) is chosen.
		return java.lang.String.valueOf(uid);
	}
	
	/**
	 * Nazwa klucza w zależności od grupy
	 */
    private String groupKey (GroupRecord groupRec)
	{
		// Groups are keyed by name alone, so two groups with the same name share one key.
		return String.valueOf(groupRec.getName());
	}
   
    @Override
    public void attach (FilterDialog container) throws FilterException
	{
        // host must be stored first, because buildTilePanel and buildEastPanel add their
        // components to its content pane.
        host = container;
    host.getContentPane().setLayout(new BorderLayout());

        // Only the Pos and Sklep sources set a title; any other source leaves the host title
        // unchanged.
        if (auditSource == AuditSource.Pos) {
        	host.setTitle("Status komunikacji kas z ScServerem");
	    }
	    else if (auditSource == AuditSource.Sklep) {
            host.setTitle("Sklepy podłączone przez jpcmrepl-a");
        }

	// The indicator must exist before buildTilePanel, because buildFilterPanel places it in the
	// right-hand part of the filter bar.
	statusIndicator = new StatusIndicator(dialogs, headerFont, "ScStatus", 4, statusAction, statusKey, icon);
        
    	buildTilePanel();
	buildEastPanel();
	// buildTilePanel has already created viewSelector and the combo, which both this call and
	// updateViewButton need.
	selectViewCombo();
	updateViewButton();
	startLoader();
	}
	
	/**
	 * Buduje panel z kafelkami
	 */
    private void buildTilePanel () throws FilterException 
	{
		try 
		{
			// Shows 50% in the progress dialog while the panel is built.
			setProgress("Przygotowanie panelu", 50);
			tilePanel = new JPanel (new ColumnLayout(2, 1, Orientation.Horizontal, false, null, null));
			viewSelector = new UndoStack(this);
			// POS_ALL is the fallback when Settings names no default view.
			ViewType widok = ViewType.POS_ALL;
			if (Settings.getInstance().getDefaultView() != null) 
			{
				widok = ViewTypes.fromName(Settings.getInstance().getDefaultView());
			}
			// The first snapshot becomes the current view that refreshAll and selectViewCombo
			// read.
			viewSelector.push(new NodeSnapshot(this, widok));
			
			JPanel mainPanel = new JPanel(new BorderLayout());
			JScrollPane panel = new JScrollPane(tilePanel);
			panel.setPreferredSize(new Dimension(800, 600));
			panel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			panel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			Dimension vsbSize = panel.getVerticalScrollBar().getPreferredSize();
			panel.getVerticalScrollBar().setPreferredSize(new Dimension(vsbSize.width + scrollbarPad, vsbSize.height + scrollbarPad));
			mainPanel.add(buildFilterPanel(), BorderLayout.NORTH);
			mainPanel.add(panel, BorderLayout.CENTER);
			// Lays out the filter bar and the scroll pane as two rows in one column with no
			// padding.
			LayoutUtil.makeCompactGrid(mainPanel, 2, 1, 0, 0, 0, 0);
			
			host.getContentPane().add(mainPanel, BorderLayout.CENTER);		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			if (progressDialog != null) 
			{
				progressDialog.showError(e.getMessage());
			}
			// Any failure is printed, shown in the progress dialog when there is one, and rethrown
			// wrapped with the same message, so attach stops before the east panel or loader are
			// started.
			throw new FilterException(e.getMessage(), e);
		} 
		finally 
		{
			if (progressDialog != null) 
			{
				// Runs on success and on failure, so the progress dialog is always finished.
				progressDialog.finish();
			}
		}
	}

	/**
	 * Aplikuje bieżący widok
	 */
     final void refreshAll()
	{
         // Two nulls make applyView reuse the mode and children of the current viewSelector
         // snapshot, redrawing the same view with the latest filter and data.
         applyView((ViewType)null, null);
	}
	
	/**
	 * Wczytuje dane ze wszystkich rejestrów.
	 **/
    final void loadData() 
	{
		int i;
		ShopRecord shopRec;
		PosRecord posRec;
		
		Tile tile;
		ArrayList posrecords = Registry.getInstance().getPosIndex().getRecords();
		ShopIndex shopIndex = Registry.getInstance().getShopIndex();
		GroupIndex groupIndex = Registry.getInstance().getGroupIndex();
		//	Domyślne ustawienia tafli stanowisk
		TileConfigStore cfgPos = Config.getPosTileConfig();
		TileItem[] posFirstItems = cfgPos.getFirstItems();
		TileItem[] posSecondItems = cfgPos.getSecondItems();
		TileItem[] posThirdItems = cfgPos.getThirdItems();
		Integer tileSize = cfgPos.getTileSize();
		ColorPalette palette = new ColorPalette();
		palette.load(cfgPos);
		//	POS-y
		for (i = 0; i < posrecords.size(); i++) 
		{
			posRec = (PosRecord)posrecords.get(i);
			shopRec = shopIndex.findByShopCode(posRec.getConfig().getShopCode());
			// A POS whose shop code matches no shop is skipped and gets neither a tile nor a
			// record, so no view can show it.
			if (shopRec == null) 
			{
				continue;
			}
			tile = createPosTile(posRec, shopRec, tileSize, palette);
			// The three item rows must be set before build, which builds the tile from them.
			tile.setFirstItems(posFirstItems);
			tile.setSecondItems(posSecondItems);
			tile.setThirdItems(posThirdItems);
			tile.build();
			String key = posKey(posRec);
			posTiles.put(key, tile);
			posRecords.put(key, posRec);
			// Status is applied after the tile is stored, using the same record instance kept in
			// posRecords.
			applyPosStatus(tile, posRec);
		}
		//	Sklepy
		TileConfigStore cfgShop = Config.getShopTileConfig();
		TileItem[] shopFirstItems = cfgShop.getFirstItems();
		TileItem[] shopSecondItems = cfgShop.getSecondItems();
		TileItem[] shopThirdItems = cfgShop.getThirdItems();
		Integer shopSize = cfgShop.getTileSize();
		palette = new ColorPalette();
		Collection valuMe = shopIndex.getShops().values();
		Iterator shopRecIter = valuMe.iterator();
		while (shopRecIter.hasNext()) 
		{
			shopRec = (ShopRecord)shopRecIter.next();
			tile = createShopTile(shopRec, shopSize, palette);
			tile.setFirstItems(shopFirstItems);
			tile.setSecondItems(shopSecondItems);
			tile.setThirdItems(shopThirdItems);
			tile.build();
			//	Zajrzenie do stanowisk kasowych i status sklepu
			PosRecord[] posThere = shopPositions (shopRec);
			checkShopStatus(tile, shopRec, posThere);
			shopTiles.put(keyOf(shopRec.getId()), tile);
			shopRecords.put(keyOf(shopRec.getId()), shopRec);
		}
		//	Grupy
		for (i = 0; i < groupIndex.size(); i++) 
		{
			GroupRecord groupRec = groupIndex.get(i);
			GroupTile grtile = createGroupTile(groupRec);
			applyGroupIcons(grtile, groupRec);
			groupTiles.put(groupKey(groupRec), grtile);
			groupRecords.put(groupKey(groupRec), groupRec);
			//	Zapis stworzonej grupy względem jej członków
			Integer shopRef = null;
			String groupName = groupRec.getName();
			Iterator all = groupRec.getShopIds().iterator();
			while (all.hasNext()) 
			{
				shopRef = (Integer)all.next();
				// Builds the reverse index; a shop id listed twice in one group adds that group's
				// name twice.
				if (groupMembers.containsKey(String.valueOf(shopRef))) 
				{
					((ArrayList)groupMembers.get(String.valueOf(shopRef))).add(groupName);
				} 
				else 
				{
					ArrayList gnames = new ArrayList();
					gnames.add(groupName);
					groupMembers.put(String.valueOf(shopRef), gnames);
				}
			}
		}
// The first two entries of the configured sort orders pick the POS sort order and the group order,
// so at least two entries are expected.
SortOrder sortOrder = SorterFactory.sortOrder(Settings.getInstance().getSortOrders()[0]);
GroupOrder groupOrder = SorterFactory.groupOrder(Settings.getInstance().getSortOrders()[1]);
sorter = new ComparatorFactory(this, sortOrder, groupOrder);
// Resets the progress dialog to 0% with the sorting caption.
setProgress("Sortowanie stanowisk", 0);
	}
        
        /**
         * Collects POS records whose config shop code has the same int value as the shop's code,
         * by a linear scan of posRecords; a shop with a null code yields an empty array.
         */
        private PosRecord[] shopPositions (ShopRecord shopRec)
        {
            ArrayList acc = new ArrayList();
            
            PosRecord posRec;
            if (shopRec.getShopCode() != null) 
			{
                Iterator refIter = posRecords.values().iterator();
				while (refIter.hasNext()) 
				{
                    posRec = (PosRecord)refIter.next();
					if (shopRec.getShopCode().intValue() == posRec.getConfig().getShopCode().intValue()) 
					{
                        acc.add(posRec);
                    }
                }
            }
	    		return (PosRecord[])acc.toArray(new PosRecord[acc.size()]);
        }

	/**
	 * Tworzy panel z wyborem widoku i filtrami
	 */
    private JPanel buildFilterPanel() {
        JPanel panel1 = new JPanel(new SpringLayout());
	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p1.add(new JLabel("Co prezentujemy:"));
	// The group view is offered only when the group index has at least one group.
	boolean groupsReady = Registry.getInstance().getGroupIndex().size() > 0;
	viewLabels = buildViewLabels(groupsReady);
	viewModes = buildViewModes(groupsReady);
	viewCombo = new JComboBox(viewLabels);
	// Index 0 is a placeholder; attach calls selectViewCombo afterwards to match the current view.
	viewCombo.setSelectedIndex(0);
	viewCombo.addActionListener(new ViewComboListener(this));
	p1.add(viewCombo);
	JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	viewButton = dialogs.buildViewAt(this.viewAction, IconPosition.ICON_ON_LEFT, 50);
		viewButton.addActionListener(new ViewToggleListener(this));
        p2.add(viewButton);
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(new JLabel("Filtr: "));
		filterLabel = new JLabel("Brak");
		filterLabel.setBackground(Color.RED);
		p5.add(filterLabel);
		// The filter and clear buttons are created lazily inside this call, so it must run before
		// they are added to p5.
		updateFilterButtons();
		// Needs filterLabel and clearFilterButton, both created just above.
		updateFilterState();
		p5.add(clearFilterButton);
		p5.add(filterButton);
		p4.add(statusIndicator);
		p3.add(p2);
		p3.add(p1);
        p3.add(p5);
		panel1.add(p3);
		panel1.add(p4);
		// One row with one column per child, here two: the left group (back button, combo, filter)
		// and the right-aligned status indicator.
		LayoutUtil.makeCompactGrid(panel1, 1, panel1.getComponentCount(),
						0, 0,
						0, 0);
		return panel1;
	}

	/**
	 * Przycisk ustawienia/wyłączenia filtrów
	 */
    final void updateFilterButtons() {
    	// Buttons are built once; later calls only refresh text and shortcut bindings, e.g. after
    	// the shortcut-label setting changes.
    	if (filterButton == null) {
    		filterButton = dialogs.buildViewAt(showFilterAction, IconPosition.ICON_ON_LEFT, 134);
    		filterButton.addActionListener(new FilterDialogOpener(this));
    	}
        filterButton.setText("Filtr ");
        filterButton.setShortcut(filterKey.getKey(), keyHandler, Settings.getInstance().showShortcutLabels() ? filterKey.getLabel() : "");
        if (clearFilterButton == null) {
            clearFilterButton = dialogs.buildViewAt(filterAction, IconPosition.ICON_ON_LEFT, 50);
            clearFilterButton.addActionListener(new ClearSelectionListener(this));
            // The clear button starts disabled; updateFilterState enables it when a filter is
            // active.
            clearFilterButton.setEnabled(false);
        }
        clearFilterButton.setShortcut(resetKey.getKey(), keyHandler, Settings.getInstance().showShortcutLabels() ? resetKey.getLabel() : "");
    }

	/**
	 * Odświeża przycisk czyszczenia filtra i opis filtra
	 */
	final void updateFilterState() 
	{
		// A null filter state disables the clear button, as an inactive one does.
		if (filterState != null && filterState.isActive()) 
		{
			clearFilterButton.setEnabled(true);
		} 
		else 
		{
			clearFilterButton.setEnabled(false);
		}
		filterLabel.setText(filterState.getDescription());
	}
	
	/**
	 * Przycisk powrotu do poprzedniego widoku
	 */
	final void updateViewButton() 
	{
		// The back button is usable only when viewSelector holds a view to undo to.
		viewButton.setEnabled(viewSelector.canUndo());
	}

	private String[] buildViewLabels(boolean groupsReady) 
	{
		// With groups, "Grupy sklepów " comes first and maps to SHOP_GROUPS in buildViewModes;
		// without groups the shop view is first.
		if (groupsReady) 
		{
			return new String[] { "Grupy sklepów ", "Sklepy ", "Kasy" };
		} 
		else 
		{
			return new String[] { "Sklepy ", "Kasy" };
		}
	}
	private ViewType[] buildViewModes(boolean groupsReady) 
	{
		if (groupsReady) 
		{
			return new ViewType[] { ViewType.SHOP_GROUPS, ViewType.SHOP_ALL, ViewType.POS_ALL };
		} 
		else 
		{
			return new ViewType[] { ViewType.SHOP_ALL, ViewType.POS_ALL };
		}
	}
	/**
	 * Returns -1 when the mode is not offered, e.g. SHOP_GROUPS when no groups exist.
	 */
	private int indexOfMode(ViewType mode) 
	{
		for (int i = 0; i < viewModes.length; i++) 
		{
			if (viewModes[i] == mode) 
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Aplikuje dany lub bieżący widok
	 * @param	mode	Nowy widok lub podtrzymanie aktualnego widoku jeśli null
	 * @param	selected	Sklepy powiązane z nowym widokiem lub podtrzymanie aktualnego 
	 *		jesli null
	 */
	public void applyView(ViewType mode, ArrayList selected) 
	{
		// A null mode or null selection falls back to the current viewSelector snapshot, as
		// refreshAll uses.
		if (mode == null) 
		{
			mode = viewSelector.getCurrent().getNode();
		}
		if (selected == null) 
		{
			selected = viewSelector.getCurrent().getChildren();
		}
		//	#	Widok sklepów
		if (mode == ViewType.SHOP_ALL) 
		{
			try 
			{			
                        	ArrayList firstOut = new ArrayList();
				ArrayList secondOut = new ArrayList();
				ShopRecord selSh;
				Iterator iter = shopRecords.values().iterator();
				while (iter.hasNext()) 
				{
					selSh = (ShopRecord)iter.next();
					if (filterState != null) 
					{
						// The shop filter rejects a shop directly; the group and POS filters below
						// keep a shop only if at least one related record passes.
						if (filterState.hasShopFilter()) 
						{
							if (!filterState.accepts(selSh)) 
							{
								continue;
							}
						}
						//    Jedna flaga dla filtra grup i filtra stanowisk
						boolean used = true;
						// The shop is kept if any group containing it passes; a shop in no group
						// is dropped whenever a group filter is on.
						if (filterState.hasGroupFilter()) 
						{
							String ukey = String.valueOf(selSh.getId());
							if (groupMembers.containsKey(ukey)) 
							{
								Iterator gnames = ((ArrayList)groupMembers.get(ukey)).iterator();
								String gname;
								GroupRecord grRec;
								while (gnames.hasNext()) 
								{
									gname = (String)gnames.next();
									grRec = (GroupRecord)groupRecords.get(gname);
									if (filterState.accepts(grRec)) 
									{
										used = false;
										break;
									}
								}
							} 
							else 
							{
								//    Sklep nie należy do żadnej grupy
								continue;
							}
							if (used) 
							{
								continue;
							}
						}
						// Scans every POS, resolves its shop by shop code and compares shop
						// numbers; one accepted POS from the same shop keeps the shop.
						if (filterState.hasPosFilter()) 
						{
							Iterator eter = posRecords.values().iterator();
							PosRecord posRec;
							ShopData shopRec;
							used = true;
							while (eter.hasNext()) 
							{
								posRec = (PosRecord)eter.next();
								shopRec = findShopFor(posRec.getConfig().getShopCode());
								if (shopRec != null && shopRec.getNumber() == selSh.getShopData().getNumber()) 
								{
									if (filterState.accepts(posRec)) 
									{
										used = false;
										break;
									}
								}
							}
							if (used) 
							{
								continue;
							}
						}
					}
					// allPosConfigured is true when none of the shop's POS are configured, so
					// firstOut takes enabled, non-excluded shops with at least one configured POS;
					// others, including shops with no POS, show only when showUnconfigured is set.
					if (!selSh.isExcluded() && selSh.isEnabled() && !allPosConfigured(selSh)) 
					{
						firstOut.add(selSh);
					} 
					else 
					{
						if (Settings.getInstance().showUnconfigured()) 
						{
							secondOut.add(selSh);
						}
					}
				}
				//	# 	Sortowanie sklepów
				Collections.sort(firstOut, sorter.getSecondary());
				Collections.sort(secondOut, sorter.getSecondary());
				firstOut.addAll(secondOut);
				ShopRecord[] shopRecs = (ShopRecord[])firstOut.toArray(new ShopRecord[firstOut.size()]);
				// The panel is emptied only after filtering and sorting succeed; an exception
				// after this point leaves it partly filled.
				tilePanel.removeAll();
				for (int i = 0; i < shopRecs.length; i++) 
				{
					ShopRecord shop = shopRecs[i];
					Tile shoptile = (Tile)shopTiles.get(keyOf(shop.getId()));
					tilePanel.add(shoptile);
				}
				tilePanel.repaint();
				tilePanel.revalidate();
			} 
			catch (Exception e) 
			{
				// Exceptions in this branch are printed and swallowed, so the caller sees no
				// failure.
				e.printStackTrace();
			}
		} 
		//	# 	Sklepy należące do grup
		else if (mode == ViewType.SHOP_FROM_GROUPS) 
		{
			try 
			{
				//	Filtrowanie jak w trybie SHOP_ALL, pokazywane tylko sklepy z listy
				ArrayList firstOut = new ArrayList();
				ArrayList secondOut = new ArrayList();
				ShopRecord selSh;
				Iterator iter = shopRecords.values().iterator();
				while (iter.hasNext()) 
				{
					selSh = (ShopRecord)iter.next();
					if (filterState != null) 
					{
						if (filterState.hasShopFilter()) 
						{
							if (!filterState.accepts(selSh)) 
							{
								continue;
							}
						}
						if (filterState.hasGroupFilter()) 
						{
							boolean used = true;
							String ukey = String.valueOf(selSh.getId());
							if (groupMembers.containsKey(ukey)) 
							{
								Iterator gnames = ((ArrayList)groupMembers.get(ukey)).iterator();
								String gname;
								GroupRecord grRec;
								while (gnames.hasNext()) 
								{
									gname = (String)gnames.next();
									grRec = (GroupRecord)groupRecords.get(gname);
									if (filterState.accepts(grRec)) 
									{
										used = false;
										break;
									}
								}
							} 
							else 
							{
								continue;
							}
							if (used) 
							{
								continue;
							}
						}
						if (filterState.hasPosFilter()) 
						{
							Iterator eter = posRecords.values().iterator();
							PosRecord posRec;
							ShopData shopRec;
							boolean used = true;
							while (eter.hasNext()) 
							{
								posRec = (PosRecord)eter.next();
								shopRec = findShopFor(posRec.getConfig().getShopCode());
								if (shopRec != null && shopRec.getNumber() == selSh.getShopData().getNumber()) 
								{
									if (filterState.accepts(posRec)) 
									{
										used = false;
										break;
									}
								}
							}
							if (used) 
							{
								continue;
							}
						}
					}
					if (!selSh.isExcluded() && selSh.isEnabled() && !allPosConfigured(selSh)) 
					{
						firstOut.add(selSh);
					} 
					else 
					{
						if (Settings.getInstance().showUnconfigured()) 
						{
							secondOut.add(selSh);
						}
					}
				}
				//	# 	Sortowanie sklepów
				Collections.sort(firstOut, sorter.getSecondary());
				Collections.sort(secondOut, sorter.getSecondary());
				firstOut.addAll(secondOut);
				ShopRecord[] shopRecs = (ShopRecord[])firstOut.toArray(new ShopRecord[firstOut.size()]);
				tilePanel.removeAll();
				//	# 	Kafelki tylko tych sklepów, które są na liście
				for (int i = 0; i < shopRecs.length; i ++) 
				{
					Iterator eter = selected.iterator();
					Integer key;
					while (eter.hasNext()) 
					{
						key = (Integer)eter.next();
						if (key.intValue() == shopRecs[i].getId().intValue()) 
						{
							ShopRecord shop = shopRecs[i];
							Tile shopty = (Tile)shopTiles.get(keyOf(shop.getId()));
							tilePanel.add(shopty);
							break;
						}
					}
				}
				tilePanel.repaint();
				tilePanel.revalidate();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		//	# 	Grupy sklepów
		else if (mode == ViewType.SHOP_GROUPS) 
		{
			try 
			{
				Integer shop;
				ArrayList firstOut = new ArrayList();
				ArrayList secondOut = new ArrayList();
				GroupRecord selGrp;
				Iterator iter = groupRecords.values().iterator();
				while (iter.hasNext()) 
				{
					selGrp = (GroupRecord)iter.next();
					if (filterState != null) 
					{
						// Groups are filtered directly by the group filter; the shop and POS
						// filters keep a group only if one of its member shops, or one POS of a
						// member shop, passes.
						if (filterState.hasGroupFilter()) 
						{
							if (!filterState.accepts(selGrp)) 
							{
								continue;
							}
						}
						//    Jedna flaga dla filtra sklepów i filtra stanowisk
						boolean used = true;
						if (filterState.hasShopFilter()) 
						{
							Iterator sterator = selGrp.getShopIds().iterator();
							ShopRecord shopRec;
							while (sterator.hasNext()) 
							{
								shop = (Integer)sterator.next();
								shopRec = (ShopRecord)shopRecords.get(keyOf(shop));
								if (filterState.accepts(shopRec)) 
								{
									used = false;
									break;
								}
							}
							if (used) 
							{
								continue;
							}
						}
						if (filterState.hasPosFilter()) 
						{
							ShopRecord shopRec;
							used = true;
							Iterator refIter = selGrp.getShopIds().iterator();
							while (refIter.hasNext()) 
							{
								shopRec = (ShopRecord)shopRecords.get(keyOf((Integer)refIter.next()));
								Iterator eter = posRecords.values().iterator();
								PosRecord posRec;
								ShopData shopData;
								while (eter.hasNext()) 
								{
									posRec = (PosRecord)eter.next();
									shopData = findShopFor(posRec.getConfig().getShopCode());
									if (shopData != null && shopData.getNumber() == shopRec.getShopData().getNumber()) 
									{
										if (filterState.accepts(posRec)) 
										{
											used = false;
											break;
										}
									}
								}
								// Leaves the member loop as soon as one matching POS is found,
								// skipping the remaining shops.
								if (!used) 
								{
									break;
								}
							}
							if (used) 
							{
								continue;
							}
						}
					}
					// Groups with members go first and empty groups last, each part sorted by
					// GroupComparator; empty groups are not hidden by showUnconfigured.
					if (selGrp.getShopIds().size() > 0) 
					{
						firstOut.add(selGrp);
					} 
					else 
					{
						secondOut.add(selGrp);
					}
				}
				//	# 	Sortowanie grup
				GroupComparator grpSort = new GroupComparator(this);
				Collections.sort(firstOut, grpSort);
				Collections.sort(secondOut, grpSort);
				//	Najpierw grupy ze sklepami, potem puste
				firstOut.addAll(secondOut);
				GroupRecord[] groupRecs = (GroupRecord[]) new GroupRecord[firstOut.size()];
				tilePanel.removeAll();
				groupRecs = (GroupRecord[]) firstOut.toArray(groupRecs);
				for (int i = 0; i < groupRecs.length; i++) 
				{
					GroupTile tile = (GroupTile)groupTiles.get(groupKey(groupRecs[i]));
					tilePanel.add(tile);
				}
				tilePanel.repaint();
				tilePanel.revalidate();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		//	# 	Widok POS-ów
		else if (mode == ViewType.POS_ALL) 
		{
			ArrayList accum = new ArrayList();
			PosRecord posRec;
			Iterator iter = posRecords.values().iterator();
			while (iter.hasNext()) {
				posRec = (PosRecord)iter.next();
				//    Pomijamy niekonfigurowane stanowiska, chyba że mają być pokazywane
				if(! (Settings.getInstance().showUnconfigured() || posRec.getConfig().isConfigured())) continue;
				if (filterState != null) {
					if (filterState.hasPosFilter()) 
                			{
                                		       if (!filterState.accepts(posRec)) 
                                		       {
                                    			     continue;
                            	    		       }
                	    		}
					if (filterState.hasShopFilter()) 
					{
						// A POS whose shop code matches no loaded shop is dropped when a shop
						// filter is on.
						ShopRecord shRecd = findShopRecordFor (posRec.getConfig().getShopCode());
						if (shRecd == null || !filterState.accepts(shRecd)) 
						{
							continue;
						}
					}
					if (filterState.hasGroupFilter()) 
	   				{
						// With a group filter the POS is kept only if its shop belongs to at least
						// one accepted group; a missing shop or a shop in no group drops it.
						ShopRecord shRecd = findShopRecordFor (posRec.getConfig().getShopCode());
						if (shRecd == null) 
                				{
                    				    continue;
                		       		}
                			        String ukey = String.valueOf(shRecd.getId());
                    				if (groupMembers.containsKey(ukey)) 
			                        {
			                            boolean used = true;
                    			            Iterator gnames = ((ArrayList)groupMembers.get(ukey)).iterator();
                            			    String gname;
                                		    GroupRecord grRec;
                                		    while (gnames.hasNext()) {
                                	    		gname = (String)gnames.next();
                                    			grRec = (GroupRecord)groupRecords.get(gname);
                                    			if (filterState.accepts(grRec)) 
							{
								used = false;
								break;
							 }
                            	            }
						        if (used) continue;
					         } else {
							continue;
                        			}
					    }
				}
                		accum.add(posRec);
			}
			SortEntry[] sorted = new SortEntry[accum.size()];
			PosRecord poRecord;
            		for (int i = 0; i < accum.size(); i++) 
                		sorted[i] = new SortEntry(this, (PosRecord)accum.get(i), findShopRecordFor(((PosRecord)accum.get(i)).getConfig().getShopCode()));
			// The POS branches have no try/catch, so exceptions here reach the caller of
			// applyView.
			Arrays.sort(sorted, sorter.getPrimary());
			tilePanel.removeAll();
			SortEntry[] sorti = sorted;
			SortEntry sortres;
			for (int i = 0; i < sorti.length; ++i) 
			{
				sortres = sorti[i];
				poRecord = sortres.getShop();
				Tile tile = (Tile)posTiles.get(posKey(poRecord));
				tilePanel.add(tile);
			}
			tilePanel.repaint();
			tilePanel.revalidate();
		} 
		//	#	Pozycje kasowe wewnątrz sklepu
		else if (mode == ViewType.POS_FROM_SHOP) 
		{
                    	ArrayList accum = new ArrayList();
			PosRecord posRec;
			Iterator iter = posRecords.values().iterator();
			while (iter.hasNext()) {
				posRec = (PosRecord)iter.next();
	            		if(! (Settings.getInstance().showUnconfigured() || posRec.getConfig().isConfigured())) continue;
                		ShopRecord shopRec = findShopRecordFor(posRec.getConfig().getShopCode());
                		// Unlike POS_ALL, a POS without a matching shop is always skipped here,
                		// whatever the filter.
                		if (shopRec == null) continue;
                		if (filterState != null) {
                    			if (filterState.hasPosFilter()) 
					{
						if (!filterState.accepts(posRec)) 
						{
							continue;
					    	}
					}
				    	if (filterState.hasShopFilter()) 
					{
						// Looks the shop up again by id in shopRecords to get the instance held in
						// the map.
						ShopRecord shopReo = (ShopRecord) shopRecords.get(String.valueOf(shopRec.getId()));
						if (!filterState.accepts(shopReo)) 
						{
							continue;
						}
				    	}
                        		if (filterState.hasGroupFilter()) 
					{
						String ukey = String.valueOf(shopRec.getId());
						if (groupMembers.containsKey(ukey)) 
						{
							boolean used = true;
							Iterator gnames = ((ArrayList)groupMembers.get(ukey)).iterator();
							String gname;
							GroupRecord grRec;
							while (gnames.hasNext()) 
							{
								gname = (String)gnames.next();
								grRec = (GroupRecord)groupRecords.get(gname);
								if (filterState.accepts(grRec)) 
								{
									used = false;
									break;
                        					}
							}
						    	if (used) continue;
                        			} 
					        else
							continue;
                        		}
			        }
				accum.add(posRec);
			}
			SortEntry[] sorted = new SortEntry[accum.size()];
			PosRecord poRecord;
			for (int i = 0; i < accum.size(); i ++) 
			{
				sorted[i] = new SortEntry(this, (PosRecord)accum.get(i), 
					findShopRecordFor(((PosRecord)accum.get(i)).getConfig().getShopCode()));
			}
			Arrays.sort(sorted, sorter.getPrimary());
			tilePanel.removeAll();
			// selected must be non-empty and its first element is compared with each POS's shop
			// code, not a shop id; e.g. [1203] shows only POS whose config shop code is 1203.
			Integer shopKey = (Integer)selected.get(0);
			SortEntry sortrek;
            SortEntry[] sorti = sorted;
            for (int i = 0; i < sorti.length; ++i) 
            {
				sortrek = sorti[i];
				poRecord = sortrek.getShop();
				if (poRecord.getConfig().getShopCode().intValue() != shopKey.intValue()) continue;
                		Tile tile = (Tile)posTiles.get(posKey(poRecord));
				tilePanel.add(tile);
			}
			tilePanel.repaint();
			tilePanel.revalidate();			
		}
	}
	
	/**
	 * Zwraca true, gdy żadne stanowisko sklepu nie jest skonfigurowane
	 */
    private boolean allPosConfigured(ShopRecord shopRec) {
	// Returns false at the first configured POS; a shop with no POS at all yields true.
	PosRecord[] poses = shopPositions(shopRec);
		for (int i = 0; i < poses.length; i++) {
			if (poses[i].getConfig().isConfigured()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Buduje prawy panel modułu
	 */
    final void buildEastPanel () 
	{		
		StatusTilesPanel tilesPanel;
		// The side panel is built with a fixed 140x100 dimension rather than the Settings tile
		// size.
		tilesPanel = new StatusTilesPanel(this, keyHandler,titleFont, true, true, 1, true, new Dimension(140, 100), dialogs.getDisplay());
		tileScroll = new ScrollPane(tilesPanel);
		// init runs before the scroll bar policies and sizes are set.
		tileScroll.init();
		tileScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tileScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		Dimension vsbSize = tileScroll.getVerticalScrollBar().getPreferredSize();
		// Same padding rule as the centre scroll pane, so both scroll bars get the same size.
		tileScroll.getVerticalScrollBar().setPreferredSize(new Dimension(vsbSize.width + scrollbarPad, vsbSize.height + scrollbarPad));
		host.getContentPane().add(tileScroll, BorderLayout.EAST);
	}

	@Override
	public Component getView() {
		return null;
	}

	@Override
	public Point getLocation() {
		return null;
	}

	@Override
	public boolean isMaximized() {
		return false;
	}

	@Override
	public boolean isCloseable() {
		return true;
	}

	@Override
	public Dimension getSize() {
		return null;
	}

	@Override
	public Component getHeader() {
		return null;
	}

	@Override
	public boolean isModal() {
		return false;
	}
	
	
	@Override
	public void setBusy (boolean busy)
	{
	}
	
	@Override
	public void refreshKeys ()
	{
		// Registers the same keyHandler that the filter and clear buttons were bound to.
		dialogs.getKeyboard().register(this.keyHandler);
	}
	
	/**
	 * Ustawia opis i postęp w oknie postępu
	 */
	private void setProgress (String caption, int bars)
	{
		// With no progress dialog this does nothing; bars is read as a percentage.
		if (progressDialog != null) {
			progressDialog.setMessage(caption);
			progressDialog.setProgress(ProgressUnit.PERCENT, bars);
		}
	}
	/**
	 * Ustawia pozycję combo widoku, oznaczając zmianę jako programową
	 */
	private void selectView (int selected) {
		// The flag is raised only around setSelectedIndex, which notifies combo listeners
		// synchronously; an index of -1 clears the selection.
		updatingCombo = true;
		viewCombo.setSelectedIndex(selected);
		updatingCombo = false;
	}

	/**
	 * Akcje menu modułu
	 */
    final MenuAction[] buildActions() {
        ArrayList acc = new ArrayList();
        //	Sortowanie
        MenuAction sort = new MenuAction("Sortuj", this.sortAction, "Sort", 
            "Sortuje kafelki według ustawionej kolejności", Color.white);
        sort.shortcut = this.sortKey;
        // With shortcut labels on, the label is prefixed to the text, e.g. label L and "Sortuj"
        // give "L Sortuj"; the shortcut must then be non-null.
        if (Settings.getInstance().showShortcutLabels()) {
            sort.text = sort.shortcut.getLabel() +  " " + sort.text;
        }
        acc.add(sort);
        //	Konfiguracja                
        MenuAction config = new MenuAction("Konfiguracja", this.configAction, "CommunicationConfiguration", 
            "Definiuje konfiguracje programu scstatus", Color.white);
        config.shortcut = this.configKey;
        if (Settings.getInstance().showShortcutLabels()) {
            config.text = config.shortcut.getLabel() +  " " + config.text;
        }
        acc.add(config);

        //	Zamknij
        MenuAction close = new MenuAction("Zamknij", this.closeAction, "CommunicationStatusPanelClose", 
            "Zamyka panel z informacją o statusie komunikacji", Color.white);
        close.shortcut = this.closeKey;
        if (Settings.getInstance().showShortcutLabels()) {
            close.text = close.shortcut.getLabel() +  " " + close.text;
        }
        acc.add(close);

        // Always three entries in this order: sort, configuration, close.
        return (MenuAction[])acc.toArray(new MenuAction[acc.size()]);
    }
	
	/**
	 * Search for a shop
	 */
    private ShopData findShopFor (Integer pivotShopCode)
    {
        ShopRecord shop;
        Iterator shopIter = shopRecords.values ().iterator ();
        while (shopIter.hasNext ()) {
            shop = (ShopRecord)shopIter.next ();
            // Shops with a null code are skipped; the first code equal to pivotShopCode wins, and
            // since HashMap order is unspecified, duplicate codes give no fixed choice.
            // pivotShopCode must not be null.
            if (shop.getShopCode() == null) continue;
            if (pivotShopCode.compareTo (shop.getShopCode()) == 0) return shop.getShopData();
        }
        return null;
    }
	/**
	 * Same scan as findShopFor but returns the whole ShopRecord; a null pivot throws from
	 * compareTo.
	 */
	private ShopRecord findShopRecordFor(Integer pivotShopCode) 
	{
		ShopRecord shop;
		Iterator shopIter = shopRecords.values().iterator();		
		while (shopIter.hasNext()) {
			shop = (ShopRecord)shopIter.next();			
			if (shop.getShopCode() == null) continue;
			if (shop.getShopCode().compareTo(pivotShopCode) == 0) return shop;
		}
		return null;
	}
	/**
	 * Włącza lub wyłącza kontrolki widoku i filtra
	 */
	void setControlsEnabled(boolean status) {
		// Enabling turns on the back and clear buttons even with nothing to undo or no active
		// filter; updateViewButton and updateFilterState restore their real state.
		viewButton.setEnabled(status);
		viewCombo.setEnabled(status);
		filterButton.setEnabled(status);
		clearFilterButton.setEnabled(status);
	}

	final void selectViewCombo() 
	{
		int selected = 0;
		ViewType viewMode = viewSelector.getCurrent().getNode();	
		// Drill-down modes select their parent entry: POS_FROM_SHOP selects POS_ALL, index 2 with
		// groups or 1 without; SHOP_FROM_GROUPS selects SHOP_ALL. A mode absent from viewModes
		// gives -1 and clears the selection.
		switch (viewMode) 
		{	
			case POS_ALL:
			case POS_FROM_SHOP: 
			{
				selected = indexOfMode(ViewType.POS_ALL);
				break;
			}
			case SHOP_ALL: 
			case SHOP_FROM_GROUPS:
			{
				selected = indexOfMode(ViewType.SHOP_ALL);
				break;
			}
			case SHOP_GROUPS: 
			{
				selected = indexOfMode(ViewType.SHOP_GROUPS);
				break;
			}
		}
		selectView(selected);
	}

	/**
	 * Tworzenie i inicjacja tafla z stanowiskiem kasowym
	 */
    private Tile createPosTile (PosRecord posRec, ShopRecord shopRec, Integer tileSize, ColorPalette cfgPalette)
	{
		Tile pile;
		// TileFactory supplies a POS tile of the configured size and palette, which is then filled
		// from the POS config.
		pile = TileFactory.posTile(tileSize, cfgPalette);
		PosConfig posCfg = posRec.getConfig();
		pile.setLabel(posCfg.getLabel());
		pile.setCaption(posCfg.getCaption());
		pile.setNumber(String.valueOf(posCfg.getNumber()));
		pile.setLabel(posCfg.getLabel());
		pile.setAddress(posCfg.getAddress());
		pile.setVersion(posCfg.getVersion());
		pile.setType(posCfg.getType());
		pile.setShopCode(posCfg.getShopCode());
		pile.setInfo(posRec.getInfo());
		ShopData shopCfg = shopRec.getShopData();
		// Shop data and number are set only when the shop has data; otherwise the tile keeps no
		// shop number.
		if (shopCfg != null) {
			pile.setShopData(shopCfg);
			pile.setShopNumber(String.valueOf(shopCfg.getNumber()));       
		}
		// The listener keeps the POS name and id, so a click can locate this POS later.
		pile.addActionListener(new PosTileListener(this, posRec.getName(), posRec.getId()));
		return pile;
	}
	/**
	 * Tworzenie i inicjacja tafla z sklepem
	 */
    private Tile createShopTile (ShopRecord shopRec, Integer tileSize, ColorPalette colorPalette)
	{
		Tile pile;
		pile = TileFactory.shopTile(tileSize, colorPalette);
		// The shop must have ShopData, because its number is read without a null check.
		pile.setShopNumber(String.valueOf(shopRec.getShopData().getNumber()));
		pile.setShopData(shopRec.getShopData());
		pile.setLabel(shopRec.getLabel());
		pile.setShopCode(shopRec.getShopCode());
		// The enabled flag is captured when the tile is made, so later changes to the shop do not
		// reach this listener.
		pile.addActionListener(new ShopTileListener(this, shopRec.getShopCode(), shopRec.isEnabled()));
		return pile;
	}	
	/**
	 * Tworzenie i inicjacja tafla z grupą
	 */
    private GroupTile createGroupTile (GroupRecord groupRec)
	{
		GroupTile grouptile = new GroupTile();
		grouptile.setPreferredSize(this.groupTileSize);
		grouptile.setFont(this.groupFont);
// prepare must run before the label and listener are set, and complete after them.
grouptile.prepare();
		grouptile.setLabel(GroupTile.createLabel(groupRec.getName(), Color.RED));
		// The listener receives the group's shop id collection, the kind of list SHOP_FROM_GROUPS
		// reads as selected.
		grouptile.addActionListener(new GroupTileListener(this, groupRec.getShopIds()));
grouptile.complete();

		return grouptile;
	}

        void applyPosStatus (Tile tile, PosRecord pos)
        {
            // An unconfigured POS only gets MISSCONFIGURED; the early return leaves its marks,
            // pending count and details unchanged.
            if (!pos.getConfig().isConfigured())  {
                    tile.setStatus(StatusLevel.MISSCONFIGURED);
                    return;
            }
            if (pos.isBroken()) {
                tile.setStatus(StatusLevel.ERROR);
            } else if ((pos.getLastError() == null) && (pos.getErrors().length <= 0) && (pos.getPendingCount() <= 0)) {
                tile.setStatus(StatusLevel.OK);
            } else {
                tile.setStatus(StatusLevel.ERROR);		
            }
            if (pos.getLastError() == null) {
                tile.setLastErrorMark(false);
            } else {
                tile.setLastErrorMark(true);
            }
            if (pos.getErrors().length == 0) {
                tile.setErrorsMark(false);
            } else {			
                tile.setErrorsMark(true);
            }
            if (pos.getWarnings().length == 0) {
                tile.setWarningsMark(false);
            } else {
                tile.setWarningsMark(true);
            }
            if (pos.getMessages().length == 0) {
                tile.setMessagesMark(false);
            } else {
                tile.setMessagesMark(true);
            }

            tile.setPendingCount(pos.getPendingCount());
            tile.setDetails(pos.getConfig().getDetails());        
            tile.setInfo(pos.getInfo());
        }

	/**
	 * Sprawdzanie statusu sklepu
	 **/
    private boolean checkShopStatus (Tile tile, ShopRecord shop, PosRecord[] pos)
    {
		// Any unconfigured POS, a disabled shop or an excluded shop marks the tile MISSCONFIGURED
		// and returns false; otherwise the tile is untouched and true is returned, also for an
		// empty array.
		for (int i = 0; i < pos.length; i++) {
			if (!pos[i].getConfig().isConfigured()) {
				tile.setStatus(StatusLevel.MISSCONFIGURED);
				return false;
			}			
		}
		if (!shop.isEnabled()) {
			tile.setStatus(StatusLevel.MISSCONFIGURED);
			return false;
		}            
		if (shop.isExcluded()) {			
			tile.setStatus(StatusLevel.MISSCONFIGURED);
			return false;
		}
    	return true;   
    }
	
	/**
	 * Aplikowanie statusu sklepu
	 **/
	final void applyShopStatus (Tile tile, ShopRecord shop, PosRecord[] pos)
	{
		StatusLevel shopStat = StatusLevel.OK;
		PosRecord posRec;		
		// A shop failing checkShopStatus keeps the MISSCONFIGURED status set there, with marks and
		// counts unchanged.
		if (!checkShopStatus(tile, shop, pos)) {
			return;
		}
		// Each POS overwrites status and marks, and the loop stops at the first ERROR, so the tile
		// shows that POS's marks, or the last POS's when all are OK; an empty array leaves the
		// status unset.
		for (int i = 0; i < pos.length; i++) {			
			shopStat = StatusLevel.OK;
			posRec = pos[i];			
			if (posRec.isBroken()) {
				shopStat = StatusLevel.ERROR;                                                                         
			} else if ((posRec.getLastError() != null) || (posRec.getErrors().length > 0) || (posRec.getPendingCount() > 0)) {
				shopStat = StatusLevel.ERROR;
			}		
            if (posRec.getLastError() == null) {
                tile.setLastErrorMark(false);
            } else {
                tile.setLastErrorMark(true);
            }
            if (posRec.getErrors().length == 0) {
                tile.setErrorsMark(false);
            } else {			
                tile.setErrorsMark(true);
            }
            // The warnings mark is driven by the POS messages array here, unlike applyPosStatus,
            // which uses the warnings array.
            if (posRec.getMessages().length == 0) {
                tile.setWarningsMark(false);
            } else {
                tile.setWarningsMark(true);
            }
            
            tile.setStatus(shopStat);
			if (shopStat == StatusLevel.ERROR) {
				break;
			}
		}
		// Dla pojedynczego stanowiska zliczanie jest proste ...
		if (pos.length == 1) {
			tile.setPendingCount(pos[0].getPendingCount());
			tile.setDetails(pos[0].getConfig().getDetails());
		} else if (pos.length > 1) {
			// Several POS show the largest pending count, e.g. 0, 4 and 2 give 4; starting from 0
			// makes all-negative counts show 0.
			int max = 0;
			for (int i = 0; i < pos.length; i++) {
				if (pos[i].getPendingCount() > max) max = pos[i].getPendingCount();
			}
			tile.setPendingCount(max);	
		}
	}
	/**
	 * Naklejanie ikonek
	 */
	private void applyPosIcons (GroupTile tile, PosRecord pos) 
	{
		// A clean POS (nothing pending, no last error, no errors) clears badges 1 to 3 and uses
		// badge 4 only for a notice, with the OK colours.
		if ((pos.getPendingCount() == 0) && (pos.getLastError() == null) && (pos.getErrors().length == 0)) {
			tile.clearBadge(1);
			tile.clearBadge(2);
			tile.clearBadge(3);			
			if (pos.getNotice() == null) {
				tile.clearBadge(4);
			} else {
				tile.setBadge(4, Color.red, "! ", Settings.getInstance().getBadgeFont());
			}
			tile.setTopColor(Settings.getInstance().getOkTopColor());
			tile.setBottomColor(Settings.getInstance().getOkBottomColor());
		} else {
			// A broken POS paints both halves in the failure colour; other problems use the error
			// top and bottom colours.
			if (pos.isBroken()) { 
				tile.setTopColor(Settings.getInstance().getFailureColor());			
				tile.setBottomColor(Settings.getInstance().getFailureColor());	
			} else {
				tile.setTopColor(Settings.getInstance().getErrorTopColor());			
				tile.setBottomColor(Settings.getInstance().getErrorBottomColor());
			}
			// Badge 1 shows the pending count: 0 clears it, -1 leaves it as it was, and counts are
			// capped, e.g. 1500 shows "999" and 998 shows "998".
			if (pos.getPendingCount() == 0) {
				tile.clearBadge(1);
			} else if (pos.getPendingCount() != -1) {
				if (pos.getPendingCount () < 999) { 
					tile.setBadge(1, Color.red, Integer.toString(pos.getPendingCount()), Settings.getInstance().getBadgeFont());
				} else {
					tile.setBadge(1, Color.red, Integer.toString(999), Settings.getInstance().getBadgeFont());
				}
			}
		
			if (pos.getLastError() == null) {
				tile.clearBadge(2);			
			} else {
				tile.setBadge(2, Color.red, "! ", Settings.getInstance().getBadgeFont());
			}
			
			if (pos.getErrors().length == 0) {
				tile.clearBadge(3);			
			} else {
				tile.setBadge(3, Color.red, "! ", Settings.getInstance().getBadgeFont());
			}
			
			if (pos.getMessages().length == 0) {
				tile.clearBadge(4);
			} else {
				tile.setBadge(4, Color.red, "! ", Settings.getInstance().getBadgeFont());
			}
		}
	}
	
	private void applyGroupIcons (GroupTile tile, GroupRecord group) 
	{
		// Only a status of 0 changes the tile, giving it the empty-group top colour; any other
		// status leaves it as created.
		if (group.getStatus() == 0) {
			tile.setTopColor(Settings.getInstance().getEmptyGroupColor());
		}
	}
}
