/*
 * Shows the battery level with an estimated remaining use time, lists the running third-party
 * apps, and on one button press kills those apps in the background while a flip animation turns
 * the screen into an estimated time saved and an ad panel. onCreate finds the views, builds the ad
 * panel, registers the battery receiver and starts LoadAppsTask, which fills the parallel lists
 * processNames and appIcons for the grid. After the click, the handler's message codes drive the
 * sequence: 1 hides views and flips, 2 and 5 place the ad, 3 follows the top slide, and 4 reports
 * that killing is done. The cleaning flag freezes battery updates, and finished makes the saved
 * time appear only once the flip has reached its end.
 */
package com.brinedor.applock.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.crashlytics.android.Crashlytics;
import com.brinedor.adbuttonlib.THomewallView;
import com.brinedor.applock.ad.SavePowerAdManager;
import com.brinedor.applock.model.AndroidAppProcess;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.applock.process.ProcessHelper;
import com.brinedor.applock.views.WallHomeAdView;
import com.brinedor.applock.views.WaterWave;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.AdUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.activity.FullscreenActivity;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryUsageActivity extends FullscreenActivity {
    /**
     * Set once in the static block below; when true, getRunningAppNames reads processes through
     * ProcessHelper instead of ActivityManager.
     */
    private static boolean isLollipop;
    private IntentFilter intentFilter;
    private BroadcastReceiver batteryReceiver;
    private Context context;
    private WaterWave waterWave;
    private ImageView backButton;
    private Button savePowerButton;
    private ImageView bottomButton;
    private GridView runningAppsGrid;
    private TextView batteryNumberText;
    private TextView batteryStatusText;
    private TextView appsCountText;
    private TextView hoursText;
    private TextView minutesText;
    private RelativeLayout topLayout;
    private ImageView innerCircle;
    private ImageView outerCircle;
    private TextView beforeTimeText;
    private LinearLayout appsCountLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout starsLayout;
    private RelativeLayout insideCircleLayout;
    private LinearLayout timePredictLayout;
    /**
     * Built once by LoadAppsTask and kept index-aligned with appIcons, so icon i belongs to name
     * i; it is also the list killBackgroundApps works through.
     */
    private ArrayList<String> processNames;
    private ArrayList<Drawable> appIcons;
    private AppsAdapter adapter;
    /**
     * Holds hours at index 0 and minutes at index 1, as produced by formatDuration.
     */
    private String[] timeParts = new String[2];
    /**
     * Set to true on the save-power click; from then on BatteryReceiver returns early, so battery
     * broadcasts can no longer overwrite the saved time, and EventBus ad events start being acted
     * on.
     */
    private boolean cleaning = false;
    /**
     * Written by the kill thread and read by showSavedTime on the main thread; each counted app is
     * worth 8 minutes of saved time.
     */
    private int killedCount = 0;
    private RelativeLayout rootLayout;
    /**
     * Set when the time panel's flip-out ends; message 4 only shows the saved time once this is
     * true, so the value appears after the flip whichever of the kill thread and the animation
     * finishes last.
     */
    private boolean finished = false;
    /**
     * Inflated without a parent in setupCleanAd and attached to rootLayout later by the handler,
     * either below the top area or at 100dp from the top.
     */
    private View cleanAdView;
    THomewallView adView;
    WallHomeAdView wallHomeAdView;

    static {
        // LOLLIPOP is API level 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isLollipop = true;
        } else {
            isLollipop = false;
        }
    }

    /**
     * A Handler made with no looper argument binds to the thread that builds the activity, the
     * main thread, so messages sent from the kill thread have their views updated on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is sent from the click with a delay, so the grid icons have slid
                    // away before the views are hidden and the flip starts.
                    hideViews();
                    playAnimations(1000);
                    break;
                case 5:
                case 2:
                    // 显示广告
                    if(SavePowerAdManager.getInstance().getNativeAd() != null && SavePowerAdManager.getInstance().getNativeAd().isAdLoaded()) {
                        // slideTopLayout ends by sending message 3, which places the ad panel at
                        // the top; both loaded-ad branches take this path.
                        slideTopLayout();
                    } else if (SavePowerAdManager.getInstance().getBdAd() != null && SavePowerAdManager.getInstance().getBdAd().isLoaded()) {
                        slideTopLayout();
                    } else {
                        // With no ad loaded, the wall ad is hidden and the panel, now showing only
                        // its recommendation entries, is placed 20dp below the bottom edge of the
                        // top area.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.topMargin = topLayout.getHeight() + AdUtils.dip2px(context, 20.0F);

                        // 隐藏原来的广告
                        adView.setVisibility(View.GONE);
                        // 把新的广告View放到主页
                        rootLayout.addView(cleanAdView, params);
                        backButton = (ImageView) findViewById(R.id.iv_back);
                        backButton.setVisibility(View.VISIBLE);
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                    }
                    break;
                case 4:
                    // The kill thread may finish before the flip does; in that case the
                    // timeDisappear end listener shows the saved time instead.
                    if (finished) {
                        showSavedTime();
                    }
                    break;
                case 3:
                    // The back button is fetched again and given a click listener, so it shows and
                    // works while the top area is slid up.
                    backButton = (ImageView) findViewById(R.id.iv_back);
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                    outerCircle.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams adparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    adparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    adparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    adparams.topMargin = AdUtils.dip2px(context, 100.0F);

                    // A view that already has a parent cannot be added again without an
                    // IllegalStateException, and message 5 may already have attached the panel, so
                    // it is detached first.
                    if (cleanAdView.getParent() != null) {
                        rootLayout.removeView(cleanAdView);
                    }

                    // The wall ad view is removed and added back, then made visible, so the panel
                    // shows it even after the no-ad branch hid it.
                    adView.removeAdViews();
                    adView.addAdView(wallHomeAdView);
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    rootLayout.addView(cleanAdView, adparams);
                    if (wallHomeAdView != null) {
                      wallHomeAdView.registerAdView();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting and the entry event are wrapped so that a failure in either never stops
        // the screen from opening.
        try{
            Fabric.with(this, new Crashlytics());
            EventLogger.logEvent("OneKeySavePower_enter_进入一键省电");
        }catch (Exception e){

        }
        // Registration errors are swallowed; if it fails, message 5 is simply never sent.
        try{
            EventBus.getDefault().register(this);
        }catch (Throwable t){

        }


        context = this;
        setContentView(R.layout.activity_battery_usage);
        findViews();
        // The receiver is registered here and not in onResume, whose null check then skips a
        // second registration on the first resume.
        registerBatteryReceiver();
        setClickListeners();

        // Loading runs on a new cached thread pool rather than the default serial executor, so it
        // is not queued behind other AsyncTasks.
        new LoadAppsTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus messageEventBus) {
        // Only a type 1 event named "SavePowerAd_BDU" (case-insensitive) that arrives during
        // cleaning triggers the ad placement; ThreadMode.MAIN delivers it on the UI thread.
        if (!TextUtils.isEmpty(messageEventBus.receiveName) && messageEventBus.receiveName
                .equalsIgnoreCase("SavePowerAd_BDU") && messageEventBus.type == 1 && cleaning) {
            Message message = Message.obtain();
            message.what = 5;
            handler.sendMessage(message);
        }
    }

    private void registerBatteryReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, intentFilter);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        savePowerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.logEvent("OneKeySavePower_click_点击一键省电");

                // The flag is set before the kill thread starts, so the receiver stops updating
                // the time text right away.
                cleaning = true;
                // 此线程用来处理结束运行的应用
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        killBackgroundApps();
                        // The count is the drop in list size between before and after killing, not
                        // a match by name; if more apps appear than were killed the value can be
                        // zero or negative, and showSavedTime then raises it to the one-minute
                        // floor.
                        killedCount = processNames.size() - getRunningAppNames().size();
                        Message msg = Message.obtain();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                }).start();

                // Setting the finished background and disabling the button stops a second click
                // from starting another kill thread and another animation.
                savePowerButton.setBackgroundResource(R.drawable.release_complete_bg);
                savePowerButton.setClickable(false);

                animateGridItems();

                Message msg = Message.obtain();
                msg.what = 1;
                // The delay grows with the column count, 250ms per column after the first; with 4
                // columns message 1 arrives after 750ms.
                handler.sendMessageDelayed(msg, 250 * (runningAppsGrid.getNumColumns() - 1));
            }
        });
    }

    private void findViews() {
        waterWave = (WaterWave) findViewById(R.id.wave);
        backButton = (ImageView) findViewById(R.id.iv_back);
        savePowerButton = (Button) findViewById(R.id.btn_savePower);
        bottomButton = (ImageView) findViewById(R.id.iv_bottomBtn);
        runningAppsGrid = (GridView) findViewById(R.id.gv_runningApps);
        batteryNumberText = (TextView) findViewById(R.id.tv_batteryNumber);
        batteryStatusText = (TextView) findViewById(R.id.tv_batteryStatus);
        appsCountText = (TextView) findViewById(R.id.tv_appsCount);
        hoursText = (TextView) findViewById(R.id.tv_useTime_hour);
        minutesText = (TextView) findViewById(R.id.tv_useTime_minute);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        innerCircle = (ImageView) findViewById(R.id.iv_circle_inner);
        outerCircle = (ImageView) findViewById(R.id.iv_circle_outer);
        beforeTimeText = (TextView) findViewById(R.id.tv_beforeTime);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        appsCountLayout = (LinearLayout) findViewById(R.id.ll_appsCount);
        starsLayout = (RelativeLayout) findViewById(R.id.rl_stars);
        insideCircleLayout = (RelativeLayout) findViewById(R.id.rl_insideCircle);
        timePredictLayout = (LinearLayout) findViewById(R.id.ll_timePredict);
        rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);
        // Runs here so that cleanAdView, adView and wallHomeAdView exist before any handler
        // message can use them.
        setupCleanAd();
    }

    @Override
    public void onBackPressed() {
        // Finishing comes before the transition override so that the fade-out applies to this
        // exit.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    private ArrayList<String> getRunningAppNames() {
        // 把所有判断得到的运行时进程的名字都放到HashSet中
        Set<String> runningProcessesSet = new HashSet<>();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (isLollipop) {
            // Only package names from ProcessHelper are used on this branch, with no process-name
            // suffix handling.
            List<AndroidAppProcess> appProcesses = ProcessHelper.getRunningAppProcesses();
            for (AndroidAppProcess appProcess : appProcesses) {
                runningProcessesSet.add(appProcess.getPackageName());
            }
        } else {
            ArrayList<RunningAppProcessInfo> runningAppProcesses = (ArrayList<RunningAppProcessInfo>) activityManager
                    .getRunningAppProcesses();

            for (RunningAppProcessInfo process : runningAppProcesses) {
                String processName = process.processName;
                // A process name such as "com.example.app:remote" is cut at the colon, leaving the
                // package name "com.example.app".
                runningProcessesSet.add(processName.split(":")[0]);
            }
        }

        ArrayList<String> runningProcessesNames = new ArrayList<String>();
        for (String process : runningProcessesSet) {
            // 去除内部使用的进程的名字
            if (!process.contains(AdUtils.getAppPackageName(context)) && !process.contains("cm.security.smart.applock") && !process
                    .contains("com.brinedor.applock") && !process
                    .contains("com.solo.cm.go.locker") && !process
                    .contains("com.brinedor.locker") && !process
                    .contains("cm.du.go.battery.saver") && !process
                    .contains("cm.security.booster.applock") && !process
                    .contains("cm.locker.applock.security.clean.master")) {
                runningProcessesNames.add(process);
            }
        }
        // The order follows HashSet iteration and is not sorted, but the list is built once, so
        // the icons loaded from it stay aligned.
        return runningProcessesNames;
    }

    /**
     * Returns exactly one drawable per name, in the same order, so index i of the result matches
     * index i of the input.
     */
    private ArrayList<Drawable> loadAppIcons(ArrayList<String> appProcesses) {
        ArrayList<Drawable> appIcons = new ArrayList<Drawable>();
        for (String appProcess : appProcesses) {
            try {
                appIcons.add(context.getPackageManager().getApplicationIcon(appProcess));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A package with no installed icon, for example a bare process name, falls back to
                // the launcher icon, which keeps the two lists the same length.
                appIcons.add(context.getResources().getDrawable(R.drawable.ic_launcher));
            }
        }
        return appIcons;
    }

    class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is disabled while loading, so killBackgroundApps cannot run before
            // processNames is set.
            loadingLayout.setVisibility(View.VISIBLE);
            appsCountLayout.setVisibility(View.INVISIBLE);
            runningAppsGrid.setVisibility(View.GONE);
            savePowerButton.setBackgroundResource(R.drawable.release_complete_bg);
            savePowerButton.setClickable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            processNames = getRunningAppNames();
            appIcons = loadAppIcons(processNames);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no apps found the grid gets no adapter and stays empty, but the count still
            // shows 0 and the button is enabled again.
            if (appIcons != null && appIcons.size() > 0) {
                adapter = new AppsAdapter();
                runningAppsGrid.setAdapter(adapter);
            }
            // 把获取到的数据显示出来
            loadingLayout.setVisibility(View.GONE);
            appsCountText.setText(String.valueOf(processNames.size()));
            appsCountLayout.setVisibility(View.VISIBLE);
            runningAppsGrid.setVisibility(View.VISIBLE);
            savePowerButton.setBackgroundResource(R.drawable.add_button);
            savePowerButton.setClickable(true);
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Once cleaning starts the saved time owns the hour and minute views, so battery
            // updates are ignored completely, including the status text.
            if (cleaning) {
                return;
            }

            // 取出当前电量
            int level = intent.getIntExtra("level", 0);
            // 总电量
            int scale = intent.getIntExtra("scale", 0);
            // 百分比显示电量值
            int batteryPercent = level * 100 / scale;
            waterWave.setWaterLevel(batteryPercent * WaterWave.MAX_LEVEL / 100);
            batteryNumberText.setText(String.valueOf(batteryPercent));

            // 电池使用时间、充电状态显示
            if (!cleaning) {
                // The full-charge estimate depends on the current percentage: 28h at 85 or more,
                // 24h from 50 to 84, 20h from 20 to 49, and 16h below 20.
                int totalUsageHour = 20;
                if (batteryPercent >= 85) {
                    totalUsageHour = 28;
                } else if (batteryPercent >= 50) {
                    totalUsageHour = 24;
                } else if (batteryPercent < 20) {
                    totalUsageHour = 16;
                }
                // The 3600l literal keeps the product in long arithmetic, since 28*3600*1000*100
                // would overflow int; at 60 percent this is 24h*60/100 = 51,840,000ms, shown as 14
                // and 24.
                timeParts = formatDuration(totalUsageHour * 3600l * 1000 * level / scale);
                hoursText.setText(timeParts[0]);
                minutesText.setText(timeParts[1]);
            }

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                batteryStatusText.setText(R.string.charging);
            } else {
                // When not charging, 20 percent or less asks the user to charge; above that the
                // status line is left blank.
                if (batteryPercent <= 20) {
                    batteryStatusText.setText(R.string.goto_charge);
                } else {
                    batteryStatusText.setText("");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop sets waterWave to null, so it is looked up again before the receiver is
        // registered and starts using it.
        if (waterWave == null) {
            waterWave = (WaterWave) findViewById(R.id.wave);
        }
        // Only re-registers after onStop cleared the receiver, which avoids a double registration
        // on the first resume after onCreate.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (batteryReceiver != null) {
            // The reference is set to null so that onResume knows it must register a new receiver.
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (waterWave != null) {
            waterWave = null;
        }
    }

    /**
     * 把毫秒数格式化为小时和分钟
     */
    private String[] formatDuration(long millis) {
        // Minutes are what is left after whole hours, and neither part is zero-padded: 3,660,000ms
        // gives "1" and "1".
        long hours = millis / 3600000;
        long minutes = (millis % 3600000) / 60000;

        String[] time = new String[2];
        time[0] = String.valueOf(hours);
        time[1] = String.valueOf(minutes);

        return time;
    }

    /**
     * 一开始点击一键省电后执行动画需要先隐藏布局
     */
    private void hideViews() {
        appsCountLayout.setVisibility(View.GONE);
        runningAppsGrid.setVisibility(View.GONE);
        // waterWave can be null here after onStop.
        if (waterWave != null) {
            waterWave.setVisibility(View.GONE);
        }
        innerCircle.setVisibility(View.GONE);
        appsCountText.setVisibility(View.GONE);
        savePowerButton.setVisibility(View.GONE);
        bottomButton.setVisibility(View.GONE);
    }

    class AppsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The grid shows one cell per loaded icon, which equals the number of process names.
            return appIcons.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_battery_apps, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_runningApps);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The default icon is set first, so a recycled cell never keeps the icon of the item
            // it showed before.
            holder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));
            if (appIcons.get(position) != null) {
                holder.icon.setBackgroundDrawable(appIcons.get(position));
            }

            return convertView;
        }
    }

    private static class ViewHolder {
        private ImageView icon;
    }

    /**
     * 结束后台程序
     */
    private void killBackgroundApps() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Runs on the click's worker thread and asks ActivityManager to kill each listed package's
        // background processes; an empty or missing list does nothing.
        if (processNames != null && processNames.size() > 0) {
            for (String processName : processNames) {
                activityManager.killBackgroundProcesses(processName);
            }
        }
    }

    /**
     * 关闭了多少个app后，以此来计算省下了多少时间
     */
    private void showSavedTime() {
        if (processNames != null && processNames.size() > 0) {
            // Each killed app counts as 8 minutes, clamped to between 1 minute and 3 hours: 5 apps
            // give 40 minutes, shown as 0 and 40, and 30 apps give 240 minutes, capped to 3 and 0.
            long savedTimeMillis = 1000 * 60 * 8 * killedCount;
            if (savedTimeMillis > 1000 * 60 * 60 * 3) {
                savedTimeMillis = 1000 * 60 * 60 * 3;
            } else {
                if (savedTimeMillis < 1000 * 60) {
                    savedTimeMillis = 1000 * 60;
                }
            }

            String[] timeParts = formatDuration(savedTimeMillis);
            hoursText.setText(timeParts[0]);
            minutesText.setText(timeParts[1]);
        }
    }

    /**
     * 第一步省电处理界面完成后，需要做相应的动画展示和广告
     */
    private void playAnimations(long duration) {
        // 外圈旋转消失
        ObjectAnimator outerDisappear = ObjectAnimator.ofFloat(outerCircle, "rotationY", 0, 90).setDuration(duration / 2);
        ObjectAnimator outerAppear = ObjectAnimator.ofFloat(outerCircle, "rotationY", 270, 360).setDuration(duration / 2);
        final ObjectAnimator starOut = ObjectAnimator.ofFloat(starsLayout, "alpha", 0.0f, 1.0f, 0.8f, 1.0f).setDuration(1000 + duration);
        // The top background moves from blue to green through ColorEvaluator over the full
        // duration, while each flip half takes half of it.
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ColorEvaluator(), "#367df1", "#3ab233").setDuration(duration);
        ObjectAnimator disappear = ObjectAnimator.ofFloat(insideCircleLayout, "rotationY", 0, 90).setDuration(duration / 2);

        ObjectAnimator timeDisappear = ObjectAnimator.ofFloat(timePredictLayout, "rotationY", 0, 90).setDuration(duration / 2);
        ObjectAnimator timeAppear = ObjectAnimator.ofFloat(timePredictLayout, "rotationY", 270, 360).setDuration(duration / 2);
        timeDisappear.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Triggered when the flip-out starts; the animation it builds is not started on
                // any view.
                showTimeAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                beforeTimeText.setText(R.string.prolong_use_time);
                // Marks the flip as done so that a later message 4 shows the refreshed count, then
                // shows the saved time right away using the current killedCount.
                finished = true;
                showSavedTime();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        outerAppear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The new image is set as the second half of the flip begins, while the circle is
                // still edge-on.
                outerCircle.setImageResource(R.drawable.battery_saved);
                insideCircleLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                starsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String curColor = (String) animation.getAnimatedValue();
                topLayout.setBackgroundColor(Color.parseColor(curColor));
            }
        });

        AnimatorSet set = new AnimatorSet();
        // All plays are anchored on outerDisappear: colorAnim, disappear and timeDisappear start
        // with it, outerAppear and starOut start after it ends (at 500ms with duration 1000), and
        // timeAppear joins outerAppear.
        set.play(outerDisappear).with(colorAnim).with(disappear).with(timeDisappear).before(outerAppear).before(starOut);
        set.play(outerAppear).with(timeAppear);
        set.start();

        Message message = Message.obtain();
        message.what = 2;
        // 1200ms is after both 500ms flip halves have ended, so the ad step begins once the top
        // area is settled.
        handler.sendMessageDelayed(message, 1200);
    }

    /**
     * 颜色渐变计算
     */
    private class ColorEvaluator implements TypeEvaluator {
        /**
         * Channels start at -1 meaning unset; they keep their values across frames, so each new
         * animation needs a new evaluator, which playAnimations creates.
         */
        private int red = -1;
        private int green = -1;
        private int blue = -1;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            String startColor = (String) startValue;
            String endColor = (String) endValue;

            int sRed = Integer.parseInt(startColor.substring(1, 3), 16);
            int sGreen = Integer.parseInt(startColor.substring(3, 5), 16);
            int sBlue = Integer.parseInt(startColor.substring(5, 7), 16);

            int eRed = Integer.parseInt(endColor.substring(1, 3), 16);
            int eGreen = Integer.parseInt(endColor.substring(3, 5), 16);
            int eBlue = Integer.parseInt(endColor.substring(5, 7), 16);

            if (red == -1) {
                red = sRed;
            }
            if (green == -1) {
                green = sGreen;
            }
            if (blue == -1) {
                blue = sBlue;
            }

            // Sum is the total distance over all three channels; for 367df1 to 3ab233 the
            // differences are 4, 53 and 190, so sum is 247.
            int redDiff = Math.abs(sRed - eRed);
            int greenDiff = Math.abs(sGreen - eGreen);
            int sum = Math.abs(sBlue - eBlue) + (redDiff + greenDiff);
            // 依次渐变红、绿、蓝三个分量
            if (red != eRed) {
                // At fraction 0.01 red becomes 54 + 2.47, stored as 56; once red reaches 58, green
                // becomes 125 + (247*fraction - 4).
                red = calculateColor(sRed, eRed, sum, 0, fraction);
            } else if (green != eGreen) {
                green = calculateColor(sGreen, eGreen, sum, redDiff, fraction);
            } else if (blue != eBlue) {
                blue = calculateColor(sBlue, eBlue, sum, redDiff + greenDiff, fraction);
            }

            return "#" + toHex(red) + toHex(green) + toHex(blue);
        }

        private int calculateColor(int startColor, int endColor, int sum, int offset, float fraction) {
            int color;
            if (startColor > endColor) {
                // The result is clamped at endColor in either direction, so a channel never
                // overshoots its target.
                color = (int) (startColor - (sum * fraction - offset));
                if (color < endColor) {
                    return endColor;
                }
            } else {
                color = (int) (startColor + (sum * fraction - offset));
                if (color > endColor) {
                    return endColor;
                }
            }
            return color;
        }

        private String toHex(int c) {
            String hex = Integer.toHexString(c);
            // Pads single-digit values, so 10 becomes "0a" and the result is always a valid
            // six-digit color for Color.parseColor.
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            return hex;
        }
    }

    /**
     * 每个程序图标的动画，为了达到连贯性，所以需要第一排的图标动画早于第二、第三、第四、第五排
     */
    private void animateGridItem(View v, int position) {
        int itemsPerRow = runningAppsGrid.getNumColumns();
        // Each icon slides left by three widths while fading out over 500ms.
        ObjectAnimator slide = ObjectAnimator.ofFloat(v, "translationX", 0, -v.getWidth() * 3).setDuration(500);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1.0F, 0.0F).setDuration(500);

        // The slide is delayed 250ms for each row after the first, up to the fifth; with 4
        // columns, position 9 is in the third row and waits 500ms. Rows after the fifth get no
        // delay, and the fade is never delayed.
        if (position >= itemsPerRow) {
            if (position < itemsPerRow * 2) {
                slide.setStartDelay(250);
            } else if (position < itemsPerRow * 3) {
                slide.setStartDelay(500);
            } else if (position < itemsPerRow * 4) {
                slide.setStartDelay(750);
            } else if (position < itemsPerRow * 5) {
                slide.setStartDelay(1000);
            }
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(slide, alpha);
        set.start();
    }

    /**
     * 调用每个图标动画动画
     */
    private void animateGridItems() {
        // The index is the position among the grid's currently attached children, so only the
        // cells on screen are animated.
        for (int index = 0; index <= runningAppsGrid.getChildCount() - 1; index++) {
            View v = runningAppsGrid.getChildAt(index);
            animateGridItem(v, index);
        }
    }

    /**
     * 创建时间出现的动画，但并未启动
     */
    private void showTimeAppearAnimation() {
        // The set shares its interpolator (true), fading in while moving up from one parent height
        // below to its place.
        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_PARENT, 0);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    /**
     * 在推荐广告出现后，需要把第一步剩余电池使用时间和省电提示上移
     */
    private void slideTopLayout() {
        // The slide keeps 110dp of the top area on screen and moves the rest up and out of view.
        int heightPixels = topLayout.getHeight() - AdUtils.dip2px(context, 110.0F);
        ObjectAnimator slideTopView = ObjectAnimator.ofFloat(topLayout, "translationY", 0, -heightPixels).setDuration(800);
        slideTopView.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Message 3 attaches the ad panel only after the slide has finished, so the two do
                // not overlap while it moves.
                Message message = Message.obtain();
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(slideTopView);
        set.start();
    }

    private void loadAdView() {
        // Without a network the wall ad is hidden and no load is started.
        if(!TCommUtil.checkNetWorkConnection(context)) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
            return;
        }

        wallHomeAdView.loadAd();
        wallHomeAdView.setAdViewListener(new WallHomeAdView.AdCallback() {
            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdLoaded() {
                // The container is cleared before the loaded view is added, so the ad appears only
                // once.
                adView.removeAdViews();
                adView.addAdView(wallHomeAdView);

            }

            @Override
            public void onAdClicked() {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen closes whenever it leaves the foreground, so it does not stay in the back
        // stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }




    private void setupCleanAd() {
        // 新建一个用于显示原生广告的布局
        cleanAdView = View.inflate(context, R.layout.view_clean_ad, null);

        // 把头条广告放进原生广告布局中
        adView = (THomewallView) cleanAdView.findViewById(R.id.thome_wall_view);
        // The panel holds the wall ad view and two recommendation entries; the ad load starts
        // here, as the activity is being created.
        adView.setAdPosition(1);
        wallHomeAdView = new WallHomeAdView(context);
        loadAdView();

        // 点击推荐应用
        TextView text_junk_to_recommend_store = (TextView) cleanAdView.findViewById(R.id.tv_junk_to_recommend_store);
        // Launches the recommended app if it is installed; otherwise it opens the redirect screen
        // only when the Play Store package is present, and does nothing if it is not.
        text_junk_to_recommend_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 如果已安装，则直接打开应用
                if(AdUtils.isAppInstalled(BatteryUsageActivity.this,"cm.du.go.battery.saver")) {
                    AdUtils.launchApp(BatteryUsageActivity.this,"cm.du.go.battery.saver");
                } else if (AdUtils.isAppInstalled(BatteryUsageActivity.this,"com.android.vending")) {
                    // 应用没安装，如果用户安装了Google Play，打开推广链接
                    String webURI = "https://ad.apps.fm/nXYMMnEHCghAPqWkAGr_ZqxsiyXYDKqCWbGo6dDpMMmi2YeLOaRg3pGQAih3Bj_Iy3Ig2er5qvvUVBye5VvI7Lz-0OzJ8nm00sWaRAzDZedMV1rL1eew5eXfsxjHLt3C";
                    Intent intent = new Intent(BatteryUsageActivity.this, TWebRedirectViewActivity.class);
                    intent.putExtra("webUriString", webURI);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK together with CLEAR_TASK makes the redirect screen start a new task
                    // with nothing else in it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // 点击超强清理
        TextView text_re_supper_clean_down = (TextView) cleanAdView.findViewById(R.id.tv_re_supper_clean_down);
        // This entry opens the redirect screen without checking what is installed; any failure to
        // start it is ignored.
        text_re_supper_clean_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String superCleanUrl = "https://ad.apps.fm/h_S8gqeySX4q_djwIX4WALo7QfypaP0Jq7Agnq0HDYnD8QvtBCzBKTDQLwzxrtdxb2tP1Zmfn6DaRMnZRbm36kBi5_DNDXvgEwXCEgKb_dV9UPj6cBRxb28SxqwNtMzW8JhqAqeN3clMovLAs7D3ig";
                Intent intent = new Intent(BatteryUsageActivity.this, TWebRedirectViewActivity.class);
                intent.putExtra("webUriString", superCleanUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Throwable e) {
                }
            }
        });

        // 显示应用广告
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The wall ad view is centred horizontally in its FrameLayout parent, wrapping its content
        // in both directions.
        adParams.gravity = Gravity.CENTER_HORIZONTAL;

        wallHomeAdView.setLayoutParams(adParams);
    }
}
