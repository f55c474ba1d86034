package pl.com.galnolix.keyboard;

/**
 * Skrót klawiszowy: kod klawisza (KeyEvent.VK_...) i jego opis na przycisku (np. "F5")
 */
public class Shortcut {

    private final int key;
    private final String label;
    private final boolean toggle;

    public Shortcut(int key, String label) {
        this(key, label, false);
    }

    public Shortcut(int key, String label, boolean toggle) {
        this.key = key;
        this.label = label;
        this.toggle = toggle;
    }

    public int getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() { return getLabel(); }
    public String getText() { return getLabel(); }

    /** Klawisz przełączający (przycisk pozostaje wciśnięty) */
    public boolean isToggle() {
        return toggle;
    }
}
