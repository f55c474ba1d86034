/*
 * Reads and writes ShopGroup rows through DbUtil using named SQL parameters, together with each
 * group's price-change settings held by PriceChangeSettings. Private builders return SQL text, and
 * buildShopGroupParams turns a DataRecord into the parameter list those statements share.
 * readShopGroupByExternalId loads one group and merges its price changes into the returned record.
 * writeShopGroup opens a transaction, chooses insert or update from whether ShopGroupId is empty
 * and from the SyncMode, saves the price changes, then commits; a JsonException, DbException or
 * commit failure rolls back instead. Both public methods close the connection at the end only when
 * bCloseConnection is true.
 */
package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.pos72db.SyncMode;

/**
 * All members are static and there is no shared state, so every call works only on the
 * DbConnection it is given and on the transaction open on it.
 */
public class ShopGroupDbLib {
	
	/**
	 * Base SELECT returning every ShopGroup column; the trailing space lets callers append a WHERE
	 * clause directly.
	 */
	private static String selectShopGroupSql()
  {
    String oSQL = new String();
    oSQL = "SELECT  ShopGroup.* FROM ShopGroup ";
    return oSQL;
  }

  /**
   * Adds a filter on ExternalId bound by the named parameter dExternalId, which
   * readShopGroupByExternalId supplies through DbUtil.stringParams.
   */
  private static String selectShopGroupByExternalIdSql()
  {
    String oSQL = new String();
    oSQL = selectShopGroupSql() + " WHERE ExternalId = :dExternalId ";
    return oSQL;
  }
  
  /**
   * Insert used when the database assigns the key. Creation and LastUpdate both come from the
   * server's getDate(), so no Creation or LastUpdate parameter is needed. The column list and the
   * VALUES list match by position, so any new column must be added at the same place in both
   * lists, and a matching parameter must be added in buildShopGroupParams.
   */
  private static String insertShopGroupSql()
  {
    String oSQL = new String();
    oSQL = "INSERT INTO ShopGroup(IsActive,Name,ExternalId,IsCentralStore,Creation,LastUpdate,AllowSupplierAddOnShop,AllowReceiverAddOnShop,AllowProducerAddOnShop,AllowOrdinaryClientAddOnShop,AllowShopInChainAddOnShop,AllowSupplierEditOnShop,AllowReceiverEditOnShop,AllowProducerEditOnShop,AllowOrdinaryClientEditOnShop,AllowShopInChainEditOnShop,AllowProductWithStandardBarcodeAddOnShop,AllowProductWithOwnBarcodeAddOnShop,AllowProductWithWeightBarcodeAddOnShop,AllowProductWithStandardBarcodeEditOnShop,AllowProductWithOwnBarcodeEditOnShop,AllowProductWithWeightBarcodeEditOnShop,AllowProductWithStandardBarcodeEditSellPriceOnShop,ProductWithStandardBarcodeSellPriceMaxPercent,AllowProductWithOwnBarcodeEditSellPriceOnShop,ProductWithOwnBarcodeSellPriceMaxPercent,AllowProductWithWeightBarcodeEditSellPriceOnShop,ProductWithWeightBarcodeSellPriceMaxPercent,AllowProductWithStandardBarcodeEditBuyPriceOnShop,ProductWithStandardBarcodeBuyPriceMaxPercent,AllowProductWithOwnBarcodeEditBuyPriceOnShop,ProductWithOwnBarcodeBuyPriceMaxPercent,AllowProductWithWeightBarcodeEditBuyPriceOnShop,ProductWithWeightBarcodeBuyPriceMaxPercent,PricePolicyOnShopSellPrice,PricePolicyOnShopBuyPrice,PricePolicyOnShopBuyPriceMaxPercent,PricePolicyOnShopBuyContract,PricePolicyOnShopBuyContractMaxPercent,ProductsWithStandardBarcodeCentralImportMode,ProductsWithOwnBarcodeCentralImportMode,ProductsWithWeightBarcodeCentralImportMode,ProductsWithStandardBarcodeShopImportMode,ProductsWithOwnBarcodeShopImportMode,ProductsWithWeightBarcodeShopImportMode,AllowSupplierImportCentral,AllowReceiverImportCentral,AllowProducerImportCentral,AllowOrdinaryClientImportCentral,AllowShopInChainImportCentral,AllowSupplierImportShop,AllowReceiverImportShop,AllowProducerImportShop,AllowOrdinaryClientImportShop,AllowShopInChainImportShop,CreateVatRateChangeDocument,VatRateChangeDate) VALUES(:IsActive,:Name,:ExternalId,:IsCentralStore,getDate(),getDate(),:AllowSupplierAddOnShop,:AllowReceiverAddOnShop,:AllowProducerAddOnShop,:AllowOrdinaryClientAddOnShop,:AllowShopInChainAddOnShop,:AllowSupplierEditOnShop,:AllowReceiverEditOnShop,:AllowProducerEditOnShop,:AllowOrdinaryClientEditOnShop,:AllowShopInChainEditOnShop,:AllowProductWithStandardBarcodeAddOnShop,:AllowProductWithOwnBarcodeAddOnShop,:AllowProductWithWeightBarcodeAddOnShop,:AllowProductWithStandardBarcodeEditOnShop,:AllowProductWithOwnBarcodeEditOnShop,:AllowProductWithWeightBarcodeEditOnShop,:AllowProductWithStandardBarcodeEditSellPriceOnShop,:ProductWithStandardBarcodeSellPriceMaxPercent,:AllowProductWithOwnBarcodeEditSellPriceOnShop,:ProductWithOwnBarcodeSellPriceMaxPercent,:AllowProductWithWeightBarcodeEditSellPriceOnShop,:ProductWithWeightBarcodeSellPriceMaxPercent,:AllowProductWithStandardBarcodeEditBuyPriceOnShop,:ProductWithStandardBarcodeBuyPriceMaxPercent,:AllowProductWithOwnBarcodeEditBuyPriceOnShop,:ProductWithOwnBarcodeBuyPriceMaxPercent,:AllowProductWithWeightBarcodeEditBuyPriceOnShop,:ProductWithWeightBarcodeBuyPriceMaxPercent,:PricePolicyOnShopSellPrice,:PricePolicyOnShopBuyPrice,:PricePolicyOnShopBuyPriceMaxPercent,:PricePolicyOnShopBuyContract,:PricePolicyOnShopBuyContractMaxPercent,:ProductsWithStandardBarcodeCentralImportMode,:ProductsWithOwnBarcodeCentralImportMode,:ProductsWithWeightBarcodeCentralImportMode,:ProductsWithStandardBarcodeShopImportMode,:ProductsWithOwnBarcodeShopImportMode,:ProductsWithWeightBarcodeShopImportMode,:AllowSupplierImportCentral,:AllowReceiverImportCentral,:AllowProducerImportCentral,:AllowOrdinaryClientImportCentral,:AllowShopInChainImportCentral,:AllowSupplierImportShop,:AllowReceiverImportShop,:AllowProducerImportShop,:AllowOrdinaryClientImportShop,:AllowShopInChainImportShop,:CreateVatRateChangeDocument,:VatRateChangeDate)";
    return oSQL;
  }

