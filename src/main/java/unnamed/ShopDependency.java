/*
 * Represents a SklepZaleznosc row, keyed by SklepId and SklepDokId, that also holds the pair read
 * by getPrevShopId and getPrevDocId. Static helpers load one row by its own key, load every row
 * whose Poprzedni columns point at a given shop and document, and delete one row by key. save
 * writes the current values, choosing update or insert by probing for the key. loadPrevious,
 * loadByKey and save release the connection in finally when closeConn is true, while deleteRow
 * hands the flag on to DbUtil.execute.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopDependency extends BaseEntity implements Cloneable
{
    public ShopDependency()
    {
        fillFromRow(new ResultMap());
    }

    public ShopDependency(DataRecord row)
    {
        fillFromRow(row);
    }


    public void setDocId(int sklepDokId)
    {
        setValue("SklepDokId",Integer.valueOf(sklepDokId));
    }

    public int getDocId()
    {
        return getIntValue("SklepDokId");
    }
    public void setShopId(int sklepId)
    {
        setValue("SklepId",Integer.valueOf(sklepId));
    }
    public int getShopId()
    {
        return getIntValue("SklepId");
    }
    public void setPrevDocId(Integer prevDocId)
    {
        setValue("PoprzedniSklepDokId",prevDocId);
    }
    public Integer getPrevDocId()
    {
        return getIntValue("PoprzedniSklepDokId");
    }
    public void setPrevShopId(Integer prevSkId)
    {
        setValue("PoprzedniSklepId",prevSkId);
    }
    public Integer getPrevShopId()
    {
        return getIntValue("PoprzedniSklepId");
    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public void setPreviousShopId(Integer v) { setPrevShopId(v); }
    public void setPreviousDocId(Integer v) { setPrevDocId(v); }
    public static void delete(DbConnection c, int shopId, int docId, boolean close) throws DbException { deleteRow(c, shopId, docId, close); }

    private void fillFromRow(DataRecord row)
    {
        // Replaces the value map before reading, so each instance starts from its own empty map.
        // clone relies on this when it copies into the map the no-arg constructor built.
        values = new HashMap();

        readInt("SklepId",row);
        readInt("SklepDokId",row);
        readInt("PoprzedniSklepId",row);
        readInt("PoprzedniSklepDokId",row);

        super.markLoaded();
    }

    public static ArrayList loadPrevious(int shopId, int docId, DbConnection dbConn, boolean closeConn)
    {
        ArrayList entities = new ArrayList();

        ResultCursor cursor = null;
        try
        {
            // Matches on the Poprzedni pair, returning the rows that point back at the given
            // shopId and docId. The parameter named dSklepId is bound to PoprzedniSklepId here,
            // not to SklepId.
            String query = "select * from SklepZaleznosc " +
                "where PoprzedniSklepId=:dSklepId and PoprzedniSklepDokId = :" +
                "dPoprzedniSklepDokId";
            ArrayList arParams = DbUtil.newParamList();
            arParams.add(DbUtil.createParam("dSklepId", shopId));
            arParams.add(DbUtil.createParam("dPoprzedniSklepDokId", docId));
            cursor = DbUtil.openCursor(dbConn, query, arParams,(QueryOptions)null,false);
            while (cursor.next())
                entities.add(new ShopDependency(cursor.getRecord()));
        }
        finally
        {
            // The cursor is closed even when next or getRecord throws. With no catch block, those
            // exceptions reach the caller unchanged.
            if (cursor != null) cursor.close();
            if (closeConn) dbConn.release();
        }
        return entities;
    }

    public static ShopDependency loadByKey(int shopId, int docId, DbConnection dbConn, boolean closeConn)
    {
        ShopDependency entity = null;
        try
        {
            String query = "select * from SklepZaleznosc " +
                "where SklepId=:dSklepId and SklepDokId = :dSklepDokId";
            ArrayList arParams = DbUtil.newParamList();
            arParams.add(DbUtil.createParam("dSklepId",shopId));
            arParams.add(DbUtil.createParam("dSklepDokId",docId));
            DataRecord row = DbUtil.fetchRow(dbConn, query, arParams,null,false);
            // No matching row yields null rather than an empty entity.
            if (row != null)
                entity = new ShopDependency(row);
        }
        finally
        {
            if (closeConn)
                dbConn.release();
        }

        return entity;
    }

    public static void deleteRow(DbConnection dbConn, int shopId, int docId, boolean closeConn) throws DbException
    {
        String sql = "delete from SklepZaleznosc where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList arParams = DbUtil.newParamList();
        arParams.add(DbUtil.createParam("dSklepId",shopId));
        arParams.add(DbUtil.createParam("dSklepDokId",docId));
        DbUtil.execute(dbConn, sql, arParams, "", closeConn);
    }

    /**
     * Binds all four columns. save uses this one list for the key probe, the update and the insert
     * alike.
     */
    private ArrayList buildParams()
    {
        ArrayList arParams = DbUtil.newParamList();
        arParams.add(DbUtil.createParam("dSklepId",getShopId()));
        arParams.add(DbUtil.createParam("dSklepDokId",getDocId()));
        arParams.add(DbUtil.createParam("dPoprzedniSklepId",getPrevShopId()));
        arParams.add(DbUtil.createParam("dPoprzedniSklepDokId",getPrevDocId()));
        return arParams;
    }

    public void save(boolean isUpdate, DbConnection dbConn, boolean closeConn) throws DbException
    {
        try
        {
            if (isUpdate)
            {
                // A found key leads to an update keyed on SklepId and SklepDokId, and a missing
                // key leads to the explicit insert below. A save with isUpdate true therefore also
                // creates rows.
                ArrayList arParams = buildParams();
                String query = "select SklepDokId from SklepZaleznosc where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
                boolean dbHasRow = DbUtil.fetchRow(dbConn, query, arParams, null, false) == null ? false : true;

                if (dbHasRow)
                {
                    DbUtil.execute(dbConn, buildUpdate(true, "SklepZaleznosc", new String[]{"SklepId", "SklepDokId"}, new String[]{}), arParams, "", false);
                }
                else
                {
                    // The insert names all four columns itself instead of using buildInsert, so
                    // both key columns are written exactly as set on the entity.
                    String insertQuery = "insert into SklepZaleznosc (SklepId, SklepDokId, PoprzedniSklepId, PoprzedniSklepDokId) values (:dSklepId, :dSklepDokId, :dPoprzedniSklepId, :dPoprzedniSklepDokId)";
                    DbUtil.execute(dbConn, insertQuery, arParams, "", false);
                }
            }
            else
            {
                String insertQuery = "insert into SklepZaleznosc (SklepId, SklepDokId, PoprzedniSklepId, PoprzedniSklepDokId) values (:dSklepId, :dSklepDokId, :dPoprzedniSklepId, :dPoprzedniSklepDokId)";
                DbUtil.execute(dbConn, insertQuery, buildParams(), "", false);
            }
            // Runs only after the write returned normally, and a DbException skips it.
            markSaved();
        }
        finally
        {
            if (closeConn)
                dbConn.release();
        }
    }

    @Override
    public Object clone()
    {
        // The copy is built through the no-arg constructor, so it starts from an empty-row fill
        // that copyValuesTo then overwrites.
        ShopDependency set = new ShopDependency();
        super.copyValuesTo(set.values);
        return set;
    }
}
