/*
 * Reads and writes parameters for a single keyType by passing a fixed table, key column,
 * connection and formatter to ParamDao. Both autoCommit and transaction are passed as false, so
 * the connection stays open and no transaction is begun here. Flags are stored as the strings "y"
 * and "n".
 */
package unnamed;

//Klasa zarzadzajaca parametrami bieacego klienta
//Ta wersja klasy uzywa bazy danych

public class ParamAccessor  {
    DocumentRef keyType=null;
    DictionaryLookup formatter=null;
    DbConnection connection=null;
    String table=null, keyColumn=null;

    public ParamAccessor(DocumentRef keyType, DictionaryLookup formatter, DbConnection dbc, String table, String keyColumn) {
        this.keyType = keyType;
        this.formatter = formatter;
        this.connection = dbc;
        this.table = table;
        this.keyColumn = keyColumn;
    }

    String getParameter(String groupName, String paramName) throws DbException {
        return ParamDao.getParam(getConnection(), table, keyColumn, groupName, paramName, keyType, getFormatter(),false);
    }

    void setParameter(String groupName, String paramName, String value)  throws DbException, JsonException,  DatabaseSyncException {
        ParamDao.setParam(getConnection(), table, keyColumn, groupName, paramName, value, keyType, getFormatter(),false, false);
    }

    void setFlag(String groupName, String paramName, boolean flag)  throws DbException, JsonException, DatabaseSyncException {
        // Stored as "n" or "y", the values isFlagSet reads back.
        String aValue="n";
        if (flag) aValue="y";
        ParamDao.setParam(getConnection(), table, keyColumn, groupName, paramName, aValue, keyType, getFormatter(),false, false);
    }

    boolean isFlagSet(String groupName, String paramName) throws DbException{
        // A missing parameter makes getParam throw DbException, so this throws rather than
        // returning false.
        String val=ParamDao.getParam(getConnection(), table ,keyColumn, groupName, paramName, keyType, this.getFormatter(),false);
        if (val==null) return false;
        // Only "y" in either case counts as set; "n" or any other text gives false.
        if (val.equalsIgnoreCase("y"))
            return true;
        return false;
    }

    DictionaryLookup getFormatter() {
        return formatter;
    }

    DbConnection getConnection() {
        return connection;
    }
}
