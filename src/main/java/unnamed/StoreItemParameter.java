/*
 * Maps one row of SklepTowParWiseBase, keyed by SklepId, SklepTowId and ParId, onto the inherited
 * field map, with Tekst and SklepZasobId as data. loadByStoreItem returns every row for a SklepId
 * and SklepTowId pair as a HashMap keyed by ParId. deleteRecord removes one row, and save updates
 * or inserts. The static table flag set by checkTableExists is shared by all instances and read
 * through isTableExists or isSupported.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreItemParameter extends BaseEntity implements Cloneable {
   /**
    * False until a successful checkTableExists call sets it; the value is shared across all
    * instances.
    */
   private static boolean tableExists = false;
   private String[] keyColumns = new String[]{"SklepId", "SklepTowId", "ParId"};
   private String[] extraColumns = new String[0];
   private static String tableName = "SklepTowParWiseBase";

   public static boolean isTableExists() {
      return tableExists;
   }

   /**
    * Any Throwable from the check is swallowed, leaving the flag unchanged, and the connection is
    * closed in finally when close is true.
    */
   public static void checkTableExists(DbConnection dbConn, boolean close) {
      try {
         tableExists = DbUtil.tableExists(tableName, dbConn, false);
      } catch (Throwable ignored) {
         ;
      } finally {
         if(close) {
            dbConn.close();
         }

      }

   }

   /**
    * An empty ResultMap gives every column the load helpers' value for a missing field.
    */
   public StoreItemParameter() {
      this.loadFromRecord(new ResultMap());
   }

   public StoreItemParameter(DataRecord rec) {
      this.loadFromRecord(rec);
   }

   public void setSklepId(int sklepId) {
      this.setValue("SklepId", Integer.valueOf(sklepId));
   }

   public void setSklepTowId(int sklepTowId) {
      this.setValue("SklepTowId", Integer.valueOf(sklepTowId));
   }

   public void setParId(Integer parId) {
      this.setValue("ParId", parId);
   }

   public Integer getParId() {
      return this.getInteger("ParId");
   }

   public void setSklepZasobId(Integer sklepZasobId) {
      this.setValue("SklepZasobId", sklepZasobId);
   }

   /**
    * Tekst is the only column loaded as a string. The map is replaced first, so reloading never
    * mixes in old values, and afterLoad follows the last load.
    */
   private void loadFromRecord(DataRecord rec) {
      this.fields = new HashMap();
      this.loadInteger("SklepId", rec);
      this.loadInteger("SklepTowId", rec);
      this.loadInteger("ParId", rec);
      this.loadString("Tekst", rec);
      this.loadInteger("SklepZasobId", rec);
      super.afterLoad();
   }

   // te same pola i zapytania pod nazwami z ReplicationService (kluczem wiersza towaru jest ParId)
   public static boolean isSupported() { return isTableExists(); }
   public void setShopId(int v) { setSklepId(v); }
   public void setStoreItemId(int v) { setSklepTowId(v); }
   public void setGroupId(Integer v) { setParId(v); }
   /**
    * Returns ParId, the key part that separates the rows of one item.
    */
   public Integer getSequence() { return getParId(); }
   public void setResourceId(Integer v) { setSklepZasobId(v); }
   public static HashMap loadMap(DbConnection c, int sklepId, int sklepTowId, boolean close) throws Exception { return loadByStoreItem(c, sklepId, sklepTowId, close); }
   public static void delete(DbConnection c, int sklepId, int sklepTowId, int parId, boolean close) throws Exception { deleteRecord(c, sklepId, sklepTowId, parId, close); }

   /**
    * Keys are the Integer ParId of each record, so a null ParId is stored under the HashMap's null
    * key. Any Throwable is rethrown as a checked Exception with the same message and cause, and
    * the connection is closed in finally when close is true.
    */
   public static HashMap loadByStoreItem(DbConnection dbConn, int sklepId, int sklepTowId, boolean close) throws Exception {
      HashMap hash = new HashMap();

      try {
         String cmd = "select * from SklepTowParWiseBase where SklepId = :dSklepId and SklepTowId=:dSklepTowId";
         ArrayList params = DbUtil.newParamList();
         params.add(DbUtil.param("dSklepId", sklepId));
         params.add(DbUtil.param("dSklepTowId", sklepTowId));
         ResultCursor rc = DbUtil.openQuery(dbConn, cmd, params, (QueryOptions)null, false);

         while(rc.next()) {
            StoreItemParameter r = new StoreItemParameter(rc.getRecord());
            // A later row with the same ParId replaces the earlier one.
            hash.put(r.getParId(), r);
         }
      } catch (Throwable ex) {
         throw new Exception(ex.getMessage(), ex);
      } finally {
         if(close) {
            dbConn.close();
         }

      }

      return hash;
   }

   /**
    * execute always receives false, and this method closes the connection itself in finally, so
    * close takes effect even when the delete throws. Any Throwable is wrapped in a checked
    * Exception.
    */
   public static void deleteRecord(DbConnection dbConn, int sklepId, int sklepTowId, int parId, boolean close) throws Exception {
      try {
         String cmd = "delete from SklepTowParWiseBase where SklepId = :dSklepId and SklepTowId=:dSklepTowId and ParId=:dParId";
         ArrayList params = DbUtil.newParamList();
         params.add(DbUtil.param("dSklepId", sklepId));
         params.add(DbUtil.param("dSklepTowId", sklepTowId));
         params.add(DbUtil.param("dParId", parId));
         DbUtil.execute(dbConn, cmd, params, "", false);
      } catch (Throwable ex) {
         throw new Exception(ex.getMessage(), ex);
      } finally {
         if(close) {
            dbConn.close();
         }

      }

   }

   // Updates the row if it already exists, otherwise inserts it.
   public void save(boolean Update, DbConnection dbConn, boolean close) throws DbException {
      // Update false inserts without checking. With Update true, a non-null result from the key
      // select leads to the update, which reuses the select's parameter list; otherwise a fresh
      // list is built for the insert.
      try {
         if(Update) {
            ArrayList params = this.buildParams(false);
            String query = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and ParId = :dParId";
            boolean exists = false;
            if(DbUtil.queryValue(dbConn, query, params, null, false) != null) {
               exists = true;
            }

            if(exists) {
               DbUtil.execute(dbConn, buildUpdateSql(Update, tableName, this.keyColumns, this.extraColumns), params, "", false);
            } else {
               DbUtil.execute(dbConn, buildInsertSql(tableName, this.extraColumns, this.keyColumns), this.buildParams(false), "", false);
            }
         } else {
            DbUtil.execute(dbConn, buildInsertSql(tableName, this.extraColumns, this.keyColumns), this.buildParams(false), "", false);
         }

         // Reached only if the statement succeeded; the connection is closed in finally on both
         // outcomes.
         super.afterSave();
      } finally {
         if(close) {
            dbConn.close();
         }

      }

   }

   @Override
   public Object clone() {
      // Copies this object's values over the new instance's freshly loaded field map instead of
      // calling Object.clone.
      StoreItemParameter newPar = new StoreItemParameter();
      super.copyValuesTo(newPar.fields);
      return newPar;
   }
}
