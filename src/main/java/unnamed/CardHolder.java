package unnamed;

import org.json.JSONObject;

/**
 * Posiadacz karty flotowej, z odpowiedzi serwera floty.
 */
public class CardHolder {
	private final String name;

	public CardHolder(JSONObject json) {
		name = json.optString("name");
	}

	public String getName() {
		return name;
	}
}
