/*
 * Maps rows of SklepRola, keyed by SklepRolaId and SklepId, to entities with Typ, Aktywna, Nazwa,
 * a Zmiana change-stamp field and several optional int fields. loadTableInfo checks once whether
 * the table exists and, only if it does, which of the UprawnieniaZRoli and Priorytet columns are
 * present. initFields then registers those fields for later instances, so loadTableInfo must run
 * first. save inserts, or updates after a lookup by key, and passes the Zmiana column to the SQL
 * builders separately from the key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopRole extends BaseEntity implements Cloneable {

    private static boolean tableExists = false;
    /**
     * These flags are only ever set to true, and only when tableExists was true during the same
     * check.
     */
    private static boolean hasPermissionsField = false;
    private static boolean hasPriorityField = false;
    private String[] keyFields = new String[] {"SklepRolaId", "SklepId"};
    private String[] changeFields = new String[] {"Zmiana"};
    private static String tableName = "SklepRola";

    public static boolean isTableExists() {
        return tableExists;
    }

    public static void loadTableInfo(DbConnection dc, boolean closeConnection) {
        try {
            tableExists = DbUtil.tableExists("SklepRola", dc, false);
            // Column names are read only for a table known to exist.
            if (tableExists) {
                // optional columns are detected by their lower-case names
                HashSet<String> fields = DbUtil.getColumnNames(dc, tableName, false);
                if (fields.contains("uprawnieniazroli"))
                  hasPermissionsField = true;
                if (fields.contains("priorytet"))
                  hasPriorityField = true;
            }
        } catch (Throwable ex) {
            // Any failure prints the trace, and the flags keep whatever values they already had.
            ex.printStackTrace();
        } finally {
            if (closeConnection)
                dc.close();
        }
    }

    public ShopRole() {
        ResultMap rm = new ResultMap();
        this.initFields(rm);
    }

    public ShopRole(DataRecord dr) {
        this.initFields(dr);
    }

    public void setShopRoleId(Integer shopRoleId) {
        this.setInteger("SklepRolaId", shopRoleId);
    }

    public Integer getShopRoleId() {
        return this.getInteger("SklepRolaId");
    }

    public void setShopId(Integer shopId) {
        this.setInteger("SklepId", shopId);
    }

    public Integer getShopId() {
        return this.getInteger("SklepId");
    }

    public Integer getCentrRoleId() {
        return this.getInteger("CentrRolaId");
    }

    public void setCentrRoleId(Integer centrRoleId) {
        this.setInteger("CentrRolaId", centrRoleId);
    }

    private void initFields(DataRecord dr) {
        this.fields = new HashMap<>();
        this.addIntField("SklepRolaId", dr);
        this.addIntField("SklepId", dr);
        this.addIntField("Typ", dr);
        this.addIntField("Aktywna", dr);
        this.addStringField("Nazwa", dr);
        this.addChangeStampField("Zmiana", dr);
        this.addOptionalIntField("Domyslna", dr, true);
        // Domyslna and CentrRolaId are always registered, unlike the two fields below, which
        // depend on the detected columns.
        this.addOptionalIntField("CentrRolaId", dr, true);
        if (hasPermissionsField)
          this.addOptionalIntField("UprawnieniaZRoli", dr, true);
        if (hasPriorityField)
          this.addOptionalIntField("Priorytet", dr, true);
        super.completeFieldSetup();
    }

    public void save(boolean check, DbConnection dc, boolean closeConnection) throws DbException {
      try {
        if (check) {
          // update when the row already exists, otherwise insert
          ArrayList params = buildParams(true);
          String sql = "select SklepRolaId from SklepRola where SklepId = :dSklepid and SklepRolaId = :dSklepRolaId";
          boolean empty = true;
          // A null SklepRolaId skips the lookup, so a role without an id is always inserted.
          if (this.getShopRoleId() != null)
            empty = DbUtil.queryValue(dc, sql, params, null, false) == null;
          // The Zmiana column is handed to both builders as its own list, apart from the two key
          // columns.
          sql = empty ? buildInsertSql(tableName, this.changeFields, this.keyFields) : buildUpdateSql(true, tableName, this.keyFields, this.changeFields);
          DbUtil.execute(dc, sql, empty ? buildParams(false) : params, "", false);
        } else {
          String sql = buildInsertSql(tableName, this.changeFields, this.keyFields);
          DbUtil.execute(dc, sql, buildParams(false), "", false);
        }
        // This is reached only when the insert or update did not throw.
        super.markSaved();
      }
      finally {
        if (closeConnection)
          dc.close();
      }
    }

    @Override
    public Object clone() {
        ShopRole result = new ShopRole();
        // The fresh entity registers its fields according to the current flags before copyFieldsTo
        // fills them from this one.
        super.copyFieldsTo(result.fields);
        return result;
    }

}
