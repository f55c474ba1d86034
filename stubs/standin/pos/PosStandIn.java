package standin.pos;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * "! " and the server's error message. Simple fields of the replies can be used in later lines as ${Name}
 * (e.g. the session key KluczHasla), and "md5:text" becomes the hex MD5 of text, as the POS sends its exchange
 * password ("md5:${KluczHasla}password").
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
                DataRecord request = (DataRecord) RpcProtocol.fromJson(new JSONObject(expand(line)));
                System.out.println("> " + request.getString("Function"));
                try {
                    String reply = toText(remote.call(request));
                    remember(reply);
                    System.out.println("< " + reply);
                } catch (RuntimeException ex) {
                    System.out.println("! " + ex.getMessage());
                }
            }
        } finally {
            remote.close();
        }
    }

    /** Simple fields of the replies so far (e.g. KluczHasla of clPosLoginRequest), put into later lines as ${Name}. */
    private static final Map<String, String> VALUES = new HashMap<>();

    private static void remember(String reply) {
        if (reply.startsWith("{")) {
            JSONObject fields = new JSONObject(reply);
            for (String key : fields.keySet()) {
                if (!(fields.get(key) instanceof JSONObject) && !(fields.get(key) instanceof JSONArray)) {
                    VALUES.put(key, String.valueOf(fields.get(key)));
                }
            }
        }
    }

    /** ${Name} from the replies; "md5:text" as the POS makes its exchange password: hex MD5 of session key + password. */
    private static String expand(String line) throws Exception {
        Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(line);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(VALUES.getOrDefault(m.group(1), "")));
        }
        m.appendTail(out);
        m = Pattern.compile("\"md5:([^\"]*)\"").matcher(out.toString());
        out = new StringBuilder();
        while (m.find()) {
            byte[] digest = MessageDigest.getInstance("MD5").digest(m.group(1).getBytes(StandardCharsets.UTF_8));
            m.appendReplacement(out, "\"" + String.format("%032x", new BigInteger(1, digest)) + "\"");
        }
        return m.appendTail(out).toString();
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
