/*
 * Base for the video page's seasonal event overlays. It stores the host FrameLayout, and the
 * page's CompositeDisposable as callback. Subclasses inflate their views in initViews, which this
 * constructor does not call.
 */
package com.belraren.mobile.ui.video;

import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;

import io.reactivex.disposables.CompositeDisposable;

abstract public class SpecialEventBaseController implements LifecycleObserver {
    protected FrameLayout container;
    protected CompositeDisposable callback;

    public SpecialEventBaseController(FrameLayout parent, CompositeDisposable pageInterface) {
        container = parent;
        callback  = pageInterface;
    }

    public String getPageName() {
        return "";
    }

    abstract void onUserChange(String id);

    abstract void hide();

    protected void initViews(){
    };
}
