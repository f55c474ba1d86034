package unnamed;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.UUID;
import java.util.logging.Level;
import pl.com.galnolix.pos72db.ReceiptType;

/**
 * Obsluga w serwerze zdalnych zapytan z kasy.
 */
class CashRegisterService implements CommandHandler {
    // --- Pola ---
    protected DocumentService service = null;
    protected DatabaseAccessor adminDb = null;
    protected DbController centralDatabase = null;
    protected AppLogger logger = null;
    protected ErrorReporter context = null;
    boolean active = false;
    private String sessionKey = "";

    private DataRecord executeCommand( DataRecord input_params ) throws ServiceException {
        ResultMap result = null;

        // Czy obsluga dostepna
        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        // Obsluga
        try {
            this.service.saveMonitoringValueChange(input_params.getRecord("Params"));

            result = new ResultMap();
            result.put("Result", true);
            result.put("Return", new ResultMap());
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }


    private DataRecord checkPosDbUuid(DataRecord input_params) throws ServiceException {
        ResultMap result = null;

        // Czy obsluga dostepna
        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        // Obsluga
        try {
            UUID use_db_uuid = UUID.fromString( input_params.getRecord("Params").getString("PosDbUUID") );

            Object db_loc = service.findPosDatabase(use_db_uuid);
            if ( db_loc == null ) {
                result = new ResultMap();
                result.put("IsError", true);
            }

            result = new ResultMap();
            result.put("Result", true);
            result.put("Return", new ResultMap());
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }


    private DataRecord peekDocumentCounter( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        int doc_number;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            ReceiptType doc_type = this.parseDocType( request.getString("DocType") );
            int pos_id = request.getInt("ExtType");

            doc_number = this.service.readDocumentCounter(doc_type, pos_id );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("DocumentCounter", doc_number);
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    private DataRecord nextDocumentCounter( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        int doc_number;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            ReceiptType doc_type = this.parseDocType( request.getString("DocType") );
            int pos_id = request.getInt("ExtType");

            doc_number = this.service.incrementDocumentCounter(doc_type, pos_id );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("DocumentCounter", doc_number);
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    private DataRecord checkQuantityAvailable( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        boolean is_avaliable;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money2.valueOf( request.getDecimal("quantity") );
            is_avaliable = this.service.isQuantityAvailable( tow_id, quantity );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantityIsAvailable", is_avaliable);
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    private DataRecord checkQuantityAvailableWithNegative( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        boolean is_avaliable;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money2.valueOf( request.getDecimal("quantity") );
            boolean negative_allowed = request.getBoolean("negativeQuantityAllowed");
            is_avaliable = this.service.isQuantityAllowed( tow_id, quantity, negative_allowed );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantityIsAvailable", is_avaliable);
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }


    private DataRecord getQuantity( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        Money quantity = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            quantity = this.service.getQuantity( tow_id );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantity", quantity.toValue());
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }


    private DataRecord registerQuantityChange( DataRecord request ) throws ServiceException {
        ResultMap result = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money2.valueOf( request.getDecimal("quantity") );
            boolean is_income = request.getBoolean("IsIncome");
            Money purch_price = Money2.valueOf( request.getDecimal("PurchasePrice") );
            this.service.registerQuantityChange( tow_id, quantity, is_income, purch_price );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantity", quantity.toValue());
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    private DataRecord decreaseQuantity( DataRecord request ) throws ServiceException {
        ResultMap result = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money2.valueOf( request.getDecimal("quantity") );
            this.service.decreaseQuantity( tow_id, quantity );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantity", quantity.toValue());
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    private DataRecord increaseQuantity( DataRecord request ) throws ServiceException {
        ResultMap result = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money2.valueOf( request.getDecimal("quantity") );
            this.service.increaseQuantity( tow_id, quantity );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantity", quantity.toValue());
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    private DataRecord forwardRequest( DataRecord request ) throws ServiceException {
        ResultMap result = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            result = new ResultMap();
            result.put("Result", true);
            result.put("Return", this.service.executeRequest( request.getRecord("Params") ));
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    private ReceiptType parseDocType(String doc_type_str) {
        for ( ReceiptType item : ReceiptType.values() ) {
            if ( doc_type_str.compareToIgnoreCase(item.toString()) == 0 ) return item;
        }

        return ReceiptType.CANCEL_RECEIPT;
    }

    private DataRecord readCustomerAccounts( DataRecord request ) throws ServiceException {
        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            DataRecord params = request.getRecord("Params");

            DateTimeValue start_time = DateUtils.fromValue( params.getDateTime("StartTime") );
            int last_customer = params.getInt("LastKontrId");
            boolean read_all = false;
            String read_all_key = "readAllCustomerAccount";
            if ( params.containsKey(read_all_key) && (params.get(read_all_key)!=null) && ( params.get(read_all_key) instanceof Boolean) ) {
                read_all = params.getBoolean(read_all_key);
            }

            DataRecord customer_accounts = this.service.readCustomerAccounts(start_time, last_customer, read_all);

            ResultMap result = new ResultMap();
            result.put("Result", true);
            result.put("Return", customer_accounts);

            return result;
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void connect() throws ClassNotFoundException, SQLException, DbException, CipherException {
        try{
            if ( this.adminDb != null ) {  // Polaczenie z baza administracyjna CMarket
                if ( !this.adminDb.isConnected() ) this.adminDb.connect();
                boolean admin_connected = this.adminDb.isConnected();
                this.adminDb.disconnect();
                if ( !admin_connected ) throw new Exception("[StoreChainServerDs] Brak połączenia z bazą administracyjną CMarket");
            } else if ( this.service != null ) {  // Polaczenie z baza PC Market'a
                if ( !this.service.isConnected() ) this.service.connect();
                    this.service.setActive(true);

                boolean db_connected = this.service.isDatabaseAvailable();
                this.service.disconnect();
                if ( !db_connected ) {
                    throw new Exception("[StoreChainServerDs] Brak połączenia z bazą PC Market'a");
                }
            }

            // Sprawdzenie polaczenia z baza Centrali
            try{
                this.openTransport();
                this.closeTransport();
            }catch(ServiceException e){
                throw new Exception("[StoreChainServerDs] Brak połaczenia z bazą Centrali", e);
            }
        }catch(Throwable e){
            throw rethrow(e);
        }
    }


    private DataRecord generateSessionKey (DataRecord params) throws ServiceException{
        String session_key;

        try{
            session_key = "";
            String[] hex_digits = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};

            SecureRandom rand_gen;

            rand_gen = new SecureRandom();

            for(int i=0; i<24; i++){
                session_key = session_key + hex_digits[rand_gen.nextInt(16) ];
            }
            this.sessionKey = session_key;

            ResultMap result = new ResultMap();
            ResultMap result_part = new ResultMap();
            result_part.put("KluczHasla", session_key);
            result.put("Result", true);
            result.put("Return", result_part);
            return result;
        }catch(Exception e){
            logger.log(Level.INFO, "[TStoreChainServerDs.clPosLoginRequest] " + e.getMessage(), e);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    private void openConnection( DatabaseServer db_engine, DatabaseConfig db_name ) throws DbException{
        String db_driver = "";
        String db_url = "";

        if( db_engine.getType() == DatabaseServer.TYPE_TWO ) {
            db_driver = "net.sourceforge.jtds.jdbc.Driver";
            db_url = "jdbc:jtds:sqlserver://" + db_engine.getHost() + "/" + db_name.getName();
        } else if( db_engine.getType() == DatabaseServer.TYPE_ONE ) {
            db_driver = "org.mariadb.jdbc.Driver";
            db_url = "jdbc:mariadb://" + db_engine.getHost() + "/" + db_name.getName() +"?useUnicode=yes&characterEncoding=UTF-8";
        }

        service.configureConnection(db_driver, db_name.getName(), db_url, db_name.getName());
    }

    private DataRecord initExchangeSession( DataRecord params ) throws ServiceException{
        ResultMap result = new ResultMap();
        ResultMap result_part = new ResultMap();

        try {
            params = params.getRecord("Params");

            String sess_name = params.getString("NazwaKonta");
            int reg_id = params.getInt("NrKasy");
            logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id));

            String pc_guid = params.getString("HasloWymiany");

            CashRegister register;
            DatabaseServer db_server;
            DatabaseConfig db_name = adminDb.findDatabaseConfig(sess_name);
            if ( db_name == null ) {
                // Nie znaleziono bazy po podanej nazwie konta
                // Zwrotka o niezwyklym zakonczeniu pracy uslugi
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id)+"; Nie znaleziono bazy wg podanej nazwy konta");
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r"+sess_name);
                result_part.put("ErrorCode", -1);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            } else if ( !pc_guid.equalsIgnoreCase( CommandNames.hashPassword( DatabaseConfig.decodePassword(db_name.getPassword()), sessionKey) ) ) {
                // Nieprawidlowe haslo wymiany danych
                // Zwrotka o niezwyklym zakonczeniu pracy uslugi
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id)+"; Podane haslo wymiany danych jest nieprawidlowe");
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
                result_part.put("ErrorCode", -2);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            } else if ( (register = adminDb.findCashRegister(db_name.getId(), Integer.toString(reg_id)) ) == null  ) {
                // Nie znaleziono zarejestrowanej kasy o podanym numerze
                // Zwrotka o niezwyklym zakonczeniu pracy uslugi
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id)+"; Nie znaleziono zarejestrowanej kasy o podanym numerze");
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Nie znaleziono zarejestrowanej kasy o podanym numerze: "+Integer.toString(reg_id));
                result_part.put("ErrorCode", -3);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            } else if ( (db_server = adminDb.findDatabaseServer(db_name.getServerId())) == null  ) {
                // Nie znaleziono definicji silnika bazy danych
                // Zwrotka o niezwyklym zakonczeniu pracy uslugi
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id)+"; Nie znaleziono definicji silnika bazy danych");
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
                result_part.put("ErrorCode", -16);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            }

            DateTimeValue serv_time = adminDb.getServerTime();
            result_part.put("WynikWyrejestrowania", true);
            result_part.put("CzasSerwera", serv_time.toDate());
            result_part.put("NrKasy", reg_id);
            result.put("Result", true);
            result.put("Return", result_part);

            try{
                adminDb.removeCashRegister(register);

                // Wycofanie rejestracji kasy w bazie PC Market'a
                try{
                    this.openConnection(db_server, db_name);
                    this.service.unregisterCashRegister(register.getPosId());
                }finally{ // Koniec operacji wycofywania rejestracji
                    service.disconnect();
                }
            }catch(Throwable e){
                logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie wyrejestrowac kasy", e);
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Nie udało się wyrejestrować kasy");
                result_part.put("ErrorCode", -14);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            }
            logger.log(Level.INFO, "Wyrejestrowanie kasy: Kasa wyrejestrowana");
            return result;
        } catch (Exception e) {
            logger.log(Level.INFO, "[TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
            throw new ServiceException(e.getMessage(), e);
        }
    }

}
