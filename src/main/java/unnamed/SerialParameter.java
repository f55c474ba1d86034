/*
 * Maps rows of the SerialParam table. Each row is keyed by DbId, group and name and holds a string
 * value and a protection flag. Finders load either every parameter of one database or a single
 * parameter by its full three-part key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class SerialParameter extends BaseEntity implements Cloneable, SerialParam {
	private String[] primaryKeys = new String[] {"DbId", "Grupa", "Nazwa"};
	private String tableName = "SerialParam";
	
  public SerialParameter() {
  	populate(new ResultMap());
  }
  
  public SerialParameter(DataRecord dr) {
    populate(dr);
  }
  
  public String getGroup() {
  	return getString("Grupa");
  }
  
  public String getName() {
  	return getString("Nazwa");
  }
  
  public String getValue() {
  	return getString("Wartosc");
  }
  
  public Integer getProtectedFlag() {
  	return getInteger("CzyChroniony");
  }
  /**
   * Any nonzero flag counts as protected: 1 gives true and 0 gives false. The CzyChroniony value
   * must be non-null.
   */
  public boolean isProtected() { return getProtectedFlag().intValue() != 0; }
  
  private void populate(DataRecord dr) {
  	values = new HashMap<>();
  	readInt("DbId", dr);
  	readString("Grupa", dr);
  	readString("Nazwa", dr);
  	readString("Wartosc", dr);
  	readInt("CzyChroniony", dr);
  	initOriginalValues();
  }
  
  /**
   * Turns each row of the cursor into a SerialParameter, in the order the rows arrive. Returns an
   * empty list, not null, when no row matches. The cursor is closed after the loop.
   */
  public static ArrayList<SerialParameter> findAllByDbId(DbConnection dbConnection, int dbId, boolean closeDbConnection) throws Exception {
    ArrayList<SerialParameter> coll = new ArrayList<SerialParameter>();
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from SerialParam where DbId = :dDbId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dDbId", dbId));
      ResultCursor cursor = DbUtil.select(dbConnection, sql, params, (QueryOptions)null, false);

      while (cursor.next()) {
        SerialParameter rec = new SerialParameter(cursor.getRecord());
        coll.add(rec);
      }
      cursor.close();
    } catch (Throwable e) {
    	throw new Exception(e.getMessage(), e);
    } finally {
      if (closeDbConnection) {
        dbConnection.close();
      }
    }
    return coll;
  }
  
  /**
   * Uses the whole composite key, so at most one row is expected. Returns null when none matches.
   */
  public static SerialParameter findByDbIdGroupName(DbConnection dbConnection, int dbId, String group, String name, boolean closeDbConnection) throws Exception {
    SerialParameter rec = null;
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from SerialParam where DbId = :dDbId and Grupa = :dGrupa and Nazwa = :dNazwa";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dDbId", dbId));
      params.add(DbUtil.param("dGrupa", group));
      params.add(DbUtil.param("dNazwa", name));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new SerialParameter(dr);
      }
    } catch (Throwable e) {
    	throw new Exception(e.getMessage(), e);
    } finally {
      if (closeDbConnection) {
        dbConnection.close();
      }
    }
    return rec;
  }

	//Wynikiem jest kopia obiektu
  public Object clone() {
  	SerialParameter o = new SerialParameter();
  	super.copyValuesTo(o.values);
  	return o;
  }

}
