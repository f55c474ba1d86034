/*
 * Entity over the NrRej table, linked to a contractor through KontrId. checkVersion records in a
 * static flag whether the table exists, and isContactEnabled reads that flag back. loadAll and
 * find query the rows of one contractor.
 */
package unnamed;

// Numer rejestracyjny (pojazdu) kontrahenta (tabela NrRej).
public class CustomerContact extends TableEntity {

    /**
     * Shared by all instances and false until checkVersion runs, so isContactEnabled reports false
     * before the probe.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("NrRej", conn, release);
        return present;
    }

    public CustomerContact() {
        this(null);
    }

    public CustomerContact(DataRecord record) {
        super("NrRej", new String[] {"NrRejId"}, true, record);
    }

    public static boolean isContactEnabled() {
        return present;
    }

    /** Numery rejestracyjne kontrahenta. */
    public static java.util.ArrayList<CustomerContact> loadAll(DbConnection conn, int contractorId, boolean close) {
        // Rows come back in NrRejId order; a contractor with no rows gives an empty list, not
        // null.
        ResultCursor c = select(conn, "select * from NrRej where KontrId = :dKontrId order by NrRejId", close, "dKontrId", contractorId);
        java.util.ArrayList<CustomerContact> list = new java.util.ArrayList<CustomerContact>();
        while (c.next()) {
            list.add(new CustomerContact(c.getRecord()));
        }
        return list;
    }

    public static CustomerContact find(DbConnection conn, int contractorId, String number, boolean close) {
        // Both the contractor and the number must match exactly; null is returned when no row
        // does.
        DataRecord r = first(conn, "select * from NrRej where KontrId = :dKontrId and NrRej = :dNrRej", close,
                "dKontrId", contractorId, "dNrRej", number);
        return r == null ? null : new CustomerContact(r);
    }

    public void setContractorId(Integer v) { set("KontrId", v); }
}
