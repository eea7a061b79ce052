/*
 * Checks that tapping the VIP level on the me tab opens the grade page in a WebView from the test
 * server, and that the page's WebViewClient keeps navigation inside the app. A link to another
 * host is answered by the client itself and loaded from the test server's base URL with the same
 * path and query. When a page finishes, the client loads a javascript URL that mentions tophead.
 */
package com.torletor.readdog.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends ServerTestBase {

    @Test
    public void vipLevelOpensTheGradePageAndKeepsLinksInside() throws Exception {
        Activity main = startAppOnMeTab();
        // The level text is waited for so the tap opens the grade page for a known level, VIP1.
        assertTrue(waitFor(() -> "VIP1".equals(text(main, R.id.level))));
        main.findViewById(R.id.vipLevel).performClick();
        Activity page = follow(main);
        assertEquals("会员等级", text(page, R.id.titleView));
        WebView web = page.findViewById(R.id.tencentWebView);
        // The level is passed to the page as the vip query value.
        assertEquals(server.baseUrl() + "/android/Home/Grade?vip=VIP1", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client took over the load; the URL it then loads keeps the path
        // and query but uses the test server's base.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://api.bookapp.example/android/Home/Grade?vip=VIP2"));
        assertEquals(server.baseUrl() + "/android/Home/Grade?vip=VIP2", shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The finished-page hook loads a script into the page rather than another address.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:") && shadowOf(web).getLastLoadedUrl().contains("tophead"));
    }
}
