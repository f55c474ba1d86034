package pl.com.galnolix.keyboard;

/**
 * Obsługa klawiatury programu (serwer trzyma tylko pole tego typu)
 */
public class KeyboardHandler {
}
