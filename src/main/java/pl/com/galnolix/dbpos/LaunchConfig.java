/*
 * Builds the launcher's start-up settings from command-line arguments and from files beside the
 * chosen .conf file. The constructor resolves the conf path first, because the server lists, the
 * default database name and the default serial path are all found in its parent directory. It then
 * reads key=value and bare-flag arguments, falling back to computed defaults. Server lists are
 * read once into fields, one per database kind plus a PCM list. The engine argument selects the
 * DbType.
 */
package pl.com.galnolix.dbpos;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.Supplier;

public class LaunchConfig {
    private final String confPath;
    private final String section;
    private final String dbType;
    private final String appType;
    private final String dbName;
    private boolean demoDatabase;
	private String server = "";
	private String serverHost = "";    
    private final String password;
    private final boolean exchangeOnly;
	private String serialPath;
    private boolean demoEnabled;
	private String pcmServer;
	private String mssqlServer;
	private String mysqlServer;
	private String postgresServer;
    private final String engine;
	
	public String getSerialPath() {
		return this.serialPath;
	}
	
    public String getDbName() {
        return this.dbName;
    }

    public boolean isDemoDatabase() {
        return this.demoDatabase;
    }

    public void setDemoDatabase(boolean demoDatabase) {
        this.demoDatabase = demoDatabase;
    }

    public String getServerHost() {
        return this.serverHost;
    }

    public String getConfPath() {
        return this.confPath;
    }

    public String getSection() {
        return this.section;
    }

    public boolean isExchangeOnly() {
        return this.exchangeOnly;
    }

    public String getPassword() {
        return this.password;
    }

	/**
	 * Order matters: confPath must be set before loadServerFiles and before the default suppliers
	 * that read it. exchangeOnly must be set before section, because defaultSection reads it.
	 */
	public LaunchConfig(String[] args) {
		confPath = findConfPath(args);                
		loadServerFiles();
		engine = getArgValue(args, "engine", () -> "");        
        dbType = getArgValue(args, "dbtype", () -> "POS");
        appType = getArgValue(args, "typaplikacji", () -> "");
        dbName = getArgValue(args, "dbname", () -> defaultDbName());
        exchangeOnly = hasArg(args, "tylkopolaczenie");
		section = getArgValue(args, "section", () -> defaultSection());
        demoDatabase = hasArg(args, "bazademo");
        server = getArgValue(args, "server", () -> "");
        // Takes the text after the first comma, e.g. server=srvA,hostB gives hostB; with no comma
        // it stays empty.
        serverHost = getHostPart(server, "");        
		password = getArgValue(args, "password", () -> "");
        serialPath = getArgValue(args, "serial", () -> findDefaultSerialPath());

 		// A serial argument that is not an existing file is replaced by the default, which is
 		// itself empty when no serial.enc sits beside the conf file.
 		if(!( new File(serialPath).isFile() )){
			//jesli nie znalazl to zmien na domyslny
			serialPath = findDefaultSerialPath();
		}        

		// Only en, in any case, selects English; every other value, including none, makes Polish
		// the JVM default locale.
		String lang = getArgValue(args, "lang", () -> "pl");
		if(lang.equalsIgnoreCase("en")) {
			Locale.setDefault(Locale.ENGLISH);
		} else {
			Locale.setDefault(new Locale("pl"));
		}
		// Demo mode needs all three: the bazademo flag, a non-blank server and a non-blank
		// password.
		if(demoDatabase  && !server.isBlank() && !password.isBlank()){
        	demoEnabled = true;
		}
	}

