package pl.com.galnolix.pcm72.pcmrepl;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import unnamed.Shop;
import unnamed.ShopRule;
import unnamed.ShopRuleDocument;
import unnamed.ShopRuleDocDetail;
import unnamed.StoreRuleItemDocDetail;
import unnamed.ShopPrintMagSplit;
import unnamed.ShopAdditionalDocSplit;
import unnamed.ShopTextPosition;
import unnamed.CodeGenerator;
import unnamed.DbException;
import unnamed.ConnectionFactory;
import unnamed.DbType;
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
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.ConfigReader;
import unnamed.ReplicationSettings;
import unnamed.KontrOpis;
import unnamed.AttributeKind;
import unnamed.Kontrahent;

/*
 * Serwis replikacji
 */
public class ReplicationService  {

	private Integer currentId = null;
	private HashMap accountsByKey = new HashMap();
	private boolean initialized = false;
	private int currentIndex = -1;
	private int currentStoreId = -1;

	HashMap cache = null;
	HashMap lookupMap = null;
	private ShopPrintMagSplit assortmentLinks = null;
	private Shop currentShop = null;
	private ReplicationSettings settings = null;
	private CodeGenerator codeGenerator = null;
	private ConnectionFactory connectionFactory = null;

	/**
	 * Pobiera stronę(set) stanów na magazynach centrali
	 * 
	 * @param dataZmiany data, od której pobierane są zmiany
	 * @param ostTowId identyfikator ostatniego pobranego towaru
	 * @param nrMagMC identyfikator magazynu
	 * @return rekord ze stanami, flagą ostatniej strony i identyfikatorem ostatniego towaru
	 * @throws DbException
	 */
	public DataRecord getGoodsStockPage(DateTimeValue dataZmiany, int ostTowId, int nrMagMC) throws DbException {
		DbConnection conn = null;
		ResultMap stanyMag_Record = new ResultMap();
		JsonArray stanyMag = new JsonArray(JsonType.STRUCT);
		int maxIlosc = 1000;
		int ostTowId_Result = 0;
		
		try {
			conn = connectionFactory.getConnection();

			ArrayList magazynyMC = new ArrayList();
			String strMagazyny = "";
			
			// pobranie identyfikatorów magazynów CENTRALi
			String SQL = "select SklepId from Sklep where Rola=2";
			ResultCursor cursor = DbUtil.openCursor(conn, SQL, DbUtil.newParams(), (QueryOptions)null, false);
			while (cursor.next() ) {
				DataRecord record = cursor.getRecord();
				if(strMagazyny.length() > 0) {
					strMagazyny = strMagazyny + ",";
				}
				strMagazyny = strMagazyny + DbValues.toInt(record.getValue("SklepId"));
				magazynyMC.add(Integer.valueOf(DbValues.toInt(record.getValue("SklepId"))));
			}
			cursor.close();
			if(strMagazyny.isEmpty()) {
				// brak magazynów centrali - pusta, ostatnia strona
				stanyMag_Record.put("CzyOstatnia", Boolean.valueOf(true));
				stanyMag_Record.put("Stany", new JsonArray(JsonType.STRUCT));
				stanyMag_Record.put("OstTowId", Integer.valueOf(0));
				return(stanyMag_Record);
			}

			//najpierw sortuję listę magazynów
			Collections.sort(magazynyMC);
			String strMagazynyMC = "";
			
			// lista posortowanych identyfikatorów magazynów
			for(int t = 0; t < magazynyMC.size(); t++) {
				if(t>0) {
					strMagazynyMC = strMagazynyMC + ",";
				}
				strMagazynyMC = strMagazynyMC + ((Integer)magazynyMC.get(t)).toString();
			}
			
			// odczyt zapamiętanej sumy kontrolnej listy magazynów
			final ConfigReader confReader;
			confReader = ConfigReader.load(conn, "JPcmRepl_Params", "MagCentrIds", false);

			// obliczenie sumy kontrolnej listy magazynów
			MessageDigest md5;
			byte[] uniqueKey;
			md5 = MessageDigest.getInstance("MD5"); 
			uniqueKey = strMagazynyMC.getBytes();
			byte[] hash = md5.digest(uniqueKey);

			StringBuilder hashString = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {    
				hashString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1)); 
			}
			
