/*
 * Lists the supported database kinds. Each one carries a display label, a JDBC driver class name
 * and a JDBC URL prefix, read back through package-private getters.
 */
package pl.com.galnolix.dbpos;

enum DbType {
	MSSQL ("MSSQL", "net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sqlserver://"),
	MySQL ("MySQL (MariaDB)", "org.mariadb.jdbc.Driver", "jdbc:mariadb://"),
	POSTGRESQL ("PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql://"),
	SYBASE  ("SYBASE (jodbc.jar)", "ianywhere.ml.jdbcodbc.jdbc3.IDriver", "jdbc:ianywhere:Driver=SQL Anywhere 10;");
    
    private DbType(String displayName, String driverClass, String urlPrefix) {
		this.displayName = displayName;
		this.driverClass = driverClass;
		this.urlPrefix = urlPrefix;
    }

    private String driverClass = "";
    private String urlPrefix = "";
    private String displayName = "";

    String getDriverClass() {
        return driverClass;
    }

    String getUrlPrefix() {
        return urlPrefix;
    }

    String getDisplayName() {
        return displayName;
    }
}
