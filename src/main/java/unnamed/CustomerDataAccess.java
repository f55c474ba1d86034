/*
 * Reads and writes customer rows in a T-SQL database (it uses getdate and IDENTITY_INSERT) through
 * the DataSourceFactory and DbUtil helpers. DataRecord fields are mapped to table columns, and
 * DictionaryLookup turns DocumentRef values into numeric ids. Reads use one wide SELECT joining
 * cards, discount level, category values and active shop links, filtered by CustomerId or
 * ExternalId. writeCustomer is the main path: it inserts or updates the Customer row, sets its
 * external id, then syncs the shop link, producer and supplier product links, cards and
 * categories, optionally in one transaction, and finally re-reads the customer. readCustomerById,
 * writeCustomer, syncProducts, syncSupplierProducts and addExternalId close the connection in a
 * finally block when isLastQuery is true, so callers pass false on every call but the final one.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import pl.com.galnolix.pos72db.SyncMode;

/**
 * Stateless holder of static SQL builders and data-access methods; nothing is kept between calls,
 * so the connection and lookup passed in carry all context.
 */
public class CustomerDataAccess {

    /**
     * Builds the base customer query with no WHERE clause and a trailing space, so callers append
     * their own filter. Cards and CustomerShopJD are pre-filtered to IsActive=1 in derived tables,
     * and every join is LEFT, so inactive cards or shop links vanish without dropping the
     * customer. Each active card, category value and shop link multiplies the rows: a customer
     * with 2 active cards and 3 category values comes back as 6 rows, which the mapper has to fold
     * together.
     */
    private static String customerSelectSql() {
        return "SELECT Customer.ReceiverRebate ,Customer.SupplierRebate ,Customer.ReceiverPaymentFormId ,Customer.SupplierPaymentFormId ,Customer.ReceiverPaymentTime ,Customer.SupplierPaymentTime ," +
                "Customer.ReceiverMaxPaymentTimeLimit ,Customer.ReceiverMaxTradeCredit ,Customer.ReceiverDefaultTradeLevel ,Customer.SupplierDeliveryTime ,Customer.SupplierFullBlockade ," +
                "Customer.SupplierBuyPriceOnInvoice ,Customer.SupplierBuyValueOnInvoice ,Customer.SupplierComputeVatInAnyVatRate ,Customer.MoverIdJD ,Customer.AcceptanceProposalDescJD ,Customer.ProposalDescJD ,Customer.ProposalStatusJD ,Customer.RefereeSurnameJD ,CustomerShopJD.ShopId ,"
                +
                "Customer.Shop,Customer.Creation,Customer.LastUpdate,Customer.Supplier,Customer.IsRetailCustomer,Customer.Customer,Customer.Producer,Customer.IsActive as IsActive,Customer.Name as Name,"
                +
                "Customer.ShortName as ShortName,Customer.ExternalId as ExternalId, Customer.Town as Town,Customer.PostalCode as PostalCode,Customer.Street as Street,Customer.House as House,Customer.ProdArtCount,"
                +
                "Customer.Code,Customer.Shop,  Customer.BankName as BankName,Customer.BankAccount as BankAccount,Customer.Nip as Nip,Customer.Phone,Customer.Email as Email,Customer.Rebate as Rebate,Customer.LoyaltyPoints as LoyaltyPoints,"
                +
                "Customer.BirthDate as BirthDate,Customer.Desc1 as Desc1,Customer.CustomerId as CustomerId,CustomerCard.IsActive  as CardIsActive,CustomerCard.CustomerCardId,CustomerCard.CardCode,  CustomerCard.ValidFrom as ValidFrom,CustomerCard.ValidUntil as ValidUntil, "
                +
                "CustomerCard.IsSuspended as IsSuspended,  DiscountLevel.LevelNumber as LevelNumber, DiscountLevel.DiscountRate as DiscountRate,CustomerCategoryValues.categoryValueId, CustomerCategoryValue.CategoryId as CategoryId FROM Customer left join (SELECT * from CustomerCard WHERE isActive = 1) CustomerCard on Customer.CustomerId = CustomerCard.CustomerId left join DiscountLevel on Customer.LevelNumber = DiscountLevel.LevelNumber "
                +
                "Left join CustomerCategoryValues on Customer.CustomerId=CustomerCategoryValues.CustomerId Left join CustomerCategoryValue on CustomerCategoryValues.CategoryValueId=CustomerCategoryValue.CategoryValueId "
                +
                "LEFT JOIN ( SELECT * FROM CustomerShopJD WHERE IsActive=1) CustomerShopJD ON Customer.CustomerId=CustomerShopJD.CustomerId ";
    }

    /**
     * Appends the id filter; its single placeholder is filled by DataSourceFactory.singleIdParam
     * in readCustomerById.
     */
    private static String customerByIdSelectSql() {
        return customerSelectSql() + " where  Customer.CustomerId=?";
    }

    /**
     * Same base query keyed on ExternalId, bound as parameter 1 from a plain string by
     * readCustomerByExternalId.
     */
    private static String customerByExternalIdSelectSql() {
        return customerSelectSql() + " where  Customer.ExternalId=?";
    }

    /**
     * Lists 44 columns but leaves the VALUES list open after the placeholders for positions 1 to
     * 42 that buildCustomerParams fills. It is only usable through
     * insertCustomerWithTimestampsSql, which supplies the Creation and LastUpdate values and the
     * closing parenthesis.
     */
    private static String insertCustomerSql() {
        return "INSERT INTO Customer" +
                "(IsActive,Name,Town,PostalCode,Street,House,BankName,BankAccount,Nip,Phone,Email,LevelNumber," +
                "Customer,Producer,Supplier,IsRetailCustomer,ShortName,Code,Shop    ,Desc1, LoyaltyPoints, Rebate, BirthDate,ReceiverRebate,SupplierRebate,ReceiverPaymentFormId," +
                "SupplierPaymentFormId,ReceiverPaymentTime,SupplierPaymentTime,ReceiverMaxPaymentTimeLimit,ReceiverMaxTradeCredit,ReceiverDefaultTradeLevel,SupplierDeliveryTime," +
                "SupplierFullBlockade,SupplierBuyPriceOnInvoice,SupplierBuyValueOnInvoice,SupplierComputeVatInAnyVatRate,MoverIdJD ,AcceptanceProposalDescJD ,ProposalDescJD ,ProposalStatusJD ,RefereeSurnameJD" +
                ",Creation,LastUpdate) " +
                "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
    }

