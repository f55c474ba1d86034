/*
 * Holds named values in a case-insensitive sorted map and reads them back by type. getValue is the
 * strict reader that throws for an absent name, and the typed getters for string, integer,
 * decimal, money, date, list, record and boolean all go through it. opt, getRaw, optString,
 * hasNumeric and hasList read the map directly and return null or false instead.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rekord nazwanych wartości: wiersz zapytania albo struktura protokołu.
 * Nazwy pól bez względu na wielkość liter; odczyt brakującego pola zgłasza {@link JsonException}.
 */
public class DataRecord {

    /**
     * Protected so subclasses fill it; keys that differ only in case collide, e.g. a value stored
     * under "TowId" is found by "towid".
     */
    protected final Map<String, Object> fields = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public boolean has(String name) {
        return fields.containsKey(name);
    }
    public boolean hasKey(String n) { return has(n); }
    public boolean hasColumn(String n) { return has(n); }
    public boolean hasField(String n) { return has(n); }
    public boolean contains(String n) { return has(n); }
    public boolean containsKey(String n) { return has(n); }

    /** Czy pole jest listą rekordów. */
    public boolean hasList(String name) {
        // A missing field and a field holding another type both give false here, without the
        // exception getValue would raise.
        return fields.get(name) instanceof DataRecordList;
    }

    public boolean hasValue(String name) {
        // False both for an absent field and for one present with null; only has tells the two
        // apart.
        return fields.get(name) != null;
    }
    public boolean hasNonNull(String n) { return hasValue(n); }
    public boolean isSet(String n) { return hasValue(n); }

    public Object getValue(String name) {
        // containsKey is checked before get because a field may hold null, and get alone could not
        // tell that null from an absent name.
        if (!fields.containsKey(name))
            throw new JsonException("Brak pola " + name);
        return fields.get(name);
    }

    public Object get(String n) { return getValue(n); }
    public Object getObject(String n) { return getValue(n); }
    public Object getField(String n) { return getValue(n); }
    /** Wartość pola albo null, gdy go nie ma. */
    public Object opt(String n) { return fields.get(n); }
    public Object getRaw(String n) { return opt(n); }
    /**
     * Unlike getString, gives null for an absent name instead of throwing.
     */
    public String optString(String n) { Object v = fields.get(n); return v == null ? null : v.toString(); }
    public boolean hasNumeric(String n) { return fields.get(n) instanceof Number; }
    public java.util.Iterator<RecordField> fields() { return fields.keySet().stream().map(RecordField::new).iterator(); }
    public java.util.Iterator<RecordField> getFields() { return fields(); }

    public String getString(String name) {
        Object v = getValue(name);
        // A present field holding null returns null, while an absent field throws from getValue:
        // Nazwisko set to null gives null, but reading a never-set name throws JsonException.
        return v == null ? null : v.toString();
    }
    public String getText(String n) { return getString(n); }

    public Integer getInt(String name) {
        return DbValues.toInteger(getValue(name));
    }
    public Integer getInteger(String n) { return getInt(n); }
    /**
     * Goes through DbValues.toDecimal and longValue, which drops the fraction of a BigDecimal, so
     * 12.9 becomes 12.
     */
    public Long getLong(String n) { Object v = getValue(n); return v == null ? null : Long.valueOf(DbValues.toDecimal(v).longValue()); }

    public BigDecimal getDecimal(String name) {
        return DbValues.toDecimal(getValue(name));
    }
    public BigDecimal getBigDecimal(String n) { return getDecimal(n); }
    public BigDecimal getNumber(String n) { return getDecimal(n); }

    /** Kwota (null, gdy pole puste). */
    public Money getMoney(String name) {
        BigDecimal v = getDecimal(name);
        // An empty decimal gives null Money, not Money.ZERO, so callers adding amounts must check
        // for null.
        return v == null ? null : new Money(v);
    }
    public Money getAmount(String n) { return getMoney(n); }

    /** Data jako java.util.Date (null, gdy pole puste). */
    public Date getDate(String name) {
        DateTimeValue v = DbValues.toDateTime(getValue(name));
        return v == null ? null : v.toTimestamp();
    }
    public Date getDateTime(String n) { return getDate(n); }
    public Date getDateValue(String n) { return getDate(n); }
    public Date getTimeValue(String n) { return getDate(n); }
    public java.sql.Timestamp getTimestamp(String n) { return (java.sql.Timestamp) getDate(n); }

    /** Lista rekordów (pole typu TABLE). */
    public DataRecordList getList(String name) {
        // The cast needs the field to hold a DataRecordList; any other non-null value raises
        // ClassCastException, so hasList can be tested first.
        return (DataRecordList) getValue(name);
    }
    public DataRecordList getRecordList(String n) { return getList(n); }

    /** Rekord zagnieżdżony (pole typu STRUCT). */
    public DataRecord getRecord(String name) {
        return (DataRecord) getValue(name);
    }

    public Boolean getBoolean(String name) {
        return DbValues.toBoolean(getValue(name));
    }

    public DocumentRef getRef(String name) { return (DocumentRef) getValue(name); }
}
