package unnamed;

// Automatyczna zmiana stawek VAT.
public enum AutoVatMode {
    Nie, TakZDataKonfiguracji, TakZDataBiezaca
}
