package unnamed;

import java.util.ArrayList;

/**
 * Numer rejestracyjny pojazdu kontrahenta (tabela NrRej).
 */
class LicensePlateQueries {

    /** Pierwszy numer rejestracyjny kontrahenta albo pusty tekst. */
    static String findPlate(int contractorId, DbConnection conn, boolean close) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKontrId", contractorId));
        DataRecord rec = DbUtil.queryRecord(conn, "select NrRej from NrRej where KontrId = :dKontrId order by NrRejId", params, null, close);
        return rec == null || rec.getString("NrRej") == null ? "" : rec.getString("NrRej");
    }
}