  /**
   * Same insert as insertShopGroupSql, except that Creation is bound from the :Creation parameter
   * instead of getDate(). writeShopGroup adds that parameter before it uses this text, so a
   * synchronized row keeps its creation time from the source.
   */
  private static String insertShopGroupWithCreationSql()
  {
    String oSQL = new String();
    oSQL = "INSERT INTO ShopGroup(IsActive,Name,ExternalId,IsCentralStore,Creation,LastUpdate,AllowSupplierAddOnShop,AllowReceiverAddOnShop,AllowProducerAddOnShop,AllowOrdinaryClientAddOnShop,AllowShopInChainAddOnShop,AllowSupplierEditOnShop,AllowReceiverEditOnShop,AllowProducerEditOnShop,AllowOrdinaryClientEditOnShop,AllowShopInChainEditOnShop,AllowProductWithStandardBarcodeAddOnShop,AllowProductWithOwnBarcodeAddOnShop,AllowProductWithWeightBarcodeAddOnShop,AllowProductWithStandardBarcodeEditOnShop,AllowProductWithOwnBarcodeEditOnShop,AllowProductWithWeightBarcodeEditOnShop,AllowProductWithStandardBarcodeEditSellPriceOnShop,ProductWithStandardBarcodeSellPriceMaxPercent,AllowProductWithOwnBarcodeEditSellPriceOnShop,ProductWithOwnBarcodeSellPriceMaxPercent,AllowProductWithWeightBarcodeEditSellPriceOnShop,ProductWithWeightBarcodeSellPriceMaxPercent,AllowProductWithStandardBarcodeEditBuyPriceOnShop,ProductWithStandardBarcodeBuyPriceMaxPercent,AllowProductWithOwnBarcodeEditBuyPriceOnShop,ProductWithOwnBarcodeBuyPriceMaxPercent,AllowProductWithWeightBarcodeEditBuyPriceOnShop,ProductWithWeightBarcodeBuyPriceMaxPercent,PricePolicyOnShopSellPrice,PricePolicyOnShopBuyPrice,PricePolicyOnShopBuyPriceMaxPercent,PricePolicyOnShopBuyContract,PricePolicyOnShopBuyContractMaxPercent,ProductsWithStandardBarcodeCentralImportMode,ProductsWithOwnBarcodeCentralImportMode,ProductsWithWeightBarcodeCentralImportMode,ProductsWithStandardBarcodeShopImportMode,ProductsWithOwnBarcodeShopImportMode,ProductsWithWeightBarcodeShopImportMode,AllowSupplierImportCentral,AllowReceiverImportCentral,AllowProducerImportCentral,AllowOrdinaryClientImportCentral,AllowShopInChainImportCentral,AllowSupplierImportShop,AllowReceiverImportShop,AllowProducerImportShop,AllowOrdinaryClientImportShop,AllowShopInChainImportShop,CreateVatRateChangeDocument,VatRateChangeDate) VALUES(:IsActive,:Name,:ExternalId,:IsCentralStore,:Creation,getDate(),:AllowSupplierAddOnShop,:AllowReceiverAddOnShop,:AllowProducerAddOnShop,:AllowOrdinaryClientAddOnShop,:AllowShopInChainAddOnShop,:AllowSupplierEditOnShop,:AllowReceiverEditOnShop,:AllowProducerEditOnShop,:AllowOrdinaryClientEditOnShop,:AllowShopInChainEditOnShop,:AllowProductWithStandardBarcodeAddOnShop,:AllowProductWithOwnBarcodeAddOnShop,:AllowProductWithWeightBarcodeAddOnShop,:AllowProductWithStandardBarcodeEditOnShop,:AllowProductWithOwnBarcodeEditOnShop,:AllowProductWithWeightBarcodeEditOnShop,:AllowProductWithStandardBarcodeEditSellPriceOnShop,:ProductWithStandardBarcodeSellPriceMaxPercent,:AllowProductWithOwnBarcodeEditSellPriceOnShop,:ProductWithOwnBarcodeSellPriceMaxPercent,:AllowProductWithWeightBarcodeEditSellPriceOnShop,:ProductWithWeightBarcodeSellPriceMaxPercent,:AllowProductWithStandardBarcodeEditBuyPriceOnShop,:ProductWithStandardBarcodeBuyPriceMaxPercent,:AllowProductWithOwnBarcodeEditBuyPriceOnShop,:ProductWithOwnBarcodeBuyPriceMaxPercent,:AllowProductWithWeightBarcodeEditBuyPriceOnShop,:ProductWithWeightBarcodeBuyPriceMaxPercent,:PricePolicyOnShopSellPrice,:PricePolicyOnShopBuyPrice,:PricePolicyOnShopBuyPriceMaxPercent,:PricePolicyOnShopBuyContract,:PricePolicyOnShopBuyContractMaxPercent,:ProductsWithStandardBarcodeCentralImportMode,:ProductsWithOwnBarcodeCentralImportMode,:ProductsWithWeightBarcodeCentralImportMode,:ProductsWithStandardBarcodeShopImportMode,:ProductsWithOwnBarcodeShopImportMode,:ProductsWithWeightBarcodeShopImportMode,:AllowSupplierImportCentral,:AllowReceiverImportCentral,:AllowProducerImportCentral,:AllowOrdinaryClientImportCentral,:AllowShopInChainImportCentral,:AllowSupplierImportShop,:AllowReceiverImportShop,:AllowProducerImportShop,:AllowOrdinaryClientImportShop,:AllowShopInChainImportShop,:CreateVatRateChangeDocument,:VatRateChangeDate)";
    return oSQL;
  }

