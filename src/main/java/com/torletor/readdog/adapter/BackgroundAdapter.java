/*
 * Shows a list of ThemeBg entries as rounded images, each displaying its theme's background and a
 * highlight frame when its themeId equals the selected one. getView builds and caches a ViewHolder
 * on first use and reuses it for recycled rows. A click on an image is passed through onClick to
 * the registered BgSelectListener. The caller then calls setSelected, which updates the shared
 * selectedThemeId that every bind reads.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseListAdapter;
import com.torletor.readdog.model.ThemeBg;
import com.torletor.readdog.settings.ThemeColors;

import java.util.List;

public class BackgroundAdapter extends BaseListAdapter<ThemeBg>{

    private BgSelectListener listener;
    /**
     * Rows are matched on themeId, not position. An id that matches no row leaves every row
     * unhighlighted, and duplicate themeIds would highlight more than one row.
     */
    private int selectedThemeId = 0;    // 选中的背景主题

    public BackgroundAdapter(Context context, List<ThemeBg> list, int selectedThemeId) {
        super(context, list);
        this.selectedThemeId = selectedThemeId;
    }

    public void setListener(BgSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choosebg_layout, parent, false);
            holder.bgImage = (RoundedImageView) convertView.findViewById(R.id.iv_Bg);
            // The image carries the click that onClick handles; its id is what the switch matches.
            holder.bgImage.setOnClickListener(this);
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
        } else {
            // The row's tag holds the ViewHolder, while the image's own tag holds the position, so
            // the two tags never collide.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bgImage.setImageResource(ThemeColors.getThemeBgRes(mData.get(position).themeId));
        if(mData.get(position).themeId == selectedThemeId) {
            holder.bgImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.choose_bg));
        } else {
            holder.bgImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.choose_normal_bg));
        }
        // Set on every bind because recycled views move between positions; onClick reads it back
        // as an int.
        holder.bgImage.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Bg:
                // This unboxes the Integer stored by getView. Only the image view gets that tag,
                // which is why the case is limited to R.id.iv_Bg.
                int pos = (int) v.getTag();
                // With no listener set, a click does nothing at all, not even a highlight change.
                if (listener != null) {
                    // Reports the themeId, not the position. The highlight only moves once
                    // setSelected is called.
                    listener.onBgSelected(mData.get(pos).themeId);
                }
                break;
        }
    }

    /**
     * Every row is redrawn.
     */
    public void setSelected(int themeId) {
        selectedThemeId = themeId;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private RoundedImageView bgImage;
    }

    public interface BgSelectListener {
        public void onBgSelected(int themeId);
    }
}
