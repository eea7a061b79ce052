/*
 * Builds the slides for a banner carousel. The base banner adapter calls createItemView for each
 * entry, which casts it to a BannerEntity and passes it to createBannerView. That method makes a
 * center-cropped ImageView, loads the entry's image into it, and sets a click that opens
 * BookDetailsActivity with a book id read from the entry's link.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.adapter.base.BaseBannerAdapter;
import com.torletor.readdog.entity.BannerEntity;
import com.torletor.readdog.utils.ImageLoader;

import java.util.List;

public class BannerAdapter extends BaseBannerAdapter {

	@Override
	protected View createItemView(View view, int position, Object bean) {
		return createBannerView(view, position, (BannerEntity) bean);
	}

	public BannerAdapter(Context context, List list) {
		super(context, list);
	}

	protected View createBannerView(View view, int position, final BannerEntity entity) {
		// The view passed in is replaced, so a new ImageView is created on every call.
		view = new ImageView(mContext);
		((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(mContext, BookDetailsActivity.class);
				String linkUrl = entity.getLinkurl();
				// The book id is the value after the last '=' in the link
				int bookId = Integer.parseInt(linkUrl.substring(linkUrl.lastIndexOf("=") + 1));
				intent.putExtra("bookId", bookId);
				Log.e("网址是", "novelid=" + bookId);
				mContext.startActivity(intent);
			}
		});
		ImageLoader.load(entity.getImgurl(), (ImageView) view);
		return view;
	}
}
