/*
 * Maps rows of SklepPozParSzczeg, four columns keyed by SklepId, SklepParId and Kolejnosc. A
 * static helper deletes every row of one SklepId and SklepParId pair, and save upserts a single
 * row. Table name and keys are static, shared by all instances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopItemParamDetail extends BaseEntity implements Cloneable {

    private static String tableName = "SklepPozParSzczeg";
    private static String[] keyColumns = new String[]{"SklepId", "SklepParId", "Kolejnosc"};

    public ShopItemParamDetail() {
        load(new ResultMap());
    }

    public ShopItemParamDetail(DataRecord r) {
        load(r);
    }

    public void setShopId(int sklepId) {
        setValue("SklepId", sklepId);
    }

    public void setReceiptId(int number) {
        setValue("SklepParId", number);
    }

    /**
     * The Integer is unboxed, so passing null throws NullPointerException.
     */
    public void setParId(Integer number) { setReceiptId(number); }

    private void load(DataRecord r) {

        fields = new HashMap();

        this.loadInt("SklepId", r);
        this.loadInt("SklepParId", r);
        this.loadInt("Kolejnosc", r);
        this.loadString("DodInfo", r);

        super.afterLoad();
    }

    /**
     * Removes all rows of the pair whatever their Kolejnosc; with no matching rows the delete
     * simply affects nothing.
     */
    public static void deleteDetails(DbConnection conn, int sklepId, int sklepParId, boolean closeConnection) throws DbException {

        String sql = "delete from " + tableName + " where SklepId = :dSklepId and SklepParId = :dSklepParId";

        ArrayList p = DbUtil.newParamList();
        p.add(DbUtil.param("dSklepId", sklepId));
        p.add(DbUtil.param("dSklepParId", sklepParId));

        DbUtil.execute(conn, sql, p, "", closeConnection);

    }

    public void save(boolean makeUpdate, DbConnection conn, boolean closeConnection) throws DbException {
        try {

            if (makeUpdate) {

                ArrayList p = getParams(true);

                // Only whether a row comes back matters; the value of the selected column is not
                // read.
                String sql = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepParId = :dSklepParId and Kolejnosc = :dKolejnosc";
                boolean existingRecord = DbUtil.querySingle(conn, sql, p, null, false) != null;
                if (existingRecord) {
                    DbUtil.execute(conn, buildUpdateSql(true, tableName, keyColumns, new String[]{}), p, "", false);
                } else {
                    DbUtil.execute(conn, buildInsertSql(tableName, new String[]{}), getParams(false), "", false);
                }

            } else {
                DbUtil.execute(conn, buildInsertSql(tableName, new String[]{}), getParams(false), "", false);
            }

            // afterSave runs only after both statements succeed; the connection is closed in
            // finally either way.
            afterSave();

        } finally {

            if (closeConnection) {
                conn.close();
            }

        }
    }

    @Override
    public Object clone() {
        // The copy gets its own map, filled from this object's values.
        ShopItemParamDetail result = new ShopItemParamDetail();
        super.copyValuesTo(result.fields);
        return result;
    }
}
