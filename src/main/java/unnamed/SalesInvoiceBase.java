/*
 * Builds a sales document from cash-register parameters and saves it in steps. The constructor
 * takes the header fields, stock and product maps, and payment settings. prepare turns the
 * parameters into the header, item lines, texts, links, loyalty rules and payer. load must come
 * next: it checks the items, totals them by VAT rate and stores the session that finish later uses
 * to save texts, vouchers, links, payer and rules. Results go back through toResult or empty. A
 * next part (isNextPart) numbers its new items after savedItems, includes them in the totals and
 * keeps existing vouchers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Dokument zapisywany z dokumentu kasy (DocItems; nagłówek z SequenceDao.fillDocumentDefaults): nagłówek Dok,
 * kontrahent (DokKontr), pozycje PozDok z tekstami TekstPoz (komentarz - znaczenie 0), rozbicie VAT, teksty dokumentu
 * (17 - komentarz, 27 - sumy form płatności), bony (DokBon), powiązania (Zaleznosc) i rozliczenia (Rozlicza).
 * Pozycja: ExternalId - towar, Quantity, SellPrice - cena brutto, VatRate, Discount - rabat kwotowy, Comment,
 * ReceiptItemId. Kolejność: prepare, load, StockUpdater.apply (nagłówek, pozycje), finish (teksty, powiązania),
 * StockUpdater.release (stany). Kolejna część dokumentu (Part > 0, bez IsDokUpdate) dopisuje pozycje do zapisanych.
 */
public class SalesInvoiceBase {

    /** Numer kolejny dokumentu (Dok.KolejnyWDniu). */
    static class Numbering {
        /**
         * -1 means no number; prepare copies the number to the header only when it is above zero.
         */
        private int number = -1;

        void setNumber(int number) {
            this.number = number;
        }

        int getNumber() {
            return number;
        }
    }

    /**
     * A value above zero means the document already exists. finish writes this id into every text,
     * voucher, link, payer and rule it saves.
     */
    protected int docId;
    protected int docType;
    protected ReceiptHeader document = null;
    protected DataRecord params;
    protected DataRecord fields;
    /**
     * Keyed by article id; records may hold CenaMag, which serves as the warehouse price and as
     * the fallback sell price.
     */
    protected HashMap stocks;
    /**
     * Keyed by article id; load rejects new items whose article is not a key here.
     */
    protected HashMap products;
    protected PaymentRecord settings;
    protected Numbering numbering = new Numbering();
    protected Company company = null;
    protected TaxpayerRecord taxpayer = null;
    /**
     * Parallel to itemIds: index i in both refers to the same register item, and toResult relies
     * on this.
     */
    protected ArrayList items = new ArrayList();
    protected ArrayList itemIds = new ArrayList();
    protected ArrayList attributes = new ArrayList();
    protected ArrayList summaryAttributes = new ArrayList();
    protected ArrayList paymentAttributes = new ArrayList();
    protected ArrayList documentLinks = new ArrayList();
    protected ArrayList orderLinks = new ArrayList();
    protected ArrayList linkedDocs = new ArrayList();
    protected ArrayList connectedLinks = new ArrayList();
    protected ArrayList loyaltyRules = new ArrayList();
    protected List extras = new ArrayList();
    protected List savedItems = new ArrayList();
    protected List savedLinks = new ArrayList();
    protected ArrayList savedAttributes = new ArrayList();
    protected DbConnection session = null;
    /** Tekst 28 z numerem dokumentu poprzedniego (LinkedDocId), uzupełniany przy zapisie. */
    private DocumentAttribute referenceTag = null;
    /** Pary "DokId;DokId" dokumentów, których partie trzeba rozliczyć po zapisie. */
    public ArrayList linkPairs = new ArrayList();
    /**
     * Keyed by VAT rate, each holding {net, tax}; the TreeMap makes breakdown list rates in
     * ascending order.
     */
    private final Map<Integer, Money[]> vat = new TreeMap<Integer, Money[]>();

