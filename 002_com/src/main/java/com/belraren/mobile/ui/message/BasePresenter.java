/*
 * Base class for paged loaders. Subclasses implement loadData using pageIndex, which starts at 1,
 * report results through callback, and add subscriptions to disposables. reload goes back to page
 * 1, and detach drops the callback and clears pending subscriptions.
 */
package com.belraren.mobile.ui.message;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BasePresenter {
  protected PresenterCallback callback;
  protected CompositeDisposable disposables = new CompositeDisposable();
  protected int pageIndex = 1;

  /**
   * constructor
   *
   * @param callback Callback Object
   */
  public BasePresenter(PresenterCallback callback) {
    this.callback = callback;
  }

  public boolean isFirstPage() {
    return pageIndex == 1;
  }

  /** reload data */
  public void reload() {
    pageIndex = 1;
    loadData();
  }

  public void detach() {
    callback = null;
    if (disposables != null) {
      disposables.clear();
    }
  }

  public abstract void loadData();

  public interface PresenterCallback<T> {
    void onError(Throwable t);

    void onSuccess(T data);
  }
}
