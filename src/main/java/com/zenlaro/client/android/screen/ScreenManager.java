/*
 * Drives the Android display of screen elements handed in through the Controller methods:
 * addRequest records the element and posts this object to the activity handler, and run then
 * builds the screen, swaps it into the activity and plays the element's vibration and sound. The
 * constructor measures the display once and picks a mode of 0, 1 or 2. Only mode 2 builds a
 * horizontal root layout in which a sidebar, a black spacer and the content sit side by side.
 * Sidebar visibility and widths are kept in the static sideBarCollapsed and sideBarWidth plus
 * three IntPair dimensions, and the sidebar toggles and resizes recompute them through
 * calculateSideBarLayout. Status notifications, launcher badge broadcasts, dialogs and the startup
 * progress bar are handled here as well, with dialog work posted to the activity handler.
 */
package com.zenlaro.client.android.screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.context.store.FlagStore;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.MenuEntry;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.Controller;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.EventHandler;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.event.StartupDelegate;
import com.bridelin.zenlaro.client.event.Value;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.event2.SidebarEventData;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorRange;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.view.ErrorInfo;
import com.bridelin.zenlaro.client.view.Grid;
import com.bridelin.zenlaro.client.view.Group;
import com.bridelin.zenlaro.client.view.Paint2;

