/*
 * Reads and writes Shop rows and their linked data through named-parameter SQL. The read methods
 * run one joined select and merge its row with the full-next-export flag from ShopConfigHelper.
 * writeShop opens a transaction and inserts or updates the Shop row, depending on the SyncMode and
 * on whether the record already has a ShopId. It then reconciles operators and customers, stores
 * the export flag and rebuilds category links, committing at the end or rolling back on error.
 * Public methods take a release flag; internal calls pass false so the connection stays open for
 * the rest of the transaction.
 */
package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import pl.com.galnolix.pos72db.SyncMode;

public class ShopDao {

    /**
     * Column list shared by both read methods. Both joins are LEFT, so a shop with no category
     * still yields a row, while a shop linked to several category values yields one row per value.
     */
    private static String baseSelectQuery() {
        return "SELECT Shop.ShopId,Shop.IsActive,Shop.Name,Shop.ShortName,Shop.NIP,Shop.Number,Shop.LastUpdate,"
                + "Shop.Creation,Shop.GroupId, Shop.CzasImportuKK,  Shop.CzasEksportuKK, "
                + " Shop.CzasPotwEksportuKK,  Shop.SerialNo,Shop.CustomerId, ShopCategoryValues.CategoryValueId as CategoryValueId, "
                + "ShopCategoryValue.CategoryId as CategoryId, Shop.IsCentralStore as IsCentralStore, Shop.ShopType as ShopType "
                + "FROM Shop "
                + "Left Join ShopCategoryValues On Shop.ShopId=ShopCategoryValues.ShopId "
                + "Left Join ShopCategoryValue on ShopCategoryValues.CategoryValueId=ShopCategoryValue.CategoryValueId";
    }

    private static String selectByIdQuery() {
        return baseSelectQuery() + " WHERE Shop.ShopId=:ShopId";
    }

    private static String selectByCustomerIdQuery() {
        // The parameter name dCustomerId must match the name passed to refParams in
        // readShopByCustomerId.
        return baseSelectQuery() + " WHERE Shop.CustomerId = :dCustomerId";
    }

    /**
     * Left without a WHERE clause: each caller appends the LastUpdate or Creation assignments,
     * starting with a comma, and then WHERE ShopId. A column added here must also be bound in both
     * parameter builders.
     */
    private static String updateShopQuery() {
        return "UPDATE Shop SET Name=:Name,ShortName=:ShortName,NIP=:NIP,Number=:Number,SerialNo=:SerialNo,"
                + "CustomerId=:CustomerId,GroupId=:GroupId,IsActive=:IsActive,CzasImportuKK=:importDate,"
                + "CzasEksportuKK=:exportDate,CzasPotwEksportuKK=:lastConfirmedExportDate,IsCentralStore=:IsCentralStore,"
                + "ShopType=:ShopType";
    }

    private static String updateShopWithLastUpdateQuery() {
        // getdate() stamps LastUpdate with the database server's time, not with a value from the
        // record.
        return updateShopQuery() + " ,LastUpdate=getdate() WHERE ShopId=:ShopId";
    }

    /**
     * Both forms bind Creation from the record. Under regeneration the incoming LastUpdate is kept
     * as it is; otherwise LastUpdate becomes server time.
     */
    private static String updateShopWithCreationQuery(boolean isRegenerateDatabase) {
        if (isRegenerateDatabase) {
            return updateShopQuery() + ",Creation=:Creation,LastUpdate=:LastUpdate WHERE ShopId=:ShopId";
        } else {
            return updateShopQuery() + ",Creation=:Creation,LastUpdate=getDate() WHERE ShopId=:ShopId";
        }
    }

    private static String deleteCategoryValuesQuery() {
        return "DELETE FROM ShopCategoryValues WHERE ShopId=:ShopId";
    }

    private static String insertCategoryValueQuery() {
        return "INSERT INTO  ShopCategoryValues( CategoryValueId,ShopId) VALUES(:CategoryValueId,:ShopId)";
    }