  /**
   * Insert that also writes an explicit GroupId, for rows whose key already exists elsewhere. The
   * VALUES text is split so that LastUpdate can be chosen: with bWithLastUpdate false the values
   * read ":Creation,getDate(),:GroupId,...", and with true they read
   * ":Creation,:LastUpdate,:GroupId,...", which then needs a LastUpdate parameter.
   */
  private static String insertShopGroupWithGroupIdSql(boolean bWithLastUpdate)
  {
    String oSQL;
    oSQL = "INSERT INTO ShopGroup(IsActive,Name,ExternalId,IsCentralStore,Creation,LastUpdate,GroupId,AllowSupplierAddOnShop,AllowReceiverAddOnShop,AllowProducerAddOnShop,AllowOrdinaryClientAddOnShop,AllowShopInChainAddOnShop,AllowSupplierEditOnShop,AllowReceiverEditOnShop,AllowProducerEditOnShop,AllowOrdinaryClientEditOnShop,AllowShopInChainEditOnShop,AllowProductWithStandardBarcodeAddOnShop,AllowProductWithOwnBarcodeAddOnShop,AllowProductWithWeightBarcodeAddOnShop,AllowProductWithStandardBarcodeEditOnShop,AllowProductWithOwnBarcodeEditOnShop,AllowProductWithWeightBarcodeEditOnShop,AllowProductWithStandardBarcodeEditSellPriceOnShop,ProductWithStandardBarcodeSellPriceMaxPercent,AllowProductWithOwnBarcodeEditSellPriceOnShop,ProductWithOwnBarcodeSellPriceMaxPercent,AllowProductWithWeightBarcodeEditSellPriceOnShop,ProductWithWeightBarcodeSellPriceMaxPercent,AllowProductWithStandardBarcodeEditBuyPriceOnShop,ProductWithStandardBarcodeBuyPriceMaxPercent,AllowProductWithOwnBarcodeEditBuyPriceOnShop,ProductWithOwnBarcodeBuyPriceMaxPercent,AllowProductWithWeightBarcodeEditBuyPriceOnShop,ProductWithWeightBarcodeBuyPriceMaxPercent,PricePolicyOnShopSellPrice,PricePolicyOnShopBuyPrice,PricePolicyOnShopBuyPriceMaxPercent,PricePolicyOnShopBuyContract,PricePolicyOnShopBuyContractMaxPercent,ProductsWithStandardBarcodeCentralImportMode,ProductsWithOwnBarcodeCentralImportMode,ProductsWithWeightBarcodeCentralImportMode,ProductsWithStandardBarcodeShopImportMode,ProductsWithOwnBarcodeShopImportMode,ProductsWithWeightBarcodeShopImportMode,AllowSupplierImportCentral,AllowReceiverImportCentral,AllowProducerImportCentral,AllowOrdinaryClientImportCentral,AllowShopInChainImportCentral,AllowSupplierImportShop,AllowReceiverImportShop,AllowProducerImportShop,AllowOrdinaryClientImportShop,AllowShopInChainImportShop,CreateVatRateChangeDocument,VatRateChangeDate) VALUES(:IsActive,:Name,:ExternalId,:IsCentralStore,:Creation";
    // This choice must agree with whether the caller added a LastUpdate parameter; writeShopGroup
    // passes true only in REGENERATEDATABASE mode, where it adds one.
    if (bWithLastUpdate)
      oSQL += ",:LastUpdate";
    else
      oSQL += ",getDate()";
    oSQL += ",:GroupId,:AllowSupplierAddOnShop,:AllowReceiverAddOnShop,:AllowProducerAddOnShop,:AllowOrdinaryClientAddOnShop,:AllowShopInChainAddOnShop,:AllowSupplierEditOnShop,:AllowReceiverEditOnShop,:AllowProducerEditOnShop,:AllowOrdinaryClientEditOnShop,:AllowShopInChainEditOnShop,:AllowProductWithStandardBarcodeAddOnShop,:AllowProductWithOwnBarcodeAddOnShop,:AllowProductWithWeightBarcodeAddOnShop,:AllowProductWithStandardBarcodeEditOnShop,:AllowProductWithOwnBarcodeEditOnShop,:AllowProductWithWeightBarcodeEditOnShop,:AllowProductWithStandardBarcodeEditSellPriceOnShop,:ProductWithStandardBarcodeSellPriceMaxPercent,:AllowProductWithOwnBarcodeEditSellPriceOnShop,:ProductWithOwnBarcodeSellPriceMaxPercent,:AllowProductWithWeightBarcodeEditSellPriceOnShop,:ProductWithWeightBarcodeSellPriceMaxPercent,:AllowProductWithStandardBarcodeEditBuyPriceOnShop,:ProductWithStandardBarcodeBuyPriceMaxPercent,:AllowProductWithOwnBarcodeEditBuyPriceOnShop,:ProductWithOwnBarcodeBuyPriceMaxPercent,:AllowProductWithWeightBarcodeEditBuyPriceOnShop,:ProductWithWeightBarcodeBuyPriceMaxPercent,:PricePolicyOnShopSellPrice,:PricePolicyOnShopBuyPrice,:PricePolicyOnShopBuyPriceMaxPercent,:PricePolicyOnShopBuyContract,:PricePolicyOnShopBuyContractMaxPercent,:ProductsWithStandardBarcodeCentralImportMode,:ProductsWithOwnBarcodeCentralImportMode,:ProductsWithWeightBarcodeCentralImportMode,:ProductsWithStandardBarcodeShopImportMode,:ProductsWithOwnBarcodeShopImportMode,:ProductsWithWeightBarcodeShopImportMode,:AllowSupplierImportCentral,:AllowReceiverImportCentral,:AllowProducerImportCentral,:AllowOrdinaryClientImportCentral,:AllowShopInChainImportCentral,:AllowSupplierImportShop,:AllowReceiverImportShop,:AllowProducerImportShop,:AllowOrdinaryClientImportShop,:AllowShopInChainImportShop,:CreateVatRateChangeDocument,:VatRateChangeDate)";

    return oSQL;
  }

