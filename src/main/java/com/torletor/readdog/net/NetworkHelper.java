/*
 * Static helpers that send GET or form POST requests through OkHttpUtils and turn the text reply
 * into the app's own callbacks: a message string, a parsed object or list, or login ids. Most read
 * methods build a cache key from the URL plus its parameters. A reply that parsed into a usable
 * result is stored with CacheUtils under that key, and when a later request fails, the stored text
 * is read back and parsed the same way. Model parsing goes through JsonUtils with the caller's
 * class, and the *ByKey variants first take one top-level field. Success codes differ by method:
 * "1" for getJsonObject, "0" for postForMessage and the two object posts, and "0" or "200" for
 * login.
 */
package com.torletor.readdog.net;

import okhttp3.Call;

import android.content.Context;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.callback.LoginCallback;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.utils.CacheUtils;
import com.torletor.readdog.utils.JsonUtils;
import com.torletor.readdog.utils.Logger;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields or instance state, and every method is static; results reach the caller only
 * through the callback passed in, once the asynchronous request finishes.
 */
public class NetworkHelper {
    /**
     * 普通的get获取json数据
     * 注意Jsonobject的 code和message返回的 两个元素,
     */
    public static void getJsonObject(final String url, final Map<String, String> map, final StringCallback callback) {
        // Parameters are appended in the map's iteration order, with '?' before the first and '&'
        // after. For example, "book/list" with {id=5, page=2} becomes "book/list?id=5&page=2", and
        // a URL already holding "?x=1" gets "&id=5&page=2". Keys and values are joined as given.
        String urlx = url;
        GetBuilder builder = OkHttpUtils.get();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            urlx = urlx + (urlx.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        builder.url(urlx);
        Logger.log("网址是：" + urlx);
        // execute enqueues the call, so this method returns before either callback below runs.
        builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                // This method keeps no cache, so a failed request goes straight to onError.
                callback.onError();
            }

            @Override
            public void onResponse(String s, int i) {
                Logger.log(s);
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    // Only a code of "1" counts as success, and the message field is passed on as
                    // text; any other code hands the whole object to onFailure. A missing code or
                    // message field, or a reply that is not a JSON object, throws JSONException
                    // and ends in onError.
                    if (object.getString("code").equals("1")) {
                        if (callback != null) {
                            callback.onSuccess(object.getString("message"));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(object);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        });
    }

    /**
     * 通过get方式获取对象,请求失败时读取缓存
     */
    public static <T> void getObject(final Context context, final String url, final Map<String, String> map,
                                     final ObjectCallback callback, final Class<?> clazz) {
        String urlx = url;
        GetBuilder builder = OkHttpUtils.get();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            urlx = urlx + (urlx.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        builder.url(urlx);
        Logger.log("网址是：" + urlx);
        // The full URL with parameters is the cache key, so the same parameters in another map
        // order make a separate entry.
        final String cacheKey = urlx;
        builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {

                // On a failed request, the last good reply stored under this key is parsed again
                // into clazz; with nothing stored, the caller just gets onError.
                String s = CacheUtils.get(context, String.class, cacheKey);
                if (callback != null && s == null) {
                    callback.onError();
                } else {
                    try {
                        // A cached reply that parses to null sends no callback at all, and a
                        // failure to rebuild its JSONObject is only logged.
                        Object object = JsonUtils.parseObject(s, clazz);
                        if (object != null) {
                            if (callback != null)
                                callback.onSuccess(object, new JSONObject(s));
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    // No code field is checked here: any reply for which parseObject and the
                    // JSONObject rebuild do not throw counts as success, even when parseObject
                    // returns null.
                    final Object o = JsonUtils.parseObject(response, clazz);
                    if (callback != null) {
                        // 缓存数据
                        CacheUtils.put(context, cacheKey, response);
                        // Because put runs first, the reply is stored even if building its
                        // JSONObject or the caller's onSuccess then throws; that exception lands
                        // in the catch below.
                        callback.onSuccess(o, new JSONObject(response));
                    }
                } catch (Exception e) {
                    // Parsing into clazz failed. A reply that is still a JSON object goes to
                    // onFailure so the caller can read the server's own fields, and anything else
                    // goes to onError.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        callback.onFailure(jsonObject);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        callback.onError();
                    }
                }
            }
        });
    }


    /**
     * 获取列表
     */
    public static <T> void getList(final Context context, final String url, final Map<String, String> map,
                                   final ListCallback callback, final Class<?> clazz) {
        String urlx = url;
        GetBuilder builder = OkHttpUtils.get();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            urlx = urlx + (urlx.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        builder.url(urlx);
        Logger.log("网址为：" + urlx);
        // Same URL-plus-parameters key as getObject; a list and an object request on the same URL
        // would share one entry.
        final String cacheKey = urlx;
        builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                String s = CacheUtils.get(context, String.class, cacheKey);
                if (callback != null && s == null) {
                    callback.onError();
                } else {
                    // The fallback mirrors a good response: a cached list is delivered only when
                    // it parses to at least one item, with the raw cached text as the second
                    // argument. A null or empty result sends nothing.
                    List os = JsonUtils.parseList(s, clazz);
                    if (os != null && os.size() > 0) {
                        if (callback != null)
                            callback.onSuccess(os, s);
                    }
                }
            }

            @Override
            public void onResponse(String response, int i) {
                Logger.log("返回数据："+response);
                try {
                    final List os = JsonUtils.parseList(response, clazz);
                    if (os.size() == 0) //表明没有数据了,返回Jsonobject对象
                    {
                        // An empty result is never cached, so onError can never replay an empty
                        // list. The reply goes to onFailure as a JSONObject; a reply that is not
                        // an object, such as a bare "[]", makes the constructor throw and sends
                        // onError.
                        try {
                            callback.onFailure(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    } else if (callback != null) {
                        // 缓存数据
                        CacheUtils.put(context, cacheKey, response);
                        // Only non-empty lists are stored, replacing any earlier reply for the
                        // same key.
                        callback.onSuccess(os, response);
                    }
                } catch (Exception e) {
                    // Any exception from parseList or from the caller's onSuccess lands here and
                    // is reported the same way as an empty result.
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(response));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                }

            }
        });
    }


