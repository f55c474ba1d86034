package unnamed;

import java.util.ArrayList;

/**
 * Wyczyszczenie zapisanego dokumentu przed ponownym zapisem (raport dobowy zmieniany przez kasę); formy płatności
 * dokumentu: teksty 1000-1999 (jedna forma płatności w walucie na tekst) i zapłata zamówienia online.
 */
class PaymentTypes {

    /** Forma zapłaty dokumentu PC-Market (Dok.FormaPlat) - rodzaj formy płatności kasy (PaymentForm.Type). */
    static int toTypeCode(String paymentMethod) {
        switch (Integer.parseInt(paymentMethod.trim())) {
            case 1:
                return 5;
            case 3:
                return 1;
            case 4:
                return 3;
            default:
                return 0;
        }
    }

    /** Rodzaj formy płatności kasy - forma zapłaty dokumentu: gotówka 0, karta 3, przelew 1, inne 4. */
    private static int toPaymentMethod(int type) {
        switch (type) {
            case 1:
            case 2:
                return 3;
            case 5:
                return 1;
            case 3:
            case 4:
            case 6:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Teksty form płatności (znaczenia 1000, 1001, ...) z CurrencyInfo dokumentu kasy: forma zapłaty (FormaPlat);
     * wartość; wartość w walucie; forma płatności; kod waluty; waluta; waluta domyślna; reszta w walucie; reszta; kurs;
     * razem w walucie; razem; opis.
     */
    static ArrayList<DocumentAttribute> toAttributes(DataRecordList currencyInfo, IdConverter ids, boolean withEmpty) {
        ArrayList<DocumentAttribute> texts = new ArrayList<DocumentAttribute>();
        for (int c = 0; c < currencyInfo.size(); c++) {
            DataRecord currency = (DataRecord) currencyInfo.get(c);
            DataRecordList forms = currency.getList("paymentforms");
            for (int f = 0; f < forms.size(); f++) {
                DataRecord form = (DataRecord) forms.get(f);
                Money value = Money.of(form.getDecimal("Value"));
                if (value.isZero() && !withEmpty) {
                    continue;
                }
                Money change = form.hasValue("Change") ? Money.of(form.getDecimal("Change")) : Money.ZERO;
                Money rate = currency.hasValue("Rate") ? Money.of(currency.getDecimal("Rate")) : Money.ONE;
                DataRecord paymentForm = form.getRecord("PaymentForm");
                String[] parts = {String.valueOf(toPaymentMethod(paymentForm.getInt("Type"))), value.toString(),
                    value.multiply(rate).scale(2).toString(), String.valueOf(ids.paymentIdToInternal(paymentForm.getString("PaymentFormId"))),
                    FieldUtils.getStringSafe(currency, "Code"), String.valueOf(ids.currencyIdToInternal(currency.getString("CurrencyId"))),
                    String.valueOf(FieldUtils.getFlag(currency, "IsDefaultCurrency")), change.multiply(rate).scale(2).toString(), change.toString(),
                    rate.toString(), value.subtract(change).multiply(rate).scale(2).toString(), value.subtract(change).toString(),
                    FieldUtils.getStringSafe(form, "Description")};
                DocumentAttribute text = new DocumentAttribute();
                text.setType(1000 + texts.size());
                text.setValue(String.join(";", parts));
                texts.add(text);
            }
        }
        return texts;
    }

    /** Zamówienie orderId zapłacone online (transakcja paidTransaction w tekście 133): zapłacono całą należność. */
    static void setOrderPaid(DbConnection conn, String paidTransaction, Integer orderId) {
        TableEntity.exec(conn, "update Dok set Zaplacono = DoZaplaty, Zmiana = CURRENT_TIMESTAMP where DokId = :dDokId", false, "dDokId", orderId);
        DocTextDao.upsertDocText(orderId.intValue(), 133, paidTransaction, conn, false);
    }

    /**
     * Usuwa rozbicie VAT (breakdown), teksty dokumentu poza znaczeniami keepTexts i pozycje (items) dokumentu dokId.
     */
    static void clearDocument(int dokId, DbConnection conn, boolean breakdown, int[] keepTexts, boolean items, boolean close) {
        try {
            if (breakdown) {
                VatBreakdownDao.deleteBreakdowns(dokId, conn, false);
            }
            StringBuilder keep = new StringBuilder();
            for (int znaczenie : keepTexts) {
                keep.append(keep.length() == 0 ? "" : ", ").append(znaczenie);
            }
            TableEntity.exec(conn, "delete from TekstDok where DokId = :dDokId" + (keep.length() == 0 ? "" : " and Znaczenie not in (" + keep + ")"),
                    false, "dDokId", dokId);
            if (items) {
                TableEntity.exec(conn, "delete from PozDok where DokId = :dDokId", false, "dDokId", dokId);
            }
        } finally {
            if (close) {
                conn.close();
            }
        }
    }
}
