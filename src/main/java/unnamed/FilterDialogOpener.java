/*
 * Opens the filter dialog with choices gathered from the module's data and applies the result. It
 * collects the distinct non-empty city names of all shop records and the distinct group names from
 * every member list, and sorts both. It then passes them with the current filter state to the
 * dialog. If a filter comes back, it stores the settings, updates the module's filter display and
 * refreshes both panels.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

class FilterDialogOpener implements ActionListener {

    final StatusModule owner;

    FilterDialogOpener(StatusModule _statusModule) {
        this.owner = _statusModule;
    }

    public void actionPerformed(ActionEvent _actionEvent) {

        //budowa tabeli miast ze wszystkich sklepow
        HashSet cities = new HashSet();
        for (Iterator it = owner.shopRecords.values().iterator(); it.hasNext();) {
            ShopRecord shopRecord = (ShopRecord) it.next();
            String cityName = shopRecord.getInfo().getCity();
            // Empty city names are left out, so the dialog gets no blank choice.
            if (cityName.length() > 0) {
                cities.add(cityName);
            }
        }
        String[] cityTable = (String[]) cities.toArray(new String[cities.size()]);
        // Arrays.sort uses String natural order, so unlike the sort comparators this order is by
        // character code and not locale-aware.
        Arrays.sort(cityTable);

        //budowa tabeli nazw grup
        HashSet groupNames = new HashSet();
        // Each value of groupMembers is a list of names; the set merges names repeated across
        // lists.
        for (Iterator it = owner.groupMembers.values().iterator(); it.hasNext();) {
            ArrayList entries = (ArrayList) it.next();
            for (Iterator it2 = entries.iterator(); it2.hasNext();) {
                String name = (String) it2.next();
                groupNames.add(name);
            }
        }
        String[] groupTable = (String[]) groupNames.toArray(new String[groupNames.size()]);
        Arrays.sort(groupTable);

        FilterPanel dialog = FilterDialogFactory.create(owner.dialogs, owner.filterAction, owner.statusAction,
                owner.closeKey, owner.statusKey, owner.showFilterAction,
                Settings.getInstance().getMode(),
                cityTable, groupTable, owner.filterState);

        owner.dialogs.showDialog(dialog, true);

        // When the dialog reports no filter, the stored filter state is left unchanged.
        if (dialog.isFiltered()) {

            owner.filterState = dialog.getSettings();
            owner.updateFilterState();
            owner.refreshAll();
        }
    }
}
