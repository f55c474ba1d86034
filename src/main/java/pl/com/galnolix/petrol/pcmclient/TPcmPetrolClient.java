/*
 * Command-line client that connects to a petrol server, runs one command and writes a
 * semicolon-separated result file. run drives the sequence: parse the arguments, set the server
 * host and port, create or truncate the output file, start the connection, then dispatch to
 * awaitData or to one of the programming methods. A failing step records a ResultCode with
 * setStatus before it rethrows. The finally block stops the client if it was created, and writes
 * the RESULT line and then the buffered sections if the file was opened. The number in the RESULT
 * line is the status ordinal, so the order of the ResultCode constants is the file's result code.
 */
package pl.com.galnolix.petrol.pcmclient;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

import unnamed.Charsets;
import unnamed.ConfigFactory;
import unnamed.ConnectionMode;
import unnamed.Delivery;
import unnamed.Dispenser;
import unnamed.DispenserStatus;
import unnamed.Fuel;
import unnamed.Hose;
import unnamed.HoseStatus;
import unnamed.LoggerFactory;
import unnamed.Money;
import unnamed.MoneyUtils;
import unnamed.PetrolException;
import unnamed.PetrolServer;
import unnamed.PetrolServerFactory;
import unnamed.ProgramResult;
import unnamed.Tank;
import unnamed.TankDensityCalculator;
import unnamed.TankStatus;
import unnamed.TankVolumeTable;
import unnamed.TextUtils;
import unnamed.VolumeEntry;
import unnamed.DbConfig;
import unnamed.ServerStartException;
import unnamed.AppLogger;

/**
 * Klient protokołu PCM. Obsługa klienta Petrol Servera uruchamianego z
 * linii poleceń. Jako parametry programu należy podać przynajmniej:
 * <ul>
 *   <li>-hostIp - adres IP, na którym działa Server</li>
 *   <li>-hostPort - port, na którym nasłuchuje Server</li>
 *   <li>-oFile - nazwa pliku wynikowego</li>
 * </ul>
 * <p>
 * W trybie TOT na dane czeka się maksymalnie 10 sekund
 * (kontrola co sekundę, czy dane są gotowe do odbioru).
 * </p>
 * <p>
 * Odebrane dane zostaną zapisane do pliku określonego parametrem
 * -oFile. Jeżeli plik nie istnieje, zostanie utworzony.
 * </p>
 * <p>
 * Kody wyniku (zapisywane w linii RESULT pliku wynikowego):
 * <ul>
 *   <li>0 - ok</li>
 *   <li>1 - błędne parametry programu</li>
 *   <li>2 - błąd komunikacji z Petrol Serverem</li>
 *   <li>3 - błąd otwarcia lub zapisu pliku wyjściowego</li>
 *   <li>4 - błędny kod zbiornika</li>
 *   <li>5 - błąd programowania</li>
 * </ul>
 */
public class TPcmPetrolClient {
    /**
     * Klient PCM
     */
    private PetrolServer petrolClient = null;
    /**
     * Root logger, passed to the server factory; logger below is its child named "PCC", used for
     * this class's own messages.
     */
    private final AppLogger context;
    private final AppLogger logger;

    //
    // Parametry programu
    //
    private String hostIp = "";
    /**
     * -1 means the port was not given, and parseArguments rejects it; an explicit -hostPort-1 is
     * rejected the same way.
     */
    private int hostPort = -1;
    private String outputFile = "";
    private Command command = Command.TOT;
    // Totalizery obrotowe.
    private boolean clearSale = false;
    // Programowanie gęstości zbiornika.
    private String tankCode = "";
    /**
     * -1 means missing or unparsable, and PRGDENSITY requires a different value, so an explicit
     * -density-1 also counts as missing.
     */
    private int density = -1;
    // Programowanie cen paliw
    private String fuelBarcode = "";
    /**
     * Holds the -price value after division by 100; it is null when the argument is missing or not
     * a number.
     */
    private Money price = null;
    /**
     * Stays null when argument parsing or file opening fails, and writeResult and the finally
     * block then skip the file entirely.
     */
    private RandomAccessFile outputStream = null;
    //
    // Dodatkowe informacje
    // 
    // początkowo uznajemy operację za zakończoną sukcesem
    private ResultCode status = ResultCode.OK;
    /**
     * Goes into the RESULT line with semicolons turned into commas, so a message cannot add extra
     * fields.
     */
    private String statusMessage = "Ok";
    /**
     * Collects every data section. It is written after the RESULT line, so the file starts with
     * RESULT even though the data is gathered first.
     */
    private StringBuilder output = new StringBuilder();

