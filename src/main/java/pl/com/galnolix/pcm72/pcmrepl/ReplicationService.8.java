package pl.com.galnolix.pcm72.pcmrepl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import unnamed.AppLogger;
import unnamed.Account;
import unnamed.AttributeKind;
import unnamed.BankAccountRecord;
import unnamed.BankFeature;
import unnamed.Card;
import unnamed.ConfigMode;
import unnamed.ConnectionFactory;
import unnamed.CountryInfo;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DateUtils;
import unnamed.DbConnection;
import unnamed.DbException;
import unnamed.DbValues;
import unnamed.KontrOpis;
import unnamed.Kontrahent;
import unnamed.KthTypOs;
import unnamed.ReplicationSettings;
import unnamed.ResultMap;
import unnamed.Shop;
import unnamed.ShopBankAccountContractor;
import unnamed.ShopContractorHistory;
import unnamed.ShopOsType;
import unnamed.ShopPanel;
import unnamed.ShopPanelParam;
import unnamed.ShopPermission;
import unnamed.ShopResource;
import unnamed.ShopUser;
import unnamed.ShopUserLink;
import unnamed.StoreContractor;
import unnamed.StoreContractorPersonType;
import unnamed.StoreUser;

public class ReplicationService {

	private Integer currentId = null;
	private int currentStoreId = -1;
	HashMap cache = null;
	HashMap lookupMap = null;
	private HashMap shopMap = null;
	private ArrayList pendingItems2 = null;
	private int counter = 0;
	private int errorCount = 0;
	private Shop currentShop = null;
	private ReplicationSettings settings = null;
	private boolean allowUpdate = false;
	private String lastError = "";
	private AppLogger logger = null;
	private ConnectionFactory connectionFactory = null;
	private String connectionTag = "";

	// Tworzy lub aktualizuje rekord użytkownika sklepowego,
	// jego prawa oraz powiązania.
	// Parametry:
	//    shopId - identyfikator sklepu przypisany do użytkownika
	//    user   - rekord danych użytkownika sklepu
	public void saveShop(int shopId, DataRecord user) throws Exception {
		DbConnection conn = connectionFactory.openConnection();
		try {
			// Ustal sklep, jeśli przesłano jego identyfikator
			Integer newShopId = getOptionalId(user, "SklepId");
			if (newShopId != null && shopMap != null)
				shopId = getStore(newShopId.intValue()).getId();
			ShopUser r = new ShopUser(user);
			r.setShopId(shopId);
			r.setUserId(DbValues.toInteger(user.getValue("UzId")));
			r.setUzId(null);
			// Pobierz identyfikator użytkownika centralnego
			Integer centrUzId = null;
			if (user.hasField("CentrUzNSId") && user.getValue("CentrUzNSId") != null)
				centrUzId = DbValues.toInteger(user.getValue("CentrUzNSId"));
			// Pobierz dotychczasowe uprawnienia użytkownika
			HashMap rights = ShopPermission.loadUserMap(conn, shopId, r.getUserId(), false);
			// Pobierz dotychczasowe powiązania użytkownika
			HashMap assoc = ShopUserLink.loadAll(conn, shopId, r.getUserId(), false);
			// Zasoby
			HashMap resources = new HashMap();
			if (ShopResource.isInitialized())
				resources = ShopResource.findAllByShop(conn, shopId, r.getUserId(), 1067, false);
			// Rozpocznij transakcję
			conn.begin();
			// Zapisz rekord użytkownika sklepu
			r.save(true, conn, false);
			// Zapisz powiązanie do centralnego użytkownika
			if (StoreUser.isTableExists() && centrUzId != null) {
				StoreUser su = StoreUser.findById(conn, centrUzId.intValue(), false);
				if (su != null && su.getShopUserId() == null) {
					su.setShopUserId(r.getUserId());
					su.save(true, conn, false);
				}
			}
			// Zapisz uprawnienia nadane użytkownikowi
			DataRecordList list = user.getList("Uprawnienie");
			for (int i = 0; i < list.size(); i++) {
				DataRecord x = (DataRecord) list.get(i);
				ShopPermission p = new ShopPermission(x);
				p.setShopId(r.getShopId());
				p.setUserId(r.getUserId());
				p.save(true, conn, false);
				rights.remove(new Integer(p.getPermissionType()));
			}
			// Usuń uprawnienia, których nie przesłano
			Iterator it = rights.keySet().iterator();
			while (it.hasNext()) {
				Integer type = (Integer) it.next();
				ShopPermission.deleteRow(conn, r.getShopId(), r.getUserId(), type.intValue(), false);
			}
			// Zapisz powiązania przypisane użytkownikowi
			list = user.getList("PowiazanieUz");
			for (int i = 0; i < list.size(); i++) {
				DataRecord x = (DataRecord) list.get(i);
				ShopUserLink a = new ShopUserLink(x);
				a.setShopId(r.getShopId());
				a.setUserId(r.getUserId());
				a.save(true, conn, false);
				assoc.remove(a.getKey());
			}
			Iterator iterator = assoc.keySet().iterator();
			while (iterator.hasNext()) {
				ShopUserLink a = (ShopUserLink) assoc.get(iterator.next());
				ShopUserLink.deleteLink(conn, r.getShopId(), r.getUserId(), a.getId().intValue(), a.getKind()
						.intValue(), false);
			}
			// Zapisz zasoby ze sklepu
			if (ShopResource.isInitialized()) {
				list = user.getList("Zasob");
				for (int i = 0; i < list.size(); i++) {
					DataRecord x = (DataRecord) list.get(i);
					ShopResource y = new ShopResource(x);
					y.setShopId(r.getShopId());
					y.setId(r.getUserId());
					y.save(true, conn, false);
					resources.remove(y.getKey());
				}
				iterator = resources.keySet().iterator();
				while (iterator.hasNext()) {
					ShopResource r1 = (ShopResource) resources.get(iterator.next());
					ShopResource.deleteRecord(conn, r.getShopId(), r1.getTableId().intValue(), r1.getId().intValue(),
							r1.getType(), false);
				}
			}
			// Zatwierdź transakcję
			conn.commit();
		} catch (Throwable ex) {
			// Wycofaj transakcję w razie jakiegokolwiek wyjątku
			conn.rollback();
			throw new Exception(ex.getMessage(), ex);
		} finally {
			conn.close();
		}
	}

