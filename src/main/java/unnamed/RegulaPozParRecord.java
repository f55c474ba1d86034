/*
 * Holds one row of the RegulaPozPar table as a map of column values kept by BaseEntity. The empty
 * constructor and clone both fill that map through fillFrom, and each setter writes one column
 * into it; the class has no query or save methods of its own.
 */
package unnamed;

import java.util.HashMap;

/** wiersz tabeli: RegulaPozPar
 * 
 */	
public class RegulaPozParRecord extends BaseEntity implements Cloneable {

    private static boolean tableReady = false;
	private String[] keyColumns = {"ParId", "Kolejnosc", "RegulaId", "Typ"};
	private String[] blobColumns = {};
    private String tableName="RegulaPozPar";

	public static boolean getTableReady() {
		return tableReady;
	}
	/**
	 * Stores the table check result in the static flag, so getTableReady answers the same for
	 * every instance until checkTable runs again.
	 */
	public static void checkTable(DbConnection db,boolean critical) {
		tableReady = DbUtil.checkTable("RegulaPozPar",db, critical);	
	}

	/** konstruktor pustego wiersza
	  */
	public RegulaPozParRecord() {
		 // Runs the same load path as a database row, with an empty ResultMap as the source.
		 fillFrom(new ResultMap());				
	}
	
	/** identyfikator nadrzednej reguly */ 
	public void setRegulaId(Integer RegulaId) {
		setValue("RegulaId", RegulaId);
	}
	
	public void setTyp(int Typ) {
		setValue("Typ", new Integer(Typ) );
	}
	

	public void setWartosc(Money Wartosc) {
		setValue("Wartosc", Wartosc);
	}
	/** wartosc tekstowa reguly */ 
	public void setTekst(String Tekst) {
		setValue("Tekst", Tekst);
	}
	
	 /** wczytanie wartosci kolumn z rekordu bazy danych 
	  * @param r rekord bazy danych 
	 */
	private void fillFrom(DataRecord r) {
		// A new map replaces the old one so no value from an earlier load survives; afterLoad runs
		// only after all six columns are read.
		columnValues = new HashMap();	  
		readInteger("ParId", r);
		readInteger("Kolejnosc", r);
		readInteger("RegulaId", r);
		readInteger("Typ", r);
		readMoney("Wartosc", r);
		readString("Tekst", r);
		super.afterLoad();		
	}
	 /** klonuj obiekt  
	 */
	@Override
	public Object clone() {
		RegulaPozParRecord copy = new RegulaPozParRecord();
		// The copy is first built as an empty row, then this record's column values are copied
		// over its map.
		super.copyValuesTo(copy.columnValues);	  
		return copy;
  }
}
