/*
 * Converts between CommandType values and the textual command names used in requests, and builds
 * and reads the records that carry a call, its result and any remote exception. getCommandName
 * turns a type into its name, and parseCommand turns a received name back into a type without
 * regard to case. A new command has to be added to both tables, or one direction of the round trip
 * throws. createFunctionCall starts a request record, readResult and getParams read a response,
 * and toStruct with rethrowRemoteException move an exception's message and cause messages through
 * a Message string and a Cause list. md5Hash returns a hex digest of a prefix joined to the data.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class: CommandNames
 * Stale i metody wykorzystywane przy parsowaniu standardowych zadan
 * pozyskiwania informacji w AppServerze
 */
public class CommandNames {
	/**
	 * Public, static and not final, so one value is shared by every reader in the process and any
	 * code can reassign it; a reassignment is seen by all later readers.
	 */
	public static String certificateKeyword = "CertyfikatyDlaSerweraCentraliSklepow";

	/**
	 * Fetches the lookup from AppContext on every call and caches nothing here, so callers always
	 * get whatever the context holds at that moment.
	 */
	public static DictionaryLookup getConnection() {
		return AppContext.getDictionaryLookup();
	}

	/**
	 * This getter and the two after it return fixed string literals, so every call yields an equal
	 * value, and it is the same interned instance each time.
	 */
	public static String getStoreChainServerName() {
		return "StoreChainServer";
	}

	public static String getRemoteDataSourceName() {
		return "RemoteDataSource";
	}
	public static String getScServerName() {
		return "NovitusScServer";
	}

