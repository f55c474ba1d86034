/*
 * Holds at most one tile filter per kind (cities, groups, POS types, printers, connection states)
 * and tests POS, shop and group records against them. Filters load from and save to configuration
 * strings. Loading splits each stored value on "|", converts POS type codes and connection state
 * names into enum values, and skips kinds that end up with no values. A kind with no filter
 * accepts every record. getDescription lists the active filters for the panel in the order they
 * were added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * Filtr kafelków: miasta (sklepy), grupy sklepów, typy aplikacji, typy drukarek i stany komunikacji (kasy).
 * Filtr domyślny jest w sekcji konfiguracji (klucze jak rodzaje warunków, wartości rozdzielone "|").
 */
class FilterSettings {

    static final String CITIES = "Cities";
    static final String GROUPS = "Groups";
    static final String POS_TYPES = "PosTypes";
    static final String PRINTERS = "Printers";
    static final String CONNECTIONS = "Connections";

    /**
     * Keyed by kind, so adding a filter of a kind already present replaces it. Insertion order is
     * kept for getDescription.
     */
    private final LinkedHashMap<String, NameFilter> filters = new LinkedHashMap<String, NameFilter>();

    FilterSettings() {
    }

    /** Filtr zapisany w konfiguracji */
    FilterSettings(DbConfig config) {
        // A missing key reads as empty text and gives an empty set, so that kind gets no filter.
        Set cities = names(config.getString(CITIES, ""));
        Set groups = names(config.getString(GROUPS, ""));
        Set printers = names(config.getString(PRINTERS, ""));
        Set types = new HashSet();
        // wartości, których program nie zna (np. etykieta z okna filtra), są pomijane
        for (Object name : names(config.getString(POS_TYPES, ""))) {
            PosType type = PosType.fromCode((String) name);
            if (type != null) {
                types.add(type);
            }
        }
        Set states = new HashSet();
        // Connection states are matched by enum name ignoring case, so "connected" selects
        // Connected; names that match no state are dropped.
        for (Object name : names(config.getString(CONNECTIONS, ""))) {
            for (ConnectionState state : ConnectionState.values()) {
                if (state.name().equalsIgnoreCase((String) name)) {
                    states.add(state);
                }
            }
        }
        addIfAny(createCityFilter(cities));
        addIfAny(createGroupFilter(groups));
        addIfAny(createPosTypeFilter(types));
        addIfAny(createPrinterFilter(printers));
        addIfAny(createConnectionFilter(states));
    }

    /**
     * Splits on a literal "|" (escaped because split takes a regex), trims each name and drops
     * blank ones. The TreeSet removes duplicates and sorts, so " B|A||B" gives [A, B].
     */
    private static Set names(String text) {
        Set set = new TreeSet();
        for (String name : text.split("\\|")) {
            if (name.trim().length() > 0) {
                set.add(name.trim());
            }
        }
        return set;
    }

    /**
     * Used only when loading, so filters read from configuration hold at least one value.
     */
    private void addIfAny(NameFilter filter) {
        if (!filter.values.isEmpty()) {
            addFilter(filter);
        }
    }

    /** Zapis jako filtra domyślnego */
    void save(DbConfig config) throws ServerStartException {
        // All five keys are written every time, so a kind without a filter is stored as empty text
        // and overwrites any earlier value.
        for (String kind : Arrays.asList(CITIES, GROUPS, POS_TYPES, PRINTERS, CONNECTIONS)) {
            StringBuilder text = new StringBuilder();
            NameFilter filter = filters.get(kind);
            if (filter != null) {
                for (Object value : filter.values) {
                    // Enum values are written by name(), which the connection-state loader matches
                    // back. Values are joined with "|" with no leading separator, in the set's
                    // iteration order, e.g. "Connected|ErrorOnServer".
                    text.append(text.length() > 0 ? "|" : "").append(value instanceof Enum ? ((Enum) value).name() : value);
                }
            }
            config.setString(kind, text.toString());
        }
    }

    static NameFilter createCityFilter(Set cities) {
        return new NameFilter(CITIES, cities);
    }

    static NameFilter createGroupFilter(Set groups) {
        return new NameFilter(GROUPS, groups);
    }

    static PosTypeFilter createPosTypeFilter(Set types) {
        return new PosTypeFilter(types);
    }

    static NameFilter createPrinterFilter(Set printers) {
        return new NameFilter(PRINTERS, printers);
    }

