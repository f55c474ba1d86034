/*
 * Runs one exchange with a shop from an exchange file that is read twice. The first pass takes
 * parameters from the file, starts the database exchange and opens an export file through
 * Central2ShopExporter, then writes reference data and the shop's register, stock and price
 * settings to it. The second pass saves each document sent by the shop through DocumentService and
 * writes the saved result back to the export file. Warehouse documents and EDI documents follow
 * last. The steps share state in fields: importer, importTimes, magId and cashRegisterId are set
 * by the first pass and read by every later step, and receiptLinks and lotExternalIds collect ids
 * during the second pass for records further down the same file.
 */
package pl.com.galnolix.storechainserver.main;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.ConnectionMode;
import unnamed.ServerStartException;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.AirportType;
import unnamed.Central2ShopExporter;
import unnamed.DbController;
import unnamed.DbValues;
import unnamed.DocumentKind;
import unnamed.DocumentRef;
import unnamed.DocumentService;
import unnamed.ImportTimes;
import unnamed.JsonException;
import unnamed.MessageType;
import unnamed.ParamsBuilder;
import unnamed.PosDataFetcher;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.TaskMonitor;
import unnamed.WarehouseMismatchException;
import unnamed.AppContext;

/**
 * Each instance serves a single exchange: run releases the DocumentService and closes the
 * DbController in its finally block, so the object cannot be reused after run returns.
 */
public class StoreChainExchange {
	private DocumentService database = null;
	private DbController exchangeSession = null;
	private Central2ShopExporter importer = null;
	/**
	 * Set from the DataExchangeParams record. It picks this shop's cash register out of
	 * loadCashRegisters and selects the EDI rows in exportEdiDocuments.
	 */
	private int printerNumber = 0;
	private int shopNumber = 0;
	/**
	 * When true, exportCashDocuments and exportWarehouseDocuments return at once and write
	 * nothing.
	 */
	private boolean importCommentsOld = false;
	/**
	 * Stays null unless a Shop2CentralDataParams record carries RateLogLastEntry. Only then does
	 * exportRatesSince run.
	 */
	private DateTimeValue rateLogLastEntry;
	private ImportTimes importTimes = null;
	/**
	 * Both stay -1 until processImportFile finds the cash register for printerNumber.
	 * exportAllDocuments passes them to the document queries.
	 */
	private int magId = -1;
	private int cashRegisterId = -1;
	/**
	 * Both parts come from a "key:millis" value. exportEdiDocuments saves them only when both are
	 * non-null.
	 */
	private String ediImportKey = null;
	private DateTimeValue ediImportDate = null;
	/**
	 * Maps a buildLinkKey string "posid:receiptid:itemid" to an ImportContext used as a link
	 * record: title holds the external document id, message the external item id or sequence, and
	 * progress/total/errors the three numeric ids. A later entry with the same key replaces the
	 * earlier one.
	 */
	private HashMap receiptLinks = null;
	/**
	 * Maps a lot id, written as a decimal string, to the LotExternalId that SendLotStore saved
	 * earlier in the same file. SendLotClear reads it when its own record lacks that id.
	 */
	private HashMap lotExternalIds = new HashMap();
	
	public StoreChainExchange(DocumentService database, DbController exchangeSession) {
		this.database = database;
		this.exchangeSession = exchangeSession;
	}

	/**
	 * Runs the four stages in order, one monitor step each. Any Throwable stops the remaining
	 * stages and is reported through monitor.fail. monitor.done is called only when no stage
	 * threw. Cleanup runs in every case.
	 */
	public void run(String fileName, TaskMonitor monitor) {
		boolean exception = false;
		
		try {
			// A fresh map on every call, so links never carry over from another exchange file.
			receiptLinks = new HashMap();

			monitor.step("Eksport danych wykazowych");
			processImportFile(fileName);
			
			monitor.step("Import dokument\u00f3w ze sklepu");
			processTransmittedDocuments(fileName);
			
			monitor.step("Eksport dokument\u00f3w minimarketowych");
			exportAllDocuments();
			
			monitor.step("Eksport dokument\u00f3w EDI");
			exportEdiDocuments();
			
		} catch (Throwable e) {
  	    	// The helpers rewrap failures with the original message, so the text shown here is the
  	    	// message of the innermost cause.
  	    	monitor.fail(e.getMessage());
  	    	exception = true;
  	    	
		} finally {
			// A failure while closing the export file is printed and not rethrown. This lets the
			// database release and session close below still run.
			try {
				if (importer != null) importer.closeShopFile();
			} catch (Exception x) {
				x.printStackTrace();
			}
			if (database != null) database.release();
			if (exchangeSession != null) exchangeSession.close();
			if (!exception) monitor.done();
		}
	}
	
