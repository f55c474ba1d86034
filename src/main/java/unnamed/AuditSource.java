package unnamed;

/**
 * Źródło zdarzeń komunikacji: kasa albo sklep.
 */
public enum AuditSource {
    Pos, Sklep
}
