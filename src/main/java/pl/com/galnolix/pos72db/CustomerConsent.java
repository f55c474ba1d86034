/*
 * Models a customer consent row keyed by customer and consent ids, with status, operation date
 * text, version, last-update and external id columns filled through BaseEntity's column helpers.
 */
package pl.com.galnolix.pos72db;

import java.util.HashMap;

import unnamed.BaseEntity;
import unnamed.DataRecord;
import unnamed.ResultMap;

public class CustomerConsent extends BaseEntity implements Cloneable{

 	public static int STATUS_UNKNOWN = -1;
 	public static int STATUS_DENIED = 0;
 	public static int STATUS_GRANTED = 1;
	
	private static String[] keyFields = { "CustomerId", "ConsentId" };

	private static String[] timestampFields = { "LastUpdate" };
	private static String statusField = "ConsentStatus"; 

	public CustomerConsent() {
		populate(new ResultMap());
	}

	private void populate(DataRecord r) {

		fields = new HashMap();
		// PK
		addIntColumn("CustomerId", r, false);
		addIntColumn("ConsentId", r, false);
		addIntColumn("Status", r, false);
		addTextColumn("OperationDateStr", r, false);
		addTextColumn("version", r, true);
		addTimestampColumn("LastUpdate", r, false);
		addTextColumn("ExternalId", r, true);

		finishFields();
	}
	
	/**
	 * Joins both ids with a semicolon, so 12 and 3 give "12;3"; a null id appears as the text
	 * null.
	 */
	public static String formatKey( Integer customerId, Integer consentId )
	{
		return "" + customerId + ";" + consentId;
	}

	@Override
	public Object clone() {
		// Builds a default instance, then copies this instance's field map into it.
		CustomerConsent result = new CustomerConsent();
		this.copyFieldsTo(result.fields);
		return result;
	}

}
