/*
 * Integration tests that run the server through ServerRunner with a given configuration text,
 * connect as register 16005 to the StoreChainServer resource, and send requests as text records.
 * They then check the database, mostly after the try block, once the server has been closed. Each
 * test first sends START, and uses the helpers record, failure and call to read the reply or the
 * error text. The fixture seeds one shop, two registers, three products with stock, a customer and
 * central shop settings. clean runs both before seeding and after each test, and deletes rows by
 * the 16000 to 16999 id range or by the T16 name prefix. The doc builder produces document
 * requests from compact item strings.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.CashRegisterServiceTest.call;
import static unnamed.CashRegisterServiceTest.failure;
import static unnamed.CashRegisterServiceTest.first;
import static unnamed.CashRegisterServiceTest.record;

import java.io.File;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dokumenty, blokady stanów i słowniki z kasy: serwer sieci sklepów z uproszczonym zapisem paragonów
 * (zmiany stanów przez bufor) i kopią dokumentów w tabeli Paragon, kasa nr 16005 (KasaId 16001) w magazynie 16001.
 */
class CashRegisterDocumentsTest {

    /**
     * Opens the session as printer 16005, which maps to the register row KasaId 16001.
     * documentRulesRefuseWrongData swaps in 16006 to act as the second register.
     */
    static final String START = "{'Function': 'startDbxSessionAsPrinter', 'Params': {'PrinterNr': 16005, 'ApplicationType': 'PcPos7',"
            + " 'ApplicationVersion': {'#list': 'INTEGER', 'v': [7, 2, 47, 0]}, 'ClientVerifyPassword': ''}}";
    /**
     * Configuration shared by tests that need stock changes flushed from the buffer quickly and a
     * copy of each receipt in Paragon. The tests that need a long interval or none pass their own
     * text.
     */
    static final String CONF = "[Application]\nZapisParUproszczony=1\nIstwBufferUpdateInterval=1\nPcm72WriteCopyToParagon=1\n";
    /**
     * Subquery for every document linked to a register in the test range. clean and the final
     * assertions use it to find exactly this test's documents.
     */
    static final String DOCS = "(select DokId from DokKasa where KasaId between 16000 and 16999)";

    /**
     * A fresh directory per test for the files of the server started by ServerRunner.
     */
    @TempDir
    File dir;

    ConnectionFactory db;

    @BeforeEach
    void data() throws Exception {
        // clean runs before seeding so that rows left by an aborted earlier run do not clash with
        // the fixed ids inserted below.
        db = TestDb.factory("getdate", "Konfig", "stock", "Uzytkownik", "repl", "cloud", "kasa", "exchange", "EKopiaRapFiskalny");
        clean();
        // Stock starts at coffee 20, bread 100 and liquid 5, with stock prices 40, 3 and 7. The
        // assertions below count from these values.
        sql("insert into Magazyn (MagId, Nazwa, Numer) values (16001, 'Sklep 16001', 16001)",
            "insert into Kasa (KasaId, MagId, Numer, Nazwa, Aktywny) values (16001, 16001, 16005, 'Kasa 16005', 1), (16002, 16001, 16006, 'Kasa 16006', 1)",
            "insert into Towar (TowId, Kod, Nazwa, CenaEw, CenaDet, Stawka, Aktywny, Zmiana) values (16001, '5900000016001', 'Kawa', 40, 59.99, 23, 1, '2026-12-01'),"
                + " (16002, '5900000016002', 'Chleb', 3, 4.50, 5, 1, '2026-12-01'), (16003, '5900000016003', 'Płyn', 7, 12.50, 23, 1, '2026-12-01')",
            "insert into Istw (TowId, MagId, StanMag, CenaMag) values (16001, 16001, 20, 40), (16002, 16001, 100, 3), (16003, 16001, 5, 7)",
            "insert into Kontrahent (KontrId, Nazwa, Aktywny, Odbiorca, Zmiana) values (16200, 'Jan Nowak', 1, 1, '2026-12-01')",
            // zamówienia kasy do centrali: sklep centrali minimarketu z magazynem
            "insert into Sklep (SklepId, MagId, NrSklepu) values (16001, 16001, 16001)",
            "insert into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('Firma', 'CentralaDlaMiniMarketa', '16001')");
    }

