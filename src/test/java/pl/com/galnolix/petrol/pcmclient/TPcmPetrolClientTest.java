/*
 * Runs the PCM client's main entry point end to end against a local station controller loaded from
 * station.json, then checks the windows-1250 output file line by line. Each test gets a fresh
 * controller and temporary directory. run() puts the host, port and output-file flags in front of
 * each command's flags. Controller state changed by one run, such as prices, density or cleared
 * sales, is seen by the next run in the same test. Argument and file failures are checked through
 * reflection instead, by reading the client's status field after its private run method throws.
 */
package pl.com.galnolix.petrol.pcmclient;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.petrol.PetrolControllerStandIn;

/**
 * Klient PCM uruchamiany jak z linii poleceń (main) przeciw atrapie sterownika stacji.
 */
class TPcmPetrolClientTest {

    /**
     * JUnit gives each test its own empty directory, so out.txt and args.txt never carry over from
     * another test.
     */
    @TempDir
    Path dir;

    private PetrolControllerStandIn controller;
    private int port;

    @BeforeEach
    void startController() throws Exception {
        controller = new PetrolControllerStandIn(Path.of("stubs/standin/petrol/station.json"));
        // The port returned here is what run() passes as -hostPort;
        // unreachableControllerIsCommunicationError overwrites it with a port nobody listens on.
        port = controller.start(0);
    }

    @AfterEach
    void stopController() throws Exception {
        controller.close();
    }

    /** Uruchamia program tak jak z linii poleceń i zwraca plik wynikowy (windows-1250). */
    private String run(String... args) throws Exception {
        Path out = dir.resolve("out.txt");
        // The three fixed flags go first, each value glued to its flag name with no space. The
        // caller's flags are copied after them from index 3.
        String[] all = new String[args.length + 3];
        all[0] = "-hostIp127.0.0.1";
        all[1] = "-hostPort" + port;
        all[2] = "-oFile" + out;
        System.arraycopy(args, 0, all, 3, args.length);
        TPcmPetrolClient.main(all);
        return Files.readString(out, Charset.forName("windows-1250"));
    }

