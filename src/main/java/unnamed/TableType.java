/*
 * Maps a text code to a constant by matching the trimmed code while ignoring case, returning
 * zdzNieznane for blank or unknown codes.
 */
package unnamed;

public enum TableType {
    zdzNieznane(""), zdzTowZdjecie("ZDZ_PCM_TOW_ZDJECIE"),
    zdzTowParamDod("ZDZ_PCM_TOW_PARAM_DOD"), zdzPcmLogOperacji("ZDZ_PCM_LOG_OPERACJI");

    private String code;

    TableType(String aCode) {
        code = aCode;
    }

    public static TableType fromCode(String aCode) {

        if (aCode.trim().isEmpty()) {
            return zdzNieznane;
        }

        TableType[] items = values();
        for (int i = 0; i < items.length; i++) {
            // For example, " zdz_pcm_tow_zdjecie " matches zdzTowZdjecie.
            if (aCode.trim().equalsIgnoreCase(items[i].code)) {
                return items[i];
            }

        }
        return zdzNieznane;
    }
}
