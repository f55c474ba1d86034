package eu.galnolix.verupdate.dynavercheck;

import java.io.File;

import eu.galnolix.verupdate.launcher.JLauncherInfoAnt;

/**
 * Stand-in for the vendor's version checker (eu.galnolix.verupdate.dynavercheck), which is not in the sources:
 * the version of a program file, read from the Implementation-Version of its jar manifest.
 */
public class DynaVerCheck {

    /** Wersja pliku jako {główna, poboczna, wydanie, kompilacja}; kind: "file". */
    public static int[] readVersion(String kind, String fileName) throws Exception {
        String version = JLauncherInfoAnt.readManifest(new File(fileName)).getMainAttributes().getValue("Implementation-Version");
        if (version == null) {
            throw new Exception("Brak wersji w pliku " + fileName);
        }
        return JLauncherInfoAnt.parseVersion(version);
    }

    public static int[] getFileVersion(String kind, String fileName) throws Exception {
        return readVersion(kind, fileName);
    }
}
