/*
 * Shows the book category screen: a grid of categories from BaseApplication.classCategories, three
 * fixed entries (wanben, lianzai, mianfei), and a search button. Each category tap opens
 * CategoryActivity with the extras className, classId, status, attribute and sort, and the search
 * button opens SearchBookActivity. initContent computes itemWidth, and both the grid cells and
 * initListeners read it; this works because BaseFragment runs initContent first. If the category
 * list is not loaded yet, initContent posts a home TabEvent and returns early, leaving itemWidth
 * at 0.
 */
package com.torletor.readdog.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.CategoryActivity;
import com.torletor.readdog.activity.SearchBookActivity;
import com.torletor.readdog.adapter.base.BaseListAdapter;
import com.torletor.readdog.base.BaseFragment;
import com.torletor.readdog.entity.BookCategory;
import com.torletor.readdog.event.TabEvent;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class CategoryFragment extends BaseFragment {
    /**
     * Cell and fixed-entry size: one third of the screen width minus 18dp. For example, on a
     * 1080px screen where dp2px(18f) gives 54, the result is 1080/3 - 54 = 306.
     */
    private int itemWidth = 0;
    @Override
    protected void initContent() {
        // A null or empty list gets a toast and a switch to the home tab, and no adapter is set;
        // initListeners then sizes the fixed entries from itemWidth 0.
        if(BaseApplication.classCategories==null||BaseApplication.classCategories.size()==0){
            showToast("正在初始化...");
            EventBus.getDefault().post(new TabEvent(TabEvent.Tab.home));
            return;
        }
        itemWidth = DensityUtils.getScreenWidth(getActivity());
        itemWidth = itemWidth / 3 - DensityUtils.dp2px(18f);
        // The grid is as tall as the screen is wide.
        findChild(R.id.gridView).getLayoutParams().height = DensityUtils.getScreenWidth(getActivity());

        // 前两个分类不在网格中显示
        ((GridView) findChild(R.id.gridView)).setAdapter(new BaseListAdapter<BookCategory>(getActivity(), BaseApplication.classCategories.subList(Math.min(2, BaseApplication.classCategories.size()), BaseApplication.classCategories.size())) {
            // The category comes from the tag that getView sets on each bind; status and attribute
            // -1 with sort 0 open it unfiltered by those fields.
            @Override
            public void onClick(View v) {
                BookCategory category = (BookCategory) v.getTag();
                Intent intent = new Intent(CategoryFragment.this.getActivity(), CategoryActivity.class);
                intent.putExtra("className", category.getName());
                intent.putExtra("classId", category.getId());
                intent.putExtra("status", -1);
                intent.putExtra("attribute", -1);
                intent.putExtra("sort", 0);
                CategoryFragment.this.startActivity(intent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                // A new cell is built only when there is no recycled one. Child 0 is the image and
                // child 1 is the text, and the getChildAt calls below rely on that order.
                if (convertView == null) {
                    convertView = new RelativeLayout(CategoryFragment.this.getActivity());
                    // Both children share these params with height itemWidth, so the centred white
                    // text sits over the image.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemWidth);
                    ImageView imageView = new ImageView(CategoryFragment.this.getActivity());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(layoutParams);
                    ((RelativeLayout) convertView).addView(imageView);
                    TextView textView = new TextView(CategoryFragment.this.getActivity());
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(15);
                    ((RelativeLayout) convertView).addView(textView);
                    // The listener is attached once, at creation; because the tag is reset on
                    // every bind, a recycled cell reports its current category.
                    convertView.setOnClickListener(this);
                }
                // Padding follows the position on every bind, so a reused cell gets its row's
                // spacing. Positions 0 to 2 get no top padding.
                convertView.setPadding(DensityUtils.dp2px(18f), position > 2 ? DensityUtils.dp2px(18f) : 0, 0, 0);
                convertView.setTag(mData.get(position));
                ImageLoader.load(mData.get(position).getImgurl(), (ImageView) ((ViewGroup) convertView).getChildAt(0));
                ((TextView) ((ViewGroup) convertView).getChildAt(1)).setText(mData.get(position).getName());
                return convertView;
            }
        });
    }

    @Override
    protected void initListeners() {
        ((RelativeLayout.LayoutParams) findChild(R.id.titleView).getLayoutParams()).setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DensityUtils.dp2px(10.0f), 0, 0);
        ((RelativeLayout.LayoutParams) findChild(R.id.search_button).getLayoutParams()).setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DensityUtils.dp2px(5.0f), DensityUtils.dp2px(16.0f), 0);
        // The three fixed entries are 3dp narrower than a grid cell; they rely on initContent
        // having already set itemWidth.
        findChild(R.id.wanben).getLayoutParams().width = itemWidth - DensityUtils.dp2px(3.0f);
        findChild(R.id.lianzai).getLayoutParams().width = itemWidth - DensityUtils.dp2px(3.0f);
        findChild(R.id.mianfei).getLayoutParams().width = itemWidth - DensityUtils.dp2px(3.0f);
        findChild(R.id.lianzai).setOnClickListener(this);
        findChild(R.id.wanben).setOnClickListener(this);
        findChild(R.id.mianfei).setOnClickListener(this);
        // The search button has its own listener, so the fragment's onClick switch never sees it.
        findChild(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchBookActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_new_category, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // All fixed entries use classId 0: wanben filters by status 1, lianzai by status 0, and
        // mianfei by attribute 0 with status -1. Any other id still starts CategoryActivity, but
        // with no extras.
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        switch (v.getId()) {
            case R.id.wanben:
                intent.putExtra("className", "完本");
                intent.putExtra("classId", 0);
                intent.putExtra("status", 1);
                intent.putExtra("attribute", -1);
                intent.putExtra("sort", 0);
                break;
            case R.id.lianzai:
                intent.putExtra("className", "连载");
                intent.putExtra("classId", 0);
                intent.putExtra("status", 0);
                intent.putExtra("attribute", -1);
                intent.putExtra("sort", 0);
                break;
            case R.id.mianfei:
                intent.putExtra("className", "免费");
                intent.putExtra("classId", 0);
                intent.putExtra("status", -1);
                intent.putExtra("attribute", 0);
                intent.putExtra("sort", 0);
                break;
        }
        startActivity(intent);
    }

}