	// Aktualizuje zestaw praw nadanych użytkownikowi
	// na pojedynczym sklepie
	// Parametry:
	//    record - dane użytkownika ze sklepu
	public void updateShopRights(DataRecord record) throws Exception {
		// Pobierz dane użytkownika ze sklepu
		ShopUser r = new ShopUser(record);
		Shop shop = getStore(DbValues.toInteger(record.getValue("SklepId")));
		r.setShopId(shop.getId().intValue());
		r.setUzId(null);
		// Nawiąż połączenie do serwera bazy
		DbConnection conn = connectionFactory.openConnection();
		try {
			// Pobierz dotychczasowe uprawnienia użytkownika
			HashMap rights = ShopPermission.loadUserMap(conn, shop.getId().intValue(), r.getUserId(), false);
			// Pobierz dotychczasowe powiązania użytkownika
			HashMap assoc = ShopUserLink.loadAll(conn, shop.getId().intValue(), r.getUserId(), false);
			// Zasoby
			HashMap resources = new HashMap();
			if (ShopResource.isInitialized())
				resources = ShopResource.findAllByShop(conn, shop.getId().intValue(), r.getUserId(), 1067, false);
			// Rozpocznij transakcję
			conn.begin();
			// Zapisz rekord użytkownika sklepu
			r.save(true, conn, false);
			// Zapisz uprawnienia nadane użytkownikowi
			DataRecordList list = record.getList("SklepUprawnienie");
			for (int i = 0; i < list.size(); i++) {
				DataRecord x = (DataRecord) list.get(i);
				ShopPermission p = new ShopPermission(x);
				p.setShopId(r.getShopId());
				p.save(true, conn, false);
				rights.remove(new Integer(p.getPermissionType()));
			}
			// Usuń uprawnienia, których nie przesłano
			Iterator it = rights.keySet().iterator();
			while (it.hasNext()) {
				Integer type = (Integer) it.next();
				ShopPermission.deleteRow(conn, r.getShopId(), r.getUserId(), type.intValue(), false);
			}
			// Zapisz powiązania przypisane użytkownikowi
			list = record.getList("SklepPowiazanieUz");
			for (int i = 0; i < list.size(); i++) {
				DataRecord x = (DataRecord) list.get(i);
				ShopUserLink a = new ShopUserLink(x);
				a.setShopId(r.getShopId());
				a.save(true, conn, false);
				assoc.remove(a.getKey());
			}
			Iterator iterator = assoc.keySet().iterator();
			while (iterator.hasNext()) {
				ShopUserLink a = (ShopUserLink) assoc.get(iterator.next());
				ShopUserLink.deleteLink(conn, r.getShopId(), r.getUserId(), a.getId().intValue(), a.getKind()
						.intValue(), false);
			}
			// Zasoby
			if (record.hasField("SklepZasob") && ShopResource.isInitialized()) {
				list = record.getList("SklepZasob");
				for (int i = 0; i < list.size(); i++) {
					DataRecord x = (DataRecord) list.get(i);
					ShopResource y = new ShopResource(x);
					y.setShopId(r.getShopId());
					y.save(true, conn, false);
					resources.remove(y.getKey());
				}
				iterator = resources.keySet().iterator();
				while (iterator.hasNext()) {
					ShopResource r1 = (ShopResource) resources.get(iterator.next());
					ShopResource.deleteRecord(conn, r.getShopId(), r1.getTableId().intValue(), r1.getId().intValue(),
							r1.getType(), false);
				}
			}
			// Zatwierdź transakcję
			conn.commit();
		} catch (Throwable ex) {
			// Wycofaj transakcję w razie jakiegokolwiek wyjątku
			conn.rollback();
			throw new Exception(ex.getMessage(), ex);
		} finally {
			conn.close();
		}
	}