    static ConnectionFilter createConnectionFilter(Set states) {
        return new ConnectionFilter(states);
    }

    void addFilter(NameFilter filter) {
        filters.put(filter.kind, filter);
    }

    NameFilter getCityFilter() {
        return filters.get(CITIES);
    }

    NameFilter getGroupFilter() {
        return filters.get(GROUPS);
    }

    NameFilter getPrinterFilter() {
        return filters.get(PRINTERS);
    }

    /**
     * The casts here and in getConnectionFilter need the entries under POS_TYPES and CONNECTIONS
     * to be a PosTypeFilter and a ConnectionFilter.
     */
    PosTypeFilter getPosTypeFilter() {
        return (PosTypeFilter) filters.get(POS_TYPES);
    }

    ConnectionFilter getConnectionFilter() {
        return (ConnectionFilter) filters.get(CONNECTIONS);
    }

    boolean isActive() {
        return !filters.isEmpty();
    }

    /**
     * These three kinds are the ones tested by accepts(PosRecord); shops and groups are checked
     * against one kind each.
     */
    boolean hasPosFilter() {
        return filters.containsKey(POS_TYPES) || filters.containsKey(PRINTERS) || filters.containsKey(CONNECTIONS);
    }

    boolean hasShopFilter() {
        return filters.containsKey(CITIES);
    }

    boolean hasGroupFilter() {
        return filters.containsKey(GROUPS);
    }

    /** Kasa spełnia warunki typu aplikacji, typu drukarki i stanu komunikacji */
    boolean accepts(PosRecord pos) {
        // Each kind that has a filter must match; a kind without one lets the POS pass.
        if (filters.containsKey(POS_TYPES) && !getPosTypeFilter().contains(PosType.fromCode(pos.getConfig().getAppType()))) {
            return false;
        }
        if (filters.containsKey(PRINTERS) && !getPrinterFilter().contains(pos.getConfig().getType())) {
            return false;
        }
        if (filters.containsKey(CONNECTIONS)) {
            ConnectionFilter filter = getConnectionFilter();
            // The POS passes if any selected state applies to it: DisConnected when broken,
            // otherwise Connected; ErrorOnServer when it has a last error; ErrorOnServerArchiver
            // when it has stored errors. For example, a working POS with a last error passes a
            // filter holding only ErrorOnServer.
            boolean any = filter.contains(pos.isBroken() ? ConnectionState.DisConnected : ConnectionState.Connected)
                    || (pos.getLastError() != null && filter.contains(ConnectionState.ErrorOnServer))
                    || (pos.getErrors().length > 0 && filter.contains(ConnectionState.ErrorOnServerArchiver));
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** Sklep jest w wybranym mieście */
    boolean accepts(ShopRecord shop) {
        // A null shop is rejected even when no city filter is set; accepts(GroupRecord) treats a
        // null group the same way.
        return shop != null && (!filters.containsKey(CITIES) || getCityFilter().contains(shop.getInfo().getCity()));
    }

    /** Grupa jest wybrana */
    boolean accepts(GroupRecord group) {
        return group != null && (!filters.containsKey(GROUPS) || getGroupFilter().contains(group.getName()));
    }

    /** Opis filtra do panelu ("Brak", gdy nieaktywny) */
    String getDescription() {
        if (!isActive()) {
            return "Brak";
        }
        ArrayList<String> parts = new ArrayList<String>();
        Iterator<NameFilter> it = filters.values().iterator();
        while (it.hasNext()) {
            NameFilter filter = it.next();
            // Each filter's values are turned into strings, sorted and printed without brackets,
            // and kinds are joined with "; ", e.g. "Miasta: A, B; Grupy: C".
            parts.add(label(filter.kind) + ": " + new TreeSet(names(filter)).toString().replaceAll("[\\[\\]]", ""));
        }
        return String.join("; ", parts);
    }

    private static Set names(NameFilter filter) {
        Set set = new HashSet();
        for (Object value : filter.values) {
            set.add(String.valueOf(value));
        }
        return set;
    }

    private static String label(String kind) {
        switch (kind) {
            case CITIES:
                return "Miasta";
            case GROUPS:
                return "Grupy";
            case POS_TYPES:
                return "Typy kas";
            case PRINTERS:
                return "Drukarki";
            // CONNECTIONS and any other unlisted kind get this label.
            default:
                return "Stan";
        }
    }
}