	/**
	 * Method: getCommandName
	 * Pobiera nazwy rozkazow
	 * 
	 * @param commandType type: CommandType
	 * @return type: String
	 */
	public static String getCommandName(CommandType commandType) throws ServiceException {
		// A switch on a null enum reference throws NullPointerException before any case is tried.
		// Most branches build a fresh String, so callers must compare results with equals rather
		// than ==.
		switch (commandType) {
		case dataExchangeObject:
			return new String("DataExchangeObject");
		case readProductStock:
			return new String("ReadProductStock");
		case readAllProductStock:
			return new String("ReadAllProductStock");
		case echo:
			return new String("Echo");
		case readMW:
			return new String("ReadMW");
		case notifySavedDocument:
			return new String("NotifySavedDocument");
		case saveDocument:
			return new String("SaveDocument");
		case readBarcodeFormats:
			return new String("ReadBarcodeFormats");
		case readCategories:
			return new String("ReadCategories");
		case readCurrencies:
			return new String("ReadCurrencies");
		case readCurrencyRates:
			return new String("ReadCurrencyRates");
		case readCustomersByTime:
			return new String("ReadCustomersByTime");
		// The name begins with a lowercase letter, unlike most here; parseCommand ignores case, so
		// sending this text still parses back to the same constant.
		case readCustomersByTimeByTypePaczka:
			return new String("readCustomersByTimeByTypePaczka");
		case readCustomersByTimePaczka:
			return new String("ReadCustomersByTimePaczka");
		case readCustomerCardFormats:
			return new String("ReadCustomerCardFormats");
		case readDiscountLevel:
			return new String("ReadDiscountLevel");
		case readDocNumberFormats:
			return new String("ReadDocNumberFormats");
		case readOperators:
			return new String("ReadOperators");
		case readProfiles:
			return new String("ReadProfiles");
		case readPaymentForms:
			return new String("ReadPaymentForms");
		case readPricePlanProducts:
			return new String("ReadPricePlanProducts");
		case readProductGroups:
			return new String("ReadProductGroups");
		case readShopInfo:
			return new String("ReadShopInfo");
		case readCompanyInfo:
			return new String("readCompanyInfo");
		case isAllDocsOneCommentList:
			return new String("IsAllDocsOneCommentList");
		case readCommentForDoc:
			return new String("ReadCommentForDoc");
		case readDataForGastroSet:
			return new String("ReadDataForGastroSet");
		case readCommentsForPayIn:
			return new String("ReadCommentsForPayIn");
		case readCommentsForPayOut:
			return new String("ReadCommentsForPayOut");
		case readCommentsForInvoiceForReceipt:
			return new String("ReadCommentsForInvoiceForReceipt");
		case readCommentsForReceiptRefund:
			return new String("ReadCommentsForReceiptRefund");
		case readCommentsForInternalDeliveryCorrection:
			return new String("ReadCommentsForInternalDeliveryCorrection");
		case readCommentsForDomesticRelease:
			return new String("ReadCommentsForDomesticRelease");
		case readUnitNames:
			return new String("ReadUnitNames");
		case readVatRates:
			return new String("ReadVatRates");
		case getInfoAllocateProductGroupOnPos:
			return new String("GetInfoAllocateProductGroupOnPos");
		case readFormulaPatterns:
			return new String("ReadFormulaPatterns");
		case readProductShiftPatterns:
			return new String("readProductShiftPatterns");
		case readPos:
			return new String("ReadPos");
		case readProductsByAsort:
			return new String("ReadProductsByAsort");
		case readProductsByTime:
			return new String("ReadProductsByTime");
		case readProductsByTimePaczka:
			return new String("ReadProductsByTimePaczka");
		case readProductsToDeleteByAsort:
			return new String("ReadProductsToDeleteByAsort");
		case readRulesDiscountLoyaltySystem:
			return new String("ReadRulesDiscountLoyaltySystem");
		case sendCorrectionFormula:
			return new String("SendCorrectionFormula");
		case sendDailyFiscalReport:
			return new String("SendDailyFiscalReport");
		// This branch returns the literal itself rather than a new String; the text is equal
		// either way, so only identity comparisons would see a difference.
		case sendDomesticRelease:
			return "SendDomesticRelease";
		case sendExternalRelease:
			return new String("SendExternalRelease");
		case sendFormula:
			return new String("SendFormula");
		case sendInvoice:
			return new String("SendInvoice");
		case sendReceipt:
			return new String("SendReceipt");
		case sendStanStacji:
			return new String("SendStanStacji");
		case sendReceiptBill:
			return new String("SendReceiptBill");
		case sendReceiptRefund:
			return new String("SendReceiptRefund");
		case sendServiceReceipt:
			return new String("SendServiceReceipt");
		case sendShiftClearingDoc:
			return new String("SendShiftClearingDoc");
		case signalPosPremiumExportCompleted:
			return new String("SignalPosPremiumExportCompleted");
		case startDbxSessionAsPrinter:
			return new String("StartDbxSessionAsPrinter");
		case stopDbxSession:
			return new String("StopDbxSession");
		case readServiceReceiptsOnMarketDb:
			return new String("ReadServiceReceiptsOnMarketDb");
		case sendExternalDelivery:
			return new String("SendExternalDelivery");
		// From here on several names are written with a lowercase first letter; matching in
		// parseCommand is case-insensitive, so the capitalisation of the returned text does not
		// affect parsing.
		case sendInternalDelivery:
			return new String("sendInternalDelivery");
		case sendInternalDeliveryCorrection:
			return new String("sendInternalDeliveryCorrection");
		case sendWaste:
			return new String("sendWaste");
		case sendInventory:
			return new String("sendInventory");
		case sendInternalIssue:
			return new String("sendInternalIssue");
		case sendExternalIssue:
			return new String("sendExternalIssue");
		case sendObrotOpakowaniami:
			return new String("sendObrotOpakowaniami");
		case sendReclamation:
			return new String("sendReclamation");
		case sendZamowienieWewnetrzne:
			return new String("sendZamowienieWewnetrzne");
		case sendExternalDeliveryCorrection:
			return new String("sendExternalDeliveryCorrection");
		case getExternalDeliveryCorrection:
			return new String("getExternalDeliveryCorrection");
		case readConfigParamsForPos:
			return new String("ReadConfigParamsForPos");
		case readPointsRuleLoyaltySystem:
			return new String("ReadPointsRuleLoyaltySystem");
		case readWebRulesDiscountLoyaltySystem:
			return new String("readWebRulesDiscountLoyaltySystem");
		case sendCustomer:
			return new String("SendCustomer");
		case sendProduct:
			return new String("SendProduct");
		case readNotatki:
			return new String("ReadNotatki");
		case writeNotatki:
			return new String("WriteNotatki");
		case sendZwrotDoDostawcy:
			return new String("sendZwrotDoDostawcy");
		case sendPrzesuniecieTowarowPrzecenionych:
			return new String("sendPrzesuniecieTowarowPrzecenionych");
		case sendVignetteDoc:
			return new String("SendVignetteDoc");
		case sendOperator:
			return new String("SendOperator");
		case readCustomerSaleLimitInfo:
			return new String("ReadCustomerSaleLimitInfo");
		case sendFifo:
			return new String("SendFifo");
		case sendLotClear:
			return new String("SendLotClear");
		case sendLotStore:
			return new String("SendLotStore");
		case sendZamowienieZewnetrzne:
			return new String("sendZamowienieZewnetrzne");
		case documentCounterIncAndRead:
			return new String("documentCounterIncAndRead");
		case documentCounterRead:
			return new String("documentCounterRead");
		case quantityIsAvailable:
			return new String("quantityIsAvailable");
		case quantityLock:
			return new String("quantityLock");
		case quantityRead:
			return new String("quantityRead");
		case quantityRemove:
			return new String("quantityRemove");
		case quantityRemoveLocked:
			return new String("quantityRemoveLocked");
		case quantityUnlock:
			return new String("quantityUnlock");
		case readAirportData:
			return new String("ReadAirportData");
		case sendReceiptRefundInvoice:
			return new String("SendReceiptRefundInvoice");
		// The returned text does not follow the constant's name: mmBlockDocumentToEdit yields
		// "BlockDocumentToEdit", and parseCommand maps that text back to this constant.
		case mmBlockDocumentToEdit:
			return new String("BlockDocumentToEdit");
		case sendExceptionTab:
			return new String("SendExceptionTab");
		case sendAndReadTime:
			return new String("SendAndReadTime");
		case readCashOutForLatestShift:
			return new String("ReadCashOutForLatestShift");
		case getPartieTowaru:
			return new String("GetPartieTowaru");
		case isInventoryLotCleared:
			return new String("IsInventoryLotCleared");
		case readMMDocParam:
			return new String("readMMDocParam");
		case readImagesForConfig:
			return new String("readImagesForConfig");
		case readLotProfiles:
			return new String("readLotProfiles");
		case readKsefParams:
			return new String("readKsefParams");
		case checkIsSendedDocToKsefAndLockDoc:
			return new String("checkIsSendedDocToKsefAndLockDoc");
		case sendMonitoringTypeDef:
			return new String("sendMonitoringTypeDef");
		case sendMonitoringOperation:
			return new String("sendMonitoringOperation");
		case sendMonitoringValChange:
			return new String("sendMonitoringValChange");
		case sendPartClearingDoc:
			return new String("SendPartClearingDoc");
		case readConfigParams:
			return new String("readConfigParams");
		case readReceipt:
			return new String("readReceipt");
		case findDocuments:
			return new String("findDocuments");
		case readDocument:
			return new String("readDocument");
		case readCustomerAccount:
			return new String("readCustomerAccount");
		case sendPosDbUUID:
			return new String("sendPosDbUUID");
		case rcpEventSend:
			return new String("rcpEventSend");
		case clPosLoginRequest:
			return new String("clPosLoginRequest");
		case clPosRegister:
			return new String("clPosRegister");
		case clPosUnRegister:
			return new String("clPosUnRegister");
		case clPosInitExchangeSession:
			return new String("clPosInitExchangeSession");
		case initDbVatRate:
			return new String("initDbVatRate");
		case initDbUnitName:
			return new String("initDbUnitName");
		case initDbRegula:
			return new String("initDbRegula");
		case initDbCurrency:
			return new String("initDbCurrency");
		case initDbPaymentForm:
			return new String("initDbPaymentForm");
		case initDbBarcodeFormat:
			return new String("initDbBarcodeFormat");
		case initDbProductGroup:
			return new String("initDbProductGroup");
		case localParamWrite:
			return new String("localParamWrite");
		case localParamRead:
			return new String("localParamRead");
		case initDbProductGroupTree:
			return new String("initDbProductGroupTree");
		case readReceiptFooter:
			return new String("readReceiptFooter");
		case clPosVerifyConnect:
			return new String("clPosVerifyConnect");
		case clPosStartDataExchange:
			return new String("clPosStartDataExchange");
		case readMinimarketDok:
			return new String("readMinimarketDok");
		case readInternalOrderFromCustomer:
			return new String("readInternalOrderFromCustomer");
		case readMinimarketPozDok:
			return new String("readMinimarketPozDok");
		case readWojewodztwa:
			return new String("readWojewodztwa");
		case readPowodyKorekt:
			return new String("readPowodyKorekt");
		case readKraje:
			return new String("readKraje");
		case readCategoryGroups:
			return new String("readCategoryGroups");
		case sendInvoiceVAT:
			return new String("sendInvoiceVAT");
		case initDbGastroSet:
			return new String("initDbGastroSet");
		case sendEKopiaRaportuFiskalnego:
			return new String("SendEKopiaRaportuFiskalnego");
		case deleteEKopieRaportuFiskalnego:
			return new String("DeleteEKopieRaportuFiskalnego");
		case initDbCustomerCardFormat:
			return new String("initDbCustomerCardFormat");
		case initDbDiscountLevel:
			return new String("initDbDiscountLevel");
		case readBarcode:
			return new String("readBarcode");
		case readConsent:
			return new String("readConsent");
		case readPersonType:
			return new String("readPersonType");
		case readConsentStatus:
			return new String("readConsentStatus");
		case readKomplety:
			return new String("readKomplety");
		case readArticle:
			return new String("readArticle");
		case zapiszDokument:
			return new String("zapiszDokument");
		case readMagazyny:
			return new String("readMagazyny");
		case readDefinicjeKodu:
			return new String("readDefinicjeKodu");
		case readBanks:
			return new String("readBanks");
		case readFakturaDoZwrotu:
			return new String("readFakturaDoZwrotu");
		case odczytajDokumenty:
			return new String("odczytajDokumenty");
		case aktualizujDokument:
			return new String("aktualizujDokument");
		case readHeadersDocument:
			return new String("readHeadersDocument");
		case checkExistsDocuments:
			return new String("checkExistsDocuments");
		case readFrazy:
			return new String("readFrazy");
		case initDbFrazy:
			return new String("initDbFrazy");
		case insertTekstPozForInvToRecPPrem:
			return new String("insertTekstPozForInvToRecPPrem");
		case readCategoriesPaczka:
			return new String("readCategoriesPaczka");
		case sendKorektaWZ:
			return new String("sendKorektaWZ");
		case sendZwrotOdbDoFaktury:
			return new String("sendZwrotOdbDoFaktury");
		case sendFakturaKorygujacaVAT:
			return new String("sendFakturaKorygujacaVAT");
		case readKursEuroWgAsortymentow:
			return new String("readKursEuroWgAsortymentow");
		case getLastInvoiceCorrectionIdForInvoice:
			return new String("getLastInvoiceCorrectionIdForInvoice");
		case readFirstInvIdForInvoiceCorr:
			return new String("readFirstInvIdForInvoiceCorr");
		case readMiastaPaczka:
			return new String("ReadMiastaPaczka");
		case readUlicePaczka:
			return new String("ReadUlicePaczka");
		case sendMiasto:
			return new String("SendMiasto");
		case sendUlica:
			return new String("SendUlica");
		case readStopkaDok:
			return new String("readStopkaDok");
		case readHistoriaKontrahentaByTimePaczka:
			return new String("readHistoriaKontrahentaByTimePaczka");
		case readStanyTowarowByTimePaczka:
			return new String("readStanyTowarowByTimePaczka");
		case readIlosciDostawIZwrotow:
			return new String("readIlosciDostawIZwrotow");
		case readTargetyISprzedaz:
			return new String("readTargetyISprzedaz");
		// Reached by any CommandType value without a case above. Adding an enum constant without
		// adding a case here makes getCommandName throw ServiceException for it.
		default:
			throw new ServiceException("Nieprawidłowy typ rozkazu");
		}
	}