	// Replikuje panele ze sklepu
	// Parametry:
	//    shopId - identyfikator sklepu z którego przychodzą dane
	//    list   - dane paneli
	public void savePanelsFromShop(int shopId, DataRecordList list) throws Exception {
		DbConnection conn = connectionFactory.openConnection();
		ShopPanel panel = null;
		try {
			conn.begin();
			for (int i = 0; i < list.size(); i++) {
				panel = null;
				DataRecord x = (DataRecord) list.get(i);
				ShopPanel r = new ShopPanel(x);
				panel = r;
				// Identyfikatory panelu i sklepu
				Integer shopPanelId = DbValues.toInteger(x.getValue("PanelId"));
				Integer centrPanelId = getOptionalId(x, "CentrPanelId");
				Integer newShopId = getOptionalId(x, "SklepId");
				if (newShopId != null && shopMap != null)
					shopId = getStore(newShopId.intValue()).getId();
				// Uzupełnij identyfikatory panelu
				r.setPanelId(centrPanelId);
				r.setShopId(shopId);
				r.setShopPanelId(shopPanelId);
				r.setShopUserId(DbValues.toInteger(x.getValue("UzId")));
				// Zapisz dane panelu
				r.save(true, conn, false);
				// Zapisz dane parametrów panelu
				HashMap params = null;
				if (x.hasField("PanelParam")) {
					// Pobierz dotychczasowe parametry panelu
					params = new HashMap();
					ArrayList parameters = ShopPanelParam.loadByShopAndPanel(conn, shopId, r.getShopPanelId().intValue(), false);
					for (int k = 0; k < parameters.size(); k++)
						params.put(((ShopPanelParam) parameters.get(k)).getParamName().toLowerCase(), "1");
					// Zapisz wszystkie parametry przesłane ze sklepu
					DataRecordList listParam = x.getList("PanelParam");
					for (int j = 0; j < listParam.size(); j++) {
						DataRecord itemParam = (DataRecord) listParam.get(j);
						ShopPanelParam par = new ShopPanelParam(itemParam);
						par.setShopId(shopId);
						par.setShopPanelId(shopPanelId);
						par.save(true, conn, false);
						params.remove(par.getParamName().toLowerCase());
					}
				}
				// Usuń z parametrów brakujące w nowych danych
				if (params != null) {
					Iterator it = params.keySet().iterator();
					while (it.hasNext())
						ShopPanelParam.deleteParam(conn, shopId, shopPanelId.intValue(), (String) it.next(), false);
				}
			}
			conn.commit();
		} catch (Throwable e) {
			conn.rollback();
			String s = "[TKK1Db.zapiszPanelZeSklepu] ";
			if (panel != null) {
				s += " SklepId=" + panel.getShopId();
				s += " SklepPanelId=" + panel.getShopPanelId();
			}
			s += "\r\n" + e.getMessage();
			throw new Exception(s, e);
		} finally {
			conn.close();
		}
	}

