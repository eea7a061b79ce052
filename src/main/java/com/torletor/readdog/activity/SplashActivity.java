/*
 * Shows a launch screen that fetches one book recommendation from the network and, on success,
 * fills a card with its title, author, summary and image, then counts down once per second on the
 * skip label. On fetch failure or error it shows a bundled splash image and leaves after one
 * second. Clicks only set flags, which the countdown loop reads on the UI thread before it calls
 * finish. The overridden finish always opens MainActivity and, when start-read was clicked, also
 * opens ReadNovelActivity for the recommended book. Creation also asks for the phone-state
 * permission.
 */
package com.torletor.readdog.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.entity.AppRecommend;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.ImageLoader;
import com.torletor.readdog.utils.PrefsUtils;
import com.torletor.readdog.widget.BlurringView;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Set by either button but checked only when the next countdown tick reaches the UI thread, so
     * leaving can lag a click by up to a second, or longer if the countdown has not started yet.
     */
    private boolean skipClicked;
    /**
     * Set only by the start-read button; makes finish also open the reader for the recommendation
     * stored as that button's tag.
     */
    private boolean startReadClicked;
    /**
     * Seconds shown on the skip label; each tick decrements it before sleeping, and the loop
     * finishes once it reaches 1. With 10 the label reads 10, then 9 down to 1, and the screen
     * closes after about nine seconds.
     */
    private int countdown = 10;

    @Override
    public boolean useDarkStatusBarText() {
        return false;
    }

    @Override
    public void initViews() {
        // Swipe-back is turned off here, overriding the base onCreate that enables it for every
        // activity, so the splash cannot be dismissed by a gesture.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(true);
        // Starts the request here; initViews runs after setContentLayout in the base onCreate, so
        // the callbacks' findViewById calls find this layout.
        loadRecommend();
        // Channels whose name contains "tg" get a five-second countdown instead of ten.
        if (DeviceUtils.getChannel(this).contains("tg"))
            countdown = 5;
    }

    @Override
    public void initData() {
        findViewById(R.id.getSmsVerCode).setOnClickListener(this);
        findViewById(R.id.startRead).setOnClickListener(this);

        // Below KitKat the base class applies no status-bar flag, so the cover and skip label get
        // fixed top margins instead.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            ((RelativeLayout.LayoutParams) findViewById(R.id.cover).getLayoutParams()).setMargins(0, DensityUtils.dp2px(40), 0, 0);
            ((RelativeLayout.LayoutParams) findViewById(R.id.getSmsVerCode).getLayoutParams()).setMargins(0, DensityUtils.dp2px(5), DensityUtils.dp2px(15), 0);
        }

        // The preference written by BaseActivity.requestPermission when the permission is already
        // held serves as the "has run before" marker; it stays absent until a start on which the
        // permission is already granted.
        final boolean firstUse = !PrefsUtils.getBoolean(this, Manifest.permission.READ_PHONE_STATE);
        if (firstUse) {
            showToast("第一次使用APP,需要申请一些必要权限！");
        }


        requestPermission(10082, Manifest.permission.READ_PHONE_STATE, new PermissionCallback() {
            @Override
            public void onGranted(String permission, int requestCode) {
                // onGranted fires at every start while the permission is held; the toast shows
                // only until the grant is recorded.
                if (requestCode == 10082 && firstUse) {
                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        showToast("权限获取完成，感谢使用！");
                    }
                }
            }

            @Override
            public void onDenied(String permission, int requestCode) {
                showToast("您没有同意这个权限，届时可能会导致APP不稳定。");
            }
        });
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getSmsVerCode:
                skipClicked = true;
                break;
            case R.id.startRead:
                skipClicked = true;
                startReadClicked = true;
                break;
        }
    }

    /**
     * Back is ignored, so the screen leaves only through finish, from the countdown or from the
     * failure delay.
     */
    @Override
    public void onBackPressed() {
    }

    private void loadRecommend() {
        // Reads the "list" key of the response as an AppRecommend; success starts the countdown
        // through the image callbacks, while failure and error finish after one second.
        NetworkHelper.getObjectByKey(this, "https://api.app-host.example/android/app/AppRecommend", new HashMap<>(), "list", new ObjectCallback<AppRecommend>() {
            @Override
            public void onSuccess(final AppRecommend recommend, JSONObject json) {
                // The card stays hidden until the recommendation arrives, and the skip label first
                // shows the full countdown value.
                findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.getSmsVerCode)).setText(countdown + " 跳过");
                ((ImageView)findViewById(R.id.imageView)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((TextView) findViewById(R.id.title)).setText(recommend.getTitle());
                ((TextView) findViewById(R.id.author)).setText(recommend.getAuthor());
                ((TextView) findViewById(R.id.content)).setText(recommend.getSummary());
                ImageLoader.load(recommend.getImgurl(), (ImageView)findViewById(R.id.imageView), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadComplete(Bitmap bitmap) {
                        ((BlurringView) findViewById(R.id.blurringVIew)).setBlurredView(findViewById(R.id.imageView));
                        ((BlurringView) findViewById(R.id.blurringVIew)).setOverlayColor(Color.parseColor("#3fffffff"));
                        ((BlurringView) findViewById(R.id.blurringVIew)).setBlurRadius(25);
                        findViewById(R.id.blurringVIew).invalidate();
                        // The countdown starts once the image has loaded and the blur is applied
                        // (or the image has failed), so a slow image delays the timer.
                        startCountdown();
                    }

                    @Override
                    public void onLoadFailed(com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        startCountdown();
                    }
                });
                ImageLoader.load(recommend.getImgurl(), (ImageView)findViewById(R.id.cover));
                // The tag is read back in finish when start-read was clicked.
                findViewById(R.id.startRead).setTag(recommend);
            }

            @Override
            public void onFailure(JSONObject json) {
                ((ImageView)findViewById(R.id.imageView)).setImageResource(R.mipmap.splash);
                // The delay lets the bundled image show for a second before MainActivity opens.
                findViewById(R.id.imageView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onError() {
                ((ImageView)findViewById(R.id.imageView)).setImageResource(R.mipmap.splash);
                findViewById(R.id.imageView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        }, AppRecommend.class);
    }

    private void startCountdown() {
        // Each tick is a new thread that sleeps one second and then posts the check to the UI
        // thread, which either finishes or starts the next tick.
        new Thread(new Runnable() {
            @Override
            public void run() {
                countdown--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (skipClicked) {
                            finish();
                        } else {
                            ((TextView) findViewById(R.id.getSmsVerCode)).setText(countdown + " 跳过");
                            // At 1 the screen finishes instead of scheduling another tick.
                            if (countdown > 1)
                                startCountdown();
                            else
                                finish();
                        }
                    }
                });

            }
        }).start();
    }

    @Override
    public void finish() {
        // MainActivity is started first, so the reader, started second, sits above it.
        startActivity(new Intent(this, MainActivity.class));
        if (startReadClicked) {
            AppRecommend appRecommend = (AppRecommend) findViewById(R.id.startRead).getTag();
            Intent intent = new Intent(this, ReadNovelActivity.class);
            intent.putExtra("bookName", appRecommend.getTitle());
            intent.putExtra("bookId", appRecommend.getNovelid());
            startActivity(intent);
        }
        super.finish();
        // Replaces the default exit transition with fades; it comes after super.finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