    /**
     * The VALUES list is left open after :IsCentralStore; callers close it by appending the
     * Creation and LastUpdate values and the closing parenthesis. The two identifier columns after
     * GroupId always get the literal 1. ShopId is not listed, so the database assigns it.
     */
    private static String insertShopBaseQuery() {
        return "INSERT INTO Shop(ShopType,Name,ShortName,NIP,Number,SerialNo,"
                + "CustomerId,GroupId,identyfikatortowaru,IdentyfikatorKontrahenta,"
                + "IsActive,CzasImportuKK,CzasEksportuKK,CzasPotwEksportuKK,IsCentralStore,"
                + "Creation,LastUpdate) "
                + "VALUES(:ShopType,:Name,:ShortName,:NIP,:Number,:SerialNo,:CustomerId,"
                + ":GroupId,1,1,"
                + ":IsActive,"
                + ":importDate,"
                + ":exportDate,"
                + ":lastConfirmedExportDate,"
                + ":IsCentralStore";
    }

    private static String insertShopWithDatesQuery() {
        // Used only in NORMAL mode for new shops, so Creation and LastUpdate both come from server
        // time.
        return insertShopBaseQuery() + ",getdate()," + "getdate())";
    }

    private static String insertShopWithCreationQuery() {
        // Keeps the source Creation date but stamps LastUpdate with server time; used by the three
        // synchronization modes for records without a ShopId.
        return insertShopBaseQuery() + ",:Creation," + "getDate())";
    }

    /**
     * Same shape, but with an explicit ShopId column, which writeShop prefixes with
     * IDENTITY_INSERT when isIdentityOn is true. The list ends open after the two literal 1
     * values.
     */
    private static String insertShopWithIdQuery() {
        return "INSERT INTO Shop(ShopType,Name,ShopId,ShortName,NIP,Number,SerialNo,"
                + "CustomerId,GroupId,IsActive,CzasImportuKK,CzasEksportuKK,CzasPotwEksportuKK,IsCentralStore,"
                + "identyfikatortowaru,IdentyfikatorKontrahenta,"
                + "Creation,LastUpdate) "
                + "VALUES(:ShopType,:Name,:ShopId,:ShortName,:NIP,:Number,:SerialNo,:CustomerId,:GroupId,"
                + ":IsActive,"
                + ":importDate,"
                + ":exportDate,"
                + ":lastConfirmedExportDate,"
                + ":IsCentralStore,"
                + "1,1";
    }

    /**
     * Creation always comes from the record; LastUpdate is the incoming value under regeneration
     * and server time otherwise.
     */
    private static String insertShopWithIdAndCreationQuery(boolean isRegenerateDatabase) {
        if (isRegenerateDatabase) {
            return insertShopWithIdQuery() + ",:Creation," + ":LastUpdate)";
        } else {
            return insertShopWithIdQuery() + ",:Creation," + "getDate())";
        }
    }

    private static String selectLastUpdateQuery() {
        return "Select LastUpdate FROM Shop WHERE ShopId=:ShopId";
    }

    public static DataRecord readShopByCustomerId(DocumentRef dCustomerId, DbConnection conn, DictionaryLookup dictionary, boolean release) throws MigrationException {

        try {
            DataRecord shop = SqlHelper.queryRecord(conn, selectByCustomerIdQuery(),
                    SqlHelper.refParams("dCustomerId", dCustomerId, dictionary), new ShopRecordMapper(dictionary), "Blad shopReadByCustomerId", false);
            ShopConfigHelper shopConfigHelper = new ShopConfigHelper(shop.getRef("ShopId"), dictionary, conn);
            DataRecord config = shopConfigHelper.loadFullNextExportFlag();
            return DbValues.merge(shop, config);

        } catch (DbException ex) {
            throw new MigrationException(ex.getMessage(), ex);
        } catch (JsonException ex) {
            throw new MigrationException(ex.getMessage(), ex);
        } finally {
            if (release) {
                conn.release();
            }

        }
    }

    public static DataRecord readShopById(DocumentRef dShopId, DbConnection conn, DictionaryLookup dictionary, boolean release) throws MigrationException {

        try {
            DataRecord shopRecord = SqlHelper.queryRecord(conn, selectByIdQuery(),
                    SqlHelper.refParams("ShopId", dShopId, dictionary), new ShopRecordMapper(dictionary), "blad shopReadById", false);
            ShopConfigHelper shopConfigHelper = new ShopConfigHelper(dShopId, dictionary, conn);
            DataRecord config = shopConfigHelper.loadFullNextExportFlag();
            return DbValues.merge(shopRecord, config);
        } catch (DbException ex) {
            throw new MigrationException(ex.getMessage(), ex);
        } finally {
            if (release) {
                conn.release();
            }
        }
    }

