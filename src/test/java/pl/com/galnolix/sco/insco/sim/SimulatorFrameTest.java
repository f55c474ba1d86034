/*
 * Drives the simulator window against an InscoStandIn server and checks what the message line and
 * the log window show. Setup points a SimulatorController at the server's port, builds the frame
 * on the event thread, then sends TransactionState requests until the answer stops starting with
 * "Not connected". All clicks and label reads go through SwingUtilities.invokeAndWait, so they run
 * on the event thread in the order the test issues them. Teardown disposes both windows before it
 * stops the server.
 */
package pl.com.galnolix.sco.insco.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.insco.InscoStandIn;
import unnamed.ApiCommand;

// the simulator window against the inSCO stand-in (needs a display, e.g. xvfb-run)
class SimulatorFrameTest {

    private InscoStandIn standIn;
    private SimulatorFrame frame;

    @BeforeEach
    void open() throws Exception {
        standIn = new InscoStandIn(0);
        SimulatorController controller = new SimulatorController("127.0.0.1", standIn.getPort());
        SwingUtilities.invokeAndWait(() -> frame = new SimulatorFrame(controller, new ApiConnection(controller)));
        // a change of the connection state clears the message line: wait until connected
        for (int i = 0; i < 100 && click(ApiCommand.TransactionState).startsWith("Not connected"); ++i) {
            // Up to 100 polls 50 ms apart, about five seconds in all. Each poll is a real request,
            // and the loop ends as soon as the reply shows a connection.
            Thread.sleep(50);
        }
        // invokeAndWait returns only after every event queued before it has run. The pause and
        // this discarded read therefore let the state change that clears the message line land
        // before a test starts.
        Thread.sleep(300);
        message();
    }

    @AfterEach
    void close() throws Exception {
        // frame.client is the separate window that the Log button shows and hides, so it needs its
        // own dispose.
        SwingUtilities.invokeAndWait(() -> {
            frame.client.dispose();
            frame.dispose();
        });
        standIn.stop();
    }

    /**
     * Calls the listener directly with a null event, so this relies on RequestActionListener
     * ignoring its ActionEvent. A reply that arrives later is not yet in the returned text.
     */
    private String click(ApiCommand command) throws Exception {
        SwingUtilities.invokeAndWait(() -> new RequestActionListener(frame, command).actionPerformed(null));
        return message();
    }

    private String message() throws Exception {
        // The one-element array lets the lambda hand the label text back to this thread.
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = frame.messageLabel.getText());
        return text[0];
    }

    private void toggle(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(frame, text).doClick());
    }

    /**
     * Depth-first search for the first AbstractButton whose text matches exactly. Returns null
     * when none does, and toggle would then fail with a NullPointerException.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton b && text.equals(b.getText())) {
                return b;
            }
            if (component instanceof Container c && button(c, text) != null) {
                return button(c, text);
            }
        }
        return null;
    }

    @Test
    void badNumbersAndErrorAnswersShowInRed() throws Exception {
        frame.barcodeField.setText("1001");
        frame.quantityField.setText("abc");
        assertEquals("Error int conversion: abc", click(ApiCommand.TransactionAddItem));
        assertEquals(new Color(255, 0, 0), frame.messageLabel.getForeground());
        // The quantity is emptied so that the weight conversion is the one that fails next.
        frame.quantityField.setText("");
        frame.weightField.setText("0,5x");
        assertEquals("Error float conversion: 0,5x", click(ApiCommand.TransactionAddItem));

        frame.weightField.setText("");
        frame.barcodeField.setText("9999");
        String message = "";
        // The unknown-product answer comes back asynchronously. Open and add are retried up to 50
        // times with a 200 ms wait until the message line shows the [10] error.
        for (int i = 0; i < 50 && !message.startsWith("[10]"); ++i) {
            click(ApiCommand.TransactionOpen);
            click(ApiCommand.TransactionAddItem);
            Thread.sleep(200);
            message = message();
        }
        assertEquals("[10] Unknown product: 9999", message);
        assertEquals(new Color(255, 0, 0), frame.messageLabel.getForeground());
    }

    @Test
    void logWindowOpensAndClosesAndTakesItsOptions() throws Exception {
        // A copy-on-write list can be filled on other threads and read here without locking.
        List<String> log = new CopyOnWriteArrayList<>();
        frame.controller.setLog(log::add);
        assertTrue(frame.client.isVisible());
        toggle("Log");
        assertFalse(frame.client.isVisible());
        toggle("Log");
        assertTrue(frame.client.isVisible());

        toggle("Log - ping");
        toggle("Log - bytes");
        // One retry interval plus three ping intervals leaves time for at least one ping to be
        // logged with both options on.
        Thread.sleep(SimulatorController.RETRY_MILLIS + SimulatorController.PING_MILLIS * 3);
        // With byte logging, the JSON is followed by an indented hex dump; 7B and 22 are the ASCII
        // codes of its opening brace and quote.
        assertTrue(log.stream().anyMatch(line -> line.contains("{\"command\":\"Ping\"}\n    7B 22")));
    }
}