    @AfterEach
    void clean() {
        // Linked rows are found through DOCS, which reads DokKasa. They must be deleted before
        // DokKasa is emptied further down, or the subquery would match nothing and they would
        // remain.
        String[] linked = {"PozDok", "RozbicieDok", "TekstDok", "TekstPoz", "Zaleznosc", "DokKontr", "DokBon", "RozPrtMag"};
        for (String t : linked) {
            sql("delete from " + t + " where DokId in " + DOCS);
        }
        // Receipt lines and payments are found through Paragon, so they go before the Paragon rows
        // themselves.
        sql("delete from PozPar where ParId in (select ParId from Paragon where KasaId between 16000 and 16999)",
            "delete from ParPlatn where ParId in (select ParId from Paragon where KasaId between 16000 and 16999)",
            "delete from Sklep where SklepId = 16001", "delete from Konfig where ParGrupa = 'Firma' and ParNazwa = 'CentralaDlaMiniMarketa'");
        // Stock, codes and rights of products and users created by the tests under T16 names must
        // go before those products and users are deleted.
        sql("delete from Istw where TowId in (select TowId from Towar where Nazwa like 'T16%')",
            "delete from KodDod where TowId in (select TowId from Towar where Nazwa like 'T16%')",
            "delete from Uprawnienie where UzId in (select UzId from Uzytkownik where Identyfikator like 't16%')");
        // Within this call, the Dok delete through DOCS comes before the DokKasa delete for the
        // same reason as above. The remaining statements remove master data by test id range or
        // T16 name.
        sql("delete from Dok where DokId in " + DOCS, "delete from DokKasa where KasaId between 16000 and 16999",
            "delete from PozDok where TowId between 16000 and 16999", "delete from Dok where NrDok like 'T16%'",
            "delete from Kasa where KasaId between 16000 and 16999", "delete from KasPar where KasaId between 16000 and 16999",
            "delete from Paragon where KasaId between 16000 and 16999", "delete from ZdarzenieKasy where KasaId between 16000 and 16999",
            "delete from EKopiaRapFiskalny where KasaId between 16000 and 16999", "delete from Magazyn where MagId between 16000 and 16999",
            "delete from Towar where TowId between 16000 and 16999 or Nazwa like 'T16%'", "delete from Istw where TowId between 16000 and 16999",
            "delete from PrtMag where TowId between 16000 and 16999", "delete from Kontrahent where KontrId between 16000 and 16999 or Nazwa like 'T16%'",
            "delete from Uzytkownik where Identyfikator like 't16%'",
            "delete from Vat where Stawka = 16", "delete from JM where Nazwa like 'T16%'", "delete from Asort where Nazwa like 'T16%'",
            "delete from Zasob where Tabela = 1052 and Sciezka = '16999'", "delete from Waluta where Kod = 'T16'",
            "delete from KodWazony where Opis like 'T16%'", "delete from Fraza where Tekst like 'T16%'",
            "delete from RegulaTowar where TowId between 16000 and 16999", "delete from Regula where Nazwa like 'T16%'",
            "delete from SkladnikWzorca where Nazwa like 'T16%'", "delete from TowarSkladnika where TowId between 16000 and 16999",
            "delete from Miasto where Nazwa like 'T16%'", "delete from Ulica where Nazwa like 'T16%'", "delete from Notatki where TowId between 16000 and 16999",
            "delete from Konfig where ParGrupa = 'T16' or ParNazwa like 'T16%' or ParWartosc like 'A:T16%' or (ParGrupa = 'RabatyKasowe' and ParWartosc = '0.160000')");
    }

    void sql(String... statements) {
        TestDb.sql(db, statements);
    }

    DataRecord row(String query) {
        return TestDb.row(db, query);
    }

    /**
     * The argument is a table name with an optional where clause, for example "Vat where Stawka =
     * 16", and count prepends the select.
     */
    int count(String query) {
        return row("select count(*) as Ile from " + query).getInt("Ile");
    }

    /**
     * Stock is always read in shop 16001, the only warehouse seeded.
     */
    BigDecimal stock(int towId) {
        return row("select StanMag from Istw where MagId = 16001 and TowId = " + towId).getDecimal("StanMag");
    }

    /** Dokument kasy o numerze systemowym sys z pozycjami "towar:ilość:cena:VAT" i resztą pól params. */
    static String doc(String function, int sys, String params, String... items) {
        StringBuilder lines = new StringBuilder();
        for (String item : items) {
            // An item "16001:2:59.99:23" becomes ExternalId 16001, Quantity and
            // Originaldeliveryquantity 2, SellPrice 59.99 and VatRate 23. Every item of a document
            // gets ReceiptItemId sys × 10, so system number 1 gives 10 and 4 gives 40.
            String[] f = item.split(":");
            lines.append(lines.length() == 0 ? "" : ", ").append("{'ExternalId': '").append(f[0]).append("', 'Quantity': {'#dec': '").append(f[1])
                    .append("'}, 'Originaldeliveryquantity': {'#dec': '").append(f[1]).append("'}, 'SellPrice': {'#dec': '").append(f[2])
                    .append("'}, 'VatRate': ").append(f[3]).append(", 'ReceiptItemId': ").append(sys * 10).append("}");
        }
        // The time comes from the system number: hour 8 + sys % 12 and minute 10 + sys. So sys 1
        // gives 9:11, and sys 40 gives 12:50.
        String time = "{'#date': '2026-12-01 " + (8 + sys % 12) + ":" + (10 + sys) + ":00'}";
        // The extra params are followed by a comma only when non-empty, and DocItems is always the
        // last field. With no items it is an empty list, as for the clearing documents.
        return "{'Function': '" + function + "', 'Params': {'SystemNumber': " + sys + ", 'issuedatetime': " + time + ", 'CreationDateTime': " + time
                + ", 'TaxPayerPrintData': {}, 'OperatorExtId': '16007', " + params + (params.isEmpty() ? "" : ", ")
                + "'DocItems': {'#list': 'STRUCT', 'v': [" + lines + "]}}}";
    }

    /**
     * 24 document functions, each sent once in the first test with system numbers 10 to 33 and one
     * liquid item.
     */
    static final String[] SENDS = {"sendReceiptBill", "sendInvoice", "sendReceiptRefundInvoice", "sendInvoiceVAT", "sendFakturaKorygujacaVAT", "sendFormula",
        "sendCorrectionFormula", "sendDomesticRelease", "sendExternalDelivery", "sendExternalDeliveryCorrection", "sendInternalDelivery",
        "sendInternalDeliveryCorrection", "sendInventory", "sendWaste", "sendInternalIssue", "sendExternalIssue", "sendKorektaWZ",
        "sendZwrotOdbDoFaktury", "sendObrotOpakowaniami", "sendReclamation", "sendZamowienieWewnetrzne", "sendZamowienieZewnetrzne",
        "sendZwrotDoDostawcy", "sendPrzesuniecieTowarowPrzecenionych"};

