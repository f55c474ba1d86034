/*
 * Maps rows of the StanPrtMag table, identified by Dzien, TowId and PMId, with the decimal StanPrt
 * loaded beside them. populate reads Dzien through loadDate. save looks the key up to choose
 * UPDATE or INSERT. The table name and column arrays are per-instance fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StockPartState extends BaseEntity implements Cloneable {

    /**
     * The three identifying columns, matching the WHERE clause of the lookup in save.
     */
    private String[] columnNames = new String[]
            {
                    "Dzien", "TowId", "PMId"
            };
    private String[] emptyFields = new String[0];
    private String tableName = "StanPrtMag";

    public StockPartState() {
        super();
        populate(new ResultMap());
    }

    public StockPartState(DataRecord values) {
        super();
        populate(values);
    }

    // properties
    public void setTowId(Integer value) {
        setInteger("TowId", value);
    }

    public Integer getTowId() {
        return getInteger("TowId");
    }

    private void populate(DataRecord values) {
        fieldValues = new HashMap();
        loadDate("Dzien", values);
        loadInteger("TowId", values);
        loadInteger("PMId", values);
        loadDecimal("StanPrt", values);
        super.afterLoad();
    }


    /**
     * Unlike the other entities, the lookup here runs with no null check on the key values. With
     * update false, it inserts directly. afterSave follows a successful write, and the connection
     * is closed in finally when asked.
     */
    public void save(boolean update, DbConnection Conn, boolean closeConnection) throws DbException {
        try {
            if (update) {
                ArrayList params = buildParams(true);
                boolean recordExists = false;
                String query = "select Dzien from " + tableName + " where Dzien = :dDzien and TowId = :dTowId and PMId = :dPMId";
                DataRecord rec = DbUtil.selectOne(Conn, query, params, null, false);
                recordExists = rec != null;
                if (recordExists) {
                    query = buildUpdateQuery(true, tableName, columnNames, emptyFields);
                    // The UPDATE reuses the lookup's parameter list.
                    DbUtil.execute(Conn, query, params, "", false);
                } else {
                    query = buildInsertQuery(tableName, emptyFields, columnNames);
                    params = buildParams(false);
                    DbUtil.execute(Conn, query, params, "", false);
                }
            } else {
                String query = buildInsertQuery(tableName, emptyFields, columnNames);
                ArrayList params = buildParams(false);
                DbUtil.execute(Conn, query, params, "", false);
            }
            afterSave();
        } finally {
            if (closeConnection) Conn.close();
        }
    }

    @Override
    public Object clone() {
        StockPartState result = new StockPartState();
        super.copyValuesTo(result.fieldValues);
        return result;
    }
}
