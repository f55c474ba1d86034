/*
 * Wraps a pooled database connection and offers lookups and updates for database configurations,
 * database servers, cash registers, parameters, limits and items. connect must run first: it loads
 * the JDBC driver, creates the pool held in connection and runs the feature-detection step. Each
 * query method then borrows one connection, hands the work to a record class, and releases the
 * connection in a finally block. Most methods rethrow any failure as a plain Exception that keeps
 * the original message and cause. Register creation, activation, deactivation and slot reservation
 * run in a transaction, so the register row and its history entry commit or roll back together.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

public class DatabaseAccessor {
  
  
  /**
   * Created by connect and null until then, so close does nothing and checkConnection returns
   * false before the first connect.
   */
  private ConnectionFactory connection = null;
  private String driverClassName;
  private String userName;
  private String url;
  private String password;  
  
  private AppLogger logger = null;
  
  public DatabaseAccessor(String driverClassName, String userName, String url, String password, AppLogger logger){
    this.logger = logger;
    this.driverClassName = driverClassName;
    this.userName = userName;
    this.url = url;
    this.password = password;
  }
  
  /**
   * Builds a new accessor with the same settings and logger but without a pool, so the copy needs
   * its own connect call.
   */
  public DatabaseAccessor copy(){
    return new DatabaseAccessor(driverClassName, userName, url, password, logger);
  }
  
  public void close(){    
    if (connection != null) connection.close();
  }
  public void disconnect(){ close(); }
  
  /**
   * Order matters: the driver class is loaded before the pool is built, and initializeTables needs
   * the pool. Failures in initializeTables are only logged and do not stop connect from returning
   * normally.
   */
  public void connect() throws ClassNotFoundException, SQLException, CipherException{
    Class.forName(driverClassName);
    Credentials credentials = CredentialsChecker.create(url, userName, password, "");
    connection = DataSourceFactory.create(credentials, 100, "[CloudAdminDb]", 8, logger);
    initializeTables();
  }
  
  
  /// pobiera aktualna date z serwera bazy danych
  public DateTimeValue getServerDate(){
    DbConnection conn = null; 
    try{      
      // Reads the clock of the database server rather than the local JVM, through a single-row
      // query.
      String sql = "select getdate() as czas";
      conn = connection.borrow();
      
      // The single record's column czas is converted into the application's date-time type. Any
      // exception here propagates without being wrapped.
      DataRecord rs = DbUtil.queryOne(conn, sql, DbUtil.newParams(), null, false);
      DateTimeValue ret = DateUtils.toDateTime(rs.getDate("czas"));
      return ret;
      
    }finally{
      if (conn!=null) conn.close();
    }
  }
  public DateTimeValue getServerTime(){ return getServerDate(); }

  
  /**
   * Runs the detection routines in sequence, each on a connection borrowed for it. If one routine
   * throws, the routines after it are skipped. The error is logged at SEVERE only when a logger
   * exists.
   */
  private void initializeTables(){
    try{
      CashRegister.detectFeatures(connection.borrow(),true);
      ScsServer.detectSupport(connection.borrow(), true);
      DatabaseConfig.detectPclsSupport(connection.borrow(), true);
      CashDeskLimit.detectSupport(connection.borrow(), true);
    }catch(Throwable t){
      if (logger!=null) logger.log(Level.SEVERE, t.getMessage(), t);
    }
    
  }
  
  /**
   * Probes the pool with a small query on the users table. Any error gives false rather than an
   * exception, including a failed borrow.
   */
  public boolean checkConnection(){
    DbConnection conn = null;    
    try{
      if (connection==null) return false;
      conn = connection.borrow();
      PreparedStatement s = conn.prepareStatement("select min(UzId) from Uzytkownicy");
      s.executeQuery();
      s.close();
      return true;
    }catch(Throwable t){                  
    }finally{
      if (conn!=null) conn.close();
    } 
    return false;
  }
  public boolean isConnected(){ return checkConnection(); }
  
  /**
   * Returns whatever findByName yields for the name. Checked and unchecked failures alike are
   * wrapped into Exception with the same message.
   */
  public DatabaseConfig loadByName(String name) throws Exception{
    
    DbConnection conn = null;  
    DatabaseConfig ret = null;
    try{
      conn = connection.borrow();    
      ret = DatabaseConfig.findByName(conn, name, false);          
      return ret;            
    }catch(Throwable t){      
      throw new Exception(t.getMessage(),t);
    }finally{
      if (conn!=null) conn.close();
    } 
  }
  public DatabaseConfig findDatabaseConfig(String name) throws Exception{ return loadByName(name); }
  
  /**
   * Looks the configuration up by serial number, using the given code.
   */
  public DatabaseConfig loadByCode(String code) throws Exception{
    DbConnection conn = null;  
    DatabaseConfig ret = null;
    try{
      conn = connection.borrow();    
      ret = DatabaseConfig.findBySerialNumber(conn, code, false);          
      return ret;            
    }catch(Throwable t){      
      throw new Exception(t.getMessage(),t);
    }finally{
      if (conn!=null) conn.close();
    }
  }

  public DatabaseConfig loadById(int dbId) throws Exception{    
    DbConnection conn = null;  
    DatabaseConfig ret = null;
    try{
      conn = connection.borrow();          
      ret = DatabaseConfig.findByDbId(conn, dbId, false);   
      return ret;
    }catch(Throwable t){
      throw new Exception(t.getMessage(),t);
    }finally{
      if (conn!=null) conn.close();
    }
  }
  
  
  /**
   * Builds one DatabaseConfig per row of the databases table for the given RDBMS id. Only rows
   * whose Aktywny is above zero are kept. If no row matches, the list is empty.
   */
  public ArrayList listDatabases(int uniqueRdbmsId) throws Exception {    
    DbConnection conn = null; 
    ArrayList ret = new ArrayList();
    try{
      conn = connection.borrow();
      String sql = "select * from BazyDanych where RdbmsId = :dRdbmsId and Aktywny > 0";
      ArrayList params = DbUtil.newParams();
      params.add(DbUtil.param("dRdbmsId", uniqueRdbmsId));
      ResultCursor cur = DbUtil.query(conn, sql, params, (QueryOptions)null, false);
      while (cur.next()){
        DatabaseConfig db = new DatabaseConfig(cur.current());
        ret.add(db);
      }
      cur.close();
      return ret;
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }finally{
      if (conn!=null) conn.close();
    }
  }
  
  
  public DatabaseServer loadRecord(int uniqueRdbmsId) throws Exception{
    DbConnection conn = null;  
    DatabaseServer ret = null;
    
    try{
      conn = connection.borrow();    
      ret = DatabaseServer.findByRdbmsId(conn, uniqueRdbmsId, false);         
      return ret;
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }
    finally{      
      if (conn!=null) conn.close();
    } 
  }
  public DatabaseServer findDatabaseServer(int uniqueRdbmsId) throws Exception{ return loadRecord(uniqueRdbmsId); }
  
  ////////////////////////////////////////////////
  /////// Rejestrowanie kasy
  ///////////////////////////////////////////////
  
  public CashRegister createCashRegister(int dbId, String deviceId) throws Exception{
    DbConnection conn = null;    
    CashRegister ecr = null;
    try{
      // Only looks up a register that is not yet registered with this device number; nothing is
      // inserted here. Inserting happens in addCashRegister.
      conn = connection.borrow();   
      ecr = CashRegister.findUnregisteredByDeviceNumber(conn, dbId, deviceId, false);
      return ecr;
      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }
    finally{   
      if (conn!=null) conn.close();
    } 
  }
  
  
  public CashRegister findCashRegister(int dbId, String code) throws Exception{
    DbConnection conn = null;  
    CashRegister ecr = null;
    try{
      conn = connection.borrow();
      // Matches on the register's unique ECR code within the given database.
      ecr = CashRegister.findByDbIdAndUniqueEcr(conn, dbId, code, false);
      return ecr;
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }
    finally{
      if (conn!=null) conn.close();
    } 
  }
  
  public CashRegister findCashRegisterByIdAndNumber(int dbId, int terminalNumber) throws Exception{
    DbConnection conn = null;  
    CashRegister ecr = null;
    try{
      conn = connection.borrow();
      // Matches on the per-database register id DbKasaId; findCashRegisterByKasaId is the same
      // call under another name.
      ecr = CashRegister.findByDbIdAndDbKasaId(conn, dbId, terminalNumber, false);
      return ecr;
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }
    finally{
      if (conn!=null) conn.close();
    } 
  }
  public CashRegister findCashRegisterByKasaId(int dbId, int dbKasaId) throws Exception{ return findCashRegisterByIdAndNumber(dbId, dbKasaId); }
  
  public CashRegister findCashRegisterByCode(int dbId, String code) throws Exception{
    DbConnection conn = null;  
    CashRegister ecr = null;
    try{
      conn = connection.borrow();
      // Matches on the device id within the given database.
      ecr = CashRegister.findByDbIdAndDeviceId(conn, dbId, code, false);
      return ecr;
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }
    finally{
      if (conn!=null) conn.close();
    } 
  }
  
  
  public CashRegister addCashRegister(int uniqueRdbmsId, String deviceId, String guid) throws Exception{
    DbConnection conn = null;    
    CashRegister ecr = null;
    try{
      
      conn = connection.borrow();            
      // One transaction covers reading the used numbers and saving the new row, so the chosen
      // number and the insert commit or roll back together.
      conn.begin();
      // The id passed in filters existing registers by DbId and also becomes the new register's
      // DbId below.
      String sql = "select NrUrzadzenia from Kasy where DbId=:dDbId";     
      // Collects, as strings, every device number already used in this database. The free-number
      // search below compares against Integer.toString values.
      HashSet set = new HashSet();
      ArrayList params = DbUtil.newParams();
      params.add(DbUtil.param("dDbId", uniqueRdbmsId));
      ResultCursor cur = DbUtil.query(conn, sql, params, (QueryOptions)null, false);      
      while (cur.next()){        
        set.add(cur.current().getString("NrUrzadzenia"));
      }
      cur.close();
      // Picks the lowest unused positive number. Example: with 1, 2 and 4 taken, i=3 is the first
      // miss and becomes free. An entry such as "03" never equals a generated string, so it never
      // blocks a number.
      int free = 0;
      for (int i=1; i<100000; i++){
        if (!set.contains(Integer.toString(i))){
          free = i;
          break;
        }
      }
      // free is still 0 only when every number from 1 to 99999 is taken.
      if (free==0) throw new Exception("Brak wolnego numeru kasy");
            
      ecr = new CashRegister();
      ecr.setDeviceNumber(Integer.toString(free));
      ecr.setDeviceId(deviceId); 
      ecr.setUniqueEcrNumber(guid);  
      // A new register starts at status 0; reserveCashRegisterSlot later moves it to status 2.
      ecr.setStatus(0);
      ecr.setDbId(uniqueRdbmsId);
      ecr.save(true, conn, false);      
      conn.commitSql();
      return ecr;
    }catch(Throwable t){
      if (conn.isTransactionOpen()) conn.rollbackSql();
      throw new Exception(t.getMessage(), t);
    }
    finally{       
      if (conn!=null) conn.close();
    } 
  }
  
  
  /**
   * Pobiera rekord kasy o zadanym identyfikatorze.
   * @param terminalId - identyfikator kasy
   * @return rekord
   */
  public CashRegister loadCashRegister(int terminalId) throws Exception{    
    DbConnection conn = null;
    CashRegister ret = null;
    try{
      conn = connection.borrow();
      
      // Looks the record up by the register's own KasaId, not by database id. The result may be
      // whatever findByKasaId returns for a missing id.
      ret = CashRegister.findByKasaId(conn, terminalId, false);
                 
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }finally{
      if (conn!=null) conn.close();
    }
    return ret;
  }
  public CashRegister readRegister(int terminalId) throws Exception{ return loadCashRegister(terminalId); }
  
  /**
   * Zapisuje zmiany w danych kasowych
   * @param ecr - rekord kasowy do zapisania
   * @return zawsze null
   */
  
  public CashRegister saveCashRegister(CashRegister ecr) throws Exception{      
    DbConnection conn = null;    
    CashRegister ret = null;
    try{
      conn = connection.borrow();      
      ecr.save(true, conn, false);      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }
    finally{       
      if (conn!=null) conn.close();
    } 
    return ret;
  }
  public CashRegister saveRegister(CashRegister ecr) throws Exception{ return saveCashRegister(ecr); }
  
  public CashRegister findCashRegisterByName(int dbId, String deviceId) throws Exception{    
    DbConnection conn = null;   
    CashRegister ret = null;
    try{
      conn = connection.borrow();      
      // Matches on device number, among registered registers of the given database only.
      ret = CashRegister.findRegisteredByDeviceNumber(conn, dbId, deviceId, false);      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }finally{
      if (conn!=null) conn.close();
    }
    return ret;
  }
  
  /**
   * Liczy ilosc zarejestrowanych stanowisk kasowych
   * @return ilosc zarejestrowanych stanowisk kasowych
   */
  public int countCashRegisters(int uniqueRdbmsId) throws Exception {
    DbConnection conn = null;    
    int ret = 0;
    try{
      conn = connection.borrow();            
      // The same active count drives the limit check in reserveCashRegisterSlot.
      ret = CashRegister.countActive(conn, uniqueRdbmsId, false);      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }finally{
      if (conn!=null) conn.close();
    }
    return ret;
  }
  
  
  public int countCashRegistersByName(int uniqueRdbmsId, String applicationType) throws Exception{    
    DbConnection conn = null; 
    int ret = 0;
    try{
      conn = connection.borrow();           
      // The application type string is passed unchanged to countByAppType.
      ret = CashRegister.countByAppType(conn, uniqueRdbmsId, applicationType, false);
      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }finally{
      if (conn!=null) conn.close();
    }
    return ret;
  }
  
  
  public void activateCashRegister(CashRegister record) throws Exception{
    DbConnection conn = null;    
    try{
      conn = connection.borrow();   
      // aktualizuje wiersz w tabeli kasy oraz zapisuje wpis w historii operacji
      conn.begin();
      // Marks the register as registered with its device id and unique ECR number. A failed log
      // save below rolls this back too.
      CashRegister.markRegistered(conn, record.getKasaId(), record.getDeviceId(), record.getUniqueEcrNumber(), false);
      CashRegisterLog log = new CashRegisterLog();
      log.setDbId(record.getDbId());
      log.setDbKasaId(record.getDbKasaId());
      log.setDeviceId(record.getDeviceId());
      log.setKasaId(record.getKasaId());
      log.setDeviceNumber(record.getDeviceNumber());
      log.setUniqueEcrNumber(record.getUniqueEcrNumber());
      // History operation codes used in this class: 0 for activation, 1 for deactivation, 2 for
      // reservation.
      log.setOperation(0);
      log.save(true, conn, false);      
      conn.commitSql();
    }catch(Throwable t){
      if (conn.isTransactionOpen()) conn.rollbackSql();
      throw new Exception(t.getMessage(), t);
    }
    finally{     
      if (conn!=null) conn.close();
    } 
  }
  
  /**
   * Mirrors activateCashRegister: it clears the registration through markUnregistered by KasaId
   * and logs operation 1 in the same transaction.
   */
  public void deactivateCashRegister(CashRegister record) throws Exception{
    DbConnection conn = null;    
    try{
      conn = connection.borrow();    
      // aktualizuje wiersz w tabeli kasy oraz zapisuje wpis w historii operacji
      conn.begin();
      // flaga usuniecia
      CashRegister.markUnregistered(conn, record.getKasaId(), false);
      CashRegisterLog log = new CashRegisterLog();
      log.setDbId(record.getDbId());
      log.setDbKasaId(record.getDbKasaId());
      log.setDeviceId(record.getDeviceId());
      log.setKasaId(record.getKasaId());
      log.setDeviceNumber(record.getDeviceNumber());
      log.setUniqueEcrNumber(record.getUniqueEcrNumber());
      log.setOperation(1);
      log.save(true, conn, false);      
      conn.commitSql();
    }catch(Throwable t){
      if (conn.isTransactionOpen()) conn.rollbackSql();
      throw new Exception(t.getMessage(), t);
    }
    finally{
      if (conn!=null) conn.close();
    } 
  }
  /**
   * Removal goes through deactivateCashRegister, so it makes the same two changes.
   */
  public void removeCashRegister(CashRegister record) throws Exception{ deactivateCashRegister(record); }

  public ScsServer loadPermission(int scsId) throws Exception{
    DbConnection conn = null;    
    ScsServer ret = null;
    try{
      conn = connection.borrow();      
      // Looks up the ScsServer record by its id.
      ret = ScsServer.findByScsId(conn, scsId, false);
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }
    finally{
      if (conn!=null) conn.close();
    } 
    return ret;
  }  
  
  public PclServer loadUnit(int iPclsId) throws Exception{
    DbConnection conn = null;    
    PclServer ret = null;
    try{
      conn = connection.borrow();      
      // Looks up the PclServer record by its id.
      ret = PclServer.findByPclsId(conn, iPclsId, false);      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    } 
    finally{      
      if (conn!=null) conn.close();
    }
    return ret;
  }
  
  /**
   * Copies the database's parameter records into a SerialParam array of the same length. Each
   * element is cast to SerialParameter first, so a list holding another type fails, and the
   * failure is wrapped as Exception. Returns an empty array when the list is empty.
   */
  public SerialParam[] loadTaxRates(int uniqueRdbmsId) throws Exception{
    DbConnection conn = null;    
    SerialParam[] params = new SerialParam[0];
    try{
      conn = connection.borrow();      
      ArrayList all = SerialParameter.findAllByDbId(conn, uniqueRdbmsId, false);
      params = new SerialParam[all.size()];
      for (int i=0; i<all.size(); i++){
        SerialParameter rec = (SerialParameter)all.get(i);        
        params[i] = rec;
      }            
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    } 
    finally{      
      if (conn!=null) conn.close();
    }
    return params;
  } 
  
  public int getExtraCashRegisterCount(int uniqueRdbmsId) throws Exception{
    DbConnection conn = null;    
    int ret = 0;
    try{
      conn = connection.borrow();      
      // Reads parameter IloscKasPos7 from group ModulyDod for the database. A missing record
      // leaves 0. A non-numeric value throws NumberFormatException, which is wrapped as Exception.
      SerialParameter rec = SerialParameter.findByDbIdGroupName(conn, uniqueRdbmsId, "ModulyDod", "IloscKasPos7", false);
      if (rec!=null) ret = Integer.parseInt(rec.getValue());      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    } 
    finally{      
      if (conn!=null) conn.close();
    }
    return ret;
  }
  
  public SubscriptionRecord loadCashDeskLimit(int dbId) throws Exception{
    DbConnection conn = null;    
    SubscriptionRecord ret = null;
    try{
      conn = connection.borrow();      
      ret = CashDeskLimit.findByDbId(conn, dbId, false);            
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    } 
    finally{      
      if (conn!=null) conn.close();
    }
    return ret;
  }
  
  public SubscriptionRecord loadCashDeskLimitByDevice(int dbId) throws Exception{
    DbConnection conn = null;    
    SubscriptionRecord ret = null;
    try{
      conn = connection.borrow();      
      // The given value is passed to CashDeskLimit.findByDeviceId as its lookup key.
      ret = CashDeskLimit.findByDeviceId(conn, dbId, false);      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    } 
    finally{      
      if (conn!=null) conn.close();
    }
    return ret;
  } 
  
  public ArrayList listItems(int dbId) throws Exception{
    DbConnection conn = null;    
    ArrayList ret = new ArrayList();
    try{
      conn = connection.borrow();      
      // The empty list created first is replaced, so the caller gets exactly what findAll returns.
      ret = ItemRecord.findAll(conn, dbId, false);      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    } 
    finally{      
      if (conn!=null) conn.close();
    }
    return ret;
  }
  
  
  
  /**
   * Reserves a slot for the register when the database is within its limit. It returns the
   * remaining headroom (limit minus active count), or -1 when the limit record is not found or the
   * count is above it.
   */
  public int reserveCashRegisterSlot(CashRegister record, CashDeskLimit cdl) throws Exception{
    DbConnection conn = null;    
    int ret = 0;
    try{
      conn = connection.borrow();
      // sprawdzamy jakie punkty rejestrowane sa liczone dla bazy danych
      // jezeli limit zostal przekroczony nie wolno nam zarejestrowac punktu kasowego
      conn.begin();      
      // The count and a fresh copy of the limit are read inside the transaction. The decision uses
      // current values, and only the id of the caller's cdl is used.
      int count = CashRegister.countActive(conn, record.getDbId(), false);
      cdl = CashDeskLimit.findById(conn, cdl.getId(), false);
      // Example: with limit 5 and 5 active registers the check passes (5 <= 5), the register is
      // reserved and 0 is returned. With 6 active, -1 is returned and nothing is saved. The commit
      // below runs in both branches.
      if ((cdl != null) && ((count <= cdl.getLimit())) ){
        record.markReserved();
        // Status 2 records the reservation, and the log entry below uses operation 2 with the same
        // register fields.
        record.setStatus(2);        
        record.save(true, conn, false);        
        CashRegisterLog log = new CashRegisterLog();
        log.setDbId(record.getDbId());
        log.setDbKasaId(record.getDbKasaId());
        log.setDeviceId(record.getDeviceId());
        log.setKasaId(record.getKasaId());
        log.setDeviceNumber(record.getDeviceNumber());
        log.setUniqueEcrNumber(record.getUniqueEcrNumber());
        log.setOperation(2);
        log.save(true, conn, false);
        ret = cdl.getLimit() - count;
      }else{
        ret = -1;
      }
      conn.commitSql();
    }catch(Throwable t){
      if (conn.isTransactionOpen()) conn.rollbackSql();
      throw new Exception(t.getMessage(), t);
    } 
    finally{      
      if (conn!=null) conn.close();
    }
    return ret;    
  }
  
  
}
