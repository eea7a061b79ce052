/*
 * Sets up process-wide state once, when the app process starts. It initializes the context and
 * preference helpers, the image loader and the album library, and restores the saved user from
 * preferences. It then builds the fixed status filter list, creates the Tencent, WeChat and Weibo
 * SDK handles, and starts an asynchronous request for the novel categories. Activities read the
 * static fields directly: they sign requests with BaseApplication.user, and the login screen
 * replaces that user. classCategories stays an empty list until the category request succeeds.
 */
package com.torletor.readdog;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.entity.BookCategory;
import com.torletor.readdog.entity.UserEntity;
import com.torletor.readdog.helper.AppContext;
import com.torletor.readdog.helper.PrefsHelper;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.CryptoUtils;
import com.torletor.readdog.utils.JsonUtils;
import com.torletor.readdog.utils.PrefsUtils;
import com.zalvano.album.AlbumConfig;
import com.zhy.http.okhttp.ServerSetting;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BaseApplication extends Application {
    /** 当前用户 (游客 userId 为 0) */
    public static UserEntity user = new UserEntity();
    /** 小说分类: 前两项是标签和"全部" */
    public static List<BookCategory> classCategories = new ArrayList<>();
    /** 小说状态: 标签, 全部 -1, 连载 0, 完本 1 */
    public static List<BookCategory> statusCategories;
    /**
     * These SDK handles are null until onCreate creates them, and all three are built from the
     * same app key.
     */
    public static Tencent tencent;
    public static IWXAPI wxApi;
    public static IWeiboShareAPI weiboShareApi;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        PrefsHelper.init(this, "readdog", Context.MODE_PRIVATE);
        initImageLoader();
        AlbumConfig.init();
        // Replaces the field's initial value with the stored user, or with a new UserEntity when
        // nothing usable is stored.
        user = loadUser();
        statusCategories = new ArrayList<>();
        // Traced for i = 0..3, the ids come out as -2, -1, 0 and 1. Only index 1 starts focused,
        // so the "all" entry is the initial selection.
        for (int i = 0; i < 4; i++) {
            BookCategory bookCategory = new BookCategory();
            bookCategory.setId(i == 0 ? -2 : i - 2);
            bookCategory.setName(i == 0 ? "小说状态" : (i == 1 ? "     全部" : (i == 2 ? "连载小说" : "完本小说")));
            bookCategory.setFocus(i == 1);
            statusCategories.add(bookCategory);
        }
        tencent = Tencent.createInstance("readdog", this);
        wxApi = WXAPIFactory.createWXAPI(this, "readdog");
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "readdog");
        // Runs last and returns at once, so onCreate finishes before the categories arrive.
        loadClassCategories();
    }

    /**
     * 小说分类在启动时从服务器读取, 读取完成前分类页提示正在初始化
     */
    private void loadClassCategories() {
        // The request sends empty params and reads the "list" key of the reply, parsing its
        // entries as BookCategory.
        NetworkHelper.getListByKey(this, "https://api.bookapp.example/android/app/BookClass", new HashMap<String, String>(), "list", new ListCallback<BookCategory>() {
            @Override
            public void onSuccess(List<BookCategory> list, String response) {
                // Swaps the whole list reference instead of filling the old list, so code must
                // read the field again to see the new categories.
                classCategories = list;
            }

            // Failure and network error are both ignored, which leaves classCategories empty;
            // nothing here retries the request.
            @Override
            public void onFailure(JSONObject response) {
            }

            @Override
            public void onError() {
            }
        }, BookCategory.class);
    }

    /**
     * "other" 中保存的是加密的 json 数组, 只有一个用户
     */
    private UserEntity loadUser() {
        // Every failed case ends with a new UserEntity: the key is absent, decrypting or parsing
        // throws a RuntimeException, the list is empty, or its first entry is null.
        String other = PrefsUtils.getString(this, "other");
        if (other != null) {
            try {
                List<UserEntity> users = JsonUtils.parseList(CryptoUtils.decrypt(other), UserEntity.class);
                // Only the first entry is used, which matches the one-element array that
                // RegisterAndLoginActivity.finishLogin writes.
                if (users != null && users.size() > 0 && users.get(0) != null) {
                    return users.get(0);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return new UserEntity();
    }

    private void initImageLoader() {
        // Images are cached in memory and on disk, and the EXIF orientation is applied when they
        // are decoded.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                // 图片地址同样走服务器设置
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        return super.getStreamFromNetwork(ServerSetting.apply(imageUri), extra);
                    }
                })
                .build();
        // Initializes the library's process-wide singleton.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }
}
