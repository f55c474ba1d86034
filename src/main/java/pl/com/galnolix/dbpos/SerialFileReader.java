/*
 * Decrypts a serial file into a serial number, NIP, upgrade date, IloscKasPos7 count and license
 * entries. It pairs each other parameter with its _DataDemo companion into demo entries and keeps
 * unpaired ones as plain values. buildReport then compares the upgrade date with the build date: a
 * date that is not earlier gives SUCCESS, an earlier one gives UPGRADE_DEAD with a localized
 * message. Any load failure sets ERROR_READ and the setErrorState values.
 */
package pl.com.galnolix.dbpos;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import pl.com.galnolix.pcm72.pcmrepl.BuildInfo;

import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.InvalidTimeException;
import unnamed.LicenseEntry;
import unnamed.LicenseValue;
import unnamed.PasswordCipher;
import unnamed.SerialParam;

//--- parsuje serial.enc i udostepnia raport i stan upgrade
class SerialFileReader {

	/**
	 * Null until loadFromFile, which resets it to empty.
	 */
	private String errorMessage;
	private String serialNumber = "";
	private String nip = "";
	private ArrayList plainEntries = new ArrayList();
	private ArrayList demoEntries = new ArrayList();
	private DateTimeValue upgradeDate = DateUtils.now();
	private DateTimeValue currentDate = DateUtils.now();
	/**
	 * -1 means no IloscKasPos7 entry was read.
	 */
	private int kasCount = -1;
	/**
	 * Stays null when buildReport never ran, as after any load failure.
	 */
	private String report;
	private UpgradeStatus status = UpgradeStatus.NO;

	public SerialFileReader() {
	}

	/**
	 * An upgrade date equal to the build date still gives SUCCESS, since only a strictly earlier
	 * date fails.
	 */
	private void buildReport() {
		this.report = "Nr seryjny: " + this.serialNumber;

		if(!this.nip.isBlank()){
			this.report += "   NIP: " + this.nip;
		}

		this.report += "   Upgrade do: " + this.upgradeDate.format("yyyy-MM-dd");
		this.currentDate = BuildInfo.getBuildDate();
		if(!isBefore(this.upgradeDate, this.currentDate)){
			this.status = UpgradeStatus.SUCCESS;
		} else {
			this.errorMessage = MessagesBundle.getInstance().getString("TSerial.Upgrade_error_1_Przekroczony_limit_bezplatnych_upgrade");
			this.errorMessage += System.lineSeparator();	
			this.errorMessage += MessagesBundle.getInstance().getString("TSerial.Upgrade_error_2_Data_z_klucza_rejestracyjnego_wskazuje_ze_program_zostal_zakupiony");
			this.errorMessage += System.lineSeparator();
			this.errorMessage += MessagesBundle.getInstance().getString("TSerial.Upgrade_error_3_Data_upgradeu") + this.upgradeDate.format("yyyy-MM-dd");
			this.errorMessage += System.lineSeparator();
			this.errorMessage += MessagesBundle.getInstance().getString("TSerial.Upgrade_error_4_Data_produkcji") + currentDateString();
			this.status = UpgradeStatus.UPGRADE_DEAD;
		}
	}

	private static boolean isBefore(DateTimeValue date1, DateTimeValue date2) {
		boolean answer = false;
		
		if (date1.compareWith(date2) < 0){
			answer = true;
		}
		
		return answer;
	}