  /**
   * SET clause shared by both update statements. It has no WHERE clause and does not touch
   * Creation or LastUpdate. Because it ends after an assignment, callers append further
   * assignments starting with a comma and then the WHERE GroupId filter.
   */
  private static String updateShopGroupSql()
  {
    String oSQL = new String();
    oSQL = "UPDATE ShopGroup SET IsActive=:IsActive,Name=:Name,ExternalId=:ExternalId,IsCentralStore=:IsCentralStore, AllowSupplierAddOnShop=:AllowSupplierAddOnShop, AllowReceiverAddOnShop=:AllowReceiverAddOnShop, AllowProducerAddOnShop=:AllowProducerAddOnShop, AllowOrdinaryClientAddOnShop=:AllowOrdinaryClientAddOnShop, AllowShopInChainAddOnShop=:AllowShopInChainAddOnShop,AllowSupplierEditOnShop=:AllowSupplierEditOnShop, AllowReceiverEditOnShop=:AllowReceiverEditOnShop, AllowProducerEditOnShop=:AllowProducerEditOnShop, AllowOrdinaryClientEditOnShop=:AllowOrdinaryClientEditOnShop, AllowShopInChainEditOnShop=:AllowShopInChainEditOnShop, AllowProductWithStandardBarcodeAddOnShop=:AllowProductWithStandardBarcodeAddOnShop, AllowProductWithOwnBarcodeAddOnShop=:AllowProductWithOwnBarcodeAddOnShop, AllowProductWithWeightBarcodeAddOnShop=:AllowProductWithWeightBarcodeAddOnShop, AllowProductWithStandardBarcodeEditOnShop=:AllowProductWithStandardBarcodeEditOnShop, AllowProductWithOwnBarcodeEditOnShop=:AllowProductWithOwnBarcodeEditOnShop, AllowProductWithWeightBarcodeEditOnShop=:AllowProductWithWeightBarcodeEditOnShop, AllowProductWithStandardBarcodeEditSellPriceOnShop=:AllowProductWithStandardBarcodeEditSellPriceOnShop, ProductWithStandardBarcodeSellPriceMaxPercent=:ProductWithStandardBarcodeSellPriceMaxPercent, AllowProductWithOwnBarcodeEditSellPriceOnShop=:AllowProductWithOwnBarcodeEditSellPriceOnShop, ProductWithOwnBarcodeSellPriceMaxPercent=:ProductWithOwnBarcodeSellPriceMaxPercent, AllowProductWithWeightBarcodeEditSellPriceOnShop=:AllowProductWithWeightBarcodeEditSellPriceOnShop, ProductWithWeightBarcodeSellPriceMaxPercent=:ProductWithWeightBarcodeSellPriceMaxPercent, AllowProductWithStandardBarcodeEditBuyPriceOnShop=:AllowProductWithStandardBarcodeEditBuyPriceOnShop, ProductWithStandardBarcodeBuyPriceMaxPercent=:ProductWithStandardBarcodeBuyPriceMaxPercent, AllowProductWithOwnBarcodeEditBuyPriceOnShop=:AllowProductWithOwnBarcodeEditBuyPriceOnShop, ProductWithOwnBarcodeBuyPriceMaxPercent=:ProductWithOwnBarcodeBuyPriceMaxPercent, AllowProductWithWeightBarcodeEditBuyPriceOnShop=:AllowProductWithWeightBarcodeEditBuyPriceOnShop, ProductWithWeightBarcodeBuyPriceMaxPercent=:ProductWithWeightBarcodeBuyPriceMaxPercent, PricePolicyOnShopSellPrice=:PricePolicyOnShopSellPrice, PricePolicyOnShopBuyPrice=:PricePolicyOnShopBuyPrice, PricePolicyOnShopBuyPriceMaxPercent=:PricePolicyOnShopBuyPriceMaxPercent, PricePolicyOnShopBuyContract=:PricePolicyOnShopBuyContract, PricePolicyOnShopBuyContractMaxPercent=:PricePolicyOnShopBuyContractMaxPercent, ProductsWithStandardBarcodeCentralImportMode=:ProductsWithStandardBarcodeCentralImportMode, ProductsWithOwnBarcodeCentralImportMode=:ProductsWithOwnBarcodeCentralImportMode, ProductsWithWeightBarcodeCentralImportMode=:ProductsWithWeightBarcodeCentralImportMode, ProductsWithStandardBarcodeShopImportMode=:ProductsWithStandardBarcodeShopImportMode, ProductsWithOwnBarcodeShopImportMode=:ProductsWithOwnBarcodeShopImportMode, ProductsWithWeightBarcodeShopImportMode=:ProductsWithWeightBarcodeShopImportMode,AllowSupplierImportCentral=:AllowSupplierImportCentral,AllowReceiverImportCentral=:AllowReceiverImportCentral,AllowProducerImportCentral=:AllowProducerImportCentral,AllowOrdinaryClientImportCentral=:AllowOrdinaryClientImportCentral,AllowShopInChainImportCentral=:AllowShopInChainImportCentral,AllowSupplierImportShop=:AllowSupplierImportShop,AllowReceiverImportShop=:AllowReceiverImportShop,AllowProducerImportShop=:AllowProducerImportShop,AllowOrdinaryClientImportShop=:AllowOrdinaryClientImportShop,CreateVatRateChangeDocument=:CreateVatRateChangeDocument,VatRateChangeDate=:VatRateChangeDate,AllowShopInChainImportShop=:AllowShopInChainImportShop";
    return oSQL;
  }

