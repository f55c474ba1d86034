/*
 * Runs the server the way a user does: writes scserver.conf into the given directory, starts a
 * separate JVM with the test class path and the start command, and waits until the port accepts
 * connections and the log reports it. The port p is used for listening and p - 1 as the mutex
 * port, so callers pick port numbers that do not overlap. close sends the stop command from a
 * second JVM and kills the process if it has not ended ten seconds later. log and listening let
 * tests look at the running server from outside.
 */
package unnamed;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serwer sieci sklepów uruchomiony tak, jak uruchamia go użytkownik: osobny proces
 * StoreChainServerNoFrameMainEntry start katalog/scserver.conf, zatrzymywany przez ... stop (zob. .ci/run: MariaDB).
 */
class ServerRunner implements AutoCloseable {

    static final String SERVER = "pl.com.galnolix.storechainserver.main.StoreChainServerNoFrameMainEntry";

    final File dir;
    final File conf;
    final int port;
    final Process process;

    /** sections: dalsze wiersze konfiguracji (np. "[Application]\nStoreChainStatusListenerOn=1"). */
    private ServerRunner(File dir, int port, String dbSet, String sections, String main) throws Exception {
        this.dir = dir;
        this.port = port;
        conf = new File(dir, "scserver.conf");
        // Extra sections are appended after [Database], so a caller can add a new section such as
        // [Application]. MutexPort is port - 1, for example 61500 for 61501.
        Files.writeString(conf.toPath(), "[LocalResources]\nEventLogFile=" + new File(dir, "scserver.log")
                + "\nEventLoggingLevel=INFO\nMutexPort=" + (port - 1) + "\n[Application]\nDbSet=" + dbSet
                + "\nServerPortNumber=" + port + "\nUseJsonFormat=1\nAskOnAppEnd=0\n[Database]\n"
                + "Drivers=org.mariadb.jdbc.Driver\nConnectString=" + TestDb.URL + "\nUserName=galnolix\nPassword=galnolix\n"
                + sections, StandardCharsets.UTF_8);
        process = java(dir, main, "start", conf.getAbsolutePath());
        // Waits up to 300 × 100 ms, about 30 seconds, for both the socket and the log line. A
        // timeout does not throw, so callers assert listening themselves.
        for (int i = 0; i < 300 && !(listening() && log().contains("nasłuchuje na porcie " + port)); i++) {
            Thread.sleep(100);
        }
    }

    static ServerRunner start(File dir, int port, String dbSet, String sections) throws Exception {
        return new ServerRunner(dir, port, dbSet, sections, SERVER);
    }

    static ServerRunner start(File dir, int port, String dbSet, String sections, String main) throws Exception {
        return new ServerRunner(dir, port, dbSet, sections, main);
    }

    /** Program main w osobnej maszynie Javy z classpath testów; wyjście w katalogu dir (out.txt). */
    static Process java(File dir, String main, String... args) throws Exception {
        // The child uses the same Java installation and class path as the tests, so it runs the
        // classes under test.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), main));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, and appending lets the start and stop
        // processes share one out.txt.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "out.txt"))).start();
    }

    /**
     * True when a TCP connection to the port succeeds. The socket is closed right away.
     */
    boolean listening() {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    RemoteConnection connect(String resource) {
        return ConnectionFactory.connect("127.0.0.1", port, null, resource, 30, false, null, "Test", true);
    }

    /**
     * Returns an empty string while the log file does not exist yet, which lets the constructor
     * poll from the moment the process starts.
     */
    String log() throws Exception {
        File log = new File(dir, "scserver.log.0.log");
        return log.exists() ? Files.readString(log.toPath(), StandardCharsets.UTF_8) : "";
    }

    /** Zatrzymanie jak z linii poleceń: ... stop scserver.conf z drugiego procesu. */
    @Override
    public void close() throws Exception {
        // Does nothing when the process has already ended, so closing a runner that stopped by
        // itself is harmless.
        if (process.isAlive()) {
            // Waits for the stop command's own JVM first, then gives the server ten seconds to
            // exit.
            java(dir, SERVER, "stop", conf.getAbsolutePath()).waitFor();
            if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        }
    }
}
