/*
 * Binds ranked hot-book rows: title, rounded word count, summary without line breaks, author,
 * category name looked up in the app-wide category list, rank badge and cover. Tapping a row opens
 * BookDetailsActivity with the book's id.
 */
package com.torletor.readdog.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.adapter.base.BaseRecyclerAdapter;
import com.torletor.readdog.adapter.base.BaseViewHolder;
import com.torletor.readdog.entity.BookCategory;
import com.torletor.readdog.entity.BookHot;
import com.torletor.readdog.utils.ImageLoader;

public class HotBookAdapter extends BaseRecyclerAdapter<BookHot, BaseViewHolder> {



	public HotBookAdapter() {
		super(R.layout.adapter_hot_item_layout);
	}

	@Override protected void convert(BaseViewHolder holder, final BookHot item) {
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(mContext, BookDetailsActivity.class);
				intent.putExtra("bookId",item.getId());
				mContext.startActivity(intent);
			}
		});
		((TextView) holder.findView(R.id.book_name)).setText(item.getTitle());
		String textCount = "";
		// The second check overrides the first, so 1500 shows "1千字" and 25000 shows "2万字". A count
		// of 1000 or less leaves the text empty.
		if (item.getBaycount() > 1000) textCount = item.getBaycount() / 1000 + "千字";
		if (item.getBaycount() > 10000) textCount = item.getBaycount() / 10000 + "万字";
		((TextView) holder.findView(R.id.book_text_count)).setText(textCount);
		((TextView) holder.findView(R.id.book_details)).setText(item.getSummary().replace("\n", ""));
		((TextView) holder.findView(R.id.author)).setText("作者：" + item.getAuthor());
		String bookClass = "";
		// This rewrites focus on the shared BaseApplication.classCategories on every bind, leaving only
		// the matching category focused. With several matches, the last one's name wins.
		if (BaseApplication.classCategories != null && BaseApplication.classCategories.size() > 0) {
			for (BookCategory category : BaseApplication.classCategories) {
				category.setFocus(false);
				if (category.getId() == item.getClassid()) {
					bookClass = category.getName();
					category.setFocus(true);
				}
			}
		}
		((TextView) holder.findView(R.id.bookClass)).setText(bookClass);
		((TextView) holder.findView(R.id.book_sort)).setText(item.getIndex() > 3 ? item.getIndex() + "" : "");
		// Ranks 1 to 3 get gold, silver and copper badges and no number text. Higher ranks show
		// their number on the generic badge.
		holder.findView(R.id.book_sort)
				.setBackgroundResource(
						item.getIndex() == 1 ? R.mipmap.sort_gold : item.getIndex() == 2 ? R.mipmap.sort_silver
								: item.getIndex() == 3 ? R.mipmap.sort_copper : R.mipmap.sort_other);
		// The host prefix is added only when the URL does not already contain it. Relative paths
		// become absolute, and URLs that already have the host pass through unchanged.
		ImageLoader.load(
				item.getImgurl().contains("http://admin.example/") ? item.getImgurl() : "http://admin.example/"
						+ item.getImgurl(), (ImageView) holder.findView(R.id.book_cover));
	}
}
