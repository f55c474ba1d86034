/*
 * Immutable Status holding a level and message; fromStatus returns a StatusResult as is and copies
 * any other Status.
 */
package unnamed;

public class StatusResult  implements Status {
	private final StatusLevel code;
	private final String message;
	public StatusResult(StatusLevel code_, String message_) {
		code =  code_;
		message = message_;
	}


	static StatusResult fromStatus(Status stat) {
		if ( stat instanceof StatusResult)
			return (StatusResult)stat;
		else
			return new StatusResult(stat.getCode(), stat.getMessage());
	}

	static StatusResult fromMap(DbConfig map) throws NoSuchFieldException {
		StatusLevel theCode;
		String message;
		try {
			// valueOf needs the exact constant name; any failure here, such as an unknown name,
			// becomes a NoSuchFieldException without message or cause.
			theCode=StatusLevel.valueOf(map.getValue("code"));
			message=map.getValue("message");
		} catch (Throwable exc) {
			throw new NoSuchFieldException();
		}

		return new StatusResult(theCode, message);
	}

	@Override public StatusLevel getCode() {return code;}
	@Override public String getMessage()  {return message;}
}
