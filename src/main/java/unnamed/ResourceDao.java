/*
 * Reads, inserts and deletes rows of the Zasob table, which stores a path (Sciezka) for each
 * combination of table number, record id and type string. Lookups go through findResource with
 * ResourceRowMapper, and getPath reduces the found record to its path.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Provides DAO methods for document resources.
 */
 
public class  ResourceDao
{
    public static int resourceType = 1073;

    /**
     * Finds path to resource
     */
    public static String getPath(
        int table,
        int id,
        String type,
        DbConnection connection,
		boolean shouldClose) throws DbException
    {
        try
        {
            String returnValue = "";
            // findResource closes the connection itself when shouldClose is set. When no record is
            // found, an empty string is returned rather than null.
            DataRecord resource = findResource(table, id, type, connection, shouldClose);

            if (resource != null)
            {
                returnValue = resource.getString("Sciezka");
            }

            return returnValue;
        }
        catch (JsonException e)
        {
            // Reading Sciezka from the record can throw JsonException, which is rethrown as
            // DbException.
            throw new DbException(e.getMessage(), e);
        }
    }

    /**
     * Usuwa resource z bazy danych
     */
    public static void deleteResource(int table, int id, String type, DbConnection connection, boolean shouldClose) throws DbException
    {
        String sql;
		ArrayList params = DbUtil.newParams();

		// Removes every row that matches all three keys, so duplicate rows are deleted together.
		sql = "DELETE FROM Zasob WHERE tabela=:tabela AND id=:id AND typ=:typ";

		params.add(DbUtil.param("tabela", table));
		params.add(DbUtil.param("id", id));
		params.add(DbUtil.param("typ", type));

		DbUtil.execute(connection, sql, params, "", shouldClose);
	}

    /**
     * Zapisuje resource do bazy danych
     */
    public static void insertResource(String path, int table, int id, String type, DbConnection connection, boolean shouldClose) throws DbException
    {
        String sql;
		ArrayList params = DbUtil.newParams();

		// There is no check for an existing row, so inserting the same three keys twice leaves two
		// rows.
		sql = "INSERT INTO Zasob (Sciezka,Tabela,Id,Typ) values(:Sciezka,:Tabela,:Id,:Typ)";

		params.add(DbUtil.param("Sciezka", path));
		params.add(DbUtil.param("Tabela", table));
		params.add(DbUtil.param("Id", id));
		params.add(DbUtil.param("Typ", type));

        DbUtil.execute(connection, sql, params, "", shouldClose);
	}

    /**
	 * Finds resource record in database
	 */
	public static DataRecord findResource(
        int table,
		int id,
		String type,
        DbConnection dbConnection,
		boolean shouldClose)
	{
		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.param("tabela", table));
		params.add(DbUtil.param("id", id));
		params.add(DbUtil.param("typ", type));

		// Returns whatever queryOne yields for the three-key match. getPath treats a null result
		// as not found.
		DataRecord resource = DbUtil.queryOne(dbConnection,
			"SELECT Sciezka, Id, Typ, Tabela FROM Zasob WHERE Id = :id AND Typ = :typ AND Tabela = :tabela",
			params, new ResourceRowMapper(), shouldClose);

		return resource;
	}
}
