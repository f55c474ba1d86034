/*
 * Maps rows of the Kasy table to records held in the inherited value map. Static finders, status
 * updates and counts run parameterized SQL on a connection the caller supplies. detectFeatures
 * probes five optional columns once and stores the result in static flags that every instance
 * shares. populate, the optional getters and setters and markUnregistered read those flags, so
 * detectFeatures has to run before any record is loaded, or those columns are left out without
 * notice. Each static method closes the connection in its finally block only when asked to, so one
 * connection can serve several calls. Status 0 is written by markUnregistered and 1 by
 * markRegistered, and countActive counts rows with Status 1 or 2.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CashRegister extends BaseEntity implements Cloneable {
	/**
	 * The flags are static, so one detection applies to every instance. The code only ever sets
	 * them from false to true and never back.
	 */
	private static boolean hasArchive = false;
	private static boolean hasCommunication = false;
	private static boolean hasAppType = false;
	private static boolean hasVersion = false;
	private static boolean hasDealerNip = false;
	/**
	 * Key column list passed to buildKeyParams and to the SQL builders in save.
	 */
	private String[] primaryKeys = new String[] {"KasaId"};
	private String tableName = "Kasy";
	
	/**
	 * Reads the column names of Kasy and sets a flag for each optional column it finds, matching
	 * the names in lowercase. A DbException propagates and leaves any flags already set as they
	 * are. The connection is still closed when closeDbConnection is true.
	 */
	public static void detectFeatures(DbConnection dbConnection, boolean closeDbConnection) throws DbException {
		try {
			HashSet<String> columns = DbUtil.getColumnNames(dbConnection, "Kasy", false);
			if (columns.contains("ostarchiwum")) {
				hasArchive = true;
			}
			if (columns.contains("ostkomunikacja")) {
				hasCommunication = true;
			}
			if (columns.contains("typaplikacji")) {
				hasAppType = true;
			}
			if (columns.contains("nrwersji")) {
				hasVersion = true;
			}
			if (columns.contains("nipdealera")) {
				hasDealerNip = true;
			}
		} finally {
			if (closeDbConnection) {
			  dbConnection.close();
			}
		}
	}
	
  public CashRegister() {
  	// Starts from an empty ResultMap so that populate sets up the value map and its original
  	// values the same way as for a loaded row.
  	populate(new ResultMap());
  }
  
  public CashRegister(DataRecord dr) {
    populate(dr);
  }
  
  public void setKasaId(Integer KasaId) {
  	setValue("KasaId", KasaId);
  }
  
  public Integer getKasaId() {
  	return getInteger("KasaId");
  }
  /**
   * Alias for getKasaId.
   */
  public Integer getId() { return getKasaId(); }
  
  public void setDeviceNumber(String deviceNumber) {
  	setValue("NrUrzadzenia", deviceNumber);
  }
  
  public String getDeviceNumber() {
  	return getString("NrUrzadzenia");
  }
  
  public void setDbId(Integer dbId) {
  	setValue("DbId", dbId);
  }
  
  public Integer getDbId() {
  	return getInteger("DbId");
  }
  
  /**
   * Set once the register has been reserved or registered. findUnregisteredByDeviceNumber looks
   * only for rows where it is null.
   */
  public DateTimeValue getRegisteredDate() {
  	return getDate("Zarejestrowana");
  }
  
  public void setDeviceId(String deviceId) {
  	setValue("IdUrzadzenia", deviceId);
  }
  
  public String getDeviceId() {
  	return getString("IdUrzadzenia");
  }
  
  public void setUniqueEcrNumber(String ecrNumber) {
  	setValue("NumerUnikatowyEcr", ecrNumber);
  }
  
  public String getUniqueEcrNumber() {
  	return getString("NumerUnikatowyEcr");	
  }
  
  public void setDbKasaId(Integer dbKasaId) {
  	setValue("DbKasaId", dbKasaId);
  }
  
  public Integer getDbKasaId() {
  	return getInteger("DbKasaId");
  }
  /**
   * Alias for getDbKasaId.
   */
  public Integer getPosId() { return getDbKasaId(); }
   
  /**
   * markUnregistered writes 0 and markRegistered writes 1. countActive counts both 1 and 2.
   */
  public void setStatus(Integer status) {
  	setValue("Status", status);
  }
  
  public Integer getStatus() {
  	return getInteger("Status");
  }
  
  public void setLastArchive(DateTimeValue lastArchive) {
  	// Does nothing when the OstArchiwum column was not detected, so the value never reaches save.
  	if (hasArchive) {
  	  setDate("OstArchiwum", lastArchive);
  	}
  }
  
  public void setLastCommunication(DateTimeValue lastCommunication) {
  	if (hasCommunication) {	
  	  setDate("OstKomunikacja", lastCommunication);
  	}
  }
  
  public String getAppType() {
  	// Returns null without reading when TypAplikacji was not detected, so null can mean either
  	// that the column is missing or that the value is empty.
  	if (!hasAppType) {
  		return null;
  	}
  	return getString("TypAplikacji");
  }
  
  public void setAppType(String appType) {
  	if (hasAppType) {
  	  setValue("TypAplikacji", appType);
  	}
  }
  /**
   * Alias for setAppType, with the same column guard.
   */
  public void setApplicationType(String appType) { setAppType(appType); }
  //Kasa zajmuje miejsce w limicie kas konta (Status 2)
  public void markReserved() {
  	// Only stamps the registration date with the current time. Status is not changed here.
  	setDate("Zarejestrowana", DateUtils.now());
  }
  
  public String getVersion() {
  	if (!hasVersion) {
  		return null;
  	}
  	return getString("NrWersji");
  }
  
  public void setVersion(String version) {
  	if (hasVersion) {	
  	  setValue("NrWersji", version);
  	}
  }
  
  public void setDealerNip(String dealerNip) {
  	if (hasDealerNip) {
  	  setValue("NipDealera", dealerNip);
  	}
  }
   	
  /**
   * Resets the value map and reads each column from dr. Optional columns are read only when their
   * flag is set, so a record built before detectFeatures runs lacks them. initOriginalValues comes
   * last so that the loaded values are recorded as the original ones.
   */
  private void populate(DataRecord dr) {
  	values = new HashMap<>();
  	readInt("KasaId", dr);
  	readString("NrUrzadzenia", dr);
  	readInt("DbId", dr);
  	readDate("Zarejestrowana", dr, true);
  	readString("IdUrzadzenia", dr);
  	readString("NumerUnikatowyEcr", dr);
  	readInt("DbKasaId", dr);
  	readInt("Status", dr);
  	if (hasArchive) {
  	  readDate("OstArchiwum", dr);
  	}
  	if (hasCommunication) {
  	  readDate("OstKomunikacja", dr);
  	}
  	if (hasAppType) {
  	  readString("TypAplikacji", dr);
  	}
  	if (hasVersion) {
  	  readString("NrWersji", dr);
  	}
  	if (hasDealerNip) {
  	  readString("NipDealera", dr);
  	}
  	initOriginalValues();
  }
  
  /**
   * Looks up one row by primary key and returns null when nothing matches. Any Throwable is
   * rethrown as a plain Exception that carries the same message and keeps the cause.
   */
  public static CashRegister findByKasaId(DbConnection dbConnection, int kasaId, boolean closeDbConnection) throws Exception {
    CashRegister rec = null;
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from Kasy where KasaId = :dKasaId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dKasaId", kasaId));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new CashRegister(dr);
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
 
  /**
   * Finds a register by the pair DbId and DbKasaId. Returns null if no row matches.
   */
  public static CashRegister findByDbIdAndDbKasaId(DbConnection dbConnection, int dbId, int dbKasaId, boolean closeDbConnection) throws Exception {
    CashRegister rec = null;
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from Kasy where DbId = :dDbId and DbKasaId = :dDbKasaId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dDbId", dbId));
      params.add(DbUtil.param("dDbKasaId", dbKasaId));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new CashRegister(dr);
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
  
  public static CashRegister findUnregisteredByDeviceNumber(DbConnection dbConnection, int dbId, String deviceNumber, boolean closeDbConnection) throws Exception {
    CashRegister rec = null;
    try {
      ArrayList params;  // zmienna robocza

      // Status 0 is put into the SQL text as a literal rather than bound as a parameter. Together
      // with a null Zarejestrowana, this matches rows that were never registered or were reset by
      // markUnregistered.
      String sql = "select * from Kasy where DbId = :dDbId and NrUrzadzenia = :dNrUrzadzenia and Zarejestrowana is null and Status = "+Integer.toString(0);
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dDbId", dbId));
      params.add(DbUtil.param("dNrUrzadzenia", deviceNumber));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new CashRegister(dr);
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
  
  // Szuka kasy po dbId i unikatowym numerze ECR - zwraca kasę o najmniejszym ID ze wszystkich znalezionych
  public static CashRegister findByDbIdAndUniqueEcr(DbConnection dbConnection, int dbId, String uniqueEcr, boolean closeDbConnection) throws Exception {
    CashRegister rec = null;
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from Kasy where DbId = :dDbId and NumerUnikatowyEcr = :dNrUnikatowy order by KasaId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dDbId", dbId));
      params.add(DbUtil.param("dNrUnikatowy", uniqueEcr));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new CashRegister(dr);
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
  
  // Szuka kasy po dbId i unikatowym identyfikatorze - zwraca kasę o najmniejszym ID ze wszystkich znalezionych
  public static CashRegister findByDbIdAndDeviceId(DbConnection dbConnection, int dbId, String deviceId, boolean closeDbConnection) throws Exception {
    CashRegister rec = null;
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from Kasy where DbId = :dDbId and IdUrzadzenia = :dIdUrzadzenia order by KasaId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dDbId", dbId));
      params.add(DbUtil.param("dIdUrzadzenia", deviceId));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new CashRegister(dr);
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
  
  //Oznacza kasę jako zarejestrowaną i ustawia jej status
  //aktualizuje identyfikator urządzenia i nr unikatowy ECR
  public static void markRegistered(DbConnection dbConnection, int kasaId, String deviceId, String uniqueEcr, boolean closeDbConnection) throws Exception {
    try {
      String sql; //zmienna robocza
      ArrayList params; //zmienna robocza
 
      // getdate() stamps the time from the database server's clock. Status is bound as 1, and the
      // device id and ECR number are overwritten with the values passed in.
      sql = "update Kasy set Zarejestrowana = getdate(), Status = :dStatus, IdUrzadzenia=:dIdUrzadzenia, NumerUnikatowyEcr=:dNumerUnikatowyEcr where KasaId = :dKasaId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dKasaId", kasaId));
      params.add(DbUtil.param("dStatus", 1));
      params.add(DbUtil.param("dIdUrzadzenia", deviceId));
      params.add(DbUtil.param("dNumerUnikatowyEcr", uniqueEcr));
      DbUtil.execute(dbConnection, sql, params, "", false);
    } catch (Throwable e) {
    	// On failure, an active transaction on this connection is rolled back before the error is
    	// rethrown, so work done earlier in the same transaction is undone as well.
    	if (dbConnection.isTransactionActive()) {
    	  dbConnection.rollback();
    	}
    	throw new Exception(e.getMessage(), e);
    } finally {
      if (closeDbConnection) {
        dbConnection.close();
      }
    }
  }
  
  //Oznacza kasę jako nie zarejestrowaną i ustawia jej status
  public static void markUnregistered(DbConnection dbConnection, int kasaId, boolean closeDbConnection) throws Exception {
    try {
      String sql; //zmienna robocza
      ArrayList params; //zmienna robocza
 
      // Optional columns are added only when they were detected, so the statement never names a
      // missing column. For example, with hasVersion true and hasAppType false, the SET list ends
      // with ", NrWersji = null". DbKasaId is also cleared.
      sql = "update Kasy set Zarejestrowana = null, DbKasaId = null, Status = :dStatus" + (hasVersion ? ", NrWersji = null" : "") + (hasAppType ? ", TypAplikacji = null" : "") + "  where KasaId = :dKasaId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dKasaId", kasaId));
      params.add(DbUtil.param("dStatus", 0));
      DbUtil.execute(dbConnection, sql, params, "", false);
    } catch (Throwable e) {
    	if (dbConnection.isTransactionActive()) {
    	  dbConnection.rollback();
    	}
    	throw new Exception(e.getMessage(), e);
    } finally {
      if (closeDbConnection) {
        dbConnection.close();
      }
    }
  }
  
  // szuka pierwszej kasy o zadanym numerze urządzenia, która nie jest wyrejestrowana
  public static CashRegister findRegisteredByDeviceNumber(DbConnection dbConnection, int dbId, String deviceNumber, boolean closeDbConnection) throws Exception {
    CashRegister rec = null;
    try {
      ArrayList params;  // zmienna robocza

      // The reverse of findUnregisteredByDeviceNumber: the registration date is set and Status is
      // anything but 0, for example 1 or 2.
      String sql = "select * from Kasy where DbId = :dDbId and NrUrzadzenia = :dNrUrzadzenia and Zarejestrowana is not null and Status <> "+Integer.toString(0);
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dDbId", dbId));
      params.add(DbUtil.param("dNrUrzadzenia", deviceNumber));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new CashRegister(dr);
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
  
  /**
   * Counts the registers of one database whose Status is 1 or 2. Returns 0 when no row comes back
   * or when the count column is null.
   */
  public static int countActive(DbConnection dbConnection, int dbId, boolean closeDbConnection) throws Exception {
  	int iRv = 0;
  	try {
    	String sql;
    	ArrayList params;
    	
    	sql = "select count(*) as ilosc from Kasy where DbId = :dDbId and Status in (:dStatus1, :dStatus2)";
    	params = DbUtil.newParamList();
    	params.add(DbUtil.param("dDbId", dbId));
    	params.add(DbUtil.param("dStatus1", 1));
    	params.add(DbUtil.param("dStatus2", 2));
    	DataRecord record = DbUtil.selectOne(dbConnection, sql, params, null, false);
    	if (record != null && record.get("ilosc") != null) {
        iRv = record.getInt("ilosc");
      }
  	} catch (Throwable e) {
  		throw new Exception(e.getMessage(), e);
  	} finally {
      if (closeDbConnection) {
        dbConnection.close();
      }
  	}
  	return iRv;
  }
  
  /**
   * Counts the registers of the database that have the given TypAplikacji and a Status other than
   * 0.
   */
  public static int countByAppType(DbConnection dbConnection, int dbId, String appType, boolean closeDbConnection) throws Exception {
  	int iRv = 0;
  	try {
    	String sql;
    	ArrayList params;
    	
    	sql = "select count(*) as ilosc from Kasy where DbId = :dDbId and Status<>:dStatus and TypAplikacji=:dTypAplikacji";
    	params = DbUtil.newParamList();
    	params.add(DbUtil.param("dDbId", dbId));
    	params.add(DbUtil.param("dStatus", 0));
    	params.add(DbUtil.param("dTypAplikacji", appType));
    	DataRecord record = DbUtil.selectOne(dbConnection, sql, params, null, false);
    	if (record != null && record.get("ilosc") != null) {
        iRv = record.getInt("ilosc");
      }
  	} catch (Throwable e) {
  		throw new Exception(e.getMessage(), e);
  	} finally {
      if (closeDbConnection) {
        dbConnection.close();
      }
  	}
  	return iRv;
  }
 
	/**
	 * When createTransaction is true, a non-null KasaId is checked with a select, and the row is
	 * updated if it exists. Otherwise, and always when the flag is false, a row is inserted, and
	 * the identity value it returns becomes the new KasaId unless it is -1. acceptChanges runs
	 * only after a successful write. A failure propagates as DbException, and the connection is
	 * still closed when requested.
	 */
	public void save(boolean createTransaction, DbConnection dbConnection, boolean closeDbConnection) throws DbException {
	  try {
	  	if (createTransaction) {
	  		ArrayList params;
	  		
	  		// The key parameters are built once and serve both the existence check and the update.
	  		params = buildKeyParams(true, primaryKeys);
	  		String sql = "select KasaId from " + tableName + " where KasaId = :dKasaId";
	  		boolean exists = false;
	  		// A null KasaId skips the select, so the record goes straight to insert.
	  		if (this.getKasaId() != null) {
	  			DataRecord rec = DbUtil.selectOne(dbConnection, sql, params, null, false);
	  			if (rec != null) {
	  				exists = true;
	  			}
	  		}
	  		if (exists) {
	  			// UPDATE
	  			sql = buildUpdateSql(true, tableName, primaryKeys, new String[] {});
	  			DbUtil.execute(dbConnection, sql, params, "", false);
	  		} else {
	  			// INSERT
	  			sql = buildInsertSql(tableName, new String[] {}, primaryKeys);
	  			int id = DbUtil.execute(dbConnection, sql, buildParams(false), dbConnection.getIdentityQuery(), false);
	  			// -1 means no identity value came back, so the current KasaId is kept.
	  			if (id != -1) {
	  				this.setKasaId(id);
	  			}
	  		}
	  	} else {
	  		// INSERT
	  		String sql = buildInsertSql(tableName, new String[] {}, primaryKeys);
	  		int id = DbUtil.execute(dbConnection, sql, buildParams(false), dbConnection.getIdentityQuery(), false);
	  		if (id != -1) {
	  			this.setKasaId(id);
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
  	// Builds a new instance through the no-argument constructor, then copies this object's values
  	// into the new instance's map.
  	CashRegister o = new CashRegister();
  	super.copyValuesTo(o.values);
  	return o;
  }
}
