/*
 * Dispatches the tile panel's commands to the status module it was built with. The command name is
 * cut at its first hyphen and matched case-insensitively. One command closes the module. One opens
 * the configuration dialog and then applies any changed tile look, refresh or filter-panel
 * settings to the module. One opens the sort dialog and, when the choice differs, installs a new
 * ComparatorFactory and reloads on a worker thread. All state it touches lives on the owner
 * module: tile maps, sorter, worker and layout.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;

class ActionCommandHandler implements CommandListener {

    final StatusModule owner;

    public ActionCommandHandler(StatusModule _statusModule) {
        this.owner = _statusModule;
    }

	@Override
	public void handleCommand(String _command, String[] _arguments, ActionEvent _actionEvent)
    {
		String command = _command;

        // Only the part before the first hyphen selects the branch, so "Sort-2" and "Sort" both
        // reach the sort case; a name without a hyphen is used whole.
        if (command.contains("-")) {
			command = command.substring(0, command.indexOf("-"));
        }

		if (command.compareToIgnoreCase("CommunicationStatusPanelClose") == 0) {
            try {
				// A SyncException from close is printed and otherwise swallowed.
				owner.close(false);
            } catch (SyncException ex) {
                ex.printStackTrace();
            }

		} else if (command.compareToIgnoreCase("CommunicationConfiguration") == 0) {

            // Any permission level above zero opens the dialog in supervisor mode; zero or below
            // does not.
            boolean supervisorMode = Registry.getInstance().getPermissions().getLevel() > 0;

			ConfigWindow dialog = new ConfigWindow(owner.dialogs, owner.statusAction,
                owner.filterAction, owner.configAction, owner.closeKey, owner.statusKey,
                Settings.getInstance().getMode(), supervisorMode);

            // The change flags tested below are read straight after showDialog returns.
            owner.dialogs.showDialog(dialog, true);

            if (dialog.isSettingsChanged()) {
                Settings.reload();
            }

            //zmiana ustawien wygladu POSow
            if (dialog.isPosLookChanged()) {
                TileConfigStore s = Config.getPosTileConfig();

                // One palette built from the POS tile config is shared by every POS tile in the
                // loop.
                ColorPalette cp = new ColorPalette();
                cp.loadFrom(s);

                //ustawienie wygladu dla wszystkich POSow
                Iterator it = owner.posTiles.values().iterator();
                while (it.hasNext()) {
                    Tile objectPosTile = (Tile) it.next();

                    objectPosTile.setPalette(cp);
                    objectPosTile.setTileSize(s.getTileSize().intValue());
                    objectPosTile.setHeaderStyle(s.getHeaderStyle());
                    objectPosTile.setBodyStyle(s.getBodyStyle());
                    objectPosTile.setDetailMode(s.getDetailMode());
                    // rebuild comes after all five properties are set, so it works from the
                    // complete new look.
                    objectPosTile.rebuild();
                }
            }

            //zmiana ustawien wygladu sklepow
            if (dialog.isShopLookChanged()) {
                // Same steps as the POS branch, but read from the shop tile config and applied to
                // owner.shopTiles.
                TileConfigStore s = Config.getShopTileConfig();

                ColorPalette cp = new ColorPalette();
                cp.loadFrom(s);

                //ustawienie wygladu dla wszystkich sklepow
                Iterator it = owner.shopTiles.values().iterator();
                while (it.hasNext()) {
                    Tile objectShopTile = (Tile) it.next();

                    objectShopTile.setPalette(cp);
                    objectShopTile.setTileSize(s.getTileSize().intValue());
                    objectShopTile.setHeaderStyle(s.getHeaderStyle());
                    objectShopTile.setBodyStyle(s.getBodyStyle());
                    objectShopTile.setDetailMode(s.getDetailMode());
                    objectShopTile.rebuild();
                }
            }

            // The full refresh runs after both look updates, so refreshed tiles already carry the
            // new look.
            if (dialog.isRefreshRequired()) {
                owner.refreshAll();
            }

            if (dialog.isFilterPanelChanged()) {
                try {
                    //usuniecie obszaru filtra
                    owner.host.getContainer().remove(owner.tileScroll);

                    owner.updateFilterButtons();

                    //zbudowanie nowego obszaru filtra
                    owner.buildEastPanel();
                    // tileScroll is read again after buildEastPanel, so whatever that call leaves
                    // in the field is what gets added back; revalidate then lays out the replaced
                    // component.
                    owner.host.getContainer().add(owner.tileScroll, BorderLayout.EAST);
                    owner.host.getContainer().revalidate();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

		} else if (command.compareToIgnoreCase("Sort") == 0) {

            // The saver lets the dialog persist the chosen sort through saveSort.
            SortPreferenceSaver psl = new SortPreferenceSaver(this);

			SorterFactory dialog = new SorterFactory(owner.dialogs, psl, owner.statusAction,
                owner.filterAction, owner.statusAction, owner.statusKey, owner.closeKey,
                owner.viewKey, owner.sorter.getSortOrder(), owner.sorter.getSortKey());
            owner.dialogs.showDialog(dialog, true);

            if (dialog.isConfirmed()) {
                SortOrder key = dialog.getSelectedKey();
                GroupOrder order = dialog.getSelectedOrder();
                // The sorter is replaced only when the dialog is confirmed and the key or the
                // order differs from the current one (compared by reference); an unchanged choice
                // causes no reload.
                if ((owner.sorter.getSortKey() != key) ||
                    (owner.sorter.getSortOrder() != order)) {

                    //zmiana ustawien parametrow sortu
                    owner.sorter = new ComparatorFactory(owner, key, order);

                    //Zmiana ta powoduje wykonanie
                    //w watku ponownego wczytania ekranu
                    startSortThread();
                }
            }

		} else if (command.compareToIgnoreCase("Filtr") == 0) {
			
        }
	}

    private void startSortThread() {
        // A new worker starts only when none exists or the previous one has finished; otherwise
        // the request is dropped and the running worker is left alone.
        if (owner.worker == null || !owner.worker.isAlive()) {

            //Utworzenie watku
            owner.worker = new Thread(new SortRefreshTask(this));

            owner.worker.setName("Sort");

            //Uruchomienie watku
            owner.worker.start();
        }
    }
}
