/*
 * Gives callers database access bound to one pool entry, wrapping each opened connection in a
 * GuardedConnection so that use after release is refused. With a handle, release returns the entry
 * through the handle; without one, it closes the entry's connection directly. getPair serves
 * license info from a static cache that is refreshed at most every 15 minutes. matches checks
 * Basic credentials against a product key looked up in the database, and both methods open and
 * close their own connection.
 */
package unnamed;

class AppDatabaseAccessor implements PooledConnection {

    private Lifecycle pooledHandle;
    private AppPoolEntry poolItem;

    public AppDatabaseAccessor(AppPoolEntry poolItem, Lifecycle pooledHandle) {
        this.poolItem = poolItem;
        this.pooledHandle = pooledHandle;
    }

    /**
     * Shared by all instances of this class under cacheLock; a refresh uses whatever connection
     * the current caller supplies.
     */
    private static DataPair cachedLicense = null;
    private static long cachedAtMillis = 0;
    private static Object cacheLock = new Object();

    private static DataPair loadLicense(DbConnection conn) throws Exception {
    	
        synchronized (cacheLock) {
            try {
                long now = System.currentTimeMillis();
                // 15 * 60 * 1000 = 900000 ms. A failed load throws before the assignments, so the
                // previous cached value and time stay as they were.
                if (cachedLicense == null || now - cachedAtMillis > 15 * 60 * 1000) {
                    cachedLicense = LicenseLoader.loadLicenseInfo(conn, "", false);
                    cachedAtMillis = now;
                }
                return cachedLicense;
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            }
        }
    }

    @Override
    public DbConnection getConnection() {
        try {
            if (pooledHandle != null) {
                // isRunning turns true once the handle has released the entry, so a stale accessor
                // cannot open new connections.
                if (pooledHandle.isRunning()) {
                    throw new Exception("Database is released to pool");
                }
            }
            DbConnection conn = poolItem.connection.connect();
            return new GuardedConnection(conn, pooledHandle);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void release() {
        if (pooledHandle != null) {
            pooledHandle.stop();
        } else {
            poolItem.connection.close();
        }
    }

    @Override
    public DataPair getPair() {
        try {
            DbConnection conn = null;
            try {
                conn = getConnection();
                return loadLicense(conn);
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean matches(Credentials credentials) {
        try {
            DbConnection conn = null;
            try {
                conn = getConnection();

                // The connection is already open at this point, and the finally below still closes
                // it when non-Basic credentials return false.
                if (credentials.getAuthType() != AuthType.Basic) {
                    return false;
                }
                boolean caseSensitive = false;

                try {
                    String param = ConfigReader.read(conn, ConfigKeys.pcmparPasswordCaseSensitive);
                    if (param != null && param.length() > 0) {
                        // Any non-zero integer enables case-sensitive comparison: "1" gives true,
                        // while "0", null or empty give false. A non-numeric value throws
                        // NumberFormatException, which is wrapped below.
                        if (Integer.parseInt(param) != 0) {
                            caseSensitive = true;
                        }
                    }
                } catch (Throwable e) {
                    throw new Exception(e.getMessage(), e);
                }

                // Part 0 is taken as the user id and part 1 as the password.
                String userId = credentials.getPart(0);
                String password = credentials.getPart(1);
                String expectedProductKey = LicenseLoader.findProductKey(conn, userId, false);

                // An unknown user yields false rather than an exception.
                if (expectedProductKey == null) {
                    return false;
                }

                return CredentialsChecker.check(userId, expectedProductKey, password, caseSensitive);

            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
