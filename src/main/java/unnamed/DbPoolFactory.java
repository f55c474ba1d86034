/*
 * Builds either pool type from its config and calls initialize before returning, so setup failures
 * surface here as exceptions.
 */
package unnamed;

public class DbPoolFactory {

    public static DatabasePool createPool(RestDbPoolConfig config) throws Exception {
        ConnectionPool pool = new ConnectionPool(config);
        pool.initialize();
        return pool;
    }

    public static DatabasePool createPool(DbPoolConfig config) throws Exception {
        CloudAdmDbPool pool = new CloudAdmDbPool(config);
        pool.initialize();
        return pool;
    }
}