    /**
     * A single default cash payment with zero change. The %s placeholder is filled with the paid
     * amount through formatted.
     */
    static final String CASH = "'paymentforms': {'#list': 'STRUCT', 'v': [{'IsDefault': true, 'CurrencyExtId': '1', 'PaymentForms': {'#list': 'STRUCT', 'v':"
            + " [{'paymentformtype': 0, 'Value': {'#dec': '%s'}, 'Change': {'#dec': '0'}}]}}]}";

    @Test
    void documentsFromThePosLandInThePcMarketTables() throws Exception {
        // Each test uses its own port, so a server still closing from an earlier test cannot
        // collide with the next one.
        try (ServerRunner server = ServerRunner.start(dir, 61043, "Pcm72Sklep", CONF)) {
            RemoteConnection pos = server.connect("StoreChainServer");
            record(pos, START);
            // paragon z rabatem i płatnościami; ponownie przesłany nie jest zapisywany drugi raz
            String receipt = doc("sendReceipt", 1, "'CustomerExternalId': '16200', 'Comment': 'Paragon', " + CASH.formatted("123.48"),
                    "16001:2:59.99:23", "16002:3:4.50:5").replace("'VatRate': 23, ", "'VatRate': 23, 'Discount': {'#dec': '10'}, ");
            // The discount is inserted only into items with VAT rate 23, which here is the coffee.
            // 2 × 59.99 = 119.98, less 10 gives 109.98, and with 3 × 4.50 = 13.50 for bread that
            // makes the 123.48 paid in cash.
            DataRecord saved = record(pos, receipt);
            // Sending the same receipt again returns the same DocId instead of storing a second
            // document.
            assertEquals(saved.getString("DocId"), record(pos, receipt).getString("DocId"));
            // The first item carries ReceiptItemId 10, that is, system number 1 × 10.
            assertEquals(10, ((DataRecord) saved.getList("DocItems").get(0)).getInt("ReceiptItemId"));
            int receiptId = Integer.parseInt(saved.getString("DocId"));
            // The refund of one bread links to the receipt, which gives the Zaleznosc row checked
            // later and bread stock 100 − 3 + 1 = 98.
            record(pos, doc("sendReceiptRefund", 2, "'LinkedDocId': " + receiptId, "16002:1:4.50:5"));
            for (int i = 0; i < SENDS.length; i++) {
                // korekta faktury koryguje dokument LinkedDocId
                String linked = SENDS[i].equals("sendFakturaKorygujacaVAT") ? "'LinkedDocId': " + receiptId : "";
                assertNotNull(record(pos, doc(SENDS[i], 10 + i, linked, "16003:1:8.61:23")).getString("DocId"), SENDS[i]);
            }
            // The returned number holds the register number 16005 and the system number 40 of this
            // request.
            assertEquals("WZ/16005/40", record(pos, doc("sendExternalRelease", 40, "", "16003:1:8.61:23")).getRecord("ExtId").getString("DocNumber"));
            record(pos, doc("sendShiftClearingDoc", 41, CASH.formatted("50")));
            record(pos, doc("sendPartClearingDoc", 42, CASH.formatted("20")));
            // An unknown product fails the request, and nothing is stored, which keeps the
            // document count below at 29.
            assertTrue(failure(pos, doc("sendReceipt", 43, "", "16999:1:1:23")).contains("Brak towaru o identyfikatorze: 16999"));
            // raport dobowy, kopia elektroniczna raportu (bez powtórzeń) i jej usunięcie, stan stacji
            record(pos, "{'Function': 'sendDailyFiscalReport', 'Params': {'reportTime': " + DateUtils.parse("2026-12-01 22:00:00").toDate().getTime() + "}}");
            String copy = "{'Function': 'sendEKopiaRaportuFiskalnego', 'Params': {'NrRaportuDobowego': 1, 'SkrotZDanychZKopiiElektronicznej': 'T16'}}";
            // Sending the same electronic copy twice yields the same RaportId. The delete then
            // reports exactly one removed row, and no copy row remains at the end.
            assertEquals(record(pos, copy).getInt("RaportId"), record(pos, copy).getInt("RaportId"));
            assertEquals(1, record(pos, "{'Function': 'deleteEKopieRaportuFiskalnego', 'Params': {}}").getInt("Usunieto"));
            record(pos, "{'Function': 'sendStanStacji', 'Params': {'Zbiorniki': {'#list': 'STRUCT', 'v': [{'Nr': 1, 'Stan': {'#dec': '1500'}}]}}}");
            // partia z dostawy i jej rozliczenie FIFO
            String lot = record(pos, "{'Function': 'sendLotStore', 'Params': {'ReceiptExtId': '" + receiptId + "', 'ItemExtId': '1', 'TowId': 16003,"
                    + " 'Quantity': {'#dec': '10'}, 'PurchasePrice': {'#dec': '7'}}}").getString("LotExternalId");
            // A lot of 10 is stored and FIFO settlement of 4 draws from it, leaving 6, as checked
            // below.
            assertEquals(lot, ((DataRecord) record(pos, "{'Function': 'sendFifo', 'Params': {'ReceiptExternalId': '" + receiptId + "', 'ItemExternalId': '2',"
                    + " 'TowId': 16003, 'Quantity': {'#dec': '4'}}}").getList("Partie").get(0)).getString("LotExternalId"));
            record(pos, "{'Function': 'stopDbxSession', 'Params': {}}");
            // Stock changes reach Istw through the buffer, so this polls for up to about 5 seconds
            // until the coffee stock shows 18.
            for (int i = 0; i < 50 && stock(16001).compareTo(new BigDecimal("18")) != 0; i++) {
                Thread.sleep(100);
            }
        }
        DataRecord pa = row("select * from Dok where TypDok = " + PosDocumentKind.Receipt.docType + " and DokId in " + DOCS);
        assertEquals(0, new BigDecimal("123.48").compareTo(pa.getDecimal("Razem")));
        assertEquals(0, new BigDecimal("10").compareTo(row("select Rabat from PozDok where Kolejnosc = 1 and DokId = " + pa.getInt("DokId")).getDecimal("Rabat")));
        // Tax at 23% on 109.98 is 109.98 × 23 / 123 = 20.565…, stored as 20.57.
        assertEquals(0, new BigDecimal("20.57").compareTo(row("select Podatek from RozbicieDok where Stawka = 23 and DokId = " + pa.getInt("DokId")).getDecimal("Podatek")));
        assertEquals("12348;0;0;0;0;0;0;0;0;0", row("select Tekst from TekstDok where Znaczenie = 27 and DokId = " + pa.getInt("DokId")).getString("Tekst"));
        assertEquals(pa.getInt("DokId"), row("select PoprzedniDokId from Zaleznosc where DokId in " + DOCS).getInt("PoprzedniDokId"));
        // 24 documents from SENDS, plus receipt, refund, external release and the two clearing
        // documents, give 29. The failed receipt is not counted.
        assertEquals(SENDS.length + 5, count("Dok where DokId in " + DOCS + " and TypDok <> " + PosDocumentKind.DailyReport.docType));
        assertEquals(0, new BigDecimal("118.98").compareTo(row("select Razem from Dok where TypDok = 14 and DokId in " + DOCS).getDecimal("Razem")));
        // stany przez bufor: kawa -2, chleb -3 +1, płyn wg kierunku dokumentów
        assertEquals(0, new BigDecimal("18").compareTo(stock(16001)));
        assertEquals(0, new BigDecimal("98").compareTo(stock(16002)));
        assertEquals(0, new BigDecimal("123.48").compareTo(row("select Gotowka from Paragon where TypPar = 1 and KasaId = 16001").getDecimal("Gotowka")));
        // The Paragon row with cash 20 matches the amount sent with sendPartClearingDoc.
        assertEquals(0, new BigDecimal("20").compareTo(row("select Gotowka from Paragon where TypPar = 4 and KasaId = 16001").getDecimal("Gotowka")));
        // 10 in the lot minus 4 settled by FIFO.
        assertEquals(0, new BigDecimal("6").compareTo(row("select Pozostalo from PrtMag where TowId = 16003").getDecimal("Pozostalo")));
        // cena magazynowa po dostawach z kasy: cena netto (8.61 brutto przy 23% to 7.00)
        assertEquals(0, new BigDecimal("7").compareTo(row("select CenaMag from Istw where MagId = 16001 and TowId = 16003").getDecimal("CenaMag")));
        assertEquals(0, count("EKopiaRapFiskalny where KasaId = 16001"));
        assertEquals("StanStacji", row("select Rodzaj from ZdarzenieKasy where KasaId = 16001").getString("Rodzaj"));
    }


