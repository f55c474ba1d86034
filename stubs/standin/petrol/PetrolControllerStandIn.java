// Stand-in for the petrol-station controller ("Petrol Server": dispensers, tank probes, price pylons)
// that pl.com.galnolix.petrol.pcmclient.TPcmPetrolClient talks to through unnamed.PetrolServerFactory.
// A small TCP server: the station (fuels, dispensers with hoses, tanks with probe status, volume tables,
// deliveries, pylons) is read from a JSON file (see station.json) and kept in memory; reads are answered
// from it and programming (fuel price, tank density, pylon prices) changes it. Nothing is written back.
// Wire format: one JSON object per line, UTF-8. Request {"cmd":"<name>", ...}, answer {"ok":true,"data":...}
// or {"ok":false,"error":"..."}. Commands: isDataReady, getFuels, getDispensers, getDispenserStatuses
// {clearSale}, getTanks, getTankStatuses, getTankVolumeTables, getDeliveries, programFuelPrice
// {fuelBarcode, price}, programTankDensity {tankCode, density}, programPylons.
// A dispenser with "busy": true (a fill in progress) refuses price programming and clearing of sales.
// Start: java -cp ... standin.petrol.PetrolControllerStandIn <port> <stationFile>
package standin.petrol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PetrolControllerStandIn {

    private final JSONObject station;
    private ServerSocket server;

    public PetrolControllerStandIn(Path stationFile) throws IOException {
        station = new JSONObject(Files.readString(stationFile, StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        PetrolControllerStandIn standIn = new PetrolControllerStandIn(Path.of(args[1]));
        int port = standIn.start(Integer.parseInt(args[0]));
        System.out.println("Petrol controller stand-in listening on 127.0.0.1:" + port);
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "petrol-standin");
        acceptor.start();
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /** The current station state (as in the file, with programming applied). */
    public synchronized JSONObject getStation() {
        return new JSONObject(station.toString());
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "petrol-standin-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject answer;
                try {
                    answer = new JSONObject().put("ok", true).putOpt("data", handle(new JSONObject(line)));
                } catch (RuntimeException e) {
                    answer = new JSONObject().put("ok", false).put("error", e.getMessage());
                }
                out.write(answer.toString());
                out.write('\n');
                out.flush();
            }
        } catch (IOException e) {
            // client gone
        }
    }

    private synchronized Object handle(JSONObject request) {
        String cmd = request.getString("cmd");
        switch (cmd) {
            case "isDataReady":
                return true;
            case "getFuels":
                return station.getJSONArray("fuels");
            case "getDispensers":
                return dispensers();
            case "getDispenserStatuses":
                return dispenserStatuses(request.optBoolean("clearSale"));
            case "getTanks":
                return tanks();
            case "getTankStatuses":
                return tankStatuses();
            case "getTankVolumeTables":
                return station.getJSONArray("volumeTables");
            case "getDeliveries":
                return station.getJSONArray("deliveries");
            case "programFuelPrice":
                return programFuelPrice(request.getString("fuelBarcode"), request.getBigDecimal("price"));
            case "programTankDensity":
                find("tanks", "code", request.getString("tankCode"), "Nieznany kod zbiornika ")
                        .put("density15", request.getBigDecimal("density"));
                return null;
            case "programPylons":
                programPylons();
                return null;
            default:
                throw new IllegalArgumentException("Nieznane polecenie " + cmd);
        }
    }

    private JSONArray dispensers() {
        JSONArray list = new JSONArray();
        for (Object d : station.getJSONArray("dispensers")) {
            JSONObject dispenser = (JSONObject) d;
            JSONArray hoses = new JSONArray();
            for (Object h : dispenser.getJSONArray("hoses")) {
                JSONObject hose = (JSONObject) h;
                hoses.put(new JSONObject().put("code", hose.getString("code")).put("tankCode", hose.getString("tankCode")));
            }
            list.put(new JSONObject().put("number", dispenser.getInt("number")).put("type", dispenser.getString("type"))
                    .put("hoses", hoses));
        }
        return list;
    }

    /** Hoses with neither totalQuantity nor saleQuantity in the file have no status (no reading). */
    private JSONArray dispenserStatuses(boolean clearSale) {
        JSONArray list = new JSONArray();
        for (Object d : station.getJSONArray("dispensers")) {
            JSONObject dispenser = (JSONObject) d;
            boolean busy = dispenser.optBoolean("busy");
            JSONArray hoses = new JSONArray();
            for (Object h : dispenser.getJSONArray("hoses")) {
                JSONObject hose = (JSONObject) h;
                if (!hose.has("totalQuantity") && !hose.has("saleQuantity")) {
                    continue;
                }
                JSONObject status = new JSONObject().put("code", hose.getString("code"))
                        .putOpt("totalQuantity", hose.opt("totalQuantity"))
                        .putOpt("saleQuantity", hose.opt("saleQuantity"));
                if (clearSale) {
                    status.put("clearSaleFailed", busy);
                    if (!busy && hose.has("saleQuantity")) {
                        hose.put("saleQuantity", 0);
                    }
                }
                hoses.put(status);
            }
            list.put(new JSONObject().put("dispenserNumber", dispenser.getInt("number")).put("hoses", hoses));
        }
        return list;
    }

    private JSONArray tanks() {
        JSONArray list = new JSONArray();
        for (Object t : station.getJSONArray("tanks")) {
            JSONObject tank = new JSONObject(t.toString());
            tank.remove("status");
            list.put(tank);
        }
        return list;
    }

    /** Tanks without "status" in the file have no probe reading. */
    private JSONArray tankStatuses() {
        JSONArray list = new JSONArray();
        for (Object t : station.getJSONArray("tanks")) {
            JSONObject tank = (JSONObject) t;
            if (tank.has("status")) {
                list.put(new JSONObject(tank.getJSONObject("status").toString()).put("tankCode", tank.getString("code")));
            }
        }
        return list;
    }

    /** Sets the price; returns the numbers of busy dispensers that have a hose on a tank of this fuel. */
    private JSONArray programFuelPrice(String barcode, java.math.BigDecimal price) {
        find("fuels", "barcode", barcode, "Nieznany kod paliwa ").put("price", price);
        JSONArray failed = new JSONArray();
        for (Object d : station.getJSONArray("dispensers")) {
            JSONObject dispenser = (JSONObject) d;
            if (!dispenser.optBoolean("busy")) {
                continue;
            }
            for (Object h : dispenser.getJSONArray("hoses")) {
                String tankCode = ((JSONObject) h).getString("tankCode");
                if (find("tanks", "code", tankCode, "Nieznany kod zbiornika ").getString("fuelBarcode").equals(barcode)) {
                    failed.put(dispenser.getInt("number"));
                    break;
                }
            }
        }
        return failed;
    }

    /** Each pylon shows the current price of each of its fuels. */
    private void programPylons() {
        for (Object p : station.optJSONArray("pylons", new JSONArray())) {
            JSONObject pylon = (JSONObject) p;
            JSONObject prices = new JSONObject();
            for (Object barcode : pylon.getJSONArray("fuels")) {
                prices.put((String) barcode, find("fuels", "barcode", (String) barcode, "Nieznany kod paliwa ").get("price"));
            }
            pylon.put("prices", prices);
            System.out.println("Pylon " + pylon.getInt("number") + " programmed: " + prices);
        }
    }

    private JSONObject find(String list, String key, String value, String error) {
        for (Iterator<Object> it = station.getJSONArray(list).iterator(); it.hasNext();) {
            JSONObject item = (JSONObject) it.next();
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        throw new IllegalArgumentException(error + value);
    }
}
