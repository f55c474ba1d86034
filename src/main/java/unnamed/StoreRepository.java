/*
 * Looks up stores in the Sklep table, joining their Kontrahent record where activity or change
 * time matters. Lookups by id or by number return a single record. The two id translations between
 * a store and its warehouse go through a DictionaryLookup and throw DbException when nothing is
 * found. The close flag is passed straight to the DbUtil query calls.
 */
package unnamed;

import java.util.ArrayList;

public class StoreRepository
{

    /**
     * Returns active stores whose Kontrahent.Zmiana is strictly later than changedAt, with the
     * warehouse name as MagazynNazwa, which is null when the LEFT JOIN finds no warehouse. Rows
     * are mapped by ShopExportMapper, which gets the same connection.
     */
    public static ResultCursor loadStoresChangedSince(DbConnection dbc, DateTimeValue changedAt, boolean omitStoresWithWarehouse, boolean close)
    {
        String sql = "SELECT S.*,K.*,Magazyn.Nazwa as MagazynNazwa FROM Sklep S " +
                " JOIN Kontrahent K " +
                " ON (S.SklepId=K.KontrId) " +
                " LEFT JOIN Magazyn ON(s.MagId=Magazyn.MagId) WHERE " +
                "  K.Aktywny = 1 " +
                "AND K.Zmiana>:dZmiana ";

        if (omitStoresWithWarehouse)
        {
            // Under SQL comparison rules, rows with a null Rola also fail this test and are
            // dropped.
            sql += " AND S.Rola<> 2";
        }

        ArrayList rParams = DbUtil.newParams();
        rParams.add(DbUtil.param("dZmiana", changedAt));
        return DbUtil.query(dbc, sql, rParams, (QueryOptions) new ShopExportMapper(dbc), close);
    }

    public static DataRecord findStoreById(int storeId, DbConnection dbc, boolean close)
    {
        String sql = "SELECT * FROM Sklep WHERE SklepId = :sklepId";
        ArrayList aParms = DbUtil.newParams();
        aParms.add(DbUtil.param("sklepId", storeId));
        return DbUtil.querySingle(dbc, sql, aParms, null, close);
    }

    public static DataRecord findStoreByNumber(int storeNumber, DbConnection dbc, boolean close)
    {
        String query = "SELECT * FROM Sklep WHERE NrSklepu = :Number";
        ArrayList rParams = DbUtil.newParams();
        rParams.add(DbUtil.param("Number", storeNumber));
        return DbUtil.querySingle(dbc, query, rParams, null, close);
    }

    /**
     * The MagId column is read as a dictionary reference and turned into an id by dictLookup.
     */
    public static Integer getWarehouseIdForStore(int storeId, DbConnection dbc, boolean close, DictionaryLookup dictLookup)
            throws DbException
    {
        String query = "SELECT MagId FROM Sklep WHERE SklepId = :sklepId";
        ArrayList rParams = DbUtil.newParams();
        rParams.add(DbUtil.param("sklepId", storeId));
        DataRecord result = DbUtil.querySingle(dbc, query, rParams, DbUtil.identifierColumn("MagId", dictLookup), close);
        if (result == null)
        {
            throw new DbException("Brak magazynu przypisanego do sklepu o Id=" + storeId);
        }
        return dictLookup.lookupId(result.getRef("MagId"));
    }

    public static Integer getStoreIdForWarehouse(int warehouseId, DbConnection dbc, boolean close, DictionaryLookup dictLookup)
            throws DbException
    {
        // Only an active Kontrahent counts as the store for the warehouse.
        String query = "select KontrId from Kontrahent where KontrId in (SELECT SklepId FROM Sklep WHERE MagId=:magId) and Aktywny = 1";
        ArrayList rParams = DbUtil.newParams();
        rParams.add(DbUtil.param("magId", warehouseId));
        DataRecord result = DbUtil.querySingle(dbc, query, rParams, DbUtil.identifierColumn("KontrId", dictLookup), close);
        if (result == null)
        {
            throw new DbException("Brak sklepu powiązanego z magazynem o Id = " + warehouseId + ".");
        }
        return dictLookup.lookupId(result.getRef("KontrId"));
    }

}