    /** Zmiany stanów zebrane w buforze trafiają do Istw przy zatrzymaniu serwera, przed upływem IstwBufferUpdateInterval. */
    @Test
    void bufferedStockChangesAreWrittenAtStop() throws Exception {
        // With a long interval nothing is flushed while the server runs, so the stock still reads
        // 20 inside the block.
        try (ServerRunner server = ServerRunner.start(dir, 61053, "Pcm72Sklep", "[Application]\nZapisParUproszczony=1\nIstwBufferUpdateInterval=600\n")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            record(pos, START);
            record(pos, doc("sendReceipt", 1, CASH.formatted("119.98"), "16001:2:59.99:23"));
            assertEquals(0, new BigDecimal("20").compareTo(stock(16001)));
        }
        // After the server is closed the buffered −2 has been written, which shows the flush
        // happens on stop.
        assertEquals(0, new BigDecimal("18").compareTo(stock(16001)));
    }

    /** Zmiana stanu, której zapisu baza nie przyjęła, zostaje w buforze i trafia do Istw przy następnym zapisie. */
    @Test
    void stockChangeRefusedByTheDatabaseIsWrittenAtTheNextFlush() throws Exception {
        // zapis stanu chleba odrzucany, dopóki w Konfig jest wiersz blokady
        sql("create trigger T16Blokada before update on Istw for each row begin if new.TowId = 16002 and exists"
                + " (select 1 from Konfig where ParGrupa = 'T16' and ParNazwa = 'Blokada') then signal sqlstate '45000' set message_text = 'T16 blokada'; end if; end",
            "insert into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('T16', 'Blokada', '1')");
        // The trigger rejects every Istw update for bread while the Konfig lock row exists, so the
        // first flush of the buffered −1 fails.
        try (ServerRunner server = ServerRunner.start(dir, 61055, "Pcm72Sklep", "[Application]\nZapisParUproszczony=1\nIstwBufferUpdateInterval=1\n")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            record(pos, START);
            record(pos, doc("sendReceipt", 1, CASH.formatted("4.50"), "16002:1:4.50:5"));
            // Waits up to about 10 seconds until the server log shows the refused write for bread.
            // Only then is the lock lifted, so the retry is really a later flush.
            for (int i = 0; i < 100 && !server.log().contains("Blad dla TowId: 16002"); i++) {
                Thread.sleep(100);
            }
            // Without the lock row, the next flush should write 100 − 1 = 99.
            sql("delete from Konfig where ParGrupa = 'T16' and ParNazwa = 'Blokada'");
            for (int i = 0; i < 50 && stock(16002).compareTo(new BigDecimal("99")) != 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, new BigDecimal("99").compareTo(stock(16002)));
        } finally {
            // The trigger is dropped even when an assertion fails, since clean does not remove
            // triggers.
            sql("drop trigger if exists T16Blokada");
        }
    }

