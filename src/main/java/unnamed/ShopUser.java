/*
 * Maps rows of SklepUzytkownik keyed by SklepId and SklepUzId, many of whose columns may be absent
 * in a given database. checkColumns sets one static flag per optional column. Those flags decide
 * which columns fillFromRow reads, whether setUzId stores anything and whether save passes Zmiana
 * to the SQL builders. Run checkColumns first, since until then every flag is false and only the
 * fixed columns are loaded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopUser extends BaseEntity implements Cloneable
{
	private static boolean hasProfileId = false;
    private static boolean hasUserId = false;
    private static boolean hasGuardian = false;
    private static boolean hasLanguage = false;
    private static boolean hasPrepaidIdent = false;
    private static boolean hasPrepaidPassword = false;
    private static boolean hasChange = false;
	private static boolean hasLastPasswordChange = false;
	private static boolean hasForcePasswordChange = false;
    private static boolean hasCashierRole = false;
    private static boolean hasPassword = false;
	private String[] keyColumns = {"SklepId","SklepUzId"};
    private String tableName = "SklepUzytkownik";

    // Detects which optional columns the table has in this database
    public static void checkColumns(DbConnection dbConn, boolean closeConn)
    {
        try
        {
            // The contains checks use lowercase names, so they match only when getColumnNames
            // returns names in lowercase.
            HashSet columns = DbUtil.getColumnNames(dbConn,"SklepUzytkownik",false);

			if (columns.contains("profilid"))
				hasProfileId = true;
            if (columns.contains("uzid"))
                hasUserId = true;
            if (columns.contains("opiekun"))
                hasGuardian = true;
            if (columns.contains("jezyk"))
                hasLanguage = true;
            if (columns.contains("identprepaid"))
                hasPrepaidIdent = true;
            if (columns.contains("hasloprepaid"))
                hasPrepaidPassword = true;
            if (columns.contains("uzid"))
                hasUserId = true;
            if (columns.contains("zmiana"))
                hasChange = true;
			if (columns.contains("ostzmianahasla"))
				hasLastPasswordChange = true;
			if (columns.contains("wymuszmianehasla"))
				hasForcePasswordChange = true;
            if (columns.contains("rolakasjera"))
                hasCashierRole = true;
            if (columns.contains("haslo"))
                hasPassword = true;
        }
        catch (DbException dbe)
        {
			// Only DbException is caught, and flags set before the failure keep their values.
			// Other exceptions propagate after the finally releases the connection.
			dbe.printStackTrace();
        }
        finally
        {
            if (closeConn) dbConn.release();
        }
    }

	public ShopUser()
	{
		fillFromRow(new ResultMap());
	}
	public ShopUser(DataRecord row)
	{
		fillFromRow(row);
	}

	public void setShopId(int shopId)
	{
		setValue("SklepId",Integer.valueOf(shopId));
	}

	public int getShopId()
	{
		return getIntValue("SklepId");
	}

	public void setUserId(int uzId)
	{
		setValue("SklepUzId",Integer.valueOf(uzId));
	}

	public int getUserId()
	{
		return getIntValue("SklepUzId");
	}

    public void setUzId(Integer uzId)
    {
        // Without a UzId column the call does nothing and the value is not stored.
        if (hasUserId)
            setValue("UzId",uzId);
    }

	private void fillFromRow(DataRecord row)
	{
		values = new HashMap();

		readInt("SklepId",row);
		readInt("SklepUzId",row);
		readString("Identyfikator",row);
		readString("Nazwisko",row);
		readInt("Aktywny",row);
		readInt("NrKasjera",row);
		readInt("Rola",row);
		readString("KodKasjera",row);
        readInt("NrSzuflady",row);

		// Each optional column is read only when its flag is set, so a row from a database that
		// lacks the column carries no value under that name.
		if (hasProfileId)
			readIntOptional("ProfilId",row,true);
        if (hasGuardian)
            readIntOptional("Opiekun", row, true);
        if (hasLanguage)
            readStringOptional("Jezyk",row,true);
        if (hasPrepaidIdent)
            readStringOptional("IdentPrepaid",row,true);
        if (hasPrepaidPassword)
            readStringOptional("HasloPrepaid",row,true);
        if (hasUserId)
            readIntOptional("UzId",row,true);
        if (hasChange)
            readTimestampOptional("Zmiana",row,true);
		if (hasLastPasswordChange)
			readTimestampOptional("OstZmianaHasla", row, true);
        if (hasPassword)
            readStringOptional("Haslo", row, true);
        if (hasCashierRole)
            readIntOptional("RolaKasjera", row, true);

		super.markLoaded();
	}

	public void save(boolean isUpdate, DbConnection dbConn, boolean closeConn) throws DbException
	{
		try
		{
			// With a Zmiana column present, ignoreColumns is {"Zmiana"} and goes to both
			// buildUpdate and buildInsert. Without one it is empty, so neither builder is handed a
			// column the table lacks.
			String[] ignoreColumns = new String[]{"Zmiana"};
            if (!hasChange)
                ignoreColumns = new String[0];
            if (isUpdate)
			{
				ArrayList arParams = toParams(true);
				String query = "select SklepUzId from " + tableName + " where " +
					"SklepId = :dSklepId and SklepUzId = :dSklepUzId";
				// A missing key falls through to the insert, so a save with isUpdate true also
				// creates the row.
				boolean dbHasRow = DbUtil.fetchRow(dbConn, query, arParams, null, false) == null ? false : true;

				if (dbHasRow)
					DbUtil.execute(dbConn,buildUpdate(true,"SklepUzytkownik",keyColumns,ignoreColumns),arParams,"",false);
				else
					DbUtil.execute(dbConn,buildInsert(tableName,ignoreColumns),toParams(false),"",false);
			}
			else
				DbUtil.execute(dbConn,buildInsert(tableName,ignoreColumns),toParams(false),"",false);

			markSaved();
		}
		finally
		{
			if (closeConn)
			{
				dbConn.release();
			}
		}
	}

	@Override
	public Object clone()
	{
		// The copy starts from an empty-row fill, taken with whatever optional-column flags are
		// set at that moment, before copyValuesTo overwrites its values.
		ShopUser set = new ShopUser();
		super.copyValuesTo(set.values);
		return set;
	}

}
