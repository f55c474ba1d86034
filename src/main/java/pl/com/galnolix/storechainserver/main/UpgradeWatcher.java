/*
 * Runs as a background loop that checks every minute whether scserver.jar exists in the server's
 * upgrade directory and compares its version with the running one. On any difference, it stores
 * the jar path in server.lastStatus, sets server.flag and leaves the loop. It then shuts the
 * server down and exits the JVM only if server.writeUpgradeFile succeeds. An interrupt ends the
 * thread without upgrading, and any other error is logged and retried after a minute.
 */
package pl.com.galnolix.storechainserver.main;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;
import eu.galnolix.verupdate.launcher.JLauncherInfoAnt;

import java.io.File;
import java.util.logging.Level;

import unnamed.ExchangeNotice;
import unnamed.ExchangeNoticeFactory;

class UpgradeWatcher implements Runnable {

    final ServerApp server;

    UpgradeWatcher(ServerApp server) {
        this.server = server;
    }

    @Override
    public void run() {
        // co minute sprawdza, czy w katalogu aktualizacji pojawil sie scserver.jar w innej wersji
        while (true) {
            try {
                // upgradeDir is joined without a separator, so it must already end with one.
                String jarPath = server.upgradeDir + "scserver.jar";
                if (new File(jarPath).exists()) {
                    int[] versionParts = DynaVerCheck.readVersion("file", jarPath);
                    ExchangeNotice fileVersion = ExchangeNoticeFactory.create(versionParts[0], versionParts[1], versionParts[2], versionParts[3]);
                    // Any nonzero comparison counts, so an older jar triggers the upgrade as well
                    // as a newer one. While a same-version jar remains in the directory, the else
                    // branch logs every minute.
                    if (fileVersion.compareWith(JLauncherInfoAnt.getVersion()) != 0) {
                        server.logger.log(Level.SEVERE, "Wykryto plik scserver.jar w innej wersji niz biezaca, czyli:" + fileVersion.getVersionText() + " - przystepuje do wykonania upgradeu");
                        server.lastStatus = jarPath;
                        server.flag = true;
                        break;
                    }
                    else
                        server.logger.log(Level.SEVERE, "Plik scserver.jar jest w tej samej wersji co biezaca: " + JLauncherInfoAnt.getVersion().getVersionText() + " - upgrade nie bedzie wykonany");
                }
                Thread.sleep(60 * 1000);
            } catch (InterruptedException interrupted) {
                // Restores the interrupt status and returns, which skips the upgrade step after
                // the loop.
                Thread.currentThread().interrupt();
                return;
            } catch (Throwable error) {
                server.logger.log(Level.SEVERE, error.getMessage(), error);
                try {
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        // Reached only through the break above. System.exit(0) follows shutdown() only when the
        // upgrade file was written.
        if (server.flag && server.writeUpgradeFile(server.lastStatus)) {
            server.shutdown();
            System.exit(0);
        }
    }
}
