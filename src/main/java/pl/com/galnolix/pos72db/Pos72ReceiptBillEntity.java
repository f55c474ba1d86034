/*
 * Describes a bill line attached to a receipt, keyed by ReceiptId, PosId and BillId, with value,
 * interest and fee amounts plus issuer, reason and barcode text. The no-argument constructor
 * populates from an empty ResultMap, and main validates, generates and describes the class through
 * EntityBase.
 */
package pl.com.galnolix.pos72db;

import unnamed.DataRecord;
import unnamed.EntityBase;
import unnamed.ResultCursor;
import unnamed.ResultMap;

public class Pos72ReceiptBillEntity extends EntityBase{

	public static final void main(String[] args) {
		EntityBase.validate(Pos72ReceiptBillEntity.class);
		EntityBase.generate(Pos72ReceiptBillEntity.class);
		
		EntityBase.describe(Pos72ReceiptBillEntity.class);
	}
	
	private ResultCursor cursor = null;

	public Pos72ReceiptBillEntity() {
		this(new ResultMap());
	}

	public Pos72ReceiptBillEntity(DataRecord r) {
		super();
		populate(r, false);
	}

	private void populate(DataRecord r, boolean overwrite) {
		addKey   ("ReceiptId"   ,r,false,overwrite);			
		addKey   ("PosId"   ,r,false,overwrite);			
		addKey   ("BillId"   ,r,false,overwrite);
		addMoney   ("Value"                   ,r, overwrite);
		addMoney   ("Interest"                   ,r, overwrite);
		addMoney   ("Fee"                   ,r, overwrite);
		addString  ("Issuer"          ,r, overwrite);
		addString  ("Reason"            ,r, overwrite);
		addString  ("Barcode"          ,r, overwrite);
	}
}
