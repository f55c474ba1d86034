/*
 * Writes database connection settings into one section of the configuration file, taking the file
 * path and section name from the launch configuration given to the constructor, and can drop a
 * marker file next to that file.
 */
package pl.com.galnolix.dbpos;

import java.io.File;
import java.io.IOException;

import unnamed.ConfigFactory;
import unnamed.ConfigStore;
import unnamed.DbConfig;
import unnamed.ServerStartException;

//--- zapis polaczenia w sekcji pliku conf (LocalDatabase albo ExchangeEngine)
public class DatabaseConfigWriter {

    public final LaunchConfig context;

    public DatabaseConfigWriter(LaunchConfig context) {
        this.context = context;
    }

    public void saveConnection(String driver, String url, String userName, String password, String registerNo) throws ServerStartException {
        DbConfig section = ConfigFactory.getSection(new ConfigStore(new File(context.getConfPath())), context.getSection());
        section.setString("Drivers", driver);
        section.setString("ConnectString", url);
        section.setString("UserName", userName);
        section.setString("Password", password);
        // An empty register number leaves any NrKasy value already in the section as it was; a
        // null one throws NullPointerException here.
        if (!registerNo.isEmpty()) {
            section.setString("NrKasy", registerNo);
        }
    }

    //znacznik mssql.tst obok pliku conf: konfiguracja zapisana (usuwany przy starcie)
    public void createTestMarkerFile() {
        try {
            // getAbsoluteFile is needed because a bare file name has no parent, and with it the
            // marker lands in the working directory. An existing marker is kept, because
            // createNewFile then just returns false.
            new File(new File(context.getConfPath()).getAbsoluteFile().getParent(), "mssql.tst").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
