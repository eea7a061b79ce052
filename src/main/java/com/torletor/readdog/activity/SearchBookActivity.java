/*
 * Searches novels by title or author. The key comes either from the search button or from a
 * "bookName" extra, which triggers a search at once. searchBook saves the key for the home header
 * and posts a first-page query. Results replace the shared adapter's data. A server failure clears
 * the results and shows the server's message, while a network error leaves earlier results on
 * screen.
 */
package com.torletor.readdog.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.CategoryAdapter;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.entity.CategoryEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchBookActivity extends BaseActivity {

    private EditText searchInput;
    private TextView noneView;
    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_search_book);
    }

    @Override
    public void initViews() {
        findView(R.id.backHome, true);
        findView(R.id.searchButton, true);
        searchInput = findView(R.id.searchInput, false);
        noneView = findView(R.id.noneView, false);
        recyclerView = findView(R.id.recyclerView, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each result opens BookDetailsActivity (CategoryAdapter).
        categoryAdapter = new CategoryAdapter();
        recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    public void initData() {
        // A tag tapped on the details page arrives as "bookName" and is searched at once.
        String bookName = getIntent().getStringExtra("bookName");
        if (!TextUtils.isEmpty(bookName)) {
            searchInput.setText(bookName);
            searchBook();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.searchButton:
                searchBook();
                break;
        }
    }

    private void searchBook() {
        // Trimmed first, so a key of only spaces counts as empty and is refused.
        String key = searchInput.getText().toString().trim();
        if (key.length() == 0) {
            showToast("请输入书名或作者");
            return;
        }
        // The home header shows the last key.
        PrefsUtils.putString(this, "homeSearchKey", key);
        Map<String, String> map = new HashMap<>();
        map.put("keyword", key);
        // Only the first page is requested, with 12 results: page index 0, page size 12. This
        // screen loads no further pages.
        map.put("pageIndex", "0");
        map.put("pageSize", "12");
        NetworkHelper.postList(this, "https://api.bookapp.example/android/app/SearchBook", map, new ListCallback<CategoryEntity>() {
            @Override
            public void onSuccess(List<CategoryEntity> list, String response) {
                // Hides a message left by an earlier failed search.
                noneView.setVisibility(View.GONE);
                categoryAdapter.setData(list);
            }

            @Override
            public void onFailure(JSONObject response) {
                // The list is cleared so that old results don't show under the "none found"
                // message.
                categoryAdapter.setData(new ArrayList<CategoryEntity>());
                noneView.setText(response.optString("message", "没有找到相关小说"));
                noneView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // On a network error the previous results and the empty view stay as they were.
                showToast("搜索失败，请检查网络");
            }
        }, CategoryEntity.class);
    }
}
