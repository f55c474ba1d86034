package unnamed;

class TileIconFactory implements IconSource {
    
    private KeyboardView iconLibrary;
    private int iconSize = 40;
    final ListEditorListener owner;

    TileIconFactory(ListEditorListener owner, KeyboardView library) {
        this.owner = owner;
        this.iconLibrary = library;
    }

    @Override
    public Icon addIcon() {
        return iconLibrary.createIcon(IconSet.ADD, IconId.ADD, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon removeIcon() {
        return iconLibrary.createIcon(IconSet.REMOVE, IconId.REMOVE, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon settingsIcon() {
        return iconLibrary.createIcon(null, IconId.SETTINGS, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon editIcon() {
        return iconLibrary.createIcon(null, IconId.EDIT, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon deleteIcon() {
        return iconLibrary.createIcon(null, IconId.DELETE, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }

    @Override
    public Icon clearIcon() {
        return iconLibrary.createIcon(null, IconId.CLEAR, 
            true, iconSize, IconPosition.ICON_ON_LEFT);
    }
}
