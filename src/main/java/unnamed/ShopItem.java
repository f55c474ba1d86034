/*
 * Reads and writes rows of the SklepTowar shop item table, keyed by SklepId and SklepTowId,
 * through the BaseEntity value map. loadFlags inspects the table's columns and sets static flags.
 * populate reads the optional columns only when their flag is set, so loadFlags must run before
 * rows are loaded or those columns are skipped. Each static finder runs one parameterised query
 * and closes the connection afterwards when asked. The instance methods save, update and touch
 * write the map back, and alias methods expose the same fields under a second set of names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopItem extends BaseEntity implements Cloneable {
	/**
	 * Column-presence flags shared by every instance, set by loadFlags and read by populate. No
	 * code here sets them back to false.
	 */
	private static boolean batchSupport = false;
	private static boolean purpose = false;
	private static boolean hideAtRegister = false;
	private static boolean minPriceSp = false;
	private static boolean cnCode = false;
	private static boolean orderStatus = false;
	private static boolean noveltyFrom = false;
	private static boolean noveltyUntil = false;
	private static boolean sendToWebshop = false;
	private static boolean gtuGroup = false;
	private static boolean originCountryCode = false;
	private static boolean foodFlag = false;
	private static boolean storeCode = false;
	private static String[] keyColumns = new String[] {"SklepId", "SklepTowId"};
	private static String tableName = "SklepTowar";

	/**
	 * Matches column names in lower case, so a name reported in another case, such as "KodCN"
	 * instead of "kodcn", does not set its flag. A DbException is printed and the flags keep their
	 * earlier values.
	 */
	public static void loadFlags(DbConnection conn, boolean closeConn) {
		try {
			HashSet types = DbUtil.getColumnNames(conn, tableName, false);
			if (types.contains("obslugapartii"))
				batchSupport = true;
			if (types.contains("przeznaczenie"))
				purpose = true;
			if (types.contains("ukrycnakasie"))
				hideAtRegister = true;
			if (types.contains("mincenasp"))
				minPriceSp = true;
			if (types.contains("kodcn"))
				cnCode = true;
			if (types.contains("statuszam"))
				orderStatus = true;
			if (types.contains("nowoscod"))
				noveltyFrom = true;
			if (types.contains("nowoscprzez"))
				noveltyUntil = true;
			if (types.contains("wysylacnasklepinternetowy"))
				sendToWebshop = true;
			if (types.contains("grupagtu"))
				gtuGroup = true;
			if (types.contains("kodkrajupochodzenia"))
				originCountryCode = true;
			if (types.contains("zywnosc"))
				foodFlag = true;
			if (types.contains("kodsklepu"))
				storeCode = true;
		}
		catch (DbException ex) {
			ex.printStackTrace();
		}
		finally {
			if (closeConn)
				conn.close();
		}
	}

	/**
	 * Returns the shop's SklepTowId for a given TowId, or null when no row matches. Both checked
	 * exceptions are rethrown unchanged, after the finally block has closed the connection if
	 * asked.
	 */
	public static Integer findItemId(DbConnection conn, Integer shopId, Integer towId, boolean closeConn) throws DbException, JsonException {
		DataRecord record = null;
		Integer itemId = null;
		try {
			String sql = "select * from " + tableName + " where SklepId = :dSklepId and TowId = :dTowId";
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", shopId));
			params.add(DbUtil.param("dTowId", towId));
			record = DbUtil.selectOne(conn, sql, params, null, false);
			if (record != null)
				itemId = record.getInt("SklepTowId");
		}
		catch (DbException ex) {
			throw ex;
		}
		catch (JsonException ex) {
			throw ex;
		}
		finally {
			if (closeConn)
				conn.close();
		}
		return itemId;
	}

	/**
	 * Any failure, checked or not, is rethrown as a DbException that carries the original message
	 * and cause. A missing row returns null.
	 */
	public static ShopItem load(DbConnection conn, Integer shopId, Integer shopItemId, boolean closeConn) throws DbException {
		ShopItem shopItem = null;
		try {
			String sql = "select * from " + tableName + " where SklepId = :dSklepId " +
				"and SklepTowId = :dSklepTowId";
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", shopId));
			params.add(DbUtil.param("dSklepTowId", shopItemId));
			DataRecord record = DbUtil.selectOne(conn, sql, params, null, false);
			if (record != null)
				shopItem = new ShopItem(record);
		}
		catch (Throwable ex) {
			throw new DbException(ex.getMessage(), ex);
		}
		finally {
			if (closeConn)
				conn.close();
		}
		return shopItem;
	}

	/**
	 * Stamps Zmiana with the database's getdate() on every shop item listed on the given
	 * SklepPozDok document. The shop id is bound twice, as dSklepId and dSklepId1, one name for
	 * each placeholder in the outer and inner query.
	 */
	public static void updateChangeDate(DbConnection conn, Integer shopId, Integer docId, boolean closeConn) throws DbException {
		try {
			String sql = "update " + tableName + " set Zmiana = getdate() where SklepId = :dSklepId " +
				"and SklepTowId in (select SklepTowId from SklepPozDok where SklepId = :dSklepId1 " +
				"and SklepDokId = :dSklepDokId)";
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", shopId));
			params.add(DbUtil.param("dSklepId1", shopId));
			params.add(DbUtil.param("dSklepDokId", docId));
			DbUtil.execute(conn, sql, params, "", false);
		}
		catch (Throwable ex) {
			throw new DbException(ex.getMessage(), ex);
		}
		finally {
			if (closeConn)
				conn.close();
		}
	}

	/**
	 * The reverse of findItemId, mapping a shop item id to its TowId. ShopItemOptions limits the
	 * mapped row to TowId, CKU and CentrTowId. A null TowId, a missing row or a printed
	 * DbException or JsonException all yield null.
	 */
	public static Integer findTowId(DbConnection conn, Integer shopId, Integer shopItemId, boolean closeConn) {
		DataRecord record = null;
		Integer itemId = null;
		try {
			String sql = "select * from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", shopId));
			params.add(DbUtil.param("dSklepTowId", shopItemId));
			QueryOptions options = new ShopItemOptions();
			record = DbUtil.selectOne(conn, sql, params, options, false);
			if (record != null) {
				if (record.getValue("TowId") != null)
					itemId = record.getInt("TowId");
			}
		}
		catch (DbException ex) {
			ex.printStackTrace();
		}
		catch (JsonException ex) {
			ex.printStackTrace();
		}
		finally {
			if (closeConn)
				conn.close();
		}
		return itemId;
	}

	/**
	 * Returns the largest SklepTowId for the shop, or null when the shop has no items, because max
	 * over no rows gives a null maxid. A DbException becomes an unchecked RuntimeException, while
	 * a JsonException is printed and null is returned.
	 */
	public static Integer findMaxId(DbConnection conn, Integer shopId, boolean closeConn) {
		DataRecord record = null;
		Integer maxId = null;
		try {
			String sql = "select max(SklepTowId) as maxid from " + tableName + " where SklepId = :dSklepId";
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", shopId));
			record = DbUtil.selectOne(conn, sql, params, null, false);
			if (record != null) {
				if (record.getValue("maxid") != null)
					maxId = DbValues.toInteger(record.getValue("maxid"));
			}
		}
		catch (DbException ex) {
			throw new RuntimeException("[ShopItem.findMaxId] " + ex.getMessage(), ex);
		}
		catch (JsonException ex) {
			ex.printStackTrace();
		}
		finally {
			if (closeConn)
				conn.close();
		}
		return maxId;
	}

	/**
	 * Errors are printed and reported as false, so false means either that no row exists or that
	 * the query failed.
	 */
	public static boolean exists(DbConnection conn, Integer shopId, Integer shopItemId, boolean closeConn) {
		boolean result = false;
		try {
			String sql = "select * from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", shopId));
			params.add(DbUtil.param("dSklepTowId", shopItemId));
			DataRecord dr = DbUtil.selectOne(conn, sql, params, null, false);
			result = dr != null;
		}
		catch (DbException ex) {
			ex.printStackTrace();
		}
		finally {
			if (closeConn)
				conn.close();
		}
		return result;
	}

	/**
	 * Fetches at most one id. It uses "top 1" by default and "limit 1" for MySQL and PostgreSQL.
	 * Every throwable is wrapped in a plain Exception.
	 */
	public static boolean hasAnyItem(DbConnection conn, Integer shopId, boolean closeConn) throws Exception {
		boolean result = false;
		try {
			String sql = "select top 1 SklepTowId from " + tableName + " where SklepId = :dSklepId";
			DbType type = conn.getDbType();
			if (type == DbType.MYSQL || type == DbType.POSTGRESQL)
				sql = "select SklepTowId from " + tableName + " where SklepId = :dSklepId limit 1";
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", shopId));
			DataRecord dr = DbUtil.selectOne(conn, sql, params, null, false);
			result = (dr != null);
		}
		catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		}
		finally {
			if (closeConn)
				conn.close();
		}
		return result;
	}

	public DataRecord toRecord() {
		return super.buildRecord(false);
	}

	public ShopItem() {
		populate(new ResultMap());
	}

	public ShopItem(DataRecord dr) {
		populate(dr);
	}

	public void setShopId(int p) {
		this.setInteger("SklepId", p);
	}

	public Integer getShopId() {
		return this.getInteger("SklepId");
	}

	public void setShopItemId(int p) {
		this.setInteger("SklepTowId", p);
	}

	public Integer getShopItemId() {
		return this.getInteger("SklepTowId");
	}

	public void setItemId(Integer p) {
		this.setInteger("TowId", p);
	}

	public Integer getItemId() {
		return this.getInteger("TowId");
	}

	public void setVatRate(int p) {
		this.setInteger("Stawka", p);
	}

	public void setPriceEw(Money p) {
		this.setMoney("CenaEw", p);
	}

	public void setPriceDet(Money p) {
		this.setMoney("CenaDet", p);
	}

	public void setPriceHurt(Money p) {
		this.setMoney("CenaHurt", p);
	}

	public void setPriceNight(Money p) {
		this.setMoney("CenaNoc", p);
	}

	public void setPriceAdd(Money p) {
		this.setMoney("CenaDod", p);
	}

	public void setOpenPrice(int p) {
		this.setInteger("CenaOtwarta", p);
	}

	public void setPackId(Integer p) {
		this.setInteger("SklepOpakId", p);
	}

	public Integer getPackId() {
		return this.getInteger("SklepOpakId");
	}

	public Money getQtyPerPack() {
		return this.getMoney("IleWOpak");
	}

	public void setQtyPerPack(Money p) {
		this.setMoney("IleWOpak", p);
	}

	public void setTandem(int p) {
		this.setInteger("Tandem", p);
	}

	/**
	 * Unboxes the stored Integer, so Tandem must be set, or a NullPointerException is thrown.
	 */
	public int getTandem() {
		return this.getInteger("Tandem");
	}

	public void setAssortment(String p) {
		this.setString("Asortyment", p);
	}

	public String getAssortment() {
		return this.getString("Asortyment");
	}

	public void setUnit(String p) {
		this.setString("JM", p);
	}

	public String getUnit() {
		return this.getString("JM");
	}

	public void setPrecision(int p) {
		this.setInteger("Precyzja", p);
	}

	public void setCategory(String p) {
		this.setString("Kategoria", p);
	}

	public void setProducerId(Integer p) {
		this.setInteger("SklepProducent", p);
	}

	public Integer getProducerId() {
		return this.getInteger("SklepProducent");
	}

	public void setChangeDate(DateTimeValue p) {
		this.setDate("Zmiana", p);
	}

	public void setArtId(Integer p) {
		this.setInteger("SklepArtId", p);
	}

	// te same pola pod nazwami z ReplicationService (SklepTowId = TowId sklepu, TowId = towar centrali)
	public Integer getShopTowId() { return getShopItemId(); }
	public Integer getStoreItemId() { return getShopItemId(); }
	public Integer getTowId() { return getItemId(); }
	public Integer getProductId() { return getItemId(); }
	public void setTowId(Integer p) { setItemId(p); }
	public String getUnitName() { return getUnit(); }
	public void setUnitName(String p) { setUnit(p); }
	public void setUnitPrecision(int p) { setPrecision(p); }
	public String getAssortmentName() { return getAssortment(); }
	public void setAssortmentName(String p) { setAssortment(p); }
	public void setCategoryName(String p) { setCategory(p); }
	public void setArticleId(Integer p) { setArtId(p); }
	public Integer getPackagingTowId() { return getPackId(); }
	public void setPackagingId(Integer p) { setPackId(p); }
	public Money getPackagingQuantity() { return getQtyPerPack(); }
	public void setQuantityInPackage(Money p) { setQtyPerPack(p); }
	public int getPackagingType() { return getTandem(); }
	public Integer getSupplierRef() { return getProducerId(); }
	public void setBookPrice(Money p) { setPriceEw(p); }
	public void setRetailPrice(Money p) { setPriceDet(p); }
	public void setWholesalePrice(Money p) { setPriceHurt(p); }
	public void setNightPrice(Money p) { setPriceNight(p); }
	public void setExtraPrice(Money p) { setPriceAdd(p); }
	public void setPriceDate(DateTimeValue p) { setChangeDate(p); }
	/**
	 * These wrappers pass closeConn straight through, so the connection is closed exactly as in
	 * load and findTowId.
	 */
	public static ShopItem findByShopItem(DbConnection c, Integer shopId, Integer shopItemId, boolean close) { return load(c, shopId, shopItemId, close); }
	public static Integer findProductId(DbConnection c, Integer shopId, Integer shopItemId, boolean close) { return findTowId(c, shopId, shopItemId, close); }

	/** Dane towaru sklepu jako rekord (do założenia towaru w centrali). */
	public DataRecord getProductData() {
		return getRecord(true);
	}

	/** Czyści pola: zapis przez update() obejmie tylko pola ustawione później. */
	public void initialize() {
		// Unlike populate, this does not call afterLoad.
		values = new HashMap<>();
	}

	/** Zapisuje ustawione pola wiersza (SklepId, SklepTowId - klucz), także Zmiana z obiektu. */
	public void update(DbConnection conn, boolean closeConn) throws DbException {
		try {
			// Unlike save and touch, this passes no ignored columns, so Zmiana is not excluded
			// here.
			DbUtil.execute(conn, buildUpdateSql(true, tableName, keyColumns, new String[0]), buildParams(true), "", false);
			markSaved();
		}
		finally {
			if (closeConn)
				conn.close();
		}
	}

	/** Oznacza towar sklepu jako zmieniony (Zmiana = bieżący czas). */
	public static void refresh(DbConnection conn, int shopId, int shopItemId, boolean closeConn) throws DbException {
		try {
			// Only the row that matches both keys is stamped; when no row matches, nothing
			// changes.
			String sql = "update " + tableName + " set Zmiana = getdate() where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", shopId));
			params.add(DbUtil.param("dSklepTowId", shopItemId));
			DbUtil.execute(conn, sql, params, "", false);
		}
		finally {
			if (closeConn)
				conn.close();
		}
	}

	/**
	 * The fixed columns always load, and the optional block that follows depends on the static
	 * flags. The value map is replaced first, and afterLoad runs only after every column is in.
	 */
	private void populate(DataRecord dr) {
		values = new HashMap<>();
		loadInteger("SklepId", dr);
		loadInteger("SklepTowId", dr);
		loadInteger("TowId", dr);
		loadInteger("TypTowaru", dr);
		loadInteger("Aktywny", dr);
		loadString("Nazwa", dr);
		loadString("Indeks1", dr);
		loadString("Indeks2", dr);
		loadInteger("Stawka", dr);
		loadMoney("CenaEw", dr);
		loadMoney("CenaDet", dr);
		loadMoney("CenaHurt", dr);
		loadMoney("CenaNoc", dr);
		loadMoney("CenaDod", dr);
		loadInteger("CenaOtwarta", dr);
		loadMoney("Marza", dr);
		loadInteger("OpcjaMarzy", dr);
		loadMoney("HurtRabat", dr);
		loadInteger("OpcjaRabatu", dr);
		loadMoney("NocNarzut", dr);
		loadInteger("OpcjaNarzutu", dr);
		loadString("Opis1", dr);
		loadString("Opis2", dr);
		loadString("Opis3", dr);
		loadString("Opis4", dr);
		loadMoney("IleWZgrzewce", dr);
		loadMoney("IleWCalosci", dr);
		loadInteger("TermWazn", dr);
		loadInteger("Waga", dr);
		loadInteger("Wysokosc", dr);
		loadInteger("Szerokosc", dr);
		loadInteger("Glebokosc", dr);
		loadInteger("SklepOpakId", dr);
		loadMoney("IleWOpak", dr);
		loadInteger("Tandem", dr);
		loadString("Asortyment", dr);
		loadString("JM", dr);
		loadInteger("Precyzja", dr);
		loadString("Kategoria", dr);
		loadString("CKU", dr);
		loadInteger("SklepProducent", dr);
		loadString("Rezerwa1", dr);
		loadString("Rezerwa2", dr);
		loadInteger("CentrTowId", dr);
		loadDate("Zmiana", dr);
		loadInteger("SklepArtId", dr);
		loadInteger("Akcyzowy", dr);
		loadInteger("SledzPartii", dr);
		loadMoney("MaxCenaZak", dr);
		loadString("PrzeliczJM", dr);
		loadInteger("NrDrukarki", dr);
		loadMoney("Cena5", dr);
		loadMoney("Cena6", dr);
		loadMoney("ProgPromocji", dr);
		// optional columns, present only if the table has them
		if (batchSupport)
			loadInteger("ObslugaPartii", dr);
		if (purpose)
			loadInteger("Przeznaczenie", dr);
		if (hideAtRegister)
			loadInteger("UkrycNaKasie", dr);
		if (minPriceSp)
			loadMoney("MinCenaSp", dr);
		if (cnCode)
			loadString("KodCN", dr);
		if (orderStatus)
			loadInteger("StatusZam", dr);
		if (noveltyFrom)
			loadDate("NowoscOd", dr);
		if (noveltyUntil)
			loadInteger("NowoscPrzez", dr);
		if (sendToWebshop)
			loadInteger("WysylacNaSklepInternetowy", dr);
		if (gtuGroup)
			loadOptionalString("GrupaGTU", dr, true);
		if (originCountryCode)
			loadOptionalString("KodKrajuPochodzenia", dr, true);
		if (foodFlag)
			loadOptionalInteger("Zywnosc", dr, true);
		if (storeCode)
			loadOptionalString("KodSklepu", dr, true);
		super.afterLoad();
	}

	/**
	 * Returns true when an existing row was updated and false when a row was inserted. With
	 * forceUpdate false it always inserts; with true it probes the key pair first. Both the update
	 * and the insert are built with Zmiana as the ignored column.
	 */
	public boolean save(boolean forceUpdate, DbConnection conn, boolean closeConn) throws DbException {
		boolean doUpdate = forceUpdate;
		String[] ignore = new String[] {"Zmiana"};
		try {
			if (forceUpdate) {
				ArrayList prms = buildParams(true);
				String sql = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
				// The probe reuses the update parameters built with buildParams(true). The insert
				// branch rebuilds them with buildParams(false) before executing.
				DataRecord existing = DbUtil.selectOne(conn, sql, prms, null, false);
				doUpdate = existing != null;
				if (doUpdate) {
					sql = buildUpdateSql(true, tableName, keyColumns, ignore);
					DbUtil.execute(conn, sql, prms, "", false);
				}
				else {
					sql = buildInsertSql(tableName, ignore);
					prms = buildParams(false);
					DbUtil.execute(conn, sql, prms, "", false);
				}
			}
			else {
				String sql = buildInsertSql(tableName, ignore);
				ArrayList prms = buildParams(false);
				DbUtil.execute(conn, sql, prms, "", false);
			}
			markSaved();
		}
		finally {
			if (closeConn)
				conn.close();
		}
		return doUpdate;
	}

	/**
	 * Runs an update keyed on SklepId and SklepTowId, with Zmiana ignored and no existence check.
	 * doUpdate is never changed, so the result is false.
	 */
	public boolean touch(DbConnection conn, boolean closeConn) throws DbException {
		boolean doUpdate = false;
		String[] ignore = new String[] {"Zmiana"};
		try {
			String sql = buildUpdateSql(true, tableName, keyColumns, ignore);
			ArrayList prms = buildParams(true);
			DbUtil.execute(conn, sql, prms, "", false);
			markSaved();
		}
		finally {
			if (closeConn)
				conn.close();
		}
		return doUpdate;
	}

	@Override
	public Object clone() {
		ShopItem clone = new ShopItem();
		super.copyValuesTo(clone.values);
		return clone;
	}

	/**
	 * Builds an item that holds only the two key values and saves it with forceUpdate true, so an
	 * existing row is updated and a missing one is inserted. markSaved is called on the empty
	 * object before the key setters run.
	 */
	public static void create(DbConnection conn, int shopId, int itemId, boolean closeConn) throws DbException {
		ShopItem si = new ShopItem();
		si.markSaved();
		si.setShopId(shopId);
		si.setShopItemId(itemId);
		si.save(true, conn, closeConn);
	}

}