  /**
   * Update used for NORMAL writes: it stamps LastUpdate with server time and limits the change to
   * the row whose GroupId matches the :GroupId parameter.
   */
  private static String updateShopGroupLastUpdateSql()
  {
    String oSQL = new String();
    oSQL = updateShopGroupSql() + ",LastUpdate=getdate() WHERE GroupId=:GroupId";
    return oSQL;
  }

  /**
   * Update used by the sync modes. Creation is always taken from the parameter; LastUpdate comes
   * from :LastUpdate when bWithLastUpdate is true and from getDate() otherwise, mirroring
   * insertShopGroupWithGroupIdSql so the insert and update paths record the same timestamps.
   */
  private static String updateShopGroupWithCreationSql(boolean bWithLastUpdate)
  {
    String oSQL = new String();
    if (bWithLastUpdate)
      oSQL = updateShopGroupSql() + ",Creation=:Creation,LastUpdate=:LastUpdate WHERE GroupId=:GroupId";
    else
      oSQL = updateShopGroupSql() + ",Creation=:Creation,LastUpdate=getDate() WHERE GroupId=:GroupId";
    return oSQL;
  }

  /**
   * Reads only the stored LastUpdate of one group; writeShopGroup uses it to learn whether a row
   * already exists and, in REGENERATEDATABASE mode, whether it is newer than the incoming record.
   */
  private static String selectShopGroupLastUpdateSql()
  {
    String oSQL;
    oSQL = "Select LastUpdate from ShopGroup WHERE GroupId=:GroupId";
    return oSQL;
  }
  
