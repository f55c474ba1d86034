/*
 * Maps a SklepMagazyn row, keyed by SklepId and SklepMagId, holding a Numer and a Nazwa. load
 * fills BaseEntity's map and gives Numer a default, and save writes the row back through the
 * inherited update and insert builders.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreWarehouse extends BaseEntity implements Cloneable {
   private String[] keyFields;
   private String tableName;

   /**
    * Both constructors set the key columns and table name before load, since save depends on them.
    */
   public StoreWarehouse() {
      this.keyFields = new String[]{"SklepId", "SklepMagId"};
      this.tableName = "SklepMagazyn";
      this.load(new ResultMap());
   }

   public StoreWarehouse(DataRecord objRecord) {
      this.keyFields = new String[]{"SklepId", "SklepMagId"};
      this.tableName = "SklepMagazyn";
      this.load(objRecord);
   }

   public void setStoreId(int sklepId) {
      this.setValue("SklepId", sklepId);
   }

   public void setWarehouseId(int sklepMagId) {
      this.setValue("SklepMagId", sklepMagId);
   }
   private void load(DataRecord objRecord) {
      this.data = new HashMap<String, StringBuffer>();
      this.loadField("SklepId", objRecord);
      this.loadField("SklepMagId", objRecord);
      this.loadField("Numer", objRecord);
      // A missing or null Numer becomes 0 before finishLoad, so after loading getInteger("Numer")
      // is not null; a record with no Numer entry ends up with Numer 0.
      if (this.getInteger("Numer") == null) {
         this.setValue("Numer", 0);
      }

      this.loadString("Nazwa", objRecord);
      super.finishLoad();
   }

   /**
    * No change fields are passed. With existing true it updates when the key pair is found and
    * inserts otherwise; with existing false it inserts. afterSave runs only after a write that did
    * not throw, and the connection is closed in finally when suppressErrors is true.
    */
   public void save(boolean existing, DbConnection connection, boolean suppressErrors) throws DbException {
      try {
         ArrayList keyFieldValuesList;
         if (existing) {
            keyFieldValuesList = this.buildParams(true);
            String existingIdSql = "select SklepMagId from " + this.tableName + " where SklepId = :dSklepId and SklepMagId = :dSklepMagId";
            boolean skipSave = false;
            if (DbUtil.queryOne(connection, existingIdSql, keyFieldValuesList, null, false) != null) {
               skipSave = true;
            }

            if (skipSave) {
               String sql = this.buildUpdate(true, this.tableName, this.keyFields, new String[0]);
               DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
            } else {
               String sql = this.buildInsert(this.tableName, new String[0]);
               // The key-only list is replaced with the full parameter set for the insert.
               keyFieldValuesList = this.buildParams(false);
               DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
            }
         } else {
            String sql = this.buildInsert(this.tableName, new String[0]);
            keyFieldValuesList = this.buildParams(false);
            DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
         }

         this.afterSave();
      } finally {
         if (suppressErrors) {
            connection.close();
         }

      }

   }

   @Override
   public Object clone() {
      // The copy is built from an empty record and then filled with copyInto.
      StoreWarehouse cloned = new StoreWarehouse();
      super.copyInto(cloned.data);
      return cloned;
   }
}
