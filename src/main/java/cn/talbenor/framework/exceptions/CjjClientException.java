package cn.talbenor.framework.exceptions;

import org.springframework.http.HttpStatus;

/**
 * Fixes the HTTP status at 400, with the bad-request code and message.
 */
public class CjjClientException extends CjjException {

	private static final long	serialVersionUID	= -6931742608534920151L;

	public CjjClientException() {
		super(HttpStatus.BAD_REQUEST.value(), 1002, "\u8f93\u5165\u4fe1\u606f\u6709\u8bef\uff0c\u91cd\u65b0\u8bd5\u8bd5\u5427");
	}
}
