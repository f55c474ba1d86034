/*
 * Holds INI-style settings in memory as case-insensitive sections of case-insensitive keys,
 * optionally backed by a file. The constructor loads an existing file. setString, setInt,
 * setBoolean and remove change the map and, when a file is set, rewrite the whole file at once.
 * Getters fall back to defaults, while readString fails for an absent key and getRequiredString
 * fails for an empty value.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Konfiguracja w stylu INI: sekcje [Sekcja] z wierszami Klucz=Wartość.
 * Nazwy sekcji i kluczy bez rozróżniania wielkości liter. Gdy magazyn ma plik,
 * jest z niego wczytywany, a każda zmiana jest od razu zapisywana.
 */
public class ConfigStore {

    private final File file;
    /**
     * CASE_INSENSITIVE_ORDER makes Port and port the same key. It also keeps sections and keys
     * sorted, which fixes the order in which save writes them.
     */
    private final Map<String, Map<String, String>> sections = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * @param file plik INI lub null (konfiguracja tylko w pamięci)
     */
    public ConfigStore(File file) {
        this.file = file;
        // A missing file leaves the store empty; the file is created by the first save.
        if (file != null && file.exists()) {
            load();
        }
    }

    public synchronized String getString(String section, String key, String defaultValue) {
        Map<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? defaultValue : value;
    }

    public int getInt(String section, String key, int defaultValue) {
        // A missing key reaches toInt as an empty string, together with the default.
        return TextUtils.toInt(getString(section, key, ""), defaultValue);
    }

    public boolean getBoolean(String section, String key, boolean defaultValue) {
        // The default is turned into 1 or 0, so any nonzero stored number reads as true.
        return getInt(section, key, defaultValue ? 1 : 0) != 0;
    }
    public String getStringOrDefault(String s, String k, String d) { return getString(s, k, d); }
    public int getIntOrDefault(String s, String k, int d) { return getInt(s, k, d); }
    /** Wartość lub "" (0), gdy jej nie ma. */
    public String getString(String s, String k) { return getString(s, k, ""); }
    public int getInt(String s, String k) { return getInt(s, k, 0); }

    /** Wartość, która musi być w pliku (bez domyślnej). */
    public synchronized String readString(String section, String key) throws ServerStartException {
        Map<String, String> values = sections.get(section);
        // Because this checks containsKey, a key present with an empty value passes, unlike in
        // getRequiredString.
        if (values == null || !values.containsKey(key)) {
            throw new ServerStartException("Brak parametru: " + section + " / " + key);
        }
        return values.get(key);
    }

    public boolean readBoolean(String section, String key) throws ServerStartException {
        return TextUtils.toInt(readString(section, key), 0) != 0;
    }

    public void setInt(String section, String key, int value) throws ServerStartException {
        setString(section, key, String.valueOf(value));
    }
    public void setBoolean(String s, String k, boolean v) throws ServerStartException { setInt(s, k, v ? 1 : 0); }

    /** Wartość, która musi być podana (niepusta). */
    public String getRequiredString(String section, String key) throws ServerStartException {
        String value = getString(section, key, "");
        if (value.isEmpty()) {
            throw new ServerStartException("Brak wymaganego parametru: " + section + " / " + key);
        }
        return value;
    }

    public synchronized void remove(String section, String key) throws ServerStartException {
        Map<String, String> values = sections.get(section);
        // Saving only when a key was actually removed avoids rewriting the file for an absent key.
        if (values != null && values.remove(key) != null && file != null) {
            save();
        }
    }

    public synchronized void setString(String section, String key, String value) throws ServerStartException {
        // Creates the section on first use, with the same case-insensitive ordering as the outer
        // map.
        sections.computeIfAbsent(section, s -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER)).put(key, value);
        if (file != null) {
            save();
        }
    }

    private void load() {
        Map<String, String> values = null;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                // eq is taken on the trimmed line and must be above 0, so a line starting with =
                // is skipped.
                int eq = line.indexOf('=');
                // Repeated headers in any letter case reuse one section, so their keys merge; a
                // later duplicate key overwrites the earlier value.
                if (line.startsWith("[") && line.endsWith("]")) {
                    values = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(),
                            s -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
                } else if (values != null && eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
                    // A key line needs a preceding section header and may not start with ; or #.
                    // Example: 'Port = 5000' stores key Port with value 5000, both trimmed.
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new ServerStartException("B\u0142\u0105d odczytu konfiguracji " + file, e);
        }
    }

    private void save() throws ServerStartException {
        StringBuilder text = new StringBuilder();
        // The file is regenerated from the map alone, so comments, the original key order and
        // lines before the first header are not kept; each section ends with a blank line.
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            text.append('[').append(section.getKey()).append("]\n");
            for (Map.Entry<String, String> value : section.getValue().entrySet()) {
                text.append(value.getKey()).append('=').append(value.getValue()).append('\n');
            }
            text.append('\n');
        }
        try {
            Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ServerStartException("B\u0142\u0105d zapisu konfiguracji " + file, e);
        }
    }
}
