/*
 * Maps rows of the TabelaAkcyzowa table, keyed by GrAkcId and OdDaty, which carry three decimal
 * columns loaded in populate. findAllByGroup reads every row of one GrAkcId into a map keyed by
 * getKey. The static deleteRecord removes a row by its two key values, and save writes this entity
 * by UPDATE or INSERT through the BaseEntity query builders. initialize stores whether the table
 * exists in a static flag, which isInitialized reports.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ExciseTable extends BaseEntity implements Cloneable
{

    private static boolean initialized = false;

    /**
     * Instance field, used by getKey and as the key list for the query builders in save.
     */
    private String[] keyFields = new String[]
    {
        "GrAkcId", "OdDaty"
    };
    /**
     * Passed where a list of extra columns is expected, so no extra columns are added.
     */
    private String[] emptyFields = new String[0];
    private static String tableName = "TabelaAkcyzowa";

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(DbConnection conn, boolean closeConnection)
    {
        initialized = DbUtil.tableExists(tableName, conn, closeConnection);
    }



    /**
     * The row is named by GrAkcId and OdDaty together. closeConnection is passed straight to
     * DbUtil.execute.
     */
    public static void deleteRecord(DbConnection conn, int groupId, DateTimeValue from, boolean closeConnection) throws DbException
    {
        String query = "delete from TabelaAkcyzowa where GrAkcId = :dGrAkcId and OdDaty = :dOdDaty";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dOdDaty", from));
        params.add(DbUtil.param("dGrAkcId", groupId));
        DbUtil.execute(conn, query, params, "", closeConnection);
    }


    /**
     * Results go into a HashMap keyed by getKey, so the ORDER BY OdDaty is not kept when iterating
     * the map, and two rows giving the same key leave only the later one. Any Throwable is
     * rethrown as a DbException with the same message. The connection is closed in finally when
     * asked.
     */
    public static HashMap findAllByGroup(int groupId, DbConnection conn, boolean closeConnection) throws DbException
    {
        HashMap result = new HashMap();
        try
        {
            String query = "select * from " + tableName + " where GrAkcId = :dGrAkcId order by OdDaty";
            ArrayList params = new ArrayList();
            params.add(DbUtil.param("dGrAkcId", groupId));

            ResultCursor rc = DbUtil.openCursor(conn, query, params, null, false);

            while (rc.next())
            {
            	DataRecord dr = rc.getRecord();
                ExciseTable at = new ExciseTable(dr);
                // The map key comes from buildKey over GrAkcId and OdDaty, so callers must look
                // entries up with the same getKey form.
                result.put(at.getKey(), at);
            }

            rc.close();
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (closeConnection) conn.close();
        }

        return result;
    }

    public String getKey() {
        return super.buildKey(keyFields);
    }

    public ExciseTable()
	{
        super();
        populate(new ResultMap());
	}

	public ExciseTable(DataRecord values)
	{
        super();
        populate(values);
	}

    public Integer getGroupId() {
        return getInteger("GrAkcId");
    }

    public void setGroupId(Integer value) {
        setInteger("GrAkcId", value);
    }

    public DateTimeValue getDate() {
        return getDateTime("OdDaty");
    }

	/**
	 * Replaces the field map, then loads the key columns followed by StawkaAkc, ProcCenyMax and
	 * MinStawkaAkc. afterLoad runs last.
	 */
	private void populate(DataRecord values)
    {
		fieldValues = new HashMap();
        loadInteger("GrAkcId", values);
		loadDateTime("OdDaty", values);
		loadDecimal("StawkaAkc", values);
		loadDecimal("ProcCenyMax", values);
		loadDecimal("MinStawkaAkc", values);
        super.afterLoad();
    }

    /**
     * With update true, a key lookup chooses UPDATE or INSERT. Otherwise it inserts directly.
     * afterSave follows only when the write succeeds, and the connection is closed in finally when
     * closeConnection is set.
     */
    public void save(boolean update, DbConnection Conn, boolean closeConnection) throws DbException {
        try {
            if (update) {
                ArrayList params = buildParams(false);
                boolean recordExists = false;
                String query = "select GrAkcId from " + tableName + " where GrAkcId = :dGrAkcId and OdDaty = :dOdDaty";
                DataRecord rec = DbUtil.selectOne(Conn, query, params, null, false);
                recordExists = rec != null;
                if (recordExists) {
                    query = buildUpdateQuery(true, tableName, keyFields, emptyFields);
                    DbUtil.execute(Conn, query, params, "", false);
                } else {
                    query = buildInsertQuery(tableName, emptyFields, keyFields);
                    params = buildParams(false);
                    DbUtil.execute(Conn, query, params, "", false);
                }
            } else {
                String query = buildInsertQuery(tableName, emptyFields, keyFields);
                ArrayList params = buildParams(false);
                DbUtil.execute(Conn, query, params, "", false);
            }

            afterSave();
        } finally {
            if (closeConnection) Conn.close();
        }
    }
}
