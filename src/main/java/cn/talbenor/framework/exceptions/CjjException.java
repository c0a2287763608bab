/*
 * A runtime exception that carries, besides its message, the HTTP status to answer with and an
 * application error code, plus an optional developer message and cause. The constructors that take
 * a developer message delegate to the shorter ones for status, code, message and cause, then set
 * it; the other two leave it null.
 */
package cn.talbenor.framework.exceptions;

/**
 * An error that GlobalControllerExceptionHandler answers with its own HTTP status, error code,
 * message and developer message.
 */
public class CjjException extends RuntimeException {

	private static final long	serialVersionUID	= -4386529148623785620L;

	/**
	 * No range is checked here, so any int given reaches getHttpStatus unchanged.
	 */
	private int					httpStatus;

	private int					code;

	private String				developerMessage;

	public CjjException(int httpStatus, int code, String message) {
		super(message);
		this.httpStatus = httpStatus;
		this.code = code;
	}

	public CjjException(int httpStatus, int code, String message, Throwable cause) {
		super(message, cause);
		this.httpStatus = httpStatus;
		this.code = code;
	}

	public CjjException(int httpStatus, int code, String message, String developerMessage) {
		this(httpStatus, code, message);
		this.developerMessage = developerMessage;
	}

	public CjjException(int httpStatus, int code, String message, String developerMessage, Throwable cause) {
		this(httpStatus, code, message, cause);
		this.developerMessage = developerMessage;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public int getCode() {
		return code;
	}

	public String getDeveloperMessage() {
		return developerMessage;
	}
}