    /**
     * Any failure is only printed, so start-up continues.
     */
    private static void deleteMssqlMarker(String confPath) {
        try {
            String dirPath = (new File(confPath)).getParent();
            File marker = new File(dirPath, "mssql.tst");
            if (marker.isFile()) {
                marker.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the first argument ending in .conf, ignoring case. It is kept as given only when it
     * contains a path separator and names an existing file; otherwise a directory search resolves
     * the path. Either way, the mssql.tst marker beside the result is deleted.
     */
    private static String findConfPath(String[] args) {
        String confArg = "";
        
        //jesli w parametrach jest plik conf to uzyj go
        for(int i = 0; i < args.length; ++i) {
            if (args[i].toLowerCase().endsWith(".conf")) {
                confArg = args[i];
                if (confArg.contains(File.separator)) {
                    File cf = new File(confArg);
                    if (cf.isFile()) {
                        confArg = cf.toString();
                        deleteMssqlMarker(confArg);
                        return confArg;
                    }
                }
                break;
            }
        }
        confArg = resolveConfPath(confArg);
        deleteMssqlMarker(confArg);
        return confArg;
    }

    /**
     * Prefers any .conf name other than launcher.conf and returns launcher.conf only when it is
     * the sole match. Returns empty when nothing matches.
     */
    private static String findConfInDir(String dir) {
        String result = "";
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(dir), "*.conf")) {
            for (Path entry : stream) {
                result = entry.getFileName().toString();
                if (result.compareToIgnoreCase("launcher.conf") != 0) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!result.isBlank()) {
            result = new File(dir, result).toString();
        }
        return result;
    }

    /**
     * If the argument's parent directory exists, it is searched; otherwise a same-named file in
     * the working directory is returned directly. If the first search finds nothing, the working
     * directory is searched, so the result can still be empty.
     */
    private static String resolveConfPath(String confArg) {
        String result = "";
        String confFile = new File(confArg).getName();
        String confDir = new File(confArg).getParent();

        String exeDir = System.getProperty("user.dir");
        if ((confDir != null ) && ((new File(confDir)).isDirectory())) {
            result = findConfInDir(confDir);
        } else if( (new File(exeDir, confFile)).isFile()) {
            return new File(exeDir, confFile).toString();
        }

        if(result.isBlank()) {
            result = findConfInDir(exeDir);
        }            
        return result;
    }

    /**
     * Matches the argument lowercased, so argName must be lower case; the value keeps its case and
     * is everything after the first '=', e.g. Server=a=b gives a=b. The supplier is called only
     * when no argument matches.
     */
    private static String getArgValue(String[] args, String argName, Supplier defaultValue) {
        String result = "";
        
        for(int i = 0; i < args.length; ++i) {
            if (args[i].toLowerCase().startsWith(argName + "=")) {
                result = args[i].substring(args[i].indexOf("=") + 1);
                return result;
            }
        }
        
        result = (String)defaultValue.get();
        return result;
    }

    /**
     * Needs an exact match ignoring case; bazademo=1 does not count.
     */
    private static boolean hasArg(String[] args, String argName) {
        boolean result = false;
        
        for(int i = 0; i < args.length; ++i) {
            if (args[i].equalsIgnoreCase(argName)) {
                result = true;
                return result;
            }
        }
        
        return result;
    }

    private static String getHostPart(String server, String defaultValue) {
        String result = defaultValue;
        // A comma at index 0 counts as no comma, so ,host gives the default.
        if (server.isBlank() || (server.indexOf(",") <= 0)) {
            return result;
        } else {
            result = server.substring(server.indexOf(",") + 1);
            return result;
        }
    }

    private String getServerListName(DbType dbType) {
        String name;
        switch (dbType) {
            case MSSQL:
                name = "serverMSSQL.lst";
                break;
            case MySQL:
                name = "serverMYSQL.lst";                
                break;
            case POSTGRESQL:
                name = "serverPOSTGRESQL.lst";                                
                break;
            // SYBASE lands here and shares the MSSQL list file.
            default:
                name = "serverMSSQL.lst";
        }
        return name;
    }

    private File getServerListFile(DbType dbType) {
        String  name;
        if(dbType != null) {
            name = getServerListName(dbType);
        } else {
            //bez typu bazy uzyj listy serwerow PCM
            name = "serverPCM.lst";
        }
        String dir = new File(confPath).getParent();
        File file = new File(dir, name);
        return file;
    }

    /**
     * Returns empty when the file is absent or unreadable; an empty file gives null from readLine.
     */
    private String readFirstLine(File file) {
        if (file.isFile()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                return br.readLine();
            } catch (IOException e) {
                System.err.println("Error reading from file: " + e.getMessage());
            }
        }
        return "";
	}    

    private void loadServerFiles() {
        pcmServer = readFirstLine( getServerListFile((DbType)null) );
        mssqlServer = readFirstLine( getServerListFile(DbType.MSSQL) );
        mysqlServer = readFirstLine( getServerListFile(DbType.MySQL) );
        postgresServer = readFirstLine( getServerListFile(DbType.POSTGRESQL) );
    }    

    /**
     * Returns the values cached at construction; null selects the PCM list.
     */
    public String getServerList(DbType dbType) {
        if(dbType == null) {
            return pcmServer;
        }
        switch (dbType) {
            case MSSQL:
                return mssqlServer;
            case MySQL:
                return mysqlServer;
            case POSTGRESQL:
                return postgresServer;
            default:
                return mssqlServer;
        }
    }

    /**
     * In exchange-only mode the PCM list is written whatever dbType is passed. The file is
     * overwritten, and the cached lists are not refreshed.
     */
    public void saveServerList(String servers, DbType dbType) {
        File file;
        if(exchangeOnly) {
            file = getServerListFile((DbType)null);
        } else {
            file = getServerListFile(dbType);
        }
        
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(servers);
        } catch (IOException e) {
            System.err.println("Error writing to file: " + e.getMessage());
        }
    }

    public String getServer() {
        return this.server;
    }

    public boolean isDemoEnabled() {
        return this.demoEnabled;
    }
    
    /**
     * Strips the last extension, e.g. shop.conf gives shop; a name without a dot gives pcpos7.
     */
    private String defaultDbName() {
        String result;

        Path filePath = Paths.get(confPath);
        String fileName = filePath.getFileName().toString();

        int dotIndex = fileName.lastIndexOf('.');

        if (dotIndex != -1) {
            result = fileName.substring(0, dotIndex);
        } else {
            result = "pcpos7";
        }
        return result;
    }

   public String findDefaultSerialPath() {
    String result = "";
    String serialFileName = "serial.enc";
    
    String dir = new File(confPath).getParent();
    File file = new File(dir, serialFileName);
    if(file.isFile()) {
        return file.toString();            
    } else {
        return result;
    }
}

   /**
    * mysql and mariadb map to MySQL and postgresql to POSTGRESQL, ignoring case; any other engine,
    * empty included, gives MSSQL.
    */
   public DbType getDbType() {
       if(this.engine.compareToIgnoreCase("mysql") == 0 || this.engine.compareToIgnoreCase("mariadb") == 0){
           return DbType.MySQL;
       }
       else if(this.engine.compareToIgnoreCase("postgresql") == 0){
           return DbType.POSTGRESQL;
       } else {
           return DbType.MSSQL;
        }
    }  

    private String defaultSection() {
        if(this.exchangeOnly) {
            return "ExchangeEngine";
        } else {
            return "LocalDatabase";
        }
    }
}
