/*
 * Keeps the shared status-panel data in one instance and refreshes it when load is called. load
 * reads the settings, then polls each configured server in turn. Each server is asked for its
 * server time, cash desks, shop infos and shop memberships, and the results are written into the
 * desk, shop and group indexes. Desks and shops are keyed as "host:port/number". A server that
 * fails is recorded, and its known desks are marked unreachable. Group membership is written once,
 * on the first load; later differences only raise a restart flag. After shutdown, load returns an
 * empty list without contacting servers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Dane panelu statusu: kasy, sklepy i grupy sklepów z usług statusu ScServerów (główny: sekcja ScsStatusPanel,
 * dodatkowe: sekcja Servers), uprawnienia i moduły zamykane razem z programem.
 */
class Registry implements Shutdownable {

    /**
     * Eagerly created single instance; both getInstance and getMain return it.
     */
    private static final Registry instance = new Registry();
    /**
     * Guarded by the class lock through the static synchronized accessors; getModules hands out an
     * array copy, so callers can iterate while modules are added.
     */
    private static final ArrayList<Shutdownable> modules = new ArrayList<Shutdownable>();
    /**
     * Used both as the connect timeout and as the per-read socket timeout of each status
     * connection.
     */
    private static final int TIMEOUT_SEC = 30;
    /** Zasób usługi statusu ScServera (HandlerFactory.createStatusHandler) */
    private static final String RESOURCE = "StoreChainStatus";

    private final PosIndex posIndex = new PosIndex();
    private final ShopIndex shopIndex = new ShopIndex();
    private final GroupIndex groupIndex = new GroupIndex();
    /**
     * Replaced on every load from the PermissionLevel setting (default 1); the initial level 0
     * applies only before the first load.
     */
    private Permissions permissions = new Permissions(0);
    /**
     * Stays null until the first load builds the group index; afterwards it holds the sorted
     * membership text used to detect changes.
     */
    private String groupsSignature = null;
    private DateTimeValue serverTime = null;
    /**
     * Set only by shutdown, and checked at the start of each load.
     */
    private boolean closed = false;
    /**
     * Reassigned to a fresh list on each load; getFailures returns a copy, so callers never see a
     * list that is still being filled.
     */
    private ArrayList<String> failures = new ArrayList<String>();

    static Registry getInstance() {
        return instance;
    }

    static Registry getMain() { return getInstance(); }

    /**
     * Returns a snapshot array, so later addModule calls do not affect an array already returned.
     */
    static synchronized Shutdownable[] getModules() {
        return modules.toArray(new Shutdownable[modules.size()]);
    }

    static synchronized void addModule(Shutdownable module) {
        modules.add(module);
    }

    PosIndex getPosIndex() {
        return posIndex;
    }

    ShopIndex getShopIndex() {
        return shopIndex;
    }

    GroupIndex getGroupIndex() {
        return groupIndex;
    }

    Permissions getPermissions() {
        return permissions;
    }

    /** Serwery bez połączenia przy ostatnim odczycie */
    synchronized ArrayList<String> getFailures() {
        return new ArrayList<String>(failures);
    }

    /** Czas serwera z ostatniego odczytu */
    DateTimeValue getServerTime() {
        return serverTime;
    }

    /** Koniec pracy: dane nie są już odczytywane z serwerów */
    @Override
    public synchronized void shutdown() {
        closed = true;
    }

