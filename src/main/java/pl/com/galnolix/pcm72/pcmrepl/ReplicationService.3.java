package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import unnamed.BankAccountLink;
import unnamed.ColumnMapFactory;
import unnamed.ConnectionFactory;
import unnamed.DataMap;
import unnamed.DateUtils;
import unnamed.DbConnection;
import unnamed.Decimals;
import unnamed.Document;
import unnamed.DocumentContractorLink;
import unnamed.DocumentCurrencyRate;
import unnamed.DocumentLink;
import unnamed.Logger;
import unnamed.Money;
import unnamed.Record;
import unnamed.RecordList;
import unnamed.ResultCursor;
import unnamed.ShopAdditionalDocSplit;
import unnamed.ShopBatch;
import unnamed.ShopBatchSettlement;
import unnamed.ShopDependency;
import unnamed.ShopDocSplit;
import unnamed.ShopDocumentHeader;
import unnamed.ShopDocumentItem;
import unnamed.ShopDocumentText;
import unnamed.ShopExciseItem;
import unnamed.ShopPrintMagSplit;
import unnamed.ShopSettlement;
import unnamed.ShopTextPosition;
import unnamed.SklepDokWaluta;
import unnamed.StockPairMap;
import unnamed.StoreContractor;
import unnamed.StoreRuleItemDoc;
import unnamed.StoreRuleItemDocDetail;
import unnamed.TaxpayerRecord;

public class ReplicationService {

    private StockPairMap stockPairs = null;
    private Integer selectedShopId = null;

    private HashMap existingItemOrders = null;

    private HashMap existingBatchOrders = new HashMap<>();

    private HashMap existingBatchSettlementOrders = new HashMap<>();

    private boolean itemsModified = false;

    private int currentDocId = -1;         // przechowuje id ostatniego importowanego dokumentu

    private int pendingDocId = -1;

    HashMap primaryCache = null;

    HashMap secondaryCache = null;

    private ShopPrintMagSplit printMagSplit = null;

    private HashMap shopMap = null;

    private ArrayList pendingList = new ArrayList<>();

    private ArrayList pendingItems = null;

    private int processedCount = 0;

    private int failedCount = 0;

    private String currentLabel = "";
    private String statusText = "";

    private boolean enabledFlag = false;

    private boolean stopRequested = false;

    private boolean useAlternateItemSave = false;

    private String configValue = "";

    private boolean keepExistingPayer = false;

    private Logger logger = null;

    private ConnectionFactory connectionFactory = null;

