package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Wiersz jednej tabeli. Podklasa przypisuje mapę pól ({@code values}) i ładuje do niej kolumny
 * z rekordu; tu są odczyt/zapis pól, parametry i polecenia INSERT/UPDATE.
 */
public abstract class BaseEntity {

    protected HashMap values;

    private Object field(String name, DataRecord dr) {
        return dr.has(name) ? dr.getValue(name) : null;
    }

    protected void loadInt(String name, DataRecord dr) {
        values.put(name, DbValues.toInteger(field(name, dr)));
    }

    protected void loadString(String name, DataRecord dr) {
        Object v = field(name, dr);
        values.put(name, v == null ? null : v.toString());
    }

    protected void loadDecimal(String name, DataRecord dr) {
        Object v = field(name, dr);
        values.put(name, v == null ? null : new Money(DbValues.toDecimal(v)));
    }

    protected void loadDateTime(String name, DataRecord dr) {
        values.put(name, DbValues.toDateTime(field(name, dr)));
    }

    protected void afterLoad() {
    }

    protected void afterSave() {
    }

    public void setInt(String name, Integer value) {
        values.put(name, value);
    }

    public Integer getInt(String name) {
        return (Integer) values.get(name);
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    protected void copyValuesTo(HashMap target) {
        target.putAll(values);
    }

    /** Parametry wszystkich pól, każde dwa razy: {@code :Pole} i {@code :dPole} (flaga ich nie wybiera). */
    protected ArrayList buildParams(boolean unused) {
        ArrayList params = DbUtil.newParams();
        for (Object name : values.keySet()) {
            params.add(DbUtil.param((String) name, values.get(name)));
            params.add(DbUtil.param("d" + name, values.get(name)));
        }
        return params;
    }

    /**
     * INSERT wszystkich pól; kolumny {@code autoColumns} dostają bieżący czas,
     * kolumny klucza bez wartości pomija (nada je baza).
     */
    protected String buildInsertSql(String table, String[] autoColumns, String[] keyColumns) {
        List<String> auto = Arrays.asList(autoColumns);
        List<String> keys = Arrays.asList(keyColumns);
        StringBuilder names = new StringBuilder();
        StringBuilder params = new StringBuilder();
        for (Object name : values.keySet()) {
            if (auto.contains(name) || (keys.contains(name) && values.get(name) == null))
                continue;
            names.append(names.length() == 0 ? "" : ", ").append(name);
            params.append(params.length() == 0 ? "" : ", ").append(':').append(name);
        }
        for (String name : autoColumns) {
            names.append(names.length() == 0 ? "" : ", ").append(name);
            params.append(params.length() == 0 ? "" : ", ").append("CURRENT_TIMESTAMP");
        }
        return "insert into " + table + " (" + names + ") values (" + params + ")";
    }

    /** UPDATE pól poza kluczem; warunek na kluczu {@code :dKlucz} (albo {@code :Klucz}). */
    protected String buildUpdateSql(boolean dPrefix, String table, String[] keyColumns, String[] autoColumns) {
        List<String> auto = Arrays.asList(autoColumns);
        List<String> keys = Arrays.asList(keyColumns);
        StringBuilder set = new StringBuilder();
        for (Object name : values.keySet()) {
            if (!auto.contains(name) && !keys.contains(name))
                set.append(set.length() == 0 ? "" : ", ").append(name).append(" = :").append(name);
        }
        for (String name : autoColumns)
            set.append(set.length() == 0 ? "" : ", ").append(name).append(" = CURRENT_TIMESTAMP");
        StringBuilder where = new StringBuilder();
        for (String name : keyColumns)
            where.append(where.length() == 0 ? "" : " and ").append(name).append(" = :")
                    .append(dPrefix ? "d" : "").append(name);
        return "update " + table + " set " + set + " where " + where;
    }

    /** MS SQL: włącza IDENTITY_INSERT, gdy kolumna identyfikatora ma wartość. */
    protected String buildIdentityInsertSql(String table, String[] idColumns, boolean enable) {
        for (String name : idColumns) {
            if (values.get(name) != null)
                return " SET IDENTITY_INSERT " + table + (enable ? " ON; " : " OFF; ");
        }
        return "";
    }
}
