/*
 * Parses customer options from text into an ordered map of names to values, reports the Wlaczone
 * flag, and writes the map back as lines.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opcje kontrahenta zapisane w opisie znkoOpcje: wiersze Nazwa=Wartość (Wlaczone=1 - opcje włączone).
 */
public class OptionsBlob {

    private final Map<String, String> values = new LinkedHashMap<>();

    public OptionsBlob(String text) {
        // Lines are split on any run of CR, LF or semicolons. A line without '=', or one that
        // starts with '=', is skipped. For example, "A=1;Wlaczone= 1 ;junk" gives A=1 and
        // Wlaczone=1.
        for (String line : (text == null ? "" : text).split("[\r\n;]+")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                // Only the first '=' splits a line, so "X=a=b" gives value a=b. A repeated name
                // overwrites the value but keeps the position where it first appeared.
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public boolean isEnabled() {
        // Only the exact value "1" counts as enabled. A missing key, "0" or "true" all give false.
        return "1".equals(values.get("Wlaczone"));
    }

    // pcmrepl.KontrahentImport
    public OptionsBlob() { this(null); }
    public boolean isWlaczone() { return isEnabled(); }
    public boolean parse() { return isEnabled(); }
    /**
     * Sets the value to "1" or "0". A key that was not there before is added at the end of the
     * order.
     */
    public void setWlaczone(boolean v) { values.put("Wlaczone", v ? "1" : "0"); }
    public boolean isEmpty() { return values.isEmpty(); }

    /** Opcje z powrotem jako wiersze Nazwa=Wartość. */
    public String asText() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            // Pairs are joined with CRLF in insertion order, so "A=1;Wlaczone=1" is written back
            // as "A=1\r\nWlaczone=1".
            sb.append(sb.length() == 0 ? "" : "\r\n").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
