package unnamed;

public interface PaymentRecord extends ReportContext { 

	public DocumentContext2 getPaymentForm();

	public int getIndex();

	public boolean isComplement();

	public int getAmount();

	public int getTotal();
}
