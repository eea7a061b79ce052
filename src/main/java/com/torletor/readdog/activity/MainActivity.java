/*
 * Hosts the bottom tab bar. Each tab swaps a new fragment into the frame and sets every tab icon
 * to its selected or idle image. Tabs change on icon clicks or on TabEvents posted through
 * EventBus, which the activity receives between setContentLayout and onDestroy. At start it
 * registers an anonymous visitor when no ids are stored, shows a red-packet dialog to logged-in
 * users and, on some channels, requests permissions one after another. It also gives fragments
 * hooks: the shelf tool bar, a shelf selection listener, and a back-press listener that can
 * consume the back key.
 */
package com.torletor.readdog.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.category.BookShelfFragment;
import com.torletor.readdog.category.CategoryFragment;
import com.torletor.readdog.category.HomeFragment;
import com.torletor.readdog.category.HotSortFragment;
import com.torletor.readdog.category.MeFragment;
import com.torletor.readdog.callback.LoginCallback;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.entity.UserEntity;
import com.torletor.readdog.event.Event;
import com.torletor.readdog.event.TabEvent;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.CryptoUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.JsonUtils;
import com.torletor.readdog.utils.PrefsUtils;
import com.torletor.readdog.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private ImageView bookshelfMenuIcon,homeMenuIcon,cateMenuIcon,sortMenuIcon,meMenuIcon;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_main);
        // Registering here means events arrive for the activity's whole life. onDestroy
        // unregisters so the default EventBus stops holding this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivery on the main thread makes the fragment transactions and icon changes below legal
     * whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // Only home, me, shelf and cate are handled; other Event subclasses and other tab values
        // do nothing.
        if (event instanceof TabEvent){
            switch (((TabEvent) event).getTab()){
                case home://主页
                    showHomeTab();
                    break;
                case me://我的
                    // The gift request is sent only when the stored loginGiftMoney flag is true.
                    // The tab switch runs whatever the request's outcome.
                    if (PrefsUtils.getBoolean(this,"loginGiftMoney")){
                        showLoginGiftDialog();
                    }
                    showMeTab();
                    break;
                case shelf://书架
                    showShelfTab();
                    break;
                case cate://分类
                    showCategoryTab();
                    break;
            }
        }
    }

    /**
     * Posts a signed request with rewarCoin set to 10. Only a success shows a full-image dialog
     * that closes on tap; failures and errors are ignored without notice.
     */
    private void showLoginGiftDialog() {
        Map<String,String> map=new HashMap<>();
        map.put("userid",""+BaseApplication.user.getUserId());
        // The signature covers the user id concatenated with SIGN_KEY.
        map.put("ByKey", SignUtils.sign((BaseApplication.user.getUserId() + SignUtils.SIGN_KEY),""));
        map.put("rewarCoin","10");
        NetworkHelper.postForMessage(this, "https://api.bookapp.example/android/app/Activity", map, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                Dialog dialog=new Dialog(MainActivity.this,R.style.custom_dialog);
                ImageView imageView=new ImageView(MainActivity.this);
                imageView.setImageResource(R.mipmap.linquchenggong_02);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(imageView);
                dialog.show();
            }

            @Override
            public void onFailure(JSONObject response) {

            }

            @Override
            public void onError() {

            }
        });
    }

    private void showRedPacketDialog() {
        // Both buttons use this activity's onClick, which handles closeButton and openRedPackets.
        // The dialog is kept in a field so those cases can dismiss it.
        redPacketDialog=new Dialog(this,R.style.custom_dialog);
        redPacketDialog.setContentView(R.layout.dialog_red_packet);
        redPacketDialog.findViewById(R.id.openRedPackets).setOnClickListener(this);
        redPacketDialog.findViewById(R.id.closeButton).setOnClickListener(this);
        redPacketDialog.show();
    }

  @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        // Swipe-back is turned off on this root screen and its touch interception is disabled.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(true);
        bookshelfMenuIcon= findView(R.id.bookshelfMenu,true);
        homeMenuIcon= findView(R.id.homeMenu,true);
        cateMenuIcon= findView(R.id.cateMenu,true);
        sortMenuIcon= findView(R.id.sortMenu,true);
        meMenuIcon= findView(R.id.meMenu,true);
        // The shelf is the starting tab, which matches the selected shelf icon set next.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,new BookShelfFragment()).commit();
        bookshelfMenuIcon.setImageResource(R.mipmap.shujia2_03);
        registerVisitor();
    }

    private void registerVisitor() {
        // Runs only when both the user id and the visitor id are 0. A success stores both returned
        // ids and saves the whole user as JSON, wrapped in a one-element array and passed through
        // CryptoUtils.encrypt, under the key other.
        if (BaseApplication.user.getUserId()==0 && BaseApplication.user.getVisitorid()==0){
            Map<String,String>map=new HashMap<>();
            map.put("ChannelNo", DeviceUtils.getChannel(this));
            map.put("Version",DeviceUtils.getVersionName(this));
            map.put("Imei",DeviceUtils.getImei(this));
            NetworkHelper.postForLogin(MainActivity.this, "https://api.bookapp.example/android/app/UserTourist", map, new LoginCallback() {
                @Override
                public void onSuccess(String message, int visitorid, int userid) {
                    BaseApplication.user.setVisitorid(visitorid);
                    BaseApplication.user.setUserId(userid);
                    PrefsUtils.putString(MainActivity.this,"other", CryptoUtils.encrypt(JsonUtils.toJson(new UserEntity[]{BaseApplication.user})));
                }

                // Errors are ignored. Because the ids stay 0, the next creation of this activity
                // sends the request again.
                @Override
                public void onError() {

                }
            });
        }
    }

    @Override
    public void initData() {
        // A logged-in user sees the red-packet dialog every time this activity is created.
        if (BaseApplication.user.getUserId()!=0){
            showRedPacketDialog();
        }
        // Permissions are requested only when the channel name contains tg. The account permission
        // is requested after the SMS result, whether it was granted or denied.
        if (DeviceUtils.getChannel(this).contains("tg")){
            // Read before the request: if the stored flag under this permission name is not true,
            // a grant counts as the first one and gets the thank-you toast.
            final boolean firstGrant = !PrefsUtils.getBoolean(this, "android.permission.SEND_SMS");
            requestPermission(10083, "android.permission.SEND_SMS", new PermissionCallback() {
                @Override
                public void onGranted(String permission, int requestCode) {
                    if (requestCode==10083 && permission.equals("android.permission.SEND_SMS") && firstGrant){
                        showToast("权限获取完成，感谢使用！");
                    }
                    // Requesting the second permission from both callbacks means the two prompts
                    // come one after the other.
                    requestAccountPermissions();
                }

                @Override
                public void onDenied(String permission, int requestCode) {
                    showToast("您没有同意这个权限，届时可能会导致APP不稳定。");
                    requestAccountPermissions();
                }
            });
        }
    }

    private void requestAccountPermissions() {
        requestPermission(10084, "android.permission.GET_ACCOUNTS", new PermissionCallback() {
            @Override
            public void onGranted(String permission, int requestCode) {
                if (requestCode==10084 && permission.equals("android.permission.GET_ACCOUNTS")){

                }
            }

            @Override
            public void onDenied(String permission, int requestCode) {
                showToast("您没有同意这个权限，届时可能会导致APP不稳定。");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bookshelfMenu:
                showShelfTab();
                break;
            case R.id.homeMenu:
                showHomeTab();
                break;
            case R.id.sortMenu:
                // The sort tab is switched here rather than through a helper, so a TabEvent cannot
                // select it.
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,new HotSortFragment()).commit();
                bookshelfMenuIcon.setImageResource(R.mipmap.shujia1);
                homeMenuIcon.setImageResource(R.mipmap.shucheng1);
                sortMenuIcon.setImageResource(R.mipmap.paihang2_03);
                cateMenuIcon.setImageResource(R.mipmap.fenlei1_03);
                meMenuIcon.setImageResource(R.mipmap.wode1);
                updateStatusBar(true);
                break;
            case R.id.cateMenu:
                showCategoryTab();
                break;
            case R.id.meMenu:
                showMeTab();
                break;
            // Red-packet buttons arrive here because showRedPacketDialog set this activity as
            // their listener.
            case R.id.closeButton:
                if (redPacketDialog!=null){
                    redPacketDialog.dismiss();
                }
                break;
            case R.id.openRedPackets:
                // The animator is built once, bound to the first view clicked, and reused. It
                // turns the view around its Y axis from 0 to 180 degrees and back to 0 over 2000
                // ms.
                if (openAnimator==null){
                    openAnimator=ObjectAnimator.ofFloat(v,"rotationY",0,180,0);
                    openAnimator.setDuration(2000);
                    openAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The red-packet screen starts when the turn ends. The dialog is
                            // dismissed 1000 ms later through the view's message queue, and only
                            // if the field is still set.
                            startActivity(new Intent(MainActivity.this,RedPacketsActivity.class));
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (redPacketDialog!=null){
                                        redPacketDialog.dismiss();
                                    }
                                }
                            },1000);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                openAnimator.start();
                break;
        }
    }

    /**
     * Each tab helper replaces the frame with a new fragment instance, so no fragment survives a
     * tab switch. It also sets all five icons so that only the chosen tab shows its selected
     * image.
     */
    public void showCategoryTab() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,new CategoryFragment()).commit();
        bookshelfMenuIcon.setImageResource(R.mipmap.shujia1);
        homeMenuIcon.setImageResource(R.mipmap.shucheng1);
        sortMenuIcon.setImageResource(R.mipmap.paihang1);
        cateMenuIcon.setImageResource(R.mipmap.fenlei2_03);
        meMenuIcon.setImageResource(R.mipmap.wode1);
        updateStatusBar(true);
    }

    public void showShelfTab() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,new BookShelfFragment()).commit();
        bookshelfMenuIcon.setImageResource(R.mipmap.shujia2_03);
        homeMenuIcon.setImageResource(R.mipmap.shucheng1);
        sortMenuIcon.setImageResource(R.mipmap.paihang1);
        cateMenuIcon.setImageResource(R.mipmap.fenlei1_03);
        meMenuIcon.setImageResource(R.mipmap.wode1);
        updateStatusBar(true);
    }

    public void showHomeTab() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,new HomeFragment()).commit();
        bookshelfMenuIcon.setImageResource(R.mipmap.shujia1);
        homeMenuIcon.setImageResource(R.mipmap.shucheng2_03);
        sortMenuIcon.setImageResource(R.mipmap.paihang1);
        cateMenuIcon.setImageResource(R.mipmap.fenlei1_03);
        meMenuIcon.setImageResource(R.mipmap.wode1);
        updateStatusBar(true);
    }

    public void showMeTab(){
        // With no user id the tab does not change. Instead the static login mode is set and the
        // login screen is opened.
        if (BaseApplication.user.getUserId()==0){
            RegisterAndLoginActivity.loginMode = RegisterAndLoginActivity.LoginMode.login;
            startActivity(new Intent(this,RegisterAndLoginActivity.class));
        }else{
            // Unlike commit, used by the other tabs, commitAllowingStateLoss does not throw if the
            // activity's state has already been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,new MeFragment()).commitAllowingStateLoss();
            bookshelfMenuIcon.setImageResource(R.mipmap.shujia1);
            homeMenuIcon.setImageResource(R.mipmap.shucheng1);
            sortMenuIcon.setImageResource(R.mipmap.paihang1);
            cateMenuIcon.setImageResource(R.mipmap.fenlei1_03);
            meMenuIcon.setImageResource(R.mipmap.wode2_03);
            updateStatusBar(true);
        }

    }

    public void showShelfTools(boolean show){
        findViewById(R.id.shelfTools).setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * Each call replaces both button listeners, so only the listener passed last is notified.
     */
    public void setShelfSelectionListener(ShelfSelectionListener listener){
        findViewById(R.id.selectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's Boolean tag holds the select-all state. The first click sets it
                // true, each later click flips it, and the new value is reported.
                if (v.getTag()==null){
                    v.setTag(true);
                }else{
                    v.setTag(!(boolean)v.getTag());
                }
                if (listener!=null){
                    listener.onSelectAllChanged((boolean)v.getTag());
                }
            }
        });
        findViewById(R.id.deleteAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete-all hides the tool bar before notifying the listener, even when no
                // listener is set.
                findViewById(R.id.shelfTools).setVisibility(View.GONE);
                if (listener!=null){
                    listener.onDeleteAll();
                }
            }
        });
    }

    public interface ShelfSelectionListener{
        void onSelectAllChanged(boolean selected);
        void onDeleteAll();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs when no listener is set or when the listener returns false. A
        // listener returning true consumes the key.
        if (backPressListener!=null?!backPressListener.handleBackPress():true)
            super.onBackPressed();
    }

    public interface BackPressListener{
        boolean handleBackPress();
    }

    public void setBackPressListener(BackPressListener listener){
        backPressListener=listener;
    }

    /**
     * Only one back-press listener is kept: setting another replaces it, and passing null restores
     * default handling.
     */
    private BackPressListener backPressListener;
    private Dialog redPacketDialog;
    /**
     * Created on the first red-packet click and reused for every later click.
     */
    private ObjectAnimator openAnimator;
}
