/*
 * Maps rows of SklepRolaUprawnienie, keyed by SklepRolaId, SklepId and Rodzaj, each carrying a
 * Jest int. loadTableInfo stores in a static flag whether the table exists. findAllByShopAndRole
 * loads every row of one role in one shop into a map keyed by Rodzaj. deleteByShopRoleAndKind
 * removes rows for one kind, and save inserts or updates one row. Both query methods turn any
 * failure into a DbException and close the connection afterwards when asked.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopRolePermission extends BaseEntity implements Cloneable {

    private static boolean tableExists = false;
    private String[] keyFields = new String[] {"SklepRolaId", "SklepId", "Rodzaj"};
    private String[] extraFields = new String[] {};
    private static String tableName = "SklepRolaUprawnienie";

    public static boolean isTableExists() {
        return tableExists;
    }

    public static void loadTableInfo(DbConnection dc, boolean closeConnection) {
        try {
            // If the check throws, the trace is printed and the flag keeps its previous value.
            tableExists = DbUtil.tableExists("SklepRolaUprawnienie", dc, closeConnection);
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (closeConnection)
                dc.close();
        }
    }

    /**
     * Returns an empty map, not null, when the role has no rows.
     */
    public static HashMap<Integer, ShopRolePermission> findAllByShopAndRole(DbConnection dc, int shopId, int shopRoleId, boolean closeConnection) throws DbException {
        HashMap<Integer, ShopRolePermission> result = new HashMap<Integer, ShopRolePermission>();
        ResultCursor rc = null;
        try {
            ArrayList params = DbUtil.newParams();
            String sql = "select * from " + tableName + " where SklepId = :dSklepId and SklepRolaId = :dSklepRolaId";
            params.add(DbUtil.param("dSklepRolaId", shopRoleId));
            params.add(DbUtil.param("dSklepId", shopId));
            // false keeps the connection open while the loop reads the cursor; closing is left to
            // the finally block.
            rc = DbUtil.query(dc, sql, params, (QueryOptions)null, false);
            // keyed by permission kind
            while (rc.next()) {
                ShopRolePermission current = new ShopRolePermission(rc.getRecord());
                // Because the map is keyed by Rodzaj, a later row with the same Rodzaj replaces an
                // earlier one.
                result.put(current.getKind(), current);
            }
            rc.close();
        } catch (Throwable ex) {
            // Any Throwable, runtime errors included, becomes a DbException with the same message
            // and the cause kept.
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (closeConnection)
                dc.close();
        }
        return result;
    }

    public static void deleteByShopRoleAndKind(DbConnection dc, int shopId, int shopRoleId, int kind, boolean closeConnection) throws DbException {
        try {
            ArrayList params = DbUtil.newParams();
            // Removes only rows of this Rodzaj and leaves the role's other kinds in place.
            String sql = "delete from " + tableName + " where SklepId = :dSklepId and SklepRolaId = :dSklepRolaId and Rodzaj = :dRodzaj";
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepRolaId", shopRoleId));
            params.add(DbUtil.param("dRodzaj", kind));
            DbUtil.execute(dc, sql, params, "", false);
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (closeConnection)
                dc.close();
        }
    }

    public ShopRolePermission() {
        ResultMap rm = new ResultMap();
        this.initFields(rm);
    }

    public ShopRolePermission(DataRecord dr) {
        this.initFields(dr);
    }

    public void setShopId(Integer shopId) {
        this.setInteger("SklepId", shopId);
    }

    public Integer getShopId() {
        return this.getInteger("SklepId");
    }

    public void setShopRoleId(Integer shopRoleId) {
        this.setInteger("SklepRolaId", shopRoleId);
    }

    public Integer getShopRoleId() {
        return this.getInteger("SklepRolaId");
    }

    public Integer getKind() {
        return this.getInteger("Rodzaj");
    }

    /**
     * Three int key fields plus Jest, with completeFieldSetup called after all four.
     */
    private void initFields(DataRecord dr) {
        this.fields = new HashMap<>();
        this.addIntField("SklepId", dr);
        this.addIntField("SklepRolaId", dr);
        this.addIntField("Rodzaj", dr);
        this.addIntField("Jest", dr);
        super.completeFieldSetup();
    }

    public void save(boolean check, DbConnection dc, boolean closeConnection) throws DbException {
        try {
            if (check) {
                // update when the row already exists, otherwise insert
                ArrayList params = buildParams(true);
                String sql = "select SklepRolaId from SklepRolaUprawnienie where SklepId = :dSklepId and SklepRolaId = :dSklepRolaId and Rodzaj = :dRodzaj";
                boolean empty = true;
                // A null SklepRolaId skips the lookup, so such an entity is always inserted.
                if (this.getShopRoleId() != null)
                    empty = DbUtil.queryValue(dc, sql, params, null, false) == null;
                sql = empty ? buildInsertSql(tableName, this.extraFields, this.keyFields) : buildUpdateSql(true, tableName, this.keyFields, this.extraFields);
                // The insert binds buildParams(false); the update reuses the buildParams(true) set
                // from the lookup.
                DbUtil.execute(dc, sql, empty ? buildParams(false) : params, "", false);
            } else {
                String sql = buildInsertSql(tableName, this.extraFields, this.keyFields);
                DbUtil.execute(dc, sql, buildParams(false), "", false);
            }
            super.markSaved();
        } finally {
            if (closeConnection)
                dc.close();
        }
    }

    @Override
    public Object clone() {
        ShopRolePermission result = new ShopRolePermission();
        // The fresh entity registers the same four fields, then copyFieldsTo fills them from this
        // one.
        super.copyFieldsTo(result.fields);
        return result;
    }

}
