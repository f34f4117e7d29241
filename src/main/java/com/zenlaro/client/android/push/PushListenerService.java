/*
 * Keeps a UDP push channel open and turns pushed movelet notifications into stored records and
 * user notifications. startListening binds a random local port and runs a ListenerTask on it. Each
 * start command may replay stored notifications after boot, then sends an encrypted poll through
 * SendTask from that same socket. Datagrams come back through handleReceivedData, decoded with the
 * secret cached by the last poll. Each movelet is recorded through the locked FlagStore methods,
 * then shown as a notification or sent to a bound client's Messenger.
 */
package com.zenlaro.client.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.bridelin.crypto.cipher.BlockCipher;
import com.bridelin.crypto.keystream.SeedKeystream;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.crypto.mode.OfbMode;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.sync.PushService;
import com.bridelin.zenlaro.client.b.c.listing.MenuEntry;
import com.bridelin.zenlaro.client.context.store.FlagStore;
import com.bridelin.zenlaro.client.model.FlaggedMovelet;
import com.bridelin.zenlaro.client.d.d.a.records.FlagRecord;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.zenlaro.client.android.connect.ConnectionContext;
import com.zenlaro.client.android.platform.DeflateCompression;
import com.zenlaro.client.android.database.DatabaseManager;
import com.zenlaro.client.android.database.MoveletNotificationDataAccess;
import com.zenlaro.client.android.database.NotificationDatabaseHelper;
import com.zenlaro.client.android.screen.ScreenManager;
import com.zenlaro.client.android.ui.notification.NotificationHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramSocket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

/**
 * This service listens for UDP push datagrams, polls the push host read from the preferences,
 * stores the received movelet notifications and either shows a notification or forwards them
 * to a bound client.
 */
public class PushListenerService extends Service implements FlagStore {

    /**
     * Static, so it is shared by every instance and thread; holds ids whose notification is
     * currently active. The cast in remove picks removal by value instead of by index.
     */
    public static ArrayList<Integer> activeMoveletIds = new ArrayList<Integer>();
    private final IBinder binder = new PushBinder(this);
    private DatagramSocket socket;
    private boolean listening;
    private ListenerTask listenerTask;
    // Messenger of the bound client, if any.
    public Messenger clientMessenger;
    // Whether the listener loop keeps receiving datagrams.
    boolean active = false;

    private NotificationManager notificationManager;

    /**
     * Key derived from cachedSecret; both are replaced together, so derivation runs only on first
     * use or when the stored secret changes.
     */
    private byte[] cachedKey = null;

    private SQLiteDatabase database;
    private DatabaseManager databaseHolder;
    /**
     * Guards every use of database and of the password-part settings, which the listener thread
     * and the main thread both reach.
     */
    private Object lock = new Object();

    /**
     * Starts at -1 and is also the secret handleReceivedData decodes with, so datagrams arriving
     * before any poll has been built are parsed with -1.
     */
    private long cachedSecret = -1;

    @Override
    public IBinder onBind(final Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.active = false;
        this.listening = false;
        if (PushSettings.isListenerActive(this)) {
            startListening();
        } else {
            this.active = false;
        }

        // The database stays open for the service's lifetime and is closed through the same
        // DatabaseManager in onDestroy.
        final NotificationDatabaseHelper helper = new NotificationDatabaseHelper(getApplicationContext());
        this.databaseHolder = DatabaseManager.getInstance(helper);
        this.database = this.databaseHolder.open();
    }

