/*
 * Builds a sales invoice (type 33) from a parameter record on top of SalesInvoiceBase, optionally
 * tied to a parent sale receipt and a caller-given sequence number. Its overrides set flags, links
 * to connected documents, item sell prices, the taxpayer, header attributes and payment totals.
 * Summary attributes 28 and 29 are created in addReferenceTags but only receive their text in
 * finalizeTags, once the invoice's own number and docId exist. connectedDocId is set only by
 * loadDocumentLinks, so calculatePayments takes the connected sale into account only if links were
 * loaded before it runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SalesInvoiceBuilder extends SalesInvoiceBase {
	/**
	 * Null when no parent sale was given; addHeaderTags and addReferenceTags then add none of
	 * their sale attributes.
	 */
	protected ReceiptHeader parentSale = null;
	/**
	 * Handed to numbering unchanged by setSequenceNumber; -1 when the caller passes -1.
	 */
	protected int sequenceNumber = -1;
	/**
	 * Set from the last type 25 entry of ConnectedDocumentTable; stays null when there is none.
	 */
	protected Integer connectedDocId = null;

	public SalesInvoiceBuilder(int tdDocumentType, DataRecord p_document, DataRecord p_items,
			HashMap unusedMap,
			HashMap p_tags, PaymentRecord p_payments, ReceiptHeader relatedDocument, int givenSequenceNumber,
			boolean isLicensed) {
		super(tdDocumentType, p_document, p_items, unusedMap, p_tags, p_payments, isLicensed);
		parentSale = relatedDocument;
		sequenceNumber = givenSequenceNumber;
		docType = 33;
	}

	@Override
	public void applyInvoiceFlags() {
		super.applyInvoiceFlags();
		// The save-as flag is set only while docId is still -1, and only when the parameter is
		// present and true.
		if(docId == -1) {
			String InvoiceVatCreatedBySaveAsInvoiceVat = "InvoiceVatCreatedBySaveAsInvoiceVat";
			if(params.has(InvoiceVatCreatedBySaveAsInvoiceVat) && params.getBoolean(InvoiceVatCreatedBySaveAsInvoiceVat))
				document.setCreatedBySaveAs(1);
		}
		// Only ExtType codes 6 and 7 are copied to the document; any other value leaves its rsp
		// type as the base set it.
		if(params.has("ExtType")) {
			if(params.getInteger("ExtType").intValue() == RspType.rspPodzielnaPlatnosc.getCode()) {
				document.setRspType(RspType.rspPodzielnaPlatnosc.getCode());
			} else if(params.getInteger("ExtType").intValue() == RspType.rspFakturaFiskalna.getCode()) {
				document.setRspType(RspType.rspFakturaFiskalna.getCode());
			}
		}
	}

	/**
	 * Sums the amounts of all links stored for this document, skipping null amounts; for example
	 * 10, null and 5 give 15. Nothing is set when docId is 0 or negative.
	 */
	public void computeLinkedTotal(DbConnection dbcon)
			throws DbException {
		if(docId > 0) {
			Money linkedTotal = Money.ZERO;
			ArrayList linkedToItems = DocumentLink.loadForDocument(docId, dbcon, false);
			for(int i = 0; i < linkedToItems.size(); ++i) {
				DocumentLink link = (DocumentLink)linkedToItems.get(i);
				if(link.getAmount() != null)
					linkedTotal = linkedTotal.add(link.getAmount());
			}

			document.setLinkedTotal(linkedTotal.getValue());
		}
	}

	@Override
	protected void calculatePayments(DbConnection dbcon)
			throws DbException {
		super.calculatePayments(dbcon);

		Money totalDue = document.getItemsTotal().add(document.getAdditionalTotal());

		document.setTotalDue(totalDue);

		// Starts from the amount due that the base calculation left on the document.
		Money unpaidSum = Money.of(document.getAmountDue());

		boolean bCountPackagingFromOrderAndSale = false;
		try {
			// The packaging rule is on only when the config value equals "1"; a failed read is
			// printed and leaves the rule off.
			String cfgValue = ConfigReader.getValue(dbcon, ConfigKeys.pcmparSprzedazOpakowaniaModyfikujaDoZaplaty);

			if(cfgValue.equalsIgnoreCase("1")) {
				bCountPackagingFromOrderAndSale = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(connectedDocId != null && connectedDocId.intValue() > 0 && bCountPackagingFromOrderAndSale) {
			int saleId = connectedDocId.intValue();
			ReceiptHeader saleHeader = ReceiptHeader.load(saleId, dbcon, false);
			if(saleHeader != null) {

				boolean bSaleHasPackaging = false;
				// The sale counts as having packaging when either packaging value is non-null and
				// non-zero; the deduction below is then skipped. Without packaging, a total of 100
				// and a sale due of 30 give 70.
				if((saleHeader.getPackagingValue() != null && !saleHeader.getPackagingValue().isZero()) || (saleHeader.getPackagingReturnValue() != null && !saleHeader.getPackagingReturnValue().isZero()))
					bSaleHasPackaging = true;

				// the amount already due on the connected sale is taken off this invoice
				if(!bSaleHasPackaging)
					unpaidSum = totalDue.add(saleHeader.getAmountDue().negate());
			}
		}

		// An explicit TotalToPay replaces the computed sum, except when the document type is 33.
		if(params.hasValue("TotalToPay") && document.getType() != 33)
			unpaidSum = Money.of(params.getNumber("TotalToPay"));
		document.setAmountDue(unpaidSum);

		if(params.has("CurrencyInfo") && params.getList("CurrencyInfo") != null) {
			DataRecordList currencyInfoTable = params.getList("CurrencyInfo");
			Money totalPaid = Money.of(0);
			boolean anyDeferredPayment = false;
			Integer paymentTermType = null;
			Money unusedDC = Money.ZERO;
			if(currencyInfoTable.size() > 0) {
				for(int ci = 0; ci < currencyInfoTable.size(); ++ci) {
					DataRecord currency = (DataRecord)currencyInfoTable.get(ci);
					if(currency.getList("paymentforms").size() > 0) {
						for(int pf = 0; pf < currency.getList("paymentforms").size(); ++pf) {
							DataRecord paymentItem = (DataRecord)currency.getList("paymentforms").get(pf);
							// Paid is summed as Value minus Change over every payment form of
							// every currency: Value 50 with Change 5 adds 45.
							Money totalPaidForCurrency = Money.of(paymentItem.getNumber("Value"));
							totalPaid = totalPaid.add(totalPaidForCurrency.subtract(Money.of(paymentItem.getNumber("Change"))));
							DataRecord paymentForm = paymentItem.getRecord("PaymentForm");
							if(paymentForm.getInteger("Type").intValue() == 5) {
								anyDeferredPayment = true;
							}
							// the payment form of the largest payment decides the payment method
							if(paymentTermType == null || totalPaidForCurrency.compareTo(unusedDC) > 0) {
								unusedDC = totalPaidForCurrency;
								paymentTermType = paymentForm.getInteger("Type");
							}
						}
					}
				}
				// With no payment forms at all, type 0 is assumed, which gives payment method 0
				// below.
				if(paymentTermType == null)
					paymentTermType = Integer.valueOf(0);

				document.setAmountPaid(totalPaid);
				// Payment days come from Value1 only when some payment form has type 5; otherwise
				// they are 0.
				if(anyDeferredPayment) {
					document.setPaymentDays(params.getNumber("Value1").intValue());
				} else {
					document.setPaymentDays(0);
				}
				// Deferred payment plus net packaging (value minus returns) above the largest
				// payment gives method 1. Otherwise the largest form's type maps 0 to 0, 1 and 2
				// to 3, 5 to 1, and 3, 4 and 6 to 4. Any other type leaves the method unchanged.
				if(anyDeferredPayment && document.getPackagingValue().subtract(document.getPackagingReturnValue()).compareTo(unusedDC) > 0) {
					document.setPaymentMethod(1);
				} else if(paymentTermType.intValue() == 0) {
					document.setPaymentMethod(0);
				} else if(paymentTermType.intValue() == 2 || paymentTermType.intValue() == 1) {
					document.setPaymentMethod(3);
				} else if(paymentTermType.intValue() == 5) {
					document.setPaymentMethod(1);
				} else if(paymentTermType.intValue() == 6 || paymentTermType.intValue() == 3 || paymentTermType.intValue() == 4) {
					document.setPaymentMethod(4);
				}
			}
			// Payment attributes are built from the whole CurrencyInfo table, even when it is
			// empty; finalizeTags later stamps them with docId.
			ArrayList<DocumentAttribute> attrs = (ArrayList<DocumentAttribute>) PaymentTypes.toAttributes(currencyInfoTable, settings.getCurrencySettings(), false);
			for(DocumentAttribute dca : attrs)
				paymentAttributes.add(dca);
		}
	}

	@Override
	protected void loadDocumentLinks() {
		// The link list is rebuilt on every call.
		documentLinks = new ArrayList();
		if(params.has("ConnectedDocumentTable")) {
			DataRecordList connectedDocuments = params.getList("ConnectedDocumentTable");
			for(int icd = 0; icd < connectedDocuments.size(); ++icd) {
				DataRecord connDoc = (DataRecord)connectedDocuments.get(icd);
				// Entries of type 22 and 21 are skipped. Type 25 adds a DocumentLink2 target, a
				// link of type 2, and sets connectedDocId, so the last such entry wins. Every
				// other type adds a link of type 1. All links start with amount zero, and a
				// non-numeric DocId throws NumberFormatException.
				if(connDoc.getInteger("type").intValue() != 22) {
					if(connDoc.getInteger("type").intValue() == 25) {
						int connectedId = Integer.valueOf(connDoc.getString("DocId")).intValue();
						DocumentLink2 connectedDocumentLink = new DocumentLink2();
						connectedDocumentLink.setTargetId(connectedId);
						linkedDocs.add(connectedDocumentLink);
						DocumentLink link = new DocumentLink();
						link.setAmount(Money.ZERO);
						link.setLinkedDocId(connectedId);
						link.setLinkType(2);
						documentLinks.add(link);
						connectedDocId = Integer.valueOf(connectedId);
					} else if(connDoc.getInteger("type").intValue() != 21) {
						DocumentLink link = new DocumentLink();
						link.setAmount(Money.ZERO);
						link.setLinkedDocId(Integer.valueOf(connDoc.getString("DocId")).intValue());
						link.setLinkType(1);
						documentLinks.add(link);
					}
				}
			}
		}
	}

	@Override
	protected InvoiceItemContext createItemLine(DataRecord saleItem, DataRecord itemRelatedInfoStruct, DataRecord itemAdditionalInfoStruct,
			int pos, int defaultItemStatus) {
		// The caller's defaultItemStatus is ignored; sales invoice lines are created with status
		// 0.
		InvoiceItemContext itemCtx = super.createItemLine(saleItem, itemRelatedInfoStruct, itemAdditionalInfoStruct, pos, 0);

		if(saleItem.has("SellPrice")) {
			// The VAT rate is passed as a fraction, so 23 becomes 0.23; a rate of -1 is flagged to
			// the calculator separately.
			PriceCalculator calculator = PriceCalculatorFactory.create(DbValues.getCurrent(), Money.of(itemCtx.item.getVatRate()).scaleByPowerOfTen(-2), (itemCtx.item.getVatRate() == -1));

			itemCtx.item.setSellPrice(calculator.calculate(Money.of(saleItem.getNumber("SellPrice"))));
		}

		return itemCtx;
	}

	@Override
	protected void initTaxPayer() {
		// A missing or non-numeric TaxPayerExternalId makes Integer.valueOf throw.
		String taxPayerId = params.getString("TaxPayerExternalId");
		taxpayer = new TaxpayerRecord();
		taxpayer.setKind(1);
		taxpayer.setExternalId(Integer.valueOf(taxPayerId).intValue());
	}

	@Override
	protected void addHeaderTags() {
		DocumentAttribute tag = new DocumentAttribute();
		String description = "Description";
		// The description attribute (type 71) is added before the base header attributes, and only
		// when it is non-empty.
		if(params.has(description) && params.getString(description).length() > 0) {
			tag = new DocumentAttribute();
			tag.setType(71);
			tag.setValue(params.getString(description));
			attributes.add(tag);
		}
		super.addHeaderTags();

		super.addExtraHeaderTags();

		tag = new DocumentAttribute();
		tag.setType(186);
		// The creation time is stored as 14 digits, from year down to seconds.
		tag.setValue(DateUtils.of(params.getDate("CreationDateTime")).format("yyyyMMddHHmmss"));
		attributes.add(tag);

		// Each TaxPayerPrintData entry becomes an attribute whose type is the entry's key; entries
		// with null values are skipped. A key that is not an Integer fails the cast.
		Map taxPayerPrintHash = MapUtils.toMap(params.getRecord("TaxPayerPrintData"));
		for(Iterator iterator = taxPayerPrintHash.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<Integer,String> entry = (Map.Entry)iterator.next();
			if(entry.getValue() == null)
				continue;
			DocumentAttribute fsAttr = new DocumentAttribute();
			fsAttr.setType(((Integer)entry.getKey()).intValue());
			fsAttr.setValue((String)entry.getValue());
			attributes.add(fsAttr);
		}

		if(parentSale != null) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(137);
			connAttr.setValue(String.valueOf(parentSale.getId()));
			attributes.add(connAttr);
			DocumentAttribute docnoseAttr = new DocumentAttribute();
			docnoseAttr.setType(28);
			// The value reads as the sale number, " z ", then the sale date as yyyy-MM-dd.
			docnoseAttr.setValue(parentSale.getNumber() + " z " + parentSale.getDate().format("yyyy-MM-dd"));
			attributes.add(docnoseAttr);
		}

		// This and each of the following parameters are trimmed and become an attribute under
		// their own fixed type only when non-empty; a missing parameter adds nothing.
		String addOperatorExternalId = FieldUtils.getStringSafe(params, "AddOperatorExtId").trim();
		if(addOperatorExternalId.length() > 0) {
			DocumentAttribute addOperatorExternalIdTag = new DocumentAttribute();
			addOperatorExternalIdTag.setType(14);
			addOperatorExternalIdTag.setValue(addOperatorExternalId);
			attributes.add(addOperatorExternalIdTag);
		}

		String NrKartyFlotowej = FieldUtils.getStringSafe(params, "NrKartyFlotowej").trim();
		if(NrKartyFlotowej.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(278);
			connAttr.setValue(NrKartyFlotowej);
			attributes.add(connAttr);
		}

		String TokenPlatnosci = FieldUtils.getStringSafe(params, "TokenPlatnosci").trim();
		if(TokenPlatnosci.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(282);
			connAttr.setValue(TokenPlatnosci);
			attributes.add(connAttr);
		}

		String NrStacjiSpark = FieldUtils.getStringSafe(params, "NrStacjiSpark").trim();
		if(NrStacjiSpark.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(73);
			connAttr.setValue(NrStacjiSpark);
			attributes.add(connAttr);
		}

		// Each KSeF-related parameter below follows the same pattern, each with a distinct
		// attribute type.
		String NrNIP = FieldUtils.getStringSafe(params, "zntxMoznaWystawicFaktureParNIP").trim();
		if(NrNIP.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(331);
			connAttr.setValue(NrNIP);
			attributes.add(connAttr);
		}

		String NrSesjiKSeF = FieldUtils.getStringSafe(params, "zntxNrSesjiKSeF").trim();
		if(NrSesjiKSeF.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(309);
			connAttr.setValue(NrSesjiKSeF);
			attributes.add(connAttr);
		}

		String NrReferencyjnyKSeF = FieldUtils.getStringSafe(params, "zntxNrReferencyjnyKSeF").trim();
		if(NrReferencyjnyKSeF.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(310);
			connAttr.setValue(NrReferencyjnyKSeF);
			attributes.add(connAttr);
		}

		String NrReferencyjnyElementuKSeF = FieldUtils.getStringSafe(params, "zntxNrReferencyjnyElementuKSeF").trim();
		if(NrReferencyjnyElementuKSeF.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(323);
			connAttr.setValue(NrReferencyjnyElementuKSeF);
			attributes.add(connAttr);
		}

		String TypKorektyFaktury = FieldUtils.getStringSafe(params, "zntxTypKorektyFaktury").trim();
		if(TypKorektyFaktury.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(325);
			connAttr.setValue(TypKorektyFaktury);
			attributes.add(connAttr);
		}

		String zntxNrUPO = FieldUtils.getStringSafe(params, "zntxNrUPO").trim();
		if(zntxNrUPO.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(328);
			connAttr.setValue(zntxNrUPO);
			attributes.add(connAttr);
		}

		String zntxBladKSeF = FieldUtils.getStringSafe(params, "zntxBladKSeF").trim();
		if(zntxBladKSeF.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(326);
			connAttr.setValue(zntxBladKSeF);
			attributes.add(connAttr);
		}

		String zntxNrFakturyKSeF = FieldUtils.getStringSafe(params, "zntxNrFakturyKSeF").trim();
		if(zntxNrFakturyKSeF.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(311);
			connAttr.setValue(zntxNrFakturyKSeF);
			attributes.add(connAttr);
		}

		String zntxNrUmowyOkresRozl = FieldUtils.getStringSafe(params, "zntxNrUmowyOkresRozl").trim();
		if(zntxNrUmowyOkresRozl.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(312);
			connAttr.setValue(zntxNrUmowyOkresRozl);
			attributes.add(connAttr);
		}

		String zntxDataUmowyOkresRozl = FieldUtils.getStringSafe(params, "zntxDataUmowyOkresRozl").trim();
		if(zntxDataUmowyOkresRozl.length() > 0) {
			DocumentAttribute connAttr = new DocumentAttribute();
			connAttr.setType(313);
			connAttr.setValue(zntxDataUmowyOkresRozl);
			attributes.add(connAttr);
		}
	}

	@Override
	protected void addReferenceTags() {
		// Without a parent sale no summary attributes are created.
		if(parentSale == null)
			return;
		// Both attributes point at the parent sale and have no value yet; finalizeTags fills them
		// in with this invoice's data.
		DocumentAttribute docnoseAttr = new DocumentAttribute();
		docnoseAttr.setDocId(parentSale.getId().intValue());
		docnoseAttr.setType(28);
		summaryAttributes.add(docnoseAttr);
		docnoseAttr = new DocumentAttribute();
		docnoseAttr.setDocId(parentSale.getId().intValue());
		docnoseAttr.setType(29);
		summaryAttributes.add(docnoseAttr);
	}

	@Override
	protected void setSequenceNumber() {
		// The caller's number is used as is, with no lookup.
		numbering.setNumber(sequenceNumber);
	}

	@Override
	protected void finalizeTags() {
		super.finalizeTags();
		// docId is stamped onto the payment attributes here, after the base finalisation.
		for(DocumentAttribute paymentAttr : (ArrayList<DocumentAttribute>) paymentAttributes) {
			paymentAttr.setDocId(docId);
		}
		// the summary tags get this invoice's number and id once it is saved
		for(DocumentAttribute sta : (ArrayList<DocumentAttribute>) summaryAttributes) {
			// Summary attributes of any other type keep their value.
			switch(sta.getType()) {
				case 28:
					sta.setValue(document.getNumber() + " z " + document.getDate().format("yyyy-MM-dd"));
					break;

				case 29:
					sta.setValue(String.valueOf(docId));
					break;
			}

		}
	}

	/**
	 * Reflects whatever number the document holds at call time, which may be unset before
	 * numbering runs.
	 */
	public String getDocumentNumber() {
		return document.getNumber();
	}
}
