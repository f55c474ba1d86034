package unnamed;

// Konflikt kodu towaru sklepu z kodem w centrali.
public enum CodeConflictMode {
    ZostawicStaryNowyZamienic, ZamienicStaryNowyZostawic
}
