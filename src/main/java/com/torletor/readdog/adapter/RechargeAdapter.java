/*
 * Binds recharge price options, with at most one marked as selected through isdefault. The
 * selected option gets the highlighted background and white text. The others get the normal
 * background with red, gray and dark text. Tapping an option clears every entry's flag, sets the
 * tapped one, and rebinds the list.
 */
package com.torletor.readdog.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseRecyclerAdapter;
import com.torletor.readdog.adapter.base.BaseViewHolder;
import com.torletor.readdog.entity.RechargeEntity;

public class RechargeAdapter extends BaseRecyclerAdapter<RechargeEntity, BaseViewHolder> {

	public RechargeAdapter() {
		super(R.layout.adapter_recharge_layout);
	}

	@Override protected void convert(BaseViewHolder holder, final RechargeEntity item) {
		((TextView) holder.findView(R.id.priceName)).setText(item.getName()+" 阅币");
		((TextView) holder.findView(R.id.priceNameIntroduce)).setText(item.getContent());
		((TextView) holder.findView(R.id.price)).setText("￥"+item.getPrice());

		holder.findView(R.id.relativeLayout)
				.setBackgroundResource(item.isdefault() ? R.drawable.recharge_select_bg : R.drawable.recharge_normal_bg);

		((TextView) holder.findView(R.id.priceName)).setTextColor(
				item.isdefault() ? Color.WHITE : Color.parseColor("#ff6666"));
		((TextView) holder.findView(R.id.priceNameIntroduce)).setTextColor(
				item.isdefault() ? Color.WHITE : Color.parseColor("#999999"));
		((TextView) holder.findView(R.id.price)).setTextColor(
				item.isdefault() ? Color.WHITE : Color.parseColor("#333333"));

		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				for (RechargeEntity entity : getData()) {
					entity.setIsdefault(false);
				}
				// The loop has just cleared the flag, so the negation always sets it to true.
				// Tapping the selected option keeps it selected.
				item.setIsdefault(!item.isdefault());
				// Rebinding every row redraws the previously selected option without its
				// highlight.
				notifyDataSetChanged();
			}
		});
	}
}
