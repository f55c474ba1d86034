package unnamed;

// Zakres kodów krótkich.
public enum ShortCodeMode {
    Nie, PelnyZakres, ZakresDlaWazonych
}
