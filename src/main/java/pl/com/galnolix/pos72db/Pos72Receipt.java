/*
 * Describes a receipt header row as an EntityBase: dates, customer data, document numbers, money
 * totals, status flags and the PosId and ReceiptId keys, all registered by populate from a
 * DataRecord. The no-argument constructor seeds IsActive with 1 before populating, while the
 * record constructor takes the values as given. main runs EntityBase's validate, generate and
 * describe over this class, so the class can be run on its own.
 */
package pl.com.galnolix.pos72db;

import unnamed.DataRecord;
import unnamed.EntityBase;
import unnamed.ResultCursor;
import unnamed.ResultMap;

public class Pos72Receipt extends EntityBase{

	public static final void main(String[] args) {
		EntityBase.validate(Pos72Receipt.class);
		EntityBase.generate(Pos72Receipt.class);
	
		EntityBase.describe(Pos72Receipt.class);
	}
	
	
	/**
	 * Used only by the no-argument constructor, so a new receipt starts with IsActive set to 1
	 * rather than left empty.
	 */
	private static DataRecord defaultParams(){
		ResultMap rs = new ResultMap();
		rs.put("IsActive", Integer.valueOf(1));
		return rs;
	}
	
	private ResultCursor cursor = null;

	public Pos72Receipt() {
		this(defaultParams());
	}

	public Pos72Receipt(DataRecord r) {
		super();
		populate(r, false);
	}

	/**
	 * The two addKey calls differ only in their flag: true for ReceiptId, false for PosId. addDate
	 * passes 0, 1 and 2 for OperationDate, Creation and LastUpdate.
	 */
	private void populate(DataRecord r, boolean overwrite) {
		addDate  ("Creation"             ,r,1,overwrite);
		addString ("CustomerCard"                   ,r,overwrite);
		addInt  ("CustomerId"                   ,r,overwrite);
		addMoney  ("DepositReturned"                   ,r,overwrite);		
		addMoney  ("DepositSold"                   ,r,overwrite);		
		addInt  ("DiscountRoundupMethod",r, overwrite);
		addInt  ("DocCounter",r, overwrite);
		addString ("DocNr",r, overwrite);
		addInt ("DocumentSource",r, overwrite);		
		addString  ("ExternalId" ,r, overwrite);
		addInt     ("IsActive"   ,r, overwrite);
		addInt  ("IsOffline"    ,r,overwrite);
		addInt  ("IsPending"    ,r,overwrite);
		addDate  ("LastUpdate"   ,r,2,overwrite);
		addDate  ("OperationDate",r,0, overwrite);
		addInt     ("OperatorId" ,r, overwrite);
		addString ("PendingOwner"                   ,r,overwrite);
		addKey  ("PosId",r,false, overwrite);
		addString  ("PostalCode" ,r, overwrite);
		addInt ("PrinterNumber"    ,r, overwrite);
		addInt ("PrinterReportNumber"    ,r, overwrite);
		addInt ("PrinterStatus"    ,r, overwrite);
		addKey  ("ReceiptId"    ,r,true, overwrite);
		addInt ("ShiftId"  ,r,overwrite);
		addInt ("StoreId"  ,r, overwrite);
		addMoney  ("TotalBill"                   ,r, overwrite);
		addMoney  ("TotalBrutto"                   ,r, overwrite);
		addMoney  ("TotalDiscount"                   ,r, overwrite);
		addMoney  ("TotalNetto"                   ,r, overwrite);
		addMoney  ("TotalPrepaid"                   ,r, overwrite);
		addMoney  ("TotalToPay"                   ,r, overwrite);
		addInt     ("Type"  ,r, overwrite);
		addInt     ("ExtType"  ,r, overwrite);		
		addMoney  ("ValueDiscount"                   ,r, overwrite);
		addInt     ("TaxPayerId"  ,r, overwrite);
		addString  ("ExtPrinterNumber"  ,r, overwrite);
		
	}
}
