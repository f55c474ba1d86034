/*
 * Drives the connection configuration dialog through its fields, with no server involved. Each
 * test writes a minimal config file with only a [LocalDatabase] section into a temporary directory
 * and builds the dialog from command-line style arguments. The tests check field defaults after a
 * database type change, the key-file verdicts and the bundle messages, and each one disposes its
 * dialog.
 */
package pl.com.galnolix.dbpos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//okno konfiguratora (wymaga ekranu, np. Xvfb): zmiana typu bazy i werdykty klucza serial.enc
class ConnectionConfigDialogTest {

    @TempDir
    Path dir;

    /**
     * The config path must be the first argument and the extra arguments follow it in order. For
     * example, dialog("engine=mssql") passes {conf, "engine=mssql"}.
     */
    private ConnectionConfigDialog dialog(String... args) throws Exception {
        Path conf = dir.resolve("pcpos7.conf");
        Files.writeString(conf, "[LocalDatabase]\n");
        String[] all = new String[args.length + 1];
        all[0] = conf.toString();
        System.arraycopy(args, 0, all, 1, args.length);
        return new ConnectionConfigDialog(new DatabaseConfigWriter(new LaunchConfig(all)));
    }

    @Test
    void choosingDatabaseTypeSwitchesLoginPortAndHint() throws Exception {
        ConnectionConfigDialog d = dialog("engine=mssql");
        // Selecting a type in the combo should refill the login, address and hint together. Each
        // later switch overwrites the defaults set by the previous one.
        d.dbTypeCombo.setSelectedValue(DbType.POSTGRESQL);
        assertEquals("postgres", d.loginField.getText());
        assertEquals("127.0.0.1,5432", d.addressField.getText());
        assertTrue(d.addressInfoLabel.getText().endsWith("127.0.0.1,5432"));

        d.dbTypeCombo.setSelectedValue(DbType.MySQL);
        assertEquals("root", d.loginField.getText());
        assertEquals("127.0.0.1,3306", d.addressField.getText());

        d.dbTypeCombo.setSelectedValue(DbType.SYBASE);
        assertEquals("127.0.0.1,2638", d.addressField.getText());
        // For SYBASE the login label shows the bundle's database-name text instead of a login
        // caption.
        assertEquals(MessagesBundle.getInstance().getString("TDbposMainFrame.Nazwa_bazy"), d.loginLabel.getText());
        d.dispose();
    }

    @Test
    void savedServerListIsTheDefaultAddress() throws Exception {
        // A serverPOSTGRESQL.lst file next to the config overrides the built-in default address
        // for that engine.
        Files.writeString(dir.resolve("serverPOSTGRESQL.lst"), "10.0.0.5,5433");
        ConnectionConfigDialog d = dialog("engine=postgresql");
        assertEquals("10.0.0.5,5433", d.addressField.getText());
        d.dispose();
    }

    @Test
    void missingKeyFileIsReportedAndNotAccepted() throws Exception {
        ConnectionConfigDialog d = dialog();
        assertFalse(d.validateKey(dir.resolve("serial.enc").toString()));
        assertEquals(UpgradeStatus.ERROR_READ, d.keyValidator.getStatus());
        assertEquals(MessagesBundle.getInstance().getString("TSerial.brak_pliku_serialenc"), d.keyValidator.getErrorMessage());
        d.dispose();
    }

    @Test
    void fileThatIsNotAKeyIsReportedAndNotAccepted() throws Exception {
        Path notAKey = dir.resolve("serial.enc");
        Files.writeString(notAKey, "to nie jest klucz");
        // A serial= argument naming a file that is not a key leaves the key field empty.
        // Validating that file gives a read error and a key count of -1.
        ConnectionConfigDialog d = dialog("serial=" + notAKey);
        assertEquals("", d.keyFileField.getText());
        assertFalse(d.validateKey(notAKey.toString()));
        assertEquals(UpgradeStatus.ERROR_READ, d.keyValidator.getStatus());
        assertEquals(MessagesBundle.getInstance().getString("TSerial.blad_odczytu_pliku_serializacji"), d.keyValidator.getErrorMessage());
        assertEquals(-1, d.keyValidator.getKasCount());
        d.dispose();
    }

    @Test
    void emptyKeyFieldLeavesSerialEncInWorkingDirectory() throws Exception {
        Path key = dir.resolve("serial.enc");
        Files.writeString(key, "klucz");
        ConnectionConfigDialog d = dialog();
        d.keyFileField.setText("");
        //jak onConfirm po "kontynuowac bez klucza": Tak
        Method loadKeyFile = ConnectionConfigDialog.class.getDeclaredMethod("loadKeyFile");
        loadKeyFile.setAccessible(true);
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.toString());
        try {
            loadKeyFile.invoke(d);
        } finally {
            System.setProperty("user.dir", userDir);
        }
        assertTrue(Files.isRegularFile(key));
        assertEquals("klucz", Files.readString(key));
        d.dispose();
    }

    @Test
    void connectionMessagesComeFromTheBundleInEnglish() throws Exception {
        // The default locale is saved and restored in finally, because a dialog built with lang=en
        // can change it for the whole JVM.
        Locale locale = Locale.getDefault();
        try {
            ConnectionConfigDialog d = dialog("lang=en");
            d.dbTypeCombo.setSelectedValue(DbType.SYBASE);
            String noDriver = "No driver " + DbType.SYBASE.getDriverClass();
            // Both helpers return error text instead of null. Here the expected text is the
            // English no-driver message that names the driver class.
            assertEquals(noDriver, new DbConnectionHelper(d).loadDatabaseList());
            assertEquals(noDriver, new DbSetup(d).createDatabase());
            d.dispose();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
