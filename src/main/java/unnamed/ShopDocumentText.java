package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One text of a shop document. Each shop, document and Znaczenie (meaning) has at most one text.
 * This class does not implement Cloneable.
 */
public class ShopDocumentText extends BaseEntity {

	private String[] keyColumns = new String[] { "SklepId", "SklepDokId", "Znaczenie" };
	/**
	 * A fixed insert statement over all four columns. Its named parameters follow the d-prefixed
	 * names that the select in persist also binds from buildParams(false).
	 */
	private String insertSql = "insert into SklepTekstDok (SklepId, SklepDokId, Znaczenie, Tekst) " +
		"values (:dSklepId, :dSklepDokId, :dZnaczenie, :dTekst)";

	/**
	 * Default constructor
	 */
	public ShopDocumentText()
	{
		fillFromRow(new ResultMap());
	}
	/**
	 * Constructor for database access
	 * 
	 * @param row database row <table>SklepTekstDok</table>
	 */
	public ShopDocumentText(DataRecord row) 
	{
		fillFromRow(row);
	}
	/**
	 * Sets ShopId entity property
	 * <pre>
	 * 0 : SklepId : Integer : SklepId : Id sklepu
	 * </pre>
	 */
	public void setShopId(int shopId)
	{
		setIntegerValue("SklepId", Integer.valueOf(shopId));
	}
	/**
	 * Sets DocId entity property
	 * <pre>
	 * 1 : SklepDokId : Integer : SklepDokId : Id dokumentu
	 * </pre>
	 */
	public void setDocId(int docId)
	{
		setIntegerValue("SklepDokId", Integer.valueOf(docId));
	}
	/**
	 * Sets Znaczenie entity property.
	 * <pre>
	 * 2 : Znaczenie : Integer : Znaczenie : Znaczenie tekstu
	 * </pre>
	 */
	public void setMeaning(int meaning)
	{
		setIntegerValue("Znaczenie", Integer.valueOf(meaning));
	}
	/**
	 * Gets Znaczenie entity property
	 * <pre>
	 * 2 : Znaczenie : Integer : Znaczenie : Znaczenie tekstu
	 * </pre>
	 */
	public int getMeaning() 
	{
		return getIntegerValue("Znaczenie");
	}
	/**
	 * Sets Tekst entity property
	 * <pre>
	 * 3 : Tekst : String : Tekst : Tekst
	 * </pre>
	 */
	public void setText(String text)
	{
		setStringValue("Tekst", text);
	}
	/**
	 * Gets Tekst entity property
	 * <pre>
	 * 3 : Tekst : String : Tekst : Tekst
	 * </pre>
	 */
	public String getText() {
		return getStringValue("Tekst");
	}
	// te same zapytania pod nazwami z ReplicationService
	public static ResultCursor query(DbConnection c, int shopId, int docId, boolean close) { return selectDocTexts(c, shopId, docId, close); }
	/**
	 * Same behaviour as deleteDocText: exactly one text, chosen by shop, document and meaning, is
	 * removed.
	 */
	public static void delete(DbConnection c, int shopId, int shopDocId, int meaning, boolean close) throws DbException { deleteDocText(c, shopId, shopDocId, meaning, close); }
	public void save(boolean update, DbConnection c, boolean close) throws DbException { persist(update, c, close); }
	/**
	 * Fill entity from relation row
	 * 
	 * @param row Relation row
	 */
	protected void fillFromRow(DataRecord row)
	{
		values = new HashMap();
		loadInteger("SklepId", row);
		loadInteger("SklepDokId", row);
		loadInteger("Znaczenie", row);
		loadString("Tekst", row);
		super.markLoaded();
	}
	/**
	 * Load shop document text.
	 * 
	 * @param dbconn   Database connection
	 * @param shopId   Shop Id
	 * @param shopDocId  Doc Id
	 * @param meaning    Meaning
	 * @param close      Auto close
	 * 
	 * @return Shop document text
	 * @throws Exception
	 */
	public static ShopDocumentText loadDocText(
			DbConnection dbconn, 
			int shopId, 
			int shopDocId, 
			int meaning,
			boolean close) 
		throws Exception 
	{
		// Stays null when no row matches, so callers must handle a missing text.
		ShopDocumentText result = null;
		try {
			String sql = "select * from SklepTekstDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId and Znaczenie = :dZnaczenie";
			
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.intParam("dSklepId", shopId));
			params.add(DbUtil.intParam("dSklepDokId", shopDocId));
			params.add(DbUtil.intParam("dZnaczenie", meaning));
			
			// close is false here, so closing is done only in the finally block.
			DataRecord record = DbUtil.selectRow(dbconn, sql, params, null, false);
			if (record != null) {
				result = new ShopDocumentText(record);
			}
		}
		catch (Throwable ex) {
			// Any Throwable is rethrown as an Exception, keeping the original message and cause.
			throw new Exception(ex.getMessage(), ex);
		}
		finally {
			if (close) {
				dbconn.close();
			}
		}
		
