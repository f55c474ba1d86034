package unnamed;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CashRegisterService implements CommandHandler {

	protected static final String PARAMS = "Params";

	private static final String RETURN_PARAM = "Return";
	private static final String RESULT_PARAM = "Result";

	private static final boolean RESULT_VALUE = true;

	protected DocumentService service = null;
	protected ErrorReporter context = null;

	private DataRecord getSettings() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getDiscounts();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getLicense() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getTaxRates();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getUserInfo() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getUnits();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getWarehouseInfo() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getCurrencies2();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}

	}

	private DataRecord getSystemInfo() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getPaymentTerms();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getConfig() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getCarriers();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getCatalog() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.getCurrencies();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getDocumentsSince(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue dt = (p.optString("lastDate") == null) ? null : DateUtils.parse(p.optString("lastDate"));

			return service.readChangedSince(dt);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}

	}

	private DataRecord getFormats() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecordList rl = service.readFormats();

			ResultMap m = new ResultMap();
			m.put("Formaty", rl);

			ResultMap rm = new ResultMap();
			rm.put(RESULT_PARAM, RESULT_VALUE);
			rm.put(RETURN_PARAM, m);

			return rm;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getCustomers(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);
			DateTimeValue dt = DateUtils.parse(p.optString("StartTime"));

			boolean readAllCustomerType = false;
			String argName = "readAllCustomerType";
			if (p.has(argName) && p.opt(argName) != null && (p.opt(argName) instanceof Boolean)) {
				readAllCustomerType = p.getBoolean(argName);
			}

			return service.readCustomers(dt,readAllCustomerType);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getContractors(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);
			DateTimeValue dt = DateUtils.parse(p.optString("StartTime"));
			int lastKontrId = p.getInt("LastKontrId");

			boolean isDostawca = false;
			boolean isOdbiorca = false;
			boolean isProducent = false;
			boolean isSklep = false;
			boolean isStaly = false;

			String argNameDostawca = "Dostawca";
			String argNameOdbiorca = "Odbiorca";
			String argNameProducent = "Producent";
			String argNameSklep = "Sklep";
			String argNameStaly = "Staly";

			if (p.has(argNameDostawca) && p.opt(argNameDostawca) != null &&
			    (p.opt(argNameDostawca) instanceof Boolean)) { isDostawca = p.getBoolean(argNameDostawca); }
			if  (p.has(argNameOdbiorca) && p.opt(argNameOdbiorca) != null &&
			    (p.opt(argNameOdbiorca) instanceof Boolean)) { isOdbiorca = p.getBoolean(argNameOdbiorca); }
			if (p.has(argNameProducent) && p.opt(argNameProducent) != null &&
			    (p.opt(argNameProducent) instanceof Boolean)) { isProducent = p.getBoolean(argNameProducent); }
			if (p.has(argNameSklep) && p.opt(argNameSklep) != null &&
				  (p.opt(argNameSklep) instanceof Boolean)) { isSklep = p.getBoolean(argNameSklep); }
			if (p.has(argNameStaly) && p.opt(argNameStaly) != null &&
				  (p.opt(argNameStaly) instanceof Boolean)) { isStaly = p.getBoolean(argNameStaly); }

			DataRecord out = service.readContractors(dt, lastKontrId,
					isDostawca, isOdbiorca, isProducent, isSklep, isStaly);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getProducts(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue startTime = DateUtils.parse(p.optString("StartTime"));
			int lastKontrId = p.getInt("LastKontrId");

			boolean readAllCustomerType = false;
			String argName = "readAllCustomerType";
			if (p.has(argName) && p.opt(argName) != null && (p.opt(argName) instanceof Boolean)) {
				readAllCustomerType = p.getBoolean(argName);
			}

			DataRecord out = service.readCustomersAfter(startTime, lastKontrId, readAllCustomerType);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getItemsSince(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue startTime = DateUtils.parse(p.optString("StartTime"));
			int lastId = p.getInt("LastId");
			boolean tylkoDaneFirmyISklepy = p.getBoolean("tylkoDaneFirmyISklepy");

			DataRecord out = service.readItemsSince(startTime, lastId, tylkoDaneFirmyISklepy);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getPriceLists(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue startTime = DateUtils.parse(p.optString("StartTime"));

			DataRecord out = service.readPriceLists(startTime);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getUnits() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readUnits();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getSupplies() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readSupplies();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getWarehouses() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readWarehouses();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getLocations() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readLocations();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getStockLevels(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			boolean readVisibleOnly = false;
			boolean isMobilnyMagazynier = false;
			if (rec != null && rec.has(PARAMS)) {
				DataRecord p = rec.getRecord(PARAMS);
				if (p.has("HasloOtwarte") && p.opt("HasloOtwarte") != null) {
					readVisibleOnly = p.getBoolean("HasloOtwarte");
				}
				if (p.has("MobilnyMagazynier") && p.opt("MobilnyMagazynier") != null) {
					isMobilnyMagazynier = p.getBoolean("MobilnyMagazynier");
				}
			}

			ResultCursor out = null;

			if (isMobilnyMagazynier) {
				out = service.readStockLevelsMobile(readVisibleOnly);
			} else {
				out = service.readStockLevels(readVisibleOnly);
			}

			return out;
		}
		catch (Throwable e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getStatusList() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readStatusList();
		}
		catch (Throwable e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getOrders() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readOrders();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getShipments(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue startTime = DateUtils.parse(p.optString("StartTime"));

			DataRecordList listExtIdRdl;
			String extIds[] = new String[0];

			if (p.has("ExtId")) {
				listExtIdRdl = p.getList("ExtId");
				extIds = new String[listExtIdRdl.size()];
				for (int i = 0; i < listExtIdRdl.size(); i++) {
					extIds[i] = (String) listExtIdRdl.get(i);
				}
			}

			boolean readOnlyMPlatform = false;
			String argName = "readOnlyMPlatform";
			if (p.has(argName)) {
				readOnlyMPlatform = p.getBoolean(argName);
			}

			boolean skipShop = false;
			boolean sourceShopting = false;

			String argName1 = "ImportRuleSkipShop";
			if (p.has(argName1)) {
				skipShop = p.getBoolean(argName1);
			}

			String argName2 = "ImportRuleFromOtherShop";
			if (p.has(argName2)) {
				sourceShopting = p.getBoolean(argName2);
			}

			ResultCursor out;

			if (sourceShopting) {
				out = service.readShipmentsFromOtherShop(startTime, extIds, readOnlyMPlatform);
			} else {
				out = service.readShipments(startTime, extIds, readOnlyMPlatform, skipShop);
			}

			return out;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getSchedule(DataRecord r) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue startTime = DateUtils.parse(r.getRecord(PARAMS).optString("StartTime"));
			boolean onlyActive = r.getRecord(PARAMS).getBoolean("onlyActive");
			int lastHarmId = r.getRecord(PARAMS).getInt("LastHarmId");

			DataRecord out = service.readSchedule(startTime, onlyActive, lastHarmId);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getParamGroup(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);
			String paramGroup = "";
			if (p.has("paramGroup")) {
				paramGroup = p.getString("paramGroup");
			}

			return service.readParamGroup(paramGroup);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getMeasures() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			ResultCursor out = service.readMeasures();

			return out;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getAssortments() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.readAssortments();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getCarriers() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readCarriers();
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getAssortmentById(DataRecord r) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			int id = r.getRecord(PARAMS).getInt("AsortId");

			return service.readAssortmentById(id);
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}

	}

	private ResultCursor getProductChanges(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("StartTime"));
			int lastTowId = rec.getRecord(PARAMS).getInt("LastTowId");

			boolean pominPrzydzialAsort = false;
			final String argPominPrzydzialAsort = "PominPrzydzialAsort";
			if (rec.getRecord(PARAMS).has(argPominPrzydzialAsort)) {
				pominPrzydzialAsort = rec.getRecord(PARAMS).getBoolean(argPominPrzydzialAsort);
			}

			return service.readProductChanges(dt, lastTowId, pominPrzydzialAsort);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getProductStock(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("StartTime"));
			int lastTowId = rec.getRecord(PARAMS).getInt("LastTowId");

			Integer magId = null;
			if (rec.getRecord(PARAMS).has("MagId")) {
				magId = rec.getRecord(PARAMS).getInt("MagId");
			}

			boolean pominPrzydzialAsort = false;
			final String argPominPrzydzialAsort = "PominPrzydzialAsort";
			if (rec.getRecord(PARAMS).has(argPominPrzydzialAsort)) {
				pominPrzydzialAsort = rec.getRecord(PARAMS).getBoolean(argPominPrzydzialAsort);
			}

			boolean mMagazynier = false;
			final String argMMagazynier = "MobilnyMagazynier";
			if (rec.getRecord(PARAMS).has(argMMagazynier)) {
				mMagazynier = rec.getRecord(PARAMS).getBoolean(argMMagazynier);
			}

			boolean tylkoZmianyIstotne = false;
			final String argTylkoZmianyIstotne = "TylkoZmianyIstotne";
			if (rec.getRecord(PARAMS).hasNonNull(argTylkoZmianyIstotne)) {
				tylkoZmianyIstotne = rec.getRecord(PARAMS).getBoolean(argTylkoZmianyIstotne);
			}

			DataRecord ret = service.readProductStock(dt, lastTowId, magId, pominPrzydzialAsort, mMagazynier, tylkoZmianyIstotne);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, ret);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getMagazineItems(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("StartTime"));
			int lastTowId = rec.getRecord(PARAMS).getInt("LastTowId");

			Integer magId = null;
			if (rec.getRecord(PARAMS).has("MagId")) {
				magId = rec.getRecord(PARAMS).getInt("MagId");
			}

			DataRecord ret = service.readMagazineItems(dt, lastTowId, magId);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, ret);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getAssortment(DataRecord r) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			int id = r.getRecord(PARAMS).getInt("AsortId");

			return service.readAssortment(id);
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getDeliveries(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("ImportTime"));

			return service.readDeliveries(dt);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private DataRecord getRequestedFields(final DataRecord rec) throws ServiceException{
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			final List<ConfigKeys> requestedKeys = new ArrayList<ConfigKeys>();
			final ConfigKeys[] keys = ConfigKeys.values();
			// keys are matched case-insensitively against the requested field names
			final Map<String, ConfigKeys> keysMap = new HashMap<String, ConfigKeys>();
			for (int i = 0; i < keys.length; i++) {
	            keysMap.put(keys[i].name().toLowerCase(), keys[i]);
            }
            for (Iterator<RecordField> it = rec.getRecord(PARAMS).fields(); it.hasNext();) {
				final ConfigKeys confKey = keysMap.get(it.next().getName().toLowerCase());
	            if ( confKey != null ) {
	            	requestedKeys.add(confKey);
	            }
            }
			final DataRecord out = service.readRequestedFields(requestedKeys);

			final ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getDocuments(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");
		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("ImportTime"));

			return service.readDocuments(dt);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getSalesPoints() throws ServiceException {
		if(service == null) {
			throw new ServiceException("Funkcja nie obsługiwana");
		}
		try {
			return service.readSalesPoints();
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}
}
