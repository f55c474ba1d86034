/*
 * Supplies the list editor dialog's icons by asking the main KeyboardView for a key action icon
 * per icon id. Every icon is 40 in size with the icon on the left, and only add and remove pass an
 * icon set.
 */
package unnamed;

class TileIconFactory implements IconSource {
    
    private KeyboardView iconLibrary;
    /**
     * Fixed at 40 and used by every icon request.
     */
    private int iconSize = 40;
    final ListEditorListener owner;

    TileIconFactory(ListEditorListener owner, KeyboardView library) {
        this.owner = owner;
        this.iconLibrary = library;
    }

    @Override
    public Icon addIcon() {
        return iconLibrary.createKeyAction(IconSet.ADD, IconId.ADD, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon removeIcon() {
        return iconLibrary.createKeyAction(IconSet.REMOVE, IconId.REMOVE, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon settingsIcon() {
        return iconLibrary.createKeyAction(null, IconId.SETTINGS, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon editIcon() {
        return iconLibrary.createKeyAction(null, IconId.EDIT, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon deleteIcon() {
        return iconLibrary.createKeyAction(null, IconId.DELETE, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon clearIcon() {
        return iconLibrary.createKeyAction(null, IconId.CLEAR, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }
}
