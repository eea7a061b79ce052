/*
 * Binds "guess you like" book cards in a recycler list. Each cover is sized to a third of the
 * screen width minus 20dp with a 3:4 width-to-height shape. Tapping a card opens
 * BookDetailsActivity.
 */
package com.torletor.readdog.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.adapter.base.BaseRecyclerAdapter;
import com.torletor.readdog.adapter.base.BaseViewHolder;
import com.torletor.readdog.entity.GuessYouLike;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.ImageLoader;

public class GuessYouLikeAdapter extends BaseRecyclerAdapter<GuessYouLike, BaseViewHolder> {

	private int itemWidth;
	private int extraPadding;

	public GuessYouLikeAdapter() {
		super(R.layout.adapter_guess_you_like_layout);
	}

	@Override protected void convert(BaseViewHolder holder, final GuessYouLike item) {
		// With a 1080px screen and dp2px(20) = 60, the width is 1080 / 3 - 60 = 300px and the
		// height is 300 / 3 * 4 = 400px. Integer division drops remainders, so a width of 301 also
		// gives 400.
		itemWidth = DensityUtils.getScreenWidth(mContext) / 3 - DensityUtils.dp2px(20.0F);
		holder.findView(R.id.guessImageView).getLayoutParams().width = itemWidth;
		holder.findView(R.id.guessImageView).getLayoutParams().height = itemWidth / 3 * 4;
		if (extraPadding > 0) {
			// The first and last items get 20dp outer padding, and the others get 15dp left and
			// 5dp right. Items are matched with equals, so an item equal to the first one also
			// gets first-item padding.
			holder.findView(R.id.linearLayout).setPadding(
					getData().get(0).equals(item) ? DensityUtils.dp2px(20.0F) : DensityUtils.dp2px(15.0F), 0,
					getData().get(getData().size() - 1).equals(item) ? DensityUtils.dp2px(20.0F) : DensityUtils.dp2px(5.0F),
					DensityUtils.dp2px(14.0F));
		}

		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(mContext, BookDetailsActivity.class);
				// An id of 0 means the entry carries its book id in novelid instead.
				intent.putExtra("bookId", item.getId() == 0 ? item.getNovelid() : item.getId());
				mContext.startActivity(intent);
			}
		});

		ImageLoader.load(item.getImgurl(), (ImageView) holder.findView(R.id.guessImageView));
		((TextView) holder.findView(R.id.guessTextView)).setText(item.getTitle());
	}
}
