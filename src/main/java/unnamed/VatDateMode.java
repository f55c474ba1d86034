package unnamed;

// Nadpisywanie daty zmiany VAT.
public enum VatDateMode {
    Nigdy, KiedyWSklepieNiewypelniony, KiedyWCentraliUstawiony, Zawsze
}