			if(hashString.toString().compareToIgnoreCase(confReader.getValue())!=0) {
				//sumy kontrolne nie są identyczne pobieram dane od 1980.01.01
				dataZmiany = DateUtils.createDate(1980,1,1); //ustawiam datę graniczną  
				
				// zapamiętanie parametrów w tabeli [JPcmRepl_Params]
				confReader.setGroup("JPcmRepl_Params");
				confReader.setName("MagCentrIds");  //nazwa parametru 
				confReader.setValue(hashString.toString());                 //nowa wartość parametru
				confReader.save(true,conn, false);    //zapis w tabeli JPcmRepl_Params
			}
			
			String WHERE_AKTYWNY = "select max(Aktywny) from SklepFlagi where SklepId in ("+strMagazyny+") and SklepFlagi.TowId=Towar.TowId";
			String WHERE_STAN = "select sum(SklepIstw.StanMag) from SklepIstw join SklepTowar on (SklepIstw.SklepId=SklepTowar.SklepId and SklepIstw.SklepTowId=SklepTowar.SklepTowId) "+ 
					" where SklepIstw.SklepId in ("+strMagazyny+") and SklepTowar.TowId=Towar.TowId"; 
			String WHERE_STANMIN = "select sum(SklepIstw.StanMin) from SklepIstw join SklepTowar on (SklepIstw.SklepId=SklepTowar.SklepId and SklepIstw.SklepTowId=SklepTowar.SklepTowId) "+ 
					" where SklepIstw.SklepId in ("+strMagazyny+") and SklepTowar.TowId=Towar.TowId"; 
			
			String ORDER_BY = "Towar.TowId, SklepFlagi.Aktywny, ("+WHERE_AKTYWNY+") as AktywnyMC, ("+
			WHERE_STAN+") as StanMagMC, ("+WHERE_STANMIN+") as StanMinMC ";

			SQL = ORDER_BY+" from Towar join SklepFlagi on (Towar.TowId=SklepFlagi.TowId and SklepFlagi.SklepId="+nrMagMC+") "+ 
					" where (" +
					"          SklepFlagi.Zmiana > :dZmiana " +
					"         or " +
					"         Towar.TowId in (select TowId from SklepFlagi where SklepId in ("+strMagazyny+") and (SklepFlagi.Zmiana>:dZmiana1)) " +
					"         or " +
					"         Towar.TowId in (select TowId from SklepTowar where SklepId in ("+strMagazyny+") and (SklepTowar.Zmiana>:dZmiana2)) " +
					" ) "+
					" and Towar.TowId>:dOstTowId "+
					" order by Towar.TowId";
			
			if(settings.assignsGoodsToStores()) {
				// stany liczone tylko z aktywnych pozycji magazynów centrali
				String ORDER_BY_PRZYDZIELONE = "Towar.TowId, SklepFlagi.Aktywny, ("+WHERE_AKTYWNY+") as AktywnyMC, ("+
					"select sum(SklepIstw.StanMag) from SklepIstw join SklepTowar on (SklepIstw.SklepId=SklepTowar.SklepId and SklepIstw.SklepTowId=SklepTowar.SklepTowId) "+ 
					" join SklepFlagi on (SklepFlagi.SklepId=SklepIstw.SklepId and SklepFlagi.TowId=SklepTowar.TowId) "+
					" where SklepIstw.SklepId in ("+strMagazyny+") and SklepTowar.TowId=Towar.TowId and (SklepFlagi.Aktywny is null or SklepFlagi.Aktywny=1)"+
					") as StanMagMC, ("+
					"select sum(SklepIstw.StanMin) from SklepIstw join SklepTowar on (SklepIstw.SklepId=SklepTowar.SklepId and SklepIstw.SklepTowId=SklepTowar.SklepTowId) "+ 
					" join SklepFlagi on (SklepFlagi.SklepId=SklepIstw.SklepId and SklepFlagi.TowId=SklepTowar.TowId) "+
					" where SklepIstw.SklepId in ("+strMagazyny+") and SklepTowar.TowId=Towar.TowId and (SklepFlagi.Aktywny is null or SklepFlagi.Aktywny=1)"+
					") as StanMinMC ";
				SQL = ORDER_BY_PRZYDZIELONE+" from Towar join SklepFlagi on (Towar.TowId=SklepFlagi.TowId and SklepFlagi.SklepId="+nrMagMC+") "+ 
					" where exists (select 1 from SklepFlagi where SklepId in ("+strMagazyny+") and SklepFlagi.TowId=Towar.TowId) "+ 
					" and (" +
					"          SklepFlagi.Zmiana > :dZmiana " +
					"         or " +
					"         Towar.TowId in (select TowId from SklepFlagi where SklepId in ("+strMagazyny+") and (SklepFlagi.Zmiana>:dZmiana1)) " +
					"         or " +
					"         Towar.TowId in (select TowId from SklepTowar where SklepId in ("+strMagazyny+") and (SklepTowar.Zmiana>:dZmiana2)) " +
					" ) "+
					" and Towar.TowId>:dOstTowId "+
					" order by Towar.TowId";
			}
			
