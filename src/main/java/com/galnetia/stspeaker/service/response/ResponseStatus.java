package com.galnetia.stspeaker.service.response;

/**
 * Status codes set on RespResult by TransportService: RESP_OK on success, RESP_TIME_OUT when the
 * wait expires, RESP_ERROR on interrupt or task failure, RESP_IO_ERROR when the write fails.
 */
public interface ResponseStatus {
	/**
	 * none
	 */
	public static final int RESP_NONE = 0;
	
    /**
     * out of time
     */
    public static final int RESP_TIME_OUT = 404;
    
    /**
     *  SUCCESS
     */
    public static final int RESP_OK = 200;
    
    
    /**
     * error
     */
    public static final int RESP_ERROR = 500; // 内部异常
    
    /**
     * error
     */
    public static final int RESP_IO_ERROR = 400; // io
}