		// Czy kontrahenta ze sklepu przypisać do domyślnego kontrahenta stałych klientów
		private boolean shouldUseDefaultContractor(String kodKarty, int dostawca, int producent, int czyKartaLoj) {
			boolean result = false;
			if (settings.getStableClientsReplicationMode() > 0)
				if ((kodKarty.length() > 0 || czyKartaLoj == 1) && dostawca == 0 && producent == 0)
					result = true;
			return result;
		}

		// Czy znacznik połączenia jest jednym z dwóch obsługiwanych kodów
		private boolean hasCentralGoodsLink() {
			if (connectionTag.equalsIgnoreCase("M33019C9A4") || connectionTag.equalsIgnoreCase("M33014C1O7"))
				return true;
			return false;
		}

		private boolean isContractorRange(int fieldId) {
			// Zakres Lp. 1-6
			if (fieldId >= 1 && fieldId <= 6)
				return true;
			// Zakres Lp. 88-95
			if (fieldId >= 88 && fieldId <= 95)
				return true;
			// Zakres Lp. 145-154
			if (fieldId >= 145 && fieldId <= 154)
				return true;
			// Zakres Lp. 188-194
			if (fieldId >= 188 && fieldId <= 194)
				return true;
			return false;
		}

		private boolean isPaymentRange(int fieldId) {
			// Zakres Lp. 157-174
			if (fieldId >= 157 && fieldId <= 174)
				return true;
			return false;
		}

		private DataRecord clearSupplierData(DataRecord card) {
			DataRecord result = card;
			try {
				boolean isSupplier = false;
				if (card.hasColumn("Dostawca") && card.getInteger("Dostawca").intValue() == 1)
					isSupplier = true;
				else if (card.hasColumn("KontrDostawca") && card.getInteger("KontrDostawca").intValue() == 1)
					isSupplier = true;
				if (!isSupplier)
					return result;
				// Dla tego numeru NIP dane dostawcy pozostają bez zmian
				if (card.getString("Nip").replaceAll("[^0-9]", "").equalsIgnoreCase("5220002860"))
					return result;
				// Zastąp dane dostawcy danymi zastępczymi
				ResultMap map = DbValues.asResultMap(card);
				map.put("Bank", "");
				map.put("EMail", "");
				map.put("Fax", "");
				map.put("KodKontr", "");
				map.put("KodKraju", "");
				map.put("Konto", "");
				map.put("NaPrzelewie1", "");
				map.put("NaPrzelewie2", "");
				map.put("Nip", "1111111111");
				map.put("Skrot", "");
				map.put("Telefon", "");
				map.put("Kod", "");
				map.put("Miasto", "");
				map.put("Ulica", "");
				map.put("NrDomu", "");
				map.put("NrLokalu", "");
				map.put("Poczta", "");
				map.put("RabatDost", BigDecimal.ZERO);
				map.put("RabatOdb", BigDecimal.ZERO);
				map.put("NrAnalityki", "");
				map.put("TermPlatDost", Integer.valueOf(0));
				map.put("TermPlatOdb", Integer.valueOf(0));
				map.put("Nazwa", "Dostawca");
				result = map;
			} catch (Throwable e) {
				logger.log(Level.SEVERE, "czyscDaneDostawcy " + e.getMessage(), e);
			}
			return result;
		}

