package unnamed;

/**
 * Jednostka postępu pracy
 */
public enum ProgressUnit {
    PERCENT
}
