package unnamed;

import java.util.Date;

/**
 * Nagłówek nowego dokumentu z dokumentu kasy (typ, magazyn, data, numer, wystawiający, kontrahent) i numeracja
 * dokumentów w magazynie.
 */
class SequenceDao {

    /**
     * Wartości nagłówka Dok: TypDok, MagId, Aktywny, Data (issuedatetime), DataDod, NrDok (DocNumber, a bez niego
     * typ/magazyn/kolejny numer w roku), UzId (OperatorExtId) i KontrId (CustomerExternalId).
     */
    static void fillDocumentDefaults(PaymentRecord payment, DbConnection db, DataRecord data, ResultMap fields, int magId, int docType,
            boolean close) {
        try {
            DateTimeValue time = data.hasValue("issuedatetime") ? DateUtils.fromValue(data.getDateTime("issuedatetime")) : DateUtils.now();
            fields.put("TypDok", Integer.valueOf(docType));
            fields.put("MagId", Integer.valueOf(magId));
            fields.put("Aktywny", Integer.valueOf(1));
            fields.put("Data", time);
            fields.put("DataDod", DateUtils.now());
            fields.put("NrDok", data.hasValue("DocNumber") ? data.getString("DocNumber")
                    : docType + "/" + magId + "/" + nextNumber(db, docType, magId, time.toSqlDate(), null) + "/" + time.getYear());
            if (data.hasValue("OperatorExtId") && data.getString("OperatorExtId").trim().length() > 0) {
                fields.put("UzId", Integer.valueOf(payment.getSettings().operatorIdToInternal(data.getString("OperatorExtId").trim())));
            }
            if (data.hasValue("CustomerExternalId") && data.getString("CustomerExternalId").trim().length() > 0) {
                fields.put("KontrId", Integer.valueOf(payment.getSettings().customerIdToInternal(data.getString("CustomerExternalId").trim())));
            }
        } finally {
            if (close) {
                db.close();
            }
        }
    }

    /** Magazyn sklepu shopId. */
    static Integer findShopSequence(DbConnection db, int shopId) {
        return TableEntity.firstInt(db, "select MagId from Sklep where SklepId = :dSklepId", "MagId", false, "dSklepId", shopId);
    }

    /** Kolejny numer dokumentu typu docType w magazynie (shopMagId, a bez niego magId) w roku daty date. */
    static int nextNumber(DbConnection db, int docType, int magId, Date date, Integer shopMagId) {
        DateTimeValue day = DateUtils.fromDate(date);
        DateTimeValue yearStart = DateUtils.date(day.getYear(), 1, 1);
        Integer count = TableEntity.firstInt(db, "select count(*) as Ile from Dok where TypDok = :dTypDok and MagId = :dMagId and Data >= :dOd and Data < :dDo",
                "Ile", false, "dTypDok", docType, "dMagId", shopMagId != null ? shopMagId : Integer.valueOf(magId), "dOd", yearStart,
                "dDo", DateUtils.date(day.getYear() + 1, 1, 1));
        return count.intValue() + 1;
    }
}
