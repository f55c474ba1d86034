/*
 * Holds one table row as a name-to-value map and turns it into typed reads, bind parameters, a
 * record and INSERT/UPDATE statement text. A subclass assigns one of six map fields, and map()
 * picks the first non-null one on every call. The loaders, setters, getters and SQL builders all
 * go through map(), so they share that one map. Loaders convert a record column according to a
 * kind letter before storing it, while setters and readers match names without regard to case. The
 * SQL builders emit :Name and :dName placeholders, and buildParams supplies both names for every
 * field, so one list binds the INSERT and either UPDATE form.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Wiersz jednej tabeli. Podklasa przypisuje mapę pól (pod jedną z nazw {@code fields}, {@code values},
 * {@code fieldValues}, {@code columnValues}, {@code d}, {@code data}) i ładuje do niej kolumny z rekordu;
 * tu są odczyt/zapis pól, parametry i polecenia INSERT/UPDATE. Te same operacje występują w kodzie
 * pod wieloma nazwami: jedna implementacja i jednowierszowe aliasy.
 */
public abstract class BaseEntity {

    /**
     * These are the candidate storage maps, and map() checks them in this declaration order. They
     * are raw HashMaps, so keys are cast to String when read back, and a key that is not a String
     * fails that cast.
     */
    protected HashMap fields;
    protected HashMap values;
    protected HashMap fieldValues;
    protected HashMap columnValues;
    protected HashMap d;
    protected HashMap data;

    /**
     * The live map is found again on every call and is not cached. If all six fields are null, an
     * empty map is created and stored in values. A subclass that later assigns a field earlier in
     * the order (fields, for example) moves every following call to that map, and entries already
     * in values are no longer seen.
     */
    private HashMap map() {
        HashMap m = fields != null ? fields : values != null ? values
                : fieldValues != null ? fieldValues : columnValues != null ? columnValues : d != null ? d : data;
        if (m == null)
            m = values = new HashMap();
        return m;
    }

    /**
     * Ładuje pole z rekordu jako liczbę całkowitą (i), tekst (s), kwotę (m), datę (t) lub bajty (b, tekst Base64 dekodowany).
     * Pole, którego rekord nie ma, dostaje null; przy {@code optional} zostaje wtedy pominięte.
     */
    private void load(String name, DataRecord dr, boolean optional, char kind) {
        // An optional, absent column leaves the map untouched, so a value set earlier under that
        // name survives. A non-optional, absent column is stored as null: loadString("Nazwa", r)
        // on a record without Nazwa gives Nazwa -> null, which later appears in INSERT and UPDATE
        // as :Nazwa.
        if (optional && !dr.has(name))
            return;
        Object v = dr.has(name) ? dr.getValue(name) : null;
        // The integer and date kinds pass even null through the converter. Text and money convert
        // only non-null values. Bytes decode only a String, and a value already in another form is
        // kept as is. Any other kind letter stores the raw record value.
        if (kind == 'i')
            v = DbValues.toInteger(v);
        else if (kind == 's' && v != null)
            v = v.toString();
        else if (kind == 'm' && v != null)
            v = new Money(DbValues.toDecimal(v));
        else if (kind == 't')
            v = DbValues.toDateTime(v);
        else if (kind == 'b' && v instanceof String)
            v = java.util.Base64.getDecoder().decode((String) v); // dane binarne przysłane w protokole (Base64)
        // The value is stored under the exact name given, not through setValue, so a name
        // differing only in case from an existing key adds a second entry.
        map().put(name, v);
    }

