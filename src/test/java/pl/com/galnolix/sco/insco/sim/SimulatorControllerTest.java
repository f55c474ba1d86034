/*
 * Drives the simulator controller against a local inSCO server without a window, collecting every
 * response, connection state and message in one queue in arrival order. Setup waits for the
 * initialization, connecting and connected states. send() then pairs each command with the next
 * event, so any unexpected event in between fails the test. The tests cover reconnection, a full
 * sale with worked totals, cashier roles, tabular GET answers, error answers, and which traffic
 * the log shows.
 */
package pl.com.galnolix.sco.insco.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.table.TableModel;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.insco.InscoStandIn;
import unnamed.ApiCommand;
import unnamed.ApiResponse;

// the simulator's client side against the inSCO stand-in, without a window
class SimulatorControllerTest {

    private InscoStandIn standIn;
    private SimulatorController controller;
    /**
     * Filled from the controller's listener thread and drained by next(), so a blocking queue
     * keeps the event order.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Log lines may be added while a test reads the list; copy-on-write lets the test stream it
     * without locking.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    @BeforeEach
    void connect() throws Exception {
        standIn = new InscoStandIn(0);
        controller = new SimulatorController("127.0.0.1", standIn.getPort());
        controller.setLog(log::add);
        controller.setListener(new SimulatorListener() {
            public void onResponse(ApiResponse apiResponse) {
                events.add(apiResponse);
            }

            public void onConnectionChanged(ConnectionState connectionState) {
                events.add(connectionState);
            }

            public void showMessage(String message) {
                events.add(message);
            }
        });
        controller.start();
        assertEquals(ConnectionState.INITIALIZATION, next());
        assertEquals(ConnectionState.CONNECTING, next());
        assertEquals(ConnectionState.CONNECTED, next());
    }

    @AfterEach
    void stop() throws Exception {
        standIn.stop();
    }

    private Object next() throws InterruptedException {
        // Each event gets up to 6 seconds; a timeout fails the test through assertNotNull.
        Object event = events.poll(6, TimeUnit.SECONDS);
        assertNotNull(event);
        return event;
    }

    private ApiResponse send(ApiCommand command, String data) throws InterruptedException {
        // The request travels as an ApiResponse holding the command and its JSON data.
        // Single-quoted JSON is accepted by org.json's lenient parser.
        controller.send(new ApiResponse(command, new JSONObject(data)));
        ApiResponse response = (ApiResponse) next();
        assertEquals(command, response.getCommand());
        return response;
    }

    private JSONObject result(ApiCommand command, String data) throws InterruptedException {
        ApiResponse response = send(command, data);
        // Only succeeds when the answer has no error part.
        assertNull(response.getError());
        return response.getResult();
    }

    private static void assertTotals(JSONObject result, int positions, double total, double discount, double remainsToPay) {
        JSONObject transaction = result.getJSONObject("transaction");
        assertEquals(positions, transaction.getJSONArray("positions").length());
        assertEquals(total, transaction.getDouble("total"), 0.001);
        assertEquals(discount, transaction.getDouble("discount"), 0.001);
        assertEquals(remainsToPay, transaction.getDouble("remainsToPay"), 0.001);
    }

    @Test
    void connectionStateFollowsTheStandIn() throws Exception {
        int port = standIn.getPort();
        // Stopping the server must yield DISCONNECTED. A send in that state comes back as a
        // message, not a response.
        standIn.stop();
        assertEquals(ConnectionState.DISCONNECTED, next());
        controller.send(new ApiResponse(ApiCommand.TransactionState, new JSONObject()));
        assertEquals("Not connected: TransactionState", next());
        // Restarting on the same port makes the controller reconnect on its own, and the very next
        // event is CONNECTED.
        standIn = new InscoStandIn(port);
        assertEquals(ConnectionState.CONNECTED, next());
    }

    @Test
    void wholeSaleUpdatesTheReceiptAfterEachStep() throws Exception {
        assertTotals(result(ApiCommand.TransactionOpen, "{}"), 0, 0, 0, 0);
        result(ApiCommand.TransactionAddItem, "{'barcode':'1001','quantity':2}");
        result(ApiCommand.TransactionAddItem, "{'barcode':'2001'}");
        // The 16.46 total comes from two items 1001 at 4.99, one 2001 at 3.49, and 0.75 of 4001 at
        // 2.99, prices derived from the steps below.
        assertTotals(result(ApiCommand.TransactionAddItem, "{'barcode':'4001','weight':0.75}"), 3, 16.46, 0, 16.46);
        // Raising position 2 from 1 to 3 adds 2 × 3.49 = 6.98, giving 23.44.
        assertTotals(result(ApiCommand.TransactionChangeItemQuantity, "{'positionId':'2','quantity':3}"), 3, 23.44, 0, 23.44);
        // Removing position 3 takes off 2.99, leaving 20.45.
        assertTotals(result(ApiCommand.TransactionRemoveItem, "{'positionId':'3'}"), 2, 20.45, 0, 20.45);
        // 10% of position 1's 9.98 is 0.998, taken as 1.00, so the total drops to 19.45.
        assertTotals(result(ApiCommand.TransactionAddItemDiscount, "{'positionId':'1','value':10,'type':'percent'}"),
                2, 19.45, 1.0, 19.45);
        // A 2.00 amount discount makes the total 17.45, and the discount field accumulates to 3.0.
        assertTotals(result(ApiCommand.TransactionAddDiscount, "{'value':2,'type':'amount'}"), 2, 17.45, 3.0, 17.45);
        JSONObject customer = result(ApiCommand.TransactionAddCustomer, "{'cardCode':'K100','telephoneNumber':''}");
        assertEquals("Jan Kowalski", customer.getJSONObject("transaction").getJSONObject("customer").getString("name"));
        assertEquals("5260250995", result(ApiCommand.TransactionTaxId, "{'taxID':'526-025-09-95'}")
                .getJSONObject("transaction").getString("taxId"));
        assertEquals("Summary", result(ApiCommand.TransactionSummary, "{}").getJSONObject("transaction").getString("state"));
        // Paying 10 by card leaves 17.45 − 10 = 7.45 to pay.
        assertTotals(result(ApiCommand.TransactionPayment, "{'paymentId':2,'amount':10}"), 2, 17.45, 3.0, 7.45);
        ApiResponse tooMuchByCard = send(ApiCommand.TransactionPayment, "{'paymentId':2,'amount':10}");
        // A second card payment of 10 exceeds the 7.45 remaining and gets code 30. Closing while
        // unpaid gets code 32.
        assertEquals(30, tooMuchByCard.getError().getInt("code"));
        assertEquals(32, send(ApiCommand.TransactionClose, "{}").getError().getInt("code"));
        JSONObject cash = result(ApiCommand.TransactionPayment, "{'paymentId':1,'amount':10}");
        assertTotals(cash, 2, 17.45, 3.0, 0);
        // Cash may exceed the amount due: 10 − 7.45 = 2.55 change.
        assertEquals(2.55, cash.getJSONObject("transaction").getDouble("change"), 0.001);
        assertEquals("Closed", result(ApiCommand.TransactionClose, "{}").getJSONObject("transaction").getString("state"));
    }

    @Test
    void cashierRoleDecidesTheOperations() throws Exception {
        assertEquals("Manager", result(ApiCommand.CashierVerify, "{'login':'kierownik','password':'2222'}").getString("cashierRole"));
        // A wrong password gets code 20. The correct one yields the Manager role.
        assertEquals(20, send(ApiCommand.CashierVerify, "{'login':'kierownik','password':'1111'}").getError().getInt("code"));
        assertEquals("Cashier", result(ApiCommand.CashierLogin, "{'cardCode':'C1'}").getString("cashierRole"));
        // Operation 3 is refused with code 21 for the Cashier role, while operation 1 is allowed.
        assertEquals(21, send(ApiCommand.CashierOperation, "{'operationId':3}").getError().getInt("code"));
        assertEquals("Cashier", result(ApiCommand.CashierOperation, "{'operationId':1}").getString("cashierRole"));
        result(ApiCommand.CashierLogout, "{}");
        ApiResponse afterLogout = send(ApiCommand.CashierOperation, "{'operationId':1}");
        assertEquals("No cashier logged in", afterLogout.getError().getString("message"));
    }

    @Test
    void getAnswersBecomeTables() throws Exception {
        // Names 'nap' and 'PIECZ' give two groups, and an upper-case filter still finds Pieczywo
        // in row 0.
        TableModel groups = ResponseTableModels.create(send(ApiCommand.GetGroups, "{'groupIds':[''],'groupNames':['nap','PIECZ']}"));
        assertEquals(2, groups.getRowCount());
        assertEquals("groupId", groups.getColumnName(0));
        assertEquals("Pieczywo", groups.getValueAt(0, 1));
        TableModel products = ResponseTableModels.create(send(ApiCommand.GetProducts,
                "{'productIds':[''],'names':[''],'barcodes':[''],'groupIds':['4'],'flags':{'isWeightRequired':true}}"));
        assertEquals(2, products.getRowCount());
        assertEquals("barcode", products.getColumnName(0));
        assertEquals("4001", products.getValueAt(0, 0));
        assertEquals(3, ResponseTableModels.create(send(ApiCommand.GetPayments, "{}")).getRowCount());
        assertEquals(4, ResponseTableModels.create(send(ApiCommand.GetCashierOperations, "{}")).getRowCount());
        TableModel config = ResponseTableModels.create(send(ApiCommand.GetConfigPOS, "{}"));
        assertEquals("name", config.getColumnName(0));
        assertEquals("PLN", config.getValueAt(0, 1));
        assertEquals(0.435, result(ApiCommand.GetWeight, "{}").getDouble("weight"), 0.0001);
        assertEquals("EN", result(ApiCommand.Language, "{'user':'Customer','language':'EN'}").getString("language"));
        // An unknown language code gets error 40.
        assertEquals(40, send(ApiCommand.Language, "{'user':'Cashier','language':'XX'}").getError().getInt("code"));
    }

    @Test
    void unknownProductIsAnErrorAnswer() throws Exception {
        result(ApiCommand.TransactionOpen, "{}");
        ApiResponse response = send(ApiCommand.TransactionAddItem, "{'barcode':'9999'}");
        assertEquals(10, response.getError().getInt("code"));
        assertEquals("Unknown product: 9999", response.getError().getString("message"));
        // An error answer can still carry a result; here it holds the empty transaction.
        assertTotals(response.getResult(), 0, 0, 0, 0);
    }

    @Test
    void logShowsPingAndBytesOnlyWhenAsked() throws Exception {
        // Waiting two ping intervals lets at least one ping pass while the first option is off.
        Thread.sleep(SimulatorController.PING_MILLIS * 2);
        assertFalse(log.stream().anyMatch(line -> line.contains("Ping")));
        controller.setFirstOption(true);
        Thread.sleep(SimulatorController.PING_MILLIS * 2);
        // With the first option on, outgoing pings appear with the ">>" prefix.
        assertTrue(log.stream().anyMatch(line -> line.contains(">> {\"command\":\"Ping\"}")));
        controller.setFirstOption(false);
        controller.setSecondOption(true);
        result(ApiCommand.GetWeight, "{}");
        // The second option adds a hex dump under the message, starting with the bytes of the
        // opening {" of the JSON.
        assertTrue(log.stream().anyMatch(line -> line.contains("GetWeight") && line.contains("\n    7B 22")));
    }
}
