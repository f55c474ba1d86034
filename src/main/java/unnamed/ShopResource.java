/*
 * Maps rows of the SklepZasob table, keyed by SklepId, Tabela, Id and Typ, with a Sciezka column
 * loaded alongside them. findAllByShop reads matching rows into a map keyed by getKey. The static
 * deleteRecord removes a single row by all four key values, and save writes by UPDATE or INSERT.
 * initialize stores whether the table exists in a static flag, which isInitialized reports.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopResource extends BaseEntity implements Cloneable
{

    private static boolean initialized = false;

    /**
     * Instance field, used by getKey and by the query builders in save.
     */
    private String[] keyFields = new String[]
    {
        "SklepId", "Tabela", "Id", "Typ"
    };
    private static String tableName = "SklepZasob";

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(DbConnection conn, boolean closeConnection)
    {
        try {
            initialized = DbUtil.tableExists(tableName, conn, closeConnection);
        } finally {
            if (closeConnection) conn.close();
        }
    }

    /**
     * Filters on SklepId, Tabela and Id but not Typ, so it can return several rows that differ
     * only in Typ. Those stay separate because getKey includes Typ. The parameter order is shopId,
     * id, table, so callers must pass Id before Tabela. Any Throwable is rethrown as a
     * DbException.
     */
    public static HashMap findAllByShop(DbConnection conn, int shopId, int id, int table, boolean closeConnection) throws DbException
    {
        HashMap result = new HashMap();
        try
        {
            String query = "select * from SklepZasob where SklepId = :dSklepId and Tabela = :dTabela and Id = :dId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dId", id));
            params.add(DbUtil.param("dTabela", table));
            ResultCursor rc = DbUtil.openCursor(conn, query, params, null, false);

            while (rc.next())
            {
            	DataRecord dr = rc.getRecord();
                ShopResource sz = new ShopResource(dr);
                result.put(sz.getKey(), sz);
            }

            rc.close();
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (closeConnection) conn.close();
        }

        return result;
    }

    /**
     * docId is bound to Tabela and rowNumber to Id, and together with SklepId and Typ they name
     * one row. closeConnection is passed to DbUtil.execute.
     */
    public static void deleteRecord(DbConnection conn, int shopId, int docId, int rowNumber, String resourceType, boolean closeConnection) throws DbException
    {
        String query = "delete from SklepZasob where SklepId = :dSklepId and Tabela=:dTabela and Typ=:dTyp and Id=:dId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dTabela", docId));
        params.add(DbUtil.param("dId", rowNumber));
        params.add(DbUtil.param("dTyp", resourceType));
        DbUtil.execute(conn, query, params, "", closeConnection);
    }


    public String getKey()
    {
        return super.buildKey(keyFields);
    }
	
	public ShopResource()
	{
        super();
        populate(new ResultMap());
	}

	public ShopResource(DataRecord values)
	{
        super();
        populate(values);
	}
	
	public void setShopId(Integer value)
	{
		    setInteger("SklepId",value);
	}
	public Integer getTableId()
	{
		return getInteger("Tabela");
	}
	public void setId(Integer value)
	{
		    setInteger("Id",value);
	}
	public Integer getId()
	{
		return getInteger("Id");
	}
	public String getType()
	{
		return getString("Typ");
	}
	private void populate(DataRecord values)
    {
		fieldValues = new HashMap();
		loadInteger("SklepId", values);
		loadInteger("Tabela", values);
		loadInteger("Id", values);
		loadString("Typ", values);
		loadString("Sciezka", values);
        super.afterLoad();
    }

    /**
     * With update true, the lookup runs only when Tabela, Id and Typ are all non-null. Otherwise
     * recordExists stays false and the entity is inserted. For example, with a null Typ it goes
     * straight to INSERT. afterSave follows a successful write, and the connection is closed in
     * finally when asked.
     */
    public void save(boolean update, DbConnection Conn, boolean closeConnection) throws DbException
    {
        try
        {
            if (update)
            {
                ArrayList params = buildParams(true);
                boolean recordExists = false;
                String query = "select Id from " + tableName + " where SklepId = :dSklepId and Tabela = :dTabela and Id = :dId and Typ = :dTyp";
                if (getTableId() != null && getId() != null && getType() != null) {
                    DataRecord row = DbUtil.selectOne(Conn, query, params, null, false);
                    recordExists = row != null;
                }
                if (recordExists)
                {
                    query = buildUpdateQuery(true, tableName, keyFields, new String[]{});
                    // The UPDATE reuses the parameter list built for the lookup, so one list
                    // serves both statements.
                    DbUtil.execute(Conn, query, params, "", false);
                }
                else
                {
                    query = buildInsertQuery(tableName, new String[]{}, keyFields);
                    params = buildParams(false);
                    DbUtil.execute(Conn, query, params, "", false);
                }
            }
            else
            {
                String query = buildInsertQuery(tableName, new String[]{}, keyFields);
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
        ShopResource result = new ShopResource();
        super.copyValuesTo(result.fieldValues);
        return result;

    }
	
}
