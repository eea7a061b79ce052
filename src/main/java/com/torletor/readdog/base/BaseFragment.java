/*
 * Fragment base class: subclasses inflate their layout into the public rootView field, and a
 * full-screen white loading image is laid over that layout. onCreateView runs createView, builds
 * the overlay, and attaches it to a RelativeLayout root or wraps any other root in a new
 * RelativeLayout. Only then does it call initContent and initListeners, so those hooks can already
 * look up views through findChild. showLoading and hideLoading switch the overlay and its
 * animation on and off. onResume and onPause report page start and end to PageTracker, and each
 * lifecycle callback logs the concrete class name.
 */
package com.torletor.readdog.base;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.analytics.agent.PageTracker;
import com.torletor.readdog.R;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.Logger;
import com.torletor.readdog.widget.ToastBuilder;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Implementations must assign rootView; onCreateView reads that field and ignores the returned
     * view.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initContent();

    protected abstract void initListeners();

    private ImageView loadingView;

    private AnimationDrawable loadingAnimation;

    // 创建视图，并在其上叠加加载动画
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below depends on rootView having been set by this call.
        createView(inflater, container, savedInstanceState);
        initLoadingView();
        View rootV = null;
        // With a RelativeLayout root, the overlay is added last so it draws above the content, and
        // rootView itself is returned.
        if (rootView instanceof RelativeLayout) {
            ((RelativeLayout) rootView).addView(loadingView);
            // With a title bar in the layout, the overlay starts below it, so the bar stays
            // visible while loading.
            if (rootView.findViewById(R.id.titleBarView) != null) {
                ((RelativeLayout.LayoutParams) loadingView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.titleBarView);
            }
        } else {
            // The wrapper is what the fragment returns, but rootView still points at the inflated
            // layout, so findView lookups keep working.
            RelativeLayout layout = new RelativeLayout(getActivity());
            layout.addView(rootView);
            layout.addView(loadingView);
            rootV = layout;
        }
        initContent();
        initListeners();
        // Below KITKAT, backHome gets a -7dp top margin; the cast requires its parent to be a
        // RelativeLayout.
        if (findChild(R.id.backHome)!=null&&Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ((RelativeLayout.LayoutParams) findChild(R.id.backHome).getLayoutParams()).setMargins(0, DensityUtils.dp2px(-7.0f), 0, 0);
        }
        return rootV == null ? rootView : rootV;
    }

    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(this.getClass().getSimpleName() + "........onCreate");

    }

    protected void initLoadingView() {
        loadingView = new ImageView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(layoutParams);
        loadingView.setImageResource(R.drawable.progress_loading);
        loadingView.setBackgroundColor(Color.WHITE);
        loadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loadingView.setVisibility(View.GONE);
        // The cast requires progress_loading to be an animation-list drawable; showLoading and
        // hideLoading drive this reference.
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
    }

    /**
     * Call only after onCreateView, which creates loadingView and loadingAnimation.
     */
    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingAnimation.start();
    }

    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingAnimation.stop();
    }

    /**
     * 对findViewById的包装
     *
     * @param id                 view的id
     * @param isSetOnClickEvents 若为true，则为该view设置当前fragment对应的OnClickListener
     */
    protected <T extends View> T findView(int id, boolean isSetOnClickEvents) {
        // Lookups before createView has set rootView return null instead of failing.
        if (rootView == null) {
            return null;
        }
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the result.
        T view = (T) this.rootView.findViewById(id);
        if (isSetOnClickEvents) {
            view.setOnClickListener(this);
        }
        return view;
    }

    protected <T extends View> T findChild(int id) {
        return findView(id, false);
    }

    /**
     * Null or empty text shows no toast.
     */
    protected void showToast(String text) {
        if (!TextUtils.isEmpty(text))
            ToastBuilder.create(getActivity()).setText(text).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every subclass reports under this same page name; onPause closes it.
        PageTracker.onPageStart("MainScreen");
        Logger.log(this.getClass().getSimpleName() + "........onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("MainScreen");
        Logger.log(this.getClass().getSimpleName() + "........onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(this.getClass().getSimpleName() + "........onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(this.getClass().getSimpleName() + "........onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(this.getClass().getSimpleName() + "........onStop");
    }
}
