package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opcje kontrahenta zapisane w opisie znkoOpcje: wiersze Nazwa=Wartość (Wlaczone=1 - opcje włączone).
 */
public class OptionsBlob {

    private final Map<String, String> values = new LinkedHashMap<>();

    public OptionsBlob(String text) {
        for (String line : (text == null ? "" : text).split("[\r\n;]+")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public boolean isEnabled() {
        return "1".equals(values.get("Wlaczone"));
    }
}
