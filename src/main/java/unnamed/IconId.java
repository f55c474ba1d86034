/*
 * Names the program's icon files, loads each one through ResourceLoader and scales it on request.
 */
package unnamed;

/**
 * Ikony programu (pliki w katalogu zasobów ResourceLoader)
 */
public enum IconId implements Action {

    APP_ICON("pyramid.png"),
    ERROR("error.png"),
    WARNING("warning.png"),
    INFO("info.png"),
    QUESTION("question.png"),
    BUSY("busy.png"),
    ADD("add.png"),
    REMOVE("remove.png"),
    SETTINGS("settings.png"),
    EDIT("edit.png"),
    DELETE("delete.png"),
    CLEAR("clear.png"),
    OK("ok.png"),
    CANCEL("cancel.png"),
    CLOSE("close.png"),
    FILTER("filter.png"),
    REFRESH("refresh.png"),
    SORT("sort.png"),
    BACK("back.png");

    private final String fileName;

    private IconId(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /** Ikona z pliku w skali scale procent (ta sama ikona wciśnięta); null, gdy nie ma pliku */
    @Override
    public javax.swing.ImageIcon getIcon(int scale, boolean pressed) {
        javax.swing.ImageIcon icon = ResourceLoader.getIcon(this);
        // A scale of 0 or below, or exactly 100, returns the loaded icon as it is, and so does a
        // missing file.
        if (icon == null || scale <= 0 || scale == 100) {
            return icon;
        }
        // Width times scale over 100, in integer arithmetic, with a minimum of 1. A 32 pixel icon
        // at 150 gives 48. The result is square because the width is used for both sides.
        int size = Math.max(1, icon.getIconWidth() * scale / 100);
        return new javax.swing.ImageIcon(icon.getImage().getScaledInstance(size, size, java.awt.Image.SCALE_SMOOTH));
    }
}
