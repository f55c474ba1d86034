/*
 * Turns one stored document, looked up by id, into a nested map of header fields, description
 * rows, linked payment documents, payment forms and item rows for export. buildDocument drives
 * everything: it reads the header and company, gathers attributes through a cursor, and for
 * document types 33 and 34 also reads linked documents and payment attributes. addPaymentForms
 * parses semicolon-packed attributes in both places, mapPaymentType turns attribute codes into
 * description types, and buildItem fills each item's price fields. The connection is closed at the
 * end only when isSoapCall is true; otherwise the caller keeps it open.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so calls share nothing but the connection they are
 * given.
 */
public class InvoiceExporter {

    /**
     * Returns a map keyed by export field names. Any failure in the main body, Errors included, is
     * printed and rethrown as an Exception that keeps the message and cause. Failures in the
     * linked-document block and in the fallback payment form are only printed, so the export goes
     * on without those parts. docId feeds the header, company, attribute and item loads, while the
     * attribute cursor uses the header's own id.
     */
    public static ResultMap buildDocument(DbConnection conn, int docId, boolean isSoapCall) throws Exception {
        ResultMap result = new ResultMap();

        try {
            ReceiptHeader header = ReceiptHeader.load(docId, conn, false);

            Company company = Company.load(conn, docId, false);
            // Assigned for each linked document of kind 1, so with several such links the
            // top-level TaxPayerExtId comes from the last one.
            Company taxpayerCompany = null;

            // Gets one entry per linked payment document that is found, and is put under
            // PaymentDocTable even when it stays empty.
            JsonArray paymentDocs = new JsonArray(JsonType.STRUCT);
            ArrayList paymentAttrs = new ArrayList();

            // Starts empty and is filled only for types 33 and 34; the later loop over it runs
            // only for those types too.
            ArrayList ksefAttributes = new ArrayList();

            // An exception anywhere in this block is printed and the export continues with
            // whatever paymentDocs and taxpayerCompany held at that point.
            try {
                if (header.getDocType() == 33 || header.getDocType() == 34) {
                    ksefAttributes = DocumentAttribute.loadForDocument(docId, conn, false);

                    ArrayList links = DocumentLink.loadForDocument(docId, conn, false);

                    if (links != null) {
                        for (DocumentLink link : (ArrayList<DocumentLink>) links) {
                            // Only links of kind 1 are followed; each linked id is used both as a
                            // company key and as a document id.
                            if (link != null && link.getKind() == 1) {
                                taxpayerCompany = Company.load(conn, link.getLinkedDocId().intValue(), false);

                                // Created anew for each link, so each payment document entry
                                // carries only the payment forms found in its own attributes.
                                JsonArray paymentForms = new JsonArray(JsonType.STRUCT);
                                ArrayList linkAttrs = DocumentAttribute.loadForDocument(link.getLinkedDocId().intValue(), conn, false);

                                String paymentDocTransactionId = null;
                                DateTimeValue paymentDocDateTime = null;

                                if (linkAttrs != null) {
                                    for (DocumentAttribute linkAttr : (ArrayList<DocumentAttribute>) linkAttrs) {
                                        // Type 133 gives the transaction id and type 186 a
                                        // timestamp parsed with the pattern yyyyMMddHHmmss; if
                                        // several attributes share a type, the last one read wins.
                                        if (linkAttr.getType() == 133) {
                                            paymentDocTransactionId = linkAttr.getValue();
                                        }
                                        if (linkAttr.getType() == 186) {
                                            paymentDocDateTime = DateUtils.parse("yyyyMMddHHmmss", linkAttr.getValue());
                                        }
                                        // Every linked attribute is also passed to
                                        // addPaymentForms, which adds an entry only for non-blank
                                        // values of types 1000 to 1999; its return value is not
                                        // used here.
                                        addPaymentForms(paymentForms, AppContext.getDictionaryLookup(), linkAttr);
                                    }
                                }

                                // The entry is added only when this lookup finds the document; the
                                // company and attributes above are loaded either way.
                                ReceiptHeader paymentDoc = ReceiptHeader.find(link.getLinkedDocId().intValue(), conn, false);

                                if (paymentDoc != null) {
                                    ResultMap paymentInfo = new ResultMap();

                                    paymentInfo.put("paymentInfoTable", paymentForms);
                                    paymentInfo.put("DocNr", paymentDoc.getDocNumber());
                                    // ExternalId of each payment entry is the linked document's
                                    // own id written as text.
                                    paymentInfo.put("ExternalId", String.valueOf(paymentDoc.getId()));
                                    paymentInfo.put("TaxPayerExtId", Integer.toString(taxpayerCompany.getContractorId()));
                                    paymentInfo.put("TotalPaymentValue", paymentDoc.getTotalPayment().toBigDecimal());

                                    // OperationDate and DateTime carry the same string, and both
                                    // are left out when no type 186 attribute was read.
                                    if (paymentDocDateTime != null) {
                                        paymentInfo.put("OperationDate", paymentDocDateTime.toDateTimeString());
                                        paymentInfo.put("DateTime", paymentDocDateTime.toDateTimeString());
                                    }

                                    if (paymentDocTransactionId != null) {
                                        paymentInfo.put("TransactionUUID", paymentDocTransactionId);
                                    }

                                    paymentDocs.add(paymentInfo);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }

            // Reads every attribute of the document by the header's id, including the ones already
            // loaded into ksefAttributes for types 33 and 34.
            ResultCursor attrCursor = DocumentAttribute.openCursor(conn, header.getId().intValue(), false);

            JsonArray docTables = new JsonArray(JsonType.STRUCT);
            JsonArray descriptions = new JsonArray(JsonType.STRUCT);
            // Stays empty when there is no type 17 attribute; with several, the last one read
            // wins.
            String description = "";

            while (attrCursor.next()) {
                DocumentAttribute attr = new DocumentAttribute(attrCursor.getRow());

                // Each attribute goes to exactly one place: type 28 to the document table, type 17
                // to the single description, and any other type to descriptions only if
                // mapPaymentType knows it.
                if (attr.getType() == 28) {
                    // Add attribute as document table row with the document number
                    ResultMap paymentTableRow = new ResultMap();
                    paymentTableRow.put("docId", (DocumentRef) null);
                    // The row type is always 22, whatever the attribute; the attribute value
                    // becomes the row's DocNr.
                    paymentTableRow.put("type", 22);
                    paymentTableRow.put("DocNr", attr.getValue());

                    docTables.add(paymentTableRow);
                }
                else if (attr.getType() == 17) {
                    description = attr.getValue();
                }
                else {
                    // Codes without a mapping return -1 and are skipped. For example, 81 lies
                    // between 80 and 88 and produces no row.
                    int type = mapPaymentType(attr.getType());
                    if (type == -1) continue;

                    ResultMap row = new ResultMap();
                    row.put("type", type);
                    row.put("Description", attr.getValue());

                    descriptions.add(row);
                }
            }
            attrCursor.close();

            // Type 49 documents get one extra description row of type 137, holding the stock
            // reservation value as text, after all the attribute rows.
            if (header.getDocType() == 49) {
                ResultMap row = new ResultMap();
                row.put("type", 137);
                row.put("Description", String.valueOf(header.getStockReservation()));

                descriptions.add(row);
            }

            result.put("Description", description);
            result.put("Descriptions", descriptions);
            result.put("DocumentTable", docTables);
            // ExternalId is the requested docId as text, and IsExternal is always true.
            result.put("ExternalId", Integer.toString(docId));
            result.put("IsExternal", true);
            result.put("CustomerExtId", Integer.toString(company.getContractorId()));
            result.put("TerminPlatn", header.getPaymentTerm());

            if (header.getIssuerDataId() != null) {
                result.put("DaneWystId", header.getIssuerDataId());
            }

            // TaxPayerExtId is set only when a kind 1 link produced a company with a positive
            // contractor id; otherwise the key is absent.
            if (taxpayerCompany != null && taxpayerCompany.getContractorId() > 0) {
                result.put("TaxPayerExtId", Integer.toString(taxpayerCompany.getContractorId()));
            }

            result.put("PaymentDocTable", paymentDocs);

            JsonArray paymentForms = new JsonArray(JsonType.STRUCT);
            DictionaryLookup dictionary = AppContext.getDictionaryLookup();

            // Becomes true once any attribute of type 1000 to 1999 with a non-blank value is seen,
            // even if parsing that value failed; once true, the header-based fallback form is
            // skipped.
            boolean paymentForm1Found = false;
            if (header.getDocType() == 33 || header.getDocType() == 34) {
                result.put("rodzajWysylkiDokumentuDoKsef", String.valueOf(header.getKsefSendMode()));
                result.put("statusWysylkiKsef", String.valueOf(header.getKsefSendStatus()));
                if (header.getKsefAcquisitionTime() != null) {
                    result.put("acquisitionTimestampKsef", header.getKsefAcquisitionTime().toTimestampString());
                }

                // Non-blank values are copied under fixed keys; every attribute, blank or not, is
                // still passed to addPaymentForms, which ignores blank ones.
                for (DocumentAttribute ksefAttr : (ArrayList<DocumentAttribute>) ksefAttributes) {
                    int attrType = ksefAttr.getType();

                    if (ksefAttr.getValue() != null && !ksefAttr.getValue().isBlank()) {
                        if (attrType == 309) {
                            result.put("zntxNrSesjiKSeF", ksefAttr.getValue());
                        }
                        else if (attrType == 310) {
                            result.put("zntxNrReferencyjnyKSeF", ksefAttr.getValue());
                        }
                        else if (attrType == 311) {
                            result.put("zntxNrFakturyKSeF", ksefAttr.getValue());
                        }
                        else if (attrType == 323) {
                            result.put("zntxNrReferencyjnyElementuKSeF", ksefAttr.getValue());
                        }
                        else if (attrType == 325) {
                            result.put("zntxTypKorektyFaktury", ksefAttr.getValue());
                        }
                        else if (attrType == 326) {
                            result.put("zntxBladKSeF", ksefAttr.getValue());
                        }
                        else if (attrType == 328) {
                            result.put("zntxNrUPO", ksefAttr.getValue());
                        }
                        else if (attrType == 140) {
                            result.put("zntxKorektaKontrahenta", ksefAttr.getValue());
                        }
                        else if (attrType == 312) {
                            result.put("zntxNrUmowyOkresRozl", ksefAttr.getValue());
                        }
                        else if (attrType == 313) {
                            result.put("zntxDataUmowyOkresRozl", ksefAttr.getValue());
                        }
                        else if (attrType == 16) {
                            result.put("zntxZewnBzPow", ksefAttr.getValue());
                        }
                        else if (attrType == 133) {
                            result.put("zntxDokUUID", ksefAttr.getValue());
                        }
                    }

                    // The non-short-circuit |= calls addPaymentForms for every attribute, so all
                    // payment forms are collected even after the first one is found.
                    paymentForm1Found |= addPaymentForms(paymentForms, dictionary, ksefAttr);
                }

                // The fallback builds one payment form from the header: its total gross fills
                // value, total and their currency twins, and both change amounts are zero.
                if (!paymentForm1Found) {
                    try {
                        ResultMap paymentForm = new ResultMap();
                        ResultMap paymentFormData = new ResultMap();
                        // extract paymentform
                        ArrayList pformPos = PaymentFormPos.loadByType(conn, PaymentTypes.toTypeCode(header.getPaymentFormCode()), false);

                        // Only the first position found is used; when the list is null or empty,
                        // the entry still gets its amounts but has no PaymentForm key.
                        if (pformPos != null) {
                            if (pformPos.size() > 0) {
                                paymentFormData.put("PaymentFormId", dictionary.getExternalId(((PaymentFormPos) pformPos.get(0)).getFormId().intValue()));
                                paymentFormData.put("Name", "");
                                paymentFormData.put("IsChangeAllowed", true);
                                paymentFormData.put("IsDeleted", false);
                                paymentFormData.put("IsReadOnly", false);
                                paymentFormData.put("Type", PaymentTypes.toTypeCode(header.getPaymentFormCode()));
                                paymentForm.put("PaymentForm", paymentFormData);
                            }
                        }

                        BigDecimal totalBrutto = header.getTotalGross().toBigDecimal();

                        paymentForm.put("value", totalBrutto);
                        paymentForm.put("valueInCurrency", totalBrutto);
                        paymentForm.put("change", Money.ZERO.toBigDecimal());
                        paymentForm.put("changeInCurrency", Money.ZERO.toBigDecimal());
                        paymentForm.put("total", totalBrutto);
                        paymentForm.put("totalInCurrency", totalBrutto);

                        paymentForms.add(paymentForm);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // paymentInfoTable is set only when at least one form exists, which after the
                // fallback holds unless that fallback threw.
                if (paymentForms.size() > 0) {
                    result.put("paymentInfoTable", paymentForms);
                }
            }

            result.put("DocNumber", header.getDocNumber());
            result.put("PriceLevel", header.getPriceLevel());

            // DocId is always sent as null, as is docId in each document table row.
            result.put("DocId", (DocumentRef) null);

            result.put("IssueDateTime", header.getIssueDate().toDateTimeString());
            result.put("DeliveryDateTime", header.getDeliveryDate().toDateTimeString());
            result.put("Status", header.getStatus());

            result.put("RezerwacjaStanuMag", header.getStockReservation());

            // Type 49 is exported as documentType 35 with ExtType 1, or 0 when the header's
            // discount flag is 1. Types 33 and 34 get 42 and no ExtType, and any other type gets
            // neither key.
            if (header.getDocType() == 49) {
                Integer externalId = 35;

                result.put("documentType", externalId);

                if (externalId.intValue() == 35) {
                    int type = 1;

                    if (header.getDiscountFlag() == 1) {
                        type = 0;
                    }

                    result.put("ExtType", type);
                }
            }
            else if (header.getDocType() == 33 || header.getDocType() == 34) {
                result.put("documentType", 42);
            }

            ArrayList items = DocumentItem.loadForDocument(docId, conn, false);
            JsonArray jsonItems = new JsonArray(JsonType.STRUCT);

            // Items keep the order loadForDocument returns; each gets the buildItem fields, then
            // its type 49 sale lines, then its comment and barcode attributes.
            for (DocumentItem item : (ArrayList<DocumentItem>) items) {
                ResultMap jsonItem = buildItem(item, header);

                if (header.getDocType() == 49) {
                    // Lines are looked up by the header's id and the item's position id; a null
                    // result leaves RozPrtMagInfo out.
                    ArrayList lines = SaleLine.loadForItem(conn, header.getId(), item.getPositionId(), false);

                    if (lines != null) {
                        JsonArray rozPrtMagTable = new JsonArray(JsonType.STRUCT);

                        for (SaleLine line : (ArrayList<SaleLine>) lines) {
                            // Only lines of type 0 become entries, so the Type field written below
                            // is always 0.
                            if (line.getType().intValue() != 0) {
                                continue;
                            }

                            ResultMap rozPrtMag = new ResultMap();

                            rozPrtMag.put("ExternalId", line.getBatchId() + ":" + line.getLineNo());
                            // The stock price is optional: it is left out when it is null or when
                            // converting it throws.
                            try {
                                if (line.getStockPrice() != null) {
                                    rozPrtMag.put("CenaMagPrt", line.getStockPrice().toBigDecimal());
                                }
                            }
                            catch (Exception e) {
                            }
                            rozPrtMag.put("Date", line.getDate().toDateTimeString());
                            rozPrtMag.put("Type", line.getType());
                            rozPrtMag.put("Quantity",line.getQuantity().toBigDecimal());

                            rozPrtMagTable.add(rozPrtMag);
                        }

                        jsonItem.put("RozPrtMagInfo", rozPrtMagTable);
                    }
                }

                // Unlike the other loads in this method, this one receives isSoapCall.
                List<ItemAttribute> attributes = ItemAttribute.loadForItem(docId, item.getPositionId(), conn, isSoapCall);

                // Types 0, 13 and 1 fill Comment1, Comment2 and Barcode; other types are ignored,
                // and a repeated type overwrites the earlier value.
                for (ItemAttribute attribute : attributes) {
                    switch (attribute.getType()) {
                        case 0:
                            jsonItem.put("Comment1", attribute.getValue());
                            break;
                        case 13:
                            jsonItem.put("Comment2", attribute.getValue());
                            break;
                        case 1:
                            jsonItem.put("Barcode", attribute.getValue());
                            break;
                        default:
                            break;
                    }
                }

                jsonItems.add(jsonItem);
            }

            result.put("DocItems", jsonItems);
        }
        catch (Throwable e) {
            e.printStackTrace();
            throw new Exception(e.getMessage(), e);
        }
        finally {
            // With isSoapCall true the connection is closed here on success or failure; otherwise
            // the caller stays responsible for closing it.
            if (isSoapCall) {
                conn.close();
            }
        }

        return result;
    }

    /**
     * Parses one attribute whose type is 1000 to 1999 and whose value is not blank into a payment
     * form entry, and returns true for it; anything else adds nothing and returns false. The value
     * holds semicolon-separated fields: 0 type code, 1 value, 2 value in currency, 3 form id, 4
     * currency code, 5 currency id, 6 default-currency flag, 7 change in currency, 8 change, 9
     * rate, 10 total in currency, 11 total and, optionally, 12 a description.
     */
    private static boolean addPaymentForms(JsonArray paymentForms, DictionaryLookup dictionary, DocumentAttribute linkAttr) {
        boolean paymentForm1Found = false;
        if (linkAttr.getValue() != null && !linkAttr.getValue().isBlank()) {
            if(linkAttr.getType() >= 1000 && linkAttr.getType() <= 1999) {
                // The flag is raised before parsing, so a value with too few fields or a bad
                // number is only printed and still counts as found, though no entry is added.
                paymentForm1Found = true;
                try {
                    ResultMap paymentForm = new ResultMap();
                    // String.split drops trailing empty fields, so an empty last field shortens
                    // data and can leave a later index missing.
                    String[] data = linkAttr.getValue().split(";");
                    ResultMap paymentFormData = new ResultMap();
                    // Ids in fields 3 and 5 must parse as integers and are translated to external
                    // ids through the dictionary.
                    paymentFormData.put("PaymentFormId", dictionary.getExternalId(Integer.valueOf(data[3])));
                    paymentFormData.put("Name", "");
                    paymentFormData.put("IsChangeAllowed", true);
                    paymentFormData.put("IsDeleted", false);
                    paymentFormData.put("IsReadOnly", false);
                    paymentFormData.put("Type", PaymentTypes.toTypeCode(data[0]));
                    paymentForm.put("PaymentForm", paymentFormData);
                    ResultMap currency = new ResultMap();
                    currency.put("CurrencyId", dictionary.getExternalId(Integer.valueOf(data[5])));
                    currency.put("IsDeleted", false);
                    currency.put("IsReadOnly", false);
                    currency.put("Name", "");
                    currency.put("Rate", Money.parse(data[9]).toBigDecimal());
                    currency.put("Code", data[4]);
                    currency.put("Abbreviation", "");
                    // Boolean.valueOf yields true only for the text true, ignoring case; any other
                    // text gives false.
                    currency.put("IsDefaultCurrency", Boolean.valueOf(data[6]));
                    currency.put("IsPayoutAllowed", true);
                    paymentForm.put("Currency", currency);
                    // The description is added only when a thirteenth field exists.
                    if (data.length > 12) {
                        paymentForm.put("description", data[12]);
                    }
                    // Amounts come from fields 1 and 2 for value, 8 and 7 for change, and 11 and
                    // 10 for total; in each pair the plain amount is listed first and the amount
                    // in currency second.
                    paymentForm.put("value", Money.parse(data[1]).toBigDecimal());
                    paymentForm.put("valueInCurrency", Money.parse(data[2]).toBigDecimal());
                    paymentForm.put("change", Money.parse(data[8]).toBigDecimal());
                    paymentForm.put("changeInCurrency", Money.parse(data[7]).toBigDecimal());
                    paymentForm.put("total", Money.parse(data[11]).toBigDecimal());
                    paymentForm.put("totalInCurrency", Money.parse(data[10]).toBigDecimal());
                    paymentForms.add(paymentForm);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return paymentForm1Found;
    }

    // Maps a document attribute code to its description type, or -1 when it has none.
    public static int mapPaymentType(int attrCode) {
        int type = -1;

        // Codes 71 to 80 map to 101 to 110 in order, while the others map irregularly: 88 gives 59
        // but 93 gives 60, and 158 gives 77 while 162 gives 76. Codes 312 and 313 are also read
        // directly in the type 33 and 34 loop.
        switch (attrCode) {
            case 71:
                type = 101;
                break;
            case 72:
                type = 102;
                break;
            case 73:
                type = 103;
                break;
            case 74:
                type = 104;
                break;
            case 75:
                type = 105;
                break;
            case 76:
                type = 106;
                break;
            case 77:
                type = 107;
                break;
            case 78:
                type = 108;
                break;
            case 79:
                type = 109;
                break;
            case 80:
                type = 110;
                break;
            case 88:
                type = 59;
                break;
            case 89:
                type = 61;
                break;
            case 90:
                type = 62;
                break;
            case 91:
                type = 63;
                break;
            case 92:
                type = 64;
                break;
            case 93:
                type = 60;
                break;
            case 94:
                type = 95;
                break;
            case 95:
                type = 96;
                break;
            case 145:
                type = 67;
                break;
            case 146:
                type = 68;
                break;
            case 147:
                type = 65;
                break;
            case 148:
                type = 66;
                break;
            case 149:
                type = 69;
                break;
            case 150:
                type = 70;
                break;
            case 151:
                type = 71;
                break;
            case 152:
                type = 72;
                break;
            case 153:
                type = 73;
                break;
            case 154:
                type = 74;
                break;
            case 157:
                type = 75;
                break;
            case 158:
                type = 77;
                break;
            case 159:
                type = 78;
                break;
            case 160:
                type = 79;
                break;
            case 161:
                type = 80;
                break;
            case 162:
                type = 76;
                break;
            case 163:
                type = 97;
                break;
            case 164:
                type = 98;
                break;
            case 165:
                type = 83;
                break;
            case 166:
                type = 84;
                break;
            case 167:
                type = 81;
                break;
            case 168:
                type = 82;
                break;
            case 169:
                type = 85;
                break;
            case 170:
                type = 86;
                break;
            case 171:
                type = 87;
                break;
            case 172:
                type = 88;
                break;
            case 173:
                type = 89;
                break;
            case 174:
                type = 90;
                break;
            case 312:
                type = 197;
                break;
            case 313:
                type = 198;
                break;
            case 316:
                type = 180;
                break;
            case 317:
                type = 181;
                break;
            case 318:
                type = 182;
                break;
            case 319:
                type = 183;
                break;
            case 320:
                type = 184;
                break;
            case 321:
                type = 185;
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * Builds one item's fields from the item and header alone, without touching the database.
     * Every gross amount is derived with AmountCalculator.grossFromNet, using the item's VAT rate
     * as the rate argument.
     */
    public static ResultMap buildItem(DocumentItem docItem, ReceiptHeader docHeader) {
        ResultMap itemResult = new ResultMap();

        itemResult.put("ProductExtId", Integer.toString(docItem.getProductId()));
        itemResult.put("ExternalId", Integer.toString(docItem.getPositionId()));
        itemResult.put("ExternalPossition", Integer.toString(docItem.getPositionId()));
        itemResult.put("IsActive", 1);
        // Both source flags are true only when the header field equals exactly 1.
        itemResult.put("IsSourcePurchaseValueBrutto", (docHeader.getPurchaseValueGross() == 1));
        itemResult.put("IsSourceRetailValueBrutto", (docHeader.getRetailValueGross() == 1));
        itemResult.put("Ordinal", docItem.getOrdinal());
        itemResult.put("Quantity", docItem.getQuantity().toBigDecimal());

        // VAT
        if (docItem.getVatRate() == -1) {
            // A rate of -1 marks the item tax-free, with flag 1 and a zero rate value; any other
            // rate becomes its own rate value with flag 0.
            itemResult.put("VatRateTaxFree", 1);
            itemResult.put("VatRateValue", BigDecimal.ZERO);
        } else {
            itemResult.put("VatRateTaxFree", 0);
            itemResult.put("VatRateValue", new BigDecimal(docItem.getVatRate()));
        }

        // BasePrice and RetailPriceBrutto share this gross base price, rounded to 2 places by
        // scale(2); TotalBrutto, derived from the net total, is left unscaled.
        Money priceBrutto = AmountCalculator.grossFromNet(Money.valueOf(docItem.getVatRate()), docItem.getBasePriceNet()).scale(2);
        // Holds grossFromNet of the item's net price, scaled to 2; both Price and DiscountInPrice
        // use it.
        Money priceNetto = AmountCalculator.grossFromNet(Money.valueOf(docItem.getVatRate()), docItem.getPriceNet()).scale(2);
        Money priceWithDiscountBrutto = AmountCalculator.grossFromNet(Money.valueOf(docItem.getVatRate()), docItem.getTotalNet());

        itemResult.put("VatRateExtId", Integer.toString(docItem.getVatRate()));
        itemResult.put("BasePrice", priceBrutto.toBigDecimal());
        itemResult.put("Price", priceNetto.toBigDecimal());
        itemResult.put("TotalBrutto", priceWithDiscountBrutto.toBigDecimal());
        itemResult.put("DiscountValue", docItem.getDiscount().valueRounded(2).toBigDecimal());
        // DiscountType is 1 for a percentage discount and 0 otherwise; DiscountValue is the
        // discount value rounded to 2 places.
        itemResult.put("DiscountType", docItem.getDiscount().isPercentage() ? 1 : 0);
        itemResult.put("PriceLevel", docItem.getPriceLevel());
        itemResult.put("Storno", 0);
        itemResult.put("OriginalDeliveryQuantity", Money.ZERO.toBigDecimal());
        // OriginalDeliveryQuantity is always zero, and CorrectedDeliveryQuantity repeats the item
        // quantity.
        itemResult.put("CorrectedDeliveryQuantity", docItem.getQuantity().toBigDecimal());
        itemResult.put("CalcType", 0);
        itemResult.put("RetailPriceBrutto", priceBrutto.toBigDecimal());
        itemResult.put("RetailPriceNetto", docItem.getPriceNet().toBigDecimal());
        Money retailPriceBruttoBeforeDiscount = AmountCalculator.grossFromNet(Money.valueOf(docItem.getVatRate()), docItem.getPriceBeforeDiscountNet()).scale(2);

        itemResult.put("CenaPrzedRabBrutto", retailPriceBruttoBeforeDiscount.toBigDecimal());
        itemResult.put("CenaPrzedRabNetto", docItem.getPriceBeforeDiscountNet().toBigDecimal());
        // Computed as priceNetto minus the gross price before discount, scaled to 2, so a lower
        // current price gives a negative value; for example, 90.00 minus 100.00 is -10.00.
        itemResult.put("DiscountInPrice", priceNetto.subtract(retailPriceBruttoBeforeDiscount).scale(2).toBigDecimal());
        itemResult.put("PurchasePriceBrutto", Money.ZERO.toBigDecimal());
        itemResult.put("PurchasePriceNetto", Money.ZERO.toBigDecimal());

        return itemResult;
    }
}
