/*
 * Serves replication RPC calls. dispatch reads the Function name from the request body, maps it
 * through ReplCommandCodes to one of many private handlers, and each handler takes its arguments
 * from the nested Params record, calls one ReplicationService method on localDb and replies either
 * with a {Result: true, Return: ...} map or with the cursor itself. A resource is built around
 * either a ReplicationService or a cloud DatabaseAccessor. In the cloud case, clStartSession finds
 * the account's database, builds JDBC settings and creates the ReplicationService itself, so later
 * calls on that resource also go through localDb. A session is startSession or clStartSession,
 * then work calls that share localDb and its current shop id, then stopSession. Failures become
 * ServiceException, are reported to the ErrorReporter when both it and localDb exist, and leave
 * dispatch unchecked through sneakyThrow.
 */
package unnamed;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;
import pl.com.galnolix.pcm72.pcmrepl.ReplCommandCodes;
import pl.com.galnolix.pcm72.pcmrepl.ReplicationService;
import pl.com.galnolix.pcm72.pcmrepl.ServerFeatureFlags;
import pl.com.galnolix.storechainserver.main.ServerApp;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * RPC resource with two data sources, of which the constructors fill one. Handlers call localDb
 * without checks of their own, so every work call relies on a session having set localDb up first.
 */
class ReplResource extends RpcResourceBase implements RpcResource {

    /**
     * Set to true only after cloudDb.connect() has returned, so a failed connect leaves it false
     * and the next clStartSession tries to connect again. The ReplicationService path never reads
     * it.
     */
    private boolean opened = false;

    /**
     * Directory that checkUpgrade searches for the replication jar. The file name is appended by
     * plain string concatenation, so the value must end with a path separator: "/srv/upg/" gives
     * "/srv/upg/jpcmrepl.jar", while "/srv/upg" gives "/srv/upgjpcmrepl.jar".
     */
    private String upgradeDir = "";

    /**
     * Back end for every handler. The first constructor sets it, and on a cloud resource
     * startCloudSession replaces it. Only startSession and stopSession check it for null; dispatch
     * checks it only before auditing.
     */
    private ReplicationService localDb = null;
    /**
     * Store of accounts, subscriptions and database servers, read by startCloudSession. It is also
     * opened by connectCloud, probed by testConnection, copied by duplicate and closed by
     * disconnect. It is null on a resource built around a ReplicationService.
     */
    private DatabaseAccessor cloudDb = null;
    /**
     * Passed on to duplicates and to the ReplicationService that startCloudSession creates, so one
     * logger serves the whole session.
     */
    AppLogger logger = null;

    /**
     * Optional sink for session start and stop, time and exception reports. Every use is behind a
     * null check, and the error reports in dispatch also need localDb for the shop number.
     */
    private ErrorReporter auditor = null;

    /**
     * Builds a resource over an existing ReplicationService. localDb, cloudDb and logger are
     * assigned before init, while auditor and upgradeDir are assigned after it, so any overridden
     * method reached during init still sees auditor as null and upgradeDir as empty.
     */
    ReplResource(String ip, ReplicationService db, AppLogger logger, ErrorReporter auditor, String upgradeDir) {
        this.localDb = db;
        this.cloudDb = null;
        this.logger = logger;
        init(ip, CommandNames.getRemoteDataSourceName());

        this.auditor = auditor;

        this.upgradeDir = upgradeDir;
    }

    /**
     * Cloud variant: localDb stays null until clStartSession runs startCloudSession. Until then
     * startSession and stopSession on this resource fail with a ServiceException, and dispatch
     * reports no errors to the auditor.
     */
    ReplResource(String ip, DatabaseAccessor db, AppLogger logger, ErrorReporter auditor, String upgradeDir) {
        this.localDb = null;
        this.cloudDb = db;
        this.logger = logger;
        init(ip, CommandNames.getRemoteDataSourceName());
        this.auditor = auditor;

        this.upgradeDir = upgradeDir;
    }

    /**
     * Validates the call through prepareCall, then runs it on a new thread per call through
     * RunAsyncTask, returning before the work finishes. An RpcException whose isRecoverable() is
     * true is swallowed and the call still starts. Any other RpcException propagates, and then no
     * thread is started.
     */
    @Override
    public void runAsync(RpcCallback result) throws RpcException {
        try {
            prepareCall(result);
        } catch (RpcException ex) {
            if (!ex.isRecoverable()) {
                throw ex;
            }
        }

        (new Thread(new RunAsyncTask(this, result))).start();
    }

    /**
     * Nothing to do on close. Connections are released by disconnect and stopSession.
     */
    @Override
    protected void onClose() {
    }

    /**
     * Makes an independent resource for the same source address by copying whichever data source
     * this one holds. The cloud check comes first, so a cloud resource whose localDb came from
     * startCloudSession is copied as a plain cloud resource. The copy's localDb is null and it
     * needs its own clStartSession.
     */
    @Override
    public RpcResource duplicate() throws ResourceException {
        if (cloudDb != null) {
            return new ReplResource(super.getSource(), cloudDb.copy(), logger, auditor, upgradeDir);
        } else if (localDb != null) {
            return new ReplResource(super.getSource(), localDb.copy(), logger, auditor, upgradeDir);
        } else {
            // Reached only when both sources are null, which happens only if a constructor was
            // given null.
            throw new ResourceException(ResourceErrorCode.RESOURCE_NOT_INITIALIZED,
                    "[TPcmReplResourceServerSide.duplicate] Oba zrodla danych sa null", "");
        }
    }

    /**
     * After the base class has logged, sets localDb's error prefix to getName() plus a space, so
     * the prefix follows any change of name. On a cloud resource before its session there is no
     * localDb, and only the base logging runs.
     */
    @Override
    public void log(String s) {
        super.log(s);

        if (localDb != null) localDb.setErrorPrefix(getName() + " ");
    }

    /**
     * Releases whichever sources exist. On a cloud resource after clStartSession both are
     * non-null, so both the session database and the account store are released. opened is left
     * unchanged.
     */
    @Override
    public void disconnect() {
        if (localDb != null) localDb.releaseResources();
        if (cloudDb != null) cloudDb.close();
    }