    /**
     * Wczytuje kasy, sklepy i grupy z usług statusu wszystkich serwerów. Kasy serwera, który nie odpowiada,
     * są bez komunikacji. Zmiany grup sklepów i magazynu kasy po pierwszym odczycie ustawiają RestartFlags.
     * @return opisy serwerów bez połączenia (pusta lista - wszystkie odpowiedziały)
     */
    synchronized ArrayList<String> load() {
        ConfigStore cfg = Settings.getConfig();
        // Permissions and thresholds are re-read on every call, including after shutdown, because
        // this happens before the closed check.
        permissions = new Permissions(cfg.getInt(Settings.SECTION, "PermissionLevel", 1));
        int lostConnectionMin = cfg.getInt(Settings.SECTION, "StatusThresholdLostConnectionMin", 10);
        int disconnectedMin = cfg.getInt(Settings.SECTION, "StatusThresholdDisconnectedMin", 1440);
        int timeDiffMin = cfg.getInt(Settings.SECTION, "ClientServerTimeDiffAllowedMinutes", 15);
        // The same parameter map, carrying only SkipCentralStock, is sent with every status
        // function call to every server.
        ResultMap params = new ResultMap().put("SkipCentralStock", Settings.getInstance().isSkipCentralStock());
        if (closed) {
            return new ArrayList<String>();
        }
        failures = new ArrayList<String>();
        // A TreeMap of TreeSets makes toString independent of server and row order, so the
        // signature compares equal when the membership is unchanged.
        TreeMap<String, TreeSet<String>> groups = new TreeMap<String, TreeSet<String>>();
        ArrayList<String[]> servers = servers(cfg);
        for (String[] server : servers) {
            // The "host:port" text prefixes every desk and shop key and names the server in
            // failure messages, e.g. host "h" port 59999 and desk Number 3 give key "h:59999/3".
            String address = server[0] + ":" + server[1];
            RemoteConnection conn = null;
            try {
                // The third and fourth server fields switch compression and JSON on only for "Y"
                // in any case; anything else means off.
                conn = ConnectionFactory.connect(server[0], Integer.parseInt(server[1]), null, RESOURCE,
                        TIMEOUT_SEC, "Y".equalsIgnoreCase(server[2]), null, "ScStatus", "Y".equalsIgnoreCase(server[3]));
                DataRecord time = (DataRecord) call(conn, "readServerTime", params);
                // Overwritten by each server that answers, so after load this holds the time of
                // the last responding server; it is also passed to every desk update from that
                // server.
                serverTime = DateUtils.parse("dd.MM.yyyy HH:mm:ss", time.getString("CzasSerwera"));
                DataRecordList desks = (DataRecordList) call(conn, "readCashDesks", params);
                for (int i = 0; i < desks.size(); i++) {
                    DataRecord row = (DataRecord) desks.get(i);
                    String key = address + "/" + row.getInteger("Number");
                    // The known test is taken before get, so a desk seen for the first time never
                    // raises the warehouse flag, and only known desks have a previous shop code to
                    // compare.
                    boolean known = posIndex.contains(key);
                    PosRecord pos = posIndex.get(key);
                    Integer before = known ? pos.getConfig().getShopCode() : null;
                    pos.update(row, address, serverTime, lostConnectionMin, disconnectedMin, timeDiffMin);
                    if (known && !before.equals(pos.getConfig().getShopCode())) {
                        RestartFlags.setWarehouseChanged();
                    }
                }
                DataRecordList shops = (DataRecordList) call(conn, "readShopInfos", params);
                for (int i = 0; i < shops.size(); i++) {
                    DataRecord row = (DataRecord) shops.get(i);
                    // Shop infos must be read before memberships, because memberships are kept
                    // only for shops already present in the shop index.
                    shopIndex.get(address + "/" + row.getInteger("SklepId")).update(row);
                }
                DataRecordList members = (DataRecordList) call(conn, "readShops", params);
                for (int i = 0; i < members.size(); i++) {
                    DataRecord row = (DataRecord) members.get(i);
                    String shopKey = address + "/" + row.getInteger("SklepId");
                    // Skipping unknown shops guarantees that the later group fill always finds a
                    // shop record for every grouped key.
                    if (shopIndex.find(shopKey) != null) {
                        groups.computeIfAbsent(row.getString("GrupaNazwa"), name -> new TreeSet<String>()).add(shopKey);
                    }
                }
            } catch (RuntimeException e) {
                // Any runtime failure from connecting, calling or casting a reply ends this
                // server's work, but the loop continues with the next server.
                failures.add("ScServer " + address + ": " + e.getMessage());
                for (String key : posIndex.getKeys()) {
                    // The trailing slash limits the match to this server's keys, so "h:1/" does
                    // not also match "h:10/".
                    if (key.startsWith(address + "/")) {
                        posIndex.get(key).setUnreachable("Brak połączenia z ScServerem " + address);
                    }
                }
            } finally {
                // conn is null when connect itself failed, so only an opened connection is closed;
                // this runs on success and on failure.
                if (conn != null) {
                    conn.close();
                }
            }
        }
        // Only the first load copies memberships into the group index, translating each shop key
        // into the shop's id; later loads never alter groups.
        if (groupsSignature == null) {
            for (String name : groups.keySet()) {
                GroupRecord group = groupIndex.get(name);
                for (String shopKey : groups.get(name)) {
                    group.getShopIds().add(shopIndex.find(shopKey).getId());
                }
            }
            groupsSignature = groups.toString();
        } else if (failures.isEmpty() && !groupsSignature.equals(groups.toString())) {
            RestartFlags.setGroupsChanged();
        }
        return new ArrayList<String>(failures);
    }

    /** Funkcja usługi statusu: pole Return odpowiedzi */
    private static Object call(RemoteConnection conn, String function, ResultMap params) {
        // Each status function is sent as a function-call record carrying the shared parameters;
        // the result is whatever RemoteConnection.call returns.
        ResultMap request = CommandNames.createFunctionCall(function);
        request.put("Params", params);
        return conn.call(request);
    }

    /** Serwery: {adres, port, kompresja Y/N, JSON Y/N}; główny i do 10 dodatkowych */
    static ArrayList<String[]> servers(ConfigStore cfg) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        String host = cfg.getString(Settings.SECTION, "StatusHostIp", "");
        // The main server is listed only when StatusHostIp is non-empty, and it is then always
        // first.
        if (host.length() > 0) {
            list.add(new String[] {host, cfg.getString(Settings.SECTION, "StatusHostPort", "59999"),
                    cfg.getString(Settings.SECTION, "StatusTransmissionCompressed", "N"),
                    cfg.getString(Settings.SECTION, "StatusUseJsonFormat", "N")});
        }
        // Additional servers come from ServerIp1 to ServerIp10 in the Servers section; gaps are
        // allowed, and each missing port defaults to 59999 and each missing flag to "N".
        for (int s = 1; s <= 10; s++) {
            String ip = cfg.getString("Servers", "ServerIp" + s, "");
            if (ip.length() > 0) {
                list.add(new String[] {ip, cfg.getString("Servers", "ServerPort" + s, "59999"),
                        cfg.getString("Servers", "ServerTransmissionCompressed" + s, "N"),
                        cfg.getString("Servers", "ServerUseJsonFormat" + s, "N")});
            }
        }
        return list;
    }
}
