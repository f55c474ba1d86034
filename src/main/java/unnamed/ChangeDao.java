/*
 * Reads rows of the Zmiana table that match an action code, a table code and a minimum time, and
 * returns them as a cursor whose rows are shaped by ChangeRowMapper.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Provides DAO operations for Zmiana table.
 */
public class  ChangeDao
{
	/**
	 * The filters must supply integer akcja and tabela and a date czas. A JsonException while
	 * reading them becomes a DbException. When shouldClose is set, the connection is closed in
	 * finally, after the query call has returned its cursor.
	 */
	public static ResultCursor findChanges(DataRecord filters, DbConnection connection, boolean shouldClose) throws DbException
	{
		String sql = null;
		ArrayList params = null;

		try
		{
			sql = "SELECT * From Zmiana WHERE Akcja = :akcja AND Tabela = :tabela AND Czas>= :czas";
			params = DbUtil.newParams();
			params.add(DbUtil.param("akcja", filters.getInteger("akcja")));
			params.add(DbUtil.param("tabela", filters.getInteger("tabela")));
			params.add(DbUtil.param("czas", filters.getDate("czas")));

			return DbUtil.query(connection, sql, params, new ChangeRowMapper(), false);
		}
		catch (JsonException e)
		{
			throw new DbException("Bład odczytu informacji z tabeli zmiana", e);
		}
		finally
		{
			if (shouldClose) connection.close();
		}
	}
}