    /**
     * Closes the VALUES list with two server-side getdate() calls, so Creation and LastUpdate come
     * from the database clock, not from the caller's record.
     */
    private static String insertCustomerWithTimestampsSql() {
        return insertCustomerSql() + ",getdate(),getdate())";
    }

    /**
     * Used by writeCustomer to clear all category links of one customer before they are rewritten.
     */
    private static String deleteCustomerCategoriesSql() {
        return "DELETE FROM CustomerCategoryValues WHERE CustomerId= ?";
    }

    /**
     * Binds the category value id first and the customer id second, the order in which
     * writeCustomer adds them.
     */
    private static String insertCustomerCategorySql() {
        return "INSERT INTO  CustomerCategoryValues( CategoryValueId,CustomerId) VALUES(?,?)";
    }

    /**
     * The SET placeholders line up one-for-one with buildCustomerParams positions 1 to 42, in the
     * same column order as the insert. There is no WHERE here; it is only used through
     * updateCustomerWithTimestampSql.
     */
    private static String updateCustomerSql() {
        return "UPDATE Customer SET IsActive=?,Name=?,Town=?,PostalCode=?,Street=?,House=?," +
                "BankName=?,BankAccount=?,Nip=?,Phone=?,Email=?, LevelNumber=?,Customer=?,Producer=?," +
                "Supplier=?,IsRetailCustomer=?,ShortName=?,Code=?,Shop=?,Desc1=?, LoyaltyPoints=?, Rebate=?," +
                " BirthDate=? ,ReceiverRebate=?,SupplierRebate=?,ReceiverPaymentFormId=?,SupplierPaymentFormId=?," +
                "ReceiverPaymentTime=?,SupplierPaymentTime=?,ReceiverMaxPaymentTimeLimit=?,ReceiverMaxTradeCredit=?,ReceiverDefaultTradeLevel=?," +
                "SupplierDeliveryTime=?,SupplierFullBlockade=?,SupplierBuyPriceOnInvoice=?,SupplierBuyValueOnInvoice=?,SupplierComputeVatInAnyVatRate=?,MoverIdJD=?," +
                "AcceptanceProposalDescJD=?,ProposalDescJD=?,ProposalStatusJD=?,RefereeSurnameJD=?";
    }

    /**
     * Adds LastUpdate from the server clock and the WHERE placeholder at position 43, which
     * writeCustomer appends as the customer id after the 42 built parameters.
     */
    private static String updateCustomerWithTimestampSql() {
        return updateCustomerSql() + " ,LastUpdate=getdate() WHERE CustomerId=?";
    }

    /**
     * Returns a constant per matching card; writeCustomer only cares whether the query succeeds.
     */
    private static String cardExistsSql() {
        return "Select 1 from CustomerCard WHERE CustomerCardId=?";
    }

    /**
     * Runs the by-id query mapped through CustomerMapper. isLastQuery goes to queryRecord and also
     * drives the finally block, so with true the connection is closed even when the query throws.
     */
    public static DataRecord readCustomerById(DocumentRef id, DbConnection connection, boolean isLastQuery,
            DictionaryLookup lookup) throws DbException {
        try {
            return DataSourceFactory.queryRecord(connection, customerByIdSelectSql(),
                    DataSourceFactory.singleIdParam(id, lookup), new CustomerMapper(lookup),
                    "blad CustomerReadById", isLastQuery);
        } finally {
            if (isLastQuery)
                connection.close();
        }
    }

    /**
     * Unlike the by-id read, this always passes false and never closes the connection, so the
     * caller owns the connection's lifetime.
     */
    public static DataRecord readCustomerByExternalId(String externalId, DbConnection connection,
            DictionaryLookup lookup)
            throws DbException {
        ArrayList parameters = new ArrayList();
        parameters.add(DataSourceFactory.param(1, externalId));
        return DataSourceFactory.queryRecord(connection, customerByExternalIdSelectSql(), parameters,
                new CustomerMapper(lookup), "blad CustomerReadById", false);
    }

    /**
     * Builds positions 1 to 6, shared by all three card statements. IsActive is fixed at 1, then
     * come CardCode and ValidFrom, which is the current time when the card has none. ValidUntil is
     * taken from the card's "Date" field, or a TIMESTAMP marker when absent. The customer id is
     * resolved through the lookup, and IsSuspended is 1 or 0 from "Lock". Callers add position 7
     * themselves when the card id is needed.
     */
    private static ArrayList buildCardParams(DataRecord customerCard, DataRecord customer, DictionaryLookup lookup)
            throws JsonException {
        ArrayList params = new ArrayList();
        try {
            params.add(DataSourceFactory.param(1, 1));
            params.add(DataSourceFactory.param(2, customerCard.getString("CardCode")));
            if (customerCard.has("ValidFrom")) {
                params.add(DataSourceFactory.param(3, customerCard.getDate("ValidFrom")));
            } else {
                params.add(DataSourceFactory.param(3, new Date()));
            }
            if (customerCard.has("Date")) {
                params.add(DataSourceFactory.param(4, customerCard.getDate("Date")));
            } else {
                params.add(DataSourceFactory.param(4, SqlType.TIMESTAMP));
            }
            // The customer id must already be set; for a new customer writeCustomer merges the
            // generated id into the record before cards are processed.
            params.add(DataSourceFactory.param(5, lookup.idOf(customer.getRef("CustomerId"))));
            // "Lock" is read without a has() check, unlike ValidFrom and Date.
            params.add(DataSourceFactory.param(6, customerCard.getBoolean("Lock").booleanValue() ? 1 : 0));
            return params;
        } catch (JsonException e) {
            throw e;
        }

    }