		private void clearClientData(ShopContractorHistory card) {
			card.setBank("");
			card.setEmail("");
			card.setFax("");
			card.setPostalCode("");
			card.setAccount("");
			card.setCity("");
			card.setMunicipality("");
			card.setCounty("");
			card.setPostOffice("");
			card.setVoivodeship("");
			card.setTaxId("");
			card.setPhone("");
			card.setStreet("");
			card.setName("Staly klient nr " + card.getContractorId());
			card.setFirstName("");
			card.setLastName("");
			card.setGln("");
			card.setHouseNumber("");
			card.setApartmentNumber("");
			card.setBdoNumber("");
			card.setEoriNumber("");
		}

		private void clearClientRecord(StoreContractor x) {
			x.setBank("");
			x.setEmail("");
			x.setFax("");
			x.setCode("");
			x.setAccount("");
			x.setCity("");
			x.setPaymentName1("");
			x.setPaymentName2("");
			x.setNip("");
			x.setShortName("");
			x.setPhone("");
			x.setStreet("");
			x.setName("Staly klient nr " + x.getCardCode());
		}

		private void clearContractorData(Kontrahent a) {
			a.setBank("");
			a.setEmail("");
			a.setFax("");
			a.setAccount("");
			a.setPaymentName("");
			a.setCity("");
			a.setStreet("");
			a.setPhone("");
			a.setPostalCode("");
			a.setNip("");
			a.setShortName("");
			a.setBdoNumber("");
			a.setName("Staly klient nr " + a.getContractorId());
		}

