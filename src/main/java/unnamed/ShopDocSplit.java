/*
 * Maps rows of SklepRozbicieDok, keyed by SklepId, SklepDokId and Stawka, to entities with four
 * fixed decimal amounts and up to two more whose columns may be absent. loadTableInfo reads the
 * table's column names once and sets static flags that initFields checks for every later instance.
 * It must therefore run before instances are built, or NettoMag and PodatekMag will not be
 * registered. findByShopDoc looks up rows for one document, deleteByKey removes a row by its full
 * key, and save writes one row.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopDocSplit extends BaseEntity {

    /**
     * Both flags start false, and loadTableInfo only ever sets them to true, so a column seen once
     * stays enabled for the life of the class.
     */
    private static boolean hasNetMagField = false;
    private static boolean hasTaxMagField = false;
    private String[] keyFields = new String[] {"SklepId", "SklepDokId", "Stawka"};
    private static String tableName = "SklepRozbicieDok";

    public static void loadTableInfo(DbConnection dc, boolean closeConnection) {
        try {
            // optional columns are detected by their lower-case names
            HashSet<String> fields = DbUtil.getColumnNames(dc, tableName, false);
            // Example: a column set holding "nettomag" but not "podatekmag" sets only
            // hasNetMagField, and initFields then registers NettoMag without PodatekMag.
            if (fields.contains("podatekmag"))
                hasTaxMagField = true;
            if (fields.contains("nettomag"))
                hasNetMagField = true;
        } catch (DbException e1) {
            e1.printStackTrace();
        } finally {
            if (closeConnection)
                dc.close();
        }
    }

    public ShopDocSplit() {
        ResultMap rm = new ResultMap();
        this.initFields(rm);
    }

    public ShopDocSplit(DataRecord dr) {
        this.initFields(dr);
    }

    public void setShopId(int shopId) {
        this.setInteger("SklepId", shopId);
    }

    public void setShopDocId(int shopDocId) {
        this.setInteger("SklepDokId",  shopDocId);
    }

    public int getRate() {
        return this.getInteger("Stawka");
    }

    protected void initFields(DataRecord dr) {
        this.fields = new HashMap<>();
        this.addIntField("SklepId", dr);
        this.addIntField("SklepDokId", dr);
        this.addIntField("Stawka", dr);
        this.addDecimalField("Netto", dr);
        this.addDecimalField("Podatek", dr);
        this.addDecimalField("NettoDet", dr);
        this.addDecimalField("PodatekDet", dr);
        // These fields join the field map only when loadTableInfo saw their columns; otherwise
        // they are left out entirely.
        if (hasNetMagField)
          this.addDecimalField("NettoMag", dr);
        if (hasTaxMagField)
          this.addDecimalField("PodatekMag", dr);
        super.completeFieldSetup();
    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public void setDocId(int v) { setShopDocId(v); }
    public static ResultCursor query(DbConnection c, int shopId, int shopDocId, boolean close) { return findByShopDoc(c, shopId, shopDocId, close); }
    public static void delete(DbConnection c, int shopId, int shopDocId, int rate, boolean close) throws DbException { deleteByKey(c, shopId, shopDocId, rate, close); }

    public static ResultCursor findByShopDoc(DbConnection dc, int shopId, int shopDocId, boolean closeConnection) {
        // Only the Stawka column is selected. The cursor shows which split rows exist for the
        // document but carries none of their amounts.
        String sql = "select Stawka from SklepRozbicieDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", shopDocId));
        // The caller owns the returned cursor and must close it.
        return DbUtil.query(dc, sql, params, (QueryOptions)null, closeConnection);
    }

    public static void deleteByKey(DbConnection dc, int shopId, int shopDocId, int rate, boolean closeConnection) throws DbException {
        // All three key columns must match, so only the row with this Stawka for the document is
        // removed.
        String sql = "delete from SklepRozbicieDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Stawka = :dStawka";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", shopDocId));
        params.add(DbUtil.param("dStawka", rate));
        DbUtil.execute(dc, sql, params, "", closeConnection);
    }

    public void save(boolean check, DbConnection dc, boolean closeConnection) throws DbException {
       try {
          if (check) {
              // update when the row already exists, otherwise insert
              String sql = "select SklepDokId from SklepRozbicieDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Stawka = :dStawka";
              // A null value from the lookup means no row has this key, so the insert branch is
              // taken.
              boolean empty = DbUtil.queryValue(dc, sql, buildParams(false), null, false) == null;
              sql = empty ? "" + buildInsertSql(tableName, new String[0], this.keyFields) : buildUpdateSql(true, tableName, this.keyFields, new String[0]);
              // buildParams(!empty) gives true for the update and false for the insert, so each
              // statement gets the parameter set that matches it.
              ArrayList params = buildParams(!empty);
              DbUtil.execute(dc, sql, params, "", false);
          } else {
              String sql = "" + buildInsertSql(tableName, new String[0], this.keyFields);
              DbUtil.execute(dc, sql, buildParams(false), "", false);
          }
       }
       finally {
           // The connection is closed in every outcome when the caller asks, including when the
           // write throws.
           if (closeConnection)
               dc.close();
       }
    }

}
