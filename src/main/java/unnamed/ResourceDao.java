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
        DbConnection2 connection,
		boolean shouldClose) throws DbException
    {
        try
        {
            String returnValue = "";
            Record resource = findResource(table, id, type, connection, shouldClose);

            if (resource != null)
            {
                returnValue = resource.getString("Sciezka");
            }

            return returnValue;
        }
        catch (DataException e)
        {
            throw new DbException(e.getMessage(), e);
        }
    }

    /**
     * Usuwa resource z bazy danych
     */
    public static void deleteResource(int table, int id, String type, DbConnection2 connection, boolean shouldClose) throws DbException
    {
        String sql;
		ArrayList params = DbHelper.newParams();

		sql = "DELETE FROM Zasob WHERE tabela=:tabela AND id=:id AND typ=:typ";

		params.add(DbHelper.param("tabela", table));
		params.add(DbHelper.param("id", id));
		params.add(DbHelper.param("typ", type));

		DbHelper.execute(connection, sql, params, "", shouldClose);
	}

    /**
     * Zapisuje resource do bazy danych
     */
    public static void insertResource(String path, int table, int id, String type, DbConnection2 connection, boolean shouldClose) throws DbException
    {
        String sql;
		ArrayList params = DbHelper.newParams();

		sql = "INSERT INTO Zasob (Sciezka,Tabela,Id,Typ) values(:Sciezka,:Tabela,:Id,:Typ)";

		params.add(DbHelper.param("Sciezka", path));
		params.add(DbHelper.param("Tabela", table));
		params.add(DbHelper.param("Id", id));
		params.add(DbHelper.param("Typ", type));

        DbHelper.execute(connection, sql, params, "", shouldClose);
	}

    /**
	 * Finds resource record in database
	 */
	public static Record findResource(
        int table,
		int id,
		String type,
        DbConnection2 dbConnection,
		boolean shouldClose)
	{
		ArrayList params = DbHelper.newParams();
		params.add(DbHelper.param("tabela", table));
		params.add(DbHelper.param("id", id));
		params.add(DbHelper.param("typ", type));

		Record resource = DbHelper.queryOne(dbConnection,
			"SELECT Sciezka, Id, Typ, Tabela FROM Zasob WHERE Id = :id AND Typ = :typ AND Tabela = :tabela",
			params, new ResourceRowMapper(), shouldClose);

		return resource;
	}
}
