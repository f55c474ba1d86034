package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Zapytania pomocnicze dotyczące towarów, stanów i sprzedaży klienta.
 */
class TowarSalesQueries {
	/**
	 * Zapytanie SQL dla szukania TowId po kodzie produktu
	 * 
	 * @return zapytanie SQL
	 */
	static String towIdByCodeQuery() {
		String sql = "";
 		sql = "select TowId from Towar where Kod = :dKod";
		return sql;
	}
	
	/**
	 * Zapytanie SQL dla szukania TowId po dodatkowym kodzie 
	 * (zawartym w tabeli {@code KodDod}) produktu
	 * 
	 * @return zapytanie SQL
	 */
	static String towIdByAddCodeQuery() {
		String sql = "";
 		sql = "select TowId from KodDod where Kod = :dKod";
		return sql;
	}
	
	/**
	 * Zapytanie SQL dla pobrania nazwy produktu
	 * 
	 * @return zapytanie SQL
	 */
	static String productNameQuery() {
		String sql = "";
		sql = "select T.Nazwa from Towar T where T.TowId = :dTowId";
		return sql;
	}

	/**
	 * Zapytanie SQL dla pobrania stanów i cen towaru w sklepach
	 * <p>
	 * z tabel:
	 * <ul>
	 * <li>{@code SklepIstw}
	 * <li>{@code Kontrahent}
	 * <li>{@code Sklep}
	 * <li>{@code SklepTowar}
	 * </ul>
	 * 
	 * @return zapytanie SQL
	 */
	static String storeStockQuery() {
		String sql = "";
		// One row per shop: stock is summed over all SklepIstw rows matched for the product.
		// Descriptive and price columns use max() only to satisfy the group by ST.SklepId.
		// Inactive contractors are left out.
		sql = "select max(K.KontrId) as SklepId, sum(SI.StanMag) as StanMag, "
				+ "max(K.Nazwa) as SklepNazwa, max(K.Skrot) as SklepNazwaSkr, "
				+ "max(K.Miasto) as SklepMiasto, max(K.Telefon) as SklepTelefon, max(S.NrSklepu) as SklepNr, ";
		sql+= "max(ST.CenaEw) as CenaEw, max(ST.CenaDet) as CenaDet, max(ST.Stawka) as Stawka ";
		sql+= "from SklepIstw SI join Kontrahent K on (SI.SklepId = K.KontrId) " +
			  "join Sklep S on (S.SklepId = K.KontrId) ";
		sql+= "join SklepTowar ST on (SI.SklepId = ST.SklepId and SI.SklepTowId = ST.SklepTowId) ";
		sql+= "where ST.TowId = :dTowId and K.Aktywny<>0 group by ST.SklepId";
		return sql;
	}

	
	/**
	 * Zapytanie SQL dla pobrania stanów i cen towaru w sklepach
	 * <p>
	 * z tabel:
	 * <ul>
	 * <li>{@code Istw}
	 * <li>{@code Kontrahent}
	 * <li>{@code Sklep}
	 * </ul>
	 * 
	 * @return zapytanie SQL
	 */
	static String shopStockQuery() {
		String sql = "";
		// One row per Istw row whose warehouse belongs to an active shop. Each scalar subquery
		// must return at most one row, so SklepFlagi may hold only one row per shop and product.
		// The markup columns are null when that row is absent.
		sql = "select K.KontrId as SklepId, I.StanMag, "
				+ "K.Nazwa as SklepNazwa, K.Skrot as SklepNazwaSkr, "
				+ "K.Miasto as SklepMiasto, K.Telefon as SklepTelefon, S.NrSklepu as SklepNr, ";
		sql+= "(select NarzCenaZak from SklepFlagi SF where SF.SklepId = K.KontrId and SF.TowId=I.TowId) as NarzCenaZak, ";
		sql+= "(select NarzCenaDet from SklepFlagi SF where SF.SklepId = K.KontrId and SF.TowId=I.TowId) as NarzCenaDet, ";
		sql+= "(select CenaEw from Towar T where T.TowId=I.TowId) as CenaEwTow, ";
		sql+= "(select CenaDet from Towar T where T.TowId=I.TowId) as CenaDetTow, ";
		sql+= "(select Stawka from Towar T where T.TowId=I.TowId) as Stawka ";
		sql+= "from Istw I join Sklep S on (I.MagId = S.MagId) join Kontrahent K on (S.SklepId = K.KontrId) ";
		sql+= "where I.TowId = :dTowId and K.Aktywny<>0";
		
		return sql;
	}
	
	
	/**
	 * Zapytanie SQL dla pobrania informacji o stanie towarow magazynu
	 * <p>
	 * z tabel:
	 * <ul>
	 * <li>{@code Istw}
	 * <li>{@code Magazyn}
	 * </ul>
	 * 
	 * @return zapytanie SQL
	 */
	static String warehouseStockQuery() {
		String sql = "";
		// Aliases reuse the shop column names (SklepId, SklepNazwa, SklepNr) so readers can treat
		// warehouses like shops. City and phone are absent, and no active filter applies.
		sql = "select M.MagId as SklepId, I.StanMag, M.Nazwa as SklepNazwa, M.Numer as SklepNr, ";
		sql+= "(select CenaEw from Towar T where T.TowId=I.TowId) as CenaEwTow, ";
		sql+= "(select CenaDet from Towar T where T.TowId=I.TowId) as CenaDetTow, ";
		sql+= "(select Stawka from Towar T where T.TowId=I.TowId) as Stawka ";
		sql+= "from Istw I join Magazyn M on (I.MagId = M.MagId) ";
		sql+= "where I.TowId = :dTowId order by M.MagId";
		return sql;
	}

	
	
