/*
 * Wraps SectionAdapter so every list built by a subclass ends with a load-more footer.
 * buildSections lets the subclass add its sections and then adds the footer section.
 * createItemHolder keeps the footer holder it creates, and the show and hide methods change that
 * holder's state. Subclasses supply their item sections, holders and binding through the three
 * abstract hooks, and footer holders are kept out of those hooks.
 */
package com.belraren.mobile.widgets.recycler.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.belraren.mobile.widgets.recycler.holder.AdapterViewHolder;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;

public abstract class LoadMoreAdapter2 extends SectionAdapter {

    /**
     * Last footer holder created. It stays null until the footer view type is first created, and
     * every show or hide method below does nothing while it is null.
     */
    private FooterViewHolder footerHolder;
    public static int FOOTER_TYPE = -1000;

    protected abstract void onConfigure(SectionList sections);

    protected abstract void onBindItem(AdapterViewHolder holder, int index, View view);

    protected abstract AdapterViewHolder onCreateItem(ViewGroup parent, int sectionId);

    @Override
    protected final void buildSections(SectionList sections) {
        onConfigure(sections);
        // Added after onConfigure so the footer section follows the subclass's sections, under the
        // FOOTER_TYPE view type that createItemHolder checks for.
        sections.addSection(1, FOOTER_TYPE);
    }

    @Override
    public final AdapterViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if(viewType == FOOTER_TYPE) {
            footerHolder = FooterViewHolder.create(parent, this);
            footerHolder = FooterViewHolder.create(parent, this);
            return footerHolder;
        } else {
            return onCreateItem(parent, viewType);
        }
    }

    /**
     * Despite its name, this only sets the footer to hidden; hideFooterAndNotify follows it with
     * refresh.
     */
    public void rebuildSections() {
        if(footerHolder != null) {
            footerHolder.setState(FooterViewHolder.STATE_HIDE);
        }
    }

    @Deprecated
    public void hideFooterAndNotify() {
        rebuildSections();
        refresh();
    }

    public void showTheEnd() {
        if(footerHolder != null) {
            footerHolder.setState(FooterViewHolder.STATE_THE_END);
        }
    }

    /**
     * Puts the footer in STATE_ERROR, which FooterViewHolder shows with its clickable error text.
     */
    public void showNullData() {
        if(footerHolder != null) {
            footerHolder.setState(FooterViewHolder.STATE_ERROR);
        }
    }

    public void showLoading() {
        if(footerHolder != null) {
            footerHolder.setState(FooterViewHolder.STATE_LOADING);
        }
    }

    @Deprecated
    public void showTheEndAndNotify() {
        showTheEnd();
        refresh();
    }

    @Deprecated
    public void showNullDataAndNotify() {
        showNullData();
        refresh();
    }

    @Deprecated
    public void showLoadingAndNotify() {
        showLoading();
        refresh();
    }

    @Override
    public final void bindItem(AdapterViewHolder holder, int index, View view) {
        // Footer content comes only from setState, so footer holders never reach onBindItem.
        if(!(holder instanceof FooterViewHolder)) {
            onBindItem(holder, index, view);
        }
    }

}
