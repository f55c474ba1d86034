package unnamed;

import java.util.ArrayList;
import pl.com.galnolix.pos72db.ReceiptType;

/**
 * Kwoty do wypłaty z kasetki kasjera za ostatnią zmianę (readCashOutForLatestShift), z kopii paragonów kasy
 * (tabela Paragon: TypPar jak ReceiptType, formy płatności w kolumnach Gotowka, Bony, Czek, Karta, Przelew, DodFPlat, InneFPlat).
 */
class CashShiftQueries {

    /**
     * Dokumenty kasjera od ostatniego otwarcia zmiany: wpłaty zasilają kasetkę, wypłaty ją zmniejszają; przy
     * byRecords także sprzedaż (paragony) i zwroty. Wynik w formach płatności kasy (grupa Konfig PosPaymentForm:
     * nazwa - forma kasy, wartość - numer formy PC-Market) i walucie domyślnej bazy.
     */
    static DataRecord loadCashOut(DbConnection conn, int kasaId, Integer operatorId, boolean byRecords, AppLogger logger) {
        DataRecord home = DbUtil.queryRecord(conn, DbUtil.limitRows(conn, 1,
                "select WalId, Kod from Waluta where Aktywny = 1 and (Znaczenie = 1 or Znaczenie = 3) order by WalId"), DbUtil.newParams(), null, false);
        CashBoxReport report = new CashBoxReport(logger, home == null ? -1 : DbValues.toInt(home.getValue("WalId")));

        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKasaId", kasaId));
        params.add(DbUtil.param("dKasjer", String.valueOf(operatorId)));
        params.add(DbUtil.param("dOtwarcie", ReceiptType.DOCUMENT_ON_OPEN.ordinal()));
        ResultCursor rows = DbUtil.query(conn, "select * from Paragon where KasaId = :dKasaId and Kasjer = :dKasjer and Aktywny = 1"
                + " and DataCzas >= (select max(DataCzas) from Paragon where KasaId = :dKasaId and Kasjer = :dKasjer and TypPar = :dOtwarcie)"
                + " order by DataCzas, ParId", params, (QueryOptions) null, false);
        while (rows.next()) {
            int type = DbValues.toInt(rows.current().getValue("TypPar"));
            ReceiptHeader doc = new ReceiptHeader(rows.current());
            if (type == ReceiptType.PAY_IN.ordinal() || (byRecords && type == ReceiptType.NON_CANCEL_RECEIPT.ordinal())) {
                report.addReplenishment(doc);
            } else if (type == ReceiptType.PAY_OUT.ordinal() || (byRecords && type == ReceiptType.RECEIPTREFUND.ordinal())) {
                report.addPartialPickup(doc);
            }
        }
        rows.close();

        report.collectPayments();
        if (home != null) {
            report.setCurrencyExtId(home.getString("Kod"));
        }
        ResultCursor forms = KonfigDao.loadPaymentForms(conn, false);
        while (forms.next()) {
            String value = forms.current().getString("parwartosc");
            if (value != null && value.trim().matches("\\d+")) {
                report.takePaymentForm(Integer.parseInt(value.trim()), forms.current().getString("parnazwa"));
            }
        }
        forms.close();
        return report.toStruct();
    }
}