			String order = "";
			// MySQL i PostgreSQL ograniczają wynik przez limit, pozostałe bazy przez top
			if (conn.getDbType()==DbType.MYSQL || conn.getDbType()==DbType.POSTGRESQL) 
				SQL = "select "+SQL + " limit 1000";
			else
				SQL = "select top 1000 "+SQL;

			ResultCursor cursor2 = null;
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dZmiana", dataZmiany));
			params.add(DbUtil.param("dZmiana1", dataZmiany));
			params.add(DbUtil.param("dZmiana2", dataZmiany));
			params.add(DbUtil.param("dOstTowId", ostTowId));
			ostTowId_Result = ostTowId;
			cursor2 = DbUtil.openCursor(conn, SQL, params, (QueryOptions)null, false);
			// pobranie danych i umieszczenie ich na tablicy z maxIlosc elementami
			while (cursor2.next()) {
				DataRecord dr = cursor2.getRecord();
				stanyMag.add(dr);
				ostTowId_Result = DbValues.toInt(dr.getValue("TowId"));
				if (stanyMag.size() >= maxIlosc) {
					break;
				}
			}
			cursor2.close();
			cursor2 = null;
	        boolean isLast = false;
	        if (stanyMag.size() < maxIlosc) {
	            isLast = true;
	        } 
	        stanyMag_Record.put("CzyOstatnia", Boolean.valueOf(isLast));
	        stanyMag_Record.put("Stany", stanyMag);
	        stanyMag_Record.put("OstTowId", Integer.valueOf(ostTowId_Result));
	        return(stanyMag_Record);
		} catch (Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (conn!=null) { conn.close(); conn=null;}
		}
	}

	/**
	 * Metoda zwraca kursor do rekordów tabeli  "SklepDok"
	 * @param dataZmiany Data od ktorej sprawdzam zmiany dokumentow
	 * @return kursor do query do odczytu tabeli SklepDok
	 * @throws DbException Wyjatek bazy danych
	 */
	public ResultCursor findChangedShopDocs(DateTimeValue dataZmiany) throws DbException {

		ResultCursor cursor;

		try {
			String rodzaje = Integer.toString(21)
				+", "+Integer.toString(8)
				+", "+Integer.toString(55)
				+", "+Integer.toString(77);

			String SQLWarunki = " and D.Zmiana > :dZmiana and D.SklepId<>:dSklepId and D.TypDok in ("+rodzaje+")";
			String SQLGLOWNE = "select D.SklepId, D.SklepDokId, D.NrDok, STD.Tekst from SklepDok D, SklepTekstDok STD "
				+ "where (STD.SklepId = D.SklepId and STD.SklepDokId = D.SklepDokId and STD.Znaczenie=:dZnaczenie) ";

			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dZmiana", dataZmiany.toDate()));
			params.add(DbUtil.param("dSklepId", currentShop.getId()));
			params.add(DbUtil.param("dZnaczenie", 33));
			cursor = DbUtil.openCursor(connectionFactory.getConnection(), SQLGLOWNE+SQLWarunki, params, (QueryOptions)null, true);
			return cursor; 			
		} catch (Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	/**
	 * Zwrócenie sklepów o podanym numerze seryjnym centrali
	 * @param NrSerSklepu nr.seryjny centrali
	 * @return zestaw rekordow z informacja o sklepach
	 * @throws DbException wyjatek bazy
	 */
	public DataRecord findShopsByDescription(String NrSerSklepu) throws DbException {

		DbConnection connection = null;
		JsonArray sklepy = new JsonArray(JsonType.STRUCT);

		try {
			connection = connectionFactory.getConnection();

			ResultCursor cursor;
			ArrayList sklepId = new ArrayList();
			String SQLGlowne = "select KontrId from Kontrahent k join Sklep s on (k.KontrId=s.SklepId) "
					+ "where exists (select 1 from KontrOpis where k.KontrId=KontrOpis.KontrId and Tekst=:dTekst and Znaczenie=:dZnaczenie) order by KontrId";

			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dTekst", NrSerSklepu));
			params.add(DbUtil.param("dZnaczenie", AttributeKind.znkoNrSeryjnyCentraliMM.getCode()));
			cursor = DbUtil.openCursor(connection, SQLGlowne, params, (QueryOptions)null, false);
			while (cursor.next() ) {
				DataRecord record = cursor.getRecord();
				sklepId.add(Integer.valueOf(DbValues.toInt(record.getValue("KontrId"))));
			}
			cursor.close();
			for(int t=0; t<sklepId.size(); t++) {
				Integer id = (Integer)sklepId.get(t);
				Shop shop = Shop.load(connection, id.intValue(), false);
				Kontrahent kontr = Kontrahent.load(connection, id, false);
				if(kontr!= null) {
					ResultMap record = new ResultMap();
					record.put("Sklep", shop.toRecord());
					record.put("Kontrahent", kontr.toRecord());
					
					KontrOpis kontOpis = KontrOpis.find(connection, shop.getId().intValue(), AttributeKind.znkoSklepIdWPodsieci.getCode(), false);
					if(kontOpis!=null) {
						record.put("SklepIdWPodsieci", kontOpis.getText());  // ID sklepu w podsieci
					}
					// ostatni magazyn użyty w dokumentach sklepu
					String SQL_MAG = "select SklepMagId from sklepdok where sklepid="+id+
							" and SklepMagId is not null order by sklepdokid desc";
					
					DataRecord rec = DbUtil.selectOne(connection, DbUtil.limitRows(connection, 1, SQL_MAG), DbUtil.newParams(), null, false);
					if(rec!=null && rec.hasField("SklepMagId") && rec.getValue("SklepMagId")!= null) {
						record.put("MagId", DbValues.toInt(rec.getValue("SklepMagId")));
					}
					
					sklepy.add(record);
				}
			}
			// przygotowuję rekord do przesłania
			ResultMap response = new ResultMap();
			response.put("Sklepy", sklepy);
			return response;

		} catch (Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (connection!=null) { connection.close(); connection=null; }
		}
	}

	/**
	 * Pobieranie strony dokumentów magazynowych (sklepDok)
	 * 
	 * @param nrMagMC identyfikator magazynu
	 * @param ostDokId identyfikator ostatniego pobranego dokumentu
	 * @return rekord z identyfikatorami dokumentów i flagą ostatniej strony
	 * @throws DbException
	 */
	public DataRecord getShopDocPage(int nrMagMC, int ostDokId) throws DbException {
		int maxIlosc = 500;
		JsonArray dokZrodla_all = new JsonArray(JsonType.STRUCT);
		boolean isLast = false;
		
		DbConnection connection = null;
        try {
    		connection = connectionFactory.getConnection();

            String SQL = "select SklepDokId from SklepDok where SklepId = :dSklepId and SklepDokId>:dOstDokId order by SklepDokId";
            String sql = DbUtil.limitRows(connection, maxIlosc, SQL);
            ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", nrMagMC));
			params.add(DbUtil.param("dOstDokId", ostDokId));
            ResultCursor cursor2 = DbUtil.openCursor(connection, sql, params, (QueryOptions)null, false);
            DataRecord dr;
            // pobranie danych i umieszczenie ich na tablicy dokZrodla_all
            while (cursor2.next()) {
                dr = cursor2.getRecord();
                dokZrodla_all.add(dr);
                if (dokZrodla_all.size() >= maxIlosc) {
                    break;
                }
            }
            cursor2.close();
            cursor2 = null;
            dr = null;
            if (dokZrodla_all.size() < maxIlosc) {
                isLast = true;
            }            
		    ResultMap response = new ResultMap();
		    response.put("CzyOstatnia", Boolean.valueOf(isLast));
		    response.put("Dok", dokZrodla_all);
            return response;
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
    		if (connection!=null) { connection.close(); connection=null; }
		}
	}


    /**
     * Zliczanie ilosci dokumentów magazynowych (sklepDok) po podanym dokumencie
     * 
     * @param nrMagMC identyfikator magazynu
     * @param ostDokId identyfikator ostatniego pobranego dokumentu
     * @return rekord z liczbą dokumentów
     * @throws DbException
     */
    public DataRecord countShopDocsAfter(int nrMagMC, int ostDokId) throws DbException {
        try {
            String SQL = "select count(*) as ilosc from SklepDok where SklepId = :dSklepId and SklepDokId>:dOstDokId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", nrMagMC));
            params.add(DbUtil.param("dOstDokId", ostDokId));
            DataRecord dr = DbUtil.selectOne(connectionFactory.getConnection(), SQL, params, null, false);
            Integer ilosc = 0;
            if ((dr != null) && dr.hasField("Ilosc") && dr.getValue("Ilosc")!= null) {
                ilosc = dr.getInteger("Ilosc");
            }

            ResultMap response = new ResultMap();
            response.put("Ilosc", ilosc);
            return response;
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /**
     * Odczytywanie pojedynczego dokumentu magazynowego MAG (SklepDok)
     * 
     * @param nrMagMC identyfikator magazynu
     * @param dokumentMagId identyfikator dokumentu magazynowego
     * @return rekord dokumentu z danymi szczegółowymi lub null
     * @throws DbException
     */
	public DataRecord getShopDocument(int nrMagMC, int dokumentMagId) throws DbException {

	String zSQL_Dok, zSQL_Rozbicia_Dod, zSQL_Regengr_Doc,
		   zSQL_Regengr_DocDetails, zSQL_Doc_Texts, zSQL_Doc_Currency, zSQL_Doc_Burst;
		ResultCursor cursor = null;

	try {

	    zSQL_Doc_Texts = 
	            "select * from SklepTekstDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId, Znaczenie";
	    zSQL_Doc_Burst = 
                "select * from SklepRozbicieDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId";
	    zSQL_Doc_Currency = 
	            "select SDW.*, SW.Kod, SW.Nazwa from SklepDokWaluta SDW, SklepWaluta SW "+
	            "where SDW.SklepId=SW.SklepId and SDW.SklepWalId=SW.SklepWalId "+
	            "and SDW.SklepId=:dSklepId and SDW.SklepDokId = :dSklepDokId order by SDW.SklepDokId";
	    zSQL_Regengr_Doc =
	            "select * from SklepRegulaDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId and SklepRegulaId>0 order by SklepDokId, SklepRegulaId";
	    zSQL_Regengr_DocDetails =
	            "select * from SklepRegulaDokSzczeg where SklepId=:dSklepId and SklepDokId = :dSklepDokId and SklepRegulaId>0 order by SklepDokId, SklepRegulaId";

	    zSQL_Dok = 
	    	"select D.*, (select NrSklepu from Sklep S where S.SklepId = D.SklepId) as NrSklepu, " +
	    	"(select Tekst from SklepTekstDok PD where PD.SklepId = D.SklepId and PD.SklepDokId = D.SklepDokId and Znaczenie=:dZnaczenie) as KartaKlienta from SklepDok D " +
	    	"where SklepId=:dSklepId and SklepDokId = :dSklepDokId";
	    zSQL_Rozbicia_Dod = 
	            "select * from SklepRozbicieDodDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId";
	
	    ArrayList params = DbUtil.newParams();
		params.add(DbUtil.param("dSklepDokId", dokumentMagId));
	    params.add(DbUtil.param("dSklepId", nrMagMC));
	    params.add(DbUtil.param("dZnaczenie", 33));

	    String[] rekRelations = {"SklepDokId"};
	    DetailSet rekDetSet =  new DetailSet();
	    rekDetSet.setKeyColumns(rekRelations);
	    
	    rekDetSet.addDetail("SklepDokPunkty", 
           DbUtil.openCursor(connectionFactory.getConnection(), "select * from SklepDokPunkty where SklepId=:dSklepId and SklepDokId = :dSklepDokId and Gdzie=0 order by SklepDokId",
                params, (QueryOptions)null, true));
	    if(ShopRuleDocument.isTablePresent()) {
		    rekDetSet.addDetail("SklepRegulaDok", 
		            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Regengr_Doc,
		                    params, (QueryOptions)null, true));
	    }
	    if(ShopRuleDocDetail.isTablePresent()) {
	        rekDetSet.addDetail("SklepRegulaDokSzczeg", 
	            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Regengr_DocDetails,
	                    params, (QueryOptions)null, true));
	    }
	    
	    rekDetSet.addDetail("SklepTekstDok",
	            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Texts,
	                    params, (QueryOptions)null, true));

	    rekDetSet.addDetail("SklepDokWaluta",
	            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Currency,
	                    params, (QueryOptions)null, true));

	    rekDetSet.addDetail("SklepRozbicieDok",
	            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Burst,
	                    params, (QueryOptions)null, true));

	    if(ShopAdditionalDocSplit.isTableExists()) {
            rekDetSet.addDetail("SklepRozbicieDodDok",
                    DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Rozbicia_Dod,
                            params, (QueryOptions)null, true));
	    }
	    
	    cursor = DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Dok, params, rekDetSet, true);

	    DataRecord result = null;
	    if (cursor.next()) {
		    result = cursor.getRecord();
	    }
	    return result;
	} catch (Throwable e) {
		throw new DbException(e.getMessage(), e);
	} finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
	}
	}

   /**
	 * 
	 * Odczytywanie pozycji znajdujacych sie w dokumencie z tabeli SklepPozDok (sklepdok)
	 * 
	 * @param nrMagMC Identyfikator magazynu
	 * @param dokumentMagId Identyfikator dokumentu magazynowego
	 * @return cursor
	 * @throws DbException wyjątek bazy danych
	 */
	public ResultCursor getShopDocPositions(int nrMagMC, int dokumentMagId) throws DbException {
	    try {
	        String zSQL_Doc_Positions, zSQL_Doc_Labels_Texts, zSQL_Doc_Batches_Cond, zSQL_Doc_Batches_Det;
	        String zSQL_Doc_Rules, zSQL_Doc_Rules_Details;

	                zSQL_Doc_Positions = 
	                        "select SPD.*, (select TowId from SklepTowar ST "+ 
	                        "where ST.SklepId = SPD.SklepId and ST.SklepTowId =SPD.SklepTowId) as CentrTowId from SklepPozDok SPD "+
	                        "where SPD.SklepId = :dSklepId and SPD.SklepDokId = :dSklepDokId "+
	                        "order by Kolejnosc";

	            zSQL_Doc_Labels_Texts = 
	            		"select * from SklepTekstPoz where "+
	            		"SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, Znaczenie";

	            zSQL_Doc_Batches_Cond = 
                        "select * from SklepPartia where "+
                        "SklepId=:dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc";
	            zSQL_Doc_Batches_Det = 
                        "select *, RozKolejnosc as Kolejnosc from SklepRozlPartii where "+
                        "SklepId=:dSklepId and RozSklepDokId = :dSklepDokId order by RozKolejnosc";
				
	            zSQL_Doc_Rules =
	            		"select * from SklepRegulaPozDok where "+
	            		"SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, SklepRegulaId, Typ";
	            zSQL_Doc_Rules_Details =
	            		"select * from SklepRegulaPozDokSzczeg where "+
	            		"SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, SklepRegulaId, Typ, KolejnoscRegulaDok";
	            
				ArrayList params = DbUtil.newParams();
				params.add(DbUtil.param("dSklepDokId", dokumentMagId));
				params.add(DbUtil.param("dSklepId", nrMagMC));

	            String[] stricColNames = {"Kolejnosc"};
	            DetailSet rekDetSet =  new DetailSet();
	            rekDetSet.setKeyColumns(stricColNames);

	            if (ShopTextPosition.getTableExists()) {
	                rekDetSet.addDetail("TekstPoz",
	                        DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Labels_Texts,
	                                params,(QueryOptions)null, true));
	            }
                rekDetSet.addDetail("Partia",
                        DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Batches_Cond,
                                params,(QueryOptions)null, true));
                rekDetSet.addDetail("RozliczeniePartii",
                        DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Batches_Det,
                                params,(QueryOptions)null, true));
                if(ShopRule.isTableAvailable()) {
                    rekDetSet.addDetail("RegulaPozDok",
                            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Rules,
                                    params,(QueryOptions)null, true));
                }
                if(StoreRuleItemDocDetail.getTableExists()) {
                    rekDetSet.addDetail("RegulaPozDokSzczeg",
                            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Rules_Details,
                                    params,(QueryOptions)null, true));
                }

                return DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Positions, params, rekDetSet, true);
	        } catch (DbException e) {
	            throw new DbException(e.getMessage(), e);
			} catch (DataAccessException e) {
				throw new DbException(e.getMessage(), e);
			}
	}

	/**
	 * Metoda zwraca stronę dokumentów rozliczeniowych
	 * 
	 * @param nrMagMC identyfikator magazynu
	 * @param ostDokId identyfikator ostatniego pobranego dokumentu
	 * @param ostPozycja kolejność ostatniej pobranej pozycji
	 * @return rekord z rozliczeniami i flagą ostatniej strony
	 * @throws DbException
	 */
	public DataRecord getShopSettlementPage(int nrMagMC, int ostDokId, int ostPozycja) throws DbException {
        int maxIlosc  = 1000;
        JsonArray dokMM_all = new JsonArray(JsonType.STRUCT);
        boolean isLast = false;
		DbConnection connection = null;
		
		try {
		    connection = connectionFactory.getConnection();
    
            String SQL = "select * from SklepRozlicza where SklepId = :dSklepId and SklepId = RozliczanySklepId" +
                " and (SklepDokId>:dOstDokId or (SklepDokId=:dOstDokId1 and Kolejnosc>:dOstKolejnosc)) order by SklepDokId, Kolejnosc";
            String sql = DbUtil.limitRows(connection, maxIlosc, SQL);
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", nrMagMC));
            params.add(DbUtil.param("dOstDokId", ostDokId));
            params.add(DbUtil.param("dOstDokId1", ostDokId));
            params.add(DbUtil.param("dOstKolejnosc", ostPozycja));
            ResultCursor cursor2 = DbUtil.openCursor(connection, sql, params, (QueryOptions)null, false);
            DataRecord dr;
            // pobranie danych i umieszczenie ich na tablicy dokMM_all
            while (cursor2.next()) {
                dr = cursor2.getRecord();
                dokMM_all.add(dr);
                if (dokMM_all.size() >= maxIlosc) {
                    break;
                }
            }
            cursor2.close();
            cursor2 = null;
            dr = null;
            if (dokMM_all.size() < maxIlosc) {
                isLast = true;
            }
            ResultMap response = new ResultMap();
            response.put("CzyOstatnia", Boolean.valueOf(isLast));
            response.put("Rozlicza", dokMM_all);
            return response;
		} catch (Exception e) {
		    throw new DbException(e.getMessage(), e);
		} finally {
			if (connection !=null) connection.close(); connection=null;
		}
	}

	/**
	 * Metoda zwraca stronę dokumentów z zależnościami
	 * 
	 * @param nrMagMC identyfikator magazynu
	 * @param ostDokId identyfikator ostatniego pobranego dokumentu
	 * @return rekord z zależnościami i flagą ostatniej strony
	 * @throws DbException
	 */
	public DataRecord getShopDependencyPage(int nrMagMC, int ostDokId) throws DbException {
        int maxIlosc  = 1000;
        JsonArray dokZaleznosci = new JsonArray(JsonType.STRUCT);
        boolean isLast = false;
        
		DbConnection connection = null;

		try {
            connection = connectionFactory.getConnection();

            String SQL = "select * from SklepZaleznosc where SklepId = :dSklepId and SklepId = PoprzedniSklepId" +
                " and SklepDokId>:dOstDokId order by SklepDokId";
            String sql = DbUtil.limitRows(connection, maxIlosc, SQL);
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", nrMagMC));
            params.add(DbUtil.param("dOstDokId", ostDokId));
            ResultCursor cursor2 = DbUtil.openCursor(connection, sql, params, (QueryOptions)null, false);
            DataRecord dr;
            // pobranie danych i umieszczenie ich na tablicy dokZaleznosci
            while (cursor2.next()) {
                dr = cursor2.getRecord();
                dokZaleznosci.add(dr);
                if (dokZaleznosci.size() >= maxIlosc) {
                    break;
                }
            }
            cursor2.close();
            cursor2 = null;
            dr = null;
            if (dokZaleznosci.size() < maxIlosc) {
                isLast = true;
            }            
            ResultMap response = new ResultMap();
            response.put("CzyOstatnia", Boolean.valueOf(isLast));
            response.put("Zaleznosc", dokZaleznosci);
            return response;
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
		} finally {
			if (connection !=null) connection.close(); connection=null;
		}
	}
}
