/*
 * Encodes DataRecord values into length-prefixed frames for a TCP protocol and decodes them back.
 * write turns the record into either JSON text (toJson) or a tagged binary form (writeValue),
 * optionally deflates it, and prefixes the length and a flag byte; read undoes each step according
 * to the flags it finds. typeOf decides how every value is encoded in both formats, so the JSON
 * markers and the binary tags cover the same types. sslContext builds the TLS context for the
 * socket from PKCS12 files.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Protokół serwera TCP. Ramka: długość (4 bajty) + znacznik (bit 0 - Deflate, bit 1 - JSON) + treść.
 * Treść to jeden rekord: tekst JSON w UTF-8 albo zapis binarny z typami JsonType.
 * W JSON wartości bez odpowiednika mają postać {"#dec": "1.50"}, {"#date": "2024-01-31 10:00:00.0"},
 * {"#ref": 5} i {"#list": "STRUCT", "v": [...]}.
 */
public class RpcProtocol {

    /**
     * The body format is chosen first and compression applied afterwards, so read must inflate
     * before parsing. The peer learns both choices only from the flag byte.
     */
    public void write(OutputStream out, DataRecord record, boolean compressed, boolean json) throws IOException {
        byte[] body;
        if (json) {
            body = toJson(record).toString().getBytes(StandardCharsets.UTF_8);
        } else {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            writeValue(new DataOutputStream(buf), record);
            body = buf.toByteArray();
        }
        if (compressed) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(buf)) {
                z.write(body);
            }
            body = buf.toByteArray();
        }
        DataOutputStream d = new DataOutputStream(out);
        // The length also counts the flag byte. For example, a 10-byte uncompressed JSON body is
        // sent as length 11, flag 2, then the 10 bytes.
        d.writeInt(body.length + 1);
        // Bit 0 marks Deflate and bit 1 marks JSON, so flags 0 to 3 cover all four combinations.
        d.writeByte((compressed ? 1 : 0) | (json ? 2 : 0));
        d.write(body);
        // Flushing sends the whole frame at once; the stream stays open for further frames.
        d.flush();
    }

    /** Odczyt ramki; null, gdy druga strona zamknęła połączenie. */
    public DataRecord read(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        int length;
        try {
            // End of stream before the first byte of a frame is a normal close and gives null; end
            // of stream anywhere later in the frame is an error.
            length = d.readInt();
        } catch (EOFException ex) {
            return null;
        }
        int flags = d.readUnsignedByte();
        // readNBytes returns fewer bytes when the stream ends, and the check below turns such a
        // truncated frame into an EOFException.
        byte[] body = d.readNBytes(length - 1);
        if (body.length < length - 1) {
            throw new EOFException("Niepełna ramka");
        }
        if ((flags & 1) != 0) {
            try (InflaterInputStream z = new InflaterInputStream(new ByteArrayInputStream(body))) {
                body = z.readAllBytes();
            }
        }
        Object value = (flags & 2) != 0
                ? fromJson(new JSONObject(new String(body, StandardCharsets.UTF_8)))
                : readValue(new DataInputStream(new ByteArrayInputStream(body)));
        // Only a record is accepted as a frame; a top-level list or scalar is rejected.
        if (!(value instanceof DataRecord)) {
            throw new IOException("Ramka nie zawiera rekordu");
        }
        return (DataRecord) value;
    }

    /** Rekord jako tekst JSON (zrzut transmisji). */
    public String toText(DataRecord record) {
        return toJson(record).toString();
    }

    /** Kontekst TLS z plików PKCS12: klucz własny i zaufane certyfikaty (puste nazwy - domyślne JDK). */
    public static SSLContext sslContext(String keyFile, String keyPassword, String trustFile, String trustPassword)
            throws IOException, GeneralSecurityException {
        KeyManagerFactory kmf = null;
        TrustManagerFactory tmf = null;
        // A null or empty file name leaves that manager null, and SSLContext.init then uses the
        // JDK default for it.
        if (keyFile != null && !keyFile.isEmpty()) {
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // keyPassword opens both the store and the key inside it, so it must not be null when
            // keyFile is set.
            kmf.init(loadStore(keyFile, keyPassword), keyPassword.toCharArray());
        }
        if (trustFile != null && !trustFile.isEmpty()) {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(loadStore(trustFile, trustPassword));
        }
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
        return ctx;
    }

    private static KeyStore loadStore(String file, String password) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password == null ? null : password.toCharArray());
        }
        return ks;
    }

    // --- typy wartości ---

    static JsonType typeOf(Object v) {
        // The order of checks sets priority: numbers, booleans, dates, references, records and
        // lists, with everything else sent as text.
        if (v instanceof Integer || v instanceof Short || v instanceof Byte)
            return JsonType.INTEGER;
        if (v instanceof Long)
            return (Long) v == ((Long) v).intValue() ? JsonType.INTEGER : JsonType.BIGDECIMAL;
        if (v instanceof Number || v instanceof Money)
            return JsonType.BIGDECIMAL;
        if (v instanceof Boolean)
            return JsonType.BOOLEAN;
        if (v instanceof DateTimeValue || v instanceof Date || v instanceof LocalDateTime || v instanceof LocalDate)
            return JsonType.DATE;
        if (v instanceof DocumentRef)
            return JsonType.IDENTIFIER;
        if (v instanceof DataRecord)
            return JsonType.STRUCT;
        // Lists of every kind map to TABLE; strings, byte arrays and unknown objects fall through
        // to STRING.
        if (v instanceof DataRecordList || v instanceof ResultCursor || v instanceof Collection)
            return JsonType.TABLE;
        return JsonType.STRING;
    }

    /** Elementy listy i ich typ (JsonArray - własny, inne wg pierwszego elementu). */
    private static List<Object> items(Object v) {
        // DataRecordList items are used directly. A ResultCursor is read to its end here, so it
        // cannot be iterated again after writing.
        if (v instanceof DataRecordList)
            return ((DataRecordList) v).items;
        ArrayList<Object> list = new ArrayList<Object>();
        if (v instanceof ResultCursor) {
            ResultCursor cursor = (ResultCursor) v;
            while (cursor.next())
                list.add(cursor.getRecord());
        } else {
            list.addAll((Collection<?>) v);
        }
        return list;
    }

    private static JsonType itemType(Object v, List<Object> items) {
        if (v instanceof JsonArray)
            return ((JsonArray) v).getType();
        // Without a JsonArray's own type, the first element decides; an empty list is marked
        // STRUCT.
        return items.isEmpty() ? JsonType.STRUCT : typeOf(items.get(0));
    }

    private static String dateText(Object v) {
        // Both formats carry dates as this timestamp text, which DbValues.toDateTime parses back
        // on reading.
        return DbValues.toDateTime(v).toTimestamp().toString();
    }

    // --- JSON ---

    public static Object toJson(Object v) {
        if (v == null)
            return JSONObject.NULL;
        switch (typeOf(v)) {
        case INTEGER:
            // Short, Byte and small Long values become plain JSON ints.
            return ((Number) v).intValue();
        case BIGDECIMAL:
            return new JSONObject().put("#dec", DbValues.toDecimal(v).toPlainString());
        case BOOLEAN:
            return v;
        case DATE:
            return new JSONObject().put("#date", dateText(v));
        case IDENTIFIER:
            DocumentRef ref = (DocumentRef) v;
            // A null reference keeps its marker with a JSON null, so fromJson returns an empty
            // DocumentRef rather than null.
            return new JSONObject().put("#ref", ref.isNull() ? JSONObject.NULL : ref.getId());
        case STRUCT:
            JSONObject o = new JSONObject();
            for (Map.Entry<String, Object> e : ((DataRecord) v).fields.entrySet())
                o.put(e.getKey(), toJson(e.getValue()));
            return o;
        case TABLE:
            List<Object> list = items(v);
            JSONArray a = new JSONArray();
            for (Object item : list)
                a.put(toJson(item));
            // Each list carries its item type name so fromJson can rebuild a typed JsonArray, e.g.
            // {"#list":"STRING","v":["a"]}.
            return new JSONObject().put("#list", itemType(v, list).name()).put("v", a);
        default:
            return text(v);
        }
    }

    public static Object fromJson(Object j) {
        // Marker objects are recognised by key in the order #dec, #date, #ref, #list. Any other
        // object becomes a ResultMap with each value decoded recursively.
        if (j == null || j == JSONObject.NULL)
            return null;
        if (j instanceof JSONObject) {
            JSONObject o = (JSONObject) j;
            if (o.has("#dec"))
                return new BigDecimal(o.getString("#dec"));
            if (o.has("#date"))
                return DbValues.toDateTime(o.getString("#date"));
            if (o.has("#ref")) {
                DocumentRef ref = new DocumentRef();
                if (!o.isNull("#ref"))
                    ref.setId(o.getInt("#ref"));
                return ref;
            }
            if (o.has("#list"))
                return fromJsonArray(o.getJSONArray("v"), JsonType.valueOf(o.getString("#list")));
            ResultMap record = new ResultMap();
            for (String key : o.keySet())
                record.put(key, fromJson(o.get(key)));
            return record;
        }
        if (j instanceof JSONArray) {
            JSONArray a = (JSONArray) j;
            // A bare JSON array, which toJson never produces, takes its type from its first
            // decoded element, or STRUCT when it is empty.
            return fromJsonArray(a, a.isEmpty() ? JsonType.STRUCT : typeOf(fromJson(a.get(0))));
        }
        // Integer and Long values from the JSON parser are returned unchanged; other numbers, such
        // as ones with a fraction, become decimals.
        if (j instanceof Number && !(j instanceof Integer || j instanceof Long))
            return DbValues.toDecimal(j);
        return j;
    }

    private static JsonArray fromJsonArray(JSONArray a, JsonType type) {
        JsonArray list = new JsonArray(type);
        for (int i = 0; i < a.length(); i++)
            list.add(fromJson(a.get(i)));
        return list;
    }

    // --- zapis binarny: znacznik typu (0 - null, 1 + JsonType.ordinal()) i wartość ---

    private static void writeValue(DataOutputStream out, Object v) throws IOException {
        // Tag 0 is null; any other tag is the type's ordinal plus 1, so reordering JsonType
        // changes the wire format.
        if (v == null) {
            out.writeByte(0);
            return;
        }
        JsonType type = typeOf(v);
        out.writeByte(type.ordinal() + 1);
        switch (type) {
        case INTEGER:
            out.writeInt(((Number) v).intValue());
            break;
        case BIGDECIMAL:
            // Decimals are written as plain strings without exponents, e.g. 1E+3 is written as
            // "1000".
            writeText(out, DbValues.toDecimal(v).toPlainString());
            break;
        case BOOLEAN:
            out.writeBoolean((Boolean) v);
            break;
        case DATE:
            writeText(out, dateText(v));
            break;
        case IDENTIFIER:
            DocumentRef ref = (DocumentRef) v;
            // A presence flag comes before the id, so a null reference takes one byte after the
            // tag.
            out.writeBoolean(!ref.isNull());
            if (!ref.isNull())
                out.writeInt(ref.getId());
            break;
        case STRUCT:
            Map<String, Object> fields = ((DataRecord) v).fields;
            // A record is written as its field count, then each field's name text and tagged value
            // in map iteration order.
            out.writeInt(fields.size());
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                writeText(out, e.getKey());
                writeValue(out, e.getValue());
            }
            break;
        case TABLE:
            List<Object> list = items(v);
            // The item type is written as its bare ordinal, without the +1 used for value tags,
            // and readValue reads it the same way. The items follow with their own tags, so a list
            // may mix types.
            out.writeByte(itemType(v, list).ordinal());
            out.writeInt(list.size());
            for (Object item : list)
                writeValue(out, item);
            break;
        default:
            writeText(out, text(v));
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        int tag = in.readUnsignedByte();
        if (tag == 0)
            return null;
        // A tag larger than the number of types throws ArrayIndexOutOfBoundsException.
        switch (JsonType.values()[tag - 1]) {
        case INTEGER:
            return in.readInt();
        case BIGDECIMAL:
            return new BigDecimal(readText(in));
        case BOOLEAN:
            return in.readBoolean();
        case DATE:
            return DbValues.toDateTime(readText(in));
        case IDENTIFIER:
            DocumentRef ref = new DocumentRef();
            if (in.readBoolean())
                ref.setId(in.readInt());
            return ref;
        case STRUCT:
            ResultMap record = new ResultMap();
            for (int i = in.readInt(); i > 0; i--)
                record.put(readText(in), readValue(in));
            return record;
        case TABLE:
            JsonArray list = new JsonArray(JsonType.values()[in.readUnsignedByte()]);
            for (int i = in.readInt(); i > 0; i--)
                list.add(readValue(in));
            return list;
        default:
            return readText(in);
        }
    }

    /** Tekst wartości; dane binarne (kolumny blob) w Base64. */
    private static String text(Object v) {
        // A byte[] value is sent as Base64 text and comes back as a String, not as bytes.
        return v instanceof byte[] ? java.util.Base64.getEncoder().encodeToString((byte[]) v) : v.toString();
    }

    private static void writeText(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // Strings are a 4-byte big-endian byte count followed by the UTF-8 bytes; for example,
        // "ab" is 00 00 00 02 61 62.
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readText(DataInputStream in) throws IOException {
        byte[] b = in.readNBytes(in.readInt());
        return new String(b, StandardCharsets.UTF_8);
    }
}
