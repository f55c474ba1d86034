/*
 * Converts loosely typed field values into Integer, int, BigDecimal, Boolean and DateTimeValue,
 * accepting numbers, booleans and trimmed strings, and throwing JsonException on text that does
 * not parse. toJdbc and fromJdbc translate between record values and driver values: booleans
 * become 1/0 in both directions, dates become Timestamp, and small or floating numbers become
 * Integer or BigDecimal. Other methods build cursors over record lists, copy or merge records into
 * a new ResultMap, and move files between a directory and records as Base64 text. Many public
 * methods are aliases that only delegate to one of these.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Konwersje wartości pól (liczby, kwoty, flagi 0/1, daty) w obie strony między rekordami i JDBC.
 */
public class DbValues {

    /**
     * Null gives null and an Integer is returned unchanged. Other numbers are truncated by
     * intValue, so 3.9 gives 3. A Boolean gives 1 or 0. Anything else is parsed from its trimmed
     * text, so " 42 " gives 42, while "4.5" or "abc" throws JsonException wrapping the
     * NumberFormatException.
     */
    public static Integer toInteger(Object v) {
        if (v == null || v instanceof Integer)
            return (Integer) v;
        if (v instanceof Number)
            return ((Number) v).intValue();
        if (v instanceof Boolean)
            return ((Boolean) v) ? 1 : 0;
        try {
            return Integer.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new JsonException("Wartość nie jest liczbą całkowitą: " + v, e);
        }
    }

    public static Integer asInteger(Object v) { return toInteger(v); }
    public static Integer toId(Object v) { return toInteger(v); }
    public static Integer convert(Object v) { return toInteger(v); }

    /**
     * Auto-unboxing of toInteger's result, so a null input throws NullPointerException here; use
     * toIntOrZero when null must read as 0.
     */
    public static int toInt(Object v) {
        return toInteger(v);
    }
    public static int asInt(Object v) { return toInt(v); }
    public static int toIntOrZero(Object v) { return v == null ? 0 : toInt(v); }
    public static int toValue(Object v) { return toInt(v); }

