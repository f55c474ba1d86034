/*
 * Maps rows of the SklepPozDok table to an entity whose values live in the inherited fields map,
 * keyed by SklepId, SklepDokId and Kolejnosc. An item is built either empty or from a DataRecord,
 * and both paths run load, which declares every column with its type before afterLoad. Static
 * helpers read or delete rows by these keys through DbUtil. save writes the current values,
 * choosing update or insert after probing for an existing row. Every database method takes a
 * closeConnection flag that decides whether the passed connection is closed when the work ends.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopDocumentItem extends BaseEntity {

    /**
     * The table, change columns and key columns are handed to the inherited SQL builders in save.
     */
    private String tableName;

    private String[] changeColumns;

    private String[] keyColumns;

    public ShopDocumentItem() {

        // Both constructors repeat the same table and key setup, so changing one without the other
        // makes the two ways of building an item disagree.
        tableName = "SklepPozDok";
        changeColumns = new String[]{};
        keyColumns = new String[]{"SklepId", "SklepDokId", "Kolejnosc"};

        // Loading an empty ResultMap runs the same column list as a database row, so new items and
        // read items go through one path.
        load(new ResultMap());
    }

    public ShopDocumentItem(DataRecord r) {

        tableName = "SklepPozDok";
        changeColumns = new String[]{};
        keyColumns = new String[]{"SklepId", "SklepDokId", "Kolejnosc"};

        load(r);
    }

    public void setShopId(int val) {
        setValue("SklepId", val);
    }

    public int getShopId() {
        // getInt yields a wrapper, so intValue throws NullPointerException when the column holds
        // no value.
        return this.getInt("SklepId").intValue();
    }

    public void setDocumentId(int val) {
        setValue("SklepDokId", val);
    }

    public int getDocumentId() {
        return this.getInt("SklepDokId").intValue();
    }

    public void setProductId(int val) {
        setValue("SklepTowId", val);
    }

    public int getProductId() {
        return this.getInt("SklepTowId").intValue();
    }

    public int getOrderNo() {
        return this.getInt("Kolejnosc").intValue();
    }

    public int getItemType() {
        return this.getInt("TypPoz").intValue();
    }

    public Money getQuantityPlus() {
        // Money getters pass on getMoney's result without unboxing, so they do not throw on an
        // empty column the way the int getters can.
        return this.getMoney("IloscPlus");
    }

    public Money getQuantityMinus() {
        return this.getMoney("IloscMinus");
    }

    public Money getDefaultPrice() {
        return this.getMoney("CenaDomyslna");
    }

    public Money getPriceBeforeDiscount() {
        return this.getMoney("CenaPrzedRab");
    }

    public Money getDiscountPercent() {
        return this.getMoney("RabatProc");
    }

    public Money getPriceAfterDiscount() {
        return this.getMoney("CenaPoRab");
    }

    public Money getTotalValue() {
        return this.getMoney("Wartosc");
    }

    public int getVatRate() {
        return getInt("Stawka").intValue();
    }

    public int getProductType() { return this.getInt("TypTowaru").intValue(); }

    protected void load(DataRecord r) {

        // A fresh map replaces any earlier fields, so calling load again drops values set before,
        // including columns not listed below.
        fields = new HashMap();

        // This list decides which columns the entity carries and with which type; a column missing
        // here is not read from the record.
        this.loadInt("SklepId", r);
        this.loadInt("SklepDokId", r);
        this.loadInt("Kolejnosc", r);
        this.loadInt("NrPozycji", r);
        this.loadInt("SklepTowId", r);
        this.loadInt("TypPoz", r);
        this.loadMoney("IloscPlus", r);
        this.loadMoney("IloscMinus", r);
        this.loadInt("PoziomCen", r);
        this.loadInt("Metoda", r);
        this.loadMoney("CenaDomyslna", r);
        this.loadMoney("CenaPrzedRab", r);
        this.loadMoney("RabatProc", r);
        this.loadMoney("CenaPoRab", r);
        this.loadMoney("Wartosc", r);
        this.loadMoney("CenaDet", r);
        this.loadMoney("CenaMag", r);
        this.loadInt("Stawka", r);
        this.loadInt("TypTowaru", r);
        this.loadMoney("IleWZgrzewce", r);
        this.loadInt("StawkaDod", r);
        this.loadMoney("Netto", r);
        this.loadMoney("Podatek", r);

        // afterLoad runs only after every column has been loaded.
        super.afterLoad();
    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public void setDocId(int val) { setDocumentId(val); }
    public int getPosType() { return getItemType(); }
    public static ResultCursor query(DbConnection c, int sklepId, int sklepDokId, boolean close) { return queryOrderNos(c, sklepId, sklepDokId, close); }

    public static ArrayList listByShopAndDoc(DbConnection conn, int sklepId, int sklepDokId, boolean closeConnection) {

        ArrayList result = new ArrayList();
        ResultCursor r = null;

        try {

            // Rows come back ordered by Kolejnosc, so the list follows that order; no matching
            // rows gives an empty list, never null.
            String sql = "select * from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc";

            ArrayList p = DbUtil.newParamList();
            p.add(DbUtil.param("dSklepId", sklepId));
            p.add(DbUtil.param("dSklepDokId", sklepDokId));

            // closeConnection is handed to openQuery, so that call decides whether the connection
            // outlives the cursor.
            r = DbUtil.openQuery(conn, sql, p, null, closeConnection);

            while (r.next()) {
                result.add(new ShopDocumentItem(r.getRecord()));
            }

        } finally {

            // The cursor is closed even when building an item throws, and only if openQuery
            // returned one.
            if (r != null) {
                r.close();
            }
        }

        return result;
    }

    /**
     * Returns an open cursor over the Kolejnosc values of one document, with no ordering; the
     * caller owns it and must close it.
     */
    public static ResultCursor queryOrderNos(DbConnection conn, int sklepId, int sklepDokId, boolean closeConnection) {

        String sql = "select Kolejnosc from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";

        ArrayList p = DbUtil.newParamList();
        p.add(DbUtil.param("dSklepId", sklepId));
        p.add(DbUtil.param("dSklepDokId", sklepDokId));

        return DbUtil.openQuery(conn, sql, p, null, closeConnection);
    }

    public static ShopDocumentItem findItem(DbConnection conn, int sklepId, int sklepDokId, int kolejnosc, boolean closeConnection) {

        String sql = "select * from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";

        ArrayList p = DbUtil.newParamList();
        p.add(DbUtil.param("dSklepId", sklepId));
        p.add(DbUtil.param("dSklepDokId", sklepDokId));
        p.add(DbUtil.param("dKolejnosc", kolejnosc));

        // querySingle yields null when no row matches, and that null is passed on instead of an
        // empty item.
        DataRecord r = DbUtil.querySingle(conn, sql, p, null, closeConnection);

        if (r == null) {
            return null;
        } else {
            return new ShopDocumentItem(r);
        }
    }

    public static void deleteItem(DbConnection conn, int sklepId, int sklepDokId, int kolejnosc, boolean closeConnection) throws DbException {

            String sql = "delete from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";

            ArrayList p = DbUtil.newParamList();
            p.add(DbUtil.param("dSklepId", sklepId));
            p.add(DbUtil.param("dSklepDokId", sklepDokId));
            p.add(DbUtil.param("dKolejnosc", kolejnosc));

            DbUtil.execute(conn, sql, p, "", closeConnection);
    }

    public void save(boolean makeUpdate, DbConnection conn, boolean closeConnection) throws DbException {

        try {

            // With makeUpdate a probe decides between update and insert; without it the insert
            // runs unconditionally.
            if (makeUpdate) {

                String sql = "select SklepDokId from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
                // The probe uses getParams(false), the same list the insert uses, while the update
                // uses getParams(true); each list must carry the dSklepId, dSklepDokId and
                // dKolejnosc names these statements expect.
                boolean existingRecord = DbUtil.querySingle(conn, sql, this.getParams(false), null, false) != null;

                if (existingRecord) {

                    // The update passes an empty array where the insert passes changeColumns; both
                    // are empty for this table.
                    DbUtil.execute(conn, buildUpdateSql(true, tableName, keyColumns, new String[]{}), getParams(true), "", false);

                } else {

                    DbUtil.execute(conn, buildInsertSql(tableName, changeColumns, keyColumns), getParams(false), "", false);
                }

            } else {

                DbUtil.execute(conn, buildInsertSql(tableName, changeColumns, keyColumns), getParams(false), "", false);

            }

        } finally {

            // The connection closes in finally, also when a statement throws; the statements above
            // pass false so none of them closes it early.
            if (closeConnection) {
                conn.close();
            }
        }
    }
}
