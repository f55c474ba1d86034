package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Usługa statusu sieci sklepów: kasy, sklepy, czas serwera (DataProvider) oraz zdarzenia
 * komunikacji kas i sklepów (ErrorReporter).
 */
class StatusHandler implements CommandHandler {

    private final DataProvider provider;
    private final ErrorReporter reporter;
    private final AppLogger logger;

    StatusHandler(DataProvider provider, ErrorReporter reporter, AppLogger logger) {
        this.provider = provider;
        this.reporter = reporter;
        this.logger = logger;
    }

    /**
     * Funkcje usługi (Params: SkipCentralStock - bez magazynów centralnych, Date - od kiedy dla readShopTable):
     * readCashDesks - kasy z ostatnią komunikacją i błędami (stan kasy z ErrorReporter wg numeru kasy),
     * readShopInfos - sklepy z danymi (stan sklepu wg numeru sklepu), readShops - sklepy w grupach,
     * readShopTable - tabela sklepów, readServerTime - czas serwera, readClientConnectionDelay - odstęp połączeń klienta.
     */
    @Override
    public Object handleRequest(String functionName, RpcRequest request) {
        DataRecord data = request.getData();
        String function = request.getFunction();
        DataRecord params = data.hasValue("Params") ? data.getRecord("Params") : new ResultMap();
        DateTimeValue date = params.hasValue("Date") ? DbValues.toDateTime(params.getValue("Date")) : DateUtils.now();
        boolean skipCentralStock = params.hasValue("SkipCentralStock") && params.getBoolean("SkipCentralStock");
        try {
            switch (function) {
            case "readCashDesks":
                return result(merge(provider.getCashDesks(date, skipCentralStock), AuditSource.Pos));
            case "readShops":
                return result(list(provider.getAllShopRecords()));
            case "readShopInfos":
                return result(merge(provider.getShopInfos(date, skipCentralStock), AuditSource.Sklep));
            case "readShopTable":
                return provider.getShopTable(date, skipCentralStock);
            case "readServerTime":
                return result(provider.getServerTime());
            case "readClientConnectionDelay":
                return result(provider.getClientConnectionDelay());
            default:
                throw new ServiceException("Funkcja nie obsługiwana: " + function);
            }
        } catch (SQLException | RuntimeException ex) {
            if (logger != null) {
                logger.log(Level.SEVERE, "[Status] " + function + ": " + ex.getMessage(), ex);
            }
            throw ex instanceof ServiceException ? (ServiceException) ex : new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Wiersze kas (numer w Number) albo sklepów (numer w ShopInfo.Number) ze zdarzeniami komunikacji z ErrorReporter:
     * SessionStart, SessionStop, ClientTime, ServerTime, LastError, Errors; LastCommunication - późniejsza z obu.
     */
    private JsonArray merge(ArrayList rows, AuditSource source) {
        JsonArray list = new JsonArray(JsonType.STRUCT);
        for (Object item : rows) {
            ResultMap row = (ResultMap) item;
            DataRecord numbered = source == AuditSource.Pos ? row : row.getRecord("ShopInfo");
            ResultMap state = reporter == null || !numbered.hasValue("Number") ? null
                    : reporter.getState(source, numbered.getInteger("Number").intValue());
            if (state != null) {
                DateTimeValue saved = row.hasValue("LastCommunication") ? DbValues.toDateTime(row.getValue("LastCommunication")) : null;
                for (String name : new String[] {"SessionStart", "SessionStop", "ClientTime", "ServerTime", "LastError", "Errors"}) {
                    if (state.hasValue(name)) {
                        row.put(name, state.getValue(name));
                    }
                }
                if (state.hasValue("LastCommunication") && (saved == null
                        || DbValues.toDateTime(state.getValue("LastCommunication")).compareTo(saved) > 0)) {
                    row.put("LastCommunication", state.getValue("LastCommunication"));
                }
            }
            list.add(row);
        }
        return list;
    }

    @Override
    public CommandHandler createCopy() {
        return new StatusHandler(provider.copy(), reporter, logger);
    }

    @Override
    public void release() {
    }

    @Override
    public void connect() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    private static DataRecord result(Object value) {
        return new ResultMap().put("Result", true).put("Return", value);
    }

    private static JsonArray list(ArrayList rows) {
        JsonArray list = new JsonArray(JsonType.STRUCT);
        for (Object row : rows) {
            list.add(row);
        }
        return list;
    }
}
