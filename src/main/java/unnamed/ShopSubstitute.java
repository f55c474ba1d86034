/*
 * Maps rows of SklepZamiennik keyed by SklepId and SklepZmId, with a ZmId value and a Zmiana
 * timestamp. checkTable records table existence in a static flag that getTableExists exposes. save
 * probes the key and then updates or inserts, handing changeColumns to both SQL builders.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopSubstitute extends BaseEntity implements Cloneable
{
    private static boolean tableExists = false;
    private static String[] keyColumns = {"SklepId", "SklepZmId"};
    /**
     * Goes in the position where the other entity classes pass an empty array, as the last
     * argument of buildUpdate and the column list of buildInsertWithKeys.
     */
    private static String[] changeColumns = {"Zmiana"};
    private static String tableName = "SklepZamiennik";

    public static boolean getTableExists()
    {
        return tableExists;
    }

    public static void checkTable(DbConnection dbConn, boolean closeConn)
    {
        try
        {
            tableExists = DbUtil.tableExists(tableName, dbConn, closeConn);
        }
        catch (Throwable t)
        {
            // Failures are printed and leave tableExists at its previous value. The finally still
            // releases the connection when closeConn is true.
            t.printStackTrace();
        }
        finally
        {
            if(closeConn)
                dbConn.release();
        }
    }

    public ShopSubstitute()
    {
        fillFromRow(new ResultMap());
    }

    public ShopSubstitute(DataRecord row)
    {
        fillFromRow(row);
    }

    public void setShopId(Integer shopId)
    {
        setValue("SklepId", shopId);
    }

    public Integer getShopId()
    {
        return getIntValue("SklepId");
    }

    public void setSubstituteId(Integer substituteId)
    {
        setValue("SklepZmId", substituteId);
    }

    public Integer getSubstituteId()
    {
        return getIntValue("SklepZmId");
    }

    public void setReplacementId(Integer replacementId)
    {
        setValue("ZmId", replacementId);
    }

    // te same pola pod nazwami z ReplicationService
    public static boolean isAvailable() { return getTableExists(); }
    public Integer getReplacementId() { return getSubstituteId(); } // zamiennik sklepu (SklepZmId) dla jego towarów

    private void fillFromRow(DataRecord row)
    {
        values = new HashMap();

        readInt("SklepId", row);
        readInt("SklepZmId", row);
        readInt("ZmId", row);
        readTimestamp("Zmiana", row);

        super.markLoaded();
    }

    public void save(boolean isUpdate, DbConnection dbConn, boolean closeConn)
        throws DbException
    {
        try
        {
            // Only the plain insert path tags the statement with dbConn.getStatementTag(), while
            // the probe-then-write branch passes an empty tag.
            if(isUpdate)
            {
                // Here the probe and the update both use toParams(false), the same list the insert
                // takes.
                ArrayList arParams = toParams(false);
                String query = "select SklepZmId from " + tableName +
                    " where SklepId = :dSklepId and SklepZmId = :dSklepZmId";
                boolean dbHasRow = DbUtil.fetchRow(dbConn, query, arParams, null, false) == null ? false : true;

                if(dbHasRow)
                    DbUtil.execute(dbConn, buildUpdate(true, tableName, keyColumns, changeColumns), arParams, "",
                        false);
                else
                    DbUtil.execute(dbConn, buildInsertWithKeys(tableName, changeColumns, keyColumns), toParams(false), "",
                        false);
            }
            else
                DbUtil.execute(dbConn, buildInsertWithKeys(tableName, changeColumns, keyColumns), toParams(false),
                    dbConn.getStatementTag(), false);

            // Runs only after the chosen write returned without a DbException.
            markSaved();
        }
        finally
        {
            if(closeConn)
                dbConn.release();
        }
    }

    @Override
    public Object clone()
    {
        ShopSubstitute set = new ShopSubstitute();
        super.copyValuesTo(set.values);
        return set;
    }
}
