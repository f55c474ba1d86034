/*
 * Extends BaseEntity with a column catalogue that is built while a subclass fills its fields. Each
 * add method records the column's SQL type, its key and identity membership or its date role, and
 * then loads the value from the record. The static validate, generate and describe methods create
 * a fresh instance through its no-argument constructor, read that catalogue, and print a report, a
 * CREATE TABLE statement or a column list. Definition errors such as repeated names are collected
 * during construction and reported only by validate.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Encja z opisem kolumn: wartości pól jak w {@link BaseEntity}, a dla narzędzi programisty
 * (validate/generate/describe) typ każdej kolumny, klucz, identyfikator nadawany przez bazę i rola daty
 * (0 - data operacji, 1 - utworzenie, 2 - ostatnia zmiana). Tabela: nazwa klasy bez przedrostka Pos72
 * i przyrostka Entity. {@code overwrite}: zmienia tylko pola, które rekord ma (jak pole opcjonalne).
 */
public abstract class EntityBase extends BaseEntity {

    private final LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
    private final List<String> keys = new ArrayList<String>();
    private final List<String> identities = new ArrayList<String>();
    private final LinkedHashMap<String, Integer> dateKinds = new LinkedHashMap<String, Integer>();
    private final List<String> errors = new ArrayList<String>();

    /**
     * A LinkedHashMap keeps definition order, which sets the column order in generate and
     * describe; a second put of the same name keeps the later type and records an error.
     */
    private void define(String name, String sqlType) {
        if (columns.put(name, sqlType) != null)
            errors.add("pole " + name + " zdefiniowane wielokrotnie");
    }

    public void addInt(String n, DataRecord r, boolean overwrite) { define(n, "int"); loadInt(n, r, overwrite); }
    public void addString(String n, DataRecord r, boolean overwrite) { define(n, "varchar(255)"); loadString(n, r, overwrite); }
    public void addMoney(String n, DataRecord r, boolean overwrite) { define(n, "decimal(19,4)"); loadMoney(n, r, overwrite); }

    public void addDate(String n, DataRecord r, int kind, boolean overwrite) {
        define(n, "datetime");
        // Role 0 may repeat freely, but roles 1 and 2 may each belong to only one column; a second
        // creation date is recorded as an error yet still stored.
        if (kind != 0 && dateKinds.containsValue(kind))
            errors.add("rola daty " + kind + " powtórzona w polu " + n);
        dateKinds.put(n, kind);
        loadDate(n, r, overwrite);
    }

    public void addKey(String n, DataRecord r, boolean identity, boolean overwrite) {
        define(n, "int");
        keys.add(n);
        if (identity)
            identities.add(n);
        loadInt(n, r, overwrite);
    }

    private static EntityBase create(Class<? extends EntityBase> type) {
        try {
            // Needs a no-argument constructor; a subclass without one, or an abstract one, fails
            // with an IllegalArgumentException wrapping the reflective error.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Nie można utworzyć encji " + type.getName(), e);
        }
    }

    private static String tableName(Class<?> type) {
        // Pos72ReceiptEntity becomes Receipt, and a name with neither affix is used as is.
        return type.getSimpleName().replaceFirst("^Pos72", "").replaceFirst("Entity$", "");
    }

    /** Sprawdza opis encji (klucz, jeden identyfikator, pola bez powtórzeń); wypisuje wynik. */
    public static boolean validate(Class<? extends EntityBase> type) {
        EntityBase e = create(type);
        List<String> found = new ArrayList<String>(e.errors);
        if (e.keys.isEmpty())
            found.add("brak klucza");
        if (e.identities.size() > 1)
            found.add("więcej niż jeden identyfikator nadawany przez bazę: " + e.identities);
        System.out.println(type.getSimpleName() + " (tabela " + tableName(type) + "): " + e.columns.size()
                + " pól, klucz " + e.keys + (found.isEmpty() ? " - poprawna" : " - błędy: " + found));
        return found.isEmpty();
    }

    /** Wypisuje polecenie CREATE TABLE (MariaDB) tabeli encji. */
    public static String generate(Class<? extends EntityBase> type) {
        EntityBase e = create(type);
        StringBuilder sql = new StringBuilder("create table if not exists " + tableName(type) + " (\n");
        for (String name : e.columns.keySet()) {
            Integer kind = e.dateKinds.get(name);
            // Identity takes precedence over key, and key over date role, when choosing the
            // constraint. A creation date gets a current_timestamp default, a last-change date is
            // also refreshed on update, and every other column is nullable.
            sql.append("  ").append(name).append(' ').append(e.columns.get(name))
                    .append(e.identities.contains(name) ? " not null auto_increment"
                            : e.keys.contains(name) ? " not null"
                            : Integer.valueOf(1).equals(kind) ? " not null default current_timestamp"
                            : Integer.valueOf(2).equals(kind) ? " not null default current_timestamp on update current_timestamp"
                            : " null")
                    .append(",\n");
        }
        List<String> primaryKey = new ArrayList<String>(e.identities); // kolumna auto_increment na początku klucza
        // The remaining keys follow in definition order without duplicates, so an identity id plus
        // a key shop gives primary key (id, shop).
        for (String key : e.keys)
            if (!primaryKey.contains(key))
                primaryKey.add(key);
        sql.append("  primary key (").append(String.join(", ", primaryKey)).append(")\n);");
        System.out.println(sql);
        return sql.toString();
    }

    /** Wypisuje kolumny encji: nazwa, typ, klucz, rola daty. */
    public static void describe(Class<? extends EntityBase> type) {
        EntityBase e = create(type);
        System.out.println(type.getName() + " -> " + tableName(type));
        String[] roles = { "data operacji", "utworzenie", "ostatnia zmiana" };
        for (String name : e.columns.keySet()) {
            Integer kind = e.dateKinds.get(name);
            // Identity columns are labelled before plain keys, and date columns get their role
            // name from roles.
            System.out.println(String.format("  %-22s %-14s%s%s", name, e.columns.get(name),
                    e.identities.contains(name) ? " klucz (nadaje baza)" : e.keys.contains(name) ? " klucz" : "",
                    kind != null ? " " + roles[kind] : ""));
        }
    }
}
