/*
 * Runs the app's main Android activity. onCreate sets up a periodic job, deletes some data files
 * once, shows the splash screen, builds the client Clock and the shared ClientProxy, and then asks
 * for storage permissions; MapCallback continues from that result. The static helpers take the
 * activity as an argument: startSession builds the screen manager and starts the StartupThread,
 * and the other two start and bind the foreground and external event services. Results from the
 * camera, scanner, gallery, location settings, file chooser and AR activities go to callbacks held
 * on ClientProxy, and most of these callbacks are dropped after one use. The push service holds
 * clientMessenger only while the activity is resumed. The class also keeps push notification flags
 * in SQLite, manages a repeating restart alarm, clears EditText focus on taps outside the field,
 * and ends the process in onDestroy.
 */
package com.zenlaro.client.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.analytics.tracking.agent.ActivityTracker;
import com.bridelin.zenlaro.client.model.FlaggedMovelet;
import com.bridelin.zenlaro.client.d.d.a.records.FlagRecord;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.config.DefaultFlags;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.extevents.ExternalEventListenerService;
import com.zenlaro.client.android.location.GpsModule;
import com.zenlaro.client.android.permission.PermissionRequester;
import com.zenlaro.client.android.platform.ImageResources;
import com.zenlaro.client.android.push.PushListenerService;
import com.zenlaro.client.android.push.PushSettings;
import com.zenlaro.client.android.services.ZenlaroForegroundService;
import com.zenlaro.client.android.ui.notification.NotificationHelper;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.util.image.JpegPostProcessor;
import com.zenlaro.client.android.util.system.ServiceIntentResolver;
import com.zenlaro.client.android.util.io.InternalFileStore;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Deals with the Splash screen at start up, creates a new Session instance to start the library as well as the ui
 * components.
 */