    /**
     * Saves one customer and its dependent rows in a fixed order: the Customer row and external
     * id, the shop link, product and supplier links, cards, and finally categories. With
     * useTransaction the sequence is one transaction, and any DbException or DatabaseSyncException
     * rolls it back and surfaces as MigrationException. The returned record is the fresh database
     * copy read in the finally block, not the input.
     */
    public static DataRecord writeCustomer(DataRecord customer, DbConnection connection, String userLogin,
            SyncMode syncMode, boolean allowIdentityInsert, boolean isLastQuery, DictionaryLookup lookup,
            boolean useTransaction)
            throws MigrationException {
        try {
            // Begin failures are wrapped as DatabaseSyncException, so they reach the same
            // rollback-and-rethrow handler as later failures.
            if (useTransaction)
                beginTransaction(connection);
            ArrayList parameters = new ArrayList();
            try {
                int insertedId = -1;
                // An empty CustomerId means a new customer. Only NORMAL sync mode may insert; any
                // other mode raises DbException, which the outer handler turns into
                // MigrationException after rollback.
                if (customer.getRef("CustomerId").isEmpty()) {
                    parameters = buildCustomerParams(customer, lookup);
                    if (syncMode == SyncMode.NORMAL) {
                        // The value returned by execute for the insert is treated here as the
                        // generated CustomerId.
                        insertedId = DataSourceFactory.execute(connection, insertCustomerWithTimestampsSql(), parameters,
                                userLogin,
                                false);
                    } else {
                        throw new DbException("Nowy kontrahent (bez CustomerId) zapisywany jest tylko w trybie NORMAL, nie " + syncMode);
                    }
                    // The new id has to be merged back into the record first: the external id,
                    // shop link, product syncs, cards and categories below all read CustomerId
                    // from it.
                    ResultMap customerIds = new ResultMap();
                    customerIds.put("CustomerId", lookup.refOf(insertedId));
                    customer = DbValues.merge(customer, customerIds);
                    addExternalId(customer, connection, false);
                } else {
                    // For an existing customer in a mode other than NORMAL, the Customer row and
                    // external id are left untouched. The shop, product, card and category steps
                    // below still run.
                    if (syncMode == SyncMode.NORMAL) {
                        parameters = buildCustomerParams(customer, lookup);
                        // Position 43 feeds the WHERE CustomerId=? that
                        // updateCustomerWithTimestampSql appends after the 42 SET placeholders.
                        parameters.add(DataSourceFactory.param(43, lookup.idOf(customer.getRef("CustomerId"))));
                        DataSourceFactory.execute(connection, updateCustomerWithTimestampSql(), parameters, "", false);
                        addExternalId(customer, connection, false);
                    }
                }
                // Runs only when the key is present. writeCustomerShop deactivates every existing
                // shop link first, so an empty ShopIdJD leaves the customer with none active.
                if (customer.has("ShopIdJD")) {
                    writeCustomerShop(customer.getRef("CustomerId"), customer.getRef("ShopIdJD"), connection, lookup,
                            false);
                }
                // Dodanie handlowców i producentów do produktów
                if (customer.has("Products") && customer.has("OldProducts")) {
                    // Both the new and old lists are needed because only the difference between
                    // them is written.
                    syncProducts(customer.getRef("CustomerId"), customer.getRecordList("Products"),
                            customer.getRecordList("OldProducts"), connection, false, lookup);
                }
                if (customer.has("SupplierProducts") && customer.has("OldSupplierProducts")) {
                    syncSupplierProducts(customer.getRef("CustomerId"), customer.getRecordList("SupplierProducts"),
                            customer.getRecordList("OldSupplierProducts"), connection, false, lookup);
                }
                // Each card is checked for a conflicting code before anything is written for it.
                // The first conflict aborts the whole save, which also rolls back earlier cards
                // when a transaction is used.
                if (customer.has("Cards")) {
                    DataRecordList cards = customer.getRecordList("Cards");
                    for (int i = 0; i < cards.size(); i++) {
                        // Defaults to "exists"; only a failed existence query flips it to 0.
                        int exists = 1;
                        ArrayList cardParameters = new ArrayList();
                        DataRecord card = (DataRecord) cards.get(i);
                        if (isCardCodeDuplicate(connection, card, customer, lookup)) {
                            throw new DbException("Nie można zapisać kontrahenta bo karta o kodzie: "
                                    + card.getString("CardCode") + " nie jest unikalna");
                        }
                        if (card.has("CustomerCardId") && !card.getRef("CustomerCardId").isEmpty()) {
                            // karta ma id, spprawdz czy istnieje
                            try {
                                // A DbException from this lookup is treated as the card row being
                                // absent, which switches the write below from an update to an
                                // insert that keeps the given id.
                                DataSourceFactory.queryRecord(connection, cardExistsSql(),
                                        DataSourceFactory.singleIdParam(card.getRef("CustomerCardId"), lookup),
                                        DataSourceFactory.emptyMapper(), "", false);
                            } catch (DbException e) {
                                exists = 0;
                            }
                            try {
                                cardParameters = buildCardParams(card, customer, lookup);
                                cardParameters.add(DataSourceFactory.param(7, lookup.idOf(card.getRef("CustomerCardId"))));
                                String preparedSql = "";
                                // Prefixing SET IDENTITY_INSERT lets the same batch insert an
                                // explicit CustomerCardId; the prefix and the statement go to the
                                // database in one execute call with the same parameters.
                                if (allowIdentityInsert) {
                                    preparedSql = " SET IDENTITY_INSERT customerCard ON; ";
                                }
                                // Both statements take the same 7 parameters: in the insert
                                // CustomerCardId is the seventh column, and in the update it is
                                // the WHERE key.
                                if (exists == 0) {
                                    preparedSql = preparedSql + insertCustomerCardWithIdSql();
                                } else {
                                    preparedSql = preparedSql + updateCustomerCardSql();
                                }
                                DataSourceFactory.execute(connection, preparedSql, cardParameters, "", false);
                            } catch (JsonException e) {
                                throw new DbException("Błąd w funkcji CustomerWrite", e);
                            }
                        } else {
                            // Cards without an id are inserted with positions 1 to 6 only, and the
                            // database assigns the id; userLogin is passed here as for the
                            // customer insert.
                            try {
                                cardParameters = buildCardParams(card, customer, lookup);
                                DataSourceFactory.execute(connection, insertCustomerCardSql(), cardParameters,
                                        userLogin, false);
                            } catch (JsonException e) {
                                throw new DbException("Błąd w funkcji CustomerWrite", e);
                            }
                        }
                    }
                }
                // usuniecie kategorii kontrahenta przed ich ponownym zapisem
                try {
                    // Categories are replaced, not merged. This delete runs on every save, so a
                    // record without a "Categories" key ends up with no category links at all.
                    ArrayList deleteParams = new ArrayList();
                    deleteParams.add(DataSourceFactory.param(1, lookup.idOf(customer.getRef("CustomerId"))));
                    DataSourceFactory.execute(connection, deleteCustomerCategoriesSql(), deleteParams, "", false);

                } catch (JsonException e) {
                    throw new DbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
                }
                if (customer.has("Categories")) {
                    try {
                        DataRecordList cats = customer.getRecordList("Categories");
                        for (int i = 0; i < cats.size(); i++) {
                            ArrayList catParams = new ArrayList();
                            DataRecord cat = (DataRecord) cats.get(i);
                            // Only the first id returned by idsOf is stored as the category value
                            // id.
                            catParams.add(DataSourceFactory.param(1, lookup.idsOf(cat.getRef("CatVal"))[0]));
                            catParams.add(DataSourceFactory.param(2, lookup.idOf(customer.getRef("CustomerId"))));
                            DataSourceFactory.execute(connection, insertCustomerCategorySql(), catParams, "", false);
                        }
                    } catch (JsonException e) {
                        e.printStackTrace();
                        throw new DbException(
                                "Błąd w funkcji TDbLibCustomer.CustomerWrite Categories " + e.getMessage(), e);
                    }
                }
            } catch (JsonException e) {
                throw new DbException("Błąd w funkcji categoryWrite", e);
            } catch (ConfigException e) {
                throw new DbException("Błąd w funkcji customer external id write", e);
            }
            // Commit failures become DatabaseSyncException, so the handler below rolls back before
            // rethrowing.
            if (useTransaction) {
                try {
                    connection.commit();
                } catch (DataAccessException e) {
                    throw new DatabaseSyncException(e.getMessage(), e);
                }
            }
        } catch (DatabaseSyncException e) {
            if (useTransaction)
                rollbackTransaction(connection);
            // Both handlers wrap into MigrationException; rollbackTransaction swallows its own
            // errors, so the caller sees the original cause.
            throw new MigrationException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite", e);
        } catch (DbException e) {
            e.printStackTrace();
            if (useTransaction)
                rollbackTransaction(connection);
            throw new MigrationException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite" + e.getMessage(), e);
        } finally {
            try {
                // Runs on success and failure alike, with isLastQuery false so the connection
                // stays open until the close just below. A read failure is only printed, and
                // customer keeps its previous value. On failure the exception from the catch
                // blocks still propagates after this block.
                customer = readCustomerById(customer.getRef("CustomerId"), connection, false, lookup);
            } catch (Exception e2) {

                e2.printStackTrace();
            }
            if (isLastQuery)
                connection.close();
        }

        // Reached only on success, and returns the record as re-read from the database.
        return customer;
    }

