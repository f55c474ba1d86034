/*
 * Reads a whole exchange file into memory and returns its records as a cursor. query wraps the
 * text in a synthetic root element, checks that each top-level element is Record, and reads each
 * child element. Description is kept as plain text. Every other child goes through readValue,
 * which recurses for nested structures and lists, guided by the type, items and null attributes.
 * Any parse, number or unknown-type error becomes ExchangeException naming the file.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Plik wymiany w XML (zapis: {@link XmlContext}) jako kursor rekordów {Description, LocalData, TransmittedData}.
 */
public class ReportBase {

    /**
     * Element and attribute names of the exchange format; readValue relies on the type, items and
     * null attributes, and query relies on the Record and Description elements.
     */
    static final String RECORD = "Record";
    static final String DESCRIPTION = "Description";
    static final String TYPE = "type";
    static final String ITEMS = "items";
    static final String ITEM = "Item";
    static final String NULL = "null";

    private final String url;

    public ReportBase(String url) {
        this.url = url;
    }

    /** Wszystkie rekordy pliku; plik, który nie jest ciągiem elementów Record, zgłasza ExchangeException. */
    public ResultCursor query() throws IOException {
        // The file is decoded as UTF-8 regardless of any encoding in its declaration, and trimmed
        // so that the declaration check sees the first real character.
        String text = new String(Files.readAllBytes(Paths.get(url)), StandardCharsets.UTF_8).trim();
        if (text.startsWith("<?xml")) {
            text = text.substring(text.indexOf("?>") + 2);
        }
        // Without this synthetic root, a file holding several Record elements would not be one
        // well-formed document.
        byte[] doc = ("<Records>" + text + "</Records>").getBytes(StandardCharsets.UTF_8);
        ArrayList<DataRecord> records = new ArrayList<DataRecord>();
        try {
            XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(doc), "UTF-8");
            // This first nextTag consumes the synthetic root start tag; each later nextTag in the
            // loop yields the next Record or the root end.
            xml.nextTag();
            while (xml.nextTag() == XMLStreamConstants.START_ELEMENT) {
                if (!RECORD.equals(xml.getLocalName())) {
                    throw new ExchangeException("Plik " + url + " nie jest plikiem wymiany danych: element " + xml.getLocalName());
                }
                ResultMap record = new ResultMap();
                while (xml.nextTag() == XMLStreamConstants.START_ELEMENT) {
                    String name = xml.getLocalName();
                    // Description is read as plain text even when it has attributes; other
                    // children are typed by readValue, and a repeated child name keeps the last
                    // value.
                    record.put(name, DESCRIPTION.equals(name) ? xml.getElementText() : readValue(xml));
                }
                records.add(record);
            }
        } catch (XMLStreamException | IllegalArgumentException | JsonException ex) {
            throw new ExchangeException("Plik " + url + " nie jest plikiem wymiany danych: " + ex.getMessage(), ex);
        }
        return new ResultCursor(records);
    }

    /** Wartość bieżącego elementu; po odczycie czytnik stoi na jego końcu. */
    private static Object readValue(XMLStreamReader xml) throws XMLStreamException {
        // The null attribute takes priority over type; its text is still consumed so the reader
        // ends on the closing tag.
        if (xml.getAttributeValue(null, NULL) != null) {
            xml.getElementText();
            return null;
        }
        String type = xml.getAttributeValue(null, TYPE);
        // An element without a type attribute is read as a string.
        if (type == null) {
            return xml.getElementText();
        }
        switch (JsonType.valueOf(type)) {
        case STRUCT:
            ResultMap record = new ResultMap();
            // Struct children are read recursively until the struct's end tag, which nextTag
            // returns, leaving the reader on it as the caller expects.
            while (xml.nextTag() == XMLStreamConstants.START_ELEMENT) {
                record.put(xml.getLocalName(), readValue(xml));
            }
            return record;
        case TABLE:
            // The items attribute gives the element type of the list; a missing or unknown name
            // throws IllegalArgumentException, which query reports.
            JsonArray list = new JsonArray(JsonType.valueOf(xml.getAttributeValue(null, ITEMS)));
            while (xml.nextTag() == XMLStreamConstants.START_ELEMENT) {
                list.add(readValue(xml));
            }
            return list;
        case INTEGER:
            // Integer and decimal texts are trimmed first, so surrounding whitespace is accepted
            // but any other non-numeric text fails.
            return Integer.valueOf(xml.getElementText().trim());
        case BIGDECIMAL:
            return new BigDecimal(xml.getElementText().trim());
        case BOOLEAN:
            return Boolean.valueOf(xml.getElementText().trim());
        case DATE:
            return DbValues.toDateTime(xml.getElementText());
        case IDENTIFIER:
            DocumentRef ref = new DocumentRef();
            // An empty identifier gives a DocumentRef with nothing set; otherwise the text is a
            // comma-separated list of integers, e.g. "12, 7".
            String ids = xml.getElementText().trim();
            if (ids.length() > 0) {
                String[] parts = ids.split(",");
                int[] keys = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    keys[i] = Integer.parseInt(parts[i].trim());
                }
                // The first key always becomes the id; the full array is stored only when there
                // are several keys, so "12, 7" sets id 12 and ids [12, 7], while "12" sets only id
                // 12.
                ref.setId(keys[0]);
                if (keys.length > 1) {
                    ref.setIds(keys);
                }
            }
            return ref;
        // Any other type name is read as plain text.
        default:
            return xml.getElementText();
        }
    }
}
