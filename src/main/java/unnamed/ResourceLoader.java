package unnamed;

import java.awt.Image;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Ikony programu z zasobów jar: katalog i rozmiar ikon ustala init(..)
 */
public class ResourceLoader {

    private static String resourcePath = "/";
    private static int iconSize = 0;
    private static final Map<IconId, ImageIcon> icons = new EnumMap<>(IconId.class);

    private ResourceLoader() {
    }

    /**
     * @param path katalog zasobów, np. "/pl/com/galnolix/resources/"
     * @param size rozmiar ikon w pikselach (0 - rozmiar pliku)
     */
    public static synchronized void init(String path, int size) {
        resourcePath = path;
        iconSize = size;
        icons.clear();
    }

    /** Ikona lub null, gdy nie ma pliku */
    public static synchronized ImageIcon getIcon(IconId id) {
        ImageIcon icon = icons.get(id);
        if (icon == null) {
            URL url = ResourceLoader.class.getResource(resourcePath + id.getFileName());
            if (url == null) {
                return null;
            }
            icon = new ImageIcon(url);
            if (iconSize > 0) {
                icon = new ImageIcon(icon.getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH));
            }
            icons.put(id, icon);
        }
        return icon;
    }

    /** Zwolnienie wczytanych ikon */
    static synchronized void release() {
        icons.clear();
    }
}
