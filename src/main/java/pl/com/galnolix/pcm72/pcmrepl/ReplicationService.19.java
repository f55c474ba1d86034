package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import unnamed.BatchProfile;
import unnamed.Shop;
import unnamed.StoreFlags;
import unnamed.StockPairMap;
import unnamed.Subsystem;
import unnamed.ProductExcise;
import unnamed.ProductAddon;
import unnamed.ProductIntParam;
import unnamed.ProductPackaging;
import unnamed.ProductParamText;
import unnamed.ProductLoss;
import unnamed.ProductStoreLoss;
import unnamed.ProductPhoto;
import unnamed.Product;
import unnamed.CodeGenerator;
import unnamed.BatchSettings;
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
import unnamed.JsonException;
import unnamed.DbValues;
import unnamed.QueryOptions;
import unnamed.DataRecord;
import unnamed.JsonType;
import unnamed.DataRecordList;
import unnamed.DateTimeValue;
import unnamed.SupplierCodeOption;
import unnamed.ReplicationSettings;

public class ReplicationService {
	private final static int                        BATCH_RECORDS_NUMBER         = 500; // liczba rekordów do odczytania w jednym bloku danych - paczce

	private StockPairMap                     session                  = null;
	private HashMap                          accountsByKey            = new HashMap();
	private int                              currentIndex                 = -1;
	private int                              currentStoreId               = -1;
	HashMap                           cache                    = null;
	HashMap                           lookupMap                = null;
	private HashMap                          shopMap                  = null;
	private BatchSettings                     profileSettings          = null;
	private Shop                          currentShop              = null;
	private ReplicationSettings                        settings                 = null;
	private CodeGenerator                     codeGenerator            = null;
	private String                           ediExportDir             = "";
	private boolean                          allowCreate              = false;
	private boolean                          allowUpdate              = false;
	private ArrayList                        ediFiles                 = null;
	private String                           lastError                = "";
	private ConnectionFactory                connectionFactory        = null;
	private ArrayList                        firstList                = new ArrayList();
	private ArrayList                        deferredLinks            = new ArrayList();

