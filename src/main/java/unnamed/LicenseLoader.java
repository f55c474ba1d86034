/*
 * Reads serialization parameters for a user from the database and turns them into license entries;
 * separately, it resolves a user's product key through two lookups. Each license is described by a
 * flag parameter and a companion parameter whose name adds the _DataDemo suffix. Both must be
 * present, or the license is reported as disabled. Every failure is rethrown as a plain Exception
 * carrying the original message, and the connection is closed in finally only when
 * terminateConnection is true.
 */
package unnamed;

import java.util.HashMap;

class LicenseLoader {

    private static DateTimeValue parseExpiryDate(String value) throws InvalidTimeException {
        // Only the first eight characters are parsed, so any trailing part is dropped. The fixed
        // sentinel value and a blank value both mean no date.
        if (value.length() > 8) { value = value.substring(0, 8); }
        if (value.compareToIgnoreCase("18991230") == 0) { return null; }
        if (value.trim().length() == 0) { return null; }
        return DateUtils.parse("yyyyMMdd", value);
    }

    private static LicenseEntry buildLicenseEntry(SerialParam licFlag, SerialParam validTo) throws InvalidTimeException {
        // Only exactly "1" enables the license; any other value, such as "01" or " 1", counts as
        // off.
        boolean enabled = (licFlag.getValue().compareTo("1") == 0);
        DateTimeValue expiry = parseExpiryDate(validTo.getValue());
        if (enabled) {
            if (expiry == null) {
                return new LicenseEntry(true, false, null, licFlag.getName());
            } else {
                return new LicenseEntry(true, true, expiry, licFlag.getName());
            }
        } else {
            // A disabled flag with a parsed date yields the same entry as an enabled one with that
            // date. Only an off flag with no date gives an all-false entry.
            if (expiry != null) {
                return new LicenseEntry(true, true, expiry, licFlag.getName());
            } else {
                return new LicenseEntry(false, false, null, licFlag.getName());
            }
        }
    }

    static DataPair loadLicenseInfo(DbConnection conn, String userId, boolean terminateConnection) throws Exception {
        LicenseInfo licenseInfo = new LicenseInfo();
        try {
        	
            DataRecord info = SerialInfoReader.read(conn, userId);
            
            // A zero check result aborts loading, while a record without this field is accepted.
            if (info.hasField("SerialInfoCorrect")) {
                int correct = info.getInt("SerialInfoCorrect").intValue();
                if (correct == 0) {
                    throw new Exception("Suma kontrolna parametrow serializacji nieprawidlowa");
                }
            }

            if (info.hasField("SerialInfoChecksum")) {
                info.getString("SerialInfoChecksum");
            }

            DataRecordList params = info.getList("SerialInfoParams");
            HashMap paramMap = new HashMap();
            for (int i = 0; i < params.size(); i++) {
                DataRecord record = (DataRecord) params.get(i);
                String paramGroup = record.getString("Grupa");
                String paramName = record.getString("Nazwa");
                String paramValue = record.getString("Wartosc");
                SerialParamEntry param = new SerialParamEntry(paramGroup, paramName, paramValue);
                // Parameters are keyed by name only, so a later one with the same name in another
                // group replaces the earlier one.
                paramMap.put(param.getName(), param);
            }

            String licRest = "RestApiWykazy";
            SerialParam licFlagRest = (SerialParam) paramMap.get(licRest);
            SerialParam validToRest = (SerialParam) paramMap.get(licRest + "_DataDemo");
            if (licFlagRest != null && validToRest != null) {
                licenseInfo.restApiLicense = buildLicenseEntry(licFlagRest, validToRest);
            } else {
                // The fallback entry still carries the flag name, so callers can tell which
                // license it describes.
                licenseInfo.restApiLicense = new LicenseEntry(false, false, null, licRest);
            }

            String licMarket = "SprawdzarkiCen";
            SerialParam licFlagMarketCheck = (SerialParam) paramMap.get(licMarket);
            SerialParam validToMarketCheck = (SerialParam) paramMap.get(licMarket + "_DataDemo");
            if (licFlagMarketCheck != null && validToMarketCheck != null) {
                licenseInfo.priceCheckerLicense = buildLicenseEntry(licFlagMarketCheck, validToMarketCheck);
            } else {
                licenseInfo.priceCheckerLicense = new LicenseEntry(false, false, null, licMarket);
            }

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (conn != null) {
                if (terminateConnection) {
                    conn.close();
                }
            }
        }
        return licenseInfo;
    }

    static String findProductKey(DbConnection conn, String userId, boolean terminateConnection) throws Exception {
        try {
        	
            // Returns null when either the key lookup or the lookup by the resulting id finds
            // nothing.
            Integer id = LookupHelper.findIdByKey(conn, userId, false);
            if (id == null) {
                return null;
            }
            LookupHelper lookup = LookupHelper.findById(conn, id.intValue(), false);
            if (lookup == null) {
                return null;
            }
            return lookup.getValue();
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (conn != null) {
                if (terminateConnection) {
                    conn.close();
                }
            }
        }
    }
}
