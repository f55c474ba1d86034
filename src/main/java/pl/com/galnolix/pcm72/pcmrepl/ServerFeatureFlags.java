/*
 * Holds three server capability flags, read from a DataRecord in which each key is optional, and
 * written back as a record that carries all three keys.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.ResultMap;
import unnamed.DataRecord;

public class ServerFeatureFlags {

    public boolean kontoLojSupported = false;
    public boolean formPlatnPos7Supported = false;
    public boolean upgrade1240Installed = false;

    public ServerFeatureFlags() {
    }

    /**
     * A missing key leaves its field at false, so a source with only "JestObslugaKontLoj" set to
     * true yields true, false, false.
     */
    public ServerFeatureFlags(DataRecord source) {
        if (source.hasKey("JestObslugaKontLoj")) {
            this.kontoLojSupported = source.getBoolean("JestObslugaKontLoj");
        }
        if (source.hasKey("JestObslugaFormPlatnPos7")) {
            this.formPlatnPos7Supported = source.getBoolean("JestObslugaFormPlatnPos7");
        }
        if (source.hasKey("JestUpgrade1240")) {
            this.upgrade1240Installed = source.getBoolean("JestUpgrade1240");
        }
    }

    /**
     * All three keys are written every time, so a round trip turns absent keys into explicit false
     * values.
     */
    public DataRecord toStruct() {
        ResultMap result = new ResultMap();

        result.put("JestObslugaKontLoj", this.kontoLojSupported);
        result.put("JestObslugaFormPlatnPos7", this.formPlatnPos7Supported);
        result.put("JestUpgrade1240", this.upgrade1240Installed);

        return result;
    }
}
