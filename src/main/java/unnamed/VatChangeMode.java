package unnamed;

// Cena zachowywana przy zmianie stawki VAT.
public enum VatChangeMode {
    Netto, Brutto
}