	/**
	 * Method: parseCommand
	 * Metoda ma za zadanie przetworzenie nazwy rozkazu i jesli ta zostanie
	 * rozpoznana to zwraca odpowiadajacy jej typ, w przeciwnym razie rzuca wyjatek
	 * 
	 * @param command type: String
	 * @return type: CommandType
	 */
	public static CommandType parseCommand(String command) throws CommandException {
		// Each test compares the whole string, ignoring case, and the first match returns. A null
		// command throws NullPointerException at this first comparison. A name that matches no
		// test reaches the CommandException at the end after every comparison has been tried.
		if (command.compareToIgnoreCase("DataExchangeObject") == 0)
			return CommandType.dataExchangeObject;

		// Example: "readproductstock" fails the test above because compareToIgnoreCase returns a
		// nonzero value for "DataExchangeObject", then matches here and returns readProductStock.
		if (command.compareToIgnoreCase("ReadProductStock") == 0)
			return CommandType.readProductStock;

		if (command.compareToIgnoreCase("ReadAllProductStock") == 0)
			return CommandType.readAllProductStock;

		if (command.compareToIgnoreCase("Echo") == 0)
			return CommandType.echo;

		if (command.compareToIgnoreCase("ReadMW") == 0)
			return CommandType.readMW;

		if (command.compareToIgnoreCase("NotifySavedDocument") == 0)
			return CommandType.notifySavedDocument;

		if (command.compareToIgnoreCase("SaveDocument") == 0)
			return CommandType.saveDocument;

		// From here the tests switch from compareToIgnoreCase == 0 to equalsIgnoreCase; for these
		// ASCII names both accept exactly the same inputs.
		if (command.equalsIgnoreCase("ReadBarcodeFormats"))
			return CommandType.readBarcodeFormats;

		if (command.equalsIgnoreCase("ReadCategories"))
			return CommandType.readCategories;

		if (command.equalsIgnoreCase("ReadCurrencies"))
			return CommandType.readCurrencies;

		if (command.equalsIgnoreCase("ReadCurrencyRates"))
			return CommandType.readCurrencyRates;

		// Only whole-string equality is tested, not prefixes, so "ReadCustomersByTime" does not
		// catch the longer names that follow; "READCUSTOMERSBYTIMEPACZKA" passes this test and the
		// next one, and only the test after those matches it.
		if (command.equalsIgnoreCase("ReadCustomersByTime"))
			return CommandType.readCustomersByTime;

		if(command.equalsIgnoreCase("readCustomersByTimeByTypePaczka"))
			return CommandType.readCustomersByTimeByTypePaczka;
		
		if (command.equalsIgnoreCase("ReadCustomersByTimePaczka"))
			return CommandType.readCustomersByTimePaczka;

		if (command.equalsIgnoreCase("ReadCustomerCardFormats"))
			return CommandType.readCustomerCardFormats;

		if (command.equalsIgnoreCase("ReadDiscountLevel"))
			return CommandType.readDiscountLevel;

		if (command.equalsIgnoreCase("ReadDocNumberFormats"))
			return CommandType.readDocNumberFormats;

		if (command.equalsIgnoreCase("ReadOperators"))
			return CommandType.readOperators;

		if (command.equalsIgnoreCase("ReadProfiles"))
			return CommandType.readProfiles;

		if (command.equalsIgnoreCase("ReadPaymentForms"))
			return CommandType.readPaymentForms;

		if (command.equalsIgnoreCase("ReadPricePlanProducts"))
			return CommandType.readPricePlanProducts;

		if (command.equalsIgnoreCase("ReadProductGroups"))
			return CommandType.readProductGroups;

		if (command.equalsIgnoreCase("ReadShopInfo"))
			return CommandType.readShopInfo;
		
		if (command.equalsIgnoreCase("readCompanyInfo"))
			return CommandType.readCompanyInfo;

		if (command.equalsIgnoreCase("IsAllDocsOneCommentList"))
			return CommandType.isAllDocsOneCommentList;

		if (command.equalsIgnoreCase("ReadCommentForDoc"))
			return CommandType.readCommentForDoc;
		
		if (command.equalsIgnoreCase("ReadDataForGastroSet"))
			return CommandType.readDataForGastroSet;

		if (command.equalsIgnoreCase("ReadCommentsForPayIn"))
			return CommandType.readCommentsForPayIn;

		if (command.equalsIgnoreCase("ReadCommentsForPayOut"))
			return CommandType.readCommentsForPayOut;

		if (command.equalsIgnoreCase("ReadCommentsForInvoiceForReceipt"))
			return CommandType.readCommentsForInvoiceForReceipt;

		if (command.equalsIgnoreCase("ReadCommentsForReceiptRefund"))
			return CommandType.readCommentsForReceiptRefund;

		if (command.equalsIgnoreCase("ReadCommentsForInternalDeliveryCorrection"))
			return CommandType.readCommentsForInternalDeliveryCorrection;

		if (command.equalsIgnoreCase("ReadCommentsForDomesticRelease"))
			return CommandType.readCommentsForDomesticRelease;

		if (command.equalsIgnoreCase("ReadUnitNames"))
			return CommandType.readUnitNames;

		if (command.equalsIgnoreCase("ReadVatRates"))
			return CommandType.readVatRates;

		if (command.equalsIgnoreCase("GetInfoAllocateProductGroupOnPos"))
			return CommandType.getInfoAllocateProductGroupOnPos;

		if (command.equalsIgnoreCase("ReadFormulaPatterns"))
			return CommandType.readFormulaPatterns;
		
		if (command.equalsIgnoreCase("ReadProductShiftPatterns"))
			return CommandType.readProductShiftPatterns;

		if (command.equalsIgnoreCase("ReadPos"))
			return CommandType.readPos;

		if (command.equalsIgnoreCase("ReadProductsByAsort"))
			return CommandType.readProductsByAsort;

		if (command.equalsIgnoreCase("ReadProductsByTime"))
			return CommandType.readProductsByTime;
		
		if (command.equalsIgnoreCase("ReadProductsByTimePaczka"))
			return CommandType.readProductsByTimePaczka;

		if (command.equalsIgnoreCase("ReadProductsToDeleteByAsort"))
			return CommandType.readProductsToDeleteByAsort;

		if (command.equalsIgnoreCase("ReadRulesDiscountLoyaltySystem"))
			return CommandType.readRulesDiscountLoyaltySystem;

		if (command.equalsIgnoreCase("SendCorrectionFormula"))
			return CommandType.sendCorrectionFormula;

		if (command.equalsIgnoreCase("SendDailyFiscalReport"))
			return CommandType.sendDailyFiscalReport;

		// Here the external release is tested before the domestic one, the reverse of
		// getCommandName; since the names differ, the order of these two tests changes no result.
		if (command.equalsIgnoreCase("SendExternalRelease"))
			return CommandType.sendExternalRelease;

		if (command.equalsIgnoreCase("SendDomesticRelease"))
			return CommandType.sendDomesticRelease;

		if (command.equalsIgnoreCase("SendFormula"))
			return CommandType.sendFormula;

		if (command.equalsIgnoreCase("SendInvoice"))
			return CommandType.sendInvoice;

		if (command.equalsIgnoreCase("SendReceipt"))
			return CommandType.sendReceipt;

		if (command.equalsIgnoreCase("SendStanStacji"))
			return CommandType.sendStanStacji;

		if (command.equalsIgnoreCase("SendReceiptBill"))
			return CommandType.sendReceiptBill;

		if (command.equalsIgnoreCase("SendReceiptRefund"))
			return CommandType.sendReceiptRefund;

		if (command.equalsIgnoreCase("SendServiceReceipt"))
			return CommandType.sendServiceReceipt;

		if (command.equalsIgnoreCase("SendShiftClearingDoc"))
			return CommandType.sendShiftClearingDoc;

		if (command.equalsIgnoreCase("SignalPosPremiumExportCompleted"))
			return CommandType.signalPosPremiumExportCompleted;

		if (command.equalsIgnoreCase("StartDbxSessionAsPrinter"))
			return CommandType.startDbxSessionAsPrinter;

		if (command.equalsIgnoreCase("StopDbxSession"))
			return CommandType.stopDbxSession;

		if (command.equalsIgnoreCase("ReadServiceReceiptsOnMarketDb"))
			return CommandType.readServiceReceiptsOnMarketDb;

		if (command.equalsIgnoreCase("SendExternalDelivery"))
			return CommandType.sendExternalDelivery;

		if (command.equalsIgnoreCase("sendInternalDelivery"))
			return CommandType.sendInternalDelivery;

		if (command.equalsIgnoreCase("SendInternalDeliveryCorrection"))
			return CommandType.sendInternalDeliveryCorrection;

		if (command.equalsIgnoreCase("sendWaste"))
			return CommandType.sendWaste;

		if (command.equalsIgnoreCase("sendInventory"))
			return CommandType.sendInventory;
		
		if (command.equalsIgnoreCase("sendInternalIssue"))
			return CommandType.sendInternalIssue;

		if (command.equalsIgnoreCase("sendExternalIssue"))
			return CommandType.sendExternalIssue;

		if (command.equalsIgnoreCase("sendObrotOpakowaniami"))
			return CommandType.sendObrotOpakowaniami;

		if (command.equalsIgnoreCase("sendReclamation"))
			return CommandType.sendReclamation;

		if (command.equalsIgnoreCase("sendZamowienieWewnetrzne"))
			return CommandType.sendZamowienieWewnetrzne;

		if (command.equalsIgnoreCase("sendExternalDeliveryCorrection"))
			return CommandType.sendExternalDeliveryCorrection;
		
		if (command.equalsIgnoreCase("getExternalDeliveryCorrection"))
			return CommandType.getExternalDeliveryCorrection;

		// The tests return to compareToIgnoreCase == 0; a zero result means the strings are equal
		// ignoring case, which gives the same outcome as equalsIgnoreCase for these names.
		if (command.compareToIgnoreCase("ReadConfigParamsForPos") == 0)
			return CommandType.readConfigParamsForPos;

		if (command.compareToIgnoreCase("ReadPointsRuleLoyaltySystem") == 0)
			return CommandType.readPointsRuleLoyaltySystem;

		if (command.compareToIgnoreCase("readWebRulesDiscountLoyaltySystem") == 0)
			return CommandType.readWebRulesDiscountLoyaltySystem;

		if (command.compareToIgnoreCase("SendCustomer") == 0)
			return CommandType.sendCustomer;

		if (command.compareToIgnoreCase("SendProduct") == 0)
			return CommandType.sendProduct;

		if (command.compareToIgnoreCase("ReadNotatki") == 0)
			return CommandType.readNotatki;

		if (command.compareToIgnoreCase("WriteNotatki") == 0)
			return CommandType.writeNotatki;

		if (command.compareToIgnoreCase("sendZwrotDoDostawcy") == 0)
			return CommandType.sendZwrotDoDostawcy;

		if (command.compareToIgnoreCase("SendVignetteDoc") == 0)
			return CommandType.sendVignetteDoc;

		if (command.compareToIgnoreCase("sendPrzesuniecieTowarowPrzecenionych") == 0)
			return CommandType.sendPrzesuniecieTowarowPrzecenionych;

		if (command.compareToIgnoreCase("SendOperator") == 0)
			return CommandType.sendOperator;
		
		if (command.compareToIgnoreCase("ReadCustomerSaleLimitInfo") == 0)
			return CommandType.readCustomerSaleLimitInfo;
		
		if (command.compareToIgnoreCase("SendFifo") == 0)
			return CommandType.sendFifo;
		
		if (command.compareToIgnoreCase("SendLotClear") == 0)
			return CommandType.sendLotClear;
		
		if (command.compareToIgnoreCase("SendLotStore") == 0)
			return CommandType.sendLotStore;

		if (command.compareToIgnoreCase("sendZamowienieZewnetrzne") == 0)
			return CommandType.sendZamowienieZewnetrzne;

		if (command.compareToIgnoreCase("documentCounterIncAndRead") == 0)
			return CommandType.documentCounterIncAndRead;

		if (command.compareToIgnoreCase("documentCounterRead") == 0)
			return CommandType.documentCounterRead;

		if (command.compareToIgnoreCase("quantityIsAvailable") == 0)
			return CommandType.quantityIsAvailable;

		if (command.compareToIgnoreCase("quantityLock") == 0)
			return CommandType.quantityLock;

		if (command.compareToIgnoreCase("quantityRead") == 0)
			return CommandType.quantityRead;

		if (command.compareToIgnoreCase("quantityRemove") == 0)
			return CommandType.quantityRemove;

		if (command.compareToIgnoreCase("quantityRemoveLocked") == 0)
			return CommandType.quantityRemoveLocked;

		if (command.compareToIgnoreCase("quantityUnlock") == 0)
			return CommandType.quantityUnlock;

		if (command.compareToIgnoreCase("ReadAirportData") == 0)
			return CommandType.readAirportData;

		if (command.equalsIgnoreCase("SendReceiptRefundInvoice"))
			return CommandType.sendReceiptRefundInvoice;


		// The accepted text and the returned constant's name differ; this pairs with the
		// mmBlockDocumentToEdit case in getCommandName, which produces exactly this text.
		if (command.equalsIgnoreCase("BlockDocumentToEdit"))
			return CommandType.mmBlockDocumentToEdit;

		if (command.equalsIgnoreCase("SendExceptionTab"))
			return CommandType.sendExceptionTab;
		
		if (command.equalsIgnoreCase("SendAndReadTime"))
			return CommandType.sendAndReadTime;

		if (command.equalsIgnoreCase("ReadCashOutForLatestShift"))
			return CommandType.readCashOutForLatestShift;

		
		if(command.equalsIgnoreCase("GetPartieTowaru"))
			return CommandType.getPartieTowaru;
		
		if(command.equalsIgnoreCase("IsInventoryLotCleared"))
			return CommandType.isInventoryLotCleared;
		
		if (command.equalsIgnoreCase("readMMDocParam"))
			return CommandType.readMMDocParam;
		
		if (command.equalsIgnoreCase("ReadImagesForConfig"))
			return CommandType.readImagesForConfig;
		
		if(command.equalsIgnoreCase("readLotProfiles"))
			return CommandType.readLotProfiles;
		
		if(command.equalsIgnoreCase("readKsefParams"))
			return CommandType.readKsefParams;
		
		if(command.equalsIgnoreCase("checkIsSendedDocToKsefAndLockDoc"))
			return CommandType.checkIsSendedDocToKsefAndLockDoc;

		if (command.equalsIgnoreCase("sendMonitoringTypeDef"))
			return CommandType.sendMonitoringTypeDef;
		if (command.equalsIgnoreCase("sendMonitoringOperation"))
			return CommandType.sendMonitoringOperation;
		if (command.equalsIgnoreCase("sendMonitoringValChange"))
			return CommandType.sendMonitoringValChange;

		if(command.equalsIgnoreCase("SendPartClearingDoc")) {
			return CommandType.sendPartClearingDoc;
		}
		if (command.equalsIgnoreCase("readConfigParams")){
			return CommandType.readConfigParams;
		}
		if (command.equalsIgnoreCase("readReceipt")){
			return CommandType.readReceipt;
		}
		if (command.equalsIgnoreCase("findDocuments")){
			return CommandType.findDocuments;
		}
		if (command.equalsIgnoreCase("readDocument")){
			return CommandType.readDocument;
		}
		if (command.equalsIgnoreCase("sendPosDbUUID")){
			return CommandType.sendPosDbUUID;
		}
		if (command.equalsIgnoreCase("readCustomerAccount")){
			return CommandType.readCustomerAccount;
		}
		if (command.equalsIgnoreCase("rcpEventSend")){
			return CommandType.rcpEventSend;
		}

		if (command.equalsIgnoreCase("clPosLoginRequest")){
			return CommandType.clPosLoginRequest;
		}
		if (command.equalsIgnoreCase("clPosRegister")){
			return CommandType.clPosRegister;
		}
		if (command.equalsIgnoreCase("clPosUnRegister")){
			return CommandType.clPosUnRegister;
		}
		if (command.equalsIgnoreCase("clPosInitExchangeSession")){
			return CommandType.clPosInitExchangeSession;
		}
		if (command.equalsIgnoreCase("initDbVatRate")){
			return CommandType.initDbVatRate;
		}
		if (command.equalsIgnoreCase("initDbUnitName")){
			return CommandType.initDbUnitName;
		}
		if (command.equalsIgnoreCase("initDbRegula")) {
			return CommandType.initDbRegula;
		}
		if (command.equalsIgnoreCase("initDbCurrency")) {
			return CommandType.initDbCurrency;
		}
		if (command.equalsIgnoreCase("initDbPaymentForm")) {
			return CommandType.initDbPaymentForm;
		}
		if (command.equalsIgnoreCase("initDbBarcodeFormat")) {
			return CommandType.initDbBarcodeFormat;
		}
		if (command.equalsIgnoreCase("initDbProductGroup")) {
			return CommandType.initDbProductGroup;
		}
		if (command.equalsIgnoreCase("localParamRead")) {
			return CommandType.localParamRead;
		}
		if (command.equalsIgnoreCase("localParamWrite")){
			return CommandType.localParamWrite;
		}
		if (command.equalsIgnoreCase("initDbProductGroupTree")){
			return CommandType.initDbProductGroupTree;
		}
		if (command.equalsIgnoreCase("readReceiptFooter")){
			return CommandType.readReceiptFooter;
		}
		if (command.equalsIgnoreCase("clPosVerifyConnect")){
			return CommandType.clPosVerifyConnect;
		}
		if (command.equalsIgnoreCase("clPosStartDataExchange")){
			return CommandType.clPosStartDataExchange;
		}
		if(command.equalsIgnoreCase("readMinimarketDok"))
			return CommandType.readMinimarketDok;
		if(command.equalsIgnoreCase("readInternalOrderFromCustomer"))
			return CommandType.readInternalOrderFromCustomer;
		if(command.equalsIgnoreCase("readMinimarketPozDok"))
			return CommandType.readMinimarketPozDok;
		if(command.equalsIgnoreCase("readWojewodztwa"))
			return CommandType.readWojewodztwa;
		if(command.equalsIgnoreCase("readPowodyKorekt"))
			return CommandType.readPowodyKorekt;
		if(command.equalsIgnoreCase("readKraje"))
			return CommandType.readKraje;
		if(command.equalsIgnoreCase("readCategoryGroups"))
			return CommandType.readCategoryGroups;
		if(command.equalsIgnoreCase("sendInvoiceVAT"))
			return CommandType.sendInvoiceVAT;
		if(command.equalsIgnoreCase("initDbGastroSet"))
			return CommandType.initDbGastroSet;
		if (command.equalsIgnoreCase("SendEKopiaRaportuFiskalnego")){
			return CommandType.sendEKopiaRaportuFiskalnego;
		}
		if (command.equalsIgnoreCase("DeleteEKopieRaportuFiskalnego")){
			return CommandType.deleteEKopieRaportuFiskalnego;
		}
		if(command.equalsIgnoreCase("initDbCustomerCardFormat"))
			return CommandType.initDbCustomerCardFormat;
		if(command.equalsIgnoreCase("initDbDiscountLevel"))
			return CommandType.initDbDiscountLevel;

		if (command.equalsIgnoreCase("readBarcode"))
			return CommandType.readBarcode;
		if (command.equalsIgnoreCase("readConsent"))
			return CommandType.readConsent;
		if (command.equalsIgnoreCase("readPersonType"))
			return CommandType.readPersonType;
		if (command.equalsIgnoreCase("readConsentStatus"))
			return CommandType.readConsentStatus;
		if (command.equalsIgnoreCase("readKomplety"))
			return CommandType.readKomplety;
		if (command.equalsIgnoreCase("readArticle"))
			return CommandType.readArticle;
		if (command.equalsIgnoreCase("zapiszDokument"))
			return CommandType.zapiszDokument;
		if (command.equalsIgnoreCase("readMagazyny"))
			return CommandType.readMagazyny;
		if (command.equalsIgnoreCase("readDefinicjeKodu"))
			return CommandType.readDefinicjeKodu;
		if (command.equalsIgnoreCase("readBanks"))
			return CommandType.readBanks;
		if (command.equalsIgnoreCase("readFakturaDoZwrotu"))
			return CommandType.readFakturaDoZwrotu;
		if (command.equalsIgnoreCase("odczytajDokumenty"))
			return CommandType.odczytajDokumenty;
		if (command.equalsIgnoreCase("aktualizujDokument"))
			return CommandType.aktualizujDokument;
		if (command.equalsIgnoreCase("readHeadersDocument"))
			return CommandType.readHeadersDocument;
		if (command.equalsIgnoreCase("checkExistsDocuments"))
			return CommandType.checkExistsDocuments;
		if (command.equalsIgnoreCase("readFrazy"))
			return CommandType.readFrazy;
		if (command.equalsIgnoreCase("initDbFrazy"))
			return CommandType.initDbFrazy;
		if (command.equalsIgnoreCase("insertTekstPozForInvToRecPPrem"))
			return CommandType.insertTekstPozForInvToRecPPrem;
		if (command.equalsIgnoreCase("readCategoriesPaczka"))
			return CommandType.readCategoriesPaczka;
		if (command.equalsIgnoreCase("sendKorektaWZ"))
			return CommandType.sendKorektaWZ;
		if (command.equalsIgnoreCase("sendZwrotOdbDoFaktury"))
			return CommandType.sendZwrotOdbDoFaktury;
		if (command.equalsIgnoreCase("sendFakturaKorygujacaVAT"))
			return CommandType.sendFakturaKorygujacaVAT;
		if (command.equalsIgnoreCase("readKursEuroWgAsortymentow"))
			return CommandType.readKursEuroWgAsortymentow;
		if (command.equalsIgnoreCase("getLastInvoiceCorrectionIdForInvoice"))
			return CommandType.getLastInvoiceCorrectionIdForInvoice;
		if (command.equalsIgnoreCase("readFirstInvIdForInvoiceCorr"))
			return CommandType.readFirstInvIdForInvoiceCorr;

		if (command.equalsIgnoreCase("ReadMiastaPaczka"))
			return CommandType.readMiastaPaczka;
		if (command.equalsIgnoreCase("ReadUlicePaczka"))
			return CommandType.readUlicePaczka;
		if (command.compareToIgnoreCase("SendMiasto") == 0)
			return CommandType.sendMiasto;
		if (command.compareToIgnoreCase("SendUlica") == 0)
			return CommandType.sendUlica;
		if (command.compareToIgnoreCase("readStopkaDok") == 0)
			return CommandType.readStopkaDok;
		if (command.compareToIgnoreCase("readHistoriaKontrahentaByTimePaczka") == 0)
			return CommandType.readHistoriaKontrahentaByTimePaczka;
		if (command.compareToIgnoreCase("readStanyTowarowByTimePaczka") == 0)
			return CommandType.readStanyTowarowByTimePaczka;
		if (command.compareToIgnoreCase("readIlosciDostawIZwrotow") == 0)
			return CommandType.readIlosciDostawIZwrotow;
		if (command.compareToIgnoreCase("readTargetyISprzedaz") == 0)
			return CommandType.readTargetyISprzedaz;
		// Unknown names end here, and the received text is appended to the message. Note that this
		// direction throws CommandException, while getCommandName throws ServiceException for an
		// unknown type.
		throw new CommandException("Nieprawidłowa nazwa rozkazu: " + command);
	}

