/*
 * Contract for supplying shop-network status data: cash desks and shop information for a date,
 * optionally through an API. It also supplies all shop records, the server time and the client
 * connection delay. copy() returns another provider.
 */
package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Dane usługi statusu sieci sklepów (kasy, sklepy, czas serwera).
 */
public interface DataProvider {

    DataProvider copy();

    ArrayList getCashDesks(DateTimeValue date, boolean useApi) throws DbException, InvalidTimeException;

    ArrayList getAllShopRecords() throws DbException;

    ArrayList getShopInfos(DateTimeValue date, boolean useApi) throws DbException;

    ResultCursor getShopTable(DateTimeValue date, boolean useApi) throws DbException;

    DataRecord getServerTime() throws DbException;

    DataRecord getClientConnectionDelay() throws SQLException, CipherException;
}
