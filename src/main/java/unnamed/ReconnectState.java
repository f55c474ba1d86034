/*
 * Holds a back-reference to its connection and a reconnecting flag that starts false.
 */
package unnamed;

class ReconnectState {

  final RemoteDbConnection connection;

  ReconnectState(RemoteDbConnection connection){

    this.connection = connection;
    this.reconnecting = false;
  }

  private boolean reconnecting;

}
