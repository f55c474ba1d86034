package unnamed;

public class StatusResult  implements Status {
	private final StatusCode code;
	private final String message;
	public StatusResult(StatusCode code_, String message_) {
		code =  code_;
		message = message_;
	}


	static StatusResult fromStatus(Status stat) {
		if ( stat instanceof StatusResult)
			return (StatusResult)stat;
		else
			return new StatusResult(stat.getCode(), stat.getMessage());
	}

	static StatusResult fromMap(Config map) throws NoSuchFieldException {
		StatusCode theCode;
		String message;
		try {
			theCode=StatusCode.valueOf(map.getValue("code"));
			message=map.getValue("message");
		} catch (Throwable exc) {
			throw new NoSuchFieldException();
		}

		return new StatusResult(theCode, message);
	}

	@Override public StatusCode getCode() {return code;}
	@Override public String getMessage()  {return message;}
}
