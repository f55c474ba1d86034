/*
 * Splits a fleet server card reply into a holder and card details, each parsed from its own nested
 * object.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Szczegóły karty z serwera floty: posiadacz i dane karty.
 */
public class CardResponse {
	private final CardHolder cardHolder;
	private final CardDetails cardDetails;

	public CardResponse(JSONObject json) {
		// getJSONObject throws when either key is missing or is not an object, so a partial reply
		// fails here rather than leaving a null part.
		cardHolder = new CardHolder(json.getJSONObject("cardHolder"));
		cardDetails = new CardDetails(json.getJSONObject("cardDetails"));
	}

	public CardHolder getCardHolder() {
		return cardHolder;
	}

	public CardDetails getCardDetails() {
		return cardDetails;
	}
}
