package unnamed;

/**
 * {@link DbUtil} pod inną nazwą, z parametrami pozycyjnymi ({@code ?}, numer od 1).
 */
public class DataSourceFactory extends DbUtil {

    public static SqlParam param(int index, Object value) {
        return new SqlParam(null, index, value);
    }

    public static SqlParam a(int i, Object v) { return param(i, v); }

    public static ColumnDef columnDef(int index, DataType type) {
        return new ColumnDef(index, type);
    }
}
