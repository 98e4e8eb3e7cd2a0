/*
 * Full-screen lock overlay that shows a number, pattern or custom password pad for a locked app
 * and reports the outcome through AppLockListener. The constructor reads the stored theme type and
 * id, builds the matching password view inside passwordContainer, and tints the wallpaper from the
 * theme colors. It also registers for EventBus messages and the close-system-dialogs broadcast,
 * and wires the menu, forget-password, theme, gift and update buttons. setAppInfo supplies the
 * locked app's icon and name and, when online, starts an ad load; the EventBus replies switch the
 * header to logo mode and size the ad wall. A wrong-password lockout is kept in PreferenceStore
 * and counted down by a Timer feeding countdownHandler, and onDetachedFromWindow stops the timer
 * and unregisters what init registered.
 */
package com.brinedor.applock.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.THomewallView;
import com.brinedor.applock.CustomThemeManager;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.activity.AppLockThemesActivity;
import com.brinedor.applock.config.AppLockConfigManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.applock.model.AppLockCusotmViewInfo;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockNumberViewInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.AdUtils;
import com.brinedor.locker.Utils.BitmapBlur;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.LockTimerHelper;
import com.brinedor.locker.common.PreferenceStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockView extends FrameLayout {

	/**
	 * Created lazily by showRecommendView on the first gift click and null until then, which is
	 * why dispatchKeyEvent checks it for null before reading its visibility.
	 */
	AppsRecommdView recommendView;

	/**
	 * The success paths in the bind methods call onUnlock(true) and then onClose(true), while
	 * goHome calls onUnlock(false) and then onClose(true); onClose alone is used to dismiss
	 * without unlocking.
	 */
	public static interface AppLockListener {
		void onUnlock(boolean unlockSuccess);

		void onClose(boolean unlockSuccess);
	}

	LinearLayout menuLayout;
	LinearLayout forgetPasswordLayout;

	ImageView menuButton;
	RelativeLayout rootLayout;
	ImageView appIcon;
	TextView tipView;

	FrameLayout passwordContainer;

	ImageView logoView;
	TextView appNameView;
	View redCircle;
	View redCircleTheme;
	ImageView giftButton;

	FrameLayout updateContainer;
	TextView titleView;
	TextView nextTipView;
	Button goSetButton;

	AppLockPatternTotalView patternView;
	AppLockCustomTotalView customView;

	AppLockNumberTotalView numberView;

	THomewallView homeWallView;

	FrameLayout adContainer;
	ImageView themeButton;

	String appName;

	AppLockListener listener;

	HomeKeyReceiver closeReceiver;

	Ad2WithViewpagerView adView;

	AppLockNumThemeInfo numberThemeInfo;
	AppLockPatternThemeInfo patternThemeInfo;
	AppLockCustomThemeInfo customThemeInfo;

	/**
	 * Wall-clock milliseconds taken in init; onDetachedFromWindow subtracts it to log how many
	 * whole seconds the lock screen stayed attached.
	 */
	long startTime = 0;

	/**
	 * True while menuLayout is expanded; the menu button toggles it and a tap on the root layout
	 * clears it.
	 */
	boolean menuOpened = false;

	/**
	 * Zero means the theme gave no background color, in which case the wallpaper view falls back
	 * to its default background.
	 */
	int bgColor = 0;

	AppLockCommWallpaperView wallpaperView;

	/**
	 * Zero means no foreground mask is applied over the wallpaper.
	 */
	private int foreMaskColor = 0;

	/**
	 * localAdShown is set once a LockViewAd_FB ad (type 4 or 5) is shown, and adDisplayed once the
	 * viewpager ad is shown; each ad branch checks these, so whichever source arrives first keeps
	 * the wall.
	 */
	boolean localAdShown = false;
	boolean adDisplayed = false;
	/**
	 * Each ad page is resized only once by layoutAds; these flags stop repeated type 1 events from
	 * resizing a page again.
	 */
	boolean rightAdLaidOut = false;
	boolean leftAdLaidOut = false;

	/**
	 * Set by setAppInfo; showAppIconMode puts it in appIcon, and showLogoMode moves it into
	 * logoView.
	 */
	Drawable appIconDrawable;

	/**
	 * Back is consumed on both its down and up events because dispatch stays true, but it only
	 * acts on ACTION_UP. If the recommend panel is visible it slides out and is hidden; otherwise
	 * the user is sent to the home screen. Every other key goes through the normal FrameLayout
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch = true;
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (null != recommendView
						&& recommendView.getVisibility() == View.VISIBLE) {
					Animation animationOutLeft = AnimationUtils.loadAnimation(
							getContext(), R.anim.slide_right_out);
					recommendView.startAnimation(animationOutLeft);

					recommendView.onHide();
					recommendView.setVisibility(View.GONE);

				} else {
					goHome();
				}

			}
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;// to stop the propagation
	}

	public AppLockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public AppLockView(Context context) {
		super(context);
		init(context);
	}

	public void setAppLockerViewListener(AppLockListener listener) {
		this.listener = listener;
	}

	/**
	 * Order matters here: the layout must be inflated before any findViewById, the theme info
	 * fields must be loaded before initPasswordView reads them, and bgColor must be set before the
	 * wallpaper is tinted.
	 */
	private void init(Context context) {
		try {
			// Failures in analytics start-up or EventBus registration are swallowed so the view
			// still builds; the registration is undone in onDetachedFromWindow.
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
			startTime = Calendar.getInstance().getTimeInMillis();

			EventBus.getDefault().register(this);
		} catch (Exception e) {

		}

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_app_lock, this, true);

		menuLayout = (LinearLayout) findViewById(R.id.lin_menu);
		menuButton = (ImageView) findViewById(R.id.img_menu);
		forgetPasswordLayout = (LinearLayout) findViewById(R.id.lin_forget_password);
		rootLayout = (RelativeLayout) findViewById(R.id.rel_root);
		appIcon = (ImageView) findViewById(R.id.img_app_icon);
		tipView = (TextView) findViewById(R.id.txt_tip);
		passwordContainer = (FrameLayout) findViewById(R.id.fra_password);
		logoView = (ImageView) findViewById(R.id.img_logo);
		appNameView = (TextView) findViewById(R.id.txt_app_name);

		wallpaperView = (AppLockCommWallpaperView) findViewById(R.id.view_comm_bg);

		redCircle = findViewById(R.id.red_circle);
		redCircleTheme = findViewById(R.id.red_circle_theme);
		giftButton = (ImageView) findViewById(R.id.img_gift);

		updateContainer = (FrameLayout) findViewById(R.id.fra_update_show);
		titleView = (TextView) findViewById(R.id.txt_title);
		nextTipView = (TextView) findViewById(R.id.txt_next_tip);
		goSetButton = (Button) findViewById(R.id.btn_go_set);

		homeWallView = (THomewallView) findViewById(R.id.thome_wall_view);

		adContainer = (FrameLayout) findViewById(R.id.fra_ad);

		themeButton = (ImageView) findViewById(R.id.img_theme);

		tipView.setTextColor(Color.WHITE);

		homeWallView.setAdPosition(2);

		// Type 0 builds the number pad, 1 the pattern view and 2 the custom view. With the default
		// -1 (nothing stored) no branch runs, so no password view is added and both colors stay 0.
		int themeType = PreferenceStore.getInt(AdTimeKeys.THEME_TYPE, -1);

		int themeId = PreferenceStore.getInt(AdTimeKeys.THEME_ID, -1);

		// When the theme lookup fails, the colors keep their 0 defaults but initPasswordView still
		// runs, passing null info or id -1 to the password view.
		if (themeType == 2) {
			customThemeInfo = ThemeManager.getInstance().getCustomTheme(themeId);
			// 主题不存在
			if (customThemeInfo == null) {
				if (listener != null) {
					listener.onClose(true);
				}
			} else {
				this.bgColor = customThemeInfo.colorbg;
				this.foreMaskColor = customThemeInfo.foreMaskColor;
			}
			initPasswordView();

		} else if (themeType == 0) {

			numberThemeInfo = ThemeManager.getInstance().getNumberTheme(themeId);

			// 主题不存在
			if (numberThemeInfo == null) {
				if (listener != null) {
					listener.onClose(true);
				}
			} else {
				this.bgColor = numberThemeInfo.colorbg;
				this.foreMaskColor = numberThemeInfo.foreMaskColor;
			}

			initPasswordView();

		} else if (themeType == 1) {

			patternThemeInfo = ThemeManager.getInstance().getPatternTheme(themeId);

			// 主题不存在
			if (patternThemeInfo == null) {
				if (listener != null) {
					listener.onClose(true);
				}
			} else {
				this.bgColor = patternThemeInfo.colorbg;
				this.foreMaskColor = patternThemeInfo.foreMaskColor;
			}

			initPasswordView();
			// The pattern view has its own tip text, which countdownHandler writes to, so the
			// shared tip line is cleared.
			tipView.setText("");

		}

		// For example, a theme with colorbg 0 gets the default wallpaper, while any non-zero color
		// is painted as the background.
		if (this.bgColor != 0) {
			wallpaperView.setBgColor(bgColor);
		} else {
			wallpaperView.setDefaultBg();
		}

		if (this.foreMaskColor != 0) {
			wallpaperView.setForeMaskColor(this.foreMaskColor);
		}

		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, and its
		// "reason" extra lets the receiver tell a Home press from recents; the receiver is
		// unregistered in onDetachedFromWindow.
		closeReceiver = new HomeKeyReceiver();

		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		getContext().registerReceiver(closeReceiver, filter);

		initRootClick();

		initMenuButton();
		initForgetClick();
		initReserved();
		initThemeButton();
		initGiftButton();

		// 统计当前使用的模板名称
		try {
			HashMap<String, String> flurryArg = new HashMap<String, String>();
			flurryArg.put(
					"lockType",
					String.valueOf(PreferenceStore.getInt(
							AdTimeKeys.LOCK_TYPE, 0)));
			flurryArg.put("themeType", String.valueOf(themeType));
			flurryArg.put("themeId", String.valueOf(themeId));
			FlurryAgent.logEvent("UsingTheme_使用模板_锁屏界面", flurryArg);

			String lockedApps = PreferenceStore.getString(
					AdTimeKeys.LOCKED_APPS, "");
			// The locked app list is stored as one ';'-separated string, so "a;b;c" is logged as a
			// count of 3.
			String apps[] = lockedApps.split(";");
			HashMap<String, String> countLockedApps = new HashMap<String, String>();
			countLockedApps
					.put("lockAppCount", String.valueOf(apps != null ? apps.length
							: 0));
			FlurryAgent.logEvent("UsingAppLock_AppCount_锁屏界面", countLockedApps);

		} catch (Exception e) {
		}

		// The lockout flag is persisted, so a lock view created while a lockout is still recorded
		// resumes the countdown display at once.
		if (PreferenceStore.getBoolean(AdTimeKeys.WRONG_PASSWORD_LOCKED, false)) {
			startTimer();
		}
		
		initUpdateCheck();
	}
	
	/**
	 * Filled from the config by initUpdateCheck. Both update buttons store it as
	 * LAST_SHOWN_VERSION so the prompt does not return for the same version.
	 */
	String latestVersion="";
	/**
	 * The click listeners are attached in every case, but the update banner only appears when the
	 * check is due, the installed version name is known, the config reports a latest version, that
	 * version is newer, and it differs (ignoring case) from the last one shown. For example, with
	 * 1.2 installed, 1.3 in the config and no stored value, the banner shows; after either button
	 * stores 1.3, it stays hidden until the config reports another version.
	 */
	private void initUpdateCheck(){
		String appVersion = AdUtils.getVersionName(getContext());
		goSetButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = AdUtils.getMarketUrl(getContext());
				// The store app is opened only when that package is installed, but the banner is
				// hidden and the version recorded either way.
				if (AdUtils.isAppInstalled(getContext(),"com.android.vending") ) {
					AdUtils.openMarket(url, getContext());
				}
				updateContainer.setVisibility(View.GONE);
				PreferenceStore.putString(AdTimeKeys.LAST_SHOWN_VERSION, latestVersion);
				try {
					FlurryAgent.logEvent("CLickUpdateVersion");
					EventLogger.logEvent("CLickUpdateVersion");
				} catch (Throwable e) {
				}
			}
		});
		
		nextTipView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceStore.putString(AdTimeKeys.LAST_SHOWN_VERSION, latestVersion);
				updateContainer.setVisibility(View.GONE);
				try {
					FlurryAgent.logEvent("CancelUpdateVersion");
					EventLogger.logEvent("CancelUpdateVersion");
				} catch (Throwable e) {
				}
			}
		});
		
		if (AdUtils.shouldCheckUpdate(getContext()) && ! TextUtils.isEmpty(appVersion) ) {
			String lastestShowedVersion = PreferenceStore.getString(AdTimeKeys.LAST_SHOWN_VERSION, "");
			AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
			if (configInfo != null && !TextUtils.isEmpty(configInfo.getLatestVersion()) ) {
				latestVersion = configInfo.getLatestVersion();
				// show the update hint once per new version
				if (! AdUtils.isVersionUpToDate(configInfo.getLatestVersion(), appVersion) && (TextUtils.isEmpty(lastestShowedVersion) || !lastestShowedVersion.equalsIgnoreCase(configInfo.getLatestVersion()))) {
					titleView.setText(getResources().getString(R.string.my_app_name)+"" + " "+configInfo.getLatestVersion());
					updateContainer.setVisibility(View.VISIBLE);
					try {
						FlurryAgent.logEvent("ShowUpdateVersionView");
						EventLogger.logEvent("ShowUpdateVersionView");
					} catch (Throwable e) {
					}
				}
			}
		}
	}

	/**
	 * The red badge compares the server's gift number with the locally stored one. Without a
	 * config the server side is -1, and if nothing was stored the local side is -2, so -1 > -2
	 * shows the badge. A click stores the server number, which hides the badge until the server
	 * raises it. Both numbers are captured here, once, and reused by the click handler.
	 */
	private void initGiftButton() {

		AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();

		int configNumber = configInfo == null ? -1 : configInfo
				.getaGiftNumber();

		int localNumber = PreferenceStore.getInt(
				AdTimeKeys.GIFT_NUMBER, -2);

		if (configNumber > localNumber) {
			redCircle.setVisibility(View.VISIBLE);
		}

		giftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// showRecommendView must run before the animation because it creates recommendView
				// on first use and adds it hidden.
				showRecommendView();
				Animation animationInLeft = AnimationUtils.loadAnimation(
						getContext(), R.anim.slide_right_in);
				recommendView.startAnimation(animationInLeft);
				recommendView.setVisibility(View.VISIBLE);
				if (configNumber > localNumber) {
					redCircle.setVisibility(View.GONE);
					PreferenceStore.putInt(
							AdTimeKeys.GIFT_NUMBER, configNumber);
				}

				try {
					FlurryAgent.logEvent("ClickGift");
					EventLogger.logEvent("ClickGift");
				} catch (Exception e) {
				}

			}
		});

		try {

			HashMap<String, String> flurayMap = new HashMap<String, String>();
			flurayMap.put("localNumber", localNumber + "");
			flurayMap.put("serverNumber", configNumber + "");

			FlurryAgent.logEvent("GiftNumber", flurayMap);
			EventLogger.logEvent("GiftNumber", flurayMap);
		} catch (Exception e) {
		}

	}

	/**
	 * Same badge scheme as the gift button, using THEME_NUMBER.
	 */
	private void initThemeButton() {

		AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();

		int configNumber = configInfo == null ? -1 : configInfo
				.getaThemeNumber();

		int localNumber = PreferenceStore.getInt(
				AdTimeKeys.THEME_NUMBER, -2);

		if (configNumber > localNumber) {
			redCircleTheme.setVisibility(View.VISIBLE);
		}

		themeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent intent = new Intent(getContext(),
							AppLockThemesActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is needed because the view's context is not
					// necessarily an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isFromAppLocker", true);
					getContext().startActivity(intent);
					// The badge is cleared and the number stored only after startActivity returns;
					// if the launch throws, the error is swallowed and the badge stays.
					if (configNumber > localNumber) {

						redCircleTheme.setVisibility(View.GONE);
						PreferenceStore.putInt(
								AdTimeKeys.THEME_NUMBER, configNumber);
					}

				} catch (Throwable e) {
				}

			}
		});

		try {

			HashMap<String, String> flurayMap = new HashMap<String, String>();
			flurayMap.put("localNumber", localNumber + "");
			flurayMap.put("serverNumber", configNumber + "");

			FlurryAgent.logEvent("ThemeNumber", flurayMap);
			EventLogger.logEvent("ThemeNumber", flurayMap);
		} catch (Exception e) {
		}

	}

	/**
	 * Builds the panel only on the first call; later calls leave the existing instance untouched.
	 * When the panel reports it is no longer full-screen, its listener slides it out and hides it.
	 */
	private void showRecommendView() {
		if (recommendView == null) {
			recommendView = new AppsRecommdView(getContext());
			recommendView
					.setAppsRecommdListener(new AppsRecommdView.RecommendListener() {

						@Override
						public void onStateChanged(boolean isFullScreen) {
							if (!isFullScreen) {
								Animation animationOutLeft = AnimationUtils
										.loadAnimation(getContext(),
												R.anim.slide_right_out);
								recommendView.startAnimation(animationOutLeft);

								recommendView
										.setVisibility(View.GONE);
							}
						}
					});

			// Added as the last child, so it draws above the lock content and, being clickable,
			// takes the touches over it.
			addView(recommendView);

			recommendView.setClickable(true);
			recommendView.setVisibility(View.GONE);

		}
	}

	private void initReserved() {

	}

	/**
	 * A tap anywhere on the root layout closes an open menu.
	 */
	private void initRootClick() {
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuOpened) {
					animateMenu(false, menuLayout);
				}
				menuOpened = false;

			}
		});
	}

	private void initMenuButton() {
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!menuOpened) {
					animateMenu(true, menuLayout);
					menuOpened = true;
				} else {
					animateMenu(false, menuLayout);
					menuOpened = false;
				}
			}
		});

	}

	/**
	 * Forgot-password only asks the host to close the overlay, reporting true, without calling
	 * onUnlock.
	 */
	private void initForgetClick() {

		forgetPasswordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose(true);
				}
			}
		});
	}

	/**
	 * Runs four 300 ms animators together. Opening scales from 0 to 1 while moving X from screen
	 * width minus 90dp to screen width minus 160dp, and Y from 35dp to 60dp, so the menu grows out
	 * toward the lower left from near the top-right corner. On a 1080 px wide screen at density 3,
	 * X goes from 810 to 600 px. Closing plays the reverse path and leaves the view VISIBLE at
	 * scale 0.
	 */
	private void animateMenu(boolean opened, View v) {

		try {
			if (opened) {

				v.setVisibility(View.VISIBLE);

				ObjectAnimator anim1 = ObjectAnimator.ofFloat(v, "scaleX",
						new float[] { 0, 1 });
				anim1.setInterpolator(new AccelerateDecelerateInterpolator());

				anim1.setDuration(300);
				anim1.start();

				ObjectAnimator anim2 = ObjectAnimator.ofFloat(v, "scaleY",
						new float[] { 0, 1 });
				anim2.setInterpolator(new AccelerateDecelerateInterpolator());
				anim2.setDuration(300);
				anim2.start();

				int width = AdUtils.getScreenWidth(getContext());

				ObjectAnimator anim3 = ObjectAnimator.ofFloat(
						v,
						"X",
						new float[] { width - AdUtils.dip2px(getContext(), 90),
								width - AdUtils.dip2px(getContext(), 160) });
				anim3.setInterpolator(new AccelerateDecelerateInterpolator());
				anim3.setDuration(300);
				anim3.start();

				ObjectAnimator anim4 = ObjectAnimator.ofFloat(v, "Y",
						new float[] { AdUtils.dip2px(getContext(), 35),
								AdUtils.dip2px(getContext(), 60) });
				anim4.setInterpolator(new AccelerateDecelerateInterpolator());
				anim4.setDuration(300);
				anim4.start();
			} else {

				ObjectAnimator anim1 = ObjectAnimator.ofFloat(v, "scaleX",
						new float[] { 1, 0 });
				anim1.setInterpolator(new AccelerateDecelerateInterpolator());
				anim1.setDuration(300);
				anim1.start();

				ObjectAnimator anim2 = ObjectAnimator.ofFloat(v, "scaleY",
						new float[] { 1, 0 });
				anim2.setInterpolator(new AccelerateDecelerateInterpolator());
				anim2.setDuration(300);
				anim2.start();

				int width = AdUtils.getScreenWidth(getContext());
				ObjectAnimator anim3 = ObjectAnimator.ofFloat(
						v,
						"X",
						new float[] { width - AdUtils.dip2px(getContext(), 160),
								width - AdUtils.dip2px(getContext(), 90) });
				anim3.setInterpolator(new AccelerateDecelerateInterpolator());
				anim3.start();

				ObjectAnimator anim4 = ObjectAnimator.ofFloat(v, "Y",
						new float[] { AdUtils.dip2px(getContext(), 60),
								AdUtils.dip2px(getContext(), 35) });
				anim4.setInterpolator(new AccelerateDecelerateInterpolator());
				anim4.start();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies only when the stored THEME_ID is 0 or 4. The work is posted to the background image
	 * view so it runs on the UI thread after the view is attached. The wallpaper is turned into a
	 * bitmap, blurred with radius 50, and shown center-cropped inside negative margins that make
	 * the image larger than the screen.
	 */
	public void setWallpaper(final Drawable wallpaper) {

		if (this.wallpaperView != null) {
			int themeId = PreferenceStore.getInt(
					AdTimeKeys.THEME_ID, -1);
			if (themeId == 0
					|| themeId == 4) {

				wallpaperView.getBgImageView().post(new Runnable() {

					@Override
					public void run() {
						try {

							Bitmap bitmap = AdUtils.drawableToBitmap(wallpaper);
							if (bitmap != null) {
								Bitmap b = BitmapBlur.blur(getContext(), bitmap,
										50);
								if (b != null) {
									int screenWidth = TCommUtil
											.screenWidth(getContext());
									int screenHeight = TCommUtil
											.screenHeight(getContext());
									// Both margins are negative, giving an image 1.4 times the
									// screen height on each side. For a 1080x1920 screen, the
									// vertical margin is 384 and the horizontal margin is 960 +
									// 384 - 540 = 804, so the image is 2688 px square, centered on
									// the screen.
									int verticalMargin = (int) (0.2f * screenHeight);
									int horizontalMargin = (int) (screenHeight / 2.0f
											+ verticalMargin - 0.5 * screenWidth);

									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wallpaperView
											.getBgImageView().getLayoutParams();

									params.leftMargin = -horizontalMargin;
									params.rightMargin = -horizontalMargin;
									params.topMargin = -verticalMargin;
									params.bottomMargin = -verticalMargin;

									wallpaperView.getBgImageView()
											.setLayoutParams(params);
									wallpaperView
											.getBgImageView()
											.setScaleType(
													ImageView.ScaleType.CENTER_CROP);
									wallpaperView.getBgImageView()
											.setImageBitmap(b);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}
		}

	}

	public ImageView getImgAppIcon() {
		return appIcon;
	}

	/**
	 * Does nothing unless both the icon and a non-empty name are given. The screen starts in
	 * app-icon mode, and with a network connection it creates the viewpager ad, starts loading it
	 * and reloads the config; the ad's results come back through onMessageEvent.
	 */
	public void setAppInfo(Drawable appDrawable, String appName) {
		if (appDrawable != null && !TextUtils.isEmpty(appName)) {
			this.appName = appName;
			this.appIconDrawable = appDrawable;
			showAppIconMode();

			if (TCommUtil.checkNetWorkConnection(getContext())) {
				adView = new Ad2WithViewpagerView(getContext());
				adView.loadAd();
				AppLockConfigManager.getInstance().loadConfig();
			}
		}
	}

	/**
	 * Delivered on the main thread. Events from Ad2WithViewpagerView with type 1 show the
	 * viewpager ad, and events from LockViewAd_FB with type 4 (local) or 5 (server) show the
	 * wall's own ad. Each matched case returns at once, and any other event is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEventBus event) {
		if (!TextUtils.isEmpty(event.receiveName)
				&& event.receiveName
						.equalsIgnoreCase("Ad2WithViewpagerView")) {
			if (event.type == 1) {
				if (!localAdShown) {
					// The ad is attached and logo mode entered only on the first type 1 event.
					// Every later one still schedules layoutAds, whose per-page flags size each
					// newly available page once.
					if (adView != null) {
						if (!adDisplayed) {
							adDisplayed = true;
							showLogoMode();
							homeWallView.showAdView(adView);
						}

						// The 200 ms delay lets the newly shown ad go through layout before
						// layoutAds reads adContainer's height.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								layoutAds(false);
							}
						}, 200);

					}

				}
				return;
			}
		}
		// local ad loaded
		if (!TextUtils.isEmpty(event.receiveName)
				&& event.receiveName
						.equalsIgnoreCase("LockViewAd_FB")) {
			if (event.type == 4) {
				// Setting localAdShown here makes every later ad event of either kind a no-op for
				// display.
				if (!localAdShown && !adDisplayed) {
					localAdShown = true;
					showLogoMode();
					homeWallView.showLocalAd();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// layoutAds returns immediately when adView is null, as it is when
							// setAppInfo found no network, so the wall is then left with its
							// current size and visibility.
							layoutAds(true);
						}
					}, 200);

					try {
						HashMap<String, String> arg = new HashMap<String, String>();
						arg.put("value", "local");
						FlurryAgent.logEvent("LockWallAdType", arg);
						EventLogger.logEvent("LockWallAdType", arg);
					} catch (Throwable e) {
					}
				}

				return;
			}
		}
		// server ad loaded
		if (!TextUtils.isEmpty(event.receiveName)
				&& event.receiveName
						.equalsIgnoreCase("LockViewAd_FB")) {
			if (event.type == 5) {
				if (!localAdShown && !adDisplayed) {
					localAdShown = true;
					showLogoMode();
					homeWallView.onAdInReterund(true);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							layoutAds(true);
						}
					}, 200);
					try {
						HashMap<String, String> arg = new HashMap<String, String>();
						arg.put("value", "server");
						FlurryAgent.logEvent("LockWallAdType", arg);
						EventLogger.logEvent("LockWallAdType", arg);
					} catch (Throwable e) {
					}
				}

				return;
			}
		}

	}

	/**
	 * Hides the ad wall and shows the locked app's icon in its own slot while the header shows
	 * this app's logo and name. setBackground exists only from API 16, so older versions fall back
	 * to setImageDrawable.
	 */
	@SuppressLint("NewApi")
	private void showAppIconMode() {
		if (homeWallView != null) {
			homeWallView.setVisibility(View.GONE);
		}

		if (appIcon != null && appIconDrawable != null) {

			appIcon.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				appIcon.setBackground(appIconDrawable);
			} else {
				appIcon.setImageDrawable(appIconDrawable);
			}

		}

		if (logoView != null && appNameView != null) {

			logoView.setBackgroundResource(R.drawable.icon_locker);
			appNameView.setText(R.string.my_app_name);

		}

	}

	/**
	 * The reverse of showAppIconMode: the icon slot is hidden and the header logo and name are
	 * replaced by the locked app's icon and name. This only happens after setAppInfo has stored
	 * both.
	 */
	@SuppressLint("NewApi")
	private void showLogoMode() {
		if (appIcon != null) {
			appIcon.setVisibility(View.GONE);
		}

		if (logoView != null && appNameView != null && appIconDrawable != null
				&& !TextUtils.isEmpty(appName)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				logoView.setBackground(appIconDrawable);
			} else {
				logoView.setImageDrawable(appIconDrawable);
			}
			appNameView.setText(appName);
		}

	}

	/**
	 * THEME_TYPE is read again here with default 0. It is only called from init's type branches,
	 * so it sees the same stored value: for example, a stored 1 builds the pattern view styled by
	 * the pattern theme's id, or by -1 when that theme was not found.
	 */
	private void initPasswordView() {

		int type = PreferenceStore.getInt(AdTimeKeys.THEME_TYPE, 0);
		switch (type) {
		case 0:

			numberView = new AppLockNumberTotalView(getContext());

			AppLockNumberViewInfo infoNumber = numberThemeInfo != null ? numberThemeInfo.numberInfo : null;
			numberView.setThemeNumberInfo(infoNumber);

			bindNumberView(numberView);

			// The tip color is changed only when the theme supplies a non-zero color; otherwise
			// the white set in init stays.
			if (infoNumber != null && infoNumber.tipTextColor != 0) {
				tipView.setTextColor(infoNumber.tipTextColor);
			}
			passwordContainer.addView(numberView);

			break;

		case 1:

			patternView = new AppLockPatternTotalView(getContext());

			patternView.setStyleByThemeId(patternThemeInfo != null ? patternThemeInfo.themeId : -1);
			patternView.setTipsColorByThemeId(patternThemeInfo != null ? patternThemeInfo.themeId : -1);
			bindPatternView(patternView);

			passwordContainer.addView(patternView);

			break;

		case 2:
			customView = new AppLockCustomTotalView(getContext());

			AppLockCusotmViewInfo info = CustomThemeManager.getInstance().getCustomViewInfo(
					customThemeInfo != null ? customThemeInfo.themeId : -1);
			customView.setThemeNumberInfo(info);
			bindCustomView(customView);

			passwordContainer.addView(customView);

			break;

		default:
			break;
		}
	}

	/**
	 * The stored PASSWORD is handed to the view, which reports the result of checking it. A
	 * correct entry unlocks and closes, a wrong one is silent here. After too many attempts the
	 * flag and start time are saved before the countdown starts, so a lock view created later in
	 * init can resume it.
	 */
	private void bindCustomView(AppLockCustomTotalView customView) {
		String pass = PreferenceStore.getString(
				AdTimeKeys.PASSWORD, "");
		customView.setValidatePassWord(pass);

		customView
				.setListener(new AppLockCustomTotalView.CustomLockListener() {

					@Override
					public void onPasswordInput(String number) {

					}

					@Override
					public void onPasswordChanged(String s) {

					}

					@Override
					public void onPasswordChecked(boolean success) {
						if (success) {
							if (listener != null) {
								listener.onUnlock(true);
								listener.onClose(true);
							}
						}
					}

					@Override
					public void onTooManyAttempts() {
						PreferenceStore.putBoolean(
								AdTimeKeys.WRONG_PASSWORD_LOCKED, true);
						LockTimerHelper.saveLockStartTime();
						startTimer();
					}
				});

	}

	/**
	 * At most one countdown runs; startTimer cancels any existing Timer before creating a new one,
	 * and stopTimer also clears the field.
	 */
	private Timer timer;

	private void startTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		LockTimerHelper.startCountdown(timer, countdownHandler);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Bound to the Looper of the thread that constructs the view. msg.what carries the remaining
	 * seconds: a positive value such as 30 fills after_to_enter with "30", and 0 or less restores
	 * the normal prompt, clears the lockout flag and stops the timer. Pattern themes write into
	 * the pattern view's own tip text, and all other types write into tipView.
	 */
	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int themeType = PreferenceStore.getInt(AdTimeKeys.THEME_TYPE, -1);
			// msg.what carries the seconds left before input is allowed again
			if (msg.what > 0) {
				String leftSeconds = String.format(AppLockView.this
						.getResources().getString(R.string.after_to_enter),
						String.valueOf(msg.what));
				if (themeType== 1) {

					if (null != patternView) {
						patternView.tipTextView.setText(leftSeconds);
					}

				} else {
					tipView.setText(leftSeconds);
				}
			} else {
				if (themeType == 1) {
					if (null != patternView) {
						patternView.tipTextView.setText(AppLockView.this.getResources()
								.getString(R.string.draw_password));
					}

				} else {
					tipView.setText(AppLockView.this.getResources().getString(
							R.string.present_password));
				}
				PreferenceStore.putBoolean(
						AdTimeKeys.WRONG_PASSWORD_LOCKED, false);
				stopTimer();
			}
		};
	};

	/**
	 * Same flow as bindCustomView, for the number pad: a correct entry calls onUnlock(true) then
	 * onClose(true), and too many attempts persist the lockout and start the countdown.
	 */
	private void bindNumberView(AppLockNumberTotalView numberView) {
		String pass = PreferenceStore.getString(
				AdTimeKeys.PASSWORD, "");
		numberView.setValidatePassWord(pass);

		numberView
				.setListener(new AppLockNumberTotalView.NumberLockListener() {

					@Override
					public void onPasswordInput(String number) {

					}

					@Override
					public void onPasswordChanged(String s) {

					}

					@Override
					public void onPasswordChecked(boolean success) {
						if (success) {
							if (listener != null) {
								listener.onUnlock(true);
								listener.onClose(true);
							}
						}
					}

					@Override
					public void onTooManyAttempts() {
						PreferenceStore.putBoolean(
								AdTimeKeys.WRONG_PASSWORD_LOCKED, true);
						LockTimerHelper.saveLockStartTime();
						startTimer();
					}
				});

	}

	/**
	 * Same flow as the other bind methods; the pattern listener has no onPasswordChanged callback.
	 */
	private void bindPatternView(AppLockPatternTotalView patternView) {
		String pass = PreferenceStore.getString(
				AdTimeKeys.PASSWORD, "");
		patternView.setValidatePassWord(pass);

		patternView
				.setListener(new AppLockPatternTotalView.PatternLockListener() {

					@Override
					public void onPasswordInput(String number) {

					}

					@Override
					public void onPasswordChecked(boolean success) {
						if (success) {
							if (listener != null) {
								listener.onUnlock(true);
								listener.onClose(true);
							}
						}
					}

					@Override
					public void onTooManyAttempts() {
						PreferenceStore.putBoolean(
								AdTimeKeys.WRONG_PASSWORD_LOCKED, true);
						LockTimerHelper.saveLockStartTime();
						startTimer();
					}
				});
	}

	/**
	 * Sizes the ad pages to fill adContainer's height minus 40dp while keeping a 300:157
	 * width-to-height ratio, with each page 14dp wider than its image. For example, with a 1080 px
	 * wide screen, density 3 and a container 600 px high, the image is 480 px high and 900*480/471
	 * = 917 px wide, and each page is 959 px wide. Multiplying before dividing keeps the integer
	 * result from truncating early.
	 */
	private void layoutAds(boolean localAd) {

		try {

			if (homeWallView == null || adView == null) {
				return;
			}

			// 左右各空多少
			int space = AdUtils.getScreenWidth(getContext())
					- AdUtils
							.dip2px(getContext(), 282);
			space /= 2;

			int height = adContainer.getHeight();

			// For the wall's own ad, the wall is first set to 282dp wide; the end of this method
			// widens it to the page width.
			if (localAd) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) homeWallView
						.getLayoutParams();
				params.width = AdUtils
						.dip2px(getContext(), 282);
				homeWallView.setLayoutParams(params);
			}

			int ads_screen_height = height - AdUtils.dip2px(getContext(), 40);
			int ads_width = (AdUtils.dip2px(getContext(), 300) * ads_screen_height)
					/ AdUtils.dip2px(getContext(), 157);

			if (!leftAdLaidOut && adView.firstAdView != null) {
				leftAdLaidOut = true;

				RelativeLayout.LayoutParams ads_params = (RelativeLayout.LayoutParams) adView.firstAdView
						.getNativeAdImg().getLayoutParams();
				ads_params.height = ads_screen_height;
				ads_params.width = ads_width;
				adView.firstAdView.getNativeAdImg().setLayoutParams(ads_params);

				FrameLayout.LayoutParams adParam = (FrameLayout.LayoutParams) adView.firstAdView
						.getLayoutParams();
				adParam.height = height;
				adParam.width = ads_width + AdUtils.dip2px(getContext(), 14);
				adParam.gravity = Gravity.CENTER_HORIZONTAL;
				adView.firstAdView.setLayoutParams(adParam);

			}

			if (!rightAdLaidOut && adView.secondAdView != null) {
				rightAdLaidOut = true;
				RelativeLayout.LayoutParams ads_params = (RelativeLayout.LayoutParams) adView.secondAdView
						.getNativeAdImg().getLayoutParams();
				ads_params.height = ads_screen_height;
				ads_params.width = ads_width;
				adView.secondAdView.getNativeAdImg().setLayoutParams(ads_params);

				FrameLayout.LayoutParams adParam = (FrameLayout.LayoutParams) adView.secondAdView
						.getLayoutParams();
				adParam.height = height;
				adParam.width = ads_width + AdUtils.dip2px(getContext(), 14);
				adParam.gravity = Gravity.CENTER_HORIZONTAL;
				adView.secondAdView.setLayoutParams(adParam);

			}

			// With the example numbers, (1080 - 959) / 2 = 60 px is left on each side of the
			// centered page.
			space = ((AdUtils.getScreenWidth(getContext())) - (ads_width + AdUtils.dip2px(
					getContext(), 14))) / 2;

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) homeWallView
					.getLayoutParams();
			params.height = height;
			if (localAd) {
				params.width = ads_width + AdUtils.dip2px(getContext(), 14);
			}
			params.gravity = Gravity.CENTER_HORIZONTAL;

			homeWallView.setLayoutParams(params);

			// The wall is made visible only after its size is set; if anything above throws, the
			// error is printed and the wall's visibility is left unchanged.
			homeWallView.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the overlay, reporting true, when the broadcast's reason is "homekey"; "recentapps"
	 * and any other reason, or a missing reason, are ignored.
	 */
	class HomeKeyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

				final String reason = intent
						.getStringExtra("reason");

				if (reason != null) {

					if (reason.equals("homekey")) {

						if (listener != null) {
							listener.onClose(true);
						}
					} else if (reason.equals("recentapps")) {

					}
				}
			}
		}
	}

	/**
	 * Launches the home screen as a new task, then reports a failed unlock and asks the host to
	 * close. If startActivity throws, the listener is not called.
	 */
	private void goHome() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			getContext().startActivity(intent);

			if (listener != null) {
				listener.onUnlock(false);
				listener.onClose(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The timer is stopped first so the countdown no longer updates detached views. The seconds on
	 * screen are logged, for example 12500 ms gives 12. Then the receiver, the analytics session
	 * and the EventBus registration are ended; these steps share one try, so an exception in an
	 * earlier step skips the later ones.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimer();
		try {
			long time = Calendar.getInstance().getTimeInMillis() - startTime;
			time /= 1000;
			HashMap<String, String> argMap = new HashMap<String, String>();
			argMap.put("value", String.valueOf(time));
			FlurryAgent.logEvent("ResidenceTime_停留时间", argMap);
			EventLogger.logEvent("ResidenceTime_停留时间", argMap);

			this.getContext().unregisterReceiver(closeReceiver);
			FlurryAgent.onEndSession(getContext());
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the number view gets its own release call; the pattern and custom views are simply
	 * dropped along with all children and the theme info. The timer, receiver and EventBus
	 * registration are not touched here; they are handled in onDetachedFromWindow.
	 */
	public void release() {

		try {
			if (this.numberView != null) {
				this.numberView.release();
				this.numberView = null;
			}

			if (this.patternView != null) {
				this.patternView = null;
			}

			if (this.customView != null) {
				this.customView = null;
			}
			this.removeAllViews();
			this.numberThemeInfo = null;
			this.customThemeInfo = null;
			this.patternThemeInfo = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
