package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import unnamed.AppContext;
import unnamed.AppLogger;
import unnamed.CodeGenerator;
import unnamed.ConfigReader;
import unnamed.ConnectionFactory;
import unnamed.DataAccessException;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.DbConnection;
import unnamed.DbException;
import unnamed.DbType;
import unnamed.DbUtil;
import unnamed.DbValues;
import unnamed.DetailSet;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonType;
import unnamed.Kontrahent;
import unnamed.LoyaltyPointsCodec;
import unnamed.ProfileSettings;
import unnamed.QueryOptions;
import unnamed.ReplicationSettings;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.Shop;
import unnamed.ShopPrintMagSplit;
import unnamed.StockPairMap;

public class ReplicationService{
	
	private StockPairMap session = null;
	private HashMap accountsByKey = new HashMap();
	private int currentStoreId = -1;
	HashMap sharedMap = null;
	HashMap sharedIndex = null;
	
	private ProfileSettings profileSettings = null;
	
	private HashMap localCache = null;
	private ArrayList entries = new ArrayList();
	private Kontrahent contractor = null;
	private int currentNodeId = -1;
	private Shop currentShop = null;
	private ShopPrintMagSplit printMagSplit = null;
	private ReplicationSettings settings = null;
	private CodeGenerator codeGenerator = null;
	private String ediExportDir = "";
	private boolean ediEnabled = false;
	
