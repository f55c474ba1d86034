/*
 * Describes a coupon recorded on a receipt, keyed by ReceiptId, PosId and CouponId, with a coupon
 * type and number. main runs EntityBase's validate, generate and describe on the class.
 */
package pl.com.galnolix.pos72db;

import unnamed.DataRecord;
import unnamed.EntityBase;
import unnamed.ResultCursor;
import unnamed.ResultMap;

public class Pos72ReceiptCoupon extends EntityBase{

	public static final void main(String[] args) {
		EntityBase.validate(Pos72ReceiptCoupon.class);
		EntityBase.generate(Pos72ReceiptCoupon.class);
		
		EntityBase.describe(Pos72ReceiptCoupon.class);
	}
	
	private ResultCursor cursor = null;

	public Pos72ReceiptCoupon() {
		this(new ResultMap());
	}

	public Pos72ReceiptCoupon(DataRecord r) {
		super();
		populate(r, false);
	}

	private void populate(DataRecord r, boolean overwrite) {
		addKey   ("ReceiptId"   ,r,false,overwrite);			
		addKey   ("PosId"   ,r,false,overwrite);			
		// Only CouponId passes true to addKey; the other two keys pass false.
		addKey   ("CouponId"   ,r,true,overwrite);
		addInt   ("CouponType"                   ,r, overwrite);	
		addString  ("CouponNumber"          ,r, overwrite);
	}
}
