package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.AbstractAction;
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
    private final ProgressTask progressView;
    private final ProgressDialog progress;
    private final EnumMap<NoticeType, JButton> notices = new EnumMap<NoticeType, JButton>(NoticeType.class);

    StatusIndicator(KeyboardView dialogs, Font font, String title, int gap, Action action, Shortcut key, ImageIcon icon) {
        super(new FlowLayout(FlowLayout.LEFT, gap, 0));
        refreshButton = dialogs.buildViewAt(action, IconPosition.ICON_ON_LEFT, 75);
        refreshButton.setText(Settings.getInstance().showShortcutLabels() ? key.getLabel() : "");
        refreshButton.setToolTipText("Odświeżenie danych z ScServerów");
        refreshButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key.getKey(), 0), "refresh");
        refreshButton.getActionMap().put("refresh", new ClickAction());
        add(refreshButton);
        JLabel titleLabel = new JLabel(title, icon, JLabel.LEFT);
        titleLabel.setFont(font);
        add(titleLabel);
        statusLabel.setFont(font);
        add(statusLabel);
        progressView = new ProgressTask(dialogs, title, false, false, false, "", "");
        progressView.setVisible(false);
        add(progressView);
        progress = new ProgressDialog(progressView, 100, false, 0);
    }

    /** Odświeżenie na żądanie (przycisk lub klawisz) */
    void addActionListener(ActionListener listener) {
        refreshButton.addActionListener(listener);
    }

    ProgressDialog getProgress() {
        return progress;
    }

    /** Opis ostatniego odczytu; error - na czerwono */
    void setStatus(String text, boolean error) {
        statusLabel.setText(text);
        statusLabel.setForeground(error ? Color.RED : Color.BLACK);
    }

    String getStatusText() {
        return statusLabel.getText();
    }

    /** Powiadomienie (jedno danego rodzaju): przycisk z ikoną, kliknięcie wywołuje listener */
    void showNotice(NoticeType type, String text, Action noticeIcon, ActionListener listener) {
        if (notices.containsKey(type)) {
            return;
        }
        JButton button = new JButton(text, noticeIcon.getIcon(50, false));
        if (text.isEmpty() && button.getIcon() == null) {
            button.setText("!");
        }
        button.setForeground(Color.RED);
        button.setToolTipText("Konieczny restart programu");
        button.addActionListener(listener);
        notices.put(type, button);
        add(button, 1);
        revalidate();
        repaint();
    }

    private class ClickAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (refreshButton.isEnabled()) {
                refreshButton.doClick();
            }
        }
    }
}