    public static void synchronizeCustomers(DocumentRef dShop, DataRecordList customers, DataRecordList oldCustomers, DbConnection conn, boolean release, DictionaryLookup dictionary) throws DbException {
        // Reconciles a shop's customer links by comparing the new and old CustomerId sets. Both
        // lists are sorted with the same comparator so binarySearch is valid, and removing a match
        // keeps the old list sorted. Ids only in the new list are written as linked to the shop;
        // ids left in the old list only get their LastUpdate touched. Example: new [1,2,4], old
        // [2,3]: 2 is matched and dropped, 1 and 4 are written, 3 is touched. With new [2,2] and
        // old [2], the second 2 finds no match and is written.
        try {
            ArrayList<DocumentRef> idsNew = new ArrayList<DocumentRef>();
            ArrayList<DocumentRef> idsOld = new ArrayList<DocumentRef>();

            DocumentRefComparator comparator;
            DocumentRef oldId;

            for (int i = 0; i < customers.size(); i++) {
                idsNew.add(((DataRecord) customers.get(i)).getRef("CustomerId"));
            }

            for (int i = 0; i < oldCustomers.size(); i++) {
                idsOld.add(((DataRecord) oldCustomers.get(i)).getRef("CustomerId"));
            }

            comparator = new DocumentRefComparator();
            Collections.sort(idsNew, comparator);
            Collections.sort(idsOld, comparator);

            for (int i = 0; i < idsNew.size(); i++) {
                oldId = idsNew.get(i);
                int index = Collections.binarySearch(idsOld, oldId, comparator);
                if (index >= 0) {
                    idsOld.remove(index);
                } else {
                    CustomerDataAccess.writeCustomerShop(oldId, dShop, conn, dictionary, false);
                }
            }

            for (int i = 0; i < idsOld.size(); i++) {
                oldId = idsOld.get(i);
                CustomerDataAccess.touchCustomerLastUpdate(oldId, conn, dictionary);
            }
        } finally {

            if (release) {
                conn.release();
            }
        }

    }

    public static void synchronizeOperators(DocumentRef dShop, DataRecordList operators, DataRecordList oldOperators, DbConnection conn, boolean release, DictionaryLookup dictionary) throws DbException {
        // Same reconciliation as synchronizeCustomers, keyed by OperatorId: ids only in the new
        // list are activated for the shop, and ids only in the old list are deactivated. activate
        // takes the operator first and deactivate takes the shop first.
        try {
            ArrayList<DocumentRef> idsNew = new ArrayList<DocumentRef>();
            ArrayList<DocumentRef> idsOld = new ArrayList<DocumentRef>();

            DocumentRefComparator comparator;
            DocumentRef oldId;

            for (int i = 0; i < operators.size(); i++) {
                idsNew.add(((DataRecord) operators.get(i)).getRef("OperatorId"));
            }

            for (int i = 0; i < oldOperators.size(); i++) {
                idsOld.add(((DataRecord) oldOperators.get(i)).getRef("OperatorId"));
            }

            comparator = new DocumentRefComparator();
            Collections.sort(idsNew, comparator);
            Collections.sort(idsOld, comparator);

            for (int i = 0; i < idsNew.size(); i++) {
                oldId = idsNew.get(i);
                int index = Collections.binarySearch(idsOld, oldId, comparator);
                if (index >= 0) {
                    idsOld.remove(index);
                } else {
                    OperatorShopStore.activate(oldId, dShop, dictionary, conn, false);
                }
            }

            for (int i = 0; i < idsOld.size(); i++) {
                oldId = idsOld.get(i);
                OperatorShopStore.deactivate(dShop, oldId, dictionary, conn, false);
            }
        } finally {
            if (release) {
                conn.release();
            }
        }
    }

