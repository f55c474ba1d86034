package unnamed;

/**
 * Obsługa kas PC-POS 7 w bazie PC-Market (moduł PcPos7 ważny dziś).
 */
public enum SupportLevel {
    NO_SUPPORT,
    SUPPORT
}
