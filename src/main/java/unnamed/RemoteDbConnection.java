/*
 * Manages a pooled connection to a remote database and caches settings read from it once the pool
 * exists. connect loads the driver, creates the pool and calls loadSettings. loadSettings reads
 * feature flags, configuration values and a license check into fields that the getters expose.
 * restoreConnection is the public way to run connect, and getConnection lends pooled connections
 * to callers. disconnect closes the pool and sets it to null, and isConnected tests only that
 * field.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

public class RemoteDbConnection {
  
  private ValueHolder listener = null;
  private AppLogger logger = null;
  
  private String driverClassName;
  private String userName;
  private String url;
  private String password;  
  /**
   * When true, connect returns false at once and leaves the pool as it is.
   */
  private boolean disabled = false;
  private String extraParams = "";
  
  /**
   * restoreConnection notifies the listener about a restored link only when this is true, and
   * resets it to false after each successful restore.
   */
  private boolean reconnectPending = false;
  private ReconnectState state;
  /**
   * volatile, so other threads see a pool replaced by connect or cleared by disconnect.
   */
  private volatile ConnectionFactory pool;
  
  private boolean dbFlag = false;
  private boolean itemAttributeSupport = false;
  private boolean modulyDod = false;
  private boolean pcmparRemanent = false;
  private boolean pcmparFlag = false;  
  private boolean pcmparFifo = false;
  private boolean pcmparRabaty = false;
  private boolean parametryCykl = false;
  private String resourcesUrl = ""; 
  
  /**
   * Stays NO_SUPPORT until loadSettings replaces it; hasSupport is true only for SUPPORT.
   */
  private SupportLevel rights = SupportLevel.NO_SUPPORT;
  
  
  public RemoteDbConnection(String driverClassName, String userName, String url, String pass, AppLogger logger, String extraParams){
    this.driverClassName = driverClassName;
    this.userName = userName;
    this.url = url;
    this.password = pass;
    this.logger = logger;    
    this.extraParams = extraParams;    
    state = new ReconnectState(this);    
  }

  
  /**
   * Passes the driver class name as the fourth argument, whereas connect passes extraParams there.
   */
  public Credentials createCredentials(){
    return CredentialsChecker.create(url, userName, password, driverClassName);    
  }
  
  public String getDescription(){    
    String s = "";
    if (pool!=null) s = pool.describe();
    return s;
  }
  
  ConnectionFactory getPool(){
    return pool;
  }
  
  /**
   * Wraps both connection and data-access failures from begin into DbException, so callers handle
   * one exception type.
   */
  public void beginTransaction(DbConnection conn) throws DbException{
    try {
      conn.begin();
    } catch (DbConnectionException ex) {      
      throw new DbException(ex.getMessage(), ex);
    } catch (DataAccessException ex) {
      throw new DbException(ex.getMessage(), ex);
    }
  }
  
  public void commitTransaction(DbConnection conn) throws DbException{    
    try {
      conn.commit();
    } catch (DbConnectionException ex) {      
      throw new DbException(ex.getMessage(), ex);
    } catch (DataAccessException ex) {
      throw new DbException(ex.getMessage(), ex);
    }
  }
  
  /**
   * Same as beginTransaction, but closes the connection when begin fails, so the caller must not
   * use it after the exception.
   */
  public void beginTransactionOrRollback(DbConnection conn) throws DbException{
    try {
      conn.begin();
    } catch (DbConnectionException ex) {
      conn.close();
      throw new DbException(ex.getMessage(), ex);
    } catch (DataAccessException ex) {
      conn.close();
      throw new DbException(ex.getMessage(), ex);
    }
  }
  
  
  /**
   * Commit errors are printed and swallowed, so the caller cannot tell whether the commit took
   * effect.
   */
  public void commitQuietly(DbConnection conn){
    try {
          conn.commitSql();
        } catch (DataAccessException ex) {
          ex.printStackTrace();
        }      
  }
  
  public void rollbackQuietly(DbConnection conn){    
    try {
      conn.rollbackSql();
    } catch (DataAccessException ex) {
      ex.printStackTrace();
    }      
  }
  
  
  /**
   * Returns false only when disabled. Otherwise it returns true with the pool built and settings
   * loaded, or throws DbException after logging the cause.
   */
  private boolean connect() throws DbException{     
    try{      
      if (disabled) return false;
      Class.forName(driverClassName);
      logger.log(Level.SEVERE, "Laczenie z baza: " + url);
      Credentials credentials = CredentialsChecker.create(url, userName, password, extraParams);
      // The pool is assigned before loadSettings runs, because loadSettings and checkLicense
      // borrow from it.
      pool = DataSourceFactory.create(credentials, 100, "[[DataExchange-DB_REMOTE]]", 8, logger);      
      String s = "[TDataExchangeFormatPcm72 : Nawiązano poprawne połączenie z bazą danych Pc Marketa ";      
      logMessage(LogLevel.INFO, s);
      loadSettings();
      return true;
    }catch(ClassNotFoundException e){
      logger.log(Level.SEVERE, "Nie można załadować driver'a bazy Pc Market: '" + driverClassName + "'.", e);
      throw new DbException(e.getMessage(), e);
    }catch(Throwable t){
      logger.log(Level.SEVERE, "Nie można ustanowić połączenia z bazą Pc Market.", t);
      throw new DbException(t.getMessage(), t);
    }    
  }  
  
  public DbConnection getConnection() throws DbException{
    // Fails fast when no pool exists. A borrow failure is rethrown as DbException with its own
    // message and the original cause.
    if (pool==null) throw new DbException("Brak połaczenia do bazy Pc Market'a");
    try{    
      DbConnection connection = pool.borrow();
      return connection;
    }catch(DataAccessException ex){      
      throw new DbException("Brak Wolnych zasobów bazy Pc Marketa", ex);
    }
  }
  
  /**
   * Runs on one borrowed connection in this order: flag check, connection initialization, table
   * and version checks, then configuration values. A non-numeric value throws
   * NumberFormatException, which aborts the remaining reads and is wrapped as Exception.
   */
  private void loadSettings() throws Exception{
    DbConnection conn = null;
    try{      
      conn = pool.borrow();
      
      dbFlag = DbUtils.checkFlag(conn, false);   
      
      ConnectionInit.initialize(conn);
      itemAttributeSupport = ItemAttribute.checkVersion(conn, false);
      // wykazy bazy odczytywane przez bufor towarów i kontrahentów: opakowania towarów, konta bankowe kontrahentów
      ProductPackaging.checkTableExists(conn, false);
      BankAccountRecord.checkVersion(conn, false);
      String value = ConfigReader.readValue(conn, ConfigKeys.pcmparRemanentDomyslnieCalosciowy);      
      // A flag is set only when the value is present, non-empty and parses to 1. For example "1"
      // sets it, while "0", "" or null clear it.
      if ((value != null) && (value.length() > 0) && (Integer.parseInt(value) == 1)) pcmparRemanent = true;
      else pcmparRemanent = false;
      value = ConfigReader.readValue(conn, ConfigKeys.pcmparCenaFifoWCenieMag);      
      if ((value != null) && (value.length() > 0) && (Integer.parseInt(value) == 1)) pcmparFifo = true;
      else pcmparFifo = false;
      // checkLicense borrows its own connections from the pool rather than using conn.
      modulyDod = checkLicense("_ModulyDod", "Miedzynarodowka");
      rights = PosSettings.detectSupportLevel(conn, false);    
      value = ConfigReader.readValue(conn, ConfigKeys.pcmparRegulyRabatowe);      
      if ((value != null) && (value.length() > 0) && (Integer.parseInt(value) == 1)) pcmparRabaty = true;
      else pcmparRabaty = false;
      
      value = ConfigReader.readValue(conn, ConfigKeys.pclparResourcesUrl);      
      // Left empty when the configuration value is absent or empty.
      if ((value != null) && (value.length() > 0)) resourcesUrl = value;      
      else resourcesUrl = "";
      
      value = ConfigReader.readValue(conn, ConfigKeys.pclparParametryCykl);
      if ((value != null) && (value.length() > 0) && (Integer.parseInt(value) == 1)) parametryCykl = true;
      else parametryCykl = false;
      
      value = ConfigReader.readValue(conn, ConfigKeys.pclparResourcesUrl);      
      if ((value != null) && (value.length() > 0)) resourcesUrl = value;      
      else resourcesUrl = "";
      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
    }finally{
      if (conn!=null) conn.close();
    }
  }
  
  public boolean hasSupport(){
    if (rights == SupportLevel.SUPPORT) return true;
    else return false;
  }
  
  public SupportLevel getRights(){
    return rights;
  }
  
  public boolean getDbFlag() {
    return dbFlag;
  }  
  
  
  
  public boolean getPcmparRemanent() {
    return pcmparRemanent;
  }

  public boolean getPcmparFifo() {
    return pcmparFifo;
  }

  public boolean getPcmparRabaty() {
    return pcmparRabaty;
  }  
  
  public boolean getParametryCykl(){
    return parametryCykl;
  }
  
  public boolean getItemAttributeSupport(){
    return itemAttributeSupport;
  }  
  
  public boolean getModulyDod() {
    return modulyDod;
  }  
  
  /**
   * Reads record param in section, plus record param_DataDemo holding an end date. Value "1"
   * grants the license. Value "2" grants it while the current time is not after the first eight
   * characters of the demo value, parsed as yyyyMMdd. Any other value, or a record whose name
   * differs from param ignoring case, gives false.
   */
  private boolean checkLicense(String section, String param) throws Exception{
    boolean ret = false;
    DbConnection conn = null;
    try{
      conn = pool.borrow();
      ConfigReader core = ConfigReader.findRecord(conn, section, param, true);
      conn = pool.borrow();
      ConfigReader data = ConfigReader.findRecord(conn, section, param+"_DataDemo", true);
      if (core.getName().equalsIgnoreCase(param)){        
        if (core.getValue().equalsIgnoreCase("1")){
          ret = true;
          
        }else if (core.getValue().equalsIgnoreCase("2") && (data.getValue().length()>=8)){
          
          DateTimeValue dataDemo = DateUtils.parse("yyyyMMdd", data.getValue().substring(0,8));
          DateTimeValue now = DateUtils.current();
          if (now.compareWith(dataDemo)<=0) ret = true;
        }
      }      
    }catch(Throwable t){
      throw new Exception(t.getMessage(), t);
      
    }finally{
      if (conn!=null) conn.close();
    }
    return ret;
  }
  
  
  /**
   * Reconnects through connect, which throws on failure. After success, the listener is told only
   * when a reconnect was marked pending.
   */
  public void restoreConnection() throws DbException{
    
    connect();
    
    if (isConnected()){      
      if (listener!=null && reconnectPending) {
        listener.setValue("Przywrócenie połączenie z bazą PC MARKET ");
      }      
      reconnectPending = false;
    }
  }
  
  
  /**
   * Closes the pool if present and, when printFlag is set, logs the URL and user name. pool is
   * nulled in every case, so isConnected reports false afterwards.
   */
  public void disconnect(boolean printFlag){      
    if (pool!=null){
      pool.close();
      if (printFlag){

        Credentials cred = createCredentials();
        String s = cred.getUrl() + ", "+cred.getUserName();        
        logger.log(Level.INFO, "Zamkniecie polaczenia z baza: "+s);
      }
    }
    pool = null;
  }
  
  
  
  /**
   * Unlike isConnected, which only checks that a pool exists, this runs a query to prove the
   * database answers. SQL and data-access errors are printed and give false.
   */
  boolean pingDatabase(){      
    boolean ok = false;
    DbConnection conn = null;    
    try{      
      if (pool==null) return false;
      conn = pool.borrow();
      PreparedStatement s = conn.prepareStatement("select min(UzId) from Uzytkownik");      
      s.executeQuery();
      s.close();      
      ok = true;
    }catch (SQLException e){
      e.printStackTrace();
    } catch (DataAccessException ex) {
      ex.printStackTrace();
    } finally{
      if (conn!=null) conn.close();
    }
    
    return ok;
  }
  
  
  public boolean isConnected(){
    if (pool != null) return true;
    return false;    
  }
  
  

  
  
  private void logMessage(LogLevel msgType, String text){
    // Messages are dropped when no listener is set.
    if (listener!=null) listener.setValue(msgType, text);
  }

  public String getResourcesUrl() {
    return resourcesUrl;
  }
  
  
}
