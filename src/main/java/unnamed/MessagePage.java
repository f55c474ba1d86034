/*
 * Builds a message dialog inside a FilterDialog, showing an icon, a wrapped read-only text and a
 * row of buttons. attach creates every component and must run before getView or setBusy, because
 * the text area is null until then. Every button records its answer and closes the page. Closing
 * removes the shortcuts that refreshKeys registered from the shared shortcut set.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pl.com.galnolix.keyboard.KeyboardHandler;
import pl.com.galnolix.keyboard.Shortcut;

/**
 * Okno komunikatu: ikona, treść i przyciski (Zamknij albo Tak/Nie, opcjonalnie Szczegóły błędu)
 */
class MessagePage implements FilterPage {

    private final String title;
    private final String message;
    private final Exception error;
    private final MessageButtons buttons;
    private final Font font;
    private final IconId icon;
    private final int iconScale;
    private final Shortcut defaultKey;
    private final KeyboardView owner;
    private final KeyboardHandler keyboard;
    private final boolean compact;
    private final MessageButtons extraButton;
    /**
     * Filled by button through setShortcut for every button it creates. refreshKeys registers this
     * whole set and refresh unregisters it.
     */
    private final DefaultShortcuts shortcuts = new DefaultShortcuts();
    private FilterDialog dialog = null;
    private JTextArea text = null;
    /**
     * Starts as NO, so closing the dialog without pressing Tak leaves the answer as NO.
     */
    private YesNoOption answer = YesNoOption.NO;

    MessagePage(String title, String message, Exception error, MessageButtons buttons, Font font, IconId icon,
            int iconScale, Shortcut defaultKey, KeyboardView owner, KeyboardHandler keyboard, boolean compact) {
        this(title, message, error, buttons, font, icon, iconScale, defaultKey, owner, keyboard, compact, null);
    }

    MessagePage(String title, String message, Exception error, MessageButtons buttons, Font font, IconId icon,
            int iconScale, Shortcut defaultKey, KeyboardView owner, KeyboardHandler keyboard, boolean compact,
            MessageButtons extraButton) {
        this.title = title;
        this.message = message;
        this.error = error;
        this.buttons = buttons;
        this.font = font;
        this.icon = icon;
        this.iconScale = iconScale;
        this.defaultKey = defaultKey;
        this.owner = owner;
        this.keyboard = keyboard;
        this.compact = compact;
        this.extraButton = extraButton;
    }

    /** Odpowiedź użytkownika (Tak tylko po wybraniu przycisku Tak) */
    YesNoOption getAnswer() {
        return answer;
    }

    @Override
    public void attach(FilterDialog container) {
        dialog = container;
        dialog.setTitle(title);
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel iconLabel = new JLabel(icon.getIcon(iconScale, false));
        panel.add(iconLabel, BorderLayout.WEST);
        // A null message is shown as an empty text. Compact mode uses 3 rows by 30 columns instead
        // of 5 rows by 40.
        text = new JTextArea(message == null ? "" : message, compact ? 3 : 5, compact ? 30 : 40);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        text.setOpaque(false);
        if (font != null) {
            text.setFont(font);
        }
        panel.add(new JScrollPane(text), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Only YESNO gives the Tak and Nie pair; both CANCEL and DETAILS give a single Zamknij
        // button bound to Esc.
        if (buttons == MessageButtons.YESNO) {
            buttonPanel.add(button("Tak", defaultKey, YesNoOption.YES));
            buttonPanel.add(button("Nie", new Shortcut(KeyEvent.VK_ESCAPE, "Esc"), YesNoOption.NO));
        } else {
            buttonPanel.add(button("Zamknij", new Shortcut(KeyEvent.VK_ESCAPE, "Esc"), YesNoOption.NO));
        }
        // The details button appears only when both conditions hold: DETAILS was passed as the
        // extra button and an exception exists to print.
        if (extraButton == MessageButtons.DETAILS && error != null) {
            JButton details = new JButton("Szczegóły");
            details.addActionListener(new DetailsListener());
            buttonPanel.add(details);
        }
        panel.add(buttonPanel, BorderLayout.SOUTH);
        dialog.getContentPane().add(panel);
    }

    private IconButton button(String label, Shortcut key, YesNoOption value) {
        // The YES answer gets the OK icon; every other answer gets the CANCEL icon.
        IconButton b = owner.buildView(value == YesNoOption.YES ? IconId.OK : IconId.CANCEL, IconPosition.ICON_ON_LEFT);
        b.setText(label);
        b.setShortcut(key.getKey(), shortcuts, key.getLabel());
        b.addActionListener(new AnswerListener(value));
        return b;
    }

    @Override
    public void close(boolean silent) {
        // Unregisters the keyboard shortcuts before closing, and the dialog is closed only if
        // attach has already set it.
        refresh();
        if (dialog != null) {
            dialog.close();
        }
    }

    @Override
    public void refresh() {
        keyboard.unregister();
    }

    @Override
    public void refreshKeys() {
        keyboard.register(shortcuts);
    }

    @Override
    public Component getView() {
        return text;
    }

    @Override
    public void setBusy(boolean busy) {
        text.setEnabled(!busy);
    }

    private class AnswerListener implements ActionListener {

        private final YesNoOption value;

        AnswerListener(YesNoOption value) {
            this.value = value;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The answer is set before close runs, so a caller that reads getAnswer after the
            // dialog closes sees the button that was pressed.
            answer = value;
            close(true);
        }
    }

    /** Pełny opis błędu w polu treści */
    private class DetailsListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            // Appends the full stack trace below the original message, and setting the caret to 0
            // scrolls the area back to the top.
            text.setText(message + "\n\n" + trace);
            text.setCaretPosition(0);
        }
    }
}
