/*
 * Command-line client that reads connection settings and a barcode from a "Key:Value" data file
 * and sends one query to the store chain server. It appends the result rows, or the service error,
 * to the same file after a line break. Arguments after the file path can override the Compressed
 * setting. The file is opened read-write so the request data and the reply share one file.
 */
package pl.com.galnolix.storechainserver.main;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.Charsets;
import unnamed.CommandNames;
import unnamed.ConnectionFactory;
import unnamed.QueryResult;
import unnamed.RemoteConnection;
import unnamed.ServiceException;
import unnamed.TextUtils;

public class StoreChainConsoleClientMainEntry {

    public static void main(String[] args) {

        if (args.length < 1) {
            System.out.println("Plik z danymi nie został zdefiniowany");
            return;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(args[0], "rw");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        try {
            String eol = System.getProperty("line.separator");
            String serverIp = "";
            int serverPort = 0;
            String barcode = "";
            boolean compressed = false;
            boolean jsonFormat = false;
            // the data file holds "Key:Value" lines
            String line = raf.readLine();
            while (line != null) {
                // Lines must split into exactly two parts, so "ServerIp:host:1" gives three parts
                // and is ignored, as are unknown keys; missing keys keep the defaults of empty IP
                // and port 0.
                String[] prop = line.split("[:]");
                if (prop.length == 2) {
                    if (prop[0].equalsIgnoreCase("ServerIp")) {
                        serverIp = prop[1].trim();
                    } else if (prop[0].equalsIgnoreCase("ServerPort")) {
                        // A non-numeric port throws NumberFormatException, which none of the catch
                        // blocks handle, so main ends with it after the finally block closes the
                        // file.
                        serverPort = Integer.parseInt(prop[1].trim());
                    } else if (prop[0].equalsIgnoreCase("Barcode")) {
                        // The barcode is converted from the Windows charset to UTF-8 before
                        // sending; output text is converted back the other way before writing.
                        barcode = TextUtils.convert(prop[1].trim(),
                                Charsets.WINDOWS, Charsets.UTF8);
                    } else if (prop[0].equalsIgnoreCase("Compressed")) {
                        // Only the exact text "1" after trimming turns the flag on; "true" or
                        // "yes" leave it false.
                        compressed = prop[1].trim().equalsIgnoreCase("1");
                    } else if (prop[0].equalsIgnoreCase("UseJsonFormat")) {
                        jsonFormat = prop[1].trim().equalsIgnoreCase("1");
                    }
                }
                line = raf.readLine();
            }
            // Arguments of the form "Compressed=1" are read after the file, so they override its
            // value; other arguments are ignored.
            if (args.length > 1) {
                for (int i = 1; i < args.length; i++) {
                    String arg = args[i];
                    String[] prop = arg.split("[=]");
                    if (prop.length == 2) {
                        if (prop[0].equalsIgnoreCase("Compressed")) {
                            compressed = prop[1].trim().equalsIgnoreCase("1");
                        }
                    }
                }
            }
            RemoteConnection remote = ConnectionFactory.connect(serverIp, serverPort,
                    null, CommandNames.getStoreChainServerName(), 60,
                    compressed, null, "ScConsole", jsonFormat);
            // Moves to the end of the file so the reply is appended after the request lines
            // instead of overwriting them.
            raf.seek(raf.length());
            raf.writeBytes(eol);
            try {
                QueryResult qr = remote.execute(0, barcode, false, null);
                raf.writeBytes("Wynik:" + eol);
                for (int i = 0; i < qr.size(); i++) {
                    // A failure while formatting one row is printed and skipped, so the remaining
                    // rows are still written.
                    try {
                        // Each row becomes four angle-bracketed fields: code, price with pattern
                        // "0.000", quantity and amount with "0.00".
                        String sp = "<" + qr.getCode(i) + ">" + "<"
                                + qr.getPrice(i).format("0.000") + ">" + "<"
                                + qr.getQuantity(i).format("0.00") + ">" + "<"
                                + qr.getAmount(i).format("0.00") + ">";
                        sp = TextUtils.convert(sp, Charsets.UTF8, Charsets.WINDOWS);
                        // writeBytes keeps only the low byte of each char, so the converted text
                        // is written one byte per character.
                        raf.writeBytes(sp);
                        raf.writeBytes(eol);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (ServiceException ex) {
                raf.writeBytes("Error:" + TextUtils.convert(ex.getMessage(),
                        Charsets.UTF8, Charsets.WINDOWS) + eol);
                ex.printStackTrace();
            }
            Thread.sleep(50);
            remote.close();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The file is closed here on every path, including after errors, once it was opened.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
