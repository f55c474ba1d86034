package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

//--- szyfrowanie hasel i kluczy
public class PasswordCipher {

    //Plik klucza (serial.enc) jest zaszyfrowany szyfrem dostawcy, ktorego nie ma w zrodlach.
    //Plik jest czytany, ale zaden nie zostaje odszyfrowany: kazdy plik to blad odczytu klucza.
    public static SerialParam[] decryptParams(String fileName, String key) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(fileName));
        throw new IOException("Nieznany format klucza " + fileName + " (" + data.length + " B): brak szyfru dostawcy");
    }
}
