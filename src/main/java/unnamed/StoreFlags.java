/*
 * Reads, creates and updates SklepFlagi rows, one per store and product. loadFlags inspects the
 * table's columns and sets static flags. Those flags decide which optional columns the insert
 * statements list and which extra fields loadFromResult reads, so loadFlags should run before
 * either is used. insertFlags fills in the missing rows for one store from Towar, either with a
 * single INSERT ... SELECT or, on MySQL and PostgreSQL, with a cursor over the select feeding
 * parameterised multi-row inserts. An instance holds one row in the inherited field map, and save
 * inserts it or, for external data, updates it after a key lookup.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class StoreFlags extends  BaseEntity implements Cloneable
{
	/**
	 * The four column flags are static, so every instance and every insert uses whatever the last
	 * loadFlags call found.
	 */
	private static boolean activeFlag;
	private static boolean priceChangeFlag;
	private static boolean statusFlag;
	private static boolean receiptDateFlag;
	private String [] keyColumns = {"SklepId", "TowId"};
	private String [] changeColumns = {"Zmiana", "ZmianaIstotna"};
	private String tableName;

	public static boolean getPriceChangeFlag()
	{
		return priceChangeFlag;
	}

	static
	{
		activeFlag = false;
		priceChangeFlag = false;
		statusFlag = false;
		receiptDateFlag = false;
	}
	public static void loadFlags(DbConnection dbConnection, boolean closeConnection)
	{
		try
		{
			HashSet<String> fieldNames = DbUtil.getColumnNames(dbConnection, "SklepFlagi", false);
			// Names are matched only in lower case; for example, a column set containing "aktywny"
			// turns activeFlag on.
			if (fieldNames.contains("aktywny"))
				activeFlag = true;
			if (fieldNames.contains("zmianatylkocen"))
				priceChangeFlag = true;
			if (fieldNames.contains("statuszam"))
				statusFlag = true;
			if (fieldNames.contains("dokiedyprzyjecie"))
				receiptDateFlag = true;
		} catch (DbException e)
		{
			// The flags set before the error stay set and the rest stay false; the exception is
			// only printed, not passed on.
			e.printStackTrace();
		}
		finally
		{
			if (closeConnection)
				dbConnection.disconnect();
		}
	}

	public static void insertFlags(DbConnection dbConnection, int storeId, boolean activeOnly, boolean closeConnection) throws Exception
	{
		// MySQL and PostgreSQL take the cursor-and-batch path, and every other database type takes
		// the single INSERT ... SELECT.
		if ( dbConnection.getDbType() == DbType.MYSQL || dbConnection.getDbType() == DbType.POSTGRESQL )
			insertFlagsBatch(dbConnection, storeId, activeOnly, closeConnection);
		else
			insertFlagsSet(dbConnection, storeId, activeOnly, closeConnection);


	}

	public static void insertFlagsSet(DbConnection dbConnection, int storeId, boolean activeOnly, boolean closeConnection) throws DbException
	{
		String sqlC = "";

		// The column list and the select list must match in count and order, so ZmianaIstotna and
		// then Aktywny are appended to both under the same conditions.
		sqlC = "insert into sklepflagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet, NarzCenaHurt, NarzCenaNoc, NarzCenaDod, NarzCenaOtwarta, Zmiana";
		if (priceChangeFlag)
		{
			sqlC += ", ZmianaIstotna";
		}
		// Aktywny is written only when activeOnly is set and loadFlags found the column; with
		// activeOnly alone, only the CentrTowId filter below applies.
		if ( activeOnly && activeFlag )
		{
			sqlC += ", Aktywny";
		}
		sqlC += ")  select ";
		// storeId is inlined as a literal, the four Blok columns get 0, the Towar prices fill the
		// Narz price columns, and Zmiana gets getdate().
		sqlC += Integer.toString(storeId) + ", TowId, 0,0,0,0,CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod,CenaOtwarta, getdate()";
		if (priceChangeFlag)
		{
			sqlC += ", getdate()";
		}
		if ( activeOnly && activeFlag )
		{
			sqlC += ", 1";
		}

		// The NOT IN subquery skips products that already have a row for this store, so a second
		// run adds only new products; activeOnly also limits it to products with CentrTowId > 0.
		if ( activeOnly )
			sqlC += " from Towar where CKU<>'' and CentrTowId>0 and TowId not in (select towid from sklepflagi where sklepid=" + Integer.toString(storeId)+")";
		else
			sqlC += " from Towar where CKU<>'' and TowId not in (select towid from sklepflagi where sklepid=" + Integer.toString(storeId)+")";
		// Every value is inlined in the SQL, so the parameter list stays empty.
		DbUtil.execute(dbConnection, sqlC, DbUtil.newParamList(), "", closeConnection);
	}

	public static void insertFlagsBatch(DbConnection dbConnection, int storeId, boolean activeOnly, boolean closeConnection) throws Exception
	{
		String sqlC = "";
		ResultCursor rc = null;
		try
		{
			// Builds the same column list as insertFlagsSet, but here the VALUES tuples come later
			// from the cursor rows.
			sqlC = "insert into sklepflagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet, NarzCenaHurt, NarzCenaNoc, NarzCenaDod, NarzCenaOtwarta, Zmiana";
			if (priceChangeFlag)
			{
				sqlC += ", ZmianaIstotna";
			}
			if ( activeOnly && activeFlag )
			{
				sqlC += ", Aktywny";
			}
			sqlC += ")";
			ArrayList params = DbUtil.newParamList();

			int paramCount = 0;
			String values = "";
			String sqlS = "";
			sqlS = "select ";
			// Only read, never inserted directly: each row it returns becomes one VALUES tuple
			// below.
			sqlS += Integer.toString(storeId) + ", TowId, 0,0,0,0,CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod,CenaOtwarta, getdate()";
			if (priceChangeFlag)
			{
				sqlS += ", getdate()";
			}
			if ( activeOnly && activeFlag )
			{
				sqlS += ", 1";
			}

			if ( activeOnly )
				sqlS += " from Towar where CKU<>'' and CentrTowId>0 and TowId not in (select towid from sklepflagi where sklepid="+Integer.toString(storeId)+")";
			else
				sqlS += " from Towar where CKU<>'' and TowId not in (select towid from sklepflagi where sklepid="+Integer.toString(storeId)+")";

			// false keeps the connection open for the inserts that follow; it is closed only in
			// finally.
			rc = DbUtil.openCursor(dbConnection, sqlS,  DbUtil.newParamList(), (QueryContext) null, false);
			while ( rc.next() )
			{
				DataRecord row = rc.getRecord();
				sqlS = Integer.toString(storeId);
				// TowId and CenaOtwarta are inlined as integers. The five amounts go in as
				// parameters named after the row counter, so the third row of a batch uses
				// :dCenaEw2 up to :dCenaDod2.
				int tId = DbValues.toInt(row.getValue("TowId"));
				int cOE = DbValues.toInt(row.getValue("CenaOtwarta"));
				sqlS += ", " + Integer.toString(tId) + ", 0,0,0,0,:dCenaEw"+Integer.toString(paramCount)+",:dCenaDet"+Integer.toString(paramCount)+",:dCenaHurt"+Integer.toString(paramCount)+",:dCenaNoc"+Integer.toString(paramCount)+",:dCenaDod"+Integer.toString(paramCount)+","+Integer.toString(cOE)+", getdate()";
				if (priceChangeFlag)
				{
					sqlS += ", getdate()";
				}
				if ( activeOnly && activeFlag )
				{
					sqlS += ", 1";
				}

				// Puts a comma between tuples but not before the first one.
				if ( !values.isEmpty() )
					values += ",";
				values += "("+sqlS+") ";

				// These parameter names must carry the same paramCount suffix as the placeholders
				// in the tuple just added.
				params.add(DbUtil.newParam("dCenaEw"+Integer.toString(paramCount), row.getAmount("CenaEw")));
				params.add(DbUtil.newParam("dCenaDet"+Integer.toString(paramCount), row.getAmount("CenaDet")));
				params.add(DbUtil.newParam("dCenaHurt"+Integer.toString(paramCount), row.getAmount("CenaHurt")));
				params.add(DbUtil.newParam("dCenaNoc"+Integer.toString(paramCount), row.getAmount("CenaNoc")));
				params.add(DbUtil.newParam("dCenaDod"+Integer.toString(paramCount), row.getAmount("CenaDod")));

				paramCount++;

				// flush the multi-row insert every 20 rows
				if ( paramCount >= 20 )
				{
					// At 20 rows the statement carries 100 amount parameters. After running it,
					// the counter resets and names restart at 0. For example, 45 rows are sent as
					// batches of 20, 20 and 5.
					DbUtil.execute(dbConnection, sqlC + " values " + values, params, "", false);
					values = "";
					params.clear();
					paramCount = 0;
				}
			}
			// Sends the rows left over after the last full batch of 20; with no rows at all,
			// nothing is executed.
			if ( paramCount > 0 )
			{
				DbUtil.execute(dbConnection, sqlC + " values " + values, params, "", false);
				values = "";
				params.clear();
			}
			rc.close();
			// Setting rc to null stops finally from closing the cursor a second time.
			rc = null;
		}
		catch (Throwable t)
		{
			// Any Throwable, including an Error, is rethrown as a plain Exception that keeps the
			// original message and cause.
			throw new Exception(t.getMessage(), t);
		}
		finally
		{
			if ( rc != null )
				rc.close();
			if ( closeConnection )
				dbConnection.disconnect();
		}
	}

	public static StoreFlags load(DbConnection c, Integer storeId, Integer productId, boolean close) throws DbException { return findFlag(c, storeId, productId, close); }
	public Money getRetailPrice() { return getNarzCenaDet(); }
	public void setRetailPrice(Money v) { setNarzCenaDet(v); }

	/**
	 * Returns null when no row matches the store and product pair.
	 */
	public static StoreFlags findFlag(DbConnection dbConnection, Integer storeId, Integer productId, boolean closeConnection) throws DbException
	{
		String sql = "";
		StoreFlags result = null;

		try
		{
			sql = "select * from SklepFlagi where SklepId = :dSklepId and TowId = :dTowId";
			ArrayList params = DbUtil.newParamList();
			params.add(DbUtil.newParam("dSklepId", storeId));
			params.add(DbUtil.newParam("dTowId", productId));
			DataRecord tmpRecord = DbUtil.queryRow(dbConnection, sql, params, null, false);
			if ( tmpRecord != null )
			{
				result = new StoreFlags(tmpRecord);
			}
		} catch (DbException de)
		{
			// Rethrown unchanged; finally still closes the connection if asked.
			throw de;
		}
		finally
		{
			if (closeConnection)
				dbConnection.disconnect();
		}
		return result;
	}

	// te same flagi i zapytania pod nazwami z ReplicationService
	public static boolean defaults() { return getPriceChangeFlag(); }
	public static boolean getDefault() { return getPriceChangeFlag(); }
	public static void updateForProduct(DbConnection c, int productId, boolean close) throws Exception { markSignificantChange(c, productId, close); }

	public static void markSignificantChange(DbConnection dbConnection, int productId, boolean closeConnection) throws Exception
	{
		try
		{
			// Only TowId filters the update, so ZmianaIstotna is set for this product in every
			// store.
			String sqlC = "update SklepFlagi set ZmianaIstotna=getdate() where TowId = " + Integer.toString(productId);
			DbUtil.executeSql(dbConnection, sqlC, "", false);
		}
		catch (Throwable t)
		{
			throw new Exception(t.getMessage(), t);
		}
		finally
		{
			if ( closeConnection )
				dbConnection.disconnect();
		}
	}

	public StoreFlags()
	{
		super();
		// tableName is an instance field, so both constructors must set it before save can build
		// SQL.
		this.tableName = "SklepFlagi";
		loadFromResult(new ResultMap());
	}

	public StoreFlags(DataRecord dbRecord)
	{
		super();
		this.tableName = "SklepFlagi";
		loadFromResult(dbRecord);
	}

	public void setNarzCenaDet(Money val)
	{
		setMoney("NarzCenaDet", val);
	}

	public Money getNarzCenaDet()
	{
		return getMoney("NarzCenaDet");
	}

	public Money getNarzCenaHurt()
	{
		return getMoney("NarzCenaHurt");
	}

	public Money getNarzCenaNoc()
	{
		return getMoney("NarzCenaNoc");
	}

	public Money getNarzCenaDod()
	{
		return getMoney("NarzCenaDod");
	}

	private void loadFromResult(DataRecord result)
	{
		this.fields = new HashMap<>();
		readInt("SklepId", result);
		readInt("TowId", result);
		readInt("BlokDostawcow", result);
		readInt("BlokCenyZak", result);
		readInt("BlokCenSp", result);
		readInt("BlokZmian", result);
		readMoney("NarzCenaZak", result);
		readMoney("NarzCenaDet", result);
		readMoney("NarzCenaHurt", result);
		readMoney("NarzCenaNoc", result);
		readMoney("NarzCenaDod", result);
		readInt("NarzCenaOtwarta", result);
		readDate("Zmiana", result);
		readDate("ZmianaIstotna", result);
		// These optional fields are read only when loadFlags found their columns, so an object
		// built before loadFlags has no entries for them.
		if (priceChangeFlag)
			readDate("ZmianaTylkoCen", result);
		if (activeFlag)
			readInt("Aktywny", result);
		if (receiptDateFlag)
			readDate("DoKiedyPrzyjecie", result);
		if (statusFlag)
			readInt("StatusZam", result);

		super.afterLoad();
	}

	public void save(boolean isExternal, DbConnection dbCon, boolean closeCon) throws DbException
	{
		try
		{
			if ( isExternal )
			{
				ArrayList params = buildParams(true);
				String sqlS = "select TowId from "+tableName+" where SklepId = :dSklepId and TowId = :dTowId";
				// Any matching row means update; otherwise the object is inserted.
				DataRecord tmpRecord = DbUtil.queryRow(dbCon, sqlS, params, null, false);
				boolean exists = (tmpRecord != null);
				if (exists)
				{
					String sqlC = buildUpdateSql(true, tableName, keyColumns, changeColumns);
					DbUtil.execute(dbCon, sqlC, params, "", false);
				}
				else
				{
					// Unlike the other store tables here, the insert uses buildInsertSql without a
					// key-column list.
					String sqlC = buildInsertSql(tableName, changeColumns);
					DbUtil.execute(dbCon, sqlC, buildParams(false), "", false);
				}
			}
			else
			{
				String sqlC = buildInsertSql(tableName, changeColumns);
				DbUtil.execute(dbCon, sqlC, buildParams(false), "", false);
			}

			afterSave();
		} finally
		{
			if (closeCon)
				dbCon.disconnect();
		}
	}

	@Override
	public Object clone()
	{
		StoreFlags ret = new StoreFlags();
		// Copies every field, including the optional ones, into the map the new instance built for
		// itself.
		super.copyFieldsTo(ret.fields);
		return ret;
	}
}
