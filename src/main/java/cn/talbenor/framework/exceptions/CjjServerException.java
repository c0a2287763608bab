/*
 * Server-side error type that passes HTTP 500 to CjjException together with an application code, a
 * message and, optionally, a developer message and cause.
 */
package cn.talbenor.framework.exceptions;

import org.springframework.http.HttpStatus;

public class CjjServerException extends CjjException {

    private static final long serialVersionUID = 9101707834968139310L;

    /**
     * The no-argument and cause-only forms use the fixed application code 1001 and a fixed default
     * message.
     */
    public CjjServerException() {
        super(HttpStatus.INTERNAL_SERVER_ERROR.value(), 1001, "休息，休息一下～～");
    }

    public CjjServerException(Throwable cause) {
        super(HttpStatus.INTERNAL_SERVER_ERROR.value(), 1001, "休息，休息一下～～", cause);
    }

    /**
     * These forms let the caller choose the application code and message, while the HTTP status
     * stays 500.
     */
    public CjjServerException(int code, String message) {
        super(HttpStatus.INTERNAL_SERVER_ERROR.value(), code, message);
    }

    public CjjServerException(int code, String message, String developerMessage) {
        super(HttpStatus.INTERNAL_SERVER_ERROR.value(), code, message, developerMessage);
    }

    public CjjServerException(int code, String message, Throwable cause) {
        super(HttpStatus.INTERNAL_SERVER_ERROR.value(), code, message, cause);
    }

    public CjjServerException(int code, String message, String developerMessage, Throwable cause) {
        super(HttpStatus.INTERNAL_SERVER_ERROR.value(), code, message, developerMessage, cause);
    }

}
