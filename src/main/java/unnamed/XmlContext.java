/*
 * Serializes a DataRecord into one XML record element appended to a stream. write renders each
 * field through writeValue into an in-memory buffer, then wraps the buffer between the caller's
 * head and tail text and writes it as UTF-8 bytes. writeValue recurses into nested records and
 * list items and tags each element with the name of its JsonType.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Zapis rekordów pliku wymiany w XML (UTF-8): element Record z opisem (Description) i polami rekordu;
 * pole to element o nazwie pola z atrybutem type (JsonType; tekst bez atrybutu, null: null="1"),
 * lista (TABLE) ma atrybut items i elementy Item. Odczyt: {@link ReportBase}.
 */
public class XmlContext {

    /**
     * One factory is shared by every call, and each write creates its own XMLStreamWriter from it.
     */
    private final XMLOutputFactory factory = XMLOutputFactory.newInstance();

    /** Dopisuje do out rekord: nagłówek head (XML), pola rekordu, zakończenie tail (XML). */
    public void write(DataRecord record, String head, String tail, OutputStream out) throws IOException {
        // The body is buffered as text so that head and tail, which are raw XML, can be spliced in
        // unescaped, while StAX escapes the field values.
        StringWriter body = new StringWriter();
        try {
            XMLStreamWriter xml = factory.createXMLStreamWriter(body);
            for (Map.Entry<String, Object> e : record.fields.entrySet()) {
                writeValue(xml, e.getKey(), e.getValue());
            }
            xml.flush();
        } catch (XMLStreamException ex) {
            // XMLStreamException is rewrapped so that callers deal only with IOException.
            throw new IOException(ex.getMessage(), ex);
        }
        // Every element written by writeValue ends with a newline, so the body already ends in
        // one, and tail sits directly before the closing tag.
        String text = "<" + ReportBase.RECORD + ">\n" + head + "\n" + body + tail + "</" + ReportBase.RECORD + ">\n";
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void writeValue(XMLStreamWriter xml, String name, Object v) throws XMLStreamException {
        if (v == null) {
            // A null value becomes an empty element carrying only the null marker, with no type
            // attribute, and the method returns before any type lookup.
            xml.writeEmptyElement(name);
            xml.writeAttribute(ReportBase.NULL, "1");
            xml.writeCharacters("\n");
            return;
        }
        JsonType type = RpcProtocol.typeOf(v);
        xml.writeStartElement(name);
        // Text fields are written without a type attribute, and every other type names itself.
        if (type != JsonType.STRING) {
            xml.writeAttribute(ReportBase.TYPE, type.name());
        }
        switch (type) {
        case BIGDECIMAL:
            // toPlainString avoids exponent notation, so a value of 1E+3 is written as 1000.
            xml.writeCharacters(DbValues.toDecimal(v).toPlainString());
            break;
        case DATE:
            xml.writeCharacters(DbValues.toDateTime(v).toTimestamp().toString());
            break;
        case IDENTIFIER:
            DocumentRef ref = (DocumentRef) v;
            // A null reference leaves the element empty, and otherwise the ids are joined by
            // commas, so ids 5 and 7 give 5,7.
            if (!ref.isNull()) {
                StringBuilder ids = new StringBuilder();
                for (int id : ref.getIds()) {
                    ids.append(ids.length() > 0 ? "," : "").append(id);
                }
                xml.writeCharacters(ids.toString());
            }
            break;
        case STRUCT:
            xml.writeCharacters("\n");
            for (Map.Entry<String, Object> e : ((DataRecord) v).fields.entrySet()) {
                writeValue(xml, e.getKey(), e.getValue());
            }
            break;
        case TABLE:
            ArrayList<Object> items = new ArrayList<Object>();
            if (v instanceof DataRecordList) {
                items.addAll(((DataRecordList) v).items);
            } else if (v instanceof ResultCursor) {
                while (((ResultCursor) v).next()) {
                    items.add(((ResultCursor) v).current());
                }
            } else {
                items.addAll((Collection<?>) v);
            }
            // An explicit JsonArray type wins; otherwise the first item's type is used, and an
            // empty list defaults to STRUCT.
            JsonType itemType = v instanceof JsonArray ? ((JsonArray) v).getType()
                    : items.isEmpty() ? JsonType.STRUCT : RpcProtocol.typeOf(items.get(0));
            // StAX allows attributes only before any content, so this must precede the newline and
            // the items.
            xml.writeAttribute(ReportBase.ITEMS, itemType.name());
            xml.writeCharacters("\n");
            for (Object item : items) {
                writeValue(xml, ReportBase.ITEM, item);
            }
            break;
        default:
            xml.writeCharacters(v.toString());
        }
        // The closing tag is followed by a newline so each element sits on its own line.
        xml.writeEndElement();
        xml.writeCharacters("\n");
    }
}
