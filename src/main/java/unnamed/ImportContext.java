package unnamed;

// Jak zarządzać asortymentami towarów przysłanych ze sklepu (parametr JakZarzadzacAsortymentami).
public enum ImportContext {
    WgUstawienCentrali, NarzucajZCentrali, NieNarzucajZCentrali;

    public static ImportContext fromValue(int value) {
        for (ImportContext c : values()) {
            if (c.ordinal() == value) {
                return c;
            }
        }
        return WgUstawienCentrali;
    }
}
