/*
 * Talks to a Petrol Server over one TCP socket, sending each request as a single JSON line and
 * reading one JSON line back. start opens the socket and the two UTF-8 streams. Each interface
 * method builds a command object with command, passes it through the synchronized call, and
 * converts the returned data into the interface's value types. When start fails, or a send or read
 * fails, stop clears the streams, and every later call fails with PetrolException until start
 * succeeds again. The status objects keep the parsed JSON and read their fields on demand.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klient Petrol Servera po TCP. Protokół: jeden obiekt JSON w wierszu (UTF-8).
 * Żądanie {"cmd":"getFuels", ...argumenty}, odpowiedź {"ok":true,"data":...}
 * lub {"ok":false,"error":"opis"}.
 */
class TcpPetrolServer implements PetrolServer {

    /**
     * Both values are in milliseconds. connect gives up after 5 s. A readLine waiting for a reply
     * fails after 15 s with an IOException, which call turns into a PetrolException.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 15000;

    private final String host;
    private final int port;
    private final AppLogger logger;
    private final List<PetrolListener> listeners = new ArrayList<>();
    private Socket socket;
    private BufferedReader in;
    private Writer out;
    /**
     * Set only by a failed start and not cleared by a successful one; call appends it to the
     * no-connection error.
     */
    private String connectError = "";

    TcpPetrolServer(String host, int port, AppLogger logger) {
        this.host = host;
        this.port = port;
        this.logger = logger;
    }

    @Override
    public void start() {
        try {
            socket = new Socket();
            // A port outside 0 to 65535 throws IllegalArgumentException, and an unknown host fails
            // in connect as an IOException; the catch below handles both.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            // The read timeout applies to every later readLine in call.
            socket.setSoTimeout(READ_TIMEOUT);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // call flushes after each request line so the text leaves this writer's buffer.
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            logger.log(Level.INFO, "Po\u0142\u0105czono z Petrol Serverem " + host + ":" + port);
        } catch (IOException | IllegalArgumentException e) {
            connectError = e.getMessage();
            logger.log(Level.WARNING, "Brak po\u0142\u0105czenia z Petrol Serverem " + host + ":" + port + ": " + connectError);
            // The failure is not rethrown. stop closes the half-opened socket and clears the
            // streams, so the next call reports the missing connection together with connectError.
            stop();
        }
    }

    @Override
    public synchronized void stop() {
        // A close error is ignored because the fields are reset below in any case.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        in = null;
        // A null out is the condition call checks to detect that there is no connection.
        out = null;
    }

