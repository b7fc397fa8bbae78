/*
 * Unchecked exception that carries only a message, so callers need not declare it in throws
 * clauses.
 */
package com.galnetia.pulsea66.service.work.requst;

public class TimeoutException extends RuntimeException {

    /** @Fields field 'serialVersionUID' */
    private static final long serialVersionUID = 6027872303876905932L;

    public TimeoutException(String errMessage) {
        super(errMessage);
    }
}
