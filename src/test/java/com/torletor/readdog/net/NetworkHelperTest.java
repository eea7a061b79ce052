/*
 * Tests NetworkHelper's request helpers against a MockWebServer. Each helper parses a different
 * answer shape and reports to a different callback method. setUp points the readdog.server
 * property at the mock server, and requests built from API reach it under the /android/app/ path.
 * Rec implements all four callback interfaces and appends one string per call to events, which
 * next() waits for and pops in order. The tests cover success for each shape, refused codes, and
 * answers from cache when the network is down.
 */
package com.torletor.readdog.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.callback.LoginCallback;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.entity.BookCategory;
import com.torletor.readdog.entity.UserEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)    // no start-up request of the app's own
public class NetworkHelperTest {
    private static final String API = "https://api.example/android/app/";
    /**
     * An empty parameter map for requests that send none.
     */
    private final Map<String, String> none = Collections.emptyMap();
    /**
     * Callback records in arrival order. next() removes them from the front.
     */
    private final List<String> events = new ArrayList<>();
    private final Rec rec = new Rec();
    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // server.url("/") ends with a slash, so the API path is appended directly to this base.
        System.setProperty("readdog.server", server.url("/").toString());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("readdog.server");
        server.shutdown();
    }

    @Test
    public void eachAnswerShapeReachesOnSuccess() throws Exception {
        answer("{\"code\":\"0\",\"message\":\"ok\",\"username\":\"amy\"}");
        NetworkHelper.getObject(context, API + "Mine", Collections.singletonMap("userid", "7"), rec, UserEntity.class);
        assertEquals("object amy", next());
        // The GET parameters arrive in the query string, and the path shows the API prefix was
        // replaced by the mock server's base.
        assertEquals("/android/app/Mine?userid=7", server.takeRequest().getPath());

        answer("[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]");
        NetworkHelper.getList(context, API + "List", none, rec, BookCategory.class);
        assertEquals("list [a, b]", next());

        answer("{\"code\":\"0\",\"list\":[{\"id\":3,\"name\":\"c\"}]}");
        NetworkHelper.getListByKey(context, API + "ByKey", none, "list", rec, BookCategory.class);
        assertEquals("list [c]", next());

        answer("{\"code\":\"0\",\"Red\":{\"username\":\"bo\"}}");
        NetworkHelper.getObjectByKey(context, API + "Obj", none, "Red", rec, UserEntity.class);
        assertEquals("object bo", next());

        answer("{\"code\":\"0\",\"message\":\"done\"}");
        NetworkHelper.postForMessage(context, API + "Message", Collections.singletonMap("content", "hi"), rec);
        assertEquals("message done", next());
        // The Mine request was already taken. Skipping the List, ByKey and Obj GETs makes the next
        // request the Message POST, whose form body is checked.
        for (int i = 0; i < 3; i++) {
            server.takeRequest();
        }
        assertEquals("content=hi", server.takeRequest().getBody().readUtf8());

        answer("{\"code\":\"0\",\"message\":\"visitor\",\"visitorid\":5,\"userid\":0}");
        NetworkHelper.postForLogin(context, API + "UserTourist", Collections.singletonMap("Imei", "x"), rec);
        // Both codes "0" and "200" count as success for a login. A missing userid is reported as
        // 0.
        assertEquals("login visitor 5 0", next());
        answer("{\"code\":\"200\",\"message\":\"in\",\"visitorid\":5,\"userid\":9}");
        NetworkHelper.postForLogin(context, API + "UserLogin", none, rec);
        assertEquals("login in 5 9", next());
    }

    @Test
    public void serverRefusalReachesOnFailure() throws Exception {
        // A non-success code, here "1", sends the whole response to onFailure. Rec records only
        // the code.
        answer("{\"code\":\"1\",\"message\":\"no\"}");
        NetworkHelper.postForMessage(context, API + "RewarAuthor", none, rec);
        assertEquals("failure 1", next());
        answer("{\"code\":\"1\",\"message\":\"none\",\"neList\":[]}");
        NetworkHelper.getListByKey(context, API + "MyNovel", none, "neList", rec, BookCategory.class);
        assertEquals("failure 1", next());
        // a login the server refuses has no body for the screen: onError
        answer("{\"code\":\"1\",\"message\":\"bad\"}");
        NetworkHelper.postForLogin(context, API + "UserLogin", none, rec);
        assertEquals("error", next());
    }

    @Test
    public void networkFailureGivesCachedAnswerOrOnError() throws Exception {
        answer("{\"code\":\"0\",\"message\":\"ok\",\"username\":\"amy\"}");
        NetworkHelper.getObject(context, API + "Mine", none, rec, UserEntity.class);
        assertEquals("object amy", next());
        answer("{\"code\":\"0\",\"message\":\"sent\"}");
        NetworkHelper.postForMessage(context, API + "Message", none, rec);
        assertEquals("message sent", next());
        answer("{\"code\":\"0\",\"message\":\"visitor\",\"visitorid\":5}");
        NetworkHelper.postForLogin(context, API + "UserTourist", none, rec);
        assertEquals("login visitor 5 0", next());
        server.shutdown();
        NetworkHelper.getObject(context, API + "Mine", none, rec, UserEntity.class);
        assertEquals("object amy", next());
        // a write is not answered from an earlier one; a visitor login is
        NetworkHelper.postForMessage(context, API + "Message", none, rec);
        assertEquals("error", next());
        NetworkHelper.postForLogin(context, API + "UserTourist", none, rec);
        assertEquals("login visitor 5 0", next());
    }

    private void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /** The next callback, run on the main looper. */
    private String next() throws InterruptedException {
        // Idles the main looper up to 500 times with a 10 ms sleep, about 5 s in all. It returns
        // "none" when nothing arrives, so a missing callback fails as a readable mismatch.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return events.isEmpty() ? "none" : events.remove(0);
    }

    @SuppressWarnings("rawtypes")
    private class Rec implements ObjectCallback, ListCallback, StringCallback, LoginCallback {
        public void onSuccess(Object data, JSONObject response) {
            // Object callbacks in these tests always ask for UserEntity, so the cast holds.
            events.add("object " + ((UserEntity) data).getUsername());
        }

        public void onSuccess(List list, String response) {
            List<String> names = new ArrayList<>();
            for (Object o : list) {
                // List callbacks in these tests always ask for BookCategory, so each element is
                // cast to it.
                names.add(((BookCategory) o).getName());
            }
            events.add("list " + names);
        }

        public void onSuccess(String message) {
            events.add("message " + message);
        }

        public void onSuccess(String message, int visitorid, int userid) {
            events.add("login " + message + " " + visitorid + " " + userid);
        }

        public void onFailure(JSONObject response) {
            events.add("failure " + response.optString("code"));
        }

        public void onError() {
            events.add("error");
        }
    }
}
