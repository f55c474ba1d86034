package unnamed;

/**
 * Kody błędów zasobów serwera.
 */
public enum ResourceErrorCode {
    RESOURCE_NOT_INITIALIZED
}
