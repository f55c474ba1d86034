package unnamed;
import java.util.ArrayList;
import java.util.logging.Level;

class CashRegisterService implements ExchangeService {

	protected DocumentService service = null;
	protected DatabaseAccessor adminDb = null;
	protected AppLogger logger = null;
	protected ErrorReporter context = null;

	boolean active = false;
	private String sessionKey = "";

	private DataRecord registerPosCash(DataRecord request) throws ServiceException {
		ResultMap result = new ResultMap();
		ResultMap returnMap = new ResultMap();

		try {
			DataRecord params = request.getRecord("Params");

			String accountName = params.getString("NazwaKonta");

			Integer registerNumber = null;
			if (params.hasKey("NrKasy"))
				registerNumber = params.getInteger("NrKasy");

			String exchangePassword = params.getString("HasloWymiany");
			String ecrNumber = (params.hasKey("NumerUnikatowyEcr") ? params.getString("NumerUnikatowyEcr") : "");
			String deviceId = (params.hasKey("IdUrzadzenia") ? params.getString("IdUrzadzenia") : "");
			String appType = ((params.hasKey("ApplicationType") && params.getValue("ApplicationType") != null) ? params.getString("ApplicationType") : "");

			String version = "";
			if (params.hasKey("NrWersji") && params.getValue("NrWersji") != null)
				version = params.getString("NrWersji");

			logger.log(Level.INFO, "Rejestracja kasy: start, Typ aplikacji: " + appType + ", NazwaKonta=" + accountName + ", NrKasy=" + (registerNumber == null ? "null" : Integer.toString(registerNumber.intValue())) + ", NrWersji=" + version);

			DatabaseConfig account = adminDb.loadByName(accountName);
			if (account == null) {
				logger.log(Level.INFO, "Rejestracja kasy: Nie znaleziono bazy wg podanej nazwy konta");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta: " + accountName);
				returnMap.put("ErrorCode", Integer.valueOf(-1));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			// the exchange password is a hash of the account's stored password and the session key
			if (!exchangePassword.equalsIgnoreCase(CommandNames.md5Hash(DatabaseConfig.decryptPassword(account.getScsPassword()), sessionKey))) {
				logger.log(Level.INFO, "Rejestracja kasy: Podane haslo wymiany danych jest nieprawidlowe");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
				returnMap.put("ErrorCode", Integer.valueOf(-2));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			DatabaseServer engine = adminDb.loadRecord(account.getRdbmsId().intValue());
			if (engine == null) {
				logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Nie znaleziono definicji silnika bazy danych");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
				returnMap.put("ErrorCode", Integer.valueOf(-5));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			SubscriptionRecord subscription = adminDb.loadCashDeskLimit(account.getDbId());
			if (subscription == null) {
				logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Brak aktywnej subskrypcji");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Brak aktywnej subskrypcji");
				returnMap.put("ErrorCode", Integer.valueOf(-8));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			if (!subscription.isActive()) {
				logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Stan uslugi nie pozwala na rejestrację kasy");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Stan uslugi nie pozwala na rejestrację kasy");
				returnMap.put("ErrorCode", Integer.valueOf(-8));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			// an already registered register does not count against the subscription limit
			int existing = 0;
			if (registerNumber == null) {
				try {
					CashRegister cashRegister = null;
					if (ecrNumber.length() > 0)
						cashRegister = adminDb.findCashRegister(account.getDbId().intValue(), ecrNumber);
					if (cashRegister == null && deviceId.length() > 0)
						cashRegister = adminDb.findCashRegisterByCode(account.getDbId().intValue(), deviceId);
					if (cashRegister != null && cashRegister.getRegisteredDate() != null)
						existing = 1;

				} catch (Throwable ex) {
					logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Blad podczas kontroli istnienia kasy; NrEcr=" + ecrNumber + "; IdUrz=" + deviceId + "; Blad=" + ex.getMessage(), ex);
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Blad podczas kontroli istnienia kasy");
					returnMap.put("ErrorCode", Integer.valueOf(-8));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}
			}

			int registeredCount = adminDb.countCashRegisters(account.getDbId().intValue());
			if (existing == 0 && registeredCount >= subscription.spec.getLimit().intValue()) {
				logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Przekroczony limit ilosci kas nie pozwala na rejestrację kasy; Limit=" + subscription.spec.getLimit() + "; ilosc kas konta=" + registeredCount);
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Limit ilości kas wykorzystany: " + subscription.spec.getLimit() + ". " + "Aby zarejestrować kolejną kasę zwiększ ilość kas w subskrypcji");
				returnMap.put("ErrorCode", Integer.valueOf(-12));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			JsonArray paramList = new JsonArray(JsonType.STRUCT);
			String dealerNip = null;
			Integer maxRegisters = null;

			SerialParam[] serialParams = adminDb.loadTaxRates(account.getDbId());
			for (int i = 0; i < serialParams.length; i++) {
				SerialParam serialParam = serialParams[i];

				ResultMap param = new ResultMap();
				param.put("Grupa", serialParam.getGroup());
				param.put("Nazwa", serialParam.getName());
				param.put("Wartosc", serialParam.getValue());
				param.put("CzyChroniony", Boolean.valueOf(serialParam.isProtected()));
				paramList.add(param);

				if (serialParam.getName().equalsIgnoreCase("IloscKasPos7") && serialParam.getGroup().equalsIgnoreCase("ModulyDod")) {
					try {
						maxRegisters = Integer.parseInt(serialParam.getValue());
					} catch (Throwable ex) {
						logger.log(Level.SEVERE, "Bledna wartosc parametru serializacji IloscKasPos7");
					}
				}

				if (serialParam.getName().equalsIgnoreCase("NipDealera"))
					dealerNip = serialParam.getValue();
			}

			if (paramList.size() == 0) {
				logger.log(Level.INFO, "Rejestracja kasy: Brak parametrów serializacyjnych");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Brak parametrów serializacyjnych");
				returnMap.put("ErrorCode", Integer.valueOf(-4));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			ScsServer scsServer = adminDb.loadPermission(account.getScsId());
			if (scsServer == null) {
				logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych scserwera");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie udało się odczytać danych docelowego scserwera");
				returnMap.put("ErrorCode", Integer.valueOf(-7));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			PclServer pclServer = null;
			if (account.getPclsId() != null) {
				pclServer = adminDb.loadUnit(account.getPclsId());
				if (pclServer == null) {
					logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych pclserwera");
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Nie udało się odczytać danych docelowego pclserwera");
					returnMap.put("ErrorCode", Integer.valueOf(-15));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}
			}

			if (appType.equalsIgnoreCase("PcPos7")) {
				int pcPos7Count = adminDb.countCashRegistersByName(account.getDbId().intValue(), "PcPos7");
				if (maxRegisters == null || maxRegisters.intValue() <= pcPos7Count) {
					logger.log(Level.INFO, "Rejestracja kasy: Przekroczono dopuszczalna ilosc kas PcPos7");
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Przekroczono maksymaln\u0105 dopuszczaln\u0105 ilo\u015b\u0107 kas PcPos7");
					returnMap.put("ErrorCode", Integer.valueOf(-12));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}
			}

			openConnection(engine, account);

			CashRegister cashRegister = null;
			if (registerNumber == null) {
				try {
					if (ecrNumber.length() > 0)
						cashRegister = adminDb.findCashRegister(account.getDbId().intValue(), ecrNumber);
					if (cashRegister == null && deviceId.length() > 0)
						cashRegister = adminDb.findCashRegisterByCode(account.getDbId().intValue(), deviceId);

					if (cashRegister == null) {
						cashRegister = adminDb.addCashRegister(account.getDbId().intValue(), deviceId, ecrNumber);
						registerNumber = Integer.parseInt(cashRegister.getDeviceNumber());
					} else
						registerNumber = Integer.parseInt(cashRegister.getDeviceNumber());

					if (cashRegister.getDbKasaId() == null) {
						boolean assigned = false;
						if (cashRegister.getUniqueEcrNumber().length() > 0) {
							ArrayList cashRegisters = service.findCashRegistersByEcr(registerNumber.intValue(), cashRegister.getUniqueEcrNumber());
							for (int k = 0; k < cashRegisters.size(); k++) {
								StoreCashRegister register = (StoreCashRegister) cashRegisters.get(k);

								// take the first store register not yet linked to any account register
								if (adminDb.findCashRegisterByKasaId(account.getDbId().intValue(), register.getId().intValue()) == null) {
									cashRegister.setDbKasaId(register.getId());
									assigned = true;
									break;
								}
							}
						}

						if (assigned == false)
							cashRegister.setDbKasaId(service.buildCashRegister(registerNumber.intValue(), appType).getId());
					}

					cashRegister.setUniqueEcrNumber(ecrNumber);
					cashRegister.setDeviceId(deviceId);
					cashRegister.setAppType(appType);
					if (version.length() > 0)
						cashRegister.setVersion(version);

					adminDb.saveCashRegister(cashRegister);

				} catch (Throwable ex) {
					logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie zalozyc nowej kasy", ex);
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Nie udało się założyć nowej kasy");
					returnMap.put("ErrorCode", Integer.valueOf(-6));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}

			} else {
				cashRegister = adminDb.findCashRegisterByIdAndNumber(account.getDbId().intValue(), Integer.toString(registerNumber.intValue()));
				if (cashRegister == null) {
					logger.log(Level.INFO, "Rejestracja kasy: Nie znaleziono niezarejestrowanej kasy o podanym numerze");
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Nie znaleziono niezarejestrowanej kasy o podanym numerze: " + Integer.toString(registerNumber.intValue()));
					returnMap.put("ErrorCode", Integer.valueOf(-3));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}

				if (cashRegister.getDbKasaId() == null) {
					Integer kasaId = null;
					ResultCursor cursor = service.openPrinterCursor(true);
					while (cursor.hasNext()) {
						DataRecord row = cursor.next();
						if (row.getInteger("Numer").toString().equals(cashRegister.getDeviceNumber().toString())) {
							kasaId = row.getInteger("KasaId");
							cashRegister.setDbKasaId(kasaId);
							break;
						}
					}
					cursor.close();

					if (kasaId == null)
						cashRegister.setDbKasaId(service.buildCashRegister(registerNumber.intValue(), appType).getId());
				}

				cashRegister.setUniqueEcrNumber(ecrNumber);
				cashRegister.setDeviceId(deviceId);
				cashRegister.setAppType(appType);
				if (version.length() > 0)
					cashRegister.setVersion(version);
				if (dealerNip != null)
					cashRegister.setDealerNip(dealerNip);

				adminDb.saveCashRegister(cashRegister);
			}

			DateTimeValue serverDate = adminDb.getServerDate();
			returnMap.put("WynikRejestracji", Boolean.valueOf(true));
			returnMap.put("ParametrySerializacji", paramList);
			if (subscription != null)
				returnMap.put("NowaDataUpgrade", subscription.spec.getValidity().getDate());

			returnMap.put("CzasSerwera", serverDate.getSeconds());
			returnMap.put("NrKasy", registerNumber);
			if (active)
				returnMap.put("AdresSerwera", scsServer.getUrl2());
			else
				returnMap.put("AdresSerwera", scsServer.getUrl());

			if (pclServer != null)
				returnMap.put("PclUrl", pclServer.getUrl());

			result.put("Result", Boolean.valueOf(true));
			result.put("Return", returnMap);

			try {
				adminDb.activateCashRegister(cashRegister);
				service.saveEcrParameters(cashRegister.getDbKasaId().intValue(), cashRegister.getUniqueEcrNumber(), cashRegister.getVersion(), true);

			} catch (Throwable ex) {
				logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie zalozyc nowej kasy", ex);
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie udało się założyć nowej kasy");
				returnMap.put("ErrorCode", Integer.valueOf(-8));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			logger.log(Level.INFO, "Rejestracja kasy: Kasa zarejestrowana, NazwaKonta=" + accountName);

		} catch (Exception ex) {
			logger.log(Level.INFO, "[TStoreChainServerDs.clPosRegister] " + ex.getMessage(), ex);
			throw new ServiceException(ex.getMessage(), ex);

		} finally {
			service.endTransaction();
		}

		return result;
	}

	private DataRecord verifyPosConnection(DataRecord request) throws ServiceException {
		ResultMap result = new ResultMap();
		ResultMap returnMap = new ResultMap();

		try {
			DataRecord params = request.getRecord("Params");
			String accountName = params.getString("NazwaKonta");
			String exchangePassword = params.getString("HasloWymiany");

			logger.log(Level.INFO, "Sprawdzenie kasy: start, NazwaKonta=" + accountName);

			DatabaseConfig account = adminDb.loadByName(accountName);
			if (account == null) {
				logger.log(Level.INFO, "Sprawdzenie kasy: Nie znaleziono bazy wg podanej nazwy konta");
				returnMap.put("WynikSprawdzenia", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + accountName);
				returnMap.put("ErrorCode", Integer.valueOf(-1));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			if (!exchangePassword.equalsIgnoreCase(CommandNames.md5Hash(DatabaseConfig.decryptPassword(account.getScsPassword()), sessionKey))) {
				logger.log(Level.INFO, "Sprawdzenie kasy: Podane haslo wymiany danych jest nieprawidlowe");
				returnMap.put("WynikSprawdzenia", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
				returnMap.put("ErrorCode", Integer.valueOf(-2));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			DateTimeValue serverDate = adminDb.getServerDate();

			returnMap.put("WynikSprawdzenia", Boolean.valueOf(true));
			returnMap.put("CzasSerwera", serverDate.getSeconds());
			returnMap.put("NazwaKonta", accountName);
			returnMap.put("StatusKonta", account.getActive());

			result.put("Result", Boolean.valueOf(true));
			result.put("Return", returnMap);

			logger.log(Level.INFO, "Sprawdzenie kasy: stop, NazwaKonta=" + accountName);

		} catch (Exception ex) {
			logger.log(Level.INFO, "[TStoreChainServerDs.clVerifyPosConnect] " + ex.getMessage(), ex);
			throw new ServiceException(ex.getMessage(), ex);
		}

		return result;
	}

}
