/*
 * Integer status codes stored in RespResult. RESP_NONE (0) means no status has been set.
 */
package com.galnetia.pulsea66.service.response;

public interface ResponseStatus {
	int RESP_NONE = 0;
	int RESP_OK = 200;
	int RESP_ERROR = 500;
	int RESP_IO_ERROR = 400;
	int RESP_TIME_OUT = 404;	// Time out
	int RESP_DISCONNECT = 421;  //连接断开
}