    public SalesInvoiceBase(int docId, DataRecord params, DataRecord fields, HashMap stocks, HashMap products, PaymentRecord payment,
            boolean licensed) {
        this.docId = docId;
        this.params = params;
        this.fields = fields;
        this.stocks = stocks;
        this.products = products;
        this.settings = payment;
        // TypDok from the fields wins; without it the document type is the code of the payment
        // form.
        this.docType = fields.hasValue("TypDok") ? fields.getInt("TypDok") : payment.getPaymentForm().getCode();
    }

    public void setReceipt(ReceiptHeader receipt) {
        document = receipt;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setAttributes(ArrayList attributes) {
        savedAttributes = attributes;
    }

    public void setExtras(List<DocumentBonus> extras) {
        this.extras = extras;
    }

    public void setItems(List<DocumentItem> items) {
        savedItems = items;
    }

    public void setLinks(List links) {
        savedLinks = links;
    }

    public void setTaxpayer(TaxpayerRecord taxpayer) {
        this.taxpayer = taxpayer;
    }

    /** Kolejna część dokumentu przesyłanego w częściach: pozycje dopisywane do zapisanych. */
    boolean isNextPart() {
        // True only for an existing document (docId > 0) whose Part is above zero and whose
        // IsDokUpdate flag is not set. For example, docId 15 with Part 2 is a next part.
        return docId > 0 && params.hasValue("Part") && params.getInt("Part") > 0 && !FieldUtils.getFlag(params, "IsDokUpdate");
    }

    /** Nagłówek, pozycje, teksty i powiązania dokumentu z danych kasy. */
    public void prepare() {
        // For an existing header, DokId is removed from the copy so applying the fields cannot
        // change the header's id.
        ResultMap header = DbValues.copy(fields);
        if (document == null) {
            document = new ReceiptHeader(header);
        } else {
            header.fields.remove("DokId");
            document.applyRecord(header);
        }
        document.setDocType(docType);
        applyInvoiceFlags();
        setSequenceNumber();
        if (numbering.getNumber() > 0) {
            document.setRegisterNo(numbering.getNumber());
        }
        // A KontrId in the fields replaces any company set through setCompany.
        if (fields.hasValue("KontrId")) {
            Company c = new Company();
            c.setContractorId(fields.getInt("KontrId"));
            company = c;
        }
        // Without DocItems the list is empty, so no item lines or ids are created.
        DataRecordList saleItems = params.hasValue("DocItems") ? params.getList("DocItems") : new JsonArray(JsonType.STRUCT);
        // With 3 saved items, a next part numbers its new items 4, 5 and so on; otherwise
        // numbering starts at 1.
        int first = isNextPart() ? savedItems.size() + 1 : 1;
        for (int i = 0; i < saleItems.size(); i++) {
            DataRecord saleItem = (DataRecord) saleItems.get(i);
            items.add(createItemLine(saleItem, FieldUtils.getSubRecord(saleItem, "ItemRelatedInfoStruct"),
                    FieldUtils.getSubRecord(saleItem, "ItemAdditionalInfoStruct"), first + i, settings.getDefaults().getItemStatus()));
            // The fallback id is i + 1 and does not include the next-part offset.
            itemIds.add(saleItem.hasValue("ReceiptItemId") ? saleItem.getValue("ReceiptItemId") : Integer.valueOf(i + 1));
        }
        loadDocumentLinks();
        addConnectedDocs();
        addHeaderTags();
        addReferenceTags();
        addLoyaltyRules();
        if (params.hasValue("TaxPayerExternalId")) {
            initTaxPayer();
        }
    }

    /** Towary pozycji muszą być w bazie; ceny magazynowe ze stanów; wartości i rozbicie VAT dokumentu. */
    public void load(DbConnection db) {
        // The session is kept for finish and finalizeTags, so load must run before finish.
        session = db;
        Money net = Money.ZERO;
        Money gross = Money.ZERO;
        vat.clear();
        ArrayList all = new ArrayList();
        for (Object o : items) {
            all.add(((InvoiceItemContext) o).item);
        }
        if (isNextPart()) {
            all.addAll(savedItems);
        }
        for (Object o : all) {
            DocumentItem item = (DocumentItem) o;
            Integer towId = Integer.valueOf(item.getProductId());
            // Items that already carry a document id skip both the article check and the warehouse
            // price update.
            if (item.getDocId() == null && !products.containsKey(towId)) {
                throw new DbException("Brak towaru o identyfikatorze: " + item.getProductId());
            }
            DataRecord stock = (DataRecord) stocks.get(towId);
            if (item.getDocId() == null && stock != null && stock.hasValue("CenaMag")) {
                item.setWarehousePrice(Money.of(stock.getDecimal("CenaMag")));
            }
            Money value = item.getValue();
            // Net is the gross value scaled by 100/(100 + rate) to 2 decimals: 123.00 at rate 23
            // gives 100.00 net and 23.00 tax. A negative rate counts as 0, so net equals gross.
            Money lineNet = value.multiply(Money.of(100)).divide(Money.of(100 + Math.max(item.getVatRate(), 0)), 2);
            Money[] sum = vat.computeIfAbsent(Integer.valueOf(item.getVatRate()), r -> new Money[] {Money.ZERO, Money.ZERO});
            sum[0] = sum[0].add(lineNet);
            sum[1] = sum[1].add(value.subtract(lineNet));
            net = net.add(lineNet);
            gross = gross.add(value);
        }
        document.setNet(net);
        document.setVat(gross.subtract(net));
        // The total due is the gross item value plus the header's additional total.
        document.setTotalDue(gross.add(document.getAdditionalTotal()));
        document.setAmountDue(document.getTotal());
    }

    /**
     * Wartości do zapłaty: razem z opakowaniami; zapłacono - suma form płatności dokumentu kasy (sumy jak tekst 27 w
     * groszach, bez kursu waluty - pole 4 i kwoty w walucie - pole 6).
     */
    protected void calculatePayments(DbConnection dbcon) {
        document.setAmountDue(document.getItemsTotal().add(document.getAdditionalTotal()));
        if (params.hasValue("paymentforms")) {
            // The formatted payment summary is split on ';'. Every field except those at index 4
            // and 6 is read in grosze, so "1250" adds 12.50 to the amount paid.
            String[] sums = PaymentSummary.formatPayments(params.getList("paymentforms"), -1, Money.ZERO, false, settings).split(";");
            Money paid = Money.ZERO;
            for (int i = 0; i < sums.length; i++) {
                paid = i == 4 || i == 6 ? paid : paid.add(Money.of(sums[i]).movePoint(-2));
            }
            document.setAmountPaid(paid);
        }
    }

    /** Kolejne kroki po zapisie nagłówka i pozycji: teksty, bony, powiązania, płatnik i reguły dokumentu. */
    public void finish() {
        // Runs first so tag 28 has its value before the save loop. A tag whose value stays null is
        // skipped there.
        finalizeTags();
        ArrayList tags = new ArrayList(attributes);
        tags.addAll(paymentAttributes);
        tags.addAll(summaryAttributes);
        for (Object o : tags) {
            DocumentAttribute tag = (DocumentAttribute) o;
            if (tag.getValue() != null) {
                // Tags without a positive document id take this document's id.
                tag.setDocId(tag.getDocId() == null || tag.getDocId().intValue() <= 0 ? Integer.valueOf(docId) : tag.getDocId());
                tag.save(true, session, false);
            }
        }
        // Old vouchers are deleted only when the whole document is written, not for a next part.
        // Any failure is rethrown as DbException.
        for (int i = 0; !isNextPart() && i < extras.size(); i++) {
            DocumentBonus old = (DocumentBonus) extras.get(i);
            try {
                DocumentBonus.deleteBonus(session, old.getDokId().intValue(), old.getKolejnoscBonu().intValue(), false);
            } catch (Exception ex) {
                throw new DbException(ex.getMessage(), ex);
            }
        }
        // Vouchers are numbered from 1 in list order. Type defaults to 0, and the transaction time
        // is the header date.
        if (params.hasValue("Vouchers")) {
            DataRecordList vouchers = params.getList("Vouchers");
            for (int i = 0; i < vouchers.size(); i++) {
                DataRecord v = (DataRecord) vouchers.get(i);
                DocumentBonus bonus = new DocumentBonus();
                bonus.setDokId(docId);
                bonus.setKolejnoscBonu(i + 1);
                bonus.setKodBonu(v.getString("Code"));
                bonus.setWartoscBonu(Money.of(v.getDecimal("Value")));
                bonus.setTypBonu(v.hasValue("Type") ? v.getInt("Type") : Integer.valueOf(0));
                bonus.setCzasTransakcji(document.getDate());
                bonus.save(false, session, false);
            }
        }
        // Settlement links (Rozlicza) take this document as their document. Connected links take
        // it as their document, and linked documents take it as their previous document.
        ArrayList settled = new ArrayList(documentLinks);
        settled.addAll(orderLinks);
        for (Object o : settled) {
            DocumentLink link = (DocumentLink) o;
            link.setDocumentId(docId);
            link.save(true, session, false);
        }
        for (Object o : connectedLinks) {
            DocumentLink2 link = (DocumentLink2) o;
            link.setDocId(docId);
            link.save(true, session, false);
        }
        for (Object o : linkedDocs) {
            DocumentLink2 link = (DocumentLink2) o;
            link.setPreviousDocId(docId);
            link.save(true, session, false);
        }
        if (taxpayer != null) {
            taxpayer.setDocId(docId);
            taxpayer.save(true, session, false);
        }
        for (Object o : loyaltyRules) {
            ((LoyaltyRule) o).setDocId(Integer.valueOf(docId));
            ((LoyaltyRule) o).save(session, false);
        }
    }

    /** Odpowiedź dla kasy: DocId/ExtDokId, typ, numer i pozycje (ExtId - kolejność w PC-Market, ReceiptItemId z kasy). */
    public ResultMap toResult(int code) {
        // DocId and ExtDokId carry the same value.
        ResultMap result = empty(code);
        result.put("DocId", String.valueOf(docId));
        result.put("ExtDokId", String.valueOf(docId));
        result.put("DocNumber", document.getNumber());
        result.put("Aktywny", Integer.valueOf(document.getExists()));
        JsonArray lines = new JsonArray(JsonType.STRUCT);
        for (int i = 0; i < items.size(); i++) {
            // The position id of each item is returned both as Kolejnosc and, as text, as ExtId.
            int order = ((InvoiceItemContext) items.get(i)).item.getPositionId();
            ResultMap line = new ResultMap();
            line.put("Kolejnosc", Integer.valueOf(order));
            line.put("ReceiptItemId", itemIds.get(i));
            line.put("ExtId", String.valueOf(order));
            lines.add(line);
        }
        result.put("DocItems", lines);
        return result;
    }

    /** Odpowiedź bez zapisanego dokumentu. */
    public static ResultMap empty(int code) {
        ResultMap result = new ResultMap();
        result.put("TypDok", Integer.valueOf(code));
        result.put("DocItems", new JsonArray(JsonType.STRUCT));
        return result;
    }

    /** Pozycje z rozbiciem VAT po zapisie nagłówka (StockUpdater.apply). */
    JsonArray breakdown() {
        JsonArray rows = new JsonArray(JsonType.STRUCT);
        // Empty until load has filled the VAT map; each row holds the rate and its net and tax as
        // BigDecimal.
        for (Map.Entry<Integer, Money[]> e : vat.entrySet()) {
            ResultMap row = new ResultMap();
            row.put("Stawka", e.getKey());
            row.put("Netto", e.getValue()[0].toBigDecimal());
            row.put("Podatek", e.getValue()[1].toBigDecimal());
            rows.add(row);
        }
        return rows;
    }

    /** Pozycja dokumentu z pozycji kasy; kierunek zmiany stanu wg rodzaju dokumentu. */
    protected InvoiceItemContext createItemLine(DataRecord saleItem, DataRecord itemRelatedInfoStruct, DataRecord itemAdditionalInfoStruct,
            int pos, int defaultItemStatus) {
        DocumentItem item = new DocumentItem();
        item.setOrderNo(pos);
        // ExternalId must be an integer after trimming; otherwise parseInt throws
        // NumberFormatException.
        item.setProductId(Integer.parseInt(saleItem.getString("ExternalId").trim()));
        item.setItemType(0);
        item.setStatus(defaultItemStatus);
        item.setVatRate(saleItem.hasValue("VatRate") ? saleItem.getInt("VatRate") : 0);
        Money quantity = Money.of(saleItem.getDecimal("Quantity"));
        item.setQuantity(quantity);
        Money price;
        // Without SellPrice the price is the stock CenaMag, but only when the
        // CalculateByPurchasePrice flag is set and the stock has that value; otherwise it is zero.
        if (saleItem.hasValue("SellPrice")) {
            price = Money.of(saleItem.getDecimal("SellPrice"));
        } else {
            DataRecord stock = (DataRecord) stocks.get(Integer.valueOf(item.getProductId()));
            price = FieldUtils.getFlag(saleItem, "CalculateByPurchasePrice") && stock != null && stock.hasValue("CenaMag")
                    ? Money.of(stock.getDecimal("CenaMag")) : Money.ZERO;
        }
        item.setUnitPrice(price);
        Money discount = saleItem.hasValue("Discount") ? Money.of(saleItem.getDecimal("Discount")) : Money.ZERO;
        item.setDiscountValue(discount);
        // Value is quantity times price minus the amount discount, to 2 decimals: 2 × 10.50 − 1.00
        // gives 20.00.
        item.setValue(quantity.multiply(price).subtract(discount).scale(2));
        int sign = settings.getPaymentForm().getStockSign();
        // Only a negative stock sign reverses the quantity; zero and positive signs keep it.
        Money change = sign == 0 ? quantity : sign > 0 ? quantity : quantity.negate();
        // A change of -3 gives plus 0 and minus 3, and a change of 3 gives plus 3 and minus 0.
        item.setQuantityPlus(change.isPositive() ? change : Money.ZERO);
        item.setQuantityMinus(change.isNegative() ? change.negate() : Money.ZERO);
        ArrayList texts = new ArrayList();
        if (saleItem.hasValue("Comment")) {
            ItemAttribute comment = new ItemAttribute();
            // The comment text is attached to the item's own position number.
            comment.setPosition(pos);
            comment.setType(0);
            comment.setValue(saleItem.getString("Comment"));
            texts.add(comment);
        }
        return new InvoiceItemContext(item, texts);
    }

    /** Znaczniki faktury: numer dokumentu kasy i dokument zamówienia, do którego dokument jest wystawiany. */
    public void applyInvoiceFlags() {
        if (params.hasValue("ConnectedDocumentTable")) {
            DataRecordList connected = params.getList("ConnectedDocumentTable");
            for (int i = 0; i < connected.size(); i++) {
                DataRecord doc = (DataRecord) connected.get(i);
                // Only entries of Type 22 that have a DocId set the order id; when several match,
                // the last one wins.
                if (doc.hasValue("Type") && doc.getInt("Type") == 22 && doc.hasValue("DocId")) {
                    document.setOrderId(Integer.valueOf(doc.getString("DocId").trim()));
                }
            }
        }
    }

    /** Dokumenty rozliczane tym dokumentem (Rozlicza): z tabeli ConnectedDocumentTable. */
    protected void loadDocumentLinks() {
        if (params.hasValue("ConnectedDocumentTable")) {
            DataRecordList connected = params.getList("ConnectedDocumentTable");
            for (int i = 0; i < connected.size(); i++) {
                DataRecord doc = (DataRecord) connected.get(i);
                DocumentLink link = new DocumentLink();
                link.setAmount(Money.ZERO);
                // Every entry becomes a type 1 link with a zero amount, whatever its Type. DocId
                // must be present and numeric, or Integer.valueOf throws.
                link.setLinkedDocId(Integer.valueOf(doc.getString("DocId").trim()).intValue());
                link.setLinkType(1);
                documentLinks.add(link);
            }
        }
    }

    /** Dokument poprzedni (LinkedDocId): powiązanie w Zaleznosc. */
    protected void addConnectedDocs() {
        if (params.hasValue("LinkedDocId")) {
            DocumentLink2 link = new DocumentLink2();
            link.setSourceId(params.getInt("LinkedDocId"));
            connectedLinks.add(link);
        }
    }

    /** Komentarz (17) i sumy form płatności (27) dokumentu kasy. */
    protected void addHeaderTags() {
        if (params.hasValue("Comment")) {
            DocumentAttribute comment = new DocumentAttribute();
            comment.setType(17);
            comment.setValue(params.getString("Comment"));
            attributes.add(comment);
        }
        if (params.hasValue("paymentforms")) {
            DocumentAttribute payments = new DocumentAttribute();
            payments.setType(27);
            payments.setValue(PaymentSummary.formatPayments(params.getList("paymentforms"), -1, Money.ZERO, false, settings));
            paymentAttributes.add(payments);
        }
    }

    /** Operator, który wystawił dokument (OperatorExtId), gdy nie jest użytkownikiem dokumentu. */
    protected void addExtraHeaderTags() {
        String operator = FieldUtils.getStringSafe(params, "OperatorExtId").trim();
        // The operator is compared with the header user id as text, and an empty operator adds no
        // tag.
        if (operator.length() > 0 && !operator.equals(String.valueOf(document.getUserId()))) {
            DocumentAttribute tag = new DocumentAttribute();
            tag.setType(14);
            tag.setValue(operator);
            attributes.add(tag);
        }
    }

    /** Numer dokumentu poprzedniego (LinkedDocId) w tekście 28 ("numer z dnia"), uzupełniany przy zapisie. */
    protected void addReferenceTags() {
        if (params.hasValue("LinkedDocId")) {
            referenceTag = new DocumentAttribute();
            referenceTag.setType(28);
            summaryAttributes.add(referenceTag);
        }
    }

    /** Reguły lojalnościowe dokumentu (LoyaltyPointsTable: RuleExtId - reguła PC-Market, Ordinal, punkty). */
    protected void addLoyaltyRules() {
        if (params.hasValue("LoyaltyPointsTable")) {
            DataRecordList rules = params.getList("LoyaltyPointsTable");
            for (int i = 0; i < rules.size(); i++) {
                DataRecord rule = (DataRecord) rules.get(i);
                // Rules without a numeric RuleExtId are skipped instead of failing.
                if (!rule.hasValue("RuleExtId") || !rule.getString("RuleExtId").trim().matches("\\d+")) {
                    continue;
                }
                // The rule is created with id -1; finish later sets the document id before saving
                // it.
                LoyaltyRule loaded = LoyaltyRuleFactory.create(Integer.valueOf(-1), rule, Integer.valueOf(rule.getString("RuleExtId").trim()),
                        rule.getInt("Ordinal"), null);
                loaded.setPoints(LoyaltyRuleUtils.readPoints(rule));
                loyaltyRules.add(loaded);
            }
        }
    }

    /** Płatnik dokumentu (DokDodKth, znaczenie 1). */
    protected void initTaxPayer() {
        taxpayer = new TaxpayerRecord();
        taxpayer.setKind(1);
        // TaxPayerExternalId must be numeric after trimming; otherwise Integer.valueOf throws.
        taxpayer.setExternalId(Integer.valueOf(params.getString("TaxPayerExternalId").trim()).intValue());
    }

    /** Numer kolejny: numer dokumentu kasy. */
    protected void setSequenceNumber() {
        // The number is taken from settings.getDocumentType(), and prepare applies it only when it
        // is above zero.
        numbering.setNumber(settings.getDocumentType());
    }

    /** Teksty uzupełniane po zapisie: numer dokumentu poprzedniego (28). */
    protected void finalizeTags() {
        // The previous document is loaded only when prepare created tag 28. If no document is
        // found, the tag stays without a value and finish does not save it.
        ReceiptHeader previous = referenceTag == null ? null : ReceiptHeader.load(params.getInt("LinkedDocId"), session, false);
        if (previous != null) {
            // The value is the number, " z ", and the date formatted as yyyy-MM-dd.
            referenceTag.setValue(previous.getNumber() + " z " + previous.getDate().format("yyyy-MM-dd"));
        }
    }

    public String getDocumentNumber() {
        return document.getNumber();
    }
}
