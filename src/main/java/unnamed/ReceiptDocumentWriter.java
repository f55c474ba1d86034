/*
 * Turns an incoming sales document into a SalesDocument and finds any stored copy of it. The
 * incoming document is a DocumentInfo header, a DataRecord of document fields and a list of item
 * rows. findExistingDocument looks a document up by the text of its type 16 attribute and returns
 * its id, header, last position and last item id. buildDocument maps the incoming type to a
 * docType, subtype and category and passes them to fillDocument. fillDocument starts from the
 * stored header when the DocumentRef has an id, copies header fields, builds item lines with their
 * prices and accumulates net, VAT and gross totals.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ReceiptDocumentWriter {
    /**
     * When no row matches, the freshly constructed DocumentRef is returned without any of its
     * setters called.
     */
    static DocumentRef findExistingDocument(DbConnection connectionRef, AppLogger logger, DocumentInfo document) throws Exception {
        DocumentRef documentRef = new DocumentRef();
        // The prefix joins the receipt kind code, register, system number and toDate().getTime()
        // with semicolons, and appends the store number when it is set. For register 3 and system
        // 120 it reads code;3;120;millis.
        String searchText = FlagRecorder.code(DocumentKind.Receipt) + ";" + document.getRegisterNumber() + ";" + document.getSystemNumber() + ";" + document.getDocumentTime().toDate().getTime();
        if (document.getStoreNumber() != null) {
            searchText += ";" + document.getStoreNumber();
        }

        // The trailing % makes this a prefix match, so texts with more fields after the prefix
        // also match. The descending order puts the highest DokId first. Znaczenie 16 is the
        // attribute type under which fillDocument writes its key.
        String query = "select DokId from TekstDok where Tekst like :dTekst and znaczenie=:dZnaczenie order by DokId desc";
        ArrayList params = DbUtil.createParams();
        params.add(DbUtil.param("dTekst", searchText + "%"));
        params.add(DbUtil.param("dZnaczenie", 16));

        DataRecord record = DbUtil.queryRecord(connectionRef, query, params, null, false);
        if (record != null) {
            documentRef.setId(record.getInteger("DokId").intValue());
            documentRef.setHeader(ReceiptHeader.load(documentRef.getId().intValue(), connectionRef, false).toRecord());
            DocumentAttribute attribute = DocumentAttribute.load(connectionRef, documentRef.getId().intValue(), 16, false);

            // The value is scanned for a tag of the form <OstKolejnosc=N>. 14 is the length of
            // "<OstKolejnosc=", so "<OstKolejnosc=7>" yields "7". If there is no closing > the
            // position stays unset. Non-digits make Integer.parseInt throw NumberFormatException.
            int index = attribute.getValue().indexOf("<OstKolejnosc=");
            if (index > -1) {
                int endIndex = attribute.getValue().indexOf(">", index + 1);
                if (endIndex > -1) {
                    documentRef.setOrderPosition(Integer.parseInt(attribute.getValue().substring(index + 14, endIndex)));
                }
            }

            // Uses the same parsing for <OstItemId=N>, where 11 is the length of "<OstItemId=".
            int itemIndex = attribute.getValue().indexOf("<OstItemId=");
            if (itemIndex > -1) {
                int endIndex = attribute.getValue().indexOf(">", itemIndex + 1);
                if (endIndex > -1) {
                    documentRef.setOrderItemId(Integer.parseInt(attribute.getValue().substring(itemIndex + 11, endIndex)));
                }
            }
        }

        return documentRef;
    }

    /**
     * Each accepted type selects a fixed docType, subDocType and category for fillDocument; for
     * example, type 36 gives 981, 16 and 1. The switch unboxes the Integer type, so a null type
     * throws NullPointerException. Any unlisted value throws an Exception that names it.
     */
    public static SalesDocument buildDocument(DbConnection connection, DocumentRef docRef, DocumentInfo docInfo, DataRecord dataRecord, DataRecordList items) throws Exception {
        Object unused = null;
        SalesDocument document = null;
        switch (docInfo.getDocumentType()) {
            case 33: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 49, 0, 0);
                break;
            }
            case 36: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 981, 16, 1);
                break;
            }
            case 1001: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 982, 2, 1);
                break;
            }
            case 1010: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 982, 4, 1);
                break;
            }
            case 1012: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 50, 0, 0);
                break;
            }
            case 1015: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 982, 5, 0);
                break;
            }
            case 1020: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 982, 9, 1);
                break;
            }
            case 1023: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 982, 6, 1);
                break;
            }
            case 1028: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 982, 11, 1);
                break;
            }
            case 1029: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 982, 12, 1);
                break;
            }
            case 1031: {
                document = ReceiptDocumentWriter.fillDocument(connection, docRef, docInfo, dataRecord, items, 982, 7, 1);
                break;
            }
            default: {
                throw new Exception("[PcmZapiszDokument.przygotujDane] Nieobslugiwany typ dokumentu: " + docInfo.getDocumentType());
            }
        }

        return document;
    }

    /**
     * Payment mode, cash flag and settle flag are never set here, so the item loop reads them from
     * the loaded header or the new one. The header type and subtype fixed at the start decide
     * every isStockBased check below. The price maps are fetched once before the loop.
     */
    private static SalesDocument fillDocument(DbConnection connection, DocumentRef docRef, DocumentInfo docInfo, DataRecord dataRecord, DataRecordList items, int docType, int subDocType, int category) throws DbException {
        SalesDocument document = new SalesDocument();

        // An existing id replaces the header with the stored one, so the values set below
        // overwrite it instead of starting from empty.
        if (docRef.getId() != null) {
            document.header = ReceiptHeader.load(docRef.getId().intValue(), connection, false);
        }

        document.header.setDocType(docType);
        document.header.setCategory(category);
        document.header.setSubtype(subDocType);

        // Reservation is set only for docType 49, that is buildDocument type 33, and only when
        // Rezerwacja is present and true.
        if (docType == 49 && dataRecord.has("Rezerwacja") && dataRecord.getBoolean("Rezerwacja")) {
            document.header.setReserved(1);
        }

        document.header.setNetto(dataRecord.getMoney("Netto"));
        document.header.setVat(dataRecord.getMoney("Podatek"));
        document.header.setTotal(dataRecord.getMoney("Razem"));

        if (dataRecord.has("RabatProc") && dataRecord.getMoney("RabatProc") != null) {
            document.header.setDiscountPercent(dataRecord.getMoney("RabatProc"));
        }

        document.header.setUserId(dataRecord.getInteger("UzId").intValue());

        if (dataRecord.has("KontrId") && dataRecord.getObject("KontrId") != null) {
            document.customerId = dataRecord.getInteger("KontrId");
        }

        document.header.setDocumentNumber(docInfo.getDocumentNumber());
        document.documentNumber = docInfo.getDocumentNumber();

        if (dataRecord.has("CenyZakBrutto") && dataRecord.getInteger("CenyZakBrutto") != null) {
            document.header.setPurchaseGross(dataRecord.getInteger("CenyZakBrutto").intValue());
        }

        if (dataRecord.has("CenySpBrutto") && dataRecord.getInteger("CenySpBrutto") != null) {
            document.header.setRetailGross(dataRecord.getInteger("CenySpBrutto").intValue());
        }

        document.attribute = new DocumentAttribute();
        // This type 16 attribute holds the key that findExistingDocument searches. A missing store
        // number is passed as 0.
        document.attribute.setValue(ExchangeKeyFactory.worker(DocumentKind.Receipt, docInfo.getRegisterNumber().intValue(), docInfo.getSystemNumber().intValue(), docInfo.getStoreNumber() != null ? docInfo.getStoreNumber().intValue() : 0, docInfo.getDocumentTime()));
        document.attribute.setType(16);
        // Both dates start at the document time. For stock-based documents and docType 50, DataDod
        // may later replace the document date.
        document.header.setIssueDate(docInfo.getDocumentTime());
        document.header.setDocumentDate(docInfo.getDocumentTime());

        // A type 177 attribute is added only when a non-empty name was read.
        if (docInfo.getDocumentName().length() > 0) {
            DocumentAttribute nameAttribute = new DocumentAttribute();
            nameAttribute.setType(177);
            nameAttribute.setValue(docInfo.getDocumentName());
            document.attributes.add(nameAttribute);
        }

        if (dataRecord.has("MagId")) {
            document.storeId = dataRecord.getInteger("MagId");
            document.header.setStoreId(document.storeId);
        }

        if (dataRecord.has("KasaId")) {
            document.cashRegisterId = dataRecord.getInteger("KasaId");
            // The header's cash register id comes from the looked-up register, not directly from
            // KasaId.
            StoreCashRegister register = StoreCashRegister.find(connection, document.cashRegisterId, false);
            document.header.setCashRegisterId(register.getId().intValue());
            document.cashRegister = register.getName();
        }

        if (dataRecord.has("TextComment")) {
            DocumentAttribute commentAttribute = new DocumentAttribute();
            commentAttribute.setType(17);
            commentAttribute.setValue(dataRecord.getString("TextComment"));
            document.attributes.add(commentAttribute);
        }

        if (dataRecord.has("DokIdZamowieniaOdb")) {
            DocumentAttribute orderAttribute = new DocumentAttribute();
            orderAttribute.setType(137);
            orderAttribute.setValue(dataRecord.getInteger("DokIdZamowieniaOdb").toString());
            document.attributes.add(orderAttribute);
        }

        Accumulator totals = PriceCalculatorFactory.createAccumulator();
        Accumulator summary = PriceCalculatorFactory.createSummary();
        document.systemNumber = docInfo.getSystemNumber();
        // The loop looks up all three price maps with each item's Integer TowId. refPrices and
        // altPrices differ only in the isRetail flag.
        HashMap refPrices = loadItemPrices(items, false, document.storeId, connection);
        HashMap altPrices = loadItemPrices(items, true, document.storeId, connection);
        // The price level defaults to 1 and is stored in the header only when PriceLevel is
        // supplied.
        Integer priceLevel = 1;

        if (dataRecord.has("PriceLevel") && dataRecord.getObject("PriceLevel") != null) {
            priceLevel = dataRecord.getInteger("PriceLevel");
            document.header.setPriceLevel(priceLevel.intValue());
        }

        HashMap levelPrices = loadPricesByLevel(items, priceLevel.intValue(), connection);

        for (int i = 0; i < items.size(); ++i) {
            DataRecord row = (DataRecord) items.get(i);
            DataRecord itemData = row.getRecord("ItemData");
            SalesItem line = new SalesItem();
            line.item = new DocumentItem();
            // The position is 0 when the row has no Kolejnosc.
            line.item.setPosition(0);
            if (row.has("Kolejnosc")) {
                line.item.setPosition(row.getInteger("Kolejnosc").intValue());
            }

            line.item.setProductId(itemData.getInteger("TowId").intValue());
            line.item.setQuantity(Money.of(itemData.getMoney("Ilosc")));
            line.item.setUnitPrice(Money.of(itemData.getMoney("Cena")));

            if (itemData.has("Comment1")) {
                ItemAttribute comment1 = new ItemAttribute();
                comment1.setType(0);
                comment1.setValue(itemData.getString("Comment1"));
                line.attributes.add(comment1);
            }

            if (itemData.has("Comment2")) {
                ItemAttribute comment2 = new ItemAttribute();
                comment2.setType(13);
                comment2.setValue(itemData.getString("Comment2"));
                line.attributes.add(comment2);
            }

            if (itemData.has("Stawka") && itemData.getObject("Stawka") != null) {
                line.item.setVatRate(itemData.getInteger("Stawka").intValue());
            }

            boolean noVatCode = false;
            Object unused = null;
            Money vatMultiplier;
            // A VAT code of -1 marks a line without VAT: the multiplier is 1 and the calculator
            // skips the line. Otherwise the code is a percentage, so 23 gives 0.23 + 1 = 1.23.
            if (line.item.getVatCode() == -1) {
                noVatCode = true;
                vatMultiplier = Money.ONE;
            } else {
                vatMultiplier = Money.of(line.item.getVatCode()).movePoint(-2).add(Money.ONE);
            }

            // The net value is the base amount times (1 minus getDiscountBase()). Stock-based
            // documents in payment mode 0 apply this to the base directly. Otherwise the base is
            // grossed up, discounted and divided back to 4 places. For example, base 10.00,
            // multiplier 1.23 and discount base 0.10 give 12.30 × 0.90 = 11.07, and 11.07 / 1.23 =
            // 9.0000.
            if (itemData.has("DiscountValue")) {
                line.item.setDiscountValue(Money.of(itemData.getMoney("DiscountValue")));

                Money discounted = Money.of(1).subtract(line.item.getDiscountBase());
                Money baseAmount = Money.of(line.item.getBaseAmount());

                if (ReceiptDocumentWriter.isStockBased(docType, subDocType) && document.header.getPaymentMode() == 0) {
                    discounted = baseAmount.multiply(discounted).scale(2);
                } else {
                    discounted = baseAmount.multiply(vatMultiplier).scale(2).multiply(discounted).scale(2).divide(vatMultiplier, 4);
                }

                line.item.setNetValue(discounted);
            } else {
                line.item.setDiscountValue(Money.ZERO);
                line.item.setNetValue(Money.of(itemData.getMoney("Cena")));
            }

            line.item.setDiscountType(0);
            if (document.header.getCashFlag() == 1) {
                line.item.setDiscountType(4);
            }

            // Input method and price type are decided in order, each rule overriding the one
            // before. The default is 1 and 6, stock-based documents use 3 and the price level,
            // docType 50 uses 1 and 5, and an explicit InputMethod in the item data is applied
            // last.
            line.item.setInputMethod(1);
            line.item.setPriceType(6);
            if (ReceiptDocumentWriter.isStockBased(docType, subDocType)) {
                line.item.setInputMethod(3);
                line.item.setPriceType(priceLevel.intValue());
            }

            if (docType == 50) {
                line.item.setInputMethod(1);
                line.item.setPriceType(5);
                // docType 50 takes its alternative price from the map loaded with isRetail true.
                Money altPrice = (Money) altPrices.get(itemData.getInteger("TowId"));
                if (altPrice != null) {
                    line.item.setAltPrice(altPrice);
                }
            }

            if (itemData.has("InputMethod")) {
                line.item.setInputMethod(itemData.getInteger("InputMethod").intValue());
            }

            line.itemId = row.getInteger("ItemId");

            Money refPrice = (Money) refPrices.get(itemData.getInteger("TowId"));
            if (refPrice != null) {
                line.item.setRefPrice(refPrice);
            }

            Money retailPrice = null;
            // For stock-based documents CenaDet sets the alternative price first. The price-level
            // price then replaces it when that map has the product, so the level price wins.
            if (itemData.has("CenaDet") && itemData.getObject("CenaDet") != null) {
                retailPrice = Money.of(itemData.getMoney("CenaDet"));
                line.item.setRetailPrice(retailPrice);
                if (ReceiptDocumentWriter.isStockBased(docType, subDocType)) {
                    line.item.setAltPrice(retailPrice);
                }
            }

            if (ReceiptDocumentWriter.isStockBased(docType, subDocType)) {
                Money levelPrice = (Money) levelPrices.get(itemData.getInteger("TowId"));
                if (levelPrice != null) {
                    line.item.setAltPrice(levelPrice);
                }
            }

            // The line is added before its totals are computed. When CenaDet is present it
            // replaces the line value used in those totals.
            document.items.add(line);
            Money lineValue = line.item.getLineValue();
            if (retailPrice != null) {
                lineValue = retailPrice;
            }

            // The summary receives refPrice times the VAT factor, scaled to 2 places, or zero when
            // the product has no reference price.
            Money refValue = Money.ZERO;
            if (refPrice != null) {
                refValue = refPrice.scale(2).multiply(line.item.getVatFactor()).scale(2);
            }

            PriceCalculator calculator = PriceCalculatorFactory.createCalculator();
            calculator.setSkipped(noVatCode);

            // Calculation failures are printed to standard error and the loop continues; the line
            // stays in the document.
            try {
                if (!noVatCode) {
                    calculator.setRate(Money.of(line.item.getVatCode()).movePoint(-2));
                }

                summary.accumulate(calculator, refValue);
            } catch (CalcException e) {
                e.printStackTrace(System.err);
            }

            // This branch takes non-stock-based lines, except those where the settle flag is 1 and
            // the kind is not 2. Net is lineValue times the VAT factor, and gross comes from
            // lineValue times the multiplier. The quantity value is Ilosc times Cena.
            if (!ReceiptDocumentWriter.isStockBased(docType, subDocType) && (document.header.getSettleFlag() != 1 || line.item.getKind() == 2)) {
                Money netValue = lineValue.scale(2).multiply(line.item.getVatFactor()).scale(2);
                Money grossValue = null;
                if (noVatCode) {
                    grossValue = Money.of(netValue);
                } else {
                    grossValue = lineValue.multiply(vatMultiplier).scale(2).multiply(line.item.getVatFactor()).scale(2);
                }

                try {
                    Money vatValue = grossValue.subtract(netValue);
                    totals.accumulate(calculator, netValue, vatValue, grossValue);
                } catch (CalcException e) {
                    e.printStackTrace(System.err);
                }

                line.item.setQuantityValue(Money.of(itemData.getMoney("Ilosc")).multiply(Money.of(itemData.getMoney("Cena"))));
            } else {
                // Stock-based documents in payment mode 1 accumulate only a gross value. The other
                // cases compute net first and gross as net times the multiplier; for example, net
                // 9.00 at 1.23 gives 11.07, so VAT is 2.07.
                if (ReceiptDocumentWriter.isStockBased(docType, subDocType) && document.header.getPaymentMode() == 1) {
                    Money grossValue = lineValue.multiply(vatMultiplier).scale(2).multiply(line.item.getVatFactor()).scale(2);
                    try {
                        totals.accumulate(calculator, grossValue);
                    } catch (CalcException e) {
                        e.printStackTrace(System.err);
                    }
                } else {
                    Money netValue = lineValue.scale(2).multiply(line.item.getVatFactor()).scale(2);
                    Money grossValue = null;
                    if (noVatCode) {
                        grossValue = Money.of(netValue);
                    } else {
                        grossValue = netValue.multiply(vatMultiplier).scale(2);
                    }

                    try {
                        Money vatValue = grossValue.subtract(netValue);
                        totals.accumulate(calculator, netValue, vatValue, grossValue);
                    } catch (CalcException e) {
                        e.printStackTrace(System.err);
                    }
                }

                // The line value is grossed up and scaled to 2 places, except for stock-based
                // documents outside payment mode 1. It is then multiplied by the VAT factor and
                // divided back by the multiplier to 4 places.
                Money grossLine = Money.of(line.item.getLineValue()).multiply(vatMultiplier);
                if (!ReceiptDocumentWriter.isStockBased(docType, subDocType) || document.header.getPaymentMode() == 1) {
                    grossLine = grossLine.scale(2);
                }

                line.item.setQuantityValue(Money.of(grossLine.multiply(line.item.getVatFactor())).divide(vatMultiplier, 4));
            }
        }

        // Header summaries are filled only here. totals supplies the first net and gross pair and
        // summary the reference pair.
        if (ReceiptDocumentWriter.isStockBased(docType, subDocType) || docType == 50) {
            document.header.setSummaryNetA(totals.getNet().scale(2).toDecimal());
            document.header.setSummaryNetB(totals.getGross().scale(2).toDecimal());
            document.header.setSummaryGrossA(summary.getNet().scale(2).toDecimal());
            document.header.setSummaryGrossB(summary.getGross().scale(2).toDecimal());
            if (dataRecord.has("DataDod") && dataRecord.getObject("DataDod") != null) {
                DateTimeValue addedDate = DateUtils.fromValue(dataRecord.getDateTime("DataDod"));
                document.header.setDocumentDate(addedDate);
            }
        }

        return document;
    }

    /**
     * True for docType 49 or subtypes 5, 6 and 7, which in buildDocument means types 33, 1015,
     * 1023 and 1031.
     */
    private static boolean isStockBased(int docType, int subDocType) {
        return docType == 49 || subDocType == 5 || subDocType == 6 || subDocType == 7;
    }

    /**
     * Builds one struct per item with ProductExtId set to its TowId as text and ProductType 0. It
     * returns ProductMapper's map for the store and retail flag, and an empty item list sends an
     * empty array.
     */
    private static HashMap loadItemPrices(DataRecordList items, boolean isRetail, int storeId, DbConnection connection) throws DbException {
        JsonArray products = new JsonArray(JsonType.STRUCT);

        for (int i = 0; i < items.size(); ++i) {
            DataRecord dataRecord = ((DataRecord) items.get(i)).getRecord("ItemData");
            ResultMap pmcRecord = new ResultMap();
            pmcRecord.put("ProductExtId", dataRecord.getInteger("TowId").toString());
            pmcRecord.put("ProductType", 0);
            products.add(pmcRecord);
        }

        return ProductMapper.map(products, isRetail, storeId, new PlainIdConverter(), connection);
    }

    /**
     * Uses the same product list as loadItemPrices, but maps it by price level instead of by store
     * and retail flag.
     */
    private static HashMap loadPricesByLevel(DataRecordList items, int level, DbConnection connection) throws DbException {
        JsonArray products = new JsonArray(JsonType.STRUCT);

        for (int i = 0; i < items.size(); ++i) {
            DataRecord itemData = ((DataRecord) items.get(i)).getRecord("ItemData");
            ResultMap product = new ResultMap();
            product.put("ProductExtId", itemData.getInteger("TowId").toString());
            product.put("ProductType", 0);
            products.add(product);
        }

        return ProductMapper.map(products, level, new PlainIdConverter(), connection);
    }
}
