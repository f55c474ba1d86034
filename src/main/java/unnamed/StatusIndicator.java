/*
 * Shows a top row with a refresh button, title, status label, hidden progress view and notice
 * buttons, and a red error label on a bottom row. The refresh key is bound to ClickAction, which
 * clicks the button, so listeners added through addActionListener run the same way for the key and
 * the mouse. Callers report progress through getProgress and read the status text through
 * getStatusText.
 */
package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Wskaźnik statusu modułu: przycisk odświeżenia danych (także klawiszem), opis ostatniego odczytu,
 * postęp odczytu i powiadomienia (np. o konieczności restartu)
 */
class StatusIndicator extends JPanel {

    private final IconButton refreshButton;
    private final JLabel statusLabel = new JLabel(" ");
    private final JLabel errorLabel = new JLabel(" ");
    private final JPanel top;
    private final ProgressTask progressView;
    private final ProgressDialog progress;
    /**
     * At most one button per notice type. Later requests for a type that is already shown are
     * ignored.
     */
    private final EnumMap<NoticeType, JButton> notices = new EnumMap<NoticeType, JButton>(NoticeType.class);

    StatusIndicator(KeyboardView dialogs, Font font, String title, int gap, Action action, Shortcut key, ImageIcon icon) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        top = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, 0));
        add(top);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, 0));
        errorLabel.setFont(font.deriveFont(Font.PLAIN));
        errorLabel.setForeground(Color.RED);
        bottom.add(errorLabel);
        add(bottom);
        refreshButton = dialogs.buildViewAt(action, IconPosition.ICON_ON_LEFT, 75);
        // The button text is the shortcut label, or empty when labels are turned off.
        refreshButton.setText(Settings.getInstance().showShortcutLabels() ? key.getLabel() : "");
        refreshButton.setToolTipText("Odświeżenie danych z ScServerów");
        // Bound while the window has focus, so the key works wherever focus is inside the window.
        refreshButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key.getKey(), 0), "refresh");
        refreshButton.getActionMap().put("refresh", new ClickAction());
        top.add(refreshButton);
        JLabel titleLabel = new JLabel(title, icon, JLabel.LEFT);
        titleLabel.setFont(font);
        top.add(titleLabel);
        statusLabel.setFont(font);
        top.add(statusLabel);
        progressView = new ProgressTask(dialogs, title, false, false, false, "", "");
        // Hidden until something shows it through the progress dialog.
        progressView.setVisible(false);
        top.add(progressView);
        progress = new ProgressDialog(progressView, 100, false, 0);
    }

    /** Odświeżenie na żądanie (przycisk lub klawisz) */
    void addActionListener(ActionListener listener) {
        refreshButton.addActionListener(listener);
    }

    ProgressDialog getProgress() {
        return progress;
    }

    /** Czas ostatniego odczytu i opis błędów odczytu (pełny w podpowiedzi) */
    void setStatus(String time, String errors) {
        statusLabel.setText(time);
        // An empty error string becomes a space so the bottom row keeps its height. The tooltip is
        // set to null to remove it.
        errorLabel.setText(errors.isEmpty() ? " " : errors);
        errorLabel.setToolTipText(errors.isEmpty() ? null : errors);
    }

    String getStatusText() {
        // With no errors this ends in two spaces, because the error label holds a single space.
        return statusLabel.getText() + " " + errorLabel.getText();
    }

    /** Powiadomienie (jedno danego rodzaju): przycisk z ikoną, kliknięcie wywołuje listener */
    void showNotice(NoticeType type, String text, Action noticeIcon, ActionListener listener) {
        // A repeat of the same type is dropped even when its text differs.
        if (notices.containsKey(type)) {
            return;
        }
        JButton button = new JButton(text, noticeIcon.getIcon(50, false));
        // Falls back to "!" so the button is never blank when there is no text and no icon.
        if (text.isEmpty() && button.getIcon() == null) {
            button.setText("!");
        }
        button.setForeground(Color.RED);
        button.setToolTipText("Konieczny restart programu");
        button.addActionListener(listener);
        notices.put(type, button);
        // Index 1 puts the notice right after the refresh button and before the title. A newer
        // notice goes in front of older ones.
        top.add(button, 1);
        // The component is added after layout, so the panel must be revalidated and repainted to
        // show it.
        revalidate();
        repaint();
    }

    private class ClickAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // A disabled button does not fire from the key either. doClick sends the same action
            // event as a mouse click.
            if (refreshButton.isEnabled()) {
                refreshButton.doClick();
            }
        }
    }
}
