/*
 * Maps SklepTowKod rows, the codes attached to a shop product, to an entity keyed by SklepId,
 * SklepTowId and Kolejnosc. The static hasCentralCode flag, set by loadCentralFlag, decides
 * whether KodCentralny is loaded and whether setCentralCode stores anything, so that check has to
 * run before entities are built. Static finders return either a cursor over keys or a list of full
 * entities, deletes remove one code by position, and save picks update or insert after a key
 * lookup. Every database method here takes a close flag and either passes it on or closes the
 * connection in finally.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopProductCode extends BaseEntity implements Cloneable {

	/**
	 * Shared by all instances; once loadCentralFlag sets it to true, nothing here resets it to
	 * false.
	 */
	private static boolean hasCentralCode = false;

	/**
	 * Key columns passed to the update builder in save.
	 */
	private String[] keyColumns = { 
			"SklepId", "SklepTowId", "Kolejnosc" 
	};

	private String tableName = "SklepTowKod";

	/**
	 * Reads the SklepTowKod column names and sets the flag when they contain kodcentralny in lower
	 * case; a DbException is printed and the flag keeps its value. The connection is closed in
	 * finally when asked, even after a failure.
	 */
	public static void loadCentralFlag(DbConnection dataConn, boolean closeConnection) {
		try {
			if (DbUtil.getColumnNames(dataConn, "SklepTowKod", false).contains("kodcentralny")) {
				hasCentralCode = true;
			}
		}
		catch (DbException e) {
			e.printStackTrace();
		}
		finally {
			if (closeConnection) {
				dataConn.close();
		}
	}
}

	/**
	 * Exposes the entity's values as a DataRecord through createRecord(false).
	 */
	public DataRecord toRecord() {
		return super.createRecord(false);
	}

	public ShopProductCode() {
		super();
		initFields(new ResultMap());
	}

	public ShopProductCode(DataRecord dataRec) {
		super();
		initFields(dataRec);
	}

	public void setShopId(int shopId) {
		super.setInteger("SklepId", shopId);
	}

	public void setShopProductId(int shopProductId) {
		super.setInteger("SklepTowId", shopProductId);
	}

	public void setOrder(int order) {
		super.setInteger("Kolejnosc", order);
	}

	/**
	 * Unboxes the stored Integer, so Kolejnosc has to be set before this is called.
	 */
	public int getOrder() {
		return super.getInteger("Kolejnosc");
	}

	public void setCode(String code) {
		super.setString("Kod", code);
	}

	public String getCode() {
		return super.getString("Kod");
	}

	public void setCodeType(int codeType) {
		super.setInteger("TypKodu", codeType);
	}

	/**
	 * initFields puts 0 in TypKodu when no value was loaded, so an entity built here starts with a
	 * code type.
	 */
	public int getCodeType() {
		return super.getInteger("TypKodu");
	}

	public void setShortName(String shortName) {
		super.setString("Skrot", shortName);
	}

	public String getShortName() {
		return super.getString("Skrot");
	}

	public void setPriceLevel(int priceLevel) {
		super.setInteger("PoziomCen", priceLevel);
	}

	public int getPriceLevel() {
		return super.getInteger("PoziomCen");
	}

	public void setPrefPlu(int prefPlu) {
		super.setInteger("PrefPLU", prefPlu);
	}

	public int getPrefPlu() {
		return super.getInteger("PrefPLU");
	}

	public void setUnitsInCode(Money defQuantity) {
		super.setMoney("IleWKodzie", defQuantity);
	}

	public Money getUnitsInCode() {
		return super.getMoney("IleWKodzie");
	}

	/**
	 * Does nothing while hasCentralCode is false, so KodCentralny stays out of the values map, as
	 * it does in initFields.
	 */
	public void setCentralCode(Integer centralCode) {
		if(!hasCentralCode) return;
		super.setInteger("KodCentralny", centralCode);
	}

	// te same pola i zapytania pod nazwami z ReplicationService
	public void setStoreItemId(int shopProductId) { setShopProductId(shopProductId); }
	public int getSequence() { return getOrder(); }
	public void setSequence(int order) { setOrder(order); }
	public int getType() { return getCodeType(); }
	public void setCodeKind(int codeType) { setCodeType(codeType); }
	public void setPluPrefix(int prefPlu) { setPrefPlu(prefPlu); }
	public void setQuantity(Money quantity) { setUnitsInCode(quantity); }
	public void setCentralMainCode(Integer centralCode) { setCentralCode(centralCode); }
	public DataRecord getData() { return toRecord(); }
	public static ArrayList listForShopItem(DbConnection c, int shopId, int productId, boolean close) throws DbException { return findAllByShopProduct(c, shopId, productId, close); }
	public static ResultCursor findAll(DbConnection c, int shopId, int productId, boolean close) { return findByShopProduct(c, shopId, productId, close); }
	public static void delete(DbConnection c, int shopId, int productId, int order, boolean close) throws DbException { deleteByShopProductOrder(c, shopId, productId, order, close); }

	/**
	 * Loads the code columns from dataRec into a new values map; TypKodu falls back to 0 when
	 * nothing was loaded for it, and KodCentralny is added only if hasCentralCode is true at
	 * construction time. Example: with the flag false, an entity built from a record that does
	 * hold KodCentralny still leaves it out.
	 */
	private void initFields(DataRecord dataRec) {
		values = new HashMap();
		loadInt("SklepId", dataRec);
		loadInt("SklepTowId", dataRec);
		loadInt("Kolejnosc", dataRec);
		loadString("Kod", dataRec);
		loadInt("TypKodu", dataRec);
		if (getInteger("TypKodu") == null) 
			setInteger("TypKodu", 0);
		loadString("Skrot", dataRec);
		loadInt("PoziomCen", dataRec);
		loadInt("PrefPLU", dataRec);
		loadDecimal("IleWKodzie", dataRec);
		if(hasCentralCode)
		loadInt("KodCentralny", dataRec);
		super.finishInit();
	}

	/**
	 * Selects only SklepTowId and Kolejnosc, which is enough to list the positions a product has
	 * in one shop.
	 */
	public static ResultCursor findByShopProduct(DbConnection dataConn, int shopId, int productId, boolean closeConnection) {
		String sql = "select SklepTowId, Kolejnosc from SklepTowKod where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
		ArrayList keyParams = DbUtil.newParameterList();
		keyParams.add(DbUtil.createParameter("dSklepId", shopId));
		keyParams.add(DbUtil.createParameter("dSklepTowId", productId));
		return DbUtil.query(dataConn, sql, keyParams, new ShopProductCodeMapper(), closeConnection);
	}

	/**
	 * Reads every matching row into a new ShopProductCode and returns them in cursor order; no
	 * rows gives an empty list. Any failure, checked or not, is rethrown as DbException with the
	 * original as its cause. The inner query is passed false, so the connection is closed only by
	 * the finally block.
	 */
	public static ArrayList findAllByShopProduct(DbConnection dataConn, int shopId, int productId, boolean closeConnection) throws DbException {
		ArrayList resData = new ArrayList();
		try {
			String sql = "select * from SklepTowKod where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
			ArrayList keyParams = DbUtil.newParameterList();
			keyParams.add(DbUtil.createParameter("dSklepId", shopId));
			keyParams.add(DbUtil.createParameter("dSklepTowId", productId));
			ResultCursor productCodes = DbUtil.query(dataConn, sql, keyParams, new ShopProductCodeMapper(), false);
			while (productCodes.next())
				resData.add(new ShopProductCode(productCodes.getRecord()));

			productCodes.close();
		}
		catch (Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
		finally {
			if (closeConnection) {
				dataConn.close();
			}
		}
		return resData;
	}

	/**
	 * Deletes the code at position orderNbr for one product in one shop.
	 */
	public static void deleteByShopProductOrder(DbConnection dataConn, int shopId, int productId, int orderNbr, boolean closeConnection) throws DbException {
		String sql = "delete from SklepTowKod where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
		ArrayList parameters = DbUtil.newParameterList();
		parameters.add(DbUtil.createParameter("dSklepId", shopId));
		parameters.add(DbUtil.createParameter("dSklepTowId", productId)); 
		parameters.add(DbUtil.createParameter("dKolejnosc", orderNbr));
		DbUtil.execute(dataConn, sql, parameters, "", closeConnection);
	}

	/**
	 * With isModified true, looks up the three-part key and updates a found row or inserts a new
	 * one; with false it inserts straight away. Inserts here go through buildSimpleInsertSql,
	 * which receives no key column list.
	 */
	public void save(boolean isModified, DbConnection dataConn, boolean closeConnection) throws DbException {
		try {
			boolean recExists = false;
			if (isModified) {
				ArrayList keyValues = buildParameters(true);
				String sql = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId " +
						"and Kolejnosc = :dKolejnosc";
				Object keyRecord = DbUtil.selectSingle(dataConn, sql, keyValues, null, false);
				recExists = (keyRecord != null);
				if (recExists) {
					DbUtil.execute(dataConn, buildUpdateSql(true, tableName, keyColumns, new String[0]), keyValues, "", false);
				} else
					DbUtil.execute(dataConn, buildSimpleInsertSql(tableName, new String[0]), buildParameters(false), "", false);
			} else {
				DbUtil.execute(dataConn, buildSimpleInsertSql(tableName, new String[0]), buildParameters(false), "", false);
			}
			// Only reached when the write did not throw.
			markSaved();
		} finally {
			if (closeConnection) {
				dataConn.close();
			}
		}
	}


	@Override
	public Object clone() {
		// Creates a fresh entity through the no-argument constructor and copies this instance's
		// values into it.
		ShopProductCode newProductCode = new ShopProductCode();
		super.copyValuesTo(newProductCode.values);
		return newProductCode;
	}
}
