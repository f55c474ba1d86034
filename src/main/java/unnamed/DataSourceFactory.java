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

    public static SqlParam indexedParam(int index, Object value) { return param(index, value); }

    /** Lista z jednym parametrem pozycyjnym. */
    public static java.util.ArrayList singleParam(Object value) {
        java.util.ArrayList params = newParams();
        params.add(param(1, value));
        return params;
    }

    public static java.util.ArrayList singleRefParam(DocumentRef ref, DictionaryLookup lookup) {
        return singleParam(lookup.lookupId(ref));
    }
}
