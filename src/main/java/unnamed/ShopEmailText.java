/*
 * Holds rows of SklepTrescEmailTekst keyed by SklepId, SklepTEId, Kolejnosc and Znaczenie.
 * checkTable records in a static flag whether the table exists, and getTableExists exposes it.
 * loadTextMap reads every row for one shop and SklepTEId into a map keyed by getKey, and deleteRow
 * removes one row by the full key. save probes that key and then updates or inserts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopEmailText extends BaseEntity implements Cloneable
{
	/**
	 * Stays false until a checkTable call succeeds, and a failing check leaves the last value in
	 * place.
	 */
	private static boolean tableExists = false;
	private static String[] keyColumns = {"SklepId","SklepTEId","Kolejnosc","Znaczenie"};
	private static String tableName = "SklepTrescEmailTekst";

	public static boolean getTableExists()
	{
		return tableExists;
	}

	public static void checkTable(DbConnection dbConn, boolean closeConn)
	{
		try
		{
			// Any Throwable here is swallowed, so tableExists keeps its previous value and the
			// caller sees no error.
			tableExists = DbUtil.tableExists(tableName,dbConn,false);
		}
		catch (Throwable t)
		{
		}
		finally
		{
			if (closeConn)
			{
				dbConn.release();
			}
		}
	}

	public ShopEmailText()
	{
		fillFromRow(new ResultMap());
	}
	public ShopEmailText(DataRecord row)
	{
		fillFromRow(row);
	}

	public void setShopId(Integer shopId)
	{
		setValue("SklepId", shopId);
	}

	public Integer getShopId()
	{
		return getIntValue("SklepId");
	}

	public void setTextId(Integer textId)
	{
		setValue("SklepTEId", textId);
	}

	public Integer getTextId()
	{
		return getIntValue("SklepTEId");
	}

	public int getOrder()
	{
		return getIntValue("Kolejnosc");
	}

	public int getMeaning()
	{
		return getIntValue("Znaczenie");
	}

	// te same pola i zapytania pod nazwami z ReplicationService (SklepTEId - treść e-maila)
	public static boolean isAvailable() { return getTableExists(); }
	public void setTemplateId(Integer v) { setTextId(v); }
	public Integer getTemplateId() { return getTextId(); }
	public static HashMap loadMap(DbConnection c, int shopId, int textId, boolean close) throws Exception { return loadTextMap(c, shopId, textId, close); }
	public static void delete(DbConnection c, int shopId, int textId, int order, int meaning, boolean close) { deleteRow(c, shopId, textId, order, meaning, close); }

	private void fillFromRow(DataRecord row)
	{
		values = new HashMap();

		readInt("SklepId",row);
		readInt("SklepTEId",row);
		readInt("Kolejnosc",row);
		readInt("Znaczenie",row);
		readString("Tresc",row);

		super.markLoaded();
	}

	public String getKey()
	{
		// Built from all four key columns, so rows that differ only in Kolejnosc or Znaczenie get
		// separate map entries.
		return super.buildKey(keyColumns);
	}

	public static HashMap loadTextMap(DbConnection dbConn, int shopId, int textId, boolean closeConn) throws Exception
	{
		HashMap map = new HashMap();

		try
		{
			String sql = "select * from SklepTrescEmailTekst where SklepId = :dSklepId and SklepTEId = :dSklepTEId";
			ArrayList arParams = DbUtil.newParamList();
			arParams.add(DbUtil.createParam("dSklepId",shopId));
			arParams.add(DbUtil.createParam("dSklepTEId",textId));

			ResultCursor cursor = DbUtil.openCursor(dbConn,sql,arParams,(QueryOptions)null,false);
			while(cursor.next())
			{
				ShopEmailText te = new ShopEmailText(cursor.getRecord());
				// put replaces any earlier entry under the same key, so the map holds one entity
				// per key.
				map.put(te.getKey(),te);
			}
			cursor.close();
		}
		catch (Throwable t1)
		{
			throw new Exception(t1.getMessage(), t1);
		}
		finally
		{
			if (closeConn)
			{
				dbConn.release();
			}
		}
		return map;
	}

	public static void deleteRow(DbConnection dbConn, int shopId, int textId, int order, int meaning, boolean closeConn)
	{
		try
		{
			// A DbException from the delete is caught and dropped, so this method never reports a
			// failure, and the connection is still released in finally when closeConn is set.
			String sql = "delete from SklepTrescEmailTekst where SklepId = :dSklepId and SklepTEId = :dSklepTEId and Kolejnosc = :dKolejnosc and Znaczenie = :dZnaczenie";
			ArrayList arParams = DbUtil.newParamList();
			arParams.add(DbUtil.createParam("dSklepId",shopId));
			arParams.add(DbUtil.createParam("dSklepTEId",textId));
			arParams.add(DbUtil.createParam("dKolejnosc",order));
			arParams.add(DbUtil.createParam("dZnaczenie",meaning));
			DbUtil.execute(dbConn,sql,arParams,"",false);
		}
		catch (DbException de)
		{
		}
		finally
		{
			if (closeConn)
			{
				dbConn.release();
			}
		}
	}

	public void save(boolean isUpdate, DbConnection dbConn, boolean closeConn) throws DbException
	{
		try
		{
			if (isUpdate)
			{
				ArrayList arParams = toParams(true);
				String query = "select SklepTEId from " + tableName + " where SklepId= :dSklepId and SklepTEId = :dSklepTEId and Kolejnosc = :dKolejnosc and Znaczenie = :dZnaczenie";
				// || binds tighter than ?:, so the whole condition selects false or true. With a
				// null getTextId() the probe is skipped and dbHasRow is false, so
				// buildInsertWithKeys runs. With an id and a found row, dbHasRow is true and the
				// update runs.
				boolean dbHasRow = getTextId() == null || DbUtil.fetchRow(dbConn, query, arParams, null, false) == null ? false : true;

				if (dbHasRow)
					DbUtil.execute(dbConn,buildUpdate(true,tableName,keyColumns,new String[]{}),arParams,"",false);
				else
					DbUtil.execute(dbConn,buildInsertWithKeys(tableName,new String[]{},keyColumns),toParams(false),"",false);
			}
			else
				DbUtil.execute(dbConn,buildInsertWithKeys(tableName,new String[]{},keyColumns),toParams(false),"",false);

			markSaved();
		}
		finally
		{
			if (closeConn)
				dbConn.release();
		}
	}

	@Override
	public Object clone()
	{
		ShopEmailText set = new ShopEmailText();
		super.copyValuesTo(set.values);
		return set;
	}
}
