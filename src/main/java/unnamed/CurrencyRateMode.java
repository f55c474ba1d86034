package unnamed;

// Replikacja kursów walut.
public enum CurrencyRateMode {
    Nie, TakBezNazwPlikowFlagKrajow, TakZNazwamiPlikowFlagKrajow
}
