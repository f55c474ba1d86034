package unnamed;

/**
 * Ikony programu (pliki w katalogu zasobów ResourceLoader)
 */
public enum IconId {

    APP_ICON("pyramid.png");

    private final String fileName;

    private IconId(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
