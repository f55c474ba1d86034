package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Strony kodowe używane przy zapisie plików (zob. TextUtils.convert).
 */
public class Charsets {

    public static final Charset UTF8 = StandardCharsets.UTF_8;
    public static final Charset WINDOWS = Charset.forName("windows-1250");

    private Charsets() {
    }
}
