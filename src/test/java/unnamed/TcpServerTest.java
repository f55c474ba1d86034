/*
 * End-to-end tests of the TCP RPC server and its client connection. startServer fills a
 * TcpServerConfig, registers a TestHandler under the name "TestResource" and starts the server on
 * a port found by freePort; clients then call functions by name, and the handler answers according
 * to the request's "Function" field. The parameterized test runs all four combinations of
 * compression and JSON with the server set to the opposite form of the client, and counts handler
 * releases through a shared counter. The other tests check that an unreadable certificate fails
 * start with a certificate error and that a stop request ends the server.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class TcpServerTest {

    /** Obsługa testowa: Echo zwraca parametry, Rows kursor, Fail błąd, ReadProductStock stany. */
    static class TestHandler implements CommandHandler {
        /**
         * Shared by the original handler and every copy from createCopy, so the test can count
         * releases of all of them.
         */
        final AtomicInteger released;

        TestHandler(AtomicInteger released) {
            this.released = released;
        }

        @Override
        public Object handleRequest(String functionName, RpcRequest request) {
            DataRecord data = request.getData();
            // Dispatches on the Function field of the request data; the functionName parameter is
            // not used.
            switch (data.getString("Function")) {
            case "Echo":
                return new ResultMap().put("Result", true).put("Return", data.getRecord("Params"));
            case "Rows":
                ArrayList<DataRecord> rows = new ArrayList<>();
                // Five rows with packageSize 2 in startServer arrive at the client in packs of 2,
                // 2 and 1.
                for (int i = 1; i <= 5; i++) {
                    rows.add(new ResultMap().put("Nr", i));
                }
                return new ResultCursor(rows);
            case "ReadProductStock":
                JsonArray stock = new JsonArray(JsonType.STRUCT);
                // The test later expects amount 35.00, which equals the quantity 3.5 times the
                // price 10.00 given here.
                stock.add(new ResultMap().put("StoreId", "2").put("ProductStock", new BigDecimal("3.5"))
                        .put("ProductCenaDetBrt", "10.00"));
                return new ResultMap().put("Result", true).put("Return", new ResultMap().put("StockInfo", stock));
            default:
                // Every unknown function, such as "Fail", throws with a message and a cause that
                // the client must rebuild.
                throw new ServiceException("Błąd testowy", new Exception("przyczyna"));
            }
        }

        @Override
        public CommandHandler createCopy() {
            return new TestHandler(released);
        }

        @Override
        public void release() {
            released.incrementAndGet();
        }

        @Override
        public void connect() {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    }

    private static int freePort() throws Exception {
        // Port 0 makes the OS choose a free port; the socket is closed on return so the server can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static TcpServer startServer(int port, boolean compressed, boolean json, AtomicInteger released, String debugFile) throws Exception {
        TcpServerConfig cfg = new TcpServerConfig();
        cfg.port = port;
        cfg.protocol = ProtocolFactory.create();
        cfg.compressed = compressed;
        cfg.jsonFormat = json;
        // Cursor results are sent two rows per pack.
        cfg.packageSize = 2;
        cfg.debugFile = debugFile;
        TcpServer server = new TcpServer(cfg);
        server.addHandler(new CommandResource("TestResource", new TestHandler(released)));
        server.startControllers();
        server.start();
        return server;
    }

    @ParameterizedTest
    @CsvSource({"false,true", "true,true", "false,false", "true,false"})
    void callsHandlerPlainAndCompressed(boolean compressed, boolean json, @TempDir Path dir) throws Exception {
        int port = freePort();
        AtomicInteger released = new AtomicInteger();
        Path dump = dir.resolve("debug.txt");
        // serwer odpowiada w drugiej postaci niż pyta klient
        TcpServer server = startServer(port, !compressed, !json, released, dump.toString());
        try {
            // The resource name must match the one registered in startServer.
            RemoteConnection conn = ConnectionFactory.connect("127.0.0.1", port, null, "TestResource", 10, compressed, null, "Test", json);

            DocumentRef ref = new DocumentRef();
            ref.setId(7);
            JsonArray ints = new JsonArray(JsonType.INTEGER);
            ints.add(1);
            ints.add(2);
            DateTimeValue now = DateUtils.now();
            // The parameters cover each value kind the protocol carries, including an empty ref
            // and a null value.
            ResultMap params = new ResultMap().put("Tekst", "zażółć").put("Liczba", 5).put("Kwota", new Money(new BigDecimal("12.50")))
                    .put("Flaga", true).put("Data", now).put("Ref", ref).put("Pusty", new DocumentRef()).put("Lista", ints)
                    .put("Rekord", new ResultMap().put("A", "b")).put("Nic", null);
            ResultMap request = CommandNames.createFunctionCall("Echo");
            request.put("Params", params);
            DataRecord echo = (DataRecord) conn.call(request);
            assertEquals("zażółć", echo.getString("Tekst"));
            assertEquals(5, echo.getValue("Liczba"));
            // A Money value comes back as a plain BigDecimal.
            assertEquals(new BigDecimal("12.50"), echo.getValue("Kwota"));
            assertEquals(Boolean.TRUE, echo.getValue("Flaga"));
            // Compared with compareTo, so only the point in time must match.
            assertEquals(0, now.compareTo((DateTimeValue) echo.getValue("Data")));
            assertEquals(7, echo.getRef("Ref").getId());
            assertTrue(echo.getRef("Pusty").isNull());
            assertEquals(JsonType.INTEGER, ((JsonArray) echo.getList("Lista")).getType());
            assertEquals(2, echo.getList("Lista").get(1));
            assertEquals("b", echo.getRecord("Rekord").getString("A"));
            // A key with a null value is kept, not dropped.
            assertTrue(echo.has("Nic"));
            assertNull(echo.getValue("Nic"));

            // kursor w paczkach po 2 wiersze
            ResultCursor rows = (ResultCursor) conn.call(CommandNames.createFunctionCall("Rows"));
            int n = 0;
            while (rows.next()) {
                assertEquals(++n, rows.getRecord().getInt("Nr"));
            }
            assertEquals(5, n);

            ServiceException error = assertThrows(ServiceException.class, () -> conn.call(CommandNames.createFunctionCall("Fail")));
            assertEquals("Błąd testowy", error.getMessage());
            assertEquals("przyczyna", error.getCause().getMessage());

            QueryResult stock = conn.execute(0, "5900000000001", false, null);
            assertEquals(1, stock.size());
            assertEquals("2", stock.getCode(0));
            assertEquals("10.000", stock.getPrice(0).format("0.000"));
            assertEquals("3.50", stock.getQuantity(0).format("0.00"));
            assertEquals("35.00", stock.getAmount(0).format("0.00"));
            conn.close();

            // A resource name that no handler is registered under, here "Brak", is refused at
            // connect.
            assertThrows(ClientException.class, () -> ConnectionFactory.connect("127.0.0.1", port, null, "Brak", 10, compressed, null, "Test", json));
            // The debug file records the functions called, so the Echo call must appear in it.
            assertTrue(Files.readString(dump).contains("Echo"));
        } finally {
            server.stop();
            server.close();
        }
        // kopia obsługi połączenia i wzorzec (close) zwolnione
        for (int i = 0; i < 50 && released.get() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, released.get());
    }

    /** Nieczytelny plik lub złe hasło certyfikatu to błąd certyfikatu, nie zajęty port (IOException). */
    @Test
    void unreadableCertificateIsReportedAsTheCertificatesFault(@TempDir Path dir) throws Exception {
        TcpServerConfig cfg = new TcpServerConfig();
        cfg.port = freePort();
        // Files.writeString returns the path, so the config gets the name of a file whose content
        // is not PKCS12.
        cfg.certificate = Files.writeString(dir.resolve("serwer.p12"), "to nie jest PKCS12").toString();
        cfg.certificatePassword = "zle";
        // The failure may come from the constructor or from start; either must be a
        // ServiceException.
        ServiceException e = assertThrows(ServiceException.class, () -> new TcpServer(cfg).start());
        assertTrue(e.getMessage().startsWith("Błąd certyfikatu serwera: "), e.getMessage());
    }

    @Test
    void stopRequestEndsServer() throws Exception {
        int port = freePort();
        // The server is not stopped in a finally block; the stop request sent below is what ends
        // it.
        startServer(port, false, true, new AtomicInteger(), "");
        // z adresu sieciowego tego komputera, nie z 127.0.0.1: odmowa, serwer działa dalej
        String other = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
                .filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).map(InetAddress::getHostAddress).findFirst().orElse(null);
        if (other != null) {
            assertThrows(ClientException.class, () -> ConsoleClient.create(other, port, null, false, true).run());
        }
        ConsoleClient.create("127.0.0.1", port, null, false, true).run();
        // Gives the server time to shut down before the next connect, which must then fail.
        Thread.sleep(300);
        assertThrows(ClientException.class, () -> ConsoleClient.create("127.0.0.1", port, null, false, true).run());
    }
}
