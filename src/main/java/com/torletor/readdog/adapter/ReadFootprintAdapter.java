/*
 * Binds reading-history rows to a cover and title. Tapping a row opens ReadNovelActivity with the
 * entry's book id, chapter id and book name as extras.
 */
package com.torletor.readdog.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.ReadNovelActivity;
import com.torletor.readdog.adapter.base.BaseRecyclerAdapter;
import com.torletor.readdog.adapter.base.BaseViewHolder;
import com.torletor.readdog.entity.ReadFootprintEntity;
import com.torletor.readdog.utils.ImageLoader;

public class ReadFootprintAdapter extends BaseRecyclerAdapter<ReadFootprintEntity, BaseViewHolder> {

	public ReadFootprintAdapter() {
		super(R.layout.adapter_read_footprint);
	}

	@Override
	protected void convert(BaseViewHolder holder, final ReadFootprintEntity item) {
		// Each bind sets a new listener that captures this item, so a recycled row opens the entry
		// it currently shows.
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(mContext,ReadNovelActivity.class);
				// The "bookId" extra takes its value from getNoveid.
				intent.putExtra("bookId",item.getNoveid());
				intent.putExtra("chapterId",item.getChapterid());
				intent.putExtra("bookName",item.getTitle());
				mContext.startActivity(intent);
			}
		});
		ImageLoader.load(item.getImgurl(), (ImageView) holder.findView(R.id.book_cover));
		((TextView) holder.findView(R.id.book_name)).setText(item.getTitle());
	}
}
