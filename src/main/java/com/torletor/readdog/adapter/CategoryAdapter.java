/*
 * Binds category book rows (cover, title, author, summary, latest chapter) and opens the book
 * details screen when a row is tapped.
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
import com.torletor.readdog.entity.CategoryEntity;
import com.torletor.readdog.utils.ImageLoader;

public class CategoryAdapter extends BaseRecyclerAdapter<CategoryEntity,BaseViewHolder>{

    public CategoryAdapter() {
        super(R.layout.adapter_category_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder holder, final CategoryEntity item) {
        // The fixed image host is prepended only when the url does not already contain it. A
        // relative path gets the prefix, and a full url on that host is used as it is.
        ImageLoader.load(item.getImgurl().contains("http://admin.novels.example/") ? item.getImgurl() : "http://admin.novels.example/" + item.getImgurl(),(ImageView) holder.findView(R.id.book_cover));

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BookDetailsActivity.class);
                // Falls back to getNoveid when the entity's id is 0.
                intent.putExtra("bookId",item.getId() == 0 ? item.getNoveid() : item.getId());
                mContext.startActivity(intent);
            }
        });

        ((TextView)holder.findView(R.id.book_name)).setText(item.getTitle());
        ((TextView)holder.findView(R.id.author)).setText(item.getAuthor());
        ((TextView)holder.findView(R.id.book_details)).setText(item.getSummary());
        ((TextView)holder.findView(R.id.updateStatus)).setText("更新至：第"+item.getLchapter()+"章");
    }
}
