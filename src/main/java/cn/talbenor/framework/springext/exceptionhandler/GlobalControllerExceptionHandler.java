/*
 * Spring controller advice that turns exceptions from @Controller and @RestController beans into
 * ErrorResponse bodies with matching HTTP statuses. Spring picks the handler whose parameter type
 * is closest to the thrown exception, so handleGeneralException only receives what no specific
 * handler matches. Unreadable or invalid input becomes 400 with code 1002. CjjException supplies
 * its own status and code. HttpClientException either relays the remote error or becomes 500 with
 * code 1004, and anything else becomes 500 with code 1001.
 */
package cn.talbenor.framework.springext.exceptionhandler;

import cn.talbenor.framework.exceptions.CjjException;
import cn.talbenor.framework.exceptions.CjjServerException;
import cn.talbenor.framework.httpclient.HttpClientException;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.stereotype.Controller;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestController;

@ControllerAdvice(annotations = { RestController.class, Controller.class })
public class GlobalControllerExceptionHandler {

	Logger	logger	= LoggerFactory.getLogger(GlobalControllerExceptionHandler.class);

	@ExceptionHandler
	public ResponseEntity<ErrorResponse> handleException(HttpMessageNotReadableException e) {
		this.logger.error("Bad request.");
		ErrorResponse errorResponse = new ErrorResponse(HttpStatus.BAD_REQUEST.value(), 1002, "\u8f93\u5165\u4fe1\u606f\u6709\u8bef\uff0c\u91cd\u65b0\u8bd5\u8bd5\u5427", e.getMessage());
		return new ResponseEntity<ErrorResponse>(errorResponse, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler
	public ResponseEntity<ErrorResponse> handleException(MethodArgumentNotValidException e) {
		this.logger.error("Bad request.");

		// Appends each validation message followed by "; ", so two errors give "msgA; msgB; " and
		// no errors give an empty string.
		List<ObjectError> allErrors = e.getBindingResult().getAllErrors();
		String developerMessage = "";
		for (ObjectError error : allErrors) {
			developerMessage += error.getDefaultMessage() + "; ";
		}

		ErrorResponse errorResponse = new ErrorResponse(HttpStatus.BAD_REQUEST.value(), 1002, "\u8f93\u5165\u4fe1\u606f\u6709\u8bef\uff0c\u91cd\u65b0\u8bd5\u8bd5\u5427", developerMessage);
		return new ResponseEntity<ErrorResponse>(errorResponse, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler
	public ResponseEntity<ErrorResponse> handleException(CjjException e) {

		ErrorResponse errorResponse = new ErrorResponse(e.getHttpStatus(), e.getCode(), e.getMessage(), e.getDeveloperMessage());

		// Only CjjServerException is logged with its stack trace; other CjjException instances log
		// just the serialized body.
		if (e instanceof CjjServerException)
			this.logger.error("Server exception. " + JSON.toJSONString(errorResponse), e);
		else
			this.logger.error("Client exception. " + JSON.toJSONString(errorResponse));
		// HttpStatus.valueOf throws IllegalArgumentException for a code missing from Spring's
		// enum, so getHttpStatus must return a standard status.
		return new ResponseEntity<ErrorResponse>(errorResponse, HttpStatus.valueOf(e.getHttpStatus()));

	}

	@ExceptionHandler
	public ResponseEntity<ErrorResponse> handleException(HttpClientException e) {
		// Only the status-and-body constructor sets a status code. A non-null code therefore marks
		// a remote error reply, while a null code marks a transport or other failure, which is
		// logged with its cause.
		if (e.getHttpStatusCode() != null) {
			this.logger.error(e.getMessage());
		} else {
			this.logger.error("Http invoke exception.", e);
		}

		// The remote body and status are relayed only when both are present. A status with no
		// body, as SslHttpClient throws, falls through to the 500 branch.
		if (e.getHttpStatusCode() != null && e.getErrorResponse() != null) {
			return new ResponseEntity<ErrorResponse>(e.getErrorResponse(), HttpStatus.valueOf(e.getHttpStatusCode()));
		} else {
			ErrorResponse errorResponse = new ErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(), 1004, "\u5185\u90e8\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff5e\uff5e", e.getMessage());
			return new ResponseEntity<ErrorResponse>(errorResponse, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	@ExceptionHandler
	public ResponseEntity<ErrorResponse> handleGeneralException(Exception e) {
		this.logger.error("Uncaught exception.", e);
		ErrorResponse errorResponse = new ErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(), 1001, "\u4f11\u606f\uff0c\u4f11\u606f\u4e00\u4e0b\uff5e\uff5e", e.getMessage());
		return new ResponseEntity<ErrorResponse>(errorResponse, HttpStatus.INTERNAL_SERVER_ERROR);
	}
}
