package eu.galnolix.verupdate.launcher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.ExchangeNotice;
import unnamed.ExchangeNoticeFactory;

/**
 * Stand-in for the vendor's launcher library (eu.galnolix.verupdate.launcher), which is not in the sources.
 * It tells the running program its version and build date, read from the manifest
 * (Implementation-Version, Build-Date yyyyMMdd) of the jar or class folder this class was loaded from.
 */
public class JLauncherInfoAnt {

    private static Manifest manifest;

    public static ExchangeNotice getVersion() {
        int[] v = parseVersion(attribute("Implementation-Version"));
        return ExchangeNoticeFactory.create(v[0], v[1], v[2], v[3]);
    }

    public static DateTimeValue getBuildDate() {
        return DateUtils.parse("yyyyMMdd", attribute("Build-Date"));
    }

    public static DateTimeValue getVersionInfo() {
        return getBuildDate();
    }

    /** Wersja i data kompilacji, np. "7.2.47.0 (20261210)". */
    public static String getBuildInfo() {
        return getVersion().getVersionText() + " (" + attribute("Build-Date") + ")";
    }

    /** "7.2.47.0" -> {7, 2, 47, 0}; brakujące części to 0. */
    public static int[] parseVersion(String text) {
        int[] parts = new int[4];
        String[] items = text.trim().split("\\.");
        for (int i = 0; i < items.length && i < 4; i++) {
            parts[i] = Integer.parseInt(items[i].replaceAll("[^0-9].*", "0"));
        }
        return parts;
    }

    public static Manifest readManifest(File location) throws Exception {
        if (location.isDirectory()) {
            try (InputStream in = new java.io.FileInputStream(new File(location, "META-INF/MANIFEST.MF"))) {
                return new Manifest(in);
            }
        }
        try (JarFile jar = new JarFile(location)) {
            return jar.getManifest();
        }
    }

    private static synchronized String attribute(String name) {
        try {
            if (manifest == null) {
                URL location = JLauncherInfoAnt.class.getProtectionDomain().getCodeSource().getLocation();
                manifest = readManifest(new File(location.toURI()));
            }
            String value = manifest.getMainAttributes().getValue(name);
            if (value == null) {
                throw new IllegalStateException("Brak " + name + " w manifeście programu");
            }
            return value;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException("Brak manifestu programu: " + ex.getMessage(), ex);
        }
    }
}