	/**
	 * Wyszukuje identyfikator produktu na podstawie kodu
	 * produktu lub dodatkowego kodu dowiązanego
	 * 
	 * @param conn
	 *            połączenie z bazą danych
	 * @param code
	 *            kod towaru
	 * @param silent
	 *            {@code true} zamyka połączenie po wykonaniu zapytań
	 * @return TowId lub -1
	 * @throws DbInitException
	 */
	static int findTowId(DbConnection conn, String code, boolean silent)
			throws DbInitException {
		// Stays -1 when the code is found in neither Towar nor KodDod.
		int towId = -1;
		DataRecord rec;
		// A single :dKod parameter list serves both lookups.
		ArrayList params = DbUtil.paramList("dKod", code);
		try {
			String query = TowarSalesQueries.towIdByCodeQuery();
			// Both lookups run with silent false; closing the connection is decided only in the
			// finally block.
			rec = DbUtil.querySingle(conn, query, params,
					null, false);
			// The main product code wins; the additional code in KodDod is only a fallback.
			if (rec == null) {
				query = TowarSalesQueries.towIdByAddCodeQuery();
				rec = DbUtil.querySingle(conn, query, params,
						null, false);
			}
			if (rec != null) {
				towId = rec.getInt("TowId");
			}
		} catch (DbException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		} catch (JsonException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		} finally {
			// The connection is closed even when a query failed, so callers must not reuse it
			// after a silent call.
			if (silent) {
				conn.close();
			}
		}
		return towId;
	}

	
	/**
	 * Pobiera stany towaru w sklepach
	 * @param conn połączenie z bazą danych
	 * @param towId identyfikator produktu
	 * @param silent flaga przekazywana do wykonania zapytania
	 * @return kursor
	 * @throws DbInitException {@link DbException}
	 */
	
