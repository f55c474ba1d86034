/*
 * Maps one row of the Rdbms table, looked up by RdbmsId, and exposes its Url and Typ columns.
 * clone returns a separate instance holding the same values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseServer extends BaseEntity implements Cloneable {
	
	public static int TYPE_ONE = 1;
	public static int TYPE_TWO = 2;
	
	private String[] primaryKeys = new String[] {"RdbmsId"};
	private String tableName = "Rdbms";
	
  public DatabaseServer() {
  	populate(new ResultMap());
  }
  
  public DatabaseServer(DataRecord dr) {
    populate(dr);
  }
  
  public String getUrl() {
  	return getString("Url");
  }
  /**
   * Alias that returns the Url column unchanged.
   */
  public String getHost() { return getUrl(); }
  
  public Integer getType() {
  	return getInteger("Typ");
  }
  
  /**
   * Nazwa is read into the value map but has no getter.
   */
  private void populate(DataRecord dr) {
  	values = new HashMap<>();
  	readInt("RdbmsId", dr);
  	readString("Nazwa", dr);
  	readString("Url", dr);
  	readInt("Typ", dr);
  	initOriginalValues();
  }
  
  /**
   * Returns null when no row has this id. Any Throwable is wrapped in a plain Exception, and the
   * connection is closed in finally when closeDbConnection is true.
   */
  public static DatabaseServer findByRdbmsId(DbConnection dbConnection, int rdbmsId, boolean closeDbConnection) throws Exception {
    DatabaseServer rec = null;
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from Rdbms where RdbmsId = :dRdbmsId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dRdbmsId", rdbmsId));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new DatabaseServer(dr);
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
  	DatabaseServer o = new DatabaseServer();
  	super.copyValuesTo(o.values);
  	return o;
  }

}
