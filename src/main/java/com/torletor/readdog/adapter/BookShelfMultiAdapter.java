/*
 * Builds the bookshelf banner pages from BookHistory items and picks a layout from each item's
 * item type. Type 0 is a single cover with a progress label; type 1 is a "more" page that shows a
 * grid of cover images. Both layouts are inflated anew on every call. On narrow screens both get a
 * fixed 220x295 dp background and tighter margins. Tapping a book page opens the reader or posts a
 * TabEvent for the home tab, and tapping the more page calls the OnMoreClickListener.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.ReadNovelActivity;
import com.torletor.readdog.adapter.base.BaseBannerAdapter;
import com.torletor.readdog.adapter.base.BaseListAdapter;
import com.torletor.readdog.entity.BookHistory;
import com.torletor.readdog.event.TabEvent;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 多布局适配器
 */
public class BookShelfMultiAdapter extends BaseBannerAdapter<BookHistory> {
    private OnMoreClickListener moreClickListener;
    public interface OnMoreClickListener {
        void onMoreClick();
    }

    public void setOnMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public BookShelfMultiAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * Reads the type from the base class's mData list. Types other than 0 and 1 match no case, so
     * the convertView passed in is returned unchanged.
     */
    private int getItemType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected View createItemView(View convertView, int position,final BookHistory item) {
        switch (getItemType(position)) {
            case 0:
                // A new view is inflated every time, and the convertView passed in is discarded.
                convertView = View.inflate(mContext, R.layout.adapter_book_shelf, null);
                // The check applies when DensityUtils reports a screen width below 720. The label
                // then gets a -12 dp top margin that pulls it up over the background, and the
                // cover gets 14 dp on the right and 10 dp at the bottom.
                if (DensityUtils.getScreenWidth(mContext) < 720) {
                    View relativeLayout = convertView.findViewById(R.id.bookShelfBg);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(220), DensityUtils.dp2px(295));
                    relativeLayout.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams layoutParamsLabel = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.label).getLayoutParams();
                    layoutParamsLabel.setMargins(DensityUtils.dp2px(20), DensityUtils.dp2px(-12), 0, 0);

                    RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.bookShelfCover).getLayoutParams();
                    coverLayoutParams.setMargins(DensityUtils.dp2px(1), DensityUtils.dp2px(1), DensityUtils.dp2px(14), DensityUtils.dp2px(10));
                }

                // After the cover loads, the label shows the recommend text "推荐" when the chapter
                // id is 0. Otherwise it shows the progress, so a progress of 35 reads "35%".
                ImageLoader.load(item.getImgurl(), (ImageView) convertView.findViewById(R.id.bookShelfCover));
                ((TextView) convertView.findViewById(R.id.label)).setText(item.getChapterid() == 0 ? "推荐" : item.getProgress() + "%");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There are three outcomes. With an http url, the reader opens at the
                        // saved chapter. With no url, a non-zero id and chapter 0, the reader
                        // opens at chapter 0. Everything else posts the home TabEvent. For
                        // example, id 5, chapter 3 and a null url falls through to the home event.
                        if(item.getHttpurl() != null){
                            Intent intent = new Intent(mContext, ReadNovelActivity.class);
                            intent.putExtra("bookId", item.getId());
                            intent.putExtra("chapterId", item.getChapterid());
                            intent.putExtra("bookName", item.getTitle());
                            mContext.startActivity(intent);
                        }else if(item.getId() != 0 && item.getChapterid() == 0){
                            Intent intent = new Intent(mContext, ReadNovelActivity.class);
                            intent.putExtra("bookId", item.getId());
                            intent.putExtra("chapterId", 0);
                            intent.putExtra("bookName", item.getTitle());
                            mContext.startActivity(intent);
                        } else {
                            EventBus.getDefault().post(new TabEvent(TabEvent.Tab.home));
                        }
                    }
                });
                break;
            case 1:
                convertView = View.inflate(mContext, R.layout.adapter_book_shelf_more, null);
                if (DensityUtils.getScreenWidth(mContext) < 720) {
                    View relativeLayout = convertView.findViewById(R.id.bookShelfBg);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(220), DensityUtils.dp2px(295));
                    relativeLayout.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams moreLayoutParams = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.bookShelfMore).getLayoutParams();
                    moreLayoutParams.setMargins(DensityUtils.dp2px(21), DensityUtils.dp2px(19), DensityUtils.dp2px(11), DensityUtils.dp2px(25));
                }
                // The grid is fed by the item's getImgUrls list through an inline BaseListAdapter
                // of strings.
                GridView gridView = convertView.findViewById(R.id.bookShelfMore);
                gridView.setAdapter(new BaseListAdapter<String>(mContext,item.getImgUrls()) {

                    @Override
                    public void onClick(View v) {

                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Builds a new ImageView for every cell, sized to fill the cell. Its 10 dp
                        // right and bottom padding leaves gaps between the covers.
                        convertView = new ImageView(mContext);
                        AbsListView.LayoutParams layoutParams =
                                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT);
                        convertView.setLayoutParams(layoutParams);
                        convertView.setPadding(0,0,DensityUtils.dp2px(10),DensityUtils.dp2px(10));
                        ((ImageView)convertView).setAdjustViewBounds(true);
                        // This mData is the inner adapter's own list of url strings, not the outer
                        // BookHistory list, because the inherited field takes precedence inside
                        // the anonymous class.
                        ImageLoader.load(mData.get(position),(ImageView) convertView);
                        return convertView;
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The null check lets the more page work even when no listener was
                        // registered.
                        if(moreClickListener != null) {
                            moreClickListener.onMoreClick();
                        }
                    }
                });

                break;
        }
        return convertView;
    }
}
