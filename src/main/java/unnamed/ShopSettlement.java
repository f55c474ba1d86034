/*
 * Maps rows of SklepRozlicza, keyed by SklepId, SklepDokId and Kolejnosc. Each row holds
 * RozliczanySklepId, RozliczanySklepDokId, a decimal Rozliczenie and up to two optional decimals.
 * loadTableInfo scans the column names once and sets static flags that decide whether initFields
 * registers RozliczeniePodatku and DodRozliczenie, so it must run before instances are built.
 * findByShopDoc reads rows for one document, deleteByKey removes a row by its full key, and save
 * writes one row, either directly or after a lookup.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopSettlement extends BaseEntity implements Cloneable {

    /**
     * Both flags start false, and loadTableInfo only ever sets them to true.
     */
    private static boolean hasSettlementTaxField = false;
    private static boolean hasAddSettlementField = false;
    private String[] keyFields = new String[] {"SklepId", "SklepDokId", "Kolejnosc"};
    private String[] extraFields = new String[] {};
    private String tableName = "SklepRozlicza";

    public static void loadTableInfo(DbConnection dc, boolean closeConnection) {
        try {
            // optional columns are detected by their lower-case names
            HashSet<String> fields = DbUtil.getColumnNames(dc, "SklepRozlicza", false);
            // Example: if "rozliczeniepodatku" is among the column names, hasSettlementTaxField
            // turns true, and every later initFields adds RozliczeniePodatku.
            if (fields.contains("rozliczeniepodatku"))
                hasSettlementTaxField = true;
            if (fields.contains("dodrozliczenie"))
                hasAddSettlementField = true;
        } catch (DbException e1) {
            // Only a DbException is caught here; any other exception propagates after the finally
            // block has closed the connection when requested.
            e1.printStackTrace();
        } finally {
            if (closeConnection)
                dc.close();
        }
    }

    public ShopSettlement() {
        ResultMap rm = new ResultMap();
        this.initFields(rm);
    }

    public ShopSettlement(DataRecord dr) {
        this.initFields(dr);
    }

    public void setShopId(int shopId) {
        this.setInteger("SklepId", shopId);
    }

    public void setShopDocId(int shopDocId) {
        this.setInteger("SklepDokId", shopDocId);
    }

    public int getOrder() {
        return this.getInteger("Kolejnosc");
    }

    public void setSettledShopId(int shopid) {
        this.setInteger("RozliczanySklepId", shopid);
    }

    public int getSettledShopId() {
        return this.getInteger("RozliczanySklepId");
    }

    public void setSettledShopDocId(int shopdocid) {
        this.setInteger("RozliczanySklepDokId", shopdocid);
    }

    public int getSettledShopDocId() {
        return this.getInteger("RozliczanySklepDokId");
    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public void setDocId(int v) { setShopDocId(v); }
    /**
     * This setter takes an Integer but passes it to an int parameter, so a null argument throws a
     * NullPointerException on unboxing.
     */
    public void setSettledDocId(Integer v) { setSettledShopDocId(v); }
    public static ResultCursor query(DbConnection c, int shopId, int shopDocId, boolean close) { return findByShopDoc(c, shopId, shopDocId, close); }
    public static void delete(DbConnection c, int shopId, int shopDocId, int order, boolean close) throws DbException { deleteByKey(c, shopId, shopDocId, order, close); }

    private void initFields(DataRecord dr) {
        this.fields = new HashMap<>();
        this.addIntField("SklepId", dr);
        this.addIntField("SklepDokId", dr);
        this.addIntField("Kolejnosc", dr);
        this.addIntField("RozliczanySklepId", dr);
        this.addIntField("RozliczanySklepDokId", dr);
        this.addDecimalField("Rozliczenie", dr);
        // The optional decimals are registered only when their columns were detected; otherwise
        // the field map leaves them out.
        if (hasSettlementTaxField)
            this.addOptionalDecimalField("RozliczeniePodatku", dr, true);
        if (hasAddSettlementField)
            this.addOptionalDecimalField("DodRozliczenie", dr, true);
        super.completeFieldSetup();
    }

    public static ResultCursor findByShopDoc(DbConnection dc, int shopId, int shopDocId, boolean closeConnection) {
        // Returns every column of the document's rows. The caller owns the cursor and must close
        // it.
        String sql = "select * from SklepRozlicza where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", shopDocId));
        return DbUtil.query(dc, sql, params, (QueryOptions)null, closeConnection);
    }

    public static void deleteByKey(DbConnection dc, int shopId, int shopDocId, int order, boolean closeConnection) throws DbException {
        // All three key columns must match, so only the row with this Kolejnosc for the document
        // is removed.
        String sql = "delete from SklepRozlicza where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", shopDocId));
        params.add(DbUtil.param("dKolejnosc", order));
        DbUtil.execute(dc, sql, params, "", closeConnection);
    }

    public void save(boolean check, DbConnection dc, boolean closeConnection) throws DbException {
        try {
           if (check) {
               // update when the row already exists, otherwise insert
               ArrayList params = buildParams(true);
               String sql = "select SklepDokId from " + this.tableName + " where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
               boolean empty = true;
               // A null value means no row has this key, which selects the insert; any value
               // selects the update.
               if (DbUtil.queryValue(dc, sql, params, null, false) == null)
                   empty = true;
               else
                   empty = false;
               sql = empty ? buildInsertSql(this.tableName, this.extraFields, this.keyFields) : buildUpdateSql(false, this.tableName, this.keyFields, this.extraFields);
               // Both the insert and the update bind buildParams(false), not the set built for the
               // lookup.
               DbUtil.execute(dc, sql, buildParams(false), "", false);
           } else {
               String sql = buildInsertSql(this.tableName, this.extraFields, this.keyFields);
               DbUtil.execute(dc, sql, buildParams(false), "", false);
           }
           // This is reached only when the statement did not throw.
           super.markSaved();
        } finally {
            // The connection is closed in every outcome when the caller asks, including when the
            // write throws.
            if (closeConnection)
                dc.close();
        }
    }

    @Override
    public Object clone() {
        // The fresh entity registers fields according to the current flags, then copyFieldsTo
        // fills them from this one.
        ShopSettlement result = new ShopSettlement();
        super.copyFieldsTo(result.fields);
        return result;
    }

}