    /** DokId dokumentu zapisanego poleceniem kasy. */
    static int saved(RemoteConnection pos, String request) {
        // Parses the DocId string of the reply as an integer, failing if the save did not return
        // one.
        return Integer.parseInt(record(pos, request).getString("DocId"));
    }

    @Test
    void documentsAreFoundReadLockedAndUpdated() throws Exception {
        // A delivery not linked to any register, removed later by clean through its T16 number.
        // readMinimarketDok is expected to list it last.
        sql("insert into Dok (TypDok, NrDok, Aktywny, Data, MagId) values (" + PosDocumentKind.ExternalDelivery.docType + ", 'T16/PZ/1', 1, '2026-12-05', 16001)",
            "insert into PozDok (DokId, Kolejnosc, TowId, Ilosc, IloscPlus, IloscMinus) select DokId, 1, 16003, 6, 6, 0 from Dok where NrDok = 'T16/PZ/1'");
        try (ServerRunner server = ServerRunner.start(dir, 61045, "Pcm72Sklep", CONF)) {
            RemoteConnection pos = server.connect("StoreChainServer");
            record(pos, START);
            int receipt = saved(pos, doc("sendReceipt", 1, "", "16001:1:59.99:23", "16002:3:4.50:5"));
            saved(pos, doc("sendReceiptRefund", 2, "'LinkedDocId': " + receipt, "16002:1:4.50:5"));
            int invoice = saved(pos, doc("sendInvoice", 3, "'CustomerExternalId': '16200'", "16001:1:59.99:23"));
            // Corrections form a chain: invoice sys 3, correction sys 4 of the invoice, and
            // correction sys 5 of that correction.
            int correction = saved(pos, doc("sendFakturaKorygujacaVAT", 4, "'LinkedDocId': " + invoice, "16001:1:-10:23"));
            int last = saved(pos, doc("sendFakturaKorygujacaVAT", 5, "'LinkedDocId': " + correction, "16001:1:-5:23"));

            // The search filters by number prefix PA/16005, date from the given day, status and
            // register, and expects the receipt first.
            DataRecord found = (DataRecord) record(pos, "{'Function': 'findDocuments', 'Params': {'DocNumber': 'PA/16005', 'CustomerExternalId': '',"
                    + " 'FiltrDat': 'FromDate;01.12.2026', 'FilterStatus': '1', 'PosNumber': 16005}}").getList("Dokumenty").get(0);
            assertEquals(receipt, found.getInt("DokId"));
            assertEquals(2, record(pos, "{'Function': 'readDocument', 'Params': {'DokId': " + receipt + "}}").getList("PozDok").size());
            assertEquals(receipt, record(pos, "{'Function': 'readReceipt', 'Params': {'PosNumber': '16005', 'SystemNumber': '1',"
                    + " 'Date': {'#date': '2026-12-01 00:00:00'}}}").getRecord("Dok").getInt("DokId"));
            // The second line of the receipt is bread, and one of its three units was refunded by
            // the sys 2 refund.
            DataRecord bread = (DataRecord) record(pos, "{'Function': 'readFakturaDoZwrotu', 'Params': {'DokId': " + receipt + "}}").getList("PozDok").get(1);
            assertEquals(0, BigDecimal.ONE.compareTo(bread.getDecimal("IloscZwrocona")));
            // From the last correction, the chain leads back to the original invoice, and the next
            // call leads from the invoice forward to the last correction.
            assertEquals(invoice, record(pos, "{'Function': 'readFirstInvIdForInvoiceCorr', 'Params': {'DokId': " + last + "}}").getInt("invoiceDokId"));
            assertEquals(last, record(pos, "{'Function': 'getLastInvoiceCorrectionIdForInvoice', 'Params': {'DokId': " + invoice + "}}").getInt("invoiceCorrectionDokId"));
            // Locks the invoice for this register. After the server closes, its Blokada holds
            // KasaId 16001.
            record(pos, "{'Function': 'BlockDocumentToEdit', 'Params': {'DokId': " + invoice + "}}");
            // The text row with meaning 250 is written directly in the database, and the next call
            // must then report the correction as sent.
            sql("insert into TekstDok (DokId, Znaczenie, Tekst) values (" + correction + ", 250, 'KSEF-16')");
            assertTrue(record(pos, "{'Function': 'checkIsSendedDocToKsefAndLockDoc', 'Params': {'DokId': " + correction + ", 'unlockDocument': false}}")
                    .getBoolean("IsSendedToKsef"));
            DataRecordList central = record(pos, "{'Function': 'readMinimarketDok', 'Params': {'FromDate': '2026-12-01 00:00:00', 'magId': 16001,"
                    + " 'KasaId': 16001, 'DokId': 0}}").getList("DokTab");
            assertEquals("T16/PZ/1", ((DataRecord) central.get(central.size() - 1)).getString("NrDok"));
            assertEquals(2, record(pos, "{'Function': 'readMinimarketPozDok', 'Params': {'DokId': " + receipt + ", 'KolejnoscOd': 0,"
                    + " 'WczytaniePartii': true}}").getList("PozDokTab").size());
            // Five headers: receipt, refund, invoice and the two corrections sent so far.
            assertEquals(5, record(pos, "{'Function': 'readHeadersDocument', 'Params': {'KasaId': 16001, 'Data': {'#date': '2020-01-01 00:00:00'}}}")
                    .getList("HeaderDocuments").size());
            // The second entry asks about id 0, which matches no document.
            assertFalse(((DataRecord) record(pos, "{'Function': 'checkExistsDocuments', 'Params': {'DocsToCheck': {'#list': 'INTEGER', 'v': [" + receipt
                    + ", 0]}}}").getList("Dokumenty").get(1)).getBoolean("Istnieje"));
            // Only one receipt-type document belongs to register 16001, since the refund and
            // invoices have other types.
            assertEquals(1, record(pos, "{'Function': 'odczytajDokumenty', 'Params': {'KasaId': 16001, 'TypyDok': {'#list': 'INTEGER', 'v': ["
                    + PosDocumentKind.Receipt.docType + "]}}}")
                    .getList("Dokumenty").size());
            // Renames the receipt and adds a text row, both checked in the database after the
            // server closes.
            assertTrue(record(pos, "{'Function': 'aktualizujDokument', 'Params': {'Dok': {'DokId': " + receipt + ", 'NrDok': 'PA/16005/1a'},"
                    + " 'TekstDok': {'#list': 'STRUCT', 'v': [{'DokId': " + receipt + ", 'Znaczenie': 17, 'Tekst': 'Poprawiony'}]}}}").getBoolean("Result"));
            // The document saved here has a T16 number, so clean removes it by number rather than
            // through DOCS.
            int own = record(pos, "{'Function': 'zapiszDokument', 'Params': {'Dok': {'TypDok': 50, 'NrDok': 'T16/ZW/1', 'MagId': 16001}, 'PozDok':"
                    + " {'#list': 'STRUCT', 'v': [{'Kolejnosc': 1, 'TowId': 16001, 'Ilosc': {'#dec': '2'}}]}}}").getInt("DokId");
            assertEquals(1, count("PozDok where DokId = " + own));
        }
        assertEquals("PA/16005/1a", row("select NrDok from Dok where DokId in " + DOCS + " and TypDok = " + PosDocumentKind.Receipt.docType).getString("NrDok"));
        assertEquals("Poprawiony", row("select T.Tekst from TekstDok T join Dok D on (D.DokId = T.DokId) where D.NrDok = 'PA/16005/1a' and T.Znaczenie = 17").getString("Tekst"));
        // The invoice number holds the register number 16005 and system number 3.
        assertEquals(16001, row("select Blokada from Dok where NrDok = 'FV/16005/3'").getInt("Blokada"));
    }

