/*
 * Maps rows of the Miasto table to a record held in the base class's value map, and provides
 * static queries on that table. The static methods check for changes since a date, page through
 * changed rows by id, look up an id by name and cache whether the table exists. Methods taking $c
 * and $ac close the connection in a finally block when $ac is true. save either inserts, or checks
 * for an existing id and then updates or inserts, and stores a generated id back into MId.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class CityRecord extends BaseEntity implements Cloneable {


  /**
   * Set only by checkTableExists and false until that call succeeds.
   */
  private static boolean tableExists = false;




  private String[] idColumns = {
          "MId"};


  private String[] changeColumns = {
          "Zmiana"};
  private String tableName = "Miasto";


  public CityRecord () {

    // Runs the same load path used for a real row, starting from an empty ResultMap.
    fillFromRow(new ResultMap());
  }



  public static boolean hasChangedSince (DateTimeValue paramDate, DbConnection $c, boolean $ac)
          throws DbException {


    // Returns true when at least one row has Zmiana on or after the date. SQL Server style TOP 1
    // is the default, and MySQL and PostgreSQL use LIMIT 1 instead.
    String sqlRecord = "select top 1 * from Miasto where Zmiana>=? ";
    if (($c).getDbType() == DbType.MYSQL) {
      sqlRecord = "select * from Miasto where Zmiana>=? limit 1";
    } else if (($c).getDbType() == DbType.POSTGRESQL) {
      sqlRecord = "select * from Miasto where Zmiana>=? limit 1";
    }

    ArrayList sqlArgs = DataSourceFactory.newParamList ();
    sqlArgs.add(DataSourceFactory.param(1,paramDate));
    try {
      DataRecord sqlResult = DataSourceFactory.querySingle($c, sqlRecord, sqlArgs, null, $ac);
      boolean $result = false;
      if (sqlResult != null) $result = true;
      return $result;
    } catch (Throwable $ex) {
      // Any failure is rethrown as DbException, and the finally block still closes the connection
      // when $ac is true.
      throw new DbException($ex.getMessage(), $ex);
    } finally {
      if ($ac) {
        $c.close();
      }
    }
  }



  /**
   * Reads up to the given number of cities changed since the given date, ordered by id and starting after lastId.
   */
  public static ResultCursor findChangedSince (DateTimeValue paramDate, int lastId, int limit, DbConnection $c, boolean $ac) {
    // This is keyset paging: pass the largest MId of the previous page as lastId to get the next
    // page. With limit 50, SQL Server gets "SELECT top 50 *", while MySQL and PostgreSQL get
    // "SELECT *" with "limit 50" appended.
    String sqlSelect = "SELECT top " + Integer.toString(limit) + " * ";
    if ($c.getDbType() == DbType.MYSQL || $c.getDbType() == DbType.POSTGRESQL) {
      sqlSelect = "SELECT * ";
    }
    String sqlRecord = sqlSelect + " FROM Miasto WHERE Zmiana>=:dZmiana AND MId>:dLastMiastoId ORDER BY MId ";
    if ($c.getDbType() == DbType.MYSQL || $c.getDbType() == DbType.POSTGRESQL) {
      sqlRecord = sqlRecord + " limit " + Integer.toString(limit);
    }
    ArrayList sqlArgs = DbUtil.newParamList ();
    sqlArgs.add(DbUtil.intParam("dLastMiastoId",lastId));
    sqlArgs.add(DbUtil.dateParam("dZmiana",paramDate));
    return DbUtil.query($c, sqlRecord, sqlArgs, (QueryOptions) null, $ac);
  }




  public static boolean isTableExists () {
    return tableExists;
  }




  public static void checkTableExists (DbConnection $c, boolean $ac) {
    try {
      tableExists = DbUtil.tableExists("Miasto", $c, $ac);
    } catch (Throwable $ex) {
      // A failure is only printed, which leaves tableExists at its previous value.
      $ex.printStackTrace();
    } finally {
      if ($ac) {
        $c.close();
      }
    }
  }




  public static Integer findIdByName (DbConnection $c, String paramNazwa, boolean $ac) {
    Integer $id = null;
    // DbException and JsonException are swallowed, so null means either no city with that name or
    // a failed query.
    try {
      String sqlRecord = "select * from Miasto where Nazwa = :dNazwa";
      ArrayList sqlArgs = DbUtil.newParamList ();
      sqlArgs.add(DbUtil.stringParam("dNazwa",paramNazwa));
      // Passes false instead of $ac, so the connection is closed only in the finally block.
      DataRecord sqlResult = DbUtil.querySingle($c, sqlRecord, sqlArgs, null, false);
      if (sqlResult != null) $id = sqlResult.getInt("MId");
    } catch (DbException e) {
    } catch (JsonException e) {
    } finally {
      if ($ac) { $c.close(); };
    }
    return $id;
  }
  public void setId (Integer value) {
    setIntValue("MId", value);
  }

  public Integer getId () {
    return getIntValue("MId");
  }

  /**
   * Name
   */
  public void setName (String value) {
    setStringValue("Nazwa", value);
  }

  /**
   * Default
   */
  public void setDefault (Integer value) {
    setIntValue("Domyslne", value);
  }

  /**
   * Activity
   */
  public void setActive (Integer value) {
    setIntValue("Aktywny", value);
  }

  private void fillFromRow (DataRecord src) {
    values = new HashMap();
    readInt("MId", src);
    readString("Nazwa", src);
    readIntField("Domyslne", src, false);
    readIntField("Aktywny", src, false);
    readDateTime("Zmiana", src);
    afterLoad();
  }

  public void save (boolean insertIfNotExists, DbConnection $c, boolean $ac)
          throws DbException {
    try {

      if (insertIfNotExists) {
        // The key parameters are built once and reused by both the existence check and the update.
        ArrayList params = buildKeyParams(true, idColumns);

        String sqlQuery = "select MId from " + tableName + " where MId = :dMId";
        boolean exists = false;

        // A record without an id is never looked up and always goes to the insert branch.
        if (getId() != null) {
          DataRecord $row = DbUtil.querySingle($c, sqlQuery, params, null, false);
          if ($row != null) {
            exists = true;
          }
        }

        if (exists) {
          DbUtil.executeUpdate($c, buildUpdateSql(true, tableName, idColumns, changeColumns), params, "", false);
        } else {
          String insertedRowsExpr = "";
          // Only SQL Server gets the extra prefix before the insert statement.
          if ($c.getDbType() == DbType.MS_SQL_SERVER) {
            insertedRowsExpr = buildInsertPrefix(tableName, idColumns, true);
          }

          int newId = DbUtil.executeUpdate($c, insertedRowsExpr + buildInsertSql(tableName, changeColumns, idColumns), buildParams(false), $c.getIdentityQuery(), false);
          // A result of -1 means no generated id came back, and an id that is already set is kept.
          if (newId != -1 && getId() == null) {
            setId(newId);
          }
        }
      } else {
        String insertedRowsExpr = "";
        if ($c.getDbType() == DbType.MS_SQL_SERVER) {
          insertedRowsExpr = buildInsertPrefix(tableName, idColumns, true);
        }

        int newId = DbUtil.executeUpdate($c, insertedRowsExpr + buildInsertSql(tableName, changeColumns, idColumns), buildParams(false), $c.getIdentityQuery(), false);
        if (newId != -1 && getId() == null) {
          setId(newId);
        }
      }
      // Reached only when the statement succeeded, while the connection is closed either way.
      afterSave();
    } finally {
      if ($ac) {
        $c.close();
      }
    }

  }

  @Override
  public Object clone() {
    CityRecord $out = new CityRecord();
    // The new record starts from the empty-row state and then receives this record's values.
    super.copyValuesTo($out.values);
    return $out;
  }
}
