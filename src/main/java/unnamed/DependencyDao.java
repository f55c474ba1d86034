package unnamed;

import java.util.ArrayList;

public class DependencyDao
{
    public static int deleteDependency(int previousDoc, int curDocId ,DbConnection2 db, boolean shouldClose)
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


	public static void deleteByDoc(int docId, DbConnection2 db, boolean shouldClose) throws DbException
	{
		ArrayList params = ConnectionFactory.newParams();
		params.add(ConnectionFactory.param(1, docId));
		ConnectionFactory.execute(db, deleteSql(), params, "", shouldClose);
	}
 
	public static Integer findPreviousDocId(int docId, DbConnection2 db, boolean shouldClose) throws DbException
	{
		ArrayList params = ConnectionFactory.newParams();
		params.add(ConnectionFactory.param(1, docId));

		try
		{
			ResultCursor rs = null;
			Integer previousDocId = null;

			rs = ConnectionFactory.query(db, previousDocSql(), params, ConnectionFactory.singleColumn("id", "id"), false);

			while (rs.next() && previousDocId == null)
			{
				Record record = rs.getRecord();
				previousDocId = record.getInteger("id");
			}

			if (previousDocId.intValue() == 0)
			{
				previousDocId = null;
			}

			return previousDocId;
		}
		catch (DataException e)
		{
			throw new DbException(e.getMessage(), e);
		}
		finally
		{
			if (shouldClose) db.close();
		}
	}
 
	public static ArrayList findDocTypes(int docId,DbConnection2 db, boolean shouldClose) throws DbException
	{
        ArrayList docTypes = new ArrayList();

		ArrayList params = ConnectionFactory.newParams();
		params.add(ConnectionFactory.param(1, docId));

		try
		{
			ResultCursor rs = null;

			rs = ConnectionFactory.query(db, docTypeSql(), params, null, false);

			while (rs.next() )
			{
				Record record = rs.getRecord();
                docTypes.add(new Integer(record.getInteger("TypDok")));
			}
            if (rs != null) {
				rs.close();
			}

			return docTypes;
		}
		catch (DataException e)
		{
			throw new DbException(e.getMessage(), e);
		}
		finally
		{
			if (shouldClose) db.close();
		}
	}

	 
}
