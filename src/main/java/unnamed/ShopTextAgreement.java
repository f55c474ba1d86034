/*
 * Maps SklepTekstZgody rows, text pieces of a shop agreement, to an entity with a four-part key of
 * SklepId, SklepZgId, Wersja and Kolejnosc. checkTable fills a static existence flag. Save is the
 * only database write here; it chooses update or insert after a key lookup.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopTextAgreement extends BaseEntity implements Cloneable {

        private static boolean tableExists = false;

        /**
         * Static here, so every instance shares one key list, which is passed to both SQL builders
         * in save.
         */
        private static String[] keyColumns = { 
            "SklepId", "SklepZgId", "Wersja", "Kolejnosc"
        };

        private static String[] valueColumns = new String[]{};

        private static String tableName = "SklepTekstZgody";

        public static void checkTable(DbConnection dataConn, boolean closeConnection) {
            tableExists = DbUtil.tableExists(tableName, dataConn, closeConnection);
        }

        public ShopTextAgreement() {
            initFields(new ResultMap());
        }

        public ShopTextAgreement(DataRecord dataRec) {
            initFields(dataRec);
        }

        public void setShopId(Integer shopId) {
            setInteger("SklepId", shopId);
        }

        public void setAgreementId(Integer agreementId) {
            setInteger("SklepZgId", agreementId);
        }

        /**
         * Wersja is loaded as text and Kolejnosc as an integer, so a row is identified by a
         * version string plus a position within the agreement.
         */
        private void initFields(DataRecord dataRec) {
            values = new HashMap();

            loadInt("SklepId", dataRec);
            loadInt("SklepZgId", dataRec);
            loadString("Wersja", dataRec);
            loadInt("Kolejnosc", dataRec);
            loadString("Tekst", dataRec);
            super.finishInit();
        }

        /**
         * When fIsModified is true, looks up all four key columns and updates a found row or
         * inserts a new one; otherwise it inserts at once. Example: shop 1, agreement 7, version 2
         * and position 0 with a stored row gives an update. markSaved runs only after a write that
         * did not throw.
         */
        public void save(boolean fIsModified, DbConnection dataConn, boolean closeConnection) throws DbException {
            try {
                boolean fRecExists = false;
                if (fIsModified) {
                    ArrayList keyValues = buildParameters(true);
                    String sql = "select SklepId from " + tableName + " where SklepId=:dSklepId and SklepZgId=:dSklepZgId and " +
                            "Wersja=:dWersja and Kolejnosc=:dKolejnosc";  
                    Object keyRecord = DbUtil.selectSingle(dataConn, sql, keyValues, null, false);
                    fRecExists = (keyRecord != null);
                    if (fRecExists)
                        DbUtil.execute(dataConn, buildUpdateSql(true, tableName, keyColumns, new String[0]), keyValues, "", false);
                    else
                        DbUtil.execute(dataConn, buildInsertSql(tableName, valueColumns, keyColumns), buildParameters(false), "", false);
                }
                else {
                    DbUtil.execute(dataConn, buildInsertSql(tableName, valueColumns, keyColumns), buildParameters(false), "", false);
                }
                markSaved();
            }
            finally {
                // Runs whether the write succeeded or threw.
                if (closeConnection)
                    dataConn.close();
            }
        }

        @Override
        public Object clone() {
            // Creates a fresh entity through the no-argument constructor and copies this
            // instance's values into it.
            ShopTextAgreement newTextAgreement = new ShopTextAgreement();
            super.copyValuesTo(newTextAgreement.values);
            return newTextAgreement;
        }
    }
