/*
 * Declares the accessors a client uses to reach its shared components: the AbstractStore, a stream
 * opener and data channel, property and transport configuration, a value accessor, a cipher, a
 * typed listener, codecs, a key-value store, a session manager, license types, device state,
 * version info, a DEX driver and a string queue. Besides these accessors it declares four
 * operations: finishWithResult, fillErrorRecord, launchPackage and shutdown.
 */
package com.bridelin.zenlaro.client.context;

import com.bridelin.zenlaro.client.codec.ByteCodec;
import com.bridelin.zenlaro.client.context.config.TypedListener;
import com.bridelin.zenlaro.client.context.config.ValueAccessor;
import com.bridelin.zenlaro.client.stats.CounterSnapshot;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.edi.DexDriver;
import com.bridelin.zenlaro.client.context.geo.GeoLookup;
import com.bridelin.zenlaro.client.storage.KeyValueStore;
import com.bridelin.zenlaro.client.license.LicenseAcceptance;
import com.bridelin.zenlaro.client.license.LicenseRegistry;
import com.bridelin.zenlaro.client.queue.StringQueue;
import com.bridelin.zenlaro.client.session.SessionManager;
import com.bridelin.zenlaro.client.config.PropertyStore;
import com.bridelin.zenlaro.client.config.TransportConfig;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.model.ErrorRecord;
import com.bridelin.zenlaro.client.stream.DataChannel;
import com.bridelin.zenlaro.client.stream.StreamOpener;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.info.VersionInfo;

public interface StorageContext {

    /**
     * @return data store reference
     */
    public AbstractStore store();
 
    public void finishWithResult(int value);

    /**
     * The ErrorRecord is filled in place from the two throwables and nothing is returned, so the
     * caller creates the record and keeps it afterwards.
     */
    public void fillErrorRecord(Throwable throwable, Throwable localException, ErrorRecord record);

    /**
     * Reports the outcome of launching the named package as a boolean rather than throwing.
     */
    public boolean launchPackage(String paramName);

    public StreamOpener getStreamOpener();

    public DataChannel getTransport();

    public PropertyStore getPropertyStore();

    public TransportConfig getTransportConfig();

    public ValueAccessor getValueAccessor();

    /**
     * DefaultEncoder is one shown implementation of Cipher, and it returns its input
     * unchanged.
     */
    public Cipher getCipher();

    public TypedListener getListener();

    public GeoLookup getRenderer();

    public ByteCodec getImageCodec();

    public KeyValueStore keyValueStore();

    public void shutdown();

    public CounterSnapshot getLocationProvider();

    public SessionManager getSyncEngine();

    public ValueCodec getValueCodec();

    public LicenseAcceptance getRingerState();

    public DeviceState getState();

    public LicenseRegistry getDeviceInfo();

    public VersionInfo getVersionInfo();

    public DexDriver getDexDriver();

    public StringQueue getAssetStore();
}