	/**
	 * Method: createFunctionCall
	 * Metoda, ktora ma za zadanie tworzyc jakies struktury funkcji
	 * 
	 * @param functionName type: String
	 * @return type: ResultMap
	 */
	public static ResultMap createFunctionCall(String functionName) {
		// Starts a request record whose only entry is the Function key; the name is stored exactly
		// as passed, with no check against the command tables above.
		ResultMap root = new ResultMap();
		root.putString("Function", functionName);
		return root;
	}

	/**
	 * Method: readResult
	 * Odczytuje pole Result z odpowiedzi; przy bledzie odczytu zwraca false
	 *
	 * @param responseStruct
	 * @return
	 */
	public static boolean readResult(DataRecord responseStruct) {
		// Returns the Result flag of a response. If reading it throws JsonException, the method
		// returns false, so a missing or unreadable flag looks the same to a caller as an explicit
		// false. A null response is not guarded and throws NullPointerException.
		try {
			return responseStruct.getBoolean("Result");
		} catch (JsonException e) {
			return false;
		}
	}

	/**
	 * Returns the Params record with no handling of its own; whatever getRecord does when the
	 * field is absent passes straight to the caller.
	 */
	public static DataRecord getParams(DataRecord responseStruct) {
		return responseStruct.getRecord("Params");
	}

