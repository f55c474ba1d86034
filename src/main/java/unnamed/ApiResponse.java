package unnamed;

import org.json.JSONObject;

/**
 * Komunikat API inSCO: komenda z danymi (zadanie) albo odpowiedz - wynik i ewentualny blad {code, message}.
 */
public class ApiResponse {

	private final ApiCommand command;
	private final JSONObject result;
	private final JSONObject error;

	public ApiResponse(ApiCommand command, JSONObject result) {
		this(command, result, null);
	}

	public ApiResponse(ApiCommand command, JSONObject result, JSONObject error) {
		this.command = command;
		this.result = result;
		this.error = error;
	}

	public ApiCommand getCommand() {
		return command;
	}

	/** Dane zadania albo wynik odpowiedzi, nigdy null. */
	public JSONObject getResult() {
		return result;
	}

	/** Blad odpowiedzi albo null. */
	public JSONObject getError() {
		return error;
	}
}
