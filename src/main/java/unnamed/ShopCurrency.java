/*
 * Maps rows of the SklepWaluta table to entities. checkColumns sets class-wide flags for optional
 * columns and for whether SklepWalId is an identity column on SQL Server. Those flags then shape
 * what fillFromRow reads and how save builds its insert, so checkColumns should run before rows
 * are loaded or saved. Until it does, the optional columns are skipped and identity handling stays
 * on. loadBySite returns one shop's currency rows, and save updates an existing row or inserts a
 * new one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public class ShopCurrency extends BaseEntity
{
    /**
     * Each flag is set to true by checkColumns when its column exists and is never set back to
     * false, so once found it stays on for every later row.
     */
    private static boolean hasHideAtTill = false;
    private static boolean hasRate1 = false;
    private static boolean hasRate100 = false;

    /**
     * Starts true and is switched off only when the SQL Server catalog reports that SklepWalId is
     * not an identity column. save applies it only on SQL Server.
     */
    private static boolean useIdentity = true;

    private String tableName = "SklepWaluta";
    private String[] keyColumns = {"SklepId","SklepWalId"};

    public static void checkColumns(DbConnection dbConn, boolean closeConn)
    {
        try
        {
            // The contains checks use lowercase names, so they match only when getColumnNames
            // returns names in lowercase.
            HashSet columns = DbUtil.getColumnNames(dbConn,"SklepWaluta", false);
            if (columns.contains("ukrycnakasie"))
                hasHideAtTill = true;
            if (columns.contains("skrot1"))
                hasRate1 = true;
            if (columns.contains("skrot100"))
                hasRate100 = true;

            // On SQL Server, find out whether SklepWalId is an identity column
            if (dbConn.getDbType() == DbType.MS_SQL_SERVER)
            {
                String ident = "SELECT is_identity " +
                    "FROM sys.tables t " +
                    "INNER JOIN sys.columns c ON c.object_id = t.object_id " +
                    "WHERE t.name = 'SklepWaluta' " +
                    "AND c.name = 'SklepWalId'";
                DataRecord row = DbUtil.fetchRow(dbConn,ident, DbUtil.newParamList(),null,false);
                // A missing row, a missing column or any value other than "0" leaves useIdentity
                // true: "1" keeps identity handling on, and "0" turns it off.
                if (row != null && row.hasColumn("is_identity") && row.getString("is_identity").equalsIgnoreCase("0"))
                    useIdentity = false;
            }
        }
        catch (Throwable t)
        {
            // Any failure, including one in the SQL Server probe, is only printed, and flags set
            // before the failure keep their values.
            t.printStackTrace();
        }
        finally
        {
            if (closeConn)
                dbConn.release();
        }
    }

    public static ArrayList loadBySite(DbConnection dbConn, int shopId, boolean closeConn)
        throws Exception
    {
        ArrayList currencies = new ArrayList();
        try
        {
            // Rows with a WalId set are excluded, so the list holds only the shop's currencies
            // without a WalId reference.
            ResultCursor cursor = DbUtil.openQuery(dbConn, "select * from SklepWaluta " +
                "where SklepId = " + shopId + " and WalId is null", (QueryOptions)null, false);
            while(cursor.next())
            {
                currencies.add(new ShopCurrency(cursor.getRecord()));
            }
            cursor.close();
        }
        catch(Throwable t)
        {
            throw new Exception(t.getMessage(),t);
        }
        finally
        {
            if(closeConn)
            {
                dbConn.release();
            }
        }

        return currencies;
    }

    public ShopCurrency()
    {
        fillFromRow(new ResultMap());
    }

    public ShopCurrency(DataRecord row)
    {
        fillFromRow(row);
    }

    public void setShopId(int shopId)
    {
        setValue("SklepId",Integer.valueOf(shopId));
    }
    public void setCurrencyId(int shopCurrId)
    {
        setValue("SklepWalId",Integer.valueOf(shopCurrId));
    }
    public void setCurrencyRef(Integer allCurrId)
    {
        setValue("WalId",allCurrId);
    }
    public String getCode()
    {
        return getStringValue("Kod");
    }
    public Money getRate()
    {
        return getMoneyValue("Kurs");
    }

    /**
     * Which optional columns are read depends on the flags as they are when the row is read, and
     * markLoaded runs only after every read.
     */
    protected void fillFromRow(DataRecord row)
    {
        readInt("SklepId",row);
        readInt("SklepWalId",row);
        readInt("WalId",row);
        readString("Kod",row);
        readString("Nazwa",row);
        readMoney("Kurs",row);
        readInt("Znaczenie",row);
        readInt("Aktywny",row);
        if (hasHideAtTill)
            readInt("UkrycNaKasie",row);
        if (hasRate1)
            readStringOptional("Skrot1", row, true);
        if (hasRate100)
            readStringOptional("Skrot100", row, true);

        super.markLoaded();
    }

    public void save(boolean isUpdate, DbConnection dbConn, boolean closeConn) throws DbException
    {
        try
        {
			// The key probe decides between update and insert, so a save with isUpdate true still
			// creates a row that is not there yet.
			if (isUpdate)
			{
				String query = "select SklepWalId from SklepWaluta where SklepId = :dSklepId and SklepWalId = :dSklepWalId";
				boolean dbHasRow = DbUtil.fetchRow(dbConn, query, toParams(false), null, false) == null ? false : true;

				if (dbHasRow)
				{
					DbUtil.execute(dbConn,buildUpdate(true,tableName,keyColumns,new String[0]),toParams(true),"",false);
				}
				else
				{
					// On SQL Server with an identity SklepWalId, the insert gets the prefix from
					// buildIdentityPrefix. Elsewhere the prefix stays empty and the plain insert
					// runs.
					String identity = "";
					if (useIdentity && dbConn.getDbType() == DbType.MS_SQL_SERVER)
						identity = buildIdentityPrefix(tableName,new String[]{"SklepWalId"},true);
					DbUtil.execute(dbConn,identity + buildInsert(tableName,new String[0]),toParams(false),"",false);
				}
			}
			else
			{
				String identity = "";
				if (useIdentity && dbConn.getDbType() == DbType.MS_SQL_SERVER)
					identity = buildIdentityPrefix(tableName,new String[]{"SklepWalId"},true);
				DbUtil.execute(dbConn,identity + buildInsert(tableName,new String[0]),toParams(false),"",false);
			}
        }
        finally
        {
            if (closeConn)
                dbConn.release();
        }
    }
}