    public static DataRecord writeShop(DataRecord shopRecord, DbConnection conn, String defaultSqlErrorMessage, SyncMode syncMode, boolean isIdentityOn, DictionaryLookup dictionary, boolean release) throws MigrationException {

        DataRecord resultRecord;
        try {
            // Every write below, including operators, customers, config and categories, runs in
            // this one transaction, which is why each helper is called with release false.
            beginTransaction(conn);
            ArrayList paramsList = new ArrayList();
            try {
                int shopId = -1;
                // No ShopId means a new shop: the database assigns the id, and the value returned
                // by executeUpdate is merged back as ShopId. If syncMode is none of the four modes
                // checked, shopId stays -1 and that value is merged.
                if (!shopRecord.has("ShopId")) {
                    addShopParams(shopRecord, dictionary, paramsList);

                    if (syncMode == SyncMode.SYNCHRONIZATION || syncMode == SyncMode.SYNCHRONIZATION_WITH_CHECK || syncMode == SyncMode.REGENERATEDATABASE) {
                        paramsList.add(SqlHelper.param("Creation", shopRecord.getDate("Creation")));
                        shopId = SqlHelper.executeUpdate(conn, insertShopWithCreationQuery(), paramsList, defaultSqlErrorMessage, false);
                    }
                    if (syncMode == SyncMode.NORMAL) {
                        shopId = SqlHelper.executeUpdate(conn, insertShopWithDatesQuery(), paramsList, defaultSqlErrorMessage, false);
                    }

                    ResultMap resultMap = new ResultMap();
                    resultMap.put("ShopId", dictionary.toRef(shopId));
                    shopRecord = DbValues.merge(shopRecord, resultMap);
                } else {
                    shopRecord.getRef("ShopId");
                    addOptionalShopParams(shopRecord, dictionary, paramsList);

                    // SYNCHRONIZATION inserts with the incoming id and does not check whether the
                    // row already exists.
                    if (syncMode == SyncMode.SYNCHRONIZATION) {
                        paramsList.add(SqlHelper.param("ShopId", dictionary.toDbId(shopRecord.getRef("ShopId"))));
                        paramsList.add(SqlHelper.param("Creation", shopRecord.getDate("Creation")));
                        // SET IDENTITY_INSERT is the SQL Server statement that allows an explicit
                        // value in an identity column; it is sent in the same batch as the insert.
                        String query = isIdentityOn
                                ? " SET IDENTITY_INSERT shop ON; " + insertShopWithIdAndCreationQuery(false) : insertShopWithIdAndCreationQuery(false);
                        shopId = SqlHelper.executeUpdate(conn, query, paramsList, defaultSqlErrorMessage, false);
                        ResultMap resultMap = new ResultMap();
                        resultMap.put("ShopId", dictionary.toRef(shopId));
                        shopRecord = DbValues.merge(shopRecord, resultMap);
                    }
                    if (syncMode == SyncMode.SYNCHRONIZATION_WITH_CHECK || syncMode == SyncMode.REGENERATEDATABASE) {
                        // These two modes look the shop up first: if the row exists it is updated,
                        // otherwise it is inserted with its incoming id. REGENERATEDATABASE also
                        // writes the incoming LastUpdate instead of server time.
                        boolean lastUpdateExists = true;

                        try {
                            DataRecord lastUpdateRecord = SqlHelper.queryRecord(conn, selectLastUpdateQuery(), SqlHelper.refParams("ShopId", shopRecord.getRef("ShopId"), dictionary),
                                    new LastUpdateKeyMapper(), "", false);
                            // the stored shop is newer than the incoming one
                            if (syncMode == SyncMode.REGENERATEDATABASE && lastUpdateRecord.getDate("LastUpdate").after(shopRecord.getDate("LastUpdate"))) {
                                // Early exit: the transaction commits without touching the row,
                                // operators, customers, config or categories. The return value is
                                // fixed before finally runs, so the caller gets the incoming
                                // record, not the reloaded one; finally still reloads the shop and
                                // releases the connection if asked.
                                commitTransaction(conn);
                                return shopRecord;
                            }
                        } catch (DbException ignore) {
                            // Any DbException from the lookup is taken to mean the shop is absent
                            // and leads to the insert branch.
                            lastUpdateExists = false;
                        }
                        boolean isRegenerateOn = false;
                        if (syncMode == SyncMode.REGENERATEDATABASE) {
                            isRegenerateOn = true;
                        }
                        if (!lastUpdateExists) {
                            // ShopId is bound here for the explicit-id insert; Creation and, under
                            // regeneration, LastUpdate fill the placeholders that
                            // insertShopWithIdAndCreationQuery appends.
                            paramsList.add(SqlHelper.param("ShopId", dictionary.toDbId(shopRecord.getRef("ShopId"))));
                            if (isRegenerateOn) {
                                paramsList.add(SqlHelper.param("Creation", shopRecord.getDate("Creation")));
                                paramsList.add(SqlHelper.param("LastUpdate", shopRecord.getDate("LastUpdate")));
                            } else {
                                paramsList.add(SqlHelper.param("Creation", shopRecord.getDate("Creation")));
                            }
                            String query = "";
                            if (isIdentityOn == true) {
                                query = " SET IDENTITY_INSERT shop ON; ";
                            }
                            shopId = SqlHelper.executeUpdate(conn, query + insertShopWithIdAndCreationQuery(isRegenerateOn), paramsList, defaultSqlErrorMessage, false);
                            ResultMap resultMap = new ResultMap();
                            resultMap.put("ShopId", dictionary.toRef(shopId));
                            shopRecord = DbValues.merge(shopRecord, resultMap);
                        } else {
                            paramsList.add(SqlHelper.param("Creation", shopRecord.getDate("Creation")));
                            if (isRegenerateOn) {
                                paramsList.add(SqlHelper.param("LastUpdate", shopRecord.getDate("LastUpdate")));
                                paramsList.add(SqlHelper.param("ShopId", dictionary.toDbId(shopRecord.getRef("ShopId"))));
                            } else {
                                paramsList.add(SqlHelper.param("ShopId", dictionary.toDbId(shopRecord.getRef("ShopId"))));
                            }
                            String query = "";
                            if (isIdentityOn) {
                                // With isIdentityOn the update also carries the IDENTITY_INSERT
                                // prefix and is sent with an empty error message instead of
                                // defaultSqlErrorMessage.
                                query = " SET IDENTITY_INSERT shop ON; " + updateShopWithCreationQuery(isRegenerateOn);
                                SqlHelper.executeUpdate(conn, query, paramsList, "", false);
                            } else {
                                SqlHelper.executeUpdate(conn, updateShopWithCreationQuery(isRegenerateOn), paramsList, defaultSqlErrorMessage, false);
                            }
                        }
                    }
                    if (syncMode == SyncMode.NORMAL) {
                        // NORMAL updates the existing row and stamps LastUpdate with server time;
                        // Creation is left unchanged.
                        paramsList.add(SqlHelper.param("ShopId", dictionary.toDbId(shopRecord.getRef("ShopId"))));
                        SqlHelper.executeUpdate(conn, updateShopWithLastUpdateQuery(), paramsList, "", false);
                    }
                }
                DocumentRef dShop = shopRecord.getRef("ShopId");
                // Links are reconciled only when both the current and the previous list are
                // present; if either is missing, the existing links stay as they are.
                if (shopRecord.has("Operators") && shopRecord.has("OldOperators")) {
                    synchronizeOperators(dShop, shopRecord.getList("Operators"), shopRecord.getList("OldOperators"), conn, false, dictionary);
                }
                if (shopRecord.has("Customers") && shopRecord.has("OldCustomers")) {
                    synchronizeCustomers(dShop, shopRecord.getList("Customers"), shopRecord.getList("OldCustomers"), conn, false, dictionary);
                }
                ShopConfigHelper shopConfigHelper = new ShopConfigHelper(dShop, dictionary, conn);
                // The flag is stored only if the record carries IsFullNextExport.
                shopConfigHelper.saveFullNextExportFlag(shopRecord);
                try {
                    ArrayList paramsListCategory;
                    paramsListCategory = new ArrayList();
                    paramsListCategory.add(SqlHelper.param("ShopId", dictionary.toDbId(shopRecord.getRef("ShopId"))));
                    // Category links are replaced, not merged: all of them are deleted first, so a
                    // record without Categories leaves the shop with none.
                    SqlHelper.executeUpdate(conn, deleteCategoryValuesQuery(), paramsListCategory, "", false);
                } catch (JsonException ex) {
                    throw new DbException("Błąd w funkcji TDbLibProduct.ProductWrite " + ex.getMessage(), ex);
                }
                if (shopRecord.has("Categories")) {

                    try {
                        DataRecordList categories = shopRecord.getList("Categories");

                        for (int i = 0; i < categories.size(); i++) {
                            ArrayList paramsListCategoryInsert;
                            paramsListCategoryInsert = new ArrayList();

                            // Only the first database id resolved from each CatVal ref is used.
                            paramsListCategoryInsert.add(SqlHelper.param("CategoryValueId", dictionary.toDbIds(((DataRecord) categories.get(i)).getRef("CatVal"))[0]));
                            paramsListCategoryInsert.add(SqlHelper.param("ShopId", dictionary.toDbId(shopRecord.getRef("ShopId"))));
                            SqlHelper.executeUpdate(conn, insertCategoryValueQuery(), paramsListCategoryInsert, "", false);
                        }
                    } catch (JsonException ex) {
                        ex.printStackTrace();
                        throw new DbException("Błąd w funkcji TDbLibShop.ShopWrite Categories " + ex.getMessage(), ex);
                    }

                }
            } catch (JsonException ex) {
                // JsonException is turned into DbException so that the outer catch rolls the
                // transaction back.
                throw new DbException("Błąd w funkcji shopWrite", ex);
            }
            commitTransaction(conn);
        } catch (DatabaseSyncException ex) {
            // rollbackTransaction swallows its own errors, so the exception wrapped in
            // MigrationException is the one that caused the failure.
            rollbackTransaction(conn);
            throw new MigrationException("Błąd w funkcji shopWrite", ex);
        } catch (DbException ex) {
            rollbackTransaction(conn);
            ex.printStackTrace();
            throw new MigrationException("Błąd w funkcji shopWrite", ex);
        } finally {
            // Runs on success and on failure: after a rollback it reloads whatever the database
            // still holds for the ShopId. If the reload throws a JsonException, the returned
            // record stays as shopRecord was merged so far.
            resultRecord = shopRecord;
            try {
                resultRecord = readShopById(shopRecord.getRef("ShopId"), conn, dictionary, false);
            } catch (JsonException ignore) {
            }
            if (release) {
                conn.release();
            }
        }
        return resultRecord;
    }

