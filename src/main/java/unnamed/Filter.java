package unnamed;

// Warunek wyboru wierszy reguł (np. reguły sklepu).
public interface Filter {

    boolean accepts(DbConnection conn, ColumnMap columns, Object[] row);
}
