/*
 * Maps one row of SklepTowZamiennik, keyed by SklepId and SklepTowId, with SklepZmId as a further
 * column. loadByStoreItem selects rows by SklepId and SklepZmId rather than SklepTowId, and
 * returns them in a HashMap keyed by SklepTowId. deleteRecord removes rows by the two key columns,
 * and save updates or inserts the instance. checkTableExists sets a static flag that this class
 * declares no getter for.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreItemSubstitute extends BaseEntity implements Cloneable {
   private static boolean tableExists = false;
   /**
    * Only two key columns, so one SklepId and SklepTowId pair identifies the row for save's check
    * and update.
    */
   private String[] keyColumns = new String[]{"SklepId", "SklepTowId"};
   private String[] extraColumns = new String[0];
   private static String tableName = "SklepTowZamiennik";

   /**
    * Any Throwable from the check is swallowed, and the connection is closed in finally when close
    * is true.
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
    * The third argument is matched against SklepZmId, and each row is stored under its own
    * SklepTowId. For example, two rows with SklepZmId 7 and SklepTowId 3 and 4 give keys 3 and 4.
    * A repeated SklepTowId keeps the last row. Any Throwable is rethrown as a checked Exception.
    */
   public static HashMap loadByStoreItem(DbConnection conn, int sklepId, int sklepZmId, boolean closeConn) throws Exception {
      HashMap hash = new HashMap();

      try {
         String cmd = "select * from SklepTowZamiennik where SklepId = :dSklepId and SklepZmId = :dSklepZmId";
         ArrayList rc = DbUtil.newParamList();
         rc.add(DbUtil.param("dSklepId", sklepId));
         rc.add(DbUtil.param("dSklepZmId", sklepZmId));
         ResultCursor curs = DbUtil.openQuery(conn, cmd, rc, (QueryOptions)null, false);

         while(curs.next()) {
            DataRecord rec = curs.getRecord();
            StoreItemSubstitute item = new StoreItemSubstitute(rec);
            hash.put(item.getSklepTowId(), item);
         }

         // Reached only when the loop finishes without throwing.
         curs.close();
      } catch (Throwable ex) {
         throw new Exception(ex.getMessage(), ex);
      } finally {
         if(closeConn) {
            conn.close();
         }

      }

      return hash;
   }

   /**
    * Any Throwable from building or running the delete is rethrown as a checked Exception with the
    * same message and cause.
    */
   public static void deleteRecord(DbConnection conn, int sklepId, int sklepTowId, boolean closeConn) throws Exception {
      try {
         String cmd = "delete from SklepTowZamiennik where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
         ArrayList params = DbUtil.newParamList();
         params.add(DbUtil.param("dSklepId", sklepId));
         params.add(DbUtil.param("dSklepTowId", sklepTowId));
         DbUtil.execute(conn, cmd, params, "", closeConn);
      } catch (Throwable ex) {
         throw new Exception(ex.getMessage(), ex);
      } finally {
         if(closeConn) {
            conn.close();
         }

      }

   }

   /**
    * The empty ResultMap leaves each column at the load helpers' value for a missing field.
    */
   public StoreItemSubstitute() {
      this.loadFromRecord(new ResultMap());
   }

   public StoreItemSubstitute(DataRecord rec) {
      this.loadFromRecord(rec);
   }

   public void setSklepId(int sklepId) {
      this.setValue("SklepId", Integer.valueOf(sklepId));
   }

   public void setSklepTowId(int sklepTowId) {
      this.setValue("SklepTowId", Integer.valueOf(sklepTowId));
   }

   /**
    * Returns a primitive int, which loadByStoreItem boxes to use as the map key.
    */
   public int getSklepTowId() {
      return this.getInteger("SklepTowId");
   }

   public void setSklepZmId(Integer sklepZmId) {
      this.setValue("SklepZmId", sklepZmId);
   }

   /**
    * The map is rebuilt before the three columns load, and afterLoad runs last.
    */
   private void loadFromRecord(DataRecord rec) {
      this.fields = new HashMap();
      this.loadInteger("SklepId", rec);
      this.loadInteger("SklepTowId", rec);
      this.loadInteger("SklepZmId", rec);
      super.afterLoad();
   }

   // Updates the row if it already exists, otherwise inserts it.
   public void save(boolean Update, DbConnection conn, boolean closeConn) throws DbException {
      // Update false inserts directly. Update true checks the two key columns: a non-null result
      // leads to an update that reuses the check's parameters, and null leads to an insert with
      // freshly built ones.
      try {
         if(Update) {
            ArrayList params = this.buildParams(false);
            String query = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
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

         // Skipped if a statement throws; the connection is closed in finally either way when
         // closeConn is true.
         super.afterSave();
      } finally {
         if(closeConn) {
            conn.close();
         }

      }

   }

   @Override
   public Object clone() {
      // Fills a new instance's field map with this object's values rather than using Object.clone.
      StoreItemSubstitute cloneItem = new StoreItemSubstitute();
      super.copyValuesTo(cloneItem.fields);
      return cloneItem;
   }
}
