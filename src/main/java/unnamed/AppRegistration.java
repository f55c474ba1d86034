/*
 * Maps a row of the Aplikacja table, keyed by AplId. find looks up a registration by application
 * kind and name and returns null when no row matches.
 */
package unnamed;

// Rejestracja instancji aplikacji w bazie (tabela Aplikacja).
public class AppRegistration extends TableEntity {

    public AppRegistration() {
        this(null);
    }

    public AppRegistration(DataRecord record) {
        super("Aplikacja", new String[] {"AplId"}, true, record);
    }

    /**
     * appKind is an integer code such as AppKind.getCode(). The query has no order by, so if
     * several rows share kind and name, the query does not fix which one comes first.
     */
    public static AppRegistration find(DbConnection conn, int appKind, String name, boolean close) {
        DataRecord r = first(conn, "select * from Aplikacja where Rodzaj = :dRodzaj and Nazwa = :dNazwa", close,
                "dRodzaj", appKind, "dNazwa", name);
        return r == null ? null : new AppRegistration(r);
    }

    public Integer getId() { return intOf("AplId"); }
    public void setAppKind(int v) { set("Rodzaj", v); }
    public void setName(String v) { set("Nazwa", v); }
    public void setStatus(String v) { set("Status", v); }
    public void setUserId(Integer v) { set("UzId", v); }
}