    /**
     * Integral boxed types go through longValue, so they convert exactly. Other numbers such as
     * Double, Float or BigInteger go through their text, so a Double 0.1 becomes 0.1 and not the
     * long binary expansion that new BigDecimal(double) would give. A string is trimmed and its
     * comma becomes a dot, so "12,50" gives 12.50. Unparseable text throws JsonException.
     */
    public static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal)
            return (BigDecimal) v;
        if (v instanceof Money)
            return ((Money) v).toBigDecimal();
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte)
            return BigDecimal.valueOf(((Number) v).longValue());
        if (v instanceof Number)
            return new BigDecimal(v.toString());
        try {
            return new BigDecimal(v.toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new JsonException("Wartość nie jest liczbą: " + v, e);
        }
    }

    /**
     * A number is true when its int part is non-zero, so 0.5 truncates to 0 and gives false. For
     * text, only "1" or "true" in any letter case gives true. Any other string, such as "yes" or
     * "2", gives false and never throws.
     */
    public static Boolean toBoolean(Object v) {
        if (v == null || v instanceof Boolean)
            return (Boolean) v;
        if (v instanceof Number)
            return ((Number) v).intValue() != 0;
        String s = v.toString().trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    /**
     * A java.util.Date, including its java.sql subclasses, goes through its epoch milliseconds and
     * a Timestamp, so it is read in the JVM's default time zone. A LocalDate becomes midnight of
     * that day. Text must be in Timestamp.valueOf form "yyyy-mm-dd hh:mm:ss[.fff]"; a date without
     * a time fails that parse and throws JsonException.
     */
    public static DateTimeValue toDateTime(Object v) {
        if (v == null || v instanceof DateTimeValue)
            return (DateTimeValue) v;
        if (v instanceof Date)
            return new DateTimeValue(new Timestamp(((Date) v).getTime()).toLocalDateTime());
        if (v instanceof LocalDateTime)
            return new DateTimeValue((LocalDateTime) v);
        if (v instanceof LocalDate)
            return new DateTimeValue(((LocalDate) v).atStartOfDay());
        try {
            return new DateTimeValue(Timestamp.valueOf(v.toString().trim()).toLocalDateTime());
        } catch (IllegalArgumentException e) {
            throw new JsonException("Wartość nie jest datą: " + v, e);
        }
    }

    /** Wartość do przekazania sterownikowi JDBC. */
    static Object toJdbc(Object v) {
        // Any SqlType value is sent to the driver as null.
        if (v instanceof SqlType)
            return null;
        if (v instanceof DateTimeValue)
            return ((DateTimeValue) v).toTimestamp();
        // Only a plain java.util.Date is rewrapped as a Timestamp; java.sql.Date and Timestamp are
        // already driver types and pass through as they are.
        if (v instanceof Date && !(v instanceof java.sql.Date || v instanceof Timestamp))
            return new Timestamp(((Date) v).getTime());
        // Flags are sent as integers 1/0, the same form that toBoolean and fromJdbc expect to read
        // back.
        if (v instanceof Boolean)
            return ((Boolean) v) ? 1 : 0;
        if (v instanceof Money)
            return ((Money) v).toBigDecimal();
        return v;
    }

    /** Wartość odczytana ze sterownika JDBC w postaci rekordu. */
    static Object fromJdbc(Object v) {
        // A Long within int range becomes an Integer, so 42L gives 42. 3000000000L stays a Long,
        // because intValue changes it and the comparison fails.
        if (v instanceof Long && (Long) v == ((Long) v).intValue())
            return ((Long) v).intValue();
        if (v instanceof Short || v instanceof Byte)
            return ((Number) v).intValue();
        // Converted through the text form, so a Double 0.1 becomes BigDecimal 0.1.
        if (v instanceof Double || v instanceof Float || v instanceof BigInteger)
            return new BigDecimal(v.toString());
        if (v instanceof Boolean)
            return ((Boolean) v) ? 1 : 0;
        // LocalDateTime and java.sql.Date both become Timestamp, so date columns reach records in
        // one type. A Timestamp itself falls through unchanged.
        if (v instanceof LocalDateTime)
            return Timestamp.valueOf((LocalDateTime) v);
        if (v instanceof java.sql.Date)
            return new Timestamp(((java.sql.Date) v).getTime());
        return v;
    }

    public static ColumnMap newColumnMap() {
        return new ColumnMap();
    }

    public static ColumnMap createColumnMap() { return newColumnMap(); }

    public static ResultCursor cursorOf(ArrayList records) {
        return new ResultCursor(records);
    }
    /**
     * The array is copied into a new ArrayList, so the cursor's list is separate from the caller's
     * array.
     */
    public static ResultCursor cursorOf(DataRecord[] records) { return cursorOf(new ArrayList(Arrays.asList(records))); }
    public static ResultCursor fromList(ArrayList records) { return cursorOf(records); }
    public static ResultCursor createCursor(ArrayList records) { return cursorOf(records); }
    public static ResultCursor fromRecords(DataRecord... records) { return cursorOf(records); }
    public static ResultCursor emptyCursor() { return cursorOf(new ArrayList()); }
    public static ResultCursor cursor(ArrayList records) { return cursorOf(records); }
    public static ResultCursor toCursor(ArrayList records) { return cursorOf(records); }
    public static ResultCursor toRecordList(ArrayList records) { return cursorOf(records); }

    /** Kopia rekordu do zapisu. */
    public static ResultMap copy(DataRecord record) {
        // Shallow copy: the field entries are copied into a new map, but values such as nested
        // lists are shared with the source record.
        ResultMap copy = new ResultMap();
        copy.fields.putAll(record.fields);
        return copy;
    }
    public static ResultMap toResultMap(DataRecord r) { return copy(r); }
    public static ResultMap copyOf(DataRecord r) { return copy(r); }
    /** Chwila bieżąca (dzień obliczenia cen dokumentu). */
    public static DateTimeValue getCurrent() { return DateUtils.now(); }
    public static ResultMap asResultMap(DataRecord r) { return copy(r); }

    /**
     * Kursor plików z katalogu dir do wysłania: rekord na każdy element listy names - nazwę pliku (rekord z polem
     * FileName) albo rekord z nazwą w polu NazwaPliku - uzupełniony o zawartość pliku w Base64 (pole Data).
     */
    public static ResultCursor fileCursor(String dir, ArrayList names) {
        // A DataRecord element is copied with all its fields and its file name is read from
        // NazwaPliku. Any other element is cast to String and becomes a new row with FileName, so
        // a non-String element throws ClassCastException. Each file is read whole into memory from
        // dir. The first file that cannot be read aborts with DbException, and no cursor is
        // returned.
        ArrayList rows = new ArrayList();
        for (Object item : names) {
            ResultMap row;
            String name;
            if (item instanceof DataRecord) {
                row = copy((DataRecord) item);
                name = row.getString("NazwaPliku");
            } else {
                row = new ResultMap();
                name = (String) item;
                row.put("FileName", name);
            }
            try {
                row.put("Data", java.util.Base64.getEncoder().encodeToString(
                        java.nio.file.Files.readAllBytes(new java.io.File(dir, name).toPath())));
            } catch (java.io.IOException e) {
                throw new DbException("Błąd odczytu pliku " + name + ": " + e.getMessage(), e);
            }
            rows.add(row);
        }
        return cursorOf(rows);
    }
    public static ResultCursor filesCursor(String dir, ArrayList names) { return fileCursor(dir, names); }
    public static ResultCursor fromNamedList(String dir, ArrayList names) { return fileCursor(dir, names); }

    /**
     * Zapisuje w katalogu dir plik przysłany w częściach: FileName, Data (Base64), Part (numer części od 0;
     * część 0 zaczyna plik od nowa) i Finished (ostatnia część). Bez pól Part i Finished: cały plik naraz.
     * Wynik: Finished i DestFileName (ścieżka zapisanego pliku).
     */
    public static DataRecord receiveFile(String dir, DataRecord parameters) {
        // getName keeps only the last path segment, so "sub/a.txt" is written as dir/a.txt.
        String name = new java.io.File(parameters.getString("FileName")).getName();
        java.io.File dest = new java.io.File(dir, name);
        // Only a Part greater than 0 appends. Part 0 or no Part opens the file for overwrite,
        // which is what restarts a file.
        boolean append = parameters.has("Part") && toInt(parameters.getValue("Part")) > 0;
        // A missing Finished counts as true, so a single request with only FileName and Data is a
        // complete file. The value is echoed in the result; the order of parts is not checked
        // here.
        boolean finished = !parameters.has("Finished") || toBoolean(parameters.getValue("Finished"));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(dest, append)) {
            // The whole Data field is decoded at once; text that is not valid Base64 makes the JDK
            // decoder throw IllegalArgumentException, which is not wrapped in DbException.
            out.write(java.util.Base64.getDecoder().decode(parameters.getString("Data")));
        } catch (java.io.IOException e) {
            throw new DbException("Błąd zapisu pliku " + dest + ": " + e.getMessage(), e);
        }
        ResultMap result = new ResultMap();
        result.put("Finished", finished);
        result.put("DestFileName", dest.getPath());
        return result;
    }

    /** Nazwa pliku, której nie ma jeszcze w katalogu dir: name z dopisanym _1, _2, ... przed rozszerzeniem. */
    public static String uniqueFileName(String dir, String name) {
        // Only a dot after the first character starts an extension, so ".cfg" counts as having no
        // extension, and "a.tar.gz" splits as "a.tar" and ".gz".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String candidate = name;
        // The first candidate is the name itself. If it exists in dir, the suffixes _1, _2 and so
        // on are tried in order: "raport.pdf" and "raport_1.pdf" both present gives
        // "raport_2.pdf".
        for (int i = 1; new java.io.File(dir, candidate).exists(); i++)
            candidate = base + "_" + i + ext;
        return candidate;
    }

    /** Nowy rekord z polami record, zastąpionymi i uzupełnionymi polami changes. */
    public static DataRecord merge(DataRecord record, DataRecord changes) {
        // Both field maps are copied into a new ResultMap, with changes second, so on a shared key
        // the value from changes wins. Neither input is modified.
        ResultMap merged = new ResultMap();
        merged.fields.putAll(record.fields);
        merged.fields.putAll(changes.fields);
        return merged;
    }
}
