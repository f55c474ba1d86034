/*
 * Maps one row of SklepTowOpak, keyed by SklepId, SklepTowId, Znaczenie and Kolejnosc, onto the
 * inherited field map, with eleven columns loaded. loadByStoreItem reads every row for one SklepId
 * and SklepTowId into a HashMap keyed by buildKey. deleteRecord removes one row by its four key
 * values, and save updates or inserts the instance. checkTableExists sets a static flag that
 * isTableExists and isSupported report for all instances. One-line aliases expose the same getters
 * and setters under other names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreItemPackaging extends BaseEntity implements Cloneable {
   private static boolean tableExists = false;
   /**
    * The four-part key used by save. buildKey uses only the last two parts, since loadByStoreItem
    * already fixes the first two.
    */
   private String[] keyColumns = new String[]{"SklepId", "SklepTowId", "Znaczenie", "Kolejnosc"};
   private static String tableName = "SklepTowOpak";

   public static boolean isTableExists() {
      return tableExists;
   }

   /**
    * Any Throwable from the check is swallowed and the flag keeps its previous value. When
    * closeConn is true the connection is closed in finally.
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
    * Starts from an empty ResultMap, so every column takes the load helpers' value for a missing
    * field.
    */
   public StoreItemPackaging() {
      this.loadFromRecord(new ResultMap());
   }

   public StoreItemPackaging(DataRecord rec) {
      this.loadFromRecord(rec);
   }

   public void setSklepId(Integer sklepId) {
      this.setValue("SklepId", sklepId);
   }

   public Integer getSklepId() {
      return this.getInteger("SklepId");
   }

   public void setSklepTowId(Integer sklepTowId) {
      this.setValue("SklepTowId", sklepTowId);
   }

   public Integer getSklepTowId() {
      return this.getInteger("SklepTowId");
   }

   public Integer getZnaczenie() {
      return this.getInteger("Znaczenie");
   }

   public int getKolejnosc() {
      return this.getInteger("Kolejnosc");
   }

   public void setSklepOpakId(Integer sklepOpakId) {
      this.setValue("SklepOpakId", sklepOpakId);
   }

   public Integer getSklepOpakId() {
      return this.getInteger("SklepOpakId");
   }

   // te same pola pod nazwami z ReplicationService (SklepTowId, SklepOpakId - towary sklepu)
   public static boolean isSupported() { return isTableExists(); }
   public Integer getShopId() { return getSklepId(); }
   public void setShopId(Integer v) { setSklepId(v); }
   public Integer getStoreItemId() { return getSklepTowId(); }
   public void setProductId(Integer v) { setSklepTowId(v); }
   public Integer getPackagingTowId() { return getSklepOpakId(); }
   public Integer getPackagingItemId() { return getSklepOpakId(); }
   public Integer getShopItemId() { return getSklepOpakId(); }
   public void setPackagingId(Integer v) { setSklepOpakId(v); }
   /**
    * Returns Znaczenie, not SklepOpakId, unlike the three getters above it.
    */
   public Integer getPackagingId() { return getZnaczenie(); }
   /**
    * getKolejnosc returns a primitive int, so this alias does too.
    */
   public int getSequence() { return getKolejnosc(); }
   public DataRecord getData(boolean withNulls) { return getRecord(withNulls); }
   public static String keyOf(StoreItemPackaging obj) { return buildKey(obj); }
   public static HashMap loadMap(DbConnection c, int sklepId, int sklepTowId, boolean close) throws Exception { return loadByStoreItem(c, sklepId, sklepTowId, close); }
   public static void delete(DbConnection c, int sklepId, int sklepTowId, int znaczenie, int kolejnosc, boolean close) throws DbException { deleteRecord(c, sklepId, sklepTowId, znaczenie, kolejnosc, close); }

   /**
    * The four key columns and SklepOpakId are loaded with an extra false argument, while the
    * option and decimal columns use the two-argument form. afterLoad runs only after the new map
    * is filled.
    */
   private void loadFromRecord(DataRecord rec) {
      this.fields = new HashMap();
      this.loadInteger("SklepId", rec, false);
      this.loadInteger("SklepTowId", rec, false);
      this.loadInteger("Znaczenie", rec, false);
      this.loadInteger("Kolejnosc", rec, false);
      this.loadInteger("SklepOpakId", rec, false);
      this.loadInteger("Opcja1", rec);
      this.loadInteger("Opcja2", rec);
      this.loadInteger("Opcja3", rec);
      this.loadDecimal("Przelicznik", rec);
      this.loadDecimal("MinIlosc", rec);
      this.loadDecimal("MaxIlosc", rec);
      super.afterLoad();
   }

   /**
    * Joins Znaczenie and Kolejnosc with a colon. For example, Znaczenie 2 and Kolejnosc 5 give
    * "2:5". A null Znaczenie is formatted as the text null.
    */
   public static String buildKey(StoreItemPackaging obj) {
      return String.format("%d:%d", new Object[]{obj.getZnaczenie(), Integer.valueOf(obj.getKolejnosc())});
   }

   /**
    * Rows arrive sorted by Znaczenie and then Kolejnosc, but the HashMap does not keep that order.
    * A later row with the same key replaces an earlier one. Any Throwable, including an Error, is
    * rethrown as a checked Exception carrying its message and cause. The connection is closed in
    * finally when closeConn is true.
    */
   public static HashMap loadByStoreItem(DbConnection conn, int sklepId, int sklepTowId, boolean closeConn) throws Exception {
      HashMap opakList = new HashMap();

      try {
         String cmd = "select * from SklepTowOpak where SklepId = :dSklepId and SklepTowId = :dSklepTowId order by Znaczenie, Kolejnosc";
         ArrayList params = DbUtil.newParamList();
         params.add(DbUtil.param("dSklepId", sklepId));
         params.add(DbUtil.param("dSklepTowId", sklepTowId));
         ResultCursor rc = DbUtil.openQuery(conn, cmd, params, (QueryOptions)null, false);

         while(rc.next()) {
            StoreItemPackaging item = new StoreItemPackaging(rc.getRecord());
            opakList.put(buildKey(item), item);
         }

         // Skipped if the loop throws; only the normal path reaches this close.
         rc.close();
      } catch (Throwable ex) {
         throw new Exception(ex.getMessage(), ex);
      } finally {
         if(closeConn) {
            conn.close();
         }

      }

      return opakList;
   }

   /**
    * closeConn goes straight to execute, so this method does no closing of its own.
    */
   public static void deleteRecord(DbConnection conn, int sklepId, int sklepTowId, int znaczenie, int kolejnosc, boolean closeConn) throws DbException {
      String cmd = "delete from SklepTowOpak where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Znaczenie = :dZnaczenie and Kolejnosc = :dKolejnosc";
      ArrayList params = DbUtil.newParamList();
      params.add(DbUtil.param("dSklepId", sklepId));
      params.add(DbUtil.param("dSklepTowId", sklepTowId));
      params.add(DbUtil.param("dZnaczenie", znaczenie));
      params.add(DbUtil.param("dKolejnosc", kolejnosc));
      DbUtil.execute(conn, cmd, params, "", closeConn);
   }

   // Updates the row if it already exists, otherwise inserts it.
   public void save(boolean Update, DbConnection conn, boolean closeConn) throws DbException {
      // The existence check and the update use parameters built with buildParams(true), while both
      // insert paths build theirs with buildParams(false). No extra columns are passed to the SQL
      // builders. Update false skips the check entirely.
      try {
         if(Update) {
            ArrayList params = this.buildParams(true);
            String query = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Znaczenie = :dZnaczenie and Kolejnosc = :dKolejnosc";
            boolean exists = false;
            if(DbUtil.queryValue(conn, query, params, null, false) != null) {
               exists = true;
            }

            if(exists) {
               DbUtil.execute(conn, buildUpdateSql(Update, tableName, this.keyColumns, new String[0]), params, "", false);
            } else {
               DbUtil.execute(conn, buildInsertSql(tableName, new String[0], this.keyColumns), this.buildParams(false), "", false);
            }
         } else {
            DbUtil.execute(conn, buildInsertSql(tableName, new String[0], this.keyColumns), this.buildParams(false), "", false);
         }

         // Runs only when the chosen statement did not throw; the finally block closes the
         // connection on every path if closeConn is set.
         super.afterSave();
      } finally {
         if(closeConn) {
            conn.close();
         }

      }

   }

   @Override
   public Object clone() {
      // A fresh instance gets this object's values copied into its field map, replacing the
      // defaults its constructor loaded.
      StoreItemPackaging clonePack = new StoreItemPackaging();
      super.copyValuesTo(clonePack.fields);
      return clonePack;
   }
}
