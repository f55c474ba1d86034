package pl.com.galnolix.dbpos;

import javax.swing.SwingUtilities;

//--- start konfiguratora polaczenia z baza POS/PCM
//argumenty: [plik.conf] [engine=mysql|mariadb|postgresql] [dbname=] [tylkopolaczenie] [section=] [bazademo]
//           [server=host,port] [password=] [serial=serial.enc] [lang=pl|en]
public class TDbposMain {

    public static void main(String[] args) {
        DatabaseConfigWriter context = new DatabaseConfigWriter(new LaunchConfig(args));
        SwingUtilities.invokeLater(() -> new ConnectionConfigDialog(context).showWindow());
    }
}
