package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import unnamed.Shop;
import unnamed.SklepDost;
import unnamed.SklepEmail;
import unnamed.ShopBankAccountContractor;
import unnamed.StoreContractorDescription;
import unnamed.StoreContractorPersonType;
import unnamed.StoreContractorStore;
import unnamed.StoreContractor;
import unnamed.ShopContractorHistory;
import unnamed.ShopRegisterNumber;
import unnamed.ShopRegisterCardNumber;
import unnamed.ShopEmailContent;
import unnamed.ShopEmailText;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.ResultCursor;
import unnamed.DbValues;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.Kontrahent;
import unnamed.CustomerContact;

public class ReplicationService {
    private HashMap cache2 = new HashMap<>();
    private HashMap accountsByKey = new HashMap<>();
    private boolean initialized = false;
    private int currentIndex = -1;
    HashMap cache = null;
    HashMap lookupMap = null;
    private HashMap shopMap = null;
    private ArrayList pendingItems2 = null;
    private String lastError = "";
    private ConnectionFactory connectionFactory = null;
    private ArrayList closedDays = new ArrayList<>();

    public void saveCustomersFromShop(int storeId, DataRecordList rows) throws Exception {
        DbConnection conn = connectionFactory.getConnection();
        StoreContractor sklepKontr = null;
        try {

            conn.begin();

            for (int c = 0; c < rows.size(); c++) {
                sklepKontr = null;
                DataRecord row = (DataRecord) rows.get(c);

                if (hasCentralGoodsLink()) row = clearSupplierData(row);

                sklepKontr = new StoreContractor(row);

                Integer KontrId = null;
                int sklepId = storeId;

                Integer sklKontrId = getOptionalId(row, "SklepId");
                if (sklKontrId != null && shopMap != null) {// row carries its own shop id
                    Shop s = getStore(sklKontrId.intValue());
                    sklepId = s.getId();

                    ArrayList cardNumbers = null;
                    if (row.hasField("KartyLoj")) {
                        if (row.getList("KartyLoj").size() > 0) {
                            cardNumbers = new ArrayList();
                            DataRecordList krt = row.getList("KartyLoj");
                            for (int a = 0; a < krt.size(); a++) {
                                DataRecord drt = (DataRecord) krt.get(a);
                                cardNumbers.add(drt.getString("KodKarty"));
                            }
                        }
                    }

                    if (!isBusy()) {
                        KontrId = resolvePartnerByNames(conn, sklepKontr, cardNumbers, s);
                    }


                } else {
                    KontrId = findOrCreateContractor(conn, row);
                }

                if (row.hasField("Osoba") && row.getValue("Osoba") != null && KontrId != null && row.getInteger("Osoba").intValue() == -1) {
                    Kontrahent knt = Kontrahent.load(conn, KontrId, false);
                    if (knt.getPerson() != null && knt.getPerson().intValue() != -1) {
                        ContractorNames.updateName(conn, KontrId, row.getString("Nazwa"), false);
                    }
                }

                sklepKontr.setContractorId(KontrId);
                sklepKontr.setShopId(sklepId);
                sklepKontr.setShopContractorId(DbValues.toInt(row.getValue("KontrId")));

                String kodKarty = "";
                int towarInd = 0, producentInd = 0;

                if (row.hasField("KodKarty")) {
                    kodKarty = row.getString("KodKarty");
                }
                towarInd = row.getInteger("Dostawca");
                producentInd = row.getInteger("Producent");
                int czyKartaLoj = 0;
                if (row.hasField("CzyKartaLoj")) {
                    czyKartaLoj = row.getInteger("CzyKartaLoj");
                }

                final boolean ustawDomyslnego = shouldUseDefaultContractor(kodKarty, towarInd, producentInd, czyKartaLoj);

                if (ustawDomyslnego) {
                    clearClientRecord(sklepKontr);
                }

                sklepKontr.save(true, conn, false);

                HashSet hsStypOs = null;
                if (StoreContractorPersonType.isAvailable()) {
                    if (row.hasField("KthTypOs") && row.getValue("KthTypOs") != null) {
                        hsStypOs = new HashSet();
                        ResultCursor r = StoreContractorPersonType.query(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false);
                        while (r.next()) {
                            hsStypOs.add(DbValues.toInteger(r.getRecord().getValue("SklepTypOsId")));
                        }
                        r.close();
                        DataRecordList rowsTypOs = row.getList("KthTypOs");
                        for (int b = 0; b < rowsTypOs.size(); b++) {
                            DataRecord tos = (DataRecord) rowsTypOs.get(b);
                            StoreContractorPersonType skTypOs = new StoreContractorPersonType(tos);
                            skTypOs.setShopId(Integer.valueOf(sklepId));
                            skTypOs.setShopContractorId(Integer.valueOf(DbValues.toInt(tos.getValue("KontrId"))));
                            skTypOs.setPersonTypeId(DbValues.toInt(tos.getValue("TypOsId")));
                            skTypOs.save(true, conn, false);
                            hsStypOs.remove(skTypOs.getShopPersonTypeId());
                        }
                    }
                }
                HashMap hmOpisy = null;
                if (row.hasField("KontrOpis")) {
                    hmOpisy = new HashMap();
                    ResultCursor r = StoreContractorDescription.query(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false);
                    while (r.next()) {
                        hmOpisy.put(r.getRecord().getInteger("Znaczenie"), "1");
                    }
                    r.close();
                    DataRecordList rowsOpis = row.getList("KontrOpis");
                    for (int b = 0; b < rowsOpis.size(); b++) {
                        DataRecord opis = (DataRecord) rowsOpis.get(b);
                        StoreContractorDescription sklKontrOpis = new StoreContractorDescription(opis);
                        sklKontrOpis.setShopId(sklepId);
                        sklKontrOpis.setShopContractorId(DbValues.toInt(opis.getValue("KontrId")));
                        sklKontrOpis.save(true, conn, false);
                        hmOpisy.remove(Integer.valueOf(sklKontrOpis.getMeaning()));
                    }
                }
                HashMap hsTowKontr = null;
                if (row.hasField("KontrDostawca")) {
                    hsTowKontr = new HashMap();
                    ResultCursor r = SklepDost.query(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false);
                    while (r.next()) {
                        hsTowKontr.put(r.getRecord().getInteger("SklepTowId"), "1");
                    }
                    r.close();
                    DataRecordList rowsTow = row.getList("KontrDostawca");
                    for (int b = 0; b < rowsTow.size(); b++) {
                        DataRecord tow = (DataRecord) rowsTow.get(b);
                        SklepDost sklDostKontr = new SklepDost(tow);
                        sklDostKontr.setShopId(sklepId);
                        sklDostKontr.setShopContractorId(DbValues.toInt(tow.getValue("KontrId")));
                        sklDostKontr.setGoodsId(DbValues.toInt(tow.getValue("TowId")));
                        sklDostKontr.save(true, conn, false);
                        hsTowKontr.remove(Integer.valueOf(sklDostKontr.getShopGoodsId()));
                    }
                }

                HashMap hmKontKontr = null;
                if (ShopBankAccountContractor.isAvailable()) {
                    if (row.hasField("KontoBankoweKontr")) {
                        hmKontKontr = ShopBankAccountContractor.loadMap(conn, sklepId, DbValues.toInt(row.getValue("KontrId")), false);
                        DataRecordList rowsotBk = row.getList("KontoBankoweKontr");
                        for (int b = 0; b < rowsotBk.size(); b++) {
                            DataRecord tow = (DataRecord) rowsotBk.get(b);
                            ShopBankAccountContractor sklKontoBkKontr = new ShopBankAccountContractor(tow);
                            sklKontoBkKontr.setShopId(Integer.valueOf(sklepId));
                            sklKontoBkKontr.setShopContractorId(Integer.valueOf(DbValues.toInt(tow.getValue("KontrId"))));
                            sklKontoBkKontr.setAccountId(Integer.valueOf(DbValues.toInt(tow.getValue("KBKId"))));
                            if (tow.getValue("PowKBKId") != null) {
                                sklKontoBkKontr.setParentAccountId(DbValues.toInt(tow.getValue("PowKBKId")));
                            } else {
                                sklKontoBkKontr.setParentAccountId(null);
                            }
                            if (tow.getValue("BankId") != null) {
                                sklKontoBkKontr.setBankId(DbValues.toInt(tow.getValue("BankId")));
                            } else {
                                sklKontoBkKontr.setBankId(null);
                            }
                            sklKontoBkKontr.setCurrencyId(DbValues.toInt(tow.getValue("WalId")));
                            sklKontoBkKontr.save(true, conn, false);
                            hmKontKontr.remove(sklKontoBkKontr.getAccountId());
                        }
                    }
                }

                if (StoreContractorStore.isAvailable() && row.hasField("SklepKontrSklep") && row.getValue("SklepKontrSklep") != null) {
                    StoreContractorStore skKntSkl = null;
                    DataRecordList rowsSklepKontr = row.getList("SklepKontrSklep");
                    if (rowsSklepKontr.size() > 0) {
                        DataRecord a = (DataRecord) rowsSklepKontr.get(0);
                        skKntSkl = new StoreContractorStore(a);
                        skKntSkl.setShopId(Integer.valueOf(sklepId));
                        skKntSkl.setOtherShopId(Integer.valueOf(DbValues.toInt(a.getValue("SklepId"))));

                        if (a.getValue("MagId") == null) {
                            skKntSkl.setWarehouseId(null);
                        } else {
                            skKntSkl.setWarehouseId(DbValues.toInt(a.getValue("MagId")));
                        }
                        if (a.getValue("KodKraju") == null) {
                            skKntSkl.setCountryCode((String) null);
                        } else {
                            skKntSkl.setCountryCode(a.getString("KodKraju"));
                        }
                    }

                    if (skKntSkl != null) {
                        skKntSkl.save(true, conn, false);
                    } else {
                        if (StoreContractorStore.find(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false) != null) {
                            StoreContractorStore.delete(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false);
                        }
                    }
                }

                if (hsStypOs != null) {
                    for (Iterator iT = hsStypOs.iterator(); iT.hasNext(); ) {
                        Integer val = (Integer)iT.next();
                        StoreContractorPersonType.delete(conn, sklepId, sklepKontr.getShopContractorId().intValue(), val.intValue(), false); // remove
                    }
                }

                if (hmOpisy != null) {
                    for (Iterator iK = hmOpisy.keySet().iterator(); iK.hasNext(); ) {
                        int kod = ((Integer)iK.next()).intValue();
                        StoreContractorDescription.delete(conn, sklepId, sklepKontr.getShopContractorId().intValue(), kod, false); // remove
                    }
                }
                if (hsTowKontr != null) {
                    for (Iterator iT = hsTowKontr.keySet().iterator(); iT.hasNext(); ) {
                        int kod = ((Integer)iT.next()).intValue();
                        SklepDost.delete(conn, sklepId, sklepKontr.getShopContractorId().intValue(), kod, false); // remove
                    }
                }
                if (hmKontKontr != null) {
                    for (Iterator iK = hmKontKontr.keySet().iterator(); iK.hasNext(); ) {
                        ShopBankAccountContractor sklepKontoBkKontr = (ShopBankAccountContractor)hmKontKontr.get(iK.next());
                        ShopBankAccountContractor.delete(conn, sklepKontoBkKontr.getShopId().intValue(), sklepKontoBkKontr.getAccountId().intValue(), false); // remove
                    }
                }

            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszKontrahentaZeSklepuPelneDane] ";
            if (sklepKontr != null) {
                msg += " SklepId=" + sklepKontr.getShopId();
                msg += " SklepKontrId=" + sklepKontr.getShopContractorId();

                msg += " KontrId=" + sklepKontr.getContractorId();
            }
            msg += "\r\n" + e.getMessage();

            throw new Exception(msg, e);
        } finally {
            conn.close();
        }
    }