import com.zenlaro.client.android.activities.listeners.Finishable;
import com.zenlaro.client.android.app.AbstractMainActivity;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.Destroyable;
import com.zenlaro.client.android.app.LifecycleCallback;
import com.zenlaro.client.android.app.PropertyStore;
import com.zenlaro.client.android.app.Suspendable;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.model.ScreenOrientation;
import com.zenlaro.client.android.platform.ImageResources;
import com.zenlaro.client.android.platform.OptionsRegistry;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;
import com.zenlaro.client.android.ui.commons.CustomToast;
import com.zenlaro.client.android.ui.commons.dialog.ValidationDialog;
import com.zenlaro.client.android.ui.notification.NotificationHelper;
import com.zenlaro.client.android.ui.sidebar.SideBarAdapter;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.sidebar.SidebarListView;
import com.zenlaro.client.android.ui.sidebar.SidebarView;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ScreenManager implements Controller, Finishable, Destroyable, SideBarListener, Runnable {
    /**
     * Shared across instances and read as "sidebar shown": setSideBarVisible and
     * calculateSideBarLayout are only asked for a sidebar while this is true and the display
     * counts as wide.
     */
    public static boolean sideBarCollapsed = false;
    /**
     * Width in pixels given to the sidebar by the last layout pass, or 0 when it is hidden; run()
     * uses 0 to decide that the back action should be offered.
     */
    public static int sideBarWidth = 0;
    static final String TAG = ScreenManager.class.getSimpleName();
    /**
     * Threshold for isWideScreen: the app's usable width must exceed two thirds of the real
     * display width.
     */
    private final double ASPECT_RATIO = 2.0 / 3.0;
    private final int MODE_SINGLE = 1;
    private final int MODE_SPLIT = 2;
    /**
     * Width and height in dp are compared against both minimums; a display whose width or height
     * is under 500 dp counts as small.
     */
    private final int MIN_VALUE_1_DP = 900; // Using this value for tablet checking
    private final int MIN_VALUE_2_DP = 500;
    /**
     * Aspect ratio above which a small display gets mode 1 instead of 0.
     */
    private final float SPLIT_RATIO = 1.15f;
    private final int NOT_SET = -1;
    public final ScreenFactory screenInfo;
    public StartupDelegate session;
    public int targetId;
    public EventHandler callback;
    ValidationDialog commonsHelper;
    CustomProgressDialog dialog;
    /**
     * Holds 0, 1 or MODE_SPLIT (2) as chosen in the constructor; it is also copied to the app
     * context and the screen factory, and returned by getPriority.
     */
    byte orientationMode;
    /**
     * Element most recently passed to addRequest; run() builds the visible screen from it.
     */
    Element currentScreen;
    /**
     * Screen currently shown, or null before the first run(); every forwarding method checks it
     * before use.
     */
    BaseScreen activeScreen = null;
    private boolean paused = false;
    private boolean started = false;
    /**
     * Only assigned by setProgress(100) on API 16 and later, so storeValue before that point fails
     * inside its try block.
     */
    private EngineConfig settingsStore;
    private SidebarView sideBar;
    private int duration;
    private View contentView;
    private View splitSpacer;
    /**
     * Copied from the current Group in setupSideNav or set by onCheckedChanged; stays false when
     * no Group has been shown.
     */
    private boolean sideNavEnabled;
    /**
     * Pixel sizes of the sidebar, the whole viewport and the content area; fullDimension and
     * mainDimension are filled lazily in addRequest and rewritten by calculateSideBarLayout.
     */
    private IntPair sideBarDimension;
    private IntPair fullDimension;
    private IntPair mainDimension;
    private final Vibrator vibrator;
    /**
     * Fixed in the constructor from whether clock.config was non-null; decides whether a vibration
     * failure in run() is rethrown.
     */
    private final boolean throwOnVibrationError;
    private NotificationManager notificationManager;
    /**
     * Ids of notifications currently posted by addEvent, stored as Integer so contains and remove
     * match by value.
     */
    private Vector moveletNotifications = new Vector();
    private String pendingText = "";
    /**
     * Sound ids in load order, so index 0 is beep, 1 success, 2 alert, 3 warning and 4 error;
     * playSound indexes this list with the level value.
     */
    private List<Integer> soundIds = new ArrayList<>();
    private TextMetrics layoutHelper;
    private Dimens layoutUtil;
    final ClientProxy appContext;
    final AbstractMainActivity activity;
    private SmoothProgressBar progressBar;
    private AudioManager audioManager;
    private SoundPool soundPool;
    private final AbstractHandler abstractHandler;
    private final Clock clock;
    private final Suspendable listener;
    private Handler handler;
    private final ViewGroup rootLayout;
    private ContentObserver rotationObserver;

    /**
     * Static entry point that lets other classes in this package trigger the private playSound.
     */
    static void playLevelSound(ScreenManager screenManager, Level level) {
        screenManager.playSound(level);
    }

    @SuppressWarnings("deprecation")
    public ScreenManager(ScreenFactory screenInfo, SmoothProgressBar progressBar, Clock clock, Suspendable listener) {
        // The observer is registered at the end of the constructor and unregistered in release, so
        // each instance must be released to end that registration.
        rotationObserver = new ChangeObserver(this, new Handler());

        this.appContext = ClientProxy.getInstance();
        this.activity = this.appContext.host;
        this.layoutHelper = new TextMetrics(this.appContext.host);
        this.layoutUtil = new Dimens();
        this.listener = listener;

        this.notificationManager = (NotificationManager) this.appContext.host.getSystemService(Context.NOTIFICATION_SERVICE);
        this.audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
        // From API 21 the pool is built with notification usage attributes; older versions use the
        // legacy constructor on the notification stream. Both allow up to 10 simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            this.soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(10).build();
        } else {
            this.soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);
        }
        this.soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));

        // The order of these five loads sets the index that each Level value plays in playSound.
        this.soundIds.add(soundPool.load(this.activity, R.raw.beep, 1));
        this.soundIds.add(soundPool.load(this.activity, R.raw.success, 1));
        this.soundIds.add(soundPool.load(this.activity, R.raw.alert, 1));
        this.soundIds.add(soundPool.load(this.activity, R.raw.warning, 1));
        this.soundIds.add(soundPool.load(this.activity, R.raw.error, 1));
        this.progressBar = progressBar;
        this.screenInfo = screenInfo;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 17 the real metrics include system bars, so the mode is chosen from the full
        // physical display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.appContext.host.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            this.appContext.host.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        int pixelWidth = displayMetrics.widthPixels;
        int pixelHeight = displayMetrics.heightPixels;
        int densityDpi = displayMetrics.densityDpi;
        int widthDp = (int) DisplayUtils.pxToDp(pixelWidth);
        int heightDp = (int) DisplayUtils.pxToDp(pixelHeight);
        String logMessage = "minValue1DP: " + this.MIN_VALUE_1_DP;
        logMessage = "minValue2DP: " + this.MIN_VALUE_2_DP;

        // Small screens: mode 1 for an elongated display, else 0; larger screens use the split mode
        int mode;
        float ratio;
        // Because the ratio always divides the longer side by the shorter one, it is at least 1
        // and does not depend on the current rotation.
        if (widthDp < this.MIN_VALUE_1_DP && widthDp < this.MIN_VALUE_2_DP) {
            if (widthDp > heightDp) {
                ratio = (float) widthDp / (float) heightDp;
            } else {
                ratio = (float) heightDp / (float) widthDp;
            }
            mode = ratio > this.SPLIT_RATIO ? 1 : 0;
        } else if (heightDp < this.MIN_VALUE_1_DP && heightDp < this.MIN_VALUE_2_DP) {
            if (widthDp > heightDp) {
                ratio = (float) widthDp / (float) heightDp;
            } else {
                ratio = (float) heightDp / (float) widthDp;
            }
            mode = ratio > this.SPLIT_RATIO ? 1 : 0;
        } else {
            mode = MODE_SPLIT;
        }

        this.orientationMode = (byte) mode;
        this.appContext.displayMode = this.orientationMode;
        this.screenInfo.mode = this.orientationMode;
        this.clock = clock;
        this.abstractHandler = clock.config;
        // Vibration errors in run() are rethrown only when the clock supplies a config handler.
        this.throwOnVibrationError = this.abstractHandler != null;
        this.vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);

        this.handler = new MessageHandler(this);
        this.rootLayout = new LinearLayout(appContext.host.getBaseContext());
		this.rootLayout.setContentDescription("AndroidScreenManagerLinearLayout");

        // In split mode the spacer is inserted at index 0 and starts hidden; setupSideNav later
        // inserts the sidebar at index 0 ahead of it and run() appends content at the end, giving
        // the order sidebar, spacer, content.
        if (this.orientationMode == MODE_SPLIT) {
            ((LinearLayout) this.rootLayout).setOrientation(LinearLayout.HORIZONTAL);
            this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            this.splitSpacer = new View(appContext.host.getBaseContext());
            this.splitSpacer.setLayoutParams(new ViewGroup.LayoutParams(Dimens.dividerInset, LinearLayout.LayoutParams.MATCH_PARENT));
            splitSpacer.setBackgroundColor(Color.BLACK);
            this.splitSpacer.setVisibility(View.GONE);
            this.rootLayout.addView(splitSpacer, 0);
        } else {
            this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((LinearLayout) this.rootLayout).setOrientation(LinearLayout.VERTICAL);
        }

        // Registers this instance with the app context and the activity so other components can
        // reach it; it must run after rootLayout exists, since callbacks may use it.
        this.appContext.zoomCallback = this;
        this.appContext.screenManager = this;
        this.activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
        this.activity.kernel = this;
    }

    /**
     * Gives the bar an indeterminate drawable with a decelerating interpolator and a color taken
     * from pixel (50, 50) of the bitmap when it is present.
     */
    public static void setupProgressBar(Context context, SmoothProgressBar progressBar, Bitmap bitmap) {
        int color = -12303292;
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        progressBar.setIndeterminateDrawable(new fr.castorflex.android.smoothprogressbar.d(context).a(interpolator).a());
        if (bitmap != null) try {
            int pixel = bitmap.getPixel(50, 50);
            // The sampled pixel replaces the default only when its signed ARGB int is not below
            // the default's. A bitmap too small for that coordinate makes getPixel throw, and the
            // catch then keeps the default.
            if (pixel >= -12303292) {
                color = pixel;
            }
        } catch (Exception e) {
            ;
        }

        progressBar.setSmoothProgressDrawableColor(color);
    }

    @Override
    public final void setProgress(int progress) {
        this.progressBar.setProgress(progress);
        switch (progress) {
            case 99:
                this.listener.resume();
                break;
            case 100:
                // Save OptionsRegistry
                if (Build.VERSION.SDK_INT >= 16) {
                    this.settingsStore = this.session.core.config;

                    try {
                        // Reads cached option 4 and stores it under key "4" in preferences named
                        // after OptionsRegistry; a non-Integer or null value throws and is skipped
                        // by the catch, leaving nothing written.
                        Integer value = (Integer) this.settingsStore.getCachedValue(4);
                        ClientProxy.getInstance().host.getSharedPreferences(OptionsRegistry.class.getSimpleName(), 0)
                                .edit().putInt(String.valueOf(4), value).commit();
                    } catch (Exception e) {
                        ;
                    }
                }

                this.listener.pause();
                break;
            default:
                break;
        }

    }

    @Override
    public final void addTransfer(ErrorInfo errorInfo, EventHandler eventHandler) {
        this.addRequest(1, 9999, errorInfo, eventHandler);
    }

    @Override
    public final synchronized void addRequest(int targetId, int duration, Element element, EventHandler eventHandler) {
        if (this.fullDimension == null)
            this.fullDimension = this.appContext.getViewportSize();
        if (this.mainDimension == null)
            this.mainDimension = this.appContext.getViewportSize();
        this.calculateSideBarLayout(this.session.core.config.showSideNav);  // boolean shows if sideBar is visible or not
        ImageResources.saveSplashImage(element.getSplashImage());
        // The splash image is saved and the sidebar layout recomputed even when duration is 0 or
        // less, but such a request leaves the current screen and callback untouched.
        if (duration <= 0) return;
        this.targetId = targetId;
        this.duration = duration;
        this.currentScreen = element;
        this.callback = eventHandler;
        // Any pending restart is cancelled first, so only a Grid element leaves one scheduled
        // after this call.
        AbstractMainActivity.cancelRestart(this.activity);
        if (this.currentScreen != null && this.currentScreen instanceof Grid) {
            AbstractMainActivity.scheduleRestart(this.activity);
        }
        // Screen building happens in run() on the activity handler's thread; the synchronized
        // fields set above are what run() reads.
        this.activity.handler.post(this);
        updateBadgeCount(this.activity, this.session.core.dataStore.info());
    }

    /**
     * Badge count comes from the number of flags in the store; any failure while counting or
     * broadcasting is ignored.
     */
    public static void updateBadgeCount(Context context, FlagStore flagStore) {
        try {
            sendBadgeBroadcast(context, flagStore.countFlags());
        } catch (Exception e) {
            ;
        }

    }

    public static void updateBadgeCount(Context context, int count) {
        try {
            sendBadgeBroadcast(context, count);
        } catch (Exception e) {
            ;
        }

    }

    @Override
    public final synchronized void addView(ScreenProvider provider, Completable completable) {
        // Posts the provider and completion object to the activity handler so the work runs on
        // that thread.
        this.activity.handler.post(new ResultRunnable(this, provider, completable));
    }

    /**
     * Works when no dialog is open and always clears the reference, so a later call does nothing.
     */
    public final void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.cancel();
        }

        this.dialog = null;
    }

    @Override
    public void run() {
        // Holds the same monitor as addRequest, so a new request cannot change the screen fields
        // while this swap is in progress.
        synchronized (this) {
            CustomToast.cancelCurrent();

            if (this.progressBar != null) {
                fr.castorflex.android.smoothprogressbar.b_2 progressDrawable = this.progressBar.a();
                progressDrawable.l = true;
                progressDrawable.n = 0;
            }

            // The progress bar reference is dropped after the first screen, so later runs skip the
            // block above.
            this.progressBar = null;
            this.dismissDialog();

            String logMessage = "ScreenManager: SideBDim w=" + this.sideBarDimension.horizontal;
            logMessage = "ScreenManager: sepDim w=" + (int) DisplayUtils.dpToPx(3.0F);
            logMessage = "ScreenManager: mainDim w=" + this.mainDimension.horizontal;
            ScreenOrientation screenOrientation = DisplayUtils.getScreenOrientation();
            // Applies the orientation named by property 3 of the element, together with the
            // current orientation.
            DisplayUtils.lockOrientation((String) this.currentScreen.getProperty(3), screenOrientation);
            if (this.activeScreen != null) {
                this.activeScreen.onStop();
            }

            this.activeScreen = null;
            View rootView;
            // Only split mode with a Group element gets the sidebar. setupSideNav runs first so
            // mainDimension already excludes the sidebar width when the screen is created.
            if (this.orientationMode == MODE_SPLIT && this.currentScreen instanceof Group) {
                this.setupSideNav();
                this.activeScreen = this.screenInfo.createScreen(this.duration, this.mainDimension, this);
                this.activeScreen.screenId = this.targetId;
                this.activeScreen.setController(this.callback);
                this.activeScreen.onBind(this.currentScreen);
                rootView = this.activeScreen.getRootView();
                if (this.activeScreen != null) {
                    // Back is offered only when side navigation is on, the display is wide and the
                    // sidebar is hidden, shown by sideBarWidth being 0.
                    this.activeScreen.onBackEnabledChanged(this.sideNavEnabled && this.isWideScreen() && sideBarWidth == 0);
                }

                if (rootView != null) {
                    if (this.contentView != null) {
                        this.rootLayout.removeView(this.contentView);
                    }

                    this.contentView = rootView;
                    // Zero width with weight 2 lets the content take whatever width the sidebar
                    // and spacer leave in the horizontal root.
                    this.contentView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0F));
                    this.rootLayout.addView(this.contentView);
                    this.activity.setContentView(this.rootLayout);
                }
            } else {
                // Outside split mode the content always gets the full viewport width and the
                // sidebar width is reset to 0.
                this.calculateSideBarLayout(false);
                this.activeScreen = this.screenInfo.createScreen(this.duration, this.mainDimension, this);
                this.activeScreen.screenId = this.targetId;
                this.activeScreen.setController(this.callback);
                this.activeScreen.onBind(this.currentScreen);
                rootView = this.activeScreen.getRootView();
                if (this.activeScreen != null) {
                    this.activeScreen.onBackEnabledChanged(false);
                }

                if (rootView != null) {
                    ViewStyler.applyBackground(this.currentScreen.getColorScheme().getBackground(), rootView);
                    this.activity.setContentView(rootView);
                }
            }

            if (this.activeScreen != null) {
                // The created screen must also implement KeyHandler and LifecycleCallback, or
                // these casts throw.
                this.activity.setKeyHandler((KeyHandler) this.activeScreen);
                this.activity.setLifecycleListener((LifecycleCallback) this.activeScreen);
            }

            if (this.currentScreen.isVibrate()) {
                // After 100 ms, if the ringer is in normal or vibrate mode, waits 500 ms more and
                // vibrates for 500 ms; in silent mode the element does not vibrate.
                synchronized (this) {
                    try {
                        Thread.sleep(100L);
                        AudioManager localAudioManager = (AudioManager) this.appContext.host.getSystemService(Context.AUDIO_SERVICE);
                        int localRingerMode = localAudioManager.getRingerMode();
                        if (localRingerMode == AudioManager.RINGER_MODE_NORMAL || localRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                            Thread.sleep(500L);
                            this.vibrator.vibrate(500L);
                        }
                    } catch (Exception e) {
                        if (this.throwOnVibrationError) {
                            throw new RuntimeException("AndroidScreenManager cannot start vibration", e);
                        }
                    }
                }
            }

            // A null sound level or a negative value plays nothing.
            this.playSound(this.currentScreen.getSoundLevel());
            this.applyBackground();
        }
    }

    /**
     * Must only be called with a Group as currentScreen, which run() checks before calling it.
     */
    final void setupSideNav() {
        Group group = (Group) this.currentScreen;
        this.sideNavEnabled = group.isSideNavEnabled();
        ColorScheme colorScheme = group.getColorScheme();
        group.getValueProvider();
        if (this.sideNavEnabled) {
            if (this.sideBar == null) {
                String collapsedSetting = PropertyStore.getSetting("SideBarCollapsed");
                // The setting is stored negated: a stored "false" makes sideBarCollapsed true
                // (sidebar shown), and a missing setting also gives true.
                sideBarCollapsed = collapsedSetting == null ? true : !Boolean.valueOf(collapsedSetting);
                this.sideBar = new SidebarView(this.appContext.host.getBaseContext(), group, this);
                this.rootLayout.addView(this.sideBar, 0);
            } else if (group.isMenuChanged()) {
                // Rebuild the menu tree while keeping the scroll state
                SidebarView sideBarView = this.sideBar;
                PreparedMenuHierarchy hierarchy = group.getHierarchy();
                CategoryPath[] selectedPaths = group.getPaths();
                boolean compact = group.isCompact();
                sideBarView.titleView.setText(ClientProxy.getInstance().textProvider.decrypt("options-showSideNav"));
                SidebarListView listView = sideBarView.treeView;
                // The scroll state is saved before the adapter is removed; updateSelection then
                // brings the selection back into view in the rebuilt list.
                listView.scrollPosition = listView.getScrollPosition();
                listView.scrollOffset = listView.getScrollOffset();
                listView.savedChildCount = listView.getChildCount();
                listView.setAdapter(null);
                listView.tree.c();
                listView.nodes.clear();
                listView.addRootNode(hierarchy, new c.a.a.g<Long>(listView.tree));
                listView.tree.e(0L);
                listView.tree.d(Long.valueOf(0L));
                listView.setKeys(selectedPaths, true);
                listView.adapter = new SideBarAdapter(listView.activity, listView.nodes, listView.tree,
                        listView.itemOptions, listView.appearance.getHighlightColor(), listView.sidebarStyle, compact);
                listView.setAdapter(listView.adapter);
                listView.updateSelection(true);
            } else {
                SidebarView sideBarView = this.sideBar;
                CategoryPath[] selectedPaths = group.getPaths();
                SidebarListView listView = sideBarView.treeView;
                listView.scrollPosition = listView.getScrollPosition();
                listView.setKeys(selectedPaths, true);
                listView.updateSelection(false);
            }
            // Only a wide display shows the sidebar, and only while the shared flag asks for it.
            this.setSideBarVisible(this.isWideScreen() && sideBarCollapsed);
        } else {
            this.setSideBarVisible(false);
        }

        // Colors, title style and the toggle button's pressed and normal images are reapplied on
        // every call, because each Group can carry its own color scheme; this needs the list's
        // adapter to exist.
        if (this.sideBar != null) {
            SidebarView sideBarView = this.sideBar;
            group.getAccentColor();
            sideBarView.registerLayoutListener();
            ViewStyler.applyBackgroundGradient(colorScheme.getHeaderBackground(), sideBarView.headerBarLayout, 1);
            ViewStyler.applyTextStyle(sideBarView.titleView, sideBarView.model.getTitleStyle());
            SidebarListView listView = sideBarView.treeView;
            Color2 highlightColor = sideBarView.model.getAccentColor();
            listView.appearance = colorScheme;
            listView.sidebarStyle = highlightColor;
            SideBarAdapter adapter = listView.adapter;
            adapter.highlightColor = colorScheme.getHighlightColor();
            adapter.textStyle = highlightColor;
            ViewUtils.setBackground(sideBarView.toggleButton,
                    ViewStyleFactory.createPressedStateDrawable((Bitmap) sideBarView.model.getValueProvider().getImage(false),
                            (Bitmap) sideBarView.model.getValueProvider().getImage(true)));
            sideBarView.toggleButton.invalidate();
        }
        // Recomputed last so the widths match the visibility chosen above.
        this.calculateSideBarLayout(this.isWideScreen() && sideBarCollapsed && this.sideNavEnabled);
    }

    /**
     * With the sidebar, it takes a third of the width left after the divider inset, and the
     * content takes the rest. If the inset were 6 px on a 1920 px viewport, the sidebar would get
     * 1914/3 = 638 px and the content 1920 − 638 − 6 = 1276 px.
     */
    private void calculateSideBarLayout(boolean showSideBar) {
        if (showSideBar) {
            int availableWidth = this.fullDimension.horizontal - Dimens.dividerInset;
            int height = this.fullDimension.vertical;
            byte sideBarParts = 1;
            this.sideBarDimension = new IntPair(availableWidth / 3 * sideBarParts, height);
            sideBarWidth = this.sideBarDimension.horizontal;
            availableWidth = this.fullDimension.horizontal - sideBarWidth - Dimens.dividerInset;
            this.mainDimension = new IntPair(availableWidth, height);
        } else {
            int width = this.fullDimension.horizontal;
            int height = this.fullDimension.vertical;
            // Without the sidebar the content gets the whole viewport, and the screen background's
            // start color, when it has one, is handed to SidebarView.
            this.sideBarDimension = new IntPair(0, 0);
            sideBarWidth = 0;
            this.mainDimension = new IntPair(width, height);

            try {
                ColorRange background = this.currentScreen.getColorScheme().getBackground();
                if (background.hasStart()) {
                    SidebarView.rootPixelColor = background.getStart();
                }
            } catch (Exception e) {
                String logMessage = "Exception in calculateSideBarLastPixelColor: " + e.toString();
            }

        }
    }

    /**
     * Level values 0 to 4 select the sounds in load order. The volume is the notification stream's
     * fraction of its maximum, so 5 of 7 plays at about 0.71 on both channels.
     */
    private void playSound(Level level) {

        if (level != null && level.level >= 0) {
            float volume = (float) this.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / (float) this.audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            this.soundPool.play(this.soundIds.get(level.level), volume, volume, 1, 0, 1.0F);
        }
    }

    /**
     * Forwards the OK action to the shown screen; nothing happens when no screen exists yet.
     */
    @Override
    public final void resume() {
        synchronized (this) {
            if (this.activeScreen != null) {
                this.activeScreen.triggerOk();
            }

        }
    }

    @Override
    public final void cancel() {
        synchronized (this) {
            if (this.activeScreen != null) {
                this.activeScreen.triggerCancel();
            }

        }
    }

    @Override
    public final Data getState() {
        synchronized (this) {
            Data state;
            if (this.activeScreen != null) {
                state = this.activeScreen.getOptions();
            } else {
                state = new Value(null);
            }

            return state;
        }
    }

    @Override
    public final void addParam(String title, Color2 message) {
        this.activity.handler.post(new ShowDialogRunnable(this, title, message));
    }

    @Override
    public final void addRecord(String title, String message, String subtitle, Color2 textColor, Color2 backgroundColor, Paint2 paint) {
        this.activity.handler.post(new CreateDialogRunnable(this, title, message, subtitle, textColor, backgroundColor, paint));
    }

    @Override
    public final void flush() {
        this.activity.handler.post(new DismissDialogRunnable(this));
    }

    @Override
    public final byte getPriority() {
        return this.orientationMode;
    }

    /**
     * Posts at most one notification per id while it is listed in moveletNotifications; a repeated
     * id is ignored until setPriority or pause clears it.
     */
    @Override
    public final void addEvent(MenuEntry m1) {
        String logMessage = "addMoveletNotification: " + m1.id;
        if (!this.moveletNotifications.contains(m1.id)) {
            NotificationManager manager = this.notificationManager;
            Context context = this.appContext.host;
            new Intent();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.putExtra("MOVELET_ID", m1.id);
            launchIntent.putExtra("NOTIFICATION_START", true);
            // The notification id doubles as the request code, so each id gets its own pending
            // intent and a new one for the same id replaces the old one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, m1.id, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            int priority;
            // Disabled entries get priority −1 and enabled ones priority 1.
            if (!m1.enabled) {
                priority = -1;
            } else {
                priority = 1;
            }

            NotificationHelper.showNotification(manager, context, pendingIntent, m1.title, m1.titleText, m1.id, priority);
            this.moveletNotifications.add(Integer.valueOf(m1.id));
            updateBadgeCount(this.activity, this.session.core.dataStore.info());
        }
    }

    @Override
    public final void setPriority(int notificationId) {
        this.notificationManager.cancel(notificationId);
        this.moveletNotifications.remove(Integer.valueOf(notificationId));
        updateBadgeCount(this.activity, this.session.core.dataStore.info());
    }

    @Override
    public final void pause() {
        this.notificationManager.cancelAll();
        this.moveletNotifications.clear();
        updateBadgeCount(this.activity, 0);
    }

    @Override
    public final void onItemSelected(CategoryPath category) {
        Data state = this.activeScreen.getOptions();
        Object value = state != null ? state.getValue() : null;
        SidebarEventData eventData = new SidebarEventData(category, value);
        this.callback.dispatch(this.targetId, 100, new Value(eventData));
    }

    /**
     * The spacer follows the sidebar's visibility; in non-split modes the spacer is null and only
     * the sidebar is touched.
     */
    private void setSideBarVisible(boolean visible) {
        if (this.sideBar != null) {
            this.sideBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (this.splitSpacer != null) {
            this.splitSpacer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public final void finish() {
        this.fullDimension = this.appContext.getViewportSize();
        if (this.orientationMode == MODE_SPLIT) {
            boolean showSideBar = sideBarCollapsed && this.isWideScreen();
            if (this.sideNavEnabled) {
                this.setSideBarVisible(showSideBar);
                this.calculateSideBarLayout(showSideBar);
            } else {
                this.calculateSideBarLayout(false);
            }
            if (this.activeScreen != null) {
                // Back is offered only when the sidebar is hidden while side navigation is enabled
                // on a wide display.
                this.activeScreen.onBackEnabledChanged(sideBarCollapsed || !this.sideNavEnabled || !this.isWideScreen() ? false : true);
            }
        } else {
            this.calculateSideBarLayout(false);
        }

        // Every mode ends by passing the new content size to the shown screen.
        if (this.activeScreen != null) {
            this.activeScreen.onSizeChanged(this.mainDimension);
        }

    }

    final void applyBackground() {
        if (this.currentScreen != null && this.rootLayout != null) {
            ViewStyler.applyBackground(this.currentScreen.getColorScheme().getBackground(), this.rootLayout);
        }

    }

    @Override
    public final void onEditModeChanged(boolean expanded) {
        boolean collapsed;
        if (!expanded) {
            collapsed = true;
        } else {
            collapsed = false;
        }
        String value = Boolean.toString(collapsed);
        PropertyStore.setSetting("SideBarCollapsed", value);
        this.setSideBarVisible(expanded);
        sideBarCollapsed = expanded;
        this.calculateSideBarLayout(expanded);
        if (this.activeScreen != null) {
            this.activeScreen.onSizeChanged(this.mainDimension);
        }
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (this.activeScreen != null) {
            this.activeScreen.onBackEnabledChanged(visible);
        }

    }

    /**
     * Ignored outside split mode; on a narrow display only the flags and the back state change,
     * and the layout is left as it was.
     */
    @Override
    public final void onCheckedChanged(boolean checked) {
        if (this.orientationMode == MODE_SPLIT) {
            this.sideNavEnabled = checked;
            sideBarCollapsed = checked;
            if (this.activeScreen != null) {
                this.activeScreen.onBackEnabledChanged(!sideBarCollapsed && this.sideNavEnabled && this.isWideScreen());
            }
            if (this.isWideScreen()) {
                this.setSideBarVisible(sideBarCollapsed && checked);
                this.calculateSideBarLayout(sideBarCollapsed && checked);
            }
        }
    }

    /**
     * Finds this package's launcher activity among the MAIN/LAUNCHER activities and broadcasts the
     * count with package and class name for launchers that handle BADGE_COUNT_UPDATE; with no
     * match, nothing is sent.
     */
    private static void sendBadgeBroadcast(Context context, int count) {
        PackageManager packageManager = context.getPackageManager();
        String launcherClassName = null;
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        Iterator<ResolveInfo> iterator = packageManager.queryIntentActivities(intent, 0).iterator();

        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                launcherClassName = resolveInfo.activityInfo.name;
                break;
            }
        }

        if (launcherClassName != null) {
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count", count);
            String packageName = context.getPackageName();
            badgeIntent.putExtra("badge_count_package_name", packageName);
            badgeIntent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(badgeIntent);
        }
    }

    /**
     * Writes to setting 3 of the store saved by setProgress(100); errors, including a store that
     * was never set, are only printed.
     */
    public final void storeValue(Object object) {
        try {
            this.settingsStore.setValue(3, object);
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    /**
     * From API 17, the display counts as wide when the app's width exceeds two thirds of the real
     * width and the real display is landscape: 1800 of 2000 px real width with 1200 px height
     * gives 0.9 > 0.667 and is wide. Older versions only compare width and height.
     */
    private boolean isWideScreen() {
        boolean isWideScreen = true;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.appContext.host.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            double widthPixelsBig = displayMetrics.widthPixels;
            double heightPixelsBig = displayMetrics.heightPixels;
            this.appContext.host.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            double widthPixelsSmall = displayMetrics.widthPixels;
            isWideScreen = (widthPixelsSmall / widthPixelsBig) > ASPECT_RATIO && (widthPixelsBig > heightPixelsBig);
        } else {
            this.appContext.host.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            double heightPixelsSmall = displayMetrics.heightPixels;
            double widthPixelsSmall = displayMetrics.widthPixels;
            isWideScreen = heightPixelsSmall < widthPixelsSmall;
        }
        return isWideScreen;
    }

    @Override
    public final void release() {
        Log.i("movii", "onDestroy");
        this.activity.getContentResolver().unregisterContentObserver(rotationObserver);
    }

    // Follows the system auto-rotate setting: unlocked restores the screen's orientation, locked keeps the current one
    static void onRotationSettingChanged(ScreenManager screenManager) {
        // Value 1 means auto-rotate is on and the screen's orientation property is applied again;
        // value 0 pins the orientation from the current configuration, where 1 is portrait and 2
        // is landscape.
        try {
            int rotation = Settings.System.getInt(screenManager.activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (rotation == 1 && screenManager.currentScreen != null) {
                ScreenOrientation screenOrientation = DisplayUtils.getScreenOrientation();
                DisplayUtils.lockOrientation((String) screenManager.currentScreen.getProperty(3), screenOrientation);
            } else if (rotation == 0) {
                int orientation = screenManager.activity.getResources().getConfiguration().orientation;
                if (orientation == 1) {
                    screenManager.appContext.setOrientation(7);
                } else if (orientation == 2) {
                    screenManager.appContext.setOrientation(6);
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }
}
