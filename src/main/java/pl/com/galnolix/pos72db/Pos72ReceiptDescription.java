/*
 * Describes a receipt description line keyed by ReceiptId, PosId and DescType, with an ordinal and
 * the text. Unlike the other receipt entities, its main only validates and generates, without
 * describe.
 */
package pl.com.galnolix.pos72db;

import unnamed.DataRecord;
import unnamed.EntityBase;
import unnamed.ResultMap;

public class Pos72ReceiptDescription extends EntityBase{
	
	public Pos72ReceiptDescription() {
		this(new ResultMap());
	}

	public Pos72ReceiptDescription(DataRecord r) {
		super();
		populate(r, false);
	}

	public static final void main(String[] args) {
		EntityBase.validate(Pos72ReceiptDescription.class);
		EntityBase.generate(Pos72ReceiptDescription.class);
	}

	private void populate(DataRecord r, boolean overwrite) {
		addKey   ("ReceiptId"   ,r,false,overwrite);			
		addKey   ("PosId"   ,r,false,overwrite);			
		addKey   ("DescType"   ,r,false,overwrite);
		addInt   ("Ordinal"           ,r, overwrite);
		addString  ("Description"          ,r, overwrite);

	}
}
