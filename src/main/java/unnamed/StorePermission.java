/*
 * Holds a row of the UprawnienieNaSklep table, keyed by UzNSId and Rodzaj, as a BaseEntity value
 * map, with a cached table-existence check and clone. The table name is static and set in the
 * static initializer, while the key array is per instance.
 */
package unnamed;

import java.util.HashMap;

public class StorePermission extends BaseEntity implements Cloneable
{
    private String keyColumns[] = {
        "UzNSId", "Rodzaj"
    };
    private static boolean tableExists;
    private static String tableName;

    public static boolean isTableExists()
    {
        return tableExists;
    }

    public static void checkTable(DbConnection conn, boolean release)
    {
        try
        {
            // release is passed to DbUtil.tableExists, and when it is true the finally block also
            // closes conn.
            tableExists = DbUtil.tableExists(tableName, conn, release);
        }
        finally
        {
            if(release)
                conn.close();
        }
    }

    public StorePermission()
    {
        initFromRow(new ResultMap());
    }

    private void initFromRow(DataRecord data)
    {
        d = new HashMap();
        readInteger("UzNSId", data);
        readInteger("Rodzaj", data);
        readInteger("Jest", data);

        super.ar();
    }

    @Override
    public Object clone()
    {
        StorePermission clonedObject = new StorePermission();
        super.copyValuesTo(clonedObject.d);
        return clonedObject;
    }

    static
    {
        tableName = "UprawnienieNaSklep";
    }
}
