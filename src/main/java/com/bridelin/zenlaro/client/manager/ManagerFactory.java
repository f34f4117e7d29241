/*
 * Builds and holds the engine's subsystems from a storage context and host callbacks, along with
 * mutable session, key and pending-operation state that other managers read and change. The
 * constructor creates the config, customization, push service, list and sync managers, and loads
 * three stored key slots; setPayload replaces one slot from a string. createCipher picks an
 * algorithm from a resource's encryption type and searches for a stored key that verifies the
 * resource's MAC, which yields an OFB cipher mode. execute, the Task2 entry point, shuts down
 * push, transport and store state and ignores failures.
 */
package com.bridelin.zenlaro.client.manager;

import com.bridelin.crypto.cipher.Algorithm;
import com.bridelin.crypto.cipher.Algorithm1;
import com.bridelin.crypto.cipher.Algorithm2;
import com.bridelin.crypto.cipher.Algorithm3;
import com.bridelin.crypto.cipher.Algorithm4;
import com.bridelin.crypto.cipher.Algorithm5;
import com.bridelin.crypto.keystream.SeedKeystream;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.crypto.mode.NullMode;
import com.bridelin.crypto.mode.OfbMode;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.CategoryIndex;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.CloseStack;
import com.bridelin.zenlaro.client.event.Controller;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.EventHandler;
import com.bridelin.zenlaro.client.event.Lease;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.event.Task2;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.data.access.KeyIndex;
import com.bridelin.zenlaro.client.data.access.SlotTable;
import com.bridelin.zenlaro.client.sync.PushService;
import com.bridelin.zenlaro.client.sync.SyncManager;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.FlagStore;
import com.bridelin.zenlaro.client.model.Encryptable;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.config.TransportConfig;
import com.bridelin.zenlaro.client.platform.data.DeploymentTarget;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

/**
 * Central manager factory that wires all engine subsystems together.
 */
public final class ManagerFactory implements Task2 {

    /** Derived payload keys, one per key slot. */
    public byte[][] keys = new byte[3][];
    public byte[] secret = null;
    public long expiry = -1;
    public String user = null;
    /**
     * Absolute time in milliseconds, read by remainingMillis; the initial -1 makes that method
     * return 0.
     */
    public long deadline = -1;
    public byte[] seed = null;
    /**
     * Any nonzero value, negative ones included, counts as active in isActive and matchesUser.
     */
    public int retryCount = 0;
    public long counter = 0;
    public boolean paused = false;
    public boolean loaded = false;
    public String deviceName = null;
    /**
     * Backup paths queued for DbBackup.restorePending, which clears each field before trying its
     * restore.
     */
    public String pendingTransactionalRestore = null;
    public String lastError = null;
    public String pendingMasterdataRestore = null;
    /** Backup destinations set by MEL; the pending-trigger state runs and clears them. */
    public String transactionalBackup = null;
    public String masterdataBackup = null;
    /**
     * Cleared by the matching OptionsReset routines; resetHard clears all four.
     */
    public boolean softResetPending = false;
    public boolean hardResetPending = false;
    public boolean documentsResetPending = false;
    public boolean masterdataResetPending = false;
    /** Where MEL deploys web apps; each deployment goes below the last one's directory. */
    public final DeploymentTarget deploymentTarget = new DeploymentTarget();
    /** Save requests for the pending-trigger state; a flush also refreshes the store afterwards. */
    public boolean flushPending = false;
    public boolean savePending = false;

    public final Clock clock;
    public final ParamTable params;
    public final StorageContext storage;
    public final AbstractStore dataStore;
    public final Lease lease;
    public final Controller controller;
    public final EventHandler eventHandler;
    public final Session session;
    public final CloseStack closeStack;
    public final ValueCodec codec;
    public final ErrorHandler errorHandler;
    public final CustomizationApplier customization;
    public final EngineConfig config;
    public PushService pushService;
    public final KeyIndex keyIndex;
    public final SlotTable slots;
    public final ListManager listManager;
    public final SyncManager syncManager;
    public final LicenseManager licenseManager;

