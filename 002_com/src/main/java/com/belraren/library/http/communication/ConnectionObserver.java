package com.belraren.library.http.communication;

/**
 * Status changes of a SocketIOClient connection, one callback per SocketIOStatus.
 */
public interface ConnectionObserver {
    /** DISCONNECTED */
    void onSocketDisconnected();

    /** CONNECTING: a connection attempt has started and nothing is usable yet. */
    void onSocketIdle();

    /** CONNECT_ERROR: every reconnection attempt failed. */
    void onSocketConnectError();

    /** AUTHENTICATION_ERROR */
    void onAuthenticationFailed();

    /** CONNECTED, before authentication. */
    void onConnected();

    /** AUTHENTICATION_SUCCEED */
    void onAuthenticationSucceed();
}
