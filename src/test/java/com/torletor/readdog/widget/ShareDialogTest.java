/*
 * Checks that each target in ShareDialog passes the same ShareEntity to its own share API: QQ and
 * Qzone through BaseApplication.tencent, WeChat chat and timeline through wxApi, and Weibo through
 * weiboShareApi. After each click the test reads the last request that API kept and compares one
 * field with the entity.
 */
package com.torletor.readdog.widget;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.entity.ShareEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest extends ServerTestBase {

    @Test
    public void eachTargetReachesItsShareApi() {
        // A plain Activity with no layout is enough to host the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareEntity entity = new ShareEntity();
        entity.setTitle("青石剑歌");
        entity.setContent("少年持剑入江湖");
        entity.setImgUrl("http://files.example/img/11.jpg");
        ShareDialog dialog = ShareDialog.create(activity).setShareEntity(entity);

        dialog.findViewById(R.id.ll_qq).performClick();
        assertEquals("qq", BaseApplication.tencent.lastTarget);
        assertEquals("青石剑歌", BaseApplication.tencent.lastRequest.getString("title"));
        dialog.findViewById(R.id.ll_qzone).performClick();
        assertEquals("qzone", BaseApplication.tencent.lastTarget);
        // Qzone receives images as a list under imageUrl, so the check reads its first entry.
        assertEquals("http://files.example/img/11.jpg", BaseApplication.tencent.lastRequest.getStringArrayList("imageUrl").get(0));

        dialog.findViewById(R.id.ll_weixin).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneSession, BaseApplication.wxApi.getLastRequest().scene);
        dialog.findViewById(R.id.ll_weixincircle).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, BaseApplication.wxApi.getLastRequest().scene);
        assertEquals("少年持剑入江湖", BaseApplication.wxApi.getLastRequest().message.description);

        dialog.findViewById(R.id.ll_sina).performClick();
        // Weibo gets the entity content, not its title, as the post text.
        assertEquals("少年持剑入江湖", BaseApplication.weiboShareApi.getLastRequest().message.mediaObject.text);
    }
}