    @Test
    void stockIsLockedOnlyWithinTheStock() throws Exception {
        try (ServerRunner server = ServerRunner.start(dir, 61047, "Pcm72Sklep", "")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            record(pos, START);
            // These requests carry TowId and quantity at the top level, not under Params.
            String q = "{'Function': '%s', 'TowId': 16003, 'quantity': {'#dec': '%s'}%s}";
            // Liquid stock is 5, so 5 is available and a lock of 4 succeeds. A further lock of 2
            // fails with only 1 left free, and reading returns 5 − 4 = 1.
            assertTrue(record(pos, q.formatted("quantityIsAvailable", "5", "")).getBoolean("quantityIsAvailable"));
            assertTrue(record(pos, q.formatted("quantityLock", "4", ", 'negativeQuantityAllowed': false")).getBoolean("quantityIsAvailable"));
            assertFalse(record(pos, q.formatted("quantityLock", "2", ", 'negativeQuantityAllowed': false")).getBoolean("quantityIsAvailable"));
            assertFalse(record(pos, q.formatted("quantityIsAvailable", "2", "")).getBoolean("quantityIsAvailable"));
            assertEquals(0, BigDecimal.ONE.compareTo(record(pos, "{'Function': 'quantityRead', 'TowId': 16003}").getDecimal("quantity")));
            // Removing 3 locked units makes stock 5 − 3 = 2 and the lock 4 − 3 = 1. Unlocking 1
            // clears the lock. An income of 2 at price 9 makes stock 4 and stock price (2 × 7 + 2
            // × 9) / 4 = 8.
            record(pos, q.formatted("quantityRemoveLocked", "3", ""));
            record(pos, q.formatted("quantityUnlock", "1", ""));
            record(pos, q.formatted("quantityRemove", "2", ", 'IsIncome': true, 'PurchasePrice': {'#dec': '9'}"));
            // A product without a stock row fails the read with an error message.
            assertTrue(failure(pos, "{'Function': 'quantityRead', 'TowId': 16999}").contains("Brak stanu towaru 16999"));
        }
        DataRecord istw = row("select StanMag, BlokadaMag, CenaMag from Istw where TowId = 16003 and MagId = 16001");
        assertEquals(0, new BigDecimal("4").compareTo(istw.getDecimal("StanMag")));
        assertEquals(0, BigDecimal.ZERO.compareTo(istw.getDecimal("BlokadaMag")));
        assertEquals(0, new BigDecimal("8").compareTo(istw.getDecimal("CenaMag")));
    }

