/*
 * Holds one row of RegulaTekst, a text attached to a rule under a Znaczenie key. Static helpers
 * list a rule's texts and delete one by key, each wrapping any failure into DbException, and save
 * writes a single row as an update or insert. Each static helper releases the connection in
 * finally when its critical flag is true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/** wiersz tabeli: RegulaTekst 
  */ 
public class RegulaTekstRecord extends BaseEntity implements Cloneable {

  private static boolean tableReady = false;
	private String[] keyColumns = {"RegulaId", "Znaczenie"};
	private String[] blobColumns = {};
  /**
   * Static here, so the static checkTable and the instance SQL builders share the same name.
   */
  private static String tableName="RegulaTekst";

  
	public static boolean getTableReady() {
		return tableReady; 
	}
	
	/** sprawdz tabele */
	public static void checkTable(DbConnection db,boolean critical) {
		// The table check always gets false for its own flag; release is decided here instead, by
		// critical, in the finally block.
		try {
			tableReady = DbUtil.checkTable(tableName, db, false);
		}
		finally {
			if (critical) {
				db.release();
			}
		}
	}

	/** konstruktor pustego wiersza 
	  */ 
  public RegulaTekstRecord() {
		 fillFrom(new ResultMap());				
	}
	
	 /** rozlopienie w postaci rekordu bazy danych na model danych */ 
	public RegulaTekstRecord(DataRecord reg) {
		fillFrom(reg);
	}
			
  public void setRegulaId(Integer RegulaId) {
    setValue("RegulaId", RegulaId);
  }
	
	
  public int getRegulaId() { 
		// Reads the key spelled regulaId, while setRegulaId and fillFrom use RegulaId.
		return getInteger("regulaId");	
	}
	
	public int getZnaczenie() {
		return getInteger("Znaczenie");	
	}
	
  /** wczytanie wartosci kolumn z rekordu bazy danych */				 
  private void fillFrom(DataRecord reg) {
		columnValues = new HashMap();
	  
		readInteger("RegulaId", reg);							
		readInteger("Znaczenie", reg);
		// Only Tekst passes the extra true flag; the two key columns use the plain form.
		readString("Tekst", reg, true);
		super.afterLoad();		
	}
  
  /**
   * Collects every RegulaTekst row of the rule in database order; a rule with no texts gives an
   * empty list. The inner query gets false so the connection stays open for the finally block.
   */
  public static ArrayList listByRegula(DbConnection db,int regulaId,boolean critical) throws DbException {
		ArrayList result=new ArrayList();
		try {
			String select="select * from RegulaTekst where RegulaId= :dRegulaId";
			ArrayList params=DbUtil.newParams();
			params.add(DbUtil.param("dRegulaId",regulaId));
			ResultCursor r=DbUtil.query(db,select,params,(QueryOptions)null,false);
			while (r.next()) {
				result.add(new RegulaTekstRecord(r.getRecord()));
			}
			r.close();
		}
		catch (Throwable th) {
			throw new DbException(th.getMessage(),th);
		}
		finally {
			if (critical) {
				db.release();
			}
		}
		return result;
	}
	/**
	 * Deletes the single row with the given RegulaId and Znaczenie; a key with no row deletes
	 * nothing. Errors are rethrown as DbException and the connection is released when critical is
	 * true.
	 */
	public static void deleteByKey(DbConnection db,int regulaId,int znaczenie,boolean critical) throws DbException {
		try {
			String select="delete from RegulaTekst where RegulaId = :dRegulaId and Znaczenie = :dZnaczenie";
			ArrayList params=DbUtil.newParams();
			params.add(DbUtil.param("dRegulaId",regulaId));
			params.add(DbUtil.param("dZnaczenie",znaczenie));
			DbUtil.execute(db,select,params,"",false);
		}
		catch (Throwable th) {
			throw new DbException(th.getMessage(),th);
		}
		finally {
			if (critical) {
				db.release();
			}
		}
	}	
	
	/**
	 * With forUpdate it checks for a row with this RegulaId and Znaczenie and updates or inserts;
	 * otherwise it inserts. markSaved runs only after the write succeeds.
	 */
	public void save(boolean forUpdate,DbConnection db,boolean manageConnection) throws DbException {
		try {
			if (forUpdate) {
				ArrayList params=buildParams(false);
				String select = "select RegulaId from "+tableName+" WHERE RegulaId = :dRegulaId and Znaczenie = :dZnaczenie";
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
	
	 /** klonuj obiekt  */ 
	@Override
	public Object clone() {
			RegulaTekstRecord copy = new RegulaTekstRecord();
			// The copy is built empty and then receives this record's column values.
			super.copyValuesTo(copy.columnValues);	  
			return copy;
  }
	
	
}