	/**
	 * Makes the first pass over the file, then writes the reference data. The order matters: the
	 * loop must produce an importer and printerNumber before the register lookup, and
	 * magId/cashRegisterId are needed by exportAllDocuments later.
	 */
	private void processImportFile(String fileName) throws Exception {
		// If the file has no Shop2CentralDataParams record, load is never called and the object
		// keeps whatever defaults ImportTimes has.
		importTimes = new ImportTimes();
		
		try {
			// The exchange directory is the file path up to its last platform separator, for
			// example "/exch/shop/in.dat" gives "/exch/shop". A path with no separator makes
			// lastIndexOf return -1, and substring then throws. That throw is caught and rewrapped
			// below.
			String sciezkaWymiany = fileName.substring(0, fileName.lastIndexOf(System.getProperty("file.separator")));
			PosDataFetcher importFileReader = new PosDataFetcher(fileName);
			ResultCursor c = importFileReader.fetchData();
			while (c.hasNext()) {
				DataRecord dataRecord = c.current();
				String msgKind = dataRecord.getString("Description");
				DataRecord localData = dataRecord.getRecord("LocalData");
				DataRecord transmittedData = dataRecord.getRecord("TransmittedData");

	  	  		// Description is mapped to the message type. Types other than the two handled here
	  	  		// are skipped in this pass and handled in processTransmittedDocuments.
	  	  		MessageType messageType = ParamsBuilder.messageType(msgKind);
	  	  		switch(messageType) {
  	  	  		
	  	  			case Shop2CentralDataParams:
						if (transmittedData.has("RateLogLastEntry")) {
							// The field holds epoch milliseconds as a decimal. The value is
							// truncated to long before conversion.
							rateLogLastEntry = DateUtils.fromMillis(transmittedData.getDecimal("RateLogLastEntry").longValue());
						}
						importTimes.load(transmittedData.getRecord("CzasyImportu"));

						if (transmittedData.has("LastEdiImport")) {
							// The value is split on ':', so "K1:5000" gives key "K1" and a date
							// 5000 ms after the epoch. A value without a colon makes dt[1] throw,
							// and any text after a second colon is dropped.
							String dt[] = transmittedData.getString("LastEdiImport").split("[:]");
							ediImportKey = dt[0];
							ediImportDate = DateUtils.fromMillis(Long.parseLong(dt[1]));
						}
	  	  		
	  	  		
	  	  			break;
	  	  		
	  	  			case DataExchangeParams:
	  	  				// Each DataExchangeParams record starts the database exchange for this
	  	  				// printer and creates an exporter writing into the exchange directory. The
	  	  				// exporter's file is opened before the parameters are written to it.
	  	  				printerNumber = transmittedData.getInt("PrinterNumber");
						this.shopNumber = transmittedData.getInt("ShopNumber");
	  	  				importCommentsOld = transmittedData.getBoolean("ImportCommentsOld");
						database.startExchange(printerNumber, "", ConnectionMode.Online, false, "", null, false, -1);
						
						database.resetSession();
						database.getSystemInfo();
	  	  				
						importer = new Central2ShopExporter(sciezkaWymiany, printerNumber);
						importer.openShopFile();
						importer.exportDataExchangeParams(transmittedData);
					break;
	  	  			
	  	  			default:
	  	  				break;
	  	  				
	  	  		}
			}
			c.close();
			
	  	  	// Without a DataExchangeParams record no exporter exists, so the import is aborted
	  	  	// here before any database query.
	  	  	if (importer == null) throw new Exception("B\u0142\u0119dny plik importu, plik eksportu nie zosta\u0142 za\u0142o\u017cony");
	  	  	if (!database.isLocal()) throw new Exception("B\u0142\u0119dny plik importu, brak po\u0142\u0105czenia z baz\u0105");
	  	  	// The register map is keyed by the Integer "numer" field. Autoboxing printerNumber
	  	  	// below lets the get match those keys.
	  	  	HashMap cashRegisters = loadCashRegisters();
	  	  	database.clearCache();
  	  		
  	  		DataRecord sprzedawca = (DataRecord)cashRegisters.get(printerNumber);
  	  		if (sprzedawca == null) {
  	  			throw new Exception("Brak zdefiniowanej kasy o numerze: " + printerNumber);
  	  		}
  	  		// The warehouse and register ids of this printer's register are kept for all later
  	  		// document queries.
  	  		magId = sprzedawca.getInt("MagId");
  	  		cashRegisterId = sprzedawca.getInt("KasaId");

			// sprawdzenie zgodności magazynów kasy i sklepu
  	  		DataRecord sklep = database.getPriceGroup(this.shopNumber);
  	  		// The warehouse check runs only when stock sync is on and both the shop's price group
  	  		// and the register carry MagId. A mismatch stops the exchange with
  	  		// WarehouseMismatchException.
  	  		if (importTimes.isStockSync() && sklep.has("MagId") && sprzedawca.has("MagId")) {
				if (sklep.getInt("MagId").intValue() != sprzedawca.getInt("MagId").intValue()) {
					throw new WarehouseMismatchException("Niezgodne magazyny kasy i sklepu\n\rWymiana danych zostaje zatrzymana");
				}
			}
  	  	
  	  		// Every register, not only this printer's, is written to the export file.
  	  		exportObjects(cashRegisters.values());

	  	  	if (importTimes.isStockSync()) {
	  	  		exportStore();
	  	  	}
	  	  	
	  	  	// All of these write to the same export file in this fixed order. Each helper closes
	  	  	// its own cursor before the next one starts.
	  	  	exportEmployees();
		  	exportCustomers();
	  	  	exportAllocations();
	  	  	exportOpenDocuments();

	  	  	if (rateLogLastEntry != null) {
	  	  		exportRatesSince();
	  	  	}
	  	  	exportSalesPrices();
		  	exportAuthorities();

		  	exportIssues();
		  	exportCorrections();
		  	exportPriceLists();
		  	exportReturns();
			exportPurchases();
			
			exportCashDocuments();
			
			// Airline and airport data are exported only when the import times report document
			// links. Both use their own dates plus the full-import flag.
			if (importTimes.hasDocumentLinks()) {
				exportAirlineDocuments(importTimes.getAirlineDate(), importTimes.isFullImport());
				exportAirportDocuments(importTimes.getAirportDate(), importTimes.isFullImport());
			}
			
			exportDocumentsByDate(importTimes.getDocumentsDate());
			exportDeliveries(importTimes.getDeliveryDate());
			// Goods with stock are selected by the delivery date, the same date used for the
			// customer export above.
			exportGoodsWithStock(importTimes.getDeliveryDate());
			exportTransfers();
			
			skipExport(importTimes.getSkipDate(), importTimes.isFullImport());
			exportSupplies();
			
			exportOrders();
			exportOrdersByDate(importTimes.getOrderDate());

		} catch(Throwable e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * Makes the second pass, from the beginning of the file. Each shop document is saved in the
	 * database and, for most types, its ids are linked and the saved form is written to the export
	 * file. Links are held in receiptLinks and lotExternalIds for this run only. So a lot or
	 * inventory record that needs one must follow, in the file, the document that registered it,
	 * or the import is aborted.
	 */
	private void processTransmittedDocuments(String fileName) throws Exception {
		DocumentRef kasaRef = null;
		
		try {
			PosDataFetcher importFileReader = new PosDataFetcher(fileName);
			ResultCursor c = importFileReader.fetchData();
			while (c.hasNext()) {
				DataRecord dataRecord = c.current();
				String msgKind = dataRecord.getString("Description");
				DataRecord localData = dataRecord.getRecord("LocalData");
				DataRecord transmittedData = dataRecord.getRecord("TransmittedData");

	  	  		MessageType messageType = ParamsBuilder.messageType(msgKind);
	  	  		switch(messageType) {

	  	  			case Shop2CentralDataParams:
	  	  				// The shop parameters read in the first pass are also passed through to
	  	  				// the export file.
	  	  				importer.exportShop2CentralDataParams(transmittedData);
	  	  				break;
	  	  			
	  	  			case MmBlockDocumentToEdit:
						database.blockDocument(transmittedData);
	  	  				break;
	  	  				
	  	  			case SendFiscalReportDaily:
						database.saveDocument4(transmittedData);
	  	  				break;
	  	  				
	  	  			case SendShiftClearingDoc:
	  	  				DataRecord shiftClearingDoc = database.generateCashierClearing(transmittedData);
	  	  				importer.exportShiftClearingDoc(localData, shiftClearingDoc);
	  	  				break;
	  	  			
	  	  			case SendReceipt:
					{
						// Items are linked before the receipt is exported, so later lot records in
						// the same file can look them up by their local ids.
						DataRecord paragonZapisany = database.processDocument3(transmittedData);
	  	  					linkReceiptItems(localData, paragonZapisany);
						importer.exportReceipt(localData, paragonZapisany);
	  	  			}
	  	  				break;

	  	  			case SendFormula:
					{
						DataRecord receipt = database.sendReceipt(transmittedData);
						linkReceiptItems(localData, receipt);
						importer.exportFormula(localData, receipt);
	  	  			}
	  	  				break;
	  	  				
	  	  			case SendFormulaCorrection:
					{
						DataRecord receipt = database.saveSaleDocument(transmittedData);
						linkReceiptItems(localData, receipt);
						importer.exportFormulaCorrection(localData, receipt);
	  	  			}
	  	  				break;
	  	  				
	  	  			case SendOpenShift:
					{
						DataRecord paragonZapisany = database.processDocument3(transmittedData);
						importer.exportOpenShift(localData, paragonZapisany);
	  	  			}
	  	  				break;
	  	  				
	  	  			case SendCloseShift:
					{
						DataRecord paragonZapisany = database.processDocument3(transmittedData);
						importer.exportCloseShift(localData, paragonZapisany);
	  	  			}
	  	  				break;
	  	  				
	  	  			case SendReceiptBill:
						database.processDocument2(transmittedData);
	  	  				break;
	  	  				
	  	  			case SendReceiptRefund:
					{
						DataRecord refundSaved = database.saveReturnReceipt(transmittedData);
	  	  					linkReceiptItems(localData, refundSaved);
	  	  					importer.exportReceiptRefund(localData, refundSaved);
	  	  			}
	  	  				break;
	  	  				
	  	  			case SendReceiptRefundInvoice:
						database.saveCorrectionInvoice(transmittedData);
	  	  				break;
	  	  				
					case SendInvoice:
						database.sendInvoiceDocument(transmittedData);
						break;

					case SendDomesticRelease: {
						DataRecord wzRecord = database.saveRwDocument(transmittedData);
	  						linkReceiptItems(localData, wzRecord);
						importer.exportDomesticRelease(localData, wzRecord);
						break;
					}
						
					case SendExternalRelease: {
						DataRecord wydanieZewnetrzne = database.saveWzDocument(transmittedData);
						// Only the ExtId sub-record of the saved release is linked and exported,
						// not the whole saved record.
						DataRecord docRef = wydanieZewnetrzne.getRecord("ExtId");
	  						
						linkReceiptItems(localData, docRef);
	  						importer.exportExternalRelease(localData, docRef);
					}
						break;
						
					case SendStanStacji:
						database.sendStatus(transmittedData);
						break;
					case SendVignetteDocument:
						database.applyDocumentState(transmittedData);
						break;
					case SendZamowienieZewnetrzne: {
						DataRecord docRecord = database.saveZamowienieZewnetrzne(transmittedData);
						// A saved record carrying "Abort" is neither linked nor exported. The same
						// check guards each of the warehouse document cases below.
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportZamowienieZewnetrzne(localData, docRecord);
						}
					}
						break;
					case SendZwrotDoDostawcy: {
						DataRecord docRecord = database.saveZwrotDoDostawcy(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportZwrotDoDostawcy(localData, docRecord);
						}
					}
						break;
					case SendInternalDelivery: {
						DataRecord docRecord = database.saveInternalDelivery(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportInternalDelivery(localData, docRecord);
						}
					}
						break;
						
					case SendExternalDelivery: {
						DataRecord docRecord = database.saveExternalDelivery(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportExternalDelivery(localData, docRecord);
						}
					}
						break;
						
					case SendInternalDeliveryCorrection: {
						DataRecord docRecord = database.saveInternalDeliveryCorrection(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportInternalDeliveryCorrection(localData, docRecord);
						}
					}
						break;
						
					case SendInventory: {
						DataRecord docRecord = database.saveInventory(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportInventoryDoc(localData, docRecord);
						}
					}
						break;
						
					case SendWaste: {
						DataRecord docRecord = database.saveWaste(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportWasteDoc(localData, docRecord);
						}
					}
						break;
						
					case SendZamowienieWewnetrzne: {
						DataRecord docRecord = database.saveZamowienieWewnetrzne(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportZamowienieWewnetrzneDoc(localData, docRecord);
						}
					}
						break;
						
					case SendMW: {
						DataRecord docRecord = database.saveMW(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportMWDoc(localData, docRecord);
						}
					}
						break;
						
					case SendExternalDeliveryCorrection: {
						DataRecord docRecord = database.saveExternalDeliveryCorrection(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportExternalDeliveryCorrection(localData, docRecord);
						}
					}
						break;
						
					case SendObrotOpakowaniami: {
						DataRecord docRecord = database.saveObrotOpakowaniami(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportObrotOpakowaniamiDoc(localData, docRecord);
						}
					}
						break;
						
					case SendInternalIssue: {
						DataRecord docRecord = database.saveInternalIssue(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportInternalIssue(localData, docRecord);
						}
					}
						break;
						
					case SendExternalIssue: {
						DataRecord docRecord = database.saveExternalIssue(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportExternalIssue(localData, docRecord);
						}
					}
						break;
					
					case SendReclamation: {
						DataRecord docRecord = database.saveReclamation(transmittedData);
						if (!docRecord.has("Abort")) {
							linkDocumentItems(localData, docRecord);
							importer.exportReclamationDoc(localData, docRecord);
						}
					}
						break;
						
					case SendLotStore: {
						// If either external id is missing, both are taken from the link
						// registered for this receipt item. For example, PosId 3, ReceiptId 15 and
						// ReceiptItemId 2 look up key "3:15:2", and that entry's title and message
						// become ReceiptExtId and ItemExtId.
						String ext1 = transmittedData.getString("ReceiptExtId");
						String ext2 = transmittedData.getString("ItemExtId");
						if (ext1 == null || ext2 == null) {
							// id dokumentu i pozycji jest zwykle niewłaściwe, trzeba podstawić z danych dokumentu rozliczanego, który musi być rozliczony w tej samej wymianie
							int posId = DbValues.toInt(transmittedData.getValue("PosId"));
							int receiptId = DbValues.toInt(transmittedData.getValue("ReceiptId"));
							int receiptItemId = DbValues.toInt(transmittedData.getValue("ReceiptItemId"));
							ImportContext ic = (ImportContext)receiptLinks.get(buildLinkKey(posId, receiptId, receiptItemId));
							if (ic == null) {
								// Throwing here ends the whole second pass, and run reports the
								// failure.
								throw new Exception("Brak powi\u0105zania nowej partii z dokumentem rozliczanym dla posid=" + posId + ", receiptid=" +receiptId + ", receiptitemid=" + receiptItemId);
								// koniec importu
							} else {
								// The record is replaced by a ResultMap built from it, with the
								// two ids set. The save below then sees the filled-in values.
								ResultMap p = DbValues.toResultMap(transmittedData);
								p.put("ReceiptExtId", ic.title);
								p.put("ItemExtId", ic.message);
								transmittedData = p;
							}
						}
						DataRecord lotStoreRecord = database.saveLotStore(transmittedData);
						// The saved lot's external id is recorded under its lotid so that a
						// SendLotClear later in this file can refer to it.
						registerLotExternalId(lotStoreRecord);
						importer.exportLotStore(localData, lotStoreRecord);
					}
						break;
					case SendLotClear: {
						// These are the same fallback lookups as in SendLotStore, except that the
						// field names here are ReceiptExternalId and ItemExternalId.
						String ext1 = transmittedData.getString("ReceiptExternalId");
						String ext2 = transmittedData.getString("ItemExternalId");
						if (ext1 == null || ext2 == null) {
							// id dokumentu i pozycji jest zwykle niewłaściwe, trzeba podstawić z danych dokumentu rozliczanego, który musi być rozliczony w tej samej wymianie
							int posId = DbValues.toInt(transmittedData.getValue("PosId"));
							int receiptId = DbValues.toInt(transmittedData.getValue("ReceiptId"));
							int receiptItemId = DbValues.toInt(transmittedData.getValue("ReceiptItemId"));
							ImportContext ic = (ImportContext)receiptLinks.get(buildLinkKey(posId, receiptId, receiptItemId));
							if (ic == null) {
								throw new Exception("Brak powi\u0105zania partii z dokumentem rozliczanym dla posid=" + posId + ", receiptid=" +receiptId + ", receiptitemid=" + receiptItemId);
								// koniec importu
							} else {
								ResultMap p = DbValues.toResultMap(transmittedData);
								p.put("ReceiptExternalId", ic.title);
								p.put("ItemExternalId", ic.message);
								transmittedData = p;
							}
						}
						
						// ext2 is reused for the lot's external id. When it is absent, LotId is
						// looked up as a decimal string in lotExternalIds, and a lot not stored
						// earlier in this file aborts the import.
						ext2 = transmittedData.getString("LotExternalId");
						if (ext2 == null) {
							int lotId = DbValues.toInt(transmittedData.getValue("LotId"));
							ext2 = (String)lotExternalIds.get(Integer.toString(lotId));
							if (ext2 == null) {
								throw new Exception("Brak powi\u0105zania rozliczenia partii z parti\u0105 bazow\u0105 dla lotid=" + lotId);
							}
							ResultMap p = DbValues.toResultMap(transmittedData);
							p.put("LotExternalId", ext2);
							transmittedData = p;
						}
						
						database.saveLotClear(transmittedData);
					}
						break;
						
					case SendPrzesuniecieTowarowPrzecenionych: {
						// Unlike the warehouse cases above, no Abort check is made before linking
						// and exporting.
						DataRecord doc = database.savePriceMarkdownMove(transmittedData);
						linkDocumentItems(localData, doc);
						importer.exportPrzesuniecieTowarowPrzecenionych(localData, doc);
					}
					
						break;
						
					case IsInventoryLotCleared: {
						String ext1 = transmittedData.getString("ExternalId");
						// The ids come from localData, not transmittedData. The item part of the
						// key is 0, which matches the header entry that linkDocumentItems
						// registers for each document.
						if (ext1 == null) {
							// id remanentu jest zwykle niewłaściwe, trzeba podstawić z danych remanentu, który musi być zaimportowany w tej samej wymianie
							int posId = DbValues.toInt(localData.getValue("PosId"));
							int receiptId = DbValues.toInt(localData.getValue("ReceiptId"));
							ImportContext ic = (ImportContext)receiptLinks.get(buildLinkKey(posId, receiptId, 0));
							if (ic == null) {
								throw new Exception("Brak powi\u0105zania sprawdzanego remanentu dla posid=" + posId + ", receiptid=" +receiptId);
								// koniec importu
							} else {
								ResultMap p = DbValues.toResultMap(transmittedData);
								p.put("ExternalId", ic.title);
								transmittedData = p;
							}
						}
						DataRecord doc = database.saveInventoryLotCleared(transmittedData);
						importer.exportInventoryLotCleared(localData, doc);
					}
						break;
						
					default:
						break;
					
	  	  		}
			}
			c.close();
			// Called only after every record was processed. A failure part way through skips it.
			database.clearSaveFlags();
			
		} catch(Throwable e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e);
		}
		
	}

