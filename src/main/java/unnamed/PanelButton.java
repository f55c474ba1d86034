package unnamed;

// Tabela PanelParam (parametry paneli): próba wersji bazy.
public class PanelButton {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("PanelParam", conn, release);
    }
}
