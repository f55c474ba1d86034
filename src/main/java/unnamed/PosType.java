package unnamed;

/**
 * Typ aplikacji kasowej (parametr kasy Pos7_TypAplikacji: identyfikator lub nazwa z ApplicationTypes)
 */
enum PosType {
    PcPos7(1, "PcPos"),
    MiniMarket(4, "MiniMarket"),
    PcPos7Petrol(5, "PcPos7Petrol"),
    PcPos7Gastronom(6, "PcPos7Gastronom"),
    PcPos7GastronomNet(7, "PcPos7GastronomNet"),
    AndroPos(8, "mPOS");

    final int code;
    final String appName;

    PosType(int code, String appName) {
        this.code = code;
        this.appName = appName;
    }

    /** Typ z wartości parametru kasy (numer, nazwa aplikacji lub nazwa typu); null - nieznany */
    static PosType fromCode(String value) {
        String text = value == null ? "" : value.trim();
        for (PosType type : values()) {
            if (String.valueOf(type.code).equals(text) || type.appName.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
