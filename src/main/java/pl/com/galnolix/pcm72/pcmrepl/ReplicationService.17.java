package pl.com.galnolix.pcm72.pcmrepl;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import unnamed.PromoGroupLinkType;
import unnamed.Regula;
import unnamed.RegulaAsortRecord;
import unnamed.RegulaKodRecord;
import unnamed.RegulaParamRecord;
import unnamed.RegulaSklepRecord;
import unnamed.RegulaSklepAuthRecord;
import unnamed.RegulaTekstRecord;
import unnamed.RegulaTowarRecord;
import unnamed.GastroSetSkladnikSaver;
import unnamed.Shop;
import unnamed.StorePromotionGroup;
import unnamed.ShopPromoLink;
import unnamed.ShopRule;
import unnamed.ShopRuleAssort;
import unnamed.ShopRuleCode;
import unnamed.StoreRuleParam;
import unnamed.StoreRuleText;
import unnamed.StoreRuleGoods;
import unnamed.CodeGenerator;
import unnamed.ProfileSettings;
import unnamed.GastroSetProduktSaver;
import unnamed.KonfigDao;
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
import unnamed.DateUtils;
import unnamed.AppLogger;
import unnamed.ConfigReader;
import unnamed.ReplicationSettings;
import unnamed.CustomerParamTables;

public class ReplicationService {

	private HashMap cache2 = new HashMap();
	private HashMap accountsByKey = new HashMap();
	HashMap cache = null;
	HashMap lookupMap = null;

	private HashMap shopMap = null;
	private ArrayList pendingItems2 = null;

	private ProfileSettings profileSettings = null;
	@SuppressWarnings("unused")
	private int currentDay = -1;

	private Shop currentShop = null;
	private ReplicationSettings settings = null;
	private CodeGenerator codeGenerator = null;
	private AppLogger logger = null;
	private ConnectionFactory connectionFactory = null;

	public ResultCursor loadParameters(int shopId, DateTimeValue since) throws DbException {
		try {
			String s = KonfigDao.getParamValue("ZmianyKonfiguracji", "KategorieIParametry",
					connectionFactory.getConnection(), true);
			if (s != null) {
				try {
					DateTimeValue dt = DateUtils.parse("yyyyMMddHHmmssSSS", s);
					if (dt.compareTo(since) <= 0) {
						return DbValues.emptyCursor();
					}
				} catch (Throwable ex1) {
					ex1.printStackTrace();
				}
			}

			String sql = "select * from Parametr ";
			if ((this.settings.isShopAssortmentOnly()) || (this.settings.isShopGoodsOnly())) {
				sql = sql
						+ " where ParId in (select ParId from TowWartosc where TowId in "
						+ "(select TowId from SklepFlagi where SklepId = :dSklepId)) "
						+ "or ParId in (select ParId from KatParam where KatId in "
						+ "(select KatId from Towar where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId1))) ";
			}
			String sql1 = sql + " order by ParId";

			String sql2 = "select * from ParWartosc order by ParId, Wartosc";

			ArrayList params = DbUtil.newParamList();
			params.add(DbUtil.param("dSklepId", shopId));
			params.add(DbUtil.param("dSklepId1", shopId));

			String[] keys = { "ParId" };
			DetailSet detailSet = new DetailSet();
			detailSet.setKeyColumns(keys);

			detailSet.addDetail("ParWartosc", DbUtil.query(
					connectionFactory.getConnection(), sql2, params,
					(QueryOptions) null, true));
			return DbUtil.query(connectionFactory
					.getConnection(), sql1, params, detailSet, true);

		} catch (Throwable ex) {
			throw new DbException(ex.getMessage(), ex);
		}
	}

