/*
 * Static helpers over the Zaleznosc table, which links a document to its previous document. They
 * delete one link or all links of a document, find a document's previous document id, and list the
 * types of the documents that follow a given one.
 */
package unnamed;

import java.util.ArrayList;

public class DependencyDao
{
    /**
     * Deletes one link through DocumentLink2 and passes shouldClose on to its delete. The
     * connection is also closed in finally when shouldClose is set.
     */
    public static int deleteDependency(int previousDoc, int curDocId ,DbConnection db, boolean shouldClose)
            throws DbException
    {
        int rc = -1;

        try
        {
			DocumentLink2 link = new DocumentLink2();
			link.setPreviousDocId(previousDoc);
			link.setDocId(curDocId);
			link.delete(true, db, shouldClose);
        }
        finally
        {
            if (shouldClose) db.close();
        }

        return rc;
    }
	private static String deleteSql()
	{
		return "DELETE FROM Zaleznosc WHERE  DokId= ? ";
	}

 	private static String previousDocSql()
	{
		return "SELECT MAX(PoprzedniDokId) as Id FROM Zaleznosc WHERE  DokId= ?";
	}
 	private static String docTypeSql()
	{
		return "SELECT Zaleznosc.Dokid,Dok.TypDok FROM Zaleznosc JOIN dok ON Zaleznosc.Dokid=Dok.dokid WHERE Zaleznosc.PoprzedniDokId= ?";
	}


	public static void deleteByDoc(int docId, DbConnection db, boolean shouldClose) throws DbException
	{
		ArrayList params = DataSourceFactory.newParams();
		params.add(DataSourceFactory.param(1, docId));
		DataSourceFactory.execute(db, deleteSql(), params, "", shouldClose);
	}
 
	public static Integer findPreviousDocId(int docId, DbConnection db, boolean shouldClose) throws DbException
	{
		ArrayList params = DataSourceFactory.newParams();
		params.add(DataSourceFactory.param(1, docId));

		try
		{
			ResultCursor rs = null;
			Integer previousDocId = null;

			// MAX makes the query return a single row. The loop stops at the first non-null id it
			// reads.
			rs = DataSourceFactory.query(db, previousDocSql(), params, DataSourceFactory.singleColumn("id", "id"), false);

			while (rs.next() && previousDocId == null)
			{
				DataRecord record = rs.getRecord();
				previousDocId = record.getInteger("id");
			}

			// A document with no links makes MAX return null, and a stored 0 returns 0. Both cases
			// come back as null, meaning there is no previous document.
			if (previousDocId == null || previousDocId.intValue() == 0)
			{
				previousDocId = null;
			}

			return previousDocId;
		}
		catch (JsonException e)
		{
			throw new DbException(e.getMessage(), e);
		}
		finally
		{
			if (shouldClose) db.close();
		}
	}
 
	public static ArrayList findDocTypes(int docId,DbConnection db, boolean shouldClose) throws DbException
	{
        ArrayList docTypes = new ArrayList();

		ArrayList params = DataSourceFactory.newParams();
		params.add(DataSourceFactory.param(1, docId));

		try
		{
			ResultCursor rs = null;

			// Joins to Dok to read TypDok. Each following document adds one entry and duplicates
			// are kept, so two following documents of the same type give two equal values. When no
			// document follows, an empty list is returned.
			rs = DataSourceFactory.query(db, docTypeSql(), params, null, false);

			while (rs.next() )
			{
				DataRecord record = rs.getRecord();
                docTypes.add(new Integer(record.getInteger("TypDok")));
			}
            if (rs != null) {
				rs.close();
			}

			return docTypes;
		}
		catch (JsonException e)
		{
			throw new DbException(e.getMessage(), e);
		}
		finally
		{
			if (shouldClose) db.close();
		}
	}

	 
}