    public void saveCustomerHistoryFromShop(int storeId, DataRecordList rows) throws Exception {
        boolean sklepKontrHist = ShopContractorHistory.isAvailable();
        if (!sklepKontrHist) {
            return;
        }

        DbConnection conn = connectionFactory.getConnection();
        ShopContractorHistory sklepHistKontr = null;

        try {

            conn.begin();

            for (int c = 0; c < rows.size(); c++) {

                sklepHistKontr = null;
                DataRecord row = (DataRecord) rows.get(c);

                if (hasCentralGoodsLink()) row = clearSupplierData(row);

                sklepHistKontr = new ShopContractorHistory(row);

                Integer sklKontrId = null;

                int sklepId = storeId;
                Integer sklepIdD = getOptionalId(row, "SklepId");
                if (sklepIdD != null && shopMap != null) {// row carries its own shop id
                    Shop s = getStore(sklepIdD.intValue());
                    sklepId = s.getId();
                    storeId = sklepId; // later rows without their own shop id keep this shop
                }

                sklepHistKontr.setShopId(Integer.valueOf(sklepId));
                if (row.getValue("KontrId") == null) {
                    sklepHistKontr.setShopContractorId((Integer) null);
                } else {
                    sklepHistKontr.setShopContractorId(Integer.valueOf(DbValues.toInt(row.getValue("KontrId"))));
                }

                sklepHistKontr.setHistoryId(Integer.valueOf(DbValues.toInt(row.getValue("HKId"))));

                String kodKarty = "";
                int towarInd = 0, producentInd = 0;

                if (row.hasValue("KontrKodKarty")) {
                    kodKarty = row.getString("KontrKodKarty");
                }
                if (row.hasValue("KontrDostawca")) {
                    towarInd = row.getInteger("KontrDostawca");
                }
                if (row.hasValue("KontrProducent")) {
                    producentInd = row.getInteger("KontrProducent");
                }
                int czyKartaLoj = 0;
                if (row.hasValue("KontrCzyKartaLoj")) {
                    czyKartaLoj = row.getInteger("KontrCzyKartaLoj");
                }

                final boolean ustawDomyslnego = shouldUseDefaultContractor(kodKarty, towarInd, producentInd, czyKartaLoj);

                if (ustawDomyslnego) {
                    clearClientData(sklepHistKontr);
                }

                sklepHistKontr.save(true, conn, false);
            }

            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszHistoriaKontrahentaZeSklepu] ";
            if (sklepHistKontr != null) {
                msg += " SklepId=" + sklepHistKontr.getShopId();
                msg += " SklepKontrId=" + sklepHistKontr.getShopContractorId();
                msg += " SklepHKId=" + sklepHistKontr.getHistoryId();
            }
            msg += "\r\n" + e.getMessage();

            throw new Exception(msg, e);
        } finally {
            conn.close();
        }
    }

    public void saveCashRegisterNumbersFromShop(int storeId, DataRecordList rows) throws Exception {
        boolean shNrRej = ShopRegisterNumber.isAvailable();
        if (!shNrRej) {
            return;
        }

        DbConnection conn = connectionFactory.getConnection();
        ShopRegisterNumber sklepNrRej = null;

        try {

            conn.begin();

            for (int c = 0; c < rows.size(); c++) {
                DataRecord row = (DataRecord) rows.get(c);

                Integer sklKontrId = null, sklepId = getOptionalId(row, "SklepId");
                if (sklepId != null && shopMap != null) {// row carries its own shop id
                    Shop s = getStore(sklepId.intValue());
                    sklepId = Integer.valueOf(s.getId());
                    storeId = sklepId.intValue(); // later rows without their own shop id keep this shop
                } else {
                    sklepId = storeId;
                }
                sklKontrId = DbValues.toInt(row.getValue("KontrId"));

                HashMap<Integer, ShopRegisterNumber> hmRejNr = ShopRegisterNumber.loadMap(conn, sklepId.intValue(), sklKontrId.intValue(), false);

                DataRecordList rowsRejNr = row.getList("NrRej");
                for (int b = 0; b < rowsRejNr.size(); b++) {
                    sklepNrRej = null;
                    DataRecord rNrRej = (DataRecord) rowsRejNr.get(b);
                    sklepNrRej = new ShopRegisterNumber(rNrRej);
                    sklepNrRej.setShopId(sklepId);
                    sklepNrRej.setShopContractorId(Integer.valueOf(DbValues.toInt(rNrRej.getValue("KontrId"))));
                    sklepNrRej.save(true, conn, false);

                    if (hmRejNr != null) {
                        hmRejNr.remove(sklepNrRej.getKey());
                    }

                    HashMap hmRejKart = null;
                    if (rNrRej.hasField("NrRejKarta")) {
                        hmRejKart = ShopRegisterCardNumber.loadMap(conn, sklepNrRej.getShopId().intValue(), sklepNrRej.getShopContractorId().intValue(), false);

                        DataRecordList rowsRejKart = rNrRej.getList("NrRejKarta");
                        for (int aK = 0; aK < rowsRejKart.size(); aK++) {
                            DataRecord rKa = (DataRecord) rowsRejKart.get(aK);
                            ShopRegisterCardNumber shCrtNrRej = new ShopRegisterCardNumber(rKa);
                            shCrtNrRej.setShopId(sklepNrRej.getShopId());
                            shCrtNrRej.setShopContractorId(sklepNrRej.getShopContractorId());
                            shCrtNrRej.setCardId(Integer.valueOf(DbValues.toInt(rKa.getValue("KartaId"))));
                            shCrtNrRej.save(true, conn, false);

                            if (hmRejKart != null) {
                                hmRejKart.remove(shCrtNrRej.getKey());
                            }
                        }
                    }

                    if (hmRejKart != null) {
                        for (Iterator iK = hmRejKart.keySet().iterator(); iK.hasNext(); ) {
                            ShopRegisterCardNumber val = (ShopRegisterCardNumber)hmRejKart.get(iK.next());
                            ShopRegisterCardNumber.deleteCard(conn, val.getShopId().intValue(), val.getShopContractorId().intValue(),
                                                       val.getFormattedNumber(), val.getCardId().intValue(), false); // remove
                        }
                    }

                    StoreContractor sKntr = StoreContractor.find(conn, sklepNrRej.getShopId(), sklepNrRej.getShopContractorId(), false);
                    if (sKntr != null) {
                        if (sKntr.getContractorId() != null) {
                            CustomerContact custContact = CustomerContact.find(conn, sKntr.getContractorId().intValue(), sklepNrRej.getFormattedNumber(), false);
                            if (custContact == null) { // no contact yet for this register number
                                CustomerContact contact = new CustomerContact(rNrRej);
                                contact.setContractorId(sKntr.getContractorId());
                                contact.save(true, conn, false);
                            }
                        }
                    }

                }

                // remove numbers the shop no longer sent
                if (hmRejNr != null) {
                    for (Iterator iK = hmRejNr.keySet().iterator(); iK.hasNext(); ) {
                        ShopRegisterNumber val = (ShopRegisterNumber)hmRejNr.get(iK.next());
                        ShopRegisterCardNumber.deleteForNumber(conn,
                                                   val.getShopId().intValue(), val.getShopContractorId().intValue(), val.getFormattedNumber(), false);
                        ShopRegisterNumber.delete(conn,
                                              val.getShopId().intValue(), val.getShopContractorId().intValue(), val.getFormattedNumber(), false);
                    }
                }
            }

            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszNrRejZeSklepu] ";
            if (sklepNrRej != null) {
                msg += " SklepId=" + sklepNrRej.getShopId();
                msg += " SklepKontrId=" + sklepNrRej.getShopContractorId();
                msg += " NrFormat=" + sklepNrRej.getFormattedNumber();
            }
            msg += "\r\n" + e.getMessage();

            throw new Exception(msg, e);
        } finally {
            conn.close();
        }
    }

    public void saveEmailTemplatesFromShop(int storeId, DataRecordList rows) throws Exception {
        if (!ShopEmailContent.isAvailable()) return;
        if (!ShopEmailText.isAvailable()) return;

        DbConnection conn = connectionFactory.getConnection();
        try {

            conn.begin();
            for (int c = 0; c < rows.size(); c++) {
                DataRecord row = (DataRecord) rows.get(c);

                int sklepId = storeId;
                Integer sklepIdD = getOptionalId(row, "SklepId");

                if (sklepIdD != null && shopMap != null) {
                    Shop s = getStore(sklepIdD.intValue());
                    sklepId = s.getId();
                    storeId = sklepId; // later rows without their own shop id keep this shop
                }

                ShopEmailContent shEmTmp = new ShopEmailContent(row);
                shEmTmp.setShopId(Integer.valueOf(sklepId));
                shEmTmp.setTemplateId(Integer.valueOf(DbValues.toInt(row.getValue("TEId"))));
                if (row.getValue("UzId") == null) {
                    shEmTmp.setUserId(null);
                } else {
                    shEmTmp.setUserId(Integer.valueOf(DbValues.toInt(row.getValue("UzId"))));
                }
                shEmTmp.save(true, conn, false);

                HashMap hmTrescTekst = ShopEmailText.loadMap(conn, shEmTmp.getShopId().intValue(), shEmTmp.getTemplateId().intValue(), false);

                DataRecordList rowsTtmst = row.getList("TrescEmailTekst");
                for (int b = 0; b < rowsTtmst.size(); b++) {
                    DataRecord rMst = (DataRecord) rowsTtmst.get(b);
                    ShopEmailText shEmSTtmp = new ShopEmailText(rMst);
                    shEmSTtmp.setShopId(Integer.valueOf(sklepId));
                    shEmSTtmp.setTemplateId(Integer.valueOf(DbValues.toInt(rMst.getValue("TEId"))));
                    shEmSTtmp.save(true, conn, false);

                    if (hmTrescTekst != null) {
                        hmTrescTekst.remove(shEmSTtmp.getKey());
                    }
                }

                if (hmTrescTekst != null) {
                    for (Iterator iK = hmTrescTekst.keySet().iterator(); iK.hasNext(); ) {
                        ShopEmailText val = (ShopEmailText)hmTrescTekst.get(iK.next());
                        ShopEmailText.delete(conn, val.getShopId().intValue(), val.getTemplateId().intValue(),
                                                   val.getPartType(), val.getPartNo(), false); // remove
                    }
                }
            }

            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszTrescEmailZeSklepu] " + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            conn.close();
        }

    }

    public void saveEmailsFromShop(int storeId, DataRecordList rows) throws Exception {
        boolean shEmTbl = SklepEmail.isAvailable();
        if (!shEmTbl) {return;}

        DbConnection conn = connectionFactory.getConnection();
        try {

            conn.begin();
            for (int c = 0; c < rows.size(); c++) {
                DataRecord row = (DataRecord) rows.get(c);

                int sklepId = storeId;

                Integer sklepIdD = getOptionalId(row, "SklepId");
                if (sklepIdD != null && shopMap != null) {
                    Shop s = getStore(sklepIdD.intValue());
                    sklepId = s.getId();
                    storeId = sklepId; // later rows without their own shop id keep this shop
                }

                SklepEmail shEmail = new SklepEmail(row);
                shEmail.setShopId(Integer.valueOf(sklepId));
                shEmail.setEmailId(Integer.valueOf(DbValues.toInt(row.getValue("EmId"))));
                if (row.getValue("UzId") == null) { shEmail.setUserId(null); } else {
                    shEmail.setUserId(DbValues.toInt(row.getValue("UzId")));
                }
                if (row.getValue("TEDId") == null) { shEmail.setTedId(null); } else {
                    shEmail.setTedId(DbValues.toInt(row.getValue("TEDId")));
                }
                if (row.getValue("TERId") == null) { shEmail.setTerId(null); } else {
                    shEmail.setTerId(DbValues.toInt(row.getValue("TERId")));
                }
                if (row.getValue("TEWId") == null) { shEmail.setTewId(null); } else {
                    shEmail.setTewId(DbValues.toInt(row.getValue("TEWId")));
                }
                if (row.getValue("TEZIId") == null) { shEmail.setTeziId(null); } else {
                    shEmail.setTeziId(DbValues.toInt(row.getValue("TEZIId")));
                }
                shEmail.save(true, conn, false);
            }

            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszEmailZeSklepu] " + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            conn.close();
        }
    }
}
