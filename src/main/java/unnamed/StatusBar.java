/*
 * One-label status bar. Both setters queue their change on the Swing event thread, so they can be
 * called from other threads and are applied in call order.
 */
package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Pasek statusu okna: ostatni komunikat; po błędzie na czerwono do następnego komunikatu
 */
class StatusBar extends JPanel {

    private final JLabel label = new JLabel(" ");

    StatusBar() {
        super(new FlowLayout(FlowLayout.LEFT, 5, 2));
        setBorder(BorderFactory.createEtchedBorder());
        add(label);
    }

    void setText(String text) {
        SwingUtilities.invokeLater(() -> {
            // Null or empty text becomes a single space, so the label keeps its height.
            label.setText(text == null || text.isEmpty() ? " " : text);
            // New text resets the colour to black, which ends an error highlight.
            label.setForeground(Color.BLACK);
        });
    }

    void setStatus(StatusType status) {
        // Only st_Error turns the label red. Any other status turns it black.
        SwingUtilities.invokeLater(() -> label.setForeground(status == StatusType.st_Error ? Color.RED : Color.BLACK));
    }
}