    /**
     * 由于有的数据的属性不在json最外层由json中的多级字段处理
     *
     * @param key 返回的json对象中，key是列表项的属性
     */
    public static <T> void getListByKey(final Context context, final String url, final Map<String, String> map,
                                        final String key, final ListCallback callback, final Class<?> clazz) {
        String urlx = url;
        GetBuilder builder = OkHttpUtils.get();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            urlx = urlx + (urlx.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        builder.url(urlx);
        Logger.log("网址是：" + urlx);
        final String cacheKey = urlx;
        builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                String s = CacheUtils.get(context, String.class, cacheKey);
                if (callback != null && s == null) {
                    callback.onError();
                } else {
                    List os = null;

                    try {
                        // The cache holds the whole reply, so the same field is pulled out again
                        // before parsing. If the field is missing, the exception is only logged
                        // and os stays null, so nothing is sent.
                        os = JsonUtils.parseList(new JSONObject(s).getString(key), clazz);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    if (os != null && os.size() > 0) {
                        if (callback != null)
                            callback.onSuccess(os, s);
                    }
                }
            }

            @Override
            public void onResponse(String respone, int i) {
                try {
                    // The list sits under one top-level field whose text getString hands to
                    // parseList. For example, {"code":"0","data":[...]} with key "data" parses the
                    // "[...]" part. A missing field throws here, and the outer catch turns that
                    // into onFailure with the whole reply.
                    List os = JsonUtils.parseList(new JSONObject(respone).getString(key), clazz);
                    if (os.size() == 0) {
                        try {
                            callback.onFailure(new JSONObject(respone));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    } else if (callback != null) {
                        // The whole reply, not just the field, is cached, which is why the onError
                        // path repeats the field lookup.
                        CacheUtils.put(context, cacheKey, respone);
                        callback.onSuccess(os, respone);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(respone));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * @param key      返回的json对象中，key是对象所在的属性
     */
    public static <T> void getObjectByKey(final Context context, final String url, final Map<String, String> map,
                                          final String key, final ObjectCallback callback, final Class<?> clazz) {
        String urlx = url;
        GetBuilder builder = OkHttpUtils.get();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            urlx = urlx + (urlx.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        builder.url(urlx);
        Logger.log("网址是：" + urlx);
        final String cacheKey = urlx;
        builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                String s = CacheUtils.get(context, String.class, cacheKey);
                if (callback != null && s == null) {
                    callback.onError();
                } else {

                    Object object = null;
                    try {
                        // As in onResponse, only the keyed field is parsed, but onSuccess receives
                        // the full cached reply as its JSONObject.
                        object = JsonUtils.parseObject(new JSONObject(s).getString(key), clazz);
                        if (object != null) {
                            if (callback != null)
                                callback.onSuccess(object, new JSONObject(s));
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    // A null result from the keyed field is treated as no data rather than an
                    // error, and is not cached.
                    final Object o = JsonUtils.parseObject(new JSONObject(response).getString(key), clazz);
                    if (o == null) //表明没有数据了,返回Jsonobject对象
                    {
                        try {
                            callback.onFailure(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    } else if (callback != null) {
                        // 缓存数据
                        CacheUtils.put(context, cacheKey, response);
                        callback.onSuccess(o, new JSONObject(response));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(response));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * 通过Post方式获取列表json对象
     */
    public static <T> void postList(final Context context, final String url, final Map<String, String> map, final ListCallback callback, final Class<?> clazz) {
        PostFormBuilder p = OkHttpUtils.post();
        // Parameters travel in the form body, and the URL is sent unchanged.
        p.url(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            p.addParams(entry.getKey(), entry.getValue());
        }

        Logger.log("网址=" + url + ",map数据=" + map.toString());

        // A query-string form of the same parameters is built only to name the cache entry, so
        // POST results are cached per URL and parameter set like the GET methods. For example, "u"
        // with {page=1} is stored under "u?page=1".
        String urlx = url;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            urlx = urlx + (urlx.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        final String cacheKey = urlx;

        p.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                String s = CacheUtils.get(context, String.class, cacheKey);
                if (callback != null && s == null) {
                    callback.onError();
                } else {
                    // Same fallback rule as getList: a cached list is delivered only when
                    // non-empty.
                    List os = JsonUtils.parseList(s, clazz);
                    if (os != null && os.size() > 0) {
                        if (callback != null)
                            callback.onSuccess(os, s);
                    }
                }
            }

            @Override
            public void onResponse(String respone, int i) {
                try {
                    // Apart from using POST, the handling matches getList: an empty result is not
                    // cached and goes to onFailure.
                    final List os = JsonUtils.parseList(respone, clazz);
                    if (os.size() == 0) //表明没有数据了,返回Jsonobject对象
                    {
                        try {
                            callback.onFailure(new JSONObject(respone));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    } else if (callback != null) {
                        // 缓存数据
                        CacheUtils.put(context, cacheKey, respone);
                        callback.onSuccess(os, respone);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(respone));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 注意Jsonobject的 code和message返回的 两个元素
     * 通过Post方式获取Object对象.
     */
    public static <T> void postObject(final Context context, final String url, final Map<String, String> map, final ObjectCallback callback, final Class<?> clazz) {
        PostFormBuilder p = OkHttpUtils.post();
        p.url(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            p.addParams(entry.getKey(), entry.getValue());
        }

        Logger.log("网址=" + url + ",map数据=" + map.toString());
        String urlx = url;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            urlx = urlx + (urlx.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        final String cacheKey = urlx;
        p.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                // Cached replies here either passed the "0" check below or had no readable code,
                // since only those reach the put.
                String s = CacheUtils.get(context, String.class, cacheKey);
                if (callback != null && s == null) {
                    callback.onError();
                } else {
                    Object object = null;
                    try {
                        object = JsonUtils.parseObject(s, clazz);
                        if (object != null) {
                            if (callback != null)
                                callback.onSuccess(object, new JSONObject(s));
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }


            @Override
            public void onResponse(String response, int i) {
                Logger.log("返回的数据:" + response);
                try {
                    try {
                        // A code other than "0" ends the call with onFailure before any parsing or
                        // caching; for example, {"code":"2","message":"..."} never reaches clazz.
                        // A reply with no code field, or one that is not a JSON object, makes the
                        // check throw; that is only logged, and parsing into clazz goes ahead.
                        if (!new JSONObject(response).getString("code").equals("0")) {
                            callback.onFailure(new JSONObject(response));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike getObjectByKey, a null parse result is not rejected: it is cached and
                    // passed to onSuccess as null.
                    final Object o = JsonUtils.parseObject(response, clazz);
                    if (callback != null) {
                        // 缓存数据
                        CacheUtils.put(context, cacheKey, response);
                        callback.onSuccess(o, new JSONObject(response));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(response));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 通过后台返回的key来获取列表项的对象
     */
    public static <T> void postObjectByKey(final Context context, final String url, final Map<String, String> map, final String key, final ObjectCallback callback, final Class<?> clazz) {
        PostFormBuilder p = OkHttpUtils.post();
        p.url(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            p.addParams(entry.getKey(), entry.getValue());
        }

        Logger.log("网址=" + url + ",map数据=" + map.toString());

        String urlx = url;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            urlx = urlx + (urlx.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        final String cacheKey = urlx;
        p.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                String s = CacheUtils.get(context, String.class, cacheKey);
                if (callback != null && s == null) {
                    callback.onError();
                } else {

                    Object object = null;
                    try {
                        // The keyed field is parsed again from the full cached reply, and
                        // onSuccess also gets that full reply.
                        object = JsonUtils.parseObject(new JSONObject(s).getString(key), clazz);
                        if (object != null) {
                            if (callback != null)
                                callback.onSuccess(object, new JSONObject(s));
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String response, int i) {
                // Logs through android.util.Log with a fixed tag instead of Logger.
                Log.v("返回的数据", response);
                try {
                    try {
                        // Same code gate as postObject: any code other than "0" goes to onFailure,
                        // and nothing is cached.
                        if (!new JSONObject(response).getString("code").equals("0")) {
                            callback.onFailure(new JSONObject(response));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the field named by key is parsed into clazz. The full reply is still
                    // what gets cached and what onSuccess receives as a JSONObject; a missing
                    // field throws and ends in onFailure.
                    final Object o = JsonUtils.parseObject(new JSONObject(response).getString(key), clazz);
                    if (callback != null) {
                        // 缓存数据
                        CacheUtils.put(context, cacheKey, response);
                        callback.onSuccess(o, new JSONObject(response));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(response));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * post数据，返回操作后台的返回的提示信息
     */
    public static void postForMessage(final Context context, final String url, final Map<String, String> map, final StringCallback callback) {
        // Parameters are sent only as form fields; no cache key is built, and no stored reply is
        // used.
        PostFormBuilder p = OkHttpUtils.post();
        p.url(url);
        Logger.log("网址=" + url + ",map数据=" + map.toString());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            p.addParams(entry.getKey(), entry.getValue());
        }

        p.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                // Nothing was sent, so an earlier answer must not stand for this one.
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(String response, int i) {
                try {

                    JSONObject object = new JSONObject(response);
                    // Here success is "0", whereas getJsonObject expects "1". The message text
                    // goes to onSuccess, and any other code sends the object to onFailure; a
                    // missing field or a reply that is not an object gives onError.
                    if (object.getString("code").equals("0")) {
                        if (callback != null) {
                            callback.onSuccess(object.getString("message"));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(object);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        });
    }


    /**
     * 登录
     */
    public static void postForLogin(final Context context, final String url, final Map<String, String> map, final LoginCallback callback) {
        PostFormBuilder p = OkHttpUtils.post();
        p.url(url);
        // Only the URL is logged here; the form map is left out, unlike in the other POST methods.
        Logger.log("网址=" + url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            p.addParams(entry.getKey(), entry.getValue());
        }

        String urlx = url;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            urlx = urlx + (urlx.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        // The query-string form of the login parameters is hashed with digestKey, so the cache
        // entry is named by a 64-character hex string instead of the raw URL and values. The same
        // parameters in the same map order always give the same key.
        final String cacheKey = digestKey(urlx);
        p.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                // The fallback replays the last stored login reply. message and visitorid must be
                // present or onError is sent, while a missing userid becomes 0 through optInt; a
                // cached code-"0" reply therefore passes whatever userid it holds.
                String s = CacheUtils.get(context, String.class, cacheKey);
                if (callback != null && s == null) {
                    callback.onError();
                } else {
                    try {
                        callback.onSuccess(new JSONObject(s).getString("message"), new JSONObject(s).getInt("visitorid"), new JSONObject(s).optInt("userid"));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        callback.onError();
                    }

                }
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Both "0" and "200" count as success and are cached; any other code goes to
                    // onError, since this method never calls onFailure.
                    if (object.getString("code").equals("0") || object.getString("code").equals("200")) {
                        if (callback != null) {
                            // 缓存数据
                            CacheUtils.put(context, cacheKey, response);
                            if (object.getString("code").equals("0")) {
                                // For code "0", userid is fixed at 0 and no userid field is read.
                                // For "200", userid must be present, or the JSONException sends
                                // onError after the reply was already cached.
                                callback.onSuccess(object.getString("message"), object.getInt("visitorid"), 0);
                            } else {
                                // 正常登陆
                                callback.onSuccess(object.getString("message"), object.getInt("visitorid"), object.getInt("userid"));
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        });
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes of value: 32 digest bytes become 64
     * characters, two per byte, with negative bytes printed unsigned, such as -1 as "ff" and 10 as
     * "0a". Checked exceptions from the digest lookup or the encoding are rethrown as
     * IllegalStateException, so callers never get a null key.
     */
    private static String digestKey(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * post文件到服务器
     */
    public static void uploadFile(File f, final StringCallback callback) {
        // Sends f as a multipart part named "file", under its own file name, to a fixed upload
        // address; no parameters, cache or code check are involved.
        OkHttpUtils.post().addFile("file", f.getName(), f).url("http://files.example/novel/uploadfile").build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e1, int i) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(String s, int i) {
                // With a null callback, the reply is ignored entirely.
                if (callback != null) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(s);
                        // Success is judged by the path field alone. A missing path goes to
                        // onFailure with the reply as a JSONObject, and a reply that is not a JSON
                        // object at all ends in onError.
                        callback.onSuccess(object.getString("path"));  //返回上传文件的路径
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            callback.onError();
                        }
                    }
                }
            }
        });
    }

}
