package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import unnamed.FeatureFlags;
import unnamed.Shop;
import unnamed.ShopPrintMagSplit;
import unnamed.StockPairMap;
import unnamed.ItemAttribute;
import unnamed.DbException;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.DataAccessException;
import unnamed.DbUtil;
import unnamed.JsonArray;
import unnamed.ResultMap;
import unnamed.DetailSet;
import unnamed.ResultCursor;
import unnamed.DbValues;
import unnamed.QueryOptions;
import unnamed.DataRecord;
import unnamed.JsonType;
import unnamed.DataRecordList;
import unnamed.DateTimeValue;
import unnamed.ReplicationSettings;
import unnamed.ReplicationBlock;

public class ReplicationService {
	
	private StockPairMap DeserializeDataset = null;
	
	private HashMap cache2 = new HashMap();
	
	private HashMap map2 = new HashMap();
	
	private int lastIndex = -1;
	
	HashMap cache = null;
	
	HashMap lookupMap = null;
	
	private ShopPrintMagSplit assortmentLinks = null;
	
	private HashMap shopMap = null;
	
	// aktualny sklep
	
	private Shop currentShop = null;
	
	private ReplicationSettings settings = null;
	
	private boolean busy = false;
	
	private boolean centralCodesDisabled = false;
	
	private boolean skipChecks = false;
	
	// Fabryka połączeń
	
	private ConnectionFactory connectionFactory = null;
	
	// cache: nazwa sklepu => id sklepu
	
	private HashMap idByNameCache = new HashMap();
	
	//Pobiera stronę PrtMag nie mniejszą niż ostTowId i ostPmId
	
	public DataRecord loadPrtMagPage(int shopId, int ostTowId, int ostPmId) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray prt = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select * from SklepPrtMag where SklepId = :dSklepId"
				+ " and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId))"
				+ " order by SklepTowId, PMId";
				
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				ArrayList params = DbUtil.newParams();
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dOstTowId", ostTowId));
				params.add(DbUtil.param("dOstTowId1", ostTowId));
				params.add(DbUtil.param("dOstPmId", ostPmId));
				
