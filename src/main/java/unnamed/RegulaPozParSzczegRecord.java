/*
 * Holds one row of RegulaPozParSzczeg, the detail table keyed by ParId, Kolejnosc, RegulaId, Typ
 * and KolejnoscRegulaPar, as a map of column values kept by BaseEntity. Rows are built empty or
 * converted in bulk from RegulaPozParItem objects by fromPozParList, then written by save, which
 * chooses between UPDATE and INSERT. The parentId field travels beside the columns and is not part
 * of the column map.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/** wiersz tabeli: RegulaPozParSzczeg
 * 
 */	
public class RegulaPozParSzczegRecord extends BaseEntity implements Cloneable {

    private static boolean tableReady = false;
    /**
     * Kept outside columnValues, so fillFrom, save and clone do not touch it; a clone starts with
     * null here.
     */
    private Integer parentId = null;
    private String[] keyColumns = {"ParId", "Kolejnosc", "RegulaId", "Typ", "KolejnoscRegulaPar"};
	private String[] blobColumns = {};
    private String tableName="RegulaPozParSzczeg";

	public static boolean getTableReady() {
		return tableReady;}
	public static void checkTable(DbConnection db,boolean critical) {
		tableReady = DbUtil.checkTable("RegulaPozParSzczeg",db, critical);
	}

	/** konstruktor pustego wiersza
	  */
	public RegulaPozParSzczegRecord() {
		 fillFrom(new ResultMap());				
	}
	
	/** identyfikator parametru 
	  * pk: tak 
	 */
	public void setParId(Integer ParId) {
		setValue("ParId", ParId);
	}

	/** pk: tak 
	*/ 
	public void setKolejnosc(Integer Kolejnosc) {
		setValue("Kolejnosc", Kolejnosc);
	}

	/** pk: tak 
	*/ 
	public void setKolejnoscRegulaPar(Integer KolejnoscRegulaPar) {
		setValue("KolejnoscRegulaPar", KolejnoscRegulaPar);
	}

    /** identyfikator nadrzednej reguly */ 
	public void setRegulaId(Integer RegulaId) {
		setValue("RegulaId", RegulaId);
	}
	
	public void setTyp(int Typ) {
		setValue("Typ", new Integer(Typ) );
	}
	/** wartosc 1 */ 
	public void setWartosc1(Money Wartosc1) {
		setValue("Wartosc1", Wartosc1);
	}
	/** wartosc 2 */ 
	public void setWartosc2(Money Wartosc2) {
		setValue("Wartosc2", Wartosc2);
	}
	/** wartosc 3 */ 
	public void setWartosc3(Money Wartosc3) {
		setValue("Wartosc3", Wartosc3);
	}
	/** wartosc 4 */ 
	public void setWartosc4(Money Wartosc4) {
		setValue("Wartosc4", Wartosc4);
	}
	/** wartosc tekstowa reguly */ 
	public void setTekst(String Tekst) {
		setValue("Tekst", Tekst);
	}
	
	public void setOpcja1(int Opcja1) {
		setValue("Opcja1", new Integer(Opcja1) );
	}

