/*
 * Callbacks the controller runs on the event dispatch thread for answers, connection changes and
 * errors.
 */
package pl.com.galnolix.sco.insco.sim;

import unnamed.ApiResponse;

public interface SimulatorListener {

    void onResponse(ApiResponse apiResponse);

    void onConnectionChanged(ConnectionState connectionState);

    void showMessage(String message);
}
