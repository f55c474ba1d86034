/*
 * Starts one REST server over a database pool against the test database and checks Basic login,
 * the licence refusal, how the pool handles failed connections and how it closes idle ones. The
 * @BeforeAll method seeds the login account, builds the pool and server once, and the @AfterAll
 * method stops the server before closing its pool. All tests share the static pool, server and
 * port. The log list is filled by a handler on the java.util.logging logger named like the
 * AppLogger, and the idle-connection test reads it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * REST API na puli ConnectionPool (MariaDB galnolix_test): logowanie Basic wobec tabeli Uzytkownik,
 * kontrola licencji RestApiWykazy (bez danych serializacji - odmowa), obsluga /pcmtoken wywolana bezposrednio,
 * zamykanie bezczynnych polaczen przez PoolAliveCheckTask.
 */
class RestServerTest {

    /**
     * A copy-on-write list lets the test thread call contains and toString while whatever thread
     * logs appends messages, without extra locking.
     */
    static final List<String> log = new CopyOnWriteArrayList<String>();
    static AppLogger logger;
    static DatabasePool pool;
    static RestServer server;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        // Seeds the account the tests log in with: identifier rest, password Tajne1 in that exact
        // case.
        DbUtil.execute(TestDb.factory("getdate", "Konfig", "Uzytkownik").getConnection(),
                "replace into Uzytkownik (UzId, Identyfikator, Haslo) values (9001, 'rest', 'Tajne1')", DbUtil.newParams(), null, true);
        logger = new AppLogger("RestServerTest");
        Logger.getLogger("RestServerTest").addHandler(new Handler() {
            public void publish(LogRecord r) { log.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        });

        RestDbPoolConfig config = new RestDbPoolConfig();
        config.driverClassName = "org.mariadb.jdbc.Driver";
        config.serverName = TestDb.URL;
        config.userName = "galnolix";
        config.databaseName = "galnolix"; // haslo (pole ConnectionInfo.databaseName)
        config.logger = logger;
        // One-second checks and idle timeout with minConnections 1 let idleConnectionsAreClosed
        // see the pool shrink from 2 back to 1 within its five-second wait.
        config.checkIntervalSeconds = 1;
        config.minConnections = 1;
        config.maxConnections = 5;
        config.idleTimeoutSeconds = 1;
        pool = DbPoolFactory.createPool(config);

        // Port 0 makes the OS pick a free port, and the socket is closed at once so the server can
        // bind that number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        RestServerConfig srvConfig = new RestServerConfig();
        srvConfig.port = port;
        srvConfig.certificate = "";
        srvConfig.certificatePassword = "";
        srvConfig.logger = logger;
        server = new RestServer(srvConfig, pool);
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop();
        pool.close();
    }

    /**
     * Sends GET /pcmtoken with a Basic header made of base64 of "user:password" in UTF-8, and uses
     * a new HttpClient for each call.
     */
    static java.net.http.HttpResponse<String> get(String user, String password) throws Exception {
        String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/pcmtoken"))
                .header("Authorization", "Basic " + auth).GET().build();
        return HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
    }

    @Test
    void wrongPasswordAndMissingAccountAreRefused() throws Exception {
        assertEquals(false, server.isHttps());
        var wrong = get("rest", "zle");
        assertEquals(401, wrong.statusCode());
        assertEquals("REST API - Nieprawidlowy uzytkownik lub haslo", new JSONObject(wrong.body()).getString("message"));
        // Both a wrong password and an unknown identifier end with 401, while the lowercase
        // password below gets 403, the same status as the licence refusal, so it got past login.
        assertEquals(401, get("nieznany", "Tajne1").statusCode());
        // haslo bez rozrozniania wielkosci liter (brak parametru PasswordCaseSensitive)
        assertEquals(403, get("rest", "tajne1").statusCode());
    }

    @Test
    void rightCredentialsAreRefusedByLicenceCheck() throws Exception {
        var response = get("rest", "Tajne1");
        // Correct credentials pass login, but the licence check still answers 403 with the
        // checksum message.
        assertEquals(403, response.statusCode());
        assertEquals("Suma kontrolna parametrow serializacji nieprawidlowa", new JSONObject(response.body()).getString("message"));
    }

    @Test
    void failedConnectionsLeaveNoPendingPlaces() throws Exception {
        RestDbPoolConfig config = new RestDbPoolConfig();
        config.driverClassName = "org.mariadb.jdbc.Driver";
        // A second pool whose URL points at port 1, where the test expects every connect to fail,
        // with at most 2 connections.
        config.serverName = "jdbc:mariadb://127.0.0.1:1/galnolix_test";
        config.userName = "galnolix";
        config.databaseName = "galnolix";
        config.logger = logger;
        config.checkIntervalSeconds = 1;
        config.maxConnections = 2;
        DatabasePool down = DbPoolFactory.createPool(config);
        // Three attempts, one more than maxConnections 2: if a failed connect kept its place
        // reserved, the third call would fail with the pool-exhausted message "Brak wolnych
        // polaczen" instead of the connect error.
        for (int i = 0; i < 3; i++) {
            Exception failure = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> down.getDatabase(""));
            assertTrue(!"Brak wolnych polaczen".equals(failure.getMessage()), i + ": " + failure.getMessage());
        }
        down.close();
    }

    @Test
    void idleConnectionsAreClosed() throws Exception {
        // Holding two connections at once makes the shared pool total 2, and after both are
        // released the idle check should close one and log the change from 2 to 1.
        PooledConnection a = pool.getDatabase("");
        PooledConnection b = pool.getDatabase("");
        a.release();
        b.release();
        // Polls up to 50 times every 100 ms, about five seconds, because the close happens on the
        // pool's own schedule.
        for (int i = 0; i < 50 && !log.contains("REST API - Zmiana calkowitej ilosci polaczen bazodanowych z 2 na 1"); i++) {
            Thread.sleep(100);
        }
        assertTrue(log.contains("REST API - Zmiana calkowitej ilosci polaczen bazodanowych z 2 na 1"), log.toString());
    }
}
