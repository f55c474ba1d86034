package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

//--- szyfrowanie hasel i kluczy
public class PasswordCipher {

    //Haslo z konfiguracji zaszyfrowane kluczem key (puste zostaje puste)
    public static String decrypt(String text, String key) throws Exception {
        return text.isEmpty() ? "" : new String(crypt(true, key, key, text), "UTF-8").trim();
    }
    //Podpis tekstu kluczem key (zaszyfrowany tekst w base64), np. odpowiedz serwera na haslo weryfikacyjne klienta
    public static String sign(String text, String key) throws CipherException { try { return new String(crypt(false, key, key, text), "UTF-8"); } catch (Exception e) { throw new CipherException(e.getMessage(), e); } }

    //AES z kluczem z hasla passphrase i soli salt; decrypt=true: tekst base64 -> bajty, false: tekst -> base64
    public static byte[] crypt(boolean decrypt, String passphrase, String salt, String text) throws Exception {
        javax.crypto.SecretKeyFactory f = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = f.generateSecret(new javax.crypto.spec.PBEKeySpec(passphrase.toCharArray(), salt.getBytes("UTF-8"), 1000, 128)).getEncoded();
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(decrypt ? javax.crypto.Cipher.DECRYPT_MODE : javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
        if (decrypt) {
            return c.doFinal(java.util.Base64.getDecoder().decode(text.trim()));
        }
        return java.util.Base64.getEncoder().encode(c.doFinal(text.getBytes("UTF-8")));
    }

    //Plik klucza (serial.enc) jest zaszyfrowany szyfrem dostawcy, ktorego nie ma w zrodlach.
    //Plik jest czytany, ale zaden nie zostaje odszyfrowany: kazdy plik to blad odczytu klucza.
    public static SerialParam[] decryptParams(String fileName, String key) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(fileName));
        throw new IOException("Nieznany format klucza " + fileName + " (" + data.length + " B): brak szyfru dostawcy");
    }
}
