/*
 * Binds each recharge record to one text line that joins its add time, the word for recharge and
 * the order detail, separated by whitespace.
 */
package com.torletor.readdog.adapter;

import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseRecyclerAdapter;
import com.torletor.readdog.adapter.base.BaseViewHolder;
import com.torletor.readdog.entity.RecordEntity;

public class RechargeRecordAdapter extends BaseRecyclerAdapter<RecordEntity, BaseViewHolder> {

	public RechargeRecordAdapter() {
		super(R.layout.adapter_recharge_record_layout);
	}

	@Override protected void convert(BaseViewHolder holder, RecordEntity entity) {
		((TextView) holder.findView(R.id.rechargeRecordDetails))
				.setText(entity.getAddtime() + "	充值	" + entity.getOrderdetail());
	}
}
