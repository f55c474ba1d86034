/*
 * Imports customer records (Kontrahent), loyalty accounts, cards and PKD code parameters from
 * replicated data into the local database, and builds the cursors that feed the same replication
 * in the other direction. importKontrahent works out which local rows an incoming customer maps to
 * and calls saveKontrahent once per row. saveKontrahent uses mergeKontrahent to lay selected
 * fields over an existing row, then saves the row and its KontrOpis attributes in one transaction.
 * importKonto, importSklepKonto and importSklepKontrahent handle accounts, cards and account links
 * the same way. The load methods each return a two-element array holding a row count and a
 * ResultCursor, usually with keyed detail cursors attached. Shared state travels only through the
 * ImportContext argument: its flags, a country lookup, and the lists pending and rows, which
 * collect records whose referenced rows could not be resolved during the call.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.SneakyThrows;
import unnamed.Account;
import unnamed.AttributeKind;
import unnamed.BankAccountRecord;
import unnamed.BankFeature;
import unnamed.Card;
import unnamed.ConnectionFactory;
import unnamed.ContactInfo;
import unnamed.CountryInfo;
import unnamed.CustomerHistory;
import unnamed.DataAccessException;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.DbConnection;
import unnamed.DbException;
import unnamed.DbType;
import unnamed.DbUtil;
import unnamed.DbValues;
import unnamed.DetailSet;
import unnamed.FranchiseDataMode;
import unnamed.ImportOptions;
import unnamed.JsonException;
import unnamed.KonfigDao;
import unnamed.Kontrahent;
import unnamed.KontoPowiazanie;
import unnamed.KthTypOs;
import unnamed.KthWartosc;
import unnamed.Money;
import unnamed.OperatorType;
import unnamed.OptionsBlob;
import unnamed.ParameterDefinition;
import unnamed.PlatnikEntry;
import unnamed.PostalAddress;
import unnamed.QueryOptions;
import unnamed.ReplicationSettings;
import unnamed.ResultCursor;
import unnamed.Shop;
import unnamed.SqlHelper;
import unnamed.KontrOpis;
import unnamed.SyncLocation;
import unnamed.WalutaLookup;
import unnamed.YesNoOption2;

/**
 * Contains only static methods and declares no fields, so callers pass any state that must outlive
 * one call through the ImportOptions, ReplicationSettings and ImportContext arguments.
 */
public class KontrahentImport {

