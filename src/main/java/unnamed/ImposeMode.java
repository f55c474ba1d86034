package unnamed;

// Narzucanie danych z centrali na sklepy.
public enum ImposeMode {
    Nie, Tak_TylkoNaSklepyWlasne, Tak_TylkoNaSklepyFranszyzowe, Tak_NaWszystkieSklepy
}
