package unnamed;

import java.util.ArrayList;

/**
 * Zdarzenia przesłane przez kasę (tabela ZdarzenieKasy): definicje typów i operacje monitoringu, zmiany
 * monitorowanych wartości i zdarzenia rejestracji czasu pracy (RCP); dane zdarzenia zapisane jak w protokole (JSON).
 */
class RegisterEventLog {

    static final String TYPE_DEF = "TypMonitoringu";
    static final String OPERATION = "OperacjaMonitoringu";
    static final String VALUE_CHANGE = "ZmianaWartosci";
    static final String RCP = "Rcp";
    static final String STATION_STATE = "StanStacji";
    static final String VIGNETTE = "Winieta";

    /** Zapisuje zdarzenie kasy; zwraca {"ZdarzenieId": id}. */
    static DataRecord add(DbConnection conn, int kasaId, String kind, DataRecord data) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKasaId", kasaId));
        params.add(DbUtil.param("dRodzaj", kind));
        params.add(DbUtil.param("dCzas", DateUtils.now()));
        params.add(DbUtil.param("dDane", RpcProtocol.toJson(data).toString()));
        int id = DbUtil.execute(conn, "insert into ZdarzenieKasy (KasaId, Rodzaj, Czas, Dane) values (:dKasaId, :dRodzaj, :dCzas, :dDane)",
                params, conn.getIdentityQuery(), false);
        ResultMap result = new ResultMap();
        result.put("ZdarzenieId", Integer.valueOf(id));
        return result;
    }
}
