/*
 * Holds one row of RegulaSklepAuth keyed by RegulaId and SklepId, as a column map filled by
 * fillFrom. Only construction, loading and cloning are available here.
 */
package unnamed;

import java.util.HashMap;

/** wiersz tabeli: RegulaSklepAuth
 * 
 */	
public class RegulaSklepAuthRecord extends BaseEntity implements Cloneable {

  private static boolean tableReady = false;
	private String[] keyColumns = {"RegulaId", "SklepId"};
	/**
	 * Zmiana is listed as a blob column while fillFrom reads it as a timestamp.
	 */
	private String[] blobColumns = {"Zmiana"};
  private String tableName="RegulaSklepAuth";
        
	
	public static boolean getTableReady() {
		return tableReady; }
	
	/** sprawdz tabele */
	public static void checkTable(DbConnection db,boolean critical) {
		tableReady = DbUtil.checkTable("RegulaSklepAuth",db, critical);	
	}
	

	/** konstruktor pustego wiersza
	  */
	public RegulaSklepAuthRecord() {
		 fillFrom(new ResultMap());				
	}
	
	
	 /** wczytanie wartosci kolumn z rekordu bazy danych 
	  * @param r rekord bazy danych 
	 */
	private void fillFrom(DataRecord r) {
		// Columns are read into a new map, and afterLoad runs after the last of the six columns.
		columnValues = new HashMap();
		readInteger("SklepId", r);
		readInteger("RegulaId", r);	  
		readInteger("Aktywny", r);
		readTimestamp("DataCzasAutoryzacji", r);
		readInteger("PcfUserId", r);
		readTimestamp("Zmiana", r);
		super.afterLoad();		
	}

	 /** klonuj obiekt  
	 */
	@Override
	public Object clone() {
		RegulaSklepAuthRecord copy = new RegulaSklepAuthRecord();
		// Only column values are copied onto the fresh empty record.
		super.copyValuesTo(copy.columnValues);	  
		return copy;
  }	
}
