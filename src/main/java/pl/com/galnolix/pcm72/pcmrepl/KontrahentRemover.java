/*
 * Deletes one contractor row together with its description rows and, where the person type table
 * is supported, its person type rows, optionally closing the connection afterwards.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.DbConnection;
import unnamed.DbUtil;
import unnamed.KthTypOs;

// Usunięcie kontrahenta, którego centrala oznaczyła do skasowania (StatusReplikacji = -1), z jego opisami i typami osób.
class KontrahentRemover {

    static void remove(DbConnection conn, Integer kontrId, String nazwa, boolean close) {
        try {
            // Dependent tables are cleared before the Kontrahent row itself is deleted.
            DbUtil.execute(conn, "delete from KontrOpis where KontrId = :dKontrId", DbUtil.paramsOf("dKontrId", kontrId), "", false);
            if (KthTypOs.isSupported()) {
                DbUtil.execute(conn, "delete from KthTypOs where KontrId = :dKontrId", DbUtil.paramsOf("dKontrId", kontrId), "", false);
            }
            DbUtil.execute(conn, "delete from Kontrahent where KontrId = :dKontrId", DbUtil.paramsOf("dKontrId", kontrId), "", false);
        } finally {
            // The close is in finally, so when close is set the connection is closed even if a
            // delete throws.
            if (close) {
                conn.close();
            }
        }
    }
}
