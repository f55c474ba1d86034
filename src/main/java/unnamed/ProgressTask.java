/*
 * Swing panel that stacks a message label, a percentage progress bar and a right-aligned count
 * label. ProgressDialog drives it through setMessage and setValue. It also reads owner, title and
 * closeOnDone to decide how the panel is shown and when it closes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Widok postępu pracy: opis, pasek postępu, licznik (przerwania pracy okno nie obsługuje: cancelable bez przycisku)
 */
class ProgressTask extends JPanel {

    final KeyboardView owner;
    final String title;
    final boolean closeOnDone;
    final JLabel messageLabel;
    final JProgressBar bar = new JProgressBar(0, 100);
    final JLabel countLabel;
    private final String countText;

    ProgressTask(KeyboardView owner, String title, boolean cancelable, boolean showCount, boolean closeOnDone,
            String message, String countText) {
        super(new BorderLayout(5, 5));
        this.owner = owner;
        this.title = title;
        this.closeOnDone = closeOnDone;
        this.countText = countText;
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        messageLabel = new JLabel(message);
        add(messageLabel, BorderLayout.NORTH);
        bar.setStringPainted(true);
        add(bar, BorderLayout.CENTER);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        countLabel = new JLabel("");
        // The count label always exists and is shown only with showCount, so setValue still
        // updates its text while it is hidden.
        countLabel.setVisible(showCount);
        south.add(countLabel);
        add(south, BorderLayout.SOUTH);
    }

    void setMessage(String message, boolean error) {
        messageLabel.setText(message);
        // Error text is red; otherwise the label takes the panel's own foreground, which undoes an
        // earlier error colour.
        messageLabel.setForeground(error ? Color.RED : getForeground());
    }

    void setValue(int value, int steps) {
        bar.setValue(value);
        // A countText of "Items" with value 3 and steps 10 gives "Items: 3 / 10"; with steps 0 it
        // gives "Items: 3".
        countLabel.setText(countText + ": " + value + (steps > 0 ? " / " + steps : ""));
    }
}
