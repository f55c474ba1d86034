/*
 * Settings loadResourceBatch reads: the connection, resume point, shop id and whether to close the
 * connection afterwards.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.DbConnection;

class ReplicationContext {
  DbConnection connection;
  DateTimeValue lastUpdate = DateUtils.now();
  int lastId = 0;
  int sklepId = 0;
  boolean dirty = false;
  boolean closeConnectionWhenDone = true;
}
