package unnamed;

// Wiązanie danych sklepu z danymi centrali.
public enum LinkMode {
    NieTworzyc, TylkoZIstniejacymi, ZIstniejacymiLubZakladacNowe, ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych
}
