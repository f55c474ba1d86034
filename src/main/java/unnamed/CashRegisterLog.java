/*
 * Writes entries to the KasyHistoria table. Each entry holds an operation code with a register's
 * KasaId, DbId, DbKasaId, device number, device id and ECR number. Instances start empty and are
 * filled through setters before save. save follows the same insert-or-update path as CashRegister,
 * except that Data is passed to the SQL builders as a timestamp column.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class CashRegisterLog extends BaseEntity implements Cloneable {
	private String[] primaryKeys = new String[] {"KhId"};
	/**
	 * Passed to buildUpdateSql and buildInsertSql as their timestamp-column argument.
	 */
	private String[] timestampColumns = new String[] {"Data"};
	private String tableName = "KasyHistoria";
  
  public CashRegisterLog() {
  	// The only constructor passes an empty ResultMap, so every column starts unset until a setter
  	// fills it.
  	populate(new ResultMap());
  }
  
  public void setKhId(Integer khId) {
  	setValue("KhId", khId);
  }
  
  public Integer getKhId() {
  	return getInteger("KhId");
  }
  
  public void setOperation(Integer operation) {
  	setValue("Operacja", operation);
  }
  
  public void setDbId(Integer dbId) {
  	setValue("DbId", dbId);
  }
  
  public void setKasaId(Integer KasaId) {
  	setValue("KasaId", KasaId);
  }
  
  public void setDeviceNumber(String deviceNumber) {
  	setValue("NrUrzadzenia", deviceNumber);
  }
  
  public void setDbKasaId(Integer dbKasaId) {
  	setValue("DbKasaId", dbKasaId);
  }
  
  public void setDeviceId(String deviceId) {
  	setValue("IdUrzadzenia", deviceId);
  }
  
  public void setUniqueEcrNumber(String uniqueEcrNumber) {
  	setValue("NumerUnikatowyEcr", uniqueEcrNumber);
  }
  
  /**
   * Reads Data along with the other columns, but no setter is provided for it.
   */
  private void populate(DataRecord dr) {
  	values = new HashMap<>();
  	readInt("KhId", dr);
  	readDate("Data", dr, true);
  	readInt("Operacja", dr);
  	readInt("DbId", dr);
  	readInt("KasaId", dr);
  	readString("NrUrzadzenia", dr);
  	readString("IdUrzadzenia", dr);
  	readString("NumerUnikatowyEcr", dr);
  	readInt("DbKasaId", dr);
  	initOriginalValues();
  }
	
	/**
	 * The update runs only when a non-null KhId already exists in the table. Every other case
	 * inserts a row, and KhId is taken from the identity query result unless that result is -1.
	 * acceptChanges follows the write, and the connection is closed when requested, even on
	 * failure.
	 */
	public void save(boolean createTransaction, DbConnection dbConnection, boolean closeDbConnection) throws DbException {
	  try {
	  	if (createTransaction) {
	  		ArrayList params;
	  		
	  		params = buildKeyParams(true, primaryKeys);
	  		String sql = "select KhId from " + tableName + " where KhId = :dKhId";
	  		boolean exists = false;
	  		if (this.getKhId() != null) {
	  			DataRecord rec = DbUtil.selectOne(dbConnection, sql, params, null, false);
	  			if (rec != null) {
	  				exists = true;
	  			}
	  		}
	  		if (exists) {
	  			// UPDATE
	  			sql = buildUpdateSql(true, tableName, primaryKeys, timestampColumns);
	  			DbUtil.execute(dbConnection, sql, params, "", false);
	  		} else {
	  			// INSERT
	  			sql = buildInsertSql(tableName, timestampColumns, primaryKeys);
	  			int id = DbUtil.execute(dbConnection, sql, buildParams(false), dbConnection.getIdentityQuery(), false);
	  			if (id != -1) {
	  				this.setKhId(id);
	  			}
	  		}
	  	} else {
	  		// INSERT
	  		String sql = buildInsertSql(tableName, timestampColumns, primaryKeys);
	  		int id = DbUtil.execute(dbConnection, sql, buildParams(false), dbConnection.getIdentityQuery(), false);
	  		if (id != -1) {
	  			this.setKhId(id);
	  		}
	  	}
			// po zapisaniu do BD zapisuje w swojej strukturze dane jakie są w BD
			acceptChanges();
	  } finally {
	    if (closeDbConnection) {
	      dbConnection.close();	
	    }
	  }
	}
	
	//Wynikiem jest kopia obiektu
  public Object clone() {
  	// Builds a new instance and copies this object's values into its map.
  	CashRegisterLog o = new CashRegisterLog();
  	super.copyValuesTo(o.values);
  	return o;
  }

}