    @Override
    public void onDestroy() {
        try {
            // Clearing active first lets the listener loop end at its next check; cancel only
            // interrupts the task.
            this.active = false;
            if (this.listenerTask != null && !this.listenerTask.isCancelled()) {
                this.listenerTask.cancel(true);
            }
        } catch (final Exception e) {
            // Do nothing
        } finally {
            // Runs even if cancelling throws, so the database is always released.
            this.databaseHolder.close();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        new StringBuilder().append("onStartCommand Thread active: ").append(this.active).toString();
        handleCommand(intent);
        // START_STICKY lets the system restart the service after it is killed and call
        // onStartCommand again with a null intent, which handleCommand accepts.
        return START_STICKY;
    }

    private void handleCommand(final Intent intent) {

        // Replay runs only when the start intent carries BOOT_COMPLETED_FLAG. In a new process
        // activeMoveletIds starts empty, so each stored movelet found again by getFlag and still
        // valid is notified again. A failure in loading the list skips the whole replay.
        if (intent != null && intent.getBooleanExtra("BOOT_COMPLETED_FLAG", false)) {
            intent.putExtra("BOOT_COMPLETED_FLAG", false);

            try {
                final FlaggedMovelet[] pendingMovelets = loadPendingMovelets();
                for (final FlaggedMovelet pendingNotification : pendingMovelets) {
                    handleMovelet(pendingNotification, getApplicationContext());
                }
            } catch (final Exception e) {
                // do nothing
            }
        }

        // The setting is checked on every command, so turning it off takes effect at the next
        // start, which clears active and closes the socket.
        if (PushSettings.isListenerActive(this)) {
            if (!this.listening) {
                startListening();
            }

            final String pushHostAddress = getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getString(
                    "pushHostAddress", null);

            if (pushHostAddress != null) {
                final long userId = PushSettings.getUserId(this);
                // A poll is sent only for a stored push host and a positive user id; otherwise the
                // command only makes sure listening runs.
                if (userId > 0) {
                    try {

                        // The poll goes out from the listening socket, so a reply sent back to the
                        // poll's source port reaches the ListenerTask.
                        final SendTask sendTask = new SendTask(this, this.socket);

                        final ByteArrayOutputStream packetOutputStream = new ByteArrayOutputStream();
                        // Outer layout: command byte, user id as varlong, the IV bytes, the
                        // ciphertext and the end byte, each written through Serializer in that
                        // order.
                        final DataOutputStream packetDataOutputStream = new DataOutputStream(packetOutputStream);

                        // write poll command
                        Serializer.writeUnsignedByte(15, packetDataOutputStream);

                        // write userId
                        Serializer.writeVarLong(userId, packetDataOutputStream);

                        final ByteArrayOutputStream unencryptedOutputStream = new ByteArrayOutputStream();
                        // Only this inner block is encrypted: install id, device id, the current
                        // time in milliseconds and a string field; missing preferences default to
                        // 0.
                        final DataOutputStream unencryptedDataOutputStream = new DataOutputStream(
                                unencryptedOutputStream);

                        final int installId = getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getInt(
                                "installId", 0);

                        final int deviceId = getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getInt(
                                "deviceId", 0);

                        final long currentTime = System.currentTimeMillis();
                        new StringBuilder().append("Sending installId: ").append(installId).append(" deviceId:")
                                .append(deviceId).append(" currentTime: ").append(currentTime).toString();

                        Serializer.writeVarInt(installId, unencryptedDataOutputStream);
                        Serializer.writeVarInt(deviceId, unencryptedDataOutputStream);
                        Serializer.writeVarLong(currentTime, unencryptedDataOutputStream);
                        Serializer.writeString("", unencryptedDataOutputStream);

                        final byte[] initializationVectorBytes = new byte[4];
                        // A fresh random IV for every poll, written unencrypted ahead of the
                        // ciphertext.
                        new SecureRandom().nextBytes(initializationVectorBytes);
                        Serializer.writeBytes(initializationVectorBytes, packetDataOutputStream);

                        final byte[] payload = unencryptedOutputStream.toByteArray();


                        final BlockCipher blockCipher = new BlockCipher();


                        long secret = getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getLong("secret", 0);
                        // A secret that differs from the cached one replaces both cachedSecret and
                        // cachedKey, and incoming datagrams are then decoded with the new secret.
                        if (this.cachedKey == null || this.cachedSecret != secret) {
                            this.cachedSecret = secret;
                            this.cachedKey = SeedKeystream.deriveBytes(this.cachedSecret);
                        }

                        final OfbMode cipherMode = new OfbMode(blockCipher, this.cachedKey);

                        final byte[] ciphertext = cipherMode.apply(payload, initializationVectorBytes);

                        Serializer.writeBytes(ciphertext, packetDataOutputStream);
                        // end of poll
                        Serializer.writeUnsignedByte(255, packetDataOutputStream);

                        // The destination port is fixed inside UdpPacket; only the host comes from
                        // the preferences.
                        final UdpPacket updPacket = new UdpPacket(this, pushHostAddress, packetOutputStream.toByteArray());

                        // From Honeycomb on, execute would queue this task on the serial executor
                        // behind the ListenerTask, which does not finish while active, so the
                        // thread pool is used to send at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updPacket);
                        } else {
                            sendTask.execute(updPacket);
                        }
                    } catch (final Exception e) {
                        // Any failure while building or queueing the poll is logged with its stack
                        // trace, and the command still returns normally.
                        final StringWriter sw = new StringWriter();
                        final PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        Log.e("PushListenerService", sw.toString());
                    }
                }
            }
        } else {
            this.active = false;

            if (this.listening) {
                stopListening();
            }
        }
    }

