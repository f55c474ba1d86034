package unnamed;

/**
 * Zdarzenie zgłaszane oknu postępu.
 */
public enum ProgressEvent {
}
