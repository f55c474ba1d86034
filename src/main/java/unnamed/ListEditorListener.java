/*
 * Opens the field list editor for a ConfigTilePanel. It gives the dialog the available and the
 * currently selected items for three field groups, plus an icon source. When the dialog is
 * accepted, it joins the keys of each selected list with "|", stores the three strings in the
 * panel's settings, marks the panel modified and refreshes the preview.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

class ListEditorListener implements ActionListener {
    
    final ConfigTilePanel owner;

    ListEditorListener(ConfigTilePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The icon source gets the main frame, which it uses to build the dialog's button icons.
        IconSource iconSource = new TileIconFactory(this, owner.owner.mainFrame);
        ArrayList items = TileConfigStore.availableFirstFields(owner.terminalType);
        ArrayList itemsEn = TileConfigStore.availableSecondFields(owner.terminalType);
        ArrayList values = TileConfigStore.availableThirdFields(owner.terminalType);

        // The dialog receives these same list objects, and the keys are read back from them after
        // it closes.
        ArrayList selected = owner.settings.getFirstFields();
        ArrayList selectedEn = owner.settings.getSecondFields();
        ArrayList selectedValues = owner.settings.getThirdFields();

        ListEditorDialog dlg = new ListEditorDialog(owner.owner.mainFrame,
            owner.terminalType == TerminalType.POS ? "Konfiguracja kafelka drukarki" : "Konfiguracja kafelka sklepu",
            items, itemsEn, values, selected, selectedEn, selectedValues, iconSource);
        owner.owner.mainFrame.setMode(dlg, true);
        // If the dialog is not accepted, settings and the modified flag stay as they were.
        if (dlg.isAccepted()) {
            String str = "";
            // Joins keys with "|" and no trailing separator. For example, keys A, B and C give
            // "A|B|C", and an empty list stores "".
            for (int i = 0; i < selected.size(); i++) {
                str = str + ((ListItem)selected.get(i)).getKey();
                if (i < selected.size() - 1) {
                    str = str + "|";
                } 
            }
            owner.settings.setFirstFields(str);
            str = "";
            for (int i = 0; i < selectedEn.size(); i++) {
                str = str + ((ListItem)selectedEn.get(i)).getKey();
                if (i < selectedEn.size() - 1) {
                    str = str + "|";
                } 
            }
            owner.settings.setSecondFields(str);
            str = "";
            for (int i = 0; i < selectedValues.size(); i++) {
                str = str + ((ListItem)selectedValues.get(i)).getKey();
                if (i < selectedValues.size() - 1) {
                    str = str + "|";
                } 
            }
            owner.settings.setThirdFields(str);
            owner.modified = true;
            // Rebuilds the preview from the new field strings in settings.
            owner.refreshPreview();
        }
    }
}
