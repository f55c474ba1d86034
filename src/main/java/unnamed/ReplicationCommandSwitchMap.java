/*
 * Builds a lookup table, once when the class is initialized, that turns ReplicationOperation
 * values into fixed small integers from 1 to 199. The static block sizes an int array to the
 * enum's constant count. It then writes, for each named constant, a number into the slot at that
 * constant's ordinal(). Each write sits in its own try, so a constant that the loaded enum does
 * not declare raises NoSuchFieldError for that write alone. The error is swallowed and the slot
 * keeps the default 0. A lookup by ordinal() therefore yields 0 for any constant that has no block
 * here.
 */
package unnamed;

import pl.com.galnolix.pcm72.pcmrepl.ReplicationOperation;

// Maps each ReplicationOperation constant to its case number in switch statements.
class ReplicationCommandSwitchMap {

    /**
     * Indexed by ReplicationOperation.ordinal(), not by the stored number. Slots start at 0,
     * Java's default for a new int array, and the static block writes only the values 1 through
     * 199, so 0 marks a constant that received no number. The final modifier fixes the array
     * reference after the static block; it does not freeze the elements themselves.
     */
    static final int[] replicationOperationOrdinals;
    
    static {
        // Sizing by values().length makes every ordinal a valid index, since ordinals run from 0
        // to length minus one, so no assignment below can throw ArrayIndexOutOfBoundsException.
        // Touching ReplicationOperation here also forces that enum to be initialized before any
        // slot is filled. With, for example, 199 constants, indexes run 0 to 198 while stored
        // numbers run 1 to 199, so a slot's value and its index are different things.
        replicationOperationOrdinals = new int[ReplicationOperation.values().length];
        // Each assignment is wrapped on its own. Referencing a constant that the
        // ReplicationOperation class present at run time does not declare throws NoSuchFieldError
        // at that field access. Catching it per block lets every later block still run, whereas a
        // single shared try would abandon all assignments after the first missing name.
        try {
            // startSession gets 1, the lowest number used here; 0 is never written, which keeps it
            // free to mean no number. The slot written is whatever startSession.ordinal() returns,
            // which need not be 0.
            replicationOperationOrdinals[ReplicationOperation.startSession.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        // The empty handler binds the error but discards it, with no logging or rethrow, so a
        // missing constant leaves no trace except a 0 in its slot. Only NoSuchFieldError is
        // caught; any other throwable from the static block would abort class initialization,
        // surface as ExceptionInInitializerError and make later uses of the class fail.
        try {
            // Numbers rise by exactly one per block, so each literal equals the block's position
            // in this sequence: clStartSession, the second block, gets 2.
            replicationOperationOrdinals[ReplicationOperation.clStartSession.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // Block order decides the number, while enum declaration order decides the slot. If
            // stopSession were declared first in the enum, with ordinal 0, slot 0 would hold 3,
            // not 1.
            replicationOperationOrdinals[ReplicationOperation.stopSession.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendExceptionTab.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // The blocks are independent because each writes a different literal to the slot of
            // its own named constant. Moving whole blocks around therefore changes nothing.
            // Editing a literal does change what a lookup returns for that constant, here 5 for
            // sendAndReadTime.
            replicationOperationOrdinals[ReplicationOperation.sendAndReadTime.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readAsortymenty.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // Worked lookup:
            // replicationOperationOrdinals[ReplicationOperation.readJednMiary.ordinal()] yields 7
            // once the class is initialized, whatever ordinal readJednMiary has.
            replicationOperationOrdinals[ReplicationOperation.readJednMiary.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readStawkiVat.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readWaluty.ordinal()] = 9;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readFormyPlatnPcm and readFormyPlatnPos7 are separate constants and get separate
            // numbers, 10 and 11; similar names share nothing in this table.
            replicationOperationOrdinals[ReplicationOperation.readFormyPlatnPcm.ordinal()] = 10;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readFormyPlatnPos7.ordinal()] = 11;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readParametry.ordinal()] = 12;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKategorie.ordinal()] = 13;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readArtykuly takes 14. A second block for a name already listed would overwrite that
            // constant's earlier number, because assignments run top to bottom and the later one
            // lands last.
            replicationOperationOrdinals[ReplicationOperation.readArtykuly.ordinal()] = 14;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readTowaryPelneDane.ordinal()] = 15;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readTowaryTylkoCeny.ordinal()] = 16;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKorektyTowarow.ordinal()] = 17;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readKontrahentow gets 18. Code outside this class reaches the array only through the
            // static field, and the first such access triggers class initialization, so it sees
            // the table after this block has finished.
            replicationOperationOrdinals[ReplicationOperation.readKontrahentow.ordinal()] = 18;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKorektyKontrahentow.ordinal()] = 19;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKorektyOsobaKontrahentow.ordinal()] = 20;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // The JVM runs this static block once per class loader and blocks other threads from
            // using the class until initialization completes, so a reader never observes a
            // half-filled table. readKolejnyHarmWpis gets 21.
            replicationOperationOrdinals[ReplicationOperation.readKolejnyHarmWpis.ordinal()] = 21;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readHarmCeny.ordinal()] = 22;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readFormatyKodowWazonych.ordinal()] = 23;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readWzorceReceptur.ordinal()] = 24;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readRegulyRabatowe.ordinal()] = 25;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSzablonyMenu.ordinal()] = 26;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // From sendMagazynZeSklepu at 27 through sendParagonZeSklepu at 39, the numbers stay
            // consecutive like every other run here; the table records nothing about grouping
            // beyond the values themselves.
            replicationOperationOrdinals[ReplicationOperation.sendMagazynZeSklepu.ordinal()] = 27;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendUzytkownikaZeSklepu.ordinal()] = 28;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendWaluteZeSklepu.ordinal()] = 29;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendKaseZeSklepu.ordinal()] = 30;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendKontrahentaZeSklepu.ordinal()] = 31;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendArtykulZeSklepu.ordinal()] = 32;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // sendTowarZeSklepuPelneDane, sendTowarZeSklepuTylkoIstw and
            // sendTowarZeSklepuTylkoCeny get 33, 34 and 35, one number per constant even where
            // names share a stem.
            replicationOperationOrdinals[ReplicationOperation.sendTowarZeSklepuPelneDane.ordinal()] = 33;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendTowarZeSklepuTylkoIstw.ordinal()] = 34;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendTowarZeSklepuTylkoCeny.ordinal()] = 35;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDokumentZeSklepu.ordinal()] = 36;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendPozDokZeSklepu.ordinal()] = 37;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendKoniecDokZeSklepu.ordinal()] = 38;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendParagonZeSklepu.ordinal()] = 39;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readKonfiguracjaReplikacji gets 40. A NoSuchFieldError here would leave its slot at
            // 0, while the blocks for 41 onward would still run and fill their own slots.
            replicationOperationOrdinals[ReplicationOperation.readKonfiguracjaReplikacji.ordinal()] = 40;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readPlikiEdi.ordinal()] = 41;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.deletePlikiEdi.ordinal()] = 42;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendPlikEdi.ordinal()] = 43;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendCzasyReplikacji.ordinal()] = 44;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendAsortymentZeSklepu.ordinal()] = 45;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.finishAsortymentyZeSklepu.ordinal()] = 46;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // The constant is resolved by its field name when this line executes. A name the
            // loaded enum lacks therefore fails here as NoSuchFieldError, and
            // sendZaleglePowiazaniaOpakowanZeSklepu's slot would stay 0 instead of holding 47.
            replicationOperationOrdinals[ReplicationOperation.sendZaleglePowiazaniaOpakowanZeSklepu.ordinal()] = 47;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKursWaluty.ordinal()] = 48;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendPrtMagZeSklepu.ordinal()] = 49;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readNoweRegulyRabatowe.ordinal()] = 50;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // sendMessage gets 51. Because the array length follows the enum, any constant without
            // a block of its own keeps 0, however many constants the enum declares.
            replicationOperationOrdinals[ReplicationOperation.sendMessage.ordinal()] = 51;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDzienRozlZeSklepuPoczatek.ordinal()] = 52;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDzienRozlZeSklepuStanPrtMag.ordinal()] = 53;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDzienRozlZeSklepuKoniec.ordinal()] = 54;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSkladnikiZestawow.ordinal()] = 55;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendNaZakonczenieEksportu.ordinal()] = 56;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // sendNaZakonczenieEksportuCentralaCentral, at 57, is a different constant from
            // sendNaZakonczenieEksportu, at 56, and each is written to the slot of its own
            // ordinal.
            replicationOperationOrdinals[ReplicationOperation.sendNaZakonczenieEksportuCentralaCentral.ordinal()] = 57;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readRegulyPunktowe.ordinal()] = 58;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readRozliczeniaCentralne.ordinal()] = 59;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readFakturyCentralneDoReplik.ordinal()] = 60;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readPlikiObce.ordinal()] = 61;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.deletePlikiObce.ordinal()] = 62;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendPlikObcy.ordinal()] = 63;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKontrakty.ordinal()] = 64;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readDok is 65 and readPozDok is 66. The readSklepDok, readSklepPozDok,
            // readCentralaCentralDok and readCentralaCentralPozDok blocks further down, numbered
            // 71, 72, 141 and 142, name other constants with their own slots.
            replicationOperationOrdinals[ReplicationOperation.readDok.ordinal()] = 65;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readPozDok.ordinal()] = 66;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readTekstyReklamacji.ordinal()] = 67;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readReklamacjeCentralne.ordinal()] = 68;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readTekstyDokumentow.ordinal()] = 69;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readParagonyZreplikowane.ordinal()] = 70;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepDok.ordinal()] = 71;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepPozDok.ordinal()] = 72;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepZeSklepu.ordinal()] = 73;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepMagazynZeSklepu.ordinal()] = 74;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // sendSklepUzytkownikaZeSklepu gets 75, while sendUzytkownikaZeSklepu got 28. The two
            // slots are filled independently, so a failure in one block leaves the other's number
            // in place.
            replicationOperationOrdinals[ReplicationOperation.sendSklepUzytkownikaZeSklepu.ordinal()] = 75;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepWaluteZeSklepu.ordinal()] = 76;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepKaseZeSklepu.ordinal()] = 77;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepArtykulZeSklepu.ordinal()] = 78;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepTowarZeSklepuPelneDane.ordinal()] = 79;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepKontrahentaZeSklepu.ordinal()] = 80;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepDokumentZeSklepu.ordinal()] = 81;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepPozDokZeSklepu.ordinal()] = 82;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendKoniecSklepDokZeSklepu.ordinal()] = 83;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepPrtMagZeSklepu.ordinal()] = 84;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepParagonZeSklepu.ordinal()] = 85;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepDzienRozlZeSklepu.ordinal()] = 86;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDwTypDokZKonsoli.ordinal()] = 87;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDwDataZKonsoli.ordinal()] = 88;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDwSprzedazZKonsoli.ordinal()] = 89;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDostawceZeSklepu.ordinal()] = 90;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepDostawceZeSklepu.ordinal()] = 91;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readIloscRozPrtMag.ordinal()] = 92;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // The three sendPrtMagDuzaZeSklepu blocks, 93 to 95, run in this order. Each writes
            // only its own slot, so the order of these writes cannot be observed once
            // initialization completes.
            replicationOperationOrdinals[ReplicationOperation.sendPrtMagDuzaZeSklepuPoczatek.ordinal()] = 93;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendPrtMagDuzaZeSklepuRozliczenia.ordinal()] = 94;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendPrtMagDuzaZeSklepuKoniec.ordinal()] = 95;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendTymczasowyCzasEksportu.ordinal()] = 96;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readLastSklepKontrId.ordinal()] = 97;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readLastSklepTowId.ordinal()] = 98;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readLastSklepDokId.ordinal()] = 99;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readLastSklepDzienRozl gets 100. Three-digit numbers need no special handling: the
            // array holds int values, and every number written here is at most 199.
            replicationOperationOrdinals[ReplicationOperation.readLastSklepDzienRozl.ordinal()] = 100;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readLastSklepParId.ordinal()] = 101;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepKontrahentow.ordinal()] = 102;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepTowary.ordinal()] = 103;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepArtykuly.ordinal()] = 104;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepUzytkownicy.ordinal()] = 105;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepWaluty.ordinal()] = 106;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepKasy.ordinal()] = 107;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepMagazyny.ordinal()] = 108;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepReguly.ordinal()] = 109;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readPlikiUpgradeu gets 110. No literal repeats across the blocks, so no two
            // constants that exist at run time ever share a number in the finished table.
            replicationOperationOrdinals[ReplicationOperation.readPlikiUpgradeu.ordinal()] = 110;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepDzienRozl.ordinal()] = 111;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepPrtMag.ordinal()] = 112;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepRozPrtMag.ordinal()] = 113;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepStanPrtMag.ordinal()] = 114;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepSzczegPrtMag.ordinal()] = 115;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepDokId.ordinal()] = 116;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepDokIdIlosc.ordinal()] = 117;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepRozlicza.ordinal()] = 118;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepZaleznosc.ordinal()] = 119;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readRodzajeStrat.ordinal()] = 120;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKontoLoj.ordinal()] = 121;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepKontoLoj.ordinal()] = 122;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendKontoLojZeSklepu.ordinal()] = 123;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepKontoLojZeSklepu.ordinal()] = 124;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readLastSklepKontoId maps to 125. A lookup for it is a single array read in constant
            // time, with no search over names or values.
            replicationOperationOrdinals[ReplicationOperation.readLastSklepKontoId.ordinal()] = 125;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendNowaRegulaRabatowaZeSklepu.ordinal()] = 126;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendRapWartPoczZeSklepu.ordinal()] = 127;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readGrupaAkcyzowa.ordinal()] = 128;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendGrupaAkcyzowaZeSklepu.ordinal()] = 129;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepGrupaAkcyzowaZeSklepu.ordinal()] = 130;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readNrRej gets 131, and the two send blocks after it take 132 and 133 in the order
            // they appear, which is not alphabetical order.
            replicationOperationOrdinals[ReplicationOperation.readNrRej.ordinal()] = 131;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepNrRejZeSklepu.ordinal()] = 132;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendNrRejZeSklepu.ordinal()] = 133;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readUzytkownicy.ordinal()] = 134;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendRolaZeSklepu.ordinal()] = 135;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepRolaZeSklepu.ordinal()] = 136;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendZapiszZaleglePowKontLoj.ordinal()] = 137;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // The readCentralaCentral blocks from 138 to 144 get consecutive numbers like the
            // rest; their slots are set by their own ordinals, which need not be adjacent.
            replicationOperationOrdinals[ReplicationOperation.readCentralaCentralTowaryPelneDane.ordinal()] = 138;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readCentralaCentralKontrahentPelneDane.ordinal()] = 139;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readCentralaCentralKontrakty.ordinal()] = 140;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readCentralaCentralDok.ordinal()] = 141;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readCentralaCentralPozDok.ordinal()] = 142;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readCentralaCentralKolejnyHarmWpis.ordinal()] = 143;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readCentralaCentralHarmCeny.ordinal()] = 144;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readRole.ordinal()] = 145;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepRole.ordinal()] = 146;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKraje.ordinal()] = 147;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSkladnikiWzorcaZeSklepu.ordinal()] = 148;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readTypOs.ordinal()] = 149;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepTypOs.ordinal()] = 150;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendTypOsZeSklepu.ordinal()] = 151;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readZgoda gets 152, readSklepZgoda 153 and sendZgodaZeSklepu 154. Because no literal
            // repeats, a lookup that returns one of these values identifies exactly one of the
            // named constants.
            replicationOperationOrdinals[ReplicationOperation.readZgoda.ordinal()] = 152;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepZgoda.ordinal()] = 153;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendZgodaZeSklepu.ordinal()] = 154;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readStanZgody.ordinal()] = 155;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendZdarzOsZeSklepu.ordinal()] = 156;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendPanelZeSklepu.ordinal()] = 157;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readPanele.ordinal()] = 158;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readProfilePartii.ordinal()] = 159;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepyCentrNaModemach.ordinal()] = 160;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendBankiZeSklepu.ordinal()] = 161;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // sendKontaBankoweZeSklepu gets 162. The array maps a constant to its number only.
            // Finding the constant for a given number, say 162, would mean scanning values() and
            // comparing each constant's slot, since no reverse table is built.
            replicationOperationOrdinals[ReplicationOperation.sendKontaBankoweZeSklepu.ordinal()] = 162;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendFormPlatnPos7ZeSklepu.ordinal()] = 163;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendOplataZeSklepu.ordinal()] = 164;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendSklepOplataZeSklepu.ordinal()] = 165;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readCentralneWyciagiBankowe.ordinal()] = 166;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readBanki.ordinal()] = 167;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKontaBankowe.ordinal()] = 168;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readOplata.ordinal()] = 169;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDefinicjaKoduZeSklepu.ordinal()] = 170;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readDefinicjaKodu.ordinal()] = 171;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readMarzownik.ordinal()] = 172;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readFrazy.ordinal()] = 173;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendFrazySeSklepu.ordinal()] = 174;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // readKthParam gets 175. If this access failed, numbers 176 onward would still be
            // written, so a 0 in this one slot would be the only sign.
            replicationOperationOrdinals[ReplicationOperation.readKthParam.ordinal()] = 175;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendEmailZeSklepu.ordinal()] = 176;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendTrescEmailZeSklepu.ordinal()] = 177;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readZamienniki.ordinal()] = 178;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readSklepZamienniki.ordinal()] = 179;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendZamiennikZeSklepu.ordinal()] = 180;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // czySaRekordySklepTowarLubSklepKontr, at 181, and
            // odczytajTowaryStanyZMagazynuCentralnego, at 182, are mapped exactly like the read
            // and send names; the table applies no rule based on a name's prefix.
            replicationOperationOrdinals[ReplicationOperation.czySaRekordySklepTowarLubSklepKontr.ordinal()] = 181;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.odczytajTowaryStanyZMagazynuCentralnego.ordinal()] = 182;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendGrupaPromocjiZeSklepu.ordinal()] = 183;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readDlugiZasob.ordinal()] = 184;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDlugiZasobZeSklepu.ordinal()] = 185;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDlugiZasobBinZeSklepu.ordinal()] = 186;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDlugiZasobTxtZeSklepu.ordinal()] = 187;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // The sendDlugiZasobBinZeSklepuStart, sendDlugiZasobBinZeSklepuKoniec,
            // sendDlugiZasobTxtZeSklepuStart and sendDlugiZasobTxtZeSklepuKoniec blocks, 188 to
            // 191, cover four distinct constants. A lookup for each returns its own number, not a
            // shared one.
            replicationOperationOrdinals[ReplicationOperation.sendDlugiZasobBinZeSklepuStart.ordinal()] = 188;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDlugiZasobBinZeSklepuKoniec.ordinal()] = 189;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDlugiZasobTxtZeSklepuStart.ordinal()] = 190;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendDlugiZasobTxtZeSklepuKoniec.ordinal()] = 191;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readDlugiZasobDaneBin.ordinal()] = 192;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readDlugiZasobDaneTxt.ordinal()] = 193;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // wyslijISprawdzListeDok gets 194 and zapiszOstZweryfikowanyDokId gets 195; both are
            // resolved and stored exactly like the other constants.
            replicationOperationOrdinals[ReplicationOperation.wyslijISprawdzListeDok.ordinal()] = 194;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.zapiszOstZweryfikowanyDokId.ordinal()] = 195;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendHistoriaKontrahentaZeSklepu.ordinal()] = 196;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.sendUzgodnijWalutyZeSklepu.ordinal()] = 197;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            replicationOperationOrdinals[ReplicationOperation.readKodyPKD.ordinal()] = 198;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            // sendKodyPKDZeSklepu takes 199, the highest number written. A constant added to
            // ReplicationOperation gets no number until a block like this one is added for it, and
            // until then its slot reads 0. Continuing the sequence would give it 200, and the
            // array needs no resizing because its length already comes from values().
            replicationOperationOrdinals[ReplicationOperation.sendKodyPKDZeSklepu.ordinal()] = 199;
        }
        catch (NoSuchFieldError e) {
        }
    }
}
