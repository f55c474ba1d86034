/*
 * Starts the server from the command line, choosing the path by the first argument,
 * case-insensitive. "start" calls ServerApp.start with a located config file and all flags false.
 * "stop" calls startClient with that file and then shutdown. Any other first argument is passed
 * directly as the config path to ServerApp.start with the second flag true. In that case later
 * arguments may set localconf, redirect output with "systemout=file" and pick a language with
 * "lang=xx", and the system look and feel is applied first.
 */
package pl.com.galnolix.storechainserver.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.UIManager;

import unnamed.ServerStartException;

public class StoreChainServerMainEntry {

    /**
     * "systemout=log.txt" sends both standard output and error to log.txt, truncating it. Without
     * "=" the error is only printed and output stays unchanged. With "systemout=a=b" only "a" is
     * used.
     */
    private static void redirectSystemOut(String sysOut) {
        String[] file = sysOut.split("=");
        try {
            if (file.length < 2) {
                throw new Exception("Nieprawidłowa nazwa pliku dla parametru systemout");
            }
            PrintStream out = new PrintStream(new FileOutputStream(file[1].trim()));
            System.setOut(out);
            System.setErr(out);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first argument ending in ".conf" wins. Otherwise scserver.conf in the working directory
     * is used, created empty if it does not exist.
     */
    private static String findConfigFile(String[] args) throws IOException {
        for (int i = 0; i < args.length; i++) {
            if (args[i].toLowerCase().endsWith(".conf")) {
                return args[i];
            }
        }
        String path = System.getProperty("user.dir");
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        path += "scserver.conf";
        new File(path).createNewFile();
        return path;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Plik konfiguracyjny nie został zdefiniowany");
            return;
        }
        boolean localConf = false;
        String lang = "";
        if (args[0].trim().toLowerCase().equalsIgnoreCase("start")) {
            try {
                ServerApp.start(findConfigFile(args), false, false, false);
            } catch (Throwable ex) {
                // Any failure shuts the instance down and is rethrown wrapped, keeping its message
                // and cause.
                ServerApp.getInstance().shutdown();
                throw new Exception(ex.getMessage(), ex);
            }
        } else if (args[0].trim().toLowerCase().equalsIgnoreCase("stop")) {
            try {
                ServerApp.startClient(findConfigFile(args));
                ServerApp.getInstance().shutdown();
            } catch (Throwable ex) {
                ServerApp.getInstance().shutdown();
                throw new Exception(ex.getMessage(), ex);
            }
        } else {
            if (args.length >= 2) {
                for (int i = 1; i < args.length; i++) {
                    String arg = args[i];
                    if (arg.compareToIgnoreCase("localconf") == 0) {
                        localConf = true;
                    }
                    if (arg.toLowerCase().startsWith("systemout")) {
                        redirectSystemOut(arg);
                    }
                    // "lang=pl" sets "pl", but "lang=" splits to one part and leaves lang empty;
                    // any argument starting with "lang" is checked.
                    if (arg.toLowerCase().startsWith("lang")) {
                        String[] p = arg.split("[=]");
                        if (p.length == 2) {
                            lang = p[1].trim();
                        }
                    }
                }
            }
            // Called even when no lang argument was given, with the empty string.
            ServerApp.setLocale(lang);

            try {
                // A failure to set the look and feel is only printed; startup continues.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                ServerApp.start(args[0], true, localConf, false);
            } catch (ServerStartException th) {
                th.printStackTrace();
                ServerApp.getInstance().shutdown();
                return;
            }
        }
    }
}
