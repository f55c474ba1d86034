package pl.com.galnolix.keyboard;

/**
 * Zestaw skrótów klawiszowych: obsługuje klawisze, którym przypisano obsługę
 */
public interface ShortcutHandler extends KeyHandler, KeyboardManager {
}