    /**
     * Tworzy obiekt
     */
    public TPcmPetrolClient() {
        context = LoggerFactory.getRootLogger();
        logger = LoggerFactory.getLogger("PCC", context);
    }

    /**
     * Anything thrown, including the failures run rethrows after recording a status, is only
     * printed, and the process ends normally. Callers must read the outcome from the RESULT line.
     */
    public static void main(String[] args) {
        try {
            new TPcmPetrolClient().run(args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Odczyt parametrów programu
     *
     * @throws Exception gdy parametry są nieprawidłowe lub niekompletne
     */
    private void parseArguments(String[] args) throws Exception {
        // Each argument is matched by a case-insensitive prefix, with the value attached directly
        // and no separator. Each substring offset equals its prefix length:
        // "-hostPort5000".substring(9) gives "5000". A repeated argument overwrites the earlier
        // one, and unknown arguments are ignored.
        for (String arg : args) {
            if (arg.toLowerCase().startsWith("-hostip")) {
                // Parametr: -hostIp<adres>
                hostIp = arg.substring(7).trim();
            } else if (arg.toLowerCase().startsWith("-hostport")) {
                // Parametr: -hostPort<numer_portu>
                try {
                    hostPort = Integer.valueOf(arg.substring(9).trim());
                } catch (NumberFormatException e) {
                    throw new Exception("Nieprawid\u0142owa warto\u015b\u0107 parametru -hostPort", e);
                }
            } else if (arg.toLowerCase().startsWith("-ofile")) {
                // Parametr: -oFile<nazwa_pliku>
                outputFile = arg.substring(6).trim();
            } else if (arg.toLowerCase().startsWith("-cmd")) {
                // An unknown name makes valueOf throw IllegalArgumentException. It escapes before
                // the validation block, so no usage line is printed, and run still reports it as
                // ARGS.
                command = Command.valueOf(arg.substring(4).trim().toUpperCase());
            } else if (arg.toLowerCase().startsWith("-clearsale")) {
                // Takes no value; any text after the prefix is ignored.
                clearSale = true;
            } else if (arg.toLowerCase().startsWith("-tankcode")) {
                tankCode = arg.substring(9).trim();
            } else if (arg.toLowerCase().startsWith("-density")) {
                // Gdy wartość nie jest liczbą, density = -1
                try {
                    // Unlike the other values this one is not trimmed, so trailing spaces make it
                    // unparsable and leave density at -1.
                    density = Integer.valueOf(arg.substring(8));
                } catch (NumberFormatException ignored) {
                    density = -1;
                }
            } else if (arg.toLowerCase().startsWith("-fuelbarcode")) {
                fuelBarcode = arg.substring(12).trim();
            } else if (arg.toLowerCase().startsWith("-price")) {
                // Gdy wartość nie jest liczbą, price = null
                try {
                    price = MoneyUtils.parse(arg.substring(6));
                    // The argument is given in hundredths: "-price599" parses to 599 and becomes
                    // 5.99 after division by 100.
                    price = price.divide(MoneyUtils.HUNDRED, 2);
                } catch (NumberFormatException ignored) {
                    price = null;
                }
            }
        }
        // sprawdza, czy są wszystkie wymagane parametry
        try {
            // Checks run only after the whole loop, so argument order does not matter. Any failure
            // prints the usage line and rethrows to run, which records ARGS.
            if (hostIp.length() == 0) {
                throw new Exception("Brak parametru \"-hostIp\"");
            }
            if (hostPort == -1) {
                throw new Exception("Brak parametru \"-hostPort\"");
            }
            if (outputFile.length() == 0) {
                throw new Exception("Brak parametru \"-oFile\"");
            }
            if (command == Command.PRGDENSITY && (density == -1 || tankCode.length() == 0)) {
                throw new Exception("W trybie PRGDENSITY musz\u0105 by\u0107 ustawione parametry -tankCode oraz -density");
            }
            // A zero or negative price is rejected in the same way as a missing one.
            if (command == Command.PRGPRICE && (fuelBarcode.isEmpty() || price == null || !price.isPositive())) {
                throw new Exception("W trybie PRGPRICE musz\u0105 by\u0107 ustawione parametry -argFuelBarcode oraz -price");
            }
        } catch (Exception e) {
            System.out.println("Wywo\u0142anie:\n" + "pcmclient.jar -hostIp<hostIp> -hostPort<hostPort> -oFile<fileName>");
            throw e;
        }
    }

    private void run(String[] args) throws Exception {
        try {
            try {
                parseArguments(args);
            } catch (Exception error1) {
                setStatus(ResultCode.ARGS, "Nieprawid\u0142owe parametry programu. " + error1.getMessage());
                throw error1;
            }
            
            // Tworzy parametry Petrol Servera z:
            // - domyślnych parametrów konfiguracyjnych
            // - parametrów wywołania
            DbConfig dbConfig = ConfigFactory.getSection(ConfigFactory.getRoot(), "PetrolService");
            // A ServerStartException from either setter is swallowed, and the run goes on with
            // whatever the section then holds.
            try {
                dbConfig.setString("ServerIP", hostIp);
                dbConfig.setInt("ServerPortNumber", hostPort);
            } catch (ServerStartException ignored) {
            }

            // Tworzenie / otwarcie pliku wynikowego
            try {
                // W trybie rw plik jest zarazem tworzony i otwierany
                outputStream = new RandomAccessFile(outputFile, "rw");
                // Truncates the file, so a shorter result does not leave bytes of an older, longer
                // file behind; mode "rw" creates the file when it is absent.
                outputStream.setLength(0L);
            } catch (Exception error1) {
                setStatus(ResultCode.FILE, "B\u0142\u0105d otwarcia pliku.");
                throw error1;
            }
            
            // The client is created only after the output file is open, so any later failure can
            // still be reported in the file.
            petrolClient = PetrolServerFactory.create(ConnectionMode.ACTIVE, dbConfig, context);
            petrolClient.start();
            petrolClient.addListener(new PcmEventListener(this));
            
            // Each command has its own case, so the default branch does nothing.
            switch (command) {
                case TOT:
                    // Tryb: wygenerowanie wszystkich danych
                    awaitData();
                    break;
                case PRGDENSITY:
                    // Tryb: programowanie gęstości zbiornika
                    programTankDensity();
                    break;
                case PRGPRICE:
                    programFuelPrice();
                    break;
                case PRGPYLON:
                    programPylons();
                    break;
                default:
                    break;
            }
        } finally {
            // Runs on success and after every rethrown failure. The connection is stopped before
            // the file is written.
            if (petrolClient != null) {
                petrolClient.stop();
            }

            if (outputStream != null) {
                // The RESULT line comes first and the buffered sections follow. For the
                // programming commands nothing is buffered, so the file holds only the RESULT
                // line.
                writeResult();
                outputStream.write(toBytes(output.toString()));
                outputStream.close();
            }
        }
    }

    /**
     * A non-empty results array lists dispensers that failed. Their numbers are joined with
     * commas: failures on dispensers 2 and 5 give the suffix "2,5".
     */
    private void programFuelPrice() throws Exception {
        try {            
            String message = String.format("Programowanie ceny paliwa %s = %s z\u0142", fuelBarcode,
                    price.format("0.00"));
            logger.log(Level.INFO, message);
            
            ProgramResult[] results = petrolClient.programFuelPrice(fuelBarcode, price);
            
            //jesli jest cos w results to znaczy ze jest blad
            if (results.length > 0) {
                int[] numbers = new int[results.length];

                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = results[i].getDispenserNumber();
                }
                String errorMessage = "B\u0142\u0105d programowania ceny paliwa na dystrybutorach nr: "
                        + TextUtils.join(",", numbers);
                logger.log(Level.INFO, errorMessage);
                setStatus(ResultCode.PRGFAULT, errorMessage);
                // A plain Exception does not match the PetrolException catch below, so the
                // PRGFAULT status is not overwritten with COMMUNICATION.
                throw new Exception(errorMessage);
            }
        } catch (PetrolException e) {
            setStatus(ResultCode.COMMUNICATION, "B\u0142\u0105d programowania ceny paliwa. " + e.getMessage());
            throw e;
        }
    }

    private void programPylons() throws PetrolException {
        try {
            logger.log(Level.INFO, "Programowanie pylon\u00f3w cenowych");
            petrolClient.programPylons();
        } catch (PetrolException e) {
            setStatus(ResultCode.COMMUNICATION, "B\u0142\u0105d programowania pylon\u00f3w cenowych. " + e.getMessage());
            throw e;
        }
    }

    private void programTankDensity() throws PetrolException {
        try {
            String message = String.format("Programowanie zbiornika %s, nowa g\u0119sto\u015b\u0107: %d",
                    tankCode, density);
            logger.log(Level.INFO, message);

            // The integer density is passed on as a Money value built by MoneyUtils.valueOf.
            petrolClient.programTankDensity(tankCode, MoneyUtils.valueOf(density));
        } catch (PetrolException e) {
            setStatus(ResultCode.COMMUNICATION, "B\u0142\u0105d programowania g\u0119sto\u015bci zbiornika. " + e.getMessage());
            throw e;
        }
    }

    /**
     * Checks readiness up to 10 times, sleeping 1000 ms after each failed check, so the wait is
     * about 10 seconds at most. If the data never becomes ready, status (II) is set but nothing is
     * thrown, so run finishes normally with no data sections. Exceptions from the check, the reads
     * or the sleep set status (I) and are rethrown.
     */
    private void awaitData() throws PetrolException {
        boolean read = false;

        try {
            // Do 10 prób, co sekundę sprawdzane jest, czy dane są gotowe
            for (int attempt = 0; attempt < 10; attempt++) {
                if (petrolClient.isDataReady()) {
                    readAllData();
                    read = true;
                    break;
                }
                TextUtils.sleep(1000);
            }
        } catch (Exception ex) {
            setStatus(ResultCode.COMMUNICATION, "B\u0142ad odczytu danych z Petrol Servera (I). " + ex.getMessage());
            throw ex;
        }

        if (!read) {
            setStatus(ResultCode.COMMUNICATION, "B\u0142\u0105d odczytu danych z Petrol Servera (II).");
        }
    }

    /**
     * The status starts as OK and the last call wins.
     */
    private void setStatus(ResultCode aStatus, String aStatusMessage) {
        status = aStatus;
        statusMessage = aStatusMessage;
    }

    private void writeResult() throws IOException {
        if (outputStream != null) {

            // With status COMMUNICATION the line reads "RESULT;2;COMMUNICATION;<message>" and is
            // followed by an empty line before the first section.
            String s = String.format("RESULT;%d;%s;%s\r\n\r\n", status.ordinal(), status.toString(),
                    statusMessage.replace(';', ','));
            
            outputStream.write(toBytes(s));
        }
        // Logs the outcome even when no output file was opened.
        logger.log(Level.INFO, "Zako\u0144czono. Kod b\u0142\u0119du: " + status.ordinal() + " (" + status.toString()
                + " - \"" + statusMessage + "\").");
    }

    /**
     * All seven reads finish before anything is formatted, so a failing read leaves the output
     * buffer empty. clearSale is passed on when the dispenser statuses are read. Sections are
     * written in a fixed order: FUELS, TANKS, TANKVOLTAB, TANKDELIVERY, DISPENSERS, HOSES.
     */
    private void readAllData() throws PetrolException {

        logger.log(Level.INFO, "1. Odczyt listy paliw");
        Fuel[] fuels = petrolClient.getFuels();

        logger.log(Level.INFO, "2. Odczyt listy dystrybutor\u00f3w");
        Dispenser[] dispensers = petrolClient.getDispensers();

        logger.log(Level.INFO, "3. Odczyt totalizer\u00f3w dystrybutor\u00f3w");
        DispenserStatus[] dispenserStatuses = petrolClient.getDispenserStatuses(clearSale);

        logger.log(Level.INFO, "4. Odczyt listy zbiornik\u00f3w");
        Tank[] tanks = petrolClient.getTanks();

        logger.log(Level.INFO, "5. Odczyt stan\u00f3w zbiornik\u00f3w");
        TankStatus[] tankStatuses = petrolClient.getTankStatuses();

        logger.log(Level.INFO, "6. Odczyt tablic litra\u017cowych");
        TankVolumeTable[] tankVolumeTables = petrolClient.getTankVolumeTables();

        logger.log(Level.INFO, "7. Odczyt dostaw");
        Delivery[] deliveries = petrolClient.getDeliveries();

        writeFuels(fuels);
        writeTanks(tanks, tankStatuses, tankVolumeTables);
        writeTankVolumeTables(tankVolumeTables);
        writeDeliveries(deliveries);
        writeDispensers(dispensers);
        writeHoses(dispensers, dispenserStatuses);
    }

    private void writeFuels(Fuel[] fuels) {
        StringBuilder builder = new StringBuilder();

        for (Fuel fuel : fuels) {
            builder.append(formatFuel(fuel));
        }

        output.append("[FUELS]\r\n");
        output.append("#FUEL;<fuelBarcode>;<fuelName>;<fuelPrice>\r\n");
        output.append(builder.toString());
    }

    private void writeDispensers(Dispenser[] dispenser) {
        StringBuilder builder = new StringBuilder();
        
        for (Dispenser dispenser1 : dispenser) {
            builder.append(formatDispenser(dispenser1));
        }

        output.append("\r\n[DISPENSERS]\r\n");
        output.append("#DISPENSER;<dispNo>;<dispType>;<noHoses>\r\n");
        output.append(builder.toString());

    }

    /**
     * Writes one row per hose of each dispenser. Its status is looked up by dispenser number and
     * hose code; a hose without a status gets a NullHose row.
     */
    private void writeHoses(Dispenser[] dispenser, DispenserStatus[] dispenserStatuses) {
        StringBuilder builder = new StringBuilder();

        for (Dispenser aDispenser : dispenser) {
            for (Hose hose : aDispenser.getHoses()) {
                HoseStatus hoseStatus = findHose(dispenserStatuses, hose.getDispenserNumber(), hose.getCode());
                builder.append(formatHose(hose, hoseStatus));
            }
        }

        output.append("\r\n[HOSES]\r\n");
        output.append("#HOSE;<dispNumber>;<hoseCode>;<tankCode>;<isSaleQuantity>;<saleQuantity>;"
                + "<isTotalQuantity>;<totalQuantity>;<clearSaleOk>\r\n");
        output.append(builder.toString());
    }

    /**
     * Writes one row per tank. A tank with no matching status is written from a NullTank.
     */
    private void writeTanks(Tank[] tanks, TankStatus[] tankStatuses, TankVolumeTable[] tankVolumeTables) {

        StringBuilder builder = new StringBuilder();
        for (Tank tank : tanks) {
            TankStatus status = findTankStatus(tankStatuses, tank);
            builder.append(formatTank(tank, status, tankVolumeTables));
        }

        output.append("\r\n[TANKS]\r\n");
        output.append("#TANK;<tankCode>;<tankName>;<fuelBarcode>;\r\n"
                + "#     <isFuelLevelMm>;<fuelLevelMm>;\r\n"
                + "#     <isFuelQuantity>;<fuelQuantity>;\r\n"
                + "#     <isFuelQuantity15>;<fuelQuantity15>;\r\n"
                + "#     <isWaterLevelMm>;<waterLevelMm>;\r\n"
                + "#     <isWaterQuantity>;<waterQuantity>;\r\n"
                + "#     <isTemperature>;<temperature>;\r\n"
                + "#     <isDensity15>;<density15>\r\n"
                + "#     <isAlarmProductLevelMm>;<alarmProductLevelMm> - poziom alarmu\r\n"
                + "#     <isAlarmProductVol>;<alarmProductVol> - obj\u0119to\u015b\u0107 alarmowa\r\n"
                + "#     <isProductFreeVol>;<productFreeVol> - wolne miejsce w zbiorniku do obj\u0119to\u015bci alarmowej\r\n");
        output.append(builder.toString());
    }

    /**
     * Formatuje tablice litrażowe zbiorników, po 10 wpisów w jednej linii.
     *
     * @param tankVolumeTables tablice litrażowe.
     */
    private void writeTankVolumeTables(TankVolumeTable[] tankVolumeTables) {

        // Writes each table's entries in lines of at most 10. A table with 23 entries gives three
        // TVT lines holding 10, 10 and 3 entries. The prefix starts with CRLF, so each data line
        // begins with a line break; the trailing "\r\n" ends the last line.
        final int volEntriesInLine = 10;

        StringBuilder builder = new StringBuilder();

        output.append("\r\n[TANKVOLTAB]\r\n");
        output.append("#TVT;<tankCode>;<levelMm1>;<quantity1>;<levelMm2>;<quantity2>; ... ;<levelMm..10>;<quantity..10>\r\n");
        output.append("#TVT;<tankCode>;<levelMm11>;<quantity11>;<levelMm12>;<quantity12>; ... ;<levelMm..n>;<quantity..n>");

        for (TankVolumeTable tvt : tankVolumeTables) {
            // The tank number is zero-padded to two digits, so tank 3 gives "TVT;03".
            String prefix = String.format("\r\nTVT;%02d", tvt.getTankNumber());
            int k = 0;
            for (VolumeEntry volumeEntry : tvt.getEntries()) {
                // At k = 10, 20 and so on, the entries collected so far are flushed as one line.
                // The length check stops the first entry (k = 0) from producing an empty line. The
                // builder is emptied after each table, so no entries carry over to the next tank.
                if ((k++ % volEntriesInLine == 0) && (builder.length() != 0)) {
                    output.append(prefix);
                    output.append(builder);
                    builder.setLength(0);
                }
                int levelMm = volumeEntry.getLevelMm();
                int quantity = volumeEntry.getQuantity().intValue();
                // Level 1234 mm and quantity 56789 give ";1234;056789". intValue above drops any
                // fraction of the quantity.
                builder.append(String.format(";%04d;%06d", levelMm, quantity));
            }
            if (builder.length() != 0) {
                output.append(prefix);
                output.append(builder);
                builder.setLength(0);
            }
        }
        output.append("\r\n");
    }

    private void writeDeliveries(Delivery[] deliveries) {
        StringBuilder builder = new StringBuilder();
        output.append("\r\n[TANKDELIVERY]\r\n");
        output.append("#TDELVRY;<deliveryId><tankCode>;<fuelBarcode>;\r\n"
                + "#        <timeBegin>;<timeEnd>;\r\n"
                + "#        <fuelQuantityBegin>;<fuelQuantityEnd>;\r\n"
                + "#        <fuelQuantity15Begin>;<fuelQuantity15End>;\r\n"
                + "#        <waterQuantityBegin>;<waterQuantityEnd>;\r\n"
                + "#        <temperatureBegin>;<temperatureEnd>;\r\n"
                + "#        <densityBegin>;<densityEnd>;\r\n"
                + "#        <fuelSaleDuringDelivery>\r\n");

        // Delivery ids are positions counted from 1 in array order, not values from the server.
        for (int i = 0; i < deliveries.length; i++) {
            builder.append(formatDelivery(deliveries[i], i + 1));
        }
        output.append(builder);
    }

    /**
     * Sformatowana dostawa (wiersz TDELVRY).
     */
    private String formatDelivery(Delivery delivery, int deliveryId) {
        // Quantities are multiplied by 1000 and printed with no decimals: 12.345 gives "12345".
        // Temperatures are multiplied by 100: 15.5 gives "1550". Densities are printed unscaled.
        return String.format("TDELVRY;%d;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s\r\n",
                deliveryId,
                delivery.getTankCode(),
                delivery.getFuelBarcode(),
                delivery.getTimeBegin().toDateTimeString(),
                delivery.getTimeEnd().toDateTimeString(),
                delivery.getFuelQuantityBegin().multiply(MoneyUtils.THOUSAND).format("0"),
                delivery.getFuelQuantityEnd().multiply(MoneyUtils.THOUSAND).format("0"),
                delivery.getFuelQuantity15Begin().multiply(MoneyUtils.THOUSAND).format("0"),
                delivery.getFuelQuantity15End().multiply(MoneyUtils.THOUSAND).format("0"),
                delivery.getWaterQuantityBegin().multiply(MoneyUtils.THOUSAND).format("0"),
                delivery.getWaterQuantityEnd().multiply(MoneyUtils.THOUSAND).format("0"),
                delivery.getTemperatureBegin().multiply(MoneyUtils.HUNDRED).format("0"),
                delivery.getTemperatureEnd().multiply(MoneyUtils.HUNDRED).format("0"),
                delivery.getDensityBegin().format("0"),
                delivery.getDensityEnd().format("0"),
                delivery.getFuelSaleDuringDelivery().multiply(MoneyUtils.THOUSAND).format("0"));
    }

    /**
     * Sformatowane paliwo (wiersz FUEL).
     */
    private String formatFuel(Fuel fuel) {
        // The price is multiplied by 100 and cut to an int: 5.99 gives 599. Semicolons in the name
        // become commas so they cannot split the row.
        int price = fuel.getPrice().multiply(MoneyUtils.HUNDRED).intValue();
        return String.format("FUEL;%s;%s;%d\r\n", fuel.getBarcode(), fuel.getName().replace(';', ','), price);
    }

    /**
     * Sformatowany dystrybutor (wiersz DISPENSER).
     */
    private String formatDispenser(Dispenser dispenser) {
        // The dispenser number is zero-padded to two digits, and the last field is the number of
        // hoses.
        return String.format("DISPENSER;%02d;%s;%d\r\n",
                dispenser.getNumber(),
                dispenser.getType().toString(),
                dispenser.getHoses().length);
    }

    /**
     * Wyszukuje stan pistoletu na liście <code>dispenserStatuses</code>.
     *
     * @return znaleziony HoseStatus lub atrapa NullHose
     */
    private HoseStatus findHose(DispenserStatus[] dispenserStatuses, int dispNo,
            String hoseCode) {
        // Both the dispenser number and the hose code must match, and the first match wins.
        for (DispenserStatus ds : dispenserStatuses) {
            if (ds.getDispenserNumber() == dispNo) {
                for (HoseStatus hs : ds.getHoseStatuses()) {
                    if (hs.getCode().equals(hoseCode)) {
                        return hs;
                    }
                }
            }
        }
        return new NullHose(this, hoseCode);
    }

    /**
     * Sformatowany pistolet (wiersz HOSE).
     */
    private String formatHose(Hose hose, HoseStatus hoseStatus) {
        // Quantities are multiplied by 1000 as in the other rows. The last field is 'F' only when
        // -clearSale was given and the hose reports that the clear failed, so a NullHose always
        // gives 'T'.
        return String.format("HOSE;%02d;%s;%s;%c;%s;%c;%s;%c\r\n",
                hose.getDispenserNumber(),
                hose.getCode(),
                hose.getTankCode(),
                hoseStatus.hasSaleQuantity() ? 'T' : 'F',
                hoseStatus.getSaleQuantity().multiply(MoneyUtils.THOUSAND).format("0"),
                hoseStatus.hasTotalQuantity() ? 'T' : 'F',
                hoseStatus.getTotalQuantity().multiply(MoneyUtils.THOUSAND).format("0"),
                (clearSale && hoseStatus.isClearSaleFailed()) ? 'F' : 'T');
    }

    private CharSequence formatTank(Tank tank, TankStatus tankStatus, TankVolumeTable[] tankVolumeTables) {
        // Objętość z tablicy litrażowej dla poziomu alarmowego
        Money fuelQuantity = getLitterTable(tank.getNumber(), tankStatus.getAlarmLevelMm(), tankVolumeTables);
        Money fuelQuantity15;

        // The local fuelQuantity15 holds the free-volume value for the last column. If the server
        // sends none, it is computed by TankDensityCalculator. The fuelQuantity15 column itself is
        // read from tankStatus.
        if (tankStatus.hasProductFreeVolume()) {
            fuelQuantity15 = tankStatus.getProductFreeVolume();
        } else {
            fuelQuantity15 = TankDensityCalculator.calculate(tank, tankStatus, tankVolumeTables);
        }

        // The three alarm and free-volume fields are always flagged 'T', whatever the status
        // holds. The temperature is multiplied by 100 and cut to an int.
        return String.format("TANK;%s;%s;%s;%c;%d;%c;%s;%c;%s;%c;%d;%c;%s;%c;%d;%c;%d;%c;%d;%c;%s;%c;%s\r\n",
                tank.getCode(),
                tank.getName().replace(';', ','),
                tank.getFuelBarcode(),
                tankStatus.hasFuelLevelMm() ? 'T' : 'F',
                tankStatus.getFuelLevelMm(),
                tankStatus.hasFuelQuantity() ? 'T' : 'F',
                tankStatus.getFuelQuantity().multiply(MoneyUtils.THOUSAND).format("0"),
                tankStatus.hasFuelQuantity15() ? 'T' : 'F',
                tankStatus.getFuelQuantity15().multiply(MoneyUtils.THOUSAND).format("0"),
                tankStatus.hasWaterLevelMm() ? 'T' : 'F',
                tankStatus.getWaterLevelMm(),
                tankStatus.hasWaterQuantity() ? 'T' : 'F',
                tankStatus.getWaterQuantity().multiply(MoneyUtils.THOUSAND).format("0"),
                tankStatus.hasTemperature() ? 'T' : 'F',
                tankStatus.getTemperature().multiply(MoneyUtils.HUNDRED).intValue(),
                tank.hasDensity15() ? 'T' : 'F',
                tank.getDensity15().intValue(),
                'T',
                tankStatus.getAlarmLevelMm(),
                'T',
                fuelQuantity.multiply(MoneyUtils.THOUSAND).format("0"),
                'T',
                fuelQuantity15.multiply(MoneyUtils.THOUSAND).format("0"));
    }

    /**
     * The first status with the same tank code wins; with no match a NullTank is returned, so
     * callers never get null.
     */
    private TankStatus findTankStatus(TankStatus[] tankStatuses, Tank tank) {
        for (TankStatus ts : tankStatuses) {
            if (ts.getTankCode().equals(tank.getCode())) {
                return ts;
            }
        }
        return new NullTank(this, tank);
    }

    /**
     * Uses the first table with a matching tank number. Without one it prints a notice to stderr
     * and returns zero, so the alarm volume is written as 0.
     */
    public synchronized Money getLitterTable(int tankNo, int levelMm,
            TankVolumeTable[] tankVolumeTables) {
        for (TankVolumeTable tvt : tankVolumeTables) {
            if (tvt.getTankNumber() == tankNo) {
                return tvt.getVolume(levelMm);
            }
        }
        System.err.println("Brak tablic litra\u017cowych dla zbiornika o numerze " + tankNo);
        return MoneyUtils.ZERO;
    }

    private byte[] toBytes(String aString) {
        // Text is converted from UTF8 to the WINDOWS charset before it becomes bytes. The RESULT
        // line and the sections both pass through here, so the whole file has one encoding.
        return TextUtils.toBytes(TextUtils.convert(aString.toString(), Charsets.UTF8, Charsets.WINDOWS));
    }
}