	private Integer findOrCreateContractor(DbConnection conn, DataRecord record) throws Exception {
		Integer result = null;
		// Pobierz identyfikator kontrahenta w centrali
		int kontrIdCentr = -1;
		if (record.hasField("CentrKontrId") && record.getValue("CentrKontrId") != null)
			kontrIdCentr = DbValues.toInteger(record.getValue("CentrKontrId"));
		if (kontrIdCentr != -1)
			result = Kontrahent.findById(conn, kontrIdCentr, false);
		// W trybie bez tworzenia kontrahentów nie szukaj dalej
		if (settings.getCustomerLinkMode() == ConfigMode.NieTworzyc)
			return result;
		// Inne warunki powodujące przerwanie dalszego przetwarzania
		Integer kontrId = DbValues.toInteger(record.getValue("KontrId"));
		if (record.hasField("Osoba") && record.getValue("Osoba") != null)
			if (record.getInteger("Osoba").intValue() == -1)
				return result;
		// Zbadaj, czy mamy dostęp do aktywnej karty
		boolean activeCardPriv = false;
		if (record.hasField("KartyLoj") && record.getList("KartyLoj").size() > 0) {
			DataRecordList list = record.getList("KartyLoj");
			for (int m = 0; m < list.size(); m++) {
				DataRecord dx = (DataRecord) list.get(m);
				if (dx.getInteger("KontoAktywne").intValue() != 0) {
					activeCardPriv = true;
					break;
				}
			}
		} else {
			if (record.hasField("KodKarty") && record.getString("KodKarty").length() > 0)
				activeCardPriv = true;
		}
		// Sklep ograniczający wyszukiwanie kontrahenta
		Integer shopId = null;
		if (!settings.linksKthToOne())
			shopId = currentShop.getId();
		// Dane karty i rodzaju kontrahenta
		String kodKarty = "";
		int rodzajSklep = 0;
		int sklepWlasny = 0;
		if (record.hasField("KodKarty"))
			kodKarty = record.getString("KodKarty");
		int dostawca = record.getInteger("Dostawca");
		int producent = record.getInteger("Producent");
		int czyKartaLoj = 0;
		if (record.hasField("CzyKartaLoj"))
			czyKartaLoj = record.getInteger("CzyKartaLoj");
		// Stałych klientów przypisz do kontrahenta wskazanego w ustawieniach
		if (result == null)
			if (shouldUseDefaultContractor(kodKarty, dostawca, producent, czyKartaLoj))
				result = Kontrahent.findById(conn, settings.getStableClientsReplicationMode(), false);
		// Jeśli trzeba, to zastosuj test na poprawny numer NIP
		String nip = record.getString("Nip").replaceAll("[^0-9]", "");
		if (settings.replicatesCustomerValidNipOnly())
			if (nip.length() < 10)
				nip = "";
		// Znajdź wpierw kontrahenta posługując się numerem nip
		if (result == null)
			if (nip.length() > 0) {
				result = Kontrahent.findByNip(conn, record.getString("Nip"), false, false, shopId);
				if (result == null)
					if (hasCentralGoodsLink())
						result = Kontrahent.findByNipActive(conn, record.getString("Nip"), false, false, shopId,
								record.getInteger("Aktywny").intValue() == 1);
			}
		// Szukaj kontrahenta po kartach lojalnościowych ze sklepu
		// albo po kodzie karty.
		if (result == null) {
			if (allowUpdate && record.hasField("KartyLoj") && record.getList("KartyLoj").size() > 0) {
				DataRecordList list = record.getList("KartyLoj");
				for (int m = 0; m < list.size(); m++) {
					DataRecord dx = (DataRecord) list.get(m);
					if (Card.isValidOn(dx, DateUtils.today())) {
						Integer cardId = Card.findCardId(conn, dx.getString("KodKarty"), DateUtils.today(), DateUtils.today(), true, false);
						if (cardId != null) {
							result = Account.findById(conn, Card.findById(conn, cardId.intValue(), false).getAccountId().intValue(), false).getContractorId();
							if (result != null && shopId != null) {
								Integer kontrSkojNSId = Kontrahent.findLinked(conn, shopId, result, false);
								if (kontrSkojNSId != null && !kontrSkojNSId.equals(kontrId))
									result = null;
							}
						}
						if (result != null)
							break;
					}
				}
			} else if (record.hasField("KodKarty") && record.getString("KodKarty").length() > 0)
				result = Kontrahent.findByCardCode(conn, record.getString("KodKarty"), false, false, shopId);
		}
		// Bez aktywnej karty szukaj po nazwie
		if (!activeCardPriv && result == null && record.hasField("Nazwa") && record.getString("Nazwa").length() > 0)
			result = Kontrahent.findByName(conn, record.getString("Nazwa"), false, false, shopId);
		// Jeśli znaleziony kontrahent jest w sklepie powiązany z innym kontrahentem,
		// to go odrzuć
		if (allowUpdate)
			if (result != null && result.intValue() != kontrIdCentr)
				if (activeCardPriv || Kontrahent.hasContractorLink(conn, result, false)) {
					Integer kontrSkojId = Kontrahent.findLinked(conn, currentShop.getId(), result, false);
					if (kontrSkojId != null && !kontrSkojId.equals(kontrId))
						result = null;
				}
		// Sprawdź czy nie ma przypadkiem kontrahenta po powiązaniu
		// pomocniczym
		if (result == null) {
			Integer linkedContractorId = StoreContractor.findContractorId(conn, shopId, kontrId, false);
			if (linkedContractorId != null)
				result = linkedContractorId;
		}
		// Załóż (jeśli to trzeba) nowego kontrahenta
		if (result == null) {
			if (settings.getCustomerLinkMode() == ConfigMode.ZIstniejacymiLubZakladacNowe) {
				try {
					Kontrahent a = new Kontrahent(record);
					a.setCentrId((Integer) null);
					if (shouldUseDefaultContractor(kodKarty, dostawca, producent, czyKartaLoj))
						clearContractorData(a);
					a.setCountryId((Integer) null);
					if (record.hasField("KodKraju") && StoreContractor.isCountryCodeEnabled()) {
						CountryInfo country = CountryInfo.findByCode(conn, record.getString("KodKraju"), false);
						if (country != null)
							a.setCountryId(country.getId());
					}
					a.save(false, conn, false);
					result = a.getId();
					// Przepisz opisy podmiotu ze sklepu
					if (record.hasField("KontrOpis")) {
						DataRecordList list = record.getList("KontrOpis");
						for (int n = 0; n < list.size(); n++) {
							DataRecord x = (DataRecord) list.get(n);
							KontrOpis opis = new KontrOpis(x);
							// Znaczniki płatnika
							if (opis.getType() == AttributeKind.znkoOdbPlatnik.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							if (opis.getType() == AttributeKind.znkoDostPlatnik.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							if (opis.getType() >= AttributeKind.znkoMinKontrOpisDaneAdresowe.getValue()
									&& opis.getType() <= AttributeKind.znkoMaxKontrOpisDaneAdresowe.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							// Znaczniki czynnego podatnika
							if (opis.getType() == AttributeKind.znkoCzynnyPodatnikNonUE.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							if (opis.getType() == AttributeKind.znkoCzynnyPodatnikUE.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							if (opis.getType() == AttributeKind.znkoCzynnyPodatnikVat.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
						}
					}
					if (StoreContractorPersonType.isTableExists())
						if (record.hasField("KthTypOs"))
							if (record.getValue("KthTypOs") != null) {
								DataRecordList list = record.getList("KthTypOs");
								for (int n = 0; n < list.size(); n++) {
									DataRecord x = (DataRecord) list.get(n);
									KthTypOs kth = new KthTypOs(x);
									kth.setContractorId(result);
									ShopOsType shop = ShopOsType.loadByKey(conn, currentShop.getId().intValue(),
											DbValues.toInteger(x.getValue("TypOsId")), false);
									if (shop != null)
										if (shop.getOsId() != null) {
											kth.setOsId(shop.getOsId());
											kth.save(true, conn, false);
										}
								}
							}
					// Przepisz dane o koncie bankowym
					if (ShopBankAccountContractor.isLoaded() && record.hasField("KontoBankoweKontr") && BankFeature.isEnabled()) {
						if (record.hasColumn("TabBanki")) {
							DataRecordList kontoBankowe = record.getList("KontoBankoweKontr");
							DataRecordList tabBanki = record.getList("TabBanki");
							// Zapamiętaj listę banków wraz ze znalezionymi odpowiednikami na docelowym serwerze
							HashMap bankIdMap = new HashMap();
							for (int i = 0; i < tabBanki.size(); i++) {
								// Zaciągnij właściwości banku przesłane ze sklepu
								BankFeature sklepowyBank = new BankFeature((DataRecord) tabBanki.get(i));
								if (sklepowyBank.getCode() == null || (sklepowyBank.getCode() != null && (sklepowyBank.getCode().isEmpty() || sklepowyBank.getCode().equalsIgnoreCase("0")))) {
									// Bank bez kodu: użyj przesłanego identyfikatora banku
									if (sklepowyBank.getBankId() != null)
										bankIdMap.put(sklepowyBank.getId(), sklepowyBank.getBankId());
								} else {
									// Zbadaj czy przesłanego banku nie ma na docelowym serwerze
									Integer targetBankId = BankFeature.findByCode(conn, sklepowyBank.getCode(),
											false);
									if (targetBankId == null) {
										Integer originalBankId = sklepowyBank.getId();
										// Przypisz bankowi nowy identyfikator i zapisz go na docelowym serwerze
										sklepowyBank.setId(null);
										sklepowyBank.save(true, conn, false);
										bankIdMap.put(originalBankId, sklepowyBank.getId());
									} else
										bankIdMap.put(sklepowyBank.getId(), targetBankId);
								}
							}
							// Zapisz konta bankowe przesłane ze sklepu
							for (int i = 0; i < kontoBankowe.size(); i++) {
								DataRecord tbk = (DataRecord) kontoBankowe.get(i);
								BankAccountRecord bk = new BankAccountRecord(tbk);
								bk.setId((Integer) null);
								bk.setContractorId(result);
								bk.setAccountNumber(null);
								bk.setIban(null);
								bk.setCurrencyId(null);
								bk.setBankId(null);
								// Waluta konta
								if (tbk.getValue("CentrWalId") != null)
									bk.setCurrencyId(Integer.valueOf(DbValues.toInteger(tbk.getValue("CentrWalId"))));
								// Bank konta według zapamiętanej mapy banków
								if (tbk.getValue("BankId") != null)
									bk.setBankId((Integer) bankIdMap.get(Integer.valueOf(DbValues.toInteger(tbk.getValue("BankId")))));
								bk.save(true, conn, false);
							}
						}
					}
				} catch (DbException ex) {
					logger.log(Level.SEVERE, errorPrefix() + ex.getMessage(), ex);
				}
			}
		}
		return (result);
	}

}