				ResultCursor cur = DbUtil.query(con, query, params, (QueryOptions) null, false);
				while (cur.next()) {
					prt.add(cur.current());
					if (prt.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				if (prt.size() < rowsLimit) {
					eof = true;
				}
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("PrtMag", prt);
			
			return r;
		} catch(Exception e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}
	
	//Pobiera stronę SzczegPrtMag nie mniejszą niż ostTowId, ostPmId i ostTypDanych
	
	public DataRecord loadProductDetailPage(int shopId, int ostTowId, int ostPmId, int ostTypDanych) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray szczeg = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select  "
				+ "* from SklepSzczegPrtMag where SklepId = :dSklepId"
				+ " and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId) or (SklepTowId=:dOstTowId2 and PMId=:dOstPmId1 and TypDanych>:dOstTypDanych))"
				+ " order by SklepTowId, PMId, TypDanych";
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				ArrayList params = DbUtil.newParams();
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dOstTowId", ostTowId));
				params.add(DbUtil.param("dOstTowId1", ostTowId));
				params.add(DbUtil.param("dOstTowId2", ostTowId));
				params.add(DbUtil.param("dOstPmId", ostPmId));
				params.add(DbUtil.param("dOstPmId1", ostPmId));
				params.add(DbUtil.param("dOstTypDanych", ostTypDanych));
				
				ResultCursor cur = DbUtil.query(con, query, params, (QueryOptions) null, false);
				while (cur.next()) {
					szczeg.add(cur.current());
					if (szczeg.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				
				if (szczeg.size() < rowsLimit) {
					eof = true;
				}
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("SzczegPrtMag", szczeg);
			
			return r;
		} catch(Exception e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}
	
	//Pobiera stronę RozPrtMag nie mniejszą niż ostTowId, ostPmId i ostZnaczenie
	
	public DataRecord loadProductDistributionPage(int shopId, int ostTowId, int ostPmId, int ostZnaczenie, int ostDokId, int ostKolejnosc) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray roz = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select  "
				+ "* from SklepRozPrtMag where SklepId = :dSklepId"
				+ " and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId) or (SklepTowId=:dOstTowId2 and PMId=:dOstPmId1 and Znaczenie>:dOstZnaczenie)"
				+ " or (SklepTowId=:dOstTowId3 and PMId=:dOstPmId2 and Znaczenie=:dOstZnaczenie1 and SklepDokId>:dOstDokId)"
				+ " or (SklepTowId=:dOstTowId4 and PMId=:dOstPmId3 and Znaczenie=:dOstZnaczenie2 and SklepDokId=:dOstDokId1 and Kolejnosc>:dOstKolejnosc))"
				+ " order by SklepTowId, PMId, Znaczenie, SklepDokId, Kolejnosc";
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				ArrayList params = DbUtil.newParams();
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dOstTowId", ostTowId));
				params.add(DbUtil.param("dOstTowId1", ostTowId));
				params.add(DbUtil.param("dOstTowId2", ostTowId));
				params.add(DbUtil.param("dOstTowId3", ostTowId));
				params.add(DbUtil.param("dOstTowId4", ostTowId));
				params.add(DbUtil.param("dOstPmId", ostPmId));
				params.add(DbUtil.param("dOstPmId1", ostPmId));
				params.add(DbUtil.param("dOstPmId2", ostPmId));
				params.add(DbUtil.param("dOstPmId3", ostPmId));
				params.add(DbUtil.param("dOstZnaczenie", ostZnaczenie));
				params.add(DbUtil.param("dOstZnaczenie1", ostZnaczenie));
				params.add(DbUtil.param("dOstZnaczenie2", ostZnaczenie));
				params.add(DbUtil.param("dOstDokId", ostDokId));
				params.add(DbUtil.param("dOstDokId1", ostDokId));
				params.add(DbUtil.param("dOstKolejnosc", ostKolejnosc));
				
				ResultCursor cur = DbUtil.query(con, query, params, (QueryOptions) null, false);
				while (cur.next()) {
					roz.add(cur.current());
					if (roz.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				if (roz.size() < rowsLimit) {
					eof = true;
				}
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("RozPrtMag", roz);
			
			return r;
		} catch(Exception e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}
	
	//Pobiera stronę SklepDzienRozl
	
	public DataRecord loadDayClosings(int shopId, DateTimeValue date) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray dzienRozl = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select  * from SklepDzienRozl where SklepId=:dSklepId and Dzien >= :dDzien order by Dzien";
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				String query2 = "select * from SklepDzienRozlParam sdrp where SklepId=:dSklepId and exists ("+DbUtil.applyLimit(con, rowsLimit, "select Dzien from SklepDzienRozl where sdrp.Dzien=Dzien and SklepId=:dSklepId1 and Dzien >= :dDzien order by Dzien")+") order by Dzien, Znaczenie";
				
				ArrayList params = DbUtil.newParams();
				
				params.add(DbUtil.param("dDzien", date.getDate().toLong()));
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dSklepId1", shopId));
				
				DetailSet l = new DetailSet();
				l.setKeyColumns(new String[]{"Dzien"});
				
				ResultCursor cur2 = DbUtil.query(con, query2, params, (QueryOptions) null, false);
				l.addDetail("DzienRozlParam", cur2);
				
				ResultCursor cur = DbUtil.query(con, query, params, l, false);
				while (cur.next()) {
					dzienRozl.add(cur.current());
					if (dzienRozl.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				
				if (dzienRozl.size() < rowsLimit) {
					eof = true;
				}
				
				ResultMap r = new ResultMap();
				r.put("CzyOstatnia", eof);
				r.put("DzienRozl", dzienRozl);
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("DzienRozl", dzienRozl);
			
			return r;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}
	
	//Pobiera stronę SklepStanPrtMag
	
	public DataRecord loadProductStatePage(int shopId, DateTimeValue dzien, int ostTowId, int ostPmId) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray toRet = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select  * from SklepStanPrtMag where SklepId=:dSklepId and Dzien = :dDzien"
				+ " and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId))"
				+ " order by Dzien, SklepTowId, PMId";
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				ArrayList params = DbUtil.newParams();
				
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dDzien", dzien.getDate().toLong()));
				params.add(DbUtil.param("dOstTowId", ostTowId));
				params.add(DbUtil.param("dOstTowId1", ostTowId));
				params.add(DbUtil.param("dOstPmId", ostPmId));
				
				ResultCursor cur = DbUtil.query(con, query, params, (QueryOptions) null, false);
				while (cur.next()) {
					toRet.add(cur.current());
					if (toRet.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				
				if (toRet.size() < rowsLimit) {
					eof = true;
				}
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("StanPrtMag", toRet);
			
			return r;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}
	
	// Dokumrnty z przedziału czasu
	
	public ResultCursor findDocumentsChangedSince(DateTimeValue now) throws DbException {
		
		try {
			
			String query =
			"select DokId, TypDok, NrDok, Aktywny, Data, DataDod, DataPom," +
			" (select count(*) from PozDok PD where PD.DokId = D.dokid) as IloscPoz" +
			" from Dok D";
			String where = " where (" +
			" TypDok=:dTypDokWyklTow" +
			" or TypDok=:dTypDokMinZak" +
			" or TypDok=:dTypDokDostMinZak" +
			" or TypDok=:dTypDokCKD" +
			" or TypDok=:dTypDokCKDZI" +
			" or (TypDok = :dTypDokCenProd and Opcja1<>:dCenProdOpcja1)" +
			" )" +
			" and DokId in (select DokId from DokDodKth where KontrId = :dSklepId and Znaczenie>=1000 and Znaczenie<=9999) and Zmiana > :dZmiana";
			
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dZmiana", now.toLong()));
			params.add(DbUtil.param("dTypDokCenProd", 116));
			params.add(DbUtil.param("dCenProdOpcja1", 0));
			params.add(DbUtil.param("dTypDokCKD", 86));
			params.add(DbUtil.param("dTypDokCKDZI", 128));
			params.add(DbUtil.param("dTypDokMinZak", 132));
			params.add(DbUtil.param("dTypDokWyklTow", 134));
			params.add(DbUtil.param("dTypDokDostMinZak", 137));
			params.add(DbUtil.param("dSklepId", currentShop.getId()));
			
			query += where + " order by D.DokId";
			
			DbConnection con = connectionFactory.getConnection();
			ResultCursor list = DbUtil.query(con, query, params, (QueryOptions) null, true);
			
			return list;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
	}
	
	public DataRecordList filterByShopContractors(DataRecordList docs) throws Exception {
		return DocumentVerification.filterDocuments(connectionFactory, currentShop.getId(), docs);
	}
	
	/**
	* Pobiera dane dokumentu
	* @param id - id dokumentu
	* @param withContractor - true - dokument z kontrahentem
	* @return ResultMap z polami Dok i opcjonalnie Kontrahent
	*/
	
	public DataRecord loadDocument(int id, boolean withContractor) throws DbException {
		
		ResultMap r = null;
		ResultCursor rs = null;
		
		try {
			String query =
			"select D.*, (select KontrId from DokKontr DK where Dk.DokId = D.DokId) as KontrId, " +
			" (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId) as PoprzedniDokId " +
			" from Dok D where DokId = :dDokId";
			
			String query2 = "select * from RozbicieDok where DokId = :dDokId order by DokId, Stawka";
			
			String query2dod = "select * from RozbicieDodDok where DokId = :dDokId order by DokId, Znaczenie, Stawka";
			
			String query3 = "select * from TekstDok where DokId = :dDokId order by DokId, Znaczenie";
			
			String query4 = "select * from DokDodKth where DokId = :dDokId and Znaczenie>=:dZnaczenie1 and Znaczenie<=:dZnaczenie2 order by DokId, Znaczenie";
			
			ArrayList params = DbUtil.newParams();
			
			params.add(DbUtil.param("dDokId", id));
			params.add(DbUtil.param("dZnaczenie1", 10000));
			params.add(DbUtil.param("dZnaczenie2", 11999));
			
			DetailSet l = new DetailSet();
			l.setKeyColumns(new String[]{"DokId"});
			
			ResultCursor cur2 = DbUtil.query(connectionFactory.getConnection(), query2, params, (QueryOptions) null, true);
			l.addDetail("RozbicieDok", cur2);
			
			if (FeatureFlags.isEnabled()) {
				ResultCursor cur2dod = DbUtil.query(connectionFactory.getConnection(), query2dod, params, (QueryOptions) null, true);
				l.addDetail("RozbicieDodDok", cur2dod);
			}
			
			ResultCursor cur3 = DbUtil.query(connectionFactory.getConnection(), query3, params, (QueryOptions) null, true);
			l.addDetail("TekstDok", cur3);
			
			ResultCursor cur4 = DbUtil.query(connectionFactory.getConnection(), query4, params, (QueryOptions) null, true);
			l.addDetail("DokDodKth", cur4);
			
			rs = DbUtil.query(connectionFactory.getConnection(), query, params, l, true);
			
			DataRecord r1 = null;
			
			if (rs.next()) {
				r = new ResultMap();
				r1 = rs.current();
				r.put("Dok", r1);
			}
			
			if (withContractor && settings.getKthReplicationBlock() != ReplicationBlock.BezBlokady) {
				if (r1 != null) {
					int kId = -1;
					
					if (r1.hasField("KontrId") && r1.getField("KontrId") != null) {
						DataRecord k = getPanelRoles(DbValues.toValue(r1.getField("KontrId")), 0, true, true);
						if (k.hasField("Kontrahenci")) {
							DataRecordList k1 = k.getRecordList("Kontrahenci");
							if (k1.size() > 0) {
								r.put("Kontrahent", (DataRecord)k1.get(0));
							}
						}
					}
				}
			}
			
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (rs != null) rs.close();
		}
		
		return r;
	}
	
	public ResultCursor loadDocumentLines(int id) throws DbException {
		try {
			String query = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
			String query2 = "select * from TekstPoz where DokId = :dDokId order by Kolejnosc, Znaczenie";
			
			ArrayList params = DbUtil.newParams();
			
			params.add(DbUtil.param("dDokId", id));
			
			DetailSet l = new DetailSet();
			l.setKeyColumns(new String[]{"Kolejnosc"});
			
			if (ItemAttribute.isAvailable()) {
				ResultCursor cur2 = DbUtil.query(connectionFactory.getConnection(), query2, params, (QueryOptions) null, true);
				l.addDetail("TekstPoz", cur2);
			}
			
			ResultCursor cur = DbUtil.query(connectionFactory.getConnection(), query, params, l, true);
			
			return cur;
		} catch(DbException e) {
			throw new DbException(e.getMessage(), e);
		} catch(DataAccessException e) {
			throw new DbException(e.getMessage(), e);
		}
	}
	
	// Lista kontrhętów z dokumentu do listy identyfikatorów
	
	private String buildContractorIdList(DataRecordList kList) throws Exception {
		
		// lista numerów kontrahenta
		
		String list1 = "";
		
		for (int i = 0; i < kList.size(); i++) {
			String kth = (String) kList.get(i);
			
			Integer kId = (Integer) idByNameCache.get(kth);
			
			if (kId == null) {
				Shop shop = Shop.findByName(connectionFactory.getConnection(), kth, true);
				
				if (shop != null) {
					kId = shop.getId();
					
					idByNameCache.put(kth, kId);
				}
			}
			
			if (kId != null) {
				if (list1.length() > 0) list1 += ",";
				
				list1 += Integer.toString(kId);
			}
		}
		
		return list1;
	}
	
	// Lista kontrhętów z dokumentu do tablicy identyfikatorów
	
	private int[] buildContractorIdArray(DataRecordList kList) throws Exception {
		
		ArrayList list1 = new ArrayList();
		
		for (int i = 0; i < kList.size(); i++) {
			String kth = (String) kList.get(i);
			
			Integer kId = (Integer) idByNameCache.get(kth);
			
			if (kId == null) {
				Shop shop = Shop.findByName(connectionFactory.getConnection(), kth, true);
				
				if (shop != null) {
					kId = shop.getId();
					
					idByNameCache.put(kth, kId);
				}
			}
			
			if (kId != null) {
				list1.add(kId);
			}
		}
		
		int[] kId1 = new int[list1.size()];
		
		for (int i = 0; i < list1.size(); i++) {
			kId1[i] = (Integer)list1.get(i);
		}
		
		return kId1;
	}
	
	// Cenniki od daty dla lisy sklepów
	
	public ResultCursor findChangedDocumentsForContractors(DateTimeValue now, DataRecordList kontrList) throws DbException {
		
		try {
			
			String list1 = buildContractorIdList(kontrList);
			
			if (list1.length() == 0) {
				return null;
			}
			
			list1 = "(" + list1 + ")";
			
			String docTypes = "( "
			+ "TypDok=" + Integer.toString(86)
			+ " or TypDok=" + Integer.toString(128)
			+ " or ("
			+ " TypDok = " + Integer.toString(116)
			+ " and Opcja1<>" + Integer.toString(0)
			+ ")"
			+ " )";
			
			String query =
			"select DokId, TypDok, NrDok, (select count(*) from PozDok PD where PD.DokId = D.DokId) as IloscPoz" +
			" from Dok D";
			
			String where = " where " + docTypes +
			" and DokId in (select DokId from DokDodKth where KontrId in " + list1 + " and Znaczenie>=1000 and Znaczenie<=9999) and Zmiana > :dZmiana order by D.DokId";
			
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dZmiana", now.toLong()));
			
			query += where;
			
			DbConnection con = connectionFactory.getConnection();
			ResultCursor list = DbUtil.query(con, query, params, (QueryOptions) null, true);
			
			return list;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
	}
	
	// Czyta dokument o podanym id zgodny z filtrem kontrahentów
	
	public DataRecord loadDocumentWithContractors(int id, DataRecordList kontrList) throws DbException {
		
		ResultMap r = null;
		ResultCursor rs = null;
		
		try {
			String list1 = buildContractorIdList(kontrList);
			
			String query =
			"select D.*, (select KontrId from DokKontr DK where Dk.DokId = D.DokId) as KontrId, " +
			" (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId) as PoprzedniDokId " +
			" from Dok D where DokId = :dDokId";
			
			String query2 = "select * from RozbicieDok where DokId = :dDokId order by DokId, Stawka";
			
			String query3 = "select * from TekstDok where DokId = :dDokId order by DokId, Znaczenie";
			
			ArrayList params = DbUtil.newParams();
			
			params.add(DbUtil.param("dDokId", id));
			
			DetailSet l = new DetailSet();
			l.setKeyColumns(new String[]{"DokId"});
			
			ResultCursor cur2 = DbUtil.query(connectionFactory.getConnection(), query2, params, (QueryOptions) null, true);
			l.addDetail("RozbicieDok", cur2);
			
			ResultCursor cur3 = DbUtil.query(connectionFactory.getConnection(), query3, params, (QueryOptions) null, true);
			l.addDetail("TekstDok", cur3);
			
			rs = DbUtil.query(connectionFactory.getConnection(), query, params, l, true);
			
			if (rs.next()) {
				r = DbValues.toResultMap(rs.current());
				
				String query4 = "select "
				+ "ddk.*, (select s.NrSeryjny from Sklep s where s.SklepId = ddk.KontrId) as NrSeryjny"
				+ " from DokDodKth ddk where ddk.DokId=:dDokId and ddk.KontrId in (" + list1 + ")";
				
				ArrayList params2 = DbUtil.newParams();
				
				params2.add(DbUtil.param("dDokId", id));
				
				JsonArray sklepy = new JsonArray(JsonType.STRING);
				
				ResultCursor cur4 = DbUtil.query(connectionFactory.getConnection(), query4, params2, (QueryOptions) null, true);
				while (cur4.next()) {
					DataRecord dd = cur4.current();
					sklepy.add(dd.getString("NrSeryjny"));
				}
				cur4.close();
				
				r.put("DokDodKth", sklepy);
				
				if (r.hasField("KontrId") && r.getField("KontrId") != null) {
					
					String query5 = "select "
					+ "SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny "
					+ " from SklepKontr sk where sk.SklepId in (" + list1 + " ) and sk.KontrId = :dKontrId order by SklepId";
					
					Integer kontrId = r.getInteger("KontrId");
					
					ArrayList params3 = DbUtil.newParams();
					
					params3.add(DbUtil.param("dKontrId", kontrId));
					
					JsonArray sklepyKontrahenta = new JsonArray(JsonType.STRUCT);
					
					ResultCursor cur5 = DbUtil.query(connectionFactory.getConnection(), query5, params3, (QueryOptions) null, true);
					while (cur5.next()) {
						sklepyKontrahenta.add(cur5.current());
					}
					cur5.close();
					
					r.put("Sklepy", sklepyKontrahenta);
				}
				
			}
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (rs != null) rs.close();
		}
		
		return r;
	}
	
	// Czyta pozycje dokumentu o podanym id zgodne z filtrem kontrahentów
	
	public ResultCursor loadDocumentLinesWithShops(int id, DataRecordList shopList) throws DbException {
		try {
			
			String list1 = buildContractorIdList(shopList);
			
			String query = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
			String query2 = "select * from TekstPoz where DokId = :dDokId order by Kolejnosc, Znaczenie";
			
			String query3 = "select st.SklepTowId, pd.Kolejnosc, pd.TowId, (select NrSeryjny from Sklep s where s.SklepId = st.SklepId) as NrSeryjny from SklepTowar st join PozDok pd on (pd.TowId = st.TowId) where st.SklepId in (" + list1 + ") and pd.DokId = :dDokId order by pd.Kolejnosc, pd.TowId";
			
			ArrayList params = DbUtil.newParams();
			
			params.add(DbUtil.param("dDokId", id));
			
			DetailSet l = new DetailSet();
			l.setKeyColumns(new String[]{"Kolejnosc"});
			
			if (ItemAttribute.isAvailable()) {
				ResultCursor cur2 = DbUtil.query(connectionFactory.getConnection(), query2, params, (QueryOptions) null, true);
				l.addDetail("TekstPoz", cur2);
			}
			
			if (list1.length() > 0) {
				ResultCursor cur3 = DbUtil.query(connectionFactory.getConnection(), query3, params, (QueryOptions) null, true);
				l.addDetail("Sklepy", cur3);
			}
			
			ResultCursor cur = DbUtil.query(connectionFactory.getConnection(), query, params, l, true);
			
			return cur;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
	}
	
	private boolean isShopActive() {
		return (DocumentVerification.isShopActive(connectionFactory, currentShop.getId()));
	}
	
	private int getLastDocId() {
		return DocumentVerification.getLastDocId(connectionFactory, currentShop.getId());
	}
	
	public void setShopVersion(int buildNo) {
		DocumentVerification.setLastDocId(connectionFactory, currentShop.getId(), buildNo);
	}
	
	}
