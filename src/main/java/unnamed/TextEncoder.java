package unnamed;

import java.text.Normalizer;

/** Teksty etykiet dla drukarki bez polskich znaków: litery bez znaków diakrytycznych (ł - l). */
class TextEncoder {

    static String encode(String text) {
        if (text == null) {
            return "";
        }
        String plain = Normalizer.normalize(text.replace('ł', 'l').replace('Ł', 'L'), Normalizer.Form.NFD);
        return plain.replaceAll("\\p{M}", "");
    }
}