	static ResultCursor findStoreStocks(DbConnection conn, int towId,
			boolean silent) throws DbInitException {
		ResultCursor recs;
		ArrayList params = DbUtil.newParamList();
		params.add(DbUtil.param("dTowId", towId));
		try {
			String query = TowarSalesQueries.storeStockQuery();
			// The cursor is returned open, and the caller must close it.
			recs = DbUtil.query(conn, query, params,
					null, silent);
			return recs;
		} catch (DbException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		}
	}

	
	/**
	 * Wyszukuje stany magazynowe lub stany sklepów dla produktu
	 * 
	 * @param conn
	 *            połączenie z bazą danych
	 * @param towId
	 *            identyfikator produktu
	 * @param isMagazyn
	 *            {@code true} sprawdzane są stany magazynowe,
	 *            w przeciwnym razie stany sklepów
	 * @param silent
	 *            flaga przekazywana do wykonania zapytania
	 * @return kursor
	 * 
	 * @throws DbInitException
	 *             {@link DbException}
	 */
	static ResultCursor findStockByTowId(DbConnection conn, int towId, boolean isMagazyn,
			boolean silent) throws DbInitException {

		ArrayList params = DbUtil.newParamList();
		params.add(DbUtil.param("dTowId", towId));

		// Shop stocks are the default; isMagazyn switches to warehouse stocks, and both cursors
		// are returned open.
		String query = shopStockQuery();
		if(isMagazyn)
			query = warehouseStockQuery();
		ResultCursor recs;
		try {
			recs = DbUtil.query(conn, query, params,
					null, silent);
		} catch (DbException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		}
		return recs;
	}

	
	
	/**
	 * Pobiera nazwe produktu na podstawie jego identyfikatora
	 * @param conn połączenie z bazą danych
	 * @param towId identyfikator produktu
	 * @param silent flaga przekazywana do wykonania zapytania
	 * @return rekord danych o towarze
	 * @throws DbInitException {@link DbException} lub brak towaru
	 */
	static DataRecord getProductInfo(DbConnection conn, int towId,
			boolean silent) throws DbInitException {
		ArrayList params = DbUtil.newParamList();
		params.add(DbUtil.param("dTowId", towId));
		DataRecord rec;
		try {
			String query = productNameQuery();
			rec = DbUtil.querySingle(conn, query, params,
					null, silent);
			// A missing product becomes an exception, so callers never receive null.
			if (rec == null) {
				throw new DbInitException(
						"Nie znaleziono" + " towaru o TowId = " + towId);
			}
		} catch (DbException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		}
		return rec;

	}

