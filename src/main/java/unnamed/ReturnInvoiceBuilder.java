/*
 * Builds a return invoice on top of ReturnInvoiceBase. It sets document type 80 and takes the id
 * of the original invoice from the nested "FakturaVatOrg" record. Each item line gets status 4,
 * and its quantity becomes ReturnedQuantity when that field is present. loadReturnedItems walks
 * the document links back from the original invoice and nets later negative lines against earlier
 * positive lines. Most other overrides only delegate to the base; loadDocumentLinks has an empty
 * body, so the base link loading is skipped.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ReturnInvoiceBuilder extends ReturnInvoiceBase {
	/**
	 * Stays -1 unless the document carries FakturaVatOrg.DokId; loadReturnedItems starts its walk
	 * from this id.
	 */
	protected int originalDocId = -1;

	public ReturnInvoiceBuilder(int tdDocumentType, DataRecord p_document, DataRecord p_items,
			HashMap unusedMap,
			HashMap p_tags, PaymentRecord p_payments, int saleId, boolean isLicensed) {
		super(tdDocumentType, p_document, p_items, unusedMap, p_tags, p_payments, saleId, isLicensed);
		docType = 80;
		// Any failure while reading the nested record is printed and swallowed, which leaves
		// originalDocId at -1.
		if(p_document.has("FakturaVatOrg"))
			try {
				DataRecord FakturaVatOrg = p_document.getRecord("FakturaVatOrg");
				if(FakturaVatOrg.has("DokId"))
					originalDocId = DbValues.toInt(FakturaVatOrg.getRaw("DokId"));
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
	}

	@Override
	public void applyInvoiceFlags() {
		super.applyInvoiceFlags();
	}

	@Override
	protected InvoiceItemContext createItemLine(DataRecord saleItem, DataRecord itemRelatedInfoStruct, DataRecord itemAdditionalInfoStruct,
			int pos, int defaultItemStatus) {
		// The caller's defaultItemStatus is ignored; return lines are always created with status
		// 4.
		InvoiceItemContext itemCtx = super.createItemLine(saleItem, itemRelatedInfoStruct, itemAdditionalInfoStruct, pos, 4);

		if(saleItem.has("ReturnedQuantity")) {
			itemCtx.item.setQuantity(Money.of(saleItem.getNumber("ReturnedQuantity")));
		}

		return itemCtx;
	}

	@Override
	protected void calculatePayments(DbConnection dbcon)
			throws DbException {
		super.calculatePayments(dbcon);
	}

	@Override
	protected void loadDocumentLinks() {
	}

	@Override
	protected void addReferenceTags() {
		super.addReferenceTags();
	}

	@Override
	protected void addLoyaltyRules() {
		super.addLoyaltyRules();
	}

	@Override
	protected void setSequenceNumber() {
		super.setSequenceNumber();
	}

	@Override
	protected void finalizeTags() {
		super.finalizeTags();
	}

	public ArrayList loadReturnedItems(DbConnection dbcon)
			throws Exception {
		try {
			// walk back from the original invoice through earlier corrections down to the sale
			ArrayList<ReceiptHeader> linkChain = new ArrayList();
			// Each pass takes the first previous document of type 5 or 80 and prepends it, so
			// linkChain ends up oldest first. The walk stops when findPreviousId yields null or
			// when no such previous document exists.
			for(Integer docId = this.originalDocId; docId != null; ) {
				ArrayList prevDocLinks = DocumentLink.loadPrevious(docId.intValue(), dbcon, false);
				boolean bPrevDocumentIsSale = false;
				for(int i = 0; i < prevDocLinks.size(); ++i) {
					DocumentLink dl = (DocumentLink)prevDocLinks.get(i);
					ReceiptHeader oh = ReceiptHeader.load(dl.getLinkedDocId(), dbcon, false);
					if(oh.getType() == 5 || oh
							.getType() == 80) {
						linkChain.add(0, oh);
						docId = DocumentLink2.findPreviousId(docId.intValue(), dbcon, false);
						bPrevDocumentIsSale = true;
						break;
					}
				}
				if(!bPrevDocumentIsSale)
					break;
			}
			ArrayList<ItemPair> orderItems = new ArrayList();
			// Documents are replayed oldest first, so a correction can only reduce lines already
			// collected from earlier documents.
			for(int j = 0; j < linkChain.size(); ++j) {
				ReceiptHeader orderHeader = linkChain.get(j);
				ArrayList items = SaleLine.loadForDocument(dbcon, Integer.valueOf(orderHeader.getId().intValue()), false);
				for(int k = 0; k < items.size(); ++k) {
					ItemPair pair = new ItemPair();
					pair.item = (SaleLine)items.get(k);
					// Only top-level lines (parent id 0) count. Positive lines are kept with their
					// source item. A negative line is added to the first kept line with the same
					// article and unit, so 5 then -2 leaves 3. A negative line with no match, and
					// a zero line, are dropped.
					if(pair.item.getParentId().intValue() == 0 && pair.item.getQuantity().isPositive()) {
						pair.detail = DocumentItem.load(dbcon, pair.item
								.getSourceDocId().intValue(), pair.item
								.getSourceItemId().intValue(), false);
						orderItems.add(pair);
						continue;
					}
					if(pair.item.getParentId().intValue() == 0 && pair.item.getQuantity().isNegative())
						for(int m = 0; m < orderItems.size(); ++m) {
							ItemPair orderItemPair = orderItems.get(m);
							if(orderItemPair.item.getArticleId().equals(pair.item.getArticleId()) && orderItemPair.item.getUnitId().equals(pair.item.getUnitId())) {
								orderItemPair.item.setQuantity(orderItemPair.item.getQuantity().add(pair.item.getQuantity()));
								break;
							}
						}
				}
			}
			return orderItems;
		} catch (Throwable ex) {
			// Every Throwable, including errors, is rethrown as a checked Exception that carries
			// the original message and cause.
			throw new Exception(ex.getMessage(), ex);
		}
	}
}
