package unnamed;

import java.awt.event.ActionListener;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Opis przycisku z klawiszem: ikona, klawisz, położenie ikony
 */
public interface Icon {

    Action getPrimaryAction();

    Shortcut getAction();

    IconPosition getPosition();

    /** Przycisk w rozmiarze domyślnym okna */
    boolean isWide();

    String getTooltip();

    /** Obsługa kliknięcia ustalona z góry; null - dodaje ją ten, kto buduje przycisk */
    ActionListener getListener();
}