	/**
	 * Skrypt SQL: 
	 * <pre>
	 * SELECT D.TYPDOK, PD.TOWID, PD.ILOSCPLUS, PD.ILOSCMINUS 
	 * FROM DOK D JOIN PozDok PD ON (D.DokId = PD.DokId) 
	 * WHERE D.DOKID IN 
	 * 	(SELECT DOKID FROM DOKKONTR DK WHERE DK.KONTRID=?) AND 
	 * 	D.DATA>=? AND D.DATA<? AND 
	 * 	(D.TYPDOK = 21 OR D.TYPDOK = 8 OR D.TYPDOK = 5 OR D.TYPDOK = 28) AND 
	 * 	D.AKTYWNY = 1
	 * </pre> 
	 * Zwraca skrypt SQL potrzebny do odczytu pozycji dokumentów klienta
	 * na podstawie tabel:
	 * <pre>
	 * 	Dok D
	 * 	PozDok PD
	 * </pre>
	 * Dla pól:
	 * <pre>
	 * 		1 D.TYPDOK
	 * 		2 PD.TOWID
	 * 		3 PD.ILOSCPLUS
	 * 		4 PD.ILOSCMINUS
	 * </pre>
	 * @return skrypt SQL
	 */
	private static String customerDocumentsQuery(){
		String sql = "";
		// Dates form a half-open range [dDataPocz, dDataKon). Only active documents of types 21,
		// 8, 5 and 28 are read.
		sql = "select D.TypDok, PD.TowId, PD.IloscPlus, PD.IloscMinus from Dok D ";
	 	sql += "join PozDok PD on (D.DokId = PD.DokId) ";
 		sql += "where D.DokId in (select DokId from DokKontr DK where DK.KontrId=:dKontrId) ";
 		sql += "and D.Data>=:dDataPocz and D.Data<:dDataKon ";
 		sql += "and (D.TypDok = 21 or D.TypDok = 8 or D.TypDok = 5 or D.TypDok = 28) ";
 		sql += "and D.Aktywny = 1";
 		return sql;
	}
	
	
	/**
	 * Pobiera z bazy pozycje dokumentów klienta i sumuje ilości dla każdego produktu
	 * 
	 * @param conn połączenie z bazą danych
	 * @param userId identyfikator klienta
	 * @param dateFrom data początkowa
	 * @param dateTo data końcowa
	 * @param silent flaga przekazywana do wykonania zapytania
	 * @return lista produktów: id produktu, suma sztuk
	 * @throws DbInitException {@link DbException}, {@link JsonException}
	 */
	private static JsonArray buildProductQuantities(
			DbConnection conn, int userId, DateTimeValue dateFrom, DateTimeValue dateTo, 
			boolean silent) throws DbInitException {
		ResultCursor rc = null;
    	try {
    		ArrayList params = DbUtil.newParamList();
    		params.add(DbUtil.param("dKontrId", userId));
   		 	params.add(DbUtil.param("dDataPocz", dateFrom));
   		 	params.add(DbUtil.param("dDataKon", dateTo));
   		 	String query = customerDocumentsQuery();
   		 	rc = DbUtil.query(conn, query, params, null, silent);
   		 	
   		 	// Keyed by the string form of TowId, so all rows for one product add into one entry.
   		 	HashMap<String, Money> qtyMap = new HashMap<String, Money>();
   		 	while(rc.next()) {
    			DataRecord rec = rc.getRecord();
    			// Rows lacking the type, the quantity or the product id are skipped rather than
    			// counted as zero.
    			if(rec.getInt("typdok") == null || 
    			   rec.getDecimal("iloscplus") == null ||
    			   rec.getValue("towid") == null)
    				continue;
    			Money qty = qtyMap.get(rec.getValue("towid").toString());
    			if(qty == null)
    				qty = Money.ZERO;
    			// typy 21, 5 i 28 zwiększają sumę, typ 8 ją zmniejsza
    			switch (rec.getInt("typdok"))
    			{
    				case 21:
    				case 5:
    				case 28:
    				{
    					qty = qty.add(Money.valueOf(rec.getDecimal("iloscplus")));
    					qtyMap.put(rec.getValue("towid").toString(), qty);    				    
    					break;
    				}
    				case 8:
    				{
    					// Type 8 quantities reduce the total, so a product can end negative. For
    					// example, 3 units in type 21 and 5 units in type 8 give -2.
    					qty = qty.subtract(Money.valueOf(rec.getDecimal("iloscplus")));
    					qtyMap.put(rec.getValue("towid").toString(), qty);    				    
    					break;
    				}
    			}
    		}
   		 	
    		JsonArray productQuantityList = new JsonArray(JsonType.STRUCT);
    		// HashMap order, so the output list has no defined product order.
    		Set<String> towIdSet = qtyMap.keySet();
    		for(String towId: towIdSet) {
    			Money qty = qtyMap.get(towId);
    			ResultMap sProductQuantity = new ResultMap();
    			sProductQuantity.put("ProductId", towId); 
        		sProductQuantity.put("Quantity", qty.getAmount());    			
    			productQuantityList.add(sProductQuantity);
    		}
    		return productQuantityList;
		} catch (DbException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		} catch (JsonException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		} finally {			
			// The cursor is closed on every path, including after an exception.
			if(rc != null)
				rc.close();
		}			
	}	
	
	
	/**
	 * Skrypt SQL: 
	 * <pre>
	 * SELECT MAX(D.TYPDOK) AS TYPDOK, SUM(RAZEM-(KWOTA1-KWOTA2)) AS WARTOSC 
	 * FROM DOK D  
	 * WHERE D.DOKID IN 
	 * 	(SELECT DOKID FROM DOKKONTR DK WHERE DK.KONTRID=? ) 
	 * 	 AND D.DATA>=? AND D.DATA<? 
	 * 	 AND (D.TYPDOK = 21 OR D.TYPDOK = 8 OR D.TYPDOK = 5 OR D.TYPDOK = 28) 
	 * 	 AND D.AKTYWNY = 1 
	 * GROUP BY D.TYPDOK
	 * </pre> 
	 * Zwraca skrypt SQL potrzebny do odczytu sumarycznej wartości dokumentów
	 * na podstawie tabel:
	 * <pre>
	 * 	Dok D
	 * </pre>
	 * Dla pól:
	 * <pre>
	 * 		1 MAX(D.TYPDOK)
	 * 		2 SUM(Razem-(Kwota1-Kwota2))
	 * </pre>
	 * @return skrypt SQL
	 */
	private static String salesTotalsQuery(){
		String sql = "";
		// One row per document type, and max(TypDok) simply yields that group's type. Each
		// document contributes Razem-(Kwota1-Kwota2); for example, Razem 100, Kwota1 20 and Kwota2
		// 5 give 85.
		sql = "select max(D.TypDok) as typdok, sum(Razem-(Kwota1-Kwota2)) as wartosc from Dok D ";
 		sql += "where D.DokId in (select DokId from DokKontr DK where DK.KontrId=:dKontrId) ";
 		sql += "and D.Data>=:dDataPocz and D.Data<:dDataKon ";
 		sql += "and (D.TypDok = 21 or D.TypDok = 8 or D.TypDok = 5 or D.TypDok = 28) ";
 		sql += "and D.Aktywny = 1 ";
 		sql += "group by D.TypDok";
 		return sql;
	}
	
	
	/**
	 * Sumuje wartość wydatków klienta
	 * @param conn połączenie z bazą danych
	 * @param userId identyfikator klienta
	 * @param dateFrom data początkowa
	 * @param dateTo data końcowa
	 * @param silent flaga przekazywana do wykonania zapytania
	 * @return wartość wydatków
	 * @throws DbInitException {@link DbException}, 
	 *                         {@link JsonException}
	 */
	private static Money calcSalesTotal(
			DbConnection conn, int userId, DateTimeValue dateFrom, DateTimeValue dateTo, boolean silent)
					throws DbInitException {
		ResultCursor rc = null;
    	try {
    		ArrayList params = DbUtil.newParamList();
    		params.add(DbUtil.param("dKontrId", userId));
   		 	params.add(DbUtil.param("dDataPocz", dateFrom));
   		 	params.add(DbUtil.param("dDataKon", dateTo));
   		 	String query = salesTotalsQuery();
   		 	rc = DbUtil.query(conn, query, params, null, silent);
   		 	
            // Net total: for example, type 21 at 500 and type 8 at 120 give 380. Types outside the
            // switch cannot arrive because the query filters them.
            Money salesTotal = Money.ZERO;
            while(rc.next()) {
    			DataRecord rec = rc.getRecord();
    			if(rec.getInt("typdok") == null || rec.getDecimal("wartosc") == null)
    				continue;
    			// typy 21, 5 i 28 zwiększają sumę, typ 8 ją zmniejsza
    			switch (rec.getInt("typdok"))
    			{
    				case 21:
    				case 5:
    				case 28:
    				{
    					salesTotal = salesTotal.add(Money.valueOf(rec.getDecimal("wartosc")));    				    
    					break;
    				}
    				case 8:
    				{
    					salesTotal = salesTotal.subtract(Money.valueOf(rec.getDecimal("wartosc")));    				    
    					break;
    				}
    			}
    		}
    		return salesTotal;
		} catch (DbException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		} catch (JsonException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		} finally {			
			if(rc != null)
				rc.close();
		}			
	}

	
	