	public ResultCursor loadCategories(DateTimeValue since)
			throws DbException {
		try {
			String s = KonfigDao.getParamValue("ZmianyKonfiguracji", "KategorieIParametry",
					connectionFactory.getConnection(), true);

			if (s != null) {
				try {
					DateTimeValue dt = DateUtils.parse("yyyyMMddHHmmssSSS", s);
					if (dt.compareTo(since) <= 0) {
						return DbValues.emptyCursor();
					}
				} catch (Throwable ex1) {
					ex1.printStackTrace();
				}
			}

			String sql = "select *  from Kategoria order by KatId";

			String sql1 = "select * from KatParam order by KatId, ParId";
			ArrayList params = DbUtil.newParamList();

			String[] keys = { "KatId" };
			DetailSet detailSet = new DetailSet();
			detailSet.setKeyColumns(keys);
			detailSet.addDetail("KatParam", DbUtil.query(
					connectionFactory.getConnection(), sql1, params,
					(QueryOptions) null, true));
			return DbUtil.query(connectionFactory.getConnection(), sql, params,
					detailSet, true);
		} catch (Throwable ex) {
			throw new DbException(ex.getMessage(), ex);
		}
	}

	public DataRecord loadCustomerParams(DateTimeValue since, int lastId)
			throws DbException {
		int batchLimit = 500;
		ResultMap result = new ResultMap();
		JsonArray array = new JsonArray(JsonType.STRUCT);
		try {
			if ((CustomerParamTables.hasParamTable()) && (CustomerParamTables.hasValueTable())) {
				String s = KonfigDao.getParamValue("ZmianyKonfiguracji", "ParametryKontrahentow",
						connectionFactory.getConnection(), true);
				if (s != null) {
					try {
						DateTimeValue dt = DateUtils.parse("yyyyMMddHHmmssSSS", s);
						if (dt.compareTo(since) <= 0) {
							result.put("CzyOstatnia", Boolean.valueOf(true));
							result.put("BrakZmian", Boolean.valueOf(true));
							result.put("KthParam", array);
							return result;
						}
					} catch (Throwable ex1) {
						ex1.printStackTrace();
					}
				}
				String sql = "select * from KthParam where KthParId > :dLastId order by KthParId";
				String sql1 = "select * from KthParWartosc where KthParId > :dLastId order by KthParId, KPWId";
			
				ArrayList params = DbUtil.newParamList();
				params.add(DbUtil.param("dLastId", lastId));

				String[] keys = { "KthParId" };
				DetailSet detailSet = new DetailSet();
				detailSet.setKeyColumns(keys);
				/* subquery: wartosci w/w parametru */
				detailSet.addDetail("KthParWartosc", DbUtil.query(
						connectionFactory.getConnection(),
						sql1, params, (QueryOptions) null,
						true));
				
				ResultCursor r = DbUtil.query(connectionFactory
						.getConnection(), sql, params, detailSet, true);
				while (r.next()) {
					array.add(r.current());
					if (array.size() >= batchLimit) {
						break;
					}
				}
				r.close();

				boolean finalBatch = false;
				if (array.size() < batchLimit) {
					finalBatch = true;
				}
				result.put("CzyOstatnia", Boolean.valueOf(finalBatch));
				result.put("BrakZmian", Boolean.valueOf(false));
				result.put("KthParam", array);
				return result;
			}
			result.put("CzyOstatnia", Boolean.valueOf(true));
			result.put("BrakZmian", Boolean.valueOf(true));
			result.put("KthParam", array);
			return result;
		} catch (Throwable ex) {
			throw new DbException(ex.getMessage(), ex);
		}
	}

	private JsonArray loadConfigGroup(DbConnection conn, String groupName) {
		JsonArray result = new JsonArray(JsonType.STRUCT);
		String sql = "select * from Konfig where ParGrupa=:dParGrupa and ParNazwa<>:dParNazwa";
		ArrayList params = DbUtil.newParamList();
		params.add(DbUtil.param("dParGrupa", groupName));
		params.add(DbUtil.param("dParNazwa", "Zmiana"));
		ResultCursor r = DbUtil.query(conn, sql, params, (QueryOptions) null, false);
		while (r.next()) {
			result.add(r.current());
		}
		r.close();
		return result;
	}

