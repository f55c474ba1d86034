/*
 * Holds one entry from the fleet server's card list, read from a JSON object at construction and
 * not changed afterwards. optString gives an empty string for a missing or null key, so no getter
 * returns null.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import org.json.JSONObject;

/**
 * Karta czekająca na personalizację, z listy serwera floty.
 */
class Card {
	private final String id;
	private final String clientName;
	private final String fleetName;
	private final String registrationNumber;
	private final String cardHolderName;

	Card(JSONObject json) {
		id = json.optString("id");
		clientName = json.optString("clientName");
		fleetName = json.optString("fleetName");
		registrationNumber = json.optString("registrationNumber");
		cardHolderName = json.optString("cardHolderName");
	}

	String getId() {
		return id;
	}

	String getClientName() {
		return clientName;
	}

	String getFleetName() {
		return fleetName;
	}

	String getRegistrationNumber() {
		return registrationNumber;
	}

	String getCardHolderName() {
		return cardHolderName;
	}
}
