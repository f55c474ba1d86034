/*
 * Maps rows of the SklepTowAkcyza table to an entity keyed by SklepId, SklepTowId and Kolejnosc,
 * holding SklepGrAkcId, KodCN and three decimal columns. A static existence flag set by checkTable
 * is read through getTableExists or isSupported. The static finder returns an unmapped cursor, and
 * the static delete removes one row by position. Save looks the key up to choose update or insert,
 * then closes the connection in finally when asked.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopProductPromotion extends BaseEntity implements Cloneable {

    /**
     * Shared flag, written only by checkTable.
     */
    private static boolean tableExists = false;

    private String[] keyColumns = { 
            "SklepId", "SklepTowId", "Kolejnosc"
    };

    /**
     * Also used by save to build its lookup, update and insert statements.
     */
    private static String tableName = "SklepTowAkcyza";

    public static boolean getTableExists() {
        return tableExists;
    }

    public static void checkTable(DbConnection dataConn, boolean closeConnection) {
        tableExists = DbUtil.tableExists(tableName, dataConn, closeConnection);
    }

    /**
     * No mapper is given, so the cursor carries the rows as the query layer reads them.
     */
    public static ResultCursor findByShopProduct(DbConnection dataConn, int shopId, int productId, boolean closeConnection) {
        String sql = "select * from SklepTowAkcyza where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
        ArrayList keyParams = DbUtil.newParameterList();
        keyParams.add(DbUtil.createParameter("dSklepId", shopId));
        keyParams.add(DbUtil.createParameter("dSklepTowId", productId));
        return DbUtil.query(dataConn, sql, keyParams, (QueryOptions) null, closeConnection);
    }

    public static void deleteByShopProductOrder(DbConnection dataConn, int shopId, int productId, int order, boolean closeConnection) throws DbException {
        String sql = "delete from SklepTowAkcyza where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
        ArrayList parameters = DbUtil.newParameterList();
        parameters.add(DbUtil.createParameter("dSklepId", shopId));
        parameters.add(DbUtil.createParameter("dSklepTowId",productId));
        parameters.add(DbUtil.createParameter("dKolejnosc", order));
        DbUtil.execute(dataConn, sql, parameters, "", closeConnection);
    }

    public ShopProductPromotion() {
        initFields(new ResultMap());
    }

    public ShopProductPromotion(DataRecord dataRec) {
        initFields(dataRec);
    }

    public void setShopId(Integer productId) {
        setInteger("SklepId", productId);
    }

    public void setShopProductId(Integer productId) {
        setInteger("SklepTowId", productId);
    }

    public Integer getShopProductId() {
        return getInteger("SklepTowId");
    }

    public Integer getOrder() {
        return getInteger("Kolejnosc");
    }
    
    /**
     * Stores the value in SklepGrAkcId; setExciseGroupId writes here as well.
     */
    public void setPromotionGroupId(Integer promGrpId) {
        setInteger("SklepGrAkcId", promGrpId);
    }

    // te same pola i zapytania pod nazwami z ReplicationService (kluczem pozycji w towarze jest Kolejnosc)
    public static boolean isSupported() { return getTableExists(); }
    public void setProductId(Integer v) { setShopProductId(v); }
    public Integer getExciseGroupId() { return getOrder(); }
    public void setExciseGroupId(Integer v) { setPromotionGroupId(v); }
    public static ResultCursor findAll(DbConnection c, int shopId, int productId, boolean close) { return findByShopProduct(c, shopId, productId, close); }
    public static void delete(DbConnection c, int shopId, int productId, int order, boolean close) throws DbException { deleteByShopProductOrder(c, shopId, productId, order, close); }

    /**
     * Registers the integer key and group columns, KodCN as text, and IleAkcJM, Sklad and CenaMax
     * as decimals, then finishes initialisation.
     */
    private void initFields(DataRecord dataRec) {
        values = new HashMap();
        loadInt("SklepId", dataRec);
        loadInt("SklepTowId", dataRec);
        loadInt("Kolejnosc", dataRec);
        loadInt("SklepGrAkcId", dataRec);
        loadString("KodCN", dataRec);
        loadDecimal("IleAkcJM", dataRec);
        loadDecimal("Sklad", dataRec);
        loadDecimal("CenaMax", dataRec);
        super.finishInit();
    }

    /**
     * The lookup runs only when SklepTowId and Kolejnosc are both set; SklepId is not checked.
     * Example: product 12 with a null Kolejnosc skips the lookup and is inserted, while product 12
     * at position 2 with a stored row is updated.
     */
    public void save(boolean IsModified, DbConnection dataConn, boolean closeConnection) throws DbException {
        try {
            if (IsModified) {
                ArrayList keyValues = buildParameters(true);
                String sql = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc=:dKolejnosc";
                boolean fRecExists = false;
                if ((getShopProductId() != null) && (getOrder() != null)) {
                    // False keeps the connection open for the write that follows.
                    Object keyRecord = DbUtil.selectSingle(dataConn, sql, keyValues, null, false);
                    fRecExists = (keyRecord != null);
                }
                if (fRecExists) {
                    DbUtil.execute(dataConn, buildUpdateSql(true, tableName, keyColumns, new String[0]), keyValues, "", false);
                }
                else {
                    DbUtil.execute(dataConn, buildInsertSql(tableName, new String[0], keyColumns), buildParameters(false), "", false);
                }
            }
            else {
                DbUtil.execute(dataConn, buildInsertSql(tableName, new String[0], keyColumns), buildParameters(false), "", false);
            }
            // Reached only when the write did not throw.
            markSaved();
        }
        finally {
            if (closeConnection) {
                dataConn.close();
            }
        }
    }
 
    @Override
    public Object clone() {
        // Creates a fresh entity through the no-argument constructor and copies this instance's
        // values into it.
        ShopProductPromotion newProductPromotion = new ShopProductPromotion();
        super.copyValuesTo(newProductPromotion.values);
        return newProductPromotion;
    }
}
