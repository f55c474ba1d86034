/*
 * The value helpers read a named column from a row, or from the first of a list of rows. They
 * convert it by SqlType, supply defaults for null, and write it into a target row slot.
 * buildStatements turns a list of ColumnDef2 into six statements. It uses the key flag for WHERE
 * conditions and the generated flag to leave columns out of INSERT and UPDATE.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//Funkcje pomocnicze dla uproszczenia pisania zapytan
public class QueryHelper {
    /**
     * Reads only the first row of recs; null gives formatter.getDefault(), anything else passes
     * through DbValues.convert and then formatter.format.
     */
    public static void setColumnValue(Object[] targetRow, ArrayList recs, int targetCol, String sourceColumn, ColumnMap cMap , DictionaryLookup formatter) {
        if ((((Object[])recs.get(0))[cMap.getColumn(sourceColumn).getIndex()] == null) || (((Object[])recs.get(0))[cMap.getColumn(sourceColumn).getIndex()]) == null)
            targetRow[targetCol] = formatter.getDefault();
        else {
            targetRow[targetCol] = formatter.format(DbValues.convert(((Object[])(recs.get(0)))[cMap.getColumn(sourceColumn).getIndex()]));
        }
    }

    public static Object getValue(Object[] theRow, String columnName, SqlType type, ColumnMap cMap) {
        // Null defaults: INTEGER 0, BOOLEAN false, NUMBER BigDecimal.ZERO, STRING empty, TIMESTAMP
        // the current time, other types null.
        if (theRow[cMap.getColumn(columnName).getIndex()] == null) {
            if (type == SqlType.INTEGER)
                return 0;
            else if (type == SqlType.BOOLEAN)
                return false;
            else if (type == SqlType.NUMBER)
                return BigDecimal.ZERO;
            else if (type == SqlType.STRING)
                return "";
            else if (type == SqlType.TIMESTAMP)
                return DateUtils.getInstance().now();
            else
                return null;
        } else {
            // INTEGER goes through DbValues.convert; the other types are cast, so a stored value
            // of another class throws ClassCastException.
            if (type == SqlType.INTEGER)
                return DbValues.convert(theRow[cMap.getColumn(columnName).getIndex()]);
            else if (type == SqlType.BOOLEAN) {
                // The stored value must be an Integer; only 1 is true, so 0 or 2 give false.
                if ((Integer) theRow[cMap.getColumn(columnName).getIndex()] == 1)
                        return true;
                else
                    return false;
            }
            else if (type == SqlType.NUMBER) {
                return (BigDecimal)theRow[cMap.getColumn(columnName).getIndex()];
            }
            else if (type == SqlType.STRING) {
                return ((String) theRow[cMap.getColumn(columnName).getIndex()]);
            }
            else if (type == SqlType.TIMESTAMP)
                return ((Date) theRow[cMap.getColumn(columnName).getIndex()]);
            else
                return null;
        }
    }

    //Wersja ze wskaznikiem do wiersza
    public static void setValue(Object[] targetRow, Object[] theRow, int targetCol, String sourceColumn, SqlType type, ColumnMap cMap) {
        targetRow[targetCol] = getValue(theRow, sourceColumn, type, cMap);
    }
    public static void setValueFromRow(Object[] targetRow, ArrayList recs, int targetCol, String sourceColumn, SqlType type, ColumnMap cMap) {
        setValue(targetRow, (Object[]) recs.get(0), targetCol, sourceColumn, type, cMap);
    }
    /**
     * Same as setValueFromRow with the same argument order.
     */
    public static void copyValue(Object[] t, ArrayList r, int c, String s, SqlType type, ColumnMap m) { setValueFromRow(t, r, c, s, type, m); }
    /**
     * Same as setColumnValue with the same argument order.
     */
    public static void copyIdentifier(Object[] t, ArrayList r, int c, String s, ColumnMap m, DictionaryLookup f) { setColumnValue(t, r, c, s, m, f); }

    public static ColumnDef2 newColumn(String name, SqlType dataType, JsonType valueType) {
        return new ColumnDefImpl(name, dataType, valueType);
    }

    public static ColumnDef2 newKeyColumn(String name, SqlType dataType, JsonType valueType) {
        // Key and not generated: the column goes into INSERT and the WHERE conditions but not into
        // UPDATE SET.
        return new ColumnDefImpl(name, dataType, valueType,  true,false);
    }

    /**
     * Drops the last character whenever the input is non-empty, so callers must end it with a
     * comma: "Id,Code," gives "Id,Code".
     */
    private static String trimTrailingComma(String input) {
        if (input.length() > 0)
            return input.substring(0, input.length() - ",".length());
        else
            return input;
    }

    /**
     * Joins only key columns, so the select in buildStatements lists just the keys; no keys gives
     * an empty string.
     */
    private static String joinColumnNames(List list) {
        String nextStmt = "";
        for (int i=0; i < list.size(); i++) {
            if (((ColumnDef2)list.get(i)).isKey())
                nextStmt = nextStmt + ((ColumnDef2)list.get(i)).getName() + ",";
        }
        nextStmt = trimTrailingComma(nextStmt);
        return nextStmt;
    }

    private static String buildKeyCondition(List list) {
        String keyCond = "";
        for (int i=0; i < list.size(); i++) {
            if (((ColumnDef2)list.get(i)).isKey())
                keyCond = keyCond + ((ColumnDef2)list.get(i)).getName() + "=:" + ((ColumnDef2)list.get(i)).getName() + " AND ";
        }
        // Removing " AND".length() characters leaves one trailing space: keys Id and Code give
        // "Id=:Id AND Code=:Code ".
        if (keyCond.length() > 0)
            keyCond = keyCond.substring(0, keyCond.length() - " AND".length());
        return keyCond;
    }

    /**
     * Example with Id (key), Name and RowNo (generated) on table T: ret[0] is "INSERT INTO
     * T(Id,Name,Creation,LastUpdate) VALUES(:Id,:Name,getDate(),getDate())" and ret[1] is "UPDATE
     * T SET Name=:Name,LastUpdate=getDate() WHERE Id=:Id ".
     */
    public static String[] buildStatements(List list, String tableName) {
        String createStmt = "INSERT INTO " + tableName + "(";
        String updateStmt = "UPDATE " + tableName + " SET ";
        String selectStmt = "SELECT " + joinColumnNames(list) + " FROM " + tableName;
        // Activate and deactivate always add WHERE and need IsActive and LastUpdate columns on the
        // table.
        String deactivateStmt = "UPDATE " + tableName + " SET IsActive=0,LastUpdate=getdate() WHERE " + buildKeyCondition(list);
        String activateStmt = "UPDATE " + tableName + " SET IsActive=1,LastUpdate=getdate() WHERE " + buildKeyCondition(list);
        String selectAllStmt = "SELECT " + tableName + ".* FROM " + tableName;
        for (int i=0; i < list.size(); i++) {
            ColumnDef2 nextDef = ((ColumnDef2)list.get(i));
            if (! nextDef.isGenerated()) {
                createStmt = createStmt + nextDef.getName();
                createStmt = createStmt + ",";
                if (! nextDef.isKey()) {
                    updateStmt = updateStmt + nextDef.getName() + "=:" + nextDef.getName();
                    updateStmt = updateStmt + ",";
                }
            }
        }
        createStmt = createStmt.substring(0, createStmt.length() - 1);
        updateStmt = updateStmt.substring(0, updateStmt.length() - 1);
        // Creation and LastUpdate are always appended, so they must not also appear as
        // non-generated entries in list, or they would be named twice.
        createStmt += ",Creation,LastUpdate) VALUES(";
        for (int i=0; i < list.size(); i++) {
            ColumnDef2 nextDef = ((ColumnDef2)list.get(i));
            if (! nextDef.isGenerated()) {
                createStmt = createStmt + ":" + nextDef.getName();
                createStmt += ",";
            }
        }
        createStmt += "getDate(),getDate())";
        updateStmt += ",LastUpdate=getDate()";
        String updateKeyCond = buildKeyCondition(list);
        // The update gets WHERE only when at least one key column exists.
        if (updateKeyCond.length() > 0)
            updateStmt += " WHERE " + updateKeyCond;

        // Order: insert, update, key select, deactivate, activate, select all.
        String[] ret = new String[6];
        ret[0] = createStmt;
        ret[1] = updateStmt;
        ret[2] = selectStmt;
        ret[3] = deactivateStmt;
        ret[4] = activateStmt;
        ret[5] = selectAllStmt;
        return ret;
    }
}
