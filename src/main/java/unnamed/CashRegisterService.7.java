package unnamed;
import java.util.logging.Level;

class CashRegisterService implements CommandHandler {

	protected PosDataService service = null;

	protected AdminDataSource adminDb = null;

	protected ServiceLogger logger = null;

	protected ServiceContext context = null;

	protected String functionName = "";

	// wybiera pole Url2 zamiast Url przy zwracaniu adresu serwera SCS
	boolean active = false;

	// <editor-fold defaultstate="collapsed" desc="Prywatne">
	
	private String sessionKey = "";

	private CashRegister currentRegister = null;

	private DatabaseConfig currentAccount = null;

	// </editor-fold>

	private DataRecord clVerifyPosConnect(DataRecord input) throws ServiceException {
		ResultMap result = new ResultMap();
		ResultMap returnMap = new ResultMap();

		try {
			DataRecord para = input.getRecord("Params"); //parametry metody
			String dbName = para.getString("NazwaKonta");
			Integer registerNo = para.getInteger("NrKasy");
			String scsPassword = para.getString("HasloWymiany");

			this.logger.log(Level.INFO, "Start wymiany danych: NazwaKonta=" + dbName + ", NrKasy=" + ((registerNo == null) ? "null" : Integer.toString(registerNo)));

			// pobranie rekordu bazy danych o wskazanej nazwie
			DatabaseConfig account = this.adminDb.loadByName(dbName);

			// czy znaleziono bazę danych
			if (account == null) {
				// nie odnaleziono rekordu o wskazanej nazwie
				this.logger.log(Level.INFO, "Start wymiany danych: Nie znaleziono bazy wg podanej nazwy konta");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta: " + dbName);
				returnMap.put("ErrorCode", -1);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// Sprawdź czy subscrypcja się nie skończyła
			if (account.getActive() == 2) {
				this.logger.log(Level.INFO, "Start wymiany danych: Brak oplaconej subskrypcji: BazyDanych.Aktywny=2");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Brak opłaconej subskrypcji dla podanej nazwy konta: " + dbName);
				returnMap.put("ErrorCode", -10);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// pobranie subskrypcji konta
			SubscriptionRecord cashLimits = this.adminDb.loadCashDeskLimit(account.getDbId());

			if (cashLimits == null) {
				this.logger.log(Level.INFO, "Start wymiany danych: Brak oplaconej subskrypcji, brak wpisu w Subskrypcje, konto: " + dbName);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Brak opłaconej subskrypcji dla podanej nazwy konta: " + dbName);
				returnMap.put("ErrorCode", -10);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// kontynuuj tylko dla subscription aktywnej lub testowej
			if (cashLimits.state != 1 && cashLimits.state != 2) {
				this.logger.log(Level.INFO, functionName + " Start wymiany danych: NazwaKonta=" + dbName + "; Nieprawidlowy stan subskrypcji: " + cashLimits.state);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nieprawidlowy stan subskrypcji dla podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -17);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			if (!cashLimits.isExchangeAllowed()) {
				this.logger.log(Level.INFO, "Start wymiany danych: NazwaKonta=" + dbName + "; Dla subskrypcji postojowej nie mozna uruchomić wymiany danych");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Dla subskrypcji postojowej nie można uruchomić wymiany danych");
				returnMap.put("ErrorCode", -10);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// sprawdz poprawnosc hasla
			String u = CommandNames.md5Hash(DatabaseConfig.decryptPassword(account.getScsPassword()), this.sessionKey);
			
			if (!scsPassword.equalsIgnoreCase(u)) {
				this.logger.log(Level.INFO, "Start wymiany danych: Podane haslo wymiany danych jest nieprawidlowe");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
				returnMap.put("ErrorCode", -2);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// Wczytaj odpowiedni silnik bazodanowy dla serwera POS
			DatabaseServer engine = this.adminDb.loadRecord(account.getRdbmsId());

			if (engine == null) {
				// nie odnaleziono wskazanego rekordu
				this.logger.log(Level.INFO, "Start wymiany danych: NazwaKonta=" + dbName + "; Nie znaleziono definicji silnika bazy danych");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
				returnMap.put("ErrorCode", -5);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// sprawdz czy kasa jest zarejestrowana
			CashRegister register = this.adminDb.findCashRegisterByName(account.getDbId(), Integer.toString(registerNo));

			if (register == null) {
				this.logger.log(Level.INFO, "Start wymiany danych: Nie ma zarejestrowanej kasy o podanym numerze: " + registerNo);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie ma zarejestrowanej kasy o podanym numerze");
				returnMap.put("ErrorCode", -3);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			if (register.getStatus() != 1) {
				this.logger.log(Level.INFO, "Start wymiany danych: Wymiana danych juz uruchomiona dla kasy o podanym numerze: " + registerNo);

				boolean baseEmpty = false; // juz uruchomiona

				try {
					openConnection(engine, account);

					baseEmpty = this.service.isReferenceDataEmpty();
				} finally {
					this.service.disconnect();
				}

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Wymiana danych była już uruchomiona");
				returnMap.put("ErrorCode", -11);
				returnMap.put("BazaJestPusta", baseEmpty);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			// sprawdz czy limit kas nie zostal przekroczony
			int rc = this.adminDb.countCashRegisters(account.getDbId());

			if (rc > cashLimits.terms.getCashRegisterLimit()) {
				// limit kas zostal wykorzystany
				this.logger.log(Level.INFO, "Start wymiany danych: Limit ilosci kas (" + cashLimits.terms.getCashRegisterLimit() + ") wykorzystany dla konta: " + dbName);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Limit ilości kas wykorzystany: " + cashLimits.terms.getCashRegisterLimit() + ".  Aby zalogować kolejną kasę zwiększ ilość kas w subskrypcji" );
				returnMap.put("ErrorCode", -12);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// uruchom wymiane danych
			int pozostaloKas = 0;
			boolean baseEmpty = false;

			try {
				pozostaloKas = this.adminDb.reserveCashRegisterSlot(register, cashLimits.terms);
				
				// zdjecie blokady transmisji kasy
				try {
					openConnection(engine, account);

					this.service.setTransmissionStop(register.getDbKasaId(), false);

					baseEmpty = this.service.isReferenceDataEmpty();
				} finally {
					this.service.disconnect();
				}
			} catch (Throwable e) {
				this.logger.log(Level.INFO, "Start wymiany danych: Nie udalo sie uruchomic wymiany danych", e);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie udało się uruchomić wymiany danych");
				returnMap.put("ErrorCode", -13);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			if (pozostaloKas < 0) {
				this.logger.log(Level.INFO, "Start wymiany danych: Nie udalo sie uruchomic wymiany danych: locClAdmDs.uruchomWymianeDanych zwrocila: " + pozostaloKas);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie udało się uruchomić wymiany danych");
				returnMap.put("ErrorCode", -13);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			DateTimeValue currentServerTime = this.adminDb.getServerDate();
			
			// zwroc wynik
			returnMap.put("WynikUruchomienia", true);
			returnMap.put("CzasSerwera", currentServerTime.asTimestamp());
			returnMap.put("NazwaKonta", dbName);
			returnMap.put("StatusKonta", account.getActive());
			returnMap.put("PozostaloKas", pozostaloKas);
			returnMap.put("BazaJestPusta", baseEmpty);			
			
			result.put("Result", true);
			result.put("Return", returnMap);

			this.logger.log(Level.INFO, "Sprawdzenie kasy: stop, NazwaKonta=" + dbName);
			return result;
		} catch (Exception e) {
			this.logger.log(Level.INFO, "[TStoreChainServerDs.clVerifyPosConnect] " + e.getMessage(), e);
			throw new ServiceException(e.getMessage(), e);
		}
	}
	
	/**
	 * Sprawdza czy podane konto klienta jest nadal aktywne
	 * 
	 * @throws ServiceException 
	 */
	private void verifyClientAccount() throws ServiceException {
		if (this.adminDb != null && this.currentAccount != null) {
			try {
				DatabaseConfig dane = this.adminDb.loadById(this.currentAccount.getDbId());
				
				// sprawdz czy konto wciaz istnieje
				if (dane == null) {
					throw new CommandException("Konto klienta nieaktywne - komunikacja przerwana");
				}

				// sprawdz czy konto jest nadal aktywne
				if (this.currentAccount.getActive()== 1 && (dane.getActive() == 2 || dane.getActive() == 0) ) {
					throw new CommandException("Konto klienta nieaktywne - komunikacja przerwana");
				} else if (dane.getActive() == 0) {
					throw new CommandException("Konto klienta nieaktywne - komunikacja przerwana");
				}
			} catch (Exception e) {
				this.logger.log(Level.INFO, functionName + " [TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
				throw new ServiceException(e.getMessage(), e);
			}
		}
	}

	private DataRecord initExchangeSession2(DataRecord input) throws ServiceException {
		ResultMap result = new ResultMap();
		ResultMap returnMap = new ResultMap();
		
		try {
			DataRecord para = input.getRecord("Params"); //parametry metody
			String dbName = para.getString("NazwaKonta");
			int registerNo = para.getInteger("NrKasy");

			this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo));

			String scsPassword = para.getString("HasloWymiany");
			
			DateTimeValue lastServerTime = null;
			
			if (para.hasField("OstCzasSerwera")) {
				lastServerTime = DateUtils.parse(para.getValue("OstCzasSerwera"));
			}				
			
			DateTimeValue dataUpgrade = null;
			
			if (para.hasField("DataUpgrade")) {
				dataUpgrade = DateUtils.parse(para.getValue("DataUpgrade"));
			}
			
			//pobranie danych bazy danych o wskazanej nazwie
			DatabaseConfig account = this.adminDb.loadByName(dbName);	

			// czy znaleziono bazę danych
			if (account == null) {
				// nie odnaleziono rekordu o wskazanej nazwie
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nie znaleziono bazy wg podanej nazwy konta");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -1);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// zachowaj rekord konta do dalszych operacji
			this.currentAccount = account;
						
			// Sprawdz czy subskrypcja jest dostepna
			SubscriptionRecord subRec = this.adminDb.loadCashDeskLimit(account.getDbId());
			
			if (subRec == null) {				
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Brak aktywnej subskrypcji dla konta");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Brak aktywnej subskrypcji dla podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -18);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// kontynuuj tylko dla stanow: aktywnej lub testowej
			if (subRec.state != 1 && subRec.state != 2) {				
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nieprawidlowy stan subskrypcji: " + subRec.state);

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nieprawidlowy stan subskrypcji dla podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -17);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// sprawdz czy uslugi sa wlaczone
			if (!subRec.isServiceEnabled()) {				
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nieprawidlowy stan uslugi: " + subRec.terms.getServiceState());

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nieprawidlowy stan uslugi subskrypcji dla podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -19);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// brak SCSId nie przerywa inicjacji - adres serwera SCS nie zostanie wtedy zwrocony
			
			// pobierz adres serwera SCS
			ServerRecord scsServer = null;
			
			if (account.getScsId() != null) {
				scsServer = this.adminDb.loadPermission(account.getScsId());
			} else {
				this.logger.log(Level.INFO, functionName + " BazyDanych.Sscsid jest null");
			}

			// pobierz adres serwera PCL, ale tylko wtedy gdy zdefiniowany, w przeciwnym razie null
			PclServer pclServer = null;

			if (account.getPclsId() != null) {
				pclServer = this.adminDb.loadUnit(account.getPclsId());

				if (pclServer == null) {
					// blad odczytu danych pcl serwera
					this.logger.log(Level.INFO, "Inicjacja sesji: Nie udalo sie odczytac danych pclserwera");

					returnMap.put("WynikRejestracji", false);
					returnMap.put("ErrorMsg", "Nie udało się odczytać danych docelowego pclserwera");
					returnMap.put("ErrorCode", -15);

					result.put("Result", true);
					result.put("Return", returnMap);

					return result;
				}
			}
			
			//sprawdz poprawnosc hasla
			String u =CommandNames.md5Hash(DatabaseConfig.decryptPassword(account.getScsPassword()), this.sessionKey);
			
			if (!scsPassword.equalsIgnoreCase(u)) {
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Podane haslo wymiany danych jest nieprawidlowe");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
				returnMap.put("ErrorCode", -2);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			
			// sprawdz czy kasa jest juz zarejestrowana
			CashRegister register = this.adminDb.findCashRegisterByName(account.getDbId(), Integer.toString(registerNo));
			
			if (register == null) {
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nie znaleziono zarejestrowanej kasy o podanym numerze");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nie znaleziono zarejestrowanej kasy o podanym numerze: " + Integer.toString(registerNo));
				returnMap.put("ErrorCode", -3);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// zapamietaj kase o podanym numerze do dalszych operacji
			this.currentRegister = register;

			// liczba zarejestrowanych kas PcPos7 wieksza niz limit dopuszczalnej ilosci kas w serializacji
			
			String uniqueEcrNumber = "";
			
			if (this.currentRegister.getAppType().equalsIgnoreCase("PcPos7")) {
				// ile kas PcPos7 jest dostepnych w serializacji
				int Lim = this.adminDb.getExtraCashRegisterCount(account.getDbId());
				
				// ile kas PcPos7 jest zarejestrowanych					
				if (this.adminDb.countCashRegistersByName(account.getDbId(), "PcPos7") > Lim) {
					this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Ilosc zarejestrowanych kas PcPos7 przekracza ilosc dopuszczalna w serializacji");

					returnMap.put("WynikInicjacji", false);
					returnMap.put("ErrorMsg", "Ilość zarejestrowanych kas PcPos7 przekracza ilość dopuszczalną w serializacji");
					returnMap.put("ErrorCode", -12);

					result.put("Result", true);
					result.put("Return", returnMap);

					return result;			
				}
				
				// sprawdzenie numeru unikatowego ECR
				if (para.hasField("NumerUnikatowyEcr")) {
					uniqueEcrNumber = para.getString("NumerUnikatowyEcr");
				}											
			}
									
			// sprawdzenie czy nastapila zmiana w systemie serializacji
			// porownanie ostatniego czasu serwera z czasami ostatnich modyfikacji danych serializacji
			
			if ((lastServerTime != null && account.getSerialChangeDate() != null && account.getSerialChangeDate().compareTo(lastServerTime) > 0) || 
					(dataUpgrade != null && subRec.terms.getUpgradeDate().compareTo(dataUpgrade) > 0)) {													

				// dane serializacji zmienily sie od ostatniej komunikacji kasy
				// lub zmienily sie parametry serializacji
				JsonArray grupa = new JsonArray(JsonType.STRUCT);

				// pobierz aktualne parametry serializacji
				SerialParam[] parametr = this.adminDb.loadTaxRates(account.getDbId());

				for (int i = 0; i < parametr.length; i++) {
					SerialParam sp = parametr[i];

					ResultMap spTemp = new ResultMap();

					spTemp.put("Grupa", sp.getGroup());
					spTemp.put("Nazwa", sp.getName());
					spTemp.put("Wartosc", sp.getValue());
					spTemp.put("CzyChroniony", sp.isProtected());

					grupa.add(spTemp);
				}																

				returnMap.put("ParametrySerializacji", grupa);
				
				if (subRec != null) {
					// zwroc przy okazji nowa date upgrade
					returnMap.put("NowaDataUpgrade", subRec.terms.getUpgradeDate().asDate());
				}								
			}
						
			
			if (this.currentRegister.getDbKasaId() == null) {
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Kasa nie ma powiazania w bazie PCM");
			}

			// Wczytaj odpowiedni silnik bazodanowy dla serwera POS
			DatabaseServer engine = this.adminDb.loadRecord(account.getRdbmsId());

			// czy znaleziono silnik
			if (engine == null) {
				// nie odnaleziono wskazanego rekordu
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nie znaleziono definicji silnika bazy danych");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
				returnMap.put("ErrorCode", -16);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// jezeli dostepny adres serwera SCS to przekaz go programowi kasowemu
			if (scsServer != null) {
				if (this.active == true) {
					logger.log(Level.INFO, functionName + " Uzywane pole Url2: " + scsServer.getUrl2());

					if (scsServer.getUrl2() != null) {
						returnMap.put("AdresSerwera", scsServer.getUrl2());
					} else {
						this.logger.log(Level.INFO, functionName + " Url2 z tabeli Scserwery jest null");
					}
				} else {						
					if (scsServer.getUrl() != null) {
						returnMap.put("AdresSerwera", scsServer.getUrl());
					} else {
						this.logger.log(Level.INFO, functionName + " Url z tabeli Scserwery jest null");
					}
				}									 	
			} else {
				this.logger.log(Level.INFO, functionName + " Brak rekordu scserwera");
			}

			// jezeli pcl serwer jest zdefiniowany to zwroc jego adres
			if (pclServer != null) {
				returnMap.put("PclUrl", pclServer.getUrl());
			}
			
			// zawsze zwracaj aktualny czas serwera
			returnMap.put("CzasSerwera", this.adminDb.getServerDate().asTimestamp());
			
			returnMap.put("StatusKonta", account.getActive());

			//nawiazanie polaczenia z baza Pcm
			this.openConnection(engine, account);
			
			logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; jest polaczenie z baza Pcm");
						
			if (!uniqueEcrNumber.isEmpty() && !uniqueEcrNumber.equalsIgnoreCase(this.currentRegister.getUniqueEcrNumber())) {
				// wyslana wartosc rozna od zapisanej - uzupelnij numer unikatowy ECR
				logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; NrUnikatoryEcr=" + uniqueEcrNumber + " uzupelnienie");
									
				this.currentRegister.setUniqueEcrNumber(uniqueEcrNumber);
				
				// zapis rekordu kasy
				this.adminDb.saveCashRegister(this.currentRegister);
				
				// zapis parametrow kasy w bazie Pcm
				if (this.currentRegister.getDbKasaId() != null) {
					logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; uzupelnienie KasPar dla Pcm");
					this.service.saveEcrParameters(this.currentRegister.getDbKasaId(),	this.currentRegister.getUniqueEcrNumber(), this.currentRegister.getVersion(), false);
				}				
			}
						
			// oznacz rozpoczecie komunikacji kasy
			this.service.markCommunicationStart(this.currentRegister.getDbKasaId());
			
			// sprawdz czy transmisja kasy jest zabroniona w BD		
			
			boolean txBlocked;
			
			txBlocked = this.service.isTransmissionStopped(this.currentRegister.getDbKasaId());
			
			// sprawdz czy w bazie sa dane referencyjne
			this.service.isReferenceDataEmpty();
						
			returnMap.put("TransmisjaStop", txBlocked);
			returnMap.put("WynikInicjacji", true);
							
			result.put("Result", true);
			result.put("Return", returnMap);

			logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; OK");
									
			return result;	
		} catch (Exception e) {			
			this.logger.log(Level.INFO, functionName + " [TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
			throw new ServiceException(e.getMessage(), e);
		}
	}	

}
