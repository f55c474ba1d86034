/*
 * Maps rows of SklepRozPrtMag, keyed by six columns (SklepId, SklepTowId, PMId, Znaczenie,
 * SklepDokId, Kolejnosc), to entities with a decimal IloscPrt and a Dzien date. A static flag set
 * by loadTableInfo tells callers whether the table exists. findByShopTowAndPm reads rows through a
 * cursor. Rows are deleted either by the full key or for a whole document and Kolejnosc, and save
 * writes one row. clone builds a fresh entity and fills its field map from this one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPrintMagSplit extends BaseEntity implements Cloneable {

    private static boolean tableExists = false;
    /**
     * This six-column key is used by the lookup in save and passed as the key list to both SQL
     * builders.
     */
    private String[] keyFields = new String[] {"SklepId", "SklepTowId", "PMId", "Znaczenie", "SklepDokId", "Kolejnosc"};
    /**
     * An empty list, passed in the same place where ShopRole passes its Zmiana column to the
     * insert and update builders.
     */
    private String[] extraFields = new String[] {};
    private String tableName = "SklepRozPrtMag";

    public static boolean isTableExists() {
        return tableExists;
    }

    public static void loadTableInfo(DbConnection dc, boolean closeConnection) {
        // If the check throws, the assignment is skipped, the flag keeps its old value and the
        // exception reaches the caller.
        tableExists = DbUtil.tableExists("SklepRozPrtMag", dc, closeConnection);
    }

    /**
     * The filter uses three of the six key columns, so the cursor may hold several rows that
     * differ in Znaczenie, SklepDokId or Kolejnosc. The caller must close it.
     */
    public static ResultCursor findByShopTowAndPm(DbConnection dc, int shopId, int shopTowId, int pmId, boolean closeConnection) {
        String sql = "select * from SklepRozPrtMag where SklepId = :dSklepId and SklepTowId = :dSklepTowId and PMId = :dPMId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepTowId", shopTowId));
        params.add(DbUtil.param("dPMId", pmId));
        return DbUtil.query(dc, sql, params, (QueryOptions)null, closeConnection);
    }

    public static void deleteByKey(DbConnection dc, int shopId, int shopTowId, int pmId, int meaning, int shopDocId, int order, boolean closeConnection) throws DbException {
        String sql = "delete from SklepRozPrtMag where SklepId = :dSklepId and SklepTowId = :dSklepTowId and PMId = :dPMId and Znaczenie = :dZnaczenie and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepTowId", shopTowId));
        params.add(DbUtil.param("dPMId", pmId));
        params.add(DbUtil.param("dZnaczenie", meaning));
        params.add(DbUtil.param("dSklepDokId", shopDocId));
        params.add(DbUtil.param("dKolejnosc", order));
        DbUtil.execute(dc, sql, params, "", closeConnection);
    }

    /**
     * Removes every row of the document with this Kolejnosc across all SklepTowId, PMId and
     * Znaczenie values, so it can delete many rows. deleteByKey, by contrast, needs all six key
     * values.
     */
    public static void deleteByShopDocAndOrder(DbConnection dc, int shopId, int shopDocId, int order, boolean closeConnection) throws DbException {
        String sql = "delete from SklepRozPrtMag where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", shopDocId));
        params.add(DbUtil.param("dKolejnosc", order));
        DbUtil.execute(dc, sql, params, "", closeConnection);
    }

    public ShopPrintMagSplit() {
        ResultMap rm = new ResultMap();
        this.initFields(rm);
    }

    public ShopPrintMagSplit(DataRecord dr) {
        this.initFields(dr);
    }

    public void setShopId(Integer shopid) {
        this.setInteger("SklepId", shopid);
    }

    public Integer getShopId() {
        return this.getInteger("SklepId");
    }

    public void setShopTowId(Integer shoptowid) {
        this.setInteger("SklepTowId", shoptowid);
    }

    public Integer getShopTowId() {
        return this.getInteger("SklepTowId");
    }

    /**
     * Returning Integer lets save test for a missing PMId with a null check.
     */
    public Integer getPmId() {
        return this.getInteger("PMId");
    }

    public Integer getMeaning() {
        return this.getInteger("Znaczenie");
    }

    public void setShopDocId(Integer shopdocid) {
        this.setInteger("SklepDokId", shopdocid);
    }

    public Integer getShopDocId() {
        return this.getInteger("SklepDokId");
    }

    public Integer getOrder() {
        return this.getInteger("Kolejnosc");
    }

    // te same pola pod nazwami z ReplicationService
    public void setTowId(Integer v) { setShopTowId(v); }
    public void setDocId(Integer v) { setShopDocId(v); }

    /**
     * Registers six int key fields, then IloscPrt and Dzien, and calls completeFieldSetup last.
     */
    private void initFields(DataRecord dr) {
        this.fields = new HashMap<>();
        this.addIntField("SklepId", dr);
        this.addIntField("SklepTowId", dr);
        this.addIntField("PMId", dr);
        this.addIntField("Znaczenie", dr);
        this.addIntField("SklepDokId", dr);
        this.addIntField("Kolejnosc", dr);
        this.addDecimalField("IloscPrt", dr);
        this.addDateField("Dzien", dr);
        super.completeFieldSetup();
    }

    public void save(boolean check, DbConnection dc, boolean closeConnection) throws DbException {
        try {
            if (check) {
                // update when the row already exists, otherwise insert
                String sql = "select PMId from " + tableName + " where PMId = :dPMId and SklepId = :dSklepId and SklepTowId = :dSklepTowId and Znaczenie = :dZnaczenie and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
                // The same parameters serve the lookup and, when a row is found, the update.
                ArrayList params = buildParams(true);
                boolean empty = true;
                // With no PMId the lookup is skipped and empty stays true, so the entity is always
                // inserted.
                if (this.getPmId() != null)
                    empty = DbUtil.queryValue(dc, sql, params, null, false) == null;
                sql = empty ? buildInsertSql(tableName, this.extraFields, this.keyFields) : buildUpdateSql(true, tableName, this.keyFields, this.extraFields);
                // The insert binds buildParams(false); the update reuses the buildParams(true) set
                // built for the lookup.
                DbUtil.execute(dc, sql, empty ? buildParams(false) : params, "", false);
            } else {
                String sql = buildInsertSql(tableName, this.extraFields, this.keyFields);
                DbUtil.execute(dc, sql, buildParams(false), "", false);
            }
            // This is reached only when the statement did not throw.
            super.markSaved();
        } finally {
            if (closeConnection)
                dc.close();
        }
    }

    @Override
    public Object clone() {
        // The constructor first registers the full field set; copyFieldsTo then fills that new map
        // from this entity.
        ShopPrintMagSplit result = new ShopPrintMagSplit();
        super.copyFieldsTo(result.fields);
        return result;
    }

}
