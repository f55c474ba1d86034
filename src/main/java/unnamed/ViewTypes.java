package unnamed;

/**
 * Widok z nazwy zapisanej w konfiguracji (DefaultView); nieznana nazwa - widok kas
 */
class ViewTypes {

    static ViewType fromName(String name) {
        for (ViewType type : ViewType.values()) {
            if (type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return ViewType.POS_ALL;
    }

    static ViewType fromString(String name) { return fromName(name); }
}