    /**
     * Builds parameters for updates and for inserts that carry an id. Missing values are bound by
     * SqlType instead of a value, so the statement still finds every named parameter. IsActive is
     * the inverse of IsDeleted, and IsCentralStore is 1 only when the key is present and true. It
     * differs from addShopParams only in checking that CustomerId exists before reading it.
     */
    private static void addOptionalShopParams(DataRecord shopRecord, DictionaryLookup dictionary, ArrayList paramsList) {
        paramsList.add(SqlHelper.param("ShopType", shopRecord.getInt("ShopType")));
        paramsList.add(SqlHelper.param("Name", shopRecord.getString("Name")));
        paramsList.add(SqlHelper.param("ShortName", shopRecord.getString("ShortName")));
        paramsList.add(SqlHelper.param("NIP", shopRecord.getString("NIP")));
        paramsList.add(SqlHelper.param("Number", shopRecord.getInt("Number")));
        paramsList.add(SqlHelper.param("SerialNo", shopRecord.getString("SerialNo")));
        if (shopRecord.has("CustomerId") && !shopRecord.getRef("CustomerId").isEmpty()) {
            paramsList.add(SqlHelper.param("CustomerId", dictionary.toDbId(shopRecord.getRef("CustomerId"))));
        } else {
            paramsList.add(SqlHelper.param("CustomerId", SqlType.INTEGER));
        }

        if (shopRecord.getBoolean("IsDeleted")) {
            paramsList.add(SqlHelper.param("IsActive", 0));
        }
        if (!shopRecord.getBoolean("IsDeleted")) {
            paramsList.add(SqlHelper.param("IsActive", 1));
        }
        if (shopRecord.has("GroupId")) {
            paramsList.add(SqlHelper.param("GroupId", dictionary.toDbId(shopRecord.getRef("GroupId"))));
        } else {
            paramsList.add(SqlHelper.param("GroupId", SqlType.INTEGER));
        }
        if (shopRecord.has("Import") && shopRecord.getDate("Import") != null) {
            paramsList.add(SqlHelper.param("importDate", shopRecord.getDate("Import")));
        } else {
            paramsList.add(SqlHelper.param("importDate", SqlType.TIMESTAMP));
        }

        if (shopRecord.has("Export") && shopRecord.getDate("Export") != null) {
            paramsList.add(SqlHelper.param("exportDate", shopRecord.getDate("Export")));
        } else {
            paramsList.add(SqlHelper.param("exportDate", SqlType.TIMESTAMP));
        }

        if (shopRecord.has("LastConfirmedExport") && shopRecord.getDate("LastConfirmedExport") != null) {
            paramsList.add(SqlHelper.param("lastConfirmedExportDate", shopRecord.getDate("LastConfirmedExport")));
        } else {
            paramsList.add(SqlHelper.param("lastConfirmedExportDate", SqlType.TIMESTAMP));
        }
        if (shopRecord.has("IsCentralStore") && shopRecord.getBoolean("IsCentralStore")) {
            paramsList.add(SqlHelper.param("IsCentralStore", 1));
        } else {
            paramsList.add(SqlHelper.param("IsCentralStore", 0));
        }

    }