	/**
	 * Method: rethrowRemoteException
	 * Odtwarza i rzuca wyjatek opisany w polu Exception odpowiedzi
	 * @param responseStruct
	 */
	public static void rethrowRemoteException(DataRecord responseStruct) throws ServiceException {
		// Rebuilds a remote failure from the response's Exception record and throws it as a
		// ServiceException. Any JsonException raised while reading the record is caught and
		// dropped, so the method then returns normally and the caller continues as if no exception
		// had been reported.
		try {
			DataRecord exceptionStruct = responseStruct.getRecord("Exception");
			String msg = null;
			DataRecordList causeList = null;
			// A throw happens only when the Message field is present; a record holding just a
			// Cause list returns without throwing.
			if (exceptionStruct.hasField("Message")) {
				msg = exceptionStruct.getString("Message");
				// A Message field that is present but null becomes an empty string, so the field's
				// presence alone still triggers the throw below.
				if (msg == null) {
					msg = "";
				}
			}
			if (exceptionStruct.hasField("Cause")) {
				causeList = exceptionStruct.getList("Cause");
			}

			// msg stays null only when the Message field was absent, which makes the method return
			// without throwing.
			if (msg != null) {
				ServiceException svcExc = null;
				if (causeList != null) {
					Exception exc = null;
					// Walks the cause list from last to first so that the first entry ends up
					// outermost. Example: the list ["A","B","C"] builds Exception("C"), then
					// Exception("B", C), then Exception("A", B), giving the chain A to B to C.
					// That is the same order in which toStruct writes causes.
					for (int i = causeList.size() - 1; i >= 0; --i) {
						if (exc != null) {
							// Each list element is cast to String; an element of another type
							// throws ClassCastException, which the JsonException handler does not
							// catch.
							exc = new Exception((String) causeList.get(i), exc);
						} else {
							exc = new Exception((String) causeList.get(i));
						}
					}
					// Only the messages survive the trip: every rebuilt cause is a plain
					// Exception, so the original exception types and stack traces are not
					// restored.
					svcExc = new ServiceException(msg, exc);
				} else {
					svcExc = new ServiceException(msg);
				}

				throw svcExc;
			}
		} catch (JsonException e) {
		}
	}

