package unnamed;

// Gdzie jest wzorzec danych kontrahenta.
public enum SyncLocation {
    wCentrali, wSklepie
}