    @Test
    void masterDataFromThePosIsSaved() throws Exception {
        try (ServerRunner server = ServerRunner.start(dir, 61049, "Pcm72Sklep", "")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            record(pos, START);
            // Each entry is a function name, an escaped quote and its Params, so the loop below
            // can build the full request around it.
            String[] init = {"initDbVatRate\", 'Params': {'Stawka': 16}", "initDbUnitName\", 'Params': {'Nazwa': 'T16kg', 'Precyzja': 3}",
                "initDbRegula\", 'Params': {'Nazwa': 'T16 rabat', 'Typ': 1, 'Aktywny': 1, 'RegulaTowar': {'#list': 'STRUCT', 'v': [{'ExtTowId': '16001',"
                    + " 'Znaczenie': 0, 'Cena': {'#dec': '49.99'}}]}, 'RegulaParam': {'#list': 'STRUCT', 'v': []}, 'RegulaProg': {'#list': 'STRUCT', 'v': []},"
                    + " 'RegulaAsort': {'#list': 'STRUCT', 'v': []}, 'RegulaAsortProg': {'#list': 'STRUCT', 'v': []}}",
                "initDbCustomerCardFormat\", 'Params': {'Name': 'T16 karta', 'Mask': '16###', 'Code': 'C', 'Discount': '5', 'Prefix': '16', 'Date': '',"
                    + " 'CodeType': 1, 'Control': 0}",
                "initDbCurrency\", 'Params': {'code': 'T16', 'name': 'Euro', 'Rate': {'#dec': '4.25'}, 'IsDefaultCurrency': false,"
                    + " 'IsPayoutAllowed': true, 'isActive': true}",
                "initDbPaymentForm\", 'Params': {'PaymentForms': {'#list': 'STRUCT', 'v': [{'PaymentFormExtId': 'T16GOT', 'PaymentFormType': 0}]}}",
                "initDbBarcodeFormat\", 'Params': {'Prefiks': '26', 'Opis': 'T16 waga'}",
                "initDbDiscountLevel\", 'Params': {'DiscountLevels': {'#list': 'STRUCT', 'v': [{'LevelNumber': 9, 'DiscountValue': {'#dec': '16'}}]}}",
                "initDbGastroSet\", 'Params': {'SkladnikiWzorca': {'#list': 'STRUCT', 'v': [{'TowIdWzorca': 16001, 'Kolejnosc': 1, 'Nazwa': 'T16 dodatek',"
                    + " 'Ilosc': {'#dec': '1'}, 'Cena': {'#dec': '0'}, 'TowarySkladnika': {'#list': 'STRUCT', 'v': [{'TowIdProduktu': 16002, 'Kolejnosc': 1}]}}]}}",
                "initDbFrazy\", 'Params': {'Frazy': {'#list': 'STRUCT', 'v': [{'Tekst': 'T16 dzień dobry'}]}}",
                "sendCustomer\", 'Params': {'name': 'T16 Anna', 'city': 'Kraków', 'IsCustomer': true}",
                "sendProduct\", 'Params': {'Kod': '5900000016010', 'Nazwa': 'T16 towar', 'CenaDet': {'#dec': '9.99'}, 'Stawka': 23}",
                "sendOperator\", 'Params': {'Identyfikator': 't16kasjer', 'Nazwisko': 'Kasjer', 'NrKasjera': 16008, 'Aktywny': 1,"
                    + " 'Uprawnienia': {'#list': 'STRUCT', 'v': [{'Rodzaj': 9, 'Jest': 1}]}}",
                "writeNotatki\", 'Params': {'Towary': {'#list': 'STRUCT', 'v': [{'TowId': 16001, 'Notatki': {'#list': 'STRUCT', 'v': [{'Kolejnosc': 1,"
                    + " 'Tekst': 'T16 notatka'}]}}]}}",
                "localParamWrite\", 'Params': {'ParGrupa': 'T16', 'ParNazwa': 'Param', 'ParWartosc': 'W16'}",
                "sendVignetteDoc\", 'Params': {'NrWiniety': 'T16/1'}"};
            for (String request : init) {
                // The escaped quote becomes an apostrophe, so "initDbVatRate\", 'Params':
                // {'Stawka': 16}" turns into "{'Function': 'initDbVatRate', 'Params': {'Stawka':
                // 16}}".
                call(pos, "{'Function': '" + request.replace("\"", "'") + "}");
            }
            int asId = record(pos, "{'Function': 'initDbProductGroup', 'Params': {'Nazwa': 'T16 napoje'}}").getInt("AsId");
            // The product group gets parent 16999. The matching Zasob row appears in the checks
            // below.
            record(pos, "{'Function': 'initDbProductGroupTree', 'Params': {'AsId': " + asId + ", 'RodzicAsId': 16999}}");
            int mId = record(pos, "{'Function': 'sendMiasto', 'Params': {'Nazwa': 'T16 Wieliczka'}}").getInt("MId");
            record(pos, "{'Function': 'sendUlica', 'Params': {'Nazwa': 'T16 Solna', 'MId': " + mId + "}}");
            assertEquals("T16 notatka", ((DataRecord) ((DataRecord) record(pos, "{'Function': 'readNotatki', 'Params': {'Towary': {'#list': 'STRUCT',"
                    + " 'v': [{'TowId': 16001}]}}}").getList("Towary").get(0)).getList("Notatki").get(0)).getString("Tekst"));
            // A parameter written through localParamWrite is read back unchanged.
            assertEquals("W16", record(pos, "{'Function': 'localParamRead', 'Params': {'ParGrupa': 'T16', 'ParNazwa': 'Param'}}").getString("ParWartosc"));
        }
        String[] rows = {"Vat where Stawka = 16", "JM where Nazwa = 'T16kg'", "RegulaTowar where TowId = 16001", "Konfig where ParNazwa = 'T16GOT'",
            "Waluta where Kod = 'T16'", "KodWazony where Opis = 'T16 waga'", "Konfig where ParGrupa = 'RabatyKasowe' and ParWartosc = '0.160000'",
            "TowarSkladnika where TowId = 16002", "Fraza where Tekst = 'T16 dzień dobry'", "Kontrahent where Nazwa = 'T16 Anna'",
            "Towar where Nazwa = 'T16 towar'", "Uzytkownik U join Uprawnienie P on (P.UzId = U.UzId) where U.Identyfikator = 't16kasjer' and P.Rodzaj = '9'",
            "Zasob where Tabela = 1052 and Sciezka = '16999'", "Ulica where Nazwa = 'T16 Solna'", "ZdarzenieKasy where Rodzaj = 'Winieta' and KasaId = 16001",
            "Konfig where ParGrupa = 'PosCustomerCardFormat' and ParWartosc like 'A:T16 karta%'"};
        // Every query in the list must match exactly one row, and the failing query text is
        // reported as the message.
        for (String r : rows) {
            assertEquals(1, count(r), r);
        }
    }

