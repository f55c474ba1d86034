/*
 * Holds one row of RegulaProg, the ordered threshold rows of a rule keyed by RegulaId and
 * Kolejnosc. selectByRegula returns a cursor over a rule's rows sorted by Kolejnosc, and save
 * writes one row, either as an update of an existing key or as an insert.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/** wiersz tabeli: RegulaProg
 * 
 */	
public class RegulaProgRecord extends BaseEntity implements Cloneable {

    private static boolean tableReady = false;
	private String[] keyColumns = {"RegulaId", "Kolejnosc"};
	private String[] blobColumns = {};
    private String tableName="RegulaProg";
	
	/**
	 * The caller owns the returned cursor; manageConnection is passed straight to DbUtil.query.
	 */
	public static ResultCursor selectByRegula(DbConnection dbcon,int regulaId,boolean manageConnection) {
		String select="select * from RegulaProg where RegulaId= :dRegulaId order by Kolejnosc";
		ArrayList params=DbUtil.newParams();
		params.add(DbUtil.param("dRegulaId",regulaId));
		return DbUtil.query(dbcon,select,params,(QueryOptions)null,manageConnection);
	}

	/** konstruktor pustego wiersza
	  */
	public RegulaProgRecord() {
		 fillFrom(new ResultMap());				
	}
	
	/** identyfikator nadrzednej reguly */ 
	public void setRegulaId(Integer RegulaId) {
		setValue("RegulaId", RegulaId);
	}
	
	/** numer kolejny progu */ 
	public void setKolejnosc(int Kolejnosc) {
		setValue("Kolejnosc", new Integer(Kolejnosc) );
	}
	
	/** wartosc poczatka przedzialu */ 
	public void setProgOd(Money ProgOd) {
		setValue("ProgOd", ProgOd);
	}
	
	/** wartosc konca przedzialu */ 
	public void setProgDo(Money ProgDo) {
		setValue("ProgDo", ProgDo);
	}
	
	/** wartosc 1 */ 
	public void setWartosc1(Money Wartosc1) {
		setValue("Wartosc1", Wartosc1);
	}
	
	/** wartosc 2 */ 
	public void setWartosc2(Money Wartosc2) {
		setValue("Wartosc2", Wartosc2);
	}
	
	/**
	 * Writes the value into the Kolejnosc column through setKolejnosc; there is no separate
	 * Znaczenie column in this record.
	 */
	public void setZnaczenie(int v) { setKolejnosc(v); }

	 /** wczytanie wartosci kolumn z rekordu bazy danych 
	  * @param r rekord bazy danych 
	 */
	private void fillFrom(DataRecord r) {
		columnValues = new HashMap();	  
		readInteger("RegulaId", r);
		readInteger("Kolejnosc", r);
		readMoney("ProgOd", r);
		// ProgOd is read with the two-argument form, while ProgDo and both Wartosc columns pass
		// the extra true flag.
		readMoney("ProgDo", r, true);
		readMoney("Wartosc1", r, true);
		readMoney("Wartosc2", r, true);
		super.afterLoad();		
	}
	
	/**
	 * Same flow as the other records: with forUpdate it checks whether a row with this RegulaId
	 * and Kolejnosc exists and updates or inserts accordingly, otherwise it inserts directly.
	 * markSaved follows only a successful write, and the connection is released in the finally
	 * block when manageConnection is true.
	 */
	public void save(boolean forUpdate,DbConnection db,boolean manageConnection) throws DbException {
		try {
			if (forUpdate) {
				ArrayList params=buildParams(false);
				String select = "select RegulaId from "+tableName+" where RegulaId = :dRegulaId and Kolejnosc = :dKolejnosc";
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
	 /** klonuj obiekt  
	 */
	@Override
	public Object clone() {
		RegulaProgRecord copy = new RegulaProgRecord();
		// The copy starts as an empty row and receives this record's column values.
		super.copyValuesTo(copy.columnValues);	  
		return copy;
  }
}
