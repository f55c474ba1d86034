/*
 * Runs one daemon thread that connects, reads newline-separated messages and reconnects, while
 * send and the keep-alive both go through one synchronized write that owns the output stream. Each
 * received line is parsed in received and handed to the listener. Every message and state change
 * also goes to the log consumer, filtered by the two options. The listener should be set before
 * start, because state changes are queued for it at once.
 */
package pl.com.galnolix.sco.insco.sim;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.HexFormat;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.json.JSONObject;

import unnamed.ApiCommand;
import unnamed.ApiResponse;

// Client of the inSCO API of the POS program: TCP, one JSON object per line (UTF-8, '\n').
// request:  {"command":"TransactionAddItem","data":{...}}
// answer:   {"command":"TransactionAddItem","result":{...},"error":{"code":10,"message":"..."}}  (error only on failure)
// keep-alive: {"command":"Ping"} after each second without traffic, answered by {"command":"Ping","result":{}}.
// The connection is retried every 2 s; listener callbacks run on the event dispatch thread.
public class SimulatorController {

    /**
     * Used as the socket read timeout, so a Ping goes out after each second in which nothing is
     * received, whatever was sent.
     */
    static final int PING_MILLIS = 1000;
    /**
     * Serves both as the connect timeout and as the pause between connection attempts.
     */
    static final int RETRY_MILLIS = 2000;

    private static final String PING = "{\"command\":\"Ping\"}";

    private final String host;
    private final int port;

    private SimulatorListener listener;
    /**
     * Discards log text until setLog installs a sink.
     */
    private Consumer<String> log = text -> {
    };
    /**
     * Volatile because the UI thread sets the options while the connection thread reads them in
     * log.
     */
    private volatile boolean firstOption;
    private volatile boolean secondOption;

    /**
     * Guarded by this object's monitor and null whenever no connection is open, which makes write
     * fail with IOException.
     */
    private OutputStream out;
    private ConnectionState state;

    public SimulatorController(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setListener(SimulatorListener listener) {
        this.listener = listener;
    }

    void setLog(Consumer<String> log) {
        this.log = log;
    }

    // "Log - ping": log the keep-alive messages too
    public void setFirstOption(boolean firstOption) {
        this.firstOption = firstOption;
    }

    // "Log - bytes": log each message's bytes in hex as well
    public void setSecondOption(boolean secondOption) {
        this.secondOption = secondOption;
    }

    public void start() {
        changeState(ConnectionState.INITIALIZATION);
        Thread thread = new Thread(this::run, "insco-connection");
        // Daemon, so the endless retry loop does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void send(ApiResponse request) {
        JSONObject message = new JSONObject();
        message.put("command", request.getCommand().name());
        message.put("data", request.getResult());
        try {
            write(message.toString());
        } catch (IOException e) {
            // Any write failure, not only a missing connection, is reported to the user as not
            // connected.
            SwingUtilities.invokeLater(() -> listener.showMessage("Not connected: " + request.getCommand()));
        }
    }

    private void run() {
        changeState(ConnectionState.CONNECTING);
        while (true) {
            // Try-with-resources closes the socket on every exit from an attempt, whether normal
            // or failed.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), RETRY_MILLIS);
                socket.setSoTimeout(PING_MILLIS);
                synchronized (this) {
                    out = socket.getOutputStream();
                }
                changeState(ConnectionState.CONNECTED);
                read(new BufferedInputStream(socket.getInputStream()));
            } catch (IOException e) {
                // connection refused or lost
            }
            synchronized (this) {
                // Cleared before the pause, so sends made during the retry wait fail at once
                // instead of writing to a closed stream.
                out = null;
            }
            // Only a lost connection is reported; refused attempts keep the current CONNECTING or
            // DISCONNECTED state without logging a line every 2 s.
            if (state == ConnectionState.CONNECTED) {
                changeState(ConnectionState.DISCONNECTED);
            }
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt during the pause ends the connection thread.
                return;
            }
        }
    }

    private void read(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Bytes collect until '\n' and are decoded only as a whole line, so a multi-byte UTF-8
        // character split across reads stays intact. At end of stream, a partial line without '\n'
        // is dropped.
        while (true) {
            int b;
            try {
                b = in.read();
            } catch (SocketTimeoutException e) {
                // A timeout means a second of silence. If the ping write fails, the IOException
                // leaves read and ends this connection.
                write(PING);
                continue;
            }
            if (b < 0) {
                return;
            }
            if (b == '\n') {
                received(line.toByteArray());
                line.reset();
            } else {
                line.write(b);
            }
        }
    }

    private void received(byte[] bytes) {
        try {
            JSONObject message = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            String command = message.getString("command");
            // Pings are logged only when the ping option is on, and they never reach the listener.
            log("<<", bytes, command.equals("Ping"));
            if (command.equals("Ping")) {
                return;
            }
            // A missing result becomes an empty object and a missing error becomes null. An
            // unknown command name makes valueOf throw, and the message is logged as invalid.
            ApiResponse response = new ApiResponse(ApiCommand.valueOf(command),
                    message.optJSONObject("result", new JSONObject()), message.optJSONObject("error"));
            SwingUtilities.invokeLater(() -> listener.onResponse(response));
        } catch (RuntimeException e) {
            log("<< invalid message (" + e.getMessage() + "):", bytes, false);
        }
    }

    /**
     * Synchronized so a ping from the connection thread and a send from the UI never interleave
     * their bytes, and so out is read under the same lock it is published with.
     */
    private synchronized void write(String text) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(bytes);
        out.flush();
        // A message is logged only after its flush succeeds.
        log(">>", bytes, text.equals(PING));
    }

    private void log(String direction, byte[] bytes, boolean ping) {
        if (ping && !firstOption) {
            return;
        }
        // trim removes the trailing newline that sent messages carry.
        String text = now() + " " + direction + " " + new String(bytes, StandardCharsets.UTF_8).trim();
        if (secondOption) {
            // For example, {} with its newline gives 7B 7D 0A.
            text += "\n    " + HexFormat.ofDelimiter(" ").withUpperCase().formatHex(bytes);
        }
        log.accept(text);
    }

    private static String now() {
        return LocalTime.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private void changeState(ConnectionState state) {
        this.state = state;
        log.accept(now() + " -- " + state + " " + host + ":" + port);
        // The log call runs on the calling thread; only the listener call is moved to the event
        // dispatch thread.
        SwingUtilities.invokeLater(() -> listener.onConnectionChanged(state));
    }
}
