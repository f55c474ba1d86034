/*
 * Loads rows of the BazyDanych table. This code only reads these records: finders return a single
 * record, and getters expose its name, serial number, related server ids and active state.
 * detectPclsSupport has to run before loading, because both populate and getPclsId check its
 * static flag. decryptPassword is a separate static helper that decrypts a stored password through
 * PasswordCipher.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class DatabaseConfig extends BaseEntity implements Cloneable {
	private static boolean pclsSupported = false;
	private String[] primaryKeys = new String[] {"DbId"};
	private String tableName = "BazyDanych";
	
	/**
	 * Unlike CashRegister.detectFeatures, this method prints a DbException and swallows it. The
	 * flag then stays false and the caller sees no error.
	 */
	public static void detectPclsSupport(DbConnection dbConnection, boolean closeDbConnection) {
		try {
			// sprawdzenie czy tabela BazyDanych posiada kolumnę PclsId
			HashSet<String> columns = DbUtil.getColumnNames(dbConnection, "BazyDanych", false);
			if (columns.contains("pclsid")) {
				pclsSupported = true;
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
	 * Calls PasswordCipher.crypt with a fixed passphrase and the key name ExchangePassword in
	 * upper case. The returned bytes become a String in the platform default charset, and
	 * surrounding whitespace is trimmed. Any exception is rethrown as CipherException with the
	 * same message.
	 */
	public static String decryptPassword(String encryptedPassword) throws CipherException {
		try {
			return new String(PasswordCipher.crypt(true, "CIPHER_PASSPHRASE_PLACEHOLDER", "ExchangePassword".toUpperCase(), encryptedPassword)).trim();
		} catch (Exception e) {
			throw new CipherException(e.getMessage(), e);
		}
	}
	
  public DatabaseConfig() {
  	populate(new ResultMap());
  }
  
  public DatabaseConfig(DataRecord dr) {
    populate(dr);
  }
  
  public Integer getDbId() {
  	return getInteger("DbId");
  }
  public Integer getId() { return getDbId(); }
  public String getName() {
  	return getString("Nazwa");
  }

  
  public String getSerialNumber() {
  	return getString("NrSeryjny");
  }
  
  public String getScsPassword() {
  	return getString("HasloScs");
  }
  
  public Integer getRdbmsId() {
  	return getInteger("RdbmsId");
  }
  /**
   * Alias for getRdbmsId.
   */
  public Integer getServerId() { return getRdbmsId(); }
  
  public DateTimeValue getSerialChangeDate() {
  	return getDate("ZmianaSerial");
  }
  
  public Integer getActive() {
  	return getInteger("Aktywny");
  }
  
  public Integer getScsId() {
  	return getInteger("ScsId");
  }

  public Integer getPclsId() {
  	// Returns null when the PclsId column was not detected, even if the row holds a value.
  	if (!pclsSupported) {
  		return null;
  	}
  	return getInteger("PclsId");
  }
  
  /**
   * Also reads TaskAgent, Aktywowany, AppsId and KlientId, which have no getters here. PclsId is
   * read only when its flag is set.
   */
  private void populate(DataRecord dr) {
  	values = new HashMap<>();
  	readInt("DbId", dr);
  	readInt("TaskAgent", dr);
  	readString("NrSeryjny", dr);
  	readString("HasloScs", dr);
  	readInt("RdbmsId", dr);
  	readDate("ZmianaSerial", dr);
  	readInt("Aktywny", dr);
  	readDate("Aktywowany", dr);
  	readInt("ScsId", dr);
  	readInt("AppsId", dr);
  	readString("Nazwa", dr, true);
  	readInt("KlientId", dr);
  	if (pclsSupported) {
  	  readInt("PclsId", dr);
  	}
  	initOriginalValues();
  }
  
  public static DatabaseConfig findByDbId(DbConnection dbConnection, int dbId, boolean closeDbConnection) throws Exception {
    DatabaseConfig rec = null;
    try {
      ArrayList params;  // zmienna robocza

      String sql = "select * from BazyDanych where DbId = :dDbId";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dDbId", dbId));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new DatabaseConfig(dr);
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
  
  public static DatabaseConfig findByName(DbConnection dbConnection, String dbName, boolean closeDbConnection) throws Exception {
    DatabaseConfig rec = null;
    try {
      ArrayList params;  // zmienna robocza

      // Only rows with Aktywny equal to 1 or 2 match. Sorting by DbId descending puts the highest
      // id first when several rows share a name.
      String sql = "select * from BazyDanych where Nazwa = :dNazwaKonta and Aktywny IN(1,2) order by DbId desc";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dNazwaKonta", dbName));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new DatabaseConfig(dr);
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
  
  public static DatabaseConfig findBySerialNumber(DbConnection dbConnection, String serialNumber, boolean closeDbConnection) throws Exception {
    DatabaseConfig rec = null;
    try {
      ArrayList params;  // zmienna robocza

      // No filter on Aktywny applies here. The highest DbId comes first among rows that share a
      // serial number.
      String sql = "select * from BazyDanych where NrSeryjny = :dNrSeryjny order by DbId desc";
      params = DbUtil.newParamList();
      params.add(DbUtil.param("dNrSeryjny", serialNumber));
      DataRecord dr = DbUtil.selectOne(dbConnection, sql, params, null, false);

      if (dr != null) {
        rec = new DatabaseConfig(dr);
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
  
  @Override
  public Object clone() {
  	DatabaseConfig o = new DatabaseConfig();
  	super.copyValuesTo(o.values);
  	return o;
  }
}