    private static String line(String output, String prefix) {
        // Output lines end in CRLF. The first line starting with the prefix is returned, so
        // prefixes must be specific enough, as with "TVT;01;2000" or "HOSE;02;2". Null comes back
        // when nothing matches.
        for (String line : output.split("\r\n")) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    @Test
    void totWritesAllSectionsScaled() throws Exception {
        String out = run();
        // The result line comes first, then a blank line, then the first section header.
        assertTrue(out.startsWith("RESULT;0;OK;Ok\r\n\r\n[FUELS]\r\n"));
        // Prices are printed in hundredths: the station's 6.49 for PB95 appears as 649, as the
        // pylon test confirms.
        assertEquals("FUEL;PB95;Benzyna bezołowiowa Pb95;649", line(out, "FUEL;PB95"));
        assertEquals("FUEL;ON;Olej napędowy, zimowy;699", line(out, "FUEL;ON"));
        // T1: wolne miejsce liczone z tablicy (2300 mm -> 28876 l) minus 15000,25 l
        assertEquals("TANK;T1;Zbiornik 1 - Pb95;PB95;T;1250;T;15000250;T;14950500;T;12;T;15200;T;1135;T;745;"
                + "T;2300;T;28876000;T;13875750", line(out, "TANK;T1"));
        // T2: wolne miejsce podane przez sterownik
        assertTrue(line(out, "TANK;T2").endsWith(";T;835;T;2300;T;24063000;T;15000125"));
        // T3: brak stanu zbiornika i gęstości
        assertEquals("TANK;T3;Zbiornik 3 - LPG;LPG;F;0;F;0;F;0;F;0;F;0;F;0;F;0;T;0;T;0;T;0", line(out, "TANK;T3"));
        // Volumes carry three extra decimal places. The table row pairs height 2300 with 028876
        // litres, which TANK;T1 prints as 28876000. Subtracting 15000250 gives the 13875750 at the
        // end of that line.
        assertEquals("TVT;01;2000;025729;2100;026902;2200;027961;2300;028876;2400;029597;2500;030000",
                line(out, "TVT;01;2000"));
        assertEquals("TVT;03;0000;000000;0400;000978;0800;002500;1200;004022;1600;005000", line(out, "TVT;03"));
        // Delivery values use the same scaling, and the after-delivery volume 15000250 equals T1's
        // current volume in the TANK line.
        assertEquals("TDELVRY;1;T1;PB95;2026-12-09 06:10:00;2026-12-09 06:42:30;5120500;15000250;5101200;"
                + "14950500;15200;15200;1050;1135;744;745;120750", line(out, "TDELVRY;1"));
        assertEquals("DISPENSER;02;Wayne Helix 6000;2", line(out, "DISPENSER;02"));
        assertEquals("HOSE;01;1;T1;T;45670;T;154321234;T", line(out, "HOSE;01;1"));
        assertEquals("HOSE;02;2;T2;F;0;T;87654321;T", line(out, "HOSE;02;2"));
        assertEquals("HOSE;03;2;T3;F;0;F;0;T", line(out, "HOSE;03;2"));
        // Sections must appear in this order after [FUELS].
        assertTrue(out.indexOf("[TANKS]") < out.indexOf("[TANKVOLTAB]")
                && out.indexOf("[TANKVOLTAB]") < out.indexOf("[TANKDELIVERY]")
                && out.indexOf("[TANKDELIVERY]") < out.indexOf("[DISPENSERS]")
                && out.indexOf("[DISPENSERS]") < out.indexOf("[HOSES]"));
    }

    @Test
    void totWithClearSaleZeroesSalesExceptOnBusyDispenser() throws Exception {
        // With -clearSale the report still shows the sales read before clearing. The hose on the
        // busy dispenser ends in F instead of T.
        String out = run("-clearSale");
        assertEquals("HOSE;01;1;T1;T;45670;T;154321234;T", line(out, "HOSE;01;1"));
        assertEquals("HOSE;02;1;T1;T;30000;T;200000500;F", line(out, "HOSE;02;1"));
        // A plain second run shows the effect: hose 01;1 drops to 0, while the busy hose keeps
        // 30000 and reports T again.
        out = run();
        assertEquals("HOSE;01;1;T1;T;0;T;154321234;T", line(out, "HOSE;01;1"));
        assertEquals("HOSE;02;1;T1;T;30000;T;200000500;T", line(out, "HOSE;02;1"));
    }

    @Test
    void prgDensityChangesTankDensity() throws Exception {
        assertEquals("RESULT;0;OK;Ok", line(run("-cmdPRGDENSITY", "-tankCodeT1", "-density752"), "RESULT"));
        // Density 752 replaces the 745 that follows the 1135 field of the first test.
        assertTrue(line(run(), "TANK;T1").contains(";T;1135;T;752;T;2300;"));
    }

    @Test
    void prgDensityOfUnknownTankIsCommunicationError() throws Exception {
        // The Polish message is written with unicode escapes, so the check does not depend on the
        // source file's encoding.
        assertEquals("RESULT;2;COMMUNICATION;B\u0142\u0105d programowania g\u0119sto\u015bci zbiornika. "
                + "Nieznany kod zbiornika T9", line(run("-cmdPRGDENSITY", "-tankCodeT9", "-density700"), "RESULT"));
    }

    @Test
    void prgPriceChangesFuelPrice() throws Exception {
        assertEquals("RESULT;0;OK;Ok", line(run("-cmdPRGPRICE", "-fuelBarcodeLPG", "-price329"), "RESULT"));
        assertEquals("FUEL;LPG;Gaz LPG;329", line(run(), "FUEL;LPG"));
    }

    @Test
    void prgPriceRefusedByBusyDispenserIsPrgFault() throws Exception {
        // A price change refused by a busy dispenser gives code 5, and the message names the
        // dispenser number, here 2.
        assertEquals("RESULT;5;PRGFAULT;B\u0142\u0105d programowania ceny paliwa na dystrybutorach nr: 2",
                line(run("-cmdPRGPRICE", "-fuelBarcodePB95", "-price659"), "RESULT"));
    }

    @Test
    void prgPylonProgramsCurrentPrices() throws Exception {
        run("-cmdPRGPRICE", "-fuelBarcodeON", "-price705");
        // The pylon receives the prices current on the controller: ON changed to 7.05 by the
        // previous run, and PB95 still 6.49.
        assertEquals("RESULT;0;OK;Ok", line(run("-cmdPRGPYLON"), "RESULT"));
        var prices = controller.getStation().getJSONArray("pylons").getJSONObject(0).getJSONObject("prices");
        // compareTo ignores scale, so 7.05 and 7.050 both pass, where BigDecimal.equals would
        // fail.
        assertEquals(0, prices.getBigDecimal("ON").compareTo(new java.math.BigDecimal("7.05")));
        assertEquals(0, prices.getBigDecimal("PB95").compareTo(new java.math.BigDecimal("6.49")));
    }

    @Test
    void unreachableControllerIsCommunicationError() throws Exception {
        // Binding and closing a loopback socket yields a port that has nothing listening on it
        // once the block ends.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        assertTrue(line(run(), "RESULT").startsWith("RESULT;2;COMMUNICATION;B\u0142ad odczytu danych z Petrol Servera (I). "
                + "Brak po\u0142\u0105czenia z Petrol Serverem 127.0.0.1:" + port));
        // The programming commands report the same code 2 when the controller cannot be reached.
        assertTrue(line(run("-cmdPRGPYLON"), "RESULT").startsWith("RESULT;2;COMMUNICATION;"));
    }

    /** Wywołuje run jak main i zwraca ustawiony kod wyniku (pliku nie ma, gdy go nie otwarto). */
    private ResultCode failingRun(String... args) throws Exception {
        TPcmPetrolClient client = new TPcmPetrolClient();
        // The private run(String[]) is called directly so its exception reaches the test instead
        // of being handled by main.
        Method run = TPcmPetrolClient.class.getDeclaredMethod("run", String[].class);
        run.setAccessible(true);
        // The cast to Object passes the array as the one argument, instead of spreading it into
        // varargs. The invoked method's throw arrives wrapped in InvocationTargetException.
        assertThrows(InvocationTargetException.class, () -> run.invoke(client, (Object) args));
        Field status = TPcmPetrolClient.class.getDeclaredField("status");
        status.setAccessible(true);
        // status holds the code set before the failure.
        return (ResultCode) status.get(client);
    }

    @Test
    void badArgumentsGiveArgsAndNoOutputFile() throws Exception {
        File out = dir.resolve("args.txt").toFile();
        // Missing -hostPort, a non-numeric port, price 0, and density without -tankCode all count
        // as argument errors.
        assertEquals(ResultCode.ARGS, failingRun("-hostIp127.0.0.1", "-oFile" + out));
        assertEquals(ResultCode.ARGS, failingRun("-hostIp127.0.0.1", "-hostPortx", "-oFile" + out));
        assertEquals(ResultCode.ARGS, failingRun("-hostIp127.0.0.1", "-hostPort" + port, "-oFile" + out,
                "-cmdPRGPRICE", "-fuelBarcodeON", "-price0"));
        assertEquals(ResultCode.ARGS, failingRun("-hostIp127.0.0.1", "-hostPort" + port, "-oFile" + out,
                "-cmdPRGDENSITY", "-density800"));
        // No output file exists after any of them, so arguments are checked before the file is
        // opened.
        assertFalse(out.exists());
    }

    @Test
    void unwritableOutputFileGivesFile() throws Exception {
        // The parent directory does not exist, so opening the output file fails with FILE.
        assertEquals(ResultCode.FILE, failingRun("-hostIp127.0.0.1", "-hostPort" + port,
                "-oFile" + dir.resolve("no-such-dir").resolve("out.txt")));
    }
}
