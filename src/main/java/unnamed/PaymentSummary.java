/*
 * Builds a ';' separated tekstdok=27 line of payment sums, and picks the dominant payment form of
 * a payment list. formatPayments takes the rate and the net paid from payments in the exchange
 * currency, and adds the net value (value minus change) of each form of the default payments to a
 * per-form total. It then hands everything to formatSummary, which fixes the field order.
 * findMainFormIndex repeats that summing on its own, converting non-default payments by their
 * rate, and returns a code for the largest total.
 */
package unnamed;

/**
 * Convert PaymentForms to tekstdok=27
 */
public class PaymentSummary {

	/**
	 * Creates a ';' separated string with payment form sums for tekstdok=27.
	 *
	 * @return ';' separated tekstdok=27 value
	 */
	public static String formatPayments(DataRecordList payments, int exchangeCurrencyId, Money totalInCurrency, boolean mergeVouchers, ReportContext context) throws JsonException {
 		Money baseRate = Money.ZERO;
		Money change = Money.ZERO;
		Money cash = Money.ZERO;
		Money card = Money.ZERO;
		Money transfer = Money.ZERO;
		Money check = Money.ZERO;
		Money voucher1 = Money.ZERO;
		Money voucher2 = Money.ZERO;
		Money voucher9 = Money.ZERO;

		for (int d = 0; d < payments.size(); d++) {
			DataRecord payment = (DataRecord) payments.get(d);

			int currencyId;

			try {
				// A DbException from the currency lookup is rethrown as a JsonException, so one
				// failing payment aborts the whole summary.
				currencyId = context.getSettings().lookupCurrencyId(payment.getString("CurrencyExtId"));
			} catch (DbException ex) {
				throw new JsonException("Kodowanie p\u0142atno\u015bci dla tekstdok=27", ex);
			}

			// Exchange-currency payments are not split by form, and each one overwrites rate and
			// change, so only the last such payment counts.
			if (exchangeCurrencyId == currencyId) {
				Money paid = Money.parse(payment.getDecimal("TotalInCurrency"));
				Money reset = Money.parse(payment.getDecimal("ChangeInCurrency"));
				baseRate = Money.parse(payment.getDecimal("CurrencyRate"));

				change = paid.subtract(reset);
			} else if (payment.getBoolean("IsDefault")) {
				DataRecordList forms = payment.getList("PaymentForms");

				for (int f = 0; f < forms.size(); f++) {
					DataRecord form = (DataRecord) forms.get(f);

					int type = form.getInt("paymentformtype");
					// Value 100.00 with change 20.00 adds 80.00 to that form's total.
					Money net = Money.parse(form.getDecimal("Value")).subtract(Money.parse(form.getDecimal("Change")));

					// Form types 1 and 2 both add to card; types outside 0 to 6 are ignored.
					if (type == 0) {
						cash = cash.add(net);
					} else if (type == 1) {
						card = card.add(net);
					} else if (type == 2) {
						card = card.add(net);
					} else if (type == 3) {
						transfer = transfer.add(net);
					} else if (type == 4) {
						check = check.add(net);
					} else if (type == 5) {
						voucher1 = voucher1.add(net);
					} else if (type == 6) {
						voucher2 = voucher2.add(net);
					}
				}
			}
		}

		// A zero rate means no exchange-currency payment set one, so totalInCurrency is passed in
		// its place.
		return formatSummary(mergeVouchers, (baseRate.isZero() ? totalInCurrency : baseRate), change, cash, card, transfer, check, voucher1, voucher2, voucher9);
	}

	public static String formatSummary(boolean mergeVouchers, Money baseRate, Money change, Money cash, Money card, Money transfer, Money check, Money voucher1, Money voucher2, Money voucher9) {
		// When merging, voucher1 and voucher2 are added into the combined voucher field, yet they
		// are still written on their own in the last two fields.
		if(mergeVouchers) {
			voucher9 = voucher9.add(voucher2).add(voucher1);
		}

		// The rate is scaled to four decimals and every amount to two; the eighth field is rate
		// times change.
		return String.format(
			"%d;%d;%d;%d;%d;%d;%d;%d;%d;%d",
			cash.setScale(2).toInt(),
			check.setScale(2).toInt(),
			transfer.setScale(2).toInt(),
			card.setScale(2).toInt(),
			baseRate.setScale(4).toInt(),
			voucher9.setScale(2).toInt(),
			change.setScale(2).toInt(),
			baseRate.multiply(change).setScale(2).toInt(),
			voucher2.setScale(2).toInt(),
			voucher1.setScale(2).toInt()
		);
	}

	public static int findMainFormIndex(DataRecordList payments) {
 		Money cash = Money.ZERO;
		Money card = Money.ZERO;
		Money transfer = Money.ZERO;
		Money check = Money.ZERO;
		Money voucher1 = Money.ZERO;
		Money voucher2 = Money.ZERO;

		for (int d = 0; d < payments.size(); d++) {
			// Default payments count at rate one, and others are multiplied by their CurrencyRate.
			Money paid = Money.ONE;
			DataRecord payment = (DataRecord) payments.get(d);

			if (!payment.getBoolean("IsDefault")) {
				paid = Money.parse(payment.getDecimal("CurrencyRate"));
			}
			DataRecordList forms = payment.getList("PaymentForms");

			for (int f = 0; f < forms.size(); f++) {
				DataRecord form = (DataRecord) forms.get(f);

				int type = form.getInt("paymentformtype");
				Money net = Money.parse(form.getDecimal("Value")).subtract(Money.parse(form.getDecimal("Change"))).multiply(paid);

				if (type == 0) {
					cash = cash.add(net);
				} else if (type == 1) {
					card = card.add(net);
				} else if (type == 2) {
					card = card.add(net);
				} else if (type == 3) {
					transfer = transfer.add(net);
				} else if (type == 4) {
					check = check.add(net);
				} else if (type == 5) {
					voucher1 = voucher1.add(net);
				} else if (type == 6) {
					voucher2 = voucher2.add(net);
				}
			}
		}

		// Cash starts as the maximum with code 0, and a later form wins only when strictly larger,
		// so ties keep the earlier form; card gives 3, transfer 2, check 4 and voucher1 1.
		Money topValue = cash;
		int topForm = 0;

		if (card.compareTo(topValue) > 0) {
			topValue = card;
			topForm = 3;
		}

		if (transfer.compareTo(topValue) > 0) {
			topValue = transfer;
			topForm = 2;
		}

		if (check.compareTo(topValue) > 0) {
			topValue = check;
			topForm = 4;
		}

		if (voucher1.compareTo(topValue) > 0) {
			topValue = voucher1;
			topForm = 1;
		}

		if (voucher2.compareTo(topValue) > 0) {
			Money top = voucher2;
			topForm = 1;
		}

		return topForm;
	}
}
