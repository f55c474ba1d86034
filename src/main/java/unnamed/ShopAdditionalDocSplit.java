/*
 * Maps rows of the SklepRozbicieDodDok table to entities that hold four int key columns (SklepId,
 * SklepDokId, Znaczenie, Stawka) and six decimal amounts. loadTableInfo checks whether the table
 * exists and stores the answer in a static flag, which isTableExists and isAvailable report.
 * findAllByShopDoc reads all rows of one shop document into a list, and deleteByKey removes rows
 * by the full key. save either inserts directly or first looks the key up and then updates or
 * inserts. Each static method and save closes the passed connection when asked, and only after its
 * own work is done.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopAdditionalDocSplit extends BaseEntity {

    /**
     * All instances share this flag and only loadTableInfo changes it, so it stays false until a
     * check succeeds.
     */
    private static boolean tableExists = false;
    /**
     * These four columns together identify one row. toKey, the lookup in save and both SQL
     * builders all use this same list.
     */
    private String[] keyFields = new String[] {"SklepId","SklepDokId","Znaczenie","Stawka"};

    public static boolean isTableExists() {
        return tableExists;
    }

    public static void loadTableInfo(DbConnection dc, boolean closeConnection) {
        try {
            tableExists = DbUtil.tableExists("SklepRozbicieDodDok", dc, false);
        } catch (Throwable ex) {
            // table state unknown: the flag stays as it was
        } finally {
            if (closeConnection)
                dc.close();
        }
    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public static boolean isAvailable() { return isTableExists(); }
    public String getKey() { return toKey(); }
    /**
     * getDocId and setDocId read and write the same SklepDokId field as getShopDocId and
     * setShopDocId.
     */
    public int getDocId() { return getShopDocId(); }
    public void setDocId(int v) { setShopDocId(v); }
    public int getKindId() { return getMeaning(); }
    public static ArrayList list(DbConnection c, int shopId, int shopDocId, boolean close) throws Exception { return findAllByShopDoc(c, shopId, shopDocId, close); }
    public static void delete(DbConnection c, int shopId, int shopDocId, int meaning, int rate, boolean close) throws DbException { deleteByKey(c, shopId, shopDocId, meaning, rate, close); }

    public ShopAdditionalDocSplit() {
        // An empty ResultMap lets the no-argument constructor register the same ten fields as the
        // constructor that takes a loaded row.
        ResultMap rm = new ResultMap();
        this.initFields(rm);
    }

    public ShopAdditionalDocSplit(DataRecord dr) {
        this.initFields(dr);
    }

    public void setShopId(int shopId) {
        this.setInteger("SklepId", shopId);
    }

    public int getShopId() {
        return this.getInteger("SklepId");
    }

    public void setShopDocId(int shopDocId) {
        this.setInteger("SklepDokId", shopDocId);
    }

    public int getShopDocId() {
        return this.getInteger("SklepDokId");
    }

    public int getMeaning() {
        return this.getInteger("Znaczenie");
    }

    public int getRate() {
        return this.getInteger("Stawka");
    }

    public String toKey() {
        return super.buildKey(this.keyFields);
    }

    /**
     * completeFieldSetup runs last, after every field has been registered, so a new column belongs
     * above that call.
     */
    protected void initFields(DataRecord dr) {
        this.fields = new HashMap<>();
        this.addIntField("SklepId", dr);
        this.addIntField("SklepDokId", dr);
        this.addIntField("Znaczenie", dr);
        this.addIntField("Stawka", dr);
        this.addDecimalField("Netto", dr);
        this.addDecimalField("Podatek", dr);
        this.addDecimalField("NettoDet", dr);
        this.addDecimalField("PodatekDet", dr);
        this.addDecimalField("NettoMag", dr);
        this.addDecimalField("PodatekMag", dr);
        super.completeFieldSetup();
    }

    public static ArrayList findAllByShopDoc(DbConnection dc, int shopId, int shopDocId, boolean closeConnection) throws Exception {
        ArrayList result = new ArrayList();
        try {
            // Sorting by Znaczenie fixes the list order across groups, but rows that share a
            // Znaczenie and differ only in Stawka come back in no guaranteed order.
            String sql = "select * from SklepRozbicieDodDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Znaczenie";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepDokId", shopDocId));
            // false is passed so the query leaves the connection open while the loop reads the
            // cursor. Any closing is left to the finally block.
            ResultCursor rc = DbUtil.query(dc, sql, params, (QueryOptions)null, false);
            while (rc.next())
                result.add(new ShopAdditionalDocSplit(rc.getRecord()));
            rc.close();
        } catch (Throwable ex) {
            // Any failure, including a runtime error while reading the cursor, is rethrown as a
            // checked Exception with the same message and the cause kept.
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (closeConnection)
                dc.close();
        }
        // When no row matches, the result is an empty list, not null.
        return result;
    }

    /**
     * All four key columns must match. For example, shop 3, document 10, Znaczenie 1 and Stawka 23
     * removes only that line and leaves the document's rows with other Stawka values.
     */
    public static void deleteByKey(DbConnection dc, int shopId, int shopDocId, int meaning, int rate, boolean closeConnection) throws DbException {
        String sql = "delete from SklepRozbicieDodDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Znaczenie = :dZnaczenie and Stawka = :dStawka";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", shopDocId));
        params.add(DbUtil.param("dZnaczenie", meaning));
        params.add(DbUtil.param("dStawka", rate));
        DbUtil.execute(dc, sql, params, "", closeConnection);
    }

    public void save(boolean check, DbConnection dc, boolean closeConnection) throws DbException {
        try {
            if (check) {
                // update when the row already exists, otherwise insert
                ArrayList params = buildParamsFor(true, this.keyFields);
                String sql = "select SklepDokId from SklepRozbicieDodDok where Sklepid = :dSklepId and SklepDokId = :dSklepDokId and Znaczenie = :dZnaczenie and Stawka = :dStawka";
                // A null value from the lookup means no row has this key, so the insert branch is
                // chosen. Any value found selects the update.
                boolean empty = DbUtil.queryValue(dc, sql, params, null, false) == null;
                sql = empty ? "" + buildInsertSql("SklepRozbicieDodDok", new String[0], this.keyFields) : buildUpdateSql(true, "SklepRozbicieDodDok", this.keyFields, new String[0]);
                // The insert binds buildParams(false), while the update reuses the key parameters
                // already built for the lookup.
                DbUtil.execute(dc, sql, empty ? buildParams(false) : params, "", false);
            } else {
                String sql = "" + buildInsertSql("SklepRozbicieDodDok", new String[0], this.keyFields);
                DbUtil.execute(dc, sql, buildParams(false), "", false);
            }
            // This is reached only when the statement did not throw, so a failed write leaves the
            // entity unmarked.
            super.markSaved();
        } finally {
            // The connection is closed even when the write fails, but only if the caller asked for
            // it.
            if (closeConnection)
                dc.close();
        }
    }

}
