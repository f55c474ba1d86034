/*
 * Maps rows of the SzczegPrtMag table, identified by TowId, PMId and TypDanych, which carry a
 * Tekst string. Values are set through the setters or loaded by populate, and save writes them by
 * UPDATE or INSERT. No finders or initialize flag appear here. tableName and the column arrays are
 * instance fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StockPartDetail extends BaseEntity implements Cloneable
{

    /**
     * The three identifying columns, used as the key list in both query builders and matching the
     * lookup's WHERE clause.
     */
    private String[] columnNames = new String[]
    {
        "TowId", "PMId", "TypDanych"
    };
    private String[] emptyFields = new String[0];
    private String tableName = "SzczegPrtMag";

    public StockPartDetail()
    {
        super();
        populate(new ResultMap());
    }

    public StockPartDetail(DataRecord values)
    {
        super();
        populate(values);
    }

    // properties
    public void setTowId(Integer value)
    {
        setInteger("TowId", value);
    }

    public void setPMId(Integer value)
    {
        setInteger("PMId", value);
    }
    public Integer getPMId()
    {
		return getInteger("PMId");
	}

    public void setDataType(Integer value)
    {
        setInteger("TypDanych", value);
    }

    public void setText(String value)
    {
        setString("Tekst", value);
    }

	private void populate(DataRecord values)
    {
		fieldValues = new HashMap();
		loadInteger("TowId", values);
        loadInteger("PMId", values);
		loadInteger("TypDanych", values);
		loadString("Tekst", values);
        super.afterLoad();
    }


    /**
     * With update true, the existence lookup runs only when PMId is non-null, so a null PMId leads
     * straight to INSERT. With update false, it always inserts. afterSave runs after a successful
     * write, and the connection is closed in finally when closeConnection is set.
     */
    public void save(boolean update, DbConnection Conn, boolean closeConnection) throws DbException
    {
        try
        {
            if (update)
            {
                ArrayList params = buildParams(true);
                boolean recordExists = false;
                String query = "select PMId from " + tableName + " where PMId = :dPMId and TowId = :dTowId and TypDanych = :dTypDanych";
                if (getPMId() != null) {
                    DataRecord rec = DbUtil.selectOne(Conn, query, params, null, false);
                    recordExists = rec != null;
                }
                if (recordExists)
                {
                    // The UPDATE reuses the parameter list from the lookup.
                    query = buildUpdateQuery(true, tableName, columnNames, emptyFields);
                    DbUtil.execute(Conn, query, params, "", false);
                }
                else
                {
                    query = buildInsertQuery(tableName, emptyFields, columnNames);
                    params = buildParams(false);
                    DbUtil.execute(Conn, query, params, "", false);
                }
            }
            else
            {
                String query = buildInsertQuery(tableName, emptyFields, columnNames);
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
        StockPartDetail result = new StockPartDetail();
        super.copyValuesTo(result.fieldValues);
        return result;

    }


}
