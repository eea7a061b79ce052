/*
 * Lists a book's chapters in a ListView. The adapter itself is the click listener for every row,
 * and it finds the clicked row through the position stored in the view's tag, which getView
 * refreshes on every call.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.ReadNovelActivity;
import com.torletor.readdog.adapter.base.BaseListAdapter;
import com.torletor.readdog.entity.NovelEntity;

import java.util.List;

public class ChapterListAdapter extends BaseListAdapter<NovelEntity> {
    public ChapterListAdapter(Context context, List<NovelEntity> list) {
        super(context, list);
    }

    @Override
    public void onClick(View v) {
        // The tag is reset on every getView call, so a recycled row reports the position it
        // currently shows.
        int position = (int) v.getTag();
        Intent intent = new Intent(mContext,ReadNovelActivity.class);
        intent.putExtra("bookName",mData.get(position).getTitle());
        // The book id falls back to getBookid when the novel id is 0, and the chapter id falls
        // back to the entity's own id when the chapter id is 0.
        intent.putExtra("bookId",mData.get(position).getNovelid() == 0 ? mData.get(position).getBookid() : mData.get(position).getNovelid());
        intent.putExtra("chapterId",mData.get(position).getChapterid() == 0 ? mData.get(position).getId() : mData.get(position).getChapterid());
        mContext.startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view, so the click listener is attached once per
        // row view.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_chapter_layout,parent,false);
            convertView.setOnClickListener(this);
        }
        ((TextView)convertView.findViewById(R.id.chapter_text)).setText(mData.get(position).getTitle());
        // The first row hides its price label and draws its title in red. On the other rows,
        // status 1 shows "VIP" and 0 shows "免费". Any other status shows "已读" in red.
        convertView.findViewById(R.id.price).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        ((TextView)convertView.findViewById(R.id.price))
                .setText(mData.get(position).getChapterstatus() == 1 ? "VIP" : mData.get(position).getChapterstatus() == 0 ? "免费" : "已读");
        ((TextView)convertView.findViewById(R.id.price))
                .setTextColor(Color.parseColor(mData.get(position).getChapterstatus() == 2 ? "#ff6666" : "#666666"));
        ((TextView)convertView.findViewById(R.id.chapter_text))
                .setTextColor(Color.parseColor(position == 0 ? "#ff6666" : "#555555"));

        convertView.setTag(position);
        return convertView;
    }
}