		return result;
	}
	/**
	 * Select texts for document
	 * 
	 * @param dbconn    Database connection
	 * @param shopId    Shop id
	 * @param docId     Document id  
	 * @param close     Auto close
	 * 
	 * @return Document text list.
	 */
	public static ResultCursor selectDocTexts(
			DbConnection dbconn, 
			int shopId, 
			int docId, 
			boolean close) 
	{
		// Only Znaczenie and Tekst are selected. The returned rows carry no shop or document id.
		String sql = "select Znaczenie, Tekst from SklepTekstDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";

		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.intParam("dSklepId", shopId));
		params.add(DbUtil.intParam("dSklepDokId", docId));

		return DbUtil.openCursor(dbconn, sql, params, null, close);
	}
	/**
	 * Delete shop document text.
	 * 
	 * @param dbconn       Database connection
	 * @param shopId       Shop id (SklepTekstDok.SklepId) 
	 * @param shopDocId    Document id (SklepTekstDok.SklepDokId)
	 * @param meaning      Meaning (SklepTekstDok.Znaczenie)
	 * @param close        Auto close
	 * 
	 * @throws DbException
	 */
	public static void deleteDocText(
			DbConnection dbconn, 
			int shopId,
			int shopDocId,
			int meaning,
			boolean close) 
		throws DbException
	{
		// All three key columns are matched, so at most one row is removed.
		String sql = "delete from SklepTekstDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Znaczenie = :dZnaczenie";
		
		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.intParam("dSklepId", shopId));
		params.add(DbUtil.intParam("dSklepDokId", shopDocId));
		params.add(DbUtil.intParam("dZnaczenie", meaning));
		
		DbUtil.execute(dbconn, sql, params, "", close);
	}
	/**
	 * Update database data from entity
	 * 
	 * @param update          Is update
	 * @param dbconn          Database connection
	 * @param close           Auto close
	 * 
	 * @throws DbException
	 */
	public void persist(
		boolean update,
		DbConnection dbconn, 
		boolean close) 
		throws DbException
	{
		try {
			// The existence check binds buildParams(false), while the update statement below binds
			// buildParams(true).
			if (update) {
				String sql = "select SklepDokId from SklepTekstDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Znaczenie = :dZnaczenie";
				boolean found = DbUtil.selectRow(dbconn, sql, buildParams(false), null, false) != null;
				if (found) {
					DbUtil.execute(dbconn, buildUpdateSql(true, "SklepTekstDok", keyColumns, new String[0]), buildParams(true), "", false);
				}
				else {
					DbUtil.execute(dbconn, insertSql, buildParams(false), "", false);
				}
			}
			else {
				// There is no markSaved call after either write in this method.
				DbUtil.execute(dbconn, insertSql, buildParams(false), "", false);
			}
		}
		finally {
			if (close) {
				dbconn.close();
			}
		}
	}
}
