package unnamed;

import java.util.ArrayList;

/**
 * Provides DAO operations for Zmiana table.
 */
public class  ChangeDao
{
	public static ResultCursor findChanges(Record filters, DbConnection2 connection, boolean shouldClose) throws DbException
	{
		String sql = null;
		ArrayList params = null;

		try
		{
			sql = "SELECT * From Zmiana WHERE Akcja = :akcja AND Tabela = :tabela AND Czas>= :czas";
			params = DbHelper.newParams();
			params.add(DbHelper.param("akcja", filters.getInteger("akcja")));
			params.add(DbHelper.param("tabela", filters.getInteger("tabela")));
			params.add(DbHelper.param("czas", filters.getDate("czas")));

			return DbHelper.query(connection, sql, params, new ChangeRowMapper(), false);
		}
		catch (DataException e)
		{
			throw new DbException("Bład odczytu informacji z tabeli zmiana", e);
		}
		finally
		{
			if (shouldClose) connection.close();
		}
	}
}
