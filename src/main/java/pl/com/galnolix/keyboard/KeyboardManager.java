package pl.com.galnolix.keyboard;

/**
 * Przypisanie obsługi do klawisza (kod KeyEvent.VK_...)
 */
public interface KeyboardManager {

    void registerKey(int key, KeyHandler handler);
}