	private AppLogger logger = null;
	private ConnectionFactory connectionFactory = null;

	
	public ResultCursor loadValidHarmonograms(DateTimeValue zmiana, int harmId, DataRecordList contractors) 
		throws DbException{
		
		String sqlQuery  = "select * "
		+ " from HarmWpis"
		+ " where WaznyDo>:dWaznyDo"
		+ " and (Zmiana > :dZmiana or HarmId > :dHarmId)"
		+ " order by HarmId";
		
		String sqlQuery2 = "select Id as HarmId, Sciezka"
		+ " from Zasob"
		+ " where Tabela = " + Integer.toString(1021)
		+ " and Typ like 'Sklepy%'"
		+ " order by Id";
		
		String[] keyColumns = {"HarmId"};
		
		ArrayList params = null;
		
		DateTimeValue today = null;
		
		DbConnection c = null;
		
		HarmonogramRowHandler rowHandler = null;
		
		int[] customers = null;
		
		try{
			
			customers = buildContractorIdArray(contractors);
			
			
			today = DateUtils.now();

			today.truncate(7); // przekształcenie do postaci umożliwia-
					// jącej porównywanie dat bez czasu
	
			params = DbUtil.newParams();

			params.add(DbUtil.param("dZmiana", zmiana.toTimestamp()));
		
			params.add(DbUtil.param("dHarmId", harmId));
			
			params.add(DbUtil.param("dWaznyDo", today.toTimestamp()));		
			
			c = connectionFactory.getConnection();
			
			rowHandler = new HarmonogramRowHandler(this, 
				customers, c); 
				
			rowHandler.setKeyColumns(keyColumns);
			
			rowHandler.addDetail("Sklepy", DbUtil.executeQuery(connectionFactory.getConnection(),
				sqlQuery2, params, (QueryOptions) null, true));
			
			return DbUtil.executeQuery(c, sqlQuery, 
				params, rowHandler, true);	
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}
	
	public DataRecord loadHarmCenyPage(int harmId, 
		int towarId, DataRecordList contractors) throws DbException{
			
		
		String sqlPrices = null;
				
		String sqlPrices2 = null;
		
		String contractorIdList = null;
		
		String[] keyColumns = {"TowId"};
				
		ResultCursor rsPrices = null;
		
		ArrayList parameters = null;
		
		ResultMap resultMap = null;
		
		JsonArray results = null;
		
		int pageSize = 500;
		
		boolean isLast = false;
		
		try{
			
			contractorIdList = buildContractorIdList(contractors);
			
			// pobranie listy towarów dla których obliczono ceny dla sklepów
			// (dodatkowo należy sprawdzić, czy dane towary są przypisane
			// do tych sklepów)
			
			sqlPrices = DbUtil.limitRows(connectionFactory.getConnection(), 
				pageSize, true, "select * "
				+ " from HarmCeny"
				+ " where HarmId = :dHarmId"
				+ " and TowId > :dTowId"
				+ " order by TowId");			
		
			// dołączenie do zestawu cen tylko
			// tych towarów, które przypadają
			// na dane sklepy
			sqlPrices2 = "select st.SklepTowId, st.TowId,"
				+ " (select NrSeryjny from Sklep s where s.SklepId = st.SklepId) as NrSeryjny"						
				+ " from SklepTowar st"
				+ " where st.SklepId in (" + contractorIdList + ")"
				+ " and exists (" + DbUtil.limitRows(connectionFactory.getConnection(), pageSize, true, 
					"select TowId"
					+ " from HarmCeny HC"
					+ " where HC.TowId=st.TowId" 
					+ " and HarmId = :dHarmId"
					+ " and HC.TowId > :dTowId"
					+ " order by HC.TowId") + ")"
				+ " order by st.TowId, st.SklepId";
			
			parameters = DbUtil.newParams();

			parameters.add(DbUtil.param("dHarmId", harmId));
			
			parameters.add(DbUtil.param("dTowId", towarId));		

			DetailSet detailSet = new DetailSet();

			detailSet.setKeyColumns(keyColumns);
						
			detailSet.addDetail("Sklepy", DbUtil.executeQuery(connectionFactory.getConnection(), 
					sqlPrices2, parameters, (QueryOptions) null, true));

			rsPrices = DbUtil.executeQuery(connectionFactory.getConnection(), sqlPrices,
			parameters, detailSet, true); 
			
			
			// generowanie wyniku
			
			resultMap = new ResultMap();
		
			results = new JsonArray(JsonType.STRUCT);

			while(rsPrices.next()){
	
				results.add(rsPrices.current());
				
				if(results.size() >= pageSize) break;
				
			}
			
			rsPrices.close();
			rsPrices = null;
		
			if(results.size() < pageSize) isLast = true; 
			
			resultMap.put("CzyOstatnia", isLast);					
			
			resultMap.put("HarmCeny", results);
			
			return resultMap;
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}finally{
			
			if(rsPrices != null) rsPrices.close();
						
		}
	
	}
	
	/**
	* Pobiera wzorce powiązane z danym sklepem 
	* wg zadanych typów wzorca.
	* 
	* @param shopId identyfikator sklepu
	* @param select0 wzorce typu 0
	* @param select1 wzorce typu 1
	* @param select3 wzorce typu 3
	*/
	public ResultCursor loadPatternsByType(int shopId,  
		boolean select0, boolean select1, 
		boolean select3) throws DbException{
	
		ArrayList args = null;
		
		ArrayList typWzorca = null;
		
		String sqlPattern = "";
		
		String sqlPosition = "";
		
		try{	

			typWzorca = new ArrayList();
			
			String tw = null;
			
			if(select0)
				typWzorca.add(Integer.valueOf(0));
		
			if(select1)
				typWzorca.add(Integer.valueOf(1));
		
			if(select3)
				typWzorca.add(Integer.valueOf(3));

			if(typWzorca.size() > 0){

				tw = " TypWzorca in (";

				for(int t=0; t<typWzorca.size(); t++){

					if(t > 0) tw = tw + ",";

					tw = tw + Integer.toString(((Integer) typWzorca.get(t)).intValue());

				}

				tw = tw + ") ";
				
				// wyszukanie ogólnej listy wzorców

				sqlPattern = "select *"
				+ " from Wzorzec"
				+ " where " + tw
				+ " and WzId in (select WzId from PozWz"
				+ " where TowId in (select TowId from SklepFlagi"
				+ " where SklepId = :dSklepId))"
				+ " order by WzId";
				
				// analogicznie dla pozycji

				sqlPosition = "select PozWz.*,"
				+ " (select TowId"
				+ " from SklepFlagi sf"
				+ " where sf.TowId=PozWz.TowId"
				+ " and sf.SklepId = :dSklepId1) as IsSklepFlagi"					
				+ " from PozWz"
				+ " where WzId in "
				+ " (select WzId from Wzorzec where " + tw
				+ " and WzId in "
				+ " (select WzId from PozWz"
				+ " where TowId in (select TowId from SklepFlagi"
				+ " where SklepId = :dSklepId))) "
				+ " order by WzId";
				
			}
				
			if(sqlPosition.length() == 0)  

				return DbValues.fromRecords(new DataRecord[0]);

			// pobranie wzorców z bazy
			
			String[] keys = {"WzId"};
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dSklepId", shopId));
			
			args.add(DbUtil.param("dSklepId1", shopId));
			
			DetailSet patterns = new DetailSet();
			
			patterns.setKeyColumns(keys);
			
			patterns.addDetail("PozWz", DbUtil.executeQuery(connectionFactory.getConnection(), sqlPosition, args, (QueryOptions) null, true));
			
			return DbUtil.executeQuery(connectionFactory.getConnection(),
				sqlPattern, args, patterns, true);	
			
		}catch(DbException e){
			
			throw new DbException(e.getMessage(), e);
				
		}catch(DataAccessException e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}
	
	public ResultCursor loadLoyaltyDiscountConfig()
		throws DbException{
		
		String sql = null;
		
		ArrayList args = null;
		
		try{
			
			sql = "select *"
			+ " from Konfig"
			+ " where ParGrupa = :dParGrupa"
			+ " order by ParGrupa, ParNazwa";
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dParGrupa", "RabatyLojalnosciowe"));
			
			return DbUtil.executeQuery(connectionFactory.getConnection(), sql, args, (QueryOptions) null, true);	
			
		}catch(DataAccessException e){
			
			throw new DbException(e.getMessage(), e);
			
		}
		
	}
	
	
	public ResultCursor loadLoyaltyPoints() throws DbException {
		
		DataRecord[] pointsCodeSklep = null;
		
		DataRecord[] pointsCodeCentrala = null;
		
		DataRecord[] loyaltyData = null;
		
		try{
					
			// odczytanie kodu z danych punktów
			pointsCodeSklep = LoyaltyPointsCodec.loadPoints(connectionFactory.getConnection(),
				 AppContext.current(), true);
				
			pointsCodeCentrala = LoyaltyPointsCodec.loadPoints(connectionFactory.getConnection(),
				AppContext.current(), false);
				
			// odpowiedź
				
			loyaltyData = new DataRecord[pointsCodeSklep.length + pointsCodeCentrala.length];
				
			for(int t=0; t<pointsCodeSklep.length; t++)
				loyaltyData[t] = pointsCodeSklep[t];
				
			for(int t=0; t<pointsCodeCentrala.length; t++)
				loyaltyData[t+pointsCodeSklep.length] = pointsCodeCentrala[t];
				
			return DbValues.fromRecords(loyaltyData);
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}
	
	public ResultCursor loadAdvertisementTexts() throws Exception{
		
		try{
			
			// odczytanie tekstów reklamy

			return ConfigReader.loadGroup(connectionFactory.getConnection(), 
				"TekstyRekl_%", true);		
			
		}catch(Throwable e){
			
			throw new Exception(e.getMessage(), e);
				
		}
		
	}
	
	
	
	/**
	* Pobiera teksty dokumentów (grupa TekstyDok%), jeśli znacznik
	* zmiany nie jest ustawiony lub jest późniejszy niż podana data;
	* w przeciwnym razie zwraca pojedynczy rekord z wartością "Brak".
	*/
	public ResultCursor loadDocumentTexts(DateTimeValue predecessorDate) throws Exception{
		
		ResultCursor rs = null;
		
		DbConnection c = null;
		
		ConfigReader config = null;
		
		DateTimeValue zmiana = null;
		
		try{
			
			
			c = connectionFactory.getConnection();
			
			// odczytanie znacznika zmiany wysyłki
			
			config = ConfigReader.load(c, 
				"TekstyD", "Zmiana", false);
				
			if(config.getValue().length() > 0){
				
				try{
					
					zmiana = DateUtils.parse("yyyyMMddHHmmssSSS", 
						config.getValue());
					 
				}catch(Throwable e){
					
					// nieprawidłowy znacznik zmiany jest pomijany
					
				}
				
			}
			
			rs = DbValues.fromRecords(new DataRecord[0]);
				
			if (zmiana == null || zmiana.compareTo(predecessorDate) > 0){
							
				rs = ConfigReader.loadGroup(c,
					"TekstyDok%", true);
			
			}else if (zmiana.compareTo(predecessorDate) <= 0){
				
				ResultMap record = new ResultMap();
				
				record.put("ParGrupa", "TekstyD");
				
				record.put("ParNazwa", "Zmiana");
				
				record.put("ParWartosc", "Brak");

				rs = DbValues.fromRecords(record);
				
			}
			
			return rs;
			
		}catch(Throwable e){
			
			throw new Exception(e.getMessage(), e);
				
		}
		
	}
	
	/**
	* Odczytuje z bazy danych sklepu wartości opcji
	* grupy menu o typie określonym przez parametr kod
	*
	* @param kod typ/rodzaj przesyłanej konfiguracji menu
	* 0-menu własne, 1-menu franczyzy
	*/
	public ResultCursor loadMenuTemplates(int kod) throws DbException{
		
		String sqlQuery = "";
		
		String sqlSettings = "";
		
		ArrayList args = null;
		
		boolean returnEmpty = true;
		
		try{
			
			/**
			* Budowa nazwy grupy opcji
			*/
						
			sqlSettings = "SzabMen";
			
			if (kod == 0){
				
				sqlSettings += "SklWlasne";
				
				if(settings.replicatesOwnMenuTemplates()) 
					
					returnEmpty = false;
				
			}else if (kod == 1){
				
				sqlSettings += "Franszyza";
				
				if(settings.replicatesFranchiseMenuTemplates())
					
					returnEmpty = false;
				
			}
			
			sqlSettings += "PCMarket";
			
			if (returnEmpty){
				
				return DbValues.fromRecords(
					new DataRecord[0]);
					
			}else{
			
				/**
				* Jeśli wszystkie warunki zostaną spełnione,
				* to należy zwrócić zawartość wybranej grupy konfiguracyjnej
				*/
				
				sqlQuery = "select * from Konfig"
					+ " where ParGrupa like :dParGrupa"
					+ " order by ParGrupa, ParNazwa";
					
				args = DbUtil.newParams();
				
				args.add(DbUtil.param("dParGrupa", sqlSettings + "%"));
					
				
				return DbUtil.executeQuery(connectionFactory.getConnection(),
					 sqlQuery, args, (QueryOptions) null, true);	
				
			}
				
			
		}catch(DataAccessException e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}
	/**
	 * Pobiera dokumenty sklepu typu 65, dla których kwoty zapłat
	 * różnią się od rozliczeń zapisanych w centrali.
	 */
	public ResultCursor loadPaymentSettlementDiffs(DateTimeValue zmiana) throws DbException {
		
		String advancedQuery = null;
		String vatCondition = null;
		
		ArrayList args = null;
		
		try{
			
			vatCondition = " and ( (coalesce(SD.Kwota12, 0.0)<> ( D.Zaplacono - SD.Zaplacono))"
				+ " or  ( coalesce ((select sum(D1.Kwota1) as ZaplaconoVat "
				+ " from Dok D1, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId "
				+ " and D1.DokId = R.DokId"
				+ " and ( D1.TypDok = " + Integer.toString(51)
				+ " or D1.TypDok = " + Integer.toString(121)
				+ " )"
				+ " and D1.Aktywny <> 0"
				+ " and D1.Opcja3 = 1), 0.0 )  <> SD.Kwota11) "
				+ " or  ( coalesce ((select sum(D1.Zaplacono - D1.Kwota1) as ZaplaconoNet "
				+ " from Dok D1, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId "
				+ " and D1.DokId = R.DokId"
				+ " and ( D1.TypDok = " + Integer.toString(51)
				+ " or D1.TypDok = " + Integer.toString(121)
				+ " ) "
				+ " and D1.Aktywny <> 0"
				+ " and D1.Opcja3 = 1), 0.0 ) <> SD.Kwota10)"
				+ ") ";
				
			String zaplaconoVatWCentralii =  
				"( coalesce ((select sum(D1.Kwota1) as ZaplaconoVat "
				+ " from Dok D1, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId "
				+ " and D1.DokId = R.DokId"
				+ " and ( D1.TypDok = " + Integer.toString(51)
				+ " or D1.TypDok = " + Integer.toString(121)
				+ " ) "
				+ " and D1.Aktywny <> 0"
				+ " and D1.Opcja3 = 1), 0.0 ) ) as ZaplaconoVatWCentrali, "
				+ "( coalesce ((select sum(D1.Zaplacono - D1.Kwota1) as ZaplaconoNet "
				+ " from Dok D1, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId "
				+ " and D1.DokId = R.DokId"
				+ " and ( D1.TypDok = " + Integer.toString(51)
				+ " or D1.TypDok = " + Integer.toString(121)
				+ " ) "
				+ " and D1.Aktywny <> 0"
				+ " and D1.Opcja3 = 1), 0.0 ) ) as ZaplaconoNetWCentrali, ";
				
			if (isEdiEnabled()){
				
				zaplaconoVatWCentralii =  
					" coalesce(D.ZaplaconoPodatek, 0.0) - coalesce(SD.ZaplaconoPodatek, 0.0) as ZaplaconoVatWCentrali, "
					+ " ((D.Zaplacono - SD.Zaplacono) - (coalesce(D.ZaplaconoPodatek, 0.0) - coalesce(SD.ZaplaconoPodatek, 0.0)))"
					+ " as ZaplaconoNetWCentrali, ";

			}
				
								
			advancedQuery = "select D.DokId, SD.TypDok, SD.SklepId, SD.SklepDokId, D.Zaplacono - SD.Zaplacono as ZaplaconoWCentrali,"
				+ " coalesce(SD.Kwota12, 0.0) as Kwota12, coalesce(SD.Kwota10, 0.0) as Kwota10,"
				+ " coalesce(SD.Kwota11, 0.0) as Kwota11, coalesce(SD.Kwota8, 0.0) as Kwota8, " 
				+ zaplaconoVatWCentralii
				+ " (select min(Data) from Dok F, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId"
				+ " and R.DokId = F.DokId"
				+ " and F.TypDok in (" + Integer.toString(5)  
				+ ", " + Integer.toString(80)  
				+ ", " + Integer.toString(49)  
				+ ", " + Integer.toString(7)  
				+ ", " + Integer.toString(15)  
				+ ", " + Integer.toString(1)  
				+ ", " + Integer.toString(31)  
				+ ", " + Integer.toString(32)  
				+ ", " + Integer.toString(33)  
				+ ", " + Integer.toString(34)  
				+ ", " + Integer.toString(8)  
				+ ", " + Integer.toString(43)  
				+ ", " + Integer.toString(40)  
				+ ", " + Integer.toString(36)  
				+ ", " + Integer.toString(37) + ")) as DataFaktury"
				+ ", (select min(NrDok) from Dok F, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId"
				+ " and R.DokId = F.DokId" 
				+ " and F.TypDok in (" + Integer.toString(5) 
				+ ", " + Integer.toString(80) 
				+ ", " + Integer.toString(49) 
				+ ", " + Integer.toString(7) 
				+ ", " + Integer.toString(15) 
				+ ", " + Integer.toString(1)
				+ ", " + Integer.toString(31) 
				+ ", " + Integer.toString(32) 
				+ ", " + Integer.toString(33) 
				+ ", " + Integer.toString(34) 
				+ ", " + Integer.toString(8) 
				+ ", " + Integer.toString(43) 
				+ ", " + Integer.toString(40) 
				+ ", " + Integer.toString(36) 
				+ ", " + Integer.toString(37) + ")) as NrFaktury"
				+ ", (select Tekst from SklepTekstDok"
				+ " where SklepId = SD.SklepId"
				+ " and SklepDokId = SD.SklepDokId"
				+ " and Znaczenie = " + Integer.toString(20) + ") as FakturaWCentrali"
				+ " from Dok D, SklepDok SD"
				+ " where D.DokId = SD.DokId"
				+ " and   SD.SklepId = "+ Integer.toString(getShopId()) 
				+ " and   D.TypDok = " + Integer.toString(65)
				+ vatCondition
				+ " order by D.DokId";
			
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dZmiana", zmiana));
			
			return DbUtil.executeQuery(connectionFactory.getConnection(),
				advancedQuery, args, (QueryOptions) null, true);	
				
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}
	
	public ResultCursor loadChangedSettlementDocuments(DateTimeValue zmiana) throws DbException{
		
		String advancedQuery = null;
		
		ArrayList args = null;
		
		try{
				
			advancedQuery = "select D.DokId, SD.TypDok, SD.SklepId, SD.SklepDokId, "
				+ " (select min(Data) from Dok F, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId"
				+ " and R.DokId = F.DokId"
				+ " and F.TypDok in (" + Integer.toString(5)  
				+ ", " + Integer.toString(80)  
				+ ", " + Integer.toString(49)  
				+ ", " + Integer.toString(7)  
				+ ", " + Integer.toString(15)  
				+ ", " + Integer.toString(1)  
				+ ", " + Integer.toString(31)  
				+ ", " + Integer.toString(32)  
				+ ", " + Integer.toString(33)  
				+ ", " + Integer.toString(34)  
				+ ", " + Integer.toString(8)  
				+ ", " + Integer.toString(43)  
				+ ", " + Integer.toString(40)  
				+ ", " + Integer.toString(36)  
				+ ", " + Integer.toString(37) + ")) as DataFaktury"
				+ ", (select min(NrDok) from Dok F, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId"
				+ " and R.DokId = F.DokId" 
				+ " and F.TypDok in (" + Integer.toString(5) 
				+ ", " + Integer.toString(80) 
				+ ", " + Integer.toString(49) 
				+ ", " + Integer.toString(7) 
				+ ", " + Integer.toString(15) 
				+ ", " + Integer.toString(1)
				+ ", " + Integer.toString(31) 
				+ ", " + Integer.toString(32) 
				+ ", " + Integer.toString(33) 
				+ ", " + Integer.toString(34) 
				+ ", " + Integer.toString(8) 
				+ ", " + Integer.toString(43) 
				+ ", " + Integer.toString(40) 
				+ ", " + Integer.toString(36) 
				+ ", " + Integer.toString(37) + ")) as NrFaktury"
				+ ", (select Tekst from SklepTekstDok"
				+ " where SklepId = SD.SklepId"
				+ " and SklepDokId = SD.SklepDokId"
				+ " and Znaczenie = " + Integer.toString(20) + ") as FakturaWCentrali"
				+ " from Dok D, SklepDok SD"
				+ " where D.DokId = SD.DokId"
				+ " and   SD.SklepId = " + Integer.toString(getShopId())
				+ " and   D.TypDok = " + Integer.toString(65)
				+ " and   D.Zmiana> :dZmiana "
				+ " order by D.DokId";
			
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dZmiana", zmiana));
			
			return DbUtil.executeQuery(connectionFactory.getConnection(),
				 advancedQuery, args, (QueryOptions) null, true);	
				
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}
	
	/**
	* Pobiera dokumenty sklepu, których powiązanie z wyciągiem
	* bankowym lub data księgowania różni się od centrali.
	*/
	public DataRecordList loadBankStatementLinks()
		throws DbException{
		
		String sqlZmiana = "";
		
		JsonArray outList = new JsonArray(JsonType.STRUCT);

		
		DbConnection conn = null;
		
		ArrayList params = null;
		
		ResultCursor cursor = null;
		
		String sqlZmiana1 = "select top 1 RD.DokId from Dok RD, Rozlicza R" 
			+ " where R.RozliczanyDokId = D.DokId"
			+ " and R.DokId = RD.DokId"
			+ " and RD.TypDok = " + Integer.toString(123) + " and RD.Aktywny <> 0";
			
		try{
			
			conn = connectionFactory.getConnection();
				
			if(conn.getDbType() == DbType.POSTGRESQL
				|| conn.getDbType() == DbType.MYSQL)

					sqlZmiana1 = "select RD.DokId from Dok RD, Rozlicza R" 
					+ " where R.RozliczanyDokId = D.DokId"
					+ " and R.DokId = RD.DokId"
					+ " and RD.TypDok = " + Integer.toString(123) + " and RD.Aktywny <> 0"
					+ " limit 1";
			
			
			
			sqlZmiana = "select SD.SklepDokId,"
				+ " D.DataDod as DataKsiegowania, "
				+ " (coalesce((" + sqlZmiana1 + "), 0)) as DokIdWyciaguBank " 
				+ " from Dok D, SklepDok SD "
				+ " where D.DokId = SD.DokId "
				+ " and SD.SklepId = :dSklepId "
				+ " and SD.TypDok = :dTypDok2 "
				+ " and D.TypDok = :dTypDok3 "
				+ " and ( (SD.Param1 <> coalesce((" + sqlZmiana1 + "), 0)  ) or (  SD.DataDod <> D.DataDod  )  ) ";
				
			// pobranie dokumentów z centrali
						
			params = DbUtil.newParams();
			
			params.add(DbUtil.param("dTypDok2", 121));
				
			params.add(DbUtil.param("dTypDok3", 65));
					
			params.add(DbUtil.param("dSklepId", getShopId()));	
			
			cursor = DbUtil.executeQuery(conn, sqlZmiana, params, 
				(QueryOptions) null, false);
			
			while(cursor.next()){
				
				outList.add(cursor.current());
			
			}
			
			cursor.close();
				
			return outList;
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}finally{
			
			
			if (conn != null) conn.close();
			
		}
		
	}
	
	
	/**
	 * Pobiera aktywne dokumenty sklepu typu 24 zmienione po podanej dacie
	 * wraz z tekstami realizacji, decyzji i historii.
	 */
	public ResultCursor loadDecisionDocuments( DateTimeValue zmiana)  throws DbException {
		
		String advancedQuery = null;
		
		ArrayList args = null;		
		
		try{
			
			advancedQuery = "select D.DokId, SD.SklepId, SD.SklepDokId, D.Opcja1," 
				+ " D.DataPom, "
				+ "(select TD.Tekst"
				+ " from TekstDok TD"
				+ " where D.DokId = TD.DokId"
				+ " and TD.Znaczenie = :dRealizacja) as Realizacja, "
				+ "(select TD.Tekst"
				+ " from TekstDok TD"
				+ " where D.DokId = TD.DokId"
				+ " and TD.Znaczenie = :dDecyzja) as Decyzja, "
				+ "(select TD.Tekst"
				+ " from TekstDok TD"
				+ " where D.DokId = TD.DokId"
				+ " and TD.Znaczenie = :dHistoria1) as Historia1, "
				+ "(select TD.Tekst"
				+ " from TekstDok TD"
				+ " where D.DokId = TD.DokId"
				+ " and TD.Znaczenie = :dHistoria2) as Historia2 " 
				+ " from Dok D, SklepDok SD"
				+ " where D.DokId = SD.DokId" 
				+ " and   SD.SklepId = "+ Integer.toString(getShopId())
				+ " and   D.TypDok = " + Integer.toString(24) 
				+ " and   D.Aktywny = 1"
				+ " and   D.Zmiana > :dZmiana"
				+ " order by D.DokId";
			
			
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dZmiana", zmiana));
			
			args.add(DbUtil.param("dRealizacja", 18));
			
			args.add(DbUtil.param("dDecyzja", 32));
				
			args.add(DbUtil.param("dHistoria1", 11));
				
			args.add(DbUtil.param("dHistoria2", 12));
				
			
			return DbUtil.executeQuery(connectionFactory.getConnection(),
				advancedQuery, args, (QueryOptions) null, true);	
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}

	
	public ResultCursor listEdiFiles(){
				
		ResultCursor edi = null;

		File  ediDir = new File(ediExportDir);
		
		if(!ediDir.exists()){
			
			logger.log(Level.SEVERE, errorPrefix() + 
				"Katalog eksportu EDI jest nieprawidłowy: " + ediExportDir);
			
			edi = DbValues.fromList(new ArrayList());
			
			return edi;
			
		}

		File[] files = null;
		
		ArrayList listEdi = null;
		
		DateTimeValue fileDate = null;
		
		String statusMessage = null;
		
		files = ediDir.listFiles(new EdiFileFilter(this));
		
		listEdi = new ArrayList();
		
		if (files != null){
				
			for (int t=0; t<files.length; t++){
				
				fileDate = DateUtils.fromMillis(files[t].lastModified());
				
				statusMessage = "Odczyt pliku EDI: " 
					+ files[t].getName() + ", czas pliku: " + fileDate.toDisplayString(); 
				
				try{
					
					int numer = ReplCommandCodes.readIntFromFile(
						ediExportDir + files[t].getName());

					statusMessage += ", nrOdbiorcy: " + Integer.toString(numer);
					
					if (numer == currentShop.getNumber().intValue()){
							
						ResultMap mail = new ResultMap();
						
						String typPolskichLiter = null;
						
						typPolskichLiter = ReplCommandCodes.readStringFromFile(
						ediExportDir + files[t].getName());	
						
						mail.put("NazwaPliku", files[t].getName());
							
						mail.put("TypPolskichLiter", typPolskichLiter);
							
						listEdi.add(mail);
						
						statusMessage += ", do wyslania"; 
							
							
					}else statusMessage += ", nie do wyslania"; 
				
					logger.log(Level.INFO, errorPrefix() + statusMessage);
					
				}catch(FileNotFoundException e){
					
					logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
					
				}
				 
			}
			
		}

		return DbValues.fromNamedList(ediExportDir, listEdi);
			
	}
	
	public void deleteEdiFiles(DataRecord edi) throws JsonException {
		
		DataRecordList fileNames = null;
		
		String fName = null;
				
		String mailName = null;
		
		if(!new File(ediExportDir).exists()){
			
			logger.log(Level.SEVERE, errorPrefix() + 
				"Katalog eksportu EDI jest nieprawidłowy: " + ediExportDir);
			
			return;
		}
		
		fileNames = edi.getList("FileNames");
		
		for (int t=0; t<fileNames.size(); t++){
			
			mailName = (String) fileNames.get(t);
			
			// usuwane są tylko pliki leżące bezpośrednio w katalogu eksportu
			if(mailName != null && (!new File(mailName).getName().equals(mailName)
				|| mailName.equals("..")))
				continue;
					
			fName = ediExportDir + mailName;
					
			new File(fName).delete();
				 
		}
		
	}
	
}