public abstract class AbstractMainActivity extends BaseActivity
    implements com.bridelin.zenlaro.client.event.Task2, com.bridelin.zenlaro.client.context.store.FlagStore, Refreshable, Suspendable {

  public static final String logTag = AbstractMainActivity.class.getSimpleName();

	private final boolean inDebugMode = false;
	private final boolean USE_CAMERA = true;
	private final boolean USE_SCANNER = true;
	private final int defaultMode = 1;
	private final boolean USE_LOCATION = true;
	private final boolean showLocationWarning = false;
	private final boolean useStrictMode = false;
	private final boolean showDebugInfo = false;
	private final boolean USE_NOTIFICATIONS = true;
	private final boolean usePush = true;
	private final boolean forceLandscape = false;
	private final boolean allowOrientationChange = true;

	/**
	 * Given to the bound PushListenerService in onResume and taken back in onPause and onDestroy,
	 * so the service holds it only between resume and pause.
	 */
	final Messenger clientMessenger = new Messenger(new PushMessageHandler(this));
	/**
	 * Checked before each use of pushListenerService; onStop clears it after unbinding
	 * foregroundConnection.
	 */
	public boolean serviceBound = false;

  /**
   * Intent actions that onNewIntent accepts as requests from another package: the first two carry
   * categories, the last two a movelet id.
   */
  private static final String[] CATEGORY_ACTIONS = {"category", "categoryForce", "execute", "executeforce"};

  protected com.bridelin.zenlaro.client.error.AbstractHandler appConfig;

  private int savedSoftInputMode;

  /**
	 * The UI component that displays all updates to the user.
	 */
	public com.zenlaro.client.android.screen.ScreenManager progressController;

	/**
	 * Its core supplies the event handler, config and sync manager used by onNewIntent,
	 * startPushService and refresh. startPushService and refresh do nothing while it is null, and
	 * onDestroy sets it to null.
	 */
	public com.bridelin.zenlaro.client.event.StartupDelegate appSession;

	/**
	 * The bound push listener service.
	 */
	public PushListenerService pushListenerService;

	/**
	 * Key code handler (for the back button, the options menu etc.)
	 */
	protected com.zenlaro.client.android.screen.KeyHandler keyHandler;

	/**
	 * Life cycle callback, notified when the activity is paused.
	 */
	protected LifecycleCallback lifecycleListener;

	/**
	 * Its transport is flushed in onDestroy; any exception there, including one from this field
	 * being null, is swallowed.
	 */
	protected com.zenlaro.client.android.platform.ClientContext settingsProvider;
	protected PropertyStore navigator;
	/**
	 * Created in getScanner during onCreate and passed on to PropertyStore, ClientProxy and the
	 * ScreenManager built in startSession.
	 */
	protected com.bridelin.zenlaro.client.event.Clock clientSession;

	/**
	 * The process-wide ClientProxy.sharedInstance; onNewIntent uses its host to look up launch
	 * intents of calling packages.
	 */
	protected ClientProxy controller;

	public final Handler handler = new Handler();

	/**
	 * Released right after super.onDestroy, if set.
	 */
	public Destroyable kernel;

	private final int msgTypeN = 15;
	/**
	 * Longest press in milliseconds that still counts as a tap in dispatchTouchEvent; it is also
	 * the delay before ClearFocusTask runs.
	 */
	private final int tapTimeout = 300;
	/**
	 * Minimum gap in milliseconds between two releases that dispatchTouchEvent examines; a release
	 * within 500 ms of the last examined one skips the focus logic.
	 */
	private final int tapSlop = 500;
	private final int clickTimeout = 300;

  /**
   * onNewIntent maps these three actions to sensor landscape, sensor portrait and free sensor
   * rotation.
   */
  private final String landscapeAction = "LANDSCAPE";
  private final String portraitAction = "PORTRAIT";
  private final String autoAction = "AUTO";

  /**
   * Time of the last release that passed the tapSlop gate; the start value 0 lets the first
   * release always pass.
   */
  private long lastTouchEventTime = 0;
  private long touchDownTime;
  private float touchDownX, touchDownY;

  /** View for the ActionMode Menu. This reference is used to detect ActionMenu clicks */
  private View actionModeView;

  /**
   * Observable flag related to action mode.
   */
  com.zenlaro.client.android.ObservableFlag actionModeObservable;

  /**
   * Builds the screen chain. The subclass's media factory is wrapped in a screen ScreenFactory,
   * which goes with splashProgressBar and clientSession into a new ScreenManager stored as
   * progressController. The media factory is also registered on actionModeObservable so it hears
   * when action modes start and end. All three fields are set in onCreate, so this must run after
   * it. The StartupThread then starts at maximum priority and is kept in workerThread.
   */
  static void startSession(AbstractMainActivity activity) {
    com.zenlaro.client.android.media.ScreenFactory screenFactory = activity.createEventObserver();
    com.zenlaro.client.android.screen.ScreenFactory screenController = new com.zenlaro.client.android.screen.ScreenFactory(activity.clientSession, screenFactory);
    activity.progressController = new com.zenlaro.client.android.screen.ScreenManager(screenController,
        activity.splashProgressBar, activity.clientSession, activity);
    activity.actionModeObservable.addObserver(screenFactory);
    activity.workerThread = new StartupThread(activity);
    activity.workerThread.setPriority(Thread.MAX_PRIORITY);
    activity.workerThread.start();
  }

  /**
   * Scans every running service (up to Integer.MAX_VALUE entries) for ZenlaroForegroundService by
   * class name, so the service is started only when it is not already running; the bind at the end
   * runs in both cases.
   */
  static void startForegroundService(AbstractMainActivity activity) {
    String serviceName = ZenlaroForegroundService.class.getName();
    Iterator<ActivityManager.RunningServiceInfo> iterator =
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
            .getRunningServices(Integer.MAX_VALUE).iterator();
    boolean running = false;
    while (iterator.hasNext()) {
      if (serviceName.equals(iterator.next().service.getClassName())) {
        running = true;
        break;
      }
    }
    // Each notification text is fetched from the shared text provider by key and passed as an
    // extra for the service to use.
    ValueCodec texts = ClientProxy.getInstance().textProvider;
    Intent intent = new Intent(activity.getBaseContext(), ZenlaroForegroundService.class);
    intent.putExtra(ZenlaroForegroundService.channelNameExtra,
        texts.decrypt("notification-channel-background-services"));
    intent.putExtra(ZenlaroForegroundService.titleTextExtra, texts.decrypt("notification-background-services-title"));
    intent.putExtra(ZenlaroForegroundService.clientActiveTextExtra,
        texts.decrypt("notification-background-services-client-active"));
    intent.putExtra(ZenlaroForegroundService.pushActiveTextExtra,
        texts.decrypt("notification-background-services-push-active"));
    intent.putExtra(ZenlaroForegroundService.stopServiceTextExtra, texts.decrypt("command-stop-service"));
    // The start and the bind both use this resolved intent.
    Intent serviceIntent = ServiceIntentResolver.resolveServiceIntent(intent, activity);
    if (!running) {
      ContextCompat.startForegroundService(activity, serviceIntent);
    }
    // Flag 0 means this bind does not create the service; it only connects to the instance started
    // above or already running.
    activity.bindService(serviceIntent, new JobServiceConnection(activity), 0);
  }

  static void bindExternalEventService(AbstractMainActivity activity) {
    // BIND_AUTO_CREATE creates the external event service if needed; the matching unbind in
    // onDestroy happens only when messengerBound is set.
    activity.bindService(new Intent(activity, ExternalEventListenerService.class), activity.pushConnection,
        Context.BIND_AUTO_CREATE);
  }

  static void sendNullMessage(AbstractMainActivity activity) {
    // Sends message id 10; sendToService sends nothing while serviceMessenger is null.
    activity.sendToService(10);
  }

  @Override
  public void onNewIntent(Intent intent) {
    // Orientation actions are handled first. Any other intent falls through to the alarm,
    // notification and external request branches below, which run only while processed is still
    // false.
    boolean processed = false;
    String action = intent.getAction();
    // Each orientation action also stores a label through progressController, so that field must
    // be set before such an intent arrives.
    if (intent != null && action != null && action.equals(landscapeAction)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      processed = true;
      progressController.storeValue("Landscape");
    } else if (intent == null || action == null || !action.equals(portraitAction)) {
      if (intent != null && action != null && action.equals(autoAction)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        processed = true;
        progressController.storeValue("Enabled");
      }
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      processed = true;
      progressController.storeValue("Portrait");
    }

    if (!processed) {
      // The alarm action is matched ignoring case. It sends event 245 to the screen manager's
      // target and, when the extra "background" is true, moves the task to the back.
      if (intent != null && intent.getAction() != null
          && intent.getAction().equalsIgnoreCase("autosyncrefreshAlarmDEMO")) {
        if (this.progressController != null) {
          int targetId = this.progressController.targetId;
          com.bridelin.zenlaro.client.event.EventHandler eventSink = this.progressController.callback;
          if (eventSink != null) {
            eventSink.dispatch(targetId, 245, null);
          }
        }

        boolean calledFromBackground = intent != null && intent.getBooleanExtra("background", false);
        if (calledFromBackground) {
          moveTaskToBack(true);
        }

      } else if (intent != null && intent.getExtras() != null
          && intent.getExtras().getBoolean("NOTIFICATION_START", false)) {
        // A missing MOVELET_ID reads as 0 and is ignored. A positive id first cancels the system
        // notification with that id and then opens it through event 100, but only if shouldNotify
        // allows.
        final int moveletId = intent.getExtras().getInt("MOVELET_ID");
        if (moveletId > 0) {
          notificationManager.cancel(moveletId);

          if (shouldNotify(moveletId)) {
            int targetId = this.progressController.targetId;
            com.bridelin.zenlaro.client.event.Value value =
                new com.bridelin.zenlaro.client.event.Value(moveletId);
            this.progressController.callback.dispatch(targetId, 100, value);
          }
        }
      } else if (intent != null && !StringUtils2.isBlank(intent.getAction())) {

        String action2 = intent.getAction();
        boolean isAction = false;
        for (int i = 0; i < CATEGORY_ACTIONS.length; i++) {
          if (StringUtils2.equalsNullSafe(action2, CATEGORY_ACTIONS[i])) {
            isAction = true;
            break;
          }
        }
        com.bridelin.zenlaro.client.event.KeyedData keyedData = null;

        // The caller names its own package. Without a launch intent for that package the request
        // is dropped, even when the action matches.
        String callbackPackage = intent.getStringExtra("sp_callbackPackage");

        Intent i = controller.host.getPackageManager().getLaunchIntentForPackage(callbackPackage);
        if (isAction && i != null) {

          if (action2.equals("execute") || action2.equals("executeforce")) {
            // For execute actions, a movelet id of 0 or less, including a missing extra, yields no
            // KeyedData and so nothing is dispatched.
            Integer moveletId = intent.getExtras().getInt("sp_moveletId");
            keyedData =
                moveletId.intValue() > 0 ? new com.bridelin.zenlaro.client.event.KeyedData(callbackPackage, moveletId) : null;

          } else if (action2.equals("category") || action2.equalsIgnoreCase("categoryforce")) {
            // The same extra key is read both as a single string and as a string array. The single
            // string wins, and when neither form is present nothing is dispatched.
            String category = intent.getExtras().getString("sp_category");
            String[] categories = intent.getExtras().getStringArray("sp_category");

            if (category != null) {
              keyedData = new com.bridelin.zenlaro.client.event.KeyedData(callbackPackage, category);

            } else if (categories != null) {
              keyedData = new com.bridelin.zenlaro.client.event.KeyedData(callbackPackage, categories);
            }
          }

          if (keyedData != null) {
            // Event 253 carries the caller's package with either the movelet id or the categories.
            // For example, action "category" with sp_category "news" from a package that has a
            // launch intent dispatches KeyedData(package, "news").
            appSession.core.eventHandler.dispatch(this.progressController.targetId, 253, keyedData);
            return;
          }
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.evernote.android.job.o jobManager = com.evernote.android.job.o.a(this);
		jobManager.a((String) null);
		// GpsCheckJobCreator is added to a list reached through the job manager object before the
		// job below is built.
		final com.zenlaro.client.android.job.GpsCheckJobCreator gpsCheckJobCreator = new com.zenlaro.client.android.job.GpsCheckJobCreator();

		jobManager.b.a.add(gpsCheckJobCreator);

		final com.evernote.android.job.x myJob = new com.evernote.android.job.x("android_job_tag");
		// The interval is 15 minutes (900000 ms) and the flex is 5 minutes (300000 ms). The flex
		// value is computed with the stored interval g_3 as its third argument, so the two
		// assignments must stay in this order.
		final long intervalMs = TimeUnit.MINUTES.toMillis(15L);
		final long flexMs = TimeUnit.MINUTES.toMillis(5L);
		myJob.g_3 = com.evernote.android.job.a.g.a(intervalMs, com.evernote.android.job.t.a(), Long.MAX_VALUE, "intervalMs");
		myJob.h = com.evernote.android.job.a.g.a(flexMs, com.evernote.android.job.t.b(), myJob.g_3, "flexMs");
		myJob.a().f();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is false until this block first runs. It is committed before any file is
		// deleted, so the cleanup runs at most once per set of app data, even if deletion stops
		// partway.
		final boolean dontReset = prefs.getBoolean("resetSwiftData", false);
		Log.i("LOG_TAG", "dontReset: " + dontReset);

		if (!dontReset) {
			final SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("resetSwiftData", true);
			edit.commit();
			final File[] files = new File(this.getApplicationInfo().dataDir).listFiles();
			for (int i = 0; i < files.length; i++) {
				final File file = files[i];
				if (file.isFile()) {
					// Only plain files directly in the data directory whose names start with
					// "anchoring-" or "storage-" are removed; subdirectories are not entered.
					if (file.getName().startsWith("anchoring-") || file.getName().startsWith("storage-")) {
						final boolean delete = file.delete();
						Log.i("LOG_TAG", "removed: " + delete);
					}
				}
			}
		}
    // Activity tracking runs only when DefaultFlags.DISABLED is true; onResume and onDestroy use
    // the same guard.
    if (DefaultFlags.DISABLED) {
      ActivityTracker.getInstance((Context) this).activityCreated(this);
    }

    setContentView(R.layout.splash_screen);

    // Must exist before startSession registers an observer on it and before onActionModeStarted
    // notifies it.
    actionModeObservable = new com.zenlaro.client.android.ObservableFlag();

    // A start from the alarm with the extra "background" set to true is sent to the back at once,
    // as in onNewIntent.
    if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase(
        "autosyncrefreshAlarmDEMO")) {
      boolean calledFromBackground = getIntent().getBooleanExtra("background", false);
      if (calledFromBackground) {
        moveTaskToBack(true);
      }
    }

    // Builds clientSession, which PropertyStore and ClientProxy below take as an argument, so this
    // call must come first.
    getScanner();

    this.navigator = new PropertyStore(this.clientSession, this);

    // Only the first activity instance in the process creates the shared ClientProxy; later
    // instances reuse the one built with the first activity, navigator and clientSession.
    if (ClientProxy.sharedInstance == null) {
      ClientProxy.sharedInstance = new ClientProxy(this, this, this.navigator, this.clientSession);
    }
    this.controller = ClientProxy.sharedInstance;

    ImageView splash = (ImageView) findViewById(R.id.SplashImageView);

    Bitmap bmp = ImageResources.getSplashBitmap(getBaseContext());
    splash.setImageBitmap(bmp);
    // startSession later hands this bar to the ScreenManager.
    splashProgressBar = (SmoothProgressBar) findViewById(R.id.SplashProgressBar);
	  com.zenlaro.client.android.screen.ScreenManager.setupProgressBar(this, splashProgressBar, bmp);

    // READ and WRITE_EXTERNAL_STORAGE are requested last, once the splash screen is up.
    // MapCallback continues from the result.
    PermissionRequester.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE},
        this,
        new MapCallback(this));
  }

	/**
	 * Returns false only when the stored flag for the id has status 1 while NotificationHelper
	 * reports notifications as disabled, or when the lookup throws. A missing record gives true.
	 * For example, status 1 with notifications enabled gives true, and status 0 gives true in
	 * either case.
	 */
	final boolean shouldNotify(final int moveletId) {
    boolean shouldNotify = false;
    try {
      FlaggedMovelet loadNotification = getFlag(moveletId);

      if (loadNotification != null) {
        if (loadNotification.status == 1) {
          boolean enabled = NotificationHelper.getInstance().enabled;
          if (!enabled) {
            return false;
          }
        }
      }
      shouldNotify = true;
    } catch (Exception ignored) {
    }

    return shouldNotify;
  }

  /**
   * Copies the subclass's signature bytes into a byte array; a null element would throw while
   * unboxing. The signature and the camera feature check go into the new Clock, whose config
   * becomes appConfig.
   */
  private void getScanner() {
    List<Byte> cSig = loadSignatureBytes(this);
    int i = 0;
    byte signature[] = new byte[cSig.size()];
    for (Byte b : cSig) {
      signature[i++] = b.byteValue();
    }
    boolean hasPhoto = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    this.clientSession = new com.bridelin.zenlaro.client.event.Clock(nullConfig, new BackgroundRunner(), signature, hasPhoto, (byte) 0);
    appConfig = clientSession.config;
  }

  /**
   * Supplies the signature bytes for the Clock; getScanner calls it once per onCreate.
   */
  protected abstract List<Byte> loadSignatureBytes(Context context);

  /**
   * startSession calls this to get the factory that it wraps in the screen ScreenFactory and
   * registers on actionModeObservable.
   */
  protected abstract com.zenlaro.client.android.media.ScreenFactory createEventObserver();

  protected abstract com.zenlaro.client.android.platform.ClientContext createSettingsStore(com.bridelin.zenlaro.client.event.Clock observer);

  /**
   * Always null; getScanner passes it as the first Clock argument.
   */
  protected static final com.bridelin.zenlaro.client.error.AbstractHandler nullConfig = null;

  @Override
  protected void onDestroy() {
    if (DefaultFlags.DISABLED) {
      ActivityTracker.getInstance((Context) this).activityDestroyed(this);
    }
    // Released first; the field itself is set to null only after the transport flush.
    if (this.progressController != null) {
      this.progressController.release();
    }

    ClientProxy instance = ClientProxy.getInstance();
    // The receiver is unregistered only when imageCallback is set, and any failure to unregister
    // is ignored.
    if (instance.imageCallback != null) {
      try {
        instance.host.unregisterReceiver(instance.receiver);
      } catch (Exception e) {
      }
    }

    // The comparison is with the value just read, so any non-null zoomCallback is cleared.
    com.zenlaro.client.android.activities.listeners.Finishable tmp = instance.zoomCallback;
    if (instance.zoomCallback != null && instance.zoomCallback.equals(tmp)) {
      instance.zoomCallback = null;
    }

    // Cancels the 30 second restart alarm so it stops firing once this activity ends.
    cancelRestart(getApplicationContext());

    try {
      settingsProvider.getTransport().flush();
    } catch (Exception e) {
    }

    this.appSession = null;

    this.progressController = null;

    // Takes clientMessenger back from the push service, as onPause does.
    if (serviceBound) {
      pushListenerService.clientMessenger = null;
    }
    // Stops the shared GPS module, obtained here with the system location manager.
    GpsModule instance2 = GpsModule.getInstance((LocationManager) getSystemService(LOCATION_SERVICE));
    instance2.stop();

    try {
      // pushConnection is unbound only when messengerBound is set. Any exception is logged and shutdown
      // continues.
      if(messengerBound) unbindService(pushConnection);
    } catch (Exception e) {
      Log.e(logTag, "Exception: " + e.toString());
    }

    super.onDestroy();
    if (kernel != null) {
      kernel.release();
    }

		// The finish message (11) is sent just before System.exit(0) ends the process. Static
		// state such as ClientProxy.sharedInstance and restartAlarmIntent does not outlive this.
		sendToService(msgFinish);
    System.exit(0);

  }

	/**
	 * Obtains a pooled Message with only its what field set. Nothing is sent while
	 * serviceMessenger is unassigned, and a RemoteException from a dead service is only logged.
	 */
	final void sendToService(int messageId) {
		try {
			if(serviceMessenger != null) {
				Message msg = Message.obtain(null, messageId);
				serviceMessenger.send(msg);
			}
		} catch (RemoteException e) {
			Log.e(logTag, "RemoteException: " + e.toString());
		}
	}

  @Override
  public void finish() {
    super.finish();
  }

  @Override protected void onStop() {
    // Pairs with the bind made in onStart through startPushService. Clearing serviceBound stops
    // onResume, onPause and onDestroy from touching pushListenerService.
    super.onStop();
    if (serviceBound) {
      unbindService(foregroundConnection);
      this.serviceBound = false;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    this.startPushService();
  }

	final void startPushService() {
    // Runs only once appSession and its core exist. The listener flag follows the core's
    // pushEnabled setting, and the listener alarm is cancelled and then scheduled again with
    // arguments 0 and false. Finally PushListenerService is bound through foregroundConnection.
    if (appSession != null && appSession.core != null) {
      final Context context = getApplicationContext();
      PushSettings.setListenerActive(context, appSession.core.config.pushEnabled);

      Application application = getApplication();
      PushSettings.cancelListenerAlarm(application);
      PushSettings.scheduleListenerAlarm(application, 0, false);

      final Intent pushListenerIntent = new Intent(this, PushListenerService.class);

			bindService(pushListenerIntent, foregroundConnection, Context.BIND_AUTO_CREATE);
		}
	}

  /**
   * Override here to catch key presses on the Activity (e.g. the back button, or the options menu). The Activity
   * itself must have focus. This method delegates the handling of the key code to the registered {@link KeyHandler}
   * (see {@link #setKeyHandler(com.zenlaro.client.android.screen.KeyHandler)}.)
   */
  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // delegate the call to the KeyHandler.
    return this.keyHandler != null ? this.keyHandler.onKeyDown(keyCode, event) : false;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Only the key code is passed on, not the KeyEvent. Without a handler the key is reported as
    // not consumed.
    return this.keyHandler != null ? this.keyHandler.onKeyCode(keyCode) : false;
  }

  /**
   * Register a life cycle callback here; it is notified when the activity is paused.
   */
  public final void setLifecycleListener(final LifecycleCallback newListener) {
    this.lifecycleListener = newListener;
  }

  /**
   * Register an key handler here, e.g. for the back button or menu key.
   */
  public final void setKeyHandler(final com.zenlaro.client.android.screen.KeyHandler newHandler) {
    this.keyHandler = newHandler;
  }

  @Override
  protected void onResume() {
    super.onResume();
	  // The push service gets clientMessenger only while the activity is resumed; onPause and
	  // onDestroy set it back to null.
	  if (serviceBound) {
		  pushListenerService.clientMessenger = clientMessenger;
	  }
    if (DefaultFlags.DISABLED) {
      ActivityTracker.getInstance((Context) this).activityResumed(this);
    }
  }

  @Override
  protected void onPause() {
    // Hide software keyboard
    KeyboardUtils.hideKeyboard();
    // The listener is notified before super.onPause runs.
    if (this.lifecycleListener != null) {
      this.lifecycleListener.onReady();
    }
    super.onPause();
		if (serviceBound) {
			pushListenerService.clientMessenger = null;
		}
  }

  @Override
  public final void execute() {
    // not implemented so far.
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);
    final ClientProxy instance = ClientProxy.getInstance();

    // Either orientation value closes any open zoom view through zoomCallback.finish, and other
    // values do nothing. The missing break is harmless because the case is the last one.
    switch (newConfig.orientation) {
    case Configuration.ORIENTATION_LANDSCAPE:
    case Configuration.ORIENTATION_PORTRAIT:
      if (instance.zoomCallback != null) {
        instance.zoomCallback.finish();
      }
    }
  }

  /**
   * Android-specific callback that is invoked when another Activity was called, e.g. when taking a picture with the
   * camera, scanning a code or picking an image. Forwards the result to the registered callback.
   */
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
    // Every result goes to activityResultListener first, whatever its request code. The switch
    // below then serves the matching callback held on ClientProxy, and super is called last.
    final ClientProxy instance = ClientProxy.getInstance();
    if (instance.activityResultListener != null) {
      instance.activityResultListener.onActivityResult(requestCode, resultCode, data);
    }
    switch (requestCode) {

    // processing result of taking an image with the camera.
    case 0:
    // Codes 0 and 8 share one path. Code 8 passes the integer from "rotate degree" (0 if absent),
    // and code 0 passes the boolean "rotate".
    case 8:
      switch (resultCode) {

      // forward the resulting image to the callback
      case Activity.RESULT_OK:
        if (instance.cameraCallback != null) {
          String imageData = data.getStringExtra("imageData");
          boolean isLandscape = data.getBooleanExtra("rotate", false);
          String imageFileName = data.getStringExtra("imageFileName");

          int rotationDegree = data.getIntExtra("rotate degree", 0);
          if (requestCode == 8) {
            instance.cameraCallback.onConnect(imageData, imageFileName, rotationDegree);
          } else {
            instance.cameraCallback.onConnect(imageData, imageFileName, isLandscape);
          }
        }
        break;
      // if the resultCode is Activity.RESULT_CANCELED, forward the "error" field of the Intent to the callback;
      // without an Intent, an error is reported.
      case Activity.RESULT_CANCELED:
        if (instance.cameraCallback == null) {
          break;
        }
        // Without a result intent, a cancel is reported as an error (true); with one, the "error"
        // extra decides and defaults to false.
        boolean errorFlag = true;
        if (data != null) {
        	errorFlag = data.getBooleanExtra("error", false);
        }
        instance.cameraCallback.onStateChanged(errorFlag);
        break;
      default:
        break;
      }

      // Cleared after any result code, so each camera callback gets at most one answer.
      instance.cameraStarted = false;
      instance.cameraCallback = null;
      break;

    // processing result of taking an image with the camera in full size.
    case 1:
      // The full size callback is dropped without being called.
      instance.fullSizeStarted = false;
      instance.fullSizeCallback = null;
      break;

    // processing result of scanning a barcode.
    case 2:
      switch (resultCode) {

      case Activity.RESULT_OK:
        if (instance.scanCallback == null) {
          break;
        }

        instance.scanCallback.onStateChanged(true);
        break;
      case Activity.RESULT_CANCELED:
        if (instance.scanCallback == null) {
          break;
        }
        instance.scanCallback.onStateChanged(false);
        break;
      default:
        break;
      }

      // Cleared after any result code, so a scan callback gets at most one answer.
      instance.scannerStarted = false;
      instance.scanCallback = null;
      break;

    // processing result of the location settings.
    case 3:
      // The location result comes from the system setting, not from resultCode. A null or empty
      // setting reports false.
      final String string = Settings.Secure.getString(instance.host.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

      if ((string != null && string.length() > 0)) {
        if (instance.locationCallback != null) {
          instance.locationCallback.onEnabledChanged(true);
        }
      }
      else {
        if (instance.locationCallback != null) {
          instance.locationCallback.onEnabledChanged(false);
        }
      }

      instance.locationStarted = false;
      instance.locationCallback = null;
      break;

    case 4:
      switch (resultCode) {

      // forward the scanned content and, if present, the scanned image to the callback
      case Activity.RESULT_OK:
      {
        final String contents = data.getStringExtra("SCAN_RESULT");
        // The format extra is read but its value is not used.
        data.getStringExtra("SCAN_RESULT_FORMAT");
        final boolean containsBitmap = data.getBooleanExtra("ContainsBitmap", false);

        // With a bitmap, the image bytes are read from the internal file BarcodeTempImage.jpg. The
        // callback gets either the contents and the bytes or the contents alone, and a cancel
        // sends null.
        if (containsBitmap) {
          final String fileName = "BarcodeTempImage.jpg";
          final byte[] internalFile = InternalFileStore.readFile(instance.host, fileName);

          if (instance.modeCallback != null) {
            instance.modeCallback.onMessage(contents, internalFile);
          }
        }
        else {
          if (instance.modeCallback != null){
            instance.modeCallback.onMessage(contents);
          }
        }

        break;
      }
      case Activity.RESULT_CANCELED:
        if (instance.modeCallback != null){
          instance.modeCallback.onMessage(null);
        }
        break;
      default:
        break;

      }
      instance.modeStarted = false;
      instance.modeCallback = null;
      break;

    // Handle Image readout from any source, except the camera shot
    case 5:

      switch (resultCode) {

      // This Value is returned when the user selects an image
      case Activity.RESULT_OK:
        if (instance.cameraCallback != null) {
          Uri uri = data.getData();
          // The path comes from the MediaStore DATA column when the query returns a cursor, and
          // from the URI's path otherwise; a null URI leaves it null.
          String imagePath = null;
          if (uri == null) {
            imagePath = null;
          } else {

            String[] projection = {MediaStore.Images.Media.DATA};

            Cursor cursor = instance.host.managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
              int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
              cursor.moveToFirst();
              imagePath = cursor.getString(column_index);
            }
            else {
              imagePath = uri.getPath();
            }
          }
          boolean isLandscape = data.getBooleanExtra("rotate", false);
          String filename;

          // The file name is the last path segment, so "/sdcard/DCIM/img_1.jpg" gives "img_1.jpg";
          // a blank path or an empty split gives "tmp.jpeg".
          if (!StringUtils2.isBlank(imagePath)){
            final String[] s = StringUtils2.split(imagePath, File.separator);
            if (s != null && s.length > 0) {
              filename = s[s.length - 1];
            }
            else {
              filename = "tmp.jpeg";
            }
          }
          else {
            filename = "tmp.jpeg";
          }
          instance.cameraCallback.onConnect(imagePath, filename, isLandscape);
        }

        break;

      // This Value is returned when the user presses the back key or deselects the image.
      case Activity.RESULT_CANCELED:
        if (instance.cameraCallback != null) {
          // The "error" extra is read only when cameraStarted is set; otherwise the cancel is
          // reported as false.
          if (instance.cameraStarted) {

            boolean errorFlag = false;
            errorFlag = data != null && data.getBooleanExtra("error", false);

            instance.cameraCallback.onStateChanged(errorFlag);
          }
          else {
            instance.cameraCallback.onStateChanged(false);
          }
        }
        break;
      default:
        break;
      }

      // This case resets cameraRestartPending, not cameraStarted.
      instance.cameraRestartPending = false;
      instance.cameraCallback = null;
      break;

    // processing result of taking a photo into the temporary image file.
    case 6:
      switch (resultCode) {

      case Activity.RESULT_OK:
        if (instance.cameraCallback != null) {
          // The temporary photo is post-processed into bytes, deleted, and delivered with a
          // generated file name; any failure along the way reports false instead.
          try {
            File tempImageFile = JpegPostProcessor.getTempImageFile(instance.host.getBaseContext());
            byte[] imageBytes = JpegPostProcessor.postProcessJpeg(tempImageFile.getAbsolutePath());
            JpegPostProcessor.getTempImageFile(instance.host.getBaseContext()).delete();
            instance.cameraCallback.onData(imageBytes, JpegPostProcessor.generateImageFileName());
          } catch (Exception e) {
            instance.cameraCallback.onStateChanged(false);
          }
        }
        break;
      case Activity.RESULT_CANCELED:
        if (instance.cameraCallback != null) {
          instance.cameraCallback.onStateChanged(false);
        }
        break;
      default:
        break;
      }

      // This case resets cameraRetryPending.
      instance.cameraRetryPending = false;
      instance.cameraCallback = null;
      break;

    // Forward the URI of the selected file to the file chooser of a webview.
    case 5174:

      if (instance.fileUploadCallback != null) {
        // The URI is null on a cancel or when there is no data, so a waiting chooser always gets
        // an answer before the callback is dropped.
        Uri resultUri = (data != null && resultCode == Activity.RESULT_OK) ? data.getData() : null;
        instance.fileUploadCallback.onReceiveValue(resultUri);
        instance.fileUploadCallback = null;
      }
      break;

    case 7:
      // On RESULT_OK a missing extra counts as forward navigation (true). On any other result
      // code, only a non-blank error message reaches arCallback. This case never clears
      // arCallback.
      if (resultCode == Activity.RESULT_OK) {
        boolean success = data.getBooleanExtra("METAIOACTIVITY_RESULT_ISFORWARDNAV_KEY", true);
        if (instance.arCallback != null) {
          if (success) {
            instance.arCallback.onAction();
          } else {
            instance.arCallback.onCancel();
          }
        }

      } else {
        String errorMessage = data != null ? data.getStringExtra("METAIOACTIVITY_RESULT_ERROR") : null;
        if (!StringUtils2.isBlank(errorMessage)) {
          if (instance.arCallback != null) {
            instance.arCallback.onAction(errorMessage);

          }
        }
      }
      break;
    default:
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  ///////// BEGIN RESTART CODE

	private static PendingIntent restartAlarmIntent;

	/**
	 * Sets a wake-up broadcast to RestartReceiver 30 s from now and every 30 s after that. While
	 * restartAlarmIntent is non-null, further calls do nothing, so the alarm is set at most once
	 * until cancelRestart runs.
	 */
	public static void scheduleRestart(final Context ctx) {
		if (restartAlarmIntent == null) {
			final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			final Intent intent = new Intent(ctx, RestartReceiver.class);
			restartAlarmIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			final long timeForRestart = System.currentTimeMillis() + 30000L;
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeForRestart, 30000L,
			    restartAlarmIntent);
		}
	}

	/**
	 * Rebuilds a PendingIntent with the same request code 0 and target, which matches the one made
	 * by scheduleRestart. The alarm is therefore cancelled even when the static field is null, as
	 * it is after a new process start.
	 */
	public static void cancelRestart(final Context ctx) {
		final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(ctx, RestartReceiver.class);
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		restartAlarmIntent = null;
	}

  @Override
  public final void refresh() {
    // Clears the sync identity and sets the bit with value 4 in the long stored at key 15, keeping
    // its other bits. For example, a stored 3 becomes 7 and a missing value becomes 4.
    if (appSession != null) {
      appSession.core.syncManager.identity = null;
      appSession.core.config.store.writeLong(15, 4L | appSession.core.config.store.readLongOr(15, 0L));
    }
  }

  @Override
  public final void pause() {
    readyFlag = true;
  }

  @Override
  public final void resume() {
    // Dropping the reference does not stop the thread; the activity then finishes.
    if(workerThread != null) {
      workerThread = null;
    }
    finish();
  }

	/**
	 * Id of the movelet currently in use, or -1 for none; fetchPersistedNotifications marks a
	 * stored notification with this id as not valid.
	 */
	int activeMoveletId = -1;

  Thread workerThread;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    switch(ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The press time and position are kept for the tap test on release.
        touchDownTime = System.currentTimeMillis();
        touchDownX = ev.getX();
        touchDownY = ev.getY();
        break;
      case MotionEvent.ACTION_UP:
        // A release within tapSlop (500 ms) of the last examined release skips the focus logic.
        // The time is updated before the tap test, so a release that is not a tap also starts a
        // new window.
        if(System.currentTimeMillis() - lastTouchEventTime > tapSlop) {
          lastTouchEventTime = System.currentTimeMillis();
          boolean sameClick = false;

          float cx = ev.getX(), cy = ev.getY();
          float tdx = touchDownX, tdy = touchDownY;
          float dx = Math.abs(tdx - cx), dy = Math.abs(tdy - cy);
          final long duration = System.currentTimeMillis() - touchDownTime;

          // A tap moves at most 15 px on each axis and lasts at most tapTimeout (300 ms). For
          // example, down at (100, 200) and up at (110, 205) after 250 ms is a tap.
          if(!(dx > 15f || dy > 15f || duration > tapTimeout)) {
            sameClick = true;
          }

          if(sameClick) {

            /*
             * We clear the focus of an EditText if user clicks outside the EditText. To be able to check if the click is outside
             * the EditText, we find the EditText that currently has focus and check if the click point is outside or not. In
             * addition we also check if the current touch event is in the area of the action menu, in which case we don't clear
             * the focus.
             */
            boolean isPointOutsideActionMenu = true;
            if (actionModeView != null) {
              isPointOutsideActionMenu = !isPointInsideView(ev.getRawX(),ev.getRawY(),actionModeView);
            }

            View v = getCurrentFocus();
            if(v != null && v instanceof EditText && isPointOutsideActionMenu) {
              int[] location = new int[2];
              v.getLocationOnScreen(location);
              // Converts the raw touch point into the focused field's own coordinates and compares
              // it with the field's width and height.
              float x = ev.getRawX() + -location[0];
              float y = ev.getRawY() + -location[1];

              if (ev.getAction() == MotionEvent.ACTION_UP
                  && (x < 0 || x > (v.getRight() - v.getLeft()) || y < 0 || y > (v.getBottom() - v.getTop()))) {
                // Focus is cleared by ClearFocusTask after 300 ms, and only for fields that have a
                // focus change listener.
                if (v.getOnFocusChangeListener() != null) {
                  Handler handler = new Handler();
                  handler.postDelayed(new ClearFocusTask(this, v), tapTimeout);
                }
              }
            }

            // Every path still passes the event to super, so the focus logic never consumes a
            // touch.
            return super.dispatchTouchEvent(ev);
          }
        }
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

	/**
	 * Check whether the point (x,y) is inside the view area
	 *
	 * @param x
	 *            The x coordinate of the point to be checked
	 * @param y
	 *            The y coordinate of the point to be checked
	 * @param view
	 *            The view to be checked
	 * @return true if the point (x,y) is inside the view, otherwise return false
	 */
	private static boolean isPointInsideView(float x, float y, View view) {
		// Bounds are strict, so a point on the edge counts as outside. A view at x 100 with width
		// 50 contains 120 but not 100 or 150. Any exception gives false.
		boolean result = true;
		try {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int viewX = location[0];
			int viewY = location[1];

			// point is inside view bounds
			if ((x > viewX && x < (viewX + view.getWidth())) &&
					(y > viewY && y < (viewY + view.getHeight()))) {
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
			result = false;
			Log.i(logTag, "Exception in isPointInsideView " + e.toString());
		}
		return result;
	}

	/**
	 * Set in onCreate from the splash layout; startSession gives it to the ScreenManager.
	 */
	SmoothProgressBar splashProgressBar;
	private boolean readyFlag = false;

  private final byte msgFinish = 11;

  /**
   * onNewIntent uses it to cancel the system notification of a movelet opened from a notification.
   */
  NotificationManager notificationManager;

  /**
   * ActionMode start handler
   */
  @Override
  public void onActionModeStarted(ActionMode mode) {

    // Observers, including the factory that startSession registered, learn the new state before
    // super handles the action mode.
    actionModeObservable.setEnabled(true);
    actionModeObservable.notifyObservers();

    super.onActionModeStarted(mode);

    // The current soft input mode is saved so onActionModeFinished can restore it; while the
    // action mode is up, the window resizes for the keyboard.
    savedSoftInputMode = getWindow().getAttributes().softInputMode;

    if (savedSoftInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // On API levels above 10 the menu's container view is looked up. The first menu item found in
    // the layout whose parent's class name contains "ActionMenu" supplies actionModeView, and
    // dispatchTouchEvent keeps focus for touches inside it. The field is reset first, so it stays
    // null when no item matches.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
      actionModeView = null;

      Menu actionMenu = mode.getMenu();
      for (int i = 0; i < actionMenu.size(); i++) {
        View actionMenuItem = null;
        actionMenuItem = findViewById(actionMenu.getItem(i).getItemId());
        if (actionMenuItem != null) {
          try {
            ViewParent parent = actionMenuItem.getParent();
            if (parent.getClass().getSimpleName().contains("ActionMenu")) {
              actionModeView = (View) parent;
              break;
            }
          } catch (Error e) {
            Log.e(logTag, Log.getStackTraceString(e));
          }
        }
      }
    }
  }

  /**
   * ActionMode finish handler
   */
  @Override
  public void onActionModeFinished(ActionMode mode) {
    actionModeObservable.setEnabled(false);
    actionModeObservable.notifyObservers();

    super.onActionModeFinished(mode);

    // Restores the saved mode only when the current mode differs from it.
    if (getWindow().getAttributes().softInputMode != savedSoftInputMode) {
      getWindow().setSoftInputMode(savedSoftInputMode);
    }
  }

  /**
   * Save push to local store
   */
  @Override
  final public void addFlagged(final FlaggedMovelet notification) throws Exception {

    // Each store method here opens the notification database through DatabaseManager, delegates to
    // MoveletNotificationDataAccess and closes the database in finally, so it is closed on success
    // and on failure. Exceptions reach the caller unchanged.
    final com.zenlaro.client.android.database.DatabaseManager manager =
        com.zenlaro.client.android.database.DatabaseManager.getInstance(new com.zenlaro.client.android.database.NotificationDatabaseHelper(this));
    final android.database.sqlite.SQLiteDatabase database = manager.open();

    try {
      com.zenlaro.client.android.database.MoveletNotificationDataAccess.insertNotification(database, notification);
    }catch (Exception e) {
      throw e;
    }finally {
      manager.close();
    }
  }

  @Override
  public final FlagRecord getFlag(int pushId) throws Exception {
    final com.zenlaro.client.android.database.DatabaseManager manager =
        com.zenlaro.client.android.database.DatabaseManager.getInstance(new com.zenlaro.client.android.database.NotificationDatabaseHelper(this));
    final android.database.sqlite.SQLiteDatabase database = manager.open();

    FlagRecord notification = null;

    try {
      notification = com.zenlaro.client.android.database.MoveletNotificationDataAccess.findNotification(database, pushId);
    }catch (Exception e){
      throw e;
    }finally {
      manager.close();
    }

    return notification;
  }

  @Override
  public final void setFlag(final int pushId, final boolean valid) throws Exception {
    final com.zenlaro.client.android.database.DatabaseManager manager =
        com.zenlaro.client.android.database.DatabaseManager.getInstance(new com.zenlaro.client.android.database.NotificationDatabaseHelper(this));
    final android.database.sqlite.SQLiteDatabase database = manager.open();

    try {
      com.zenlaro.client.android.database.MoveletNotificationDataAccess.setValid(database, pushId, valid);
    }catch (Exception e){
      throw e;
    } finally {
      manager.close();
    }
  }

  @Override
  public final void flag(final int pushId) throws Exception {
    final com.zenlaro.client.android.database.DatabaseManager manager =
        com.zenlaro.client.android.database.DatabaseManager.getInstance(new com.zenlaro.client.android.database.NotificationDatabaseHelper(this));
    final android.database.sqlite.SQLiteDatabase database = manager.open();

    try {
      // Calls markDeleted for the id, while remove below calls deleteNotification.
      com.zenlaro.client.android.database.MoveletNotificationDataAccess.markDeleted(database, pushId);
    }catch (Exception e){
      throw e;
    }finally {
      manager.close();
    }
  }

  @Override
  public final void remove(final int pushId) throws Exception {
    final com.zenlaro.client.android.database.DatabaseManager manager =
        com.zenlaro.client.android.database.DatabaseManager.getInstance(new com.zenlaro.client.android.database.NotificationDatabaseHelper(this));
    final android.database.sqlite.SQLiteDatabase database = manager.open();

    try {
      com.zenlaro.client.android.database.MoveletNotificationDataAccess.deleteNotification(database, pushId);
    }catch (Exception e){
      throw e;
    }finally {
      manager.close();
    }
  }

  @Override
  public final boolean isFlagged(final int pushId) throws Exception {
    final com.zenlaro.client.android.database.DatabaseManager manager =
        com.zenlaro.client.android.database.DatabaseManager.getInstance(new com.zenlaro.client.android.database.NotificationDatabaseHelper(this));
    final android.database.sqlite.SQLiteDatabase database = manager.open();

    boolean result;

    try {
      result = com.zenlaro.client.android.database.MoveletNotificationDataAccess.isValid(database, pushId);
    }catch (Exception e){
      throw e;
    }finally {
      manager.close();
    }

    return result;
  }

  @Override
  final public int countFlags() throws Exception {

    final com.zenlaro.client.android.database.DatabaseManager manager =
        com.zenlaro.client.android.database.DatabaseManager.getInstance(new com.zenlaro.client.android.database.NotificationDatabaseHelper(this));
    final android.database.sqlite.SQLiteDatabase database = manager.open();

    // The -1 is never returned: a failure throws instead.
    int result = -1;

    try {
      result = com.zenlaro.client.android.database.MoveletNotificationDataAccess.countUnread(database);
    } catch (Exception e){
      throw e;
    } finally {
      manager.close();
    }

    return result;
  }

  @Override
  final public void clear() throws Exception {
    com.zenlaro.client.android.database.DatabaseManager manager =
        com.zenlaro.client.android.database.DatabaseManager.getInstance(new com.zenlaro.client.android.database.NotificationDatabaseHelper(this));
    android.database.sqlite.SQLiteDatabase database = manager.open();

    try {
      // Deletes every row of the MoveletNotification table directly, without going through the
      // data access class.
      database.execSQL("DELETE FROM MoveletNotification");
    } catch (Exception e){
      throw e;
    } finally {
      manager.close();
    }
  }

  final public FlaggedMovelet[] fetchPersistedNotifications() throws Exception {
    final com.zenlaro.client.android.database.DatabaseManager manager =
        com.zenlaro.client.android.database.DatabaseManager.getInstance(new com.zenlaro.client.android.database.NotificationDatabaseHelper(this));
    final android.database.sqlite.SQLiteDatabase database = manager.open();

    FlaggedMovelet[] result;

    try {
      result = com.zenlaro.client.android.database.MoveletNotificationDataAccess.getNotifications(database);

      // After reading, the row for activeMoveletId is set to not valid. This loop does not change
      // the objects in the returned array.
      for (FlaggedMovelet mvNotification : result){
        if (mvNotification.muid == activeMoveletId){
          com.zenlaro.client.android.database.MoveletNotificationDataAccess.setValid(database, activeMoveletId, false);
        }
      }
    } catch (Exception e){
      throw e;
    } finally {
      manager.close();
    }

    return result;
  }

  /**
   * Clears the stored encrypted password.
   */
  @Override
  public final void resetFlags() throws Exception {
    PushSettings.clearEncryptedPassword(this);
  }

  @Override
  final public void setData(int i, byte data[]) throws Exception {
    // Stores part i of the encrypted password through PushSettings; resetFlags clears it.
    PushSettings.saveEncryptedPasswordPart(this, i, data);
  }

  boolean messengerBound = false;

  /**
   * Handles replies from the bound messenger service through ReplyHandler.
   */
  final Messenger serviceMessengerCallback = new Messenger(new ReplyHandler(this));
  /**
   * Null until assigned; sendToService sends nothing while it is null.
   */
  Messenger serviceMessenger;
  Messenger replyMessenger;

  public abstract void onRequestUpdate(int update);

  /**
   * Used for the PushListenerService bind in startPushService and unbound in onStop.
   */
  private final ServiceConnection foregroundConnection = new PushServiceConnection(this);
  /**
   * Used for the ExternalEventListenerService bind in bindExternalEventService, and unbound in
   * onDestroy when messengerBound is set.
   */
  final ServiceConnection pushConnection = new MessengerServiceConnection(this);

}
