/*
 * A button that shows an icon or text and can be clicked, or toggled, by a registered key. When a
 * shortcut label is set, the caption is the label, a space, then the text. setShortcut removes any
 * earlier label before adding a new one, so labels do not pile up. When textVisible is false,
 * setText ignores all text. setWide doubles the preferred width.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import pl.com.galnolix.keyboard.KeyHandler;
import pl.com.galnolix.keyboard.ShortcutHandler;

/**
 * Przycisk z ikoną (dodatkowy przycisk panelu parametrów); może mieć klawisz skrótu
 */
public class IconButton extends JButton {

    /**
     * Read by setText. The text constructor assigns it before calling setText, so the flag already
     * applies to the first caption.
     */
    private boolean textVisible = true;
    private boolean wide = false;
    private String shortcutLabel = "";
    /**
     * Optional. When it is null, key clicks are not logged.
     */
    private AppLogger logger = null;

    public IconButton(String text, boolean textVisible) {
        super();
        this.textVisible = textVisible;
        setText(text);
    }

    public IconButton(ImageIcon icon, boolean textVisible, IconPosition position) {
        super(icon);
        this.textVisible = textVisible;
        if (position == IconPosition.ICON_ON_TOP) {
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalTextPosition(SwingConstants.CENTER);
        }
    }

    /** Tekst przycisku (gdy tekst jest widoczny) z opisem klawisza skrótu */
    @Override
    public void setText(String text) {
        if (textVisible) {
            // Example: label F2 and text Save give the caption F2 Save, while a null or empty
            // label leaves Save alone. With text hidden, the call does nothing and the current
            // caption stays unchanged.
            super.setText(shortcutLabel == null || shortcutLabel.isEmpty() ? text : shortcutLabel + " " + text);
        }
    }

    /** Klawisz key klika przycisk; label - opis klawisza na przycisku ("" - bez opisu) */
    public void setShortcut(int key, ShortcutHandler shortcuts, String label) {
        String text = getText();
        // Strips the old label and its space first. With old label F2, the caption F2 Save becomes
        // Save before the new label is added, so labels are not stacked. Text without that prefix
        // is kept whole.
        if (shortcutLabel != null && !shortcutLabel.isEmpty() && text.startsWith(shortcutLabel + " ")) {
            text = text.substring(shortcutLabel.length() + 1);
        }
        shortcutLabel = label;
        setText(text);
        // The key clicks without toggling. It is registered even when the label is empty.
        shortcuts.registerKey(key, new ClickKey(false));
    }

    /** Klawisz key klika przycisk; toggle - klawisz przełącza zaznaczenie przycisku */
    public void setShortcut(int key, ShortcutHandler shortcuts, boolean toggle) {
        // Leaves the caption and the shortcut label unchanged; only the key handler is registered.
        shortcuts.registerKey(key, new ClickKey(toggle));
    }

    public void setWide(boolean wide) {
        this.wide = wide;
    }

    public void setLogger(AppLogger logger) {
        this.logger = logger;
    }

    public void setTooltip(String text) { setToolTipText(text); }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Example: a preferred size of 80 by 30 becomes 160 by 30 when wide. The height is kept.
        return wide ? new Dimension(size.width * 2, size.height) : size;
    }

    /** Kliknięcie przycisku klawiszem (przy zwolnieniu klawisza, gdy przycisk jest dostępny) */
    private class ClickKey implements KeyHandler {

        private final boolean toggle;

        ClickKey(boolean toggle) {
            this.toggle = toggle;
        }

        @Override
        public boolean handleKey(Component component, int eventId, KeyEvent event) {
            // Acts only on key release, and only while the button is enabled and on screen, so a
            // hidden or disabled button ignores the key.
            if (eventId == KeyEvent.KEY_RELEASED && isEnabled() && isShowing()) {
                if (logger != null) {
                    logger.log(Level.FINE, "Klawisz " + KeyEvent.getKeyText(event.getKeyCode()) + ": " + getText());
                }
                if (toggle) {
                    // The selection flips before doClick, so action listeners already see the new
                    // state.
                    setSelected(!isSelected());
                }
                doClick();
            }
            // Returns true for every event, whether or not it clicked the button.
            return true;
        }
    }
}