    /**
     * Opens the account store at most once per resource. It does nothing when there is no cloudDb,
     * which lets dispatch call it before startCloudSession on either kind of resource. Any
     * Throwable from connect, Errors included, is wrapped in ServiceException with the same
     * message.
     */
    public void connectCloud() throws ServiceException {
        try {
            if (cloudDb != null) {
                if (opened) return;
                cloudDb.connect();
                opened = true;
            }
        } catch (Throwable e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Probes each source that exists: connects it if needed, tests it, then releases or closes it,
     * so the test leaves nothing open. When both sources exist, the cloud probe overwrites result,
     * so the account store alone decides the outcome. With neither source, result stays false and
     * the check fails.
     */
    @Override
    public void testConnection() throws ClassNotFoundException, SQLException, CipherException {
        try {
            boolean result = false;

            if (localDb != null) {
                if (!localDb.isConnected()) localDb.connect();

                result = localDb.testConnection();

                localDb.releaseResources();
            }

            if (cloudDb != null) {
                if (!cloudDb.checkConnection()) cloudDb.connect();

                result = cloudDb.checkConnection();

                cloudDb.close();
            }

            // A failed probe becomes a plain java.lang.Exception, which is not one of the three
            // declared types.
            if (!result) throw new Exception("[StoreChainServerDs] Brak po\u0142\u0105czenia z baz\u0105 PC Market'a");
        } catch (Throwable t) {
            // sneakyThrow lets that Exception, or anything connect or the probes throw, leave this
            // method unchanged even though the throws clause names only three checked types.
            throw sneakyThrow(t);
        }
    }

    /**
     * Routes one request by its Function field; funName is not read. Each recognised code calls
     * its handler and returns that handler's result directly, either a reply map or a cursor. A
     * code with no case falls through default to the unsupported-function error after the inner
     * try.
     */
    Object dispatch(String funName, RpcRequest request) {
        String errorMsg = "";

        try {
            DataRecord params;

            // Declared outside the inner try so that the unsupported-function message can name the
            // string that was received.
            String function = "";
            try {
                params = request.getBody();
                function = params.getString("Function");

                // Every case returns, so control leaves the switch normally only through default.
                switch (ReplCommandCodes.parseCommandType(function)) {
                // Needs the resource to already hold a ReplicationService, as built by the first
                // constructor or by an earlier clStartSession.
                case startSession:
                    return startSession(params);

                // startCloudSession queries cloudDb right away, so connectCloud opens it first.
                // The opened flag makes repeated session starts on the same resource skip the
                // reconnect.
                case clStartSession:
                    connectCloud();
                    return startCloudSession(params);

                // Releases localDb but keeps the reference, so later calls still reach the same
                // object.
                case stopSession:
                    return stopSession();

                // The next few cases serve auditing and session support rather than data exchange:
                // exception lists, free messages and clock comparison.
                case sendExceptionTab:
                    return sendExceptionTab(params);

                case sendAndReadTime:
                    return sendAndReadTime(params);

                // Cases with no params argument need nothing from the request beyond the code.
                // Their handlers work from localDb's session state alone.
                case readAsortymenty:
                    return readAsortymenty();

                case readJednMiary:
                    return readJednMiary();

                case readStawkiVat:
                    return readStawkiVat();

                case readWaluty:
                    return readWaluty();

                case readFormyPlatnPcm:
                    return readFormyPlatnPcm();

                case readFormyPlatnPos7:
                    return readFormyPlatnPos7(params);

                case readParametry:
                    return readParametry(params);

                case readKategorie:
                    return readKategorie(params);

                case readArtykuly:
                    return readArtykuly();

                case readTowaryPelneDane:
                    return readTowaryPelneDane(params);

                case readTowaryTylkoCeny:
                    return readTowaryTylkoCeny(params);

                case readKorektyTowarow:
                    return readKorektyTowarow();

                case readKontrahentow:
                    return readKontrahentow(params);

                case readKorektyKontrahentow:
                    return readKorektyKontrahentow();

                case readKorektyOsobaKontrahentow:
                    return readKorektyOsobaKontrahentow();

                case readKolejnyHarmWpis:
                    return readKolejnyHarmWpis(params);

                case readHarmCeny:
                    return readHarmCeny(params);

                case readFormatyKodowWazonych:
                    return readFormatyKodowWazonych();

                case readWzorceReceptur:
                    return readWzorceReceptur(params);

                case readRegulyRabatowe:
                    return readRegulyRabatowe();

                case readSzablonyMenu:
                    return readSzablonyMenu();

                // The send...ZeSklepu cases mostly hand parts of Params to a localDb save or
                // import call together with the session's shop id, and reply with an empty Return.
                // A few return a record that localDb produced.
                case sendMagazynZeSklepu:
                    return sendMagazynZeSklepu(params);

                case sendUzytkownikaZeSklepu:
                    return sendUzytkownikaZeSklepu(params);

                case sendWaluteZeSklepu:
                    return sendWaluteZeSklepu(params);

                case sendKaseZeSklepu:
                    return sendKaseZeSklepu(params);

                case sendKontrahentaZeSklepu:
                    return sendKontrahentaZeSklepu(params);

                case sendArtykulZeSklepu:
                    return sendArtykulZeSklepu(params);

                case sendTowarZeSklepuPelneDane:
                    return sendTowarZeSklepuPelneDane(params);

                case sendTowarZeSklepuTylkoIstw:
                    return sendTowarZeSklepuTylkoIstw(params);

                case sendTowarZeSklepuTylkoCeny:
                    return sendTowarZeSklepuTylkoCeny(params);

                case sendDokumentZeSklepu:
                    return sendDokumentZeSklepu(params);

                case sendPozDokZeSklepu:
                    return sendPozDokZeSklepu(params);

                case sendKoniecDokZeSklepu:
                    return sendKoniecDokZeSklepu(params);

                case sendParagonZeSklepu:
                    return sendParagonZeSklepu(params);

                case readKonfiguracjaReplikacji:
                    return readKonfiguracjaReplikacji();

                case readPlikiEdi:
                    return readPlikiEdi();

                case deletePlikiEdi:
                    return deletePlikiEdi(params);

                case sendPlikEdi:
                    return sendPlikEdi(params);

                case sendCzasyReplikacji:
                    return sendCzasyReplikacji(params);

                case sendAsortymentZeSklepu:
                    return sendAsortymentZeSklepu(params);

                case finishAsortymentyZeSklepu:
                    return finishAsortymentyZeSklepu();

                case sendZaleglePowiazaniaOpakowanZeSklepu:
                    return sendZaleglePowiazaniaOpakowanZeSklepu();

                case readKursWaluty:
                    return readKursWaluty(params);

                case sendPrtMagZeSklepu:
                    return sendPrtMagZeSklepu(params);

                case readNoweRegulyRabatowe:
                    return readNoweRegulyRabatowe(params);

                case sendMessage:
                    return sendMessage(params);

                case sendDzienRozlZeSklepuPoczatek:
                    return sendDzienRozlZeSklepuPoczatek(params);

                case sendDzienRozlZeSklepuStanPrtMag:
                    return sendDzienRozlZeSklepuStanPrtMag(params);

                case sendDzienRozlZeSklepuKoniec:
                    return sendDzienRozlZeSklepuKoniec(params);

                case readSkladnikiZestawow:
                    return readSkladnikiZestawow(params);

                case sendNaZakonczenieEksportu:
                    return sendNaZakonczenieEksportu(params);

                case sendNaZakonczenieEksportuCentralaCentral:
                    return sendNaZakonczenieEksportuCentralaCentral(params);

                case readRegulyPunktowe:
                    return readRegulyPunktowe();

                case readRozliczeniaCentralne:
                    return readRozliczeniaCentralne(params);

                case readFakturyCentralneDoReplik:
                    return readFakturyCentralneDoReplik(params);

                case readPlikiObce:
                    return readPlikiObce(params);

                case deletePlikiObce:
                    return deletePlikiObce(params);

                case sendPlikObcy:
                    return sendPlikObcy(params);

                case readKontrakty:
                    return readKontrakty(params);

                case readDok:
                    return readDok(params);

                case readPozDok:
                    return readPozDok(params);

                case readTekstyReklamacji:
                    return readTekstyReklamacji();

                case readReklamacjeCentralne:
                    return readReklamacjeCentralne(params);

                case readTekstyDokumentow:
                    return readTekstyDokumentow(params);

                case readParagonyZreplikowane:
                    return readParagonyZreplikowane(params);

                case readSklepDok:
                    return readSklepDok(params);

                case readSklepPozDok:
                    return readSklepPozDok(params);

                // The sendSklep... cases below pass only Params data to localDb, without the
                // session shop id.
                case sendSklepZeSklepu:
                    return sendSklepZeSklepu(params);

                case sendSklepMagazynZeSklepu:
                    return sendSklepMagazynZeSklepu(params);

                case sendSklepUzytkownikaZeSklepu:
                    return sendSklepUzytkownikaZeSklepu(params);

                case sendSklepWaluteZeSklepu:
                    return sendSklepWaluteZeSklepu(params);

                case sendSklepKaseZeSklepu:
                    return sendSklepKaseZeSklepu(params);

                case sendSklepArtykulZeSklepu:
                    return sendSklepArtykulZeSklepu(params);

                case sendSklepTowarZeSklepuPelneDane:
                    return sendSklepTowarZeSklepuPelneDane(params);

                case sendSklepKontrahentaZeSklepu:
                    return sendSklepKontrahentaZeSklepu(params);

                case sendSklepDokumentZeSklepu:
                    return sendSklepDokumentZeSklepu(params);

                case sendSklepPozDokZeSklepu:
                    return sendSklepPozDokZeSklepu(params);

                case sendKoniecSklepDokZeSklepu:
                    return sendKoniecSklepDokZeSklepu(params);

                case sendSklepPrtMagZeSklepu:
                    return sendSklepPrtMagZeSklepu(params);

                case sendSklepParagonZeSklepu:
                    return sendSklepParagonZeSklepu(params);

                case sendSklepDzienRozlZeSklepu:
                    return sendSklepDzienRozlZeSklepu(params);

                case sendDwTypDokZKonsoli:
                    return sendDwTypDokZKonsoli(params);

                case sendDwDataZKonsoli:
                    return sendDwDataZKonsoli(params);

                case sendDwSprzedazZKonsoli:
                    return sendDwSprzedazZKonsoli(params);

                case sendDostawceZeSklepu:
                    return sendDostawceZeSklepu(params);

                case sendSklepDostawceZeSklepu:
                    return sendSklepDostawceZeSklepu(params);

                case readIloscRozPrtMag:
                    return readIloscRozPrtMag(params);

                case sendPrtMagDuzaZeSklepuPoczatek:
                    return sendPrtMagDuzaZeSklepuPoczatek(params);

                case sendPrtMagDuzaZeSklepuRozliczenia:
                    return sendPrtMagDuzaZeSklepuRozliczenia(params);

                case sendPrtMagDuzaZeSklepuKoniec:
                    return sendPrtMagDuzaZeSklepuKoniec(params);

                case sendTymczasowyCzasEksportu:
                    return sendTymczasowyCzasEksportu(params);

                // The readLast... cases return one record for a shop chosen by SklepId or
                // NrSeryjny in the request, not by the session.
                case readLastSklepKontrId:
                    return readLastSklepKontrId(params);

                case readLastSklepTowId:
                    return readLastSklepTowId(params);

                case readLastSklepDokId:
                    return readLastSklepDokId(params);

                case readLastSklepDzienRozl:
                    return readLastSklepDzienRozl(params);

                case readLastSklepParId:
                    return readLastSklepParId(params);

                case readSklepKontrahentow:
                    return readSklepKontrahentow(params);

                case readSklepTowary:
                    return readSklepTowary(params);

                case readSklepArtykuly:
                    return readSklepArtykuly(params);

                case readSklepUzytkownicy:
                    return readSklepUzytkownicy(params);

                case readSklepWaluty:
                    return readSklepWaluty(params);

                case readSklepKasy:
                    return readSklepKasy(params);

                case readSklepMagazyny:
                    return readSklepMagazyny(params);

                case readSklepReguly:
                    return readSklepReguly(params);

                case readPlikiUpgradeu:
                    return readPlikiUpgradeu(params);

                case readSklepDzienRozl:
                    return readSklepDzienRozl(params);

                case readSklepPrtMag:
                    return readSklepPrtMag(params);

                case readSklepRozPrtMag:
                    return readSklepRozPrtMag(params);

                case readSklepStanPrtMag:
                    return readSklepStanPrtMag(params);

                case readSklepSzczegPrtMag:
                    return readSklepSzczegPrtMag(params);

                case readSklepDokId:
                    return readSklepDokId(params);

                case readSklepDokIdIlosc:
                    return readSklepDokIdIlosc(params);

                case readSklepRozlicza:
                    return readSklepRozlicza(params);

                case readSklepZaleznosc:
                    return readSklepZaleznosc(params);

                case readRodzajeStrat:
                    return readRodzajeStrat(params);

                case readKontoLoj:
                    return readKontoLoj(params);

                case readSklepKontoLoj:
                    return readSklepKontoLoj(params);

                case sendKontoLojZeSklepu:
                    return sendKontoLojZeSklepu(params);

                case sendSklepKontoLojZeSklepu:
                    return sendSklepKontoLojZeSklepu(params);

                case readLastSklepKontoId:
                    return readLastSklepKontoId(params);

                case sendNowaRegulaRabatowaZeSklepu:
                    return sendNowaRegulaRabatowaZeSklepu(params);

                case sendRapWartPoczZeSklepu:
                    return sendRapWartPoczZeSklepu(params);

                case readGrupaAkcyzowa:
                    return readGrupaAkcyzowa(params);

                case sendGrupaAkcyzowaZeSklepu:
                    return sendGrupaAkcyzowaZeSklepu(params);

                case sendSklepGrupaAkcyzowaZeSklepu:
                    return sendSklepGrupaAkcyzowaZeSklepu(params);

                case readNrRej:
                    return readNrRej(params);

                case sendSklepNrRejZeSklepu:
                    return sendSklepNrRejZeSklepu(params);

                case sendNrRejZeSklepu:
                    return sendNrRejZeSklepu(params);

                case readUzytkownicy:
                    return readUzytkownicy(params);

                case sendRolaZeSklepu:
                    return sendRolaZeSklepu(params);

                case sendSklepRolaZeSklepu:
                    return sendSklepRolaZeSklepu(params);

                case sendZapiszZaleglePowKontLoj:
                    return sendZapiszZaleglePowKontLoj();

                // The CentralaCentral cases pass a SklepNrSeryjne list from Params to localDb
                // instead of the session shop id.
                case readCentralaCentralTowaryPelneDane:
                    return readCentralaCentralTowaryPelneDane(params);

                case readCentralaCentralKontrahentPelneDane:
                    return readCentralaCentralKontrahentPelneDane(params);

                case readCentralaCentralKontrakty:
                    return readCentralaCentralKontrakty(params);

                case readCentralaCentralDok:
                    return readCentralaCentralDok(params);

                case readCentralaCentralPozDok:
                    return readCentralaCentralPozDok(params);

                case readCentralaCentralKolejnyHarmWpis:
                    return readCentralaCentralKolejnyHarmWpis(params);

                case readCentralaCentralHarmCeny:
                    return readCentralaCentralHarmCeny(params);

                case readRole:
                    return readRole(params);

                case readSklepRole:
                    return readSklepRole(params);

                case readKraje:
                    return readKraje();

                case sendSkladnikiWzorcaZeSklepu:
                    return sendSkladnikiWzorcaZeSklepu(params);

                case readTypOs:
                    return readTypOs(params);

                case readSklepTypOs:
                    return readSklepTypOs(params);

                case sendTypOsZeSklepu:
                    return sendTypOsZeSklepu(params);

                case readZgoda:
                    return readZgoda(params);

                case readSklepZgoda:
                    return readSklepZgoda(params);

                case sendZgodaZeSklepu:
                    return sendZgodaZeSklepu(params);

                case readStanZgody:
                    return readStanZgody(params);

                case sendZdarzOsZeSklepu:
                    return sendZdarzOsZeSklepu(params);

                case sendPanelZeSklepu:
                    return sendPanelZeSklepu(params);

                case readPanele:
                    return readPanele(params);

                case readProfilePartii:
                    return readProfilePartii(params);

                case readSklepyCentrNaModemach:
                    return readSklepyCentrNaModemach(params);

                case sendBankiZeSklepu:
                    return sendBankiZeSklepu(params);

                case sendKontaBankoweZeSklepu:
                    return sendKontaBankoweZeSklepu(params);

                case sendFormPlatnPos7ZeSklepu:
                    return sendFormPlatnPos7ZeSklepu(params);

                case sendOplataZeSklepu:
                    return sendOplataZeSklepu(params);

                case sendSklepOplataZeSklepu:
                    return sendSklepOplataZeSklepu(params);

                case readCentralneWyciagiBankowe:
                    return readCentralneWyciagiBankowe(params);

                case readBanki:
                    return readBanki(params);

                case readKontaBankowe:
                    return readKontaBankowe(params);

                case readOplata:
                    return readOplata(params);

                case sendDefinicjaKoduZeSklepu:
                    return sendDefinicjaKoduZeSklepu(params);

                case readDefinicjaKodu:
                    return readDefinicjaKodu(params);

                case readMarzownik:
                    return readMarzownik(params);

                case readFrazy:
                    return readFrazy(params);

                case sendFrazySeSklepu:
                    return sendFrazySeSklepu(params);

                case readKthParam:
                    return readKthParam(params);

                case sendEmailZeSklepu:
                    return sendEmailZeSklepu(params);

                case sendTrescEmailZeSklepu:
                    return sendTrescEmailZeSklepu(params);

                case readZamienniki:
                    return readZamienniki(params);

                case readSklepZamienniki:
                    return readSklepZamienniki(params);

                case sendZamiennikZeSklepu:
                    return sendZamiennikZeSklepu(params);

                case czySaRekordySklepTowarLubSklepKontr:
                    return czySaRekordySklepTowarLubSklepKontr(params);

                case odczytajTowaryStanyZMagazynuCentralnego:
                    return odczytajTowaryStanyZMagazynuCentralnego(params);

                case sendGrupaPromocjiZeSklepu:
                    return sendGrupaPromocjiZeSklepu(params);

                case readDlugiZasob:
                    return readDlugiZasob(params);

                case sendDlugiZasobZeSklepu:
                    return sendDlugiZasobZeSklepu(params);

                case sendDlugiZasobBinZeSklepu:
                    return sendDlugiZasobBinZeSklepu(params);

                case sendDlugiZasobTxtZeSklepu:
                    return sendDlugiZasobTxtZeSklepu(params);

                case sendDlugiZasobBinZeSklepuStart:
                    return sendDlugiZasobBinZeSklepuStart(params);

                case sendDlugiZasobBinZeSklepuKoniec:
                    return sendDlugiZasobBinZeSklepuKoniec(params);

                case sendDlugiZasobTxtZeSklepuStart:
                    return sendDlugiZasobTxtZeSklepuStart(params);

                case sendDlugiZasobTxtZeSklepuKoniec:
                    return sendDlugiZasobTxtZeSklepuKoniec(params);

                case readDlugiZasobDaneBin:
                    return readDlugiZasobDaneBin(params);

                case readDlugiZasobDaneTxt:
                    return readDlugiZasobDaneTxt(params);

                case wyslijISprawdzListeDok:
                    return wyslijISprawdzListeDok(params);

                case zapiszOstZweryfikowanyDokId:
                    return zapiszOstZweryfikowanyDokId(params);

                case sendHistoriaKontrahentaZeSklepu:
                    return sendHistoriaKontrahentaZeSklepu(params);

                case sendUzgodnijWalutyZeSklepu:
                    return sendUzgodnijWalutyZeSklepu(params);

                case readKodyPKD:
                    return readKodyPKD(params);

                case sendKodyPKDZeSklepu:
                    return sendKodyPKDZeSklepu(params);

                // A parsed code with no case here leaves the switch and reaches the
                // unsupported-function exception below.
                default:
                    break;
                }
            } catch (JsonException ex) {
                // Reporting needs both an auditor and localDb for the shop number, so errors on a
                // cloud resource before clStartSession are rethrown without a report.
                if ((auditor != null) && (localDb != null)) {
                    auditor.report(AuditSource.Sklep, localDb.getShopNumber(), DateUtils.now(), ex);
                }

                // Every JsonException reaching here gets this fixed message, wherever it came
                // from. The original exception is kept as the cause.
                throw new ServiceException("Brak kodu funkcji", ex);
            } catch (CommandException ex) {
                // CommandException keeps its own message when wrapped, unlike JsonException above.
                if ((auditor != null) && (localDb != null)) {
                    auditor.report(AuditSource.Sklep, localDb.getShopNumber(), DateUtils.now(), ex);
                }

                throw new ServiceException(ex.getMessage(), ex);
            } catch (ServiceException ex) {
                // Handler failures already arrive as ServiceException. They are reported and
                // rethrown as they are, not wrapped again.
                if ((auditor != null) && (localDb != null)) {
                    auditor.report(AuditSource.Sklep, localDb.getShopNumber(), DateUtils.now(), ex);
                }

                throw ex;
            }

            // Reached only through default, when the code parsed but has no case. For example, a
            // Function of "Xyz" that parses to an unhandled constant gives a message ending in ":
            // Xyz".
            ServiceException servEx = new ServiceException("Funkcja nie obs\u0142ugiwana: " + function);
            if ((auditor != null) && (localDb != null)) {
                auditor.report(AuditSource.Sklep, localDb.getShopNumber(), DateUtils.now(), servEx);
            }
            throw servEx;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Starts a session for a shop served from a hosted database. It requires NrSeryjnyCentrali and
     * finds the account by that name. The account must have a subscription record in state 1 and
     * an rdbms id of 1. The account's server record decides the JDBC settings, and localDb is then
     * replaced by a new ReplicationService that is connected and opened for the shop. Every
     * failure after the cloudDb check becomes a ServiceException with the original message.
     */
    private DataRecord startCloudSession(DataRecord params) throws ServiceException {
        // Checked outside the try, so this ServiceException is thrown as is rather than being
        // wrapped a second time.
        if (cloudDb == null) throw new ServiceException("Chmurowe zrodlo danych nie zaincjowane");

        this.logger.log(Level.INFO, getName() + " [startSession]");
        int status = -1;

        String context = "";
        String builder = "";

        ExchangeNotice appVersion = null;
        ServerFeatureFlags shopAttributes = new ServerFeatureFlags();

        try {
            // odczyt inputu klienta
            int shopNumber = params.getRecord("Params").getInt("NrSklepu");
            // The shop serial is used only in log lines and in openShop. NrSeryjnyCentrali is the
            // account name looked up below.
            String shopSerial = params.getRecord("Params").getString("NrSeryjny");
            String verifySerial = params.getRecord("Params").getString("NrSeryjnyCentrali");

            // An absent or empty account name ends the call before any lookup. Both values are
            // logged first, and the thrown Exception is then wrapped into ServiceException by the
            // catch at the end.
            if ((verifySerial == null) || (verifySerial.isEmpty())) {
                this.logger.log(Level.INFO, getName() + " Inicjacja sesji chmurowej: NazwaKonta=" + verifySerial + ", NrSeryjnySklepu=" + shopSerial + "; Numer seryjny centrali nie zosta\u0142 przes\u0142any");
                throw new Exception("Numer seryjny centrali nie zosta\u0142 przes\u0142any");
            } else {
                // Both records are optional. Without them openShop receives default
                // ServerFeatureFlags and a null version.
                if (params.getRecord("Params").hasField("WlasnosciSklepu")) {
                    shopAttributes = new ServerFeatureFlags(params.getRecord("Params").getRecord("WlasnosciSklepu"));
                }

                if (params.getRecord("Params").hasField("ApplicationVersion")) {
                    appVersion = ExchangeNoticeFactory.parse(params.getRecord("Params").getRecord("ApplicationVersion"));
                }

                this.logger.log(Level.INFO, "Inicjacja sesji chmurowej: " + getName() + " NrSklepu = " + shopNumber + ", NrSeryjny = " + shopSerial);

                String serverVersion = ServerApp.getVersion();

                // parsowanie wersji klienta
                int[] vNr = new int[0];
                // A version whose parts cannot be read is tolerated: vNr falls back to an empty
                // array, which only the audit report sees. openShop still gets appVersion itself.
                try {
                    if (appVersion != null) vNr = appVersion.getParts();
                } catch (Throwable th) {
                    vNr = new int[0];
                }

                // The account name is the lookup key, and null means no account has that name.
                DatabaseConfig dbConfig = cloudDb.loadByName(verifySerial);
                if (dbConfig == null) {
                    this.logger.log(Level.INFO, getName() + " Inicjacja sesji chmurowej: NazwaKonta=" + verifySerial + ", NrSeryjnySklepu=" + shopSerial + "; Nie znaleziono bazy wg podanej nazwy konta");
                    throw new Exception("Nie znaleziono bazy wg podanej nazwy konta: " + verifySerial);
                }

                // The subscription record is found through the account's database id. Null means
                // there is no active subscription, and the session is refused.
                SubscriptionRecord subscriptionData2 = cloudDb.loadCashDeskLimitByDevice(dbConfig.getDbId());
                if (subscriptionData2 == null) {
                    this.logger.log(Level.INFO, getName() + " Inicjacja sesji chmurowej: NazwaKonta=" + verifySerial + ", NrSeryjnySklepu=" + shopSerial + "; Brak aktywnej subskrypcji");
                    throw new Exception("Brak aktywnej subskrypcji dla konta: " + verifySerial);
                }

                // Only an account whose rdbms id equals 1 is accepted. The boxed id is unboxed
                // here, so it has to be present in the record.
                if (subscriptionData2.account.getRdbmsId().intValue() != 1) {
                    this.logger.log(Level.INFO, getName() + " Inicjacja sesji chmurowej: NazwaKonta=" + verifySerial + ", NrSeryjnySklepu=" + shopSerial + "; Znalezione konto nie jest kontem centrali");
                    throw new Exception("Znalezione konto nie jest kontem centrali: " + verifySerial);
                }

                // Any subscription state other than 1 is refused. The state value appears in the
                // log but not in the error sent back.
                if (subscriptionData2.state != 1) {
                    this.logger.log(Level.INFO, getName() + " Inicjacja sesji chmurowej: NazwaKonta=" + verifySerial + ", NrSeryjnySklepu=" + shopSerial + "; Nieprawidlowy stan subskrypcji: " + subscriptionData2.state);
                    throw new Exception("Nieprawidlowy stan subskrypcji dla konta: " + verifySerial);
                }

                // The server record is found through the rdbms id of the database config, and its
                // type chooses the driver and URL form.
                DatabaseServer dbServerConfig = cloudDb.loadRecord(dbConfig.getRdbmsId().intValue());
                ConnectionParams connectionParams = new ConnectionParams();
                if (dbServerConfig.getType().intValue() == DatabaseServer.TYPE_TWO) {
                    connectionParams.driverClass = "net.sourceforge.jtds.jdbc.Driver";
                    connectionParams.server = "jdbc:jtds:sqlserver://" + dbServerConfig.getUrl() + "/" + dbConfig.getSerialNumber();
                } else if (dbServerConfig.getType().intValue() == DatabaseServer.TYPE_ONE) {
                    connectionParams.driverClass = "org.mariadb.jdbc.Driver";
                    connectionParams.server = "jdbc:mariadb://" + dbServerConfig.getUrl() + "/" + dbConfig.getSerialNumber() + "?useUnicode=yes&characterEncoding=UTF-8";
                }

                // The pool size is fixed at 50. The account's serial number is used as the
                // database name in the URL and as both user and password.
                connectionParams.maxConnections = 50;
                connectionParams.user = dbConfig.getSerialNumber();
                connectionParams.password = dbConfig.getSerialNumber();

                // From here on, every handler on this resource uses the account's database. The
                // new service logs through this resource's logger and is given the running server
                // version.
                this.localDb = new ReplicationService(null, this.logger, ServerApp.getVersion());
                localDb.setConnectionParams(connectionParams);
                localDb.connect();
                // openShop receives the same arguments startSession passes, so calls after a cloud
                // start use localDb in the same way as after a local start.
                localDb.openShop(shopNumber, shopSerial, appVersion, serverVersion, shopAttributes);

                // The version parts parsed above go to the auditor, as an empty array if they
                // could not be read.
                if (auditor != null) {
                    auditor.report(AuditSource.Sklep, shopNumber, DateUtils.now(), vNr);
                }
            }
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }

        localDb.isConnected();
        // Success reply: Result true with an empty Return record. Every failure has already thrown
        // before this point.
        ResultMap recordSet = new ResultMap();
        recordSet.put("Result", Boolean.valueOf(true));

        ResultMap pair = new ResultMap();

        recordSet.put("Return", pair);

        return recordSet;
    }

    /**
     * Starts a session on a resource that already holds a ReplicationService. It reads NrSklepu
     * and NrSeryjny plus the optional shop flags and version record, connects localDb, opens the
     * shop and reports the version parts. Any Exception, including a failure while reading Params,
     * is wrapped in ServiceException with its message.
     */
    private DataRecord startSession(DataRecord params) throws ServiceException {
        // A cloud resource has no localDb before clStartSession, so this call fails there.
        if (localDb == null) throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        this.logger.log(Level.INFO, getName() + " [startSession]");
        int status = -1;

        String context = "";
        String serverVersion = "";

        ExchangeNotice appVersion = null;
        ServerFeatureFlags shopAttributes = new ServerFeatureFlags();

        try {
            // odczyt inputu klienta
            int shopNumber = params.getRecord("Params").getInt("NrSklepu");
            String shopSerial = params.getRecord("Params").getString("NrSeryjny");

            if (params.getRecord("Params").hasField("WlasnosciSklepu")) {
                shopAttributes = new ServerFeatureFlags(params.getRecord("Params").getRecord("WlasnosciSklepu"));
            }

            if (params.getRecord("Params").hasField("ApplicationVersion")) {
                appVersion = ExchangeNoticeFactory.parse(params.getRecord("Params").getRecord("ApplicationVersion"));
            }

            this.logger.log(Level.INFO, getName() + " NrSklepu = " + shopNumber + ", NrSeryjny = " + shopSerial);

            serverVersion = ServerApp.getVersion();

            // parsowanie wersji klienta
            int[] vNr = new int[0];
            // Same fallback as in startCloudSession: parts that cannot be read leave vNr empty
            // without failing the session.
            try {
                if (appVersion != null) vNr = appVersion.getParts();
            } catch (Throwable th) {
                vNr = new int[0];
            }

            // connect comes first so that openShop works on a live connection. startSession can
            // therefore follow an earlier stopSession, which only released resources.
            localDb.connect();
            localDb.openShop(shopNumber, shopSerial, appVersion, serverVersion, shopAttributes);

            if (auditor != null) {
                auditor.report(AuditSource.Sklep, shopNumber, DateUtils.now(), vNr);
            }
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }

        localDb.isConnected();
        ResultMap recordSet = new ResultMap();
        recordSet.put("Result", Boolean.valueOf(true));

        ResultMap pair = new ResultMap();

        recordSet.put("Return", pair);

        return recordSet;
    }

    /**
     * Ends the session: reports the shop number and the current time to the auditor, then releases
     * localDb's resources. The ReplicationService object is kept, so a later startSession can
     * connect it again.
     */
    private DataRecord stopSession() throws ServiceException {
        if (localDb == null) throw new ServiceException("[stopSession] Dostep do bazy nie zostal zainicjowany");

        this.logger.log(Level.INFO, getName() + " [stopSession]");

        // The shop number is read before the release, while localDb still holds the session.
        if (auditor != null) {
            auditor.report(AuditSource.Sklep, localDb.getShopNumber(), DateUtils.now());
        }

        localDb.releaseResources();

        ResultMap recordSet = new ResultMap();
        recordSet.put("Result", Boolean.valueOf(true));

        ResultMap pair = new ResultMap();

        recordSet.put("Return", pair);

        return recordSet;
    }

    /**
     * Turns the client's ExceptionTab list into ExceptionTabEntry objects and passes them to the
     * auditor under the session's shop number. Parsing runs even when there is no auditor, so a
     * malformed list still fails the call.
     */
    private Object sendExceptionTab(DataRecord params) throws ServiceException {
        try {
            ExceptionTabEntry[] exceptions = ExceptionTabParser.parse(params.getRecord("Params").getList("ExceptionTab"));

            if (auditor != null) {
                auditor.report(AuditSource.Sklep, localDb.getShopNumber(), exceptions);
            }

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));

            ResultMap pair = new ResultMap();

            recordSet.put("Return", pair);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Accepts a message from the client and reports it only when IsError is present and true. The
     * text is wrapped in an Exception and stored with the current time in a one-entry JSON array.
     * That is the same shape sendExceptionTab receives, so both go through
     * ExceptionTabParser.parse. Other messages are accepted and produce no report.
     */
    private Object sendMessage(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");
            // hasField is checked first, so a missing IsError counts as false and getBoolean is
            // not called.
            if (params.hasField("IsError") && params.getBoolean("IsError")) {
                JsonArray objects = new JsonArray(JsonType.STRUCT);

                ResultMap arr = new ResultMap();
                arr.put("Exception", ExceptionTabParser.fromException(new Exception(params.getString("Message"))));
                arr.put("Time", DateUtils.now().format());

                objects.add(arr);

                ExceptionTabEntry[] exceptions = ExceptionTabParser.parse(objects);
                if (auditor != null) {
                    auditor.report(AuditSource.Sklep, localDb.getShopNumber(), exceptions);
                }
            }

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));

            ResultMap pair = new ResultMap();

            recordSet.put("Return", pair);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Replies with localDb's current time as ServerTime. When an auditor exists, it receives both
     * the client's ClientTime and that server time.
     */
    private Object sendAndReadTime(DataRecord params) throws ServiceException {
        try {
            DateTimeValue clientDate = DateUtils.toDateTime(params.getRecord("Params").getDateTime("ClientTime"));
            DateTimeValue serverDate = localDb.getServerDate();

            if (auditor != null) {
                auditor.report(AuditSource.Sklep, localDb.getShopNumber(), clientDate, serverDate);
            }

            ResultMap recordSet = new ResultMap();
            ResultMap pair = new ResultMap();

            // Formatted text, not a date object, is what goes back to the client.
            pair.put("ServerTime", serverDate.format());

            recordSet.put("Result", Boolean.valueOf(true));

            recordSet.put("Return", pair);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns localDb's replication configuration record unchanged as Return.
     */
    private DataRecord readKonfiguracjaReplikacji() throws ServiceException {
        try {
            DataRecord replConfig = localDb.getReplConfig();

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));

            recordSet.put("Return", replConfig);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes the whole Params record to setTempExportTime. The reply carries no data.
     */
    private DataRecord sendTymczasowyCzasEksportu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.setTempExportTime(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Cursor handlers like this one return localDb's cursor itself, not the Result/Return map.
     * They convert only DbException, so any other exception reaches dispatch unconverted.
     */
    private ResultCursor readAsortymenty() throws ServiceException {
        try {
            return localDb.getAssortmentByShop(localDb.getShopId());
        } catch (DbException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Takes no request arguments. The cursor comes straight from localDb.
     */
    private ResultCursor readJednMiary() throws ServiceException {
        try {
            return localDb.getUnitsOfMeasure();
        } catch (DbException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    private ResultCursor readStawkiVat() throws ServiceException {
        try {
            return localDb.getCurrencies();
        } catch (DbException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Unlike the shop-specific readers, no shop id is passed here.
     */
    private ResultCursor readWaluty() throws ServiceException {
        try {
            return localDb.getCurrencyList();
        } catch (DbException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * The IleDni value is unboxed and passed to getShopStatus. DbException and JsonException are
     * both wrapped. Other exceptions pass up to dispatch unchanged.
     */
    private ResultCursor readKursWaluty(DataRecord params) throws ServiceException {
        try {
            Integer historyDays = params.getRecord("Params").getInt("IleDni");

            return localDb.getShopStatus(historyDays.intValue());
        } catch (DbException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        } catch (JsonException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * The shop and document are both taken from the request (SklepId, SklepDokId), not from the
     * session, so any shop's document can be read.
     */
    private DataRecord readSklepDok(DataRecord params) throws ServiceException {
        try {
            int shopDokId = params.getRecord("Params").getInt("SklepDokId");
            int shopId = params.getRecord("Params").getInt("SklepId");

            DataRecord record = localDb.getShopDocument(shopId, shopDokId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", record);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Takes no request arguments and converts only DbException.
     */
    private ResultCursor readFormyPlatnPcm() throws ServiceException {
        try {
            return localDb.getPaymentForms();
        } catch (DbException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Catches Throwable, so even Errors from the lookup become ServiceException. Zmiana goes
     * through DateUtils.toDateTime before it reaches localDb.
     */
    private ResultCursor readFrazy(DataRecord params) throws ServiceException {
        try {
            DateTimeValue change = DateUtils.toDateTime(params.getRecord("Params").getDateTime("Zmiana"));

            return localDb.getPhrases(change);
        } catch (Throwable e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The Frazy list is stored through saveRecords under the session's shop id. The reply has an
     * empty Return.
     */
    private DataRecord sendFrazySeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("Frazy");

            localDb.saveRecords(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * OstZmiana marks the point from which payment forms are wanted. The record from
     * getPaymentFormsForShift is sent back whole.
     */
    private DataRecord readFormyPlatnPos7(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            DataRecord data = localDb.getPaymentFormsForShift(lastChange);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Throwable e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Parameters are limited to the session's shop and to changes after OstZmiana.
     */
    private ResultCursor readParametry(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            return localDb.loadParameters(localDb.getShopId(), lastChange);
        } catch (Throwable e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Unlike readParametry, categories are not filtered by shop, only by OstZmiana.
     */
    private ResultCursor readKategorie(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            return localDb.loadCategories(lastChange);
        } catch (Throwable e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * A fixed 1900-01-01 date is passed instead of a client-supplied last-change time, with the
     * session's shop id. DateUtils.create can raise InvalidTimeException, hence the second catch.
     */
    private ResultCursor readArtykuly() throws ServiceException {
        try {
            return localDb.fetchArticles(DateUtils.create(1900, 1, 1), localDb.getShopId());
        } catch (DbException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        } catch (InvalidTimeException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Pages through substitutes by OstZmiana and MaxZmId, with no shop filter.
     */
    private DataRecord readZamienniki(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int maxZmId = params.getRecord("Params").getInt("MaxZmId");

            DataRecord data = localDb.readSubstitutes(lastChange, maxZmId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Sends the DlugiZasob list with the session's shop id to readLinks and returns the record it
     * produces.
     */
    private DataRecord sendDlugiZasobZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("DlugiZasob");

            DataRecord data = localDb.readLinks(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes the whole Params record to updateLastOrderId with the session's shop id.
     */
    private DataRecord sendDlugiZasobBinZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.updateLastOrderId(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes the whole Params record to applyCounter with the session's shop id.
     */
    private DataRecord sendDlugiZasobTxtZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.applyCounter(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The Bin Start/Koniec pair calls markPending and unmarkPending with the session's shop id and
     * CentrZasobId. dispatch accepts them in any order, and nothing here checks that Start came
     * first.
     */
    private DataRecord sendDlugiZasobBinZeSklepuStart(DataRecord params) throws ServiceException {
        try {
            int centrZasobId = params.getRecord("Params").getInt("CentrZasobId");

            localDb.markPending(localDb.getShopId(), centrZasobId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The Txt Start handler calls removeProcessed with the session's shop id and CentrZasobId. Its
     * Koniec counterpart below calls unmarkProcessed.
     */
    private DataRecord sendDlugiZasobTxtZeSklepuStart(DataRecord params) throws ServiceException {
        try {
            int centrZasobId = params.getRecord("Params").getInt("CentrZasobId");

            localDb.removeProcessed(localDb.getShopId(), centrZasobId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Ends a Txt transfer for CentrZasobId. Like the other Start/Koniec handlers, it returns an
     * empty Return.
     */
    private DataRecord sendDlugiZasobTxtZeSklepuKoniec(DataRecord params) throws ServiceException {
        try {
            int centrZasobId = params.getRecord("Params").getInt("CentrZasobId");

            localDb.unmarkProcessed(localDb.getShopId(), centrZasobId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Ends a Bin transfer for CentrZasobId by calling unmarkPending with the session's shop id.
     */
    private DataRecord sendDlugiZasobBinZeSklepuKoniec(DataRecord params) throws ServiceException {
        try {
            int centrZasobId = params.getRecord("Params").getInt("CentrZasobId");

            localDb.unmarkPending(localDb.getShopId(), centrZasobId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and MaxZasobId for the session's shop, and returns the record from
     * readByDate.
     */
    private DataRecord readDlugiZasob(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int maxZasobId = params.getRecord("Params").getInt("MaxZasobId");

            DataRecord data = localDb.readByDate(lastChange, maxZasobId, localDb.getShopId());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Reads the portion starting at PorcjaOd of resource CentrZasobId. When readFirstMatch returns
     * null, Return is an empty record with no DlugiZasobBin key. A missing key is the only sign in
     * the reply that no data was found.
     */
    private DataRecord readDlugiZasobDaneBin(DataRecord params) throws ServiceException {
        try {
            int porcjaOd = params.getRecord("Params").getInt("PorcjaOd");
            int centrZasobId = params.getRecord("Params").getInt("CentrZasobId");

            DataRecord data = localDb.readFirstMatch(centrZasobId, porcjaOd);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));

            ResultMap pair = new ResultMap();
            if (data != null) {
                pair.put("DlugiZasobBin", data);
            }

            recordSet.put("Return", pair);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Txt counterpart of readDlugiZasobDaneBin. A null from readAlternateMatch leaves out the
     * DlugiZasobTxt key in the same way.
     */
    private DataRecord readDlugiZasobDaneTxt(DataRecord params) throws ServiceException {
        try {
            int porcjaOd = params.getRecord("Params").getInt("PorcjaOd");
            int centrZasobId = params.getRecord("Params").getInt("CentrZasobId");

            DataRecord data = localDb.readAlternateMatch(centrZasobId, porcjaOd);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));

            ResultMap pair = new ResultMap();
            if (data != null) {
                pair.put("DlugiZasobTxt", data);
            }

            recordSet.put("Return", pair);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages goods by OstZmiana and MaxTowId for the session's shop. The client moves through the
     * set by sending a larger MaxTowId.
     */
    private DataRecord readTowaryPelneDane(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int lastId = params.getRecord("Params").getInt("MaxTowId");

            DataRecord records = localDb.fetchGoodsBatch(lastChange, lastId, localDb.getShopId());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", records);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same paging keys as readTowaryPelneDane, but fetchPriceBatch supplies the data.
     */
    private DataRecord readTowaryTylkoCeny(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int lastId = params.getRecord("Params").getInt("MaxTowId");

            DataRecord records = localDb.fetchPriceBatch(lastChange, lastId, localDb.getShopId());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", records);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the cursor from fetchShopGoodsKeys for the session's shop. Every exception, not just
     * DbException, is wrapped.
     */
    private ResultCursor readKorektyTowarow() throws ServiceException {
        try {
            return localDb.fetchShopGoodsKeys(localDb.getShopId());
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same OstZmiana and MaxTowId paging as the goods readers, served by getGoodsStockPage.
     */
    private DataRecord odczytajTowaryStanyZMagazynuCentralnego(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int lastId = params.getRecord("Params").getInt("MaxTowId");

            DataRecord records = localDb.getGoodsStockPage(lastChange, lastId, localDb.getShopId());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", records);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Besides OstZmiana and OstKontrId paging, the two flags CzyDaneLogistyczne and CzyAdresy are
     * passed on to exportFrom in that order, after the shop id.
     */
    private DataRecord readKontrahentow(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int lastId = params.getRecord("Params").getInt("OstKontrId");
            boolean includeLogistics = params.getRecord("Params").getBoolean("CzyDaneLogistyczne");
            boolean includeAddresses = params.getRecord("Params").getBoolean("CzyAdresy");

            DataRecord records = localDb.exportFrom(lastChange, lastId, localDb.getShopId(), includeLogistics, includeAddresses);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", records);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns findKontrahentyNiezgodneCentr's cursor for the session's shop.
     */
    private ResultCursor readKorektyKontrahentow() throws ServiceException {
        try {
            return localDb.findKontrahentyNiezgodneCentr(localDb.getShopId());
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same shape as readKorektyKontrahentow, but backed by findKontrahentyNiezgodneOsoba.
     */
    private ResultCursor readKorektyOsobaKontrahentow() throws ServiceException {
        try {
            return localDb.findKontrahentyNiezgodneOsoba(localDb.getShopId());
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages schedule entries by OstZmiana and LastHarmId for the session's shop, and returns the
     * cursor directly.
     */
    private ResultCursor readKolejnyHarmWpis(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int lastId = params.getRecord("Params").getInt("LastHarmId");

            return localDb.getHarmonogramEntries(lastChange, lastId, localDb.getShopId());
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Reads prices for schedule HarmId, continuing after OstTowId. The call takes the shop id
     * between those two values, so their order here matters.
     */
    private DataRecord readHarmCeny(DataRecord params) throws ServiceException {
        try {
            int hamId = params.getRecord("Params").getInt("HarmId");
            int towId = params.getRecord("Params").getInt("OstTowId");

            DataRecord data = localDb.getHarmPrices(hamId, localDb.getShopId(), towId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Takes no request arguments. Every exception is wrapped.
     */
    private ResultCursor readFormatyKodowWazonych() throws ServiceException {
        try {
            return localDb.getWashCodes();
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The three flags CzyReceptury, CzyPrzesuniecia and CzyZbiorcze are passed positionally after
     * the shop id. Swapping them would silently change the filter.
     */
    private ResultCursor readWzorceReceptur(DataRecord params) throws ServiceException {
        try {
            boolean recipe = params.getRecord("Params").getBoolean("CzyReceptury");
            boolean measure = params.getRecord("Params").getBoolean("CzyPrzesuniecia");
            boolean overlay = params.getRecord("Params").getBoolean("CzyZbiorcze");

            return localDb.loadPatternsByType(localDb.getShopId(), recipe, measure, overlay);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Takes no request arguments and does not depend on the session's shop.
     */
    private ResultCursor readRegulyRabatowe() throws ServiceException {
        try {
            return localDb.loadLoyaltyDiscountConfig();
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Uses getShopParentId rather than getShopId, the only handler here that does.
     */
    private ResultCursor readSzablonyMenu() throws ServiceException {
        try {
            return localDb.loadMenuTemplates(localDb.getShopParentId());
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the whole Params record through saveMagazineDoc under the session's shop id.
     */
    private DataRecord sendMagazynZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveMagazineDoc(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes the whole Params record to saveShop with the session's shop id.
     */
    private DataRecord sendUzytkownikaZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveShop(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveCurrencyDoc under the session's shop id.
     */
    private DataRecord sendWaluteZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveCurrencyDoc(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Request params are not read. assignCurrencyIds runs for the session's shop, and its count is
     * returned as IlUzgodniona; for example, 3 gives Return {IlUzgodniona: 3}.
     */
    private DataRecord sendUzgodnijWalutyZeSklepu(DataRecord params) throws ServiceException {
        try {
            int reconciledCount = localDb.assignCurrencyIds(localDb.getShopId());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));

            ResultMap pair = new ResultMap();
            pair.put("IlUzgodniona", Integer.valueOf(reconciledCount));

            recordSet.put("Return", pair);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveCashRegisterDoc under the session's shop id.
     */
    private DataRecord sendKaseZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveCashRegisterDoc(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The HistoriaKontrahenta list is stored with the session's shop id.
     */
    private DataRecord sendHistoriaKontrahentaZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList arr = params.getRecord("Params").getList("HistoriaKontrahenta");

            localDb.saveCustomerHistoryFromShop(localDb.getShopId(), arr);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The Kontrahenci list is stored with the session's shop id.
     */
    private DataRecord sendKontrahentaZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList arr = params.getRecord("Params").getList("Kontrahenci");

            localDb.saveCustomersFromShop(localDb.getShopId(), arr);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveArticleLink under the session's shop id.
     */
    private DataRecord sendArtykulZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveArticleLink(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Towary list with an import policy. Without JakZarzadzacAsortymentami the policy
     * is WgUstawienCentrali. When the field is present, its integer goes through
     * ImportContext.fromValue, so an unknown number fails there and the whole call is rejected.
     */
    private DataRecord sendTowarZeSklepuPelneDane(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");
            DataRecordList arr = params.getList("Towary");

            ImportContext policy = ImportContext.WgUstawienCentrali;
            if (params.hasField("JakZarzadzacAsortymentami")) {
                policy = ImportContext.fromValue(params.getInt("JakZarzadzacAsortymentami").intValue());
            }

            localDb.saveItemsFullData(localDb.getShopId(), arr, policy);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same Towary list key as the full-data upload, but saveStocks is called instead.
     */
    private DataRecord sendTowarZeSklepuTylkoIstw(DataRecord params) throws ServiceException {
        try {
            DataRecordList arr = params.getRecord("Params").getList("Towary");

            localDb.saveStocks(localDb.getShopId(), arr);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same Towary list key, but savePrices is called instead.
     */
    private DataRecord sendTowarZeSklepuTylkoCeny(DataRecord params) throws ServiceException {
        try {
            DataRecordList arr = params.getRecord("Params").getList("Towary");

            localDb.savePrices(localDb.getShopId(), arr);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the record produced by importDocument, unlike most send handlers, which reply with
     * an empty Return.
     */
    private DataRecord sendDokumentZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            DataRecord record = localDb.importDocument(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", record);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores lines for a document sent earlier. dispatch does not check that sendDokumentZeSklepu
     * ran before this call.
     */
    private DataRecord sendPozDokZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.savePozDokLines(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Closing step of the document upload: syncDocToStore receives the session's shop id and
     * Params.
     */
    private DataRecord sendKoniecDokZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.syncDocToStore(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Params record through saveParagon under the session's shop id.
     */
    private DataRecord sendParagonZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");
            localDb.saveParagon(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Has no try block, so whatever listEdiFiles throws reaches dispatch unwrapped and without the
     * ServiceException message.
     */
    private ResultCursor readPlikiEdi() {
        return localDb.listEdiFiles();
    }

    /**
     * Passes Params to deleteEdiFiles without a shop id.
     */
    private DataRecord deletePlikiEdi(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.deleteEdiFiles(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the record from moveEdiFile as Return.
     */
    private DataRecord sendPlikEdi(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            DataRecord data = localDb.moveEdiFile(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Collects the shop's replication timestamps and passes all seven values to saveRecord in a
     * fixed order. OstImport, OstEksport, BylPelnyImport and SklepPelnyImport are read
     * unconditionally. OstPotwEksport and the DataBo pair are optional.
     */
    private DataRecord sendCzasyReplikacji(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            DateTimeValue ostImport = null;
            DateTimeValue ostEksport = null;
            DateTimeValue ostPotwEksport = null;
            boolean bylPelnyImport = false;
            DateTimeValue DataBo = null;
            // -1 marks that no DataBo arrived. KolejnyWDniuBo is read only together with DataBo,
            // so the two are either both set or both at their defaults.
            int KolejnyWDniuBo = -1;
            DataRecordList sklepPelnyImport = null;

            ostImport = DateUtils.toDateTime(params.getDateTime("OstImport"));
            ostEksport = DateUtils.toDateTime(params.getDateTime("OstEksport"));

            // Without OstPotwEksport, null is passed to saveRecord.
            if (params.hasField("OstPotwEksport")) {
                ostPotwEksport = DateUtils.toDateTime(params.getDateTime("OstPotwEksport"));
            }

            bylPelnyImport = params.getBoolean("BylPelnyImport");

            if (params.hasField("DataBo")) {
                DataBo = DateUtils.toDateTime(params.getDateTime("DataBo"));
                KolejnyWDniuBo = params.getInt("KolejnyWDniuBo");
            }

            sklepPelnyImport = params.getList("SklepPelnyImport");

            localDb.saveRecord(ostImport, ostEksport, ostPotwEksport, bylPelnyImport, DataBo, KolejnyWDniuBo,
                    sklepPelnyImport);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores one assortment node at a time through saveNodeWithParent. finishAsortymentyZeSklepu
     * later calls flushDeferredParents, but dispatch does not enforce that order.
     */
    private DataRecord sendAsortymentZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveNodeWithParent(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Takes no arguments. It calls flushDeferredParents on localDb and replies with an empty
     * Return.
     */
    private DataRecord finishAsortymentyZeSklepu() throws ServiceException {
        try {
            localDb.flushDeferredParents();

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Four retries run in a fixed order. If one throws, the remaining ones are skipped and the
     * error becomes a ServiceException.
     */
    private DataRecord sendZaleglePowiazaniaOpakowanZeSklepu() throws ServiceException {
        try {
            localDb.retryPendingPackagingLinks();
            localDb.retryPendingAddonLinks();
            localDb.retryPendingArticleLinks();
            localDb.retryPendingItemPackagingLinks();

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the PrtMag list. When storePrtMagDocsBatch returns a non-null id, the reply carries
     * it as BrakDokId; when it returns null, Return is empty. Result is true either way.
     */
    private DataRecord sendPrtMagZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList arr = params.getRecord("Params").getList("PrtMag");

            Integer brakDokId = localDb.storePrtMagDocsBatch(localDb.getShopId(), arr);

            ResultMap recordSet = new ResultMap();

            if (brakDokId == null) {
                recordSet.put("Result", Boolean.valueOf(true));
                recordSet.put("Return", new ResultMap());
            } else {
                recordSet.put("Result", Boolean.valueOf(true));

                ResultMap pair = new ResultMap();
                pair.put("BrakDokId", brakDokId);

                recordSet.put("Return", pair);
            }

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * RegulaId is optional. It stays null both when the field is absent and when it holds JSON
     * null, and that is why both checks are made before getInt.
     */
    private ResultCursor readNoweRegulyRabatowe(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            Integer hamId = null;

            if (params.getRecord("Params").hasField("RegulaId") &&
                    (params.getRecord("Params").getValue("RegulaId") != null)) {
                hamId = params.getRecord("Params").getInt("RegulaId");
            }

            return localDb.loadDiscountRules(lastChange, hamId);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * First step of the day settlement: beginDaySettlement with the session's shop id and Params.
     * The StanPrtMag and Koniec steps follow as separate calls.
     */
    private DataRecord sendDzienRozlZeSklepuPoczatek(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.beginDaySettlement(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Middle step of the day settlement, storing the StanPrtMag list for the session's shop.
     */
    private DataRecord sendDzienRozlZeSklepuStanPrtMag(DataRecord params) throws ServiceException {
        try {
            DataRecordList arr = params.getRecord("Params").getList("StanPrtMag");

            localDb.saveStockStates(localDb.getShopId(), arr);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Final step of the day settlement, passing Params to endDaySettlement.
     */
    private DataRecord sendDzienRozlZeSklepuKoniec(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.endDaySettlement(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns set components changed after OstZmiana, with no shop filter.
     */
    private ResultCursor readSkladnikiZestawow(DataRecord params) throws ServiceException {
        try {
            DateTimeValue lastChange = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            return localDb.loadSetComponents(lastChange);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Runs up to three optional steps after an export, in this order. A stock update happens when
     * CzyAktualizacjaMagSklepu is true. The points parameter is set only when localDb reports
     * isStockUpdated() false and NaliczaniePktLojWCentrali is present. A closing date is set when
     * KoniecOkresuZamknietego is present. With none of these fields, the call only replies.
     */
    private DataRecord sendNaZakonczenieEksportu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            boolean czyAktualizacjaMagSklepu = false;

            if (params.hasField("CzyAktualizacjaMagSklepu")) {
                czyAktualizacjaMagSklepu = params.getBoolean("CzyAktualizacjaMagSklepu");
            }

            if (czyAktualizacjaMagSklepu) {
                localDb.updateStockLevels(localDb.getShopId());
            }

            // isStockUpdated is read after the optional update above, so the stock update just
            // performed can change which branch runs.
            if (!localDb.isStockUpdated()) {
                if (params.hasField("NaliczaniePktLojWCentrali")) {
                    int naliczaniePktLojWCentrali = params.getInt("NaliczaniePktLojWCentrali");

                    localDb.setPointsAccrualParam(localDb.getShopId(), naliczaniePktLojWCentrali);
                }
            }

            if (params.hasField("KoniecOkresuZamknietego")) {
                // This date arrives as a string and is parsed by DateUtils.parseDateTime, unlike
                // the other date fields, which are read with getDateTime.
                DateTimeValue closeDate = DateUtils.parseDateTime(params.getString("KoniecOkresuZamknietego"));
                localDb.setShopDate(localDb.getShopId(), closeDate);
            }

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same flag as sendNaZakonczenieEksportu, but the update covers all shops through
     * updateAllShopStockLevels and no other step runs.
     */
    private DataRecord sendNaZakonczenieEksportuCentralaCentral(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            boolean czyAktualizacjaMagSklepu = false;

            if (params.hasField("CzyAktualizacjaMagSklepu")) {
                czyAktualizacjaMagSklepu = params.getBoolean("CzyAktualizacjaMagSklepu");
            }

            if (czyAktualizacjaMagSklepu) {
                localDb.updateAllShopStockLevels();
            }

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Takes no request arguments.
     */
    private ResultCursor readRegulyPunktowe() throws ServiceException {
        try {
            return localDb.loadLoyaltyPoints();
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns settlement differences after OstZmiana, with no shop filter.
     */
    private ResultCursor readRozliczeniaCentralne(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            return localDb.loadPaymentSettlementDiffs(ostZmiana);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns settlement documents changed after OstZmiana.
     */
    private ResultCursor readFakturyCentralneDoReplik(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            return localDb.loadChangedSettlementDocuments(ostZmiana);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Lists files matching the Maska string, which localDb receives unchanged.
     */
    private ResultCursor readPlikiObce(DataRecord params) throws ServiceException {
        try {
            String sMaska = params.getRecord("Params").getString("Maska");

            return localDb.listForeignFiles(sMaska);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes Params to deleteForeignFiles without a shop id.
     */
    private DataRecord deletePlikiObce(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.deleteForeignFiles(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the record from moveForeignFile as Return.
     */
    private DataRecord sendPlikObcy(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            DataRecord data = localDb.moveForeignFile(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns documents changed after OstZmiana as a cursor.
     */
    private ResultCursor readKontrakty(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            return localDb.findDocumentsChangedSince(ostZmiana);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Reads document DokId. CzytajKontrahenta is passed through to loadDocument as the second
     * argument.
     */
    private DataRecord readDok(DataRecord params) throws ServiceException {
        try {
            int dokId = params.getRecord("Params").getInt("DokId");
            boolean czytajKontrahenta = params.getRecord("Params").getBoolean("CzytajKontrahenta");

            DataRecord data = localDb.loadDocument(dokId, czytajKontrahenta);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the lines of document DokId as a cursor.
     */
    private ResultCursor readPozDok(DataRecord params) throws ServiceException {
        try {
            int dokId = params.getRecord("Params").getInt("DokId");

            return localDb.loadDocumentLines(dokId);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Takes no request arguments.
     */
    private ResultCursor readTekstyReklamacji() throws ServiceException {
        try {
            return localDb.loadAdvertisementTexts();
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns records changed after OstZmiana from loadDecisionDocuments.
     */
    private ResultCursor readReklamacjeCentralne(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            return localDb.loadDecisionDocuments(ostZmiana);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns document texts changed after OstZmiana.
     */
    private ResultCursor readTekstyDokumentow(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            return localDb.loadDocumentTexts(ostZmiana);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the cursor from findChangedShopDocs for changes after OstZmiana.
     */
    private ResultCursor readParagonyZreplikowane(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            return localDb.findChangedShopDocs(ostZmiana);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Both shop and document come from the request, as in readSklepDok, and the positions go back
     * as a cursor.
     */
    private ResultCursor readSklepPozDok(DataRecord params) throws ServiceException {
        try {
            int sklepDokId = params.getRecord("Params").getInt("SklepDokId");
            int sklepId = params.getRecord("Params").getInt("SklepId");

            return localDb.getShopDocPositions(sklepId, sklepDokId);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Calls registerSubcentreStore with the session's shop id and returns the record it produces.
     */
    private DataRecord sendSklepZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            DataRecord record = localDb.registerSubcentreStore(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", record);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Params record through saveMagazineForStore, without the session shop id.
     */
    private DataRecord sendSklepMagazynZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");
            localDb.saveMagazineForStore(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes Params to updateShopRights without a shop id.
     */
    private DataRecord sendSklepUzytkownikaZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.updateShopRights(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes Params to saveCurrencyForStore.
     */
    private DataRecord sendSklepWaluteZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveCurrencyForStore(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes Params to saveCashRegisterForStore.
     */
    private DataRecord sendSklepKaseZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveCashRegisterForStore(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes Params to saveShopArticle.
     */
    private DataRecord sendSklepArtykulZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveShopArticle(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Towary list through saveStoreItemsFullData. Unlike sendTowarZeSklepuPelneDane, no
     * import policy is read.
     */
    private DataRecord sendSklepTowarZeSklepuPelneDane(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("Towary");

            localDb.saveStoreItemsFullData(list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Kontrahenci list through saveShopContractors, without the session shop id.
     */
    private DataRecord sendSklepKontrahentaZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("Kontrahenci");

            localDb.saveShopContractors(list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the record produced by replicateShopDoc.
     */
    private DataRecord sendSklepDokumentZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            DataRecord record = localDb.replicateShopDoc(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", record);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the record produced by saveShopLines.
     */
    private DataRecord sendSklepPozDokZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            DataRecord record = localDb.saveShopLines(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", record);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes Params to applyLocalDocument and replies with an empty Return.
     */
    private DataRecord sendKoniecSklepDokZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.applyLocalDocument(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the SklepPrtMag list through syncSklepPrtMag.
     */
    private DataRecord sendSklepPrtMagZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("SklepPrtMag");

            localDb.syncSklepPrtMag(list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the record produced by replicateShop.
     */
    private DataRecord sendSklepParagonZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            DataRecord record = localDb.replicateShop(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", record);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveDaySettlement.
     */
    private DataRecord sendSklepDzienRozlZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveDaySettlement(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Imports the DwTypDok list through importSyncObjectTypes.
     */
    private DataRecord sendDwTypDokZKonsoli(DataRecord params) throws ServiceException {
        try {
            DataRecordList data = params.getRecord("Params").getList("DwTypDok");

            localDb.importSyncObjectTypes(data);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Imports the DwData list through importSyncObjects.
     */
    private DataRecord sendDwDataZKonsoli(DataRecord params) throws ServiceException {
        try {
            DataRecordList data = params.getRecord("Params").getList("DwData");

            localDb.importSyncObjects(data);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the DwSprzedaz list through saveDwSales.
     */
    private DataRecord sendDwSprzedazZKonsoli(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("DwSprzedaz");

            localDb.saveDwSales(list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Dostawcy list through saveSupplierProducts with the session's shop id.
     */
    private DataRecord sendDostawceZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("Dostawcy");

            localDb.saveSupplierProducts(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the KontrDostawcy list and returns saveShopGoods's record. PowtornaWysylka is true
     * only when the field is present and equals 1; 0, 2 or an absent field all give false.
     */
    private DataRecord sendSklepDostawceZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("KontrDostawcy");

            boolean PowtornaWysylka = false;

            if (params.getRecord("Params").hasField("PowtornaWysylka")) {
                if (params.getRecord("Params").getInt("PowtornaWysylka").intValue() == 1) {
                    PowtornaWysylka = true;
                }
            }

            DataRecord record = localDb.saveShopGoods(PowtornaWysylka, list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", record);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Counts for the session's shop over the OdDnia to DoDnia range, both converted through
     * DateUtils.toDateTime.
     */
    private DataRecord readIloscRozPrtMag(DataRecord params) throws ServiceException {
        try {
            DateTimeValue odDnia = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OdDnia"));
            DateTimeValue doDnia = DateUtils.toDateTime(params.getRecord("Params").getDateTime("DoDnia"));

            DataRecord data = localDb.loadPrtMagCounts(localDb.getShopId(), odDnia, doDnia);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * First step of the PrtMagDuza upload. A single PrtMag record, not a list, goes to
     * storePrtMagDoc.
     */
    private DataRecord sendPrtMagDuzaZeSklepuPoczatek(DataRecord params) throws ServiceException {
        try {
            DataRecord prtMag = params.getRecord("Params").getRecord("PrtMag");

            localDb.storePrtMagDoc(localDb.getShopId(), prtMag);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Middle step of the PrtMagDuza upload. Like sendPrtMagZeSklepu, it adds BrakDokId to Return
     * only when storePrtMagDocList returns a non-null id.
     */
    private DataRecord sendPrtMagDuzaZeSklepuRozliczenia(DataRecord params) throws ServiceException {
        try {
            DataRecordList arr = params.getRecord("Params").getList("RozPrtMag");

            Integer brakDokId = localDb.storePrtMagDocList(localDb.getShopId(), arr);

            ResultMap recordSet = new ResultMap();

            if (brakDokId == null) {
                recordSet.put("Result", Boolean.valueOf(true));
                recordSet.put("Return", new ResultMap());
            } else {
                recordSet.put("Result", Boolean.valueOf(true));

                ResultMap pair = new ResultMap();
                pair.put("BrakDokId", brakDokId);

                recordSet.put("Return", pair);
            }

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Closing step of the PrtMagDuza upload. The PrtMag record is passed to updatePrtMagDoc.
     */
    private DataRecord sendPrtMagDuzaZeSklepuKoniec(DataRecord params) throws ServiceException {
        try {
            DataRecord prtMag = params.getRecord("Params").getRecord("PrtMag");

            localDb.updatePrtMagDoc(localDb.getShopId(), prtMag);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * SklepId from the request is boxed and passed to getLastKontrId. The session shop plays no
     * part.
     */
    private DataRecord readLastSklepKontrId(DataRecord params) throws ServiceException {
        try {
            int sklepId = params.getRecord("Params").getInt("SklepId");

            DataRecord data = localDb.getLastKontrId(Integer.valueOf(sklepId));

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same pattern as readLastSklepKontrId, using getLastTowId.
     */
    private DataRecord readLastSklepTowId(DataRecord params) throws ServiceException {
        try {
            int sklepId = params.getRecord("Params").getInt("SklepId");

            DataRecord data = localDb.getLastTowId(Integer.valueOf(sklepId));

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Keyed by the NrSeryjny string instead of a numeric shop id.
     */
    private DataRecord readLastSklepDokId(DataRecord params) throws ServiceException {
        try {
            String nrSeryjny = params.getRecord("Params").getString("NrSeryjny");

            DataRecord data = localDb.getLastDokId(nrSeryjny);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Keyed by NrSeryjny, returning getLastDzienRozl's record.
     */
    private DataRecord readLastSklepDzienRozl(DataRecord params) throws ServiceException {
        try {
            String nrSeryjny = params.getRecord("Params").getString("NrSeryjny");

            DataRecord data = localDb.getLastDzienRozl(nrSeryjny);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Keyed by NrSeryjny, returning getLastParId's record.
     */
    private DataRecord readLastSklepParId(DataRecord params) throws ServiceException {
        try {
            String nrSeryjny = params.getRecord("Params").getString("NrSeryjny");

            DataRecord data = localDb.getLastParId(nrSeryjny);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Request params are not read. checkShopEmpty runs for the session's shop.
     */
    private DataRecord czySaRekordySklepTowarLubSklepKontr(DataRecord params) throws ServiceException {
        try {
            DataRecord data = localDb.checkShopEmpty(localDb.getShopId());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstKontrId for the session's shop.
     */
    private DataRecord readSklepKontrahentow(DataRecord params) throws ServiceException {
        try {
            int ostKontrId = params.getRecord("Params").getInt("OstKontrId");

            DataRecord data = localDb.loadKontrahenci(localDb.getShopId(), ostKontrId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstTowId for the session's shop.
     */
    private DataRecord readSklepTowary(DataRecord params) throws ServiceException {
        try {
            int ostTowId = params.getRecord("Params").getInt("OstTowId");

            DataRecord data = localDb.getGoods(localDb.getShopId(), ostTowId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstArtId for the session's shop.
     */
    private DataRecord readSklepArtykuly(DataRecord params) throws ServiceException {
        try {
            int ostArtId = params.getRecord("Params").getInt("OstArtId");

            DataRecord data = localDb.loadArtykuly(localDb.getShopId(), ostArtId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstUzId for the session's shop.
     */
    private DataRecord readSklepUzytkownicy(DataRecord params) throws ServiceException {
        try {
            int ostUzId = params.getRecord("Params").getInt("OstUzId");

            DataRecord data = localDb.getUsers(localDb.getShopId(), ostUzId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstWalId for the session's shop.
     */
    private DataRecord readSklepWaluty(DataRecord params) throws ServiceException {
        try {
            int ostWalId = params.getRecord("Params").getInt("OstWalId");

            DataRecord data = localDb.loadWaluty(localDb.getShopId(), ostWalId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstZmId for the session's shop. Unlike readZamienniki, there is no date filter.
     */
    private DataRecord readSklepZamienniki(DataRecord params) throws ServiceException {
        try {
            int ostZmId = params.getRecord("Params").getInt("OstZmId");

            DataRecord data = localDb.loadZamienniki(localDb.getShopId(), ostZmId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstKasaId for the session's shop.
     */
    private DataRecord readSklepKasy(DataRecord params) throws ServiceException {
        try {
            int ostKasaId = params.getRecord("Params").getInt("OstKasaId");

            DataRecord data = localDb.getCashRegisters(localDb.getShopId(), ostKasaId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstMagId for the session's shop.
     */
    private DataRecord readSklepMagazyny(DataRecord params) throws ServiceException {
        try {
            int ostMagId = params.getRecord("Params").getInt("OstMagId");

            DataRecord data = localDb.getWarehouses(localDb.getShopId(), ostMagId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstRegulaId for the session's shop.
     */
    private DataRecord readSklepReguly(DataRecord params) throws ServiceException {
        try {
            int ostRegulaId = params.getRecord("Params").getInt("OstRegulaId");

            DataRecord data = localDb.loadReguly(localDb.getShopId(), ostRegulaId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Parses the requested version string ZadanaWersja into numeric parts and lets checkUpgrade
     * decide whether the stored jar matches. checkUpgrade reports its own failures as a cursor
     * over an empty list, so only parsing errors here become ServiceException.
     */
    private ResultCursor readPlikiUpgradeu(DataRecord params) throws ServiceException {
        try {
            String ZadanaWersja = params.getRecord("Params").getString("ZadanaWersja");

            // parsowanie zadanej wersji
            ExchangeNotice nZadanaWersja = ExchangeNoticeFactory.fromString(ZadanaWersja);
            int[] vNr = nZadanaWersja.getParts();

            return checkUpgrade(vNr);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The session's shop is the default. A SklepId field that is present and not null overrides
     * it. For example, a session for shop 5 with SklepId 9 reads shop 9, and with SklepId absent
     * or null it reads shop 5.
     */
    private DataRecord readSklepDzienRozl(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");
            DateTimeValue odDnia = DateUtils.toDateTime(params.getDateTime("OdDnia"));
            int sklepId = localDb.getShopId();

            if (params.hasField("SklepId") && (params.getValue("SklepId") != null)) {
                sklepId = params.getInt("SklepId").intValue();
            }

            DataRecord data = localDb.loadDayClosings(sklepId, odDnia);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstTowId and OstPmId, both unboxed, with the same SklepId override as
     * readSklepDzienRozl.
     */
    private DataRecord readSklepPrtMag(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            Integer ostTowId = params.getInt("OstTowId");
            Integer ostPmId = params.getInt("OstPmId");
            int sklepId = localDb.getShopId();

            if (params.hasField("SklepId") && (params.getValue("SklepId") != null)) {
                sklepId = params.getInt("SklepId").intValue();
            }

            DataRecord data = localDb.loadPrtMagPage(sklepId, ostTowId
                    .intValue(), ostPmId.intValue());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Adds OstTypDanych as a third paging key, with the same SklepId override.
     */
    private DataRecord readSklepSzczegPrtMag(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            Integer ostTowId = params.getInt("OstTowId");
            Integer ostPmId = params.getInt("OstPmId");
            Integer ostTypDanych = params.getInt("OstTypDanych");
            int sklepId = localDb.getShopId();

            if (params.hasField("SklepId") && (params.getValue("SklepId") != null)) {
                sklepId = params.getInt("SklepId").intValue();
            }

            DataRecord data = localDb.loadProductDetailPage(sklepId, ostTowId.intValue(), ostPmId.intValue(), ostTypDanych
                    .intValue());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages on five keys passed positionally: OstTowId, OstPmId, OstZnaczenie, OstDokId and
     * OstKolejnosc. The SklepId override applies.
     */
    private DataRecord readSklepRozPrtMag(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            Integer ostTowId = params.getInt("OstTowId");
            Integer ostPmId = params.getInt("OstPmId");
            Integer ostZnaczenie = params.getInt("OstZnaczenie");
            Integer ostDokId = params.getInt("OstDokId");
            Integer ostKolejnosc = params.getInt("OstKolejnosc");
            int sklepId = localDb.getShopId();

            if (params.hasField("SklepId") && (params.getValue("SklepId") != null)) {
                sklepId = params.getInt("SklepId").intValue();
            }

            DataRecord data = localDb.loadProductDistributionPage(sklepId, ostTowId.intValue(), ostPmId.intValue(), ostZnaczenie
                    .intValue(), ostDokId.intValue(), ostKolejnosc.intValue());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Combines the OdDnia date with OstTowId and OstPmId paging. The SklepId override applies.
     */
    private DataRecord readSklepStanPrtMag(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");
            DateTimeValue odDnia = DateUtils.toDateTime(params.getDateTime("OdDnia"));

            Integer ostTowId = params.getInt("OstTowId");
            Integer ostPmId = params.getInt("OstPmId");
            int sklepId = localDb.getShopId();

            if (params.hasField("SklepId") && (params.getValue("SklepId") != null)) {
                sklepId = params.getInt("SklepId").intValue();
            }

            DataRecord data = localDb.loadProductStatePage(sklepId, odDnia, ostTowId
                    .intValue(), ostPmId.intValue());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages shop documents after OstSklepDokId. The SklepId override applies.
     */
    private DataRecord readSklepDokId(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            int ostSklepDokId = params.getInt("OstSklepDokId");
            int sklepId = localDb.getShopId();

            if (params.hasField("SklepId") && (params.getValue("SklepId") != null)) {
                sklepId = params.getInt("SklepId").intValue();
            }

            DataRecord data = localDb.getShopDocPage(sklepId, ostSklepDokId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same inputs as readSklepDokId, but countShopDocsAfter is called instead of fetching a page.
     */
    private DataRecord readSklepDokIdIlosc(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            int ostSklepDokId = params.getInt("OstSklepDokId");
            int sklepId = localDb.getShopId();

            if (params.hasField("SklepId") && (params.getValue("SklepId") != null)) {
                sklepId = params.getInt("SklepId").intValue();
            }

            DataRecord data = localDb.countShopDocsAfter(sklepId, ostSklepDokId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages settlements by OstDokId and OstKolejnosc. The SklepId override applies.
     */
    private DataRecord readSklepRozlicza(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            int ostDokId = params.getInt("OstDokId");
            int ostKolejnosc = params.getInt("OstKolejnosc");
            int sklepId = localDb.getShopId();

            if (params.hasField("SklepId") && (params.getValue("SklepId") != null)) {
                sklepId = params.getInt("SklepId").intValue();
            }

            DataRecord data = localDb.getShopSettlementPage(sklepId, ostDokId, ostKolejnosc);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstDokId alone. The SklepId override applies.
     */
    private DataRecord readSklepZaleznosc(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            int ostDokId = params.getInt("OstDokId");
            int sklepId = localDb.getShopId();

            if (params.hasField("SklepId") && (params.getValue("SklepId") != null)) {
                sklepId = params.getInt("SklepId").intValue();
            }

            DataRecord data = localDb.getShopDependencyPage(sklepId, ostDokId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns records changed after Zmiana from getWasteTypes.
     */
    private DataRecord readRodzajeStrat(DataRecord params) throws ServiceException {
        try {
            DateTimeValue zmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("Zmiana"));

            DataRecord data = localDb.getWasteTypes(zmiana);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns markup tables changed after Zmiana.
     */
    private DataRecord readMarzownik(DataRecord params) throws ServiceException {
        try {
            DateTimeValue zmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("Zmiana"));

            DataRecord data = localDb.loadMarkupTables(zmiana);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages accounts by OstZmiana and OstKontoId for the session's shop. StarePktLoj is passed as
     * the last argument.
     */
    private DataRecord readKontoLoj(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int ostKontoId = params.getRecord("Params").getInt("OstKontoId");
            boolean StarePktLoj = params.getRecord("Params").getBoolean("StarePktLoj");

            DataRecord data = localDb.loadKontaLoj(ostZmiana, ostKontoId, localDb.getShopId(), StarePktLoj);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstKontoId for the session's shop, with no date filter.
     */
    private DataRecord readSklepKontoLoj(DataRecord params) throws ServiceException {
        try {
            Integer ostKontoId = params.getRecord("Params").getInt("OstKontoId");

            DataRecord data = localDb.loadSklepKontaLoj(localDb.getShopId(), ostKontoId.intValue());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the KontaLoj list with the session's shop id.
     */
    private DataRecord sendKontoLojZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList data = params.getRecord("Params").getList("KontaLoj");

            localDb.saveStoreAccounts(localDb.getShopId(), data);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same KontaLoj key, but saveShopAccountsLoj is called without a shop id.
     */
    private DataRecord sendSklepKontoLojZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList data = params.getRecord("Params").getList("KontaLoj");

            localDb.saveShopAccountsLoj(data);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the TrescEmail list with the session's shop id.
     */
    private DataRecord sendTrescEmailZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList data = params.getRecord("Params").getList("TrescEmail");

            localDb.saveEmailTemplatesFromShop(localDb.getShopId(), data);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Email list with the session's shop id.
     */
    private DataRecord sendEmailZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList data = params.getRecord("Params").getList("Email");

            localDb.saveEmailsFromShop(localDb.getShopId(), data);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * SklepId from the request is boxed and passed to getLastKontoId.
     */
    private DataRecord readLastSklepKontoId(DataRecord params) throws ServiceException {
        try {
            int sklepId = params.getRecord("Params").getInt("SklepId");

            DataRecord data = localDb.getLastKontoId(Integer.valueOf(sklepId));

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Imports Params through importDiscountRule with the session's shop id.
     */
    private DataRecord sendNowaRegulaRabatowaZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.importDiscountRule(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Imports Params through importPromotionGroup with the session's shop id.
     */
    private DataRecord sendGrupaPromocjiZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.importPromotionGroup(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the RapWartPocz list with the session's shop id.
     */
    private DataRecord sendRapWartPoczZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("RapWartPocz");

            localDb.saveRapWartosci(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and MaxGrAkcId, with no shop filter.
     */
    private DataRecord readGrupaAkcyzowa(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int maxGrAkcId = params.getRecord("Params").getInt("MaxGrAkcId");

            DataRecord data = localDb.fetchGrupyAkcyzowe(ostZmiana, maxGrAkcId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Grupy list through saveExciseGroups with the session's shop id.
     */
    private DataRecord sendGrupaAkcyzowaZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("Grupy");

            localDb.saveExciseGroups(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Reads the same Grupy key as sendGrupaAkcyzowaZeSklepu, but passes the list to saveStores
     * without a shop id.
     */
    private DataRecord sendSklepGrupaAkcyzowaZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("Grupy");

            localDb.saveStores(list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and OstKontrId for the session's shop.
     */
    private DataRecord readNrRej(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int ostKontrId = params.getRecord("Params").getInt("OstKontrId");

            DataRecord data = localDb.getKontrNrRej(ostZmiana, ostKontrId, localDb.getShopId());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the SklepNrRej list through saveShopRejections.
     */
    private DataRecord sendSklepNrRejZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("SklepNrRej");

            localDb.saveShopRejections(list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the NrRej list with the session's shop id.
     */
    private DataRecord sendNrRejZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("NrRej");

            localDb.saveCashRegisterNumbersFromShop(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages users by OstZmiana and OstUzId for the session's shop. ImportIkonPaskaNarz becomes
     * true only when present and equal to 1; any other value or an absent field gives false.
     */
    private DataRecord readUzytkownicy(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int ostUzId = params.getRecord("Params").getInt("OstUzId");
            boolean ImportIkonPaskaNarz = false;

            if (params.getRecord("Params").hasField("ImportIkonPaskaNarz")) {
                if (params.getRecord("Params").getInt("ImportIkonPaskaNarz").intValue() == 1) {
                    ImportIkonPaskaNarz = true;
                }
            }

            DataRecord data = localDb.getUzNaSklepUsers(ostZmiana, ostUzId, localDb.getShopId(), ImportIkonPaskaNarz);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveRoleDoc with the session's shop id.
     */
    private DataRecord sendRolaZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveRoleDoc(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveRoleForStore, without a shop id.
     */
    private DataRecord sendSklepRolaZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveRoleForStore(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Takes no arguments. It runs retryPendingLoyaltyAccountLinks once and replies with an empty
     * Return.
     */
    private DataRecord sendZapiszZaleglePowKontLoj() throws ServiceException {
        try {
            localDb.retryPendingLoyaltyAccountLinks();

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages goods by OstZmiana and MaxTowId for the shops listed in SklepNrSeryjne instead of the
     * session shop.
     */
    private DataRecord readCentralaCentralTowaryPelneDane(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int MaxTowId = params.getRecord("Params").getInt("MaxTowId");
            DataRecordList SklepNrSeryjne = params.getRecord("Params").getList("SklepNrSeryjne");

            DataRecord data = localDb.fetchTowary(ostZmiana, MaxTowId, SklepNrSeryjne);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and MaxKontrId for the listed shops.
     */
    private DataRecord readCentralaCentralKontrahentPelneDane(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int MaxKontrId = params.getRecord("Params").getInt("MaxKontrId");
            DataRecordList SklepNrSeryjne = params.getRecord("Params").getList("SklepNrSeryjne");

            DataRecord data = localDb.fetchKontrahenci(ostZmiana, MaxKontrId, SklepNrSeryjne);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns a cursor of documents changed after OstZmiana for the listed shops.
     */
    private ResultCursor readCentralaCentralKontrakty(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            DataRecordList SklepNrSeryjne = params.getRecord("Params").getList("SklepNrSeryjne");

            return localDb.findChangedDocumentsForContractors(ostZmiana, SklepNrSeryjne);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Reads document DokId with the SklepNrSeryjne list passed to loadDocumentWithContractors.
     */
    private DataRecord readCentralaCentralDok(DataRecord params) throws ServiceException {
        try {
            int dokId = params.getRecord("Params").getInt("DokId");
            DataRecordList SklepNrSeryjne = params.getRecord("Params").getList("SklepNrSeryjne");

            DataRecord data = localDb.loadDocumentWithContractors(dokId, SklepNrSeryjne);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the lines of DokId, with the SklepNrSeryjne list passed to
     * loadDocumentLinesWithShops.
     */
    private ResultCursor readCentralaCentralPozDok(DataRecord params) throws ServiceException {
        try {
            int dokId = params.getRecord("Params").getInt("DokId");
            DataRecordList SklepNrSeryjne = params.getRecord("Params").getList("SklepNrSeryjne");

            return localDb.loadDocumentLinesWithShops(dokId, SklepNrSeryjne);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages schedules by OstZmiana and LastHarmId for the listed shops.
     */
    private ResultCursor readCentralaCentralKolejnyHarmWpis(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int lastHarmId = params.getRecord("Params").getInt("LastHarmId");
            DataRecordList SklepNrSeryjne = params.getRecord("Params").getList("SklepNrSeryjne");

            return localDb.loadValidHarmonograms(ostZmiana, lastHarmId, SklepNrSeryjne);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Reads prices of HarmId after OstTowId for the listed shops. Unlike readHarmCeny, no shop id
     * sits between the two values.
     */
    private DataRecord readCentralaCentralHarmCeny(DataRecord params) throws ServiceException {
        try {
            int harmId = params.getRecord("Params").getInt("HarmId");
            int towId = params.getRecord("Params").getInt("OstTowId");
            DataRecordList SklepNrSeryjne = params.getRecord("Params").getList("SklepNrSeryjne");

            DataRecord data = localDb.loadHarmCenyPage(harmId, towId, SklepNrSeryjne);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages roles by OstZmiana and OstRolaId. The CzyRolaUzytkownika and CzyRolaKasjera flags are
     * passed in that order.
     */
    private DataRecord readRole(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int ostRolaId = params.getRecord("Params").getInt("OstRolaId");
            boolean CzyRolaUzytkownika = params.getRecord("Params").getBoolean("CzyRolaUzytkownika");
            boolean CzyRolaKasjera = params.getRecord("Params").getBoolean("CzyRolaKasjera");

            DataRecord data = localDb.getPanelRoles(ostZmiana, ostRolaId, CzyRolaUzytkownika, CzyRolaKasjera);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstRolaId for the session's shop.
     */
    private DataRecord readSklepRole(DataRecord params) throws ServiceException {
        try {
            Integer ostRolaId = params.getRecord("Params").getInt("OstRolaId");

            DataRecord data = localDb.getRoles(localDb.getShopId(), ostRolaId.intValue());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Builds the envelope differently: the list is nested one level deeper as Return {Kraje:
     * [...]}. Only DbException is converted.
     */
    private DataRecord readKraje() throws ServiceException {
        try {
            DataRecordList Kraje = localDb.getCountries();

            ResultMap recordSet = new ResultMap();
            recordSet.put("Kraje", Kraje);

            ResultMap recordSet2 = new ResultMap();
            recordSet2.put("Result", Boolean.valueOf(true));
            recordSet2.put("Return", recordSet);

            return recordSet2;
        } catch (DbException ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Imports the SkladnikiWzorca list through importSet with the session's shop id.
     */
    private DataRecord sendSkladnikiWzorcaZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("SkladnikiWzorca");

            localDb.importSet(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveSubstitutes with the session's shop id.
     */
    private DataRecord sendZamiennikZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveSubstitutes(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and OstId, with no shop filter.
     */
    private DataRecord readTypOs(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int ostId = params.getRecord("Params").getInt("OstId");

            DataRecord data = localDb.fetchTypOs(ostZmiana, ostId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstId for the session's shop.
     */
    private DataRecord readSklepTypOs(DataRecord params) throws ServiceException {
        try {
            Integer ostId = params.getRecord("Params").getInt("OstId");

            DataRecord data = localDb.fetchSklepTypOs(localDb.getShopId(), ostId.intValue());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveSklepTypOs with the session's shop id.
     */
    private DataRecord sendTypOsZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveSklepTypOs(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and OstId through loadCustomerParams.
     */
    private DataRecord readKthParam(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int ostId = params.getRecord("Params").getInt("OstId");

            DataRecord data = localDb.loadCustomerParams(ostZmiana, ostId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and OstId through fetchZgody.
     */
    private DataRecord readZgoda(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int ostId = params.getRecord("Params").getInt("OstId");

            DataRecord data = localDb.fetchZgody(ostZmiana, ostId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages from OstId for the session's shop.
     */
    private DataRecord readSklepZgoda(DataRecord params) throws ServiceException {
        try {
            Integer ostId = params.getRecord("Params").getInt("OstId");

            DataRecord data = localDb.fetchSklepZgody(localDb.getShopId(), ostId.intValue());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveSklepZgoda with the session's shop id.
     */
    private DataRecord sendZgodaZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveSklepZgoda(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Reads OstZgId before OstKontrId, but loadStanZgody takes the contractor id first, so the
     * argument order differs from the read order.
     */
    private DataRecord readStanZgody(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            Integer ostZgId = params.getRecord("Params").getInt("OstZgId");
            Integer ostKontrId = params.getRecord("Params").getInt("OstKontrId");

            DataRecord data = localDb.loadStanZgody(ostZmiana, ostKontrId.intValue(), ostZgId.intValue());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns code definitions changed after OstZmiana.
     */
    private DataRecord readDefinicjaKodu(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));

            DataRecord data = localDb.loadDefinicjaKodu(ostZmiana);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveDefinicjaKodu with the session's shop id.
     */
    private DataRecord sendDefinicjaKoduZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveDefinicjaKodu(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the ZdarzOs list with the session's shop id.
     */
    private DataRecord sendZdarzOsZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("ZdarzOs");

            localDb.saveShopEvents(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Panel list with the session's shop id.
     */
    private DataRecord sendPanelZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("Panel");

            localDb.savePanelsFromShop(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and OstPanelId for the session's shop.
     */
    private DataRecord readPanele(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int ostPanelId = params.getRecord("Params").getInt("OstPanelId");

            DataRecord data = localDb.getPanels(ostZmiana, ostPanelId, localDb.getShopId());

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Request params are not read. getProfileParts takes no arguments.
     */
    private DataRecord readProfilePartii(DataRecord params) throws ServiceException {
        try {
            DataRecord data = localDb.getProfileParts();

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Looks shops up by the NrSeryjnyCentrNaModemach string through findShopsByDescription.
     */
    private DataRecord readSklepyCentrNaModemach(DataRecord params) throws ServiceException {
        try {
            String nrSeryjnyCentrNaModemach = params.getRecord("Params").getString("NrSeryjnyCentrNaModemach");

            DataRecord data = localDb.findShopsByDescription(nrSeryjnyCentrNaModemach);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the Bank list with the session's shop id.
     */
    private DataRecord sendBankiZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("Bank");

            localDb.saveBanks(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores the KontoBankowe list with the session's shop id.
     */
    private DataRecord sendKontaBankoweZeSklepu(DataRecord params) throws ServiceException {
        try {
            DataRecordList list = params.getRecord("Params").getList("KontoBankowe");

            localDb.saveKontaBankowe(localDb.getShopId(), list);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages banks by OstZmiana and MaxBankId, with no shop filter.
     */
    private DataRecord readBanki(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int maxBankId = params.getRecord("Params").getInt("MaxBankId");

            DataRecord data = localDb.loadBanks(ostZmiana, maxBankId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and MaxKBId.
     */
    private DataRecord readKontaBankowe(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int maxKBId = params.getRecord("Params").getInt("MaxKBId");

            DataRecord data = localDb.loadKontaBankowe(ostZmiana, maxKBId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and MaxOplataId.
     */
    private DataRecord readOplata(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            int maxOplataId = params.getRecord("Params").getInt("MaxOplataId");

            DataRecord data = localDb.loadOplaty(ostZmiana, maxOplataId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveCashPayments with the session's shop id.
     */
    private DataRecord sendFormPlatnPos7ZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveCashPayments(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through savePaymentDoc with the session's shop id.
     */
    private DataRecord sendOplataZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.savePaymentDoc(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through savePaymentForStore, without a shop id.
     */
    private DataRecord sendSklepOplataZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.savePaymentForStore(params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Request params are not read. As in readKraje, the list is nested as Return {Wyciagi: [...]}.
     */
    private DataRecord readCentralneWyciagiBankowe(DataRecord params) throws ServiceException {
        try {
            DataRecordList Wyciagi = localDb.loadBankStatementLinks();

            ResultMap recordSet = new ResultMap();
            recordSet.put("Wyciagi", Wyciagi);

            ResultMap recordSet2 = new ResultMap();
            recordSet2.put("Result", Boolean.valueOf(true));
            recordSet2.put("Return", recordSet);

            return recordSet2;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes the DokInfo list through filterByShopContractors. A null result leaves the DokInfo
     * key out of Return, so an empty Return means nothing was returned.
     */
    private DataRecord wyslijISprawdzListeDok(DataRecord params) throws ServiceException {
        try {
            DataRecordList dokInfo = params.getRecord("Params").getList("DokInfo");

            DataRecordList data = localDb.filterByShopContractors(dokInfo);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));

            ResultMap recordSet2 = new ResultMap();

            if (data != null) recordSet2.put("DokInfo", data);

            recordSet.put("Return", recordSet2);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * The OstDokId value goes to setShopVersion, and the reply is empty.
     */
    private DataRecord zapiszOstZweryfikowanyDokId(DataRecord params) throws ServiceException {
        try {
            int ostDokId = params.getRecord("Params").getInt("OstDokId");

            localDb.setShopVersion(ostDokId);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Pages by OstZmiana and the string key OstKod rather than a numeric id.
     */
    private DataRecord readKodyPKD(DataRecord params) throws ServiceException {
        try {
            DateTimeValue ostZmiana = DateUtils.toDateTime(params.getRecord("Params").getDateTime("OstZmiana"));
            String ostKod = params.getRecord("Params").getString("OstKod");

            DataRecord data = localDb.loadKodyPKD(ostZmiana, ostKod);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", data);

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Stores Params through saveKodyPKD with the session's shop id.
     */
    private DataRecord sendKodyPKDZeSklepu(DataRecord params) throws ServiceException {
        try {
            params = params.getRecord("Params");

            localDb.saveKodyPKD(localDb.getShopId(), params);

            ResultMap recordSet = new ResultMap();
            recordSet.put("Result", Boolean.valueOf(true));
            recordSet.put("Return", new ResultMap());

            return recordSet;
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Offers the replication jar for download only if its file version equals the requested one
     * exactly. Each failed check is logged as SEVERE and gives a cursor over an empty list. Any
     * Throwable, such as a version array with fewer than four parts, is logged and gives the same
     * empty result, so this method never throws.
     */
    public ResultCursor checkUpgrade(int[] currentVersionShop) {
        try {
            // A missing upgrade directory is checked separately from a missing jar, so the log
            // shows which of the two is absent.
            if (!(new File(upgradeDir)).exists()) {
                this.logger.log(Level.SEVERE, "Katalog upgrade'u jpcmrepl jest nieprawidlowy: " + upgradeDir);
                return DbValues.cursor(new ArrayList());
            }

            String fileName = upgradeDir + "jpcmrepl" + ".jar";
            if (!(new File(fileName)).exists()) {
                this.logger.log(Level.SEVERE, "Plik jpcmrepl nie istnieje: " + fileName);
                return DbValues.cursor(new ArrayList());
            }

            // The first four parts of the file version are used. Fewer parts raise an index error,
            // which the catch below turns into an empty result.
            int[] fileVersion = DynaVerCheck.getFileVersion("file", fileName);
            ExchangeNotice appFile = ExchangeNoticeFactory.of(fileVersion[0], fileVersion[1], fileVersion[2], fileVersion[3]);
            // The requested version needs at least four parts as well. An empty array, as the
            // session starts produce for an unreadable version, ends up in the catch.
            ExchangeNotice appShop = ExchangeNoticeFactory.of(currentVersionShop[0], currentVersionShop[1], currentVersionShop[2], currentVersionShop[3]);

            if (appShop.compareTo(appFile) != 0) {
                this.logger
                        .log(Level.SEVERE, "Plik jpcmrepl jest w innej wersji niz wymagana" +
                                ", wymagana: " + appShop.toVersionString() +
                                ", istnieje: " + appFile.toVersionString());
                return DbValues.cursor(new ArrayList());
            }

            ArrayList<String> res = new ArrayList<>();
            String startMsg = "Odczyt pliku jpcmrepl";

            res.add("jpcmrepl" + ".jar");
            startMsg = startMsg + ", do wyslania";
            this.logger.log(Level.INFO, startMsg);

            // Success returns a files cursor over the directory with the single name
            // "jpcmrepl.jar", relative to upgradeDir.
            return DbValues.filesCursor(upgradeDir, res);
        } catch (Throwable th) {
            this.logger.log(Level.SEVERE, th.getMessage(), th);
        }

        // Reached only after the catch above, so an exception gives the same empty result as a
        // failed check.
        return DbValues.cursor(new ArrayList());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged. At call sites T
        // is inferred as RuntimeException, so callers need no throws clause. The method never
        // returns normally; its return type only lets callers write "throw sneakyThrow(t)" so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
