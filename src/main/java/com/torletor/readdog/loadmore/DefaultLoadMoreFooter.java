/*
 * Gives LoadMoreFooter the quick_view_load_more layout and its loading, failure and end view ids;
 * because the end id is a generated resource id and not 0, isLoadEnded depends only on the base
 * class flag.
 */
package com.torletor.readdog.loadmore;

import com.torletor.readdog.R;

public final class DefaultLoadMoreFooter extends LoadMoreFooter {

    public DefaultLoadMoreFooter() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.quick_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }

}
