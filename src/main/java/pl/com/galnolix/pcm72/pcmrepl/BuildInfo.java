package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.DateTimeValue;
import unnamed.DateUtils;

//--- data produkcji wersji (klucz z data upgrade wczesniejsza jest przeterminowany)
public class BuildInfo {

    public static final String BUILD_DATE = "20260801";

    public static DateTimeValue getBuildDate() {
        return DateUtils.parse("yyyyMMdd", BUILD_DATE);
    }
}
