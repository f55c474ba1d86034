/*
 * Turns incoming document records into stored documents of several kinds: return and retail
 * invoices, source documents, VAT invoices and corrections, orders, stock, price and purchase
 * documents. Each public save method runs the same steps. It reads the target id when the record
 * asks for an update and settles the gross-price flag. It then looks up stock and product rows for
 * the items' external ids, fills header fields and builds a type-specific builder, loading any
 * existing rows into it. Stock changes and the builder's finish and release run between
 * beginTransaction and endTransaction, which act only when the PaymentRecord owns the transaction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

/**
 * The class has no fields. All state travels through the DbConnection, the incoming DataRecord and
 * the PaymentRecord handed to each static method.
 */
public class DocumentWriter {

    /**
     * Saves a document through ReturnInvoiceBuilder and returns the builder's result for the
     * payment form code. changeStock has two uses: it is passed to StockUpdater, and it decides
     * whether FlagRecorder runs. An update is made only when the record sets IsDokUpdate;
     * otherwise a new document is built.
     */
    public static DataRecord saveSalesDocument(DbConnection db, DataRecord data, PaymentRecord payment, boolean changeStock, Labeled changed, boolean withLabel) throws DbException {
        // -1 marks a new document. A DocId or DokId in the record is ignored unless IsDokUpdate is
        // present and true.
        int dokId = -1;
        if (data.hasKey("IsDokUpdate") && data.getBoolean("IsDokUpdate")) {
            dokId = getDocId(data);
        }
        try {
            DataRecordList items = data.getList("DocItems");
            // Boxed so that null can mean the first item gave no value. Only the first item is
            // read: items [{issourceretailvaluebrutto: true}, {issourceretailvaluebrutto: false}]
            // give true.
            Boolean isSourceRetailVatFromValue = null;
            if (items.size() > 0) {
                DataRecord firstItem = (DataRecord)items.get(0);
                if (firstItem.hasKey("issourceretailvaluebrutto")) {
                    isSourceRetailVatFromValue = firstItem.getBoolean("issourceretailvaluebrutto");
                }
            }
            // Falls back to configuration when the item list is empty or the first item lacks the
            // key. readBooleanConfig yields true only for a stored value that parses to 1.
            if (isSourceRetailVatFromValue == null) {
                isSourceRetailVatFromValue = readBooleanConfig(db, ConfigKeys.pcmparSprzedazPodatekOdBrutto, false);
            }
            // A HashSet, so repeated ids collapse: items with ExternalId "5", "5", "9" give {5,
            // 9}. A non-numeric ExternalId makes Integer.valueOf throw NumberFormatException,
            // which the outer catch wraps in DbException.
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            // Stock rows are looked up by the ids together with payment.getIndex(), product rows
            // by the ids alone. Here both lookups run even when extIds is empty, unlike the order,
            // stock, price and purchase saves.
            HashMap stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
            HashMap productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            ResultMap fields = new ResultMap();
            // Runs before the fixed puts below, so those puts come after whatever defaults it
            // writes into fields.
            SequenceDao.fillDocumentDefaults(payment, db, data, fields, payment.getIndex(), payment.getPaymentForm().getCode(), false);
            fields.put("Opcja1", 0);
            fields.put("PoziomCen", Integer.valueOf(1));
            // The flag maps to 1 when true and to 0 when false.
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            ReturnInvoiceBuilder document = new ReturnInvoiceBuilder(dokId, data, fields, stockMap, productMap, payment, payment.getDocumentType(), withLabel);
            // Only a positive dokId loads the stored receipt, company, attributes, extras and
            // items into the builder. A DocId of "0" gives 0 and is built as a new document.
            if (dokId > 0) {
                document.setReceipt(ReceiptHeader.findById(dokId, db, false));
                document.setCompany(Company.findById(db, dokId, false));
                document.setAttributes(DocumentAttribute.findByDocId(dokId, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(dokId, db, false));
                document.setItems((List<DocumentItem>)DocumentItem.findByDocId(dokId, db, false));
            }
            // prepare and load run before the transaction is opened, so they take place outside
            // it.
            document.prepare();
            document.load(db);
            // Inside the transaction the order is apply, then the optional flag record, then
            // finish, then release, and commit only after release.
            StockUpdater applier = new StockUpdater(db, document, changeStock);
            beginTransaction(db, payment);
            applier.apply();
            // Recorded only when stock is changed and changed is not enabled. The call comes after
            // apply and before finish, and it passes document.docId and the label of changed.
            if (!changed.isEnabled() && changeStock) {
                FlagRecorder.record(db, true, changed.getLabel(), document.docId, payment.getLogger(), false);
            }
            document.finish();
            applier.release();
            endTransaction(db, payment);
            // Uses the same payment form code that was passed to fillDocumentDefaults.
            return document.toResult(payment.getPaymentForm().getCode());
        }
        catch (Exception ex) {
            // Rollback is attempted whenever the payment owns the transaction, including failures
            // raised before beginTransaction ran. rollbackTransaction only prints its own
            // DataAccessException, so this DbException is still thrown with the original message
            // and cause.
            if (payment.isOwnTransaction()) {
                rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Same flow as saveSalesDocument, but builds a ReturnInvoiceBuilder2. That builder receives
     * the documentType argument in addition to payment.getDocumentType().
     */
    public static DataRecord saveSalesDocumentOfType(DbConnection db, DataRecord data, PaymentRecord payment, boolean changeStock, Labeled changed, boolean withLabel, int documentType) throws DbException {
        int dokId = -1;
        if (data.hasKey("IsDokUpdate") && data.getBoolean("IsDokUpdate")) {
            dokId = getDocId(data);
        }
        try {
            DataRecordList items = data.getList("DocItems");
            Boolean isSourceRetailVatFromValue = null;
            if (items.size() > 0) {
                DataRecord firstItem = (DataRecord)items.get(0);
                if (firstItem.hasKey("issourceretailvaluebrutto")) {
                    isSourceRetailVatFromValue = firstItem.getBoolean("issourceretailvaluebrutto");
                }
            }
            if (isSourceRetailVatFromValue == null) {
                isSourceRetailVatFromValue = readBooleanConfig(db, ConfigKeys.pcmparSprzedazPodatekOdBrutto, false);
            }
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            HashMap stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
            HashMap productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            ResultMap fields = new ResultMap();
            SequenceDao.fillDocumentDefaults(payment, db, data, fields, payment.getIndex(), payment.getPaymentForm().getCode(), false);
            fields.put("Opcja1", 0);
            fields.put("PoziomCen", Integer.valueOf(1));
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            // documentType goes last in the constructor, after withLabel. The payment's own
            // document type is still passed in its usual position.
            ReturnInvoiceBuilder2 document = new ReturnInvoiceBuilder2(dokId, data, fields, stockMap, productMap, payment, payment.getDocumentType(), withLabel, documentType);
            if (dokId > 0) {
                document.setReceipt(ReceiptHeader.findById(dokId, db, false));
                document.setCompany(Company.findById(db, dokId, false));
                document.setAttributes(DocumentAttribute.findByDocId(dokId, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(dokId, db, false));
                document.setItems((List<DocumentItem>)DocumentItem.findByDocId(dokId, db, false));
            }
            document.prepare();
            document.load(db);
            StockUpdater applier = new StockUpdater(db, document, changeStock);
            beginTransaction(db, payment);
            applier.apply();
            if (!changed.isEnabled() && changeStock) {
                FlagRecorder.record(db, true, changed.getLabel(), document.docId, payment.getLogger(), false);
            }
            document.finish();
            applier.release();
            endTransaction(db, payment);
            return document.toResult(payment.getPaymentForm().getCode());
        }
        catch (Exception ex) {
            if (payment.isOwnTransaction()) {
                rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Same flow as saveSalesDocument, built on ReturnInvoiceBase. freeOfTax takes the place
     * changeStock has there: it becomes the third StockUpdater argument and decides whether
     * FlagRecorder runs.
     */
    public static DataRecord saveRetailDocument(DbConnection db, DataRecord data, PaymentRecord payment, boolean freeOfTax, Labeled changed, boolean withLabel) throws DbException {
        int dokId = -1;
        if (data.hasKey("IsDokUpdate") && data.getBoolean("IsDokUpdate")) {
            dokId = getDocId(data);
        }
        try {
            DataRecordList items = data.getList("DocItems");
            Boolean isSourceRetailVatFromValue = null;
            if (items.size() > 0) {
                DataRecord firstItem = (DataRecord)items.get(0);
                if (firstItem.hasKey("issourceretailvaluebrutto")) {
                    isSourceRetailVatFromValue = firstItem.getBoolean("issourceretailvaluebrutto");
                }
            }
            if (isSourceRetailVatFromValue == null) {
                isSourceRetailVatFromValue = readBooleanConfig(db, ConfigKeys.pcmparSprzedazPodatekOdBrutto, false);
            }
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            HashMap stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
            HashMap productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            ResultMap fields = new ResultMap();
            SequenceDao.fillDocumentDefaults(payment, db, data, fields, payment.getIndex(), payment.getPaymentForm().getCode(), false);
            fields.put("Opcja1", 0);
            fields.put("PoziomCen", Integer.valueOf(1));
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            ReturnInvoiceBase document = new ReturnInvoiceBase(dokId, data, fields, stockMap, productMap, payment, payment.getDocumentType(), withLabel);
            if (dokId > 0) {
                document.setReceipt(ReceiptHeader.findById(dokId, db, false));
                document.setCompany(Company.findById(db, dokId, false));
                document.setAttributes(DocumentAttribute.findByDocId(dokId, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(dokId, db, false));
                document.setItems((List<DocumentItem>)DocumentItem.findByDocId(dokId, db, false));
            }
            document.prepare();
            document.load(db);
            // freeOfTax is passed where the other return saves pass changeStock.
            StockUpdater applier = new StockUpdater(db, document, freeOfTax);
            beginTransaction(db, payment);
            applier.apply();
            if (!changed.isEnabled() && freeOfTax) {
                FlagRecorder.record(db, true, changed.getLabel(), document.docId, payment.getLogger(), false);
            }
            document.finish();
            applier.release();
            endTransaction(db, payment);
            return document.toResult(payment.getPaymentForm().getCode());
        }
        catch (Exception ex) {
            if (payment.isOwnTransaction()) {
                rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves through TurnoverInvoiceBuilder, which also receives db, a document number and an
     * optional linked receipt. Unlike the other sales saves, it does not put Opcja1 into fields. A
     * linked receipt found among the connected documents switches TypDok to 120.
     */
    public static DataRecord saveSourceDocument(DbConnection db, DataRecord data, PaymentRecord payment, boolean changeStock, Labeled changed, boolean withLabel) throws DbException {
        int dokId = -1;
        if (data.hasKey("IsDokUpdate") && data.getBoolean("IsDokUpdate")) {
            dokId = getDocId(data);
        }
        try {
            DataRecordList items = data.getList("DocItems");
            Boolean isSourceRetailVatFromValue = null;
            if (items.size() > 0) {
                DataRecord firstItem = (DataRecord)items.get(0);
                // Uses hasValue here where the other sales saves use hasKey before reading the
                // same flag.
                if (firstItem.hasValue("issourceretailvaluebrutto")) {
                    isSourceRetailVatFromValue = firstItem.getBoolean("issourceretailvaluebrutto");
                }
            }
            if (isSourceRetailVatFromValue == null) {
                isSourceRetailVatFromValue = readBooleanConfig(db, ConfigKeys.pcmparSprzedazPodatekOdBrutto, false);
            }
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            HashMap stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
            HashMap productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            ResultMap fields = new ResultMap();
            SequenceDao.fillDocumentDefaults(payment, db, data, fields, payment.getIndex(), payment.getPaymentForm().getCode(), false);
            fields.put("PoziomCen", Integer.valueOf(1));
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            // Both stay null when the record has neither ObrotOpakFaktVATDocNr nor a connected
            // entry of Type 25.
            String docNo = null;
            ReceiptHeader inv = null;
            // Any exception in this block is printed and swallowed. The save then continues with
            // whatever docNo and inv held when it failed. For example, if findById fails, inv
            // stays null and docNo keeps the value read from ObrotOpakFaktVATDocNr.
            try {
                DataRecordList tdr2;
                String connectedDocumentsKey = "ConnectedDocumentTable";
                if (data.hasValue("ObrotOpakFaktVATDocNr")) {
                    docNo = data.getString("ObrotOpakFaktVATDocNr");
                }
                // Only the first connected entry whose Type is 25 is used. Its receipt number
                // replaces any docNo taken from ObrotOpakFaktVATDocNr.
                if (data.hasKey(connectedDocumentsKey) && (tdr2 = data.getList(connectedDocumentsKey)).size() > 0) {
                    for (int j = 0; j < tdr2.size(); ++j) {
                        DataRecord iterDocument = (DataRecord)tdr2.get(j);
                        if (iterDocument.getInteger("Type").intValue() != 25) continue;
                        int linkedDocuId = Integer.valueOf(iterDocument.getString("DocId"));
                        inv = ReceiptHeader.findById(linkedDocuId, db, false);
                        docNo = inv.getNumber();
                        break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // TypDok becomes 120 only when a linked receipt was found. The builder's docType is
            // compared with the same 120 when existing rows are loaded.
            if (inv != null) {
                fields.put("TypDok", 120);
            }
            TurnoverInvoiceBuilder document = new TurnoverInvoiceBuilder(db, dokId, data, fields, stockMap, productMap, payment, payment.getDocumentType(), withLabel, docNo, inv);
            if (dokId > 0) {
                document.setReceipt(ReceiptHeader.findById(dokId, db, false));
                // Links are loaded only for docType 120, and through findFirstByDocId rather than
                // the findByDocId used by the VAT saves.
                if (document.docType == 120) {
                    document.setLinks(DocumentLink.findFirstByDocId(dokId, db, false));
                }
                document.setCompany(Company.findById(db, dokId, false));
                document.setAttributes(DocumentAttribute.findByDocId(dokId, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(dokId, db, false));
                document.setItems((List<DocumentItem>)DocumentItem.findByDocId(dokId, db, false));
            }
            document.prepare();
            document.load(db);
            StockUpdater applier = new StockUpdater(db, document, changeStock);
            beginTransaction(db, payment);
            applier.apply();
            if (!changed.isEnabled() && changeStock) {
                FlagRecorder.record(db, true, changed.getLabel(), document.docId, payment.getLogger(), false);
            }
            document.finish();
            applier.release();
            endTransaction(db, payment);
            return document.toResult(payment.getPaymentForm().getCode());
        }
        catch (Exception ex) {
            if (payment.isOwnTransaction()) {
                rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves a VAT correction through VatCorrectionBuilder. After the shared steps, the transaction
     * also links the original document and saves a DocumentLink2 pairing it with the new id. It
     * then clears lots, may mark an order paid, deactivate one Dok row and update a linked one.
     * The original id is returned as KopiaFaktOrgDokId. apl is optional and used only for warnings
     * about lot clearing.
     */
    public static DataRecord saveVatCorrectionInvoice(DbConnection db, DataRecord data, PaymentRecord payment, boolean changeStock, Labeled changed, boolean withLabel, AppLogger apl) throws DbException {
        int dokId = -1;
        if (data.hasKey("IsDokUpdate") && data.getBoolean("IsDokUpdate")) {
            dokId = getDocId(data);
        }
        try {
            DataRecordList items = data.getList("DocItems");
            Boolean isSourceRetailVatFromValue = null;
            if (items.size() > 0) {
                DataRecord firstItem = (DataRecord)items.get(0);
                if (firstItem.hasKey("issourceretailvaluebrutto")) {
                    isSourceRetailVatFromValue = firstItem.getBoolean("issourceretailvaluebrutto");
                }
            }
            // Documents without items or issue date are skipped
            if (items.size() == 0 || data.getRaw("issuedatetime") == null) {
                // The record is logged by its SystemNumber and an empty SalesInvoiceBuilder result
                // is returned. This happens before any stock lookup or transaction, and no
                // DbException reaches the caller.
                payment.getLogger().log(Level.INFO, "[Zapis faktury VAT] Pominieto bledny dokument o NrSystemowy=" + data.getInteger("SystemNumber"));
                return SalesInvoiceBuilder.empty(payment.getPaymentForm().getCode());
            }
            // Configuration is read only for records that passed the skip check above.
            if (isSourceRetailVatFromValue == null) {
                isSourceRetailVatFromValue = readBooleanConfig(db, ConfigKeys.pcmparSprzedazPodatekOdBrutto, false);
            }
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            HashMap stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
            HashMap productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            ResultMap fields = new ResultMap();
            SequenceDao.fillDocumentDefaults(payment, db, data, fields, payment.getIndex(), payment.getPaymentForm().getCode(), false);
            fields.put("Opcja1", 0);
            fields.put("PoziomCen", Integer.valueOf(1));
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            DataRecordList tdr = null;
            ReceiptHeader linkedDoc = null;
            Integer LinkedDocumentType = null;
            String connectedDocumentsKey = "ConnectedDocumentTable";
            // Only the first connected entry with Type 22 sets linkedDoc and LinkedDocumentType.
            // With no such entry both stay null and the later updates of the linked document are
            // skipped.
            if (data.hasKey(connectedDocumentsKey) && (tdr = data.getList(connectedDocumentsKey)).size() > 0) {
                for (int j = 0; j < tdr.size(); ++j) {
                    DataRecord iterDocument = (DataRecord)tdr.get(j);
                    if (iterDocument.getInteger("Type").intValue() != 22) continue;
                    int linkedDocuId = Integer.valueOf(iterDocument.getString("DocId"));
                    linkedDoc = ReceiptHeader.findById(linkedDocuId, db, false);
                    LinkedDocumentType = iterDocument.getInteger("DocumentType");
                    break;
                }
            }
            VatCorrectionBuilder document = new VatCorrectionBuilder(dokId, data, fields, stockMap, productMap, payment, linkedDoc, payment.getDocumentType(), withLabel);
            // For updates, existing links and the taxpayer of type 1 are loaded, and existing
            // items are not.
            if (dokId > 0) {
                document.setReceipt(ReceiptHeader.findById(dokId, db, false));
                document.setLinks(DocumentLink.findByDocId(dokId, db, false));
                document.setCompany(Company.findById(db, dokId, false));
                document.setAttributes(DocumentAttribute.findByDocId(dokId, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(dokId, db, false));
                document.setTaxpayer(TaxpayerRecord.findByDocIdAndType(dokId, 1, db, false));
            }
            document.prepare();
            document.load(db);
            StockUpdater applier = new StockUpdater(db, document, changeStock);
            beginTransaction(db, payment);
            // The original id is looked up from the builder's source document id once the
            // transaction is open but before apply. It is handed back to the builder before
            // linkOriginal and finish.
            int originalDocId = VatCorrectionBuilder.findOriginalDocId(db, document.getSourceDocId());
            applier.apply();
            document.setOriginalDocId(originalDocId);
            document.linkOriginal(db);
            document.finish();
            applier.release();
            // Stores a link between originalDocId and the new document id inside the same
            // transaction, after finish has run.
            DocumentLink2 originalLink = new DocumentLink2();
            originalLink.setOriginalId(originalDocId);
            originalLink.setDocumentId(document.docId);
            originalLink.save(true, db, false);
            // Links are read again after finish. The first link's linked document is cleared
            // against originalDocId, and nothing is cleared when there are no links.
            List linkList = DocumentLink.findByDocId(document.docId, db, false);
            if (linkList != null && !linkList.isEmpty()) {
                LotClearRecord.clearLot(db, ((DocumentLink)linkList.get(0)).getLinkedDocId(), originalDocId, false);
            }
            // The second link is cleared only when stock changed and at least two links exist.
            // Failures here are logged through apl when given and printed, then ignored, so the
            // transaction still reaches commit.
            try {
                linkList = DocumentLink.findByDocId(document.docId, db, false);
                if (changeStock && linkList != null && linkList.size() > 1) {
                    LotClearRecord.clearLotLinks(db, ((DocumentLink)linkList.get(1)).getLinkedDocId(), document.docId, false);
                }
            }
            catch (Exception ex) {
                if (apl != null) {
                    apl.log(Level.WARNING, "Wystąpił błąd podczas rozliczania partii dla obrotu opakowań wystawionego wraz z korektą faktury.");
                    apl.log(Level.WARNING, ex.getMessage());
                }
                ex.printStackTrace();
            }
            // Marks the order paid only when all three hold: OrderFromCustomerOnlinePaid is
            // non-empty, the built document carries an order id, and its doc type is 33.
            if (data.hasValue("OrderFromCustomerOnlinePaid") && data.getString("OrderFromCustomerOnlinePaid").length() > 0 && document.document.getOrderId() != null && document.document.getDocType() == 33) {
                PaymentTypes.setOrderPaid(db, data.getString("OrderFromCustomerOnlinePaid"), document.document.getOrderId());
            }
            // When the key holds a non-null value, the Dok row with that id gets Aktywny 0 and
            // zmiana set from the database's getdate(). A value that does not parse as an integer
            // fails the whole save and triggers the rollback.
            String kdb = "InvoiceVatConnectedToInactivePayInExternalId";
            if (data.hasKey(kdb) && data.getRaw(kdb) != null) {
                String InvoiceVatConnectedToInactivePayInExternalIdKey = data.getString(kdb);
                ArrayList InvoiceVatConnectedToInactivePayInExternalIdValue = new ArrayList();
                InvoiceVatConnectedToInactivePayInExternalIdValue.add(DbUtil.namedParam("Aktywny", 0));
                InvoiceVatConnectedToInactivePayInExternalIdValue.add(DbUtil.namedParam("Dokid", Integer.valueOf(InvoiceVatConnectedToInactivePayInExternalIdKey)));
                DbUtil.execute(db, "UPDATE Dok SET Aktywny=:Aktywny, zmiana=getdate() WHERE dokid = :Dokid", InvoiceVatConnectedToInactivePayInExternalIdValue, "", false);
            }
            // A linked document of DocumentType 35 gets Opcja1 5 in the same transaction. The
            // matching log line is written only after commit. If linkedDoc is set,
            // LinkedDocumentType is unboxed here.
            if (linkedDoc != null && LinkedDocumentType == 35) {
                ArrayList LinkedDocumentValue = new ArrayList();
                LinkedDocumentValue.add(DbUtil.namedParam("Opcja1", 5));
                LinkedDocumentValue.add(DbUtil.namedParam("Dokid", linkedDoc.getId()));
                DbUtil.execute(db, "UPDATE Dok SET Opcja1=:Opcja1, zmiana=getdate() WHERE dokid = :Dokid", LinkedDocumentValue, "", false);
            }
            // In this save the flag is recorded after finish and release, later than in the
            // return-invoice saves.
            if (!changed.isEnabled() && changeStock) {
                FlagRecorder.record(db, true, changed.getLabel(), document.docId, payment.getLogger(), false);
            }
            // A DataAccessException from commit comes back as a RuntimeException and lands in the
            // catch below.
            endTransaction(db, payment);
            payment.getLogger().log(Level.INFO, "[Zapis faktury VAT] Zapisano poprawnie fakture kor. VAT: " + document.getDocumentNumber() + " dokid = " + document.docId);
            if (linkedDoc != null && LinkedDocumentType == 35) {
                payment.getLogger().log(Level.INFO, "[Zapis faktury VAT] Ustawiono status zamowienia od odbiorcy na 'zrealizowane' (dokid = " + linkedDoc.getId() + ") ");
            }
            // KopiaFaktOrgDokId holds originalDocId as a string, added on top of the builder's own
            // result.
            ResultMap r = document.toResult(payment.getPaymentForm().getCode());
            r.put("KopiaFaktOrgDokId", Integer.toString(originalDocId));
            return r;
        }
        catch (Exception ex) {
            if (payment.isOwnTransaction()) {
                rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves a VAT invoice through SalesInvoiceBuilder. Payments are calculated after load and
     * outside the transaction. After finish, lots are cleared from the builder's linkPairs. The
     * order, inactive-document and linked-document updates match those in
     * saveVatCorrectionInvoice.
     */
    public static DataRecord saveVatInvoice(DbConnection db, DataRecord data, PaymentRecord payment, boolean changeStock, Labeled changed, boolean withLabel) throws DbException {
        int dokId = -1;
        if (data.hasKey("IsDokUpdate") && data.getBoolean("IsDokUpdate")) {
            dokId = getDocId(data);
        }
        try {
            DataRecordList items = data.getList("DocItems");
            Boolean isSourceRetailVatFromValue = null;
            if (items.size() > 0) {
                DataRecord firstItem = (DataRecord)items.get(0);
                if (firstItem.hasKey("issourceretailvaluebrutto")) {
                    isSourceRetailVatFromValue = firstItem.getBoolean("issourceretailvaluebrutto");
                }
            }
            // Documents without items or issue date are skipped
            if (items.size() == 0 || data.getRaw("issuedatetime") == null) {
                payment.getLogger().log(Level.INFO, "[Zapis faktury VAT] Pominieto bledny dokument o NrSystemowy=" + data.getInteger("SystemNumber"));
                return SalesInvoiceBuilder.empty(payment.getPaymentForm().getCode());
            }
            if (isSourceRetailVatFromValue == null) {
                isSourceRetailVatFromValue = readBooleanConfig(db, ConfigKeys.pcmparSprzedazPodatekOdBrutto, false);
            }
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            HashMap stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
            HashMap productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            ResultMap fields = new ResultMap();
            SequenceDao.fillDocumentDefaults(payment, db, data, fields, payment.getIndex(), payment.getPaymentForm().getCode(), false);
            fields.put("Opcja1", 0);
            fields.put("PoziomCen", Integer.valueOf(1));
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            DataRecordList tdr = null;
            ReceiptHeader linkedDoc = null;
            Integer LinkedDocumentType = null;
            String connectedDocumentsKey = "ConnectedDocumentTable";
            if (data.hasKey(connectedDocumentsKey) && (tdr = data.getList(connectedDocumentsKey)).size() > 0) {
                for (int j = 0; j < tdr.size(); ++j) {
                    DataRecord iterDocument = (DataRecord)tdr.get(j);
                    if (iterDocument.getInteger("Type").intValue() != 22) continue;
                    int linkedDocuId = Integer.valueOf(iterDocument.getString("DocId"));
                    linkedDoc = ReceiptHeader.findById(linkedDocuId, db, false);
                    LinkedDocumentType = iterDocument.getInteger("DocumentType");
                    break;
                }
            }
            SalesInvoiceBuilder document = new SalesInvoiceBuilder(dokId, data, fields, stockMap, productMap, payment, linkedDoc, payment.getDocumentType(), withLabel);
            if (dokId > 0) {
                document.setReceipt(ReceiptHeader.findById(dokId, db, false));
                document.setLinks(DocumentLink.findByDocId(dokId, db, false));
                document.setCompany(Company.findById(db, dokId, false));
                document.setAttributes(DocumentAttribute.findByDocId(dokId, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(dokId, db, false));
                document.setTaxpayer(TaxpayerRecord.findByDocIdAndType(dokId, 1, db, false));
            }
            document.prepare();
            document.load(db);
            // Runs after load and before beginTransaction, so payment calculation is not part of
            // the transaction.
            document.calculatePayments(db);
            StockUpdater applier = new StockUpdater(db, document, changeStock);
            beginTransaction(db, payment);
            applier.apply();
            document.finish();
            applier.release();
            // linkPairs is read only after finish and release, still inside the transaction.
            if (document.linkPairs != null && document.linkPairs.size() > 0) {
                // Each entry is "firstId;secondId"
                for (String pairs : (ArrayList<String>)document.linkPairs) {
                    // "12;34" gives clearLots(12, 34). "12;null" is skipped. "12;" is also
                    // skipped, because String.split drops trailing empty strings and leaves one
                    // part. "a;3" throws NumberFormatException and rolls the save back.
                    String[] parts = pairs.split(";");
                    if (parts.length == 2 && !parts[0].isEmpty() && !parts[1].isEmpty() && !parts[1].equalsIgnoreCase("null")) {
                        LotClearRecord.clearLots(db, Integer.valueOf(parts[0]).intValue(), Integer.valueOf(parts[1]).intValue(), false);
                    }
                }
            }
            if (data.hasValue("OrderFromCustomerOnlinePaid") && data.getString("OrderFromCustomerOnlinePaid").length() > 0 && document.document.getOrderId() != null && document.document.getDocType() == 33) {
                PaymentTypes.setOrderPaid(db, data.getString("OrderFromCustomerOnlinePaid"), document.document.getOrderId());
            }
            String kdb = "InvoiceVatConnectedToInactivePayInExternalId";
            if (data.hasKey(kdb) && data.getRaw(kdb) != null) {
                String InvoiceVatConnectedToInactivePayInExternalIdKey = data.getString(kdb);
                ArrayList InvoiceVatConnectedToInactivePayInExternalIdValue = new ArrayList();
                InvoiceVatConnectedToInactivePayInExternalIdValue.add(DbUtil.namedParam("Aktywny", 0));
                InvoiceVatConnectedToInactivePayInExternalIdValue.add(DbUtil.namedParam("Dokid", Integer.valueOf(InvoiceVatConnectedToInactivePayInExternalIdKey)));
                DbUtil.execute(db, "UPDATE Dok SET Aktywny=:Aktywny, zmiana=getdate() WHERE dokid = :Dokid", InvoiceVatConnectedToInactivePayInExternalIdValue, "", false);
            }
            if (linkedDoc != null && LinkedDocumentType == 35) {
                ArrayList LinkedDocumentValue = new ArrayList();
                LinkedDocumentValue.add(DbUtil.namedParam("Opcja1", 5));
                LinkedDocumentValue.add(DbUtil.namedParam("Dokid", linkedDoc.getId()));
                DbUtil.execute(db, "UPDATE Dok SET Opcja1=:Opcja1, zmiana=getdate() WHERE dokid = :Dokid", LinkedDocumentValue, "", false);
            }
            if (!changed.isEnabled() && changeStock) {
                FlagRecorder.record(db, true, changed.getLabel(), document.docId, payment.getLogger(), false);
            }
            // Commit comes before the success log, so a failed commit produces no success line.
            endTransaction(db, payment);
            payment.getLogger().log(Level.INFO, "[Zapis faktury VAT] Zapisano poprawnie fakture VAT: " + document.getDocumentNumber() + " dokid = " + document.docId);
            if (linkedDoc != null && LinkedDocumentType == 35) {
                payment.getLogger().log(Level.INFO, "[Zapis faktury VAT] Ustawiono status zamowienia od odbiorcy na 'zrealizowane' (dokid = " + linkedDoc.getId() + ") ");
            }
            return document.toResult(payment.getPaymentForm().getCode());
        }
        catch (Exception ex) {
            if (payment.isOwnTransaction()) {
                rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves an order through OrderBuilder. The document id is read from the record without an
     * IsDokUpdate check. The method picks the warehouse and may only update the status when the
     * order moved to another shop with type 1003. On the last part it deletes attributes and items
     * beyond MaxReceiptitemId, and after finish it reserves stock under set conditions.
     */
    public static DataRecord saveOrderDocument(DbConnection db, DataRecord data, PaymentRecord payment, boolean changeStock, Labeled changed) throws DbException {
        // Returns -1 when the record has neither DocId nor DokId, and the order is then built as
        // new.
        int originalDocumentNumber = DocumentWriter.getDocId(data);
        // Defaults to 0 when the record has no DocumentType key.
        Integer orientedDocumentType = 0;
        if (data.hasKey("DocumentType")) {
            orientedDocumentType = data.getInteger("DocumentType");
        }
        try {
            DataRecordList items = data.getList("DocItems");
            // Only configuration decides the gross flag here; item flags are not read.
            boolean isSourceRetailVatFromValue = DocumentWriter.readBooleanConfig(db, ConfigKeys.pcmparSprzedazPodatekOdBrutto, false);
            ReceiptHeader existingReceipt = null;
            Company existingCompany = null;
            // Fetched once and reused for the warehouse choice, the operator fallback, the
            // store-change check and the builder.
            if (originalDocumentNumber > 0) {
                existingReceipt = ReceiptHeader.findById(originalDocumentNumber, db, false);
                existingCompany = Company.findById(db, originalDocumentNumber, false);
            }
            ResultMap fields = new ResultMap();
            // The document counts as full when there is no Part key or Part is 0. Part 2 gives a
            // partial document whose header defaults are not filled.
            boolean docIsFull = !data.hasKey("Part") || data.getInteger("Part") == 0;
            if (docIsFull) {
                int warehouseId = payment.getIndex();
                // Type 33 keeps payment.getIndex(). With a CustomerExternalId, the store must
                // exist and have magid, and an existing receipt's warehouse wins over the store's
                // magId. Without CustomerExternalId, the central shop's warehouse is used.
                if (orientedDocumentType != 33) {
                    if (data.hasKey("CustomerExternalId")) {
                        int kontrId = Integer.valueOf(data.getString("CustomerExternalId"));
                        DataRecord vrr = StoreRepository.findStoreById(kontrId, db, false);
                        if (vrr == null) {
                            throw new DbException("Odbiorca zam\u00f3wienia " + data.getString("DocNumber") + " , kontrId = " + kontrId + " nie jest sklepem. Zapis dokumentu zostaje przerwany. ");
                        }
                        if (vrr.getInteger("magid") == null) {
                            throw new DbException("Odbiorca zam\u00f3wienia " + data.getString("DocNumber") + " , kontrId = " + kontrId + " nie ma przypisanego magazynu. Zapis dokumentu zostaje przerwany. ");
                        }
                        if (existingReceipt != null) {
                            warehouseId = existingReceipt.getWarehouseId();
                        } else {
                            warehouseId = vrr.getInteger("magId");
                        }
                    } else {
                        warehouseId = DocumentWriter.getCentralShopId(db);
                    }
                }
                // When the operator is missing, null or empty and the order already exists, data
                // is replaced by a copy carrying the stored receipt's operator id. Every later
                // read of data in this method uses that record.
                if ((!data.hasKey("OperatorExtId") || data.getRaw("OperatorExtId") == null || data.getString("OperatorExtId").isEmpty()) && existingReceipt != null) {
                    ResultMap rr = DbValues.copyOf(data);
                    rr.put("OperatorExtId", String.valueOf(existingReceipt.getOperatorId()));
                    data = rr;
                }
                // Header defaults use the chosen warehouseId rather than payment.getIndex().
                SequenceDao.fillDocumentDefaults(payment, db, data, fields, warehouseId, payment.getPaymentForm().getCode(), false);
            } else if (orientedDocumentType == 33) {
                fields.put("TypDok", payment.getPaymentForm().getCode());
            }
            boolean storeChanged = false;
            Integer receivingShopId = null;
            // receivingShopId comes from the sklepid of the store found by shopNumber.
            // storeChanged is set only when an existing company names a different shop.
            if (data.hasKey("shopNumber")) {
                DataRecord vv = StoreRepository.findStoreByNumber(data.getInteger("shopNumber").intValue(), db, false);
                receivingShopId = vv.getNumber("sklepid").intValue();
                if (existingCompany != null && existingCompany.getShopId() != receivingShopId.intValue()) {
                    storeChanged = true;
                }
            }
            // Order moved to another shop: only its status is updated
            if (storeChanged && orientedDocumentType == 1003) {
                // The status is saved only when the record has one and it differs from the stored
                // value, and the old and new values are logged. This branch neither builds the
                // order nor calls beginTransaction.
                if (data.hasKey("Status")) {
                    Integer status = data.getInteger("Status");
                    if (existingReceipt.getStatus() != status.intValue()) {
                        int oldStatus = existingReceipt.getStatus();
                        existingReceipt.setStatus(status.intValue());
                        existingReceipt.setModifiedDate(DateUtils.now());
                        existingReceipt.save(db, false, payment.getLogger());
                        payment.getLogger().log(Level.INFO, "Zmiana statusu zamowienia " + existingReceipt.getNumber() + " dokId = " + existingReceipt.getId() + " z " + oldStatus + " na " + status);
                    }
                }
                // DocId and ExtDokId both carry the existing receipt's id as strings.
                ResultMap result = new ResultMap();
                result.put("Aktywny", existingReceipt.getActive());
                result.put("DocId", String.valueOf(existingReceipt.getId()));
                result.put("ExtDokId", String.valueOf(existingReceipt.getId()));
                result.put("TypDok", payment.getPaymentForm().getCode());
                return result;
            }
            // Decides after finish whether stock is reserved or OrderSession.current is cleared.
            boolean isDeletedAttributes = false;
            if (data.hasKey("LastPart") && data.getBoolean("LastPart") && (data.getInteger("ExtType") == 1 || orientedDocumentType == 33 && data.hasValue("IsOrderFromCustomerPcm2www") && data.getBoolean("IsOrderFromCustomerPcm2www") || orientedDocumentType == 1003)) {
                // Remove attributes and items past the last receipt item sent
                Money maxReceiptItemId = Money.parse(data.getNumber("MaxReceiptitemId"));
                for (ItemAttribute att : (ArrayList<ItemAttribute>)ItemAttribute.findByDocument(originalDocumentNumber, 21, db, false)) {
                    Money attReceiptItemId = Money.parse(att.getValue());
                    if (attReceiptItemId.compareTo(maxReceiptItemId) <= 0) continue;
                    ItemAttribute.delete(db, originalDocumentNumber, att.getId(), false);
                    DocumentItem.deleteItem(db, originalDocumentNumber, att.getId(), false);
                    isDeletedAttributes = true;
                }
            }
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            // Start empty, and the lookups are skipped when no item ids are present.
            HashMap stockMap = new HashMap();
            HashMap productMap = new HashMap();
            if (extIds.size() > 0) {
                stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
                productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            }
            fields.put("Opcja1", 0);
            fields.put("PoziomCen", Integer.valueOf(1));
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            // receivingShopId is null when the record has no shopNumber.
            OrderBuilder document = new OrderBuilder(originalDocumentNumber, data, fields, stockMap, productMap, payment, receivingShopId, orientedDocumentType);
            if (originalDocumentNumber > 0) {
                document.setReceipt(existingReceipt);
                document.setCompany(existingCompany);
                document.setAttributes(DocumentAttribute.findByDocId(originalDocumentNumber, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(originalDocumentNumber, db, false));
                document.setItems((List<DocumentItem>)DocumentItem.findByDocId(originalDocumentNumber, db, false));
            }
            document.prepare();
            document.load(db);
            // Built without the changeStock flag, which this method does not use.
            StockUpdater applier = new StockUpdater(db, document);
            DocumentWriter.beginTransaction(db, payment);
            applier.apply();
            document.finish();
            applier.release();
            // Reserves only on the last part when nothing was deleted and pending items remain.
            // Unlike the deletion check, type 1003 is not included. Example: ExtType 1, no
            // deletions and two pending items give reserve(originalDocumentNumber). After
            // deletions, OrderSession.current is set to null instead.
            if (data.hasKey("LastPart") && data.getBoolean("LastPart") && !isDeletedAttributes && (data.getInteger("ExtType") == 1 || orientedDocumentType == 33 && data.hasValue("IsOrderFromCustomerPcm2www") && data.getBoolean("IsOrderFromCustomerPcm2www")) && document.getPendingItems() != null && document.getPendingItems().size() > 0) {
                applier.reserve(originalDocumentNumber);
            } else if (isDeletedAttributes) {
                OrderSession.current = null;
            }
            DocumentWriter.endTransaction(db, payment);
            ResultMap result = document.toResult(payment.getPaymentForm().getCode());
            // The flag is added only when the builder reports an updated stock.
            if (document.isStockUpdated()) {
                result.put("isUpdatedStockOrderCancellation", document.isStockUpdated());
            }
            return result;
        }
        catch (Exception ex) {
            if (payment.isOwnTransaction()) {
                DocumentWriter.rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves a stock document through StockBuilder with price level 5. changeStock and changed are
     * not used. Header defaults are filled only for full documents.
     */
    public static DataRecord saveStockDocument(DbConnection db, DataRecord data, PaymentRecord payment, boolean changeStock, Labeled changed) throws DbException {
        int dokId = -1;
        if (data.hasKey("IsDokUpdate") && data.getBoolean("IsDokUpdate")) {
            dokId = DocumentWriter.getDocId(data);
        }
        try {
            DataRecordList items = data.getList("DocItems");
            boolean isSourceRetailVatFromValue = DocumentWriter.readBooleanConfig(db, ConfigKeys.pcmparSprzedazPodatekOdBrutto, false);
            ResultMap fields = new ResultMap();
            boolean docIsFull = !data.hasKey("Part") || data.getInteger("Part") == 0;
            if (docIsFull) {
                SequenceDao.fillDocumentDefaults(payment, db, data, fields, payment.getIndex(), payment.getPaymentForm().getCode(), false);
            } else if (dokId == -1) {
                dokId = DocumentWriter.getDocId(data);
            }
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            HashMap stockMap = new HashMap();
            HashMap productMap = new HashMap();
            if (extIds.size() > 0) {
                stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
                productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            }
            fields.put("Opcja1", 0);
            // Price level 5 here, against 1 in the sales and order saves.
            fields.put("PoziomCen", Integer.valueOf(5));
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            StockBuilder document = new StockBuilder(dokId, data, fields, stockMap, productMap, payment);
            if (dokId > 0) {
                document.setReceipt(ReceiptHeader.findById(dokId, db, false));
                document.setCompany(Company.findById(db, dokId, false));
                document.setAttributes(DocumentAttribute.findByDocId(dokId, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(dokId, db, false));
                document.setItems((List<DocumentItem>)DocumentItem.findByDocId(dokId, db, false));
            }
            document.prepare();
            document.load(db);
            StockUpdater applier = new StockUpdater(db, document);
            DocumentWriter.beginTransaction(db, payment);
            applier.apply();
            document.finish();
            applier.release();
            DocumentWriter.endTransaction(db, payment);
            return document.toResult(payment.getPaymentForm().getCode());
        }
        catch (Exception ex) {
            if (payment.isOwnTransaction()) {
                DocumentWriter.rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves a price document through PriceLevelBuilder. changeStock affects only the price level
     * and whether FlagRecorder runs.
     */
    public static DataRecord savePriceDocument(DbConnection db, DataRecord data, PaymentRecord payment, boolean changeStock, Labeled changed) throws DbException {
        int dokId = -1;
        if (data.hasKey("IsDokUpdate") && data.getBoolean("IsDokUpdate")) {
            dokId = DocumentWriter.getDocId(data);
        }
        try {
            DataRecordList items = data.getList("DocItems");
            boolean isSourceRetailVatFromValue = DocumentWriter.readBooleanConfig(db, ConfigKeys.pcmparSprzedazPodatekOdBrutto, false);
            ResultMap fields = new ResultMap();
            boolean docIsFull = !data.hasKey("Part") || data.getInteger("Part") == 0;
            if (docIsFull) {
                SequenceDao.fillDocumentDefaults(payment, db, data, fields, payment.getIndex(), payment.getPaymentForm().getCode(), false);
            } else if (dokId == -1) {
                dokId = DocumentWriter.getDocId(data);
            }
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            HashMap stockMap = new HashMap();
            HashMap productMap = new HashMap();
            if (extIds.size() > 0) {
                stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
                productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            }
            int localPriceLevel = 5;
            // The level is 5 by default. It becomes 6, with PriceLevelFromCustomer set, when
            // payment.getAmount() is 1 or changeStock is true. For example, an amount of 2 with
            // changeStock false keeps 5.
            if (payment.getAmount() == 1 || changeStock) {
                localPriceLevel = 6;
                fields.put("PriceLevelFromCustomer", true);
            }
            fields.put("Opcja1", 0);
            fields.put("PoziomCen", localPriceLevel);
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            PriceLevelBuilder document = new PriceLevelBuilder(dokId, data, fields, stockMap, productMap, payment);
            if (dokId > 0) {
                document.setReceipt(ReceiptHeader.findById(dokId, db, false));
                document.setCompany(Company.findById(db, dokId, false));
                document.setAttributes(DocumentAttribute.findByDocId(dokId, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(dokId, db, false));
                document.setItems((List<DocumentItem>)DocumentItem.findByDocId(dokId, db, false));
            }
            document.prepare();
            document.load(db);
            StockUpdater applier = new StockUpdater(db, document);
            DocumentWriter.beginTransaction(db, payment);
            applier.apply();
            if (!changed.isEnabled() && changeStock) {
                FlagRecorder.record(db, true, changed.getLabel(), document.docId, payment.getLogger(), false);
            }
            document.finish();
            applier.release();
            DocumentWriter.endTransaction(db, payment);
            return document.toResult(payment.getPaymentForm().getCode());
        }
        catch (Exception ex) {
            if (payment.isOwnTransaction()) {
                DocumentWriter.rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * changeStock comes before payment in this signature. purchaseDocument, not changeStock,
     * decides whether FlagRecorder runs.
     */
    public static DataRecord savePurchaseDocument(DbConnection db, DataRecord data, boolean changeStock, PaymentRecord payment, boolean purchaseDocument, Labeled changed) throws DbException {
        int dokId = -1;
        if (data.hasKey("IsDokUpdate") && data.getBoolean("IsDokUpdate")) {
            dokId = DocumentWriter.getDocId(data);
        }
        try {
            DataRecord vv;
            DataRecordList items = data.getList("DocItems");
            // Reads the purchase key rather than the sales key used by the other saves.
            boolean isSourceRetailVatFromValue = DocumentWriter.readBooleanConfig(db, ConfigKeys.pcmparZakupyVatDetalicznyOdBrutto, false);
            ResultMap fields = new ResultMap();
            boolean docIsFull = !data.hasKey("Part") || data.getInteger("Part") == 0;
            if (docIsFull) {
                SequenceDao.fillDocumentDefaults(payment, db, data, fields, payment.getIndex(), payment.getPaymentForm().getCode(), false);
                // A new document number is drawn only for full documents with changeStock. It uses
                // 2, the payment index, the issue date and an optional shop sequence.
                if (changeStock) {
                    DateTimeValue dateTime = DateUtils.toDateTime(data.getDateTime("issuedatetime"));
                    Integer magId = null;
                    // The sequence is looked up only when TargetShopId is present and not null. A
                    // non-numeric value makes parseInt throw and rolls the save back.
                    if (data.hasKey("TargetShopId") && data.getString("TargetShopId") != null) {
                        magId = SequenceDao.findShopSequence(db, Integer.parseInt(data.getString("TargetShopId")));
                    }
                    fields.put("NowyNumerDokumentu", SequenceDao.nextNumber(db, 2, payment.getIndex(), dateTime.toSqlDate(), magId));
                }
            } else if (dokId == -1) {
                dokId = DocumentWriter.getDocId(data);
            }
            HashSet extIds = new HashSet();
            for (int i = 0; i < items.size(); ++i) {
                extIds.add(Integer.valueOf(((DataRecord)items.get(i)).getString("ExternalId")));
            }
            HashMap stockMap = new HashMap();
            HashMap productMap = new HashMap();
            if (extIds.size() > 0) {
                stockMap = StockQueries.findStockByExternalIds(extIds, payment.getIndex(), db, false);
                productMap = StockQueries.findProductsByExternalIds(extIds, db, false);
            }
            int localPriceLevel = 5;
            // When the amount is 1, the contractor is looked up by payment.getTotal(), and its
            // poziomcensprzedazy becomes the price level.
            if (payment.getAmount() == 1) {
                vv = ContractorQueries.findContractorWithDetails(payment.getTotal(), db, false);
                localPriceLevel = vv.getInteger("poziomcensprzedazy");
                fields.put("PriceLevelFromCustomer", true);
            }
            fields.put("Opcja1", 0);
            fields.put("PoziomCen", localPriceLevel);
            fields.put("CenySpBrutto", isSourceRetailVatFromValue != false ? Integer.valueOf(1) : Integer.valueOf(0));
            // Opcja3 follows the record's own flag and is independent of CenySpBrutto, which comes
            // from configuration.
            if (data.hasKey("isSourceRetailVatFromValue") && data.getBoolean("isSourceRetailVatFromValue")) {
                fields.put("Opcja3", 1);
            }
            // CenyZakBrutto is set only for new documents, and only when the first item carries
            // the key.
            if (dokId == -1 && data.hasKey("DocItems") && data.getList("DocItems").size() > 0) {
                vv = (DataRecord)data.getList("DocItems").get(0);
                if (vv.hasKey("issourcepurchasevaluebrutto")) {
                    fields.put("CenyZakBrutto", vv.getBoolean("issourcepurchasevaluebrutto") != false ? Integer.valueOf(1) : Integer.valueOf(0));
                }
            }
            PurchaseBuilder document = new PurchaseBuilder(dokId, data, fields, stockMap, productMap, payment, changeStock);
            if (dokId > 0) {
                document.setReceipt(ReceiptHeader.findById(dokId, db, false));
                document.setCompany(Company.findById(db, dokId, false));
                document.setAttributes(DocumentAttribute.findByDocId(dokId, db, false));
                document.setExtras((List<DocumentBonus>)DocumentBonus.findByDocId(dokId, db, false));
                document.setItems((List<DocumentItem>)DocumentItem.findByDocId(dokId, db, false));
            }
            document.prepare();
            document.load(db);
            StockUpdater applier = new StockUpdater(db, document);
            DocumentWriter.beginTransaction(db, payment);
            applier.apply();
            // Gated by purchaseDocument and changed; changeStock does not take part.
            if (!changed.isEnabled() && purchaseDocument) {
                FlagRecorder.record(db, true, changed.getLabel(), document.docId, payment.getLogger(), false);
            }
            document.finish();
            applier.release();
            DocumentWriter.endTransaction(db, payment);
            return document.toResult(payment.getPaymentForm().getCode());
        }
        catch (Exception ex) {
            if (payment.isOwnTransaction()) {
                DocumentWriter.rollbackTransaction(db);
            }
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * DocId takes precedence and is parsed from a string; DokId is read as an integer. {DocId:
     * "42"} gives 42, {DokId: 7} gives 7, and a record with neither gives -1. A non-numeric DocId
     * throws NumberFormatException.
     */
    private static int getDocId(DataRecord data) {
        int dokId = -1;
        if (data.hasKey("DocId")) {
            dokId = new Integer(data.getString("DocId"));
        } else if (data.hasKey("DokId")) {
            dokId = data.getInteger("DokId");
        }
        return dokId;
    }

    /**
     * Returns true only for a stored value that parses to exactly 1. "2" gives false. A value that
     * fails to read or parse returns defaultValue, and every call in this class passes false.
     */
    private static boolean readBooleanConfig(DbConnection db, ConfigKeys field, boolean defaultValue) {
        boolean val = false;
        try {
            String pcmparSprzedazPodatekOdBrutto = ConfigReader.readValue(db, field);
            if (Integer.parseInt(pcmparSprzedazPodatekOdBrutto) == 1) {
                val = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            val = defaultValue;
        }
        return val;
    }

    /**
     * Does nothing unless the payment owns the transaction. Both failure types are wrapped in
     * DocumentSaveException and then in a DbException with a fixed message, so the original stays
     * in the cause chain.
     */
    private static void beginTransaction(DbConnection db, PaymentRecord payment) throws DbException {
        if (payment.isOwnTransaction()) {
            try {
                try {
                    db.beginTransaction();
                }
                catch (DbConnectionException ex) {
                    throw new DocumentSaveException(ex.getMessage(), ex);
                }
                catch (DataAccessException ex) {
                    throw new DocumentSaveException(ex.getMessage(), ex);
                }
            }
            catch (DocumentSaveException ex) {
                throw new DbException("Nie mozna otworzyć wymaganej transakcji", ex);
            }
        }
    }

    /**
     * Commits only an owned transaction. A DataAccessException is printed and rethrown unchecked,
     * and the save methods' catch then rolls back and wraps it.
     */
    private static void endTransaction(DbConnection db, PaymentRecord payment) {
        if (payment.isOwnTransaction()) {
            try {
                db.commit();
            }
            catch (DataAccessException ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Rollback failures are printed and swallowed, so the caller's DbException is still thrown.
     */
    private static void rollbackTransaction(DbConnection db) {
        try {
            db.rollback();
        }
        catch (DataAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads CentralaDlaMiniMarketa from the Firma section and throws DbException when it is
     * absent. The value is parsed as a store number, so a non-numeric value throws
     * NumberFormatException. It is then mapped to that store's warehouse id.
     */
    public static int getCentralShopId(DbConnection db) throws DbException {
        String centralNo = KonfigDao.getParamValue("Firma", "CentralaDlaMiniMarketa", db, false);
        if (centralNo == null) throw new DbException("Brak parametru konfiguracji Pc Market : CentralaDlaMiniMarketa");
        return StoreRepository.getWarehouseIdForStore(new Integer(centralNo).intValue(), db, false, AppContext.getDictionaryLookup());
    }
}
