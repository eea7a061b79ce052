/*
 * Walks from the me tab through settings to the feedback screen and checks its length rules before
 * anything reaches the server. send fills both fields and taps submit. The server's feedback
 * record stays empty while either field is too short. A valid send finishes the screen and records
 * the user id, the title and the content.
 */
package com.torletor.readdog.activity;

import android.app.Activity;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTestBase {

    @Test
    public void shortTitleOrContentIsRefusedAndAGoodOneIsSent() throws Exception {
        Activity main = startAppOnMeTab();
        main.findViewById(R.id.setting).performClick();
        Activity settings = follow(main);
        settings.findViewById(R.id.feedBack).performClick();
        Activity feedback = follow(settings);

        // A 4-character title gets the title toast. Next, a 6-character title with 5-character
        // content gets the content toast.
        send(feedback, "书架问题", "书架刷新以后书都没有了");
        assertEquals("问题少于5字", lastToast());
        send(feedback, "书架里的问题", "书都没有了");
        assertEquals("内容少于10字", lastToast());
        assertTrue(server.feedback().isEmpty());

        send(feedback, "书架里的问题", "书架刷新以后书都没有了");
        assertTrue(waitFor(feedback::isFinishing));
        assertEquals("提交成功，感谢您的反馈", lastToast());
        Map<String, String> sent = server.feedback().get(0);
        assertEquals("45", sent.get("userid"));
        assertEquals("书架里的问题", sent.get("Title"));
        assertEquals("书架刷新以后书都没有了", sent.get("Content"));
    }

    private static void send(Activity feedback, String title, String content) {
        ((TextView) feedback.findViewById(R.id.feedBackName)).setText(title);
        ((TextView) feedback.findViewById(R.id.feedDetailsName)).setText(content);
        feedback.findViewById(R.id.postFeedback).performClick();
    }
}