    /**
     * Both id lists are sorted with DocumentRefComparator so each new id can be found by binary
     * search among the old ones. A matched id is removed from the old list and left alone. An
     * unmatched new id gets customerId as producer, and whatever remains in the old list
     * afterwards has its producer set to null. For example, new [A, B] and old [B, C] set the
     * producer of A, skip B and clear C.
     */
    public static void syncProducts(DocumentRef customerId, DataRecordList newProducts, DataRecordList oldProducts,
            DbConnection connection, boolean isLastQuery, DictionaryLookup lookup) throws DbException {
        try {
            ArrayList<DocumentRef> newProductIds = new ArrayList<DocumentRef>();
            ArrayList<DocumentRef> oldProductIds = new ArrayList<DocumentRef>();

            for (int i = 0; i < newProducts.size(); i++) {
                newProductIds.add(((DataRecord) newProducts.get(i)).getRef("ProductId"));
            }

            for (int i = 0; i < oldProducts.size(); i++) {
                oldProductIds.add(((DataRecord) oldProducts.get(i)).getRef("ProductId"));
            }

            DocumentRefComparator comparator = new DocumentRefComparator();
            Collections.sort(newProductIds, comparator);
            Collections.sort(oldProductIds, comparator);

            for (int i = 0; i < newProductIds.size(); i++) {
                DocumentRef newProductId = newProductIds.get(i);
                // binarySearch is valid only because oldProductIds was sorted with the same
                // comparator, and removing a match keeps it sorted. If the new list holds an id
                // twice and the old list once, the second copy finds no match and is written
                // again.
                int index = Collections.binarySearch(oldProductIds, newProductId, comparator);
                if (index >= 0) {
                    oldProductIds.remove(index);
                } else {
                    ProductProducerUpdater.setProducer(customerId, newProductId, lookup, connection, false);
                }
            }
            for (int i = 0; i < oldProductIds.size(); i++) {
                // Old ids left over are products that are no longer in the new list, so their
                // producer link is cleared.
                ProductProducerUpdater.setProducer((DocumentRef) null, oldProductIds.get(i), lookup, connection, false);
            }
        } finally {
            if (isLastQuery)
                connection.close();
        }
    }