    @Override
    public void addListener(PetrolListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean isDataReady() throws PetrolException {
        // Unboxes the data field. A reply without data, or with a non-boolean value, fails here
        // with a runtime exception rather than a PetrolException.
        return (Boolean) call(command("isDataReady"));
    }

    @Override
    public Fuel[] getFuels() throws PetrolException {
        JSONArray list = (JSONArray) call(command("getFuels"));
        Fuel[] fuels = new Fuel[list.length()];
        for (int i = 0; i < fuels.length; i++) {
            JSONObject o = list.getJSONObject(i);
            // Each element needs barcode, name and price; a missing key throws JSONException out
            // of this loop.
            fuels[i] = new Fuel(o.getString("barcode"), o.getString("name"), money(o, "price"));
        }
        return fuels;
    }

    @Override
    public Dispenser[] getDispensers() throws PetrolException {
        JSONArray list = (JSONArray) call(command("getDispensers"));
        Dispenser[] dispensers = new Dispenser[list.length()];
        for (int i = 0; i < dispensers.length; i++) {
            JSONObject o = list.getJSONObject(i);
            int number = o.getInt("number");
            JSONArray hoseList = o.getJSONArray("hoses");
            Hose[] hoses = new Hose[hoseList.length()];
            for (int k = 0; k < hoses.length; k++) {
                JSONObject h = hoseList.getJSONObject(k);
                // Each hose is built with its dispenser's number, so a Hose records which
                // dispenser it belongs to.
                hoses[k] = new Hose(number, h.getString("code"), h.getString("tankCode"));
            }
            dispensers[i] = new Dispenser(number, o.getString("type"), hoses);
        }
        return dispensers;
    }

    @Override
    public DispenserStatus[] getDispenserStatuses(boolean clearSale) throws PetrolException {
        // clearSale is sent as a boolean argument of the command; in the reply, clearSaleFailed on
        // each hose marks where clearing did not succeed.
        JSONArray list = (JSONArray) call(command("getDispenserStatuses").put("clearSale", clearSale));
        DispenserStatus[] statuses = new DispenserStatus[list.length()];
        for (int i = 0; i < statuses.length; i++) {
            JSONObject o = list.getJSONObject(i);
            JSONArray hoseList = o.getJSONArray("hoses");
            HoseStatus[] hoses = new HoseStatus[hoseList.length()];
            for (int k = 0; k < hoses.length; k++) {
                hoses[k] = new JsonHoseStatus(hoseList.getJSONObject(k));
            }
            statuses[i] = new DispenserStatus(o.getInt("dispenserNumber"), hoses);
        }
        return statuses;
    }

    @Override
    public Tank[] getTanks() throws PetrolException {
        JSONArray list = (JSONArray) call(command("getTanks"));
        Tank[] tanks = new Tank[list.length()];
        for (int i = 0; i < tanks.length; i++) {
            JSONObject o = list.getJSONObject(i);
            // density15 is optional and becomes null, not zero, when the server omits it.
            tanks[i] = new Tank(o.getString("code"), o.getString("name"), o.getString("fuelBarcode"),
                    o.getInt("number"), o.has("density15") ? money(o, "density15") : null);
        }
        return tanks;
    }

    @Override
    public TankStatus[] getTankStatuses() throws PetrolException {
        JSONArray list = (JSONArray) call(command("getTankStatuses"));
        TankStatus[] statuses = new TankStatus[list.length()];
        for (int i = 0; i < statuses.length; i++) {
            statuses[i] = new JsonTankStatus(list.getJSONObject(i));
        }
        return statuses;
    }

    @Override
    public TankVolumeTable[] getTankVolumeTables() throws PetrolException {
        JSONArray list = (JSONArray) call(command("getTankVolumeTables"));
        TankVolumeTable[] tables = new TankVolumeTable[list.length()];
        for (int i = 0; i < tables.length; i++) {
            JSONObject o = list.getJSONObject(i);
            JSONArray entryList = o.getJSONArray("entries");
            VolumeEntry[] entries = new VolumeEntry[entryList.length()];
            for (int k = 0; k < entries.length; k++) {
                // Each entry is a two-element array of level in mm and volume; for example, [1200,
                // 3450.5] becomes level 1200 with volume 3450.5. Entries keep the order received,
                // and TankVolumeTable.getVolume expects ascending levels.
                JSONArray e = entryList.getJSONArray(k);
                entries[k] = new VolumeEntry(e.getInt(0), new Money(e.getBigDecimal(1)));
            }
            tables[i] = new TankVolumeTable(o.getInt("tankNumber"), entries);
        }
        return tables;
    }

    @Override
    public Delivery[] getDeliveries() throws PetrolException {
        JSONArray list = (JSONArray) call(command("getDeliveries"));
        Delivery[] deliveries = new Delivery[list.length()];
        for (int i = 0; i < deliveries.length; i++) {
            JSONObject o = list.getJSONObject(i);
            // All fifteen fields are required. The two times go through time, and the eleven
            // quantities go through money.
            deliveries[i] = new Delivery(o.getString("tankCode"), o.getString("fuelBarcode"),
                    time(o, "timeBegin"), time(o, "timeEnd"),
                    money(o, "fuelQuantityBegin"), money(o, "fuelQuantityEnd"),
                    money(o, "fuelQuantity15Begin"), money(o, "fuelQuantity15End"),
                    money(o, "waterQuantityBegin"), money(o, "waterQuantityEnd"),
                    money(o, "temperatureBegin"), money(o, "temperatureEnd"),
                    money(o, "densityBegin"), money(o, "densityEnd"),
                    money(o, "fuelSaleDuringDelivery"));
        }
        return deliveries;
    }

    @Override
    public ProgramResult[] programFuelPrice(String fuelBarcode, Money price) throws PetrolException {
        // The price is sent as the BigDecimal of the Money value. The reply data is an array of
        // integers.
        JSONArray failed = (JSONArray) call(command("programFuelPrice")
                .put("fuelBarcode", fuelBarcode).put("price", price.toBigDecimal()));
        ProgramResult[] results = new ProgramResult[failed.length()];
        for (int i = 0; i < results.length; i++) {
            // One ProgramResult is built for each integer in the reply, so an empty array gives an
            // empty result.
            results[i] = new ProgramResult(failed.getInt(i));
        }
        return results;
    }

    @Override
    public void programPylons() throws PetrolException {
        // The reply data is ignored; only the ok check inside call matters here.
        call(command("programPylons"));
    }

    @Override
    public void programTankDensity(String tankCode, Money density) throws PetrolException {
        call(command("programTankDensity").put("tankCode", tankCode).put("density", density.toBigDecimal()));
    }

    private static JSONObject command(String name) {
        // Callers add arguments with put, which returns the same object, so the calls can be
        // chained.
        return new JSONObject().put("cmd", name);
    }

    /**
     * Wysyła żądanie i zwraca pole "data" odpowiedzi.
     */
    private synchronized Object call(JSONObject request) throws PetrolException {
        // in and out are set and cleared together, so checking out alone is enough.
        if (out == null) {
            throw new PetrolException("Brak po\u0142\u0105czenia z Petrol Serverem " + host + ":" + port + " (" + connectError + ")");
        }
        String line;
        // call and stop both lock this instance, so one request and its reply line never
        // interleave with another thread's on the same socket.
        try {
            out.write(request.toString());
            out.write('\n');
            out.flush();
            // Exactly one reply line is read per request, and the 15 s read timeout bounds the
            // wait.
            line = in.readLine();
        } catch (IOException e) {
            // After a send or read failure the connection is dropped, so later calls fail at once
            // until start runs again.
            stop();
            throw new PetrolException("B\u0142\u0105d komunikacji z Petrol Serverem: " + e.getMessage(), e);
        }
        if (line == null) {
            // A null line means the server closed its end of the stream before replying.
            throw new PetrolException("Petrol Server zamkn\u0105\u0142 po\u0142\u0105czenie");
        }
        try {
            JSONObject response = new JSONObject(line);
            // A missing ok key throws JSONException, which is reported below as a malformed reply.
            // When ok is false, the error text is used, or a default message if the server sent
            // none.
            if (!response.getBoolean("ok")) {
                throw new PetrolException(response.optString("error", "Polecenie odrzucone"));
            }
            // opt returns null when data is absent, which is acceptable for commands whose callers
            // ignore the result.
            return response.opt("data");
        } catch (JSONException e) {
            throw new PetrolException("B\u0142\u0119dna odpowied\u017a Petrol Servera: " + e.getMessage(), e);
        }
    }

    private static Money money(JSONObject o, String key) {
        // A missing or non-numeric key throws JSONException. The parsing loops run outside call's
        // try block, so that exception reaches their callers unchanged.
        return new Money(o.getBigDecimal(key));
    }

    /** Czas w postaci "yyyy-MM-dd HH:mm:ss". */
    private static DateTimeValue time(JSONObject o, String key) {
        // Replacing the space with T gives the ISO-8601 local date-time text that
        // LocalDateTime.parse expects; any other form throws DateTimeParseException.
        return new DateTimeValue(LocalDateTime.parse(o.getString(key).replace(' ', 'T')));
    }

    /**
     * Stan pistoletu z odpowiedzi; brak pola = sterownik nie podał wartości.
     */
    private static class JsonHoseStatus implements HoseStatus {
        private final JSONObject o;

        JsonHoseStatus(JSONObject o) {
            this.o = o;
        }

        @Override
        public String getCode() {
            return o.getString("code");
        }

        @Override
        public Money getTotalQuantity() {
            // An absent quantity reads as zero, and hasTotalQuantity is what tells an absent value
            // from a real zero.
            return o.has("totalQuantity") ? money(o, "totalQuantity") : MoneyUtils.ZERO;
        }

        @Override
        public Money getSaleQuantity() {
            return o.has("saleQuantity") ? money(o, "saleQuantity") : MoneyUtils.ZERO;
        }

        @Override
        public boolean isClearSaleFailed() {
            // optBoolean gives false when the key is absent.
            return o.optBoolean("clearSaleFailed");
        }

        @Override
        public boolean hasTotalQuantity() {
            return o.has("totalQuantity");
        }

        @Override
        public boolean hasSaleQuantity() {
            return o.has("saleQuantity");
        }
    }

    /**
     * Stan zbiornika z odpowiedzi; brak pola = sterownik nie podał wartości.
     */
    private static class JsonTankStatus implements TankStatus {
        private final JSONObject o;

        JsonTankStatus(JSONObject o) {
            this.o = o;
        }

        private Money get(String key) {
            // Shared by the Money getters: an absent key gives zero, and the matching has method
            // tells it from a reported zero.
            return o.has(key) ? money(o, key) : MoneyUtils.ZERO;
        }

        @Override
        public String getTankCode() {
            return o.getString("tankCode");
        }

        @Override
        public int getFuelLevelMm() {
            // optInt gives 0 when the key is absent, and hasFuelLevelMm tells the two cases apart.
            return o.optInt("fuelLevelMm");
        }

        @Override
        public Money getFuelQuantity() {
            return get("fuelQuantity");
        }

        @Override
        public Money getFuelQuantity15() {
            return get("fuelQuantity15");
        }

        @Override
        public int getWaterLevelMm() {
            return o.optInt("waterLevelMm");
        }

        @Override
        public Money getWaterQuantity() {
            return get("waterQuantity");
        }

        @Override
        public Money getTemperature() {
            return get("temperature");
        }

        @Override
        public Money getProductFreeVolume() {
            return get("productFreeVolume");
        }

        @Override
        public int getAlarmLevelMm() {
            // Returns 0 when the key is absent. TankDensityCalculator passes this value to the
            // volume table like any real level.
            return o.optInt("alarmLevelMm");
        }

        @Override
        public boolean hasFuelLevelMm() {
            return o.has("fuelLevelMm");
        }

        @Override
        public boolean hasFuelQuantity() {
            return o.has("fuelQuantity");
        }

        @Override
        public boolean hasFuelQuantity15() {
            return o.has("fuelQuantity15");
        }

        @Override
        public boolean hasWaterLevelMm() {
            return o.has("waterLevelMm");
        }

        @Override
        public boolean hasWaterQuantity() {
            return o.has("waterQuantity");
        }

        @Override
        public boolean hasTemperature() {
            return o.has("temperature");
        }

        @Override
        public boolean hasProductFreeVolume() {
            return o.has("productFreeVolume");
        }
    }
}
