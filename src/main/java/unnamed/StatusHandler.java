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

    @Override
    public Object handleRequest(String functionName, RpcRequest request) {
        DataRecord data = request.getData();
        String function = request.getFunction();
        DataRecord params = data.hasValue("Params") ? data.getRecord("Params") : new ResultMap();
        DateTimeValue date = params.hasValue("Date") ? DbValues.toDateTime(params.getValue("Date")) : DateUtils.now();
        boolean useApi = params.hasValue("UseApi") && params.getBoolean("UseApi");
        try {
            switch (function) {
            case "ReadCashDesks":
                return result(list(provider.getCashDesks(date, useApi)));
            case "ReadShops":
                return result(list(provider.getAllShopRecords()));
            case "ReadShopInfos":
                return result(list(provider.getShopInfos(date, useApi)));
            case "ReadShopTable":
                return provider.getShopTable(date, useApi);
            case "ReadServerTime":
                return result(provider.getServerTime());
            case "ReadClientConnectionDelay":
                return result(provider.getClientConnectionDelay());
            case "ReadPosStates":
                return result(reporter == null ? new JsonArray(JsonType.STRUCT) : reporter.getStates(AuditSource.Pos));
            case "ReadShopStates":
                return result(reporter == null ? new JsonArray(JsonType.STRUCT) : reporter.getStates(AuditSource.Sklep));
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