    @Test
    void documentRulesRefuseWrongData() throws Exception {
        try (ServerRunner server = ServerRunner.start(dir, 61051, "Pcm72Sklep", "")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            record(pos, START);
            // Wasting one liquid unit takes stock from 5 to 4.
            int waste = saved(pos, doc("sendWaste", 1, "", "16003:1:8.61:23"));
            // pozycja zmieniona tak, że stan magazynu byłby ujemny: zmiana odrzucona, stan bez zmian
            assertTrue(failure(pos, "{'Function': 'aktualizujDokument', 'Params': {'PozDok': {'#list': 'STRUCT', 'v': [{'DokId': " + waste
                    + ", 'Kolejnosc': 1, 'IloscMinus': {'#dec': '50'}}]}}}").contains("Ujemny stan towaru TowId=16003"));
            // rozliczenie partii ponad jej ilość
            String lot = record(pos, "{'Function': 'sendLotStore', 'Params': {'ReceiptExtId': '" + waste + "', 'ItemExtId': '1', 'TowId': 16003,"
                    + " 'Quantity': {'#dec': '2'}}}").getString("LotExternalId");
            // Settling 3 from a lot of 2 is refused.
            assertTrue(failure(pos, "{'Function': 'sendLotClear', 'Params': {'ReceiptExternalId': '" + waste + "', 'ItemExternalId': '1',"
                    + " 'LotExternalId': '" + lot + "', 'Quantity': {'#dec': '3'}}}").contains("za mało do rozliczenia"));
            assertTrue(failure(pos, "{'Function': 'sendFifo', 'Params': {'ReceiptExternalId': '" + waste + "', 'ItemExternalId': '1', 'TowId': 16003,"
                    + " 'Quantity': {'#dec': '5'}}}").contains("Brak partii towaru 16003"));
            // dokument wzięty do edycji przez kasę 16005 nie może być wzięty przez kasę 16006
            record(pos, "{'Function': 'BlockDocumentToEdit', 'Params': {'DokId': " + waste + "}}");
            // A second connection acting as register 16006 must be refused the document locked by
            // register 16001.
            RemoteConnection other = server.connect("StoreChainServer");
            record(other, START.replace("16005", "16006"));
            assertTrue(failure(other, "{'Function': 'BlockDocumentToEdit', 'Params': {'DokId': " + waste + "}}").contains("zablokowany do edycji przez kasę KasaId=16001"));
            // There is no document with system number 99, so the read fails with a message naming
            // the register and number.
            assertTrue(failure(pos, "{'Function': 'readReceipt', 'Params': {'PosNumber': '16005', 'SystemNumber': '99', 'Date': {'#date': '2026-12-01 00:00:00'}}}")
                    .contains("Brak dokumentu kasy 16005 o numerze 99"));
            // korekta faktury bez dokumentu korygowanego; zmieniona strata: stan dawnej pozycji cofnięty, nowa wydana
            assertTrue(failure(pos, doc("sendFakturaKorygujacaVAT", 2, "", "16003:1:-1:23")).contains("Brak dokumentu korygowanego"));
            // obrót opakowaniami do dokumentu z pozycją paragonu, którego nie ma w bazie: błąd zamiast zapisu bez powiązania
            failure(pos, doc("sendObrotOpakowaniami", 4, "'ObrotDlaFaktury': true, 'ConnectedDocumentTable': {'#list': 'STRUCT', 'v': [{'Type': 25, 'DocId': '"
                    + waste + "'}]}", "16003:1:8.61:23").replace("'ReceiptItemId': 40}", "'ReceiptItemId': 40, 'ItemRelatedInfoStruct': {'ReceiptItemRelatedInfo':"
                    + " {'ReceiptExternalId': 'P16999', 'ReceiptItemExternalId': 'P1', 'ReceiptNr': '1', 'ReceiptDateStr': '01.12.2026',"
                    + " 'ReceiptSystemNumber': 1, 'ReceiptPrinterNumber': 16005}}}"));
            // The packaging request before this one replaced "'ReceiptItemId': 40}" because doc
            // gives system number 4 the item id 4 × 10 = 40. Updating the waste to quantity 2
            // keeps its DocId, restores the old 1 and issues 2, so stock ends at 5 − 2 = 3 with
            // IloscMinus 2.
            assertEquals(waste, saved(pos, doc("sendWaste", 3, "'IsDokUpdate': true, 'DocId': '" + waste + "'", "16003:2:8.61:23")));
        }
        assertEquals(0, new BigDecimal("3").compareTo(stock(16003)));
        assertEquals(0, new BigDecimal("2").compareTo(row("select IloscMinus from PozDok where DokId in " + DOCS).getDecimal("IloscMinus")));
    }
}
