/*
 * Holds the card fields of a fleet server reply as immutable strings, one per JSON key. The
 * constructor is the only place values are set, and the getters return them unchanged.
 * CardResponse builds one of these from its "cardDetails" object.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Dane karty flotowej z serwera floty (do nadruku).
 */
public class CardDetails {
	/**
	 * Every field is read with optString, so a key missing from the JSON gives an empty string
	 * rather than null. Callers should test for length, not for null.
	 */
	private final String cardNumber;
	private final String expiryDate;
	private final String registrationNumber;
	private final String driverName;
	private final String clientName;
	private final String clientShortName;
	private final String taxNumber;
	private final String statisticalNumber;
	private final String clientCode;
	private final String street;
	private final String city;
	private final String postalCode;
	private final String fleetName;
	private final String cardType;
	private final String limitAmount;
	private final String limitPeriod;
	private final String allowedProducts;

	/**
	 * Reads each key by the same name as its field. A non-string JSON value is turned into its
	 * text; for example, a numeric limitAmount of 150 is stored as "150". Extra keys in the object
	 * are ignored.
	 */
	public CardDetails(JSONObject json) {
		cardNumber = json.optString("cardNumber");
		expiryDate = json.optString("expiryDate");
		registrationNumber = json.optString("registrationNumber");
		driverName = json.optString("driverName");
		clientName = json.optString("clientName");
		clientShortName = json.optString("clientShortName");
		taxNumber = json.optString("taxNumber");
		statisticalNumber = json.optString("statisticalNumber");
		clientCode = json.optString("clientCode");
		street = json.optString("street");
		city = json.optString("city");
		postalCode = json.optString("postalCode");
		fleetName = json.optString("fleetName");
		cardType = json.optString("cardType");
		// Limit values are kept as text and never parsed here, so a malformed amount only shows up
		// in the code that uses it.
		limitAmount = json.optString("limitAmount");
		limitPeriod = json.optString("limitPeriod");
		allowedProducts = json.optString("allowedProducts");
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getClientName() {
		return clientName;
	}

	public String getClientShortName() {
		return clientShortName;
	}

	public String getTaxNumber() {
		return taxNumber;
	}

	public String getStatisticalNumber() {
		return statisticalNumber;
	}

	public String getClientCode() {
		return clientCode;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getFleetName() {
		return fleetName;
	}

	public String getCardType() {
		return cardType;
	}

	public String getLimitAmount() {
		return limitAmount;
	}

	public String getLimitPeriod() {
		return limitPeriod;
	}

	public String getAllowedProducts() {
		return allowedProducts;
	}
}