    /**
     * Decides which local customers an incoming record updates, then delegates the writing to
     * saveKontrahent. Each lookup runs only while the candidate list is still empty, in this
     * order: central id (may yield several ids), shop-side id, NIP, loyalty cards or the single
     * KodKarty field, and finally Nazwa. When ic.skipped is true and centralnyImport is false, no
     * lookup runs and a new row is always inserted. For example, a record with no matching central
     * id but a known NIP updates exactly the one row that the NIP lookup finds.
     */
    static void importKontrahent(ConnectionFactory connectionFactory, DataRecord kontr, ImportOptions options, ReplicationSettings settings, boolean centralnyImport, ImportContext ic) throws Exception {

        DbConnection conn = null;

        try {

            // This connection is used only for the lookups below. saveKontrahent opens its own
            // connection and transaction, so this one stays open, without a transaction, while
            // those saves run.
            conn = connectionFactory.getConnection();
            ArrayList kontrList = new ArrayList();

            // Lookups are skipped only when both conditions fail. In that case kontrList stays
            // empty, which forces the insert branch at the end of the method.
            if (ic.skipped == false || centralnyImport == true) {
                // Matching by the central KontrId is the primary key. Several local rows can carry
                // the same central id, and every one of them is updated later.
                kontrList = Kontrahent.findIdsByCentrKontrId(conn, DbValues.toInt(kontr.get("KontrId")), false);
                // The shop-side id is tried only when the central id matched nothing. It is
                // converted before use, because DbValues.toInt may still give null for a non-null
                // field.
                if (kontrList.isEmpty() && kontr.get("SklepKontrId") != null) {
                    Integer skid = DbValues.toInt(kontr.get("SklepKontrId"));
                    if (skid != null) {
                        Integer kid = Kontrahent.findIdBySklepKontrId(conn, skid, false);
                        if (kid != null) {
                            kontrList.add(kid);
                        }
                    }
                }
                // hasField guards getString, so a record without a Nip field never reaches the
                // length check. An empty NIP is treated as absent and skips this lookup.
                if (kontrList.isEmpty() && kontr.hasField("Nip") && kontr.getString("Nip").length() > 0) {
                    Integer kid = Kontrahent.findIdByNip(conn, kontr.getString("Nip"), false, true, null);
                    if (kid != null) {
                        kontrList.add(kid);
                    }
                }
                if (kontrList.isEmpty()) {
                    // Card matching needs both the context flag and a non-empty KartyLoj list.
                    // Otherwise the single KodKarty field on the record is tried instead, and the
                    // two lookups are never combined.
                    if (ic.enabled && kontr.hasField("KartyLoj") && kontr.getList("KartyLoj").size() > 0) {
                        DataRecordList kl = kontr.getList("KartyLoj");
                        for (int i = 0; i < kl.size(); i++) {
                            Integer aid = null;
                            DataRecord k = (DataRecord) kl.get(i);
                            // Only cards valid at the current moment are considered. The lookup
                            // below uses now as both ends of the validity window, so it finds a
                            // card active right now.
                            if (Card.isValid(k, DateUtils.now())) {
                                Integer kid = Card.findIdByKodKarty(conn, k.getString("KodKarty"), DateUtils.now(), DateUtils.now(), true, false);
                                if (kid != null) {
                                    Card card = Card.load(conn, kid, false);
                                    Account a = Account.load(conn, card.getKontoId(), false);
                                    Kontrahent kontrLoj = Kontrahent.loadById(conn, a.getKontrId(), false);
                                    // When the customer that owns the matched card has a blocking
                                    // date and the incoming record is inactive (Aktywny 0), the
                                    // whole import of this record stops and nothing is saved. A
                                    // blocked owner with an active incoming record is still
                                    // matched and updated.
                                    if (kontrLoj.getDataBlokady() != null) {
                                        if (kontr.getInteger("Aktywny") == 0) {
                                            return;
                                        }
                                    }
                                    aid = a.getKontrId();
                                }
                                // The first card that resolves to a customer wins, and the loop
                                // stops. Later cards in KartyLoj are not examined, even if they
                                // point at other customers.
                                if (aid != null) {
                                    kontrList.add(aid);
                                    break;
                                }
                            }
                        }

                    } else if (kontr.hasField("KodKarty") && kontr.getString("KodKarty").length() > 0) {
                        Integer kid = Kontrahent.findIdByKodKarty(conn, kontr.getString("KodKarty"), false, true, null);
                        if (kid != null) {
                            kontrList.add(kid);
                        }
                    }

                }
                // Matching by name is the last resort and runs after the card-based lookups have
                // also found nothing.
                if (kontrList.isEmpty() && kontr.hasField("Nazwa") && kontr.getString("Nazwa").length() > 0) {
                    Integer kid = Kontrahent.findIdByNazwa(conn, kontr.getString("Nazwa"), false, true, null);
                    if (kid != null) {
                        kontrList.add(kid);
                    }
                }
            }
            // An empty list means no local counterpart, so saveKontrahent receives a null id and
            // takes its insert path.
            if (kontrList.size() == 0) {
                saveKontrahent(connectionFactory, null, kontr, options, settings, ic);
            } else {
                // Each matched id is saved in its own call with its own transaction. If a later
                // call fails, the rows saved by earlier iterations are already committed.
                for (int i = 0; i < kontrList.size(); i++) {
                    saveKontrahent(connectionFactory, (Integer) kontrList.get(i), kontr, options, settings, ic);
                }
            }

        } catch (DataAccessException ex) {
            // If a transaction is open on the lookup connection, it is rolled back. The failure is
            // then rethrown as DbException, keeping the original exception as its cause.
            if (conn != null && conn.isInTransaction()) {
                conn.rollback();
            }
            throw new DbException(ex.getMessage(), ex);
        } catch (JsonException ex) {
            if (conn != null && conn.isInTransaction()) {
                conn.rollback();
            }
            throw new DbException(ex.getMessage(), ex);
        } finally {
            // The lookup connection is closed on every exit path, including the early return at
            // the blocked-card check.
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Writes one incoming customer to the local database. It returns the saved Kontrahent, or null
     * when the record is ignored or the local row is removed instead. It works in two phases:
     * first every lookup and every attribute row is prepared outside any transaction, then one
     * transaction saves the customer and reconciles its attributes, payers, bank accounts, roles,
     * parameter values, shop and options. For each attribute, whether it is built is decided by a
     * sync option for existing rows, and every built attribute is always written for new rows
     * (null kontrId).
     */
    private static Kontrahent saveKontrahent(ConnectionFactory connectionFactory, Integer kontrId, DataRecord kontr, ImportOptions options, ReplicationSettings settings, ImportContext ic) throws DbException, DataAccessException {
        DbConnection conn = null;

        try {
            conn = connectionFactory.getConnection();

            // przeczytać opcje (jak istnieje) + obrobic
            OptionsBlob sklepOptions = null;
            // The locally stored options blob (znkoOpcje) is read before anything changes, so
            // later steps can either keep it or only copy the enabled flag into it.
            if (kontrId != null) {
                KontrOpis st = KontrOpis.load(conn, kontrId, AttributeKind.znkoOpcje.getValue(), false);
                if (st != null) {
                    sklepOptions = new OptionsBlob(st.getTekst());
                }
            }
            // przygotowac parametrowe
            ZnkoFieldSet fieldSet = new ZnkoFieldSet(kontr.getList("KontrOpis"));
            // The incoming record becomes a Kontrahent, and its id is cleared right away so the
            // source's own id can never be saved as a local id.
            Kontrahent kontrLoj = new Kontrahent(kontr);
            kontrLoj.setId((Integer) null);

            // Each st* variable stays null unless its attribute is built below. In the save phase,
            // null means "skip" or "delete", depending on the same option that controls building
            // it.
            KontrOpis stWiek = null;
            KontrOpis stDataUrodzenia = null;
            KontrOpis stKartaMatka = null;
            KontrOpis stNaszeKonto = null;
            KontrOpis stPunktyPocz = null;
            KontrOpis stNumerObcySklepu = null;
            KontrOpis stNieReplikowacDoPOS = null;
            KontrOpis stDostPlatnik = null;
            KontrOpis stOdbPlatnik = null;
            KontrOpis stPotwierdzenieWSAD = null;
            KontrOpis stRozliczacPelnyVATMPP = null;
            KontrOpis stNrSeryjnyCentraliMM = null;
            KontrOpis stCentralnyIdentyfikatorFlotowy = null;
            KontrOpis stBlokadaSprzedazy = null;
            KontrOpis stCzynnyPodatnikVat = null;
            KontrOpis stCzynnyPodatnikUE = null;
            KontrOpis stCzynnyPodatnikNonUE = null;
            KontrOpis stCzynnyPodatnikDataVat = null;
            KontrOpis stCzynnyPodatnikDataUE = null;
            KontrOpis stCzynnyPodatnikDataNonUE = null;
            KontrOpis stDomyslnieZobowDost = null;
            KontrOpis stDomyslnieZobowOdb = null;
            KontrOpis stPracownik = null;
            KontrOpis stPesel = null;
            KontrOpis stPowiazanyPodmiot = null;
            KontrOpis stNrPRIORiN = null;
            KontrOpis stNaliczacOplateCukrowa = null;
            KontrOpis stNaliczacOplateOdMalpek = null;
            KontrOpis stDostawcaSieciowy = null;
            KontrOpis stOkresRozliczeniowy = null;
            KontrOpis stNrUmowyOkresRoz = null;
            KontrOpis stDataUmowyOkresRozl = null;
            KontrOpis stNrEORI = null;
            KontrOpis stGLN = null;
            KontrOpis stBDO = null;
            KontrOpis stWysylkaDoKSEF = null;
            KontrOpis stRolaPodmiotuTrzeciego = null;
            KontrOpis stNrID = null;
            KontrOpis stIndeksKSEF = null;
            KontrOpis stIdentyfikatorWewnZNipKSeF = null;
            KontrOpis stIdWewnSklepuZNipKSeF = null;
            KontrOpis stCoWPoluIndeksKSeFZEDI = null;
            KontrOpis stDzialalnoscGospodarcza = null;
            KontrOpis stDataSprDzialalnoscGospodarcza = null;
            KontrOpis stPKD = null;
            KontrOpis stPKDGlowny = null;
            
            ArrayList daneOpisowe = null;
            ArrayList paramKontrahentaCRM = null;
            ArrayList opisKontrahentaCDN = null;
            ArrayList daneOpisoweZNIP = null;
            ArrayList daneSegmentacyjneZNIP = null;

            ArrayList kthTypOsRecords = null;
            ArrayList kthWartoscRecords = null;

            Shop shop = null;
            ArrayList platnicy = null;

            // True for dual shop setups. mergeKontrahent then copies the house number from the
            // incoming address regardless of the individual address options.
            boolean flagaCzynnyVAT_NON_UE = settings.isDualny() || settings.isDualnyPunkty();
            // Lets NieReplikowacDoPOS be merged even when its own sync option is off, but only on
            // a central node that replicates to POS and has the matching no-replication setting.
            boolean stNieReplikowacDoPOS_wPCMCentrali = settings.isCentrala() && settings.isReplikacjaPOS() && settings.isNieReplikowacWCentrali();
            // zalatwić reguły

            Kontrahent kontrahentWPCM = null;
            ZnkoFieldSet fsWPCM = null;

            // Existing row: it is loaded twice. kontrahentWPCM keeps the state before the change
            // for the history record, and kKontr receives the merged values and is saved.
            if (kontrId != null) {

                kontrahentWPCM = new Kontrahent();
                kontrahentWPCM.load(kontrId, conn, false);

                Kontrahent kKontr = new Kontrahent();
                kKontr.load(kontrId, conn, false);
                // do c4 trzeba przekazac zastepstwa
                if (kontrLoj.getStatusReplikacji() != null && kontrLoj.getStatusReplikacji() == -1) {
                    if (kKontr.getStatusReplikacji() != null && kKontr.getStatusReplikacji() == -1) {
                        // ignoruj
                        return null;
                    } else {
                        // jednak kasujemy kontrahenta w c4
                        KontrahentRemover.remove(conn, kKontr.getId(), kontrLoj.getNazwa(), false);
                        return null;
                    }
                } else {

                    // The current attributes are snapshotted before anything is written, so that
                    // CustomerHistory can compare them with the state after saving.
                    fsWPCM = new ZnkoFieldSet(KontrOpis.loadAll(conn, kontrId, false));

                    kontrLoj.setId(kontrId);
                    // The merge copies only the fields whose sync options are set, from the
                    // incoming object onto the loaded local one. The merged local object then
                    // replaces kontrLoj, so fields that are not synced keep their local values,
                    // and only the change timestamp is taken from the source.
                    mergeKontrahent(kKontr, kontrLoj, options, flagaCzynnyVAT_NON_UE, stNieReplikowacDoPOS_wPCMCentrali, settings.getKodKrajuMode(), ic);
                    kKontr.setZmiana(kontrLoj.getZmiana());
                    kontrLoj = kKontr;
                }
            } else {
                // New row: inactive records and records marked for deletion are never created, and
                // the method returns null without touching the database.
                if (kontrLoj.getAktywny() == 0) {
                    // ignoruj
                    return null;
                } else if (kontrLoj.getStatusReplikacji() != null && kontrLoj.getStatusReplikacji() == -1) {
                    // ignoruj
                    return null;
                } else {
                    kontrLoj.setId((Integer) null);
                    // The central country id is mapped through the lookup in ImportContext. An
                    // unknown id gives a null KrajId rather than keeping the central value. When
                    // the country mode is Nie, the mapping is not applied here.
                    if (kontrLoj.getCentrKrajId() != null && settings.getKodKrajuMode() != YesNoOption2.Nie) {
                        CountryInfo ci = (CountryInfo) ic.lookup.get(kontrLoj.getCentrKrajId());
                        if (ci != null) {
                            kontrLoj.setKrajId(ci.getId());
                        } else {
                            kontrLoj.setKrajId((Integer) null);
                        }
                    }
                }
            }

            // This condition recurs in the blocks below. For an existing row an attribute is
            // prepared only if its sync option (or location wCentrali) is set, while a new row
            // takes every supplied attribute. For example, with syncDataUrodzenia off, an update
            // leaves the local birth date alone, but a first import stores it.
            if (options.syncDataUrodzenia() == true || kontrId == null) {

                if (fieldSet.getWiek() != null) {
                    stWiek = new KontrOpis();
                    stWiek.setZnaczenie(AttributeKind.znkoWiek.getValue());
                    stWiek.setTekst(fieldSet.getWiek());
                }
                if (fieldSet.getDataUrodzenia() != null) {
                    stDataUrodzenia = new KontrOpis();
                    stDataUrodzenia.setZnaczenie(AttributeKind.znkoDataUrodzenia.getValue());
                    stDataUrodzenia.setTekst(fieldSet.getDataUrodzenia());
                }
            }
            if (options.syncKartaMatka() == true || kontrId == null) {
                if (fieldSet.getKartaMatka() != null) {
                    stKartaMatka = new KontrOpis();
                    stKartaMatka.setZnaczenie(AttributeKind.znkoKartaMatka.getValue());
                    stKartaMatka.setTekst(fieldSet.getKartaMatka());
                }
            }
            if (options.syncNaszeKonto() == true || kontrId == null) {
                if (fieldSet.getNaszeKonto() != null) {
                    stNaszeKonto = new KontrOpis();
                    stNaszeKonto.setZnaczenie(AttributeKind.znkoNaszeKonto.getValue());
                    stNaszeKonto.setTekst(fieldSet.getNaszeKonto());
                }
            }
            // The starting points are taken on updates only in the dual-points setup, and always
            // for new rows.
            if (settings.isDualnyPunkty() == true || kontrId == null) {
                if (fieldSet.getPunktyPocz() != null) {
                    stPunktyPocz = new KontrOpis();
                    stPunktyPocz.setZnaczenie(AttributeKind.znkoPunktyPocz.getValue());
                    stPunktyPocz.setTekst(fieldSet.getPunktyPocz());
                }

            }
            // The NumerObcySklepu, NrSeryjnyCentraliMM and CentralnyIdentyfikatorFlotowy
            // attributes are built whenever supplied, with no option check, and are deleted in the
            // save phase when absent.
            if (fieldSet.getNumerObcySklepu() != null) { // powinno byc zawsze replikowane
                stNumerObcySklepu = new KontrOpis();
                stNumerObcySklepu.setZnaczenie(AttributeKind.znkoNumerObcySklepu.getValue());
                stNumerObcySklepu.setTekst(fieldSet.getNumerObcySklepu());
            }
            // NieReplikowacDoPOS is also built whenever present. It is the one attribute whose
            // absence deletes the local value for both new and existing rows.
            if (fieldSet.getNieReplikowacDoPOS() != null) {
                stNieReplikowacDoPOS = new KontrOpis();
                stNieReplikowacDoPOS.setZnaczenie(AttributeKind.znkoNieReplikowacDoPOS.getValue());
                stNieReplikowacDoPOS.setTekst(fieldSet.getNieReplikowacDoPOS());
            }
            if (options.getDostPlatnikLocation() == SyncLocation.wCentrali || kontrId == null) {
                if (fieldSet.getDostPlatnik() != null) {
                    stDostPlatnik = new KontrOpis();
                    stDostPlatnik.setZnaczenie(AttributeKind.znkoDostPlatnik.getValue());
                    stDostPlatnik.setTekst(fieldSet.getDostPlatnik());
                }
            }
            if (options.getOdbPlatnikLocation() == SyncLocation.wCentrali || kontrId == null) {
                if (fieldSet.getOdbPlatnik() != null) {
                    stOdbPlatnik = new KontrOpis();
                    stOdbPlatnik.setZnaczenie(AttributeKind.znkoOdbPlatnik.getValue());
                    stOdbPlatnik.setTekst(fieldSet.getOdbPlatnik());
                }
            }
            if (options.getPotwierdzenieWSADLocation() == SyncLocation.wCentrali || kontrId == null) {
                if (fieldSet.getPotwierdzenieWSAD() != null) {
                    stPotwierdzenieWSAD = new KontrOpis();
                    stPotwierdzenieWSAD.setZnaczenie(AttributeKind.znkoPotwierdzenieWSAD.getValue());
                    stPotwierdzenieWSAD.setTekst(fieldSet.getPotwierdzenieWSAD());
                }
            }
            if (options.getRozliczacPelnyVATMPPLocation() == SyncLocation.wCentrali || kontrId == null) {
                if (fieldSet.getRozliczacPelnyVATMPP() != null) {
                    stRozliczacPelnyVATMPP = new KontrOpis();
                    stRozliczacPelnyVATMPP.setZnaczenie(AttributeKind.znkoRozliczacPelnyVATMPP.getValue());
                    stRozliczacPelnyVATMPP.setTekst(fieldSet.getRozliczacPelnyVATMPP());
                }
            }
            if (fieldSet.getNrSeryjnyCentraliMM() != null) { // powinno byc zawsze replikowane
                stNrSeryjnyCentraliMM = new KontrOpis();
                stNrSeryjnyCentraliMM.setZnaczenie(AttributeKind.znkoNrSeryjnyCentraliMM.getValue());
                stNrSeryjnyCentraliMM.setTekst(fieldSet.getNrSeryjnyCentraliMM());
            }
            if (fieldSet.getCentralnyIdentyfikatorFlotowy() != null) { // powinno byc zawsze replikowane
                stCentralnyIdentyfikatorFlotowy = new KontrOpis();
                stCentralnyIdentyfikatorFlotowy.setZnaczenie(AttributeKind.znkoCentralnyIdentyfikatorFlotowy.getValue());
                stCentralnyIdentyfikatorFlotowy.setTekst(fieldSet.getCentralnyIdentyfikatorFlotowy());
            }
            // Unlike most groups, these descriptive attributes depend only on the option, not on
            // whether the row is new. Each list element is copied as a whole KontrOpis with its
            // own Znaczenie.
            if (options.syncDaneOpisowe() && fieldSet.getDaneOpisowe() != null) {
                daneOpisowe = new ArrayList();
                DataRecordList dane = fieldSet.getDaneOpisowe();
                for (int i = 0; i < dane.size(); i++) {
                    daneOpisowe.add(new KontrOpis((DataRecord) dane.get(i)));
                }
            }
            
            // On this path a status of -1 can only come from the local row kept by the merge,
            // because incoming -1 records have already returned. Such a row does not get its
            // contact person or roles updated.
            if (kontrLoj.getStatusReplikacji() == null || kontrLoj.getStatusReplikacji() != -1) { // tylko jak rozkazka nie ustawiona

                // When the Osoba field is present but null, the contact person link is cleared.
                // When the field is absent, the merged value is kept.
                if (kontr.hasField("Osoba")) {
                    if (kontr.get("Osoba") != null) {
                        kontrLoj.setOsobaId(kontr.getInteger("Osoba"));
                    } else {
                        kontrLoj.setOsobaId((Integer) null);
                    }
                }

                if (KthTypOs.isSupported() && kontr.hasField("KthTypOs") && kontr.get("KthTypOs") != null) {
                    kthTypOsRecords = new ArrayList();
                    DataRecordList mt = kontr.getList("KthTypOs");
                    for (int i = 0; i < mt.size(); i++) {
                        DataRecord mp = (DataRecord) mt.get(i);
                        KthTypOs mpm = new KthTypOs(mp);
                        // rola
                        Integer rolaCRMId = OperatorType.findIdByCentrId(conn, DbValues.toInt(mp.get("TypOsId")), false);
                        if (rolaCRMId != null) {
                            mpm.setTypOsId(rolaCRMId);
                            kthTypOsRecords.add(mpm);
                        }
                    }
                }
            }
            // Parameter values are synced only when their location is wCentrali, for new rows as
            // well. Each KPWId is translated through ParameterDefinition, and unmapped entries are
            // skipped.
            if ((options.getKthWartoscLocation() == SyncLocation.wCentrali) && KthWartosc.isSupported() && kontr.hasField("KthWartosc") && kontr.get("KthWartosc") != null) {
                kthWartoscRecords = new ArrayList();
                DataRecordList mt = kontr.getList("KthWartosc");
                for (int i = 0; i < mt.size(); i++) {
                    DataRecord mp = (DataRecord) mt.get(i);
                    KthWartosc mpm = new KthWartosc(mp);
                    ParameterDefinition pzm = ParameterDefinition.findByCentrId(conn, DbValues.toInt(mp.get("KPWId")), false);
                    if (pzm != null) {
                        mpm.setKPWId(pzm.getKPWId());
                        kthWartoscRecords.add(mpm);
                    }
                }
            }

            if (options.syncOpisKontrahentaCDN() && fieldSet.getOpisKontrahentaCDN() != null) {
                opisKontrahentaCDN = new ArrayList();
                DataRecordList dane = fieldSet.getOpisKontrahentaCDN();
                for (int i = 0; i < dane.size(); i++) {
                    opisKontrahentaCDN.add(new KontrOpis((DataRecord) dane.get(i)));
                }

            }
            
            // This data, tied to the NIP number, follows the usual pattern (option or new row).
            // Its stale entries are later deleted only among its own codes.
            if ((options.syncDaneZNip() == true || kontrId == null) && fieldSet.getDaneOpisoweZNIP() != null) {
                daneOpisoweZNIP = new ArrayList();
                DataRecordList dane = fieldSet.getDaneOpisoweZNIP();
                for (int i = 0; i < dane.size(); i++) {
                    daneOpisoweZNIP.add(new KontrOpis((DataRecord) dane.get(i)));
                }
            }
            // CRM parameters and segmentation data are prepared only when their options are on,
            // even for new rows.
            if (options.syncParamKontrahentaCRM() == true && fieldSet.getParamKontrahentaCRM() != null) {
                paramKontrahentaCRM = new ArrayList();
                DataRecordList dane = fieldSet.getParamKontrahentaCRM();
                for (int i = 0; i < dane.size(); i++) {
                    paramKontrahentaCRM.add(new KontrOpis((DataRecord) dane.get(i)));
                }
            }
            if (options.syncDaneSegmentacyjne() == true && fieldSet.getDaneSegmentacyjneZNIP() != null) {
                daneSegmentacyjneZNIP = new ArrayList();
                DataRecordList dane = fieldSet.getDaneSegmentacyjneZNIP();
                for (int i = 0; i < dane.size(); i++) {
                    daneSegmentacyjneZNIP.add(new KontrOpis((DataRecord) dane.get(i)));
                }
            }

            if ((options.syncBlokadaSprzedazy() == true || kontrId == null) && fieldSet.getBlokadaSprzedazy() != null) {
                stBlokadaSprzedazy = new KontrOpis();
                stBlokadaSprzedazy.setZnaczenie(AttributeKind.znkoBlokadaSprzedazy.getValue());
                stBlokadaSprzedazy.setTekst(fieldSet.getBlokadaSprzedazy());
            }

            // The three status-check dates pair with the taxpayer statuses read from
            // StatusyPodatnika below and share their sync options, so a status and its check date
            // are updated together.
            if ((options.syncStatusVat() == true || kontrId == null) && fieldSet.getDataSprStatusuVat() != null) {
                stCzynnyPodatnikDataVat = new KontrOpis();
                stCzynnyPodatnikDataVat.setZnaczenie(AttributeKind.znkoDataSprStatusuVat.getValue());
                stCzynnyPodatnikDataVat.setTekst(fieldSet.getDataSprStatusuVat());
            }

            if ((options.syncStatusUE() == true || kontrId == null) && fieldSet.getDataSprStatusuUE() != null) {
                stCzynnyPodatnikDataUE = new KontrOpis();
                stCzynnyPodatnikDataUE.setZnaczenie(AttributeKind.znkoDataSprStatusuUE.getValue());
                stCzynnyPodatnikDataUE.setTekst(fieldSet.getDataSprStatusuUE());
            }

            if ((options.syncStatusNonUE() == true || kontrId == null) && fieldSet.getDataSprStatusuNonUE() != null) {
                stCzynnyPodatnikDataNonUE = new KontrOpis();
                stCzynnyPodatnikDataNonUE.setZnaczenie(AttributeKind.znkoDataSprStatusuNonUE.getValue());
                stCzynnyPodatnikDataNonUE.setTekst(fieldSet.getDataSprStatusuNonUE());
            }

            if ((options.syncZobowDost() == true || kontrId == null) && fieldSet.getDomyslnieZobowDost() != null) {
                stDomyslnieZobowDost = new KontrOpis();
                stDomyslnieZobowDost.setZnaczenie(AttributeKind.znkoDomyslnieZobowDost.getValue());
                stDomyslnieZobowDost.setTekst(fieldSet.getDomyslnieZobowDost());
            }

            if ((options.syncZobowOdb() == true || kontrId == null) && fieldSet.getDomyslnieZobowOdb() != null) {
                stDomyslnieZobowOdb = new KontrOpis();
                stDomyslnieZobowOdb.setZnaczenie(AttributeKind.znkoDomyslnieZobowOdb.getValue());
                stDomyslnieZobowOdb.setTekst(fieldSet.getDomyslnieZobowOdb());
            }
            if ((options.syncPracownik() == true || kontrId == null) && fieldSet.getPracownik() != null) {
                stPracownik = new KontrOpis();
                stPracownik.setZnaczenie(AttributeKind.znkoPracownik.getValue());
                stPracownik.setTekst(fieldSet.getPracownik());
            }
            if ((options.syncPesel() == true || kontrId == null) && fieldSet.getPesel() != null) {
                stPesel = new KontrOpis();
                stPesel.setZnaczenie(AttributeKind.znkoPesel.getValue());
                stPesel.setTekst(fieldSet.getPesel());
            }
            if ((options.getPodmiotPowiazanyLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getPodmiotPowiazany() != null) {
                stPowiazanyPodmiot = new KontrOpis();
                stPowiazanyPodmiot.setZnaczenie(AttributeKind.znkoPodmiotPowiazany.getValue());
                stPowiazanyPodmiot.setTekst(fieldSet.getPodmiotPowiazany());
            }
           
            if ((options.getNrPRIORiNLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getNrPRIORiN() != null) {
                stNrPRIORiN = new KontrOpis();
                stNrPRIORiN.setZnaczenie(AttributeKind.znkoNrPRIORiN.getValue());
                stNrPRIORiN.setTekst(fieldSet.getNrPRIORiN());
            }
           
            if ((options.getOplataCukrowaLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getNaliczacOplateCukrowa() != null) {
                stNaliczacOplateCukrowa = new KontrOpis();
                stNaliczacOplateCukrowa.setZnaczenie(AttributeKind.znkoNaliczacOplateCukrowa.getValue());
                stNaliczacOplateCukrowa.setTekst(fieldSet.getNaliczacOplateCukrowa());
            }
           
            if ((options.getOplataOdMalpekLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getNaliczacOplateOdMalpek() != null) {
                stNaliczacOplateOdMalpek = new KontrOpis();
                stNaliczacOplateOdMalpek.setZnaczenie(AttributeKind.znkoNaliczacOplateOdMalpek.getValue());
                stNaliczacOplateOdMalpek.setTekst(fieldSet.getNaliczacOplateOdMalpek());
            }
            
            if ((options.getDostawcaSieciowyLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getDostawcaSieciowy() != null) {
                stDostawcaSieciowy = new KontrOpis();
                stDostawcaSieciowy.setZnaczenie(AttributeKind.znkoDostawcaSieciowy.getValue());
                stDostawcaSieciowy.setTekst(fieldSet.getDostawcaSieciowy());
            }
           
            // One location option controls the settlement period and both of its contract fields.
            // Each of the three is built separately, so the source can supply any subset.
            if (options.getOkresRozliczeniowyLocation() == SyncLocation.wCentrali || kontrId == null) {
                if (fieldSet.getOkresRozliczeniowy() != null) {
                    stOkresRozliczeniowy = new KontrOpis();
                    stOkresRozliczeniowy.setZnaczenie(AttributeKind.znkoOkresRozliczeniowy.getValue());
                    stOkresRozliczeniowy.setTekst(fieldSet.getOkresRozliczeniowy());
                }
                if (fieldSet.getNrUmowyOkresRoz() != null) {
                    stNrUmowyOkresRoz = new KontrOpis();
                    stNrUmowyOkresRoz.setZnaczenie(AttributeKind.znkoNrUmowyOkresRoz.getValue());
                    stNrUmowyOkresRoz.setTekst(fieldSet.getNrUmowyOkresRoz());
                }
                if (fieldSet.getDataUmowyOkresRozl() != null) {
                    stDataUmowyOkresRozl = new KontrOpis();
                    stDataUmowyOkresRozl.setZnaczenie(AttributeKind.znkoDataUmowyOkresRozl.getValue());
                    stDataUmowyOkresRozl.setTekst(fieldSet.getDataUmowyOkresRozl());
                }
            }
            
            if ((options.getNrEORILocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getNrEORI() != null) {
                stNrEORI = new KontrOpis();
                stNrEORI.setZnaczenie(AttributeKind.znkoNrEORI.getValue());
                stNrEORI.setTekst(fieldSet.getNrEORI());
            }
            
            if ((options.getGLNLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getGLN() != null) {
                stGLN = new KontrOpis();
                stGLN.setZnaczenie(AttributeKind.znkoGLN.getValue());
                stGLN.setTekst(fieldSet.getGLN());
            }
            if ((options.getBDOLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getBDO() != null) {
                stBDO = new KontrOpis();
                stBDO.setZnaczenie(AttributeKind.znkoBDO.getValue());
                stBDO.setTekst(fieldSet.getBDO());
            }
            if ((options.getWysylkaDoKSEFLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getWysylkaDoKSEF() != null) {
                stWysylkaDoKSEF = new KontrOpis();
                stWysylkaDoKSEF.setZnaczenie(AttributeKind.znkoWysylkaDoKSEF.getValue());
                stWysylkaDoKSEF.setTekst(fieldSet.getWysylkaDoKSEF());
            }
            if ((options.getRolaPodmiotuTrzeciegoLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getRolaPodmiotuTrzeciego() != null) {
                stRolaPodmiotuTrzeciego = new KontrOpis();
                stRolaPodmiotuTrzeciego.setZnaczenie(AttributeKind.znkoRolaPodmiotuTrzeciego.getValue());
                stRolaPodmiotuTrzeciego.setTekst(fieldSet.getRolaPodmiotuTrzeciego());
            }
            if ((options.getNrIDLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getNrID() != null) {
                stNrID = new KontrOpis();
                stNrID.setZnaczenie(AttributeKind.znkoNrID.getValue());
                stNrID.setTekst(fieldSet.getNrID());
            }
            
            if ((options.getIndeksKSEFLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getIndeksKSEF() != null) {
                stIndeksKSEF = new KontrOpis();
                stIndeksKSEF.setZnaczenie(AttributeKind.znkoIndeksKSEF.getValue());
                stIndeksKSEF.setTekst(fieldSet.getIndeksKSEF());
            }
            if ((options.getIdentyfikatorWewnZNipKSeFLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getIdentyfikatorWewnZNipKSeF() != null) {
                stIdentyfikatorWewnZNipKSeF = new KontrOpis();
                stIdentyfikatorWewnZNipKSeF.setZnaczenie(AttributeKind.znkoIdentyfikatorWewnZNipKSeF.getValue());
                stIdentyfikatorWewnZNipKSeF.setTekst(fieldSet.getIdentyfikatorWewnZNipKSeF());
            }
            if ((options.getIdWewnSklepuZNipKSeFLocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getIdWewnSklepuZNipKSeF() != null) {
                stIdWewnSklepuZNipKSeF = new KontrOpis();
                stIdWewnSklepuZNipKSeF.setZnaczenie(AttributeKind.znkoIdWewnSklepuZNipKSeF.getValue());
                stIdWewnSklepuZNipKSeF.setTekst(fieldSet.getIdWewnSklepuZNipKSeF());
            }
            if ((options.getCoWPoluIndeksKSeFZEDILocation() == SyncLocation.wCentrali || kontrId == null) && fieldSet.getCoWPoluIndeksKSeFZEDI() != null) {
                stCoWPoluIndeksKSeFZEDI = new KontrOpis();
                stCoWPoluIndeksKSeFZEDI.setZnaczenie(AttributeKind.znkoCoWPoluIndeksKSeFZEDI.getValue());
                stCoWPoluIndeksKSeFZEDI.setTekst(fieldSet.getCoWPoluIndeksKSeFZEDI());
            }
            // The business-activity flag and its check date share one location option, just as PKD
            // and the main PKD code do below.
            if (options.getDzialalnoscGospodarczaLocation() == SyncLocation.wCentrali || kontrId == null) {
                if (fieldSet.getDzialalnoscGospodarcza() != null) {
                    stDzialalnoscGospodarcza = new KontrOpis();
                    stDzialalnoscGospodarcza.setZnaczenie(AttributeKind.znkoDzialalnoscGospodarcza.getValue());
                    stDzialalnoscGospodarcza.setTekst(fieldSet.getDzialalnoscGospodarcza());
                }
                if (fieldSet.getDataSprDzialalnoscGospodarcza() != null) {
                    stDataSprDzialalnoscGospodarcza = new KontrOpis();
                    stDataSprDzialalnoscGospodarcza.setZnaczenie(AttributeKind.znkoDataSprDzialalnoscGospodarcza.getValue());
                    stDataSprDzialalnoscGospodarcza.setTekst(fieldSet.getDataSprDzialalnoscGospodarcza());
                }
            }
            
            if (options.getPKDLocation() == SyncLocation.wCentrali || kontrId == null) {
                if (fieldSet.getPKDGlowny() != null) {
                    stPKDGlowny = new KontrOpis();
                    stPKDGlowny.setZnaczenie(AttributeKind.znkoPKDGlowny.getValue());
                    stPKDGlowny.setTekst(fieldSet.getPKDGlowny());
                }
                if (fieldSet.getPKD() != null) {
                    stPKD = new KontrOpis();
                    stPKD.setZnaczenie(AttributeKind.znkoPKD.getValue());
                    stPKD.setTekst(fieldSet.getPKD());
                }                
            }
        
            // The payer list is built when either payer location is wCentrali, or for a new row.
            // Each entry is added only if the location for its own type is wCentrali. So for a new
            // row with both locations elsewhere, the list is empty but not null.
            if ((options.getPlatnicyDostawcyLocation() == SyncLocation.wCentrali 
                    || options.getPlatnicyOdbiorcyLocation() == SyncLocation.wCentrali 
                    || kontrId == null) 
                    && kontr.hasField("ListaPlatnikow") 
                    && kontr.get("ListaPlatnikow") != null) {
                platnicy = new ArrayList();
                DataRecordList dane = kontr.getList("ListaPlatnikow");
                for (int i = 0; i < dane.size(); i++) {
                    PlatnikEntry p = new PlatnikEntry((DataRecord) dane.get(i));
                    // The payer code is one type letter followed by a central customer id. For
                    // example, D125 splits into D and 125; if 125 maps to local id 40, the code
                    // becomes D40. A non-numeric tail makes parseInt throw, and the method fails
                    // with DbException.
                    String KodPlatnika = p.getKod().substring(0, 1);
                    Integer CDNKontrId = Integer.parseInt(p.getKod().substring(1));
                    if (KodPlatnika.equalsIgnoreCase("D") && options.getPlatnicyDostawcyLocation() == SyncLocation.wCentrali) {
                        Integer crmKontrId = Kontrahent.findIdByCentrKontrId(conn, CDNKontrId, false);
                        if (crmKontrId != null) {
                            p.setKod("D" + crmKontrId.toString());
                            platnicy.add(p);
                        }
                    } else {
                        if (KodPlatnika.equalsIgnoreCase("O") && options.getPlatnicyOdbiorcyLocation() == SyncLocation.wCentrali) {
                            Integer crmKontrId = Kontrahent.findIdByCentrKontrId(conn, CDNKontrId, false);
                            if (crmKontrId != null) {
                                p.setKod("O" + crmKontrId.toString());
                                platnicy.add(p);
                            }
                        }
                    }
                }
            }
            
            // Each status entry is matched against three Znaczenie values. If the source sends the
            // same kind twice, the later entry overwrites the earlier one, because each match
            // creates a new KontrOpis.
            if (fieldSet.getStatusyPodatnika() != null) {
                DataRecordList dane = fieldSet.getStatusyPodatnika();
                for (int i = 0; i < dane.size(); i++) {
                    DataRecord rr = (DataRecord) dane.get(i);
                    String tekst = rr.getString("Tekst");
                    int znaczenie = rr.getInteger("Znaczenie");

                    if (znaczenie == AttributeKind.znkoCzynnyPodatnikVat.getValue()) {
                        // czynny podatnik VAT
                        if (options.syncStatusVat() == true || kontrId == null) {
                            stCzynnyPodatnikVat = new KontrOpis();
                            stCzynnyPodatnikVat.setZnaczenie(znaczenie);
                            stCzynnyPodatnikVat.setTekst(tekst);
                        }
                    }
                    if (znaczenie == AttributeKind.znkoCzynnyPodatnikUE.getValue()) {
                        // czynny podatnik VAT UE
                        if (options.syncStatusUE() == true || kontrId == null) {
                            stCzynnyPodatnikUE = new KontrOpis();
                            stCzynnyPodatnikUE.setZnaczenie(znaczenie);
                            stCzynnyPodatnikUE.setTekst(tekst);
                        }
                    }
                    if (znaczenie == AttributeKind.znkoCzynnyPodatnikNonUE.getValue()) {
                        // czynny podatnik VAT nonUE
                        if (options.syncStatusNonUE() == true || kontrId == null) {
                            stCzynnyPodatnikNonUE = new KontrOpis();
                            stCzynnyPodatnikNonUE.setZnaczenie(znaczenie);
                            stCzynnyPodatnikNonUE.setTekst(tekst);
                        }
                    }
                }
            }

            // Each incoming bank account is matched to a local one by central KBKId, then by
            // account number. A null id after both lookups makes save insert a new row.
            ArrayList kontoKontr = new ArrayList();
            if (options.syncKontaBankowe() == true && BankAccountRecord.isSupported() == true && kontr.hasField("KontoBankoweKontr") && kontr.get("KontoBankoweKontr") != null) {
                DataRecordList dane = kontr.getList("KontoBankoweKontr");
                for (int i = 0; i < dane.size(); i++) {
                    DataRecord r = (DataRecord) dane.get(i);
                    BankAccountRecord a = new BankAccountRecord(r);
                    a.setId((Integer) null);

                    Integer ibKId = BankAccountRecord.findIdByCentrId(conn, a.getKBKId(), false);
                    if (ibKId == null) {
                        ibKId = BankAccountRecord.findIdByNumer(conn, a.getNumer(), false); // alternatywny klucz
                    }
                    a.setId(ibKId);

                    Integer bankId = null;
                    // The bank link is carried over only when banks are both supported and
                    // replicated. In every other case the BankId is set to null rather than kept
                    // from the source.
                    if (BankFeature.isSupported() == true && BankFeature.isReplicated() == true) {
                        if (r.get("BankId") != null) {
                            bankId = BankFeature.findIdByCentrId(conn, DbValues.toInt(r.get("BankId")), false);
                        }
                    }
                    a.setBankId(bankId);

                    Integer walutaId = null;
                    // The currency is mapped through WalutaLookup. A missing or unmapped WalId
                    // leaves walutaId null. The central KBKId is stored so the next import can
                    // find this row by central id.
                    if (r.get("WalId") != null) {
                        Integer walId = DbValues.toInt(r.get("WalId"));
                        walutaId = WalutaLookup.findIdByCentrId(conn, walId, false);
                    }
                    a.setWalId(walutaId);
                    a.setCentrKBKId(DbValues.toInt(r.get("KBKId")));
                    kontoKontr.add(a);
                }
            }

            // An explicit KodKraju overrides whatever country the merge or the new-row mapping
            // set. It is cleared first, so an unknown code leaves the customer with no country.
            // This step does not depend on any sync option.
            if (kontr.hasField("KodKraju") && Kontrahent.hasKraj()) {
                kontrLoj.setKrajId((Integer) null);
                CountryInfo c = CountryInfo.findByKod(conn, kontr.getString("KodKraju"), false);
                if (c != null) {
                    kontrLoj.setKrajId(c.getId());
                }
            }

            // Shop data is taken only when ic.changed is false, and only from the first Sklep
            // entry. A customer that is a shop is always marked as both receiver and supplier.
            if (kontr.hasField("Sklep") && ic.changed == false) {
                // tutaj obrobic kontrahenta jako sklep!
                DataRecordList sklepList = kontr.getList("Sklep");
                if (sklepList.size() > 0) {
                    DataRecord r = (DataRecord) sklepList.get(0);
                    shop = new Shop(r);
                    kontrLoj.setOdbiorca(1);
                    kontrLoj.setDostawca(1);
                }
            }

            OptionsBlob nowoPrzeczytaneOpcjeZCentrali = null;
            if (kontr.hasField("Opcje") && kontr.get("Opcje") != null) {
                nowoPrzeczytaneOpcjeZCentrali = new OptionsBlob(kontr.getString("Opcje"));
            }

            // For an existing row with syncOpcje on, the local options blob is kept and only its
            // enabled flag is copied from the source. A missing source blob sets the flag to
            // false. With syncOpcje off, the local blob is written back unchanged.
            if (kontrId != null) {
                if (options.syncOpcje() == true) {
                    // przeniesc opcje
                    if (sklepOptions == null) {
                        sklepOptions = new OptionsBlob();
                    }
                    if (nowoPrzeczytaneOpcjeZCentrali != null) {
                        sklepOptions.setWlaczone(nowoPrzeczytaneOpcjeZCentrali.isWlaczone());
                    } else {
                        sklepOptions.setWlaczone(false);
                    }
                }
            } else {
                // A new row takes the source blob as is. It may be null, and then the options step
                // in the save phase is skipped.
                sklepOptions = nowoPrzeczytaneOpcjeZCentrali;
            }
            // ustawic CentrKontrId
            kontrLoj.setCentrKontrId(DbValues.toInt(kontr.get("KontrId")));

            // Anonymisation applies only when the short name is non-empty. For Skrot ABC, both
            // Nazwa and NazwaPelna become Klient "ABC". Dropping the age and birth-date attributes
            // only stops them from being saved; local values already stored stay, because those
            // attributes have no delete branch.
            if (settings.isAnonimizacja() && kontrLoj.getSkrot().length() > 0) {
                // anonimizowac klienta
                stWiek = null;
                stDataUrodzenia = null;

                kontrLoj.setKontoBankowe("");
                kontrLoj.setTelefon("");
                kontrLoj.setEmail("");
                kontrLoj.setKrs("");
                kontrLoj.setNazwaBanku("");
                kontrLoj.setLimitKredytu(Money.ZERO);
                kontrLoj.setRabat(0);
                kontrLoj.setNazwaRejestrowa("");
                kontrLoj.setImie("");
                kontrLoj.setNazwisko("");
                kontrLoj.setNazwa("Klient \"" + kontrLoj.getSkrot() + "\"");
                kontrLoj.setWww("");
                kontrLoj.setNazwaPelna("Klient \"" + kontrLoj.getSkrot() + "\"");
                kontrLoj.setUwagi("");
                kontrLoj.setRegon("");
            }

            // The transaction starts only after every lookup, so any failure before this line
            // leaves nothing to roll back. The customer is saved first because every dependent row
            // below needs its id, which a new row gets only from this save.
            conn.beginTransaction();
            // zapisz kontrahenta
            kontrLoj.save(true, conn, false);

            // Attributes from age to NumerObcySklepu are saved when present and are never deleted
            // when absent.
            if (stWiek != null) {
                stWiek.setKontrId(kontrLoj.getId());
                stWiek.save(true, conn, false);
            }
            if (stDataUrodzenia != null) {
                stDataUrodzenia.setKontrId(kontrLoj.getId());
                stDataUrodzenia.save(true, conn, false);
            }
            if (stKartaMatka != null) {
                stKartaMatka.setKontrId(kontrLoj.getId());
                stKartaMatka.save(true, conn, false);
            }
            if (stNaszeKonto != null) {
                stNaszeKonto.setKontrId(kontrLoj.getId());
                stNaszeKonto.save(true, conn, false);
            }
            if (stPunktyPocz != null) {
                stPunktyPocz.setKontrId(kontrLoj.getId());
                stPunktyPocz.save(true, conn, false);
            }
            if (stNumerObcySklepu != null) {
                stNumerObcySklepu.setKontrId(kontrLoj.getId());
                stNumerObcySklepu.save(true, conn, false);
            }
            if (stNieReplikowacDoPOS != null) {
                stNieReplikowacDoPOS.setKontrId(kontrLoj.getId());
                stNieReplikowacDoPOS.save(true, conn, false);
            } else {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoNieReplikowacDoPOS.getValue(), false);
            }
            // From here on, a missing attribute is deleted only under the same condition that
            // allowed it to be built. So turning an option off leaves the local value alone, while
            // an option that is on mirrors a removal at the source.
            if (stDostPlatnik != null) {
                stDostPlatnik.setKontrId(kontrLoj.getId());
                stDostPlatnik.save(true, conn, false);
            } else if (options.getDostPlatnikLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDostPlatnik.getValue(), false);
            }
            if (stOdbPlatnik != null) {
                stOdbPlatnik.setKontrId(kontrLoj.getId());
                stOdbPlatnik.save(true, conn, false);
            } else if (options.getOdbPlatnikLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoOdbPlatnik.getValue(), false);
            }
            if (stPotwierdzenieWSAD != null) {
                stPotwierdzenieWSAD.setKontrId(kontrLoj.getId());
                stPotwierdzenieWSAD.save(true, conn, false);
            } else if (options.getPotwierdzenieWSADLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoPotwierdzenieWSAD.getValue(), false);
            }
            if (stRozliczacPelnyVATMPP != null) {
                stRozliczacPelnyVATMPP.setKontrId(kontrLoj.getId());
                stRozliczacPelnyVATMPP.save(true, conn, false);
            } else if (options.getRozliczacPelnyVATMPPLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoRozliczacPelnyVATMPP.getValue(), false);
            }
            if (stBlokadaSprzedazy != null) {
                stBlokadaSprzedazy.setKontrId(kontrLoj.getId());
                stBlokadaSprzedazy.save(true, conn, false);
            } else if (options.syncBlokadaSprzedazy() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoBlokadaSprzedazy.getValue(), false);
            }
            if (stCzynnyPodatnikVat != null) {
                stCzynnyPodatnikVat.setKontrId(kontrLoj.getId());
                stCzynnyPodatnikVat.save(true, conn, false);
            } else if (options.syncStatusVat() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoCzynnyPodatnikVat.getValue(), false);
            }
            if (stCzynnyPodatnikUE != null) {
                stCzynnyPodatnikUE.setKontrId(kontrLoj.getId());
                stCzynnyPodatnikUE.save(true, conn, false);
            } else if (options.syncStatusUE() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoCzynnyPodatnikUE.getValue(), false);
            }
            if (stCzynnyPodatnikNonUE != null) {
                stCzynnyPodatnikNonUE.setKontrId(kontrLoj.getId());
                stCzynnyPodatnikNonUE.save(true, conn, false);
            } else if (options.syncStatusNonUE() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoCzynnyPodatnikNonUE.getValue(), false);
            }
            // Attributes that are always replicated are deleted when absent, with no option check,
            // so the local value always matches the source.
            if (stNrSeryjnyCentraliMM != null) {
                stNrSeryjnyCentraliMM.setKontrId(kontrLoj.getId());
                stNrSeryjnyCentraliMM.save(true, conn, false);
            } else {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoNrSeryjnyCentraliMM.getValue(), false);
            }
            if (stCentralnyIdentyfikatorFlotowy != null) {
                stCentralnyIdentyfikatorFlotowy.setKontrId(kontrLoj.getId());
                stCentralnyIdentyfikatorFlotowy.save(true, conn, false);
            } else {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoCentralnyIdentyfikatorFlotowy.getValue(), false);
            }
            if (stCzynnyPodatnikDataVat != null) {
                stCzynnyPodatnikDataVat.setKontrId(kontrLoj.getId());
                stCzynnyPodatnikDataVat.save(true, conn, false);
            } else if (options.syncStatusVat() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDataSprStatusuVat.getValue(), false);
            }
            if (stCzynnyPodatnikDataUE != null) {
                stCzynnyPodatnikDataUE.setKontrId(kontrLoj.getId());
                stCzynnyPodatnikDataUE.save(true, conn, false);
            } else if (options.syncStatusUE() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDataSprStatusuUE.getValue(), false);
            }
            if (stCzynnyPodatnikDataNonUE != null) {
                stCzynnyPodatnikDataNonUE.setKontrId(kontrLoj.getId());
                stCzynnyPodatnikDataNonUE.save(true, conn, false);
            } else if (options.syncStatusNonUE() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDataSprStatusuNonUE.getValue(), false);
            }
            if (stDomyslnieZobowDost != null) {
                stDomyslnieZobowDost.setKontrId(kontrLoj.getId());
                stDomyslnieZobowDost.save(true, conn, false);
            } else if (options.syncZobowDost() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDomyslnieZobowDost.getValue(), false);
            }
            if (stDomyslnieZobowOdb != null) {
                stDomyslnieZobowOdb.setKontrId(kontrLoj.getId());
                stDomyslnieZobowOdb.save(true, conn, false);
            } else if (options.syncZobowOdb() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDomyslnieZobowOdb.getValue(), false);
            }
            if (stPracownik != null) {
                stPracownik.setKontrId(kontrLoj.getId());
                stPracownik.save(true, conn, false);
            } else if (options.syncPracownik() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoPracownik.getValue(), false);
            }
            if (stPesel != null) {
                stPesel.setKontrId(kontrLoj.getId());
                stPesel.save(true, conn, false);
            } else if (options.syncPesel() == true || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoPesel.getValue(), false);
            }
            if (stPowiazanyPodmiot != null) {
                stPowiazanyPodmiot.setKontrId(kontrLoj.getId());
                stPowiazanyPodmiot.save(true, conn, false);
            } else if (options.getPodmiotPowiazanyLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoPodmiotPowiazany.getValue(), false);
            }
            if (stNrPRIORiN != null) {
                stNrPRIORiN.setKontrId(kontrLoj.getId());
                stNrPRIORiN.save(true, conn, false);
            } else if (options.getNrPRIORiNLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoNrPRIORiN.getValue(), false);
            }
            if (stNaliczacOplateCukrowa != null) {
                stNaliczacOplateCukrowa.setKontrId(kontrLoj.getId());
                stNaliczacOplateCukrowa.save(true, conn, false);
            } else if (options.getOplataCukrowaLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoNaliczacOplateCukrowa.getValue(), false);
            }
            if (stNaliczacOplateOdMalpek != null) {
                stNaliczacOplateOdMalpek.setKontrId(kontrLoj.getId());
                stNaliczacOplateOdMalpek.save(true, conn, false);
            } else if (options.getOplataOdMalpekLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoNaliczacOplateOdMalpek.getValue(), false);
            }
            if (stDostawcaSieciowy != null) {
                stDostawcaSieciowy.setKontrId(kontrLoj.getId());
                stDostawcaSieciowy.save(true, conn, false);
            } else if (options.getDostawcaSieciowyLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDostawcaSieciowy.getValue(), false);
            }
            if (stOkresRozliczeniowy != null) {
                stOkresRozliczeniowy.setKontrId(kontrLoj.getId());
                stOkresRozliczeniowy.save(true, conn, false);
            } else if (options.getOkresRozliczeniowyLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoOkresRozliczeniowy.getValue(), false);
            }
            if (stNrUmowyOkresRoz != null) {
                stNrUmowyOkresRoz.setKontrId(kontrLoj.getId());
                stNrUmowyOkresRoz.save(true, conn, false);
            } else if (options.getOkresRozliczeniowyLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoNrUmowyOkresRoz.getValue(), false);
            }
            if (stDataUmowyOkresRozl != null) {
                stDataUmowyOkresRozl.setKontrId(kontrLoj.getId());
                stDataUmowyOkresRozl.save(true, conn, false);
            } else if (options.getOkresRozliczeniowyLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDataUmowyOkresRozl.getValue(), false);
            }
            if (stNrEORI != null) {
                stNrEORI.setKontrId(kontrLoj.getId());
                stNrEORI.save(true, conn, false);
            } else if (options.getNrEORILocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoNrEORI.getValue(), false);
            }
            if (stGLN != null) {
                stGLN.setKontrId(kontrLoj.getId());
                stGLN.save(true, conn, false);
            } else if (options.getGLNLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoGLN.getValue(), false);
            }
            if (stBDO != null) {
                stBDO.setKontrId(kontrLoj.getId());
                stBDO.save(true, conn, false);
            } else if (options.getBDOLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoBDO.getValue(), false);
            }
            if (stWysylkaDoKSEF != null) {
                stWysylkaDoKSEF.setKontrId(kontrLoj.getId());
                stWysylkaDoKSEF.save(true, conn, false);
            } else if (options.getWysylkaDoKSEFLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoWysylkaDoKSEF.getValue(), false);
            }
            if (stRolaPodmiotuTrzeciego != null) {
                stRolaPodmiotuTrzeciego.setKontrId(kontrLoj.getId());
                stRolaPodmiotuTrzeciego.save(true, conn, false);
            } else if (options.getRolaPodmiotuTrzeciegoLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoRolaPodmiotuTrzeciego.getValue(), false);
            }
            if (stNrID != null) {
                stNrID.setKontrId(kontrLoj.getId());
                stNrID.save(true, conn, false);
            } else if (options.getNrIDLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoNrID.getValue(), false);
            }
            if (stIndeksKSEF != null) {
                stIndeksKSEF.setKontrId(kontrLoj.getId());
                stIndeksKSEF.save(true, conn, false);
            } else if (options.getIndeksKSEFLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoIndeksKSEF.getValue(), false);
            }
            if (stIdentyfikatorWewnZNipKSeF != null) {
                stIdentyfikatorWewnZNipKSeF.setKontrId(kontrLoj.getId());
                stIdentyfikatorWewnZNipKSeF.save(true, conn, false);
            } else if (options.getIdentyfikatorWewnZNipKSeFLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoIdentyfikatorWewnZNipKSeF.getValue(), false);
            }
            if (stIdWewnSklepuZNipKSeF != null) {
                stIdWewnSklepuZNipKSeF.setKontrId(kontrLoj.getId());
                stIdWewnSklepuZNipKSeF.save(true, conn, false);
            } else if (options.getIdWewnSklepuZNipKSeFLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoIdWewnSklepuZNipKSeF.getValue(), false);
            }
            if (stCoWPoluIndeksKSeFZEDI != null) {
                stCoWPoluIndeksKSeFZEDI.setKontrId(kontrLoj.getId());
                stCoWPoluIndeksKSeFZEDI.save(true, conn, false);
            } else if (options.getCoWPoluIndeksKSeFZEDILocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoCoWPoluIndeksKSeFZEDI.getValue(), false);
            }
            if (stDzialalnoscGospodarcza != null) {
                stDzialalnoscGospodarcza.setKontrId(kontrLoj.getId());
                stDzialalnoscGospodarcza.save(true, conn, false);
            } else if (options.getDzialalnoscGospodarczaLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDzialalnoscGospodarcza.getValue(), false);
            }
            if (stDataSprDzialalnoscGospodarcza != null) {
                stDataSprDzialalnoscGospodarcza.setKontrId(kontrLoj.getId());
                stDataSprDzialalnoscGospodarcza.save(true, conn, false);
            } else if (options.getDzialalnoscGospodarczaLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoDataSprDzialalnoscGospodarcza.getValue(), false);
            }
            if (stPKD != null) {
                stPKD.setKontrId(kontrLoj.getId());
                stPKD.save(true, conn, false);
            } else if (options.getPKDLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoPKD.getValue(), false);
            }
            if (stPKDGlowny != null) {
                stPKDGlowny.setKontrId(kontrLoj.getId());
                stPKDGlowny.save(true, conn, false);
            } else if (options.getPKDLocation() == SyncLocation.wCentrali || kontrId == null) {
                KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoPKDGlowny.getValue(), false);
            }

            // Reconciles payers. The existing payers are loaded into a map (the 1096 argument is
            // passed through as is), every imported payer is saved and its key removed from the
            // map, and leftovers are deleted only when the location for their type is wCentrali.
            // For example, local D40 and O41 with only D40 imported and only the supplier location
            // central: D40 is saved and O41 is kept.
            if (platnicy != null) {
                HashMap platnicyCRMHash = PlatnikEntry.mapByKontrahent(conn, kontrLoj.getId(), 1096, false);
                for (int i = 0; i < platnicy.size(); i++) {
                    PlatnikEntry pe = (PlatnikEntry) platnicy.get(i);
                    pe.setKontrId(kontrLoj.getId());
                    pe.save(true, conn, false);
                    platnicyCRMHash.remove(pe.getKey());
                }
                for (String k : (Set<String>) platnicyCRMHash.keySet()) {
                    PlatnikEntry pe = (PlatnikEntry) platnicyCRMHash.get(k);
                    String KodPlatnika = pe.getKod().substring(0, 1);
                    if (KodPlatnika.equalsIgnoreCase("D") && options.getPlatnicyDostawcyLocation() == SyncLocation.wCentrali) {
                        PlatnikEntry.delete(conn, pe.getKontrId(), pe.getTyp(), pe.getKod(), false);
                    } else if (KodPlatnika.equalsIgnoreCase("O") && options.getPlatnicyOdbiorcyLocation() == SyncLocation.wCentrali) {
                        PlatnikEntry.delete(conn, pe.getKontrId(), pe.getTyp(), pe.getKod(), false);
                    }
                }
            }
            if (daneOpisowe != null) {

                // The same replace pattern is used for the descriptive, CDN, NIP, CRM and
                // segmentation groups. The query collects the existing Znaczenie codes of this
                // group, each imported entry is saved and its code removed, and whatever remains
                // is deleted. For example, existing 63, 64 and 70 with 63 and 65 imported saves 63
                // and 65 and deletes 64 and 70. Codes outside the listed set are never deleted
                // here.
                String sql = "select * from KontrOpis where Znaczenie in (63,64,65,66,67,68,69,70,71,72,73,74,75,76,77) and KontrId =" + kontrLoj.getId().toString();
                HashSet cdnSet = new HashSet();
                ResultCursor rc = DbUtil.openCursor(conn, sql, DbUtil.newParams(), (QueryOptions) null, false);
                while (rc.next()) {
                    DataRecord r = rc.current();
                    cdnSet.add(r.getInteger("Znaczenie"));
                }
                rc.close();
                for (int i = 0; i < daneOpisowe.size(); i++) {
                    KontrOpis st = (KontrOpis) daneOpisowe.get(i);
                    st.setKontrId(kontrLoj.getId());
                    st.save(true, conn, false);
                    cdnSet.remove(st.getZnaczenie());
                }
                Iterator it = cdnSet.iterator();
                while (it.hasNext()) {
                    Integer p = (Integer) it.next();
                    KontrOpis.delete(conn, kontrLoj.getId(), p, false);
                }

            }

            if (BankAccountRecord.isSupported() == true) {
                // KontoBankoweKontr
                Integer domyslneKonto = null;
                // Saves the prepared bank accounts. If several have a non-zero Domyslne, the last
                // one in the list becomes the default.
                for (int i = 0; i < kontoKontr.size(); i++) {
                    BankAccountRecord mp = null;
                    BankAccountRecord ba = (BankAccountRecord) kontoKontr.get(i);
                    ba.setKontrId(kontrLoj.getId());
                    // When the linked account's central id has no local row yet, the account is
                    // cloned before the link is set to null. The clone therefore still carries the
                    // central link, and after the save it gets the local KBKId and is queued in
                    // ic.pending.
                    if (ba.getPowiazaneCentrId() != null) {
                        Integer bankId = BankAccountRecord.findIdByCentrId(conn, ba.getPowiazaneCentrId(), false);
                        if (bankId == null) {
                            mp = (BankAccountRecord) ba.clone();
                        }
                        ba.setPowiazaneId(bankId);
                    }
                    ba.save(true, conn, false);
                    if (mp != null) {
                        mp.setId(ba.getKBKId());
                        ic.pending.add(mp);
                    }

                    if (ba.getDomyslne() != null && ba.getDomyslne() != 0) {
                        domyslneKonto = ba.getKBKId();
                    }
                }
                if (domyslneKonto != null) {
                    BankAccountRecord.setDomyslneKonto(conn, kontrLoj.getId(), domyslneKonto, false);
                }
            }
            // KthTypOs
            if (kthTypOsRecords != null) {

                // Only roles with a central id (CentrTypOsId not null) are candidates for
                // deletion, so roles created locally survive the reconciliation.
                String sql = "select k.* from KthTypOs k join TypOs t on (k.TypOsId=t.TypOsId) where t.CentrTypOsId is not null and KontrId =" + kontrLoj.getId().toString();
                HashSet cdnSet = new HashSet();
                ResultCursor rc = DbUtil.openCursor(conn, sql, DbUtil.newParams(), (QueryOptions) null, false);
                while (rc.next()) {
                    DataRecord r = rc.current();
                    cdnSet.add(r.getInteger("TypOsId"));
                }
                rc.close();
                for (int i = 0; i < kthTypOsRecords.size(); i++) {
                    KthTypOs st = (KthTypOs) kthTypOsRecords.get(i);
                    st.setKontrId(kontrLoj.getId());
                    st.save(true, conn, false);
                    cdnSet.remove(st.getTypOsId());
                }
                Iterator it = cdnSet.iterator();
                while (it.hasNext()) {
                    Integer p = (Integer) it.next();
                    KthTypOs.delete(conn, kontrLoj.getId(), p, false);
                }

            }
            // KthWartosc
            if (options.getKthWartoscLocation() == SyncLocation.wCentrali) {
                if (kthWartoscRecords != null) {

                    // Parameter values are reconciled only for definitions with a central id, and
                    // only when the location is wCentrali. This matches the condition under which
                    // kthWartoscRecords was built.
                    String sql = "select k.* from KthWartosc k join KthParWartosc t on (k.KPWId=t.KPWId) where t.CentrKPWId is not null and KontrId =" + kontrLoj.getId().toString();
                    HashSet cdnSet = new HashSet();
                    ResultCursor rc = DbUtil.openCursor(conn, sql, DbUtil.newParams(), (QueryOptions) null, false);
                    while (rc.next()) {
                        DataRecord r = rc.current();
                        cdnSet.add(r.getInteger("KPWId"));
                    }
                    rc.close();
                    for (int i = 0; i < kthWartoscRecords.size(); i++) {
                        KthWartosc st = (KthWartosc) kthWartoscRecords.get(i);
                        st.setKontrId(kontrLoj.getId());
                        st.save(true, conn, false);
                        cdnSet.remove(st.getKPWId());
                    }
                    Iterator it = cdnSet.iterator();
                    while (it.hasNext()) {
                        Integer p = (Integer) it.next();
                        KthWartosc.delete(conn, kontrLoj.getId(), p, false);
                    }

                }
            }
            if (opisKontrahentaCDN != null) {

                // This group covers Znaczenie 61 and 62 plus the whole range from 8000 to 9999.
                // Any stored code in that range that the import does not resend is deleted.
                String sql = "select * from KontrOpis where (Znaczenie in (61,62) or (Znaczenie>=8000 and Znaczenie<=9999)) and KontrId =" + kontrLoj.getId().toString();
                HashSet cdnSet = new HashSet();
                ResultCursor rc = DbUtil.openCursor(conn, sql, DbUtil.newParams(), (QueryOptions) null, false);
                while (rc.next()) {
                    DataRecord r = rc.current();
                    cdnSet.add(r.getInteger("Znaczenie"));
                }
                rc.close();
                for (int i = 0; i < opisKontrahentaCDN.size(); i++) {
                    KontrOpis st = (KontrOpis) opisKontrahentaCDN.get(i);
                    st.setKontrId(kontrLoj.getId());
                    st.save(true, conn, false);
                    cdnSet.remove(st.getZnaczenie());
                }
                Iterator it = cdnSet.iterator();
                while (it.hasNext()) {
                    Integer p = (Integer) it.next();
                    KontrOpis.delete(conn, kontrLoj.getId(), p, false);
                }

            }
            if (daneOpisoweZNIP != null) {

                String sql = "select * from KontrOpis where Znaczenie in (115,116,117) and KontrId =" + kontrLoj.getId().toString();
                HashSet cdnSet = new HashSet();
                ResultCursor rc = DbUtil.openCursor(conn, sql, DbUtil.newParams(), (QueryOptions) null, false);
                while (rc.next()) {
                    DataRecord r = rc.current();
                    cdnSet.add(r.getInteger("Znaczenie"));
                }
                rc.close();
                for (int i = 0; i < daneOpisoweZNIP.size(); i++) {
                    KontrOpis st = (KontrOpis) daneOpisoweZNIP.get(i);
                    st.setKontrId(kontrLoj.getId());
                    st.save(true, conn, false);
                    cdnSet.remove(st.getZnaczenie());
                }
                Iterator it = cdnSet.iterator();
                while (it.hasNext()) {
                    Integer p = (Integer) it.next();
                    KontrOpis.delete(conn, kontrLoj.getId(), p, false);
                }

            }

            if (paramKontrahentaCRM != null) {

                String sql = "select * from KontrOpis where Znaczenie in (1,2,3,4) and KontrId =" + kontrLoj.getId().toString();
                HashSet cdnSet = new HashSet();
                ResultCursor rc = DbUtil.openCursor(conn, sql, DbUtil.newParams(), (QueryOptions) null, false);
                while (rc.next()) {
                    DataRecord r = rc.current();
                    cdnSet.add(r.getInteger("Znaczenie"));
                }
                rc.close();
                for (int i = 0; i < paramKontrahentaCRM.size(); i++) {
                    KontrOpis st = (KontrOpis) paramKontrahentaCRM.get(i);
                    st.setKontrId(kontrLoj.getId());
                    st.save(true, conn, false);
                    cdnSet.remove(st.getZnaczenie());
                }
                Iterator it = cdnSet.iterator();
                while (it.hasNext()) {
                    Integer p = (Integer) it.next();
                    KontrOpis.delete(conn, kontrLoj.getId(), p, false);
                }

            }

            if (daneSegmentacyjneZNIP != null) {

                String sql = "select * from KontrOpis where Znaczenie in (106,107,108,109,157,158,159,160,161) and KontrId =" + kontrLoj.getId().toString();
                HashSet cdnSet = new HashSet();
                ResultCursor rc = DbUtil.openCursor(conn, sql, DbUtil.newParams(), (QueryOptions) null, false);
                while (rc.next()) {
                    DataRecord r = rc.current();
                    cdnSet.add(r.getInteger("Znaczenie"));
                }
                rc.close();
                for (int i = 0; i < daneSegmentacyjneZNIP.size(); i++) {
                    KontrOpis st = (KontrOpis) daneSegmentacyjneZNIP.get(i);
                    st.setKontrId(kontrLoj.getId());
                    st.save(true, conn, false);
                    cdnSet.remove(st.getZnaczenie());
                }
                Iterator it = cdnSet.iterator();
                while (it.hasNext()) {
                    Integer p = (Integer) it.next();
                    KontrOpis.delete(conn, kontrLoj.getId(), p, false);
                }

            }

            // The shop row is linked to the customer. It reuses the id of an existing shop for
            // this customer, so save updates that shop instead of inserting a second one.
            if (shop != null) {
                shop.setKontrId(kontrLoj.getId());
                shop.setId((Integer) null);
                // sprawdzic jak istnieje bo co wtedy z opcjami
                Shop istniejacySklep = Shop.loadByKontrahent(conn, kontrLoj.getId(), false);
                if (istniejacySklep != null) {
                    shop.setId(istniejacySklep.getId());
                }

                shop.save(true, conn, false);
            }

            // A non-empty options blob is written as the znkoOpcje attribute, and an empty one
            // deletes it. A null blob leaves the stored options untouched.
            if (sklepOptions != null) {
                if (sklepOptions.isEmpty() == false) {
                    KontrOpis stNb = new KontrOpis();
                    stNb.setKontrId(kontrLoj.getId());
                    stNb.setZnaczenie(AttributeKind.znkoOpcje.getValue());
                    stNb.setTekst(sklepOptions.asText());
                    stNb.save(true, conn, false);
                } else {
                    KontrOpis.delete(conn, kontrLoj.getId(), AttributeKind.znkoOpcje.getValue(), false);
                }
            }

            // History is recorded only for existing rows, and only when an options blob is
            // present. The attributes are reloaded inside the still-open transaction, so the after
            // state includes every save and delete above.
            if (CustomerHistory.isSupported() && kontrahentWPCM != null && sklepOptions != null) {
                ZnkoFieldSet fsnowa = new ZnkoFieldSet(KontrOpis.loadAll(conn, kontrLoj.getId(), false));
                CustomerHistory.recordChange(conn, kontrahentWPCM, fsWPCM, kontrLoj, fsnowa, false);
            }
           
            // Everything from the customer save onward commits together. Any exception before this
            // line rolls the whole set back.
            conn.commit();

            return kontrLoj;

        } catch (DbException ex) {
            // Both catch blocks roll back an open transaction and rethrow as DbException. The
            // early null returns need no rollback, because they happen before beginTransaction.
            if (conn != null && conn.isInTransaction()) {
                conn.rollback();
            }
            throw new DbException(ex.getMessage(), ex);
        } catch (Throwable ex) {
            if (conn != null && conn.isInTransaction()) {
                conn.rollback();
            }
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Copies fields from delta onto kontr, each group guarded by its ImportOptions flag, and
     * modifies kontr in place without saving it. Address parts and the phone inside the contact
     * string are changed on parsed copies and formatted back at the end. The card fields depend on
     * the short-name comparison.
     */
    static void mergeKontrahent(Kontrahent kontr,
            Kontrahent delta,
            ImportOptions options,
            boolean flagaCzynnyVAT_NON_UE,
            boolean stNieReplikowacDoPOS_wPCMCentrali,
            YesNoOption2 wCDN,
            ImportContext ic
    ) {
        boolean zaadresowac = false;
        // Both addresses are parsed up front. pa2, built from the local data, is the one that gets
        // modified and formatted into the final address.
        PostalAddress pa1 = Kontrahent.parseAdres(delta.getAdresDane());
        PostalAddress pa2 = Kontrahent.parseAdres(kontr.getAdresDane());
        
        ContactInfo ci1 = Kontrahent.parseKontakt(delta.getKontaktDane());
        ContactInfo ci2 = Kontrahent.parseKontakt(kontr.getKontaktDane());

        if (options.syncNazwa()) {
            kontr.setNazwa(delta.getNazwa());
        }
        if (options.syncImieNazwisko()) {
            kontr.setImie(delta.getImie());
            kontr.setNazwisko(delta.getNazwisko());
        }
        if (options.syncNazwaPelna()) {
            kontr.setNazwaPelna(delta.getNazwaPelna());
        }
        if (options.syncDaneZNip()) {
            kontr.setRegon(delta.getRegon());
            kontr.setKrs(delta.getKrs());
            kontr.setNazwaRejestrowa(delta.getNazwaRejestrowa());
            kontr.setDataRejestracji(delta.getDataRejestracji());
            kontr.setFormaPrawna(delta.getFormaPrawna());
            kontr.setStatusZNip(delta.getStatusZNip());
        }
        if (options.syncUwagi()) {
            kontr.setUwagi(delta.getUwagi());
        }
        if (options.syncEmail()) {
            kontr.setEmail(delta.getEmail());
        }
        if (options.syncTelefon()) {
            kontr.setTelefon(delta.getTelefon());
        }
        if (options.syncKontaBankowe()) {
            kontr.setKontoBankowe(delta.getKontoBankowe());
            kontr.setNazwaBanku(delta.getNazwaBanku());
        }
        if (options.syncWww()) {
            kontr.setWww(delta.getWww());
        }
        if (options.syncFax()) {
            kontr.setFax(delta.getFax());
        }
        if (options.syncGrupa()) {
            kontr.setGrupaId(delta.getGrupaId());
        }
        if (options.syncOsobaKontaktowa()) {
            kontr.setOsobaKontaktowa(delta.getOsobaKontaktowa());
        }
        if (options.syncFormaPlatnosci()) {
            kontr.setFormaPlatnosci(delta.getFormaPlatnosci());
        }
        // Copying Aktywny here lets an update deactivate a local row. New rows with Aktywny 0 are
        // rejected earlier in saveKontrahent.
        if (options.syncAktywny()) {
            kontr.setAktywny(delta.getAktywny());
        }
        if (options.syncOdbiorca()) {
            kontr.setOdbiorca(delta.getOdbiorca());
        }
        if (options.syncProducent()) {
            kontr.setProducent(delta.getProducent());
        }
        if (options.syncKategoria()) {
            kontr.setKategoriaId(delta.getKategoriaId());
        }
        if (options.syncAdres()) {
            kontr.setAdres(delta.getAdres());
        }
        if (options.syncNip()) {
            kontr.setNip(delta.getNip());
        }
        if (options.syncRodzaj()) {
            kontr.setRodzaj(delta.getRodzaj());
        }
        if (options.syncDostawca()) {
            kontr.setDostawca(delta.getDostawca());
        }
        if (options.syncNieReplikowacDoPOS() == true || stNieReplikowacDoPOS_wPCMCentrali) {
            kontr.setNieReplikowacDoPOS(delta.getNieReplikowacDoPOS());
        }
        if (options.syncCenaPoziom()) {
            kontr.setCenaPoziom(delta.getCenaPoziom());
        }
        if (options.syncKontakt()) {
            kontr.setKontakt(delta.getKontakt());
        }
        if (options.syncLimitKredytu()) {
            kontr.setLimitKredytu(delta.getLimitKredytu());
        }
        if (options.syncRabat()) {
            kontr.setRabat(delta.getRabat());
        }
        // The country is cleared before the lookup, so a central country id with no local match
        // leaves the customer with no country rather than the old one.
        if (options.syncKraj() && wCDN != YesNoOption2.Nie) {
            kontr.setKrajId((Integer) null);
            if (delta.getCentrKrajId() != null) {
                CountryInfo ci = (CountryInfo) ic.lookup.get(delta.getCentrKrajId());
                if (ci != null) {
                    kontr.setKrajId(ci.getId());
                }
            }
        }
        if (options.syncUlica()) {
            pa2.setUlica(pa1.getUlica());
            zaadresowac = true;
        }
        // The house number follows the dual-shop flag rather than an ImportOptions flag.
        if (flagaCzynnyVAT_NON_UE == true) {
            pa2.setNrDomu(pa1.getNrDomu());
            zaadresowac = true;
        }
        if (options.syncMiasto()) {
            pa2.setMiasto(pa1.getMiasto());
            zaadresowac = true;
        }
        if (options.syncKodPocztowy()) {
            pa2.setKodPocztowy(pa1.getKodPocztowy());
            zaadresowac = true;
        }
        if (options.syncPoczta()) {
            pa2.setPoczta(pa1.getPoczta());
            zaadresowac = true;
        }
        if (options.syncWojewodztwo()) {
            pa2.setWojewodztwo(pa1.getWojewodztwo());
            zaadresowac = true;
        }

        // Decides whether the card fields may be copied. With delta ABC and an empty local short
        // name, the short name is set to ABC. With local abc and syncSkrot off, the
        // case-insensitive match still allows card copying. With local XYZ it does not. An empty
        // incoming short name blocks it entirely.
        String noweSkrocone = delta.getSkrot().trim();
        boolean zmienioneSkrocone = false;
        if (noweSkrocone.length() > 0) {
            if (options.syncSkrot() || kontr.getSkrot().trim().length() == 0) {
                // zmienic skrocona
                zmienioneSkrocone = true;
                kontr.setSkrot(noweSkrocone);
            } else {
                zmienioneSkrocone = noweSkrocone.equalsIgnoreCase(kontr.getSkrot().trim());
            }
        }

        if (zmienioneSkrocone) {
            if (options.syncKodKarty()) {
                kontr.setKodKarty(delta.getKodKarty());
            }
            if (options.syncWaznoscKarty()) {
                kontr.setWaznoscKarty(delta.getWaznoscKarty());
            }
            if (options.syncRabatKarty()) {
                kontr.setRabatKarty(delta.getRabatKarty());
            }
        }

        // When the phone is synced but the whole contact is not, the contact string is rebuilt
        // from the incoming phone and the current email. That email may already have been replaced
        // by the email sync above.
        if (options.syncTelefon() && !options.syncKontakt()) {
            ci2.setTelefon(ci1.getTelefon());
            kontr.setKontakt(Kontrahent.formatKontakt(ci2.getTelefon(), kontr.getEmail()));
        }

        // The address is formatted from pa2 last, so any address-part option overrides a full
        // address copied by syncAdres earlier in this method.
        if (zaadresowac) {
            kontr.setAdres(Kontrahent.formatAdres(pa2));
        }

    }

    /**
     * Stores a customer exactly as a shop sent it, under the shop-side id SklepKontrId. All
     * attributes and roles are saved with shop-side ids, and no lookup or deletion of stale rows
     * takes place. The shop row is added only when sklepMP is not null. Returns the saved
     * customer.
     */
    static Kontrahent importSklepKontrahent(ConnectionFactory connectionFactory, DataRecord kontrMP, DataRecord sklepMP) throws DbException, DataAccessException {
        DbConnection conn = null;
        try {
            conn = connectionFactory.getConnection();
            // This values are from shop
            Kontrahent k = new Kontrahent(kontrMP);
            k.setId(DbValues.toInt(kontrMP.get("SklepKontrId")));
            conn.beginTransaction();
            k.save(true, conn, false);
            if (kontrMP.hasField("KontrOpis")) {
                DataRecordList dane = kontrMP.getList("KontrOpis");
                for (int i = 0; i < dane.size(); i++) {
                    KontrOpis st = new KontrOpis((DataRecord) dane.get(i));
                    st.setKontrId(k.getId());
                    st.save(true, conn, false);
                }
            }
            if (KthTypOs.isSupported() && kontrMP.hasField("KthTypOs") && kontrMP.get("KthTypOs") != null) {

                DataRecordList dbccl = kontrMP.getList("KthTypOs");
                for (int i = 0; i < dbccl.size(); i++) {

                    DataRecord cardRow = (DataRecord) dbccl.get(i);
                    KthTypOs cardRecord = new KthTypOs(cardRow);

                    // The role is saved under the shop-side TypOsId (SklepTypOsId) without
                    // translation, in contrast to the central-id mapping in saveKontrahent.
                    cardRecord.setTypOsId(DbValues.toInt(cardRow.get("SklepTypOsId")));
                    cardRecord.setKontrId(k.getId());
                    cardRecord.save(true, conn, false);
                }
            }
            if (sklepMP != null) {
                Shop shop = new Shop(sklepMP);
                shop.setKontrId(k.getId());
                shop.save(true, conn, false);
            }

            conn.commit();

            return k;
        } catch (Throwable ex) {
            if (conn != null && conn.isInTransaction()) {
                conn.rollback();
            }
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Imports one loyalty account. It finds the local customer by central id, then the local
     * account by central id, then by any card code, then as the customer's first account. The
     * account is saved with its cards and links, and accounts of other local customers mapped to
     * the same central id are deactivated. It returns null when the customer is unknown, when a
     * blocked account meets inactive data, or when a new account would be inactive.
     */
    static Account importKonto(ConnectionFactory connectionFactory, DataRecord kontoMP, ImportOptions options, ReplicationSettings settings, ImportContext ic) throws DbException, DataAccessException {
        DbConnection conn = null;
        Account nowyKonto = null;
        int kontrahentAktywny = kontoMP.getInteger("KontrAktywny");
        HashMap kontoPowiazanieCRMHash = new HashMap();
        try {
            conn = connectionFactory.getConnection();

            Integer s_kontoId = null;

            Integer centr_kontrId = DbValues.toInt(kontoMP.get("KontrId"));
            // An account whose customer has no local row is never imported. Since
            // findIdByCentrKontrId returns a single id here, only that one local customer receives
            // the account.
            Integer crmKontrId = Kontrahent.findIdByCentrKontrId(conn, centr_kontrId, false);

            if (crmKontrId == null) {
                // nie konto
                return null;
            }

            if (ic.skipped == false) {
                // When ic.skipped is true this whole search is bypassed, and only the
                // first-account fallback below can find an existing account.
                s_kontoId = Account.findIdByCentrId(conn, DbValues.toInt(kontoMP.get("KontoId")), false);
                if (s_kontoId == null) {

                    if (kontoMP.hasField("KartaLoj")) {
                        DataRecordList dbccl = kontoMP.getList("KartaLoj");
                        for (int i = 0; i < dbccl.size(); i++) {
                            DataRecord cardRow = (DataRecord) dbccl.get(i);
                            String kodKarty = cardRow.getString("KodKarty");
                            // Each card code is looked up first with the flag set to true and
                            // then, if nothing is found, with false. The first card that finds an
                            // account decides the match.
                            nowyKonto = Account.findByKodKarty(conn, kodKarty, crmKontrId, true, false);
                            if (nowyKonto == null) {
                                nowyKonto = Account.findByKodKarty(conn, kodKarty, crmKontrId, false, false);
                            }
                            if (nowyKonto != null) {
                                int kontoAktywne = kontoMP.getInteger("Aktywne");
                                if (nowyKonto.getDataBlokady() != null) {
                                    if (kontrahentAktywny == 0 || kontoAktywne == 0) {
                                        return null;
                                    }
                                }
                                s_kontoId = nowyKonto.getId();
                                break;
                            }
                        }
                    }

                } else {
                    nowyKonto = Account.load(conn, s_kontoId, false);
                }
            }

            // The first existing account of the customer is reused only when no other match was
            // found. If that account is blocked, the import returns null instead of creating a
            // parallel account.
            if (s_kontoId == null) { // jesli nadal NULL - niech tworzy tylko gdy kontrahent nie ma zadnych kart

                ArrayList konta = Account.listByKontrahent(conn, crmKontrId, true, false);
                if (konta.size() > 0) {
                    Account pierwszeKonto = (Account) konta.get(0);
                    if (pierwszeKonto.getDataBlokady() != null) {
                        return null;
                    }
                    nowyKonto = pierwszeKonto;
                    s_kontoId = pierwszeKonto.getId();
                }

            }

            Account KontoCentrum = new Account(kontoMP);
            // Right after construction the id is the central one, so it is saved as CentrKontoId
            // before being replaced by the local id, or by null for a new account.
            KontoCentrum.setCentrKontoId(KontoCentrum.getId());
            KontoCentrum.setId(s_kontoId);
            KontoCentrum.setKontrId(crmKontrId);

            if (nowyKonto != null) {
                // istniejace konto w PCM
                KontoCentrum.setId(nowyKonto.getId());
                if (options.syncOpisKonta() == false) {
                    KontoCentrum.setOpis(nowyKonto.getOpis());
                }
                // The existing links, keyed by old account id, are loaded so that links the source
                // no longer sends can be deleted after the new ones are saved.
                kontoPowiazanieCRMHash = KontoPowiazanie.mapByNoweKonto(conn, KontoCentrum.getId(), false);

            }

            boolean czyKontoIstniejeWBazie = nowyKonto != null;
            boolean dualniSklep = settings.isDualny() || settings.isDualnyPunkty();
            // Outside dual setups the local balance and the time of its last change win over the
            // source values, so only dual shops take the balance from the source.
            if (czyKontoIstniejeWBazie && !dualniSklep) {
                KontoCentrum.setSaldo(nowyKonto.getSaldo());
                KontoCentrum.setZmianaStanu(nowyKonto.getZmianaStanu());
            }

            // A new account is created only when both the account and its customer are active at
            // the source.
            if (!czyKontoIstniejeWBazie && (KontoCentrum.getAktywne() == 0 || kontrahentAktywny == 0)) {
                return null;
            }

            conn.beginTransaction();

            KontoCentrum.save(true, conn, false);

            if (kontoMP.hasField("KartaLoj")) {
                DataRecordList dbccl = kontoMP.getList("KartaLoj");
                for (int i = 0; i < dbccl.size(); i++) {

                    DataRecord cardRow = (DataRecord) dbccl.get(i);

                    Card cardRecord = new Card(cardRow);

                    // Cards are matched by central id, then by code and validity inside this
                    // account with the flag set to true. A blocked incoming card gets a second try
                    // with false.
                    Integer s_kartaId = Card.findIdByCentrId(conn, cardRecord.getId(), false);

                    if (s_kartaId == null) {
                        s_kartaId = Card.findIdInKonto(conn, KontoCentrum.getId(), cardRecord.getKodKarty(), cardRecord.getValidFrom(), cardRecord.getValidTo(), true, false);
                    }

                    if (s_kartaId == null && cardRecord.getDataBlokady() != null) {
                        s_kartaId = Card.findIdInKonto(conn, KontoCentrum.getId(), cardRecord.getKodKarty(), cardRecord.getValidFrom(), cardRecord.getValidTo(), false, false);
                    }

                    // For an existing card, every card property whose sync option is off keeps its
                    // local value. Only the enabled properties come from the source.
                    if (s_kartaId != null) {
                        Card nowa = Card.load(conn, s_kartaId, false);
                        if (options.syncWaznoscKarty() == false) {
                            cardRecord.setValidFrom(nowa.getValidFrom());
                            cardRecord.setValidTo(nowa.getValidTo());
                        }
                        if (options.syncStatusKarty() == false) {
                            cardRecord.setStatus(nowa.getStatus());
                        }
                        if (options.syncLimitKarty() == false) {
                            cardRecord.setLimit(nowa.getLimit());
                        }
                        if (options.syncPunktyKarty() == false) {
                            cardRecord.setPunkty(nowa.getPunkty());
                        }
                        if (options.syncRabatKarty() == false) {
                            cardRecord.setRabat(nowa.getRabat());
                        }
                    }

                    // The incoming id is kept as CentrKartaId before the local id (or null for a
                    // new card) replaces it.
                    cardRecord.setCentrKartaId(cardRecord.getId());
                    cardRecord.setId(s_kartaId);
                    cardRecord.setKontoId(KontoCentrum.getId());
                    cardRecord.save(true, conn, false);
                }
            }

            // Links are processed only for a new account or when syncKartaMatka is on. A link
            // whose old account has no local row is queued in ic.rows instead of being saved.
            if (nowyKonto == null || options.syncKartaMatka()) {
                // obsluga powiazan
                if (kontoMP.hasField("PowKontLoj")) {
                    DataRecordList dane = kontoMP.getList("PowKontLoj");
                    for (int i = 0; i < dane.size(); i++) {
                        DataRecord r = (DataRecord) dane.get(i);
                        KontoPowiazanie lj = new KontoPowiazanie(r);
                        lj.setNoweKontoId(KontoCentrum.getId());
                        Integer sKontoId = Account.findIdByCentrId(conn, lj.getCentrStareKontoId(), false);
                        if (sKontoId != null) {
                            lj.setStareKontoId(sKontoId);
                            lj.save(true, conn, false);
                        } else {
                            ic.rows.add(lj);
                        }

                        kontoPowiazanieCRMHash.remove(lj.getStareKontoId());
                    }
                    // Keys still in the map belong to links the source did not resend, and they
                    // are deleted for this account.
                    for (Integer k : (Set<Integer>) kontoPowiazanieCRMHash.keySet()) {
                        KontoPowiazanie.delete(conn, KontoCentrum.getId(), k, false);
                    }
                }
            }

            // Every other local customer mapped to the same central id has its active accounts
            // deactivated, except the account just saved. This step runs whenever the import
            // reaches it, not only when a match happened.
            ArrayList kartyRenameweKrok1 = Kontrahent.findIdsByCentrKontrId(conn, centr_kontrId, false);
            for (int i = 0; i < kartyRenameweKrok1.size(); i++) {
                Integer sKontrahentId = (Integer) kartyRenameweKrok1.get(i);
                if (sKontrahentId.equals(crmKontrId) == false) {
                    // istnieje stary kontrahent
                    ArrayList kartyWStarym = Account.listByKontrahent(conn, sKontrahentId, true, false);
                    for (int j = 0; j < kartyWStarym.size(); j++) {
                        Account staraKontoPCM = (Account) kartyWStarym.get(j);
                        if (staraKontoPCM.getId().equals(KontoCentrum.getId()) == false) {
                            staraKontoPCM.setAktywne(0);
                            staraKontoPCM.save(true, conn, false);
                        }
                    }
                }
            }

            conn.commit();

            return KontoCentrum;

        } catch (DataAccessException ex) {
            if (conn != null && conn.isInTransaction()) {
                conn.rollback();
            }
            throw new DbException(ex.getMessage(), ex);
        } catch (Throwable ex) {
            if (conn != null && conn.isInTransaction()) {
                conn.rollback();
            }
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Returns the number of accounts changed since ostatniSynch (by Zmiana or ZmianaStanu), plus a
     * cursor over them. With no kontrId, the KartaLoj and PowKontLoj detail cursors are attached,
     * keyed by KontoId, and every query is ordered by KontoId. With a kontrId, the count and the
     * master query are filtered by that customer and no details are attached.
     */
    @SneakyThrows
    static Object[] loadKontaLoj(ConnectionFactory connectionFactory, DateTimeValue ostatniSynch, Integer kontrId) {
        try {
            Object[] ret = null;
            Integer liczbaEncji = 0;
            String sql1 = "select count(*) as ilosc from KontoLoj where (Zmiana > :dZmiana or ZmianaStanu > :dZmianaStanu)";
            String sql2 = "select * from KontoLoj where (Zmiana > :dZmiana or ZmianaStanu > :dZmianaStanu) order by KontoId";
            String sql3 = "select * from KartaLoj where KontoId in (select KontoId from KontoLoj where (Zmiana > :dZmiana or ZmianaStanu > :dZmianaStanu)) order by KontoId, KartaId";
            String sql4 = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where pkl.NoweKontoId in (select KontoId from KontoLoj where (Zmiana > :dZmiana or ZmianaStanu > :dZmianaStanu)) order by pkl.NoweKontoId, pkl.RodzajPow";
            ArrayList lp = DbUtil.newParams();
            // Both placeholders take the same timestamp. Every query, including the detail
            // queries, reads from this one parameter list.
            lp.add(DbUtil.param("dZmiana", ostatniSynch.toTimestamp()));
            lp.add(DbUtil.param("dZmianaStanu", ostatniSynch.toTimestamp()));
            if (kontrId != null) {
                sql1 = "select count(*) as ilosc from KontoLoj where (Zmiana > :dZmiana or ZmianaStanu > :dZmianaStanu) and KontrId=" + kontrId.toString();
            }
            if (kontrId != null) {
                sql2 = "select * from KontoLoj where (Zmiana > :dZmiana or ZmianaStanu > :dZmianaStanu) and KontrId=" + kontrId.toString() + " order by KontoId";
            }

            DataRecord r = DbUtil.fetchRow(connectionFactory.getConnection(), sql1, lp, null, true);
            if (r != null) {
                liczbaEncji = DbValues.toInteger(r.get("ilosc"));
            }

            String[] idz = null;
            idz = new String[]{"KontoId"};

            DetailSet ds = new DetailSet();
            ds.setKeyColumns(idz);
            if (kontrId == null) {
                ds.addDetail("KartaLoj", DbUtil.openCursor(connectionFactory.getConnection(), sql3, lp, (QueryOptions) null, true));
                ds.addDetail("PowKontLoj", DbUtil.openCursor(connectionFactory.getConnection(), sql4, lp, (QueryOptions) null, true));
            }

            ResultCursor rc = DbUtil.openCursor(connectionFactory.getConnection(), sql2, lp, ds, true);

            ret = new Object[2];

            ret[0] = liczbaEncji;
            ret[1] = rc;

            return ret;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    static Account importSklepKonto(ConnectionFactory connectionFactory, DataRecord kontoMP, ImportContext ic) throws DbException, DataAccessException {
        DbConnection conn = null;

        try {
            conn = connectionFactory.getConnection();

            Account k = new Account(kontoMP);
            k.setKontrId(DbValues.toInt(kontoMP.get("SklepKontrId")));
            k.setId(DbValues.toInt(kontoMP.get("SklepKontoId")));
            conn.beginTransaction();
            k.save(true, conn, false);

            if (kontoMP.hasField("KartaLoj")) {
                DataRecordList dbccl = kontoMP.getList("KartaLoj");
                for (int i = 0; i < dbccl.size(); i++) {

                    DataRecord cardRow = (DataRecord) dbccl.get(i);
                    Card cardRecord = new Card((DataRecord) dbccl.get(i));
                    cardRecord.setId(DbValues.toInt(cardRow.get("SklepKartaId")));
                    cardRecord.setKontoId(DbValues.toInt(cardRow.get("SklepKontoId")));
                    cardRecord.save(true, conn, false);
                }
            }
            // przywrocic stara liste pow kont
            if (kontoMP.hasField("PowKontLoj")) {
                DataRecordList dane = kontoMP.getList("PowKontLoj");
                for (int i = 0; i < dane.size(); i++) {
                    DataRecord r = (DataRecord) dane.get(i);
                    KontoPowiazanie a = new KontoPowiazanie(r);
                    a.setNoweKontoId(DbValues.toInt(r.get("SklepNoweKontoId")));
                    a.setStareKontoId(DbValues.toInt(r.get("SklepStareKontoId")));

                    if (Account.load(conn, a.getStareKontoId(), false) != null) {
                        a.save(true, conn, false);
                    } else {
                        ic.rows.add(a);
                    }

                }
            }
            conn.commit();

            return k;

        } catch (Throwable ex) {
            if (conn != null && conn.isInTransaction()) {
                conn.rollback();
            }
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Builds the count and cursor for shop-side accounts, with SklepKartaLoj and SklepPowKontLoj
     * details keyed by SklepId and SklepKontoId. When anulacje is false, it also adds the central
     * cards as CentrKartaLoj and the SklepCentrKontoId column. When sklepId, ostatniChecked and
     * czasRozpoczeciaSesji are all set, an interrupted session is resumed, and the restriction to
     * poczatkoweSklepy does not apply.
     */
    static Object[] loadSklepKontoLoj(ConnectionFactory connectionFactory, DateTimeValue ostatniSynch, Integer sklepId, Integer ostatniChecked, DateTimeValue czasRozpoczeciaSesji, Integer[] poczatkoweSklepy, boolean anulacje) throws DbException {
        try {
            Object[] ret = null;
            // Ograniczam sklepy do zakresu przekazanych obiektow
            String whrClsSklep = "";
            if (poczatkoweSklepy.length > 0) {
                whrClsSklep = " and sk.SklepId " + SqlHelper.inClause(poczatkoweSklepy);
            }
            Integer liczbaEncji = 0;
            String whrCls = " (sk.Zmiana > :dZmiana or sk.ZmianaStanu > :dZmianaStanu)" + whrClsSklep;
            // Resume example: with shop 5 and ostatniChecked 120, the query selects rows of shop 5
            // changed after the session started, plus rows with SklepKontoId 120 or higher changed
            // after the last sync.
            if (sklepId != null && ostatniChecked != null && czasRozpoczeciaSesji != null) {
                // jednak kontynuacja starej
                whrCls = " sk.SklepId=:dSklepId and (sk.Zmiana>:dCzasPrzerwanejSesji or sk.ZmianaStanu>:dCzasPrzerwanejSesji1 or (sk.SklepKontoId>=:dLastKontoId and (sk.Zmiana>:dZmiana or sk.ZmianaStanu > :dZmianaStanu))) ";
            }

            String sql1 = "select count(*) as ilosc from SklepKontoLoj sk where " + whrCls;
            String sql2 = "select sk.*, (select CentrKontoId from KontoLoj kk where kk.KontoId = sk.KontoId) as SklepCentrKontoId  from SklepKontoLoj sk where " + whrCls + " order by SklepId, SklepKontoId";
            if (anulacje) {
                sql2 = "select sk.*  from SklepKontoLoj sk where " + whrCls + " order by SklepId, SklepKontoId";
            }
            String sql3 = "select skl.* from SklepKartaLoj skl join SklepKontoLoj sk on (sk.SklepId=skl.SklepId and sk.SklepKontoId=skl.SklepKontoId) where " + whrCls + " order by skl.SklepId, skl.SklepKontoId, skl.SklepKartaId";
            String sql3a = "select kl.*, sk.SklepId, sk.SklepKontoId from KartaLoj kl join KontoLoj k on (k.KontoId=kl.KontoId) join SklepKontoLoj sk on (sk.KontoId=k.KontoId) where " + whrCls + " order by SklepId, SklepKontoId, kl.KartaId";
            String sql4 = "select pkl.SklepNoweKontoId as SklepKontoId, pkl.* from SklepPowKontLoj pkl join SklepKontoLoj sk on (sk.SklepId=pkl.SklepId and sk.SklepKontoId=pkl.SklepNoweKontoId) where " + whrCls + " order by pkl.SklepId, pkl.SklepNoweKontoId, pkl.RodzajPow";
            ArrayList lp = DbUtil.newParams();
            lp.add(DbUtil.param("dZmiana", ostatniSynch.toTimestamp()));
            lp.add(DbUtil.param("dZmianaStanu", ostatniSynch.toTimestamp()));
            // The session time is added twice because the resume clause uses two separately named
            // placeholders for it.
            if (sklepId != null && ostatniChecked != null && czasRozpoczeciaSesji != null) {
                // jednak kontynuacja starej
                lp.add(DbUtil.param("dSklepId", sklepId));
                lp.add(DbUtil.param("dLastKontoId", ostatniChecked));
                lp.add(DbUtil.param("dCzasPrzerwanejSesji", czasRozpoczeciaSesji.toTimestamp()));
                lp.add(DbUtil.param("dCzasPrzerwanejSesji1", czasRozpoczeciaSesji.toTimestamp()));
            }
            DataRecord r = DbUtil.fetchRow(connectionFactory.getConnection(), sql1, lp, null, true);
            if (r != null) {
                liczbaEncji = DbValues.toInteger(r.get("ilosc"));
            }

            String[] idz = null;
            idz = new String[]{"SklepId", "SklepKontoId"};

            DetailSet ds = new DetailSet();
            ds.setKeyColumns(idz);

            // Every detail query reuses the master WHERE clause through joins on SklepKontoLoj, so
            // the details cover the same shop accounts as the master cursor.
            ds.addDetail("SklepKartaLoj", DbUtil.openCursor(connectionFactory.getConnection(), sql3, lp, (QueryOptions) null, true));
            if (anulacje == false) {
                ds.addDetail("CentrKartaLoj", DbUtil.openCursor(connectionFactory.getConnection(), sql3a, lp, (QueryOptions) null, true));
            }
            ds.addDetail("SklepPowKontLoj", DbUtil.openCursor(connectionFactory.getConnection(), sql4, lp, (QueryOptions) null, true));

            ResultCursor rc = DbUtil.openCursor(connectionFactory.getConnection(), sql2, lp, ds, true);

            ret = new Object[2];

            ret[0] = liczbaEncji;
            ret[1] = rc;

            return ret;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the count and cursor of customers changed after ostatniSynch. With no kontrId, it
     * attaches the detail cursors that importKontrahent and saveKontrahent read by name
     * (KontrOpis, KartyLoj, KthTypOs, KontoBankoweKontr and others), keyed by KontrId. The
     * SklepKontrSklep detail is attached in both modes.
     */
    @SneakyThrows
    static Object[] loadKontrahenci(ConnectionFactory connectionFactory, DateTimeValue ostatniSynch, Integer kontrId, FranchiseDataMode fdm, boolean czyPobieramyKartyLoj) {
        try {
            Object[] ret = null;
            Integer liczbaEncji = 0;

            String kodKrajuKolumna = "";
            // The KodKraju column is added only when the schema has a country link. saveKontrahent
            // then uses it to set KrajId.
            if (Kontrahent.hasKraj()) {
                kodKrajuKolumna = ", (select Kod from Kraj kr where K.KontrKrajId=kr.KrajId) as KodKraju";
            }
            String sklepKodKrajuKolumna = "";
            if (Shop.hasKraj()) {
                sklepKodKrajuKolumna = ", (select Kod from Kraj kr where S.KrajId=kr.KrajId) as KodKraju";
            }

            String sql1 = "select count(*) as ilosc from Kontrahent where Zmiana > :dZmiana";
            if (kontrId != null) {
                sql1 = "select count(*) as ilosc from Kontrahent where Zmiana > :dZmiana and KontrId=" + kontrId.toString();
            }
            String sqlSelect = "select K.*" + kodKrajuKolumna + " from Kontrahent K ";
            String sql2 = sqlSelect + " where Zmiana > :dZmiana order by KontrId";
            if (kontrId != null) {
                sql2 = sqlSelect + " where Zmiana > :dZmiana and KontrId=" + kontrId.toString() + " order by KontrId";
            }
            // strony
            String sql3 = "select * from Osoba where KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by KontrId, Nazwisko";
            String sql4 = "select * from KontrOpis where KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by KontrId, Znaczenie";
            String sql5 = "select KR.*, KL.KontrId, KL.Aktywne as KontoAktywne from KartaLoj KR join KontoLoj KL on (KR.KontoId=KL.KontoId) where KL.KontrId in (select KontrId from Kontrahent  where Zmiana > :dZmiana) order by KL.KontrId, KL.KontoId, KartaId";
            String sql5a = "select KTO.* from KthTypOs KTO where KontrId in (select KontrId from Kontrahent  where Zmiana > :dZmiana) order by KTO.KontrId, KTO.TypOsId";
            String sql6 = "select *, (select CentrWalId from Waluta where Waluta.WalId = KontoBankoweKontr.WalId) as CentrWalId from KontoBankoweKontr where KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by KontrId, KBKId";
            String sql7 = "select B.*, KBK.KontrId from Bank B join KontoBankoweKontr KBK on (B.BankId=KBK.BankId) where KBK.KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by B.BankId";
            // SklepId is aliased as KontrId so the shop rows match the DetailSet key column.
            String sql8 = "select S.*, SklepId as KontrId " + sklepKodKrajuKolumna + " from Sklep S where S.SklepId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by S.SklepId";

            ArrayList lp = DbUtil.newParams();
            lp.add(DbUtil.param("dZmiana", ostatniSynch.toTimestamp()));
            DataRecord r = DbUtil.fetchRow(connectionFactory.getConnection(), sql1, lp, null, true);
            if (r != null) {
                liczbaEncji = DbValues.toInteger(r.get("ilosc"));
            }

            String[] idz = null;
            idz = new String[]{"KontrId"};

            DetailSet ds = new DetailSet();
            ds.setKeyColumns(idz);
            if (kontrId == null) {
                // strony
                ds.addDetail("OsobaUpow", DbUtil.openCursor(connectionFactory.getConnection(), sql3, lp, (QueryOptions) null, true));
                ds.addDetail("KontrOpis", DbUtil.openCursor(connectionFactory.getConnection(), sql4, lp, (QueryOptions) null, true));
                // Loyalty cards are attached only on request. Without them, importKontrahent falls
                // back to the single KodKarty field for card matching.
                if (czyPobieramyKartyLoj) {
                    ds.addDetail("KartyLoj", DbUtil.openCursor(connectionFactory.getConnection(), sql5, lp, (QueryOptions) null, true));
                }
                if (KthTypOs.isSupported()) {
                    ds.addDetail("KthTypOs", DbUtil.openCursor(connectionFactory.getConnection(), sql5a, lp, (QueryOptions) null, true));
                }
                if (BankAccountRecord.isSupported()) {
                    ds.addDetail("KontoBankoweKontr", DbUtil.openCursor(connectionFactory.getConnection(), sql6, lp, (QueryOptions) null, true));
                }
                if (BankFeature.isSupported()) {
                    ds.addDetail("TabBanki", DbUtil.openCursor(connectionFactory.getConnection(), sql7, lp, (QueryOptions) null, true));
                }
            }
            ds.addDetail("SklepKontrSklep", DbUtil.openCursor(connectionFactory.getConnection(), sql8, lp, (QueryOptions) null, true));

            ResultCursor rc = DbUtil.openCursor(connectionFactory.getConnection(), sql2, lp, ds, true);

            ret = new Object[2];

            ret[0] = liczbaEncji;
            ret[1] = rc;

            return ret;
        } catch (DbException ex) {
            throw new DbException(ex.getMessage(), ex);
        } catch (DataAccessException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the count and cursor of customer history rows changed after ostatniSynch, or 0 and
     * an empty cursor when history is not supported. Without a kontrId, each row also gets
     * computed customer columns (card code, supplier and producer flags, loyalty card count). With
     * a kontrId, only the plain history columns are returned.
     */
    @SneakyThrows
    static Object[] loadHistoriaKontrahenta(ConnectionFactory connectionFactory, DateTimeValue ostatniSynch, Integer kontrId) {
        try {
            Object[] ret = null;
            if (CustomerHistory.isSupported() == false) {
                ret = new Object[2];
                ret[0] = 0;
                ret[1] = DbValues.emptyCursor();
                return ret;
            }
            Integer liczbaEncji = 0;

            String sql0 = "(select KodKarty from Kontrahent K where K.KontrId = HK.KontrId) as KontrKodKarty";
            String sql00 = "(select Dostawca from Kontrahent K where K.KontrId = HK.KontrId) as KontrDostawca";
            String sql000 = "(select Producent from Kontrahent K where K.KontrId = HK.KontrId) as KontrProducent";
            String sql0000 = "(select count(*) from KartaLoj KA join KontoLoj KO on (KA.KontoId=KO.KontoId) where KO.KontrId = HK.KontrId) as KontrCzyKartaLoj";

            String sql1 = "select count(*) as ilosc from HistoriaKontrahenta HK where HK.Zmiana > :dZmiana";
            String sql2 = "select HK.*, " + sql0 + ", " + sql00 + ", " + sql000 + ", " + sql0000 + " from HistoriaKontrahenta HK where HK.Zmiana > :dZmiana order by HK.HKId";
            if (kontrId != null) {
                sql1 = "select count(*) as ilosc from HistoriaKontrahenta where Zmiana > :dZmiana and KontrId=" + kontrId.toString();
                sql2 = "select * from HistoriaKontrahenta where Zmiana > :dZmiana and KontrId=" + kontrId.toString() + " order by HKId";
            }

            ArrayList lp = DbUtil.newParams();
            lp.add(DbUtil.param("dZmiana", ostatniSynch.toTimestamp()));

            DataRecord r = DbUtil.fetchRow(connectionFactory.getConnection(), sql1, lp, null, true);
            if (r != null) {
                liczbaEncji = DbValues.toInteger(r.get("ilosc"));
            }

            ResultCursor rc = DbUtil.openCursor(connectionFactory.getConnection(), sql2, lp, (QueryOptions) null, true);

            ret = new Object[2];

            ret[0] = liczbaEncji;
            ret[1] = rc;

            return ret;
        } catch (DbException ex) {
            throw new DbException(ex.getMessage(), ex);
        } catch (DataAccessException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Builds the count and cursor for shop-side customers, with SklepKontrOpis details and, when
     * wCRM is set, the central card codes (CentrKartyLoj), all keyed by SklepId and SklepKontrId.
     * It uses the same resume rules as loadSklepKontoLoj, but with a single session-time
     * placeholder. When watchKod is set, only the plain columns are selected.
     */
    static Object[] loadSklepKontrahenci(ConnectionFactory connectionFactory, DateTimeValue ostatniSynch, Integer sklepId, Integer ostatniChecked, DateTimeValue czasRozpoczeciaSesji, Integer[] poczatkoweSklepy, boolean watchKod, boolean wCRM) throws DbException {
        try {
            Object[] ret = null;
            // Ograniczam sklepy do zakresu przekazanych obiektow
            String whrClsSklep = "";
            if (poczatkoweSklepy.length > 0) {
                whrClsSklep = " and sk.SklepId " + SqlHelper.inClause(poczatkoweSklepy);
            }

            Integer liczbaEncji = 0;

            String whrCls = "sk.Zmiana > :dZmiana" + whrClsSklep;
            if (sklepId != null && ostatniChecked != null && czasRozpoczeciaSesji != null) {
                // jednak kontynuacja starej
                whrCls = " sk.SklepId=:dSklepId and (sk.Zmiana>:dCzasPrzerwanejSesji or (sk.SklepKontrId>=:dLastKontrId and sk.Zmiana>:dZmiana)) ";
            }

            // This connection is needed only for the database type and the dialect-specific row
            // limit, and it is closed before any query runs.
            DbConnection conn = connectionFactory.getConnection();

            String sql0 = "(select CentrKontrId from Kontrahent kk where kk.KontrId = sk.KontrId) as SklepCentrKontrId, ";
            String sql00 = "(select KodKarty from Kontrahent kk where kk.KontrId = sk.KontrId) as SklepCentrKodKarty, ";
            String sql000 = "(select Nazwa from Kontrahent kk where kk.KontrId = sk.KontrId) as SklepCentrNazwa, ";
            String sql0000 = "(select Ulica from Kontrahent kk where kk.KontrId = sk.KontrId) as SklepCentrUlica, ";
            String sql00000 = "(select Kod from Kontrahent kk where kk.KontrId = sk.KontrId) as SklepCentrKod, ";
            String sql000000 = "(select Miasto from Kontrahent kk where kk.KontrId = sk.KontrId) as SklepCentrMiasto, ";
            String sql0000000 = "(select Nip from Kontrahent kk where kk.KontrId = sk.KontrId) as SklepCentrNip";

            String sql1 = "select count(*) as ilosc from SklepKontr sk where " + whrCls;
            // CzyKartaLoj is 1 when the shop customer has at least one loyalty card, and null
            // otherwise. The MS SQL Server form uses a select without a FROM. With wCRM false, the
            // column is left out entirely.
            String sql1a = ", (select 1 from SklepKontoLoj where exists (" + DbUtil.limitRows(conn, 1, "select 1 from  SklepKontoLoj skl join SklepKartaLoj skrl on (skl.SklepId=skrl.SklepId and skl.SklepKontoId=skrl.SklepKontoId) where skl.Sklepid = sk.SklepId and skl.SklepKontrId = sk.SklepKontrId)") + ") as CzyKartaLoj";
            if (conn.getDbType() == DbType.MS_SQL_SERVER) {
                sql1a = ", (select 1 where exists (" + DbUtil.limitRows(conn, 1, "select 1 from  SklepKontoLoj skl join SklepKartaLoj skrl on (skl.SklepId=skrl.SklepId and skl.SklepKontoId=skrl.SklepKontoId) where skl.Sklepid = sk.SklepId and skl.SklepKontrId = sk.SklepKontrId)") + ") as CzyKartaLoj";
            }
            if (wCRM == false) {
                sql1a = "";
            }
            String sql2 = "select sk.*, " + sql0 + sql00 + sql000 + sql0000 + sql00000 + sql000000 + sql0000000 + sql1a + " from SklepKontr sk where " + whrCls + "  order by SklepId, SklepKontrId";
            if (watchKod) {
                sql2 = "select sk.* from SklepKontr sk where " + whrCls + "  order by SklepId, SklepKontrId";
            }
            String sql3 = "select sko.* from SklepKontrOpis sko join SklepKontr sk on (sko.SklepId=sk.SklepId and sko.SklepKontrId=sk.SklepKontrId) where " + whrCls + " order by sko.SklepId, sko.SklepKontrId, sko.Znaczenie";
            String sql3a = "select KR.KodKarty, sk.SklepId, sk.SklepKontrId from KartaLoj KR join KontoLoj KL on (KR.KontoId=KL.KontoId) join SklepKontr sk on (KL.KontrId=sk.KontrId) where " + whrCls + " order by sk.SklepId, sk.SklepKontrId";

            conn.close();
            ArrayList lp = DbUtil.newParams();
            lp.add(DbUtil.param("dZmiana", ostatniSynch.toTimestamp()));
            if (sklepId != null && ostatniChecked != null && czasRozpoczeciaSesji != null) {
                // jednak kontynuacja starej
                lp.add(DbUtil.param("dSklepId", sklepId));
                lp.add(DbUtil.param("dLastKontrId", ostatniChecked));
                lp.add(DbUtil.param("dCzasPrzerwanejSesji", czasRozpoczeciaSesji.toTimestamp()));
            }

            DataRecord r = DbUtil.fetchRow(connectionFactory.getConnection(), sql1, lp, null, true);
            if (r != null) {
                liczbaEncji = DbValues.toInteger(r.get("ilosc"));
            }

            String[] idz = null;
            idz = new String[]{"SklepId", "SklepKontrId"};

            DetailSet ds = new DetailSet();
            ds.setKeyColumns(idz);

            ds.addDetail("SklepKontrOpis", DbUtil.openCursor(connectionFactory.getConnection(), sql3, lp, (QueryOptions) null, true));
            if (wCRM) {
                ds.addDetail("CentrKartyLoj", DbUtil.openCursor(connectionFactory.getConnection(), sql3a, lp, (QueryOptions) null, true));
            }

            ResultCursor rc = DbUtil.openCursor(connectionFactory.getConnection(), sql2, lp, ds, true);

            ret = new Object[2];

            ret[0] = liczbaEncji;
            ret[1] = rc;

            return ret;
        } catch (DbException ex) {
            throw new DbException(ex.getMessage(), ex);
        } catch (DataAccessException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the PKD parameters only when they have changed. The change stamp stored under
     * Dane_KodyPKD/Zmiana is compared with zmiana, and a stamp that is not newer gives 0 and an
     * empty cursor. If the stamp cannot be parsed, the error is printed and the full set is
     * returned. The Zmiana entry sits in the same parameter group, so it is part of the count and
     * the cursor.
     */
    static Object[] loadKodyPKD(ConnectionFactory connectionFactory, DateTimeValue zmiana) throws DbException {
        try {

            String newZmianaStr = KonfigDao.getParamValue("Dane_KodyPKD", "Zmiana", connectionFactory.getConnection(), true);

            if (newZmianaStr != null) {
                try {
                    // The stamp has 17 digits: year, month, day, hour, minute and second, then
                    // milliseconds. It is written in this same format by saveKodyPKD.
                    DateTimeValue newZmiana = DateUtils.parse("yyyyMMddHHmmssSSS", newZmianaStr);
                    if (newZmiana.compareTo(zmiana) <= 0) {
                        // nie zmieniało się
                        Object[] ret = new Object[2];
                        ret[0] = 0;
                        ret[1] = DbValues.emptyCursor();
                        return ret;
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

            String sql1 = "select count(*) as ilosc from Konfig where ParGrupa = :dParGrupa";
            String sql2 = "select * from Konfig where ParGrupa = :dParGrupa order by ParNazwa";

            ArrayList lp = DbUtil.newParams();
            lp.add(DbUtil.param("dParGrupa", "Dane_KodyPKD"));
            Integer liczbaEncji = 0;
            DataRecord r = DbUtil.fetchRow(connectionFactory.getConnection(), sql1, lp, null, true);
            if (r != null) {
                liczbaEncji = DbValues.toInteger(r.get("ilosc"));
            }
            ResultCursor rc = DbUtil.openCursor(connectionFactory.getConnection(), sql2, lp, (QueryOptions) null, true);
            Object[] ret = new Object[2];
            ret[0] = liczbaEncji;
            ret[1] = rc;

            return ret;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Upserts every received parameter into the Dane_KodyPKD group in one exclusive transaction.
     * After at least one write, it refreshes the Zmiana stamp. It returns the last ParNazwa
     * written, or an empty string for an empty list, in which case only an empty commit happens.
     */
    static String saveKodyPKD(ConnectionFactory connectionFactory, DataRecordList dbccl) throws DbException {
        DbConnection conn = null;
        String lastPKD = "";
        try {
            boolean zapisanoKodyPKD = false;

            conn = connectionFactory.getConnection();
            conn.beginExclusiveTransaction();
            for (int i = 0; i < dbccl.size(); i++) {
                DataRecord cardRow = (DataRecord) dbccl.get(i);
                String kod = cardRow.getString("ParNazwa");
                KonfigDao.upsertParam(conn, "Dane_KodyPKD", kod, cardRow.getString("ParWartosc"));
                zapisanoKodyPKD = true;
                lastPKD = kod;
            }
            if (zapisanoKodyPKD) {
                DateTimeValue teraz = DateUtils.now();
                // The stamp comes from the database server clock when the query returns a value,
                // which keeps it comparable with server-side data. Otherwise the local time taken
                // just before is used.
                DataRecord t = DbUtil.fetchRow(conn, "select getdate() as teraz", DbUtil.newParams(), null, false);
                if (t.hasValue("teraz")) {
                    teraz = DateUtils.fromTimestamp(t.getTimestamp("teraz"));
                }
                KonfigDao.upsertParam(conn, "Dane_KodyPKD", "Zmiana", teraz.format("yyyyMMddHHmmssSSS"));
            }
            conn.commit();
        } catch (Throwable ex) {
            if (conn != null && conn.isInTransaction()) {
                // The exclusive rollback is used because the transaction was opened with
                // beginExclusiveTransaction.
                conn.rollbackExclusive();
            }
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return lastPKD;
    }
}
