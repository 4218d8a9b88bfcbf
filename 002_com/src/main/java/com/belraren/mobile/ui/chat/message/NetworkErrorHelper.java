package com.belraren.mobile.ui.chat.message;

import android.view.View;

import com.belraren.library.http.communication.ConnectionObserver;
import com.belraren.mobile.ui.PushSocketManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the connection error view of a chat screen while the socket is down or a request keyed by
 * markError has failed, and hides it once connected and every failed key is loaded again. A tap on
 * the view calls onRetry.
 */
public abstract class NetworkErrorHelper implements ConnectionObserver {
    private final View errorView;
    private final Set<String> failedKeys = new HashSet<>();
    private boolean disconnected;
    private boolean registered;

    public NetworkErrorHelper(View errorView) {
        this.errorView = errorView;
        if (errorView != null) {
            errorView.setOnClickListener(v -> onRetry());
        }
        updateView();
    }

    /** Subclasses reload here; the failed keys are forgotten first. */
    public void onRetry() {
        failedKeys.clear();
        updateView();
    }

    public void register() {
        if (!registered) {
            registered = true;
            PushSocketManager.getInstance().addConnectionObserver(this);
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            PushSocketManager.getInstance().removeConnectionObserver(this);
        }
    }

    public void markError(String key) {
        failedKeys.add(key);
        updateView();
    }

    public void markLoaded(String key) {
        failedKeys.remove(key);
        updateView();
    }

    private void updateView() {
        if (errorView == null) {
            return;
        }
        boolean show = disconnected || !failedKeys.isEmpty();
        errorView.post(() -> errorView.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onSocketDisconnected() {
        disconnected = true;
        updateView();
    }

    @Override
    public void onSocketIdle() {
    }

    @Override
    public void onSocketConnectError() {
        disconnected = true;
        updateView();
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onConnected() {
        disconnected = false;
        updateView();
    }

    @Override
    public void onAuthenticationSucceed() {
        disconnected = false;
        updateView();
    }
}
