/*
 * Unchecked exception for failed outbound HTTP calls. It carries either a status code with an
 * optional ErrorResponse, or just a message and cause. GlobalControllerExceptionHandler reads both
 * fields to choose the reply it sends.
 */
package cn.talbenor.framework.httpclient;

import cn.talbenor.framework.springext.exceptionhandler.ErrorResponse;

import com.alibaba.fastjson.JSON;

public class HttpClientException extends RuntimeException {

	private static final long		serialVersionUID	= -2526524334212410488L;

	private Integer				httpStatusCode;

	private ErrorResponse			errorResponse;

	public HttpClientException(Integer httpStatusCode, ErrorResponse errorResponse) {
		super("Http invoke exception. Http Status Code [" + httpStatusCode + "], Error Response [" + JSON.toJSONString(errorResponse) + "]");
		this.httpStatusCode = httpStatusCode;
		this.errorResponse = errorResponse;
	}

	/**
	 * Leaves httpStatusCode and errorResponse null, which the global handler turns into a 500 with
	 * code 1004.
	 */
	public HttpClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpClientException(String message) {
		super(message);
	}

	public Integer getHttpStatusCode() {
		return httpStatusCode;
	}

	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}
}
