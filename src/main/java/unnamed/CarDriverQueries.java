package unnamed;

/**
 * Kierowcy pojazdów kontrahenta (eksport kontrahentów do kas).
 */
class CarDriverQueries {

    /** Nazwiska osób (kierowców) kontrahenta (tabela Osoba) rozdzielone ';', wg nazwiska. */
    static String findNames(int contractorId, DbConnection conn, boolean close) {
        StringBuilder names = new StringBuilder();
        ResultCursor rows = DbUtil.query(conn, "select Nazwisko from Osoba where KontrId = :dKontrId order by Nazwisko",
                DbUtil.paramList("dKontrId", contractorId), (QueryOptions) null, close);
        while (rows.next()) {
            names.append(names.length() > 0 ? ";" : "").append(rows.current().getString("Nazwisko"));
        }
        rows.close();
        return names.toString();
    }
}
