/*
 * Shows a read-only, wrapping, monospaced log window and registers itself with the controller as
 * its log sink, so every line the controller logs is appended here.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

// log window of the connection to the inSCO API: what was sent (>>), received (<<) and the connection states (--)
public class ApiConnection extends JFrame {

    private final JTextArea logArea = new JTextArea();

    public ApiConnection(SimulatorController controller) {
        this.setTitle("inSCO API - log");
        this.setSize(new Dimension(520, 600));
        this.setLocation(860, 50);
        logArea.setEditable(false);
        logArea.setLineWrap(true);
        logArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
        this.add(new JScrollPane(logArea));
        controller.setLog(this::append);
    }

    private void append(String text) {
        // The controller logs from its connection thread, so text is appended on the event
        // dispatch thread. The caret then moves to the end so the view scrolls to the newest line.
        SwingUtilities.invokeLater(() -> {
            logArea.append(text + "\n");
            logArea.setCaretPosition(logArea.getDocument().getLength());
        });
    }
}
