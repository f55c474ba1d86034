package unnamed;

/**
 * Uchwyt zasobu programu (ServerApp trzyma nieużywane pole tego typu).
 */
public class ResourceHandle {
}
