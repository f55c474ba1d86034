/*
 * Describes a customer's output row and fills it from source records. defineColumns returns a
 * fresh ColumnMap that names each of the 51 output slots (0 to 50) with its JSON type. readRow
 * writes an Object array at those same slot numbers, finding each source value through the index
 * that its own ColumnMap argument gives for a source column name. Customer-level fields come only
 * from the first source record, while every record is scanned for card and category data, which
 * become nested JsonArray tables in slots 12 and 17. Identifiers pass through the DictionaryLookup
 * given to the constructor, and isDifferent compares two rows by customer id alone.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements RecordMapper so a caller can ask for the column layout, build rows from grouped
 * source records and compare two rows; the class keeps no per-row state between calls.
 */
class CustomerMapper
    implements RecordMapper
{
    /**
     * Shared by every readRow call for customer, card, category and payment-form identifiers; it
     * is set only by the constructor, so it must be non-null before readRow runs or the first
     * lookup throws a NullPointerException.
     */
    private DictionaryLookup converter = null;
    
    /**
     * The lookup passed here is used as given for the life of the mapper.
     */
    public CustomerMapper(DictionaryLookup converter)
    {
        this.converter = converter;
    }
    
    /**
     * The position in each ColumnDef is the slot readRow writes in its result array, so adding,
     * moving or retyping a column here means changing the matching readRow assignment too; the
     * returned map is built anew on each call.
     */
    @Override
    public ColumnMap defineColumns(ColumnMap names)
    {
        // pola struktury - utworzenie mapy z nazwami kol.
        ColumnMap map = DbValues.createColumnMap();
        // IDENTIFIER slots (0, 33, 34, 46, 50) are the ones readRow fills through the converter
        // rather than copying raw values.
        map.add("CustomerId", new ColumnDef(0, JsonType.IDENTIFIER));
        map.add("IsDeleted", new ColumnDef(1, JsonType.BOOLEAN));
        map.add("Name", new ColumnDef(2, JsonType.STRING));
        map.add("City", new ColumnDef(3, JsonType.STRING));
        map.add("ZIPCode", new ColumnDef(4, JsonType.STRING));
        map.add("Street", new ColumnDef(5, JsonType.STRING));
        map.add("House", new ColumnDef(6, JsonType.STRING));
        map.add("BankName", new ColumnDef(7, JsonType.STRING));
        map.add("BankAccount", new ColumnDef(8, JsonType.STRING));
        map.add("NIP", new ColumnDef(9, JsonType.STRING));
        map.add("PhoneNumber", new ColumnDef(10, JsonType.STRING));
        map.add("Email", new ColumnDef(11, JsonType.STRING));
        // TABLE slots 12 and 17 are filled with JsonArray objects whose elements are ResultMap
        // structures, one per card and one per distinct category.
        map.add("Cards", new ColumnDef(12, JsonType.TABLE));
        map.add("Creation", new ColumnDef(13, JsonType.DATE));
        map.add("LastUpdate", new ColumnDef(14, JsonType.DATE));
        map.add("DiscountLevel", new ColumnDef(15, JsonType.INTEGER));
        map.add("DiscountRate", new ColumnDef(16, JsonType.BIGDECIMAL));
        map.add("Categories", new ColumnDef(17, JsonType.TABLE));
        map.add("Producer", new ColumnDef(18, JsonType.BOOLEAN));
        map.add("Supplier", new ColumnDef(19, JsonType.BOOLEAN));
        map.add("Customer", new ColumnDef(20, JsonType.BOOLEAN));
        map.add("IsRetailCustomer", new ColumnDef(21, JsonType.BOOLEAN));
        map.add("ShortName", new ColumnDef(22, JsonType.STRING));
        map.add("ExternalId", new ColumnDef(23, JsonType.STRING));
        map.add("Code", new ColumnDef(24, JsonType.STRING));
        map.add("ProdArtCount", new ColumnDef(25, JsonType.INTEGER));
        map.add("Shop", new ColumnDef(26, JsonType.BOOLEAN));
        map.add("Desc1", new ColumnDef(27, JsonType.STRING));
        map.add("LoyaltyPoints", new ColumnDef(28, JsonType.INTEGER));
        map.add("Rebate", new ColumnDef(29, JsonType.BIGDECIMAL));
        map.add("BirthDate", new ColumnDef(30, JsonType.DATE));
        map.add("ReceiverRebate", new ColumnDef(31, JsonType.BIGDECIMAL));
        map.add("SupplierRebate", new ColumnDef(32, JsonType.BIGDECIMAL));
        map.add("ReceiverPaymentFormId", new ColumnDef(33, JsonType.IDENTIFIER));
        map.add("SupplierPaymentFormId", new ColumnDef(34, JsonType.IDENTIFIER));
        map.add("ReceiverPaymentTime", new ColumnDef(35, JsonType.INTEGER));
        map.add("SupplierPaymentTime", new ColumnDef(36, JsonType.INTEGER));
        map.add("ReceiverMaxPaymentTimeLimit", new ColumnDef(37, JsonType.INTEGER));
        map.add("ReceiverMaxTradeCredit", new ColumnDef(38, JsonType.BIGDECIMAL));
        map.add("ReceiverDefaultTradeLevel", new ColumnDef(39, JsonType.INTEGER));
        map.add("SupplierDeliveryTime", new ColumnDef(40, JsonType.INTEGER));
        map.add("SupplierFullBlockade", new ColumnDef(41, JsonType.BOOLEAN));
        map.add("SupplierBuyPriceOnInvoice", new ColumnDef(42, JsonType.INTEGER));
        map.add("SupplierBuyValueOnInvoice", new ColumnDef(43, JsonType.INTEGER));
        map.add("SupplierComputeVatInAnyVatRate", new ColumnDef(44, JsonType.INTEGER));
        map.add("AcceptanceProposalDescJD", new ColumnDef(45, JsonType.STRING));
        map.add("MoverIdJD", new ColumnDef(46, JsonType.IDENTIFIER));
        map.add("ProposalDescJD", new ColumnDef(47, JsonType.STRING));
        map.add("ProposalStatusJD", new ColumnDef(48, JsonType.INTEGER));
        map.add("RefereeSurnameJD", new ColumnDef(49, JsonType.STRING));
        map.add("ShopIdJD", new ColumnDef(50, JsonType.IDENTIFIER));
        return map;
    }
    
    /**
     * Needs a non-empty records list whose elements are Object arrays, plus a ColumnMap with an
     * entry for every source column name read here; record 0 supplies all single-valued customer
     * fields, and all records are read only for card and category columns.
     */
    @Override
    public Object[] readRow(ColumnMap map, ArrayList records)
    {
        // wynikowa tabela
        Object row_set[] = new Object[51];
        MoneyFormat money = Money.defaultFormat;
        
        // customer id
        row_set[0] = this.converter.lookup(
            DbValues.toId(((Object[])records.get(0))[map.get("CustomerId").getIndex()]
            ));
        
        // lock
        row_set[1] = ((Integer)((Object[])records.get(0))[map.get("IsActive").getIndex()]) == 1
               ? new Boolean(false) : new Boolean(true);
        
        // Name
        row_set[2] = (((Object[])records.get(0))[map.get("Name").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("Name").getIndex()].toString() : "";
            
        // Street
        row_set[5] = (((Object[])records.get(0))[map.get("Street").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("Street").getIndex()].toString() : "";
            
        // ZIPCode
        row_set[4] = (((Object[])records.get(0))[map.get("PostalCode").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("PostalCode").getIndex()].toString() : "";
        
        // City
        row_set[3] = (((Object[])records.get(0))[map.get("Town").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("Town").getIndex()].toString() : "";
            
        // House
        row_set[6] = (((Object[])records.get(0))[map.get("House").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("House").getIndex()].toString() : "";            
            
        // BankName
        row_set[7] = (((Object[])records.get(0))[map.get("BankName").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("BankName").getIndex()].toString() : "";
            
        // BankAccount
        row_set[8] = (((Object[])records.get(0))[map.get("BankAccount").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("BankAccount").getIndex()].toString() : "";
            
        //NIP
        row_set[9] = (((Object[])records.get(0))[map.get("Nip").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("Nip").getIndex()].toString() : "";

        // PhoneNumber
        row_set[10] = (((Object[])records.get(0))[map.get("Phone").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("Phone").getIndex()].toString() : "";
            
        // Email
        row_set[11] = (((Object[])records.get(0))[map.get("Email").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("Email").getIndex()].toString() : "";

        // Cards
        JsonArray cards_array = new JsonArray(JsonType.STRUCT);
        
        // Categories
        JsonArray categories_array = new JsonArray(JsonType.STRUCT);
        
        // mapa kategorii
        Map<String, ResultMap> map_categories = new HashMap<String, ResultMap>();
        // Each source record can contribute at most one category entry and at most one card entry;
        // a record with neither is skipped without error.
        for(int i = 0; i < records.size(); i++)
        { 
            // karta pamieci rekordu
            ResultMap record_perm = new ResultMap();
            // Both maps are created anew for every record, so no values carry over from the
            // previous record.
            ResultMap category_perm = new ResultMap();
            // A category entry is built only when both the category id and the category value id
            // are present in this record; if either is null, the record adds no category.
            if ((((Object[])records.get(i))[map.get("categoryId").getIndex()] != null 
                    && ((Object[])records.get(i))[map.get("categoryValueId").getIndex()] != null))
            {
                // kat + kat val
                category_perm.put("CatVal", this.converter.lookupValue(
                        DbValues.toId(((Object[])records.get(i))[map.get("CategoryValueId").getIndex()]),
                        DbValues.toId(((Object[])records.get(i))[map.get("CategoryId").getIndex()])));
                
                // Cat holds the converted category id next to CatVal. The entry is then stored
                // under a string key made from the CatVal text repeated, so if two records give
                // CatVal "A", both use key "AA" and the later one replaces the earlier.
                category_perm.put("Cat", this.converter.lookup(
                    DbValues.toId(((Object[])records.get(i))[map.get("categoryId").getIndex()])));
                
                // dodanie pozycji do mapy
                map_categories.put(
                    category_perm.get("CatVal").toString()
                                + category_perm.get("CatVal").toString(), category_perm);
            }

            
            // czy nalezy mapowac rekord?
            if (((Object[])records.get(i))[map.get("CustomerCardId").getIndex()] != null)
            {
                // card id conversion
                record_perm.put("CustomerCardId", this.converter.lookup(
                        DbValues.toId(((Object[])records.get(i))[map.get("CustomerCardId").getIndex()]
                        )));
                
                // is deleted
                if (((Object[])records.get(i))[map.get("CardIsActive").getIndex()] != null)
                {
                    // The CardIsActive text is parsed and reduced to an int. Zero marks the card
                    // deleted (true) and any other value leaves it live (false), so "0" gives
                    // IsDeleted true.
                    record_perm.put(
                        "IsDeleted", (boolean)(Money.parse(((Object[])records.get(i))[map.get("CardIsActive").getIndex()].toString()).intValue() == 0
                            ? new Boolean(true) : new Boolean(false)));
                            //it is deleted if not active
                }
                else
                {
                    // A card with no CardIsActive value is treated as deleted.
                    record_perm.put("IsDeleted", (boolean)true /*delete*/);
                }
                
                // customer id 
                record_perm.put("CustomerId", this.converter.lookup( 
                        DbValues.toId(((Object[])records.get(i))[map.get("CustomerId").getIndex()]
                        )));

                // card Code
                record_perm.put("CardCode", 
                    (((Object[])records.get(i))[map.get("CardCode").getIndex()] != null) 
                        ? ((Object[])records.get(i))[map.get("CardCode").getIndex()].toString()
                        : "");
            
                // validFrom
                if (((Object[])records.get(i))[map.get("ValidFrom").getIndex()] != null)
                {
                    //date
                    record_perm.put("ValidFrom",
                      (Date)((Object[])records.get(i))[map.get("ValidFrom").getIndex()]);
                }
                else
                {
                    // today
                    record_perm.put("ValidFrom", new Date());
                }
                
                // validUntil
                if (((Object[])records.get(i))[map.get("ValidUntil").getIndex()] != null)
                {
                    //date
                    record_perm.put("Date",
                      (Date)((Object[])records.get(i))[map.get("ValidUntil").getIndex()]);
                }
                else
                {
                    // today
                    record_perm.put("Date", new Date());
                }
            
                //Lock
                record_perm.put("Lock", (boolean)(((Integer)((Object[])records.get(i))[map.get("IsSuspended").getIndex()]) == 1
                    ? new Boolean(true) : new Boolean(false)));

                // dodanie rekordu
                cards_array.add(record_perm);
            }
        }
        
        //kategorie
        for (Object key : map_categories.keySet())
        {
            // HashMap iteration decides the order here, so categories may not follow the order of
            // the source records, and each distinct key appears only once.
            categories_array.add(map_categories.get(key));
        }
        
        // Categories
        row_set[17] = categories_array;
        // Cards keep the order of the source records, since each was appended while scanning.
        row_set[12] = cards_array;
        
        // Creation
        row_set[13] = (Date)((Object[])records.get(0))[map.get("Creation").getIndex()];
        
        // LastUpdate
        row_set[14] = (Date)((Object[])records.get(0))[map.get("LastUpdate").getIndex()];
        
        // DiscountLevel
        row_set[15] = (Integer)((Object[])records.get(0))[map.get("LevelNumber").getIndex()];
        
        // DiscountRate
        row_set[16] = (BigDecimal)((Object[])records.get(0))[map.get("DiscountRate").getIndex()];
            // A missing discount rate becomes zero, so slot 16 is never null.
            if (row_set[16] == null)
                row_set[16] = new BigDecimal(0);
        
        // Producer, Suplier, Customer
        row_set[18] = (((Integer)((Object[])records.get(0))[map.get("Producer").getIndex()]) == 1)
            ? true : false;
        // Producer, Supplier, Customer and IsRetailCustomer are cast to Integer and unboxed with
        // no null check, so these source columns must hold non-null integers, or a
        // NullPointerException is thrown. Only the value 1 maps to true; Shop below maps null to
        // false instead.
        row_set[19] = (((Integer)((Object[])records.get(0))[map.get("Supplier").getIndex()]) == 1)
            ? true : false;
        // For example, a Customer value of 2 gives false, just like 0.
        row_set[20] = (((Integer)((Object[])records.get(0))[map.get("Customer").getIndex()]) == 1)
            ? true : false;
            
        // IsRetailCustomer
        row_set[21] = ((Integer)((Object[])records.get(0))[map.get("IsRetailCustomer").getIndex()]) == 1 ? true : false;
        
        // ShortName
        row_set[22] = (((Object[])records.get(0))[map.get("ShortName").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("ShortName").getIndex()].toString() : "";

        // ExternalId
        row_set[23] = (((Object[])records.get(0))[map.get("ExternalId").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("ExternalId").getIndex()].toString() : "";
            
        // Code
        row_set[24] = (((Object[])records.get(0))[map.get("Code").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("Code").getIndex()].toString() : "";
            
        // ProdArtCount
        row_set[25] = (Integer)((Object[])records.get(0))[map.get("ProdArtCount").getIndex()];
            
        // Shop
        row_set[26] = (((Object[])records.get(0))[map.get("Shop").getIndex()] != null) ?
            (((Integer)((Object[])records.get(0))[map.get("Shop").getIndex()]) == 1 
                ? true : false) : false;

        // Comment
        row_set[27] = (((Object[])records.get(0))[map.get("Desc1").getIndex()] != null)
            ? ((Object[])records.get(0))[map.get("Desc1").getIndex()].toString() : "";
            
        // LoyaltyPoints
        row_set[28] = (Integer)((Object[])records.get(0))[map.get("LoyaltyPoints").getIndex()];
            // Missing loyalty points default to the integer 0, which is autoboxed into the Object
            // slot.
            if (row_set[28] == null)
                row_set[28] = 0;
                
        // Rebate
        row_set[29] = (BigDecimal)((Object[])records.get(0))[map.get("Rebate").getIndex()];
            // Missing rebate becomes BigDecimal.ZERO, which matches the BIGDECIMAL type declared
            // for slot 29.
            if (row_set[29] == null)
                row_set[29] = BigDecimal.ZERO;
                
        // BirthDate
        row_set[30] = (Date)((Object[])records.get(0))[map.get("BirthDate").getIndex()];
            // A missing birth date is replaced by the default date from the shared DateUtils
            // instance, so slot 30 always holds a date.
            if (row_set[30] == null)
                row_set[30] = DateUtils.getInstance().getDefaultDate();
                
        // ReceiverRebate
        QueryHelper.copyValue(row_set, records, 31, "ReceiverRebate", SqlType.NUMBER, map);
        
        // SupplierRebate
        QueryHelper.copyValue(row_set, records, 32, "SupplierRebate", SqlType.NUMBER, map);

        // ReceiverPaymentForm
        QueryHelper.copyIdentifier(row_set, records, 33, "ReceiverPaymentFormId", map, this.converter);
        
        // SupplierPaymentForm
        QueryHelper.copyIdentifier(row_set, records, 34, "SupplierPaymentFormId", map, this.converter);
        
        // ReceiverPaymentTime
        QueryHelper.copyValue(row_set, records, 35, "ReceiverPaymentTime", SqlType.INTEGER, map);
        
        // SuppliersPaymentTime
        QueryHelper.copyValue(row_set, records, 36, "SupplierPaymentTime", SqlType.INTEGER, map);
        
        // ReceiverMaxPaymentTimeLimit
        QueryHelper.copyValue(row_set, records, 37, "ReceiverMaxPaymentTimeLimit", SqlType.INTEGER, map);
        
        // ReceiverMaxTradeCredit
        QueryHelper.copyValue(row_set, records, 38, "ReceiverMaxTradeCredit", SqlType.NUMBER, map);
        
        // DefaultTradeLevel
        QueryHelper.copyValue(row_set, records, 39, "ReceiverDefaultTradeLevel", SqlType.INTEGER, map);
        
        // SupplierDeliveryTime
        QueryHelper.copyValue(row_set, records, 40, "SupplierDeliveryTime", SqlType.INTEGER, map);
        
        // SupplierFullBlockade
        QueryHelper.copyValue(row_set, records, 41, "SupplierFullBlockade", SqlType.BOOLEAN, map);
        
        // SupplierBuyPriceOnInvoice
        QueryHelper.copyValue(row_set, records, 42, "SupplierBuyPriceOnInvoice", SqlType.INTEGER, map);
        
        // SupplierBuyValueOnInvoice
        QueryHelper.copyValue(row_set, records, 43, "SupplierBuyValueOnInvoice", SqlType.INTEGER, map);

        // SupplierComputeVatInAnyVatRate
        QueryHelper.copyValue(row_set, records, 44, "SupplierComputeVatInAnyVatRate", SqlType.INTEGER, map);
        
        // AcceptanceProposalDescJD
        QueryHelper.copyValue(row_set, records, 45, "AcceptanceProposalDescJD", SqlType.STRING, map);
        
        // MoverIdJD
        QueryHelper.copyIdentifier(row_set, records, 46, "MoverIdJD", map, this.converter);
        
        // ProposalDescJD
        QueryHelper.copyValue(row_set, records, 47, "ProposalDescJD", SqlType.STRING, map);
        
        // ProposalStatusJD
        QueryHelper.copyValue(row_set, records, 48, "ProposalStatusJD", SqlType.INTEGER, map);
        
        // RefereeSurnameJD
        QueryHelper.copyValue(row_set, records, 49, "RefereeSurnameJD", SqlType.STRING, map);
        
        // wynikowy uuid sklepu
        // ShopId
        QueryHelper.copyIdentifier(row_set, records, 50, "ShopId", map, this.converter);

        // Slots 31 to 50 were filled by QueryHelper calls, each given the target slot, the source
        // column name and either an SqlType for plain values or the converter for identifiers. The
        // array has exactly 51 entries, matching positions 0 to 50 in defineColumns.
        return row_set;
    }
    
    /**
     * Gives true only when the customer id values taken from the two rows differ under the !=
     * operator on the results of DbValues.toValue; every other column is ignored, so two rows with
     * the same id count as the same.
     */
    @Override
    public boolean isDifferent(ColumnMap map, Object[] old_record, Object[] new_record)
    {
        // The id position comes from the given map, so both rows must use the layout that map
        // describes.
        ColumnIndex primary_key = map.get("CustomerId");
        if (DbValues.toValue(old_record[primary_key.getIndex()])
            != DbValues.toValue(new_record[primary_key.getIndex()]))
            return true;
        
            // Reached only when both ids compare equal.
            return false;
    }
}