    // liczby całkowite
    public void loadInt(String n, DataRecord r) { load(n, r, false, 'i'); }
    /**
     * Every name in this group loads with kind 'i', including copyField and loadField. The
     * overloads without a flag are the non-optional form.
     */
    public void loadInt(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void loadInteger(String n, DataRecord r) { load(n, r, false, 'i'); }
    public void loadInteger(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void readInt(String n, DataRecord r) { load(n, r, false, 'i'); }
    public void readInt(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void readInteger(String n, DataRecord r) { load(n, r, false, 'i'); }
    public void readInteger(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void addIntField(String n, DataRecord r) { load(n, r, false, 'i'); }
    public void addInt(String n, DataRecord r) { load(n, r, false, 'i'); }
    public void addIntField(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void loadIntField(String n, DataRecord r) { load(n, r, false, 'i'); }
    public void loadIntField(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void readIntField(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void addIntColumn(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void readIntOptional(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void loadOptionalInteger(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void copyField(String n, DataRecord r) { load(n, r, false, 'i'); }
    public void copyField(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void loadField(String n, DataRecord r) { load(n, r, false, 'i'); }
    public void loadIntFlag(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }
    public void addOptionalIntField(String n, DataRecord r, boolean o) { load(n, r, o, 'i'); }

    // teksty
    public void loadString(String n, DataRecord r) { load(n, r, false, 's'); }
    /**
     * All of these store the record value's toString. The two-argument forms store null for a
     * missing column instead of skipping it.
     */
    public void loadString(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void readString(String n, DataRecord r) { load(n, r, false, 's'); }
    public void readString(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void addStringField(String n, DataRecord r) { load(n, r, false, 's'); }
    public void loadStringField(String n, DataRecord r) { load(n, r, false, 's'); }
    public void addTextField(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void addTextColumn(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void loadText(String n, DataRecord r) { load(n, r, false, 's'); }
    public void addText(String n, DataRecord r) { load(n, r, false, 's'); }
    public void loadText(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void copyText(String n, DataRecord r) { load(n, r, false, 's'); }
    public void copyText(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void copyString(String n, DataRecord r) { load(n, r, false, 's'); }
    public void copyString(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void readStringOptional(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void loadOptionalString(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void loadStringWithFlag(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void loadStringNullable(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }
    public void loadStringFlag(String n, DataRecord r, boolean o) { load(n, r, o, 's'); }

    // kwoty
    public void loadDecimal(String n, DataRecord r) { load(n, r, false, 'm'); }
    /**
     * All of these wrap the record value in a Money built from DbValues.toDecimal, and a null
     * value stays null.
     */
    public void addDecimalField(String n, DataRecord r) { load(n, r, false, 'm'); }
    public void loadMoney(String n, DataRecord r) { load(n, r, false, 'm'); }
    public void loadMoney(String n, DataRecord r, boolean o) { load(n, r, o, 'm'); }
    public void readMoney(String n, DataRecord r) { load(n, r, false, 'm'); }
    public void readMoney(String n, DataRecord r, boolean o) { load(n, r, o, 'm'); }
    public void loadNumber(String n, DataRecord r) { load(n, r, false, 'm'); }
    public void copyNumeric(String n, DataRecord r) { load(n, r, false, 'm'); }
    public void copyMoney(String n, DataRecord r) { load(n, r, false, 'm'); }
    public void copyMoney(String n, DataRecord r, boolean o) { load(n, r, o, 'm'); }
    public void addOptionalDecimalField(String n, DataRecord r, boolean o) { load(n, r, o, 'm'); }
    public void loadMoneyField(String n, DataRecord r) { load(n, r, false, 'm'); }
    public void loadMoneyField(String n, DataRecord r, boolean o) { load(n, r, o, 'm'); }

    // daty
    public void loadDateTime(String n, DataRecord r) { load(n, r, false, 't'); }
    /**
     * All of these convert through DbValues.toDateTime, including addChangeStampField.
     * loadDateNullable without a flag still stores null for an absent column.
     */
    public void readDate(String n, DataRecord r) { load(n, r, false, 't'); }
    public void readDate(String n, DataRecord r, boolean o) { load(n, r, o, 't'); }
    public void readDateTime(String n, DataRecord r) { load(n, r, false, 't'); }
    public void loadDate(String n, DataRecord r) { load(n, r, false, 't'); }
    public void loadDate(String n, DataRecord r, boolean o) { load(n, r, o, 't'); }
    public void copyDate(String n, DataRecord r) { load(n, r, false, 't'); }
    public void copyDateTime(String n, DataRecord r) { load(n, r, false, 't'); }
    public void readTimestamp(String n, DataRecord r) { load(n, r, false, 't'); }
    public void readTimestampOptional(String n, DataRecord r, boolean o) { load(n, r, o, 't'); }
    public void addTimestampColumn(String n, DataRecord r, boolean o) { load(n, r, o, 't'); }
    public void addTimestamp(String n, DataRecord r) { load(n, r, false, 't'); }
    public void addDateField(String n, DataRecord r) { load(n, r, false, 't'); }
    public void loadDateTimeNullable(String n, DataRecord r, boolean o) { load(n, r, o, 't'); }
    public void loadDateNullable(String n, DataRecord r) { load(n, r, false, 't'); }
    public void loadDateNullable(String n, DataRecord r, boolean o) { load(n, r, o, 't'); }
    public void loadDateFlag(String n, DataRecord r, boolean o) { load(n, r, o, 't'); }
    public void loadTimestamp(String n, DataRecord r) { load(n, r, false, 't'); }
    public void addChangeStampField(String n, DataRecord r) { load(n, r, false, 't'); }

    // bajty
    public void loadBytes(String n, DataRecord r) { load(n, r, false, 'b'); }
    /**
     * This is the optional form of loadBytes: a missing column leaves the map unchanged, and a
     * present value that is not a String is stored undecoded.
     */
    public void loadBytesNullable(String n, DataRecord r, boolean o) { load(n, r, o, 'b'); }

    // po załadowaniu / po zapisie: nic więcej do zrobienia
    public void afterLoad() { }
    /**
     * These are empty hooks, public and overridable. Calling any of them on this class changes no
     * state.
     */
    public void completeFieldSetup() { }
    public void finishInit() { }
    public void finishFields() { }
    public void finishLoad() { }
    public void markLoaded() { }
    public void finishFill() { }
    public void initOriginalValues() { }
    public void storeOriginalValues() { }
    public void ar() { }
    public void afterSave() { }
    public void markSaved() { }
    public void acceptChanges() { }
    public void clearChanges() { }
    public void aq() { }

    // zapis pola
    /** Pole pod nazwą już obecną w mapie bez względu na wielkość liter (kolumny SQL), inaczej pod name. */
    public void setValue(String name, Object value) {
        // The scan means that a column already stored as MagId is replaced when set as magid, and
        // the original spelling is kept for later SQL and parameter names. Replacing an existing
        // key is not a structural change, so the put inside the loop is allowed before the return.
        // When two keys differ only in case, whichever one HashMap iteration reaches first is
        // updated.
        for (Object k : map().keySet()) {
            if (((String) k).equalsIgnoreCase(name)) {
                map().put(k, value);
                return;
            }
        }
        // With no case-insensitive match, a new entry is added under the spelling given.
        map().put(name, value);
    }
    /**
     * These are typed names only. None checks or converts the value, so setInteger can store a
     * String, and a later getInteger then throws ClassCastException.
     */
    public void setInteger(String n, Object v) { setValue(n, v); }
    public void setIntValue(String n, Object v) { setValue(n, v); }
    public void setIntegerValue(String n, Object v) { setValue(n, v); }
    public void setInt(String n, Object v) { setValue(n, v); }
    public void setField(String n, Object v) { setValue(n, v); }
    public void setStringValue(String n, Object v) { setValue(n, v); }
    public void setString(String n, Object v) { setValue(n, v); }
    public void setMoney(String n, Object v) { setValue(n, v); }
    public void setDateTime(String n, Object v) { setValue(n, v); }
    public void setDate(String n, Object v) { setValue(n, v); }
    public void setTimestamp(String n, Object v) { setValue(n, v); }
    public void setBytes(String n, Object v) { setValue(n, v); }

    // odczyt pola (nazwa bez względu na wielkość liter, jak przy zapisie)
    private Object field(String name) {
        // The exact key is tried first, so a field stored as null under the exact name returns
        // null without a scan. The scan handles other spellings and takes the first match in
        // iteration order.
        if (map().containsKey(name)) {
            return map().get(name);
        }
        for (Object k : map().keySet()) {
            if (((String) k).equalsIgnoreCase(name)) {
                return map().get(k);
            }
        }
        return null;
    }
    /**
     * Getters cast the stored object. A value of another type, such as an Integer read through
     * getString, throws ClassCastException, and an absent name gives null.
     */
    public Integer getInteger(String name) { return (Integer) field(name); }
    public Integer getIntValue(String n) { return getInteger(n); }
    public Integer getIntField(String n) { return getInteger(n); }
    public Integer getIntegerValue(String n) { return getInteger(n); }
    public Integer getInt(String n) { return getInteger(n); }
    public String getString(String name) { return (String) field(name); }
    public String getStringValue(String n) { return getString(n); }
    public String getText(String n) { return getString(n); }
    public String getStringField(String n) { return getString(n); }
    public Money getMoney(String name) { return (Money) field(name); }
    public Money getMoneyField(String n) { return getMoney(n); }
    public Money getMoneyValue(String n) { return getMoney(n); }
    public DateTimeValue getDateTime(String name) { return (DateTimeValue) field(name); }
    public DateTimeValue getDate(String n) { return getDateTime(n); }
    public DateTimeValue getDateValue(String n) { return getDateTime(n); }
    public void setDateValue(String n, Object v) { setValue(n, v); }

    // kopia pól (clone)
    public void copyValuesTo(HashMap target) { target.putAll(map()); }
    public void copyFieldsTo(HashMap target) { target.putAll(map()); }
    public void copyInto(HashMap target) { target.putAll(map()); }

    /** Parametry wszystkich pól, każde dwa razy: {@code :Pole} i {@code :dPole} (flaga ich nie wybiera). */
    public ArrayList buildParams(boolean flag) {
        // Example: the map {MagId=3, Nazwa=A} gives MagId=3, dMagId=3, Nazwa=A and dNazwa=A, in
        // HashMap order. One list therefore binds :MagId in SET or VALUES and :dMagId in an
        // UPDATE's WHERE, and both entries always carry the current value.
        ArrayList params = DbUtil.newParams();
        for (Object name : map().keySet()) {
            params.add(DbUtil.param((String) name, map().get(name)));
            params.add(DbUtil.param("d" + name, map().get(name)));
        }
        return params;
    }
    /**
     * Every alias returns the full list, and the key arrays of the last three are not read.
     */
    public ArrayList getParams(boolean f) { return buildParams(f); }
    public ArrayList toParams(boolean f) { return buildParams(f); }
    public ArrayList toRecord(boolean f) { return buildParams(f); }
    public ArrayList buildParameters(boolean f) { return buildParams(f); }
    public ArrayList buildParamList(boolean f) { return buildParams(f); }
    public ArrayList getBindings(boolean f) { return buildParams(f); }
    public ArrayList buildKeyParams(boolean f, String[] keys) { return buildParams(f); }
    public ArrayList getKeyParams(boolean f, String[] keys) { return buildParams(f); }
    public ArrayList buildParamsFor(boolean f, String[] keys) { return buildParams(f); }

    /** Rekord z polami encji (z pustymi wartościami albo bez nich). */
    public DataRecord getRecord(boolean withNulls) {
        // With withNulls false, fields holding null are dropped: {MagId=3, Nazwa=null} yields a
        // record with MagId only. Names keep their stored spelling.
        ResultMap r = new ResultMap();
        for (Object name : map().keySet()) {
            if (withNulls || map().get(name) != null)
                r.put((String) name, map().get(name));
        }
        return r;
    }

    public DataRecord buildRecord(boolean w) { return getRecord(w); }
    public DataRecord createRecord(boolean w) { return getRecord(w); }

    /**
     * Quoting uses an exact, case-sensitive match against quoted, and every other name is emitted
     * bare.
     */
    private static String column(String name, String[] quoted) {
        return Arrays.asList(quoted).contains(name) ? "`" + name + "`" : name;
    }

    /**
     * INSERT wszystkich pól; kolumny {@code autoColumns} dostają bieżący czas, kolumny klucza bez wartości
     * pomija (nada je baza), chyba że {@code allKeys}. Kolumny z {@code quoted} (słowa zastrzeżone MySQL) w `...`.
     */
    private String insertSql(String table, String[] autoColumns, String[] keyColumns, boolean allKeys,
            String[] quoted) {
        // Example: the map {Id=null, Nazwa=A, Zmiana=x}, with auto {Zmiana}, keys {Id} and allKeys
        // false, gives insert into T (Nazwa, Zmiana) values (:Nazwa, CURRENT_TIMESTAMP). With
        // allKeys true, Id and :Id are added and bind null. Matching against auto and key columns
        // is exact and case-sensitive.
        List<String> auto = Arrays.asList(autoColumns);
        List<String> keys = Arrays.asList(keyColumns);
        StringBuilder names = new StringBuilder();
        StringBuilder params = new StringBuilder();
        // Names and placeholders are appended in the same pass, so their positions stay aligned in
        // whatever order the map iterates. Auto columns are skipped here whether or not they hold
        // a value.
        for (Object name : map().keySet()) {
            if (auto.contains(name) || (!allKeys && keys.contains(name) && map().get(name) == null))
                continue;
            names.append(names.length() == 0 ? "" : ", ").append(column((String) name, quoted));
            params.append(params.length() == 0 ? "" : ", ").append(':').append(name);
        }
        // Every auto column is appended, including any not in the map, and always after the map's
        // columns.
        for (String name : autoColumns) {
            names.append(names.length() == 0 ? "" : ", ").append(column(name, quoted));
            params.append(params.length() == 0 ? "" : ", ").append("CURRENT_TIMESTAMP");
        }
        return "insert into " + table + " (" + names + ") values (" + params + ")";
    }
    /**
     * This is the shared empty array meaning no auto, key or quoted columns.
     */
    private static final String[] NONE = new String[0];
    /**
     * The insert aliases take (table, auto, keys), while the update aliases take keys before auto,
     * so arguments cannot be swapped between them by position. Forms without a keys array never
     * skip null fields.
     */
    public String buildInsertSql(String t, String[] auto, String[] keys) { return insertSql(t, auto, keys, false, NONE); }
    public String buildInsertQuery(String t, String[] auto, String[] keys) { return insertSql(t, auto, keys, false, NONE); }
    public String buildInsert(String t, String[] auto, String[] keys) { return insertSql(t, auto, keys, false, NONE); }
    public String buildInsertSql(String t, String[] auto) { return insertSql(t, auto, NONE, false, NONE); }
    public String buildInsert(String t, String[] auto) { return insertSql(t, auto, NONE, false, NONE); }
    public String buildSimpleInsertSql(String t, String[] auto) { return insertSql(t, auto, NONE, false, NONE); }
    public String buildInsert(String t) { return insertSql(t, NONE, NONE, false, NONE); }
    public String buildInsertSqlWithKeys(String t, String[] auto, String[] keys) { return insertSql(t, auto, keys, true, NONE); }
    public String buildInsertWithKeys(String t, String[] auto, String[] keys) { return insertSql(t, auto, keys, true, NONE); }
    public String buildKeyedInsertSql(String t, String[] auto, String[] keys) { return insertSql(t, auto, keys, true, NONE); }
    public String buildInsertSql(String t, String[] auto, String[] keys, String[] q) { return insertSql(t, auto, keys, false, q); }
    public String buildInsertSqlWithIntColumns(String t, String[] auto, String[] keys, String[] q) { return insertSql(t, auto, keys, false, q); }

    /** UPDATE pól poza kluczem; warunek na kluczu {@code :dKlucz} (albo {@code :Klucz}). */
    private String updateSql(boolean dPrefix, String table, String[] keyColumns, String[] autoColumns,
            String[] quoted) {
        // Example: keys {MagId}, auto {Zmiana}, dPrefix true and the map {MagId=3, Nazwa=A} give
        // update Magazyn set Nazwa = :Nazwa, Zmiana = CURRENT_TIMESTAMP where MagId = :dMagId. Key
        // columns never appear in SET. With dPrefix false, the WHERE clause uses :MagId instead.
        List<String> auto = Arrays.asList(autoColumns);
        List<String> keys = Arrays.asList(keyColumns);
        StringBuilder set = new StringBuilder();
        for (Object name : map().keySet()) {
            if (!auto.contains(name) && !keys.contains(name))
                set.append(set.length() == 0 ? "" : ", ").append(column((String) name, quoted)).append(" = :")
                        .append(name);
        }
        for (String name : autoColumns)
            set.append(set.length() == 0 ? "" : ", ").append(column(name, quoted)).append(" = CURRENT_TIMESTAMP");
        StringBuilder where = new StringBuilder();
        // The WHERE clause takes key columns from the array, not the map, so every key is listed
        // even if the map lacks it, and buildParams then has no value for that name.
        for (String name : keyColumns)
            where.append(where.length() == 0 ? "" : " and ").append(column(name, quoted)).append(" = :")
                    .append(dPrefix ? "d" : "").append(name);
        return "update " + table + " set " + set + " where " + where;
    }
    /**
     * The argument order here is (prefix flag, table, keys, auto).
     */
    public String buildUpdateSql(boolean p, String t, String[] keys, String[] auto) { return updateSql(p, t, keys, auto, NONE); }
    public String buildUpdate(boolean p, String t, String[] keys, String[] auto) { return updateSql(p, t, keys, auto, NONE); }
    public String buildUpdateQuery(boolean p, String t, String[] keys, String[] auto) { return updateSql(p, t, keys, auto, NONE); }
    public String buildUpdate(boolean p, String t, String[] keys) { return updateSql(p, t, keys, NONE, NONE); }
    public String buildUpdateSql(boolean p, String t, String[] keys, String[] auto, String[] q) { return updateSql(p, t, keys, auto, q); }
    public String buildUpdateSqlWithIntColumns(boolean p, String t, String[] keys, String[] auto, String[] q) { return updateSql(p, t, keys, auto, q); }

    /** MS SQL: włącza IDENTITY_INSERT, gdy kolumna identyfikatora ma wartość. */
    public String buildIdentityInsertSql(String table, String[] idColumns, boolean enable) {
        // Lookup is by exact key, and any one id column holding a non-null value triggers the
        // statement. The leading space and trailing semicolon let the text be joined before and
        // after an INSERT. For example, DokId=17 with enable true gives SET IDENTITY_INSERT T ON;,
        // and with no id value the result is an empty string.
        for (String name : idColumns) {
            if (map().get(name) != null)
                return " SET IDENTITY_INSERT " + table + (enable ? " ON; " : " OFF; ");
        }
        return "";
    }
    public String buildInsertPrefix(String t, String[] ids, boolean e) { return buildIdentityInsertSql(t, ids, e); }
    public String buildIdentityPrefix(String t, String[] ids, boolean e) { return buildIdentityInsertSql(t, ids, e); }
    public String buildIdentityInsertPrefix(String t, String[] ids, boolean e) { return buildIdentityInsertSql(t, ids, e); }

    /** Wartości kolumn klucza rozdzielone średnikiem. */
    public String buildKey(String[] keyColumns) {
        // Lookups use the exact key, and an absent or null key prints as null: keys {SklepId,
        // DokId} with SklepId=2 and no DokId give 2;null. An empty key array gives an empty
        // string.
        StringBuilder key = new StringBuilder();
        for (String name : keyColumns)
            key.append(key.length() == 0 ? "" : ";").append(map().get(name));
        return key.toString();
    }
    public String buildKeyString(String[] k) { return buildKey(k); }
    public String buildCondition(String[] k) { return buildKey(k); }

    /** Równość wartości, także pustych (null). */
    public static boolean valuesEqual(Object a, Object b) {
        // This is a null-safe equals: two nulls are equal, and null against a value is not.
        return a == null ? b == null : a.equals(b);
    }
    /**
     * This overload is chosen when both arguments are int, and it compares with ==.
     */
    public static boolean valuesEqual(int a, int b) { return a == b; }
    public static boolean sameValue(Object a, Object b) { return valuesEqual(a, b); }
    public static boolean moneyEqual(Money a, Money b) { return valuesEqual(a, b); }

    public static boolean datesEqual(DateTimeValue a, DateTimeValue b) {
        // Dates are compared with compareTo rather than equals, so equality follows the ordering
        // of DateTimeValue. Null equals only null.
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }
}