  /**
   * Loads one shop group by its external id and returns it with its price-change settings merged
   * in. The result is null when the query yields no record; in that case no price changes are
   * loaded.
   */
  public static DataRecord readShopGroupByExternalId(DictionaryLookup dictionaryLookup, String sExternalId, DbConnection pkbConnection, boolean bCloseConnection)
	      throws DbException
	{
	    DataRecord resultShopGroup;
	    try {
	      // The mapper receives dictionaryLookup and converts the result row into a DataRecord.
	      ShopGroupMapper shopGroupMapper = new ShopGroupMapper(dictionaryLookup);
	      resultShopGroup = DbUtil.queryForRecord(pkbConnection, selectShopGroupByExternalIdSql(), DbUtil.stringParams("dExternalId", sExternalId), shopGroupMapper, "blad ShopReadById", false);
	      // Price changes are keyed by the ShopGroupId of the row just read, so they can only be
	      // loaded after a row was found.
	      if (resultShopGroup != null)
	      {
	        PriceChangeSettings priceChangeSettings = new PriceChangeSettings(resultShopGroup.getRef("ShopGroupId"), dictionaryLookup, pkbConnection);
	        // DbValues.merge returns the combined record, so the result is reassigned instead of
	        // being modified in place.
	        resultShopGroup = DbValues.merge(resultShopGroup, priceChangeSettings.getPriceChanges());
	      }
	    } catch (JsonException e) {
	      throw new DbException("Błąd przy odczycie grupy sklepów", e);
	    } finally {
	      // Runs on success and on failure alike, so a caller passing true never gets the
	      // connection back open.
	      if (bCloseConnection)
	        pkbConnection.close();
	    }

	    return resultShopGroup;
	}

  
  /**
   * Builds the named parameters shared by every insert and update. Flags read with getBoolean are
   * stored as 1 or 0, while the product-barcode settings and price policies are copied as int or
   * decimal values. Each name must match a :name in the SQL. Creation, LastUpdate and GroupId are
   * not added here, because they depend on the statement and writeShopGroup appends them itself.
   */
  private static ArrayList buildShopGroupParams(DataRecord shopGroup)
			  throws JsonException
	{
			ArrayList params = new ArrayList();
		  try
		  {
		    // The record carries a deleted flag while the table stores the opposite as IsActive:
		    // IsDeleted true gives IsActive 0, and IsDeleted false gives 1.
		    String DELETED = "IsDeleted";
		    int bTmp;
		    if (shopGroup.getBoolean(DELETED))
		      bTmp = 0;
		    else
		      bTmp = 1;
		    params.add(DbUtil.intParam("IsActive", bTmp));
		    
		    params.add(DbUtil.stringParam("Name", shopGroup.getString("Name")));
		    params.add(DbUtil.intParam("AllowSupplierAddOnShop", shopGroup.getBoolean("AllowSupplierAddOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowReceiverAddOnShop", shopGroup.getBoolean("AllowReceiverAddOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowProducerAddOnShop", shopGroup.getBoolean("AllowProducerAddOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowOrdinaryClientAddOnShop", shopGroup.getBoolean("AllowOrdinaryClientAddOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowShopInChainAddOnShop", shopGroup.getBoolean("AllowShopInChainAddOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowSupplierEditOnShop", shopGroup.getBoolean("AllowSupplierEditOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowReceiverEditOnShop", shopGroup.getBoolean("AllowReceiverEditOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowProducerEditOnShop", shopGroup.getBoolean("AllowProducerEditOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowOrdinaryClientEditOnShop", shopGroup.getBoolean("AllowOrdinaryClientEditOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowShopInChainEditOnShop", shopGroup.getBoolean("AllowShopInChainEditOnShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowProductWithStandardBarcodeAddOnShop", shopGroup.getInt("AllowProductWithStandardBarcodeAddOnShop")));
		    params.add(DbUtil.intParam("AllowProductWithOwnBarcodeAddOnShop", shopGroup.getInt("AllowProductWithOwnBarcodeAddOnShop")));
		    params.add(DbUtil.intParam("AllowProductWithWeightBarcodeAddOnShop", shopGroup.getInt("AllowProductWithWeightBarcodeAddOnShop")));
		    params.add(DbUtil.intParam("AllowProductWithStandardBarcodeEditOnShop", shopGroup.getInt("AllowProductWithStandardBarcodeEditOnShop")));
		    params.add(DbUtil.intParam("AllowProductWithOwnBarcodeEditOnShop", shopGroup.getInt("AllowProductWithOwnBarcodeEditOnShop")));
		    params.add(DbUtil.intParam("AllowProductWithWeightBarcodeEditOnShop", shopGroup.getInt("AllowProductWithWeightBarcodeEditOnShop")));
		    params.add(DbUtil.intParam("AllowProductWithStandardBarcodeEditSellPriceOnShop", shopGroup.getInt("AllowProductWithStandardBarcodeEditSellPriceOnShop")));
		    params.add(DbUtil.decimalParam("ProductWithStandardBarcodeSellPriceMaxPercent", shopGroup.getDecimal("ProductWithStandardBarcodeSellPriceMaxPercent")));
		    params.add(DbUtil.intParam("AllowProductWithOwnBarcodeEditSellPriceOnShop", shopGroup.getInt("AllowProductWithOwnBarcodeEditSellPriceOnShop")));
		    params.add(DbUtil.decimalParam("ProductWithOwnBarcodeSellPriceMaxPercent", shopGroup.getDecimal("ProductWithOwnBarcodeSellPriceMaxPercent")));
		    params.add(DbUtil.intParam("AllowProductWithWeightBarcodeEditSellPriceOnShop", shopGroup.getInt("AllowProductWithWeightBarcodeEditSellPriceOnShop")));
		    params.add(DbUtil.decimalParam("ProductWithWeightBarcodeSellPriceMaxPercent", shopGroup.getDecimal("ProductWithWeightBarcodeSellPriceMaxPercent")));
		    params.add(DbUtil.intParam("AllowProductWithStandardBarcodeEditBuyPriceOnShop", shopGroup.getInt("AllowProductWithStandardBarcodeEditBuyPriceOnShop")));
		    params.add(DbUtil.decimalParam("ProductWithStandardBarcodeBuyPriceMaxPercent", shopGroup.getDecimal("ProductWithStandardBarcodeBuyPriceMaxPercent")));
		    params.add(DbUtil.intParam("AllowProductWithOwnBarcodeEditBuyPriceOnShop", shopGroup.getInt("AllowProductWithOwnBarcodeEditBuyPriceOnShop")));
		    params.add(DbUtil.decimalParam("ProductWithOwnBarcodeBuyPriceMaxPercent", shopGroup.getDecimal("ProductWithOwnBarcodeBuyPriceMaxPercent")));
		    params.add(DbUtil.intParam("AllowProductWithWeightBarcodeEditBuyPriceOnShop", shopGroup.getInt("AllowProductWithWeightBarcodeEditBuyPriceOnShop")));
		    params.add(DbUtil.decimalParam("ProductWithWeightBarcodeBuyPriceMaxPercent", shopGroup.getDecimal("ProductWithWeightBarcodeBuyPriceMaxPercent")));
		    params.add(DbUtil.intParam("PricePolicyOnShopSellPrice", shopGroup.getInt("PricePolicyOnShopSellPrice")));
		    params.add(DbUtil.intParam("PricePolicyOnShopBuyPrice", shopGroup.getInt("PricePolicyOnShopBuyPrice")));
		    params.add(DbUtil.decimalParam("PricePolicyOnShopBuyPriceMaxPercent", shopGroup.getDecimal("PricePolicyOnShopBuyPriceMaxPercent")));
		    params.add(DbUtil.intParam("PricePolicyOnShopBuyContract", shopGroup.getInt("PricePolicyOnShopBuyContract")));
		    params.add(DbUtil.decimalParam("PricePolicyOnShopBuyContractMaxPercent", shopGroup.getDecimal("PricePolicyOnShopBuyContractMaxPercent")));
		    params.add(DbUtil.intParam("ProductsWithStandardBarcodeCentralImportMode", shopGroup.getInt("ProductsWithStandardBarcodeCentralImportMode")));
		    params.add(DbUtil.intParam("ProductsWithOwnBarcodeCentralImportMode", shopGroup.getInt("ProductsWithOwnBarcodeCentralImportMode")));
		    params.add(DbUtil.intParam("ProductsWithWeightBarcodeCentralImportMode", shopGroup.getInt("ProductsWithWeightBarcodeCentralImportMode")));
		    params.add(DbUtil.intParam("ProductsWithStandardBarcodeShopImportMode", shopGroup.getInt("ProductsWithStandardBarcodeShopImportMode")));
		    params.add(DbUtil.intParam("ProductsWithOwnBarcodeShopImportMode", shopGroup.getInt("ProductsWithOwnBarcodeShopImportMode")));
		    params.add(DbUtil.intParam("ProductsWithWeightBarcodeShopImportMode", shopGroup.getInt("ProductsWithWeightBarcodeShopImportMode")));
		    params.add(DbUtil.intParam("AllowSupplierImportCentral", shopGroup.getBoolean("AllowSupplierImportCentral").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowReceiverImportCentral", shopGroup.getBoolean("AllowReceiverImportCentral").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowProducerImportCentral", shopGroup.getBoolean("AllowProducerImportCentral").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowOrdinaryClientImportCentral", shopGroup.getBoolean("AllowOrdinaryClientImportCentral").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowShopInChainImportCentral", shopGroup.getBoolean("AllowShopInChainImportCentral").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowSupplierImportShop", shopGroup.getBoolean("AllowSupplierImportShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowReceiverImportShop", shopGroup.getBoolean("AllowReceiverImportShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowProducerImportShop", shopGroup.getBoolean("AllowProducerImportShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowOrdinaryClientImportShop", shopGroup.getBoolean("AllowOrdinaryClientImportShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("AllowShopInChainImportShop", shopGroup.getBoolean("AllowShopInChainImportShop").booleanValue() ? 1 : 0));
		    params.add(DbUtil.intParam("CreateVatRateChangeDocument", shopGroup.getBoolean("CreateVatRateChangeDocument").booleanValue() ? 1 : 0));
		    // The date is optional. When it is missing, a NULL typed as TIMESTAMP is bound, so the
		    // :VatRateChangeDate placeholder always has a value.
		    if (shopGroup.getTimestamp("VatRateChangeDate") != null)
		    {
		      params.add(DbUtil.timestampParam("VatRateChangeDate", shopGroup.getTimestamp("VatRateChangeDate")));
		    }
		    else {
		      // typed null value
		      params.add(DbUtil.nullParam("VatRateChangeDate", SqlType.TIMESTAMP));
		    }
		   
		    // A record without ExternalId is stored with an empty string, not NULL.
		    if (shopGroup.has("ExternalId")){
		      params.add(DbUtil.stringParam("ExternalId", shopGroup.getString("ExternalId")));
		    }
		    else{
		      params.add(DbUtil.stringParam("ExternalId", ""));
		    }

		    // IsCentralStore becomes 1 only when the key is present and true; when it is absent or
		    // false the value is 0.
		    if ((shopGroup.has("IsCentralStore")) && (shopGroup.getBoolean("IsCentralStore").booleanValue())){
		      params.add(DbUtil.intParam("IsCentralStore", 1));
		    }
		    else{
		      params.add(DbUtil.intParam("IsCentralStore", 0));
		    }

		    
		  } catch (JsonException e) {
		    throw e;
		  }
		  return params;
	}
	/**
	 * Writes one shop group inside a transaction and returns the record, now carrying its
	 * ShopGroupId. An empty ShopGroupId means insert and let the database assign the key. A set
	 * ShopGroupId means the key is kept: SYNCHRONIZATION inserts it, SYNCHRONIZATION_WITH_CHECK
	 * and REGENERATEDATABASE insert or update depending on whether the row exists, and NORMAL
	 * updates. Price-change settings are saved in the same transaction before the commit.
	 */
	public static DataRecord writeShopGroup(DataRecord ShopGroup, DbConnection pkbConnection, String sUserLogin,
		      SyncMode syncMode, boolean bIdentityInsert, boolean bCloseConnection)
		      throws MigrationException, DatabaseSyncException
	{
		// Runs before the try block, so the rollback in the catch blocks and the close in the
		// finally block do not cover a failure here; that failure surfaces as the
		// DatabaseSyncException raised by beginTransaction.
		beginTransaction(pkbConnection);
		DataRecord myShopGroup = null;
	    ArrayList params = new ArrayList();
	    try
	    {
	      DocumentRef oShopGroupId = ShopGroup.getRef("ShopGroupId");
	      int id = -1;
	      // Parameters are built first. Each branch then appends only the extra ones (Creation,
	      // LastUpdate, GroupId) that its statement names.
	      params = buildShopGroupParams(ShopGroup);

	      if (oShopGroupId.isEmpty()){
	        // Sync modes keep the source record's creation time, so they bind Creation and use the
	        // insert that reads it instead of getDate().
	        if ((syncMode == SyncMode.SYNCHRONIZATION) || (syncMode == SyncMode.SYNCHRONIZATION_WITH_CHECK) || (syncMode == SyncMode.REGENERATEDATABASE))
	        {
	          params.add(DbUtil.timestampParam("Creation", ShopGroup.getTimestamp("Creation")));
	          // The int that DbUtil.execute returns is used as the new group's key below.
	          id = DbUtil.execute(pkbConnection, insertShopGroupWithCreationSql(), params, sUserLogin, false);
	        }

	        if (syncMode == SyncMode.NORMAL) {
	          id = DbUtil.execute(pkbConnection, insertShopGroupSql(), params, sUserLogin, false);
	        }
	        // The new key is converted to a reference and merged back into the record.
	        // oShopGroupId is also updated so that the price-change settings saved below attach to
	        // the new row.
	        ResultMap outMap = new ResultMap();
	        String tableKey = "ShopGroupId";
	        outMap.put(tableKey, ProviderHolder.getProvider().toRef(id));
	        ShopGroup = DbValues.merge(ShopGroup, outMap);
	        oShopGroupId = outMap.getRef("ShopGroupId");
	      }
	      else {
	        // Plain synchronization inserts with the incoming key and does not check for an
	        // existing row; LastUpdate comes from getDate() because false is passed.
	        if (syncMode == SyncMode.SYNCHRONIZATION) {
	          params.add(DbUtil.timestampParam("Creation", ShopGroup.getTimestamp("Creation")));
	          params.add(DbUtil.intParam("GroupId", ProviderHolder.getProvider().toDbId(ShopGroup.getRef("ShopGroupId"))));
	          String sSql = "";
	          // When bIdentityInsert is true, the SQL Server statement SET IDENTITY_INSERT is sent
	          // ahead of the insert in the same batch, which lets an explicit value be written
	          // into the identity column GroupId.
	          if (bIdentityInsert)
	            sSql = " SET IDENTITY_INSERT Shopgroup ON; " + insertShopGroupWithGroupIdSql(false);
	          else {
	            sSql = insertShopGroupWithGroupIdSql(false);
	          }
	          // An empty string is passed as the user login on this and the later sync-mode calls,
	          // whereas the empty-id inserts pass sUserLogin.
	          DbUtil.execute(pkbConnection, sSql, params, "", false);
	        }
	        if ((syncMode == SyncMode.SYNCHRONIZATION_WITH_CHECK) || (syncMode == SyncMode.REGENERATEDATABASE)) {
	          // Starts by assuming the row is missing; reaching the line after the LastUpdate
	          // query switches the write to an update.
	          boolean bInsert = true;
	          try {
	            String sSql = selectShopGroupLastUpdateSql();
	            LastUpdateRowMapper ShopLastUpdateMapper = new LastUpdateRowMapper();
	            DataRecord getShopLastUpdate = DbUtil.queryForRecord(pkbConnection, sSql, DbUtil.refParams("GroupId", ShopGroup.getRef("ShopGroupId"), ProviderHolder.getProvider()), ShopLastUpdateMapper, "", false);
	            // the group already exists, so it gets updated instead of inserted
	            bInsert = false;
	            // REGENERATEDATABASE skips rows that are newer in the database. For example, a
	            // stored LastUpdate of 10:05 and an incoming value of 10:00 rolls back and returns
	            // the incoming record unchanged. Equal times still update, because after() is
	            // strict. The finally block still closes the connection if requested.
	            if (syncMode == SyncMode.REGENERATEDATABASE)
	            {
	              if (getShopLastUpdate.getTimestamp("LastUpdate").after(ShopGroup.getTimestamp("LastUpdate"))) {
	                rollbackTransaction(pkbConnection);
	                DataRecord result = ShopGroup;
	                return result;
	              }
	            }
	          }
	          catch (DbException e) {
	            bInsert = true;
	          }
	          params.add(DbUtil.timestampParam("Creation", ShopGroup.getTimestamp("Creation")));
	          boolean bSetLastUpdate;

	          // Only REGENERATEDATABASE binds the incoming LastUpdate and asks the SQL to use it.
	          // SYNCHRONIZATION_WITH_CHECK leaves LastUpdate to getDate(), so the bSetLastUpdate
	          // flag and the parameters must stay in step.
	          if (syncMode == SyncMode.REGENERATEDATABASE) {
	            bSetLastUpdate = true;
	            params.add(DbUtil.timestampParam("LastUpdate", ShopGroup.getTimestamp("LastUpdate")));
	            params.add(DbUtil.intParam("GroupId", ProviderHolder.getProvider().toDbId(ShopGroup.getRef("ShopGroupId"))));
	          } else {
	            bSetLastUpdate = false;
	            params.add(DbUtil.intParam("GroupId", ProviderHolder.getProvider().toDbId(ShopGroup.getRef("ShopGroupId"))));
	          }
	          // The insert uses the same identity-insert prefix rule as the SYNCHRONIZATION
	          // branch. Its returned id replaces ShopGroupId in the record, while oShopGroupId
	          // keeps the incoming reference for the price-change save.
	          if (bInsert) {
	            String sSql = "";
	            if (bIdentityInsert)
	              sSql = " SET IDENTITY_INSERT Shopgroup ON; " + insertShopGroupWithGroupIdSql(bSetLastUpdate);
	            else {
	              sSql = insertShopGroupWithGroupIdSql(bSetLastUpdate);
	            }
	            int id2 = DbUtil.execute(pkbConnection, sSql, params, "", false);
	            ResultMap outMap = new ResultMap();

	            outMap.put("ShopGroupId", ProviderHolder.getProvider().toRef(id2));

	            ShopGroup = DbValues.merge(ShopGroup, outMap);
	          }
	          else {
	            // The existing row is updated by GroupId, overwriting Creation as well as the
	            // other settings.
	            DbUtil.execute(pkbConnection, updateShopGroupWithCreationSql(bSetLastUpdate), params, "", false);
	          }
	        }

	        // A NORMAL edit of an existing group updates it by GroupId and stamps LastUpdate with
	        // server time; Creation is left as stored.
	        if (syncMode == SyncMode.NORMAL) {
	          params.add(DbUtil.intParam("GroupId", ProviderHolder.getProvider().toDbId(ShopGroup.getRef("ShopGroupId"))));
	          DbUtil.execute(pkbConnection, updateShopGroupLastUpdateSql(), params, "", false);
	        }
	      }

	      // Price changes are saved only when a key is known. This runs after the row write
	      // because the settings are tied to that key, and before the commit so that both are
	      // committed or rolled back together.
	      if ((oShopGroupId != null) && (!oShopGroupId.isEmpty()))
	      {
	        PriceChangeSettings PriceChanges = new PriceChangeSettings(oShopGroupId, ProviderHolder
	          .getProvider(), pkbConnection);
	        PriceChanges.savePriceChanges(ShopGroup);
	      }
	      try
	      {
	        // A failed commit is rolled back and reported as DatabaseSyncException. This exception
	        // type is not caught by the catch blocks below, so it reaches the caller directly.
	        pkbConnection.commit();
	      }
	      catch (DataAccessException e) {
	        rollbackTransaction(pkbConnection);
	        throw new DatabaseSyncException(e.getMessage(), e);
	      }
	      // The returned record is the caller's input merged with any newly assigned ShopGroupId.
	      myShopGroup = ShopGroup;
	      
	   }
	    catch (JsonException e)
	    {
	    	// Record-access and database errors both roll back the whole write, including any
	    	// price changes already saved. They reach the caller as MigrationException, carrying
	    	// the original message.
	    	rollbackTransaction(pkbConnection);
	    	throw new MigrationException("Błąd w funkcji TDbLibShopGroup.ShopGroupWrite " + e.getMessage(), e);
	    } catch (DbException e)
	    {
	    	 rollbackTransaction(pkbConnection);
	    	 throw new MigrationException("Błąd w funkcji TDbLibShopGroup.ShopGroupWrite " + e.getMessage(), e);
	    }
	    finally
	    {
	    	  // As in the read method, the connection is closed even after an exception or the
	    	  // early return, whenever bCloseConnection is true.
	    	  if (bCloseConnection)
	    		  pkbConnection.close();
	    } 
	    return myShopGroup;
	}

	/**
	 * Starts a transaction on the connection and converts both connection and data-access failures
	 * into DatabaseSyncException, which matches the exception writeShopGroup declares.
	 */
	private static void beginTransaction(DbConnection pkbConnection) throws DatabaseSyncException
	{
	    try
	    {
	        pkbConnection.startTransaction();
	    } catch (DbConnectionException e) {
	    	throw new DatabaseSyncException(e.getMessage(), e);
	    } catch (DataAccessException e) {
	    	throw new DatabaseSyncException(e.getMessage(), e);
	    }
	}

	/**
	 * Commits the transaction and only prints a failure instead of throwing it, so callers of this
	 * helper cannot tell whether the commit succeeded.
	 */
	private static void commitTransaction(DbConnection pkbConnection) {
		try
		{
			pkbConnection.commit();
		}
		catch (DataAccessException e) {
			e.printStackTrace();
		  }
	}

	/**
	 * Rollback errors are printed and swallowed, so the exception that caused the rollback is the
	 * one that propagates from writeShopGroup.
	 */
	private static void rollbackTransaction(DbConnection pkbConnection)
	{
		try {
		      pkbConnection.rollback();
		    }
		    catch (DataAccessException e) {
		      e.printStackTrace();
		    }
	}

}
