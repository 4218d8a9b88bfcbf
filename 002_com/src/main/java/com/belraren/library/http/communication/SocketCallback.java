/*
 * Handler type callers pass to SocketIOClient.on for server events.
 */
package com.belraren.library.http.communication;

import io.socket.emitter.Emitter;

public interface SocketCallback extends Emitter.Listener{
}
