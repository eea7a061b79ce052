package com.torletor.readdog.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseListAdapter;
import com.torletor.readdog.widget.autoscrollviewpager.AutoScrollViewPager;
import com.torletor.readdog.adapter.base.BaseBannerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5SmokeTmpTest {
    @Test
    public void smoke() {
        Class<?> bgaR = cn.bingoogolapple.refreshlayout.R.class;
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog ld = new LoadingDialog(a);
        ld.setBackgroundColorRes(R.color.white);
        ld.show();
        assertTrue(ld.isShowing());
        ld.dismiss();
        CommentDialog cd = new CommentDialog(a);
        final int[] clicks = {0};
        cd.setClickListener(new View.OnClickListener() { public void onClick(View v) { clicks[0]++; } });
        cd.setTag(5); cd.setText("hi"); cd.setHint("h"); cd.show();
        cd.findViewById(R.id.commentUpload).performClick();
        assertEquals(1, clicks[0]); assertEquals("hi", cd.getText()); assertEquals(5, (int) cd.getTag());

        FrameLayout root = new FrameLayout(a);
        BGARefreshLayout rl = new BGARefreshLayout(a, null);
        RefreshViewHolder rvh = new RefreshViewHolder(a, true);
        rvh.setRefreshViewBackgroundColorRes(R.color.white);
        rl.setRefreshViewHolder(rvh);
        rl.addView(new android.support.v7.widget.RecyclerView(a));
        root.addView(rl);
        HorizontalListView hl = new HorizontalListView(a, null);
        BaseListAdapter<String> ad = new BaseListAdapter<String>(a, new ArrayList<>(Arrays.asList("x", "y"))) {
            public void onClick(View v) {}
            public View getView(int p, View c, android.view.ViewGroup parent) { TextView t = c == null ? new TextView(mContext) : (TextView) c; t.setText(mData.get(p)); return t; }
        };
        hl.setAdapter(ad);
        ad.addData(Arrays.asList("z"));
        root.addView(hl);
        ImageView iv = new ImageView(a);
        iv.setBackgroundColor(Color.RED);
        root.addView(iv, new FrameLayout.LayoutParams(200, 200));
        BlurringView bv = new BlurringView(a, null);
        root.addView(bv, new FrameLayout.LayoutParams(200, 200));
        bv.setBlurredView(iv); bv.setOverlayColor(0x3fffffff); bv.setBlurRadius(25);
        AutoScrollViewPager vp = new AutoScrollViewPager(a, null);
        vp.setAdapter(new BaseBannerAdapter<String>(a, Arrays.asList("1", "2", "3")) {
            protected View createItemView(View v, int p, String s) { TextView t = new TextView(mContext); t.setText(s); return t; }
        });
        root.addView(vp, new FrameLayout.LayoutParams(300, 100));
        a.setContentView(root);
        vp.startAutoScroll();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        Bitmap b2 = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bv.draw(new Canvas(b2));
        System.out.println("bv " + bv.getWidth() + " px " + Integer.toHexString(b2.getPixel(100, 100)) + " corner " + Integer.toHexString(b2.getPixel(1, 1)) + " mode " + System.getProperty("robolectric.graphicsMode"));
        System.out.println("blur px " + Integer.toHexString(b.getPixel(100, 100)) + " hl children " + ((android.view.ViewGroup) hl.getChildAt(0)).getChildCount());
        assertEquals(0, vp.getCurrentItem());
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(1, vp.getCurrentItem());
        ShadowLooper.idleMainLooper(6100, TimeUnit.MILLISECONDS);
        assertEquals(0, vp.getCurrentItem());
        System.out.println("header " + rvh.getRefreshHeaderView().getClass() + " h=" + rvh.getRefreshHeaderViewHeight());
    }
}
