/*
 * Holds one row of RegulaSklep, the rule-to-shop link keyed by RegulaId and SklepId, with an
 * Aktywny flag and a Zmiana timestamp. Rows come from listActive or findActive, which wrap
 * database rows through the DataRecord constructor, and are written back by save or saveAll. All
 * loading goes through fillFrom, so the column set read matches in every path.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** wiersz tabeli: RegulaSklep
 * 
 */	
public class RegulaSklepRecord extends BaseEntity implements Cloneable {

	  private static boolean tableReady = false;
		private String[] keyColumns = {"RegulaId", "SklepId"};
		private String[] blobColumns = {"Zmiana"};
	  private String tableName="RegulaSklep";

	public static boolean getTableReady() {
		return tableReady; }
	
	/** sprawdz tabele */
	public static void checkTable(DbConnection db,boolean critical) {
		tableReady = DbUtil.checkTable("RegulaSklep",db, critical);	
	}

	/** konstruktor pustego wiersza
	  */
	public RegulaSklepRecord() {
		 fillFrom(new ResultMap());				
	}
	
	 /** rozlopienie w postaci rekordu bazy danych na model danych
	  * @param r wiersz tabeli RegulaSklep
	 */
	public RegulaSklepRecord(DataRecord r) {
		fillFrom(r);
	}
	
	/** identyfikator sklepu */ 
	public void setSklepId(Integer SklepId) {
		this.setValue("SklepId", SklepId);
	}
	public Integer getSklepId() {
		return this.getInteger("SklepId");
	}	
	/** identyfikator nadrzednej reguly */ 
	public void setRegulaId(Integer RegulaId) {
		this.setValue("RegulaId", RegulaId);
	}
	public Integer getRegulaId() {
		return this.getInteger("RegulaId");
	}/** czy jest aktualnie obowiazujaca */ 
	public void setAktywny(int Aktywny) {
		setValue("Aktywny", new Integer(Aktywny) );
	}
	/** data i czas ostatniej modyfikacji */ 
	public void setZmiana(DateTimeValue Zmiana) {
		setTimestamp("Zmiana", Zmiana);
	}
	
	 /** wczytanie wartosci kolumn z rekordu bazy danych 
	  * @param r rekord bazy danych 
	 */
	private void fillFrom(DataRecord r) {
		columnValues = new HashMap();
		readInteger("SklepId", r);
		readInteger("RegulaId", r);	  
		readInteger("Aktywny", r);
		readTimestamp("Zmiana", r);
		super.afterLoad();		
	}
	/**
	 * Returns every row with Aktywny = 1 as records, in the order the database returns them; no
	 * rows gives an empty list. The cursor is closed after the loop.
	 */
	public static List listActive(DbConnection db,boolean manageConnection) {
		List result = new ArrayList();
		String select="SELECT * FROM RegulaSklep WHERE Aktywny = 1";
		ResultCursor rc=DbUtil.query(db,select,DbUtil.newParams(),(QueryOptions)null,manageConnection);
		RegulaSklepRecord rec;
		while (rc.next()) {
			rec = new RegulaSklepRecord(rc.getRecord());		
			result.add(rec);
		}
		rc.close();
		return result;
	}	
  /**
   * Returns null when no active row matches the given RegulaId and SklepId, otherwise the first
   * matching row as a record.
   */
  public static RegulaSklepRecord findActive(int regulaId,int kontrId,DbConnection db,boolean manageConnection) {
		RegulaSklepRecord result=null;
		String select="SELECT * FROM RegulaSklep WHERE RegulaId=:dRegulaId AND SklepId=:dkontrId AND Aktywny = 1";
		ArrayList params=DbUtil.newParams();
		params.add(DbUtil.param("dRegulaId",regulaId));
		params.add(DbUtil.param("dKontrId",kontrId));
		DataRecord rec=DbUtil.queryFirst(db,select,params,null,manageConnection);
		if (rec!=null) {
			result=new RegulaSklepRecord(rec);
		}
		return result;
	}	
	
	/**
	 * With forUpdate it looks up the row by SklepId and RegulaId and updates it if found, else
	 * inserts; without forUpdate it always inserts. The connection is released in finally only
	 * when manageConnection is true.
	 */
	public void save(boolean forUpdate,DbConnection db,boolean manageConnection) throws DbException {
	try {
		if (forUpdate) {
			ArrayList params=buildParams(false);
			//do weryfikacji czy rekord istnieje
			String select = "select RegulaId from "+tableName+" where SklepId = :dSklepId and RegulaId = :dRegulaId";
			DataRecord rs = DbUtil.queryFirst(db,select, params, null,false);
			if (rs!= null) {
				DbUtil.execute(db,buildUpdateSql(true,tableName,keyColumns,blobColumns), params,"",false);
			}
			else {
				DbUtil.execute(db,buildInsertSql(tableName,blobColumns,keyColumns), buildParams(false),"",false);
			}
		}
		else {
			DbUtil.execute(db,buildInsertSql(tableName,blobColumns,keyColumns), buildParams(false),"",false);
		}
		markSaved();
	}
	finally {
		if (manageConnection) {
			db.release();
		}
	}
	}
	/**
	 * Runs only the UPDATE, with no existence check, so a row missing from the table is not
	 * created. It neither calls markSaved nor releases the connection.
	 */
	public void saveAll(DbConnection db) throws DbException {
				ArrayList params=buildParams(false);
				DbUtil.execute(db,buildUpdateSql(true,tableName,keyColumns,blobColumns), params,"",false);				
	}	
	 /** klonuj obiekt  
	 */
	@Override
	public Object clone() {
		// The copy gets this record's column values on top of an empty row.
		RegulaSklepRecord copy = new RegulaSklepRecord();
		super.copyValuesTo(copy.columnValues);	  
		return copy;
  }	
}
