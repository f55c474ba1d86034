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
		int towId = -1;
		DataRecord rec;
		ArrayList params = DbUtil.paramList("dKod", code);
		try {
			String query = TowarSalesQueries.towIdByCodeQuery();
			rec = DbUtil.querySingle(conn, query, params,
					null, false);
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


}
