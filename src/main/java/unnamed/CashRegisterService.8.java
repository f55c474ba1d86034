package unnamed;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

class CashRegisterService implements CommandHandler {

	
	private DataRecord loadSettings2(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveVatRate(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord loadStatus(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveUnitName(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord loadCounters(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.savePriceSetting(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord loadVersion(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveRecord(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord loadConfig(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveProductGroup(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord loadLimits(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveProductGroupTree(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord loadTaxRates2(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveCurrency(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord loadCashiers(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.savePaymentForms(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}


	private DataRecord loadReceiptLayouts(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveBarcodeFormat(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}


	private DataRecord resetBuffer(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", new ResultMap());
			service.saveDiscountLevels(params.getRecord("Params"));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord clearLog(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", new ResultMap());
			service.saveParam(params.getRecord("Params"));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord loadCurrencies(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.getParam(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord submitData(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", new ResultMap());
			service.saveDocument3(params.getRecord("Params"));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord getFooterLines(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));

			// find the id of the register whose number matches this one
			ResultCursor cursor = getMeasures();
			Integer cashDeskId = null;
			while (cursor.hasNext()) {
				DataRecord cash = cursor.next();
				if (!this.cashRegisterNumber.equals(cash.getInteger("Numer")))
					continue;
				cashDeskId = cash.getInteger("KasaId");
				break;
			}
			cursor.close();

			ArrayList<String> paramNames = new ArrayList<String>(3);
			for (int i = 1; i <= 3; ++i)
				paramNames.add(String.format("PARAGON_STOPKA_LINIA_%d", new Object[] {
						Integer.valueOf(i) }));
			HashMap<String, String> params2 = this.service.loadKasaParams(cashDeskId
					.intValue(), paramNames);

			ResultMap lines = new ResultMap();
			for (String name : paramNames) {
				String param = params2.get(name);
				lines.put(name, (param == null) ? "" : param);
			}
			result.put("Return", lines);

			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}
	
	private DataRecord getVoivodeships(DataRecord params) throws AppException {
		try {
			String[] provinces = this.service.getVoivodeships();
			JsonArray arr = new JsonArray(JsonType.STRING);
			for (int i = 0; i < provinces.length; ++i)
				arr.add(provinces[i]);
			ResultMap map = new ResultMap();
			map.put("Wojewodztwa", arr);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", map);
			return result;
		} catch (Throwable e) {
			throw new AppException(e.getMessage(), e);
		} 
	}

	private DataRecord getCorrectionReasons(DataRecord params) throws AppException {
		try {
			String[] reasons = this.service.getCorrectionReasons();
			JsonArray arr = new JsonArray(JsonType.STRING);
			for (int i = 0; i < reasons.length; ++i)
				arr.add(reasons[i]);
			ResultMap map = new ResultMap();
			map.put("PowodyKorekty", arr);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", map);
			return result;
		} catch (Throwable e) {
			throw new AppException(e.getMessage(), e);
		} 
	}

	private DataRecord getCountries(DataRecord params) throws AppException {
		try {
			DataRecordList countries = this.service.getCountries();
			ResultMap map = new ResultMap();
			map.put("Kraje", countries);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", map);
			return result;
		} catch (Throwable e) {
			throw new AppException(e.getMessage(), e);
		} 
	}

	private DataRecord getItems(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.getDocumentsByType(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}


	private DataRecord getPaymentTypes(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.getDocumentsByGroup(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	private DataRecord findByBarcode(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			String barcode = params.getRecord("Params").getString("Barcode");
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.getProductExport(barcode));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord getSalesSince(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			ResultMap result;
			DataRecord rec;
			DateTimeValue timeFrom2;
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");

			// without a start time everything from the beginning is taken
			if (timeFrom == null) {
			    timeFrom2 = DateUtils.toDateTime((long)1L);
			} else {
				timeFrom2 = DateUtils.toDateTime(timeFrom);
			}

			rec = service.getImportNotes(timeFrom2);
			result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	private DataRecord getReceiptsSince(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			ResultMap result;
			DataRecord rec;
			DateTimeValue timeFrom2;
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");
			
			if (timeFrom == null) {
				timeFrom2 = DateUtils.toDateTime((long)1L);
			}
			else {
				timeFrom2 = DateUtils.toDateTime(timeFrom);
			}

			rec = service.getOsFormNotes(timeFrom2);
			result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	private DataRecord getContractorsSince(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DateTimeValue timeFrom2;
			DataRecord res;
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");
			int kontrId = params.getRecord("params").getInteger("LastKontrId").intValue();
			int lastZgId = params.getRecord("params").getInteger("LastZgId").intValue();

			if (timeFrom == null) {
				timeFrom2 = DateUtils.toDateTime((long)1L);
			}
			else {
				timeFrom2 = DateUtils.toDateTime(timeFrom);
			}

			res = this.service.getKontrahentBatch(timeFrom2, kontrId, lastZgId);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	
	private DataRecord findByLastName(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			DateTimeValue timeFrom2;
			DataRecord res;
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");
			String lastName = params.getRecord("params").getString("LastName");
			
			if (timeFrom == null) {
				timeFrom2 = DateUtils.toDateTime((long)1L);
			}
			else {
			 timeFrom2 = DateUtils.toDateTime(timeFrom);
			}

			res = service.loadSetChanges(timeFrom2, lastName);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}


	
	
	private DataRecord getAccountInfo() throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		
		try {
			DataRecord res = service.exportArticles();
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	private DataRecord getStocksSince(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			ResultMap result;
			DataRecord rec;
			DateTimeValue timeFrom2;
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");

			
			if (timeFrom == null) {
				timeFrom2 = DateUtils.toDateTime((long)1L);
			}
			else {
				timeFrom2 = DateUtils.toDateTime(timeFrom);
			}
			
			rec = service.getCodeDefinitions(timeFrom2);
			result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	private DataRecord getPhrases(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DateTimeValue dateTimeValue =DateUtils.toDateTime(params.getRecord("Params").getDate("StartTime"));
			DataRecordList phrases = this.service.getPhrases(dateTimeValue);
			ResultMap result1 = new ResultMap();
			result1.put("Frazy", phrases);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", result1);
			return result;
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	private DataRecord savePhrases(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			DataRecordList docLstHdrs = params.getRecord("Params").getList("Frazy");
			DataRecordList ids = service.importPhrases(docLstHdrs);
			ResultMap idsMap = new ResultMap();
			idsMap.put("Frazy", ids);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", idsMap);
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord printPosText(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			if (params == null || !params.has("PARAMS") || !params.getRecord("PARAMS").has("tekstPozTable"))
				return new ResultMap();
		} catch (JsonException e) {
			return new ResultMap();
		} 
		try {
			DataRecordList texts = params.getRecord("PARAMS").getList("tekstPozTable");
			this.service.updateReceiptItems(texts);
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
		return new ResultMap();
	}

	private DataRecord getCashRecords(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.saveDocument2(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	private DataRecord getDocuments2(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.getDocuments(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e);
		}
	}


	private DataRecord getSettlements(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.getDocumentData(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	private Object getHeaderDocuments(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			params = params.getRecord("Params");
			Integer kasaId = params.getInteger("KasaId");
			DateTimeValue time = DateUtils.toDateTime(params.getDate("Data"));

			DataRecordList list = this.service.getStockChanges(kasaId.intValue(),time);
			ResultMap docs = new ResultMap();
            docs.put("HeaderDocuments", list);
            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", docs);
            return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e);
		} 
	}



	private DataRecord checkDocuments(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecordList docIds = params.getRecord("Params").getList("DocsToCheck");
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", this.service.executeRecords(docIds));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord getStatus(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			params.getRecord("Params");
			DataRecord rec = this.service.getCompanyInfo();
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	private DataRecord getUpdatesSince(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DateTimeValue timeFrom2 = DateUtils.toDateTime(params.getRecord("Params").getDate("LastUpdate"));
			int kontrId = params.getRecord("Params").getInteger("LastMId");
			
			DataRecord res = this.service.getCities(timeFrom2, kontrId);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}
	
	private DataRecord getUlUpdatesSince(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DateTimeValue timeFrom2 = DateUtils.toDateTime(params.getRecord("Params").getDate("LastUpdate"));
			int kontrId = params.getRecord("Params").getInteger("LastUlId");

			DataRecord res = this.service.getStreets(timeFrom2, kontrId);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}
	
	@Override
	public void stop() {
		if (this.service != null)
			this.service.stop();
	}
	@Override
	public void start() {
		if (this.service != null)
			this.service.start();
	}


	protected DocumentService service = null;
	protected AppLogger logger = null;
	protected ErrorReporter context = null;
	protected Integer cashRegisterNumber = null;
}
