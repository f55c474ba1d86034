/*
 * Picks the database server kind from a JDBC URL.
 */
package unnamed;

/**
 * Rodzaj serwera bazy danych, ustalany z adresu JDBC.
 */
public enum DbType {
    MS_SQL_SERVER, SYBASE, MYSQL, POSTGRESQL;

    static DbType fromUrl(String url) {
        // Checks run in order on the lowercased URL: MariaDB or MySQL prefix, PostgreSQL prefix,
        // then "sybase" anywhere. Anything else, such as jdbc:sqlserver:…, becomes MS_SQL_SERVER.
        String u = url.toLowerCase();
        if (u.startsWith("jdbc:mariadb:") || u.startsWith("jdbc:mysql:"))
            return MYSQL;
        if (u.startsWith("jdbc:postgresql:"))
            return POSTGRESQL;
        if (u.contains("sybase"))
            return SYBASE;
        return MS_SQL_SERVER;
    }
}