    public ManagerFactory(Clock step, StorageContext spiFactory, Controller screenMgr, Session propertyProxy, 
            CloseStack unclosedStreamMgr, ErrorHandler errorDelegate, EventHandler ocsMsgDelegate, 
            CategoryIndex catIndex, Lease condMgr) throws Exception {
        this.clock = step;
        this.params = new ParamTable();
        this.storage = spiFactory;
        this.licenseManager = new LicenseManager(spiFactory);
        this.dataStore = spiFactory.store();
        this.lease = condMgr;
        this.controller = screenMgr;
        this.eventHandler = ocsMsgDelegate;
        this.session = propertyProxy;
        this.closeStack = unclosedStreamMgr;
        this.codec = spiFactory.getValueCodec();
        this.errorHandler = errorDelegate;
        this.customization = new CustomizationApplier(spiFactory, propertyProxy, errorDelegate);
        this.config = new EngineConfig(this, catIndex);

        // Customization is created before config exists, so its settings reference can only be set
        // now.
        this.customization.settings = this.config;
        AbstractStore dataAccess = this.dataStore;
        // Keys come from store byte slots 16, 17 and 18, the same slots setPayload writes as 16
        // plus the key version.
        for (int i = 0; i < 3; i++) {
            this.keys[i] = dataAccess.readBytes(16 + i);
        }
        // A push service exists only when the clock's step is positive, and it is pushed onto the
        // close stack. If its construction throws, the error is reported with code 155 and
        // pushService stays null, so execute skips it.
        if (step.step > 0) {
            try {
                this.pushService = new PushService(this);
                this.closeStack.push(this.pushService);
            } catch (Exception ex) {
                ZenlaroException error = new ZenlaroException((short) 155, "Exception upon PushManager initialization", ex, (byte) 3);
                errorDelegate.onError(error);
            }
        } else {
            this.pushService = null;
        }
        this.keyIndex = new KeyIndex();
        TransportConfig conn = spiFactory.getTransportConfig();
        conn.getVersion();
        this.slots = new SlotTable();
        // The list manager gets the same store, handlers and lease as this factory, while the sync
        // manager, built last, takes the whole factory.
        this.listManager = new ListManager(this, dataAccess, errorDelegate, step, spiFactory, ocsMsgDelegate, controller, condMgr);
        this.syncManager = new SyncManager(this);
    }

    /**
     * Returns null for a missing key, which createCipher treats as a slot to skip; otherwise
     * derives a keystream of the requested length from the key, the salt and a fixed parameter of
     * 10.
     */
    private static byte[] deriveKeystream(byte[] key, byte[] salt, int length) {
        if (key == null) {
            return null;
        } else {
            SeedKeystream generator = new SeedKeystream();
            generator.init(key, salt, 10);
            return generator.deriveBytes(length);
        }
    }

    /**
     * Derives a 16-byte key from the payload and stores it in memory, in store slot 16 plus the
     * version, and in the flag store, then asks the list manager to refresh. A version outside 0
     * to 2 fails at the array, and that failure, like any other, is rethrown as an unchecked
     * ZenlaroException with code 30.
     */
    public final void setPayload(int lightKeyVersion, String payload) {
        try {
            this.keys[lightKeyVersion] = deriveKey(payload);
            this.dataStore.writeBytes(16 + lightKeyVersion, this.keys[lightKeyVersion]);
            FlagStore dataAccessInfo = this.dataStore.info();
            dataAccessInfo.setData(lightKeyVersion, this.keys[lightKeyVersion]);
            this.listManager.setPendingRefresh(true);
        } catch (Exception ex) {
            ZenlaroException error = new ZenlaroException((short) 30, lightKeyVersion, ex);
            throw error;
        }
    }

    /**
     * A blank secret yields an empty array rather than null; otherwise the secret's UTF-8 bytes,
     * an empty salt and parameter 1000 produce 16 bytes.
     */
    public static byte[] deriveKey(String secretValue) {
        if (!StringUtils2.isBlank(secretValue)) {
            SeedKeystream generator = new SeedKeystream();
            byte[] secretArr = StringUtils2.utf8Bytes(secretValue);
            generator.init(secretArr, new byte[0], 1000);
            return generator.deriveBytes(16);
        }
        return new byte[0];
    }

    /**
     * Returns four zero bytes when the clock is simulated. Otherwise it folds the 64-bit
     * millisecond time to 32 bits by XOR of its halves, so 0x0000000100000002 gives 0x00000003.
     */
    public final byte[] currentTimeBytes() {
        byte[] buffer = new byte[4];
        if (this.clock.simulated) {
            return buffer;
        }
        long now = System.currentTimeMillis();
        DataUtils.writeInt((int) (now ^ now >>> 32), buffer, 0);
        return buffer;
    }