	// pobiera kolejną paczkę zmienionych towarów sklepu razem z danymi powiązanymi
	public DataRecord fetchGoodsBatch(DateTimeValue lastKnownUpdate, int previousTowId, int shopId) throws DbException {
		int noOfProcessedItems = 0;
		int nextPrevTowId = 0;
		ResultCursor ds = null;
		ResultMap ret = null;
		try {
			// Warunek where rekordu głównego
			String changeDetectionSnippet = " Zmiana > :dZmiana and TowId > :dOstTowId ";	
			if (StoreFlags.getPriceChangeFlag()) {
				changeDetectionSnippet = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";
			}
			String straNarzWartSnippet = "*";
			if (SupplierCodeOption.isEnabled()) {
				straNarzWartSnippet = "*, (select Kod from Dostawca where Dostawca.TowId=TT.TowId and Dostawca.KontrId=TT.KontrId) as Kod, (select IleWZgrzewce from Dostawca where Dostawca.TowId=TT.TowId and Dostawca.KontrId=TT.KontrId) as IleWZgrzewce";				
			}
			// pobieranie nazwy asortymentu 
			String asortStr = "(select Asort.Nazwa from Asort where Asort.AsId = Towar.AsId) as AsortNazwa, ";

			String dodJMTlb = "(select JM.Nazwa from JM where JM.JmId = Towar.JmId) as JMNazwa, (select JM.Precyzja from JM where JM.JmId = Towar.JmId) as JMPrecyzja";
			String dodIstwTlb = "(select StanMin from Istw I where I.TowId = Towar.TowId and I.MagId = :dMagId) as StanMin, (select StanMax from Istw I where I.TowId = Towar.TowId and I.MagId = :dMagId1) as StanMax";
			String dodIstwTlb1 = "(select CenaMag from Istw I where I.TowId = Towar.TowId and I.MagId = :dMagId2) as CenaMag";

			String dodKodKrajuPochodzeniaStr = "";
			if (Product.isCountryOfOriginSupported()) {
				dodKodKrajuPochodzeniaStr = " (select Kod from Kraj kr where Towar.KrajIdPochodzenia=kr.KrajId) as KodKrajuPochodzenia, ";
			}
			String BASE_SELECT_FOR_TOWAR = "select Towar.*," + asortStr + dodKodKrajuPochodzeniaStr + dodJMTlb;
			// Jeśli sklep ma magazyn, dołącz dane z Istw
			if (currentShop.getWarehouseId() != null) {
				if (settings.replicatesStoreMinMaxStock()) {
					BASE_SELECT_FOR_TOWAR += "," + dodIstwTlb;
				}
				if (settings.enforcesWarehousePriceFromItemCard()) {
					BASE_SELECT_FOR_TOWAR += "," + dodIstwTlb1;
				}
			}
			String selTowary = BASE_SELECT_FOR_TOWAR
					+ "  from Towar where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selKodDod      = "select * from KodDod where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selPowiazanie  = "select * from Powiazanie where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowOpak     = "select * from TowOpak where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId, Znaczenie, Kolejnosc";
			String selSklepFlagi  = "select top " + BATCH_RECORDS_NUMBER + " * from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId";
			String selNarzDost    = "select " + straNarzWartSnippet + " from SklepNarzDost TT where SklepId = :dSklepId and TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId1 and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selNotatki     = "select * from Notatki where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowWartosc  = "select * from TowWartosc where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowDodatek  = "select * from TowDodatek where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowStraty   = "select * from TowStraty where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId, IdxRodzStrat";
			String selTowStratyDlaSklepu = "select * from TowStratyDlaSklepu where SklepId = :dSklepId and TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId1 and (" + changeDetectionSnippet + ") order by TowId ) order by TowId, IdxRodzStrat";
			String selSubsys = "select * from Subsys where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowAkcyza = "select * from TowAkcyza where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowIntParam = "select * from TowIntParam where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selSklepTowar = "select TowId, SklepTowId from SklepTowar where SklepId = :dSklepId1 and TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowZdjecia = "select * from TowZdjecia where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowParWiseBase = "select * from TowParWiseBase TPWB join ParWiseBase PWB on (TPWB.ParId=PWB.ParId) where TPWB.TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";

			DbConnection con = connectionFactory.getConnection();

			// poza MS SQL Server ograniczenie liczby rekordów budowane jest przez DbUtil
			if (con.getDbType() != DbType.MS_SQL_SERVER) {
				// Warunek where rekordu głównego
				changeDetectionSnippet = " Zmiana > :dZmiana and TowId > :dOstTowId ";	
				if (StoreFlags.getPriceChangeFlag()) {
					changeDetectionSnippet = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";
				}

				String dodIstwTlbTT = "(select StanMin from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId) as StanMin, (select StanMax from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId1) as StanMax";
				String dodIstwTlb1TT = "(select CenaMag from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId2) as CenaMag";
				// pobieranie nazwy asortymentu 
				String asortStrTT = "(select Asort.Nazwa from Asort where Asort.AsId = TT.AsId) as AsortNazwa, ";
				String dodJMTlbTT = "(select JM.Nazwa from JM where JM.JmId = TT.JmId) as JMNazwa, (select JM.Precyzja from JM where JM.JmId = TT.JmId) as JMPrecyzja";
				String BASE_SELECT_FOR_TOWAR_POSTGRES = "select TT.*," + asortStrTT + dodJMTlbTT;
				// Jeśli sklep ma magazyn, dołącz dane z Istw
				if (currentShop.getWarehouseId() != null) {
					if (settings.replicatesStoreMinMaxStock()) {
						BASE_SELECT_FOR_TOWAR_POSTGRES += "," + dodIstwTlbTT;
					}
					if (settings.enforcesWarehousePriceFromItemCard()) {
						BASE_SELECT_FOR_TOWAR_POSTGRES += "," + dodIstwTlb1TT;
					}
				}
				String existsPodZap = DbUtil.limitQuery(con, BATCH_RECORDS_NUMBER, "select TowId from SklepFlagi where TT.TowId=TowId and SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId");
				
				selTowary = BASE_SELECT_FOR_TOWAR_POSTGRES + "  from Towar TT where exists (" + existsPodZap + ") order by TowId";
				selKodDod = "select * from KodDod TT where exists (" + existsPodZap + ") order by TowId";
				selPowiazanie = "select * from Powiazanie TT where exists (" + existsPodZap + ") order by TowId";
				selTowOpak = "select * from TowOpak TT where exists (" + existsPodZap + ") order by TowId, Znaczenie, Kolejnosc";
				selSklepFlagi = DbUtil.limitQuery(con, BATCH_RECORDS_NUMBER, "select * from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId");
				selNarzDost = "select " + straNarzWartSnippet + " from SklepNarzDost TT where SklepId = :dSklepId1 and exists (" + existsPodZap + ") order by TowId";
				selNotatki = "select * from Notatki TT where exists (" + existsPodZap + ") order by TowId";
				selTowWartosc = "select * from TowWartosc TT where exists (" + existsPodZap + ") order by TowId";
				selTowDodatek = "select * from TowDodatek TT where exists (" + existsPodZap + ") order by TowId";
				selTowStraty = "select * from TowStraty TT where exists (" + existsPodZap + ") order by TowId, IdxRodzStrat";
				selTowStratyDlaSklepu = "select * from TowStratyDlaSklepu TT where SklepId = :dSklepId1 and exists (" + existsPodZap + ") order by TowId, IdxRodzStrat";
				selSubsys = "select * from Subsys TT where exists (" + existsPodZap + ") order by TowId";
				selTowAkcyza = "select * from TowAkcyza TT where exists (" + existsPodZap + ") order by TowId";
				selTowIntParam = "select * from TowIntParam TT where exists (" + existsPodZap + ") order by TowId";
				selSklepTowar = "select TowId, SklepTowId from SklepTowar TT where SklepId = :dSklepId1 and exists (" + existsPodZap + ") order by TowId";
				selTowZdjecia = "select * from TowZdjecia TT where exists (" + existsPodZap + ") order by TowId";
				selTowParWiseBase = "select * from TowParWiseBase TT join ParWiseBase PWB on (TT.ParId=PWB.ParId) where exists (" + existsPodZap + ") order by TowId";
			}
			con.release();

			// parametry
			ArrayList parami = DbUtil.newParamList();
			parami.add( DbUtil.param( "dZmiana",    lastKnownUpdate.getValue() ) );
			parami.add( DbUtil.param( "dOstTowId",  previousTowId ) );
			parami.add( DbUtil.param( "dSklepId",   shopId ) );
			parami.add( DbUtil.param( "dSklepId1",  shopId ) );
			parami.add( DbUtil.param( "dSklepId2",  shopId ) );
			if (currentShop.getWarehouseId() != null) {
				parami.add( DbUtil.param( "dMagId", currentShop.getWarehouseId() ) );
				parami.add( DbUtil.param( "dMagId1", currentShop.getWarehouseId() ) );
				parami.add( DbUtil.param( "dMagId2", currentShop.getWarehouseId() ) );
			}

			// przygotowanie detali powiązanych z towarem przez TowId
			String[] masters = { "TowId" };
			DetailSet detale = new DetailSet();
			detale.setKeyColumns( masters );
			detale.add( "KodDod", DbUtil.query( connectionFactory.getConnection(), selKodDod, parami, (QueryOptions) null, true ) ); 			
			detale.add( "Powiazanie", DbUtil.query( connectionFactory.getConnection(), selPowiazanie, parami, (QueryOptions) null, true ) ); 			
			if (ProductPackaging.isTableExists()) {
				detale.add( "TowOpak", DbUtil.query( connectionFactory.getConnection(), selTowOpak, parami, (QueryOptions) null, true ) ); 			
			}
			detale.add( "SklepFlagi", DbUtil.query( connectionFactory.getConnection(), selSklepFlagi, parami, (QueryOptions) null, true ) ); 			
			detale.add( "SklepNarzDost", DbUtil.query( connectionFactory.getConnection(), selNarzDost, parami, (QueryOptions) null, true ) ); 			
			detale.add( "Notatki", DbUtil.query( connectionFactory.getConnection(), selNotatki, parami, (QueryOptions) null, true ) ); 			
			detale.add( "TowWartosc", DbUtil.query( connectionFactory.getConnection(), selTowWartosc, parami, (QueryOptions) null, true ) ); 			
			if (ProductAddon.isTableExists()) {
				detale.add( "TowDodatek", DbUtil.query( connectionFactory.getConnection(), selTowDodatek, parami, (QueryOptions) null, true ) ); 			
			}
			if (ProductLoss.isTableExists()) {
				detale.add( "TowStraty", DbUtil.query( connectionFactory.getConnection(), selTowStraty, parami, (QueryOptions) null, true ) );
			}
			if (ProductStoreLoss.isTableExists()) {
				detale.add( "TowStratyDlaSklepu", DbUtil.query( connectionFactory.getConnection(), selTowStratyDlaSklepu, parami, (QueryOptions) null, true ) ); 			
			}
			if(Subsystem.isInitialized()){
				detale.add( "Subsys", DbUtil.query( connectionFactory.getConnection(), selSubsys, parami, (QueryOptions) null, true ) ); 						
			}
			if (ProductExcise.isTableExists()) {
				detale.add( "TowAkcyza", DbUtil.query( connectionFactory.getConnection(), selTowAkcyza, parami, (QueryOptions) null, true ) ); 						
			}
			//dodaj parametry całkowite
			if (ProductIntParam.isTableExists()) {
				detale.add( "TowIntParam", DbUtil.query( connectionFactory.getConnection(), selTowIntParam, parami, (QueryOptions) null, true ));
				
			}
			if (ProductPhoto.isTableExists()) {
				detale.add( "TowZdjecia", DbUtil.query( connectionFactory.getConnection(), selTowZdjecia, parami, (QueryOptions) null, true ) ); 						
			}
			if(ProductParamText.isTableExists()) {
				detale.add( "TowParWiseBase", DbUtil.query( connectionFactory.getConnection(), selTowParWiseBase, parami, (QueryOptions) null, true ) ); 											
			}
			detale.add( "SklepTowId", DbUtil.query( connectionFactory.getConnection(), selSklepTowar,  parami, (QueryOptions) null, true ) ); 			
			// odczyt wzorcowy
			ds = DbUtil.query( connectionFactory.getConnection(), selTowary, parami, detale, true );
			ret = new ResultMap();
			JsonArray json = new JsonArray( JsonType.STRUCT );
			while ( ds.next() ) {
				DataRecord structTowar=ds.getRecord();

				// czy replikowac towar
				boolean replicate = true;
				
				// towar nieaktywny w sklepie bez CentrTowId jest pomijany
				if (settings.hasPcPriceListModule() || settings.assignsGoodsToStores()) {
					DataRecordList sklepFlagiTowaru = structTowar.getList( "SklepFlagi" );
					if ( sklepFlagiTowaru.size() > 0 ) {
						DataRecord sf = (DataRecord) sklepFlagiTowaru.get( 0 );
						if(sf.hasField("Aktywny") && sf.get("Aktywny")==null) {
							Integer shopID=-1;
							if (structTowar.hasField("CentrTowId")) {
								if(structTowar.getInteger("CentrTowId")!=null) {
									shopID=structTowar.getInteger("CentrTowId");
								}
							}
							if(shopID.intValue()<=0) {
								replicate=false;
							}
						} 
					}
				}
				// wyciągnij rekord towaru
				DataRecord towar = structTowar;

				// jeśli wymagana jest obsługa partii i lista profili nie jest pusta
				if (hasBatchProfiles() && ediFiles.size() > 0 && profileSettings.getMode() != BatchSettings.DISABLED) {
					// przepisz wszystkie dane towaru do nowego zbioru
					ResultMap cln = DbValues.copy( towar );

					int portid = 0;

					// jeżeli to pole w ogóle istnieje i nie jest puste
					if (cln.hasField( "ObslugaPartii" ) && cln.get( "ObslugaPartii" ) != null) {
						// pobierz Id profilu
						portid = cln.getInteger( "ObslugaPartii" );
					}

					// jeżeli takiego profilu nie ma na liście
					if (portid >= ediFiles.size()) {
						// użyj ostatniego profilu
						portid = ediFiles.size() - 1;
					}

					// zapamiętaj nazwę profilu razem z rekordem
					cln.put( "ProfilPartiiNazwa", ( (BatchProfile)ediFiles.get( portid ) ).getName() );

					towar = cln;
				}

				if (replicate == true) {
					// dodaj towar do paczki
					json.add( towar );
				} else {
					// zwiększ liczbę pominiętych
					noOfProcessedItems++;
				}

				// pamiętaj o zapamiętaniu ostatniego TowId
				nextPrevTowId = DbValues.toInt( towar.get( "TowId" ) );

				// paczka pełna
				if ( json.size() >= BATCH_RECORDS_NUMBER ) break;
			}
			ds.close();
			ds = null;
			boolean isFinalBatch = (json.size() + noOfProcessedItems) < BATCH_RECORDS_NUMBER;
			ret.put( "CzyOstatnia", isFinalBatch );
			ret.put( "Towary", json );
			ret.put( "OstTowId", nextPrevTowId );
			return ret;
		} catch ( DbException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( DataAccessException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( JsonException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} finally {
			if ( ds != null ) {
				ds.close();
			}
		}
	}
	
	// pobiera paczkę towarów sklepu, w których zmieniły się tylko ceny
	public DataRecord fetchPriceBatch(DateTimeValue date, int towId, int sklepId) throws DbException {
		int maxIlosc = BATCH_RECORDS_NUMBER;
		DbConnection con = null;
		ResultCursor ds = null;
		ResultMap ret = null;
		try {
			con = connectionFactory.getConnection();
			String changeDetectionSnippet = " (ZmianaTylkoCen > :dZmiana and ZmianaIstotna < :dZmiana1) and TowId > :dOstTowId ";	
			String selTowary = "select TowId, CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod, CenaOtwarta, Stawka, CKU " +
					" from Towar T where exists (" + 
					DbUtil.limitQuery(con, maxIlosc, "select TowId from SklepFlagi where T.TowId=TowId and SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ") +
					") order by TowId";
			String selSklepFlagi  = DbUtil.limitQuery(con, maxIlosc, "select * from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId");
			// parametry
			ArrayList parami = DbUtil.newParamList();
			parami.add( DbUtil.param( "dZmiana",    date.getValue() ) );
			parami.add( DbUtil.param( "dZmiana1",    date.getValue() ) );
			parami.add( DbUtil.param( "dOstTowId",  towId ) );
			parami.add( DbUtil.param( "dSklepId",   sklepId ) );
			// detale
			String[] masters = { "TowId" };
			DetailSet detale = new DetailSet();
			detale.setKeyColumns( masters );
			detale.add( "SklepFlagi", DbUtil.query( con, selSklepFlagi, parami, (QueryOptions)null, false ) ); 			
			// odczyt wzorcowy
			ds = DbUtil.query( con, selTowary, parami, detale, false );
			ret = new ResultMap();
			JsonArray json = new JsonArray( JsonType.STRUCT );
			while ( ds.next() ) {
				json.add( ds.getRecord() );
				if ( json.size() >= maxIlosc ) break;
			}
			ds.close();
			ds = null;
			boolean ostatnia = false;
			if ( json.size()<maxIlosc ) { 
				ostatnia = true;
			}
			ret.put( "CzyOstatnia", ostatnia );
			ret.put( "Towary", json );
			return ret;
		} catch ( DbException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( DataAccessException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( JsonException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} finally {
			if ( ds != null ) {
				ds.close();
			}
			if ( con != null ) {
				con.release();
			}
		}
	}

	// pobierz towary sklepu o niezgodnym powiązaniu z towarem centrali lub niezgodnym CKU
	public ResultCursor fetchShopGoodsKeys(int sklepId) throws DbException {
		try {
			DbConnection con = connectionFactory.getConnection();
			
			String select            = "select ST.SklepTowId, ST.TowId, (" + 
					DbUtil.limitQuery(con, 1, "select CKU from Towar T where T.TowId = ST.TowId") + ") as CKU ";
			String from              = select + "from SklepTowar ST ";
			String where             = from   + "where ST.SklepId = :dSklepId ";
			String condition         = null;
			if (hasCentralGoodsLink()) {
				condition = where 
						+ "and   ((ST.CentrTowId is null and ST.TowId is not null) or " 
						+ "       (ST.CentrTowId is not null and ST.TowId is null) or "
						+ "       (ST.CentrTowId is not null and ST.TowId is not null and ST.TowId <> ST.CentrTowId))";
			} else {
				condition = where
					+ "and   ((ST.CentrTowId is null and ST.TowId is not null) or " 
					+ "       (ST.CentrTowId is not null and ST.TowId is null) or "
					+ "       (ST.CentrTowId is not null and ST.TowId is not null and ST.TowId <> ST.CentrTowId) or "
					+ "        exists (select TowId from Towar where TowId = ST.TowId and CKU <> ST.CKU)) ";
			}
			String order = condition + "order by ST.SklepId, ST.SklepTowId";
			ArrayList pars = DbUtil.newParamList();
			pars.add( DbUtil.param( "dSklepId",    sklepId ) );
			return DbUtil.query(con, order, pars, (QueryOptions)null, true);
		} catch(Throwable t) {
			throw new DbException( t.getMessage(), t );
		}
	}
		
	// zwróć artykuły towarów przypisanych do sklepu
	public ResultCursor fetchArticles(DateTimeValue date, int sklepId) throws DbException {
		try {
			String selTowary = "select *  from Artykul A where exists " 
					+ "(select ArtId from Towar T where A.ArtId=T.ArtId and exists " 
					+ "(select TowId from SklepFlagi SF where SF.TowId=T.TowId and SklepId = :dSklepId)) order by ArtId";

			ArrayList parami = DbUtil.newParamList();
			parami.add( DbUtil.param( "dSklepId", sklepId ) );
			return DbUtil.query( connectionFactory.getConnection(), selTowary, parami, (QueryOptions) null, true );
		} catch ( DbException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( DataAccessException ex ) {
			throw new DbException( ex.getMessage(), ex );
		}
	}
}
