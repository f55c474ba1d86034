/*
 * Looks up one integer setting and one text setting in a line-based text file, and maps between
 * replication operation enum values and the command names that carry them. The two file readers
 * scan lines for a fixed key ending in a colon, return whatever follows the first match, and turn
 * any read or parse failure into a fallback value. getCommandName and parseCommandType are inverse
 * lookups: the first turns a ReplicationOperation into its wire name, the second turns a received
 * name back into the constant, ignoring case. toFunctionRequest wraps a command name into a
 * request map, and isResultTrue reads the boolean outcome from a reply record, treating a JSON
 * error as false.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.ResultMap;

public class ReplCommandCodes {

	/**
	 * Returns the integer written after the first line containing the key, for example
	 * "NrOdbiorcyWSieciSklepow: 42" gives 42. It returns -1 when no line has the key, when the
	 * text after the key is not a valid int (such as "42abc" or "99999999999", which overflows),
	 * and on any other error raised while reading, so callers see -1 for a missing key and for a
	 * bad value alike. Only a file that cannot be opened escapes as FileNotFoundException.
	 */
	public static int readIntFromFile(String filename) throws FileNotFoundException {
		// The file is opened before the try block, so a FileNotFoundException from the constructor
		// reaches the caller directly, and the finally block never runs for a file that was not
		// opened.
		RandomAccessFile f = new RandomAccessFile(filename, "r");
		try {
			// The key is written in lower case and matched against a lower-cased copy of each
			// line, so any capitalisation in the file matches. It contains no spaces, so
			// "NrOdbiorcy WSieci..." or "... Sklepow : 5" with a space before the colon is not
			// found. Its length, 24 characters, is where the value starts relative to the match.
			String lit = "nrodbiorcywsiecisklepow:";
			// RandomAccessFile.readLine ends a line at \n, \r or \r\n and returns null at end of
			// file. It turns each byte into one char, so bytes outside ASCII are not decoded as
			// UTF-8; that does not affect this ASCII key.
			String line = f.readLine();
			while (line != null) {
				// indexOf finds the key anywhere in the line, not only at its start, so text
				// before it is ignored: in "x NrOdbiorcyWSieciSklepow:7" start is 2 and the value
				// read is 7.
				int start = line.toLowerCase().indexOf(lit);
				// The first matching line wins and the scan stops there; later lines with the same
				// key are never read. The index found in the lower-cased copy is reused on the
				// original line, and trim drops the spaces around the number: for
				// "NrOdbiorcyWSieciSklepow: 42 ", start is 0, substring(24) is " 42 ", and
				// parseInt receives "42".
				if (start != -1)
					return Integer.parseInt(line.substring(start + lit.length()).trim());
				// Advancing only after a line has failed to match keeps the loop going until
				// readLine reports end of file with null.
				line = f.readLine();
			}
			// Reached when the whole file has been read without a match, including an empty file,
			// where the first readLine already returns null.
			return -1;
		} 
		catch (Throwable e) {
			// The catch takes every Throwable, so an IOException from readLine and a
			// NumberFormatException from parseInt both end here: the trace is printed and -1 is
			// returned.
			e.printStackTrace();
			return -1;
		}
		finally {
			// The file is closed on every path, including the returns inside the try. A failure to
			// close is only printed and does not replace the value already chosen for return.
			try {
				f.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
				
		}
	}
	
	/**
	 * Returns the trimmed text after the first line containing the key "typpolskichliter:",
	 * matched in any capitalisation, for example "TypPolskichLiter:  abc " gives "abc". It returns
	 * "" when no line has the key and when reading fails, so an empty value after the key cannot
	 * be told apart from a missing key. As in readIntFromFile, only a file that cannot be opened
	 * reaches the caller, as FileNotFoundException.
	 */
	public static String readStringFromFile(String filename) throws FileNotFoundException {
		// Opening happens outside the try, so an open failure leaves nothing to close and goes
		// straight to the caller.
		RandomAccessFile f = new RandomAccessFile(filename, "r");
	
		try {
			// The key is 17 characters long including the colon, so the value starts 17 characters
			// after the match; like the integer key, it contains no spaces and is compared against
			// a lower-cased line.
			String lit = "typpolskichliter:";
			String line = f.readLine();
			while (line != null) {
				// The match may sit anywhere in the line; the position from the lower-cased copy
				// is then used to cut the original line, so the returned value keeps its original
				// capitalisation.
				int start = line.toLowerCase().indexOf(lit);
				// The first matching line decides the result and no later lines are read. No
				// parsing happens here, so any text after the key, including text that is empty
				// after trimming, is a valid result.
				if (start != -1)
					return line.substring(start + lit.length()).trim();
				line = f.readLine();
			}
	
			// An empty file or a file without the key ends here with the empty string.
			return "";
		} 
		catch (Throwable e) {
			// Any Throwable from reading, such as an IOException from readLine, prints its trace
			// and yields the same "" as a missing key.
			e.printStackTrace();
			return "";
		}
		finally {
			try {
				// Closing runs after either return; a close error is printed and the value already
				// chosen is still returned.
				f.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Nazwa zasobu replikacji.
	 */
	public static String getResourceName()
	{
		// A fixed name; every call returns the same string, so callers may compare it with equals.
		return "PcmReplResource";
	}
        
        /**
         * Maps each ReplicationOperation to the name sent as the "Function" value of a request
         * (see toFunctionRequest). Each case returns a freshly built String, so the result is
         * never the same object as a literal and must be compared with equals or equalsIgnoreCase.
         * A constant that has no case falls to the default branch and throws CommandException, so
         * a new ReplicationOperation needs a case here and a matching check in parseCommandType
         * before it can be sent and received.
         */
        static String getCommandName(ReplicationOperation kc) throws unnamed.CommandException {
            // Switching on a null kc throws NullPointerException before the default branch is
            // reached, so null never turns into a CommandException.
            switch (kc) {
            // Session control comes first: startSession, clStartSession and stopSession map to
            // names that parseCommandType turns back into the same constants.
            case startSession: return new String("StartSession");
            case clStartSession: return new String("clStartSession");
            case stopSession: return new String("StopSession");
            case sendAndReadTime: return new String("SendAndReadTime");
            case sendExceptionTab: return new String("SendExceptionTab");
            case readArtykuly: return new String("ReadArtykuly");
            case readAsortymenty: return new String("ReadAsortymenty");
            case readFormyPlatnPcm: return new String("ReadFormyPlatnPcm");
            case readFormyPlatnPos7: return new String("ReadFormyPlatnPos7");
            case readJednMiary: return new String("ReadJednMiary");
            case readKategorie: return new String("ReadKategorie");
            case readKontrahentow: return new String("ReadKontrahentow");
            case readKorektyKontrahentow: return new String("ReadKorektyKontrahentow");
            case readKorektyTowarow: return new String("ReadKorektyTowarow");
            case readParametry: return new String("ReadParametry");
            case readRegulyRabatowe: return new String("ReadRegulyRabatowe");
            case readStawkiVat: return new String("ReadStawkiVat");
            case readSzablonyMenu: return new String("ReadSzablonyMenu");
            case readTowaryPelneDane: return new String("ReadTowaryPelneDane");
            case readTowaryTylkoCeny: return new String("ReadTowaryTylkoCeny");
            case readUzytkownicy: return new String("ReadUzytkownicy");
            case readWaluty: return new String("ReadWaluty");
            case readWzorceReceptur: return new String("ReadWzorceReceptur");
            case readFormatyKodowWazonych: return new String("ReadFormatyKodowWazonych");            
            case readKolejnyHarmWpis: return new String("ReadKolejnyHarmWpis");
            case readHarmCeny: return new String("ReadHarmCeny"); 
            case sendArtykulZeSklepu: return new String("SendArtykulZeSklepu");
            case sendDokumentZeSklepu: return new String("SendDokumentZeSklepu");
            case sendPozDokZeSklepu: return new String("SendPozDokZeSklepu");
            case sendKoniecDokZeSklepu: return new String("SendKoniecDokZeSklepu");
            case sendKaseZeSklepu: return new String("SendKaseZeSklepu");
            case sendKontrahentaZeSklepu: return new String("SendKontrahentaZeSklepu");
            case sendMagazynZeSklepu: return new String("SendMagazynZeSklepu");
            case sendParagonZeSklepu: return new String("SendParagonZeSklepu");
            case sendTowarZeSklepuPelneDane: return new String("SendTowarZeSklepuPelneDane");
            case sendTowarZeSklepuTylkoCeny: return new String("SendTowarZeSklepuTylkoCeny");
            case sendTowarZeSklepuTylkoIstw: return new String("SendTowarZeSklepuTylkoIstw");
            case sendUzytkownikaZeSklepu: return new String("SendUzytkownikaZeSklepu");
            case sendWaluteZeSklepu: return new String("SendWaluteZeSklepu");
            case readKonfiguracjaReplikacji: return new String("ReadKonfiguracjaReplikacji");
            case readPlikiEdi: return new String("ReadPlikiEdi");
            case deletePlikiEdi: return new String("DeletePlikiEdi");
            case sendPlikEdi: return new String("SendPlikEdi");
            case sendCzasyReplikacji: return new String("SendCzasyReplikacji");
            case sendAsortymentZeSklepu: return new String("SendAsortymentZeSklepu");
            case finishAsortymentyZeSklepu: return new String("FinishAsortymentyZeSklepu");
            case sendZaleglePowiazaniaOpakowanZeSklepu: return new String("SendZaleglePowiazaniaOpakowanZeSklepu");
            case readKursWaluty: return new String("ReadKursWaluty");
            case sendPrtMagZeSklepu: return new String("SendPrtMagZeSklepu");
            case readNoweRegulyRabatowe: return new String("ReadNoweRegulyRabatowe");
            case sendMessage: return new String("SendMessage");
            case sendDzienRozlZeSklepuPoczatek: return new String("SendDzienRozlZeSklepuPoczatek");
            case sendDzienRozlZeSklepuStanPrtMag: return new String("SendDzienRozlZeSklepuStanPrtMag");
            case sendDzienRozlZeSklepuKoniec: return new String("SendDzienRozlZeSklepuKoniec");
            case readSkladnikiZestawow: return new String("ReadSkladnikiZestawow");
            case sendNaZakonczenieEksportu: return new String("SendNaZakonczenieEksportu");
            case sendNaZakonczenieEksportuCentralaCentral: return new String("SendNaZakonczenieEksportuCentralaCentral");
            case readRegulyPunktowe: return new String("ReadRegulyPunktowe");
            case readRozliczeniaCentralne: return new String("ReadRozliczeniaCentralne");
            case readPlikiObce: return new String("ReadPlikiObce");
            case deletePlikiObce: return new String("DeletePlikiObce");
            case sendPlikObcy: return new String("SendPlikObcy");
            case readKontrakty: return new String("ReadKontrakty");
            case readDok: return new String("ReadDok");
            case readPozDok: return new String("ReadPozDok");
            case readTekstyReklamacji: return new String("ReadTekstyReklamacji");
            case readReklamacjeCentralne: return new String("ReadReklamacjeCentralne");
            case readTekstyDokumentow: return new String("ReadTekstyDokumentow");
            case readParagonyZreplikowane: return new String("ReadParagonyZreplikowane");
            case readSklepDok: return new String("ReadSklepDok");
            case readSklepPozDok: return new String("ReadSklepPozDok");
            // This name and a few others, such as sendSklepMagazynZeSklepu and
            // sendSklepWaluteZeSklepu below, start with a lower-case letter while their neighbours
            // start with an upper-case one; parseCommandType matches "SendSklepZeSklepu" ignoring
            // case, so the round trip still yields sendSklepZeSklepu.
            case sendSklepZeSklepu: return new String("sendSklepZeSklepu");
            case sendSklepMagazynZeSklepu: return new String("sendSklepMagazynZeSklepu");
            case sendSklepUzytkownikaZeSklepu: return new String("SendSklepUzytkownikaZeSklepu");
            case sendSklepWaluteZeSklepu: return new String("sendSklepWaluteZeSklepu");
            case sendSklepKaseZeSklepu: return new String("SendSklepKaseZeSklepu");
            case sendSklepArtykulZeSklepu: return new String("SendSklepArtykulZeSklepu");
            case sendSklepTowarZeSklepuPelneDane: return new String("SendSklepTowarZeSklepuPelneDane");
            case sendSklepKontrahentaZeSklepu: return new String("SendSklepKontrahentaZeSklepu");
            case sendSklepDokumentZeSklepu: return new String("SendSklepDokumentZeSklepu");
            case sendSklepPozDokZeSklepu: return new String("SendSklepPozDokZeSklepu");
            case sendKoniecSklepDokZeSklepu: return new String("SendKoniecSklepDokZeSklepu");
            case sendSklepPrtMagZeSklepu: return new String("SendSklepPrtMagZeSklepu");
            case sendSklepParagonZeSklepu: return new String("SendSklepParagonZeSklepu");
            case sendSklepDzienRozlZeSklepu: return new String("SendSklepDzienRozlZeSklepu");
            case sendDwTypDokZKonsoli: return new String("SendDwTypDokZKonsoli");
            case sendDwDataZKonsoli: return new String("SendDwDataZKonsoli");
            // Returns "sendDwSprzedazZKonsoli" although parseCommandType checks
            // "SendDwSprzedazZKonsoli"; the case-insensitive match there makes the two equal.
            case sendDwSprzedazZKonsoli: return new String("sendDwSprzedazZKonsoli");
            case sendDostawceZeSklepu: return new String("SendDostawceZeSklepu");
            case sendSklepDostawceZeSklepu: return new String("SendSklepDostawceZeSklepu");
            case readIloscRozPrtMag: return new String("ReadIloscRozPrtMag");
            case sendPrtMagDuzaZeSklepuPoczatek: return new String("SendPrtMagDuzaZeSklepuPoczatek");
            case sendPrtMagDuzaZeSklepuRozliczenia: return new String("SendPrtMagDuzaZeSklepuRozliczenia");
            case sendPrtMagDuzaZeSklepuKoniec: return new String("SendPrtMagDuzaZeSklepuKoniec");
            // From here on the names mostly keep the constant's own spelling with a lower-case
            // first letter; parseCommandType accepts them in any capitalisation.
            case sendTymczasowyCzasEksportu: return new String("sendTymczasowyCzasEksportu");
            case readLastSklepKontrId: return new String("readLastSklepKontrId");
            case readLastSklepTowId: return new String("readLastSklepTowId");
            case readLastSklepDokId: return new String("readLastSklepDokId");
            case readLastSklepParId: return new String("readLastSklepParId");
            case readSklepKontrahentow: return new String("readSklepKontrahentow");
            case readSklepTowary: return new String("readSklepTowary");
            case readSklepArtykuly: return new String("readSklepArtykuly");
            case readSklepUzytkownicy: return new String("readSklepUzytkownicy");
            case readSklepWaluty: return new String("readSklepWaluty");
            case readSklepKasy: return new String("readSklepKasy");
            case readSklepMagazyny: return new String("readSklepMagazyny");
            case readSklepReguly: return new String("readSklepReguly");
            case readPlikiUpgradeu: return new String("readPlikiUpgradeu");
            case readSklepDzienRozl: return new String("readSklepDzienRozl");
            case readSklepPrtMag: return new String("readSklepPrtMag");
            case readSklepRozPrtMag: return new String("readSklepRozPrtMag");
            case readSklepStanPrtMag: return new String("readSklepStanPrtMag");
            case readSklepSzczegPrtMag: return new String("readSklepSzczegPrtMag");
            case readSklepDokId: return new String("readSklepDokId");
            case readSklepDokIdIlosc: return new String("readSklepDokIdIlosc");
            case readSklepRozlicza: return new String("readSklepRozlicza");
            case readSklepZaleznosc: return new String("readSklepZaleznosc");
            case readRodzajeStrat: return new String("readRodzajeStrat");
            case readKontoLoj: return new String("readKontoLoj");
            case readSklepKontoLoj: return new String("readSklepKontoLoj");
            case sendKontoLojZeSklepu: return new String("sendKontoLojZeSklepu");
            case sendSklepKontoLojZeSklepu: return new String("sendSklepKontoLojZeSklepu");
            case readLastSklepKontoId: return new String("readLastSklepKontoId");
            case sendNowaRegulaRabatowaZeSklepu: return new String("sendNowaRegulaRabatowaZeSklepu");
            case sendRapWartPoczZeSklepu: return new String("sendRapWartPoczZeSklepu");
            case readGrupaAkcyzowa: return new String("readGrupaAkcyzowa");
            case sendGrupaAkcyzowaZeSklepu: return new String("sendGrupaAkcyzowaZeSklepu");
            case sendSklepGrupaAkcyzowaZeSklepu: return new String("sendSklepGrupaAkcyzowaZeSklepu");
            case readNrRej: return new String("readNrRej");
            case sendNrRejZeSklepu: return new String("sendNrRejZeSklepu");
            case sendSklepNrRejZeSklepu: return new String("sendSklepNrRejZeSklepu");
            case sendRolaZeSklepu: return new String("sendRolaZeSklepu");
            case sendSklepRolaZeSklepu: return new String("sendSklepRolaZeSklepu");
            case sendZapiszZaleglePowKontLoj: return new String("sendZapiszZaleglePowKontLoj");
            case readCentralaCentralTowaryPelneDane: return new String("readCentralaCentralTowaryPelneDane");
            case readCentralaCentralKontrahentPelneDane: return new String("readCentralaCentralKontrahentPelneDane");
            case readCentralaCentralKontrakty: return new String("readCentralaCentralKontrakty");
            case readCentralaCentralDok: return new String("readCentralaCentralDok");
            case readCentralaCentralPozDok: return new String("readCentralaCentralPozDok");
            case readCentralaCentralKolejnyHarmWpis: return new String("readCentralaCentralKolejnyHarmWpis");
            case readCentralaCentralHarmCeny: return new String("readCentralaCentralHarmCeny");
            case readRole: return new String("readRole");
            case readSklepRole: return new String("readSklepRole");
            case readKraje: return new String("readKraje");
            case sendSkladnikiWzorcaZeSklepu: return new String("sendSkladnikiWzorcaZeSklepu");
            case readTypOs: return new String("readTypOs");
            case readSklepTypOs: return new String("readSklepTypOs");
            case sendTypOsZeSklepu: return new String("sendTypOsZeSklepu");
            case readSklepZgoda: return new String("readSklepZgoda");
            case readZgoda: return new String("readZgoda");
            case sendZgodaZeSklepu: return new String("sendZgodaZeSklepu");
            case readStanZgody: return new String("readStanZgody");
            case sendZdarzOsZeSklepu: return new String("sendZdarzOsZeSklepu");
            case sendPanelZeSklepu: return new String("sendPanelZeSklepu");
            case readPanele: return new String("readPanele");
            case readKorektyOsobaKontrahentow: return new String("readKorektyOsobaKontrahentow");
            case readProfilePartii: return new String("readProfilePartii");
            case readSklepyCentrNaModemach: return new String("readSklepyCentrNaModemach");
            case sendBankiZeSklepu: return new String("sendBankiZeSklepu");
            case sendKontaBankoweZeSklepu: return new String("sendKontaBankoweZeSklepu");
            case sendFormPlatnPos7ZeSklepu: return new String("sendFormPlatnPos7ZeSklepu");
            case sendOplataZeSklepu: return new String("sendOplataZeSklepu");
            case sendSklepOplataZeSklepu: return new String("sendSklepOplataZeSklepu");
            case readCentralneWyciagiBankowe: return new String("readCentralneWyciagiBankowe");
            case readBanki: return new String("readBanki");
            case readKontaBankowe: return new String("readKontaBankowe");
            case readOplata: return new String("readOplata");
            case readDefinicjaKodu: return new String("readDefinicjaKodu");
            case sendDefinicjaKoduZeSklepu: return new String("sendDefinicjaKoduZeSklepu");
            case readMarzownik: return new String("readMarzownik");                
            case readFrazy: return new String("readFrazy");
            case sendFrazySeSklepu: return new String("sendFrazySeSklepu");
            case readKthParam: return new String("readKthParam");
            case sendEmailZeSklepu: return new String("sendEmailZeSklepu");
            case sendTrescEmailZeSklepu: return new String("sendTrescEmailZeSklepu");
            case readZamienniki: return new String("readZamienniki");                
            case sendZamiennikZeSklepu: return new String("sendZamiennikZeSklepu");                
            case readSklepZamienniki: return new String("readSklepZamienniki");                           
            // Names are returned as they are spelled in the enum, even when they do not start with
            // read or send, so the wire name for this operation is exactly
            // "czySaRekordySklepTowarLubSklepKontr".
            case czySaRekordySklepTowarLubSklepKontr: return new String("czySaRekordySklepTowarLubSklepKontr");                           
            case odczytajTowaryStanyZMagazynuCentralnego: return new String("odczytajTowaryStanyZMagazynuCentralnego");                           
            case readLastSklepDzienRozl: return new String("readLastSklepDzienRozl");                           
            case readFakturyCentralneDoReplik: return new String("readFakturyCentralneDoReplik");                           
            case sendGrupaPromocjiZeSklepu: return new String("sendGrupaPromocjiZeSklepu");                           
            case readDlugiZasob: return new String("readDlugiZasob");                           
                
            case sendDlugiZasobZeSklepu: return new String("sendDlugiZasobZeSklepu");                           
            case sendDlugiZasobBinZeSklepu: return new String("sendDlugiZasobBinZeSklepu");                           
            case sendDlugiZasobTxtZeSklepu: return new String("sendDlugiZasobTxtZeSklepu");                           
            case sendDlugiZasobBinZeSklepuStart: return new String("sendDlugiZasobBinZeSklepuStart");                           
            case sendDlugiZasobBinZeSklepuKoniec: return new String("sendDlugiZasobBinZeSklepuKoniec");                           
            case sendDlugiZasobTxtZeSklepuStart: return new String("sendDlugiZasobTxtZeSklepuStart");                           
            case sendDlugiZasobTxtZeSklepuKoniec: return new String("sendDlugiZasobTxtZeSklepuKoniec");                           
            case readDlugiZasobDaneBin: return new String("readDlugiZasobDaneBin");                           
            case readDlugiZasobDaneTxt: return new String("readDlugiZasobDaneTxt");                           
            case wyslijISprawdzListeDok: return new String("wyslijISprawdzListeDok");                           
            case zapiszOstZweryfikowanyDokId: return new String("zapiszOstZweryfikowanyDokId");                           
            case sendHistoriaKontrahentaZeSklepu: return new String("sendHistoriaKontrahentaZeSklepu");    
            case sendUzgodnijWalutyZeSklepu: return new String("sendUzgodnijWalutyZeSklepu");    
            case readKodyPKD: return new String("readKodyPKD");    
            case sendKodyPKDZeSklepu: return new String("sendKodyPKDZeSklepu");    
            // Reached by any constant without a case above; the thrown CommandException is also
            // what toFunctionRequest passes on to its caller.
            default:
                throw new unnamed.CommandException("Nieprawidłowy typ rozkazu");
            }
        }
        
        /**
         * Turns a received command name back into its ReplicationOperation by testing the literals
         * one after another, ignoring case, and returning the first match, for example
         * "readartykuly" or "READARTYKULY" both give readArtykuly. Each test needs the whole
         * string to match, so a name that merely contains a known name, or has surrounding spaces
         * such as " ReadDok", does not match and ends in CommandException. A null _cmd throws
         * NullPointerException at the first comparison.
         */
        public static ReplicationOperation parseCommandType(String _cmd) throws unnamed.CommandException {
	    // The first five checks use compareToIgnoreCase(...) == 0 and the rest use
	    // equalsIgnoreCase; both succeed only when the two strings are equal ignoring case, so
	    // either form may be used for new entries.
	    if (_cmd.compareToIgnoreCase("StartSession")==0) return ReplicationOperation.startSession;          
            if (_cmd.compareToIgnoreCase("clStartSession")==0) return ReplicationOperation.clStartSession;
	    if (_cmd.compareToIgnoreCase("StopSession")==0) return ReplicationOperation.stopSession;           
	    if (_cmd.compareToIgnoreCase("SendAndReadTime")==0) return ReplicationOperation.sendAndReadTime;        
	    if (_cmd.compareToIgnoreCase("SendExceptionTab")==0) return ReplicationOperation.sendExceptionTab;       
            // The order of the checks need not follow the switch in getCommandName: as long as no
            // two literals are equal ignoring case, at most one can match a given input, and the
            // order does not change the result.
            if (_cmd.equalsIgnoreCase("ReadArtykuly")) return ReplicationOperation.readArtykuly; 
            if (_cmd.equalsIgnoreCase("ReadAsortymenty")) return ReplicationOperation.readAsortymenty; 
            if (_cmd.equalsIgnoreCase("ReadFormyPlatnPcm")) return ReplicationOperation.readFormyPlatnPcm; 
            if (_cmd.equalsIgnoreCase("ReadFormyPlatnPos7")) return ReplicationOperation.readFormyPlatnPos7; 
            if (_cmd.equalsIgnoreCase("ReadJednMiary")) return ReplicationOperation.readJednMiary;        
            if (_cmd.equalsIgnoreCase("ReadKategorie")) return ReplicationOperation.readKategorie;          
            if (_cmd.equalsIgnoreCase("ReadKontrahentow")) return ReplicationOperation.readKontrahentow;       
            if (_cmd.equalsIgnoreCase("ReadKorektyKontrahentow")) return ReplicationOperation.readKorektyKontrahentow;  
            if (_cmd.equalsIgnoreCase("ReadKorektyTowarow")) return ReplicationOperation.readKorektyTowarow;      
            if (_cmd.equalsIgnoreCase("ReadParametry")) return ReplicationOperation.readParametry;          
            if (_cmd.equalsIgnoreCase("ReadRegulyRabatowe")) return ReplicationOperation.readRegulyRabatowe;    
            if (_cmd.equalsIgnoreCase("ReadStawkiVat")) return ReplicationOperation.readStawkiVat;          
            if (_cmd.equalsIgnoreCase("ReadSzablonyMenu")) return ReplicationOperation.readSzablonyMenu;      
            if (_cmd.equalsIgnoreCase("ReadTowaryPelneDane")) return ReplicationOperation.readTowaryPelneDane;    
            if (_cmd.equalsIgnoreCase("ReadTowaryTylkoCeny")) return ReplicationOperation.readTowaryTylkoCeny;   
            if (_cmd.equalsIgnoreCase("ReadUzytkownicy")) return ReplicationOperation.readUzytkownicy;       
            if (_cmd.equalsIgnoreCase("ReadWaluty")) return ReplicationOperation.readWaluty;   
            if (_cmd.equalsIgnoreCase("ReadWzorceReceptur")) return ReplicationOperation.readWzorceReceptur; 
            if (_cmd.equalsIgnoreCase("ReadFormatyKodowWazonych")) return ReplicationOperation.readFormatyKodowWazonych;
            if (_cmd.equalsIgnoreCase("ReadKolejnyHarmWpis")) return ReplicationOperation.readKolejnyHarmWpis;           
            if (_cmd.equalsIgnoreCase("ReadHarmCeny")) return ReplicationOperation.readHarmCeny;  
            if (_cmd.equalsIgnoreCase("SendArtykulZeSklepu")) return ReplicationOperation.sendArtykulZeSklepu;         
            if (_cmd.equalsIgnoreCase("SendDokumentZeSklepu")) return ReplicationOperation.sendDokumentZeSklepu;        
            if (_cmd.equalsIgnoreCase("SendPozDokZeSklepu")) return ReplicationOperation.sendPozDokZeSklepu; 
            if (_cmd.equalsIgnoreCase("SendKoniecDokZeSklepu")) return ReplicationOperation.sendKoniecDokZeSklepu;     
            if (_cmd.equalsIgnoreCase("SendKaseZeSklepu")) return ReplicationOperation.sendKaseZeSklepu;          
            if (_cmd.equalsIgnoreCase("SendKontrahentaZeSklepu")) return ReplicationOperation.sendKontrahentaZeSklepu;  
            if (_cmd.equalsIgnoreCase("SendMagazynZeSklepu")) return ReplicationOperation.sendMagazynZeSklepu;       
            if (_cmd.equalsIgnoreCase("SendParagonZeSklepu")) return ReplicationOperation.sendParagonZeSklepu;         
            if (_cmd.equalsIgnoreCase("SendTowarZeSklepuPelneDane")) return ReplicationOperation.sendTowarZeSklepuPelneDane;  
            if (_cmd.equalsIgnoreCase("SendTowarZeSklepuTylkoCeny")) return ReplicationOperation.sendTowarZeSklepuTylkoCeny;
            if (_cmd.equalsIgnoreCase("SendTowarZeSklepuTylkoIstw")) return ReplicationOperation.sendTowarZeSklepuTylkoIstw;
            if (_cmd.equalsIgnoreCase("SendUzytkownikaZeSklepu")) return ReplicationOperation.sendUzytkownikaZeSklepu;      
            if (_cmd.equalsIgnoreCase("SendWaluteZeSklepu")) return ReplicationOperation.sendWaluteZeSklepu; 
            if (_cmd.equalsIgnoreCase("ReadKonfiguracjaReplikacji")) return ReplicationOperation.readKonfiguracjaReplikacji;
            if (_cmd.equalsIgnoreCase("ReadPlikiEdi")) return ReplicationOperation.readPlikiEdi;
            if (_cmd.equalsIgnoreCase("DeletePlikiEdi")) return ReplicationOperation.deletePlikiEdi;
            if (_cmd.equalsIgnoreCase("SendPlikEdi")) return ReplicationOperation.sendPlikEdi;
            if (_cmd.equalsIgnoreCase("SendCzasyReplikacji")) return ReplicationOperation.sendCzasyReplikacji; 
            if (_cmd.equalsIgnoreCase("SendAsortymentZeSklepu")) return ReplicationOperation.sendAsortymentZeSklepu; 
            if (_cmd.equalsIgnoreCase("FinishAsortymentyZeSklepu")) return ReplicationOperation.finishAsortymentyZeSklepu;
            if (_cmd.equalsIgnoreCase("SendZaleglePowiazaniaOpakowanZeSklepu")) return ReplicationOperation.sendZaleglePowiazaniaOpakowanZeSklepu;
            if (_cmd.equalsIgnoreCase("ReadKursWaluty")) return ReplicationOperation.readKursWaluty;
            if (_cmd.equalsIgnoreCase("SendPrtMagZeSklepu")) return ReplicationOperation.sendPrtMagZeSklepu;
            if (_cmd.equalsIgnoreCase("ReadNoweRegulyRabatowe")) return ReplicationOperation.readNoweRegulyRabatowe;
            if (_cmd.equalsIgnoreCase("SendMessage")) return ReplicationOperation.sendMessage;
            if (_cmd.equalsIgnoreCase("SendDzienRozlZeSklepuPoczatek")) return ReplicationOperation.sendDzienRozlZeSklepuPoczatek;
            if (_cmd.equalsIgnoreCase("SendDzienRozlZeSklepuStanPrtMag")) return ReplicationOperation.sendDzienRozlZeSklepuStanPrtMag;
            if (_cmd.equalsIgnoreCase("SendDzienRozlZeSklepuKoniec")) return ReplicationOperation.sendDzienRozlZeSklepuKoniec;
            if (_cmd.equalsIgnoreCase("ReadSkladnikiZestawow")) return ReplicationOperation.readSkladnikiZestawow;
            if (_cmd.equalsIgnoreCase("SendNaZakonczenieEksportu")) return ReplicationOperation.sendNaZakonczenieEksportu;
            if (_cmd.equalsIgnoreCase("SendNaZakonczenieEksportuCentralaCentral")) return ReplicationOperation.sendNaZakonczenieEksportuCentralaCentral;
            if (_cmd.equalsIgnoreCase("ReadRegulyPunktowe")) return ReplicationOperation.readRegulyPunktowe;
            if (_cmd.equalsIgnoreCase("ReadRozliczeniaCentralne")) return ReplicationOperation.readRozliczeniaCentralne;
            if (_cmd.equalsIgnoreCase("ReadPlikiObce")) return ReplicationOperation.readPlikiObce;
            if (_cmd.equalsIgnoreCase("DeletePlikiObce")) return ReplicationOperation.deletePlikiObce;
            if (_cmd.equalsIgnoreCase("SendPlikObcy")) return ReplicationOperation.sendPlikObcy;
            if (_cmd.equalsIgnoreCase("ReadKontrakty")) return ReplicationOperation.readKontrakty;
            if (_cmd.equalsIgnoreCase("ReadDok")) return ReplicationOperation.readDok;
            if (_cmd.equalsIgnoreCase("ReadPozDok")) return ReplicationOperation.readPozDok;
            if (_cmd.equalsIgnoreCase("ReadTekstyReklamacji")) return ReplicationOperation.readTekstyReklamacji;
            if (_cmd.equalsIgnoreCase("ReadReklamacjeCentralne")) return ReplicationOperation.readReklamacjeCentralne;
            if (_cmd.equalsIgnoreCase("ReadTekstyDokumentow")) return ReplicationOperation.readTekstyDokumentow;
            if (_cmd.equalsIgnoreCase("ReadParagonyZreplikowane")) return ReplicationOperation.readParagonyZreplikowane;
            if (_cmd.equalsIgnoreCase("ReadSklepDok")) return ReplicationOperation.readSklepDok;
            if (_cmd.equalsIgnoreCase("ReadSklepPozDok")) return ReplicationOperation.readSklepPozDok;
            // Matches the lower-case "sendSklepZeSklepu" produced by getCommandName, since
            // capitalisation is ignored.
            if (_cmd.equalsIgnoreCase("SendSklepZeSklepu")) return ReplicationOperation.sendSklepZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepMagazynZeSklepu")) return ReplicationOperation.sendSklepMagazynZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepUzytkownikaZeSklepu")) return ReplicationOperation.sendSklepUzytkownikaZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepWaluteZeSklepu")) return ReplicationOperation.sendSklepWaluteZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepKaseZeSklepu")) return ReplicationOperation.sendSklepKaseZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepArtykulZeSklepu")) return ReplicationOperation.sendSklepArtykulZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepTowarZeSklepuPelneDane")) return ReplicationOperation.sendSklepTowarZeSklepuPelneDane;
            if (_cmd.equalsIgnoreCase("SendSklepKontrahentaZeSklepu")) return ReplicationOperation.sendSklepKontrahentaZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepDokumentZeSklepu")) return ReplicationOperation.sendSklepDokumentZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepPozDokZeSklepu")) return ReplicationOperation.sendSklepPozDokZeSklepu;
            if (_cmd.equalsIgnoreCase("SendKoniecSklepDokZeSklepu")) return ReplicationOperation.sendKoniecSklepDokZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepPrtMagZeSklepu")) return ReplicationOperation.sendSklepPrtMagZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepParagonZeSklepu")) return ReplicationOperation.sendSklepParagonZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepDzienRozlZeSklepu")) return ReplicationOperation.sendSklepDzienRozlZeSklepu;
            if (_cmd.equalsIgnoreCase("SendDwTypDokZKonsoli")) return ReplicationOperation.sendDwTypDokZKonsoli;
            if (_cmd.equalsIgnoreCase("SendDwDataZKonsoli")) return ReplicationOperation.sendDwDataZKonsoli;
            // Accepts "sendDwSprzedazZKonsoli", the spelling getCommandName returns, as well as
            // this capitalised form.
            if (_cmd.equalsIgnoreCase("SendDwSprzedazZKonsoli")) return ReplicationOperation.sendDwSprzedazZKonsoli;
            if (_cmd.equalsIgnoreCase("SendDostawceZeSklepu")) return ReplicationOperation.sendDostawceZeSklepu;
            if (_cmd.equalsIgnoreCase("SendSklepDostawceZeSklepu")) return ReplicationOperation.sendSklepDostawceZeSklepu;
            if (_cmd.equalsIgnoreCase("ReadIloscRozPrtMag")) return ReplicationOperation.readIloscRozPrtMag;
            if (_cmd.equalsIgnoreCase("SendPrtMagDuzaZeSklepuPoczatek")) return ReplicationOperation.sendPrtMagDuzaZeSklepuPoczatek;    
            if (_cmd.equalsIgnoreCase("SendPrtMagDuzaZeSklepuRozliczenia")) return ReplicationOperation.sendPrtMagDuzaZeSklepuRozliczenia;
            if (_cmd.equalsIgnoreCase("SendPrtMagDuzaZeSklepuKoniec")) return ReplicationOperation.sendPrtMagDuzaZeSklepuKoniec;
            if (_cmd.equalsIgnoreCase("sendTymczasowyCzasEksportu")) return ReplicationOperation.sendTymczasowyCzasEksportu;
            if (_cmd.equalsIgnoreCase("readLastSklepKontrId")) return ReplicationOperation.readLastSklepKontrId;
            if (_cmd.equalsIgnoreCase("readLastSklepTowId")) return ReplicationOperation.readLastSklepTowId;
            if (_cmd.equalsIgnoreCase("readLastSklepDokId")) return ReplicationOperation.readLastSklepDokId;
            if (_cmd.equalsIgnoreCase("readLastSklepParId")) return ReplicationOperation.readLastSklepParId;
            if (_cmd.equalsIgnoreCase("readSklepKontrahentow")) return ReplicationOperation.readSklepKontrahentow;
            if (_cmd.equalsIgnoreCase("readSklepTowary")) return ReplicationOperation.readSklepTowary;
            if (_cmd.equalsIgnoreCase("readSklepArtykuly")) return ReplicationOperation.readSklepArtykuly;
            if (_cmd.equalsIgnoreCase("readSklepUzytkownicy")) return ReplicationOperation.readSklepUzytkownicy;
            if (_cmd.equalsIgnoreCase("readSklepWaluty")) return ReplicationOperation.readSklepWaluty;
            if (_cmd.equalsIgnoreCase("readSklepKasy")) return ReplicationOperation.readSklepKasy;
            if (_cmd.equalsIgnoreCase("readSklepMagazyny")) return ReplicationOperation.readSklepMagazyny;
            if (_cmd.equalsIgnoreCase("readSklepReguly")) return ReplicationOperation.readSklepReguly;
            if (_cmd.equalsIgnoreCase("readPlikiUpgradeu")) return ReplicationOperation.readPlikiUpgradeu;
            if (_cmd.equalsIgnoreCase("readSklepDzienRozl")) return ReplicationOperation.readSklepDzienRozl;
            if (_cmd.equalsIgnoreCase("readSklepPrtMag")) return ReplicationOperation.readSklepPrtMag;
            if (_cmd.equalsIgnoreCase("readSklepRozPrtMag")) return ReplicationOperation.readSklepRozPrtMag;
            if (_cmd.equalsIgnoreCase("readSklepStanPrtMag")) return ReplicationOperation.readSklepStanPrtMag;
            if (_cmd.equalsIgnoreCase("readSklepSzczegPrtMag")) return ReplicationOperation.readSklepSzczegPrtMag;
            if (_cmd.equalsIgnoreCase("readSklepDokId")) return ReplicationOperation.readSklepDokId;
            if (_cmd.equalsIgnoreCase("readSklepDokIdIlosc")) return ReplicationOperation.readSklepDokIdIlosc;
            if (_cmd.equalsIgnoreCase("readSklepRozlicza")) return ReplicationOperation.readSklepRozlicza;
            if (_cmd.equalsIgnoreCase("readSklepZaleznosc")) return ReplicationOperation.readSklepZaleznosc;
            if (_cmd.equalsIgnoreCase("readRodzajeStrat")) return ReplicationOperation.readRodzajeStrat;
            if (_cmd.equalsIgnoreCase("readKontoLoj")) return ReplicationOperation.readKontoLoj;
            if (_cmd.equalsIgnoreCase("readSklepKontoLoj")) return ReplicationOperation.readSklepKontoLoj;
            if (_cmd.equalsIgnoreCase("sendKontoLojZeSklepu")) return ReplicationOperation.sendKontoLojZeSklepu;
            if (_cmd.equalsIgnoreCase("sendSklepKontoLojZeSklepu")) return ReplicationOperation.sendSklepKontoLojZeSklepu;
            if (_cmd.equalsIgnoreCase("readLastSklepKontoId")) return ReplicationOperation.readLastSklepKontoId;
            if (_cmd.equalsIgnoreCase("sendNowaRegulaRabatowaZeSklepu")) return ReplicationOperation.sendNowaRegulaRabatowaZeSklepu;    
            if (_cmd.equalsIgnoreCase("sendRapWartPoczZeSklepu")) return ReplicationOperation.sendRapWartPoczZeSklepu;    
            if (_cmd.equalsIgnoreCase("readGrupaAkcyzowa")) return ReplicationOperation.readGrupaAkcyzowa;   
            if (_cmd.equalsIgnoreCase("sendGrupaAkcyzowaZeSklepu")) return ReplicationOperation.sendGrupaAkcyzowaZeSklepu;
            if (_cmd.equalsIgnoreCase("sendSklepGrupaAkcyzowaZeSklepu")) return ReplicationOperation.sendSklepGrupaAkcyzowaZeSklepu; 
            if (_cmd.equalsIgnoreCase("readNrRej")) return ReplicationOperation.readNrRej;   
            if (_cmd.equalsIgnoreCase("sendNrRejZeSklepu")) return ReplicationOperation.sendNrRejZeSklepu;
            if (_cmd.equalsIgnoreCase("sendSklepNrRejZeSklepu")) return ReplicationOperation.sendSklepNrRejZeSklepu; 
            if (_cmd.equalsIgnoreCase("sendRolaZeSklepu")) return ReplicationOperation.sendRolaZeSklepu;   
            if (_cmd.equalsIgnoreCase("sendSklepRolaZeSklepu")) return ReplicationOperation.sendSklepRolaZeSklepu;
            if (_cmd.equalsIgnoreCase("sendZapiszZaleglePowKontLoj")) return ReplicationOperation.sendZapiszZaleglePowKontLoj;
            if (_cmd.equalsIgnoreCase("readCentralaCentralTowaryPelneDane")) return ReplicationOperation.readCentralaCentralTowaryPelneDane;
            if (_cmd.equalsIgnoreCase("readCentralaCentralKontrahentPelneDane")) return ReplicationOperation.readCentralaCentralKontrahentPelneDane;
            if (_cmd.equalsIgnoreCase("readCentralaCentralKontrakty")) return ReplicationOperation.readCentralaCentralKontrakty;
            if (_cmd.equalsIgnoreCase("readCentralaCentralDok")) return ReplicationOperation.readCentralaCentralDok;
            if (_cmd.equalsIgnoreCase("readCentralaCentralPozDok")) return ReplicationOperation.readCentralaCentralPozDok;
            if (_cmd.equalsIgnoreCase("readCentralaCentralKolejnyHarmWpis")) return ReplicationOperation.readCentralaCentralKolejnyHarmWpis;
            if (_cmd.equalsIgnoreCase("readCentralaCentralHarmCeny")) return ReplicationOperation.readCentralaCentralHarmCeny;
            if (_cmd.equalsIgnoreCase("readRole")) return ReplicationOperation.readRole;
            if (_cmd.equalsIgnoreCase("readSklepRole")) return ReplicationOperation.readSklepRole;
            if (_cmd.equalsIgnoreCase("readKraje")) return ReplicationOperation.readKraje;
            if (_cmd.equalsIgnoreCase("sendSkladnikiWzorcaZeSklepu")) return ReplicationOperation.sendSkladnikiWzorcaZeSklepu;
            if (_cmd.equalsIgnoreCase("readTypOs")) return ReplicationOperation.readTypOs;
            if (_cmd.equalsIgnoreCase("readSklepTypOs")) return ReplicationOperation.readSklepTypOs;
            if (_cmd.equalsIgnoreCase("sendTypOsZeSklepu")) return ReplicationOperation.sendTypOsZeSklepu;
            if (_cmd.equalsIgnoreCase("sendZgodaZeSklepu")) return ReplicationOperation.sendZgodaZeSklepu;
            if (_cmd.equalsIgnoreCase("readZgoda")) return ReplicationOperation.readZgoda;
            if (_cmd.equalsIgnoreCase("readSklepZgoda")) return ReplicationOperation.readSklepZgoda;
            if (_cmd.equalsIgnoreCase("readStanZgody")) return ReplicationOperation.readStanZgody;
            if (_cmd.equalsIgnoreCase("sendZdarzOsZeSklepu")) return ReplicationOperation.sendZdarzOsZeSklepu;
            if (_cmd.equalsIgnoreCase("sendPanelZeSklepu")) return ReplicationOperation.sendPanelZeSklepu;
            if (_cmd.equalsIgnoreCase("readPanele")) return ReplicationOperation.readPanele;
            if (_cmd.equalsIgnoreCase("readKorektyOsobaKontrahentow")) return ReplicationOperation.readKorektyOsobaKontrahentow;
            if (_cmd.equalsIgnoreCase("readProfilePartii")) return ReplicationOperation.readProfilePartii;
            if (_cmd.equalsIgnoreCase("readSklepyCentrNaModemach")) return ReplicationOperation.readSklepyCentrNaModemach;
            if (_cmd.equalsIgnoreCase("sendBankiZeSklepu")) return ReplicationOperation.sendBankiZeSklepu;
            if (_cmd.equalsIgnoreCase("sendKontaBankoweZeSklepu")) return ReplicationOperation.sendKontaBankoweZeSklepu;
            if (_cmd.equalsIgnoreCase("sendFormPlatnPos7ZeSklepu")) return ReplicationOperation.sendFormPlatnPos7ZeSklepu;
            if (_cmd.equalsIgnoreCase("sendOplataZeSklepu")) return ReplicationOperation.sendOplataZeSklepu;
            if (_cmd.equalsIgnoreCase("sendSklepOplataZeSklepu")) return ReplicationOperation.sendSklepOplataZeSklepu;
            if (_cmd.equalsIgnoreCase("readCentralneWyciagiBankowe")) return ReplicationOperation.readCentralneWyciagiBankowe;
            if (_cmd.equalsIgnoreCase("readBanki")) return ReplicationOperation.readBanki;
            if (_cmd.equalsIgnoreCase("readKontaBankowe")) return ReplicationOperation.readKontaBankowe;
            if (_cmd.equalsIgnoreCase("readOplata")) return ReplicationOperation.readOplata;
            if (_cmd.equalsIgnoreCase("readDefinicjaKodu")) return ReplicationOperation.readDefinicjaKodu;
            if (_cmd.equalsIgnoreCase("sendDefinicjaKoduZeSklepu")) return ReplicationOperation.sendDefinicjaKoduZeSklepu;
            if (_cmd.equalsIgnoreCase("readMarzownik")) return ReplicationOperation.readMarzownik;    
            if (_cmd.equalsIgnoreCase("readFrazy")) return ReplicationOperation.readFrazy;    
            if (_cmd.equalsIgnoreCase("sendFrazySeSklepu")) return ReplicationOperation.sendFrazySeSklepu;    
            if (_cmd.equalsIgnoreCase("readKthParam")) return ReplicationOperation.readKthParam;  
            // Checked before sendEmailZeSklepu, but because equalsIgnoreCase compares whole
            // strings, "sendEmailZeSklepu" never matches this line and "sendTrescEmailZeSklepu"
            // never matches the next, so swapping them changes nothing.
            if (_cmd.equalsIgnoreCase("sendTrescEmailZeSklepu")) return ReplicationOperation.sendTrescEmailZeSklepu;  
            if (_cmd.equalsIgnoreCase("sendEmailZeSklepu")) return ReplicationOperation.sendEmailZeSklepu;              
            if (_cmd.equalsIgnoreCase("readZamienniki")) return ReplicationOperation.readZamienniki;              
            if (_cmd.equalsIgnoreCase("sendZamiennikZeSklepu")) return ReplicationOperation.sendZamiennikZeSklepu;              
            if (_cmd.equalsIgnoreCase("readSklepZamienniki")) return ReplicationOperation.readSklepZamienniki;              
            if (_cmd.equalsIgnoreCase("czySaRekordySklepTowarLubSklepKontr")) return ReplicationOperation.czySaRekordySklepTowarLubSklepKontr;              
            if (_cmd.equalsIgnoreCase("odczytajTowaryStanyZMagazynuCentralnego")) return ReplicationOperation.odczytajTowaryStanyZMagazynuCentralnego;   
            if (_cmd.equalsIgnoreCase("readLastSklepDzienRozl")) return ReplicationOperation.readLastSklepDzienRozl;   
            if (_cmd.equalsIgnoreCase("readFakturyCentralneDoReplik")) return ReplicationOperation.readFakturyCentralneDoReplik;   
            if (_cmd.equalsIgnoreCase("sendGrupaPromocjiZeSklepu")) return ReplicationOperation.sendGrupaPromocjiZeSklepu;
            if (_cmd.equalsIgnoreCase("readDlugiZasob")) return ReplicationOperation.readDlugiZasob;
            if (_cmd.equalsIgnoreCase("sendDlugiZasobZeSklepu")) return ReplicationOperation.sendDlugiZasobZeSklepu;      
            if (_cmd.equalsIgnoreCase("sendDlugiZasobBinZeSklepu")) return ReplicationOperation.sendDlugiZasobBinZeSklepu;      
            if (_cmd.equalsIgnoreCase("sendDlugiZasobTxtZeSklepu")) return ReplicationOperation.sendDlugiZasobTxtZeSklepu;      
            if (_cmd.equalsIgnoreCase("sendDlugiZasobBinZeSklepuStart")) return ReplicationOperation.sendDlugiZasobBinZeSklepuStart;      
            if (_cmd.equalsIgnoreCase("sendDlugiZasobBinZeSklepuKoniec")) return ReplicationOperation.sendDlugiZasobBinZeSklepuKoniec;      
            if (_cmd.equalsIgnoreCase("sendDlugiZasobTxtZeSklepuStart")) return ReplicationOperation.sendDlugiZasobTxtZeSklepuStart;      
            if (_cmd.equalsIgnoreCase("sendDlugiZasobTxtZeSklepuKoniec")) return ReplicationOperation.sendDlugiZasobTxtZeSklepuKoniec;      
            if (_cmd.equalsIgnoreCase("readDlugiZasobDaneBin")) return ReplicationOperation.readDlugiZasobDaneBin;      
            if (_cmd.equalsIgnoreCase("readDlugiZasobDaneTxt")) return ReplicationOperation.readDlugiZasobDaneTxt;   
            if (_cmd.equalsIgnoreCase("wyslijISprawdzListeDok")) return ReplicationOperation.wyslijISprawdzListeDok;                           
            if (_cmd.equalsIgnoreCase("zapiszOstZweryfikowanyDokId")) return ReplicationOperation.zapiszOstZweryfikowanyDokId;                           
            if (_cmd.equalsIgnoreCase("sendHistoriaKontrahentaZeSklepu")) return ReplicationOperation.sendHistoriaKontrahentaZeSklepu;
            if (_cmd.equalsIgnoreCase("sendUzgodnijWalutyZeSklepu")) return  ReplicationOperation.sendUzgodnijWalutyZeSklepu;
            if (_cmd.equalsIgnoreCase("sendKodyPKDZeSklepu")) return  ReplicationOperation.sendKodyPKDZeSklepu;
            
         
            // The last accepted name; an input that gets past this check matched none of the
            // literals above.
            if (_cmd.equalsIgnoreCase("readKodyPKD")) return  ReplicationOperation.readKodyPKD ;
                        
            // The unmatched input is appended to the message as received, including its original
            // capitalisation and any whitespace, which shows why a name was rejected.
            throw new unnamed.CommandException("Nieprawidłowa nazwa rozkazu: " + _cmd);                 
        }
        
        
        /**
         * Builds a request map whose "Function" entry is the wire name of kc, for example
         * startSession gives a map with "Function" put as "StartSession". If kc has no name,
         * getCommandName throws CommandException before any map is returned.
         */
        static public ResultMap toFunctionRequest(ReplicationOperation kc) throws unnamed.CommandException {
    		// A new map on each call, so requests built for different operations share no state.
    		ResultMap r = new ResultMap();
    		// The name is looked up before the put, so a failing lookup leaves nothing half-filled
    		// for the caller.
    		r.put("Function", getCommandName(kc));
    		return r;
    	}    
        

        /**
         * Reads the boolean "Result" entry of a reply record and reports true only when getBoolean
         * returns true. Any JsonException from getBoolean yields false, so a reply where "Result"
         * cannot be read as a boolean counts as a failed operation. A null r is not caught here
         * and throws NullPointerException.
         */
        public static boolean isResultTrue(unnamed.DataRecord r) {
    		try {
    			// Only JsonException is handled; any other exception from getBoolean passes to the
    			// caller.
    			return r.getBoolean("Result");
    		} catch (unnamed.JsonException e) {
    			// Folding the JSON error into false lets callers test the reply with a single if,
    			// at the cost of not telling a false result from an unreadable one.
    			return false;
    		}
    	}
}
