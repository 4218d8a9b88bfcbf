/*
 * States SocketIOClient reports, each mapped to one observer callback.
 */
package com.belraren.library.http.communication;

public enum SocketIOStatus {
	DISCONNECTED, CONNECTING, CONNECTED, CONNECT_ERROR, AUTHENTICATION_SUCCEED, AUTHENTICATION_ERROR
}
