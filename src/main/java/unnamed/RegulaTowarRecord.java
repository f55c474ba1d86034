/*
 * Holds one row of RegulaTowar, linking a rule to a product under a Znaczenie key, with quantity,
 * price and parameter columns. Static helpers select a rule's rows, delete one row by its
 * three-part key, and select rows together with the product code, mapped by RegulaTowarRowMapper.
 * save writes a single row as an update or insert.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/** wiersz tabeli: RegulaTowar
 *  Powiazanie reguly z towarami.
 */	
public class RegulaTowarRecord extends BaseEntity implements Cloneable {

  private static boolean tableReady = false;
	private String[] keyColumns = {"RegulaId", "TowId", "Znaczenie"};
	private String[] blobColumns = {};
  private String tableName="RegulaTowar";

	public static boolean getTableReady() {
		return tableReady; 
	}	
	public static void checkTable(DbConnection db,boolean critical) {
		tableReady = DbUtil.checkTable("RegulaTowar",db, critical);	
	}
	
	/**
	 * Joins TowId and Znaczenie with a colon, for example TowId 15 and Znaczenie 2 give "15:2";
	 * RegulaId is not part of the text.
	 */
	public String getKeyText() {
		String result = ""+Integer.toString(this.getTowId());
		result+=":"+Integer.toString(this.getZnaczenie());
		return result;
	}
	
	public RegulaTowarRecord() {
		 fillFrom(new ResultMap());				
	}
	
	public RegulaTowarRecord(DataRecord r) {
		fillFrom(r);
	}
	
	public void setRegulaId(int RegulaId) {
		setValue("RegulaId", new Integer(RegulaId));
	}
	
	public int getRegulaId() { 
		// Reads the key spelled regulaId, while setRegulaId and fillFrom use RegulaId.
		return getInteger("regulaId");			
	}
	
	public void setTowId(int TowId) {
		setValue("TowId", new Integer(TowId));
	}
	
	public int getTowId() {
		return getInteger("TowId");		
	}
	
	public void setIlosc(Money Ilosc) {
		setValue("Ilosc", Ilosc);
	}
	
	public void setCena(Money Cena) {
		setValue("Cena", Cena);
	}
	
	public void setParametr(int Parametr) {
		setValue("Parametr", new Integer(Parametr));
	}
	
	public void setZnaczenie(int Znaczenie) {
		setValue("Znaczenie",new Integer(Znaczenie));
	}
	
	public int getZnaczenie() {
		return getInteger("Znaczenie");		
	}
	
	/**
	 * Writes TowId through setTowId; there is no TowarId column.
	 */
	public void setTowarId(int v) { setTowId(v); }

	 /** wczytanie wartosci kolumn z rekordu bazy danych 
	  * @param reg rekord bazy danych 
	 */
	private void fillFrom(DataRecord reg) {
		// A new map replaces any earlier values before the six columns are read, and afterLoad
		// runs last.
		columnValues = new HashMap();
	  
		readInteger("RegulaId", reg);							
		readInteger("TowId", reg);							
		readInteger("Znaczenie", reg);
		readMoney("Ilosc", reg);
		readMoney("Cena", reg);
		readInteger("Parametr", reg);							
		super.afterLoad();		
	}
	/**
	 * Returns a cursor over the rule's rows with no ORDER BY; the caller must close it.
	 */
	public static ResultCursor selectByRegula(DbConnection dbcon,int regulaId,boolean manageConnection) {
		String select="select * from RegulaTowar where RegulaId= :dRegulaId";
		ArrayList params=DbUtil.newParams();
		params.add(DbUtil.param("dRegulaId",regulaId));
		return DbUtil.query(dbcon,select,params,(QueryOptions)null,manageConnection);
	}
	/**
	 * Deletes the row matching all three key values; manageConnection is passed directly to
	 * DbUtil.execute.
	 */
	public static void deleteByKey(DbConnection dbcon,int regulaId,int towId,int znaczenie,boolean manageConnection) 
		throws DbException {
		String select="delete from RegulaTowar where RegulaId= :dRegulaId and TowId = :dTowId and Znaczenie = :dZnaczenie";
		ArrayList params=DbUtil.newParams();
		params.add(DbUtil.param("dRegulaId",regulaId));
		params.add(DbUtil.param("dTowId",towId));
		params.add(DbUtil.param("dZnaczenie",znaczenie));
		DbUtil.execute(dbcon,select,params,"",manageConnection);		
	}
	
	public static ResultCursor selectWithProductCode(DbConnection db,int regulaId,boolean critical) {
		// The correlated subquery adds the product Kod as a seventh column, after the six columns
		// in the order RegulaTowarRowMapper expects by index.
		String select = "select RegulaTowar.RegulaId, RegulaTowar.TowId, RegulaTowar.Ilosc, RegulaTowar.Cena, RegulaTowar.Parametr, RegulaTowar.Znaczenie, (select Kod from Towar T where T.TowId=RegulaTowar.TowId) as Kod from RegulaTowar where RegulaTowar.regulaId= :regulaId";
		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.param("regulaId",regulaId));
		// The mapper turns each raw row into typed values before the caller reads the cursor.
		return DbUtil.query(db,select,params,new RegulaTowarRowMapper(),critical);
	}
	
	/**
	 * With forUpdate it looks up the row by RegulaId, TowId and Znaczenie and updates it if found,
	 * else inserts; otherwise it inserts. The connection is released in finally when
	 * manageConnection is true.
	 */
	public void save(boolean forUpdate,DbConnection db,boolean manageConnection) throws DbException {
		try {
			if (forUpdate) {
				ArrayList params=buildParams(false);
				//do weryfikacji czy rekord istnieje
				String select = "select RegulaId from "+tableName+" where RegulaId = :dRegulaId and TowId = :dTowId and Znaczenie = :dZnaczenie";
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
		RegulaTowarRecord copy = new RegulaTowarRecord();
		// Only column values are copied onto the fresh empty record.
		super.copyValuesTo(copy.columnValues);	  
		return copy;
  }	
}
