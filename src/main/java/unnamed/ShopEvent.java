/*
 * Maps rows of the SklepZdarzOs table, keyed by SklepId, SklepKontrId and Kiedy, where Kiedy is
 * held as a string. initialize records whether the table exists and whether it has a dodpar
 * column. populate loads DodPar only when that second flag is set, so the flag must be set before
 * entities are built for DodPar to appear. save writes by UPDATE or INSERT after a key lookup, and
 * clone copies values into a freshly populated instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopEvent extends BaseEntity implements Cloneable
{
    private static boolean initialized = false;
    /**
     * Static, and only ever set to true, by initialize.
     */
    private static boolean hasDodParColumn = false;

    /**
     * Three-part key. The lookup in save filters on the same three columns.
     */
    private static String[] keyFields = new String[]
    {
        "SklepId", "SklepKontrId", "Kiedy"
    };
    private static String[] emptyFields = new String[0];
    private static String tableName = "SklepZdarzOs";

    public ShopEvent()
    {
        super();
        populate(new ResultMap());
    }

    public ShopEvent(DataRecord values)
    {
        super();
        populate(values);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * One connection serves both metadata calls, because each receives false, and it is closed in
     * finally when closeConnection is set. A DbException is printed and swallowed, so the flags
     * keep any value assigned before it.
     */
    public static void initialize(DbConnection Conn, boolean closeConnection)
    {
        try
        {
            initialized = DbUtil.tableExists(tableName, Conn, false);

            // the DodPar column is only loaded when the table has it
            if (DbUtil.getColumnNames(Conn, tableName, false).contains("dodpar")) {
                hasDodParColumn = true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (closeConnection) Conn.close();
        }
    }

    public void setShopId(Integer value)
    {
		    setInteger("SklepId",value);
	}
    public Integer getShopId()
    {
		return getInteger("SklepId");
	}
	public void setShopControlId(Integer value)
    {
            setInteger("SklepKontrId",value);
	}
	public Integer getShopControlId()
    {
		return getInteger("SklepKontrId");
	}
	public String getWhen()
    {
		return getString("Kiedy");
	}

    public void setShopActionTypeId(Integer value) {
        setInteger("SklepTypOsId",value);
    }

    public void setShopAgreementId(Integer value) {
        setInteger("SklepZgId",value);
    }
    public Integer getShopAgreementId() {
        return getInteger("SklepZgId");
    }
    public Integer getNewStatus() {
        return getInteger("NowyStatus");
    }

    public String getVersion() {
        return getString("Wersja");
    }

	private void populate(DataRecord values)
    {
		fieldValues = new HashMap();
		loadInteger("SklepId", values);
		loadInteger("SklepKontrId", values);
		loadString("Kiedy", values);
		loadInteger("Akcja", values);
        loadInteger("SklepTypOsId", values);
        loadInteger("SklepZgId", values);
        loadInteger("NowyStatus", values);
		loadString("Wersja", values);

        // Read through the three-argument loadString and only when initialize found the column.
        if (hasDodParColumn) loadString("DodPar", values, true);

        super.afterLoad();
    }

    /**
     * With update true, a lookup on all three key columns chooses UPDATE or INSERT. With update
     * false, it inserts with no check. afterSave runs only when the write succeeds, and the
     * connection is closed in finally when asked.
     */
    public void save(boolean update, DbConnection Conn, boolean closeConnection) throws DbException
    {
        try
        {
            if (update)
            {
                ArrayList params = buildParams(true);
                boolean recordExists = false;
                // Kiedy is part of the key, so a setter that changes it makes save look for, and
                // possibly insert, a different row.
                String query = "select SklepKontrId from " + tableName + " where SklepId=:dSklepId and SklepKontrId = :dSklepKontrId and Kiedy=:dKiedy";
                DataRecord rec = DbUtil.selectOne(Conn, query, params, null, false);
                recordExists = rec != null;
                if (recordExists)
                {
                    query = buildUpdateQuery(true, tableName, keyFields, new String[]{});
                    DbUtil.execute(Conn, query, params, "", false);
                }
                else
                {
                    query = buildInsertQuery(tableName, emptyFields, keyFields);
                    params = buildParams(false);
                    DbUtil.execute(Conn, query, params, "", false);
                }
            }
            else
            {
                String query = buildInsertQuery(tableName, emptyFields, keyFields);
                ArrayList params = buildParams(false);
                DbUtil.execute(Conn, query, params, "", false);
            }

            afterSave();
        } finally
        {
            if (closeConnection) Conn.close();
        }
    }

    @Override
    public Object clone()
    {
        ShopEvent result = new ShopEvent();
        super.copyValuesTo(result.fieldValues);

        return result;

    }

}
