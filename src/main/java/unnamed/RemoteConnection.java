/*
 * Opens a TCP connection, through SSL when a context is given. One timeout serves both the connect
 * and each blocking read. A hello exchange runs before the object is usable. Every request goes
 * through the same protocol object and the same stream pair, so calls are strictly request then
 * reply. There is no locking here, so one request is sent at a time. Transport errors surface as
 * ClientException while connecting, and as ServiceException or RestClientException afterwards.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;

/**
 * Połączenie klienta z zasobem serwera TCP (zob. TcpServer).
 */
public class RemoteConnection implements ServerConnection {

    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    /**
     * One protocol instance per connection, used for every write and read on its streams.
     */
    private final RpcProtocol protocol = ProtocolFactory.create();
    private final boolean compressed;
    private final boolean json;
    private final AppLogger logger;

    /**
     * Łączy się z serwerem i wysyła powitanie hello; odmowa serwera albo brak połączenia: ClientException.
     */
    RemoteConnection(String ip, int port, AppLogger logger, int timeoutSec, boolean compressed, SSLContext ssl,
            boolean json, DataRecord hello) {
        this.logger = logger;
        this.compressed = compressed;
        this.json = json;
        try {
            // The socket is created unconnected so the connect below can apply its own timeout.
            socket = ssl != null ? ssl.getSocketFactory().createSocket() : new Socket();
        } catch (IOException ex) {
            throw new ClientException(ex.getMessage(), ex);
        }
        try {
            socket.connect(new InetSocketAddress(ip, port), timeoutSec * 1000);
            // Without a read timeout, a silent server would block readReply indefinitely; the same
            // seconds value is used for both limits.
            socket.setSoTimeout(timeoutSec * 1000);
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
            // The hello goes through call, so a refusal from the server raises ServiceException
            // and is handled by the catch below.
            call(hello);
        } catch (IOException | ServiceException ex) {
            // The socket is closed before rethrowing, so a failed constructor leaves no open
            // socket behind.
            close();
            if (logger != null) {
                logger.log(Level.SEVERE, "Błąd połączenia z serwerem " + ip + ":" + port + ": " + ex.getMessage(), ex);
            }
            throw new ClientException("Błąd połączenia z serwerem " + ip + ":" + port + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Wywołanie funkcji: zwraca pole Return odpowiedzi, a kursor (paczki wierszy) jako ResultCursor.
     * Odpowiedź z błędem: ServiceException z opisem z serwera.
     */
    public Object call(DataRecord request) {
        try {
            protocol.write(out, request, compressed, json);
            DataRecord reply = readReply();
            // When the result is false, the server's own exception is rethrown if the reply
            // carries one; otherwise the generic ServiceException below is thrown.
            if (!CommandNames.readResult(reply)) {
                CommandNames.rethrowRemoteException(reply);
                throw new ServiceException("Błąd wykonania funkcji na serwerze");
            }
            // A reply with More is the first page of a cursor; all pages are collected before
            // returning, so the stream is left ready for the next request.
            if (reply.has("More")) {
                ArrayList<DataRecord> rows = new ArrayList<DataRecord>();
                while (true) {
                    DataRecordList part = reply.getList("Return");
                    for (int i = 0; i < part.size(); i++) {
                        rows.add((DataRecord) part.get(i));
                    }
                    // Loops until a page reports More as false; for example, pages of 100, 100 and
                    // 20 rows give a 220-row cursor.
                    if (!reply.getBoolean("More")) {
                        break;
                    }
                    reply = readReply();
                }
                return new ResultCursor(rows);
            }
            // A reply without Return is returned whole, so callers get either the value of Return
            // or the full reply record.
            return reply.has("Return") ? reply.getValue("Return") : reply;
        } catch (IOException ex) {
            throw new ServiceException("Błąd transmisji: " + ex.getMessage(), ex);
        }
    }

    /** Surowa odpowiedź serwera na żądanie (klient replikacji: pcmrepl.ServerRequestRunner). */
    public DataRecord execute(DataRecord request) throws RestClientException {
        try {
            // Unlike call, the result flag is not checked here; the raw reply is returned, error
            // or not.
            protocol.write(out, request, compressed, json);
            return readReply();
        } catch (IOException ex) {
            throw new RestClientException("Błąd transmisji: " + ex.getMessage(), ex);
        }
    }

    /** Stany towaru (funkcja ReadProductStock) wg kodu lub TowId. */
    public QueryResult execute(int shopNr, String barcode, boolean onlyNonZeroStock, Integer towId) {
        ResultMap params = new ResultMap();
        params.put("ShopNr", shopNr);
        params.put("ProductId", barcode);
        params.put("OnlyNonZeroStock", onlyNonZeroStock);
        // TowId is sent only when given; barcode and the stock flag are always sent.
        if (towId != null) {
            params.put("TowId", towId);
        }
        ResultMap request = CommandNames.createFunctionCall(CommandNames.getCommandName(CommandType.readProductStock));
        request.put("Params", params);
        return new QueryResult((DataRecord) call(request));
    }

    public void close() {
        // The close error is ignored, so close can be called during error handling without raising
        // a second exception.
        try {
            socket.close();
        } catch (IOException ex) {
        }
    }

    private DataRecord readReply() throws IOException {
        DataRecord reply = protocol.read(in);
        // A null read means the stream ended, and it is turned into an IOException, which call
        // reports as a transmission error.
        if (reply == null) {
            throw new IOException("Serwer zamknął połączenie");
        }
        return reply;
    }
}
