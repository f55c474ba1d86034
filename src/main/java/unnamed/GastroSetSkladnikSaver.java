/*
 * Maps SkladnikWzorca rows and reads the rows changed after a given time. Each changed row comes
 * back with its TowarSkladnika rows attached as detail records, matched on SkWzId. isAvailable
 * returns true only after a successful checkVersion call.
 */
package unnamed;

// Składniki zestawów (tabela SkladnikWzorca) z towarami składników (TowarSkladnika).
public class GastroSetSkladnikSaver extends TableEntity {

    public GastroSetSkladnikSaver(DataRecord record) {
        super("SkladnikWzorca", new String[] {"SkWzId"}, true, record);
    }

    public Integer getId() { return intOf("SkWzId"); }

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("SkladnikWzorca", conn, release);
        return present;
    }

    public static boolean isAvailable() {
        return present;
    }

    /** Składniki zmienione po dacie, z tabelą TowarSkladnika każdego składnika. */
    public static ResultCursor selectChanged(DbConnection conn, DateTimeValue since, int shopId, boolean close) {
        try {
            DetailSet details = new DetailSet();
            details.setKeyColumns(new String[] {"SkWzId"});
            // The detail rows are chosen by the same Zmiana condition as the master query and
            // sorted by SkWzId in the same way, so both sets line up key by key when the details
            // are attached.
            details.addDetail("TowarSkladnika", TableEntity.select(conn, "select * from TowarSkladnika where SkWzId in"
                    + " (select SkWzId from SkladnikWzorca where Zmiana > :dZmiana) order by SkWzId", false, "dZmiana", since));
            return DbUtil.query(conn, "select * from SkladnikWzorca where Zmiana > :dZmiana order by SkWzId",
                    TableEntity.params("dZmiana", since), details, false);
        } finally {
            // When close is true, the connection is closed in finally, whether the query succeeded
            // or threw.
            if (close) {
                conn.close();
            }
        }
    }
}
