/*
 * Pull-to-refresh header for BGARefreshLayout. It is a small spinner beside a status text, built
 * once on first request, and each refresh state only toggles the spinner and changes the text.
 */
package com.torletor.readdog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

/**
 * 下拉刷新头部：进度圈 + 状态文字
 */
public class RefreshViewHolder extends BGARefreshViewHolder {

    /**
     * statusText and progressBar exist only after getRefreshHeaderView has run. The state methods
     * dereference them, so they must not be called before that.
     */
    private TextView statusText;
    private ProgressBar progressBar;

    public RefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    @Override
    public View getRefreshHeaderView() {
        // Built once and cached in the base class field, so later calls return the same view.
        if (mRefreshHeaderView == null) {
            // 15dp converted by truncation: density 3 gives 45, and the text's left padding is
            // half of that, 22.
            int padding = (int) (15 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout header = new LinearLayout(mContext);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER);
            header.setPadding(0, padding, 0, padding);
            header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            header.addView(progressBar);
            statusText = new TextView(mContext);
            statusText.setTextColor(Color.parseColor("#999999"));
            statusText.setTextSize(14);
            statusText.setPadding(padding / 2, 0, 0, 0);
            header.addView(statusText);
            // -1 means unset. The drawable is applied second, so it wins when both are set.
            if (mRefreshViewBackgroundColorRes != -1) {
                header.setBackgroundResource(mRefreshViewBackgroundColorRes);
            }
            if (mRefreshViewBackgroundDrawableRes != -1) {
                header.setBackgroundResource(mRefreshViewBackgroundDrawableRes);
            }
            mRefreshHeaderView = header;
            // Starts in the idle look. This is called only after both child views exist.
            changeToIdle();
        }
        return mRefreshHeaderView;
    }

    /**
     * Left empty, so the header does not react to pull distance.
     */
    @Override
    public void handleScale(float scale, int moveYDistance) {
    }

    @Override
    public void changeToIdle() {
        progressBar.setVisibility(View.GONE);
        statusText.setText("下拉刷新");
    }

    @Override
    public void changeToPullDown() {
        progressBar.setVisibility(View.GONE);
        statusText.setText("下拉刷新");
    }

    @Override
    public void changeToReleaseRefresh() {
        progressBar.setVisibility(View.GONE);
        statusText.setText("释放更新");
    }

    @Override
    public void changeToRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("加载中...");
    }

    /**
     * Returns to idle, which hides the spinner.
     */
    @Override
    public void onEndRefreshing() {
        changeToIdle();
    }
}
