/*
 * Passes the controller's stop event to FpDataServer.stop, which ends the scheduler thread.
 */
package pl.com.galnolix.retail.fpdatacollector.main;

import unnamed.StopListener;

class ServerStopListener implements StopListener {
   final FpDataServer server;

   ServerStopListener(FpDataServer server) {
      super();
      this.server = server;
   }

   @Override
   public void onStop() {
      server.stop();
   }
}
