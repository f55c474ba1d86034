/*
 * Starts the server without the windowed path: the first argument must be "start" or "stop",
 * case-insensitive. Both use the first ".conf" argument, or scserver.conf in the working
 * directory, created if absent. Every failure is printed and rethrown as a plain Exception with
 * the message kept.
 */
package pl.com.galnolix.storechainserver.main;

import java.io.File;
import java.io.IOException;

import unnamed.ServerStartException;

public class StoreChainServerNoFrameMainEntry {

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
        try {
            if (args.length == 0) {
                throw new Exception("Brak wymaganego parametru: start lub stop");
            }
            if (args[0].trim().toLowerCase().equalsIgnoreCase("start")) {
                try {
                    ServerApp.start(findConfigFile(args), false, false, false);
                } catch (ServerStartException ex) {
                    ServerApp.getInstance().shutdown();
                    throw ex;
                }
            } else if (args[0].trim().toLowerCase().equalsIgnoreCase("stop")) {
                try {
                    ServerApp.startClient(findConfigFile(args));
                    ServerApp.getInstance().shutdown();
                } catch (ServerStartException ex) {
                    ServerApp.getInstance().shutdown();
                    throw ex;
                }
            } else {
                // Joins all arguments with "|", so {"foo","bar"} gives "foo|bar" and the
                // too-many-parameters message; a single unknown argument gives the not-recognized
                // one.
                String error = "";
                for (String arg : args) {
                    error += arg + "|";
                }
                if (error.endsWith("|")) {
                    error = error.substring(0, error.length() - 1);
                }
                if (args.length > 1) {
                    throw new Exception("Zbyt duża ilość parametrów : " + error);
                } else {
                    throw new Exception("Nie rozpoznano parametru: " + error);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            throw new Exception(th.getMessage(), th);
        }
    }
}
