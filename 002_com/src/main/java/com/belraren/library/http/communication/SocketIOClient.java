/*
 * Wraps one socket.io connection over a TLS websocket and tracks its lifecycle as a
 * SocketIOStatus. Each status change is forwarded to an optional ConnectionObserver. connect
 * builds the options and the socket, registers the internal lifecycle listeners, then starts
 * connecting. On each connect event it sends the stored user id and token, and the server's
 * authenticated or unauthorized reply sets the final status. on and emit pass straight to the
 * socket and do nothing until connect has created it. setListener must come before connect for the
 * observer to see the CONNECTING change.
 */
package com.belraren.library.http.communication;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.client.Manager;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.log.LogUtils;
import app.net.SslHelper;
import app.pref.CommonPrefs;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOClient {
  private static final String TAG = "SocketIOClient";
  private static final boolean ENABLE_LOG = false;

  private static final String USER_ID_KEY = "user_id";
  private static final String USER_TOKEN_KEY = "user_token";

  private static final int CONNECT_TIMEOUT_MS = 5000;

  private static final boolean RECONNECTION_ENABLED = true;
  private static final int RECONNECTION_DELAY_MS = 1000;
  private static final int RECONNECTION_DELAY_MAX_MS = 10000;
  /**
   * This is also the threshold at which connectErrorListener reports CONNECT_ERROR. Connect errors
   * before reconnection is used up leave the status as it is.
   */
  private static final int RECONNECTION_ATTEMPTS = 10;

  private Socket socket = null;
  private ConnectionObserver listener;
  /**
   * Only setStatus assigns this, so the observer is told of every transition.
   */
  private SocketIOStatus status = SocketIOStatus.DISCONNECTED;

  /**
   * Counted by reconnect_attempt events; reset on each connect call and each successful connect.
   */
  private int reconnectAttempts = 0;

  /**
   * Runs on every connect, reconnects included, so authentication is sent again each time.
   * CONNECTED is reported before the server's auth reply arrives.
   */
  private final Emitter.Listener connectListener = args -> {
    reconnectAttempts = 0;
    setStatus(SocketIOStatus.CONNECTED);
    JSONObject obj = new JSONObject();
    try {
      obj.put(USER_ID_KEY, CommonPrefs.getInstance().getStringOrEmpty("User-ID"));
      obj.put(USER_TOKEN_KEY, CommonPrefs.getInstance().getStringOrEmpty("User-Token"));
      socket.emit(SocketConstants.AUTHENTICATION_EVENT, obj);
    } catch (JSONException e) {
      e.printStackTrace();
      setStatus(SocketIOStatus.AUTHENTICATION_ERROR);
    }
  };
  private final Emitter.Listener authSucceedListener = args -> {
    setStatus(SocketIOStatus.AUTHENTICATION_SUCCEED);
  };
  private final Emitter.Listener authErrorListener = args -> {
    setStatus(SocketIOStatus.AUTHENTICATION_ERROR);
  };
  private final Emitter.Listener connectErrorListener = args -> {
    // Example: reconnect_attempt raises the count before each try. Errors after tries 1 to 9 are
    // ignored, and the error after try 10 (count 10) sets CONNECT_ERROR.
    if (reconnectAttempts >= RECONNECTION_ATTEMPTS) {
      setStatus(SocketIOStatus.CONNECT_ERROR);
    }
  };

  /**
   * Only logs; the status is left unchanged.
   */
  private final Emitter.Listener connectTimeoutListener = args -> {
    log("onSocketConnectionTimeout", args);
  };

  private final Emitter.Listener reconnectAttemptListener = args -> {
    log("onSocketReconnectAttempt", args);
    reconnectAttempts++;
  };

  private final Emitter.Listener disconnectListener = args -> {
    log("onSocketDisconnect", args);
    setStatus(SocketIOStatus.DISCONNECTED);
  };

  /**
   * Status moves to CONNECTING before the socket exists, so the observer gets onSocketIdle first.
   * A malformed url means no socket is built and the status ends in CONNECT_ERROR.
   */
  private void connectSocket(String url, String path) {
    IO.Options options = new IO.Options();
    options.path = path;
    options.reconnection = RECONNECTION_ENABLED;
    options.reconnectionAttempts = RECONNECTION_ATTEMPTS;
    options.reconnectionDelay = RECONNECTION_DELAY_MS;
    options.reconnectionDelayMax = RECONNECTION_DELAY_MAX_MS;
    options.timeout = CONNECT_TIMEOUT_MS;
    // Websocket only, so there is no HTTP long-polling transport.
    options.transports = new String[] { "websocket" };

    // Must run before IO.socket so the TLS client is in the options the socket is built from.
    configureOptions(options);
    try {
      reconnectAttempts = 0;
      setStatus(SocketIOStatus.CONNECTING);
      socket = IO.socket(url, options);
      // Listeners are attached before connect() so the first connect or connect_error event is not
      // missed.
      registerListeners();
      socket = socket.connect();
    } catch (URISyntaxException e) {
      e.printStackTrace();
      setStatus(SocketIOStatus.CONNECT_ERROR);
    }
  }

  private void registerListeners() {
    socket.on("connect", connectListener)
          .on("connect_error", connectErrorListener)
          .on("connect_timeout", connectTimeoutListener)
          .on("reconnect_attempt", reconnectAttemptListener)
          .on("disconnect", disconnectListener)
          .on(SocketConstants.AUTHENTICATED_EVENT, authSucceedListener)
          .on(SocketConstants.UNAUTHORIZED_EVENT, authErrorListener);
  }

  public void connect(String url, String path) {
    connectSocket(url, path);
  }

  private void setupLogging() {
    SocketLogger.install(new SocketLogger());
    Logger.getLogger(Socket.class.getName()).setLevel(Level.ALL);
    Logger.getLogger(io.socket.engineio.client.Socket.class.getName()).setLevel(Level.ALL);
    Logger.getLogger(Manager.class.getName()).setLevel(Level.ALL);
  }

  public void disconnect() {
    if (socket != null) {
      socket.disconnect();
    }
  }

  public void setListener(ConnectionObserver listener) {
    this.listener = listener;
  }

  /**
   * Handlers attach to the current socket only. Before connect they are dropped silently, and a
   * later connect builds a new socket that needs them registered again.
   */
  public void on(String event, SocketCallback callback) {
    if (socket != null) {
      socket.on(event, callback);
    }
  }

  public void emit(String event, JSONObject data) {
    if (socket != null) {
      socket.emit(event, data);
    }
  }

  /**
   * Builds one OkHttpClient with SslHelper's default TLS config and uses it for both HTTP calls
   * and websockets. It is set both on these options and as the process-wide IO default, so other
   * IO sockets created later also use it.
   */
  private void configureOptions(IO.Options options) {
    SslHelper.SslConfig sslConfig = SslHelper.createDefaultSslConfig();

    OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
        .build();

    IO.setDefaultOkHttpCallFactory(okHttpClient);
    IO.setDefaultOkHttpWebSocketFactory(okHttpClient);

    options.secure = true;
    options.callFactory = okHttpClient;
    options.webSocketFactory = okHttpClient;
  }

  public SocketIOStatus getStatus() {
    return status;
  }

  /**
   * Only the first argument is logged. An empty args array or a null first element throws, and the
   * exception is swallowed so logging never breaks a listener.
   */
  private void log(String name, Object... args) {
    try {
      LogUtils.logError(TAG, "[" + name + "]" + args[0].toString());
    } catch (Exception e) {
      // cover any exception failed
    }
  }

  /**
   * The status is stored before the null check, so getStatus stays current with no observer. Each
   * state maps to one callback, and CONNECTING maps to onSocketIdle.
   */
  private void setStatus(SocketIOStatus status) {
    this.status = status;
    if (listener == null) {
      return;
    }
    switch (status) {
      case DISCONNECTED:
        listener.onSocketDisconnected();
        break;
      case CONNECTED:
        listener.onConnected();
        break;
      case CONNECTING:
        listener.onSocketIdle();
        break;
      case CONNECT_ERROR:
        listener.onSocketConnectError();
        break;
      case AUTHENTICATION_ERROR:
        listener.onAuthenticationFailed();
        break;
      case AUTHENTICATION_SUCCEED:
        listener.onAuthenticationSucceed();
        break;
    }
  }
}
