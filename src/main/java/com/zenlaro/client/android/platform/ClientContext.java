package com.zenlaro.client.android.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Task2;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.codec.ByteCodec;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.config.PropertyStore;
import com.bridelin.zenlaro.client.config.TransportConfig;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.edi.DexDriver;
import com.bridelin.zenlaro.client.storage.KeyValueStore;
import com.bridelin.zenlaro.client.context.geo.GeoLookup;
import com.bridelin.zenlaro.client.info.VersionInfo;
import com.bridelin.zenlaro.client.context.DeviceState;
import com.bridelin.zenlaro.client.license.LicenseAcceptance;
import com.bridelin.zenlaro.client.license.LicenseRegistry;
import com.bridelin.zenlaro.client.queue.StringQueue;
import com.bridelin.zenlaro.client.context.config.TypedListener;
import com.bridelin.zenlaro.client.context.config.ValueAccessor;
import com.bridelin.zenlaro.client.session.SessionManager;
import com.bridelin.zenlaro.client.stats.CounterSnapshot;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.FlagStore;
import com.bridelin.zenlaro.client.model.ErrorRecord;
import com.bridelin.zenlaro.client.stream.DataChannel;
import com.bridelin.zenlaro.client.stream.StreamOpener;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.location.GpsModule;
import com.zenlaro.client.android.storage.SqlDataStore;
import com.zenlaro.client.android.database.LegacyDatabaseContext;

/**
 * Android StorageContext. Most services are built once in the constructor. The data store and sync
 * engine are built on first request and reused after that.
 */
public class ClientContext implements StorageContext {
	protected final AbstractHandler session;
	private final TransportConfig storage;
	protected final Context context;
	protected final Clock config;
	private final PropertyStore sensors;
	private final DataChannel transport;
	private final Cipher keyStore;
	private final StreamOpener connectivity;
	private final VersionInfo notifications;
	private final ValueAccessor hardware;
	private final TypedListener appInfo;
	private final GeoLookup alarms;
	private final ByteCodec fileSystem;
	private final AndroidFileSystem scanner;
	public final ValueCodec localization;
	private final Task2 lifecycle;
	private final CounterSnapshot locationProvider;
	private final LicenseRegistry deviceInfo;
	private final LicenseAcceptance ringerState;
	private final StringQueue assetStore;
	private AbstractStore dataStore;
	private SessionManager syncEngine;

	/**
	 * ClientProxy must already hold its host activity, text provider and UI controller, because
	 * several services are built from them here.
	 */
	public ClientContext(final Clock config) {
		this.config = config;
		session = config.config;
		context = ClientProxy.getInstance().host;
		storage = new ConnectModule(config);
		keyStore = new DeflateCompression();
		connectivity = new HttpConnection(context);
		notifications = new NetworkStatus(context);
		transport = new SocketTransport(session, context);
		// Receives the same handler that is kept in session and passed to SocketTransport.
		sensors = new PropertiesStore(context, config.config);
		hardware = new ImageResources(ClientProxy.getInstance().host);
		fileSystem = new ImageProcessor(context);
		appInfo = new OptionsRegistry();
		alarms = new BarcodeRenderer(context);
		scanner = new AndroidFileSystem(context);
		localization = ClientProxy.getInstance().textProvider;
		assetStore = new FontManager(ClientProxy.getInstance().host.getAssets());
		lifecycle = ClientProxy.getInstance().uiController;
		locationProvider = GpsModule.getInstance((LocationManager) context.getSystemService("location"));
		deviceInfo = new DeviceInfo(context);
		ringerState = new RingerState(context);
	}

	@Override
	public final AbstractStore store() {
		// Built on first call and cached. The host activity must implement FlagStore, or this cast
		// throws ClassCastException.
		if (dataStore == null)
			dataStore = new SqlDataStore(context, "data_V15", config, keyStore, ClientProxy.getInstance().clientState, ClientProxy.getInstance().host, (FlagStore) ClientProxy.getInstance().host);
		return dataStore;
	}

	@Override
	public final StreamOpener getStreamOpener() {
		return connectivity;
	}

	/**
	 * The base context has no DEX driver. StatefulClientContext overrides this.
	 */
	@Override
	public DexDriver getDexDriver() {
		return null;
	}

	@Override
	public final void fillErrorRecord(final Throwable t1, final Throwable t2, final ErrorRecord errorInfo) {
		// Frames of t2 are added before frames of t1. Either argument may be null and is then
		// skipped.
		if(t2 != null) {
			int i;
			int length;
			for (i = 0, length = t2.getStackTrace().length; i < length; i++)
				errorInfo.addErrorTrace(t2.getStackTrace()[i].toString());
		}
		if(t1 != null) {
			int i;
			int length;
			for (i = 0, length = t1.getStackTrace().length; i < length; i++)
				errorInfo.addErrorTrace(t1.getStackTrace()[i].toString());
		}
	}

	@Override
	public final TransportConfig getTransportConfig() {
		return storage;
	}

	@Override
	public final PropertyStore getPropertyStore() {
		return sensors;
	}

	@Override
	public final DataChannel getTransport() {
		return transport;
	}

	@Override
	public final Cipher getCipher() {
		return keyStore;
	}

	@Override
	public final void finishWithResult(final int result) {
		// The result is set before finish() so it travels with the closing activity.
		ClientProxy.getInstance().host.setResult(result);
		ClientProxy.getInstance().host.finish();
	}

	@Override
	public final ValueAccessor getValueAccessor() {
		return hardware;
	}

	@Override
	public final TypedListener getListener() {
		return appInfo;
	}

	@Override
	public final GeoLookup getRenderer() {
		return alarms;
	}

	@Override
	public final ByteCodec getImageCodec() {
		return fileSystem;
	}

	@Override
	public final KeyValueStore keyValueStore() {
		return scanner;
	}

	@Override
	public final void shutdown() {
		// The lifecycle task runs before the host activity is finished.
		lifecycle.execute();
		ClientProxy.getInstance().host.finish();
	}

	@Override
	public final CounterSnapshot getLocationProvider() {
		return locationProvider;
	}

	@Override
	public final SessionManager getSyncEngine() {
		if(syncEngine == null)
			syncEngine = new DatabaseManager(new LegacyDatabaseContext(context), config, keyStore);
		return syncEngine;
	}

	@Override
	public final boolean launchPackage(final String packageName) {
		boolean result = false;
		Activity activity = ClientProxy.getInstance().host;
		// A package that is not installed or has no launch activity gives a null intent, and then
		// false is returned.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
			result = true;
		}
		return result;
	}

	@Override
	public final ValueCodec getValueCodec() {
		return localization;
	}

	@Override
	public final LicenseRegistry getDeviceInfo() {
		return deviceInfo;
	}

	@Override
	public final LicenseAcceptance getRingerState() {
		return ringerState;
	}

	@Override
	public final DeviceState getState() {
		return (DeviceState) ringerState;
	}

	@Override
	public final VersionInfo getVersionInfo() {
		return notifications;
	}

	@Override
	public final StringQueue getAssetStore() {
		return assetStore;
	}
}