    public final CipherMode cipherFor(Encryptable resource) {
        return cipherFor(resource, null);
    }

    /**
     * Creates a cipher mode for the given resource and optional seed, using the first key
     * whose derived keystream matches the resource's MAC.
     */
    public static CipherMode createCipher(Encryptable resource, byte[] seed, byte[][] keys) {
        CipherMode mode = null;
        // Types 1 to 5 choose an algorithm and need a verified key; every other type gets a
        // NullMode.
        byte encMode = resource.getEncryptionType();
        Algorithm algorithm;
        switch (encMode) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:

            switch (encMode) {
            case 1:
                algorithm = new Algorithm1();
                break;
            case 2:
                algorithm = new Algorithm2();
                break;
            case 3:
                algorithm = new Algorithm3();
                break;
            case 4:
                algorithm = new Algorithm4();
                break;
            case 5:
                algorithm = new Algorithm5();
                break;
            default:
                algorithm = null;
            }
            byte[] rawKey = null;
            // Keys are tried in index order. Each non-null key's keystream, salted with the
            // resource IV and sized by the algorithm's rounds, must reproduce the stored HMAC;
            // with keys[0] null and keys[1] matching, keys[1] is chosen.
            for (int i = 0; i < keys.length; i++) {
                rawKey = deriveKeystream(keys[i], resource.getEncryptionIV(), algorithm.rounds());
                if (rawKey != null) {
                    boolean isLogicalValid = false;
                    byte[] logicalChecksumBlock = resource.getEncryptionHMAC();
                    if (DataUtils.contentEquals(logicalChecksumBlock, resource.computeMac(rawKey))) {
                        isLogicalValid = true;
                    }
                    if (isLogicalValid) {
                        // With a seed, the final keystream is derived again from the verified key,
                        // with the seed as salt instead of the IV.
                        if (seed != null) {
                            rawKey = deriveKeystream(keys[i], seed, algorithm.rounds());
                        }
                        break;
                    }
                    // no match with this key
                    rawKey = null;
                }
            }
            // If no key was verified, rawKey is null and the method returns null rather than a
            // NullMode.
            if (rawKey != null) {
                mode = new OfbMode(algorithm, rawKey);
            }
            break;
        default:
            mode = new NullMode();
        }
        return mode;
    }

    public final CipherMode cipherFor(Encryptable resource, byte[] seed) {
        // Uses this factory's current key array, so after resetHard replaces it with nulls no key
        // verifies until a slot is set again.
        return createCipher(resource, seed, keys);
    }

    public final boolean matchesUser(String user2) {
        // The users also compare equal when both are null; a match still returns false unless
        // isActive holds.
        if (StringUtils2.equalsNullSafe(user2, this.user)) {
            return isActive();
        } else {
            return false;
        }
    }

    public final boolean isActive() {
        return this.retryCount != 0;
    }

    public final long remainingMillis() {
        // Clamped at zero, so a past deadline gives 0 instead of a negative value.
        return Math.max(0, this.deadline - System.currentTimeMillis());
    }

    @Override
    public final void execute() {
        // Each shutdown step has its own try, so a failing push service or transport reset does
        // not stop the later steps; the order is push service, transport reset, then clearing the
        // store.
        try {
            if (this.pushService != null) {
                this.pushService.execute();
            }
        } catch (Exception ignoreExecute) {
            // ignored
        }
        try {
            TransportConfig conn = this.storage.getTransportConfig();
            if (conn != null) {
                conn.reset();
            }
        } catch (Exception e_reset) {
            // ignored
        }
        try {
            this.dataStore.clearAll();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public final String toString() {
        return "ManagerFact=[_spiFactory=" + this.storage + "; _dataAccess=" + this.dataStore + "; _propProxy=" + this.session
                + "; _moveletManager=" + this.listManager + "; _syncManager=" + this.syncManager + "; _errorDelegate=" + this.errorHandler
                + "; _screenManager=" + this.controller + "]";
    }

    public final void showMessage(String messageKey) {
        // Hands the message and the config's dialog popup color to the controller; OptionsReset
        // passes the codec's decrypt result for each reset.
        this.controller.addParam(messageKey, this.config.dialogPopupColor);
    }
}
