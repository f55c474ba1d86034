/*
 * Maps loyalty cards in SklepKartaLoj, keyed by shop and card id and linked to a shop account
 * through SklepKontoId. Static helpers list every card of one account, or delete a card together
 * with its rows in SklepNrRejKarta; both wrap DbException in a plain Exception. Instances are
 * loaded from a record, edited, and written by save, which probes for the key pair to choose
 * between update and insert. loadMetadata stores in the static loaded flag whether the table
 * exists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopLoyaltyCard extends BaseEntity implements Cloneable {

    private String[] keyFields = {"SklepId", "SklepKartaId"};
    private String tableName = "SklepKartaLoj";
    private static boolean loaded = false;
    
    public static void loadMetadata(DbConnection dbConnection, boolean releaseOnExit) {
        try {
            loaded = DbUtil.tableExists("SklepKartaLoj", dbConnection, false);
        }
        finally {
            if (releaseOnExit) { dbConnection.release(); }
        }
    }
    
    /**
     * Fixes the BaseEntity.getRecord argument at false, so callers pass no flag.
     */
    public DataRecord getRecord()
    {
        return super.getRecord(false);
    }
    
    public ShopLoyaltyCard() {
        super();
        this.populate(new ResultMap());
    }
    
    public ShopLoyaltyCard(DataRecord record)
    {
        this.populate(record);
    }

    public void setShopId(Integer value) {
        setIntValue("SklepId", value);
    }

    public void setCardId(Integer value) {
        setIntValue("SklepKartaId", value);
    }

    public Integer getCardId() {
        return getIntValue("SklepKartaId");
    }
    
    public void setShopAccountId(Integer value) {
        setIntValue("SklepKontoId", value);
    }
    
    public String getCardCode()
    {
        return getStringValue("KodKarty");
    }
        
    // te same pola i zapytania pod nazwami z ReplicationService
    public String getCode() { return getCardCode(); }
    public void setAccountId(Integer v) { setShopAccountId(v); }
    /**
     * Delegates to listByAccount, with close used as its release flag.
     */
    public static ArrayList listForAccount(DbConnection c, int shopId, int accountId, boolean close) throws Exception { return listByAccount(c, shopId, accountId, close); }
    public static void delete(DbConnection c, int shopId, int cardId, boolean close) throws Exception { deleteCard(c, shopId, cardId, close); }

    private void populate(DataRecord record)
    {
        values = new HashMap();
        this.loadInt("SklepId", record);
        this.loadInt("SklepKartaId", record);
        this.loadInt("SklepKontoId", record);
        this.loadString("KodKarty", record);
        this.loadInt("TypKarty", record);
        this.loadDateFlag("WaznaOd", record, true);
        this.loadDateFlag("WaznaDo", record, true);
        this.loadDateFlag("Uniewazniono", record, true);
        this.loadStringFlag("Posiadacz", record, true);
        this.loadStringFlag("Opis1", record, true);
        this.loadStringFlag("Opis2", record, true);
        super.finishLoad();
    }
    
    
    // Updates the row when it already exists, otherwise inserts it
    public void save(boolean create, DbConnection dbConnection, boolean releaseOnExit)
            throws DbException {
        try {
            if (create) {
                ArrayList params = buildParams(true);
                String findStmt = "select SklepKartaId from " + tableName + " "
                        + "where SklepId = :dSklepId and SklepKartaId = :dSklepKartaId";

                boolean exists = false;
                // Without a card id no lookup runs and the card is inserted.
                if (getCardId() != null) {
                    DataRecord record = DbUtil.queryRecord(dbConnection, findStmt, params, null, false);
                    exists = record != null;
                }
                
                if (exists) {
                    String sql = buildUpdateSql(true, tableName, this.keyFields, new String[0]);
                    DbUtil.execute(dbConnection, sql, params, "", false);

                } else {
                    String sql = buildInsertSql(tableName, new String[0], this.keyFields);
                    // The key-based list from the lookup is replaced by a full buildParams(false)
                    // list for the insert.
                    params = buildParams(false);
                    DbUtil.execute(dbConnection, sql, params, "", false);
                }
            } else {
                String sql = buildInsertSql(tableName, new String[0], this.keyFields);
                ArrayList params = buildParams(false);
                DbUtil.execute(dbConnection, sql, params, "", false);
            }

            afterSave();
        }
        finally {
            if (releaseOnExit)
                dbConnection.release();
        }
    }
    
    
    /**
     * Deletes the registration rows in SklepNrRejKarta before the card row, binding one parameter
     * list to both statements. Neither statement releases the connection, so the single release
     * happens in finally. Only DbException is wrapped, and if the first delete fails the card row
     * is left in place.
     */
    public static void deleteCard(DbConnection dbConnection, int shopId, int cardId, boolean closeOnExit) throws Exception
    {
        try {
            String sqlCard = "delete from SklepKartaLoj where SklepId = :dSklepId and SklepKartaId = :dSklepKartaId";
            String sqlReg = "delete from SklepNrRejKarta where SklepId = :dSklepId and SklepKartaId = :dSklepKartaId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepKartaId", cardId));
            DbUtil.execute(dbConnection, sqlReg, params, "", false);
            DbUtil.execute(dbConnection, sqlCard, params, "", false);
        }
        catch (DbException dbEx) {
            throw new Exception(dbEx.getMessage(), dbEx);
        }
        finally {
            if (closeOnExit) { dbConnection.release(); }
        }
    }    

    
    /**
     * Returns a new ShopLoyaltyCard for each row, in the order the cursor yields them; an account
     * without cards gives an empty list. The query is told not to release the connection, so the
     * release happens in finally.
     */
    public static ArrayList listByAccount(DbConnection dbConnection, int shopId, int accountId, boolean closeOnExit) throws Exception
    {
        ArrayList list = new ArrayList();
        try {
            String sqlSelect = "select * from SklepKartaLoj where SklepId = :dSklepId and SklepKontoId = :dSklepKontoId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepKontoId", accountId));
            ResultCursor cursor = DbUtil.query(dbConnection, sqlSelect, params, (ResultHandler) null, false);
            while (cursor.next()) {
                DataRecord localRecord = cursor.current();
                list.add(new ShopLoyaltyCard(localRecord));
            }
            cursor.close();
        }
        catch (DbException e) {
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if (closeOnExit) {
                dbConnection.release();
            }
        }
        
        return list;
    }
    
    
    @Override
    public Object clone() {
        // The no-argument constructor gives an empty instance, and then this instance's values are
        // copied into its map.
        ShopLoyaltyCard bean = new ShopLoyaltyCard();
        super.copyValuesTo(bean.values);
        return bean;
    }
}