    public final void handleReceivedData(final byte[] data) {
        try {
            // One datagram can yield several movelets, handled in order. A parse error drops the
            // whole datagram, while a failure in a single movelet is absorbed inside
            // handleMovelet.
            final FlaggedMovelet[] notifications = PushService.parseDatagram(data, this.cachedSecret);
            for (final FlaggedMovelet movelet : notifications) {
                handleMovelet(movelet, getApplicationContext());
                new StringBuilder().append("MoveletNotification: ").append(movelet.muid).append(" isDelete: ")
                        .append(movelet.signed).toString();
            }

            if (this.clientMessenger == null) {
                // Only update counter if service is not bound by client
                ScreenManager.updateBadgeCount(getApplicationContext(), this);
            }
        } catch (final Exception e) {
            // Do nothing, if a packet can not be read, drop the packet
            e.getMessage();
        }
    }

    private void startListening() {
        // Ports are drawn from 30340 to 31339: nextInt(1000) gives 0 to 999, so 0 maps to 31339
        // and 999 to 30340. A bind failure retries with another port, with no limit.
        final Random portRandom = new Random(System.currentTimeMillis());

        int port = 0;
        while (true) {
            try {
                port = 31339 - portRandom.nextInt(1000);
                this.socket = new DatagramSocket(port);

                // The read timeout lets the ListenerTask wake up and recheck active even when
                // nothing arrives.
                this.socket.setSoTimeout(5000);
                Log.i("PushListenerService", "UDP Listening on port: " + port);
            } catch (final Exception e) {
                Log.e("PushListenerService", "Could not bind to port " + port);
                continue;
            }

            this.listening = true;
            this.active = true;

            // Cancels any earlier task before one is started on the new socket.
            if (this.listenerTask != null) {
                this.listenerTask.cancel(true);
            }
            this.listenerTask = new ListenerTask(this, this.socket);

            // Same executor choice as for polls, because this task loops for as long as the
            // service stays active.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.listenerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceReference(this, this));
            } else {
                this.listenerTask.execute(new ServiceReference(this, this));
            }
            return;
        }
    }

    public final void stopListening() {
        try {
            // The flags are cleared before the socket is closed, so the SocketException from the
            // blocked receive is followed by a loop check that sees active false and exits.
            this.listening = false;
            this.active = false;

            if (this.listenerTask != null && !this.listenerTask.isCancelled()) {
                this.listenerTask.cancel(true);
            }

            this.socket.close();
        } catch (final Exception e) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e("PushListenerService", sw.toString());
        }
    }

    private void handleMovelet(final FlaggedMovelet movelet, final Context context) {
        if (movelet != null) {
            final int muid = movelet.muid;
            // Whether a client is bound is judged once, from this snapshot, for the whole call.
            final Messenger localClientMessenger = this.clientMessenger;

            try {
                final boolean clientBound = localClientMessenger != null;
                final boolean isDelete = movelet.signed;

                // An unknown id is stored, after encrypt with a DeflateCompression unless it is a
                // delete, and then notified. A known id with a delete is updated by setFlag and
                // flag, then notified so its notification is cancelled. Any other known id is
                // notified only if it is not already active and is still valid.
                final FlaggedMovelet currentMovelet = getFlag(muid);
                boolean showNotification = true;
                if (currentMovelet == null) {
                    if (!isDelete) {
                        movelet.encrypt(new DeflateCompression());
                    }
                    addFlagged(movelet);
                } else if (isDelete) {
                    setFlag(muid, false);
                    flag(muid);
                } else if (activeMoveletIds.contains(muid) || !currentMovelet.valid) {
                    // Already active or no longer valid: no notification
                    showNotification = false;
                }

                // Runs for every movelet, notified or not, so the list follows the latest message
                // seen for each id.
                if (isDelete) {
                    PushListenerService.activeMoveletIds.remove((Object) muid);
                } else {
                    PushListenerService.activeMoveletIds.add(muid);
                }

                if (showNotification) {
                    if (!clientBound) {
                        if (isDelete) {
                            // The notification id equals the movelet id, so a delete cancels
                            // exactly the notification shown for it.
                            this.notificationManager.cancel(muid);
                        } else {
                            final NotificationManager manager = this.notificationManager;
                            final byte[][] passwordParts = PushSettings.loadEncryptedPasswordParts(getApplicationContext());
                            ConnectionContext.initialize(context);
                            new Intent();
                            final Intent launchIntent = context.getPackageManager()
                                    .getLaunchIntentForPackage(context.getPackageName());
                            launchIntent.addCategory("android.intent.category.LAUNCHER");
                            launchIntent.putExtra("MOVELET_ID", movelet.muid);
                            launchIntent.putExtra("NOTIFICATION_START", true);
                            // Using the movelet id as request code with FLAG_CANCEL_CURRENT keeps
                            // one pending intent per movelet and replaces its extras when the same
                            // movelet is notified again.
                            final PendingIntent pendingIntent = PendingIntent.getActivity(context, movelet.muid,
                                    launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            // The movelet is loaded and combined with a cipher built from the
                            // saved password parts into a MenuEntry, whose title texts the
                            // notification shows.
                            movelet.load(new DeflateCompression(), false);
                            final CipherMode cipher = ManagerFactory.createCipher(movelet, null, passwordParts);
                            final MenuEntry entry = new MenuEntry(movelet, cipher, (byte) 0);
                            NotificationHelper.showNotification(manager, context, pendingIntent, entry.title,
                                    entry.titleText, entry.id, 1);
                        }
                    } else {
                        // Instead of a notification, a bound client receives the serialized
                        // movelet as message 1, with its bytes under the key data.
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try {
                            if (!movelet.signed) {
                                movelet.encrypt(new DeflateCompression());
                            }

                            final DataOutputStream d = new DataOutputStream(out);
                            movelet.serialize(d);

                            final Message msg = new Message();
                            msg.what = 1;
                            final Bundle b = new Bundle();
                            b.putByteArray("data", out.toByteArray());
                            msg.setData(b);

                            final long userId = PushSettings.getUserId(this);

                            // Nothing is sent when no user id is stored, though the movelet was
                            // already recorded above.
                            if (userId > 0) {
                                this.clientMessenger.send(msg);
                            }
                        } catch (final Exception e) {
                            Log.e("PushListenerService", e.getMessage());
                        } finally {
                            try {
                                out.close();
                            } catch (final Exception e) {
                                // Do nothing
                            }
                        }
                    }
                }
            } catch (final Exception e) {
            }

        }
    }

    @Override
    public final boolean isFlagged(final int muid) throws Exception {
        // Each FlagStore method takes the same lock, so the listener thread and callers on other
        // threads never use the database at the same time.
        synchronized (this.lock) {
            return PushMoveletDao.isValid(this.database, muid);
        }
    }

    @Override
    public final void addFlagged(final FlaggedMovelet movelet) throws Exception {
        synchronized (this.lock) {
            PushMoveletDao.insertNotification(this.database, movelet);
        }
    }

    @Override
    public final FlagRecord getFlag(final int muid) throws Exception {
        synchronized (this.lock) {
            return PushMoveletDao.findNotification(this.database, muid);
        }
    }

    @Override
    public final void setFlag(final int muid, final boolean isDeleted) throws Exception {
        synchronized (this.lock) {
            PushMoveletDao.setValid(this.database, muid, isDeleted);
        }
    }

    @Override
    public final void flag(final int muid) throws Exception {
        synchronized (this.lock) {
            PushMoveletDao.markDeleted(this.database, muid);
        }
    }

    @Override
    public final void remove(final int muid) throws Exception {
        synchronized (this.lock) {
            PushMoveletDao.deleteNotification(this.database, muid);
        }
    }

    @Override
    public final void clear() throws Exception {
        synchronized (this.lock) {
            // Removes all rows of MoveletNotification in one statement.
            this.database.execSQL("DELETE FROM MoveletNotification");
        }
    }

    private FlaggedMovelet[] loadPendingMovelets() throws Exception {
        // Locked like the FlagStore methods, because a replay after boot can overlap with incoming
        // datagrams.
        synchronized (this.lock) {
            return MoveletNotificationDataAccess.getNotifications(this.database);
        }
    }

    @Override
    public final int countFlags() throws Exception {
        synchronized (this.lock) {
            return MoveletNotificationDataAccess.countUnread(this.database);
        }
    }

    @Override
    public final void resetFlags() throws Exception {
        synchronized (this.lock) {
            // resetFlags and setData act on password parts in PushSettings rather than on the
            // database, yet take the same lock.
            PushSettings.clearEncryptedPassword(getApplicationContext());
        }
    }

    @Override
    public final void setData(final int part, final byte[] key) throws Exception {
        synchronized (this.lock) {
            PushSettings.saveEncryptedPasswordPart(getApplicationContext(), part, key);
        }
    }
}
