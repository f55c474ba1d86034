/*
 * Mutable PaymentRecord built on ItemRecord: callers fill it through the setters and readers see
 * it through the interface getters.
 */
package unnamed;

class PaymentRecordImpl extends ItemRecord implements PaymentRecord {

	private DocumentContext2 paymentForm;

	private boolean complement = false;

	/**
	 * Backs getIndex, is set through setIndex2, and stays -1 until then.
	 */
	private int index2 = -1;

	private int amount = 0;

	private int total = 0;

	/**
	 * documentType stays -1 and ownTransaction stays true until their setters change them.
	 */
	private int documentType = -1;

	private boolean ownTransaction = true;

	@Override
	public DocumentContext2 getPaymentForm() {
		return this.paymentForm;
	}


	@Override
	public int getIndex() {
		return this.index2;
	}


	@Override
	public boolean isComplement() {
		return this.complement;
	}


	public void setPaymentForm(DocumentContext2 doc) {
		this.paymentForm = doc;
	}


	public void setComplement(boolean complement) {
		this.complement = complement;
	}


	public void setIndex2(int index) {
		this.index2 = index;
	}


	public void setAmount(int amount) {
		this.amount = amount;
	}


	@Override
	public int getAmount() {
		return this.amount;
	}


	public void setTotal(int total) {
		this.total = total;
	}


	@Override
	public int getTotal() {
		return this.total;
	}


	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}


	@Override
	public int getDocumentType() {
		return this.documentType;
	}


	public void setOwnTransaction(boolean ownTransaction) {
		this.ownTransaction = ownTransaction;
	}


	@Override
	public boolean isOwnTransaction() {
		return this.ownTransaction;
	}
}