	public void setOpcja2(int Opcja2) {
		setValue("Opcja2", new Integer(Opcja2) );
	}
	/**
	 * Plain field setter; the value never reaches the database through this class.
	 */
	public void setParentId(Integer value) {
		this.parentId = value;
	}
	public Integer getParentId() {
		return this.parentId;
	}	
	 /** wczytanie wartosci kolumn z rekordu bazy danych 
	  * @param r rekord bazy danych 
	 */
	private void fillFrom(DataRecord r) {
		// Reading the two Opcja columns last keeps the integer, money and text groups in the order
		// used by the setters.
		columnValues = new HashMap();	  
		readInteger("ParId", r);
		readInteger("Kolejnosc", r);
		readInteger("RegulaId", r);
		readInteger("Typ", r);
		readInteger("KolejnoscRegulaPar", r);
		readMoney("Wartosc1", r);
		readMoney("Wartosc2", r);
		readMoney("Wartosc3", r);
		readMoney("Wartosc4", r);
		readString("Tekst", r);
		readInteger("Opcja1", r);
		readInteger("Opcja2", r);
		super.afterLoad();		
	}
	/**
	 * With forUpdate true, first looks up the row by its five key columns and updates it if found,
	 * else inserts it; with forUpdate false it always inserts. The inner calls get false in the
	 * slot other methods fill with manageConnection, so only the finally block decides whether the
	 * connection is released.
	 */
	public void save(boolean forUpdate,DbConnection db,boolean manageConnection) throws DbException {
	try {
		if (forUpdate) {
			ArrayList params=buildParams(false);
			String select = "select ParId from "+tableName+" where ParId = :dParId and Kolejnosc = :dKolejnosc and RegulaId = :dRegulaId and Typ = :dTyp and KolejnoscRegulaPar = :dKolejnoscRegulaPar";
			// The key values come from the same params list that is reused for the UPDATE, so the
			// lookup and the update match the same key.
			DataRecord rs = DbUtil.queryFirst(db,select, params, null,false);
			if (rs!= null) {
				DbUtil.execute(db,buildUpdateSql(true,tableName,keyColumns,blobColumns), params,"",false);
			}
			else {
				// A new parameter list is built for the INSERT rather than reusing the lookup
				// list.
				DbUtil.execute(db,buildInsertSql(tableName,blobColumns,keyColumns), buildParams(false),"",false);
			}
		}
		else {
			DbUtil.execute(db,buildInsertSql(tableName,blobColumns,keyColumns), buildParams(false),"",false);
		}
		// Reached only when the statement did not throw, so a failed write leaves the record
		// unmarked.
		markSaved();
	}
	finally {
		// Runs on success and on failure alike, so a caller passing true must not use db
		// afterwards.
		if (manageConnection) {
			db.release();
		}
	}
	}	
	/**
	 * Converts each RegulaPozParItem in parList into a new detail record, keeping list order; an
	 * empty list gives an empty result. Every element must be a RegulaPozParItem or the cast
	 * throws, and getOpcja1 and getOpcja2 must not return null, because intValue is called on
	 * them. Typ, Wartosc2, Wartosc3 and Wartosc4 are not set.
	 */
	public static ArrayList fromPozParList(ArrayList parList) {
		ArrayList result=new ArrayList();
		
		RegulaPozParItem pozPar;
		RegulaPozParSzczegRecord pozParSzczeg;
		for (int i=0;i<parList.size();i++) {
			pozPar=(RegulaPozParItem)parList.get(i);
			pozParSzczeg=new RegulaPozParSzczegRecord();
			// parentId is copied into the plain field, not into a column.
			pozParSzczeg.setParentId(pozPar.getParentId());
			pozParSzczeg.setParId(pozPar.getParId());
			pozParSzczeg.setTekst(pozPar.getTekst());
			pozParSzczeg.setKolejnosc(pozPar.getKolejnosc());
			pozParSzczeg.setKolejnoscRegulaPar(pozPar.getKolejnoscRegulaPar());
			pozParSzczeg.setRegulaId(pozPar.getRegulaId());
			pozParSzczeg.setOpcja1(pozPar.getOpcja1().intValue());
			pozParSzczeg.setOpcja2(pozPar.getOpcja2().intValue());
			// The item's single Wartosc goes into Wartosc1.
			pozParSzczeg.setWartosc1(pozPar.getWartosc());
			result.add(pozParSzczeg);			
		}
		return result;
	}
	 /** klonuj obiekt  
	 */
	@Override
	public Object clone() {
		RegulaPozParSzczegRecord copy = new RegulaPozParSzczegRecord();
		// Only column values reach the copy; parentId stays null there.
		super.copyValuesTo(copy.columnValues);	  
		return copy;
  }	
}
