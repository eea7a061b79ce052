/*
 * Shows category tags as a single-choice list: a click focuses one tag, clears the focus of all
 * others and reports the tag to the OnTagClickListener. Tags with id -2 are inert and drawn in a
 * fixed dark colour.
 */
package com.torletor.readdog.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.BaseRecyclerAdapter;
import com.torletor.readdog.adapter.base.BaseViewHolder;
import com.torletor.readdog.entity.BookCategory;

/**
 * 分类适配器
 */
public class CategoryTagAdapter extends BaseRecyclerAdapter<BookCategory,BaseViewHolder>{
    private OnTagClickListener tagClickListener;
    public interface OnTagClickListener{
        void onTagClick(View v,BookCategory tag);
    }
    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public CategoryTagAdapter() {
        super(R.layout.adapter_category_tag_layout);
    }

    @Override
    protected void convert(BaseViewHolder holder, final BookCategory item) {
        ((TextView)holder.findView(R.id.tag)).setText(item.getName());
        // The listener is attached only if it was set before binding; rows bound earlier get no
        // click handler until they are bound again.
        if(tagClickListener != null) {
            holder.findView(R.id.tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tags with id -2 ignore clicks, so they never become focused.
                    if(item.getId() != -2) {
                        tagClickListener.onTagClick(v, item);
                        for (BookCategory category : getData()) {
                            category.setFocus(false);
                        }
                        item.setFocus(true);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        // Focused tags are drawn in the highlight colour and others in grey. Tags with id -2
        // always use the dark colour, whatever their focus flag says.
        if(item.getId() != -2) {
            ((TextView) holder.findView(R.id.tag)).setTextColor(Color.parseColor(item.isFocus() ? "#5bafed" : "#999999"));
        }else {
            ((TextView) holder.findView(R.id.tag)).setTextColor(Color.parseColor( "#444444"));
        }
    }
}
