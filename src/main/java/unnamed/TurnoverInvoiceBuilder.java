/*
 * Builds a sales invoice from record data by overriding hooks of SalesInvoiceBase. The constructor
 * stores the sequence number, description and optional related receipt header, and reads the
 * ObrotDlaFaktury flag. That flag, together with whether a related doc was given, decides each
 * item's status, quantity and receipt-reference attribute in createItemLine, and the turnover and
 * amount fields in calculatePayments. The other hooks take document links, a creation-time
 * attribute, a description attribute and loyalty rules from params. finalizeTags then writes the
 * current docId into type-105 summary attributes and into every loyalty rule.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class TurnoverInvoiceBuilder extends SalesInvoiceBase {
	private DbConnection session = null;
	private int sequenceNumber = -1;
	/**
	 * Stays false when the document has no ObrotDlaFaktury value or reading it throws.
	 */
	private boolean turnoverForInvoice = false;
	private String description = null;
	/**
	 * Set true in the constructor exactly when relatedDoc is non-null.
	 */
	private boolean hasRelatedDoc = false;
	private ReceiptHeader relatedDoc = null;

	public TurnoverInvoiceBuilder(DbConnection dbcon, int tdDocumentType, DataRecord p_document, DataRecord p_items,
			HashMap unusedMap,
			HashMap p_tags, PaymentRecord p_payments, int givenSequenceNumber, boolean isLicensed, String description,
			ReceiptHeader relatedDoc) {
		super(tdDocumentType, p_document, p_items, unusedMap, p_tags, p_payments, isLicensed);
		sequenceNumber = givenSequenceNumber;
		// docType starts at 1 and becomes 120 only when a related receipt header is supplied.
		docType = 1;
		// A JsonException while reading the flag is printed, and the flag keeps its false default.
		if(p_document.hasValue("ObrotDlaFaktury"))
			try {
				this.turnoverForInvoice = p_document.getBoolean("ObrotDlaFaktury");
			} catch (JsonException jpe) {
				jpe.printStackTrace();
			}
		this.description = description;
		this.relatedDoc = relatedDoc;
		if(relatedDoc != null) {
			this.docType = 120;
			this.hasRelatedDoc = true;
		}
		session = dbcon;
	}

	@Override
	protected InvoiceItemContext createItemLine(DataRecord saleItem, DataRecord itemRelatedInfoStruct, DataRecord itemAdditionalInfoStruct,
			int pos, int defaultItemStatus) {
		try {
			// For non-turnover invoices, the record passed to super comes from DbValues.copy with
			// CalculateByPurchasePrice set to true. If this throws, saleItem is used as given.
			if(!turnoverForInvoice) {
				ResultMap baseMap = DbValues.copy(saleItem);
				baseMap.put("CalculateByPurchasePrice", Boolean.valueOf(true));
				saleItem = baseMap;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		InvoiceItemContext itemCtx = super.createItemLine(saleItem, itemRelatedInfoStruct, itemAdditionalInfoStruct, pos, settings.getDefaults().getItemStatus());

		// Three outcomes: turnover without a related doc gives status 0 with
		// Originaldeliveryquantity; turnover with a related doc gives status 4 with flags 0 and a
		// receipt reference; non-turnover gives status 1 with Originaldeliveryquantity.
		if(turnoverForInvoice) {
			if(!hasRelatedDoc) {
				itemCtx.item.setStatus(0);
				itemCtx.item.setQuantity(Money.of(saleItem.getNumber("Originaldeliveryquantity")));
			} else {
				itemCtx.item.setStatus(4);
				itemCtx.item.setFlags(0);
				try {
					if(saleItem.hasValue("ItemRelatedInfoStruct")) {
						DataRecord ItemRelatedInfoStruct = saleItem.getRecord("ItemRelatedInfoStruct");
						String relatedTableName;
						String externalId;
						String externalItemId;

						DataRecord receiptRelatedInfo;
						Integer idInExternalReceiptsTable = Integer.valueOf(0);
						String numberInExternalReceiptsTable = null;
						Integer nrStanowiska = null;
						String nrPaskaDowoduSprzedazy = null;
						// The plain receipt info uses table name "D" and ReceiptItemId when
						// present. The Ext variant takes its prefix from the record and leaves
						// idInExternalReceiptsTable at 0.
						if(ItemRelatedInfoStruct.has("ReceiptItemRelatedInfo")) {
							receiptRelatedInfo = ItemRelatedInfoStruct.getRecord("ReceiptItemRelatedInfo");
							relatedTableName = "D";
							if(receiptRelatedInfo.has("ReceiptItemId"))
								idInExternalReceiptsTable = receiptRelatedInfo.getInteger("ReceiptItemId");
						} else {
							receiptRelatedInfo = ItemRelatedInfoStruct.getRecord("ReceiptItemRelatedInfoExt");
							relatedTableName = receiptRelatedInfo.getString("ReceiptExternalTablePrefix");
						}
						externalId = receiptRelatedInfo.getString("ReceiptExternalId");
						externalItemId = receiptRelatedInfo.getString("ReceiptItemExternalId");
						numberInExternalReceiptsTable = receiptRelatedInfo.getString("ReceiptNr");
						nrPaskaDowoduSprzedazy = receiptRelatedInfo.getString("ReceiptDateStr");
						nrStanowiska = receiptRelatedInfo.getInteger("ReceiptSystemNumber");
						Integer nrKasy = receiptRelatedInfo.getInteger("ReceiptPrinterNumber");

						// ids prefixed with "P" point at a receipt, whose number is looked up
						if(externalId != null && externalId.startsWith("P")) {
							// Example: externalId "P42" and externalItemId "P7" become "42" and
							// "7", the table name becomes "P", and the receipt number is replaced
							// by that of the Paragon loaded with id 42.
							externalId = externalId.substring(1);
							relatedTableName = "P";
							if(externalItemId != null && externalItemId.startsWith("P"))
								externalItemId = externalItemId.substring(1);
							Paragon paragon = Paragon.load(session, Integer.parseInt(externalId), false);
							numberInExternalReceiptsTable = paragon.getNumber();
						}

						String externalRefStr = null;
						// The original-receipt form is used only when docType is 36, either
						// externalId is null or both ids are empty or null, and all three
						// ReceiptOrg values are present. Every other case uses buildReceiptRef.
						if(this.docType == 36 && (externalId == null || (externalId.length() == 0 &&
								(externalItemId == null ||
								externalItemId.length() == 0))) && receiptRelatedInfo

								.hasValue("ReceiptOrgPosId") && receiptRelatedInfo
								.hasValue("ReceiptOrgReceiptId") && receiptRelatedInfo

								.hasValue("ReceiptOrgReceiptItemId")) {

							externalRefStr = ReceiptTextBuilder.buildOriginalReceiptRef(numberInExternalReceiptsTable, nrPaskaDowoduSprzedazy, nrStanowiska, nrKasy, idInExternalReceiptsTable);
						} else {

							externalRefStr = ReceiptTextBuilder.buildReceiptRef(relatedTableName, externalId, externalItemId, numberInExternalReceiptsTable, nrPaskaDowoduSprzedazy, nrStanowiska, nrKasy, idInExternalReceiptsTable);
						}

						// The reference string is attached to this item as an attribute of type 11
						// at the item's position.
						ItemAttribute attr = new ItemAttribute();

						attr.setType(11);
						attr.setValue(externalRefStr);
						attr.setPosition(pos);
						itemCtx.attributes.add(attr);

						// The item is loaded only when both ids are non-null. A non-numeric id
						// throws, and the exception is rethrown as DbException below. With no
						// loaded item, the source kind falls back to 1.
						DocumentItem dii = null;
						if(externalId != null && externalItemId != null)
							dii = DocumentItem.load(session, Integer.valueOf(externalId).intValue(), Integer.valueOf(externalItemId).intValue(), false);
						if(dii != null) {
							itemCtx.item.setSourceKind(dii.getKind());
						} else {
							itemCtx.item.setSourceKind(1);
						}
					}
				} catch (Exception ex) {
					// Any failure while reading the receipt info or loading records stops item
					// creation, wrapped as a DbException.
					throw new DbException(ex.getMessage(), ex);
				}
			}
		} else {
			itemCtx.item.setStatus(1);
			itemCtx.item.setQuantity(Money.of(saleItem.getNumber("Originaldeliveryquantity")));
		}

		if(saleItem.has("SellPrice")) {
			// The VAT rate is scaled by 10^-2, so a rate of 23 becomes 0.23. The third argument is
			// true only when the rate equals -1.
			PriceCalculator calculator = PriceCalculatorFactory.create(DbValues.getCurrent(), Money.of(itemCtx.item.getVatRate()).scaleByPowerOfTen(-2), (itemCtx.item.getVatRate() == -1));

			// The SellPrice from the input is passed through the calculator before being stored on
			// the item.
			itemCtx.item.setSellPrice(calculator.calculate(Money.of(saleItem.getNumber("SellPrice"))));
		}

		return itemCtx;
	}

	@Override
	protected void calculatePayments(DbConnection dbcon)
			throws DbException {
		super.calculatePayments(dbcon);
		// Runs after the base payment calculation; the total due is the items total plus the
		// additional total.
		Money totalDue = document.getItemsTotal().add(document.getAdditionalTotal());

		document.setTotalDue(totalDue);
		if(turnoverForInvoice) {
			document.setTurnover(1);
			// A non-zero TotalToPay, compared at scale 4, sets both amount due and amount paid to
			// that value and status 1. A zero or missing value leaves the base amounts unchanged.
			if(params.hasValue("TotalToPay") && !Money.of(params.getNumber("TotalToPay")).scale(4).isZero()) {
				Money paid = Money.of(params.getNumber("TotalToPay")).scale(4);
				document.setAmountDue(paid);
				document.setAmountPaid(paid);
				document.setStatus(1);
			}
			if(relatedDoc != null) {
				document.setRspType(relatedDoc.getRspType());
			}
		}
		// Opcja1 applies whenever no related doc exists, whether or not the invoice is a turnover
		// invoice.
		if(params.hasValue("Opcja1") && !hasRelatedDoc) {
			document.setRspType(params.getInteger("Opcja1").intValue());
		}
	}

	@Override
	protected void loadDocumentLinks() {
		try {
			// At most one order link, taken from the sale id in ObrotOpakFaktDoParWiazanie. A read
			// failure is printed, and no link is added.
			if(params.hasValue("ObrotOpakFaktDoParWiazanie")) {
				Integer saleId = params.getInteger("ObrotOpakFaktDoParWiazanie");
				DocumentLink del = new DocumentLink(saleId.intValue());
				orderLinks.add(del);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void addConnectedDocs() {
		try {
			// The same sale id becomes the source of a connected link. ConnectedFormulaTable
			// entries, by contrast, become target ids in linkedDocs.
			if(params.hasValue("ObrotOpakFaktDoParWiazanie")) {
				Integer saleId = params.getInteger("ObrotOpakFaktDoParWiazanie");
				DocumentLink2 orderLink = new DocumentLink2();
				orderLink.setSourceId(saleId.intValue());
				connectedLinks.add(orderLink);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String ConnectedFormulaTable = "ConnectedFormulaTable";
		if(!params.has(ConnectedFormulaTable) || (

		params.getList(ConnectedFormulaTable)).size() == 0) {
			return;
		}
		DataRecordList connectedDocs = params.getList(ConnectedFormulaTable);
		// Entries without ExtDokId are skipped. A non-numeric ExtDokId throws
		// NumberFormatException, which this method does not catch.
		for(int od = 0; od < connectedDocs.size(); ++od) {
			DataRecord rec = (DataRecord)connectedDocs.get(od);
			if(rec.has("ExtDokId")) {
				DocumentLink2 orderLink = new DocumentLink2();
				orderLink.setTargetId(Integer.valueOf(rec.getString("ExtDokId")).intValue());
				linkedDocs.add(orderLink);
			}
		}
	}

	@Override
	protected void addHeaderTags() {
		DocumentAttribute tag = new DocumentAttribute();
		super.addHeaderTags();
		super.addExtraHeaderTags();
		tag.setType(186);
		// The creation timestamp is formatted as yyyyMMddHHmmss and stored as type 186, added
		// after the base header tags.
		tag.setValue(DateUtils.of(params.getDate("CreationDateTime")).format("yyyyMMddHHmmss"));
		attributes.add(tag);
	}

	@Override
	protected void addReferenceTags() {
		// An empty or null description adds no attribute.
		if(description != null && description.length() > 0) {
			DocumentAttribute tag = new DocumentAttribute();
			tag.setType(28);
			tag.setValue(description);
			attributes.add(tag);
		}
	}

	@Override
	protected void addLoyaltyRules() {
		String ArticlesTableName = "LoyaltyPointsTable";
		if(!params.has(ArticlesTableName) || (

		params.getList(ArticlesTableName)).size() == 0) {
			return;
		}
		DataRecordList articles = params.getList(ArticlesTableName);
		for(int sa = 0; sa < articles.size(); ++sa) {
			DataRecord article = (DataRecord)articles.get(sa);

			if(article.has("RuleExtId")) {
				String RuleExternalId = article.getString("RuleExtId");
				// rules whose id starts with "P" or "L" are not stored
				if(RuleExternalId != null && !RuleExternalId.startsWith("P") && !RuleExternalId.startsWith("L")) {
					Integer Ordinal = article.getInteger("Ordinal");
					Integer accountExternalId = null;
					// A missing or empty AcccountExternalId leaves the account id null. A
					// non-empty value must be numeric.
					if(article.has("AcccountExternalId") && article.getString("AcccountExternalId").length() > 0) {
						accountExternalId = Integer.valueOf(article.getString("AcccountExternalId"));
					}
					// RuleExtId is parsed as an Integer here, so any id that passes the prefix
					// check must be numeric.
					LoyaltyRule loyaltyRulesLoaded = LoyaltyRuleFactory.create(Integer.valueOf(-1), article, Integer.valueOf(RuleExternalId), Ordinal, accountExternalId);
					loyaltyRulesLoaded.setPoints(LoyaltyRuleUtils.readPoints(article));
					loyaltyRules.add(loyaltyRulesLoaded);
				}
			}
		}
	}

	@Override
	protected void setSequenceNumber() {
		// The number is the one given to the constructor, not one generated here.
		numbering.setNumber(sequenceNumber);
	}

	@Override
	protected void finalizeTags() {
		super.finalizeTags();
		// Runs after the base finalization, so type-105 attributes end up holding docId as a
		// decimal string.
		for(DocumentAttribute sta : (ArrayList<DocumentAttribute>) summaryAttributes) {
			if(sta.getType() == 105)
				sta.setValue(String.valueOf(docId));
		}
		for(LoyaltyRule loyaltyRule : (ArrayList<LoyaltyRule>) loyaltyRules) {
			loyaltyRule.setDocId(Integer.valueOf(docId));
		}
	}

	public boolean isTurnoverForInvoice() {
		return turnoverForInvoice;
	}
}