    public Record importDocument(int shopId, Record record) throws Exception {
        boolean settlementError = false;
        boolean dependencyError = false;
        Integer previousDocId = null;
        Integer settledDocId = null;
        int shopMapped = 0;
        StoreContractor firstContractor = null;
        StoreContractor secondContractor = null;
        DataMap result = new DataMap();
        ShopDocumentHeader header = new ShopDocumentHeader(record);
        Object unusedValue = null;
        Integer remoteShopId = this.getIntegerField(record, "SklepId");
        if (remoteShopId != null && this.shopMap != null) {
            shopId = this.findShopMapping(remoteShopId.intValue()).getLocalShopId();
            shopMapped = 1;
        }

        header.setShopId(shopId);
        header.setStatus(0);
        header.setExportStatus(0);
        Integer docId = ColumnMapFactory.toInteger(record.get("DokId"));
        header.setDocId(docId.intValue());
        header.setWarehouseId(ColumnMapFactory.toInteger(record.get("MagId")));
        header.setUserId(ColumnMapFactory.toInteger(record.get("UzId")));
        header.setSourceInfo(null);
        header.resetState();
        if (record.has("KontrId") && record.get("KontrId") != null) {
            header.setContractorId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("KontrId"))));
            header.setPayerId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("KontrId"))));
        } else {
            header.setContractorId((Integer) null);
            header.setPayerId(null);
        }

        if (record.has("DokDodKth")) {
            RecordList extraContractors = record.getList("DokDodKth");

            for (int index = 0; index < extraContractors.size(); index++) {
                Record row = (Record) extraContractors.get(index);
                TaxpayerRecord taxpayer = new TaxpayerRecord(row);
                if (taxpayer.getKind() == 1) {
                    header.setPayerId(Integer.valueOf(taxpayer.getContractorId()));
                    break;
                }
            }
        }

        if (record.has("DokKontoBankowe")) {
            RecordList bankAccounts = record.getList("DokKontoBankowe");
            if (bankAccounts.size() > 0) {
                Record row = (Record) bankAccounts.get(0);
                header.setBankAccount(new BankAccountLink(row).getAccountNumber());
            }
        }

        if (record.has("WalId") && record.get("WalId") != null) {
            header.setCurrencyId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("WalId"))));
        } else {
            header.setCurrencyId(null);
        }

        if (record.has("KasaId") && record.get("KasaId") != null) {
            header.setCashRegisterId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("KasaId"))));
        } else {
            header.setCashRegisterId(null);
        }

        if (record.has("WalIdPlatnosci") && record.get("WalIdPlatnosci") != null) {
            header.setPaymentCurrencyId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("WalIdPlatnosci"))));
        } else {
            header.setPaymentCurrencyId(null);
        }

        if (record.hasValue("DaneWystId")) {
            header.setIssuerDataId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("DaneWystId"))));
        } else {
            header.setIssuerDataId(null);
        }

        this.existingItemOrders = new HashMap<>();
        this.existingBatchOrders = new HashMap<>();
        this.existingBatchSettlementOrders = new HashMap<>();
        this.itemsModified = false;
        this.currentDocId = docId;
        DbConnection connection = this.connectionFactory.getConnection();

        try {
            if (header.getBuyerId() != null) {
                firstContractor = StoreContractor.load(connection, Integer.valueOf(shopId), header.getBuyerId(), false);
            }

            if (header.getReceiverId() != null) {
                secondContractor = StoreContractor.load(connection, Integer.valueOf(shopId), header.getReceiverId(), false);
            }

            ShopDocumentHeader existingHeader = ShopDocumentHeader.load(connection, shopId, docId.intValue(), false);
            if (existingHeader != null) {
                header.setStatus(existingHeader.getStatus());
                if (this.keepExistingPayer) {
                    header.setPayerId(existingHeader.getPayerId());
                }
            }

            connection.beginTransaction();
            boolean existed = header.save(true, connection, false);
            if (existed) {
                ResultCursor cursor = ShopDocumentItem.query(connection, shopId, docId.intValue(), false);

                while (cursor.next()) {
                    Record row = cursor.getRecord();
                    this.existingItemOrders.put(row.getInt("Kolejnosc"), "1");
                }

                cursor.close();
            }

            if (existed) {
                if (ShopTextPosition.isAvailable()) {
                    ShopTextPosition.delete(connection, shopId, docId.intValue(), false);
                }

                if (StoreRuleItemDoc.isAvailable()) {
                    StoreRuleItemDoc.delete(connection, shopId, docId.intValue(), false);
                }

                if (StoreRuleItemDocDetail.isAvailable()) {
                    StoreRuleItemDocDetail.delete(connection, shopId, docId.intValue(), false);
                }

                if (ShopExciseItem.isAvailable()) {
                    ShopExciseItem.delete(connection, shopId, docId.intValue(), false);
                }
            }

            if (existed) {
                ResultCursor cursor = ShopBatch.query(connection, shopId, docId.intValue(), false);

                while (cursor.next()) {
                    Record row = cursor.getRecord();
                    this.existingBatchOrders.put(row.getInt("Kolejnosc"), "1");
                }

                cursor.close();
                ResultCursor settlementCursor = ShopBatchSettlement.query(connection, shopId, docId.intValue(), false);

                while (settlementCursor.next()) {
                    Record row = settlementCursor.getRecord();
                    this.existingBatchSettlementOrders.put(row.getInt("RozKolejnosc"), "1");
                }

                settlementCursor.close();
            }

            Object unusedObject = null;
            Iterator iterator = null;
            HashMap staleRates = new HashMap<>();
            if (record.has("RozbicieDok")) {
                if (existed) {
                    ResultCursor cursor = ShopDocSplit.query(connection, shopId, docId.intValue(), false);

                    while (cursor.next()) {
                        staleRates.put(cursor.getRecord().getInt("Stawka"), "1");
                    }

                    cursor.close();
                }

                RecordList splits = record.getList("RozbicieDok");

                for (int index = 0; index < splits.size(); index++) {
                    Record row = (Record) splits.get(index);
                    ShopDocSplit split = new ShopDocSplit(row);
                    split.setShopId(shopId);
                    split.setDocId(docId.intValue());
                    split.save(existed, connection, false);
                    staleRates.remove(Integer.valueOf(split.getRate()));
                }

                iterator = staleRates.keySet().iterator();

                while (iterator.hasNext()) {
                    ShopDocSplit.delete(connection, shopId, header.getDocId(), ((Integer) iterator.next()).intValue(), false);
                }
            }

            if (ShopAdditionalDocSplit.isAvailable()) {
                HashMap staleSplits = new HashMap<>();
                if (record.has("RozbicieDodDok")) {
                    if (existed) {
                        ArrayList existingSplits = ShopAdditionalDocSplit.list(connection, shopId, docId.intValue(), false);

                        for (int index = 0; index < existingSplits.size(); index++) {
                            staleSplits.put(((ShopAdditionalDocSplit) existingSplits.get(index)).getKey(), (ShopAdditionalDocSplit) existingSplits.get(index));
                        }
                    }

                    RecordList additionalSplits = record.getList("RozbicieDodDok");

                    for (int index = 0; index < additionalSplits.size(); index++) {
                        Record row = (Record) additionalSplits.get(index);
                        ShopAdditionalDocSplit split = new ShopAdditionalDocSplit(row);
                        split.setShopId(shopId);
                        split.setDocId(docId.intValue());
                        split.save(existed, connection, false);
                        staleSplits.remove(split.getKey());
                    }

                    Iterator staleIterator = staleSplits.keySet().iterator();

                    while (staleIterator.hasNext()) {
                        ShopAdditionalDocSplit split = (ShopAdditionalDocSplit) staleSplits.get(staleIterator.next());
                        ShopAdditionalDocSplit.delete(connection, split.getShopId(), split.getDocId(), split.getKindId(), split.getRate(), false);
                    }
                }
            }

            if (this.useAlternateItemSave) {
                this.saveItemsAlternate(connection, existingHeader, header, record);
            } else {
                this.saveItems(connection, existingHeader, header, record);
            }

            HashMap staleMeanings = new HashMap<>();
            if (existed) {
                ResultCursor cursor = ShopDocumentText.query(connection, shopId, docId.intValue(), false);

                while (cursor.next()) {
                    staleMeanings.put(cursor.getRecord().getInt("Znaczenie"), "1");
                }

                cursor.close();
            }

            String otherShopLink = "";
            if (record.has("TekstDok")) {
                RecordList texts = record.getList("TekstDok");

                for (int index = 0; index < texts.size(); index++) {
                    Record row = (Record) texts.get(index);
                    ShopDocumentText text = new ShopDocumentText(row);
                    // texts restricted for the document's contractors are skipped when filtering is on
                    if (!this.isContractorTextFilterEnabled()
                            || (firstContractor == null || firstContractor.getType().intValue() != 1 || !this.isFirstContractorText(text.getMeaning()))
                            && (secondContractor == null || secondContractor.getType().intValue() != 1 || !this.isSecondContractorText(text.getMeaning()))) {
                        text.setShopId(shopId);
                        text.setDocId(docId.intValue());
                        if (text.getMeaning() == 132) {
                            otherShopLink = text.getText();
                        } else {
                            text.save(existed, connection, false);
                        }

                        staleMeanings.remove(Integer.valueOf(text.getMeaning()));
                    }
                }
            }

            Iterator meaningIterator = staleMeanings.keySet().iterator();

            while (meaningIterator.hasNext()) {
                ShopDocumentText.delete(connection, shopId, docId.intValue(), ((Integer) meaningIterator.next()).intValue(), false);
            }

            if (record.has("DokWaluta")) {
                if (existed) {
                    SklepDokWaluta.delete(connection, shopId, docId.intValue(), false);
                }

                RecordList currencies = record.getList("DokWaluta");

                for (int index = 0; index < currencies.size(); index++) {
                    Record row = (Record) currencies.get(index);
                    SklepDokWaluta currency = new SklepDokWaluta(row);
                    currency.setShopId(shopId);
                    currency.setDocId(docId.intValue());
                    currency.setCurrencyId(ColumnMapFactory.toInteger(row.get("WalId")));
                    currency.save(false, connection, false);
                }
            }

            if (record.has("DokKurs") && DocumentCurrencyRate.isAvailable()) {
                if (existed) {
                    DocumentCurrencyRate.delete(connection, shopId, docId.intValue(), false);
                }

                RecordList rates = record.getList("DokKurs");

                for (int index = 0; index < rates.size(); index++) {
                    Record row = (Record) rates.get(index);
                    DocumentCurrencyRate rate = new DocumentCurrencyRate(row);
                    rate.setShopId(shopId);
                    rate.setDocId(docId.intValue());
                    rate.setCurrencyId(ColumnMapFactory.toInteger(row.get("WalId")));
                    rate.save(false, connection, false);
                }
            }

            if (existed) {
                DocumentContractorLink.delete(connection, shopId, docId.intValue(), false);
            }

            if (record.has("DokDodKth")) {
                RecordList extraContractors = record.getList("DokDodKth");

                for (int index = 0; index < extraContractors.size(); index++) {
                    Record row = (Record) extraContractors.get(index);
                    DocumentContractorLink contractorLink = new DocumentContractorLink(row);
                    contractorLink.setShopId(shopId);
                    contractorLink.setDocId(docId.intValue());
                    contractorLink.setContractorId(ColumnMapFactory.toInteger(row.get("KontrId")));
                    contractorLink.save(false, connection, false);
                }
            }

            HashMap staleSettlements = new HashMap<>();
            if (existed) {
                ResultCursor cursor = ShopSettlement.query(connection, shopId, docId.intValue(), false);

                while (cursor.next()) {
                    staleSettlements.put(cursor.getRecord().getInt("Kolejnosc"), "1");
                }

                cursor.close();
            }

            try {
                if (record.has("Rozlicza")) {
                    RecordList settlements = record.getList("Rozlicza");

                    for (int index = 0; index < settlements.size(); index++) {
                        Record row = (Record) settlements.get(index);
                        ShopSettlement settlement = new ShopSettlement(row);
                        settlement.setShopId(shopId);
                        settlement.setDocId(docId.intValue());
                        settlement.setSettledShopId(shopId);
                        settledDocId = ColumnMapFactory.toInteger(row.get("RozliczanyDokId"));
                        settlement.setSettledDocId(ColumnMapFactory.toInteger(row.get("RozliczanyDokId")));

                        try {
                            settlement.save(existed, connection, false);
                        } catch (Throwable e1) {
                            if (shopMapped == 0) {
                                settlementError = true;
                                throw e1;
                            }
                        }

                        staleSettlements.remove(Integer.valueOf(settlement.getOrder()));
                    }
                }

                Iterator settlementIterator = staleSettlements.keySet().iterator();

                while (settlementIterator.hasNext()) {
                    ShopSettlement.delete(connection, shopId, docId.intValue(), ((Integer) settlementIterator.next()).intValue(), false);
                }

                Integer previousDocIdValue = null;
                if (record.has("PoprzedniDokId") && record.get("PoprzedniDokId") != null) {
                    previousDocIdValue = ColumnMapFactory.toInteger(record.get("PoprzedniDokId"));
                }

                if (previousDocIdValue != null) {
                    try {
                        ShopDependency dependency = new ShopDependency();
                        dependency.setShopId(shopId);
                        dependency.setDocId(docId.intValue());
                        dependency.setPreviousShopId(Integer.valueOf(shopId));
                        previousDocId = previousDocIdValue;
                        dependency.setPreviousDocId(previousDocIdValue);
                        dependency.save(true, connection, false);
                    } catch (Throwable e1) {
                        if (shopMapped == 0) {
                            dependencyError = true;
                            throw e1;
                        }
                    }
                } else {
                    ShopDependency.delete(connection, shopId, docId.intValue(), false);
                }

                // text 132 holds "shopId:docId" of the related document in another shop
                if (otherShopLink.length() > 0 && otherShopLink.contains(":")) {
                    try {
                        ShopDocumentHeader otherHeader = ShopDocumentHeader.load(connection, Integer.parseInt(otherShopLink.split("[:]")[0]),
                                Integer.parseInt(otherShopLink.split("[:]")[1]), false);
                        if (header.getDocType() == 8) {
                            ShopDocumentText otherText = new ShopDocumentText();
                            otherText.setShopId(otherHeader.getShopId());
                            otherText.setDocId(otherHeader.getDocId());
                            otherText.setMeaning(23);
                            otherText.setText(Integer.toString(header.getDocId()) + ";" + header.getDocDate().getYear() + Decimals.of(header.getDocDate().getMonth()).format("00")
                                    + Decimals.of(header.getDocDate().getDay()).format("00") + ";" + header.getDocNumber());
                            otherText.save(true, connection, false);
                            ShopDocumentText ownText = new ShopDocumentText();
                            ownText.setShopId(header.getShopId());
                            ownText.setDocId(header.getDocId());
                            ownText.setMeaning(28);
                            ownText.setText(otherHeader.getDocNumber());
                            ownText.save(true, connection, false);
                            ShopDocumentText secondOwnText = new ShopDocumentText();
                            secondOwnText.setShopId(header.getShopId());
                            secondOwnText.setDocId(header.getDocId());
                            secondOwnText.setMeaning(29);
                            secondOwnText.setText(otherHeader.getDocNumber());
                            secondOwnText.save(true, connection, false);
                            ShopDependency dependency = new ShopDependency();
                            dependency.setShopId(header.getShopId());
                            dependency.setDocId(header.getDocId());
                            dependency.setPreviousShopId(Integer.valueOf(otherHeader.getShopId()));
                            dependency.setPreviousDocId(Integer.valueOf(otherHeader.getDocId()));
                            dependency.save(true, connection, false);
                        } else if (header.getDocType() == 36) {
                            ShopDocumentText otherText = new ShopDocumentText();
                            otherText.setShopId(otherHeader.getShopId());
                            otherText.setDocId(otherHeader.getDocId());
                            otherText.setMeaning(22);
                            otherText.setText(Integer.toString(header.getDocId()) + ";" + header.getDocDate().getYear() + Decimals.of(header.getDocDate().getMonth()).format("00")
                                    + Decimals.of(header.getDocDate().getDay()).format("00") + ";" + header.getDocNumber());
                            otherText.save(true, connection, false);
                        }
                    } catch (Throwable e1) {
                        this.logger.log(Level.SEVERE,
                                "Blad podczas zapisu powiazania InnySklepZaleznosc, nie przerywam zapisu dokumentu "
                                + e1.getMessage(), e1);
                    }
                }
            } catch (Throwable e1) {
                if (shopMapped == 0) {
                    throw e1;
                }
            }

            if (existingHeader != null && existingHeader.getSourceDocumentId() != null) {
                this.updateSourceDocument(header.getShopId(), header.getDocId(), existingHeader.getSourceDocumentId().intValue());
            }

            connection.commit();
            boolean saveLastDocId = true;
            if (record.hasValue("ZapisacLastDokId")) {
                saveLastDocId = record.getBoolean("ZapisacLastDokId");
            }

            if (saveLastDocId) {
                this.saveLastDocId(header.getShopId(), header.getDocId());
            }

            if (record.hasValue("CzasPrzerwanejSesjiDok")) {
                this.setInterruptedSessionTime(DateUtils.parse(record.getString("CzasPrzerwanejSesjiDok")));
            }
        } catch (Throwable e1) {
            if (!settlementError && !dependencyError) {
                connection.rollback();
                throw new Exception(e1.getMessage(), e1);
            }
            connection.commit();
        } finally {
            connection.close();
        }

        if (settlementError) {
            result.put("BladRozlicza", Boolean.valueOf(settlementError));
            result.put("RozliczaRozliczanyDokId", settledDocId);
        }

        if (dependencyError) {
            result.put("BladZaleznosc", Boolean.valueOf(dependencyError));
            result.put("ZaleznoscPoprzedniDokId", previousDocId);
        }

        return result;
    }

    private boolean updateSourceDocument(int shopId, int docId, int sourceDocId) throws Exception {
        DbConnection connection = null;
        try {
            connection = this.connectionFactory.getConnection();

            Document sourceDocument = Document.load(sourceDocId, connection, false);
            ShopDocumentHeader header = ShopDocumentHeader.load(connection, shopId, docId, false);
            if (!header.getSourceDocumentId().equals(sourceDocument.getDocumentId()) || sourceDocument.getDocType() != 65) {
                return false;
            }

            sourceDocument.setDocDate(header.getDocDate());
            if (header.getDocType() != 121) {
                sourceDocument.setSaleDate(header.getSaleDate());
            }

            sourceDocument.setPaymentDate(header.getPaymentDate());
            sourceDocument.setDocNumber(header.getDocNumber());
            sourceDocument.setNetValue(header.getNetValue());

            Money sum = Decimals.ZERO;
            ArrayList links = DocumentLink.listFor(sourceDocId, connection, false);

            for (int index = 0; index < links.size(); index++) {
                DocumentLink link = (DocumentLink) links.get(index);
                if (Document.load(link.getDocumentId().intValue(), connection, false).getState() == 1) {
                    sum = sum.add(link.getAmount());
                }
            }

            sourceDocument.setGrossValue(sum.add(header.getGrossValue()));
            sourceDocument.save(true, connection, false);
            return true;
        } catch (Throwable e1) {
            throw new Exception(e1.getMessage(), e1);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

}
