package unnamed;

import java.sql.PreparedStatement;

//--- pierwsze polecenie na nowym polaczeniu puli: sprawdza, czy baza jest baza Pc-Market (tabela Uzytkownik)
class ConnectionInit {

    static void init(DbConnection conn) throws Exception {
        PreparedStatement s = conn.prepareStatement("select min(UzId) from Uzytkownik");
        s.executeQuery();
        s.close();
    }

    static void initialize(DbConnection conn) throws Exception { init(conn); }
}
