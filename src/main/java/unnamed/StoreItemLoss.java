/*
 * Maps one row of the SklepTowStraty table, keyed by SklepId, SklepTowId and IdxRodzStrat, onto
 * the field map inherited from BaseEntity. Static methods check whether the table exists, open a
 * cursor over all rows of one SklepId and SklepTowId pair, and delete a single row. Instances load
 * a record, save themselves by update or insert, and clone. A static flag set by checkTableExists
 * is shared by every instance, and isTableExists and isSupported both report it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreItemLoss extends BaseEntity implements Cloneable {
   /**
    * Stays false until checkTableExists succeeds; a failed check leaves the last value in place.
    */
   private static boolean tableExists = false;
   /**
    * Key columns handed to the SQL builders in save; the existence check and the update both match
    * on these three.
    */
   private String[] keyColumns = new String[]{"SklepId", "SklepTowId", "IdxRodzStrat"};
   private String[] extraColumns = new String[0];
   private static String tableName = "SklepTowStraty";

   public static boolean isTableExists() {
      return tableExists;
   }

   /**
    * Any Throwable from the check is swallowed. When closeConn is true the connection is closed in
    * finally, even if the check failed.
    */
   public static void checkTableExists(DbConnection conn, boolean closeConn) {
      try {
         tableExists = DbUtil.tableExists(tableName, conn, false);
      } catch (Throwable ignored) {
         ;
      } finally {
         if(closeConn) {
            conn.close();
         }

      }

   }

   /**
    * Returns the cursor straight from openQuery, so the caller iterates it. The placeholders are
    * named, and closeConn is passed through to openQuery.
    */
   public static ResultCursor openByStoreItem(DbConnection conn, int sklepId, int sklepTowId, boolean closeConn) {
      String cmd = "select * from SklepTowStraty where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
      ArrayList params = DbUtil.newParamList();
      params.add(DbUtil.param("dSklepTowId", sklepTowId));
      params.add(DbUtil.param("dSklepId", sklepId));
      return DbUtil.openQuery(conn, cmd, params, (QueryOptions)null, closeConn);
   }

   public static void deleteRecord(DbConnection conn, int sklepId, int sklepTowId, int idxRodzStrat, boolean closeConn) throws DbException {
      String cmd = "delete from SklepTowStraty where SklepId = :dSklepid and SklepTowId = :dSklepTowId and IdxRodzStrat = :dIdxRodzStrat";
      ArrayList params = DbUtil.newParamList();
      params.add(DbUtil.param("dSklepId", sklepId));
      params.add(DbUtil.param("dSklepTowId", sklepTowId));
      params.add(DbUtil.param("dIdxRodzStrat", idxRodzStrat));
      DbUtil.execute(conn, cmd, params, "", closeConn);
   }

   /**
    * Starts from an empty ResultMap, so every column gets whatever the load helpers give for an
    * absent value.
    */
   public StoreItemLoss() {
      this.loadFromRecord(new ResultMap());
   }

   public StoreItemLoss(DataRecord rec) {
      this.loadFromRecord(rec);
   }

   public void setSklepId(int sklepId) {
      this.setValue("SklepId", Integer.valueOf(sklepId));
   }

   public void setSklepTowId(int sklepTowId) {
      this.setValue("SklepTowId", Integer.valueOf(sklepTowId));
   }

   public int getIdxRodzStrat() {
      return this.getInteger("IdxRodzStrat");
   }

   // te same pola i zapytania pod nazwami z ReplicationService (kluczem straty w towarze jest IdxRodzStrat)
   public static boolean isSupported() { return isTableExists(); }
   public void setShopId(int v) { setSklepId(v); }
   public void setProductId(int v) { setSklepTowId(v); }
   /**
    * Within one SklepId and SklepTowId pair, IdxRodzStrat is the key part that tells rows apart,
    * so it is exposed as the sequence.
    */
   public int getSequence() { return getIdxRodzStrat(); }
   public static ResultCursor findAll(DbConnection c, int sklepId, int sklepTowId, boolean close) { return openByStoreItem(c, sklepId, sklepTowId, close); }
   public static void delete(DbConnection c, int sklepId, int sklepTowId, int idxRodzStrat, boolean close) throws DbException { deleteRecord(c, sklepId, sklepTowId, idxRodzStrat, close); }

   /**
    * Replaces the field map before loading, so nothing from an earlier load survives; afterLoad
    * runs last, once all five columns are in place.
    */
   private void loadFromRecord(DataRecord rec) {
      this.fields = new HashMap();
      this.loadInteger("SklepId", rec);
      this.loadInteger("SklepTowId", rec);
      this.loadInteger("IdxRodzStrat", rec);
      this.loadInteger("Odliczanie", rec);
      this.loadDecimal("NormaStrat", rec);
      super.afterLoad();
   }

   // Updates the row if it already exists, otherwise inserts it.
   public void save(boolean Update, DbConnection conn, boolean closeConn) throws DbException {
      // With Update false there is no existence check and an insert is always issued. With Update
      // true, one select on the three key columns decides: a non-null value means update, null
      // means insert. The select and the update share one parameter list, while the insert builds
      // a fresh one.
      try {
         if(Update) {
            ArrayList params = this.buildParams(false);
            String query = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and IdxRodzStrat = :dIdxRodzStrat";
            boolean exists = false;
            if(DbUtil.queryValue(conn, query, params, null, false) != null) {
               exists = true;
            }

            if(exists) {
               DbUtil.execute(conn, buildUpdateSql(Update, tableName, this.keyColumns, this.extraColumns), params, "", false);
            } else {
               DbUtil.execute(conn, buildInsertSql(tableName, this.extraColumns, this.keyColumns), this.buildParams(false), "", false);
            }
         } else {
            DbUtil.execute(conn, buildInsertSql(tableName, this.extraColumns, this.keyColumns), this.buildParams(false), "", false);
         }

         // Reached only if no statement threw; the connection is still closed in finally either
         // way.
         super.afterSave();
      } finally {
         if(closeConn) {
            conn.close();
         }

      }

   }


   @Override
   public Object clone() {
      // Builds a new instance, then overwrites its freshly loaded field map with this object's
      // values through copyValuesTo; Object.clone is never called.
      StoreItemLoss cloneItem = new StoreItemLoss();
      super.copyValuesTo(cloneItem.fields);
      return cloneItem;
   }

}
