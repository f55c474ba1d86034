/*
 * Maps rows of the SklepTowDodatek table, addon lines attached to a shop product, to an entity
 * whose column values live in the inherited values map. A static existence check fills a shared
 * flag, which is then read through getTableExists or isSupported. Finders and deletes are static
 * and take a connection and a close flag, while save looks up the row key to choose between update
 * and insert. Rows are keyed by SklepId, SklepTowId and Kolejnosc, and queries read them through
 * ShopProductAddonMapper.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopProductAddon extends BaseEntity implements Cloneable {

    /**
     * Shared by every instance and written only by checkTable, so it reads false until that check
     * has run.
     */
    private static boolean tableExists = false;

    /**
     * Key columns handed to the update and insert builders in save, the same three columns its
     * lookup query filters on.
     */
    private String[] keyColumns = {
            "SklepId", "SklepTowId", "Kolejnosc"
    };

    private static String tableName = "SklepTowDodatek";

    public static boolean getTableExists() {
        return tableExists;
    }

    public static void checkTable(DbConnection dataConn, boolean closeConnection) {
        tableExists = DbUtil.tableExists(tableName, dataConn, closeConnection);
    }

    /**
     * Returns a cursor over all addon rows of one product in one shop, which can be empty; the
     * close flag is handed straight to the query call.
     */
    public static ResultCursor findByShopProduct(DbConnection dataConn, int shopId, int productId, boolean closeConnection) {
        String sql = "select * from SklepTowDodatek where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
        ArrayList keyParams = DbUtil.newParameterList();
        keyParams.add(DbUtil.createParameter("dSklepTowId", productId));

        keyParams.add(DbUtil.createParameter("dSklepId", shopId));
        return DbUtil.query(dataConn, sql, keyParams, new ShopProductAddonMapper(), closeConnection);
    }

    /**
     * Removes the addon identified by shop, product and position, the same three columns that make
     * up keyColumns.
     */
    public static void deleteByShopProductOrder(DbConnection dataConn, int shopId, int productId, int order, boolean closeConnection) throws DbException {
        String sql = "delete from SklepTowDodatek where SklepId = :dSklepid and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
        ArrayList parameters = DbUtil.newParameterList();
        parameters.add(DbUtil.createParameter("dSklepId", shopId));
        parameters.add(DbUtil.createParameter("dSklepTowId",productId));
        parameters.add(DbUtil.createParameter("dKolejnosc", order));
        DbUtil.execute(dataConn, sql, parameters, "", closeConnection);
    }

    /**
     * Builds the entity from an empty ResultMap, so it gets the same column set as one loaded from
     * a record.
     */
    public ShopProductAddon() {
        initFields(new ResultMap());
    }

    public ShopProductAddon(DataRecord dataRec) {
        initFields(dataRec);
    }

    public void setShopId(Integer shopId) {
        setInteger("SklepId", shopId);
    }

    public Integer getShopId() {
        return getInteger("SklepId");
    }

    public void setShopProductId(Integer shopProductId) {
        setInteger("SklepTowId", shopProductId);
    }

    public Integer getShopProductId() {
        return getInteger("SklepTowId");
    }

    public Integer getOrder() {
        return getInteger("Kolejnosc");
    }

    public void setAddonShopProductId(Integer productId) {
        setInteger("DodSklepTowId", productId);
    }

    public Integer getAddonShopProductId() {
        return getInteger("DodSklepTowId");
    }

    // te same pola i zapytania pod nazwami z ReplicationService (kluczem dodatku w towarze jest Kolejnosc)
    public static boolean isSupported() { return getTableExists(); }
    public Integer getKey() { return getOrder(); }
    public void setProductId(Integer v) { setShopProductId(v); }
    public Integer getAddedItemId() { return getAddonShopProductId(); }
    public void setAddedItemId(Integer v) { setAddonShopProductId(v); }
    public Integer getShopItemId() { return getAddonShopProductId(); }
    public static ResultCursor findAll(DbConnection c, int shopId, int productId, boolean close) { return findByShopProduct(c, shopId, productId, close); }
    public static void delete(DbConnection c, int shopId, int productId, int order, boolean close) throws DbException { deleteByShopProductOrder(c, shopId, productId, order, close); }

    /**
     * Registers nine columns with their types, reading each from dataRec into a freshly created
     * values map; finishInit runs only after all of them are loaded.
     */
    private void initFields(DataRecord dataRec) {
        values = new HashMap();
        loadInt("SklepId", dataRec);
        loadInt("SklepTowId", dataRec);
        loadInt("Kolejnosc", dataRec);
        loadInt("DodSklepTowId", dataRec);
        loadDecimal("Ilosc", dataRec);
        loadDecimal("Cena", dataRec);
        loadInt("Domyslny", dataRec);
        loadInt("Obowiazkowy", dataRec);
        loadInt("Param1", dataRec);
        super.finishInit();
    }

    /**
     * When isModified is true, the key is looked up and a found row is updated, otherwise a row is
     * inserted; when it is false, the insert runs without a lookup. Example: shop 5, product 12
     * and order 3 with a stored row gives an update, while a null getOrder skips the lookup and
     * takes the insert branch.
     */
    public void save(boolean isModified, DbConnection dataConn, boolean closeConnection) throws DbException {
        try {
            if (isModified) {
                ArrayList keyValues = buildParameters(true);
                String sql = "select SklepTowId from " + tableName + " where SklepId=:dSklepId and SklepTowId = :dSklepTowId and Kolejnosc=:dKolejnosc";
                boolean fRecExists = false;
                if ((getShopId() != null) && (getShopProductId() != null) && (getOrder() != null)) {
                    // False keeps the connection open for the update or insert that follows; it is
                    // closed once, in the finally block.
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
        ShopProductAddon newProductAddon = new ShopProductAddon();
        super.copyValuesTo(newProductAddon.values);
        return newProductAddon;
    }
}