	/**
	 * Method: toStruct
	 * Tworzenie struktury z tworzonego wyjatku
	 * 
	 * @param exception
	 */
	public static DataRecord toStruct(Exception exception) {
		// Produces the record that rethrowRemoteException reads. Example: an exception "top"
		// caused by "x", itself caused by "y", becomes Message "top" with Cause ["x","y"], and
		// rethrowRemoteException turns that back into ServiceException("top") with the causes
		// rebuilt as "x" then "y".
		ResultMap exceptionStruct = new ResultMap();
		JsonArray causeList = null;
		// The top-level message is stored as returned, which may be null; rethrowRemoteException
		// turns a null Message back into an empty string.
		exceptionStruct.putString("Message", exception.getMessage());
		causeList = new JsonArray(JsonType.STRING);
		Throwable t = exception.getCause();
		// Follows getCause until it returns null, adding the messages from the nearest cause to
		// the deepest, which sets the order that rethrowRemoteException relies on.
		while (t != null) {
			try {
				// Anything thrown while adding one message is caught and ignored, so that cause is
				// left out of the list and the walk goes on to the next one.
				causeList.add(t.getMessage());
			} catch (Throwable x) {
			}
			t = t.getCause();
		}
		// The Cause key is written only when at least one message was collected; an exception
		// without causes gives a record with Message alone, which rethrowRemoteException treats as
		// having no cause.
		if (causeList.size() > 0) {
			exceptionStruct.putArray("Cause", causeList);
		}
		return exceptionStruct;
	}

