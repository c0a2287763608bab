/*
 * An immutable holder of the four fields of an error answer, set once by the constructor and read
 * only through getters; the tests read them back as the JSON keys httpStatus, code, message and
 * developerMessage.
 */
package cn.talbenor.framework.springext.exceptionhandler;

/**
 * The JSON body of an error answer.
 */
public class ErrorResponse {

	private int		httpStatus;

	private int		code;

	private String	message;

	private String	developerMessage;

	public ErrorResponse(int httpStatus, int code, String message, String developerMessage) {
		this.httpStatus = httpStatus;
		this.code = code;
		this.message = message;
		this.developerMessage = developerMessage;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDeveloperMessage() {
		return developerMessage;
	}
}