	public static String currentDateString() {
		return BuildInfo.getBuildDate().format("yyyy-MM-dd");
	}

	
	/**
	 * Writes serial.enc in the working directory, replacing any existing file. The copy is skipped
	 * only when the path strings match ignoring case, and copy errors reach the caller.
	 */
	public void copySerialFile(String serialIn) throws IOException{
		String path = System.getProperty("user.dir");
		if(!path.endsWith(File.separator)) {
			path += File.separator;
		}
		path += "serial.enc";

		File source = new File(serialIn);
		File target = new File(path);
		if(!serialIn.equalsIgnoreCase(path)){
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * A null or missing path, a non-numeric IloscKasPos7, or any other exception ends in
	 * ERROR_READ.
	 */
	public void loadFromFile(String f) {

		try {
			this.errorMessage = "";
			if (f == null || !(new File(f).exists())) {
				this.status = UpgradeStatus.ERROR_READ;
				this.errorMessage = MessagesBundle.getInstance().getString("TSerial.brak_pliku_serialenc");
				this.setErrorState();
				return;
			}
			SerialParam[] params = PasswordCipher.decryptParams(f, "oxagen");
			ArrayList paramList = new ArrayList();

			for(SerialParam p : params) {
				if (p.getName().compareToIgnoreCase("SerialNo") == 0) {
					this.serialNumber = new String(p.getValue());
				} else if (p.getName().compareToIgnoreCase("NIP") == 0) {
					this.nip = new String(p.getValue());
				} else if (p.getName().compareToIgnoreCase("DataUpgrade") == 0) {
					this.upgradeDate = parseUpgradeDate(p.getValue());
				} else if (p.getName().compareToIgnoreCase("IloscKasPos7") == 0) {
					this.kasCount = Integer.parseInt(p.getValue());
				} else {
					paramList.add(p);
				}
			}
			
			// Each pass removes the head, and its partner when there is one, so the loop ends once
			// every parameter is consumed.
			while(paramList.size() > 0) {
				SerialParam p = (SerialParam) paramList.get(0);
				String n = p.getName();
				if (n.endsWith("_DataDemo")) {
					// 9 is the length of _DataDemo, so X_DataDemo looks up X; a demo date with no
					// base entry is dropped.
					int idx = this.indexOfEntry(n.substring(0, n.length() - 9), paramList);
					if (idx == -1) { 
						paramList.remove(0);
						continue;
					}

					SerialParam p2 = (SerialParam) paramList.get(idx);
					this.demoEntries.add(this.buildDemoEntry(p2, p));
					// The partner index is never 0 here. Removing it before the head keeps it
					// valid, because removing the head first would shift it down by one.
					paramList.remove(idx);
					paramList.remove(0);
				} else {
					int idx = this.indexOfEntry(n + "_DataDemo", paramList);
					if (idx == -1) {
						this.plainEntries.add(new LicenseValue(p.getName(), p.getValue()));
						paramList.remove(0);
					} else {
						SerialParam p2 = (SerialParam) paramList.get(idx);
						this.demoEntries.add(this.buildDemoEntry(p, p2));
						paramList.remove(idx);
						paramList.remove(0);
					}
				}
			}

			this.buildReport();
		} catch (Exception e) {
			this.status = UpgradeStatus.ERROR_READ;
			this.errorMessage = MessagesBundle.getInstance().getString("TSerial.blad_odczytu_pliku_serializacji");
			this.setErrorState();
		}
	}

	/**
	 * Only the first 8 characters count; blank input or 18991230 gives null.
	 */
	private DateTimeValue parseUpgradeDate(String dateStr) throws InvalidTimeException {
		if (dateStr.length() > 8) {
			dateStr = dateStr.substring(0, 8);
		}

		if (dateStr.compareToIgnoreCase("18991230") == 0) {
			return null;
		} else if (dateStr.trim().length() == 0) {
			return null;
		} else {
			return DateUtils.parse("yyyyMMdd", dateStr);
		}
	}

	/**
	 * Active only when the plain value is exactly 1. A non-null demo date gives true,true whether
	 * or not the entry is active; active without a date gives true,false; otherwise false,false.
	 */
	private LicenseEntry buildDemoEntry(SerialParam plainParam, SerialParam demoParam) throws InvalidTimeException {
		boolean active = plainParam.getValue().compareTo("1") == 0;
		DateTimeValue demoDate = this.parseUpgradeDate(demoParam.getValue());
		if (active) {
			if (demoDate == null) {
				return new LicenseEntry(true, false, null, plainParam.getName());
			} else {
				return new LicenseEntry(true, true, demoDate, plainParam.getName());
			}
		} else if (demoDate != null) {
			return new LicenseEntry(true, true, demoDate, plainParam.getName());
		} else {
			return new LicenseEntry(false, false, null, plainParam.getName());
		}
	}

	private int indexOfEntry(String key, ArrayList list) {
		for(int i = 0; i < list.size(); ++i) {
			SerialParam p2 = (SerialParam)list.get(i);
			if (p2.getName().equalsIgnoreCase(key)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Leaves report and kasCount untouched.
	 */
	private void setErrorState() {
		this.serialNumber = "";
		this.nip = "DEMO";
		this.upgradeDate = DateUtils.now();
	}

    public String getReport() {
        return this.report;
    }

	public UpgradeStatus getStatus() {
		return this.status;
	}
    
    public String getErrorMessage() {
        return this.errorMessage;
    }

	public int getKasCount() {
		return this.kasCount;
	}
}
