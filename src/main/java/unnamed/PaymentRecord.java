/*
 * Read-only view of a payment's form, index, amounts, document type and transaction ownership,
 * with two defaults delegating to existing getters.
 */
package unnamed;

public interface PaymentRecord extends ReportContext { 

	public DocumentContext2 getPaymentForm();

	public int getIndex();

	public boolean isComplement();

	public int getAmount();

	public int getTotal();

	public int getDocumentType();

	public boolean isOwnTransaction();

	default IdConverter getCurrencySettings() { return getSettings(); }

	default DocumentContext2 getDefaults() { return getPaymentForm(); }
}
