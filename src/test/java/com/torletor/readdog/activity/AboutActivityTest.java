/*
 * Walks from the me tab through settings to the about screen. It checks the version label and the
 * contact, submission and intro texts from the book server. Their line breaks must arrive as CRLF
 * pairs, with no literal "/r" left.
 */
package com.torletor.readdog.activity;

import android.app.Activity;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends ServerTestBase {

    @Test
    public void showsTheVersionAndTheServersTextsWithLineBreaks() throws Exception {
        Activity main = startAppOnMeTab();
        main.findViewById(R.id.setting).performClick();
        Activity settings = follow(main);
        settings.findViewById(R.id.aboutUs).performClick();
        Activity about = follow(settings);
        assertEquals("版本：1.0", text(about, R.id.versionName));
        // The version label is checked at once, while the contact text is awaited from the
        // server's answer.
        assertTrue(waitFor(() -> text(about, R.id.contactMe).startsWith("客服邮箱")));
        assertEquals("客服邮箱：service@example.com\r\n工作时间：周一至周五 9:00-18:00", text(about, R.id.contactMe));
        assertTrue(text(about, R.id.submission).endsWith("。\r\n我们会在七个工作日内回复。"));
        assertTrue(text(about, R.id.content).startsWith("　　这是一款小说阅读应用。\r\n　　书城每日更新"));
        assertFalse(text(about, R.id.content).contains("/r"));
    }
}
