/*
 * Maps one row of the Scserwery table, looked up by ScsId, and exposes Url and, when the column
 * exists, Url2. The presence of Url2 is a static flag set by detectUrl2Support. That method has to
 * run before records are loaded, because populate reads Url2 only when the flag is set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ScsServer extends BaseEntity implements Cloneable {
	private static boolean hasUrl2 = false;
	private String[] primaryKeys = new String[] {"ScsId"};
	private static String tableName = "Scserwery";
	
	/**
	 * Prints a DbException and swallows it, leaving hasUrl2 false. The static tableName supplies
	 * the table whose columns are checked.
	 */
	public static void detectUrl2Support(DbConnection dbConnection, boolean closeDbConnection) {
		try {
			// sprawdzenie czy tabela posiada kolumnę url2
			HashSet<String> columns = DbUtil.getColumnNames(dbConnection, tableName, false);
			if (columns.contains("url2")) {
				hasUrl2 = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			if (closeDbConnection) {
			  dbConnection.close();
			}
		}
	}
	/**
	 * Delegates to detectUrl2Support with the same arguments.
	 */
	public static void detectSupport(DbConnection dbConnection, boolean closeDbConnection) { detectUrl2Support(dbConnection, closeDbConnection); }
		
  public ScsServer() {
  	populate(new ResultMap());
  }
  
  public ScsServer(DataRecord dr) {
    populate(dr);
  }
  
  public String getUrl() {
  	return getString("Url");
  }

  public String getUrl2() {
  	// Returns null when the column was not detected, without looking at the value map.
  	if (!hasUrl2) {
  		return null;
  	}
  	return getString("Url2");
  }
  
  private void populate(DataRecord dr) {
  	values = new HashMap<>();
  	readInt("ScsId", dr);
  	readString("Nazwa", dr);
  	readString("Url", dr);
  	readInt("Domyslny", dr);
  	// Reads Url2 only when detected, so a record loaded before detection never holds Url2.
  	if (hasUrl2) {
  	  readString("Url2", dr);
  	}
  	initOriginalValues();
  }
  
  /**
   * Returns null if no row has this ScsId. Failures are rethrown as plain Exception, and the
   * connection is closed when requested.
   */
  public static ScsServer findByScsId(DbConnection dbConnection, int scsId, boolean closeDbConnection) throws Exception {
    ScsServer rec = null;
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from Scserwery where ScsId = :dScsId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dScsId", scsId));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new ScsServer(dr);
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
  	ScsServer o = new ScsServer();
  	super.copyValuesTo(o.values);
  	return o;
  }

}
