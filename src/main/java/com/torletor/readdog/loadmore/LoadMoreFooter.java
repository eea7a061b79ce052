/*
 * Keeps a numeric load-more state and, through applyState, makes one of three footer views in a
 * BaseViewHolder visible, or none, with the view ids supplied by subclasses. Callers set the state
 * and then call applyState to bring the footer in line with it; states 1 to 4 mean all hidden,
 * loading, failed and ended. An end view id of 0 marks a footer with no end view: applyState skips
 * it and isLoadEnded then reports true.
 */
package com.torletor.readdog.loadmore;

import com.torletor.readdog.adapter.base.BaseViewHolder;

/**
 * 加载更多的 LoadMoreFooter 基类
 */
public abstract class LoadMoreFooter {

    /**
     * Starts at 1, so a new footer shows none of its views; values other than 1 to 4 leave the
     * views unchanged in applyState.
     */
    private int state = 1;
    private boolean loadEnded = false;

    public LoadMoreFooter() {
    }


    public void setState (int state) {
        // Only stores the value; the views change on the next applyState call.
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void applyState (BaseViewHolder loadMoreFooterHolder) {
        switch (state) {
            // all views hidden
            case 1:
                showLoadingView(loadMoreFooterHolder, false);
                showLoadFailView(loadMoreFooterHolder, false);
                showLoadEndView(loadMoreFooterHolder, false);
                break;
            // loading view shown
            case 2:
                showLoadingView(loadMoreFooterHolder, true);
                showLoadFailView(loadMoreFooterHolder, false);
                showLoadEndView(loadMoreFooterHolder, false);
                break;
            // load fail view shown
            case 3:
                showLoadingView(loadMoreFooterHolder, false);
                showLoadFailView(loadMoreFooterHolder, true);
                showLoadEndView(loadMoreFooterHolder, false);
                break;
            // load end view shown
            case 4:
                showLoadingView(loadMoreFooterHolder, false);
                showLoadFailView(loadMoreFooterHolder, false);
                showLoadEndView(loadMoreFooterHolder, true);
                break;
        }
    }


    private void showLoadingView(BaseViewHolder loadMoreFooterHolder, boolean isVisible) {
        loadMoreFooterHolder.setVisible(getLoadingViewId(), isVisible);
    }

    private void showLoadFailView(BaseViewHolder loadMoreFooterHolder, boolean isVisible) {
        loadMoreFooterHolder.setVisible(getLoadFailViewId(), isVisible);

    }

    private void showLoadEndView(BaseViewHolder loadMoreFooterHolder, boolean isVisible) {
        int loadEndViewId = getLoadEndViewId();
        // An id of 0 means the subclass has no end view, so there is nothing to toggle.
        if (loadEndViewId != 0) {
            loadMoreFooterHolder.setVisible(loadEndViewId, isVisible);
        }

    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    public final boolean isLoadEnded () {
        return getLoadEndViewId() == 0 || loadEnded;
    }

}