    /**
     * Same sorted diff as syncProducts, applied to supplier links. New ids without a match are
     * upserted for the customer, old ids without a match are deactivated for it, and ids in both
     * lists cause no write.
     */
    public static void syncSupplierProducts(DocumentRef customerId, DataRecordList newProducts,
            DataRecordList oldProducts,
            DbConnection connection, boolean isLastQuery, DictionaryLookup lookup) throws DbException {
        try {
            ArrayList<DocumentRef> newProductIds = new ArrayList<DocumentRef>();
            ArrayList<DocumentRef> oldProductIds = new ArrayList<DocumentRef>();

            for (int i = 0; i < newProducts.size(); i++) {
                DataRecord pp = (DataRecord) newProducts.get(i);
                newProductIds.add(pp.getRef("ProductId"));
            }

            for (int i = 0; i < oldProducts.size(); i++) {
                DataRecord pp = (DataRecord) oldProducts.get(i);
                oldProductIds.add(pp.getRef("ProductId"));
            }

            DocumentRefComparator comparator = new DocumentRefComparator();
            Collections.sort(newProductIds, comparator);
            Collections.sort(oldProductIds, comparator);

            for (int i = 0; i < newProductIds.size(); i++) {
                DocumentRef id = newProductIds.get(i);
                int index = Collections.binarySearch(oldProductIds, id, comparator);
                if (index >= 0) {
                    oldProductIds.remove(index);
                } else {
                    SupplierStore.upsertSupplier(customerId, id, lookup, connection, false);
                }
            }
            for (int i = 0; i < oldProductIds.size(); i++) {
                DocumentRef id = oldProductIds.get(i);
                SupplierStore.deactivateSupplier(customerId, id, lookup, connection, false);
            }
        } finally {
            if (isLastQuery)
                connection.close();
        }
    }

