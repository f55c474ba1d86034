package standin.pos;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ConnectionFactory;
import unnamed.DataRecord;
import unnamed.RemoteConnection;
import unnamed.ResultCursor;
import unnamed.RpcProtocol;

/**
 * Stand-in for the outside programs that talk to the store-chain server over TCP: the POS (PC-POS 7, resource
 * "StoreChainServer") and the shop's replication client (PC-Market shop, resource "RemoteDataSource").
 * It connects through the project's own client (ConnectionFactory.connect / RemoteConnection) and sends the
 * requests of a script file, one {"Function": ..., "Params": {...}} record a line (lines starting with # are
 * skipped; values as the protocol writes them in JSON: {"#dec": "1.50"}, {"#date": "2026-12-01 10:00:00"},
 * {"#ref": 5}, {"#list": "STRUCT", "v": [...]}), printing each reply: "< " and the returned value as JSON,
 * "! " and the server's error message.
 *
 * Usage: PosStandIn host port resource script [compressed=0|1] [json=0|1]
 */
public class PosStandIn {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println("Użycie: PosStandIn host port zasób skrypt [compressed=0|1] [json=0|1]");
            return;
        }
        boolean compressed = args.length > 4 && args[4].endsWith("1");
        boolean json = args.length <= 5 || args[5].endsWith("1");
        RemoteConnection remote = ConnectionFactory.connect(args[0], Integer.parseInt(args[1]), null, args[2], 60,
                compressed, null, "PosStandIn", json);
        try {
            for (String line : Files.readAllLines(Paths.get(args[3]), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.trim().startsWith("#")) {
                    continue;
                }
                DataRecord request = (DataRecord) RpcProtocol.fromJson(new JSONObject(line));
                System.out.println("> " + request.getString("Function"));
                try {
                    System.out.println("< " + toText(remote.call(request)));
                } catch (RuntimeException ex) {
                    System.out.println("! " + ex.getMessage());
                }
            }
        } finally {
            remote.close();
        }
    }

    private static String toText(Object value) {
        if (value instanceof ResultCursor) {
            ResultCursor cursor = (ResultCursor) value;
            JSONArray rows = new JSONArray();
            while (cursor.next()) {
                rows.put(RpcProtocol.toJson(cursor.current()));
            }
            return rows.toString();
        }
        return String.valueOf(RpcProtocol.toJson(value));
    }
}
