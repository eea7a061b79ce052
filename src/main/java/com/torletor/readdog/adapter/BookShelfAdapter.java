/*
 * Shows the reader's shelf entries (BookHistory) and supports a select mode used to mark books for
 * removal. A long press on any row flips the adapter-wide selectMode flag, copies it into every
 * entity's showSelect, tells the SelectModeListener and vibrates. While the mode is on, a tap
 * toggles an item's select flag instead of opening the reader. convert reads showSelect and
 * isSelect to show the checkbox and pick its image, so every state change ends with
 * notifyDataSetChanged. Entries whose chapter id is 0 are never marked by a tap, a long press or
 * setAllSelected.
 */
package com.torletor.readdog.adapter;

import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.ReadNovelActivity;
import com.torletor.readdog.adapter.base.BaseRecyclerAdapter;
import com.torletor.readdog.adapter.base.BaseViewHolder;
import com.torletor.readdog.entity.BookHistory;
import com.torletor.readdog.utils.ImageLoader;

import java.util.List;

/**
 * 书籍管理适配器
 */
public class BookShelfAdapter extends BaseRecyclerAdapter<BookHistory,BaseViewHolder> {
    /**
     * Adapter-wide mode that decides what a tap does; each entity keeps its own copy in showSelect
     * for drawing.
     */
    private boolean selectMode;
    private SelectModeListener selectModeListener;

    public interface SelectModeListener {
        void onSelectModeChanged(boolean modeEdit);
    }
    private Vibrator vibrator;

    public BookShelfAdapter() {
        super(R.layout.adapter_book_shelf_layout);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final BookHistory item) {
        ImageLoader.load(item.getImgurl(),(ImageView) holder.findView(R.id.book_cover));
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // Entries with chapter id 0 are skipped here, so they can never be marked for
                    // removal.
                    if(item.getChapterid() != 0) {
                        item.setSelect(!item.isSelect());
                    }
                    // A full refresh is needed because the checkbox image is only set inside
                    // convert.
                    notifyDataSetChanged();
                }else {
                    // With an http url the reader opens at the stored chapter id; without one it
                    // opens at chapter 0. Both paths pass the same book id and title.
                    if(item.getHttpurl() != null){
                        Intent intent = new Intent(mContext, ReadNovelActivity.class);
                        intent.putExtra("bookId", item.getId());
                        intent.putExtra("chapterId", item.getChapterid());
                        intent.putExtra("bookName", item.getTitle());
                        mContext.startActivity(intent);
                    }else {
                        Intent intent = new Intent(mContext, ReadNovelActivity.class);
                        intent.putExtra("bookId", item.getId());
                        intent.putExtra("chapterId", 0);
                        intent.putExtra("bookName", item.getTitle());
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press toggles the mode both ways, so a second long press leaves select
                // mode. The pressed item is toggled as well: long-pressing a book with chapter id
                // 12 enters the mode with that book already marked.
                selectMode = !selectMode;
                if (selectModeListener != null) {
                    selectModeListener.onSelectModeChanged(selectMode);
                }
                for (BookHistory entity : getData()) {
                    entity.setShowSelect(selectMode);
                }
                if(item.getChapterid() != 0) {
                    item.setSelect(!item.isSelect());
                }
                notifyDataSetChanged();

                //设置震动提醒
                vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
                // The pattern {100, 100} with repeat index -1 waits 100 ms, vibrates once for 100
                // ms and does not repeat.
                vibrator.vibrate(new long[]{100, 100},-1);
                return true;
            }
        });
        ((TextView) holder.findView(R.id.book_name)).setText(item.getTitle());
        ((TextView) holder.findView(R.id.book_progress)).setText("已读" + item.getProgress() + "%");
        ((TextView) holder.findView(R.id.book_update)).setText("更新至" + item.getLchapter() + "章");
        holder.findView(R.id.deleteBook).setVisibility(item.isShowSelect() ? View.VISIBLE : View.GONE);
        ((ImageView) holder.findView(R.id.deleteBook)).setImageResource(item.isSelect() ? R.mipmap.select : R.mipmap.unselect);
    }

    public void setSelectModeListener(SelectModeListener selectModeListener) {
        this.selectModeListener = selectModeListener;
    }

    /**
     * Sets the mode from code. Unlike the long press, it leaves each item's select flag as it is
     * and does not vibrate.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        for (BookHistory entity : getData()) {
            entity.setShowSelect(this.selectMode);
        }
        if (selectModeListener != null) {
            selectModeListener.onSelectModeChanged(this.selectMode);
        }
        notifyDataSetChanged();
    }
    /**
     * Marks or unmarks all rows at once, skipping chapter id 0 entries by the same rule a tap
     * follows.
     */
    public void setAllSelected(boolean selected){
        for (BookHistory historyEntity : getData()) {
            if(historyEntity.getChapterid() != 0) {
                historyEntity.setSelect(selected);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<BookHistory> data) {
        // Each new entity takes the current mode, so rows loaded while select mode is on still
        // show their checkbox.
        super.setData(data);
        for (BookHistory entity : data) {
            entity.setShowSelect(selectMode);
        }
    }
}