	/**
	 * Reads the default data rows into a map keyed by their Integer "numer". If two rows share a
	 * number, the later one wins. Any failure becomes a ServerStartException, and the cursor is
	 * closed either way.
	 */
	private HashMap loadCashRegisters() throws ServerStartException {
		ResultCursor c = null;
		HashMap sprzedawcy = new HashMap();
		try {
			c = database.getDefaultData();
			while (c.hasNext()) {
				DataRecord r = c.current();
  	  			sprzedawcy.put(r.getInt("numer"), r);
			}
		} catch (Exception x) {
			throw new ServerStartException(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
		return sprzedawcy;
	}

	/**
	 * Writes each settings row as a barcode format. This and the following cursor helpers share
	 * one pattern: open a cursor, pass each row to one exporter method, close the cursor in
	 * finally, and rethrow any Throwable as an Exception with the same message.
	 */
	private void exportPriceLists() throws Exception {
		ResultCursor c = null;
		
		try {
			c = database.getSettingsList();
			while (c.hasNext()) {
				DataRecord row = c.current();
				importer.exportBarcodeFormat(row);
			}
			
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
	}

	private void exportAllocations() throws Exception {
		ResultCursor c = null;
		
		try {
			c = database.getSalesPoints();
			while (c.hasNext()) {
				DataRecord row = c.current();
				// A row is skipped only when it carries CzyPrzydzial and the flag is false. Rows
				// without the flag are exported.
				if (row.has("CzyPrzydzial") && row.getBoolean("CzyPrzydzial") == false) continue;
				importer.exportProductGroup(row);
			}
			
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Selects transport entries of airport type changed since date, or all of them when fullImport
	 * is set by the caller's import times.
	 */
	private void exportAirportDocuments(DateTimeValue date, boolean fullImport) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getTransportList(AirportType.AIRPORT, date, fullImport);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportAirport(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Same as the airport export but for airline entries. It runs first in processImportFile.
	 */
	private void exportAirlineDocuments(DateTimeValue date, boolean fullImport) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getTransportList(AirportType.AIRLINE, date, fullImport);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportAirline(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Exports the categories that the database reports as changed since date.
	 */
	private void exportDocumentsByDate(DateTimeValue date) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getChangedCategories(date);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportCategory(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Writes the comments for five cash document kinds, one lookup each. The pending-only flag is
	 * read once and shared by every lookup. Only NumberFormatException is turned into
	 * ServerStartException, and other exceptions leave unchanged.
	 */
	private void exportCashDocuments() throws Exception {
		if (importCommentsOld) return;
		
		try {
			DataRecord document = null;

			boolean pendingDocsOnly = database.hasPendingDocuments();
			
			document = database.findDocumentByType(DocumentKind.PayIn.getCode(), DocumentKind.PayIn.getLabel(), pendingDocsOnly);
			importer.exportComments(document);
			
			document = database.findDocumentByType(DocumentKind.PayOut.getCode(), DocumentKind.PayOut.getLabel(), pendingDocsOnly);
			importer.exportComments(document);

			document = database.findDocumentByType(DocumentKind.InvoiceForReceipt.getCode(), DocumentKind.InvoiceForReceipt.getLabel(), pendingDocsOnly);
			importer.exportComments(document);

			document = database.findDocumentByType(DocumentKind.ReceiptRefund.getCode(), DocumentKind.ReceiptRefund.getLabel(), pendingDocsOnly);
			importer.exportComments(document);
			
			document = database.findDocumentByType(DocumentKind.Domestic_Release.getCode(), DocumentKind.Domestic_Release.getLabel(), pendingDocsOnly);
			importer.exportComments(document);
		} catch (NumberFormatException x) {
			throw new ServerStartException(x.getMessage(), x);
		}
	}

	/**
	 * Streams the currency list into the export file.
	 */
	private void exportOpenDocuments() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getCurrencies();
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportCurrency(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Sends the exchange rates selected by the shop's last rate log entry. It is called only when
	 * that entry was present, so the argument is never null.
	 */
	private void exportRatesSince() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getExchangeRates(rateLogLastEntry);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportCurrencyRates(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Works on a list rather than a cursor, so there is nothing to close. Each document type row
	 * is written as discount levels.
	 */
	private void exportCorrections() throws Exception {
		try {
			DataRecordList s = database.getDocumentTypes();
			for (int i = 0; i < s.size(); i++) {
				DataRecord fields = (DataRecord)s.get(i);
				importer.exportDiscountLevels(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		}
	}

	/**
	 * Writes each product group row as a document number format.
	 */
	private void exportPurchases() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getProductGroups();
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportDocNumberFormat(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Writes each stock level row as an operator profile.
	 */
	private void exportReturns() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getStockLevels();
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportOperatorProfiles(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Streams every product into the export file.
	 */
	private void exportTransfers() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getProducts();
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportProduct(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Writes the customers changed since date. The second argument to the query is fixed to true.
	 */
	private void exportDeliveries(DateTimeValue date) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getChangedCustomers(date, true);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportCustomer(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Streams the customer card formats.
	 */
	private void exportSupplies() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getCustomerCardFormats();
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportCustomerCardFormat(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Streams the cashier list through exportKasjerzy.
	 */
	private void exportOrders() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getCashiers();
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportKasjerzy(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Writes each promotion rule row as a payment form.
	 */
	private void exportSalesPrices() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getPromotionRules();
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportPaymentForm(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	
	/**
	 * Reads the register data for the "authorities" selector and writes each row as a formula
	 * pattern.
	 */
	private void exportAuthorities() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getCashRegisters("authorities");
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportFormulaPattern(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Takes the documents for a false flag and writes each one as a loyalty points rule.
	 */
	private void exportIssues() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getDocuments(false);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportPointsRuleLoyaltySystem(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Writes each register record as a POS entry. Because the collection comes from
	 * HashMap.values, the order is not defined.
	 */
	private void exportObjects(Collection commands) throws Exception {
		Iterator i = commands.iterator();
		while (i.hasNext()) {
			DataRecord command = (DataRecord)i.next();
			importer.exportPos(command);
		}
	}

	private void skipExport(DateTimeValue time, boolean b) {
	}
	
	/**
	 * Reads the shop's price group again, the same query used for the warehouse check, and writes
	 * it as shop info. It is called only under stock sync.
	 */
	private void exportStore() throws Exception {
		DataRecord record = database.getPriceGroup(this.shopNumber);
		importer.exportShopInfo(record);
	}
	
	/**
	 * Writes each employee row as a unit name.
	 */
	private void exportEmployees() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getEmployees();
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportUnitName(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Writes each price list row as a VAT rate.
	 */
	private void exportCustomers() throws Exception {
		ResultCursor c = null;
		try {
			c = database.getPriceLists();
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportVatRate(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Also writes through exportCustomer. Here the rows come from a date query with an empty field
	 * list and both flags false.
	 */
	private void exportOrdersByDate(DateTimeValue date) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getDataRecords(date, new String[] {}, false, false);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportCustomer(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Takes goods with stock since date, with 0 and false as fixed arguments, and writes each as a
	 * contract.
	 */
	private void exportGoodsWithStock(DateTimeValue date) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getGoodsWithStock(date, 0, false);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportContract(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * This and the following document helpers receive a date from importTimes and the warehouse
	 * and register ids from exportAllDocuments. Each one writes a single document kind.
	 */
	private void exportHeaders(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getHeaders(date, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportDokumentZmianyVat(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Called with magId and cashRegisterId in the posId and separatorId positions. Each row is
	 * written as inventory.
	 */
	private void exportItemsByIds(DateTimeValue date, int posId, int separatorId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getItemsByIds(date, posId, separatorId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportInventory(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Passes null as the second query argument and writes the rows as packaging turnover.
	 */
	private void exportStockMoves(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getStockMoves(date, null, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportObrotOpakowaniami(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Invoices for the date, warehouse and register are written as PZ rows.
	 */
	private void exportInvoices(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getInvoices(date, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportPz(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Receipts for the date are written as PW rows. The second query argument is null.
	 */
	private void exportReceipts(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getReceipts(date, null, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportPw(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Each service row is written as an RW row.
	 */
	private void exportServices(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getServices(date, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportRw(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Each adjustment row is written through exportCorrections.
	 */
	private void exportAdjustments(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getAdjustments(date, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportCorrections(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Each count row is written as product lots.
	 */
	private void exportCounts(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getCounts(date, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportPartieTowaru(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Each commission row is written as a complaint.
	 */
	private void exportCommissions(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getCommissions(date, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportReklamacja(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Each warehouse move row is written as waste.
	 */
	private void exportWarehouseMoves(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getWarehouseMoves(date, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportWaste(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Each returns-to-vendor row is written as an internal order. The second query argument is
	 * null.
	 */
	private void exportReturnsToVendor(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getReturnsToVendor(date, null, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportZamowienieWewnetrzne(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Each lot move row is written as MW.
	 */
	private void exportLotMoves(DateTimeValue date, int magId, int cashRegisterId) throws Exception {
		ResultCursor c = null;
		try {
			c = database.getLotMoves(date, null, magId, cashRegisterId);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportMW(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Like exportCashDocuments, but for twelve warehouse document kinds, all written through
	 * exportMmComments. The lookup order sets the order in the export file.
	 */
	private void exportWarehouseDocuments() throws Exception {
		if (importCommentsOld) return;
		
		try {
			DataRecord document = null;
			boolean pendingDocsOnly = database.hasPendingDocuments();
		
			document = database.findDocumentByType(DocumentKind.InternalDeliveryCorrection.getCode(), DocumentKind.InternalDeliveryCorrection.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.Inventory.getCode(), DocumentKind.Inventory.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.Waste.getCode(), DocumentKind.Waste.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.InternalDelivery.getCode(), DocumentKind.InternalDelivery.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.ExternalDelivery.getCode(), DocumentKind.ExternalDelivery.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.InternalOrder.getCode(), DocumentKind.InternalOrder.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.ExternalOrder.getCode(), DocumentKind.ExternalOrder.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.InternalIssue.getCode(), DocumentKind.InternalIssue.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.ExternalIssue.getCode(), DocumentKind.ExternalIssue.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.GiveBackToProvider.getCode(), DocumentKind.GiveBackToProvider.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.Complaint.getCode(), DocumentKind.Complaint.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);

			document = database.findDocumentByType(DocumentKind.ProductToProductShiftDiscount.getCode(), DocumentKind.ProductToProductShiftDiscount.getLabel(), pendingDocsOnly);
			importer.exportMmComments(document);
			
		} catch (NumberFormatException x) {
			throw new ServerStartException(x.getMessage(), x);
		}
	}
	
	/**
	 * Needs processImportFile to have run, since every call reads a date from importTimes and the
	 * ids found for this printer's register. The comment export runs after all the document
	 * streams.
	 */
	private void exportAllDocuments() throws Exception {
		exportReceipts(importTimes.getReceiptsDate(), magId, cashRegisterId);  // PW
		exportStockMoves(importTimes.getStockMovesDate(), magId, cashRegisterId);  // obrot opakowaniami
		exportWarehouseMoves(importTimes.getWarehouseMovesDate(), magId, cashRegisterId);
		
		exportHeaders(importTimes.getHeadersDate(), magId, cashRegisterId);
		exportItemsByIds(importTimes.getItemsDate(), magId, cashRegisterId);
		exportInvoices(importTimes.getInvoicesDate(), magId, cashRegisterId);
		exportServices(importTimes.getServicesDate(), magId, cashRegisterId);
		exportAdjustments(importTimes.getAdjustmentsDate(), magId, cashRegisterId);
		exportCounts(importTimes.getCountsDate(), magId, cashRegisterId);
		exportCommissions(importTimes.getCommissionsDate(), magId, cashRegisterId);
		exportReturnsToVendor(importTimes.getReturnsDate(), shopNumber, cashRegisterId);
		exportLotMoves(importTimes.getLotMovesDate(), shopNumber, cashRegisterId);
		
		exportWarehouseDocuments();
	}
	
	/**
	 * First saves the shop's last EDI import marker, when both parts were read from the file, then
	 * opens the EDI cursor for this shop and printer and exports each row. The cursor is closed
	 * even if the save or an export fails.
	 */
	private void exportEdiDocuments() throws Exception {
		ResultCursor c = null;
		try {
			if (ediImportKey != null && ediImportDate != null) {
				exchangeSession.saveEdiImport(this.shopNumber, printerNumber, ediImportKey, ediImportDate);
			}
			
			c = exchangeSession.openEdiCursor(this.shopNumber, printerNumber);
			while (c.hasNext()) {
				DataRecord fields = c.current();
				importer.exportEdiDoc(fields);
			}
		} catch (Throwable x) {
			throw new Exception(x.getMessage(), x);
		} finally {
			
			if (c != null) {
				c.close();
			}
		}

	}
	
	/**
	 * @param pm - dokument po zaimportowaniu/zapisaniu, z polem receiptid
	 * @param r - dokument do eksportu, z referencjami do pozycji
	 */
	private void linkReceiptItems(DataRecord pm, DataRecord r) {
		// Registers one link per document item so later lot records can map the shop's local ids
		// to external ids. It returns without linking when the saved document lacks ExtDokId or
		// DocItems. Only items with both ExtId and ReceiptItemId are linked. Index and JSON errors
		// are printed and swallowed, so a failure here only leaves links missing, which makes a
		// later lot record abort.
		try {
			DocumentRef docid = pm.getRef("receiptid");
			if (!r.has("ExtDokId")) return;
			String extDocId = r.getString("ExtDokId");
			
			// The first two ids of the converted reference are the position id and the receipt id.
			// An array shorter than two throws an IndexOutOfBoundsException, which the catch below
			// handles.
			int[] s = AppContext.getDictionaryLookup().toDbIds(docid);
			int posid = s[0];
			int receiptid = s[1];
			
			if (!r.has("DocItems")) return;
			DataRecordList items = r.getList("DocItems");
			for (int i = 0; i < items.size(); i++) {
				DataRecord p = (DataRecord)items.get(i);
				
				if (p.has("ExtId") && p.has("ReceiptItemId")) {
					int receiptitemid = p.getInt("ReceiptItemId");
					String extId = p.getString("ExtId");
					
					// Example: posid 3, receiptid 15, an item with ReceiptItemId 2 and ExtId "E9"
					// is stored under "3:15:2" with title = ExtDokId and message = "E9".
					ImportContext ic = new ImportContext(this);
					ic.message = extId;
					ic.progress = posid;
					ic.title = extDocId;
					ic.total = receiptid;
					ic.errors = receiptitemid;
					
					String key = buildLinkKey(posid, receiptid, receiptitemid);
					receiptLinks.put(key, ic);
				}
				
			}
			
		} catch (IndexOutOfBoundsException x) {
			x.printStackTrace();
		} catch (JsonException x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * @param pm - dokument po zaimportowaniu/zapisaniu, z polem docid
	 * @param r - dokument do eksportu, z referencjami do pozycji
	 */
	private void linkDocumentItems(DataRecord pm, DataRecord r) {
		// Registers a header link with item id 0 and an empty message, then one link per item. Lot
		// and inventory records look these up by local ids. Nothing is registered without DocId or
		// with a null DocItems list.
		try {
			DocumentRef docid = pm.getRef("docid");
			
			if (!r.has("DocId")) return;
			String extDocId = r.getString("DocId");
			
			int[] s = AppContext.getDictionaryLookup().toDbIds(docid);
			int posid = s[0];
			int receiptid = s[1];
			
			if (r.has("DocItems") && r.getList("DocItems") != null) {
				
				// naglowek
				ImportContext ic0 = new ImportContext(this);
				ic0.message = "";
				ic0.progress = posid;
				ic0.title = extDocId;
				ic0.total = receiptid;
				ic0.errors = 0;
				
				String key0 = buildLinkKey(posid, receiptid, 0);
				receiptLinks.put(key0, ic0);
				
				// pozycje
				DataRecordList items = r.getList("DocItems");
				for (int i = 0; i < items.size(); i++) {
					DataRecord p = (DataRecord)items.get(i);
	
					// The item id is looked up from the item's reference, and the message holds
					// the item's Kolejnosc as a decimal string, for example 4 gives "4".
					int receiptitemid = AppContext.getDictionaryLookup().lookupId(p.getRef("ReceiptItemId"));
					String kol = Integer.toString(p.getInt("Kolejnosc").intValue());
					
					ImportContext ic = new ImportContext(this);
					ic.message = kol;
					ic.progress = posid;
					ic.title = extDocId;
					ic.total = receiptid;
					ic.errors = receiptitemid;
					
					String key = buildLinkKey(posid, receiptid, receiptitemid);
					receiptLinks.put(key, ic);
					
				}
			}
			
		} catch (IndexOutOfBoundsException x) {
			x.printStackTrace();
		} catch (JsonException x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Joins the three ids with ':', so (3, 15, 2) gives "3:15:2" and (3, 15, 0) is the header key.
	 * Decimal ints never contain ':', so different triples always give different keys.
	 */
	private String buildLinkKey(int posid, int receiptid, int receiptitemid) {
		return Integer.toString(posid) + ":" + Integer.toString(receiptid) + ":" + Integer.toString(receiptitemid);
	}

	/**
	 * Stores the saved lot's LotExternalId under its lotid as a decimal string. A JsonException is
	 * printed and the lot is left unregistered, so a later SendLotClear without its own
	 * LotExternalId aborts for that lot.
	 */
	private void registerLotExternalId(DataRecord lotStoreRecord) {
		try {
			Integer lotId = lotStoreRecord.getInt("lotid");
			String externalId = lotStoreRecord.getString("LotExternalId");
			lotExternalIds.put(Integer.toString(lotId.intValue()), externalId);
		} catch (JsonException x) {
			x.printStackTrace();
		}
	}
}