	/**
	 * Pobiera informacje o wydatkach klienta (sumy wartości i ilości produktów) 
	 * oraz limity zakupów dla jego poziomu rabatu:
	 * <ul>
	 * 	<li>daily limit
	 * 	<li>weekly limit
	 * 	<li>monthly limit
	 * 	<li>total value sales this day 
	 * 	<li>total value sales this week 
	 * 	<li>total value sales this month
	 * 	<li>info of product bought (by quantity)
	 * 	<li>array of SaleLimits
	 * </ul>
	 * @param conn połączenie z bazą danych
	 * @param customerId identyfikator klienta
	 * @param isNoLogErr {@code true} zamyka połączenie po wykonaniu zapytań
	 * @return {@link ResultMap} z wartościami wymienionymi wyżej
	 * @throws DbInitException {@link DbException},
	 * 						   {@link JsonException}
	 */
	static DataRecord getLimitsInfo(DbConnection conn, int customerId, boolean isNoLogErr) throws DbInitException {
	    DateTimeValue nextDate;
	    DateTimeValue todayDate;
	    DateTimeValue weekDate;
	    DateTimeValue monthDate;
	    
	    Money todaysSale = Money.ZERO;
	    Money thisWeekSale = Money.ZERO;
	    Money thisMonthSale = Money.ZERO;
	    JsonArray monthQuantitySales = new JsonArray(JsonType.STRUCT);
	    JsonArray saleLimits = new JsonArray(JsonType.STRUCT);
	    
		try {
			// Each bound gets its own now() because addDays/subtractDays are used for their effect
			// on the object. The exclusive upper bound is one day after now, and all three windows
			// share it.
			nextDate = DateUtils.getProvider().now();
			nextDate.addDays(1);
			
			todayDate = DateUtils.getProvider().now();

			weekDate = DateUtils.getProvider().now();
			// Steps back to the first day of the week. For example, with day-of-week 4 it
			// subtracts 3 days, assuming day 1 starts the week.
			weekDate.subtractDays(weekDate.getDayOfWeek() - 1);
			
			monthDate = DateUtils.getProvider().now();
			// Steps back to the 1st of the month; on the 17th it subtracts 16 days.
			monthDate.subtractDays(monthDate.getDayOfMonth() - 1);
			
		} catch (InvalidTimeException e1) {
			throw new DbInitException(e1.getMessage(), e1);
		}
		try {
			
			// Sub-queries run with silent false so the connection stays open across all of them.
			todaysSale = calcSalesTotal(conn,  customerId, todayDate, nextDate, false);
			thisWeekSale = calcSalesTotal(conn,  customerId, weekDate, nextDate, false);
			thisMonthSale = calcSalesTotal(conn,  customerId, monthDate, nextDate, false);
			monthQuantitySales = buildProductQuantities(conn, customerId, monthDate, nextDate, false);
			
			DataRecord contractorRec = ContractorQueries.findContractor(customerId, conn, false);
			// Unboxing requires the contractor record to exist and PoziomRabatu to be non-null.
			int poziomRabatu = contractorRec.getInt("PoziomRabatu");
			
			Money[] limits = LoyaltyDiscountDao.loadCardLimits(poziomRabatu, conn, false);
			saleLimits = LoyaltyDiscountDao.loadNotes(poziomRabatu, conn, false);
			
			ResultMap limitMap = new ResultMap();
			// The limits array must hold at least three entries, in the order daily, weekly,
			// monthly.
			limitMap.put("DailyLimit", limits[0].getAmount());
			limitMap.put("WeeklyLimit", limits[1].getAmount());
			limitMap.put("MonthlyLimit", limits[2].getAmount());			
			limitMap.put("TodaysSale", todaysSale.getAmount());
			limitMap.put("ThisWeekSale", thisWeekSale.getAmount());
			limitMap.put("ThisMonthSale", thisMonthSale.getAmount());
			limitMap.put("ThisMonthQuantitySale", monthQuantitySales);
			// The SaleLimits key is omitted entirely when the level has no notes.
			if(saleLimits != null)
				limitMap.put("SaleLimits", saleLimits); 
			
			return limitMap;

		} catch (DbException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		} catch (JsonException e) {
			e.printStackTrace();
			throw new DbInitException(e.getMessage(), e);
		} finally {
			// The connection is closed after failures too when isNoLogErr is true.
			if(isNoLogErr)
				conn.close();
		}
	}


}
