/*
 * Maps one row of the Pclserwery table, looked up by PclsId, a value that DatabaseConfig.getPclsId
 * returns. Only Url has a getter, although Nazwa and Domyslny are also read into the value map.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class PclServer extends BaseEntity implements Cloneable {
	private String[] primaryKeys = new String[] {"PclsId"};
	private static String tableName = "Pclserwery";
  
  public PclServer() {
  	populate(new ResultMap());
  }
  
  public PclServer(DataRecord dr) {
    populate(dr);
  }
  
  public String getUrl() {
  	return getString("Url");
  }

  private void populate(DataRecord dr) {
  	values = new HashMap<>();
  	readInt("PclsId", dr);
  	readString("Nazwa", dr);
  	readString("Url", dr);
  	readInt("Domyslny", dr);
  	initOriginalValues();
  }
  
  /**
   * Returns null when no row matches. Errors are rewrapped as Exception, and the connection is
   * closed in finally only when requested.
   */
  public static PclServer findByPclsId(DbConnection dbConnection, int pclsId, boolean closeDbConnection) throws Exception {
    PclServer rec = null;
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from Pclserwery where PclsId = :dPclsId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dPclsId", pclsId));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new PclServer(dr);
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
  	PclServer o = new PclServer();
  	super.copyValuesTo(o.values);
  	return o;
  }
}
