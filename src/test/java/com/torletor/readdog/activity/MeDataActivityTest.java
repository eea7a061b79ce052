/*
 * Checks the profile edit screen end to end, and the camera screen it starts for a new head
 * picture. The first test opens the screen with the user's current data as extras. It answers the
 * camera launch with a faked result, saves, and reads the stored profile back from the server. The
 * second test writes a photo where the camera screen looks for one and checks that the recreated
 * screen returns its path.
 */
package com.torletor.readdog.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.zalvano.album.AlbumConfig;
import com.zalvano.album.activity.CameraTempActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeDataActivityTest extends ServerTestBase {

    @Test
    public void savesEditedDataWithNewHeadPicture() throws Exception {
        loginSeededUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeDataActivity.class)
                .putExtra("userHead", "http://files.example/img/avatar45.jpg").putExtra("userName", "书虫小读")
                .putExtra("userBirthday", "1995-06-18").putExtra("userSex", 1);
        MeDataActivity activity = Robolectric.buildActivity(MeDataActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.userName);
        assertEquals("书虫小读", name.getText().toString());
        // userSex 1 checks the man button. Choosing woman later is saved on the server as sex 0.
        assertTrue(((RadioButton) activity.findViewById(R.id.sexMan)).isChecked());

        activity.findViewById(R.id.userHead).performClick();
        // Tapping the head picture starts CameraTempActivity for a result. The test answers it
        // directly with result code 10082 and a photoPath extra, the same code the camera screen
        // is checked to return in the next test.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraTempActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = File.createTempFile("head", ".jpg");
        // A few bytes make a non-empty file for the upload.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(activity).receiveResult(camera.intent, 10082, new Intent().putExtra("photoPath", photo.getPath()));

        name.setText("新名字");
        ((RadioButton) activity.findViewById(R.id.sexWoman)).setChecked(true);
        activity.findViewById(R.id.saveData).performClick();
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("保存成功", lastToast());

        // The image URL must point under the upload path, which shows that the new picture was
        // uploaded rather than the old one kept.
        JSONObject mine = user45("Mine", "");
        assertEquals("新名字", mine.getString("username"));
        assertEquals(0, mine.getInt("sex"));
        assertTrue(mine.getString("imgurl").startsWith("http://files.example/novel/upload/"));
    }

    @Test
    public void aPhotoTakenWhileTheCameraScreenWasRecreatedIsReturned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CameraTempActivity> camera = Robolectric.buildActivity(CameraTempActivity.class).setup();
        // The photo file is written after setup but before recreate, as if taken while the screen
        // was destroyed. The recreated instance must find it and finish with code 10082 and that
        // path.
        Files.write(new File(AlbumConfig.cameraPhotoPath).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8});
        camera.recreate();
        assertEquals(10082, shadowOf(camera.get()).getResultCode());
        assertEquals(AlbumConfig.cameraPhotoPath, shadowOf(camera.get()).getResultIntent().getStringExtra("photoPath"));
    }
}
