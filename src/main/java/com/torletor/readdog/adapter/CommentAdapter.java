/*
 * Shows comments and their replies in one list with two row layouts. The constructor flattens each
 * comment's sub list into the same list as view-type-1 rows placed after their parent, so getView
 * only switches on getItemViewType. Each row parses a "/Date(millis)/" timestamp and formats it.
 * Top-level rows use "MM.dd HH:mm" and replies use a month-day form with Chinese characters.
 * Dividers are switched per row from the bottomDividerIsGone flag set during flattening.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseListAdapter;
import com.torletor.readdog.entity.CommentEntity;
import com.torletor.readdog.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseListAdapter<CommentEntity> {

	/**
	 * Both formatters are built once per adapter rather than once per row.
	 */
	private SimpleDateFormat shortDateFormat;
	private SimpleDateFormat chineseDateFormat;

	/**
	 * The caller's list is changed in place, so mData and the caller see the inserted reply rows.
	 */
	public CommentAdapter(Context context, List<CommentEntity> list) {
		super(context, list);
		shortDateFormat = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());
		chineseDateFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
		// Flatten replies into the list right after their parent comment
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSub() != null && list.get(i).getSub().size() > 0) {
				list.get(i).setBottomDividerIsGone(true);
				for (int j = 0; j < list.get(i).getSub().size(); j++) {
					CommentEntity childComment = new CommentEntity();
					childComment.setViewType(1);
					childComment.setContent(list.get(i).getSub().get(j).getContent());
					childComment.setName(list.get(i).getSub().get(j).getName());
					childComment.setCommaddtime(list.get(i).getSub().get(j).getCommaddtime());
					childComment.setImgurl(list.get(i).getSub().get(j).getImgurl());
					if (j == 0) {
						childComment.setBottomDividerIsGone(true);
					}
					// Each insert goes at i + 1, so the reply added first (j == 0) is pushed to
					// the end of the block. For subs [a, b] the list becomes [P, b, a], and a is
					// the flagged row that shows the parent-level divider.
					list.add(i + 1, childComment);
				}
			}
		}
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case 0:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_layout, parent, false);
				}
				((TextView) convertView.findViewById(R.id.commentDetails)).setText(mData.get(position).getContent());
				((TextView) convertView.findViewById(R.id.commentUserName)).setText(mData.get(position).getName());
				// "/Date(1500000000000)/" becomes 1500000000000 after both replace calls; any
				// leftover text, such as an offset, makes parseLong throw NumberFormatException.
				long longTime =
						Long.parseLong(mData.get(position).getCommaddtime().replace("/Date(", "").replace(")/", ""));
				Date date = new Date(longTime);
				String commentDate = shortDateFormat.format(date);
				((TextView) convertView.findViewById(R.id.commentDate)).setText(commentDate);
				ImageLoader.load(mData.get(position).getImgurl(),
						(RoundedImageView) convertView.findViewById(R.id.commentUserHead));
				// A parent with replies has this flag set, so no divider separates it from its
				// reply block.
				convertView.findViewById(R.id.bottomDivider)
						.setVisibility(mData.get(position).isBottomDividerIsGone() ? View.GONE : View.VISIBLE);
				break;
			case 1:
				if (convertView == null) {
					convertView =
							LayoutInflater.from(mContext).inflate(R.layout.adapter_second_comment_layout, parent, false);
				}
				((TextView) convertView.findViewById(R.id.secondCommentDetails)).setText(mData.get(position).getContent());
				((TextView) convertView.findViewById(R.id.secondCommentUserName)).setText(mData.get(position).getName());
				long longTime1 =
						Long.parseLong(mData.get(position).getCommaddtime().replace("/Date(", "").replace(")/", ""));
				Date date1 = new Date(longTime1);
				String commentDate1 = chineseDateFormat.format(date1);
				((TextView) convertView.findViewById(R.id.secondCommentDate)).setText(commentDate1);
				ImageLoader.load(mData.get(position).getImgurl(),
						(RoundedImageView) convertView.findViewById(R.id.secondCommentUserHead));
				convertView.findViewById(R.id.bottomDivider)
						.setVisibility(mData.get(position).isBottomDividerIsGone() ? View.GONE : View.VISIBLE);
				// This divider is the inverse of bottomDivider, so only the flagged reply at the
				// end of a block shows it.
				convertView.findViewById(R.id.parentBottomDivider)
						.setVisibility(mData.get(position).isBottomDividerIsGone() ? View.VISIBLE : View.GONE);
				break;
		}
		return convertView;
	}

	@Override public void onClick(View v) {

	}

	/**
	 * Flattened replies return 1 and top-level comments are expected to return 0. getView handles
	 * only these two cases, so getViewTypeCount must stay at 2.
	 */
	@Override public int getItemViewType(int position) {
		return mData.get(position).getViewType();
	}

	@Override public int getViewTypeCount() {
		return 2;
	}
}