    /**
     * Parameter builder for new shops; unlike addOptionalShopParams, it reads CustomerId without
     * first checking that the key is present.
     */
    private static void addShopParams(DataRecord shopRecord, DictionaryLookup dictionary, ArrayList paramsList) {
        paramsList.add(SqlHelper.param("ShopType", shopRecord.getInt("ShopType")));
        paramsList.add(SqlHelper.param("Name", shopRecord.getString("Name")));
        paramsList.add(SqlHelper.param("ShortName", shopRecord.getString("ShortName")));
        paramsList.add(SqlHelper.param("NIP", shopRecord.getString("NIP")));
        paramsList.add(SqlHelper.param("Number", shopRecord.getInt("Number")));
        paramsList.add(SqlHelper.param("SerialNo", shopRecord.getString("SerialNo")));
        if (!shopRecord.getRef("CustomerId").isEmpty()) {
            paramsList.add(SqlHelper.param("CustomerId", dictionary.toDbId(shopRecord.getRef("CustomerId"))));
        } else {
            paramsList.add(SqlHelper.param("CustomerId", SqlType.INTEGER));
        }

        if (shopRecord.getBoolean("IsDeleted")) {
            paramsList.add(SqlHelper.param("IsActive", 0));
        }
        if (!shopRecord.getBoolean("IsDeleted")) {
            paramsList.add(SqlHelper.param("IsActive", 1));
        }
        if (shopRecord.has("GroupId")) {
            paramsList.add(SqlHelper.param("GroupId", dictionary.toDbId(shopRecord.getRef("GroupId"))));
        } else {
            paramsList.add(SqlHelper.param("GroupId", SqlType.INTEGER));
        }
        if (shopRecord.has("Import") && shopRecord.getDate("Import") != null) {
            paramsList.add(SqlHelper.param("importDate", shopRecord.getDate("Import")));
        } else {
            paramsList.add(SqlHelper.param("importDate", SqlType.TIMESTAMP));
        }

        if (shopRecord.has("Export") && shopRecord.getDate("Export") != null) {
            paramsList.add(SqlHelper.param("exportDate", shopRecord.getDate("Export")));
        } else {
            paramsList.add(SqlHelper.param("exportDate", SqlType.TIMESTAMP));
        }

        if (shopRecord.has("LastConfirmedExport") && shopRecord.getDate("LastConfirmedExport") != null) {
            paramsList.add(SqlHelper.param("lastConfirmedExportDate", shopRecord.getDate("LastConfirmedExport")));
        } else {
            paramsList.add(SqlHelper.param("lastConfirmedExportDate", SqlType.TIMESTAMP));
        }
        if (shopRecord.has("IsCentralStore") && shopRecord.getBoolean("IsCentralStore")) {
            paramsList.add(SqlHelper.param("IsCentralStore", 1));
        } else {
            paramsList.add(SqlHelper.param("IsCentralStore", 0));
        }

    }

    /**
     * Both connection failures become DatabaseSyncException, which writeShop catches to roll back
     * and wrap in MigrationException.
     */
    private static void beginTransaction(DbConnection conn) throws DatabaseSyncException {
        try {
            conn.begin();
        } catch (DbConnectionException ex) {
            throw new DatabaseSyncException(ex.getMessage(), ex);
        } catch (DataAccessException ex) {
            throw new DatabaseSyncException(ex.getMessage(), ex);
        }
    }

    private static void commitTransaction(DbConnection conn) throws DatabaseSyncException {
        try {
            conn.commit();
        } catch (DataAccessException ex) {
            throw new DatabaseSyncException(ex.getMessage(), ex);
        }
    }

    /**
     * Failures are only printed, so a failed rollback never replaces the exception that led to it.
     */
    private static void rollbackTransaction(DbConnection conn) {
        try {
            conn.rollback();
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
    }

}