	public DataRecord loadMarkupTables(DateTimeValue since)
			throws DbException {
		DbConnection conn = null;
		int flag = 0;
		int flag1 = 0;
		int flag2 = 0;

		ResultMap result = new ResultMap();
		try {
			conn = connectionFactory.getConnection();
			ConfigReader cr = ConfigReader.read(conn, "MarzownikDet", "Zmiana",
					false);
			if ((cr.getValue().length() > 0) && (DateUtils.parseTimestamp(cr.getValue()).compareTo(since) > 0)) {
				flag = 1;
			}
			cr = ConfigReader.read(conn, "MarzownikHurt", "Zmiana", false);
			if ((cr.getValue().length() > 0) && (DateUtils.parseTimestamp(cr.getValue()).compareTo(since) > 0)) {
				flag1 = 1;
			}
			cr = ConfigReader.read(conn, "MarzownikNoc", "Zmiana", false);
			if ((cr.getValue().length() > 0) && (DateUtils.parseTimestamp(cr.getValue()).compareTo(since) > 0)) {
				flag2 = 1;
			}

			if (flag != 0) {
				result.put("MarzownikDet", loadConfigGroup(conn,	"MarzownikDet"));
			}
			if (flag1 != 0) {
				result.put("MarzownikHurt", loadConfigGroup(conn,	"MarzownikHurt"));
			}
			if (flag2 != 0) {
				result.put("MarzownikNoc", loadConfigGroup(conn,	"MarzownikNoc"));
			}
		} catch (Exception ex2) {
			throw new DbException(ex2.getMessage(), ex2);
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return result;
	}

	public ResultCursor loadDiscountRules(DateTimeValue since, Integer ruleId) throws DbException {
		try {
			// keep the checked catch clauses below valid
			if (false) {
				throw (DbException) null;
			}
			if (false) {
				throw (DataAccessException) null;
			}
			if ((!Regula.getTableExists()) || (!RegulaTowarRecord.getTableReady()) || (!RegulaParamRecord.getTableReady())) {
				this.logger.log(Level.INFO, "Nowe reguly rabatowe nie beda " + "odczytane poniewaz brak tablic w bazie");
				return DbValues.cursorOf(new DataRecord[0]);
			}

			DbConnection conn = this.connectionFactory.getConnection();
			String condition = "Zmiana > :dZmiana";
			if (RegulaSklepRecord.getTableReady()) {
				condition = "(R.Zmiana > :dZmiana and "
						+ "R.RegulaId in (select RegulaId from RegulaSklep where SklepId = :dSklepId)) "
						+ " or (R.RegulaId in (select RegulaId from RegulaSklep where Zmiana>:dZmiana1 and SklepId = :dSklepId1))"
						+ " or (R.Zmiana > :dZmiana2 and R.Typ >= 10 and R.Typ <= 18)"
						+ " or (R.Zmiana > :dZmiana3 and exists (select 1 from RegulaParam rp where rp.RegulaId=R.RegulaId and Znaczenie="
						+ Integer.toString(90)
						+ " and Param1="
						+ Integer.toString(2)
						+ "))";
			}

			if (RegulaSklepAuthRecord.getTableReady()) {
				condition = condition
						+ " or (R.RegulaId in (select RegulaId from RegulaSklepAuth where "
						+ "Zmiana>:dZmiana4 and SklepId = :dSklepId4))";
			}

			if (ruleId != null) {
				condition = " R.RegulaId=" + ruleId.toString();
			}

			int trybAutRegul = 0;

			ConfigReader cr = ConfigReader.read(conn, "Pcb", "TrybAutRegul", false);

			if (cr.getValue().equalsIgnoreCase("1")) {
				trybAutRegul = 1;
			}

			String cols = "R.*, (select count(*) from RegulaTowar rt where rt.RegulaId = RegulaId) as IloscTowarow, "
					+ trybAutRegul + " as TrybAutRegul";

			String col1 = "(select RS.Aktywny from RegulaSklep RS where R.RegulaId=RS.RegulaId and RS.SklepId=:dSklepId2) as RegulaSklepAktywny";
			String col2 = "(select RS.Aktywny from RegulaSklepAuth RS where R.RegulaId=RS.RegulaId and RS.SklepId=:dSklepId3) as RegulaSklepAuthAktywny";
			if (RegulaSklepRecord.getTableReady()) {
				cols = cols + ", " + col1;
			}
			if (RegulaSklepAuthRecord.getTableReady()) {
				cols = cols + ", " + col2;
			}

			String sqlDiscRules = "select " + cols
					+ " from Regula R where " + condition
					+ " order by R.RegulaId";

			String s1 = "select RT.*, (select Kod from Towar T where T.TowId = RT.TowId) as KodGlowny from RegulaTowar"
					+ " RT where RT.RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RT.RegulaId, RT.TowId, RT.Znaczenie";
			String s2 = "select * from RegulaParam where RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RegulaId, Znaczenie";

			String s3 = "select * from RegulaAsort where RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RegulaId, AsId, Znaczenie";
			String s4 = "select * from RegulaKod where RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RegulaId, Kod, Znaczenie";
			String s5 = "select * from RegulaTekst where RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RegulaId, Znaczenie";

			ArrayList params = DbUtil.newParamList();
			params.add(DbUtil.param("dZmiana", since.toDbValue()));
			params.add(DbUtil.param("dSklepId", this.currentShop.getId()));
			params.add(DbUtil.param("dZmiana1", since.toDbValue()));
			params.add(DbUtil.param("dZmiana2", since.toDbValue()));
			params.add(DbUtil.param("dZmiana3", since.toDbValue()));
			params.add(DbUtil.param("dZmiana4", since.toDbValue()));
			params.add(DbUtil.param("dSklepId1", this.currentShop.getId()));
			params.add(DbUtil.param("dSklepId2", this.currentShop.getId()));
			params.add(DbUtil.param("dSklepId3", this.currentShop.getId()));
			params.add(DbUtil.param("dSklepId4", this.currentShop.getId()));

			String[] keys = { "RegulaId" };
			
			RegulaDetailLoader detailSet = new RegulaDetailLoader(this, conn, ruleId != null);

			detailSet.setKeyColumns(keys);

			detailSet.addDetail("RegulaParam", DbUtil.query(
					this.connectionFactory.getConnection(),
					s2, params, (QueryOptions) null,
					true));
			detailSet.addDetail("RegulaTowar", DbUtil.query(
					this.connectionFactory.getConnection(),
					s1, params, (QueryOptions) null,
					true));

			if (RegulaAsortRecord.getTableReady()) {
				detailSet.addDetail("RegulaAsort", DbUtil
						.query(this.connectionFactory.getConnection(),
								s3, params, (QueryOptions) null, true));
			}
			if (RegulaKodRecord.getTableReady()) {
				detailSet.addDetail("RegulaKod", DbUtil.query(
						this.connectionFactory.getConnection(), s4,
						params, (QueryOptions) null, true));
			}
			if (RegulaTekstRecord.getTableReady()) {
				detailSet.addDetail("RegulaTekst", DbUtil.query(
						this.connectionFactory.getConnection(), s5,
						params, (QueryOptions) null, true));
			}

			return DbUtil.query(conn, sqlDiscRules, params, detailSet, true);
		} catch (DbException e1) {
			throw new DbException(e1.getMessage(), e1);
		} catch (DataAccessException e2) {
			throw new DbException(e2.getMessage(), e2);
		}
	}

	public ShopRule importDiscountRule(int shopId, DataRecord doc) throws DbException {
		DbConnection conn = null;
		boolean isUpdate = false;
		try {
			if ((!Regula.getTableExists()) || (!RegulaParamRecord.getTableReady())
					|| (!RegulaTowarRecord.getTableReady())) {
				this.logger.log(Level.WARNING, "Import nowych regul rabatowych nieudany, " + "brak tablic w bazie");
				return null;
			}
			conn = this.connectionFactory.getConnection();
			ShopRule rule = new ShopRule(doc);

			Integer sklepId = getOptionalId(doc, "SklepId");

			if ((sklepId != null) && (this.shopMap != null)) {
				shopId = getStore(sklepId.intValue()).getId();
			}
			rule.setShopId(Integer.valueOf(shopId));
			rule.setRuleId(Integer.valueOf(DbValues.toInt(doc
					.get("RegulaId"))));

			Integer RPPGrupaId = null;

			if (doc.hasField("PPGrupaId")) {
				RPPGrupaId = DbValues.toInt(doc
						.get("PPGrupaId"));
			}
			ShopRule oldRegula = ShopRule.find(conn, rule.getShopId()
					.intValue(), rule.getRuleId().intValue(), false);

			if (oldRegula != null) {
				isUpdate = true;
			}

			HashMap storeGoodsMap = new HashMap();
			HashMap ruleParamMap = new HashMap();
			HashMap assortMap = new HashMap();
			HashMap codeMap = new HashMap();
			HashMap textMap = new HashMap();

			// remember the stored items so that those missing from the document can be deleted
			if (isUpdate) {
				ResultCursor r = StoreRuleGoods.selectForRule(conn,
						rule.getShopId().intValue(), rule.getRuleId().intValue(),
						false);
				while (r.next()) {
					DataRecord item = r.current();
					StoreRuleGoods so = new StoreRuleGoods(
							(DataRecord) item);
					storeGoodsMap.put(Integer.toString(so.getGoodsId())
							+ ":" + so.getMeaning(), so);
				}
				r.close();

				r = StoreRuleParam.selectForRule(conn, rule
						.getShopId().intValue(), rule.getRuleId().intValue(),
						false);
				while (r.next()) {
					ruleParamMap.put(r.current().getInteger(
							"Znaczenie"), "1");
				}
				r.close();

				if (ShopRuleAssort.isAvailable()) {
					r = ShopRuleAssort.selectForRule(conn,
							rule.getShopId().intValue(), rule.getRuleId()
									.intValue(), false);
					while (r.next()) {
						DataRecord doc2 = r
								.current();
						ShopRuleAssort sra = new ShopRuleAssort(
								(DataRecord) doc2);
						assortMap.put(Integer.toString(sra.getAssortId())
								+ ":" + sra.getMeaning(), sra);
					}
					r.close();
				}

				ArrayList l;
				if (ShopRuleCode.isAvailable()) {
					l = ShopRuleCode.selectForRule(conn, rule
							.getShopId().intValue(), rule.getRuleId().intValue(),
							false);

					for (int i = 0; i < l.size(); i++) {
						ShopRuleCode snc = (ShopRuleCode) l
								.get(i);
						codeMap.put(snc.getCode()
								+ ":" + snc.getMeaning(), snc);
					}
				}

				if (StoreRuleText.isAvailable()) {
					l = StoreRuleText.selectForRule(conn, rule
							.getShopId().intValue(), rule.getRuleId().intValue(),
							false);

					for (int i = 0; i < l.size(); i++) {
						StoreRuleText srt = (StoreRuleText) l
								.get(i);
						textMap.put(Integer.toString(srt.getMeaning()),
								srt);
					}
				}
			}

			conn.beginTransaction();
			rule.save(true, conn, false);

			DataRecordList RegulaTowar = doc
					.getList("RegulaTowar");

			for (int i = 0; i < RegulaTowar.size(); i++) {
				DataRecord regulaTowarDoc = (DataRecord) RegulaTowar
						.get(i);
				StoreRuleGoods so = new StoreRuleGoods(regulaTowarDoc);
				so.setShopId(rule.getShopId().intValue());
				so.setRuleId(rule.getRuleId().intValue());
				so.setGoodsId(DbValues.toInt(regulaTowarDoc.get("TowId")));
				so.save(true, conn, false);
				storeGoodsMap.remove(Integer.toString(so.getGoodsId())
						+ ":" + so.getMeaning());
			}

			if (doc.hasList("RegulaAsort")) {
				if (RegulaAsortRecord.getTableReady()) {
					DataRecordList RegulaAsort = doc
							.getList("RegulaAsort");
					for (int i = 0; i < RegulaAsort.size(); i++) {
						DataRecord regulaAsortDoc = (DataRecord) RegulaAsort
								.get(i);

						ShopRuleAssort sra = new ShopRuleAssort(regulaAsortDoc);
						sra.setShopId(rule.getShopId().intValue());
						sra.setRuleId(rule.getRuleId().intValue());
						sra.setAssortId(DbValues.toInt(regulaAsortDoc
								.get("AsId")));
						sra.setAssortName(regulaAsortDoc.getString("AsNazwa"));
						sra.save(true, conn, false);
						assortMap.remove(Integer.toString(sra.getAssortId())
								+ ":" + sra.getMeaning());
					}
				}
			}

			if (doc.hasList("RegulaKod")) {
				if (ShopRuleCode.isAvailable()) {
					DataRecordList RegulaKod = doc
							.getList("RegulaKod");
					for (int i = 0; i < RegulaKod.size(); i++) {
						DataRecord regulaKodDoc = (DataRecord) RegulaKod
								.get(i);

						ShopRuleCode snc = new ShopRuleCode(regulaKodDoc);
						snc.setShopId(rule.getShopId());
						snc.setRuleId(rule.getRuleId());
						snc.save(true, conn, false);
						codeMap.remove(snc.getCode() + ":"
								+ snc.getMeaning());
					}
				}
			}

			if (doc.hasList("RegulaTekst")) {
				if (StoreRuleText.isAvailable()) {
					DataRecordList RegulaTekst = doc
							.getList("RegulaTekst");
					for (int i = 0; i < RegulaTekst.size(); i++) {
						DataRecord regulaTekstDoc = (DataRecord) RegulaTekst
								.get(i);

						StoreRuleText srt = new StoreRuleText(regulaTekstDoc);
						srt.setShopId(rule.getShopId());
						srt.setRuleId(rule.getRuleId());
						srt.save(true, conn, false);
						textMap.remove(Integer.toString(srt.getMeaning()));
					}
				}
			}

			if (ShopPromoLink.isAvailable()) {
				if (RPPGrupaId != null) {
					ShopPromoLink spp = new ShopPromoLink();
					spp.setShopId(rule.getShopId());
					spp.setRuleId(rule.getRuleId());
					spp.setGroupId(RPPGrupaId.intValue());
					spp.setLinkType(PromoGroupLinkType.rppRegula.getCode());
					spp.save(true, conn, false);
				} else {
					ShopPromoLink.delete(conn, rule.getShopId().intValue(),
							rule.getRuleId().intValue(), PromoGroupLinkType.rppRegula.getCode(),
							false);
				}
			}
			DataRecordList RegulaParam = doc.getList("RegulaParam");
			for (int i = 0; i < RegulaParam.size(); i++) {
				DataRecord doc2 = (DataRecord) RegulaParam.get(i);
				StoreRuleParam parameter = new StoreRuleParam(doc2);
				parameter.setShopId(rule.getShopId());
				parameter.setRuleId(rule.getRuleId());
				parameter.save(true, conn, false);
				ruleParamMap.remove(Integer.valueOf(parameter.getMeaning()));
			}
			for (String key : (Set<String>) storeGoodsMap.keySet()) {
				StoreRuleGoods item = (StoreRuleGoods) storeGoodsMap
						.get(key);
				StoreRuleGoods.delete(conn, item.getShopId(), item
						.getRuleId(), item.getGoodsId(), item.getMeaning(), false);
			}

			for (Integer iid : (Set<Integer>) ruleParamMap.keySet()) {
				StoreRuleParam.delete(conn, rule.getShopId()
						.intValue(), rule.getRuleId().intValue(), iid
						.intValue(), false);
			}

			for (String key : (Set<String>) assortMap.keySet()) {
				ShopRuleAssort item = (ShopRuleAssort) assortMap
						.get(key);
				ShopRuleAssort.delete(conn, item.getShopId(), item
						.getRuleId(), item.getAssortId(), item.getMeaning(), false);
			}

			for (String key : (Set<String>) codeMap.keySet()) {
				ShopRuleCode item = (ShopRuleCode) codeMap.get(key);
				ShopRuleCode.delete(conn, item.getShopId(), item
						.getRuleId(), item.getCode(), item.getMeaning(), false);
			}

			for (String key : (Set<String>) textMap.keySet()) {
				StoreRuleText item = (StoreRuleText) textMap
						.get(key);
				StoreRuleText.delete(conn, item.getShopId(), item
						.getRuleId(), item.getMeaning(), false);
			}

			conn.commit();
			return rule;
		} catch (Throwable ex) {
			try {
				// keeps the SQLException catch clause valid
				if (false) {
					throw (SQLException) null;
				}
				conn.rollback();
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			} catch (DataAccessException ex2) {
				ex2.printStackTrace();
			}
			throw new DbException(ex.getMessage(), ex);
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
	}

	public StorePromotionGroup importPromotionGroup(int shopId, DataRecord doc) throws DbException {
		DbConnection conn = null;
		try {
			if (!StorePromotionGroup.isAvailable()) {
				this.logger.log(Level.WARNING, "Import grup promocji nieudany, brak tablic w bazie");
				return null;
			}

			conn = this.connectionFactory.getConnection();
			StorePromotionGroup rule = new StorePromotionGroup(doc);

			Integer sklepId = getOptionalId(doc, "SklepId");
			if ((sklepId != null) && (this.shopMap != null)) {
				shopId = getStore(sklepId.intValue()).getId();
			}

			rule.setShopId(Integer.valueOf(shopId));
			rule.setGroupId(Integer.valueOf(DbValues.toInt(doc
					.get("GrupaId"))));
			rule.setCentralGroupId(null);

			if (doc.get("CentrGrupaId") != null) {
				rule.setCentralGroupId(DbValues.toInt(doc.get("CentrGrupaId")));
			}

			conn.beginTransaction();

			rule.save(true, conn, false);

			conn.commit();
			return rule;
		} catch (Throwable ex) {
			try {
				// keeps the SQLException catch clause valid
				if (false) {
					throw (SQLException) null;
				}
				conn.rollback();
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			} catch (DataAccessException ex2) {
				ex2.printStackTrace();
			}
			throw new DbException(ex.getMessage(), ex);
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
	}

	public ResultCursor loadSetComponents(DateTimeValue since) throws DbException {
		try {
			if ((!GastroSetProduktSaver.isAvailable()) || (!GastroSetSkladnikSaver.isAvailable())) {
				this.logger.log(Level.INFO, "Skladniki zestawow nie beda " + "odczytane poniewaz brak tablic w bazie");
				return DbValues.cursorOf(new DataRecord[0]);
			}

			return GastroSetSkladnikSaver.selectChanged(this.connectionFactory.getConnection(), since, this.currentShop.getId()
					.intValue(), true);
		} catch (Exception ex) {
			throw new DbException(ex.getMessage(), ex);
		}
	}
}
