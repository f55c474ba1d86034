package unnamed;

import java.util.ArrayList;

/**
 * Przekształcenie grupujące: kolejne wiersze zapytania tworzą grupę, dopóki test nowej grupy nie da
 * true; z każdej grupy powstaje jeden wiersz wyniku. Implementacje nadpisują jedną z nazw.
 */
public interface RecordMapper extends QueryOptions {

    default Object[] readRow(ColumnMap columns, ArrayList rows) { return null; }
    default Object[] aggregateRows(ColumnMap columns, ArrayList rows) { return null; }
    default Object[] mapRow(ColumnMap columns, ArrayList rows) { return null; }

    default boolean isDifferent(ColumnMap columns, Object[] previous, Object[] next) { return false; }
    default boolean differs(ColumnMap columns, Object[] previous, Object[] next) { return false; }
    default boolean updateRow(ColumnMap columns, Object[] previous, Object[] next) { return false; }
}