    /**
     * Makes two checks. The first asks whether any card of another customer already uses the code.
     * The second runs only for cards with an id and asks whether a different card of the same
     * customer uses it. Re-saving a card under its own id and code therefore passes.
     */
    private static boolean isCardCodeDuplicate(DbConnection connection, DataRecord customerCard, DataRecord customer,
            DictionaryLookup lookup)
            throws DbException {
        // CustomerId<>? excludes the customer's own cards. A new card without an id is never
        // compared against the customer's other cards, because the second query needs a card id.
        String duplicateCodeSql = "SELECT * FROM CustomerCard WHERE CardCode=? AND CustomerId<>?";
        ArrayList checkParams = new ArrayList();
        checkParams.add(DataSourceFactory.param(1, customerCard.getString("CardCode")));
        checkParams.add(DataSourceFactory.param(2, lookup.idOf(customer.getRef("CustomerId"))));
        // With a null mapper only the raw cursor is used, and only hasRows matters.
        ResultCursor cursor = DataSourceFactory.queryCursor(connection, duplicateCodeSql, checkParams, null, false);
        try {
            if (cursor.hasRows())
                return true;
            cursor.close();
        } finally {
            // pewnosc ze cursor zostanie na pewno zamkniety-- do figury
            cursor.close();
        }
        try {
            // This second query differs from the first only in matching the same customer and
            // excluding this card's own id.
            if (customerCard.has("CustomerCardId") && !customerCard.getRef("CustomerCardId").isEmpty()) {
                ArrayList duplicateIdParams = new ArrayList();
                duplicateCodeSql = "SELECT * FROM CustomerCard WHERE CardCode=? AND CustomerId=? AND CustomerCardId<>?";
                duplicateIdParams.add(DataSourceFactory.param(1, customerCard.getString("CardCode")));
                duplicateIdParams.add(DataSourceFactory.param(2, lookup.idOf(customer.getRef("CustomerId"))));
                duplicateIdParams
                        .add(DataSourceFactory.param(3, lookup.idOf(customerCard.getRef("CustomerCardId"))));
                cursor = DataSourceFactory.queryCursor(connection, duplicateCodeSql, duplicateIdParams, null, false);
                if (cursor.hasRows())
                    return true;
                cursor.close();
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Fills positions 1 to 42 in the column order shared by insertCustomerSql and
     * updateCustomerSql, so a new column means changing both SQL strings and this list together.
     * Some record keys differ from the column names: City goes to Town, ZIPCode to PostalCode, NIP
     * to Nip, PhoneNumber to Phone and DiscountLevel to LevelNumber.
     */
    private static ArrayList buildCustomerParams(DataRecord customer, DictionaryLookup lookup)
            throws JsonException {
        ArrayList parameters = new ArrayList();
        try {
            // IsActive is the inverse of IsDeleted: true binds 0, false binds 1, and a record
            // without the key is stored as active.
            int active = 1;
            if (customer.has("IsDeleted")) {
                active = customer.getBoolean("IsDeleted").booleanValue() ? 0 : 1;
            }
            parameters.add(DataSourceFactory.param(1, active));
            // There is no else branch; without "Name", position 2 is not added.
            if (customer.has("Name"))
                parameters.add(DataSourceFactory.param(2, customer.getString("Name")));
            if (customer.has("City")) {
                parameters.add(DataSourceFactory.param(3, customer.getString("City")));
            } else {
                // An absent text field is bound with the SqlType marker in place of a value; the
                // same pattern is used below for optional numbers and dates.
                parameters.add(DataSourceFactory.param(3, SqlType.STRING));
            }
            if (customer.has("ZIPCode")) {
                parameters.add(DataSourceFactory.param(4, customer.getString("ZIPCode")));
            } else {
                parameters.add(DataSourceFactory.param(4, SqlType.STRING));
            }
            if (customer.has("Street")) {
                parameters.add(DataSourceFactory.param(5, customer.getString("Street")));
            } else {
                parameters.add(DataSourceFactory.param(5, SqlType.STRING));
            }
            // House is always written as an empty string; no record field feeds it.
            parameters.add(DataSourceFactory.param(6, ""));
            if (customer.has("BankName")) {
                parameters.add(DataSourceFactory.param(7, customer.getString("BankName")));
            } else {
                parameters.add(DataSourceFactory.param(7, SqlType.STRING));
            }
            if (customer.has("BankAccount")) {
                parameters.add(DataSourceFactory.param(8, customer.getString("BankAccount")));
            } else {
                parameters.add(DataSourceFactory.param(8, SqlType.STRING));
            }
            if (customer.has("NIP")) {
                parameters.add(DataSourceFactory.param(9, customer.getString("NIP")));
            } else {
                parameters.add(DataSourceFactory.param(9, SqlType.STRING));
            }
            if (customer.has("PhoneNumber")) {
                parameters.add(DataSourceFactory.param(10, customer.getString("PhoneNumber")));
            } else {
                parameters.add(DataSourceFactory.param(10, SqlType.STRING));
            }
            if (customer.has("Email")) {
                parameters.add(DataSourceFactory.param(11, customer.getString("Email")));
            } else {
                parameters.add(DataSourceFactory.param(11, SqlType.STRING));
            }
            // Both the key and a non-null value are needed before the level number is bound.
            if (customer.has("DiscountLevel") && customer.getInteger("DiscountLevel") != null) {

                parameters.add(DataSourceFactory.param(12, customer.getInteger("DiscountLevel")));
            } else {
                parameters.add(DataSourceFactory.param(12, SqlType.INTEGER));
            }
            // Each role flag becomes 1 only when it is present and true; absent or false both give
            // 0.
            if (customer.has("Customer") && customer.getBoolean("Customer").booleanValue()) {
                parameters.add(DataSourceFactory.param(13, new Integer(1)));
            } else {
                parameters.add(DataSourceFactory.param(13, new Integer(0)));
            }
            if (customer.has("Producer") && customer.getBoolean("Producer").booleanValue()) {
                parameters.add(DataSourceFactory.param(14, new Integer(1)));
            } else {
                parameters.add(DataSourceFactory.param(14, new Integer(0)));
            }
            if (customer.has("Supplier") && customer.getBoolean("Supplier").booleanValue()) {
                parameters.add(DataSourceFactory.param(15, new Integer(1)));
            } else {
                parameters.add(DataSourceFactory.param(15, new Integer(0)));
            }
            if (customer.has("IsRetailCustomer") && customer.getBoolean("IsRetailCustomer").booleanValue()) {
                parameters.add(DataSourceFactory.param(16, new Integer(1)));
            } else {
                parameters.add(DataSourceFactory.param(16, new Integer(0)));
            }
            if (customer.has("ShortName")) {
                parameters.add(DataSourceFactory.param(17, customer.getString("ShortName")));
            } else {
                parameters.add(DataSourceFactory.param(17, SqlType.STRING));
            }
            if (customer.has("Code")) {
                parameters.add(DataSourceFactory.param(18, customer.getString("Code")));
            } else {
                parameters.add(DataSourceFactory.param(18, SqlType.STRING));
            }
            // Shop is read without a has() check, unlike the other flags.
            if (customer.getBoolean("Shop").booleanValue()) {
                parameters.add(DataSourceFactory.param(19, 1));
            } else {
                parameters.add(DataSourceFactory.param(19, 0));
            }
            if (customer.has("Desc1")) {
                parameters.add(DataSourceFactory.param(20, customer.getString("Desc1")));
            } else {
                parameters.add(DataSourceFactory.param(20, SqlType.STRING));
            }
            if (customer.has("LoyaltyPoints")) {
                parameters.add(DataSourceFactory.param(21, customer.getInteger("LoyaltyPoints")));
            } else {
                parameters.add(DataSourceFactory.param(21, SqlType.INTEGER));
            }
            if (customer.has("Rebate")) {
                parameters.add(DataSourceFactory.param(22, customer.getDecimal("Rebate")));
            } else {
                parameters.add(DataSourceFactory.param(22, SqlType.NUMBER));
            }
            if (customer.has("BirthDate")) {
                parameters.add(DataSourceFactory.param(23, customer.getDate("BirthDate")));
            } else {
                parameters.add(DataSourceFactory.param(23, SqlType.TIMESTAMP));
            }
            if (customer.has("ReceiverRebate")) {
                parameters.add(DataSourceFactory.param(24, customer.getDecimal("ReceiverRebate")));
            } else {
                // Rebates and the credit limit default to BigDecimal.ZERO, and payment and
                // delivery times to 0, instead of a marker, so these columns get zero when the
                // field is missing.
                parameters.add(DataSourceFactory.param(24, BigDecimal.ZERO));
            }
            if (customer.has("SupplierRebate")) {
                parameters.add(DataSourceFactory.param(25, customer.getDecimal("SupplierRebate")));
            } else {
                parameters.add(DataSourceFactory.param(25, BigDecimal.ZERO));
            }
            // A payment form id needs the key, a non-null object and a non-empty ref before the
            // ref is converted to a numeric id through the lookup; otherwise an INTEGER marker is
            // bound.
            if (customer.has("ReceiverPaymentFormId") && customer.getObject("ReceiverPaymentFormId") != null
                    && !customer.getRef("ReceiverPaymentFormId").isEmpty()) {
                parameters.add(DataSourceFactory.param(26, lookup.idOf(customer.getRef("ReceiverPaymentFormId"))));
            } else {
                parameters.add(DataSourceFactory.param(26, SqlType.INTEGER));
            }
            if (customer.has("SupplierPaymentFormId") && customer.getObject("SupplierPaymentFormId") != null
                    && !customer.getRef("SupplierPaymentFormId").isEmpty()) {
                parameters.add(DataSourceFactory.param(27, lookup.idOf(customer.getRef("SupplierPaymentFormId"))));
            } else {
                parameters.add(DataSourceFactory.param(27, SqlType.INTEGER));
            }
            if (customer.has("ReceiverPaymentTime")) {
                parameters.add(DataSourceFactory.param(28, customer.getInteger("ReceiverPaymentTime")));
            } else {
                parameters.add(DataSourceFactory.param(28, 0));
            }
            if (customer.has("SupplierPaymentTime")) {
                parameters.add(DataSourceFactory.param(29, customer.getInteger("SupplierPaymentTime")));
            } else {
                parameters.add(DataSourceFactory.param(29, 0));
            }
            if (customer.has("ReceiverMaxPaymentTimeLimit")) {
                parameters.add(DataSourceFactory.param(30, customer.getInteger("ReceiverMaxPaymentTimeLimit")));
            } else {
                parameters.add(DataSourceFactory.param(30, 0));
            }
            if (customer.has("ReceiverMaxTradeCredit")) {
                parameters.add(DataSourceFactory.param(31, customer.getDecimal("ReceiverMaxTradeCredit")));
            } else {
                parameters.add(DataSourceFactory.param(31, BigDecimal.ZERO));
            }
            if (customer.has("ReceiverDefaultTradeLevel")) {
                // A present but null integer setting falls back to 0, the same as an absent one.
                Integer defaultTradeLevel = customer.getInteger("ReceiverDefaultTradeLevel");
                if (defaultTradeLevel != null)
                    parameters.add(DataSourceFactory.param(32, defaultTradeLevel));
                else
                    parameters.add(DataSourceFactory.param(32, 0));
            } else {
                parameters.add(DataSourceFactory.param(32, 0));
            }
            if (customer.has("SupplierDeliveryTime")) {
                parameters.add(DataSourceFactory.param(33, customer.getInteger("SupplierDeliveryTime")));
            } else {
                parameters.add(DataSourceFactory.param(33, 0));
            }
            if (customer.has("SupplierFullBlockade")) {
                if (customer.getBoolean("SupplierFullBlockade").booleanValue()) {
                    parameters.add(DataSourceFactory.param(34, 1));
                } else {
                    parameters.add(DataSourceFactory.param(34, 0));
                }
            } else {
                parameters.add(DataSourceFactory.param(34, 0));
            }
            if (customer.has("SupplierBuyPriceOnInvoice")) {
                Integer SupplierBuyPriceOnInvoice = customer.getInteger("SupplierBuyPriceOnInvoice");
                if (SupplierBuyPriceOnInvoice != null)
                    parameters.add(DataSourceFactory.param(35, SupplierBuyPriceOnInvoice));
                else
                    parameters.add(DataSourceFactory.param(35, 0));
            } else {
                parameters.add(DataSourceFactory.param(35, 0));
            }
            if (customer.has("SupplierBuyValueOnInvoice")) {
                Integer supplierBuyValueOnInvoice = customer.getInteger("SupplierBuyValueOnInvoice");
                if (supplierBuyValueOnInvoice != null)
                    parameters.add(DataSourceFactory.param(36, supplierBuyValueOnInvoice));
                else
                    parameters.add(DataSourceFactory.param(36, 0));
            } else {
                parameters.add(DataSourceFactory.param(36, 0));
            }
            if (customer.has("SupplierComputeVatInAnyVatRate")) {
                Integer supplierComputeVatInAnyVatRate = customer.getInteger("SupplierComputeVatInAnyVatRate");
                if (supplierComputeVatInAnyVatRate != null)
                    parameters.add(DataSourceFactory.param(37, supplierComputeVatInAnyVatRate));
                else
                    parameters.add(DataSourceFactory.param(37, 0));
            } else {
                parameters.add(DataSourceFactory.param(37, 0));
            }
            // The last five positions use the helpers below: a missing ref gets an INTEGER marker,
            // a missing string becomes "", and a missing status becomes 0.
            addReferenceParam(customer, parameters, "MoverIdJD", 38, lookup);
            addStringParam(customer, parameters, "AcceptanceProposalDescJD", 39);
            addStringParam(customer, parameters, "ProposalDescJD", 40);
            addIntParam(customer, parameters, "ProposalStatusJD", 41);
            addStringParam(customer, parameters, "RefereeSurnameJD", 42);

            return parameters;
        } catch (JsonException e) {
            // The exception is printed, then rethrown unchanged, so writeCustomer's JsonException
            // handler wraps it.
            System.out.println(e);
            throw e;
        }

    }

    /**
     * Absent and null values both bind an empty string, never a marker, so these columns store ""
     * rather than no value.
     */
    private static void addStringParam(DataRecord record, ArrayList parameters, String fieldName, int index) {
        if (record.has(fieldName)) {
            String value = record.getString(fieldName);
            if (value != null) {
                parameters.add(DataSourceFactory.param(index, value));
            } else {
                parameters.add(DataSourceFactory.param(index, ""));
            }
        } else {
            parameters.add(DataSourceFactory.param(index, ""));
        }
    }

    /**
     * Absent and null values both bind 0.
     */
    private static void addIntParam(DataRecord record, ArrayList parameters, String fieldName, int index) {
        if (record.has(fieldName)) {
            Integer value = record.getInteger(fieldName);
            if (value != null) {
                parameters.add(DataSourceFactory.param(index, value));
            } else {
                parameters.add(DataSourceFactory.param(index, 0));
            }
        } else {
            parameters.add(DataSourceFactory.param(index, 0));
        }
    }

    /**
     * Null and empty refs bind an INTEGER marker; only a non-empty ref is resolved to a numeric id
     * through the lookup.
     */
    private static void addReferenceParam(DataRecord record, ArrayList parameters, String fieldName, int index,
            DictionaryLookup lookup) {
        if (record.has(fieldName)) {
            DocumentRef refValue = record.getRef(fieldName);
            if (refValue != null && !refValue.isEmpty()) {
                parameters.add(DataSourceFactory.param(index, lookup.idOf(refValue)));
            } else {
                parameters.add(DataSourceFactory.param(index, SqlType.INTEGER));
            }
        } else {
            parameters.add(DataSourceFactory.param(index, SqlType.INTEGER));
        }
    }

    /**
     * Also stamps LastUpdate, so setting the external id counts as a change to the customer.
     */
    private static String updateExternalIdSql() {
        return "UPDATE Customer SET  Externalid=? ,LastUpdate=Getdate() WHERE CustomerId=?";
    }

    /**
     * Six positions, in the order buildCardParams fills them; the database assigns CustomerCardId.
     */
    private static String insertCustomerCardSql() {
        return "INSERT INTO CustomerCard(IsActive,CardCode,ValidFrom,ValidUntil,CustomerId,IsSuspended) VALUES(?,?,?,?,?,?)";
    }

    /**
     * Takes the explicit CustomerCardId as position 7; writeCustomer uses it when an id-bearing
     * card is not found, prefixed with IDENTITY_INSERT if allowed.
     */
    private static String insertCustomerCardWithIdSql() {
        return "INSERT INTO CustomerCard(IsActive,CardCode,ValidFrom,ValidUntil,CustomerId,IsSuspended,CustomerCardId) VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * CustomerCardId in the WHERE clause is position 7, after the six values from buildCardParams.
     */
    private static String updateCustomerCardSql() {
        return "UPDATE CustomerCard SET IsActive=?,CardCode=?,ValidFrom=?,ValidUntil=?, CustomerId=?,IsSuspended=? where CustomerCardId=?";
    }

    /**
     * Copies the record's CustomerExtId into the ExternalId column. The customer id is resolved
     * through ProviderHolder.getProvider(), since the method takes no lookup parameter.
     * DbException and JsonException are rewrapped as ConfigException, which writeCustomer turns
     * back into DbException.
     */
    public static void addExternalId(DataRecord customer, DbConnection connection, boolean isLastQuery)
            throws ConfigException {
        try {
            ArrayList parameters = new ArrayList();
            parameters.add(DataSourceFactory.param(1, customer.getString("CustomerExtId")));
            parameters.add(DataSourceFactory.param(2, ProviderHolder.getProvider().idOf(customer.getRef("CustomerId"))));
            DataSourceFactory.execute(connection, updateExternalIdSql(), parameters, "", false);
        } catch (DbException e) {
            throw new ConfigException(
                    "Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId   - dodanie klientowi zewnetrzego identyfikatora "
                            + e.getMessage(),
                    e);
        } catch (JsonException e) {
            throw new ConfigException(
                    "Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId  - dodanie klientowi zewnetrzego identyfikatora "
                            + e.getMessage(),
                    e);
        } finally {
            if (isLastQuery)
                connection.close();
        }
    }

    /**
     * Both failure types are wrapped as DatabaseSyncException, the type writeCustomer's rollback
     * handler catches.
     */
    private static void beginTransaction(DbConnection connection) throws DatabaseSyncException {
        try {
            connection.begin();
        } catch (DbConnectionException e) {
            throw new DatabaseSyncException(e.getMessage(), e);
        } catch (DataAccessException e) {
            throw new DatabaseSyncException(e.getMessage(), e);
        }
    }

    /**
     * Prints any commit failure and returns normally.
     */
    private static void commitTransaction(DbConnection connection) {
        try {
            connection.commit();
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rollback errors are printed and swallowed, so the exception that triggered the rollback is
     * the one rethrown.
     */
    private static void rollbackTransaction(DbConnection connection) {
        try {
            connection.rollback();
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes shopId the customer's one active shop link. touchCustomerLastUpdate first deactivates
     * every CustomerShopJD row of the customer. The pair is then inserted if it is absent or
     * updated if it is present. A null or empty shopId stops after the deactivation and leaves no
     * active link. isLastQuery is not read, so the connection is never closed here.
     */
    public static void writeCustomerShop(DocumentRef customerId, DocumentRef shopId, DbConnection connection,
            DictionaryLookup lookup, boolean isLastQuery) throws DbException {
        touchCustomerLastUpdate(customerId, connection, lookup);
        if (shopId == null || shopId.isEmpty()) {
            // sklep usuniety czy cos
            return;
        }

        // Uses DbUtil named parameters (:CustomerId) rather than the positional parameters used
        // elsewhere in this class.
        String countSql = "SELECT COUNT(*) AS Ilosc FROM CustomerShopJD WHERE CustomerId=:CustomerId AND ShopId=:ShopId";
        ArrayList countParams = DbUtil.newParams();
        countParams.add(DbUtil.namedParam("CustomerId", lookup.idOf(customerId)));
        countParams.add(DbUtil.namedParam("ShopId", lookup.idOf(shopId)));
        DataRecord row = DbUtil.queryOne(connection, countSql, countParams, null, false);

        // Statements are generated for CustomerShopJD from SupplierKeyColumns. Element 0 is used
        // as the insert and element 4 as the update, and their named parameters must match those
        // bound below.
        String[] sql = QueryHelper.buildStatements(SupplierKeyColumns.getColumns(), "CustomerShopJD");
        // A missing row and a count of 0 both lead to the insert, which writes the link with
        // IsActive 1.
        if (row == null || row.getInteger("Ilosc").intValue() == 0) {
            String insertSql = sql[0];
            ArrayList insertParams = DbUtil.newParams();
            insertParams.add(DbUtil.namedParam("CustomerId", lookup.idOf(customerId)));
            insertParams.add(DbUtil.namedParam("ShopId", lookup.idOf(shopId)));
            insertParams.add(DbUtil.namedParam("IsActive", 1));
            DbUtil.execute(connection, insertSql, insertParams, "", false);

        } else {
            // The update binds only the two key values.
            String updateSql = sql[4];
            ArrayList updateParams = DbUtil.newParams();
            updateParams.add(DbUtil.namedParam("CustomerId", lookup.idOf(customerId)));
            updateParams.add(DbUtil.namedParam("ShopId", lookup.idOf(shopId)));
            DbUtil.execute(connection, updateSql, updateParams, "", false);
        }
    }

    /**
     * Besides stamping LastUpdate on Customer, it sets IsActive=0 on all of the customer's
     * CustomerShopJD rows, so calling it on its own also drops the active shop link.
     */
    public static void touchCustomerLastUpdate(DocumentRef customerId, DbConnection connection, DictionaryLookup lookup)
            throws DbException {
        String updateSql = "UPDATE Customer SET LastUpdate=getDate() WHERE CustomerId=:CustomerId";
        ArrayList updateParams = DbUtil.newParams();
        updateParams.add(DbUtil.namedParam("CustomerId",  lookup.idOf(customerId)));
        DbUtil.execute(connection, updateSql, updateParams, "", false);

        // Deactivates every shop link of the customer; writeCustomerShop relies on this to leave
        // at most the one link it writes next as active.
        updateSql = "UPDATE CustomerShopJD SET IsActive=0,LastUpdate=getDate() WHERE CustomerId=:CustomerId";
        updateParams = DbUtil.newParams();
        updateParams.add(DbUtil.namedParam("CustomerId",  lookup.idOf(customerId)));
        DbUtil.execute(connection, updateSql, updateParams, "", false);
    }
}
