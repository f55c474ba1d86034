package unnamed;

// Zakres danych replikowanych dla sklepów franczyzowych (kod dla sklepu: OgraniczenieImportuDoTowCKU).
public enum FranchiseDataMode {
    Nie, BezKwotDokTowarow, BezKwotDokTowarowKontrahentow;

    public int getCode() {
        return ordinal();
    }
}
