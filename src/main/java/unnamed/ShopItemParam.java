/*
 * Maps rows of SklepPozPar keyed by SklepId, SklepParId and Kolejnosc, with static helpers that
 * list Kolejnosc values and delete one row, and a save that upserts the current fields. The
 * optional column GrupaGTU is loaded only after detectGtuGroupColumn has found it in the table,
 * through a static flag shared by all instances. Because load checks that flag each time it runs,
 * detection should happen before rows are read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopItemParam extends BaseEntity implements Cloneable {

    /**
     * Starts false and is only ever set to true, so once a connection has shown the column, every
     * later load includes it.
     */
    private static boolean hasGtuGroupColumn = false;

    private String[] keyColumns = new String[]{"SklepId", "SklepParId", "Kolejnosc"};
    private String tableName = "SklepPozPar";

    public static void detectGtuGroupColumn(DbConnection conn, boolean closeConnection) {
        try {

            HashSet skladnikiPozPar = DbUtil.getColumnNames(conn, "SklepPozPar", false);
            // The check uses the lower-case spelling, so it matches only if getColumnNames reports
            // names in lower case.
            if (skladnikiPozPar.contains("grupagtu")) {
                hasGtuGroupColumn = true;
            }

        } catch (DbException ex) {

            // A DbException is printed and swallowed, leaving the flag as it was, so reads go on
            // without GrupaGTU.
            ex.printStackTrace();

        } finally {

            if (closeConnection) {
                conn.close();
            }
        }

    }


    public ShopItemParam() {
        load(new ResultMap());
    }

    public ShopItemParam(DataRecord r) {
        load(r);
    }

    public void setShopId(int sklepId) {
        setValue("SklepId", sklepId);
    }

    public void setReceiptId(int number) {
        setValue("SklepParId", number);
    }

    public int getOrderNo() {
        return getInt("Kolejnosc").intValue();
    }

    public void setProductId(int number) {
        setValue("SklepTowId", number);
    }

    /**
     * The Integer is unboxed for setReceiptId, so passing null throws NullPointerException.
     */
    public void setParId(Integer number) { setReceiptId(number); }

    private void load(DataRecord r) {

        fields = new HashMap();

        this.loadInt("SklepId", r);
        this.loadInt("SklepParId", r);
        this.loadInt("Kolejnosc", r);
        this.loadInt("SklepTowId", r);
        this.loadInt("TypPozPar", r);
        this.loadInt("Stawka", r);
        this.loadMoney("Ilosc", r);
        this.loadMoney("RabatKwot", r);
        this.loadMoney("WartoscBrutto", r);
        if (hasGtuGroupColumn) {
            this.loadString("GrupaGTU", r, true);
        }


        super.afterLoad();
    }

    public static ResultCursor queryOrderNo(DbConnection conn, int sklepId, int sklepParId, boolean closeConnection) {

        String sql = "select Kolejnosc from SklepPozPar where SklepId = :dSklepId and SklepParId = :dSklepParId";

        ArrayList p = DbUtil.newParamList();
        p.add(DbUtil.param("dSklepId", sklepId));
        p.add(DbUtil.param("dSklepParId", sklepParId));

        return DbUtil.openQuery(conn, sql, p, null, closeConnection);
    }

    public static void deleteParam(DbConnection conn, int sklepId, int sklepParId, int kolejnosc, boolean closeConnection) throws DbException {

        String sql = "delete from SklepPozPar where SklepId = :dSklepId and SklepParId = :dSklepParId and Kolejnosc = :dKolejnosc";

        ArrayList p = DbUtil.newParamList();
        p.add(DbUtil.param("dSklepId", sklepId));
        p.add(DbUtil.param("dSklepParId", sklepParId));
        p.add(DbUtil.param("dKolejnosc", kolejnosc));

        DbUtil.execute(conn, sql, p, "", closeConnection);
    }

    public void save(boolean makeUpdate, DbConnection conn, boolean closeConnection) throws DbException {
        try {

            if (makeUpdate) {

                // Here the probe and the update share getParams(true), while each insert builds
                // its own list with getParams(false).
                ArrayList p = getParams(true);

                String sql = "select SklepParId from " + tableName + " where SklepId = :dSklepId and SklepParId = :dSklepParId and Kolejnosc = :dKolejnosc";
                boolean existingRecord = DbUtil.querySingle(conn, sql, p, null, false) != null;

                if (existingRecord) {
                    DbUtil.execute(conn, buildUpdateSql(true, tableName, keyColumns, new String[]{}), p, "", false);
                } else {
                    DbUtil.execute(conn, buildInsertSql(tableName, new String[]{}), getParams(false), "", false);
                }

            } else {
                DbUtil.execute(conn, buildInsertSql(tableName, new String[]{}), getParams(false), "", false);
            }

            // afterSave runs only when the statements succeed; an exception skips it, but the
            // connection is still closed below.
            afterSave();

        } finally {

            if (closeConnection) {
                conn.close();
            }
        }
    }

    @Override
    public Object clone() {

        // clone starts from an empty instance built by the no-argument constructor and copies this
        // object's values into its new map, so the copy and the original do not share one map
        // object.
        ShopItemParam result = new ShopItemParam();

        super.copyValuesTo(result.fields);

        return result;
    }
}