	/**
	 * Method: md5Hash
	 * metoda generujaca md5Hash
	 * 
	 * @param data
	 * @param mar
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static String md5Hash(String data, String mar)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// Returns the MD5 digest of mar followed by data, written as lowercase hex. The byte
		// arrays and digest set here are replaced before they are read.
		byte[] bytesOfMessage = new byte[0];
		String retval = "";

		// mar goes in front of data, so swapping the two arguments gives a different digest. With
		// string concatenation, a null argument becomes the text "null".
		data = mar + data;

		byte[] thedigest = new byte[0];
		MessageDigest md5er = null;

		// The text is encoded as UTF-8, so the same characters always give the same bytes, and so
		// the same digest, on any platform default charset.
		bytesOfMessage = data.getBytes("UTF-8");
		// JCA algorithm names are matched without regard to case, so "md5" selects the standard
		// MD5 digest, which has 16 bytes.
		md5er = MessageDigest.getInstance("md5");
		thedigest = md5er.digest(bytesOfMessage);
		for (int i = 0; i < thedigest.length; i++) {
			// Java bytes are signed; adding 256 to a negative byte maps it into the range 0 to
			// 255. For example, -1 becomes 255 and prints as "ff".
			int v = thedigest[i];
			if (v < 0) {
				v += 256;
			}
			// %02x pads to two lowercase hex digits, so byte 10 gives "0a" rather than "a", and
			// every byte always takes two characters.
			retval += String.format("%02x", v);
		}

		// The result always has 32 characters: two hex digits for each of the 16 digest bytes.
		return retval;
	}

}
