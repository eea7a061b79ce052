/*
 * Shows one book's details page: cover, metadata, up to five tags, a summary, rotating suggestions
 * and a comment list, all fetched in one request keyed by the book id from the intent. initViews
 * builds a header view, attaches it to the comment list and starts the load. Pull-to-refresh and
 * onNewIntent reload through the same path. showBookDetails then fills the header and replaces the
 * comment adapter. The book field stays null until the first successful load, and the read and
 * chapter-list actions check it. Comment posting and adding to the shelf are separate signed POST
 * requests that update the visible views in place on success.
 */
package com.torletor.readdog.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.adapter.CommentAdapter;
import com.torletor.readdog.adapter.GuessYouLikeAdapter;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.entity.Book;
import com.torletor.readdog.entity.BookDetails;
import com.torletor.readdog.entity.CommentEntity;
import com.torletor.readdog.entity.GuessYouLike;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.ImageLoader;
import com.torletor.readdog.utils.KeyboardUtils;
import com.torletor.readdog.utils.SignUtils;
import com.torletor.readdog.widget.CommentDialog;
import com.torletor.readdog.widget.LoadingDialog;
import com.torletor.readdog.widget.RefreshViewHolder;
import com.torletor.readdog.widget.RewardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private TextView bookClassText, detailsText;
    private View headerView;
    private ListView commentListView;
    private GuessYouLikeAdapter guessAdapter;
    private CommentAdapter commentAdapter;
    /**
     * Chapter to open in the reader, taken from the loaded details; stays 0 until a load succeeds.
     */
    private int chapterId;
    private Book book;
    private BGARefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    /**
     * Start index of the next suggestion page; it carries over between calls to showGuessYouLike.
     */
    private int likePage;
    private CommentDialog commentDialog;
    private List<GuessYouLike> likeList;

    /**
     * Id from the "bookId" intent extra, defaulting to 0; every request for this page sends it as
     * novelId.
     */
    private int bookId;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_book_details);
    }

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        // The refresh layout and loading dialog must exist before loadBookDetails runs, because
        // every one of its callbacks calls endRefreshing and dismiss on them.
        initRefreshLayout();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setBackgroundColorRes(R.color.white);
        loadingDialog.show();
        bookId = getIntent().getIntExtra("bookId", 0);

        commentListView = findView(R.id.commentListView, false);

        findView(R.id.backHome, true);
        findView(R.id.beginReading, true);
        findView(R.id.addShelf, true);
        findView(R.id.rewardAuthors, true);
        // The header is a separately inflated layout, so its children are found through headerView
        // rather than through the activity's own view tree.
        headerView = View.inflate(this, R.layout.adapter_bookdetails_header_layout, null);
        headerView.findViewById(R.id.linearLayout).setOnClickListener(this);
        headerView.findViewById(R.id.replaceView).setOnClickListener(this);
        headerView.findViewById(R.id.showCommentDialog).setOnClickListener(this);
        bookClassText = (TextView) headerView.findViewById(R.id.bookClass);
        detailsText = (TextView) headerView.findViewById(R.id.detailsTextView);
        detailsText.setOnClickListener(this);
        if (guessAdapter == null)
            guessAdapter = new GuessYouLikeAdapter();
        ((RecyclerView) headerView.findViewById(R.id.recyclerView)).setLayoutManager(new GridLayoutManager(this, 3));
        ((RecyclerView) headerView.findViewById(R.id.recyclerView)).setAdapter(guessAdapter);
        // The header is added here, before showBookDetails sets the adapter; older ListView
        // versions accept headers only before setAdapter. From then on, list positions are shifted
        // by one.
        commentListView.addHeaderView(headerView);
        loadBookDetails();
    }

    /**
     * Chooses the caller's identity in order: a logged-in user id plus a signature over that id
     * and SignUtils.SIGN_KEY, otherwise a visitor id, otherwise the device IMEI. Exactly one of
     * the three is sent with the book id.
     */
    private void loadBookDetails() {
        Map<String, String> map = new HashMap<>();
        if (BaseApplication.user.getUserId() != 0) {
            map.put("userid", "" + BaseApplication.user.getUserId());
            map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        } else {
            if (BaseApplication.user.getVisitorid() != 0) {
                map.put("visitorid", "" + BaseApplication.user.getVisitorid());
            } else {
                map.put("Imei", DeviceUtils.getImei(this));
            }
        }
        map.put("novelId", "" + bookId);
        map.put("isSort", "0");
        // All three callbacks end the refresh animation and close the loading dialog, so a failed
        // or broken request never leaves the spinner showing.
        NetworkHelper.getObject(this, "https://api.example/android/app/BookDetail", map, new ObjectCallback<BookDetails>() {
            @Override
            public void onSuccess(BookDetails bookDetails, JSONObject object) {
                // book is assigned before the views are filled, which lets the read and
                // chapter-list buttons work as soon as this returns.
                book = bookDetails.getNovel();
                refreshLayout.endRefreshing();
                showBookDetails(bookDetails);
                loadingDialog.dismiss();
            }


            @Override
            public void onFailure(JSONObject object) {
                // The failure toast shows the raw JSON response text.
                showToast(object.toString());
                refreshLayout.endRefreshing();
                loadingDialog.dismiss();
            }

            @Override
            public void onError() {
                refreshLayout.endRefreshing();
                loadingDialog.dismiss();
            }
        }, BookDetails.class);
    }

    private void showBookDetails(BookDetails bookDetails) {
        // The reader's starting chapter comes from the second entry of the novel list, index 1.
        chapterId = bookDetails.getNovelList().get(1).getChapterid();
        ImageLoader.load(bookDetails.getNovel().getImgurl(), (ImageView) headerView.findViewById(R.id.bookCover));
        // A book already on the user's shelf (isuserbook not 0) gets a disabled button with the
        // already-added label.
        findViewById(R.id.addShelf).setEnabled(bookDetails.getNovel().getIsuserbook() == 0);
        ((TextView)findViewById(R.id.addShelf)).setText(bookDetails.getNovel().getIsuserbook() == 0 ? "加入书架" : "已加入书架");
        ((TextView) headerView.findViewById(R.id.bookName)).setText(bookDetails.getNovel().getTitle());
        ((TextView) headerView.findViewById(R.id.bookAuthor)).setText("作者：" + bookDetails.getNovel().getAuthor());
        bookClassText.setText("类型：" + bookDetails.getNovel().getClassname());
        // Word counts above 10000 are shown in units of ten thousand and counts above 1000 in
        // thousands, using integer division. For example, 25000 gives "2万字" and 5000 gives "5千字".
        // Exactly 10000 falls to the second case and gives "10千字". Counts of 1000 or fewer give an
        // empty string.
        String sizeText = bookDetails.getNovel().getWords() > 10000 ? bookDetails.getNovel().getWords() / 10000 + "万字" : bookDetails.getNovel().getWords() > 1000 ? bookDetails.getNovel().getWords() / 1000 + "千字" : "";
        ((TextView) headerView.findViewById(R.id.bookReadCount)).setText("阅读：" + bookDetails.getNovel().getReadcount() + "次 | 字数：" + sizeText);
        // Tags arrive as one comma-separated string.
        String[] tags = bookDetails.getNovel().getTags().split(",");
        // Remove tag views from a previous load, keeping the first child
        if (((ViewGroup) headerView.findViewById(R.id.tagLayout)).getChildCount() > 1) {
            for (int i = ((ViewGroup) headerView.findViewById(R.id.tagLayout)).getChildCount() - 1; i >= 1; i--)
                ((ViewGroup) headerView.findViewById(R.id.tagLayout)).removeViewAt(i);
        }
        // At most the first five split entries are used. Empty entries are skipped but still count
        // toward the five, so "a,,b" yields two tag views.
        for (int i = 0; i < (tags.length > 5 ? 5 : tags.length); i++) {
            if (tags[i].length() == 0)
                continue;
            TextView tagView = new TextView(this);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(5.0F), 0);
            tagView.setLayoutParams(linearParams);
            tagView.setMaxLines(1);
            tagView.setTextSize(12);
            tagView.setText(tags[i]);
            tagView.setPadding(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(5.0F), 0);
            tagView.setTextColor(Color.parseColor("#5BAFED"));
            tagView.setBackgroundResource(R.drawable.button_color_5bafed_2dp_stroke_bg);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tag opens the search screen with the tag's text as the book name
                    // to search for.
                    Intent intent = new Intent(BookDetailsActivity.this, SearchBookActivity.class);
                    intent.putExtra("bookName", ((TextView) v).getText().toString());
                    startActivity(intent);
                }
            });
            ((ViewGroup) headerView.findViewById(R.id.tagLayout)).addView(tagView);
        }
        ((TextView) headerView.findViewById(R.id.detailsTextView)).setText(bookDetails.getNovel().getSummary());
        // likePage is not reset here, so a reload continues the rotation from wherever the
        // previous page left off.
        showGuessYouLike(bookDetails.getLikeList());
        likeList = bookDetails.getLikeList();
        // A new adapter is built on every load, so comments added locally earlier are replaced by
        // the server's list. A null or empty list becomes an empty one, and the count then reads
        // "(0)".
        commentAdapter = new CommentAdapter(this, bookDetails.getCommentList().getData1() != null && bookDetails.getCommentList().getData1().size() > 0 ? bookDetails.getCommentList().getData1() : new ArrayList<CommentEntity>());
        ((TextView) headerView.findViewById(R.id.commentCount)).setText("(" + commentAdapter.getData().size() + ")");
        commentListView.setAdapter(commentAdapter);
        ((TextView) headerView.findViewById(R.id.newChapter)).setText(bookDetails.getMaxEntity().getTitle());
        ((TextView) headerView.findViewById(R.id.bookUpdateType)).setText(bookDetails.getNovel().getUpdatestatus() == 0 ? "连载中" : "已完结");
    }

    // Shows the next three suggestions, wrapping back to the start
    private void showGuessYouLike(List<GuessYouLike> likeList) {
        // With 7 items, pages go [0,3), [3,6), then the last three [4,7), then back to 0. Fewer
        // than three items show all of them.
        guessAdapter.setData(likeList.size() > likePage + 2 ? likeList.subList(likePage, likePage + 3) : likeList.subList(Math.max(0, likeList.size() - 3), likeList.size()));
        // Advances only while a full page remains after likePage. An empty list yields an empty
        // page and resets likePage to 0.
        if (likePage < likeList.size() - 3) likePage += 3;
        else likePage = 0;
    }

    @Override
    public void initData() {
        // Replying to a comment opens the dialog with that comment's id and a "reply to name:"
        // hint.
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the header view as item 0, so the comment index is position - 1.
                // Comments whose userid is 0 get no reply dialog.
                if (commentAdapter.getItem(position - 1) != null && commentAdapter.getItem(position - 1).getUserid() != 0)
                    showCommentDialog(commentAdapter.getItem(position - 1).getId(), "回复" + (commentAdapter.getItem(position - 1).getName() != null ? commentAdapter.getItem(position - 1).getName() : "") + ":");
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.linearLayout:
                Intent chapterListIntent = new Intent(BookDetailsActivity.this, AllChapterActivity.class);
                // book is set only after a successful load. Until then, these actions have no book
                // to read from and do nothing.
                if (book == null) break;
                chapterListIntent.putExtra("bookId", book.getId());
                chapterListIntent.putExtra("bookName", book.getTitle());
                startActivity(chapterListIntent);
                break;
            case R.id.rewardAuthors:
                // Reward uses bookId directly, so it works even before the details have loaded.
                RewardDialog.create(this).setNovelId(bookId).show();
                break;
            case R.id.beginReading:
                if (book == null) break;
                Intent intent = new Intent(this, ReadNovelActivity.class);
                intent.putExtra("bookName", book.getTitle());
                intent.putExtra("bookId", book.getId());
                intent.putExtra("chapterId", chapterId);
                startActivity(intent);
                break;
            case R.id.addShelf:
                // Disabled at once to block repeat requests while one is in flight. addToBookshelf
                // re-enables it only on failure or error.
                v.setEnabled(false);
                addToBookshelf();
                break;
            case R.id.detailsTextView:
                // The tag stores whether the summary is expanded. A first tap sets it to false, so
                // the text expands to 100 lines and the tag flips to true. The next tap collapses
                // it to 3 lines.
                if (detailsText.getTag() == null)
                    detailsText.setTag(false);
                detailsText.setMaxLines((boolean) detailsText.getTag() ? 3 : 100);
                detailsText.setTag(!(boolean) detailsText.getTag());
                break;
            case R.id.replaceView:
                showGuessYouLike(likeList);
                break;
            case R.id.showCommentDialog:
                openCommentDialog(0);
                break;
            case R.id.commentUpload:
                // The dialog's tag holds the comment id set by showCommentDialog: 0 for a new
                // top-level comment, otherwise the id being replied to.
                submitComment(commentDialog.getText(), (int) commentDialog.getTag());
                break;
        }
    }

    private void openCommentDialog(int commentId) {
        showCommentDialog(commentId, "来撩作者吧！");
    }

    /**
     * A single dialog is created lazily and reused. Every call resets its tag, text and hint, so a
     * reply target or draft from an earlier opening does not carry over.
     */
    private void showCommentDialog(final int commentId, String hint) {
        if (commentDialog == null) {
            commentDialog = new CommentDialog(this);
            commentDialog.setClickListener(this);
        }
        commentDialog.setTag(commentId);
        commentDialog.setText("");
        commentDialog.setHint(hint);
        commentDialog.show();
        KeyboardUtils.showSoftInput(commentDialog.getEditText(), this);
    }

    private void submitComment(final String content, final int commId) {
        Map<String, String> map = new HashMap<>();
        map.put("novelId", "" + bookId);
        map.put("userId", "" + BaseApplication.user.getUserId());
        map.put("commContent", content);
        // commId is sent only for replies. Its absence marks a top-level comment.
        if (commId != 0) map.put("commId", "" + commId);
        map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        NetworkHelper.postForMessage(this, "https://api.example/android/app/AddComment", map, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                showToast("评论成功！");
                // On success the comment is added locally rather than reloaded, built from the
                // current user's fields. The time is written as "/Date(milliseconds)/".
                CommentEntity entity = new CommentEntity();
                entity.setName(BaseApplication.user.getUsername());
                entity.setContent(content);
                entity.setCommaddtime("/Date(" + System.currentTimeMillis() + ")/");
                entity.setImgurl(BaseApplication.user.getImgurl());
                entity.setUserid(BaseApplication.user.getUserId());
                List<CommentEntity> data = new ArrayList<>();
                data.add(entity);
                commentAdapter.addData(data);
                ((TextView) headerView.findViewById(R.id.commentCount)).setText("(" + commentAdapter.getData().size() + ")");
                commentDialog.dismiss();
            }

            @Override
            public void onFailure(JSONObject object) {
                try {
                    // A failure toast appears only when the response code is "1". The dialog is
                    // closed in every outcome.
                    if (object.getString("code").equals("1"))
                        showToast("评论失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                commentDialog.dismiss();
            }

            @Override
            public void onError() {
                commentDialog.dismiss();
            }
        });
    }

    private void addToBookshelf() {
        Map<String, String> map = new HashMap<>();
        map.put("novelId", "" + bookId);
        map.put("userId", "" + BaseApplication.user.getUserId());
        map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        NetworkHelper.postForMessage(this, "https://api.example/android/app/AddUserBook", map, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                showToast("书架加入成功！");
                ((TextView)findViewById(R.id.addShelf)).setText("已加入书架");
            }

            @Override
            public void onFailure(JSONObject object) {
                try {
                    // Code "1" for a user who is not logged in (userId 0) switches the login
                    // screen to login mode and opens it.
                    if (object.getString("code").equals("1") && BaseApplication.user.getUserId() == 0) {
                        RegisterAndLoginActivity.loginMode = RegisterAndLoginActivity.LoginMode.login;
                        startActivity(new Intent(BookDetailsActivity.this, RegisterAndLoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The button is re-enabled only on failure or error. After success it stays
                // disabled, showing the added label.
                findViewById(R.id.addShelf).setEnabled(true);
            }

            @Override
            public void onError() {
                findViewById(R.id.addShelf).setEnabled(true);
            }
        });
    }

    private void initRefreshLayout() {
        refreshLayout = findView(R.id.rl_modulename_refresh, false);
        refreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGARefreshViewHolder refreshViewHolder = new RefreshViewHolder(this, true);
        // 设置下拉刷新和上拉加载更多的风格
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        // 设置正在加载更多时的文本
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        // 设置加载更多控件背景颜色
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh repeats the full details request. Its callbacks end the refresh state.
        loadBookDetails();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is nothing more to load.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused for another book, the new id replaces the old one and the
        // whole page reloads. The views are overwritten by showBookDetails once the response
        // arrives.
        bookId = intent.getIntExtra("bookId", 0);
        loadBookDetails();
    }
}
