/*
 * Shows a screen after a call ends for one number and its duration, then fills it in from an
 * asynchronous number lookup. start builds the launching intent. onCreate reads its extras, binds
 * the views, starts the lookup and attaches an ad; onNewIntent and a return from the contact
 * editor read the extras again and query again. Each lookup result sets isBlack, isStranger and
 * phoneDetailId, which the options menu, the header image and the detail link then read. Block and
 * unblock go through the blacklist repository and flip isBlack, and each menu rebuild shows the
 * matching icon. Leaving through finish requests an exit interstitial.
 */
package com.android.dialer.callreceive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dialer.CallDetailActivity;
import com.android.dialer.R;
import com.android.dialer.callblock.setting.BlockSettingActivity;
import com.android.dialer.util.NumberInfoQuery;
import com.android.dialer.util.TelecomUtil;
import com.android.dialer.util.TimeUtil;
import com.android.dialer.util.ToastUtil;
import com.dalriren.PhoneStatus;
import com.dalriren.PhoneStatusListener;
import com.dalriren.ad.abtest.ABTestCallEventExitInterADConfig;
import com.dalriren.ad.abtest.CallInPageShowInterAdControl;
import com.dalriren.data.DataSource;
import com.dalriren.data.blacklist.BlackListRepository;
import com.dalriren.util.AnalyzeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meevii.library.ads.AdsManager;
import com.meevii.library.ads.abtest.ABTestConfigManager;
import com.meevii.library.ads.bean.AbsAd;
import com.meevii.library.ads.listener.SimpleAdListener;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class CallReceiveActivity extends AppCompatActivity {
    private TextView tvPhone;
    private ImageView ivPhoneHead;
    private TextView tvPhoneNumber;
    private TextView tvMark;
    private TextView tvCallDuration;
    private ProgressBar pbAd;

    private String phoneNumber;
    private boolean isStranger = true;   // 陌生号码
    private boolean isBlack = false;  // 黑名单号码
    /**
     * -1 means no call log entry is known, and navigationToCallDetail then does nothing; each
     * lookup result replaces it.
     */
    private Long phoneDetailId = -1L;  // 通话记录ID
    private long callDuration;
    /**
     * Extra keys written by start and read back by initVariable; the two sides must use the same
     * strings.
     */
    private static final String PHONE_NUMBER = "phone_number";
    private static final String CALL_DURATION = "call_duration";

    private static final int REQUEST_CODE_CONTACT = 100;
    private BlackListRepository repository;
    private RelativeLayout acContent;
    private Disposable disposable;
    private View shadowTop;
    private View shadowBottom;
    private Toolbar toolbar;
    /**
     * Header image kept so unblock can put it back after block swaps in the block background; it
     * is set from the lookup's head bitmap or from whatever image is showing when block succeeds.
     */
    private Drawable lastIvDrawable;
    /**
     * Static, so it is shared by every instance: true from onCreate and onResume until onPause.
     */
    public static boolean isStart;

    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the screen is
     * started. It finishes the screen when system dialogs close with the reason "homekey"; any
     * other reason is ignored.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a context that is not an Activity,
     * where Android requires a new task.
     */
    public static void start(Context context, String phoneNumber, long callDuration) {
        Intent intent = new Intent(context, CallReceiveActivity.class);
        intent.putExtra(PHONE_NUMBER, phoneNumber);
        intent.putExtra(CALL_DURATION, callDuration);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The translucent status flag exists only from KitKat (API 19) on; older versions keep the
     * default status bar.
     */
    public static void setTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Order matters: initView binds the views that initData writes to, and initAd needs pbAd and
     * acContent from findView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_receive);
        setTranslucent(this);
        repository = DataSource.getInstance().blackListRepository();
        isStart = true;

        initVariable();
        initView();
        initData();
        initAd();
        AnalyzeUtils.trackUI("call_after_show");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStart = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStart = false;
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        // A missing number gives null and a missing duration gives 0.
        phoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
        callDuration = getIntent().getLongExtra(CALL_DURATION, 0);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        findView();
        initToolBar();
    }

    /**
     * 初始化界面数据
     */
    @SuppressLint("CheckResult")
    private void initData() {
        // Both views show the raw number before the lookup returns; updateView may replace
        // tvPhoneNumber with a name, but tvPhone keeps the number that callPhone and sendMsg read.
        tvPhoneNumber.setText(phoneNumber);
        tvPhone.setText(phoneNumber);
        tvCallDuration.setText(TimeUtil.getTimeFromMillisecond(callDuration));
        // Results come on the main thread because updateView touches views. On error the trace is
        // printed and the views keep the raw number. An earlier lookup still running is cancelled.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        disposable = NumberInfoQuery.getInstance().queryNumberInfo(phoneNumber)
                .map(info -> NumberInfoQuery.getInstance().formatQueryResult(info))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateView, ThrowableExtension::printStackTrace);
    }

    /**
     * 获取控件
     */
    private void findView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ivPhoneHead = findViewById(R.id.phoneHeadIv);
        tvPhoneNumber = findViewById(R.id.phoneNumberTv);
        tvMark = findViewById(R.id.phone_mark);
        tvCallDuration = findViewById(R.id.call_duration);
        pbAd = findViewById(R.id.ad_progress);
        tvPhone = findViewById(R.id.phoneTv);
        // The number text and the phone row both open the call detail screen.
        tvPhone.setOnClickListener(view -> navigationToCallDetail());
        findViewById(R.id.phone).setOnClickListener(view -> navigationToCallDetail());
        findViewById(R.id.callIv).setOnClickListener(view -> callPhone());
        findViewById(R.id.sendMsgIv).setOnClickListener(view -> sendMsg());
        acContent = findViewById(R.id.acContent);
        shadowTop = findViewById(R.id.shadowTop);
        shadowBottom = findViewById(R.id.shadowBottom);
    }

    /**
     * 初始化toolbar
     */
    private void initToolBar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            AnalyzeUtils.trackUI("call_after_action", "back");
            finish();
        });
    }

    /**
     * Receives each lookup result on the main thread. The name falls back to the raw number, and
     * the mark is hidden when it is empty.
     */
    private void updateView(NumberInfoQuery.QueryResult result) {
        if(!TextUtils.isEmpty(result.name)){
            tvPhoneNumber.setText(result.name);
        }else{
            tvPhoneNumber.setText(phoneNumber);
        }
        if(!TextUtils.isEmpty(result.phoneMark)){
            tvMark.setVisibility(View.VISIBLE);
            tvMark.setText(result.phoneMark);
        }else{
            tvMark.setVisibility(View.GONE);
        }
        isBlack = result.isBlack;

        isStranger = result.isStranger;
        // Rebuilt for every result: a new intent may follow a number whose menu differed.
        supportInvalidateOptionsMenu();
        // Only a result with a head bitmap replaces lastIvDrawable, so an earlier image survives
        // results that have none.
        if (result.head != null) {
            lastIvDrawable = new BitmapDrawable(getResources(), result.head);
        }
        // The contact head and its shadows show only for a number that is not blocked and has a
        // bitmap; otherwise Glide loads result.bgRes as an ARGB_8888 bitmap with the application
        // context, so the load is not tied to this activity's lifecycle.
        if (result.head != null && !isBlack) {
            ivPhoneHead.setImageBitmap(result.head);
            shadowTop.setVisibility(View.VISIBLE);
            shadowBottom.setVisibility(View.VISIBLE);
        } else {
            Glide.with(getApplicationContext()).load(result.bgRes).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(ivPhoneHead);
        }
        phoneDetailId = result.phoneDetailId;
    }

    /**
     * 初始化广告
     */
    private void initAd() {
        // The progress bar stays visible until onAdLoaded runs or the attach call reports failure.
        pbAd.setVisibility(View.VISIBLE);
        // Both load outcomes clear the ad preload timer held by the current call state callback.
        // The "callReceiveActivity" key must match the one passed to clearAdView in onDestroy.
        boolean success = AdsManager.attachAdView(this, "callReceiveActivity", acContent, new SimpleAdListener() {
            @Override
            public void onAdLoadFailed(AbsAd ad) {
                ((PhoneStatusListener)PhoneStatus.getInstance().getCallStateCallback()).clearAdsPreloadTimer();
                super.onAdLoadFailed(ad);
                KLog.d("Anselm", "onAdLoadFailed");
            }

            @Override
            public void onAdLoaded(AbsAd ad) {
                ((PhoneStatusListener)PhoneStatus.getInstance().getCallStateCallback()).clearAdsPreloadTimer();
                super.onAdLoaded(ad);
                KLog.d("Anselm", "onAdLoaded");
                pbAd.setVisibility(View.GONE);
            }


            @Override
            public void onAdDisplayed(AbsAd ad) {
                super.onAdDisplayed(ad);
                KLog.d("Anselm", "onAdDisplayed");
            }
        }, true);

        if (!success) {
            pbAd.setVisibility(View.GONE);
        }

        // The in-page interstitial is requested at creation; the exit interstitial is requested
        // from finish.
        showCallExitInter(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_call_receive, menu);
        // The icon follows isBlack. A click toggles the block state and then invalidates the menu,
        // so this method runs again and draws the new icon.
        MenuItem item = menu.findItem(R.id.action_add_black);
        if (isBlack) {
            item.setIcon(R.drawable.ico_block);
        } else {
            item.setIcon(R.drawable.ico_unblock);
        }
        item.setOnMenuItemClickListener(menuItem -> {
            if (isBlack) {
                unblock();
            } else {
                block();
            }
            supportInvalidateOptionsMenu();
            return true;
        });

        MenuItem saveItem = menu.findItem(R.id.action_save);
        // Saving is offered only for strangers. Exceptions from saveToContact, such as no app
        // handling the insert intent, are printed rather than thrown.
        saveItem.setVisible(isStranger);
        saveItem.setOnMenuItemClickListener(menuItem -> {
            try {
                saveToContact();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return true;
        });

        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        settingsItem.setOnMenuItemClickListener(menuItem -> {
            navigationToBlockSetting();
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * isBlack and the header image change only when the repository reports success; on failure the
     * user sees a toast and the state stays as it was. The current drawable is saved first so
     * unblock can restore it.
     */
    private void block() {
        if (repository.block(phoneNumber)) {
            ToastUtil.getInstance().showToast(this, R.string.toast_block_success);
            lastIvDrawable = ivPhoneHead.getDrawable();
            ivPhoneHead.setImageResource(R.drawable.ico_bg_block);
            isBlack = true;
            AnalyzeUtils.trackUI("call_after_action", "block");
        } else {
            ToastUtil.getInstance().showToast(this, R.string.toast_block_failure);
        }
    }

    /**
     * Clears isBlack and puts back the image saved by block or the lookup, if there is one.
     */
    private void unblock() {
        repository.unblock(phoneNumber);
        isBlack = false;
        if (lastIvDrawable != null) {
            ivPhoneHead.setImageDrawable(lastIvDrawable);
        }
        ToastUtil.getInstance().showToast(this, R.string.toast_unblock_success);
        AnalyzeUtils.trackUI("call_after_action", "unblock");
    }

    /**
     * ACTION_INSERT_OR_EDIT lets the user pick a new or existing contact with the number prefilled
     * as mobile; onActivityResult then runs the lookup again so the name and stranger status
     * update.
     */
    private void saveToContact() {
        AnalyzeUtils.trackUI("call_after_action", "save_to_contact");
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        startActivityForResult(intent, REQUEST_CODE_CONTACT);
    }

    private void navigationToBlockSetting() {
        AnalyzeUtils.trackUI("call_after_action", "settings");
        startActivity(new Intent(this, BlockSettingActivity.class));
    }

    /**
     * For example, id 42 opens the call log URI with "/42" appended.
     */
    private void navigationToCallDetail() {
        if (phoneDetailId == -1) {
            return;
        }
        AnalyzeUtils.trackUI("call_after_action", "detail");
        Intent intent = new Intent(this, CallDetailActivity.class);
        intent.setData(ContentUris.withAppendedId(TelecomUtil.getCallLogUri(this), phoneDetailId));
        startActivity(intent);
    }

    /**
     * Uses tvPhone's text, which initData sets to the raw number. ACTION_DIAL only opens the
     * dialer with "tel:" plus the number, for example "tel:12345", and places no call.
     */
    private void callPhone() {
        String phone = tvPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        AnalyzeUtils.trackUI("call_after_action", "call");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL); //调起拨号界面
        intent.setData(Uri.parse("tel:" + phone));  //注入数字
        startActivity(intent);
    }

    /**
     * Opens an SMS composer addressed "smsto:" plus the number, with an empty body.
     */
    private void sendMsg() {
        String phone = tvPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        AnalyzeUtils.trackUI("call_after_action", "message");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    /**
     * setIntent must come first so initVariable reads the new extras. Only the data is refreshed;
     * the views and the ad stay as they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initVariable();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, cancel included, runs the lookup again.
        if (requestCode == REQUEST_CODE_CONTACT) {
            initData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are tracked and then handled by default, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AnalyzeUtils.trackUI("call_after_action", "back");
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        ToastUtil.getInstance().cancelToast();
        // 解除广告
        AdsManager.clearAdView("callReceiveActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mHomeKeyEventReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        showCallExitInter(true);
    }

    // Shows the exit interstitial when leaving, otherwise the in-page interstitial
    private void showCallExitInter(boolean isExit){
        if(isExit){
            ABTestCallEventExitInterADConfig config = (ABTestCallEventExitInterADConfig)
                    ABTestConfigManager.getInstance().getABTestConfig("ABTestCallEventExitInterADConfig");
            // When no config is returned for the key, nothing is shown.
            if(config == null){
                return;
            }
            config.showInter(this);
        }else{
            CallInPageShowInterAdControl config = (CallInPageShowInterAdControl)
                    ABTestConfigManager.getInstance().getABTestConfig("CallInPageShowInterAdControl");
            if(config == null){
                return;
            }
            config.showInter(this);
        }

    }
}
