/*
 * Covers SplashActivity's two forms: a recommended book with a skip countdown, and the bundled
 * splash picture when there is no recommendation or no server. splashWithRecommendation starts the
 * activity and waits until the recommendation layout is visible; the countdown, skip, start-read
 * and failed-cover tests build on it. The countdown starts at 10, or at 5 on the tg channel, and a
 * skip tap ends the splash at the next tick without changing the label. The last test swaps the
 * server address through the readdog.server system property and restores both it and the
 * recommendation in finally, so later tests get the usual setup.
 */
package com.torletor.readdog.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import bookserver.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTestBase {

    /**
     * Fails the test unless the recommendation layout becomes visible, so every caller starts from
     * a loaded recommendation.
     */
    private static SplashActivity splashWithRecommendation() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> splash.findViewById(R.id.relativeLayout).getVisibility() == View.VISIBLE));
        return splash;
    }

    @Test
    public void recommendationCountsDownAndSkipClosesAtTheNextTick() throws Exception {
        SplashActivity splash = splashWithRecommendation();
        assertEquals("星海拾荒者", text(splash, R.id.title));
        assertEquals("顾远舟", text(splash, R.id.author));
        assertTrue(text(splash, R.id.content).startsWith("在小行星带拆废船为生的少年"));
        // The label starts at 10 and drops by one each tick; reaching 9 shows that one tick has
        // passed.
        assertEquals("10 跳过", text(splash, R.id.getSmsVerCode));
        assertTrue(waitFor(() -> text(splash, R.id.getSmsVerCode).equals("9 跳过")));

        splash.findViewById(R.id.getSmsVerCode).performClick();
        assertTrue(waitFor(splash::isFinishing));
        // Still 9 after finishing: the skip took effect at the next tick without showing a new
        // count.
        assertEquals("9 跳过", text(splash, R.id.getSmsVerCode));
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void startReadOpensMainThenTheRecommendedBook() throws Exception {
        SplashActivity splash = splashWithRecommendation();
        splash.findViewById(R.id.startRead).performClick();
        assertTrue(waitFor(splash::isFinishing));
        // The two started intents are taken one per call and checked by class below.
        Intent reader = shadowOf(splash).getNextStartedActivity();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(ReadNovelActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The reader gets the recommended book's id 15 and its name, the id that the last test
        // restores with recommend(15).
        assertEquals(15, reader.getIntExtra("bookId", 0));
        assertEquals("星海拾荒者", reader.getStringExtra("bookName"));
    }

    @Test
    public void tgChannelCountsFromFiveToMain() throws Exception {
        tgChannel();
        SplashActivity splash = splashWithRecommendation();
        assertEquals("5 跳过", text(splash, R.id.getSmsVerCode));
        // On the tg channel the count starts at 5; reaching 3 shows it keeps ticking.
        assertTrue(waitFor(() -> text(splash, R.id.getSmsVerCode).equals("3 跳过")));
        assertTrue(waitFor(splash::isFinishing));
        // With no tap the splash finishes on its own while the label shows 1.
        assertEquals("1 跳过", text(splash, R.id.getSmsVerCode));
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void aCoverThatFailsToLoadStillCountsDown() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        loader.destroy();    // pictures fail to download
        // The loader is rebuilt with a downloader that throws for every network image, so the
        // cover can never load.
        loader.init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).imageDownloader(new BaseImageDownloader(RuntimeEnvironment.getApplication()) {
            @Override
            protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                throw new IOException("network down");
            }
        }).build());
        try {
            SplashActivity splash = splashWithRecommendation();
            // The countdown still ticks to 9 with no cover.
            assertTrue(waitFor(() -> text(splash, R.id.getSmsVerCode).equals("9 跳过")));
        } finally {
            loader.destroy();    // the next test's application sets it up again
        }
    }

    @Test
    public void withoutRecommendationOrServerTheSplashPictureShowsOneSecond() throws Exception {
        // recommend(0) is paired with recommend(15) in finally, which puts back the book id the
        // other tests expect.
        server.recommend(0);
        // A server started and then stopped gives an address where nothing answers.
        BookServer gone = BookServer.start();
        gone.stop();
        try {
            // Both addresses run the same checks: the live server with no recommendation, then the
            // stopped one.
            for (String base : new String[]{server.baseUrl(), gone.baseUrl()}) {
                System.setProperty("readdog.server", base);
                SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                ImageView picture = splash.findViewById(R.id.imageView);
                assertTrue(waitFor(splash::isFinishing));
                // Both cases end on the bundled splash picture with the recommendation layout
                // hidden.
                assertEquals(R.mipmap.splash, shadowOf(picture.getDrawable()).getCreatedFromResId());
                assertEquals(View.GONE, splash.findViewById(R.id.relativeLayout).getVisibility());
            }
        } finally {
            // Restored even on failure, since the property is global to the test run.
            System.setProperty("readdog.server", server.baseUrl());
            server.recommend(15);
        }
    }
}
